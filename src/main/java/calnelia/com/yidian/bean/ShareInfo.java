/*
 * Holds one shared-order post: its text, creator, party, city, images and the order items it
 * covers. Each is read and replaced through plain getters and setters. The only computed value is
 * getReturnMoney, which runs every entry of items through MoneyMath and accumulates the results.
 * The primitive fields id, cityId, shareType and createTime read 0 until set, while the object
 * fields read null.
 */
package calnelia.com.yidian.bean;

import calnelia.com.yidian.util.MoneyMath;

import java.io.Serializable;
import java.util.List;

public class ShareInfo extends Entity implements Serializable {
    /**
     * 晒单内容
     */
    private String shareTitle;

    /**
     * Primitive int, so it reads 0 until set; this class defines no meaning for its values.
     */
    private int shareType;
    /**
     * 晒单创建人基本信息
     */
    private User user;
    /**
     * 活动信息
     */
    private PartyInfo party;
    /**
     * 拓展字段
     */
    private Object extra;
    /**
     * 城市id
     */
    private int cityId;

    /**
     * 晒单项集合
     */
    private List<OrderItemInfo> items;

    /**
     * 晒单创建人
     */
    private String createAccount;
    /**
     * 创建时间
     */
    private long createTime;

    /**
     * 晒单id
     */
    private int id;

    /**
     * 晒单中的图片集合
     */
    private List<String> lastImgs;

    public String getCreateAccount() {
        return createAccount;
    }

    public void setCreateAccount(String createAccount) {
        this.createAccount = createAccount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<OrderItemInfo> getItems() {
        return items;
    }

    public void setItems(List<OrderItemInfo> items) {
        this.items = items;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public List<String> getLastImgs() {
        return lastImgs;
    }

    public void setLastImgs(List<String> lastImgs) {
        this.lastImgs = lastImgs;
    }

    /**
     * Starts from 0. For each item it asks MoneyMath.scaledProductValue for an amount built from
     * the item's original price, discount and go-back value. It then folds that amount into the
     * running total with MoneyMath.add rather than plain +. With two items the result is
     * add(add(0, first), second). The list is not cached, so each call recomputes from the current
     * items.
     */
    public double getReturnMoney() {
        double minus = 0;
        // A never-set or nulled items list skips the loop, so the result is 0, the same as for an
        // empty list.
        if (items != null) {
            for (OrderItemInfo itemInfo : items) {
                double cost = MoneyMath.scaledProductValue(itemInfo.getOriginalPrice(),
                    itemInfo.getDiscount(), itemInfo.getGoBack());
                minus = MoneyMath.add(minus, cost);
            }
        }
        return minus;
    }

    public PartyInfo getParty() {
        return party;
    }

    public void setParty(PartyInfo party) {
        this.party = party;
    }
}
