/*
 * Carries a user's id, nick name, head image and three boxed numbers, and can be built from a
 * User. The Integer fields may be null, so an absent gender, type or age stays null rather than 0.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;

public class RUserInfo implements Serializable {
    private String userId;
    private String nickName;
    private String headImg;
    private Integer gender;
    private Integer userType;
    private Integer age;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    /**
     * Copies field by field: userId takes the User's account, not its Long id, so an account "u1"
     * with id 7 yields userId "u1". A null user throws NullPointerException on the first getter.
     */
    public static RUserInfo parseFromUser(User user) {
        RUserInfo info = new RUserInfo();
        info.setUserId(user.getAccount());
        info.setNickName(user.getNickName());
        info.setHeadImg(user.getHeadImg());
        info.setGender(user.getGender());
        info.setUserType(user.getUserType());
        info.setAge(user.getAge());
        return info;
    }
}
