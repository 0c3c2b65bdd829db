/*
 * Shows the user's wallet balance and offers top-up. The balance comes from an account-info
 * request for the login account. Each request first shows a progress dialog, and the shared
 * callback dismisses it and stops the swipe-refresh indicator whether the request succeeds or
 * fails. On success the reply is parsed into walletInfo and its price is shown through
 * WalletApi.getOriginalPrice. Pull-to-refresh and a RESULT_OK under request code 444 reload from
 * the server, while a RESULT_OK under 429 that carries a wallet object updates the balance
 * directly.
 */
package calnelia.com.wallet.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import calnelia.com.wallet.api.WalletApi;
import calnelia.com.wallet.api.WalletCallBack;
import calnelia.com.wallet.bean.WalletInfo;
import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnTripleActionListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.BottomPopupDialog;
import calnelia.com.yidian.ui.widget.NewActionBar;

public class WalletMineActivity extends BaseActivity {
    NewActionBar actionBar;
    SwipeRefreshLayout swipeRefresh;
    LinearLayout rootLayout;
    TextView moneyView;
    TextView topUpView;

    private BottomPopupDialog topUpDialog;
    private ProgressDialog progressDialog;

    /**
     * Replaced by each successful load or by the object returned under request 429; while it is
     * null, showBalance leaves the previous text in place.
     */
    private WalletInfo walletInfo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet_mine;
    }

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.wallet_mine_action_bar);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.wallet_mine_swipe_layout);
        rootLayout = (LinearLayout) findViewById(R.id.wallet_mine_root);
        moneyView = (TextView) findViewById(R.id.wallet_mine_money);
        topUpView = (TextView) findViewById(R.id.wallet_mine_topup);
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

            // On this action bar the subtitle click opens the security settings.
            @Override
            public void onSubTitleClick(View view) {
                ActivityNavigator.openWalletSecuritySet(WalletMineActivity.this);
            }

            @Override
            public void onReturnClick(View view) {
                onBackPressed();
            }
        });

        swipeRefresh.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The indicator is set on explicitly and stays on until the callback turns it off.
                swipeRefresh.setRefreshing(true);
                loadWalletInfo();
            }
        });

        topUpView.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        loadWalletInfo();
    }

    private void showBalance() {
        if (walletInfo != null) {
            // The raw account price is formatted by WalletApi.getOriginalPrice before display
            // rather than shown as stored.
            moneyView.setText(WalletApi.getOriginalPrice(walletInfo.getAccountPrice()));
        }
    }

    private void loadWalletInfo() {
        // Each load creates a new progress dialog; hideProgress dismisses only the one most
        // recently stored in progressDialog.
        showProgress();
        WalletApi.getAccountInfo(appContext.getLoginAccount(), walletCallBack);
    }

    @Override
    public void onClick(View view) {
        if (view == topUpView) {
            showTopUpDialog();
        }
    }

    /**
     * The dialog is built on first use and reused after that. Its first item opens code top-up;
     * cancel only dismisses.
     */
    private void showTopUpDialog() {
        if (topUpDialog == null) {
            final int[] codeTopUpOnly = {R.string.wallet_code_top_up};
            final int[] withOneNetWork = {R.string.wallet_code_top_up, R.string.wallet_one_net_work};
            AppContext context = appContext;
            topUpDialog = DialogHelper.createSelectDialog(this, codeTopUpOnly, new OnTripleActionListener() {
                @Override
                public void onFirstItemClick(View v) {
                    // The dialog is dismissed before the top-up screen opens; it is kept in
                    // topUpDialog, so the next tap shows the same instance.
                    DialogHelper.dismissDialogSafely(WalletMineActivity.this, topUpDialog);
                    ActivityNavigator.openWalletTopUp(WalletMineActivity.this);
                }

                @Override
                public void onSecondItemClick(View v) {
                    AppContext context = appContext;
                }

                @Override
                public void onCancelClick(View v) {
                    DialogHelper.dismissDialogSafely(WalletMineActivity.this, topUpDialog);
                }
            });
        }

        DialogHelper.showDialogIfValid(rootLayout, this, topUpDialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 429) {
            // The extra must be present; a RESULT_OK without it leaves walletInfo and the balance
            // unchanged.
            if (resultCode == RESULT_OK && data.getSerializableExtra("key_bundle_data") != null) {
                walletInfo = (WalletInfo) data.getSerializableExtra("key_bundle_data");
                showBalance();
            }
        } else if (requestCode == 444) {
            if (resultCode == RESULT_OK) {
                // Under 444 nothing is read from the returned data; the balance is fetched again
                // from the server instead.
                loadWalletInfo();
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

    private WalletCallBack walletCallBack = new WalletCallBack() {
        @Override
        public void onSucceed(String object) {
            // Both branches stop the refresh indicator and dismiss progress first, so neither
            // outlives the request.
            swipeRefresh.setRefreshing(false);
            hideProgress();

            // If parsing yields null, walletInfo becomes null and showBalance keeps the balance
            // already on screen.
            walletInfo = new Gson().fromJson(object, WalletInfo.class);
            showBalance();
        }

        @Override
        public void onFailed(Object object) {
            swipeRefresh.setRefreshing(false);
            hideProgress();
        }
    };

}
