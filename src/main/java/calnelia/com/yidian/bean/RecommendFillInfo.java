/*
 * Holds a goods name, an image URL and an original price, all as Strings; unlike the int prices
 * elsewhere, the price is text here, so it must be parsed before any arithmetic and may hold any
 * text, including an empty one.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;

public class RecommendFillInfo implements Serializable {
    private String goodsName;
    private String imgUrl;
    private String originalPrice;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }
}
