/*
 * Takes the payment code a second time, checks it against the code carried from step one, and
 * sends it to the wallet service. loadData reads the pay data, the first code (walletKey) and the
 * activity type, plus the wallet id for type "2". takePhoto keeps the next button's enabled state
 * and the error label in step with the input. Pressing next runs initSwipeBack and then
 * verifyAndSubmit, which calls updatePassword for type "1" or resetPassword for type "2". Both
 * requests show a progress dialog that their callbacks dismiss, and on success a dialog appears
 * whose confirm button sets RESULT_OK and finishes.
 */
package calnelia.com.wallet.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import calnelia.com.wallet.api.WalletApi;
import calnelia.com.wallet.api.WalletCallBack;
import calnelia.com.wallet.widget.NumberInputer;
import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.DialogHelper;

/**
 * 密码输入第二步
 */
public class WalletSetPasswordStep2Activity extends BaseActivity
{
	NewActionBar actionBar;
	TextView hintText;
	NumberInputer numberInputer;
	TextView passwordErrorText;
	TextView forgetPasswordText;
	TextView nextButton;

	private String payData;
	/**
	 * Holds the code entered in step one, read from "key_bundle_key". Every comparison of the
	 * re-entered code is made against it.
	 */
	private String walletKey;
	private String walletId;
	private String activityType;
	private ProgressDialog progressDialog;

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_wallet_pay_code_step2;
	}

	@Override
	protected void initViews()
	{
		actionBar = (NewActionBar) findViewById(R.id.pay_code_step2_actionbar);
		hintText = (TextView) findViewById(R.id.pay_code_step2_hint);
		numberInputer = (NumberInputer) findViewById(R.id.pay_code_step2_number_inputer);
		passwordErrorText = (TextView) findViewById(R.id.pay_code_step2_password_error);
		forgetPasswordText = (TextView) findViewById(R.id.pay_code_step2_password_forget);
		nextButton = (TextView) findViewById(R.id.pay_code_step2_next);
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
	protected void onResume()
	{
		super.onResume();
		numberInputer.clearInput();
		numberInputer.requestInputFocus();
	}

	@Override
	public void loadData()
	{
		// The toast shows only when all three extras are absent. Otherwise each is read and a
		// missing one stays null; verifyAndSubmit later rejects an empty pay data or key.
		if (getIntent().getStringExtra("key_bundle_data") == null && getIntent().getStringExtra
				("key_bundle_key") == null &&
				getIntent().getStringExtra("key_bundle_activity_type") == null)
		{
			AppContext.showToast(R.string.error_data_get_data);
		} else
		{
			payData = getIntent().getStringExtra("key_bundle_data");
			walletKey = getIntent().getStringExtra("key_bundle_key");
			activityType = getIntent().getStringExtra("key_bundle_activity_type");
			if (TextUtils.equals(activityType, "1"))
			{
				actionBar.setTitle(getString(R.string.wallet_update_password));
				hintText.setText(getString(R.string.wallet_update_password_again_tip));
				forgetPasswordText.setVisibility(View.GONE);
			} else if (TextUtils.equals(activityType, "2"))
			{
				actionBar.setTitle(getString(R.string.find_password));
				hintText.setText(getString(R.string.wallet_update_password_again_tip));
				forgetPasswordText.setVisibility(View.GONE);
				// Only type "2" reads the wallet id, which resetPassword sends. For type "1",
				// walletId stays null and updatePassword does not use it.
				walletId = getIntent().getStringExtra("KEY_WALLET_ID");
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

	private void takePhoto(boolean isInputFull)
	{
		// Example: with walletKey "123456", a full input "123465" enables the button and shows the
		// error. Deleting one digit disables the button and hides the error again. A full matching
		// input leaves the label's visibility unchanged.
		nextButton.setEnabled(isInputFull);
		if (!isInputFull)
		{
			passwordErrorText.setVisibility(View.INVISIBLE);
		}
		if (isInputFull && !TextUtils.equals(numberInputer.getInputCode(), walletKey))
		{
			passwordErrorText.setVisibility(View.VISIBLE);
		}
	}

	private void initSwipeBack()
	{
		if (!numberInputer.isInputComplete())
		{
			AppContext.showToast(R.string.wallet_input_code);
		} else
		{
			// A mismatch only shows the error label. The input is kept, so the user edits it
			// rather than starting over.
			if (!TextUtils.equals(numberInputer.getInputCode(), walletKey))
			{
				passwordErrorText.setVisibility(View.VISIBLE);
			} else
			{
				verifyAndSubmit();
			}
		}
	}

	private void verifyAndSubmit()
	{
		String input = numberInputer.getInputCode();
		// An empty pay data, first code or entered code stops here with a toast, before any dialog
		// is shown. An activity type other than "1" or "2" sends nothing.
		if (TextUtils.isEmpty(payData) || TextUtils.isEmpty(walletKey) || TextUtils.isEmpty(input))
		{
			AppContext.showToast(R.string.error_data_get_data);
			return;
		}
		if (TextUtils.equals(activityType, "1"))
		{
			updatePassword(input);
		} else if (TextUtils.equals(activityType, "2"))
		{
			resetPassword(input);
		}
	}

	/**
	 * A failure only closes the progress dialog. No message is shown from here, and the screen
	 * stays open for another try.
	 */
	private WalletCallBack resetCallback = new WalletCallBack()
	{

		@Override
		public void onFailed(Object o)
		{
			dismissProgressDialog();
		}

		@Override
		public void onSucceed(String s)
		{
			dismissProgressDialog();
			showSuccessDialog(getString(R.string.wallet_reset_password_success));
		}
	};

	private void resetPassword(String code)
	{
		showProgressDialog();
		// The login account is passed as both of the first two arguments. The wallet id read for
		// type "2" is sent alongside the pay data, the first code and the repeated code.
		WalletApi.resetPassword(appContext.getLoginAccount(), appContext.getLoginAccount(), walletId, payData, walletKey, code, resetCallback);
	}

	private WalletCallBack updateCallback = new WalletCallBack()
	{
		@Override
		public void onFailed(Object o)
		{
			dismissProgressDialog();
		}

		@Override
		public void onSucceed(String s)
		{
			dismissProgressDialog();
			showSuccessDialog(getString(R.string.wallet_update_password_success));
			// The changed flag is set in appContext right after the dialog is shown, before the
			// user confirms it.
			appContext.setPayPasswordChanged(true);
		}
	};

	private void updatePassword(String code)
	{
		String tempPayData = payData;
		showProgressDialog();
		WalletApi.updatePassword(appContext.getLoginAccount(), tempPayData, walletKey, code, updateCallback);
	}

	private void showSuccessDialog(String text)
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				// Confirming the success dialog is the only path in this screen that sets
				// RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}
		};
		DialogHelper.createConfirmBuilder(this, text, listener).create().show();
	}

	private void showProgressDialog()
	{
		// Each call stores a new dialog in the field, and dismissProgressDialog closes the one
		// stored last.
		progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
		progressDialog.show();
	}

	private void dismissProgressDialog()
	{
		// The null check lets dismiss run even before any dialog has been created.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}
}
