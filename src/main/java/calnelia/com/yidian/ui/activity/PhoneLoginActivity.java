/*
 * Lets a user sign in with a phone number and password. initViews binds the widgets, and
 * initListeners wires keys, clicks and the action bar and refills the phone field with the number
 * kept by appContext. Submitting by button or by Enter in the password field runs initSwipeBack,
 * which validates the form and then calls login. login shows a progress dialog and hands
 * loginCallback to appContext.login; the callback hides the dialog and, on success, closes this
 * screen. onResume also closes the screen whenever appContext already reports a login.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.StringUtils;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.ClearEditText;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.PasswordEditText;

public class PhoneLoginActivity extends BaseActivity {
    private Toolbar toolbar;
    private NewActionBar actionBar;

    private ClearEditText phoneEdit;
    private PasswordEditText passwordEdit;
    private TextView submitButton;
    private TextView findPasswordText;
    private String savedPhone;
    private ProgressDialog progressDialog;

    /**
     * Shared by every login attempt. Both outcomes hide the progress dialog, and only success sets
     * the app-wide flag and leaves the screen.
     */
    private BaseRequest loginCallback = new BaseRequest() {
        @Override
        public void onFailure(Object obj) {
            dismissProgress();
        }

        @Override
        public void onSuccess(String content) {
            appContext.loginSucceeded = true;
            dismissProgress();
            AppContext.showToast(getString(R.string.login_succeed));
            // With the key_occupy extra set, the main screen opens and this one closes at once.
            // Otherwise this screen closes 200 ms later, after the success toast has been queued.
            if (getIntent().getBooleanExtra("key_occupy", false)) {
                ActivityNavigator.openMain(PhoneLoginActivity.this, true);
                PhoneLoginActivity.this.finish();
            } else {
                // close the screen after a short delay
                Handler exitHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        PhoneLoginActivity.this.finish();
                    }
                };
                // handleMessage ignores the message code, so the first argument has no effect; the
                // second is the 200 ms delay.
                exitHandler.sendEmptyMessageDelayed(200, 200);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides a dialog that is still visible so it does not outlive the activity's window.
        dismissProgress();
    }

    private void showProgress() {
        // Created only once and then reused, so repeated submits show the same dialog.
        if (progressDialog == null) {
            progressDialog = DialogHelper.createProgressDialog((Context) this, getString(R.string.error_please_wait));
        }
        progressDialog.show();
    }

    private void dismissProgress() {
        // The null and visibility checks let this run before any dialog exists or after it is
        // already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.phone_login_action_bar);
        phoneEdit = (ClearEditText) findViewById(R.id.phone_login_phone);
        passwordEdit = (PasswordEditText) findViewById(R.id.phone_login_pwd);
        submitButton = (TextView) findViewById(R.id.btn_login_submit);
        findPasswordText = (TextView) findViewById(R.id.txt_find_password);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_login;
    }

    /**
     * Validates the form and only then logs in. The checks run in order, and the first failure
     * shows one toast and stops. For example, a valid number with password 12345 fails the length
     * check (5 < 6) and shows the six-character message.
     */
    public void initSwipeBack() {
        String phone = phoneEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            AppContext.showToast(getString(R.string.login_get_code_phone));
        } else if (!StringUtils.isPhoneNumber(phone)) {
            AppContext.showToast(getString(R.string.login_get_code_phone_incorrect));
        } else if (TextUtils.isEmpty(password)) {
            AppContext.showToast(getString(R.string.login_input_password));
        } else if (password.length() < 6) {
            AppContext.showToast(getString(R.string.error_password_number, 6));
        } else if (!StringUtils.isValidPassword(password)) {
            AppContext.showToast(getString(R.string.login_pwd_incorrect));
        } else {
            login(phone, password);
        }
    }

    /**
     * The progress dialog stays up until loginCallback hides it, whether the login succeeds or
     * fails.
     */
    public void login(String type, String password) {
        showProgress();
        appContext.login(type, password, loginCallback, null);
    }

    @Override
    public void initListeners() {
        ViewCompat.setBackgroundTintList(phoneEdit, android.support.v4.content.ContextCompat.getColorStateList(this, R.color.color_edit_text));
        actionBar.getBackgroundItem().setBackgroundColor(Color.TRANSPARENT);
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
                ActivityNavigator.openPhoneRegister(PhoneLoginActivity.this);
            }

            @Override
            public void onReturnClick(View view) {
                onBackPressed();
            }
        });

        // Read before the watcher is added. The setText below then writes the same value, so
        // refilling the field does not clear the stored number.
        savedPhone = appContext.getSavedMobilePhone();
        phoneEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isEnterKey = keyCode == KeyEvent.KEYCODE_ENTER;
                // Only the key-down of Enter is consumed, and it moves focus to the password
                // field; all other keys pass through.
                if (isEnterKey && event.getAction() == KeyEvent.ACTION_DOWN) {
                    passwordEdit.requestFocus();
                    return true;
                }
                return false;
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit that makes the field differ from the stored number discards that number
                // in appContext.
                if (!TextUtils.equals(s.toString(), savedPhone)) {
                    appContext.clearSavedMobilePhone();
                }
            }
        });
        passwordEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isEnterKey = keyCode == KeyEvent.KEYCODE_ENTER;
                // Enter in the password field submits the form the same way as the button, then
                // hides the soft keyboard.
                if (isEnterKey && event.getAction() == KeyEvent.ACTION_DOWN) {
                    initSwipeBack();
                    DeviceUtils.hideSoftKeyboard(getCurrentFocus());
                    return true;
                }
                return false;
            }
        });

        phoneEdit.setText(savedPhone);
        actionBar.setThemeWhite();

        // This activity is the click listener for both views; onClick tells them apart by
        // identity.
        submitButton.setOnClickListener(this);
        findPasswordText.setOnClickListener(this);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            initSwipeBack();
        } else if (v == findPasswordText) {
            ActivityNavigator.openFindPassword(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen when a login already exists, so coming back to it after a completed
        // login does not show the form again.
        if (appContext.isLogin() || appContext.isLoginCompleted()) {
            finish();
        }
    }
}
