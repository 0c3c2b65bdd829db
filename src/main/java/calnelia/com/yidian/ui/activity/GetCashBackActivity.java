/*
 * Withdrawal screen: shows the available balance and a notice built from the key_bundle_data
 * extra, then withdraws using a verification code sent to the logged-in user's phone. The single
 * confirm text works in two steps. While codeSent is false, a tap requests a code; once it is
 * true, a tap opens a text-input dialog whose non-empty input goes to withdraw. codeSent is
 * cleared on request failure, when the countdown reaches zero, and in resetState. appContext runs
 * the countdown, posting what-101 messages to timerHandler.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.BundleData;
import calnelia.com.yidian.bean.en.VerifyCode;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnStringTransformListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;

/**
 * 【提现】页
 */
public class GetCashBackActivity extends BaseActivity {
    private NewActionBar actionBar;
    /**
     * 【获取验证码】
     */
    private TextView confirmText;
    /**
     * 【可用余额】
     */
    private TextView availableCashText;
    /**
     * 【提示信息】
     */
    private TextView tipText;
    /**
     * 【获取验证码】-回调
     */
    private BaseRequest codeCallback = new BaseRequest() {
        @Override
        public void onFailure(Object msg) {
            // After a failed request, the next tap on confirmText asks for a code again.
            codeSent = false;
        }

        @Override
        public void onSuccess(String content) {
            codeSent = true;
            // getTag returns the timerHandler set in initSwipeBack, so the 90-step countdown
            // updates confirmText.
            appContext.startCountdown(90, (Handler) getTag());
        }
    };
    /**
     * 【提现】-回调
     */
    private BaseRequest withdrawCallback = new BaseRequest() {

        @Override
        public void onFailure(Object msg) {
            // Only the progress dialog is closed on failure. codeSent stays as it was, so while
            // the code is still valid the user can retype it.
            progressDialog.dismiss();
        }

        @Override
        public void onSuccess(String content) {
            progressDialog.dismiss();

            // Clearing the countdown before leaving stops further ticks from reaching this screen.
            resetState();

            ActivityNavigator.openMyCashBack(GetCashBackActivity.this);
            finish();
        }
    };
    /**
     * 【获取验证码】-时间倒计时
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 is the remaining count. Above zero, it is shown in the send-succeeded text. At
            // zero or below, the label reverts and codeSent is cleared, so the next tap requests a
            // new code.
            if (msg.what == 101) {
                int time = msg.arg1;
                if (time > 0) {
                    if (confirmText != null) {
                        confirmText.setText(String.format(getString(R.string.send_btn_succeed), time));
                    }
                } else {
                    if (confirmText != null) {
                        confirmText.setText(getString(R.string.confirm_get_cash_back));
                        codeSent = false;
                    }
                }
            }

        }
    };
    /**
     * 验证码是否发送
     */
    private boolean codeSent;
    /**
     * 提现-提交操作进度条
     */
    private ProgressDialog progressDialog;

    public GetCashBackActivity() {
        codeSent = false;
    }

    @Override
    public void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.get_cash_back_action_bar);
        confirmText = (TextView) findViewById(R.id.get_cash_back_confirm_text);
        availableCashText = (TextView) findViewById(R.id.my_bank_card_available_cash);
        tipText = (TextView) findViewById(R.id.get_cash_back_tip);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_get_cash_back;
    }

    @Override
    public void initListeners() {
        //【1】标题栏点击事件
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

        confirmText.setOnClickListener(this);

    }

    @Override
    public void loadData() {
        BundleData data = (BundleData) getIntent()
                .getSerializableExtra(
                        "key_bundle_data");
        // Without the extra, the balance and the notice keep whatever the layout gives them.
        if (data != null) {
            availableCashText.setText(data.getmNoneWithdrew());
            // The notice string takes the card's tail number and the cardholder name, in that
            // order.
            String tip = String.format(getResources().getString(R.string.get_cash_back_notice),data.getTailCardNo(),data.getCardholderName());
            tipText.setText(tip);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == confirmText) {
            // Both dialog button listeners are empty; only a confirmed, non-empty input calls
            // withdraw, and empty input shows a toast instead.
            if (codeSent) {
                DialogHelper.createTextInputBuilder(this, getString(R.string.code_already_send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, new OnStringTransformListener() {

                    @Override
                    public String onInputConfirmed(String charSequence) {
                        if (!TextUtils.isEmpty(charSequence)) {
                            withdraw(charSequence);
                        } else {
                            AppContext.showToast(R.string.me_update_phone_code);
                        }
                        return null;
                    }
                }).show();
            } else {
                initSwipeBack();
            }
        }
    }

    /**
     * 【提现】-发送完验证码，后或者超时后，回到未获取验证码的默认状态
     */
    private void resetState() {
        confirmText.setText(getString(R.string.confirm_get_cash_back));
        codeSent = false;
        // 【1】 移除倒计时
        appContext.stopCountdown();
        timerHandler.removeMessages(101);
    }

    public void withdraw(String code) {
        // A new progress dialog is made for each attempt, and either withdrawal callback dismisses
        // it.
        progressDialog = DialogHelper.createProgressDialog((Context) this, getString(R.string.error_please_wait));
        progressDialog.show();
        // The request sends the login account and the typed code.
        ApiRequests.withdrawDeposit(this, appContext.getLoginAccount(), code, withdrawCallback);
    }

    /**
     * 【获取验证码】-获取接口
     */
    public void initSwipeBack() {
        // Despite its name, this requests the withdrawal verification code for the logged-in
        // user's mobile phone. The handler tag must be set before the request, because onSuccess
        // reads it back to start the countdown.
        codeCallback.setTag(timerHandler);
        ApiRequests.getValidCode(this, VerifyCode.USER_EXTRACTION.getValue(), appContext.getLoginUser().getMobilePhone(), codeCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timerHandler is set in its field initializer, so this check passes for any activity
        // built by its constructor.
        if (timerHandler != null) {
            // 【1】 移除倒计时
            appContext.stopCountdown();
            timerHandler.removeMessages(101);
        }
    }


}
