/*
 * Binds a phone number and sets a login password for a user, then saves the user and returns
 * result 403. loadData picks the user, from appContext when the key is 401 and otherwise from the
 * intent, and watches the phone field. Each edit that forms a valid phone number asks the server
 * whether that number is already bound. The code button sends an SMS code, and on success
 * appContext.startCountdown drives countdownHandler, which relabels the button each tick. The
 * action bar's subtitle runs initSwipeBack, which checks the inputs in order and then calls
 * bindPhone; bindCallback saves the user on success and puts back the old phone and password on
 * failure.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.VerifyCode;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.ClearEditText;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.PasswordEditText;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.StringUtils;

/**
 * 绑定手机号
 * key_bundle_key 为401时使用AppContext中的用户，否则从 key_bundle_data 取出User
 * 绑定手机成功后返回403
 */
public class BindingPhoneActivity extends BaseActivity {


    /**
     * The user being edited. Its phone and password are changed before the request, so on failure
     * they have to be put back.
     */
    private User user;

    private TextView getCodeButton;

    private ClearEditText phoneEdit;

    private ClearEditText captchaEdit;

    private PasswordEditText passwordEdit;

    private PasswordEditText verifyPasswordEdit;

    private NewActionBar actionBar;

    // 需要提交的手机号
    private String mobilePhone;
    // 需要提交的密码
    private String password;
    // The user's phone and password before the request, put back when the bind fails
    private String previousPhone;
    private String previousPassword;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;


    // 是否已发送验证码
    private boolean codeSent = false;
    // 手机号是否已被绑定
    private boolean phoneExists = false;

    /**
     * Handles message 101 from the countdown. If arg1 is above zero, the button shows the seconds
     * left and stays disabled; at zero or below, its label is restored and it is enabled.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    int ret = msg.arg1;
                    if (ret > 0) {
                        if (getCodeButton != null) {
                            getCodeButton.setText(String.format(getString(R.string.login_get_code_time_again), ret));
                            getCodeButton.setEnabled(false);
                        }
                    } else {
                        if (getCodeButton != null) {
                            getCodeButton.setText(getString(R.string.login_get_code));
                            getCodeButton.setEnabled(true);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void initViews() {
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        actionBar = (NewActionBar) findViewById(R.id.binding_phone_action_bar);
        phoneEdit = (ClearEditText) findViewById(R.id.binding_phone_number);
        captchaEdit = (ClearEditText) findViewById(R.id.binding_phone_captcha);
        getCodeButton = (TextView) findViewById(R.id.binding_phone_getsms);
        passwordEdit = (PasswordEditText) findViewById(R.id.binding_phone_pwd);
        verifyPasswordEdit = (PasswordEditText) findViewById(R.id.binding_phone_verify_pwd);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_binding_phone;
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and drops queued ticks so no message reaches the handler after the
        // page is gone.
        appContext.stopCountdown();
        countdownHandler.removeMessages(101);
        super.onDestroy();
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
                // The action bar's subtitle click submits the form, and its return click goes back.
                initSwipeBack();
            }

            @Override
            public void onReturnClick(View v) {
                onBackPressed();
            }
        });
        getCodeButton.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // 取出传进来的user对象
        int key = getIntent().getIntExtra("key_bundle_key", 0);
        getIntent().getSerializableExtra("key_bundle_data");
        if (key == 401) {
            // Key 401 means the logged-in user is edited in place; any other key expects a User in
            // "key_bundle_data".
            user = appContext.getLoginUser();
        } else {
            user = (User) getIntent().getSerializableExtra("key_bundle_data");
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onPhoneChanged();
            }
        };
        // The watcher is added only after user is set, so the first existence check cannot run
        // before loadData.
        phoneEdit.addTextChangedListener(watcher);
    }

    @Override
    public void onClick(View view) {
        if (view == getCodeButton) {
            String toPhone = phoneEdit.getText().toString();
            if (TextUtils.isEmpty(toPhone)) {
                AppContext.showToast(R.string.account_mobile_phone_isempty);
            } else if (!StringUtils.isPhoneNumber(toPhone)) {
                AppContext.showToast(getString(R.string.login_get_code_phone_incorrect));
            } else {
                // The handler rides on the callback as its tag so onSuccess can start the
                // countdown on it. The button is disabled at once, and sendCodeCallback.onFailure
                // re-enables it.
                sendCodeCallback.setTag(countdownHandler);
                codeSent = appContext.sendVerifyCode(toPhone, VerifyCode.BANDING_PHONE_NUMBER.getValue(), sendCodeCallback);
                getCodeButton.setEnabled(false);
            }
        }
    }

    private BaseRequest sendCodeCallback = new BaseRequest() {
        @Override
        public void onFailure(Object result) {
            getCodeButton.setEnabled(true);
        }

        @Override
        public void onSuccess(String result) {
            // Starts a 90-step countdown whose ticks arrive at countdownHandler as message 101.
            appContext.startCountdown(90, (android.os.Handler) getTag());
        }
    };

    /**
     * Checks the inputs in a fixed order, and the first failure shows one toast and stops. The
     * order is: phone empty, phone format, already bound, code not sent, code empty, code shorter
     * than 4, password empty, password shorter than 6, password rule, confirmation empty, and
     * mismatch. For example, "abc12" stops at the length check with 6 in the message.
     */
    public void initSwipeBack() {
        String toPhone = phoneEdit.getText().toString();
        String captcha = captchaEdit.getText().toString();
        String pwd = passwordEdit.getText().toString();
        String verifyPwd = verifyPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(toPhone)) {
            AppContext.showToast(getString(R.string.login_get_code_phone));
        } else if (!StringUtils.isPhoneNumber(toPhone)) {
            AppContext.showToast(getString(R.string.login_get_code_phone_incorrect));
        } else if (phoneExists) {
            AppContext.showToast(R.string.phone_exist);
        } else if (!codeSent) {
            AppContext.showToast(getString(R.string.login_please_get_code));

        } else if (TextUtils.isEmpty(captcha)) {
            AppContext.showToast(getString(R.string.login_please_input_code));

        } else if (captcha.length() < 4) {
            AppContext.showToast(getString(R.string.login_please_input_lenght_code, 4));

        } else if (TextUtils.isEmpty(pwd)) {
            AppContext.showToast(getString(R.string.phone_detail_login_pwd));
        } else if (pwd.length() < 6) {
            AppContext.showToast(getString(R.string.error_password_number, 6));

        } else if (!StringUtils.isValidPassword(pwd)) {
            AppContext.showToast(getString(R.string.login_pwd_incorrect));

        } else if (TextUtils.isEmpty(verifyPwd)) {
            AppContext.showToast(getString(R.string.phone_detail_verify_pwd));

        } else if (!TextUtils.equals(pwd, verifyPwd)) {
            AppContext.showToast(getString(R.string.phone_detail_different_pwd));

        } else {
            mobilePhone = toPhone;
            password = pwd;
            // The shared user object is updated before the request, set again in bindCallback on
            // success and put back on failure.
            previousPhone = user.getMobilePhone();
            previousPassword = user.getPassword();
            user.setMobilePhone(mobilePhone);
            user.setPassword(password);
            bindPhone(user, toPhone, captcha, pwd, bindCallback);
        }
    }

    // 绑定
    public void bindPhone(User user, String toPhone, String captcha, String pwd, BaseRequest callback) {
        // The progress dialog is dismissed in both branches of bindCallback.
        progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
        progressDialog.show();
        ApiRequests.bindPhoneNumber(BindingPhoneActivity.this, user, toPhone, captcha, pwd, callback);
    }

    // 手机号变化时检查是否已绑定
    public void onPhoneChanged() {
        String phoneTo = phoneEdit.getText().toString();
        // Only a valid number triggers a check, so invalid edits leave phoneExists at its last
        // value.
        if (StringUtils.isPhoneNumber(phoneTo)) {
            checkPhoneExists(phoneTo, checkPhoneCallback);
        }
    }

    // 判断是否绑定了手机号码
    public void checkPhoneExists(String phone, BaseRequest callback) {
        ApiRequests.checkBindingExist(phone, callback);
    }

    private BaseRequest bindCallback = new BaseRequest() {
        @Override
        public void onFailure(Object result) {
            // 绑定失败
            progressDialog.dismiss();
            user.setMobilePhone(previousPhone);
            user.setPassword(previousPassword);
            AppContext.showToast(getString(R.string.banding_error));
            // Stops the countdown and drops pending ticks so a stale tick does not change the
            // label after the button is re-enabled.
            appContext.stopCountdown();
            countdownHandler.removeMessages(101);
            getCodeButton.setEnabled(true);
        }

        @Override
        public void onSuccess(String result) {
            // On success the new password is set again, and the phone is set only when non-empty,
            // before the user is stored through appContext.saveUser.
            getCodeButton.setEnabled(true);
            user.setPassword(password);
            progressDialog.dismiss();
            if (!TextUtils.isEmpty(mobilePhone)) {
                user.setMobilePhone(mobilePhone);
            }
            // 保存
            appContext.saveUser(user);
            // 结束页面; the launching intent goes back too, so a pay (401) gets its PayData again
            setResult(403, getIntent());
            finish();
        }
    };

    private BaseRequest checkPhoneCallback = new BaseRequest() {
        @Override
        public void onFailure(Object result) {
            // phone exists
            phoneExists = true;
            getCodeButton.setEnabled(false);
            appContext.stopCountdown();
            countdownHandler.removeMessages(101);
        }

        @Override
        public void onSuccess(String result) {
            // 可以绑定
            phoneExists = false;
            getCodeButton.setEnabled(true);
        }
    };
}
