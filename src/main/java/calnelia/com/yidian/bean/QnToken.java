/*
 * Wraps a single token string, with no other fields and no Entity base.
 */
package calnelia.com.yidian.bean;

/**
 * @brief：七牛的token实体类
 */

public class QnToken {
    private String qnToken;

    public String getQnToken() {
        return qnToken;
    }

    public void setQnToken(String qnToken) {
        this.qnToken = qnToken;
    }
}
