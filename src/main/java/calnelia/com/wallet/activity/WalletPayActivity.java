/*
 * Collects the wallet payment password for an order and submits the payment. loadData reads a
 * serialized PayData from the intent, shows its amount and loads the account balance. When the
 * NumberInputer reports a finished code, the listener set in initSwipeBack stores the code on
 * payData, and submitPayment sends it through WalletApi behind a non-cancellable progress dialog.
 * A failed payment clears the input for another try, and a response whose success field is "true"
 * opens the top-up result screen. A result for request code 430 closes this screen with RESULT_OK.
 */
package calnelia.com.wallet.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;

import calnelia.com.wallet.api.WalletApi;
import calnelia.com.wallet.api.WalletCallBack;
import calnelia.com.wallet.bean.WalletInfo;
import calnelia.com.wallet.widget.NumberInputer;
import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.PayData;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.SettingNewBar;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.MoneyMath;

/**
 * 订单支付
 */

public class WalletPayActivity extends BaseActivity {

    /**
     * The view references are assigned by id in initViews from activity_wallet_pay and stay null
     * until then.
     */
    NewActionBar actionBar;
    ScrollView scrollView;
    EmptyLayout emptyLayout;
    TextView payMoneyText;
    SettingNewBar balanceBar;
    NumberInputer numberInputer;
    TextView forgetText;

    /**
     * Filled from the "key_bundle_data" extra in loadData and stays null if that extra is
     * absent. The input listener writes the entered password into it before submitting.
     */
    private PayData payData;

    /**
     * takePhoto replaces this with a new dialog on each call, and hideProgress dismisses only the
     * most recent one.
     */
    private ProgressDialog progressDialog;

    /**
     * Both callbacks share this field: the account callback stores the balance response here, and
     * the payment callback later overwrites it with the payment response.
     */
    private WalletInfo walletInfo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet_pay;
    }

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.wallet_pay_actionbar);
        scrollView = (ScrollView) findViewById(R.id.wallet_pay_layout);
        emptyLayout = (EmptyLayout) findViewById(R.id.wallet_pay_empty_layout);
        payMoneyText = (TextView) findViewById(R.id.wallet_pay_pay_money);
        balanceBar = (SettingNewBar) findViewById(R.id.wallet_pay_balance_money);
        numberInputer = (NumberInputer) findViewById(R.id.wallet_pay_number_inputer);
        forgetText = (TextView) findViewById(R.id.wallet_pay_forget);
    }

    @Override
    public void initListeners() {
        // Only the return action is handled. The other action bar callbacks do nothing.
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
        // initSwipeBack registers the password listener that drives submission, and the forget
        // link is routed to onClick.
        initSwipeBack();
        forgetText.setOnClickListener(this);

    }

    private void initSwipeBack() {
        numberInputer.setOnInputListener(new NumberInputer.OnInputListener() {
            @Override
            public void onInputFinished(boolean finish) {
                // Submission needs the finish flag, isInputFinished and a non-null payData. If the
                // intent extra is missing, no payment is ever sent.
                if (finish) {
                    if (numberInputer.isInputFinished() && payData != null) {
                        payData.setPayPassword(numberInputer.getInputCode());
                        submitPayment(payData);
                    }
                }
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so after returning from another screen the input is requested
        // again and the scroll view moves back to its bottom.
        numberInputer.requestInput();
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    @Override
    public void loadData() {
        // Without the extra nothing is shown or loaded, and the balance request is never made.
        if (getIntent().getSerializableExtra("key_bundle_data") != null) {
            payData = (PayData) getIntent().getSerializableExtra("key_bundle_data");
            // The displayed amount goes through MoneyMath.centsValue and then
            // WalletApi.getOriginalPrice, and is then prefixed with the yuan sign.
            payMoneyText.setText("￥" + WalletApi.getOriginalPrice(MoneyMath.centsValue(payData.getAmount())));
            loadAccountInfo();
        }
    }

    /**
     * 订单支付
     */
    private void submitPayment(PayData payData) {
        String userId = AppContext.getInstance().getLoginAccount();
        String recommendId = payData.getRecommendId();
        String payPassword = payData.getPayPassword();
        // The request sends the amount as formatted by MoneyMath.formatCents. The user id comes
        // from the login account rather than from payData, and null is passed as the third
        // argument.
        String amount = MoneyMath.formatCents(payData.getAmount());
        String paymentMode = payData.getPaymentMode();
        // takePhoto(false) shows a non-cancellable progress dialog, and both callbacks below
        // dismiss it through hideProgress.
        takePhoto(false);
        WalletApi.paymentTo(userId, amount, null, recommendId, paymentMode, payPassword, new WalletCallBack() {
            @Override
            public void onFailed(Object t) {
                hideProgress();
                // Clearing the input lets the user type the password again, and the next finished
                // input submits again.
                numberInputer.clearInput();
            }

            @Override
            public void onSucceed(String response) {
                hideProgress();
                walletInfo = new Gson().fromJson(response, WalletInfo.class);
                // Only a parsed response with success exactly "true" navigates. Any other value
                // leaves this screen open with the dialog dismissed.
                if (walletInfo != null && TextUtils.equals(walletInfo.getSuccess(), "true")) {
                    // The result screen receives "2" and the parsed walletInfo. This activity is
                    // not finished here.
                    ActivityNavigator.openWalletTopUpResult(WalletPayActivity.this, "2",walletInfo);
                }

            }
        });
    }

    /**
     * 获取账户信息
     */
    private void loadAccountInfo() {
        WalletApi.getAccountInfo(appContext.getLoginAccount(), accountCallBack);
    }

    /**
     * On failure the empty layout replaces the scroll view. On success the balance is shown and
     * the scroll view restored. If parsing yields null, the method returns early and visibility is
     * left unchanged.
     */
    private WalletCallBack accountCallBack = new WalletCallBack() {
        @Override
        public void onFailed(Object t) {
            emptyLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }

        @Override
        public void onSucceed(String response) {
            walletInfo = new Gson().fromJson(response, WalletInfo.class);
            if (walletInfo == null) {
                return;
            }
            balanceBar.setSubTitle("￥" + WalletApi.getOriginalPrice(walletInfo.getAccountPrice()));
            emptyLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * A fresh dialog is created each time rather than reused, and cancelability is set after
     * showing. hideProgress resets it to cancelable when dismissing.
     */
    private void takePhoto(boolean cancel) {
        progressDialog = DialogHelper.createProgressDialog((Context) this, getString(R.string.error_please_wait));
        progressDialog.show();
        progressDialog.setCancelable(cancel);
    }


    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.setCancelable(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, whatever the resultCode. On 430 this screen returns
        // RESULT_OK to its caller and closes.
        if (requestCode == 430) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Clearing before navigating means a partly typed password is not kept when the user comes
        // back.
        if (v == forgetText) {
            numberInputer.clearInput();
            ActivityNavigator.openWalletFindPassword(this, appContext.getWalletPhone(),appContext.getWalletAccountId());
        }
    }
}
