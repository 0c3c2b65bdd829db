/*
 * Registers a new account by phone number. Each edit that leaves a valid number in the phone field
 * asks the server whether that number is already bound. phoneCheckCallback stores the answer in
 * phoneExists, which blocks both code requests and submission. Tapping the code button requests a
 * verification code, and on success a 90-step countdown is started in appContext with
 * timerHandler, which relabels the button. Submitting validates the form and sends the phone and
 * code for checking; a correct code opens the complete-register screen with phone, code and
 * password, while failures, wrong codes and onDestroy stop the countdown.
 */
package calnelia.com.yidian.ui.activity;

import android.content.Context;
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
import calnelia.com.yidian.bean.en.VerifyCode;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.util.StringUtils;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.ClearEditText;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.PasswordEditText;

import org.json.JSONObject;

public class PhoneRegisterActivity extends BaseActivity {
    private Toolbar toolbar;
    private NewActionBar actionBar;

    private ClearEditText phoneEdit;
    private ClearEditText codeEdit;
    private PasswordEditText passwordEdit;
    private ClearEditText getCodeButton;
    private TextView registerButton;
    private boolean codeRequested = false;
    /**
     * Set to true after a failed binding check and false after a successful one. It keeps its last
     * value while the field holds an invalid number.
     */
    private boolean phoneExists = false;
    private TextView policyOneText;
    private TextView policyTwoText;

    // updates the countdown shown on the get-code button
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with code 101 are handled, and arg1 is the remaining count. Above
            // zero, the count is shown in the label and the button stays disabled; at zero or
            // below, the plain label returns and the button is enabled. For example, arg1 30 shows
            // the countdown text with 30.
            if (msg.what == 101 && getCodeButton != null) {
                if (msg.arg1 > 0) {
                    getCodeButton.setText(String.format(getString(R.string.login_get_code_time_again), msg.arg1));
                    getCodeButton.setEnabled(false);
                } else {
                    getCodeButton.setText(getString(R.string.login_get_code));
                    getCodeButton.setEnabled(true);
                }
            }
        }
    };

    /**
     * Handles the result of the code request. Either way, the plain label returns and the button
     * is re-enabled; on success the countdown then takes over the label.
     */
    private BaseRequest codeCallback = new BaseRequest() {
        @Override
        public void onFailure(Object obj) {
            getCodeButton.setText(getString(R.string.login_get_code));
            getCodeButton.setEnabled(true);
        }

        @Override
        public void onSuccess(String content) {
            getCodeButton.setText(getString(R.string.login_get_code));
            getCodeButton.setEnabled(true);
            // getTag returns the handler that onClick stored before sending the request, so the
            // countdown updates this screen's button.
            appContext.startCountdown(90, (Handler) getTag());
        }
    };

    /**
     * Handles the result of the code check started by initSwipeBack.
     */
    private BaseRequest registerCallback = new BaseRequest() {
        @Override
        public void onFailure(Object obj) {
            // Stops the countdown and drops 101 messages already queued; otherwise a pending tick
            // could disable the button again after it is restored.
            appContext.stopCountdown();
            timerHandler.removeMessages(101);
            getCodeButton.setText(getString(R.string.login_get_code));
            getCodeButton.setEnabled(true);
        }

        @Override
        public void onSuccess(String content) {
            try {
                JSONObject json = new JSONObject(content);
                int isOk = json.getInt("isCorrect");
                // An isCorrect value of 1 means the code was accepted; any other value is treated
                // as a wrong code.
                if (isOk == 1) {
                    ActivityNavigator.openCompleteRegister(PhoneRegisterActivity.this,
                            phoneEdit.getText().toString(), codeEdit.getText().toString(),
                            passwordEdit.getText().toString());
                    appContext.stopCountdown();
                    timerHandler.removeMessages(101);
                    getCodeButton.setEnabled(true);
                } else {
                    appContext.stopCountdown();
                    timerHandler.removeMessages(101);
                    AppContext.showToast(getString(R.string.error_code_incorrect));
                    getCodeButton.setText(getString(R.string.login_get_code));
                    getCodeButton.setEnabled(true);
                }
                // Runs after either branch, so the button shows its plain label in both cases.
                getCodeButton.setText(getString(R.string.login_get_code));
            } catch (Exception e) {
                LogUtils.logError("error on phoneRegisterActivity");
            }
        }
    };
    /**
     * A failed binding check is read as the number being taken, and a successful one as the number
     * being free.
     */
    private BaseRequest phoneCheckCallback = new BaseRequest() {
        @Override
        public void onFailure(Object obj) {
            phoneExists = true;
        }

        @Override
        public void onSuccess(String content) {
            phoneExists = false;
        }
    };

    @Override
    public void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.phone_reg_action_bar);
        phoneEdit = (ClearEditText) findViewById(R.id.phone_reg_phone);
        codeEdit = (ClearEditText) findViewById(R.id.phone_reg_code);
        getCodeButton = (ClearEditText) findViewById(R.id.phone_reg_get_code);
        passwordEdit = (PasswordEditText) findViewById(R.id.phone_reg_pwd);
        registerButton = (TextView) findViewById(R.id.phone_reg_register);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        policyOneText = (TextView) findViewById(R.id.phone_reg_policy1);
        policyTwoText = (TextView) findViewById(R.id.phone_reg_policy2);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_register;
    }

    @Override
    public void initListeners() {
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View view) {
            }

            @Override
            public void onCenterImgClick(View view) {
            }

            @Override
            public void onRightBtnClick(View view) {
            }

            @Override
            public void onTitleClick(View view) {
            }

            @Override
            public void onSubTitleClick(View view) {
                ActivityNavigator.openLogin((Context) PhoneRegisterActivity.this);
                finish();
            }

            @Override
            public void onReturnClick(View view) {
                onBackPressed();
            }
        });
        appContext.setRegistered(false);
        // Stops the first tap from focusing this edit-text-based button, so every tap reaches
        // onClick.
        getCodeButton.setFocusableInTouchMode(false);
        getCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        policyOneText.setOnClickListener(this);
        policyTwoText.setOnClickListener(this);
    }

    @Override
    public void loadData() {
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
        phoneEdit.addTextChangedListener(watcher);
    }

    @Override
    public void onClick(View v) {
        if (v == getCodeButton) {
            // A number known to be bound makes taps do nothing, with no toast.
            if (phoneExists) {
                return;
            }
            String type = phoneEdit.getText().toString();
            if (TextUtils.isEmpty(type)) {
                AppContext.showToast(R.string.account_mobile_phone_isempty);
            } else if (!StringUtils.isPhoneNumber(type)) {
                AppContext.showToast(getString(R.string.login_get_code_phone_incorrect));
            } else {
                // The handler must be tagged before the request is sent, so that codeCallback can
                // fetch it on success.
                codeCallback.setTag(timerHandler);
                codeRequested = appContext.sendVerifyCode(type, VerifyCode.REGISTERED_USER.getValue(), codeCallback);
                // Stays disabled until codeCallback re-enables it, which blocks duplicate requests
                // while one is pending.
                getCodeButton.setEnabled(false);
            }
        } else if (v == registerButton) {
            initSwipeBack();
        } else if (v == policyOneText) {
            ActivityNavigator.openWebView((Context) this, "file:///android_asset/user_policy.html");
        } else if (v == policyTwoText) {
            ActivityNavigator.openWebView((Context) this, "file:///android_asset/user_private_policy.html");
        }
    }

    /**
     * Validates in order and stops at the first failure with one toast. The code needs at least 4
     * characters, and the password needs at least 6 and must pass isValidPassword. For example,
     * code 123 fails with the 4-character message before the password is checked.
     */
    public void initSwipeBack() {
        String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            AppContext.showToast(getString(R.string.login_get_code_phone));
        } else if (!StringUtils.isPhoneNumber(phone)) {
            AppContext.showToast(getString(R.string.login_get_code_phone_incorrect));
        } else if (phoneExists) {
            AppContext.showToast(R.string.phone_exist);
        } else if (TextUtils.isEmpty(code)) {
            AppContext.showToast(getString(R.string.login_please_input_code));
        } else if (code.length() < 4) {
            AppContext.showToast(getString(R.string.login_please_input_lenght_code, 4));
        } else if (TextUtils.isEmpty(password)) {
            AppContext.showToast(getString(R.string.login_input_password));
        } else if (password.length() < 6) {
            AppContext.showToast(getString(R.string.error_password_number, 6));
        } else if (!StringUtils.isValidPassword(password)) {
            AppContext.showToast(getString(R.string.login_pwd_incorrect));
        } else {
            registerUser(this, phone, code, registerCallback);
        }
    }

    public void onPhoneChanged() {
        String phone = phoneEdit.getText().toString();
        // Empty or invalid text sends no request, so a binding check goes out only while the text
        // is a valid number.
        if (StringUtils.isPhoneNumber(phone)) {
            checkPhoneRegistered(phone, phoneCheckCallback);
        }
    }

    public void checkPhoneRegistered(String phone, BaseRequest callback) {
        ApiRequests.checkBindingExist(phone, callback);
    }

    /**
     * Only the phone and code go to the server here; registerCallback passes the password on after
     * the code is accepted.
     */
    public void registerUser(Context context, String phone, String code, BaseRequest callback) {
        ApiRequests.checkValidCode(context, phone, code, callback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appContext.isLogin() || appContext.isLoginCompleted()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown and clears queued ticks so nothing updates the button after the
        // screen is gone.
        appContext.stopCountdown();
        timerHandler.removeMessages(101);
    }
}
