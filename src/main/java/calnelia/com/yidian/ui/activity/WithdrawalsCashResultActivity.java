/*
 * Shows the outcome screen after a withdrawal request, together with the requested amount.
 * initListeners first calls initSwipeBack, which sets the title, hides the back icon, puts the
 * finish text into the subtitle and fills the two hint texts. It then wires the subtitle click to
 * return RESULT_OK and finish. loadData reads the BankCardNewInfo from "key_bundle_data" and
 * prints its available rebate after a ￥ sign.
 */
package calnelia.com.yidian.ui.activity;

import android.view.View;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.BankCardNewInfo;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.MoneyMath;

/**
 * 提现结果
 */
public class WithdrawalsCashResultActivity extends BaseActivity {
    NewActionBar actionBar;
    TextView hintView;
    TextView typeHintView;
    TextView moneyView;
    private BankCardNewInfo bankCardInfo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_withdrawals_cash_result;
    }

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.message_reminder_action_bar);
        hintView = (TextView) findViewById(R.id.wallet_mine_hint);
        typeHintView = (TextView) findViewById(R.id.wallet_mine_type_result_hint);
        moneyView = (TextView) findViewById(R.id.wallet_mine_money);
    }

    @Override
    public void initListeners() {
        // Runs before the listener is attached and touches the views found in initViews, so
        // initViews must have run first.
        initSwipeBack();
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
                // With the back icon hidden, this subtitle click is the action bar's way out, and
                // it always reports RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onReturnClick(View v) {

            }
        });
    }

    @Override
    public void loadData() {
        if (getIntent().getSerializableExtra("key_bundle_data") != null) {
            bankCardInfo = (BankCardNewInfo) getIntent().getSerializableExtra("key_bundle_data");
            // Without the extra the amount view keeps its layout text.
            moneyView.setText("￥" + MoneyMath.formatOneDecimal(bankCardInfo.getSumAvailableRebate()));
        }
    }

    private void initSwipeBack() {
        actionBar.setTitle(getString(R.string.cash_back_withdrawals_result));
        actionBar.getvBack().setVisibility(View.GONE);
        actionBar.getSubTitleTextView().setText(getString(R.string.finish));
        hintView.setText(getString(R.string.cash_back_withdrawals_apply));
        typeHintView.setText(getString(R.string.cash_back_withdrawals_applied_waiting));
    }

    @Override
    public void onClick(View v) {

    }

}
