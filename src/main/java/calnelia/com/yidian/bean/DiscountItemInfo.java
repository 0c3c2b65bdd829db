/*
 * Groups one merchant's goods with integer discount and ratio values and the merchant's id, image
 * and name, for serializable transfer. It has no logic beyond getters and setters.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;
import java.util.List;

public class DiscountItemInfo extends Entity implements Serializable {
    private int discountValue;
    private int ratioValue;
    /**
     * Holds the exact list passed to setGoodsList, so the getter returns that same list and
     * changes made through either reference are shared.
     */
    private List<OrderItem> goodsList;
    /**
     * A long, matching the merchant id type in MerchantData and CheckOutData.
     */
    private long merchantId;
    private String merchantImg;
    private String merchantName;

    public int getDiscountValue() {
        return discountValue;
    }

    public void setDiscountValue(int discountValue) {
        this.discountValue = discountValue;
    }

    public int getRatioValue() {
        return ratioValue;
    }

    public void setRatioValue(int ratioValue) {
        this.ratioValue = ratioValue;
    }

    public List<OrderItem> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<OrderItem> goodsList) {
        this.goodsList = goodsList;
    }

    public long getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(long merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantImg() {
        return merchantImg;
    }

    public void setMerchantImg(String merchantImg) {
        this.merchantImg = merchantImg;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }
}
