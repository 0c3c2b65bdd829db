/*
 * Lets the user top up the wallet through a web payment page. Submitting a non-empty amount shows
 * a progress dialog and asks WalletApi.getPaymentParamByYWT for payment parameters for the login
 * account. On success the reply is parsed into walletInfo and its payment URL opens in a web view,
 * while a failure only dismisses the progress dialog. A RESULT_OK coming back under request code
 * 445 is passed to the caller and finishes this screen. Separately, showConfirmPhoneDialog offers
 * to dial a fixed service number after confirmation.
 */
package calnelia.com.wallet.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import calnelia.com.wallet.api.WalletApi;
import calnelia.com.wallet.api.WalletCallBack;
import calnelia.com.wallet.bean.WalletInfo;
import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.ClearEditText;
import calnelia.com.yidian.ui.widget.NewActionBar;

import java.util.Date;

public class WalletOneNetWorkActivity extends BaseActivity {
    NewActionBar actionBar;
    ClearEditText amountInput;
    TextView submitView;

    private ProgressDialog progressDialog;
    private WalletInfo walletInfo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet_one_net_work;
    }

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.wallet_one_net_work_action_bar);
        amountInput = (ClearEditText) findViewById(R.id.wallet_one_net_work_code);
        submitView = (TextView) findViewById(R.id.wallet_one_net_work_submit);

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
        submitView.setOnClickListener(this);
    }

    /**
     * The tip is built by formatting the string resource with the phone string. Confirming
     * dismisses the dialog and opens the dialer with a tel: URI for the same number; ACTION_DIAL
     * only fills in the number, and the user still places the call. The cancel button has a null
     * listener.
     */
    public void showConfirmPhoneDialog(View view) {
        final int tipRes = R.string.wallet_topup_phone_tip;
        final String phoneString = "400-555-0100";

        DialogHelper.createConfirmCancelBuilder(this, getString(tipRes, phoneString), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneString)));
            }
        }, null).show();
    }

    @Override
    public void loadData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 445 with RESULT_OK is acted on; every other result leaves this screen open.
        if (requestCode == 445) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void showProgress() {
        progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == submitView) {
            String amount = amountInput.getText().toString().trim();
            // Only an empty amount is rejected, with the recharge-amount prompt as the toast;
            // otherwise the trimmed text goes on as the order amount.
            if (TextUtils.isEmpty(amount)) {
                AppContext.showToast(getString(R.string.wallet_recharge_money));
            } else {
                requestPayment(amount);
            }
        }
    }

    /**
     * 获取网站支付请求参数
     */
    private void requestPayment(String orderAmt) {
        showProgress();
        // The current time in milliseconds is sent as the "?time=" suffix, so a getTime of 1234
        // gives "?time=1234" and each request's suffix differs.
        Date date = new Date();
        WalletApi.getPaymentParamByYWT(appContext.getLoginAccount(), "00", null, null, orderAmt,
                null, "http://wallet.example/",
                "?time=" + date.getTime(), payCallBack);
    }

    private WalletCallBack payCallBack = new WalletCallBack() {
        @Override
        public void onSucceed(String object) {
            // Progress is hidden before parsing, so it is gone even when the reply parses to null
            // and the method returns early.
            hideProgress();

            walletInfo = new Gson().fromJson(object, WalletInfo.class);
            if (walletInfo == null) {
                return;
            }
            // The payment page opens with the one-net-work title, and this activity stays beneath
            // it on the back stack.
            ActivityNavigator.openWebViewOneNetWork(WalletOneNetWorkActivity.this, walletInfo.getPaymentURL(), getString(R.string.wallet_one_net_work_title));
        }

        @Override
        public void onFailed(Object object) {
            hideProgress();
        }
    };

}
