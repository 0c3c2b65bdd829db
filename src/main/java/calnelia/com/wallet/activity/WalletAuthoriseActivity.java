/*
 * Checks a wallet's digit password to authorise it. loadData reads the wallet name, id, phone and
 * phone code from the launching intent, and if any of them is missing or empty it shows an error
 * toast and finishes the screen. Each change reported by the number inputer goes to authorise,
 * which acts only once the input is complete. It then sends the entered code with the wallet
 * fields and the login account through WalletApi. On success it shows a toast and opens the user's
 * wallet screen, and the find-password link opens recovery for the same wallet.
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
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.NewActionBar;

public class WalletAuthoriseActivity extends BaseActivity {
    NewActionBar actionBar;
    TextView hintView;
    NumberInputer numberInputer;
    TextView passwordErrorView;
    TextView findPasswordView;
    TextView nextView;

    /**
     * These four values are set only in loadData, from intent extras; both authorise and the
     * find-password link rely on them being non-empty, which loadData enforces by finishing the
     * screen otherwise.
     */
    private String walletName;
    private String walletId;
    private String walletPhone;
    private String phoneCode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet_authorise;
    }

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.wallet_authorise_actionbar);
        hintView = (TextView) findViewById(R.id.wallet_authorise_hint);
        numberInputer = (NumberInputer) findViewById(R.id.wallet_authorise_number_inputer);
        passwordErrorView = (TextView) findViewById(R.id.wallet_authorise_password_error);
        findPasswordView = (TextView) findViewById(R.id.wallet_authorise_find_pwd);
        nextView = (TextView) findViewById(R.id.wallet_authorise_next);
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

            // Only the return click does anything on the action bar; it goes back.
            @Override
            public void onReturnClick(View view) {
                onBackPressed();
            }
        });

        numberInputer.setOnInputListener(new NumberInputer.OnInputListener() {
            @Override
            public void onInputChanged(boolean complete) {
                // The completeness flag is passed through unchanged, so authorise sends nothing
                // while it is false and a partial password never leaves the screen.
                authorise(complete);
            }
        });

        // The activity itself is the click listener, so both views are routed through onClick
        // below.
        nextView.setOnClickListener(this);
        findPasswordView.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        if (getIntent() != null) {
            walletName = getIntent().getStringExtra("KEY_WALLET_NAME");
            walletId = getIntent().getStringExtra("KEY_WALLET_ID");
            walletPhone = getIntent().getStringExtra("KEY_WALLET_PHONE");
            phoneCode = getIntent().getStringExtra("KEY_WALLET_PHONE_CODE");
        }

        // TextUtils.isEmpty treats null and "" alike, so a missing extra and an empty one both end
        // the screen; one bad value out of four is enough.
        if (TextUtils.isEmpty(walletName) || TextUtils.isEmpty(walletId) || TextUtils.isEmpty(walletPhone) || TextUtils.isEmpty(phoneCode)) {
            AppContext.showToast(R.string.error_data_get_data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == nextView) {
            // Authorisation is started once the password input is complete
        } else if (v == findPasswordView) {
            // The inputer is cleared before navigating so the partly typed password is not still
            // there when the user comes back from recovery.
            numberInputer.clear();
            ActivityNavigator.openWalletFindPassword(this, walletPhone, walletId);
        }
    }

    private void authorise(boolean complete) {
        if (complete) {
            // The code is read only after the inputer reports completion, so the request carries
            // the whole password.
            String password = numberInputer.getInputCode();
            WalletApi.authoriseWallet(walletId, walletName, appContext.getLoginAccount(), walletPhone, phoneCode,
                    password, new WalletCallBack() {
                        @Override
                        public void onSucceed(String object) {
                            AppContext.showToast(R.string.wallet_authorise_succeed);
                            // The wallet screen is opened with null as its second argument, and
                            // this activity is not finished here, so it stays beneath the new
                            // screen.
                            ActivityNavigator.openWalletMine(WalletAuthoriseActivity.this, null);
                        }

                        @Override
                        public void onFailed(Object object) {

                        }
                    });
        }
    }
}
