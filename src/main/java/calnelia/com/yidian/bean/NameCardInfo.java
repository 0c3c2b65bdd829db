/*
 * Read-only bundle of a User, a ShareInfo and three int counts; absent counts read 0, and
 * serializing it also serializes the User and the ShareInfo.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;

public class NameCardInfo implements Serializable {
    private User user;
    private ShareInfo share;
    private int firendsCount;
    private int fansCount;
    private int shareItemsCount;

    public User getUser() {
        return user;
    }

    public ShareInfo getShare() {
        return share;
    }

    public int getFirendsCount() {
        return firendsCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getShareItemsCount() {
        return shareItemsCount;
    }
}
