/*
 * Holds a user's profile and account data: identifiers, names and images, boxed numeric
 * attributes, contact and login fields, two tokens, relation strings, a distance and a list of
 * album image URLs. Plain getters and setters expose it, and a no-argument setAlbumImgs turns a
 * missing album into an empty list. RUserInfo.parseFromUser copies from it, and PartyUser derives
 * a letter from its nick name.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stored by UserDao (table USER); albumImgs is not stored.
 */
public class User extends Entity implements Serializable {
    /**
     * id is a boxed Long, so a user not yet stored reads null; account is a separate String
     * identity, the one RUserInfo copies as userId.
     */
    private Long id;
    private String account;
    private String showAccount;
    private String nickName;
    private String headImg;
    private String fBackgroundImg;
    /**
     * gender through joinStatus are Integers, so each may be null, and unboxing a null one into an
     * int, as in a comparison with an int, throws NullPointerException.
     */
    private Integer gender;
    private Integer age;
    private Integer isVip;
    private Integer userType;
    private Integer regType;
    private Integer joinStatus;
    /**
     * albumCount is a primitive int, so it reads 0 rather than null when absent, and nothing here
     * ties it to the size of albumImgs.
     */
    private int albumCount;
    private String signature;
    private String mobilePhone;
    private String password;
    private String qqId;
    private String wehatId;
    /**
     * ryToken and qnToken also exist in RegisterInfo; setting them here does not change a
     * RegisterInfo.
     */
    private String ryToken;
    private String qnToken;
    /**
     * The birthday is kept as text, so no date parsing happens in this class.
     */
    private String birthdayStr;
    /**
     * eachOther, followingEachOther and shieldState are Strings, not booleans, so callers compare
     * their text.
     */
    private String eachOther;
    private String followingEachOther;
    private String shieldState;
    /**
     * distance is a Double and null when unknown, unlike the text distance of MerchantInfo.
     */
    private Double distance;
    private List<String> albumImgs;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getShowAccount() {
        return showAccount;
    }

    public void setShowAccount(String showAccount) {
        this.showAccount = showAccount;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getFBackgroundImg() {
        return fBackgroundImg;
    }

    public void setFBackgroundImg(String fBackgroundImg) {
        this.fBackgroundImg = fBackgroundImg;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Integer getIsVip() {
        return isVip;
    }

    public void setIsVip(Integer isVip) {
        this.isVip = isVip;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Integer getRegType() {
        return regType;
    }

    public void setRegType(Integer regType) {
        this.regType = regType;
    }

    public Integer getJoinStatus() {
        return joinStatus;
    }

    public void setJoinStatus(Integer joinStatus) {
        this.joinStatus = joinStatus;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getQqId() {
        return qqId;
    }

    public void setQqId(String qqId) {
        this.qqId = qqId;
    }

    public String getWehatId() {
        return wehatId;
    }

    public void setWehatId(String wehatId) {
        this.wehatId = wehatId;
    }

    public String getRyToken() {
        return ryToken;
    }

    public void setRyToken(String ryToken) {
        this.ryToken = ryToken;
    }

    public String getQnToken() {
        return qnToken;
    }

    public void setQnToken(String qnToken) {
        this.qnToken = qnToken;
    }

    public String getBirthdayStr() {
        return birthdayStr;
    }

    public void setBirthdayStr(String birthdayStr) {
        this.birthdayStr = birthdayStr;
    }

    public String getEachOther() {
        return eachOther;
    }

    public void setEachOther(String eachOther) {
        this.eachOther = eachOther;
    }

    public String getFollowingEachOther() {
        return followingEachOther;
    }

    public void setFollowingEachOther(String followingEachOther) {
        this.followingEachOther = followingEachOther;
    }

    public String getShieldState() {
        return shieldState;
    }

    public void setShieldState(String shieldState) {
        this.shieldState = shieldState;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public List<String> getAlbumImgs() {
        return albumImgs;
    }

    /**
     * Stores the given reference without copying, so later changes to the caller's list show here,
     * and null is accepted.
     */
    public void setAlbumImgs(List<String> albumImgs) {
        this.albumImgs = albumImgs;
    }

    /**
     * Gives a user whose response had no album an empty list (albumImgs is not a database column).
     */
    public void setAlbumImgs() {
        // Leaves an existing list untouched, so calling this twice or after setAlbumImgs(list)
        // changes nothing; only a null list becomes a new empty ArrayList.
        if (albumImgs == null) {
            albumImgs = new ArrayList<>();
        }
    }
}
