/*
 * Album entry holding one image url, an Entity that can also be serialised.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;

public class AlbumInfo extends Entity implements Serializable {
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
