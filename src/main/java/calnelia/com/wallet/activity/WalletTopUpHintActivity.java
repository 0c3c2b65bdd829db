/*
 * Shows a fixed top-up hint layout with an action bar whose return button goes back. It loads no
 * data and reacts to no other clicks.
 */
package calnelia.com.wallet.activity;

import android.view.View;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.widget.NewActionBar;

public class WalletTopUpHintActivity extends BaseActivity
{
	NewActionBar actionBar;

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_wallet_topup_hint;
	}

	@Override
	protected void initViews()
	{
		actionBar = (NewActionBar) findViewById(R.id.top_up_hint_action_bar);
	}

	@Override
	public void initListeners()
	{
		// onReturnClick is the only handled click, and it acts as back.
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
	}

	/**
	 * Nothing is read from the intent; all content comes from the layout.
	 */
	@Override
	public void loadData()
	{

	}

	/**
	 * No view in this screen registers the activity as its click listener, so this handler
	 * receives nothing.
	 */
	@Override
	public void onClick(View view)
	{

	}
}
