package calnelia.com.yidian.global.tencent.bean;

/**
 * WeChat OAuth error response.
 */
public class WXError {
    private String errmsg;

    public String getErrmsg() {
        return errmsg;
    }
}
