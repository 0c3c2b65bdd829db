/*
 * Recovers the wallet password with a verification code sent to the wallet phone. loadData shows
 * the form at once when the app context already holds a wallet phone. Otherwise it hides the form
 * behind the empty layout and loads account info, and that callback reveals the form, records
 * whether the wallet is opened and shows the masked phone. Requesting a code resolves the phone
 * from the context or the loaded account, and on success disables the button and starts a
 * countdown that timerHandler renders. The six-character code then goes to the set-password step,
 * and a RESULT_OK under request code 434 is passed up.
 */
package calnelia.com.wallet.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import calnelia.com.wallet.api.WalletApi;
import calnelia.com.wallet.api.WalletCallBack;
import calnelia.com.wallet.bean.WalletInfo;
import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.ClearEditText;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.NewActionBar;

public class WalletFindPassword extends BaseActivity {
    NewActionBar actionBar;
    LinearLayout rootLayout;
    EmptyLayout emptyLayout;
    TextView hintView;
    TextView hiddenPhoneView;
    ClearEditText codeInput;
    TextView getCodeButton;
    TextView submitButton;
    FrameLayout getCodeLayout;

    /**
     * Stays null until the account-info request succeeds, and also when the context already had a
     * phone; resolveWalletPhone uses it only as a fallback.
     */
    private WalletInfo walletInfo;
    private String phone;
    private String walletId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet_find_password;
    }

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.wallet_find_password_action_bar);
        rootLayout = (LinearLayout) findViewById(R.id.wallet_find_root);
        emptyLayout = (EmptyLayout) findViewById(R.id.wallet_find_password_empty);
        hintView = (TextView) findViewById(R.id.wallet_find_password_hint);
        hiddenPhoneView = (TextView) findViewById(R.id.wallet_find_password_hphone);
        codeInput = (ClearEditText) findViewById(R.id.wallet_find_password_code);
        getCodeButton = (TextView) findViewById(R.id.wallet_find_password_get_code);
        submitButton = (TextView) findViewById(R.id.wallet_find_password_submit);
        getCodeLayout = (FrameLayout) findViewById(R.id.wallet_find_password_get_code_layout);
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

            }

            @Override
            public void onReturnClick(View view) {
                onBackPressed();
            }
        });

        // With an empty phone, the hint and masked phone are hidden until a code is sent or
        // account info arrives.
        showPhone("");
        // Submit starts disabled because the watcher only reacts to text changes, and the field is
        // empty at this point.
        submitButton.setEnabled(false);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only exactly six trimmed characters enable submit: "12345" or "1234567" both
                // leave it disabled.
                if (codeInput.getText().toString().trim().length() == 6) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });
        submitButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
    }

    @Override
    public synchronized void loadData() {
        // When a wallet phone is already known, no account request is made.
        if (TextUtils.isEmpty(appContext.getWalletPhone())) {
            showContent(false);
            loadAccountInfo();
        }
        else {
            showContent(true);
        }

        // These extras are only passed on to the next step. Code requests and the masked display
        // use the app context's wallet phone, or the loaded account phone, instead.
        phone = getIntent().getStringExtra("KEY_WALLET_PHONE");
        walletId = getIntent().getStringExtra("KEY_WALLET_ID");
    }

    private void showContent(boolean show) {
        rootLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        emptyLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void loadAccountInfo() {
        WalletApi.getAccountInfo(appContext.getLoginAccount(), accountCallBack);
    }

    private void showPhone(String phone) {
        hintView.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
        hiddenPhoneView.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
        // Only an 11-character phone is masked, keeping the first three and last four characters:
        // "12345678901" becomes "123****8901". Any other non-empty length leaves the hint visible
        // with an empty masked view.
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            hiddenPhoneView.setText("");
        } else {
            String hiddenPhone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
            hiddenPhoneView.setText(hiddenPhone);
        }
    }

    private String resolveWalletPhone() {
        String walletPhone = appContext.getWalletPhone();
        // The app context value takes priority; the loaded account mobile is used only when it is
        // empty and walletInfo has been loaded.
        if (TextUtils.isEmpty(walletPhone) && walletInfo != null) {
            walletPhone = walletInfo.getAccountMobile();
        }
        return walletPhone;
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            String code = codeInput.getText().toString().trim();
            // This repeats the watcher's length rule, so a click with fewer than six characters
            // only shows the toast.
            if (code.length() < 6)
                AppContext.showToast(getString(R.string.me_input_valid_code));
            else {
                // Mode "2", together with the phone and wallet id taken from the intent, marks
                // this as the recovery path into the shared set-password step.
                ActivityNavigator.openWalletSetPasswordStep1(this, code, phone, walletId, "2");
            }
        } else if (v == getCodeButton) {
            // Without a wallet phone in the app context or the loaded account info, an error toast
            // is shown and no code is requested.
            String walletPhone = resolveWalletPhone();
            if (!TextUtils.isEmpty(walletPhone)) {
                // The handler is attached to the callback here so onSucceed can read it back with
                // getTag and give it to the countdown.
                codeCallBack.setTag(timerHandler);
                WalletApi.getVerifyCode(walletPhone, codeCallBack);
                codeInput.requestFocus();
            } else {
                AppContext.showToast(getString(R.string.json_error));
            }
        }
    }

    private WalletCallBack codeCallBack = new WalletCallBack() {
        @Override
        public void onSucceed(String object) {
            // The button is disabled before the countdown starts, so a second request can't be
            // made while it runs; timerHandler enables it again when a count of zero or less
            // arrives.
            getCodeButton.setEnabled(false);
            appContext.startCountdown(90, (Handler) getTag());

            // The masked phone is shown from the same resolution that was used for the request.
            showPhone(resolveWalletPhone());

        }

        @Override
        public void onFailed(Object object) {
            // On failure the countdown is stopped, pending what-101 messages are dropped so no
            // stale count overwrites the label, and the button is restored for another try.
            appContext.stopCountdown();
            timerHandler.removeMessages(101);
            getCodeButton.setText(getString(R.string.login_get_code));
            getCodeButton.setEnabled(true);
        }
    };

    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each what-101 message carries the remaining count in arg1: 45 shows the retry-in-45
            // text with the button disabled, and 0 restores the original label and enables it.
            if (msg.what == 101) {
                if (getCodeButton != null) {
                    int count = msg.arg1;
                    if (count > 0) {
                        getCodeButton.setText(String.format(getString(R.string.login_get_code_time_again), count));
                        getCodeButton.setEnabled(false);
                    } else {
                        getCodeButton.setText(getString(R.string.login_get_code));
                        getCodeButton.setEnabled(true);
                    }
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 434) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the countdown and dropping queued messages keeps the handler from updating
        // views of a destroyed activity.
        appContext.stopCountdown();
        timerHandler.removeMessages(101);
    }

    private WalletCallBack accountCallBack = new WalletCallBack() {
        @Override
        protected boolean isNeedShowToastWhenFailed() {
            return false;
        }

        @Override
        public void onSucceed(String object) {
            // The outcome of the lookup is recorded in the app context: success marks the wallet
            // opened, failure marks it not opened.
            appContext.setWalletOpened(true);
            showContent(true);

            // Gson returns null for empty input, so the phone is shown only when parsing produced
            // an object.
            walletInfo = new Gson().fromJson(object, WalletInfo.class);
            if (walletInfo != null) {
                showPhone(walletInfo.getAccountMobile());
            }
        }

        @Override
        public void onFailed(Object object) {
            appContext.setWalletOpened(false);
            showContent(true);
        }
    };
}
