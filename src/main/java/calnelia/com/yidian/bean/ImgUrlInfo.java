/*
 * Pairs an image URL with a boxed index that stays null, not 0, until set; unboxing an unset index
 * into an int throws NullPointerException.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;

public class ImgUrlInfo implements Serializable {
    private Integer index;
    private String imgUrl;

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
