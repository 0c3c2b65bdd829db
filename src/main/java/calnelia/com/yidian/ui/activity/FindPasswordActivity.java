/*
 * Password reset screen: the user enters a phone number, requests a verification code, then
 * submits the code together with a new password. The handler and both callbacks are built in the
 * constructor, before the views exist, so the handler null-checks getCodeButton and the callbacks
 * read it only when they run. Requesting a code validates the phone, tags the code callback with
 * timerHandler and asks appContext to send. On success appContext runs a 90-step countdown that
 * posts what-101 messages to that handler, which updates the button's text and enabled state.
 * Submitting validates every field in order, then shows a progress dialog and calls the
 * find-password API.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.en.VerifyCode;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.ClearEditText;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.PasswordEditText;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.StringUtils;

/**
 * 【找回密码】页
 */
public class FindPasswordActivity extends BaseActivity {

    private Toolbar toolbar;
    private NewActionBar actionBar;
    private ClearEditText mobileInput;
    private ClearEditText codeInput;
    /**
     * Declared as ClearEditText but used as the get-code button. Its text shows the countdown, and
     * its enabled flag blocks repeated requests while one is pending or counting down.
     */
    private ClearEditText getCodeButton;
    private PasswordEditText newPwdInput;
    private TextView submitButton;
    /**
     * 重置密码-进度条
     */
    private ProgressDialog progressDialog;
    /**
     * 忘记密码-获取验证码-Handler
     */
    private Handler timerHandler;
    /**
     * 忘记密码-获取验证码-回调
     */
    private BaseRequest getCodeCallback;
    /**
     * 验证码是否发送
     */
    private boolean codeSent;
    /**
     * 忘记密码-重置密码-回调
     */
    private BaseRequest resetCallback;

    /**
     * Everything here is created when the activity object is built, so the anonymous classes must
     * only touch views once they are invoked, not at construction.
     */
    public FindPasswordActivity() {
        codeSent = false;
        /***
         * 【倒计时】-初始化Handler
         */
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what 101 is handled, and arg1 is the remaining count. While it is above
                // zero, the count is shown and the button stays disabled. At zero or below, the
                // label returns and the button is re-enabled. For example, arg1 = 90 shows the
                // timed-again text with 90; arg1 = 0 restores the get-code label.
                if (msg.what == 101) {
                    int time = msg.arg1;
                    if (time > 0) {
                        if (getCodeButton != null) {
                            getCodeButton.setText(String.format(getString(R.string.login_get_code_time_again), time));
                            getCodeButton.setEnabled(false);
                        }
                    } else {
                        if (getCodeButton != null) {
                            getCodeButton.setText(getString(R.string.login_get_code));
                            getCodeButton.setEnabled(true);
                        }
                    }
                }
            }
        };
        /**
         * 忘记密码-获取验证码-回调
         */
        getCodeCallback = new BaseRequest() {
            @Override
            public void onFailure(Object msg) {
                // A failed send only re-enables the button. codeSent keeps the value
                // sendVerifyCode returned.
                getCodeButton.setEnabled(true);

            }

            @Override
            public void onSuccess(String content) {
                // getTag returns the timerHandler stored just before the request, so the countdown
                // drives this screen's button.
                appContext.startCountdown(90, (Handler) getTag());
            }
        };
        /**
         * 忘记密码-重置密码-回调
         */
        resetCallback = new BaseRequest() {

            @Override
            public void onFailure(Object msg) {
                // On failure the dialog closes, countdown ticks already queued are removed, and
                // the button is re-enabled so a new code can be requested.
                progressDialog.dismiss();
                timerHandler.removeMessages(101);
                getCodeButton.setEnabled(true);
            }

            @Override
            public void onSuccess(String content) {
                // After the dialog is dismissed and queued ticks are cleared, the login screen
                // opens and this activity finishes.
                progressDialog.dismiss();
                AppContext.showToast(R.string.find_password_success);
                getCodeButton.setBackgroundResource(R.drawable.color_blue_corner);
                getCodeButton.setEnabled(true);
                timerHandler.removeMessages(101);
                ActivityNavigator.openLogin((Context) FindPasswordActivity.this);
                finish();
            }
        };
    }

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionBar = (NewActionBar) findViewById(R.id.find_password_action_bar);
        mobileInput = (ClearEditText) findViewById(R.id.find_password_mobilephone);
        codeInput = (ClearEditText) findViewById(R.id.find_password_mobilephone_code);
        getCodeButton = (ClearEditText) findViewById(R.id.find_password_getcode);
        newPwdInput = (PasswordEditText) findViewById(R.id.find_password_new_pwd);
        submitButton = (TextView) findViewById(R.id.find_password_submit);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_find_password;
    }

    @Override
    public void initListeners() {
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View v) {

            }

            @Override
            public void onCenterImgClick(View v) {

            }

            @Override
            public void onRightBtnClick(View v) {
            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onSubTitleClick(View v) {

            }

            @Override
            public void onReturnClick(View v) {
                onBackPressed();
            }
        });
        getCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    /**
     * Despite its name, this requests the reset-password verification code. An empty or malformed
     * phone number re-enables the button and stops. Otherwise the button is disabled and codeSent
     * takes sendVerifyCode's return value, which submit checks before it accepts a code.
     */
    public void initSwipeBack() {
        String phone = mobileInput.getText().toString();
        // 【0】验证是否填写手机号
        if (TextUtils.isEmpty(phone)) {
            AppContext.showToast(R.string.account_mobile_phone_isempty);
            getCodeButton.setEnabled(true);
            return;
        }
        //【1】验证手机号格式是否正确
        if (!StringUtils.isMobilePhone(phone)) {
            AppContext.showToast(getString(R.string.login_get_code_phone_incorrect));
            getCodeButton.setEnabled(true);
            return;
        }

        // The tag must be set before sending, because onSuccess reads it back as the Handler for
        // the countdown.
        getCodeCallback.setTag(timerHandler);
        codeSent = appContext.sendVerifyCode(phone, VerifyCode.RESET_PASSWORD.getValue(), getCodeCallback);
        getCodeButton.setEnabled(false);
    }

    /**
     * 【忘记密码】提交接口
     */
    public void submit() {
        // The checks run in their numbered order, and the first failure shows its toast and
        // returns. For example, a valid phone with a 3-character code stops at step 5, and no
        // request is sent.
        String phone = mobileInput.getText().toString();
        String mobilePhoneCode = codeInput.getText().toString();
        String password = newPwdInput.getText().toString();

        // 【1】验证是否填写手机号
        if (TextUtils.isEmpty(phone)) {
            AppContext.showToast(R.string.account_mobile_phone_isempty);
            return;
        }
        //【2】验证手机号格式是否正确
        if (!StringUtils.isMobilePhone(phone)) {
            AppContext.showToast(getString(R.string.login_get_code_phone_incorrect));
            return;
        }
        //【3】验证是否点击获取过验证码
        if (!codeSent) {
            AppContext.showToast(R.string.login_please_get_code);
            return;
        }
        //【4】验证验证码是否填写
        if (TextUtils.isEmpty(mobilePhoneCode)) {
            AppContext.showToast(getString(R.string.login_please_input_code));
            return;
        }
        //【5】验证验证码位数
        if (mobilePhoneCode.length() < 4) {
            AppContext.showToast(getString(R.string.login_please_input_lenght_code, 4));
            return;
        }
        //【6】验证密码是否填写及位数
        if (TextUtils.isEmpty(password)) {
            AppContext.showToast(getString(R.string.login_input_password));
            return;
        }
        int length = password.length();
        // Passwords shorter than 6 characters are rejected before the format check in
        // StringUtils.isValidPassword runs.
        if (length < 6) {
            AppContext.showToast(getString(R.string.error_password_number, 6));
            return;
        }

        //【7】验证密码格式是否正确
        if (!StringUtils.isValidPassword(password)) {
            AppContext.showToast(getString(R.string.login_pwd_incorrect));
            return;
        }

        resetPassword(phone, mobilePhoneCode, password, resetCallback);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view identity; both buttons were registered with this listener
        // in initListeners.
        if (v == getCodeButton) {
            initSwipeBack();
        } else if (v == submitButton) {
            submit();
        }
    }

    /**
     * 忘记密码-重置密码
     */
    public void resetPassword(String mobilePhone, String mobilePhoneCode, String password, BaseRequest callback) {
        // A new dialog is made for each submit and stored in progressDialog, which both reset
        // callbacks dismiss.
        progressDialog = DialogHelper.createProgressDialog((Context) this, getString(R.string.error_please_wait));
        progressDialog.show();

        ApiRequests.findPassword(this, mobilePhone, mobilePhoneCode, password, callback);
    }

    @Override
    protected void onDestroy() {
        // Stopping the shared countdown and clearing queued ticks keeps timerHandler from updating
        // this screen after it is destroyed.
        super.onDestroy();
        //【1】移除倒计时
        appContext.stopCountdown();
        timerHandler.removeMessages(101);
    }
}
