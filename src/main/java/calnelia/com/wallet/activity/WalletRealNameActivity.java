/*
 * Collects name, ID card number, phone and SMS code, requests the code with a countdown, and
 * routes the user through two authorisation checks. submitRealName validates the fields, stores
 * phone and ID on appContext and calls verifyIdCard. A successful "00" check leads to the "01"
 * check, while an unsuccessful or unparsable "00" response opens pay-code step one. A successful
 * "01" check loads account info, and on success marks the wallet opened with a bound card and
 * opens the wallet home. A failed "01" result clears the bound-card flag and opens wallet
 * authorisation. One shared progress dialog spans these steps and is dismissed at each end point.
 */
package calnelia.com.wallet.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import calnelia.com.wallet.api.WalletApi;
import calnelia.com.wallet.api.WalletCallBack;
import calnelia.com.wallet.bean.ErrMsg;
import calnelia.com.wallet.util.IdCardValidator;
import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.ClearEditText;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.util.StringUtils;

/**
 * 实名认证
 */

public class WalletRealNameActivity extends BaseActivity {
    NewActionBar actionBar;
    ClearEditText nameInput;
    ClearEditText idCardInput;
    ClearEditText phoneInput;
    ClearEditText phoneCodeInput;
    TextView getCodeButton;
    TextView nextButton;

    private String userName;
    private String idCard;
    private String phone;
    private String phoneCode;

    /**
     * Created on the first showProgress and reused afterwards, so every show and hide acts on the
     * same dialog.
     */
    private ProgressDialog progressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet_real_name;
    }

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.wallet_real_name_action_bar);
        nameInput = (ClearEditText) findViewById(R.id.wallet_real_name_name);
        idCardInput = (ClearEditText) findViewById(R.id.wallet_real_name_id_card);
        phoneInput = (ClearEditText) findViewById(R.id.wallet_real_name_phone);
        phoneCodeInput = (ClearEditText) findViewById(R.id.wallet_real_name_phone_code);
        getCodeButton = (TextView) findViewById(R.id.wallet_real_name_get_code);
        nextButton = (TextView) findViewById(R.id.wallet_real_name_next);
    }

    @Override
    public void initListeners() {
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View actionView) {

            }

            @Override
            public void onCenterImgClick(View actionView) {

            }

            @Override
            public void onRightBtnClick(View actionView) {

            }

            @Override
            public void onTitleClick(View actionView) {

            }

            @Override
            public void onSubTitleClick(View actionView) {

            }

            @Override
            public void onReturnClick(View actionView) {
                onBackPressed();
            }
        });
        // Enter on the code field submits only on key down. Returning true consumes that event,
        // while key up and all other keys fall through.
        phoneCodeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        submitRealName();
                        return true;
                    }
                }
                return false;
            }
        });
        getCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen closes only when both flags are set, as after WalletPayCodeStep2Activity or
        // initSwipeBack succeed. onRealNameFailed clears the bound-card flag, so in that case the
        // screen stays open.
        if (appContext.isWalletOpened()) {
            if (appContext.hasBoundBankCard()) {
                finish();
            }
        }
    }

    @Override
    public void loadData() {
        if (AppContext.isDebug) {}
    }

    @Override
    public void onClick(View v) {
        if (v == getCodeButton) {
            requestVerifyCode();
        } else if (v == nextButton) {
            submitRealName();
        }
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = DialogHelper.createProgressDialog((Context) this, getString(R.string.error_please_wait));
        }
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Stores the boolean returned by WalletApi.getVerifyCode for the latest request.
     */
    private boolean codeRequested = false;
    /**
     * Both outcomes restore the button label and re-enable it. Success then passes 90 and the
     * handler from getTag to appContext.startCountdown, so the tag must already hold
     * countdownHandler.
     */
    private WalletCallBack verifyCodeCallback = new WalletCallBack() {
        @Override
        public void onFailed(Object t) {
            getCodeButton.setText(getString(R.string.login_get_code));
            getCodeButton.setEnabled(true);
            hideProgress();
        }

        @Override
        public void onSucceed(String response) {
            hideProgress();
            getCodeButton.setText(getString(R.string.login_get_code));
            getCodeButton.setEnabled(true);
            appContext.startCountdown(90, (Handler) getTag());
        }
    };

    /**
     * 请求验证码
     */
    private void requestVerifyCode() {
        // An invalid number stops here with a toast, before the progress dialog is shown or a
        // request is sent.
        String phoneNumber = phoneInput.getText().toString();
        if (!StringUtils.isPhoneNumber(phoneNumber)) {
            AppContext.showToast(R.string.me_update_phone);
            return;
        }
        if (!StringUtils.isPhoneNumber(phoneNumber)) {
            AppContext.showToast(getString(R.string.login_get_code_phone_incorrect));
            return;
        }
        showProgress();
        // setTag has to come before the request, because the success callback casts getTag to the
        // Handler that receives countdown messages.
        verifyCodeCallback.setTag(countdownHandler);
        codeRequested = WalletApi.getVerifyCode(phoneNumber, verifyCodeCallback);
        // The button is disabled while the request runs, and both callback branches enable it
        // again.
        getCodeButton.setEnabled(false);
        phoneCodeInput.requestFocus();
    }

    private void submitRealName() {
        userName = nameInput.getText().toString();
        idCard = idCardInput.getText().toString();
        phone = phoneInput.getText().toString();
        phoneCode = phoneCodeInput.getText().toString();
        // Checks run in this order, and only the first failure is shown as a toast: a name of at
        // least 2 characters, an ID accepted by IdCardValidator, a phone accepted by
        // StringUtils.isPhoneNumber, a non-empty code, then a code of at least 6 characters. For
        // example, a 5-character code with all other fields valid shows me_input_valid_code.
        if (TextUtils.isEmpty(userName) || userName.length() < 2) {
            AppContext.showToast(R.string.wallet_error_input_name);
        } else if (!IdCardValidator.isValid(idCard)) {
            AppContext.showToast(R.string.wallet_error_input_id);
        } else if (!StringUtils.isPhoneNumber(phone)) {
            AppContext.showToast(R.string.me_update_phone);
        } else if (TextUtils.isEmpty(phoneCode)) {
            AppContext.showToast(R.string.me_update_phone_code);
        } else if (phoneCode.length() < 6) {
            AppContext.showToast(R.string.me_input_valid_code);
        } else {
            showProgress();
            // Phone and ID are saved on appContext before any network check, so they are kept even
            // if the checks fail.
            appContext.setWalletMobile("");
            appContext.setWalletMobile(phone);
            appContext.setWalletAccountId(idCard);

            verifyIdCard(idCard);
        }
    }


    /**
     * Dismisses the dialog and hands all four entered values to pay-code step one, which forwards
     * them to step two.
     */
    private void openNextStep() {
        hideProgress();
        ActivityNavigator.openWalletPayCodeStep1(this, userName, idCard, phone, phoneCode);
    }

    /**
     * 实名制
     *
     * @param idCard
     */
    public void verifyIdCard(final String idCard) {
        // The "00" check only decides the route. Success continues to verifyRealName, and an
        // unsuccessful or unparsable response goes to pay-code step one.
        WalletApi.checkAuthorisation("00", appContext.getLoginAccount(), idCard, new WalletCallBack() {
            @Override
            public void onFailed(Object t) {
                // A request failure logs and dismisses the progress dialog.
                LogUtils.logError("检查实名制失败");
                hideProgress();
            }

            @Override
            public void onSucceed(String response) {
                ErrMsg errMsg = new Gson().fromJson(response, ErrMsg.class);
                if (errMsg != null) {
                    if (errMsg.isSuccess()) {
                        verifyRealName(idCard);
                    } else {
                        openNextStep();
                    }
                } else {
                    openNextStep();
                }
            }
        });
    }

    public void verifyRealName(String idCard) {
        // Type "01" success loads account info. Any other outcome marks real name as not
        // authorised and opens the authorisation of the existing wallet.
        WalletApi.checkAuthorisation("01", appContext.getLoginAccount(), idCard, new WalletCallBack() {
            @Override
            public void onFailed(Object t) {
                onRealNameFailed();
                hideProgress();
            }

            @Override
            public void onSucceed(String response) {
                ErrMsg errMsg = new Gson().fromJson(response, ErrMsg.class);
                if (errMsg != null) {
                    if (errMsg.isSuccess()) {
                        loadAccountInfo();
                    } else {
                        onRealNameFailed();
                    }
                } else {
                    onRealNameFailed();
                }
                // This runs after either branch. On the success path it dismisses the dialog while
                // account info is still loading, and accountInfoCallback's hideProgress then does
                // nothing because the dialog is no longer showing.
                hideProgress();
            }
        });
    }

    /**
     * Sets both wallet flags before opening the wallet home, which makes this screen and the
     * pay-code screens finish on resume.
     */
    public void initSwipeBack() {
        appContext.setHasBoundBankCard(true);
        appContext.setWalletOpened(true);
        ActivityNavigator.openWalletMine(this,null);
        finish();
    }

    /**
     * Clearing the bound-card flag keeps onResume from finishing this screen when the user
     * returns.
     */
    public void onRealNameFailed() {
        //实名制验证失败设置支付密码
        appContext.setHasBoundBankCard(false);
        ActivityNavigator.openWalletAuthorise(this, userName, idCard, phone, phoneCode);
    }

    private void loadAccountInfo() {
        WalletApi.getAccountInfo(appContext.getLoginAccount(), accountInfoCallback);
    }

    //获取账户信息失败时不显示默认提示
    private WalletCallBack accountInfoCallback = new WalletCallBack() {
        @Override
        public void onFailed(Object t) {
            // Failure leaves both flags unchanged and the screen open for another submit.
            hideProgress();
            AppContext.showToast(R.string.wallet_authorise_error);
        }

        @Override
        public void onSucceed(String response) {
            hideProgress();
            initSwipeBack();
        }

        @Override
        protected boolean isNeedShowToastWhenFailed() {
            return false;
        }
    };


    /**
     * Reacts only to what == 101 and reads arg1 as the remaining count. A positive count is shown
     * in the button, which stays disabled. Zero or below restores the label and re-enables the
     * button. Messages are skipped while getCodeButton is null.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101 && getCodeButton != null) {
                int countdown = msg.arg1;
                if (countdown > 0) {
                    getCodeButton.setText(String.format(getString(R.string.login_get_code_time_again), countdown));
                    getCodeButton.setEnabled(false);
                } else {
                    getCodeButton.setText(getString(R.string.login_get_code));
                    getCodeButton.setEnabled(true);
                }
            }
        }
    };
}
