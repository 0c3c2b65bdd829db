/*
 * Starts QQ sign-in through the Tencent SDK and turns a successful answer into a User that is sent
 * back to LoginActivity. getInstance keeps one helper per activity behind a weak reference and
 * replaces it when another activity asks, so the listener always starts LoginActivity from the
 * activity that created it. login hands loginListener to Tencent.login, and getLoginListener gives
 * callers that same listener object.
 */
package calnelia.com.yidian.global.tencent;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.Gender;
import calnelia.com.yidian.bean.en.RegType;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.activity.LoginActivity;
import calnelia.com.yidian.util.LogUtils;

/**
 * QQ sign-in for LoginActivity: the signed-in QQ user goes back to it under "key_user", as with
 * WeChat.
 */
public class QqLoginHelper {

    private static final String APP_ID = "QQ_APP_ID_PLACEHOLDER";

    /**
     * Weak, so a helper whose activity has gone can be collected; getInstance then builds a fresh
     * one.
     */
    private static WeakReference<QqLoginHelper> instanceRef;

    private Activity activity;
    private Tencent tencent;

    private IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // A response that is not a JSONObject or has no "openid" is logged and then dropped by
            // the empty check below, with nothing shown to the user.
            String openId = null;
            try {
                openId = ((JSONObject) response).getString("openid");
            } catch (Exception e) {
                LogUtils.logError("qq login: no openid");
            }
            if (TextUtils.isEmpty(openId)) {
                return;
            }
            User user = new User();
            user.setQqId(openId);
            user.setRegType(RegType.QQ.getValue());
            // registerAndLogin needs a gender; the QQ answer has none (Male, as on CompleteRegister)
            user.setGender(Gender.Male.getValue());
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("key_user", user);
            // With SINGLE_TOP, a LoginActivity already on top gets this intent through onNewIntent
            // instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }

        @Override
        public void onError(UiError error) {
            AppContext.showToast(error.errorMessage);
        }

        @Override
        public void onCancel() {
        }
    };

    private QqLoginHelper(Activity activity) {
        this.activity = activity;
        this.tencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
    }

    public static QqLoginHelper getInstance(Activity activity) {
        QqLoginHelper helper = instanceRef == null ? null : instanceRef.get();
        // Rebuilt when the old helper was collected or belongs to another activity, which also
        // creates a new Tencent instance.
        if (helper == null || helper.activity != activity) {
            helper = new QqLoginHelper(activity);
            instanceRef = new WeakReference<>(helper);
        }
        return helper;
    }

    /** False when the sign-in could not start (Tencent.login below 0): no result will come back. */
    public boolean login() {
        return tencent.login(activity, "all", loginListener) >= 0;
    }

    public IUiListener getLoginListener() {
        return loginListener;
    }
}
