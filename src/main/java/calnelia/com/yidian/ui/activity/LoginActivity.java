/*
 * Runs a login screen that checks a phone number and password, then passes them to the app
 * context's login together with a shared callback. The screen also starts QQ or WeChat login and
 * opens the registration or password-recovery pages. initViews binds the widgets. initListeners
 * restores the saved phone and routes Enter keys and clicks into onClick and the validation
 * method. loadData reads the launching intent, either logging in a passed user or showing a
 * kicked-off notice. The loginInProgress and kickedOff flags, along with the context's
 * finishLoginOnResume flag and token check, decide in onResume and in the callback when the screen
 * finishes itself.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tauth.Tencent;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.global.tencent.QqLoginHelper;
import calnelia.com.yidian.global.tencent.WeChatManager;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.ClearEditText;
import calnelia.com.yidian.ui.widget.PasswordEditText;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.StringUtils;

public class LoginActivity extends BaseActivity {
    private TextView btnCancel, btnRegisterOld, btnRegister, btnFindPassword;
    private TextView btnSubmit;
    private FrameLayout btnQq, btnWechat;
    private ClearEditText phoneEditText;
    private PasswordEditText pwdEditText;
    private Toolbar toolbar;
    /**
     * Phone number read from the app context in initListeners; any edit that makes the field
     * differ from it clears the stored number.
     */
    private String savedPhone;
    private ProgressDialog progressDialog;
    /**
     * Set true only just before a password login is sent, and reset on every click, so onResume
     * accepts a bare token as success only for that flow.
     */
    private boolean loginInProgress = false;
    private android.support.v7.app.AlertDialog kickOffDialog;
    /**
     * Set when the intent carries key_occupy; it makes Cancel open the main screen instead of
     * going back, and is cleared there.
     */
    private boolean kickedOff = false;

    @Override
    protected boolean shouldCloseOnBroadcast() {
        return false;
    }

    @Override
    public void initViews() {
        btnCancel = (TextView) findViewById(R.id.login_btn_cancel);
        btnRegisterOld = (TextView) findViewById(R.id.login_btn_register_old);
        btnRegister = (TextView) findViewById(R.id.login_btn_register);
        btnFindPassword = (TextView) findViewById(R.id.login_btn_find_password);

        phoneEditText = (ClearEditText) findViewById(R.id.phone_login_phone);
        pwdEditText = (PasswordEditText) findViewById(R.id.phone_login_pwd);

        btnSubmit = (TextView) findViewById(R.id.btn_login_submit);

        btnQq = (FrameLayout) findViewById(R.id.btn_login_qq);
        btnWechat = (FrameLayout) findViewById(R.id.btn_login_wechat);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Validation stops at the first failure, showing that toast and skipping login: empty phone,
     * bad phone format, empty password, length under 6, then bad password format; a 5-character
     * password hits the length check, whose message is formatted with 6.
     */
    public void initSwipeBack() {
        //判断登录条件是否有效
        String phone = phoneEditText.getText().toString();
        String password = pwdEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            AppContext.showToast(getString(R.string.login_get_code_phone));
            return;
        } else if (!StringUtils.isPhoneNumber(phone)) {
            AppContext.showToast(getString(R.string.login_get_code_phone_incorrect));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            AppContext.showToast(getString(R.string.login_input_password));
            return;
        } else if (password.length() < 6) {
            AppContext.showToast(getString(R.string.error_password_number, 6));
            return;
        } else if (!StringUtils.isValidPassword(password)) {
            AppContext.showToast(getString(R.string.login_pwd_incorrect));
            return;
        }
        // Flag is raised before the request so a token that appears while it runs lets onResume
        // close the screen.
        loginInProgress = true;
        login(phone, password);
    }

    /**
     * 登录
     *
     * @param phone    手机号
     * @param password 密码
     */
    public void login(String phone, String password) {
        // loginCallback hides this dialog on both success and failure.
        showProgressDialog();
        appContext.login(phone, password, loginCallback, null);
    }

    /**
     * 显示进度框
     */
    private void showProgressDialog() {
        // The dialog is built lazily once and reused, and the isShowing check stops a second show
        // when QQ, WeChat and password logins overlap.
        if (progressDialog == null) {
            progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 隐藏进度框
     */
    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void loadData() {
        Intent intent = getIntent();
        // A passed User is logged in through registerAndLogin with the same callback, so its
        // success closes the screen like a password login.
        if (intent.getSerializableExtra("key_user") != null) {
            //传入了用户则直接用该用户登录
            User user = (User) intent.getSerializableExtra("key_user");
            appContext.registerAndLogin(user, loginCallback, null);
        }
        boolean occupy = intent.getBooleanExtra("key_occupy", false);
        if (occupy) {
            //被顶
            kickedOff = true;
            // Confirm dialog is created once; its button listener is empty, so pressing it only
            // dismisses the notice.
            if (kickOffDialog == null) {
                kickOffDialog = DialogHelper.createConfirmBuilder(this,
                        getString(R.string.hint_kick_off), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
            }
            if (!kickOffDialog.isShowing()) {
                kickOffDialog.show();
            }
        }
    }

    @Override
    public void initListeners() {
        // Marks the user as logged out whenever the listeners are wired.
        appContext.setLoggedIn(false);

        savedPhone = appContext.getSavedMobilePhone();

        phoneEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                // Checking ACTION_DOWN makes one Enter press, which sends both down and up, act
                // once; returning true stops the default Enter handling.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    pwdEditText.requestFocus();
                    consumed = true;
                }
                return consumed;
            }
        });

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the field text is compared, and savedPhone keeps its old value, so typing
                // the saved number back after a change does not restore the cleared stored number.
                if (!TextUtils.equals(s.toString(), savedPhone)) {
                    //帐号变了
                    appContext.clearSavedMobilePhone();
                }
            }
        });

        pwdEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                // Enter submits the login
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Enter in the password field runs the same validation and login as the submit
                    // button, then hides the keyboard.
                    initSwipeBack();
                    DeviceUtils.hideSoftKeyboard(getCurrentFocus());
                    consumed = true;
                }
                return consumed;
            }
        });
        // Runs after the watcher is attached, so it triggers afterTextChanged; text equal to
        // savedPhone leaves the stored number untouched.
        phoneEditText.setText(savedPhone);

        btnSubmit.setOnClickListener(this);
        btnQq.setOnClickListener(this);
        btnWechat.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnRegisterOld.setOnClickListener(this);
        btnFindPassword.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //重新处理新的Intent
        setIntent(intent);
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (kickOffDialog != null && kickOffDialog.isShowing()) {
            kickOffDialog.dismiss();
        }
        // The progress dialog is dismissed without an isShowing check, unlike the kick-off dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click clears the flag; only a password submit that passes validation sets it
        // again, so QQ and WeChat logins rely on finishLoginOnResume instead.
        loginInProgress = false;
        if (v == btnSubmit) {
            initSwipeBack();
        } else if (v == btnQq) {
            //QQ登录
            showProgressDialog();
            // A false return means the QQ request did not start, so the dialog is hidden at once
            // rather than left spinning.
            if (!QqLoginHelper.getInstance(this).login()) {
                hideProgressDialog();
            }
        } else if (v == btnWechat) {
            //微信登录
            showProgressDialog();
            if (!WeChatManager.sendLoginRequest(this)) {
                hideProgressDialog();
            }
        } else if (v == btnCancel) {
            //取消登录
            if (kickedOff) {
                kickedOff = false;
                ActivityNavigator.openMain(this, true);
            } else {
                onBackPressed();
            }
        } else if (v == btnRegister || v == btnRegisterOld) {
            //去注册页面
            ActivityNavigator.openPhoneRegister(this);
        } else if (v == btnFindPassword) {
            //找回密码
            ActivityNavigator.openFindPassword(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ登录请求被取消
        if (requestCode == 11101 && resultCode == RESULT_CANCELED) {
            hideProgressDialog();
        }
        Tencent.onActivityResultData(requestCode, resultCode, data, QqLoginHelper.getInstance(this).getLoginListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes if the user is already logged in, or if a password login is underway and a token
        // now exists.
        if (appContext.isLogin() || (loginInProgress && appContext.hasToken())) {
            //在登录过程中，有了token就算成功
            finish();
        } else if (appContext.finishLoginOnResume) {
            // With finishLoginOnResume set, a token closes the screen once and resets the flag;
            // without a token the flag stays set for later resumes.
            if (appContext.hasToken()) {
                //有了token就算成功
                appContext.finishLoginOnResume = false;
                if (!isFinishing()) {
                    finish();
                }
            }
        }
        // Called on every resume, including one that has just started finishing the screen.
        appContext.onLoginResumed();
    }

    /**
     * Shared by password login and passed-user login, so both finish the screen the same way.
     */
    private BaseRequest loginCallback = new BaseRequest() {
        @Override
        public void onSuccess(String result) {
            // On success the context flags are set before finishing; when the intent carried
            // key_occupy, the main screen is opened first, and both branches then finish.
            appContext.loginSucceeded = true;
            AppContext.showToast(getString(R.string.login_succeed));
            hideProgressDialog();
            appContext.finishLoginOnResume = true;
            if (getIntent().getBooleanExtra("key_occupy", false)) {
                ActivityNavigator.openMain(LoginActivity.this, true);
                finish();
            } else {
                finish();
            }
        }

        @Override
        public void onFailure(Object o) {
            // Failure only hides the dialog, leaving the entered phone and password in place for
            // another attempt.
            hideProgressDialog();
        }
    };
}
