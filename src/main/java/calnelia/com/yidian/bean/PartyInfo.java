/*
 * Holds one party's details: creator, joiners, items, images, counts, status and times, with two
 * derived views. getFirstImgUrl returns the first entry of partyImgs or an empty string.
 * getOtherJoinersName builds a display line from the nicknames of every joiner whose account
 * differs from a given one, prefixed by a string resource read through AppContext. That method
 * therefore needs the AppContext instance to exist when it is called.
 */
package calnelia.com.yidian.bean;

import android.text.TextUtils;

import calnelia.com.yidian.R;
import calnelia.com.yidian.ui.AppContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PartyInfo extends Entity implements Serializable {
    private int cGender;
    private String cityId;
    private String cnName;
    private String coverImg;
    private int coverImgCount;
    private String createAccount;
    private long createTime;
    private long id;
    private User createUser;
    private int isJoin;
    private List<OrderItemInfo> items;
    private int joinLimit;
    private int joinNum;
    private String partyTitle;
    private long recommendId;
    private int showStatus;
    private long startTime;
    private int status;
    private List<User> users;
    private int payType;
    private int partyType;
    private PartyRecommendInfo recommend;
    private List<String> partyImgs;
    private int permission;

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public int getCoverImgCount() {
        return coverImgCount;
    }

    public void setCoverImgCount(int coverImgCount) {
        this.coverImgCount = coverImgCount;
    }

    public String getCreateAccount() {
        return createAccount;
    }

    public void setCreateAccount(String createAccount) {
        this.createAccount = createAccount;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPartyType() {
        return partyType;
    }

    public void setPartyType(int partyType) {
        this.partyType = partyType;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public User getCreateUser() {
        return createUser;
    }

    public void setCreateUser(User createUser) {
        this.createUser = createUser;
    }

    public int getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(int isJoin) {
        this.isJoin = isJoin;
    }

    public List<OrderItemInfo> getItems() {
        return items;
    }

    public void setItems(List<OrderItemInfo> items) {
        this.items = items;
    }

    public int getJoinLimit() {
        return joinLimit;
    }

    public void setJoinLimit(int joinLimit) {
        this.joinLimit = joinLimit;
    }

    public int getJoinNum() {
        return joinNum;
    }

    public void setJoinNum(int joinNum) {
        this.joinNum = joinNum;
    }

    public String getPartyTitle() {
        return partyTitle;
    }

    public void setPartyTitle(String partyTitle) {
        this.partyTitle = partyTitle;
    }

    public long getRecommendId() {
        return recommendId;
    }

    public void setRecommendId(long recommendId) {
        this.recommendId = recommendId;
    }

    public int getShowStatus() {
        return showStatus;
    }

    public void setShowStatus(int showStatus) {
        this.showStatus = showStatus;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public PartyRecommendInfo getRecommend() {
        return recommend;
    }

    public void setRecommend(PartyRecommendInfo recommend) {
        this.recommend = recommend;
    }

    public int getcGender() {
        return cGender;
    }

    public void setcGender(int cGender) {
        this.cGender = cGender;
    }

    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public List<String> getPartyImgs() {
        return partyImgs;
    }

    public void setPartyImgs(List<String> partyImgs) {
        this.partyImgs = partyImgs;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    /**
     * Treats a null list and an empty list the same, returning an empty string, so callers can use
     * the result without a null check.
     */
    public String getFirstImgUrl() {
        if (partyImgs != null && !partyImgs.isEmpty()) {
            return partyImgs.get(0);
        } else {
            return "";
        }
    }

    public String getOtherJoinersName(String self) {
        int persons = 1;
        String otherJoiners = "";
        // A null or empty users list skips all the work and returns the empty string, so no header
        // is shown.
        if (users != null && !users.isEmpty()) {
            List<User> otherUsers = new ArrayList<>();
            for (User user : users) {
                // TextUtils.equals compares by content and counts two nulls as equal, so when self
                // is null, users with a null account are excluded as well.
                if (!TextUtils.equals(user.getAccount(), self)) {
                    otherUsers.add(user);
                }
            }
            // If every user matched self, otherUsers stays empty and the result is the empty
            // string rather than a bare header.
            if (otherUsers != null && !otherUsers.isEmpty()) {
                // The header comes from the app's string resources at call time, so it follows the
                // current locale.
                otherJoiners = AppContext.getInstance().getString(R.string.party_joiner_header);
                for (User user : otherUsers) {
                    // Each nickname gets a trailing separator; a null nickname is appended as the
                    // text null by string concatenation.
                    otherJoiners += user.getNickName() + "、";
                    persons++;
                }
                // Drops only the final separator. Example: joiners A, B and C with self B give
                // header + "A、C、", trimmed to header + "A、C".
                if (otherJoiners.endsWith("、")) {
                    otherJoiners = otherJoiners.substring(0, otherJoiners.length() - 1);
                }
            }
        }
        return otherJoiners;
    }
}
