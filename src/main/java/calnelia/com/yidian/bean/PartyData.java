/*
 * Holds a party's settings as plain settable values: title, several type strings, creator account,
 * join limit, start time, city, chosen items, album images and three boolean flags. No method
 * checks or links fields; each setter stores its argument as given, and each getter returns it
 * unchanged.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;
import java.util.List;

public class PartyData extends Entity implements Serializable {
    private String partyTitle;
    private String partyType;
    private String partyPayType;
    private String createAccount;
    /**
     * Join limit and start time are strings here, whereas PartyInfo keeps them as int and long, so
     * converting between the two needs parsing.
     */
    private String joinLimit;
    private String startTime;
    private String cityId;
    private String partyPublishType;
    private String shareType;
    /**
     * Both card flags start false, and isPartyAskPeople also defaults to false as an uninitialised
     * boolean field.
     */
    private boolean isPartyIntoMerchant = false;//聚会卡券
    private boolean isCollectionIntoMerchant = false;//收款卡券
    private boolean isPartyAskPeople;
    /**
     * Item and album lists are stored by reference and stay null until set, so readers must allow
     * for null.
     */
    private List<OrderItemInfo> list;
    private List<String> albumList;

    public String getPartyTitle() {
        return partyTitle;
    }

    public void setPartyTitle(String partyTitle) {
        this.partyTitle = partyTitle;
    }

    public String getPartyType() {
        return partyType;
    }

    public void setPartyType(String partyType) {
        this.partyType = partyType;
    }

    public String getPartyPayType() {
        return partyPayType;
    }

    public void setPartyPayType(String partyPayType) {
        this.partyPayType = partyPayType;
    }

    public String getCreateAccount() {
        return createAccount;
    }

    public void setCreateAccount(String createAccount) {
        this.createAccount = createAccount;
    }

    public String getJoinLimit() {
        return joinLimit;
    }

    public void setJoinLimit(String joinLimit) {
        this.joinLimit = joinLimit;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public List<OrderItemInfo> getList() {
        return list;
    }

    public void setList(List<OrderItemInfo> list) {
        this.list = list;
    }

    public String getPartyPublishType() {
        return partyPublishType;
    }

    public void setPartyPublishType(String partyPublishType) {
        this.partyPublishType = partyPublishType;
    }

    public List<String> getAlbumList() {
        return albumList;
    }

    public void setAlbumList(List<String> albumList) {
        this.albumList = albumList;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public boolean isPartyAskPeople() {
        return isPartyAskPeople;
    }

    public void setPartyAskPeople(boolean partyAskPeople) {
        isPartyAskPeople = partyAskPeople;
    }

    public boolean isPartyIntoMerchant() {
        return isPartyIntoMerchant;
    }

    public void setPartyIntoMerchant(boolean partyIntoMerchant) {
        isPartyIntoMerchant = partyIntoMerchant;
    }

    public boolean isCollectionIntoMerchant() {
        return isCollectionIntoMerchant;
    }

    public void setCollectionIntoMerchant(boolean collectionIntoMerchant) {
        isCollectionIntoMerchant = collectionIntoMerchant;
    }
}
