/*
 * Read-only holder of the WeChat user-info fields: nickname, sex, head image URL and unionid, each
 * named as in the WeChat answer.
 */
package calnelia.com.yidian.global.tencent.bean;

/**
 * WeChat user-info response; sex 1 is male, 2 female.
 */
public class WX {
    private String nickname;
    private int sex;
    private String headimgurl;
    private String unionid;

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }
}
