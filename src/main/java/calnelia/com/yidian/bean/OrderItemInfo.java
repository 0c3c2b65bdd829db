/*
 * Describes one goods line as held by OrderInfo and MerchantInfo lists: name, image, count,
 * original price, discount and goBack values, an availability time, merchant and source details,
 * the owning User and a shopBagId. It also keeps two flags, checked and checkAble, and two int
 * positions that any holder may rewrite. ConsumeInfo and RecommendData extend it without adding
 * fields, so every change here also changes their shape.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;

public class OrderItemInfo extends Entity implements Serializable {
    private String id;
    private String itemName;
    private String itemImg;
    /**
     * itemNum and the three price values are ints: absent values read 0, and products or sums past
     * Integer.MAX_VALUE overflow to negatives.
     */
    private int itemNum;
    private int originalPrice;
    private int discount;
    private int goBack;
    private long avlibleTime;
    /**
     * merchantId is a long here but a String in OrderInfo.
     */
    private long merchantId;
    private String merchantImg;
    private String merchantName;
    private String sourceId;
    private String sourceType;
    private String createAccount;
    /**
     * user and shopBagId have getters only; serializing an instance also serializes the User.
     */
    private User user;
    private String shopBagId;
    /**
     * checked starts false and checkAble starts true, so a new item reads unchecked with checkAble
     * set until setIsChecked or setIsCheckAble change them.
     */
    private boolean checked;
    private boolean checkAble = true;
    /**
     * position and parentPosition default to 0, which cannot be told apart from a real first
     * position.
     */
    private int position;
    private int parentPosition;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemImg() {
        return itemImg;
    }

    public void setItemImg(String itemImg) {
        this.itemImg = itemImg;
    }

    public int getItemNum() {
        return itemNum;
    }

    public void setItemNum(int itemNum) {
        this.itemNum = itemNum;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getGoBack() {
        return goBack;
    }

    public void setGoBack(int goBack) {
        this.goBack = goBack;
    }

    public long getAvlibleTime() {
        return avlibleTime;
    }

    public void setAvlibleTime(long avlibleTime) {
        this.avlibleTime = avlibleTime;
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

    public User getUser() {
        return user;
    }

    public String getShopBagId() {
        return shopBagId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setIsChecked(boolean checked) {
        this.checked = checked;
    }

    public void setIsCheckAble(boolean checkAble) {
        this.checkAble = checkAble;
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
}
