/*
 * Banner entry: a display type, title, image url, link url, and the id and type of its source.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;

public class BannerInfo implements Serializable {
    private int type;
    private String bannerTitle;
    private String bannerImg;
    private String linkUrl;
    private long sourceId;
    private int sourceType;

    public int getType() {
        return type;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }

    public String getBannerImg() {
        return bannerImg;
    }

    /**
     * The only setter, so of all the fields only the image url can be replaced after loading.
     */
    public void setBannerImg(String bannerImg) {
        this.bannerImg = bannerImg;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public long getSourceId() {
        return sourceId;
    }

    public int getSourceType() {
        return sourceType;
    }
}
