/*
 * Confirms a full withdrawal with an SMS code sent to the logged-in user's phone. Tapping the
 * get-code button disables and greys it, hands countDownHandler to sendCodeCallback as its tag and
 * requests a code. On success appContext.startCountdown runs with 90 and the masked phone is
 * shown. countDownHandler turns message 101 into the remaining seconds on the button and restores
 * the button at zero. Once six characters are typed, submit sends the code with the login account;
 * success opens the result screen, and a result under request code 428 closes this screen with
 * RESULT_OK.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.BankCardNewInfo;
import calnelia.com.yidian.bean.en.VerifyCode;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.widget.ClearEditText;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;

/**
 * 全部提现---短信验证码页面
 */
public class WithdrawalsCashSendSmsActivity extends BaseActivity {
    NewActionBar actionBar;
    TextView hintView;
    TextView phoneView;
    ClearEditText codeInput;
    TextView getCodeButton;
    TextView submitButton;
    FrameLayout getCodeLayout;
    EmptyLayout emptyLayout;
    LinearLayout rootLayout;
    private ProgressDialog progressDialog;
    private BankCardNewInfo bankCardInfo;

    private BaseRequest sendCodeCallback = new BaseRequest() {
        @Override
        public void onFailure(Object error) {
            // Returns the button to its idle state so the user can request a code again.
            getCodeButton.setEnabled(true);
            initSwipeBack();
            getCodeButton.setText(getString(R.string.confirm_get_cash_back));
        }

        @Override
        public void onSuccess(String response) {
            // getTag returns the countDownHandler set in onClick just before the request, so the
            // countdown's messages reach this screen.
            appContext.startCountdown(90, (Handler) getTag());
            showMaskedPhone();
        }
    };

    /**
     * Resets the code button's look and stops any running countdown; it neither enables the button
     * nor sets its text, so each caller does both around it.
     */
    private void initSwipeBack() {
        appContext.stopCountdown();
        // Clears 101 messages still queued, so a late tick cannot overwrite the restored text.
        countDownHandler.removeMessages(101);
        getCodeButton.setBackgroundResource(R.color.transparent);
        getCodeButton.setTextColor(getResources().getColor(R.color.blue_theme));
        getCodeLayout.setBackgroundResource(R.drawable.selector_btn_login_black);
    }

    private BaseRequest submitCallback = new BaseRequest() {
        @Override
        public void onFailure(Object error) {
            getCodeButton.setEnabled(true);
            dismissProgressDialog();
            initSwipeBack();
            getCodeButton.setText(getString(R.string.confirm_get_cash_back));
        }

        @Override
        public void onSuccess(String response) {
            getCodeButton.setEnabled(true);
            dismissProgressDialog();
            // The result screen opens before the reset; this screen itself stays open until
            // onActivityResult finishes it.
            ActivityNavigator.openWithdrawalsCashResult(WithdrawalsCashSendSmsActivity.this, bankCardInfo);
            initSwipeBack();
            getCodeButton.setText(getString(R.string.confirm_get_cash_back));
        }
    };
    private Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                // arg1 carries the seconds left: 37 shows the wait text with 37, while 0 or less
                // restores the button.
                int time = msg.arg1;
                if (time > 0) {
                    getCodeButton.setText(String.format(getString(R.string.login_get_code_time_again), time));
                } else {
                    getCodeButton.setEnabled(true);
                    initSwipeBack();
                    getCodeButton.setText(getString(R.string.confirm_get_cash_back));
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_withdrawals_cash_send_sms;
    }

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.wallet_find_password_action_bar);
        hintView = (TextView) findViewById(R.id.wallet_find_password_hint);
        phoneView = (TextView) findViewById(R.id.wallet_find_password_hphone);
        codeInput = (ClearEditText) findViewById(R.id.wallet_find_password_code);
        getCodeButton = (TextView) findViewById(R.id.wallet_find_password_get_code);
        submitButton = (TextView) findViewById(R.id.wallet_find_password_submit);
        getCodeLayout = (FrameLayout) findViewById(R.id.wallet_find_password_get_code_layout);
        emptyLayout = (EmptyLayout) findViewById(R.id.wallet_find_password_empty);
        rootLayout = (LinearLayout) findViewById(R.id.wallet_find_root);
    }

    @Override
    public void initListeners() {
        initViewState();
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

        // Both buttons route to onClick; if either view is missing, neither gets the listener.
        if (getCodeButton != null && submitButton != null) {
            getCodeButton.setOnClickListener(this);
            submitButton.setOnClickListener(this);
        }
        addCodeWatcher();
    }

    private void initViewState() {
        if (actionBar != null) {
            actionBar.setTitle("" + getString(R.string.cash_back_balance_cash_withdrawal));
            hintView.setVisibility(View.GONE);
            phoneView.setVisibility(View.GONE);
            // Submit starts disabled and is enabled by addCodeWatcher once the code reaches six
            // characters.
            submitButton.setEnabled(false);
            submitButton.setText(getString(R.string.ok));
            emptyLayout.setVisibility(View.GONE);
            rootLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示打码后的手机号
     */
    private void showMaskedPhone() {
        hintView.setVisibility(View.VISIBLE);
        phoneView.setVisibility(View.VISIBLE);
        // Needs a login user whose phone has at least 7 characters; a shorter string makes
        // substring throw.
        String phone = appContext.getLoginUser().getMobilePhone();
        // The first part reduces to the first three characters, so 12345678901 becomes
        // 123****8901; characters 3 to 6 are replaced whatever the length.
        phone = phone.substring(0, phone.length() - phone.substring(3).length()) + "****" + phone.substring(7);
        phoneView.setText(phone);
    }

    /**
     * 输入框监听，验证码满6位时提交按钮可点击。
     */
    private void addCodeWatcher() {
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only ever enables: trimming first means spaces do not count, and deleting digits
                // afterwards leaves submit enabled.
                if (codeInput.getText().toString().trim().length() == 6) {
                    submitButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void loadData() {
        if (getIntent().getSerializableExtra("key_bundle_data") != null) {
            // Without the extra, bankCardInfo stays null and is passed unchanged to the result
            // screen.
            bankCardInfo = (BankCardNewInfo) getIntent().getSerializableExtra("key_bundle_data");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == getCodeButton) {//获取短信
            // After a successful send the button stays disabled until the countdown ends. The
            // failure callback and the submit callbacks also re-enable it.
            getCodeButton.setEnabled(false);
            getCodeButton.setBackgroundColor(getResources().getColor(R.color.transparent));
            getCodeButton.setTextColor(getResources().getColor(R.color.white));
            getCodeLayout.setBackgroundResource(R.drawable.color_btn_grey_normal);
            // The tag must be set before the request so that onSuccess can find the handler.
            sendCodeCallback.setTag(countDownHandler);
            ApiRequests.getValidCode(this, VerifyCode.USER_EXTRACTION.getValue(),
                    appContext.getLoginUser().getMobilePhone(), sendCodeCallback);
        } else if (v == submitButton) {//提交
            submitCode(codeInput.getText().toString().trim());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both OK and CANCELED from request 428 report RESULT_OK to the caller and finish; any
        // other result code keeps this screen open.
        if (requestCode == 428) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_OK);
                finish();
            }
        }

    }

    private void submitCode(String code) {
        showProgressDialog();
        // code is the trimmed input and is sent as is; the six-character rule is enforced only by
        // the button's enabled state.
        ApiRequests.withdrawDeposit(this, appContext.getLoginAccount(), code, submitCallback);
    }

    private void showProgressDialog() {
        progressDialog = DialogHelper.createProgressDialog((Context) this, getString(R.string.error_please_wait));
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // progressDialog stays null until the first submit.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared countdown and drops queued ticks, so none reach this handler after the
        // screen is gone.
        appContext.stopCountdown();
        countDownHandler.removeMessages(101);
    }
}
