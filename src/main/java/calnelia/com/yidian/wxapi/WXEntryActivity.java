/*
 * Receives WeChat SDK callbacks for login authorization and for share results. A login response
 * whose state matches goes through handleAuthResponse and requestAccessToken, which exchanges the
 * code for a token over HTTP. The token callback stores the access token and openId, requests the
 * user profile, and parseUserInfo fills user and opens LoginActivity with it. Share responses only
 * show a toast and close the activity. Failures show a message through returnToLogin, and
 * onDestroy cancels any HTTP request tagged with this activity.
 */
package calnelia.com.yidian.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.ResponseCallback;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.Gender;
import calnelia.com.yidian.bean.en.RegType;
import calnelia.com.yidian.util.HttpHelper;
import calnelia.com.yidian.global.tencent.WeChatManager;
import calnelia.com.yidian.global.tencent.bean.WX;
import calnelia.com.yidian.global.tencent.bean.WXCallback;
import calnelia.com.yidian.global.tencent.bean.WXError;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.activity.LoginActivity;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WeChatManager.appId,true);
        // Hands the launching intent to the SDK, which reports back through onReq or onResp.
        api.handleIntent(getIntent(), this);
    }
    /**
     * Set by parseAccessToken; openId is written there as a side effect.
     */
    private String accessToken = "";
    private String openId = "";
    /**
     * Gathers the profile fields and is sent to LoginActivity only on success.
     */
    private User user = new User();
    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    returnToLogin(false, getString(R.string.wx_author_failed));
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    SendAuth.Resp authResp = (SendAuth.Resp) resp;
                    // Only responses whose state equals YIDIAN, ignoring case, go on. Others, and
                    // any error code these cases don't list, leave the activity open.
                    if (authResp.state.equalsIgnoreCase("YIDIAN")) {
                        handleAuthResponse((SendAuth.Resp) resp);
                    }
                    break;
            }
        } else if (resp instanceof SendMessageToWX.Resp) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    AppContext.showToast(getString(R.string.qq_share_failed));
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    AppContext.showToast(getString(R.string.qq_share_cancel));
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    AppContext.showToast(getString(R.string.qq_share_succeed));
                    finish();
                    break;
            }
        }
    }

    public void handleAuthResponse(SendAuth.Resp authResp) {
        if (authResp == null || TextUtils.isEmpty(authResp.code)) {
            // Debug builds insert a stage digit into the message; parseAccessToken uses 2, 3 and 4
            // the same way.
            returnToLogin(false,getString(R.string.wx_login_failed) + (AppContext.isDebug ? "1" : "") + getString(R.string.wx_author_failed_unknown));
            finish();
        }
        else {
            requestAccessToken(authResp.code);
        }
    }

    public void requestAccessToken(String code) {
        if (TextUtils.isEmpty(code))
            return;

        // Exchanges the code for a token; tagging the request with this activity lets onDestroy
        // cancel it.
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", code);
        params.put("appid", WeChatManager.appId);
        params.put("secret", WeChatManager.appSecret);
        params.put("grant_type", "authorization_code");
        HttpHelper.request(WeChatManager.accessTokenUrl, params, accessTokenCallback, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests so their callbacks do not run after the activity is gone.
        HttpHelper.cancel(this);
    }

    public void requestUserInfo(String accessToken, String openId) {
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId))
            return;

        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        params.put("openid", openId);
        HttpHelper.request(WeChatManager.userInfoUrl, params, userInfoCallback, this);
    }

    private IWXAPI api;

    private ResponseCallback<String> accessTokenCallback = new ResponseCallback<String>(){
        @Override
        public void onResponse(String response) {
            handleAccessTokenResponse(response);
        }

        @Override
        public void onError(Request call, Exception e) {
            returnToLogin(false,getString(R.string.wx_login_failed) + getString(R.string.wx_author_failed_unknown));
            finish();
        }

        public void handleAccessTokenResponse(String response) {
            // openId is set inside parseAccessToken, so the check below must follow this call.
            accessToken = parseAccessToken(response);
            // Error paths in parseAccessToken have already shown a message; a body that is not
            // JSON returns an empty token and finishes silently.
            if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
                finish();
            }
            else {
                requestUserInfo(accessToken, openId);
            }
        }
    };

    private ResponseCallback<String> userInfoCallback = new ResponseCallback<String>(){
        @Override
        public void onResponse(String response) {
            handleUserInfoResponse(response);
        }

        @Override
        public void onError(Request call, Exception e) {
            // A network failure on the profile request is reported and closes the activity.
            returnToLogin(false,getString(R.string.wx_get_info_failed_hint));
            finish();
        }

        public void handleUserInfoResponse(String response) {
            parseUserInfo(response);
        }
    };

    /**
     * Returns an empty string on every failure path and a token only when the response parses with
     * an access_token.
     */
    private String parseAccessToken(String jsonString) {
        String accessToken = "";
        // An empty body or one not starting with "{" is not parsed and yields an empty token.
        if (TextUtils.isEmpty(jsonString) || !jsonString.startsWith("{")) {
        }
        else {
            try {
                // Treats the body as an error if the text "errorcode" appears anywhere in it.
                if (jsonString.contains("errorcode")) {
                    WXError error = new Gson().fromJson(jsonString, WXError.class);
                    returnToLogin(false,getString(R.string.wx_login_failed) + (AppContext.isDebug ? "2" : "") + (error != null ? error.getErrmsg() : getString(R.string.wx_author_failed_unknown)));
                }
                else {
                    WXCallback callback = new Gson().fromJson(jsonString, WXCallback.class);
                    if (callback == null || TextUtils.isEmpty(callback.getAccess_token())) {
                        returnToLogin(false,getString(R.string.wx_login_failed) + (AppContext.isDebug ? "3" : "") + getString(R.string.wx_author_failed_unknown));
                    }
                    else {
                        accessToken = callback.getAccess_token();
                        // Stores openId in the field that handleAccessTokenResponse checks next.
                        openId = callback.getOpenid();
                    }
                }
            }
            catch(Exception e) {
                returnToLogin(false,getString(R.string.wx_login_failed) + (AppContext.isDebug ? "4" : "") + getString(R.string.wx_author_failed_unknown));
            }
        }
        return accessToken;
    }

    private void parseUserInfo(String jsonString) {
        // As in parseAccessToken, a body that is not JSON skips parsing; the activity still
        // finishes at the end.
        if (TextUtils.isEmpty(jsonString) || !jsonString.startsWith("{")) {
        }
        else {
            try {
                if (jsonString.contains("errorcode")) {
                    WXError error = new Gson().fromJson(jsonString, WXError.class);
                    returnToLogin(false,getString(R.string.wx_get_info_failed) + (error != null ? error.getErrmsg() : getString(R.string.wx_author_failed_unknown)));
                }
                else {
                    WX weChat = new Gson().fromJson(jsonString, WX.class);
                    if (weChat == null) {
                        returnToLogin(false,getString(R.string.wx_get_info_failed) + getString(R.string.wx_author_failed_unknown));
                    }
                    else {
                        String nickName = weChat.getNickname();
                        String iconUrl = weChat.getHeadimgurl();
                        String unionid = weChat.getUnionid();
                        // Sex 2 maps to Female; every other value, including 0, maps to Male.
                        int sex = weChat.getSex();
                        // A nickname is required; without one the login fails even if the other
                        // fields are present.
                        if (!TextUtils.isEmpty(nickName)) {
                            user.setNickName(nickName);
                            user.setWehatId(unionid);
                            user.setHeadImg(iconUrl);
                            user.setRegType(RegType.WECHAT.getValue());
                            user.setGender(sex == 2 ? Gender.Female.getValue() : Gender.Male.getValue());
                            // An empty message means no toast; the filled user is attached to the
                            // intent.
                            returnToLogin(true, "");
                            finish();
                        }
                        else {
                            returnToLogin(false,getString(R.string.wx_get_info_failed) + getString(R.string.wx_author_failed_unknown));
                        }
                    }
                }
            }
            catch(Exception e) {
                returnToLogin(false,getString(R.string.wx_get_info_failed) + getString(R.string.wx_author_failed_unknown));
            }
        }
        // Every path finishes here, so on success finish() runs twice.
        finish();
    }

    public void returnToLogin(boolean isLoginSuccess,String errorMsg) {
        // Shows the message only when it is not empty, so a success passes an empty string.
        if (!TextUtils.isEmpty(errorMsg))
            AppContext.showToast(errorMsg);

        Intent intent = new Intent(this,LoginActivity.class);
        if (isLoginSuccess){
            intent.putExtra("key_user",user);
        }
        // With SINGLE_TOP, a LoginActivity already at the top gets onNewIntent instead of a new
        // instance; NEW_TASK is set on the intent as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the latest one, then lets the SDK handle
        // it again.
        setIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }
}
