/*
 * Read-only holder of the access token and openid from WeChat's token answer.
 */
package calnelia.com.yidian.global.tencent.bean;

/**
 * WeChat OAuth access-token response.
 */
public class WXCallback {
    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
