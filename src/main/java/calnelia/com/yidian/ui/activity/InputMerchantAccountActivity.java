/*
 * Collects an account string in a ClearEditText, hands it to ActivityNavigator.openPurchase and
 * then finishes. It can be submitted two ways. The action bar's subtitle click runs initSwipeBack,
 * which checks for empty input first. The Enter key in the field passes the text as typed.
 * loadData raises the soft keyboard on the field after a one-second delay.
 */
package calnelia.com.yidian.ui.activity;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.ClearEditText;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;

/**
 * 设置商人账号discount add
 */
public class InputMerchantAccountActivity extends BaseActivity {

    private android.support.v7.widget.Toolbar toolbar;
    private NewActionBar actionBar;
    private ClearEditText accountInput;
    private Handler handler;

    @Override
    public void initViews() {
        toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        actionBar = (NewActionBar) findViewById(R.id.input_merchant_account_action_bar);
        accountInput = (ClearEditText) findViewById(R.id.input_merchant_account);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_input_merchant_account;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initListeners() {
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
                // The action bar's subtitle click is the submit action.
                initSwipeBack();
            }

            @Override
            public void onReturnClick(View v) {
                onBackPressed();
            }
        });
        accountInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to the ACTION_DOWN of Enter, so each press acts once; returning true
                // consumes it, while false leaves every other key to the field's normal handling.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // There is no empty check on this path, so an empty account is passed on as
                    // typed.
                    String account = accountInput.getText().toString();
                    ActivityNavigator.openPurchase(InputMerchantAccountActivity.this, 1, account);
                    finish();
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Submits the typed account: empty input only shows a hint toast and keeps the screen open,
     * while any other text opens the purchase screen and closes this one.
     */
    public void initSwipeBack() {
        String account = accountInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            AppContext.showToast(getString(R.string.fill_input_merchant_account_hint));
        } else {
            ActivityNavigator.openPurchase(InputMerchantAccountActivity.this, 1, account);
            finish();
        }
    }

    @Override
    public void loadData() {
        handler = new Handler();

        final Runnable r = new Runnable() {
            public void run() {
                if (accountInput != null) {
                    // Makes the field focusable in touch mode, then asks the input method manager
                    // to show the soft keyboard for it; flags of 0 request it with neither
                    // SHOW_IMPLICIT nor SHOW_FORCED.
                    accountInput.setFocusable(true);
                    accountInput.setFocusableInTouchMode(true);
                    InputMethodManager inputManager =
                            (InputMethodManager) accountInput.getContext()
                                    .getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(accountInput, 0);
                }
            }
        };
        // The keyboard request runs 1000 ms after loadData instead of immediately.
        handler.postDelayed(r, 1000);
    }
}
