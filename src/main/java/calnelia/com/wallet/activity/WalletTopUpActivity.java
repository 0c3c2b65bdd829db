/*
 * Tops up the wallet with a code the user types, and shows the service phone number both as a
 * tappable label and as a tappable part of the tip text. The submit button trims the code and
 * sends it with the login account through WalletApi.captchaTopUp. The callback parses the reply
 * into a WalletInfo and then either opens the result screen or shows the returned message. When a
 * result for request code 430 carries a WalletInfo, that object is passed back to this screen's
 * caller with RESULT_OK. A second tip label opens the top-up hint screen.
 */
package calnelia.com.wallet.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import calnelia.com.wallet.api.WalletApi;
import calnelia.com.wallet.api.WalletCallBack;
import calnelia.com.wallet.bean.WalletInfo;
import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.Urls;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.ClearEditText;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;

/**
 * 验证码充值
 */
public class WalletTopUpActivity extends BaseActivity
{
	NewActionBar actionBar;
	ClearEditText codeInput;
	TextView submitButton;
	TextView tipText;
	TextView serviceTipText;
	TextView phoneText;
	LinearLayout tipBody;

	private WalletInfo walletInfo;
	private ProgressDialog progressDialog;

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_wallet_topup;
	}

	@Override
	protected void initViews()
	{
		actionBar = (NewActionBar) findViewById(R.id.wallet_top_up_action_bar);
		codeInput = (ClearEditText) findViewById(R.id.wallet_top_up_code);
		submitButton = (TextView) findViewById(R.id.wallet_top_up_submit);
		tipText = (TextView) findViewById(R.id.wallet_top_up_get_code_tip2);
		serviceTipText = (TextView) findViewById(R.id.wallet_top_up_get_code_tip);
		phoneText = (TextView) findViewById(R.id.wallet_top_up_tip2_text);
		tipBody = (LinearLayout) findViewById(R.id.wallet_top_up_new_tip_body);
	}

	@Override
	public void initListeners()
	{
		// The tips are built here as part of listener setup. initSwipeBack appends to tipText, so
		// it must run only once per view.
		initSwipeBack();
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
		submitButton.setOnClickListener(this);
		serviceTipText.setOnClickListener(this);
	}

	public void initSwipeBack()
	{
		tipBody.setVisibility(View.VISIBLE);
		// The same number, Urls.YiDian_Service_Number, appears in the label, the hint, the dialog
		// and the dial intent.
		phoneText.setText(Urls.YiDian_Service_Number);
		phoneText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				showConfirmPhoneDialog(view);
			}
		});
		// The tip text is built from three parts. Only the middle part, which contains the service
		// number, carries the clickable span, and the span covers all of it, from index 0 to its
		// length.
		String tip1 = getString(R.string.wallet_topup_hint1);
		String tip2 = getString(R.string.wallet_topup_hint2, Urls.YiDian_Service_Number);
		String tip3 = getString(R.string.wallet_topup_hint3);
		tipText.append(tip1);
		final SpannableString spannableString2 = new SpannableString(tip2);
		spannableString2.setSpan(new ColorLinkSpan(tip2, this, ContextCompat.getColor(this, R.color.new_theme_grey_light), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showConfirmPhoneDialog(v);
			}
		}), 0, tip2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		tipText.append(spannableString2);
		tipText.append(tip3);
		// Without LinkMovementMethod, the TextView would not pass touches to the ClickableSpan,
		// and the middle part would not respond.
		tipText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void showConfirmPhoneDialog(View view)
	{
		DialogHelper.createConfirmCancelBuilder(this, getString(R.string.wallet_topup_phone_tip,  Urls.YiDian_Service_Number),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						dialogInterface.dismiss();
						// ACTION_DIAL only opens the dialer with the number filled in. The user
						// still has to place the call.
						startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Urls.YiDian_Service_Number)));
					}
				}, null).show();
	}

	@Override
	public void loadData()
	{

	}

	private void requestTopUp(String code)
	{
		showProgressDialog();
		WalletApi.captchaTopUp(appContext.getLoginAccount(), code, topUpCallback);
	}

	private WalletCallBack topUpCallback = new WalletCallBack()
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
			// Gson maps the reply into a WalletInfo. An empty reply gives null, and
			// handleTopUpResult then does nothing.
			walletInfo = new Gson().fromJson(s, WalletInfo.class);
			handleTopUpResult();
		}
	};

	private void handleTopUpResult()
	{
		if (walletInfo != null)
		{
			// success is compared as the text "true". Any other value, including null, counts as
			// failure and shows retMsg.
			if (TextUtils.equals(walletInfo.getSuccess(), "true"))
			{
				ActivityNavigator.openWalletTopUpResult(this, "1", walletInfo);
			} else
			{
				showErrorDialog(walletInfo.getRetMsg());
			}
		}
	}

	private void showErrorDialog(String text)
	{
		// The dialog only shows the message; its button runs no action of its own.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
			}
		};
		DialogHelper.createConfirmBuilder(this, text, listener).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked. Any result for request 430 that carries a WalletInfo
		// under "key_bundle_data" is forwarded, and this screen closes.
		if (requestCode == 430 && data != null && data.getSerializableExtra("key_bundle_data") != null)
		{
			WalletInfo walletInfo = (WalletInfo) data.getSerializableExtra("key_bundle_data");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("key_bundle_data", walletInfo);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void showProgressDialog()
	{
		progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
		progressDialog.show();
	}

	private void dismissProgressDialog()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View view)
	{
		if (view == submitButton)
		{
			// The code is trimmed first, so input made only of spaces counts as empty and gets the
			// toast instead of a request.
			String code = codeInput.getText().toString().trim();
			if (TextUtils.isEmpty(code))
			{
				AppContext.showToast(getString(R.string.wallet_code_number_tip));
			} else
			{
				requestTopUp(code);
			}
		} else if (view == serviceTipText)
		{
			ActivityNavigator.openWalletTopUpHint(this);
		}
	}

	/**
	 * Span that paints its text in a given color and hands clicks to a View.OnClickListener.
	 */
	public class ColorLinkSpan extends ClickableSpan
	{
		Context context;
		String text;
		private int color;
		private View.OnClickListener listener;

		public ColorLinkSpan(String text, Context context, int color, View.OnClickListener listener)
		{
			this.text = text;
			this.context = context;
			this.color = color;
			this.listener = listener;
		}

		//更改字体颜色
		@Override
		public void updateDrawState(TextPaint tp)
		{
			// super.updateDrawState is not called, so the default link color and underline are not
			// applied. A color of 0 leaves the paint's current color.
			if (this.color != 0)
			{
				tp.setColor(this.color);
			}
		}

		//点击事件回调
		@Override
		public void onClick(View widget)
		{
			// A null listener leaves the span inert to clicks.
			if (this.listener != null)
			{
				listener.onClick(widget);
			}
		}
	}
}
