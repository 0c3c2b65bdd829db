/*
 * Shows the outcome of a wallet top-up or payment from a result type and a WalletInfo passed in
 * the intent. loadData picks titles and hints for type "1" or "2" and shows the trade price.
 * Leaving by the subtitle or by the hardware back key returns the same WalletInfo under
 * "key_bundle_data" with RESULT_OK. That is the shape WalletTopUpActivity reads for request 430.
 */
package calnelia.com.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import calnelia.com.wallet.bean.WalletInfo;
import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.widget.NewActionBar;

/**
 * 充值结果
 */
public class WalletTopUpResultActivity extends BaseActivity
{
	NewActionBar actionBar;
	TextView titleText;
	TextView typeHintText;
	TextView moneyText;
	private String resultType;
	private WalletInfo walletInfo;

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_wallet_topup_result;
	}

	@Override
	protected void initViews()
	{
		actionBar = (NewActionBar) findViewById(R.id.message_reminder_action_bar);
		titleText = (TextView) findViewById(R.id.wallet_mine_hint);
		typeHintText = (TextView) findViewById(R.id.wallet_mine_type_result_hint);
		moneyText = (TextView) findViewById(R.id.wallet_mine_money);
	}

	@Override
	public void initListeners()
	{
		actionBar.setActionBarClickListener(new OnViewStateListener()
		{
			@Override
			public void onLeftImgClick(View view)
			{

			}

			@Override
			public void onCenterImgClick(View view)
			{

			}

			@Override
			public void onRightBtnClick(View view)
			{

			}

			@Override
			public void onTitleClick(View view)
			{

			}

			@Override
			public void onSubTitleClick(View view)
			{
				// Here walletInfo is returned with RESULT_OK, as the hardware back key also returns
				// it with RESULT_OK.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("key_bundle_data", walletInfo);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				onBackPressed();
			}

			// The return button has no action, and its text is cleared below, so the subtitle and
			// the back key are the ways out.
			@Override
			public void onReturnClick(View view)
			{
			}
		});
		actionBar.getvBack().setText("");
	}

	@Override
	public void loadData()
	{
		// If either extra is missing, the views keep their layout text and walletInfo stays null,
		// so leaving then returns a bundle holding null.
		if (getIntent().getStringExtra("key_bundle_key") == null || getIntent().getSerializableExtra(
				"key_bundle_data") == null)
		{
			return;
		}
		resultType = getIntent().getStringExtra("key_bundle_key");
		walletInfo = (WalletInfo) getIntent().getSerializableExtra("key_bundle_data");
		if (TextUtils.equals(resultType, "1"))
		{
			actionBar.setTitle(getString(R.string.wallet_top_up_result));
			titleText.setText(getString(R.string.title_topup_result));
			typeHintText.setText(getString(R.string.title_topup));
			// The value from getTradePrice is appended as it is after a fixed prefix character,
			// with no formatting.
			moneyText.setText("\uffe5" + walletInfo.getTradePrice());
		} else if (TextUtils.equals(resultType, "2"))
		{
			actionBar.setTitle(getString(R.string.wallet_pay_to_result));
			titleText.setText(getString(R.string.pay_succeed));
			typeHintText.setText(getString(R.string.wallet_balance_pay_to));
			moneyText.setText("\uffe5" + walletInfo.getTradePrice());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes the back key. The screen closes through the explicit
		// onBackPressed after the result has been set.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("key_bundle_data", walletInfo);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			onBackPressed();
			return true;
		} else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View view)
	{

	}
}
