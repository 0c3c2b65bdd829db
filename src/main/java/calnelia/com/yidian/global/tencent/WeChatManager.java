package calnelia.com.yidian.global.tencent;

import android.app.Activity;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import calnelia.com.yidian.R;
import calnelia.com.yidian.ui.AppContext;

/**
 * The app's WeChat registration and the sign-in request; WXEntryActivity takes the answer.
 */
public class WeChatManager {

    public static final String APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
    public static final String appId = APP_ID;
    public static final String appSecret = "WECHAT_APP_SECRET_PLACEHOLDER";

    // WeChat OAuth: code -> access_token and openid -> user info
    public static final String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token";
    public static final String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo";

    /**
     * Asks WeChat to sign the user in; false when WeChat is missing or the request isn't sent.
     */
    public static boolean sendLoginRequest(Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
        api.registerApp(APP_ID);
        if (!api.isWXAppInstalled()) {
            AppContext.showToast(R.string.wx_login_failed);
            return false;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WXEntryActivity accepts only answers carrying this state.
        req.state = "YIDIAN";
        return api.sendReq(req);
    }
}
