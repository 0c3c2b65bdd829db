/*
 * First of two screens that collect a new pay code while opening a wallet. loadData reads the
 * wallet name, id, phone and phone code from the intent, and the next button is shown only after
 * the NumberInputer reports a finished code. Pressing next passes those four values plus the
 * entered code to step two. Each resume closes the screen if the wallet is already opened;
 * otherwise it clears the input and hides the button.
 */
package calnelia.com.wallet.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import calnelia.com.wallet.widget.NumberInputer;
import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;

public class WalletPayCodeStep1Activity extends BaseActivity {
    /**
     * These four values are copied from intent extras in loadData and forwarded unchanged to step
     * two.
     */
    private String walletName;
    private String walletId;
    private String walletPhone;
    private String phoneCode;
    NewActionBar actionBar;

    TextView hintText;
    NumberInputer numberInputer;
    TextView passwordErrorText;
    TextView forgetText;
    TextView nextButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet_pay_code_step1;
    }

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.pay_code_step1_actionbar);
        hintText = (TextView) findViewById(R.id.pay_code_step1_hint);
        numberInputer = (NumberInputer) findViewById(R.id.pay_code_step1_number_inputer);
        passwordErrorText = (TextView) findViewById(R.id.pay_code_step1_password_error);
        forgetText = (TextView) findViewById(R.id.pay_code_step1_password_forget);
        nextButton = (TextView) findViewById(R.id.pay_code_step1_next);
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
        // takePhoto mirrors the finish flag onto the next button's visibility, so the button
        // appears only when the inputer reports completion.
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
        }
        // Missing values only trigger a toast. The screen stays open, and step two would receive
        // the empty or null values.
        if (TextUtils.isEmpty(walletName) ||
                TextUtils.isEmpty(walletId) ||
                TextUtils.isEmpty(walletPhone) ||
                TextUtils.isEmpty(phoneCode)) {
            AppContext.showToast(R.string.error_data_get_data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            initSwipeBack();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WalletPayCodeStep2Activity sets the opened flag on success, so this screen closes when
        // it is resumed after that. The input is still cleared and the button hidden on every
        // resume, so the code must be typed again.
        if (appContext.isWalletOpened()) finish();
        numberInputer.clearInput();
        takePhoto(false);
    }


    private void takePhoto(boolean flag) {
        // GONE rather than INVISIBLE, so the hidden button also gives up its layout space.
        nextButton.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    private void initSwipeBack() {
        // Completion is checked again on click instead of relying only on the button's visibility.
        if (!numberInputer.isInputFinished()) {
            AppContext.showToast(R.string.wallet_input_code);
        } else {
            String payCode = numberInputer.getInputCode();
            ActivityNavigator.openWalletPayCodeStep2(this, walletName, walletId, walletPhone, phoneCode, payCode);
        }
    }


}
