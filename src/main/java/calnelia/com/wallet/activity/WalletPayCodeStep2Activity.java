/*
 * Second pay-code screen: the user re-enters the code from step one, and a match creates the
 * wallet account. The inputer listener enables the next button on finished input and shows the
 * mismatch error as soon as a finished code differs from payCode. On next, createAccount re-checks
 * all five extras and calls WalletApi.createAccount. On success it sets the wallet-opened and
 * bound-card flags on appContext, opens the wallet home and finishes.
 */
package calnelia.com.wallet.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import calnelia.com.wallet.api.WalletApi;
import calnelia.com.wallet.api.WalletCallBack;
import calnelia.com.wallet.widget.NumberInputer;
import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;

public class WalletPayCodeStep2Activity extends BaseActivity {
    NewActionBar actionBar;

    TextView hintText;
    NumberInputer numberInputer;
    TextView passwordErrorText;
    TextView forgetText;
    TextView nextButton;

    private String walletName;
    private String walletId;
    private String walletPhone;
    private String phoneCode;
    /**
     * This is the code typed in step one. The entry here must equal it exactly, as compared by
     * TextUtils.equals, before an account is created.
     */
    private String payCode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet_pay_code_step2;
    }

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.pay_code_step2_actionbar);
        hintText = (TextView) findViewById(R.id.pay_code_step2_hint);
        numberInputer = (NumberInputer) findViewById(R.id.pay_code_step2_number_inputer);
        passwordErrorText = (TextView) findViewById(R.id.pay_code_step2_password_error);
        forgetText = (TextView) findViewById(R.id.pay_code_step2_password_forget);
        nextButton = (TextView) findViewById(R.id.pay_code_step2_next);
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
        numberInputer.setOnInputListener(new NumberInputer.OnInputListener() {
            @Override
            public void onInputFinished(boolean finish) {
                takePhoto(finish);
            }
        });
        nextButton.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        if (getIntent() != null) {
            walletName = getIntent().getStringExtra("KEY_WALLET_NAME");
            walletId = getIntent().getStringExtra("KEY_WALLET_ID");
            walletPhone = getIntent().getStringExtra("KEY_WALLET_PHONE");
            phoneCode = getIntent().getStringExtra("KEY_WALLET_PHONE_CODE");
            payCode = getIntent().getStringExtra("KEY_WALLET_PAY_CODE");
        }
        // As in step one, missing values only show a toast. createAccount repeats the same check
        // before sending anything.
        if (TextUtils.isEmpty(walletName) ||
                TextUtils.isEmpty(walletId) ||
                TextUtils.isEmpty(walletPhone) ||
                TextUtils.isEmpty(phoneCode) || TextUtils.isEmpty(payCode)) {
            AppContext.showToast(R.string.error_data_get_data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            initSwipeBack();
        }
    }


    /**
     * Enables rather than shows the button. Unfinished input disables it and hides the error
     * (INVISIBLE keeps its space). A finished code that differs from payCode shows the error at
     * once, while a matching code leaves the error visibility unchanged.
     */
    private void takePhoto(boolean flag) {
        nextButton.setEnabled(flag);
        if (!flag) passwordErrorText.setVisibility(View.INVISIBLE);
        if (flag) {
            if (!TextUtils.equals(numberInputer.getInputCode(), payCode)) {
                passwordErrorText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initSwipeBack() {
        if (!numberInputer.isInputFinished()) {
            AppContext.showToast(R.string.wallet_input_code);
        } else {
            // On a mismatch the error is shown and the input kept, so the user edits it and
            // presses next again.
            if (!TextUtils.equals(numberInputer.getInputCode(), payCode)) {
                passwordErrorText.setVisibility(View.VISIBLE);
            }else{
                //创建账户
                createAccount();
            }

        }
    }

    /**
     * 创建账户
     */
    private void createAccount(){
        if (TextUtils.isEmpty(walletName) ||
                TextUtils.isEmpty(walletId) ||
                TextUtils.isEmpty(walletPhone) ||
                TextUtils.isEmpty(phoneCode) || TextUtils.isEmpty(payCode)) {
            AppContext.showToast(R.string.error_data_get_data);
        }else{
            // Sends payCode from the intent. At this point it equals the typed code, because
            // initSwipeBack only calls createAccount on a match.
            WalletApi.createAccount(walletName, appContext.getLoginAccount(), walletId, walletPhone, phoneCode, payCode, createAccountCallback);
        }
    }

    private WalletCallBack createAccountCallback = new WalletCallBack() {
        @Override
        public void onFailed(Object t) {

        }

        @Override
        public void onSucceed(String response) {
            AppContext.showToast(R.string.wallet_hint_create_succeed);
            //开通账户成功，进入我的钱包页面
            ActivityNavigator.openWalletMine(WalletPayCodeStep2Activity.this,null);
            // With both flags set, WalletPayCodeStep1Activity and WalletRealNameActivity finish
            // themselves on their next resume.
            appContext.setWalletOpened(true);
            appContext.setHasBoundBankCard(true);
            finish();
        }
    };
}
