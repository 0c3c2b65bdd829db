/*
 * Carries party, order, discount, goods and bank card values, with a type string, as one
 * serializable object. Each field is a plain stored value with a getter and setter. The class
 * neither fills nor checks any field, and does not tie any field to the type value, so callers
 * choose which ones to set. As an Entity subclass it also carries entityId and cacheKey.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;
import java.util.List;

public class BundleData extends Entity implements Serializable {
    private String type;
    private PartyData partyData;
    private String data;
    /**
     * Stored by reference, so getMapList returns the same list object the caller passed in, and
     * later changes on either side are shared.
     */
    private List<OrderItem> mapList;
    private int ratioValue;
    private int discountValue;
    private String original;
    private String goodsName;
    private String imgUrl;
    private List<BankCardNewInfo> bList;//新添加卡列表
    private String tailCardNo;//后四位卡号
    private String cardholderName;//持卡人姓名
    /**
     * An amount kept as a String, so any arithmetic on it needs the caller to parse it first.
     */
    private String mNoneWithdrew;//未提出已累计
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List<OrderItem> getMapList() {
        return mapList;
    }

    public void setMapList(List<OrderItem> mapList) {
        this.mapList = mapList;
    }

    public int getRatioValue() {
        return ratioValue;
    }

    public void setRatioValue(int ratioValue) {
        this.ratioValue = ratioValue;
    }

    public int getDiscountValue() {
        return discountValue;
    }

    public void setDiscountValue(int discountValue) {
        this.discountValue = discountValue;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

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

    public List<BankCardNewInfo> getbList() {
        return bList;
    }

    public void setbList(List<BankCardNewInfo> bList) {
        this.bList = bList;
    }

    public String getTailCardNo() {
        return tailCardNo;
    }

    public void setTailCardNo(String tailCardNo) {
        this.tailCardNo = tailCardNo;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public String getmNoneWithdrew() {
        return mNoneWithdrew;
    }

    public void setmNoneWithdrew(String mNoneWithdrew) {
        this.mNoneWithdrew = mNoneWithdrew;
    }

    public PartyData getPartyData() {
        return partyData;
    }

    public void setPartyData(PartyData partyData) {
        this.partyData = partyData;
    }
}
