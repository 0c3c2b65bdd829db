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

    public void setUser(User user) {
        this.user = user;
    }

    public ShareInfo getShare() {
        return share;
    }

    public void setShare(ShareInfo share) {
        this.share = share;
    }

    public int getFirendsCount() {
        return firendsCount;
    }

    public void setFirendsCount(int firendsCount) {
        this.firendsCount = firendsCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getShareItemsCount() {
        return shareItemsCount;
    }

    public void setShareItemsCount(int shareItemsCount) {
        this.shareItemsCount = shareItemsCount;
    }
}
