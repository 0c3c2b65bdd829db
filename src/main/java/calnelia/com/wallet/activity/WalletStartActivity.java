/*
 * Entry screen for opening the wallet: its begin button opens the real-name screen through
 * ActivityNavigator. On every onResume it finishes itself once appContext reports that the wallet
 * is opened and that a password is set, so coming back here after setup is complete closes it.
 */
package calnelia.com.wallet.activity;

import android.view.View;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;

public class WalletStartActivity extends BaseActivity
{
	NewActionBar actionBar;
	TextView beginButton;

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_wallet_start;
	}

	@Override
	protected void initViews()
	{
		actionBar = (NewActionBar) findViewById(R.id.wallet_start_actionbar);
		beginButton = (TextView) findViewById(R.id.wallet_start_begin);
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

			}

			@Override
			public void onReturnClick(View view)
			{
				onBackPressed();
			}
		});
		beginButton.setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Both flags must be true. With either one false, the screen stays so the user can begin.
		if (appContext.isWalletOpened() && appContext.isWalletPasswordSet())
		{
			finish();
		}
	}

	@Override
	public void loadData()
	{

	}

	@Override
	public void onClick(View view)
	{
		if (view == beginButton)
		{
			ActivityNavigator.openWalletRealName(this);
		}
	}
}
