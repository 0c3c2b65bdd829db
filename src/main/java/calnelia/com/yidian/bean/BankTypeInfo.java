/*
 * Bank type with an id and a name, plus a check flag. The flag is the only field with a setter.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;

public class BankTypeInfo implements Serializable {
    private int id;
    private String bankName;
    private boolean check;

    public int getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
