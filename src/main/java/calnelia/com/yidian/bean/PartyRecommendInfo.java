/*
 * Read-only trio of int statuses; with no setters or named values, each absent status reads 0.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;

public class PartyRecommendInfo implements Serializable {
    private int status;
    private int payStatus;
    private int afterStatus;

    public int getStatus() {
        return status;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public int getAfterStatus() {
        return afterStatus;
    }
}
