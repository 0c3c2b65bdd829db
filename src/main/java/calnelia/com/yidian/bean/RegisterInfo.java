/*
 * Read-only bundle of a User, two token strings, two account forms, a phone number and a boxed
 * regType. User carries fields of the same names, and nothing here keeps the two copies in step.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;

public class RegisterInfo implements Serializable {
    private User user;
    private String ryToken;
    private String qnToken;
    private String account;
    private String showAccount;
    private String mobilePhone;
    private Integer regType;

    public User getUser() {
        return user;
    }

    public String getRyToken() {
        return ryToken;
    }

    public String getQnToken() {
        return qnToken;
    }

    public String getAccount() {
        return account;
    }

    public String getShowAccount() {
        return showAccount;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public Integer getRegType() {
        return regType;
    }
}
