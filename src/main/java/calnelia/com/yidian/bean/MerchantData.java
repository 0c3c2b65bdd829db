/*
 * Groups one merchant's goods for display, with checkbox state for selection. addGoodInfo appends
 * an OrderItemInfo and, for the first item only, copies its merchant id, discount and goBack into
 * this object. addShopInfo copies address, image, name and code from a MerchantInfo. The two calls
 * set different fields, so a fully filled object needs both, in either order. getClone builds a
 * new object that shares the same goods list.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @brief 商家数据
 */
public class MerchantData extends Entity implements Serializable {
    private String merchantAddress;//商家地址
    private String merchantCode;
    private long merchantId;//商家id
    private String merchantImg;
    private String merchantName;
    private int discount;//返利比例
    private int goBack;
    private List<OrderItemInfo> mItemList;//商家下边的所有商品信息
    /**
     * Starts unchecked and checkable. getClone copies isChecked but not isCheckAble, so a clone is
     * always checkable.
     */
    private boolean isChecked = false;//商家的checkBox状态
    private boolean isCheckAble = true;
    private String shopId;
    private String partyType;

    public void addGoodInfo(OrderItemInfo orderItemInfo) {
        if (mItemList == null) {
            mItemList = new ArrayList<>();
        }
        // Only the first item added sets merchantId, discount and goBack; later items leave them
        // unchanged. Example: adding items with discount 5 and then 8 leaves discount at 5. The
        // null check above also lets an object built empty, or emptied with setGoodList(null),
        // accept items.
        if (mItemList.isEmpty()) {
            // 第一个商品代表他所属的商家
            this.setMerchantId(orderItemInfo.getMerchantId());
            this.setDiscount(orderItemInfo.getDiscount());
            this.setGoBack(orderItemInfo.getGoBack());
        }
        mItemList.add(orderItemInfo);
    }

    /**
     * Leaves merchantId, shopId and partyType untouched; a null merchantInfo throws
     * NullPointerException.
     */
    public void addShopInfo(MerchantInfo merchantInfo) {
        this.setMerchantAddress(merchantInfo.getAddress());
        this.setMerchantImg(merchantInfo.getMerchantImg());
        this.setMerchantName(merchantInfo.getMerchantName());
        this.setMerchantCode(merchantInfo.getMerchantCode());
    }

    public String getMerchantAddress() {
        return merchantAddress;
    }

    public void setMerchantAddress(String merchantAddress) {
        this.merchantAddress = merchantAddress;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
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

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public List<OrderItemInfo> getGoodList() {
        return mItemList;
    }

    /**
     * Installing a list directly bypasses addGoodInfo, so merchantId, discount and goBack are not
     * taken from its first item.
     */
    public void setGoodList(List<OrderItemInfo> itemList) {
        this.mItemList = itemList;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsMerchantCheckBoxChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isCheckAble() {
        return isCheckAble;
    }

    public void setIsCheckAble(boolean isAble) {
        isCheckAble = isAble;
    }

    /**
     * Shallow copy: the new object gets the same List instance, so adding goods to either one
     * affects both. isCheckAble stays at its default true, and entityId and cacheKey from Entity
     * are not copied.
     */
    public MerchantData getClone() {
        MerchantData merchantData = new MerchantData();
        merchantData.setDiscount(discount);
        merchantData.setGoBack(goBack);
        merchantData.setGoodList(getGoodList());
        merchantData.setIsMerchantCheckBoxChecked(isChecked);
        merchantData.setMerchantAddress(merchantAddress);
        merchantData.setMerchantCode(merchantCode);
        merchantData.setMerchantId(merchantId);
        merchantData.setMerchantImg(getMerchantImg());
        merchantData.setShopId(getShopId());
        merchantData.setMerchantName(merchantName);
        merchantData.setPartyType(partyType);
        return merchantData;
    }

    public int getGoBack() {
        return goBack;
    }

    public void setGoBack(int goBack) {
        this.goBack = goBack;
    }

    public String getPartyType() {
        return partyType;
    }

    public void setPartyType(String partyType) {
        this.partyType = partyType;
    }
}
