/*
 * Shows the chosen card and the full available amount for a withdrawal and starts the SMS
 * confirmation step. loadData takes a BankCardNewInfo from the "key_bundle_data" extra and, only
 * when it is present, fills the card and amount bars through initSwipeBack. The submit button
 * opens the SMS screen with that same card object. A RESULT_OK reply under request code 427 is
 * passed on to this screen's caller before it finishes.
 */
package calnelia.com.yidian.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.BankCardNewInfo;
import calnelia.com.yidian.bean.en.BankCardType;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.SettingNewBar;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.MoneyMath;

/**
 * 全部提现
 */
public class WithdrawalsCashActivity extends BaseActivity {

    NewActionBar actionBar;
    SettingNewBar bankCardBar;
    SettingNewBar moneyBar;
    TextView submitButton;
    private BankCardNewInfo bankCardInfo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_withdrawals_cash;
    }

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.withdrawals_cash_action_bar);
        bankCardBar = (SettingNewBar) findViewById(R.id.withdrawals_cash_withdrawals_bank_card);
        moneyBar = (SettingNewBar) findViewById(R.id.withdrawals_cash_withdrawals_money);
        submitButton = (TextView) findViewById(R.id.withdrawals_cash_withdrawals_btn);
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

            }

            @Override
            public void onReturnClick(View v) {
                onBackPressed();

            }
        });
        // Clicks go to this activity's onClick, which reacts only to submitButton.
        if (submitButton != null) {
            submitButton.setOnClickListener(this);
        }
    }

    @Override
    public void loadData() {
        // Without the extra, bankCardInfo stays null, the bars are not filled and a submit click
        // forwards null.
        if (getIntent().getSerializableExtra("key_bundle_data") != null) {
            bankCardInfo = (BankCardNewInfo) getIntent().getSerializableExtra("key_bundle_data");
            initSwipeBack();
        }
    }

    private void initSwipeBack() {
        // Reads bankCardInfo throughout, so it is only called from loadData after the card has
        // been set.
        if (bankCardBar != null && moneyBar != null) {
            // The first text joins the bank name with the card-type label that getCardType returns
            // for the card's type code; the second is the last-digits text built from
            // getTailCardNo.
            bankCardBar.setRightSubTitleData(
                    bankCardInfo.getBankName() + BankCardType.getCardType(
                            getApplication(), bankCardInfo.getCardType()),
                    getString(R.string.cash_back_withdrawals_last_number,
                            bankCardInfo.getTailCardNo()));
            // The amount is the whole available rebate, formatted by MoneyMath.formatOneDecimal
            // and followed by the currency unit string.
            moneyBar.setRightSubTitleData(MoneyMath.formatOneDecimal(bankCardInfo.getSumAvailableRebate())
                            + getString(R.string.element),
                    getString(R.string.cash_back_not_support_batch_withdraw_cash));
            moneyBar.getTopSubTitle().setTextColor(getResources().getColor(R.color.new_theme_red));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {//下一步
            ActivityNavigator.openWithdrawalsCashSendSms(this, bankCardInfo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result leaves this screen open.
        if (requestCode == 427 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
