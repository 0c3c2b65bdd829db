/*
 * First step of changing the wallet password: the user types the old password into a number
 * inputer, and the next button is visible only while the input reports complete. Pressing next
 * hands the entered code to the shared set-password screen. The forget link clears the input and
 * opens recovery using the wallet phone and account id held by the app context. Each resume clears
 * the input and hides next, and a RESULT_OK coming back under request code 434 or 437 is reported
 * to this screen's caller before it finishes.
 */
package calnelia.com.wallet.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import calnelia.com.wallet.widget.NumberInputer;
import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.NewActionBar;

public class WalletCheckPasswordActivity extends BaseActivity {
    NewActionBar actionBar;
    TextView hintView;
    NumberInputer numberInputer;
    TextView passwordErrorView;
    TextView forgetPasswordView;
    TextView nextView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet_pay_code_step1;
    }

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.pay_code_step1_actionbar);
        hintView = (TextView) findViewById(R.id.pay_code_step1_hint);
        numberInputer = (NumberInputer) findViewById(R.id.pay_code_step1_number_inputer);
        passwordErrorView = (TextView) findViewById(R.id.pay_code_step1_password_error);
        forgetPasswordView = (TextView) findViewById(R.id.pay_code_step1_password_forget);
        nextView = (TextView) findViewById(R.id.pay_code_step1_next);
    }

    @Override
    public void initListeners() {
        initTitle();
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

        numberInputer.setOnInputListener(new NumberInputer.OnInputListener() {
            @Override
            public void onInputChanged(boolean complete) {
                // Visibility follows the flag on every change, so deleting a digit after
                // completion hides the next button again.
                showNextButton(complete);
            }
        });

        nextView.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
    }

    /**
     * The pay-code step layout is reused with this screen's own title and old-password hint, and
     * the forget link is made visible explicitly.
     */
    private void initTitle() {
        actionBar.setTitle(getString(R.string.wallet_update_password));
        hintView.setText(getString(R.string.wallet_old_password_tip));

        forgetPasswordView.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        if (v == nextView) {
            verifyPassword();
        } else if (v == forgetPasswordView) {
            numberInputer.clear();
            // Unlike the authorise screen, the phone and account id come from the app context
            // rather than intent extras.
            ActivityNavigator.openWalletFindPassword(this, appContext.getWalletPhone(), appContext.getWalletAccountId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on first display as well as on return, so the button starts hidden and an old
        // password typed before leaving is discarded.
        numberInputer.clear();
        showNextButton(false);
    }

    private void showNextButton(boolean show) {
        nextView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void verifyPassword() {
        // The hint string doubles as the error toast when next is tapped before all digits are
        // entered.
        if (!numberInputer.isInputComplete()) {
            AppContext.showToast(R.string.wallet_old_password_tip);
        } else {
            // Mode "1" with empty phone and wallet id marks the old-password path;
            // WalletFindPassword opens the same step with a phone, an id and "2".
            ActivityNavigator.openWalletSetPasswordStep1(this, numberInputer.getInputCode(), "", "", "1");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes are handled the same way; any result other than RESULT_OK leaves this
        // screen open.
        if (requestCode == 434) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == 437) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
