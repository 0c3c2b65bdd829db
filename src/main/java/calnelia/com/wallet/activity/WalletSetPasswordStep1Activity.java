/*
 * Collects a new wallet payment code as the first of two entries and hands it to the confirm
 * screen. loadData reads the pay data, wallet id and activity type from the intent, and retitles
 * the screen for type "1" or "2". The number inputer's listener shows the next button only while
 * the input is full, and the next button forwards the entered code with the saved extras through
 * ActivityNavigator. onResume clears the input each time the screen comes back to the front, so
 * returning from step two starts a fresh entry. A RESULT_OK for request code 435 closes this
 * screen with RESULT_OK as well.
 */
package calnelia.com.wallet.activity;

import android.content.Intent;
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

/**
 * 密码输入第一步
 */
public class WalletSetPasswordStep1Activity extends BaseActivity
{
	NewActionBar actionBar;
	TextView hintText;
	NumberInputer numberInputer;
	TextView passwordErrorText;
	TextView forgetPasswordText;
	TextView nextButton;

	/**
	 * Extras from loadData, passed with the entered code to step two when next is pressed.
	 */
	private String payData;
	private String walletId;
	private String activityType;

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_wallet_pay_code_step1;
	}

	@Override
	protected void initViews()
	{
		actionBar = (NewActionBar) findViewById(R.id.pay_code_step1_actionbar);
		hintText = (TextView) findViewById(R.id.pay_code_step1_hint);
		numberInputer = (NumberInputer) findViewById(R.id.pay_code_step1_number_inputer);
		passwordErrorText = (TextView) findViewById(R.id.pay_code_step1_password_error);
		forgetPasswordText = (TextView) findViewById(R.id.pay_code_step1_password_forget);
		nextButton = (TextView) findViewById(R.id.pay_code_step1_next);
	}

	@Override
	public void initListeners()
	{
		// Only onReturnClick is handled, and it goes back; the other action-bar clicks are ignored.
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
		// Each change in the inputer reports whether all digits are filled, and takePhoto turns
		// that into the next button's visibility.
		numberInputer.setOnInputListener(new NumberInputer.OnInputListener()
		{
			@Override
			public void onInputChanged(boolean isInputFull)
			{
				takePhoto(isInputFull);
			}
		});
		nextButton.setOnClickListener(this);
	}

	@Override
	public void loadData()
	{
		// The error toast shows only when both the data extra and the type extra are missing. If
		// either is present, the fields are read and any missing extra stays null. A type other
		// than "1" or "2" keeps the layout's own title and hint.
		if (getIntent().getStringExtra("key_bundle_data") == null && getIntent().getStringExtra
				("key_bundle_activity_type") == null)
		{
			AppContext.showToast(R.string.error_data_get_data);
		} else
		{
			payData = getIntent().getStringExtra("key_bundle_data");
			walletId = getIntent().getStringExtra("KEY_WALLET_ID");
			activityType = getIntent().getStringExtra("key_bundle_activity_type");
			if (TextUtils.equals(activityType, "1"))
			{
				actionBar.setTitle(getString(R.string.wallet_update_password));
				hintText.setText(getString(R.string.wallet_update_password_tip));
				forgetPasswordText.setVisibility(View.GONE);
			} else if (TextUtils.equals(activityType, "2"))
			{
				actionBar.setTitle(getString(R.string.find_password));
				hintText.setText(getString(R.string.wallet_input_code));
				forgetPasswordText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		if (view == nextButton)
		{
			initSwipeBack();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Hides the next button directly rather than waiting for the inputer's listener, so the
		// button matches the input cleared on the next line.
		takePhoto(false);
		numberInputer.clearInput();
		numberInputer.requestInputFocus();
	}

	private void takePhoto(boolean isInputFull)
	{
		nextButton.setVisibility(isInputFull ? View.VISIBLE : View.GONE);
	}

	private void initSwipeBack()
	{
		// The button is visible only on full input, but completeness is checked again here before
		// the code is passed on. Incomplete input only shows a toast.
		if (!numberInputer.isInputComplete())
		{
			AppContext.showToast(R.string.wallet_update_password_tip);
		} else
		{
			String input = numberInputer.getInputCode();
			ActivityNavigator.openWalletSetPasswordStep2(WalletSetPasswordStep1Activity.this, payData, walletId, input, activityType);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 435 with RESULT_OK is handled. Any other result leaves this screen
		// open so the code can be entered again.
		if (requestCode == 435 && resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}
	}
}
