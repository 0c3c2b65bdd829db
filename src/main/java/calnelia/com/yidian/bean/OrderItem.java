/*
 * Describes a goods line under goods-prefixed names: name, image, original price, discount and
 * ratio values, a count, and the merchant, source and creator it belongs to. Every field has a
 * getter and a setter, so it can be built field by field in code. It mirrors much of OrderItemInfo
 * under other names, such as goodsName against itemName and goodsOriginal against originalPrice,
 * but shares no type with it beyond Entity, so values must be copied across by hand.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;

public class OrderItem extends Entity implements Serializable {
    private String id;
    private String goodsName;
    private String goodsImg;
    /**
     * The three price-like values are ints, so an unset one reads 0, and sums past
     * Integer.MAX_VALUE wrap to negative numbers.
     */
    private int goodsOriginal;
    private int discountValue;
    private int ratioValue;
    /**
     * merchantId is a primitive long, so 0 stands both for an unset id and a real zero id.
     */
    private long merchantId;
    private String merchantImg;
    private String merchantName;
    private String sourceId;
    private String sourceType;
    private String createAccount;
    private long avlibleTime;
    /**
     * position and parentPosition start at 0, so an entry at 0 within 0 looks the same as one
     * whose positions were never set.
     */
    private int position;
    private int parentPosition;
    /**
     * goodsNumber also defaults to 0 when unset.
     */
    private int goodsNumber;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public void setGoodsImg(String goodsImg) {
        this.goodsImg = goodsImg;
    }

    public int getGoodsOriginal() {
        return goodsOriginal;
    }

    public void setGoodsOriginal(int goodsOriginal) {
        this.goodsOriginal = goodsOriginal;
    }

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

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getCreateAccount() {
        return createAccount;
    }

    public void setCreateAccount(String createAccount) {
        this.createAccount = createAccount;
    }

    public long getAvlibleTime() {
        return avlibleTime;
    }

    public void setAvlibleTime(long avlibleTime) {
        this.avlibleTime = avlibleTime;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getParentPosition() {
        return parentPosition;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }

    public int getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(int goodsNumber) {
        this.goodsNumber = goodsNumber;
    }
}
