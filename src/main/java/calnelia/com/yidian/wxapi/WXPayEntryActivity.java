/*
 * Shows a checkout screen for an order passed in the launching intent, lets the user pick a
 * payment channel, hands the payment to PayUtils, and also receives the WeChat SDK's callbacks.
 * Results come back three ways: onResp for WeChat, onActivityResult for the bank plugin and other
 * screens, and a broadcast receiver that reports channel errors or that a channel app was
 * launched. Each way leads to handlePayResult, which may notify the server and then calls
 * showResult; showResult sets resultCode and shows a confirm dialog. Confirming a success runs
 * finishPayFlow, which sets the activity result and navigates. The fields resultCode, payData, the
 * shared progress dialog and the two pending flags carry state between these steps.
 */
package calnelia.com.yidian.wxapi;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.OrderInfo;
import calnelia.com.yidian.bean.PayData;
import calnelia.com.yidian.bean.RecommendInfo;
import calnelia.com.yidian.bean.en.PayType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.global.tencent.WeChatManager;
import calnelia.com.yidian.global.tencent.bean.PayResultCode;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.util.MoneyMath;
import calnelia.com.yidian.util.PayUtils;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Holds the "key_pay_data" extra; its runtime type (PayData, OrderInfo or RecommendInfo)
     * decides the shown price, payId and which PayUtils call submitPay makes. Any other type
     * leaves the price at the default text, and submitPay then does nothing.
     */
    private Object payData;
    private String payId;
    /**
     * Starts at 410 and goes back to 410 in resetPayState. showResult sets 408 for SUCCEED or
     * COMMITED and 409 for ERROR or CANCELED. finishPayFlow hands it to setResult and navigates
     * onward only when it is 408.
     */
    private int resultCode = 410;


    /**
     * WeChat is the default, but no check mark is drawn until selectPayType runs.
     */
    private PayType payType = PayType.WeChat;

    NewActionBar actionBar;
    TextView totalPriceView;
    TextView wechatPayView;
    TextView alipayView;
    View line1View;
    TextView walletView;
    TextView oneNetWorkView;
    View line2View;
    TextView commitView;

    private ProgressDialog progressDialog;

    private AlertDialog payResultDialog;

    private IWXAPI wxApi;
    /**
     * Set by the "paying" broadcasts when a channel app is launched. The next onResume, when the
     * user returns, clears the flag and resets state so the loading dialog does not stay up if no
     * result arrives.
     */
    private boolean resumeWxPending = false;

    private boolean resumeAlipayPending = false;

    private BroadcastReceiver payResultReceiver;

    private boolean fromDetailPage = false;

    /**
     * Handles message 2088, posted 10 seconds after showLoadingAndStartTimeout. It closes nothing:
     * it only makes the loading and result dialogs cancelable so the user can leave them, and it
     * shows a network toast when offline.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2088) {
                if (!DeviceUtils.isNetworkAvailable(appContext)) {
                    AppContext.showToast(R.string.error_network_get_data);
                }

                if (progressDialog != null) {
                    progressDialog.setCancelable(true);
                }

                if (payResultDialog != null) {
                    payResultDialog.setCancelable(true);
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay;
    }


    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.pay_actionbar);

        totalPriceView = (TextView) findViewById(R.id.pay_total);
        wechatPayView = (TextView) findViewById(R.id.pay_wechat);
        alipayView = (TextView) findViewById(R.id.pay_alian);
        line1View = findViewById(R.id.pay_line);
        walletView = (TextView) findViewById(R.id.pay_wallet);
        oneNetWorkView = (TextView) findViewById(R.id.pay_one_net_work);
        line2View = findViewById(R.id.pay_line_2);
        commitView = (TextView) findViewById(R.id.pay_commit);

    }


    @Override
    public void initListeners() {
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View view) {

            }

            @Override
            public void onCenterImgClick(View view) {

            }

            @Override
            public void onRightBtnClick(View view) {
            }

            @Override
            public void onTitleClick(View view) {
            }

            @Override
            public void onSubTitleClick(View view) {
            }

            @Override
            public void onReturnClick(View view) {

                // From the action bar's return button, a RecommendInfo payment goes back to its
                // party detail screen.
                if (payData != null && payData instanceof RecommendInfo) {

                    ActivityNavigator.openPartyDetail(WXPayEntryActivity.this, ((RecommendInfo) payData).getPartyId());
                    finish();

                } else {

                    if (fromDetailPage) {
                        onBackPressed();
                    } else {
                        // The else branch runs only when fromDetailPage is false, so order details
                        // open from appContext's recommend id with false passed along.
                        ActivityNavigator.openOrderDetails(WXPayEntryActivity.this, null, String.valueOf(appContext.getRecommendId()), fromDetailPage);
                        finish();
                    }
                }
            }
        });

        // The WeChat API, the receiver and the price are set up only when the extra is present.
        // onNewIntent dereferences wxApi, so it relies on this branch having run.
        if (getIntent().getSerializableExtra("key_pay_data") != null) {

            payData = getIntent().getSerializableExtra("key_pay_data");
            fromDetailPage = getIntent().getBooleanExtra("key_pay_from_detail_page", false);
            initWxApi();
            registerPayReceiver();
            refreshPriceText();
        }

        // The wallet option and its divider are made visible for every payload.
        walletView.setVisibility(View.VISIBLE);
        line1View.setVisibility(View.VISIBLE);

        wechatPayView.setOnClickListener(this);
        alipayView.setOnClickListener(this);
        walletView.setOnClickListener(this);
        commitView.setOnClickListener(this);
        oneNetWorkView.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }


    @Override
    public void onBackPressed() {
        // Back always goes through finishPayFlow, so a successful payment still leads to the
        // detail screen. It sets the result before the activity finishes, so the caller gets it.
        finishPayFlow();
        super.onBackPressed();
    }

    //*************************************************************  view refresh


    private void refreshPriceText() {

        // A missing payload shows an error toast and closes the screen.
        if (payData == null) {
            AppContext.showToast(R.string.pay_error);
            finish();
        }

        // Default text, kept only when payData is none of the three handled types.
        String price = getString(R.string.hint_money) + "0";

        if (payData instanceof PayData) {

            PayData data = (PayData) payData;
            // PayData carries one amount, which is formatted directly; the other two types pass
            // both total and discount price to MoneyMath.
            price = MoneyMath.formatCents(data.getAmount());
            // payId is what finishPayFlow later passes to openOrderDetails; for PayData it is the
            // recommend id, for the others the object's own id.
            payId = data.getRecommendId();

        } else if (payData instanceof OrderInfo) {

            OrderInfo OrderInfo = (OrderInfo) payData;
            price = MoneyMath.formatCentsDifference(OrderInfo.getTotalPrice(), OrderInfo.getDiscountPrice());
            payId = OrderInfo.getId();

        } else if (payData instanceof RecommendInfo) {

            RecommendInfo recommendInfo = (RecommendInfo) payData;
            price = MoneyMath.formatCentsDifference(recommendInfo.getTotalPrice(), recommendInfo.getDiscountPrice());
            payId = recommendInfo.getId();
        }

        totalPriceView.setText("￥" + price);
    }

    private void dismissPayDialog() {

        if (payResultDialog != null && payResultDialog.isShowing())
            payResultDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Either flag means the user returned from the channel app; resetPayState then hides the
        // loading dialog unless a success (408) was already recorded.
        if (resumeWxPending) {
            resumeWxPending = false;
            resetPayState();
        }

        if (resumeAlipayPending) {
            resumeAlipayPending = false;
            resetPayState();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The WeChat SDK delivers payment results as new intents to this activity; handleIntent
        // parses them and calls back onResp.
        wxApi.handleIntent(intent, this);
    }

    //**************************************************************************************** onclick

    @Override
    public void onClick(View v) {

        // A click on oneNetWorkView is ignored, so the other four click targets are the only ones
        // that act.
        if (v == wechatPayView)
            selectPayType(PayType.WeChat);
        else if (v == alipayView)
            selectPayType(PayType.Alian);
        else if (v == walletView)
            selectPayType(PayType.Wallet);
        else if (v == oneNetWorkView) {
            // this option cannot be selected
        }
        else if (v == commitView)
            submitPay();
    }

    //****************************************************************************************   submit pay

    private void submitPay() {

        // The install check runs before any loading dialog is shown, so a missing WeChat client
        // just returns with a toast.
        if (payType == PayType.WeChat && !checkWxInstalled()) {
            return;
        }

        // Wallet needs appContext.isWalletOpened() to be true. Otherwise only a hint dialog is shown.
        if (payType == PayType.Wallet && !appContext.isWalletOpened()) {
            showHint(getString(R.string.wallet_no_open_hint));
            return;
        }

        // Each branch shows loading first, then passes the shared dialog from initSwipeBack to
        // PayUtils. For Wallet no dialog is shown, yet the same instance is still passed.
        if (payData instanceof PayData) {

            showLoadingAndStartTimeout();
            PayUtils.payWithPayData(this, payType, (PayData) payData, initSwipeBack());

        } else if (payData instanceof OrderInfo) {

            showLoadingAndStartTimeout();
            PayUtils.payWithOrderInfo(this, payType, (OrderInfo) payData, initSwipeBack());

        } else if (payData instanceof RecommendInfo) {

            showLoadingAndStartTimeout();
            PayUtils.payWithRecommendInfo(this, payType, (RecommendInfo) payData, initSwipeBack());
        }


    }

    private void selectPayType(PayType payType) {

        // Removes the right-hand check from all four options while keeping each left icon, so
        // after the switch only the chosen option shows a check.
        wechatPayView.setCompoundDrawables(wechatPayView.getCompoundDrawables()[0], null, null, null);
        alipayView.setCompoundDrawables(alipayView.getCompoundDrawables()[0], null, null, null);
        walletView.setCompoundDrawables(walletView.getCompoundDrawables()[0], null, null, null);
        oneNetWorkView.setCompoundDrawables(oneNetWorkView.getCompoundDrawables()[0], null, null, null);
        Drawable check;
        // Context.getDrawable(int) exists only from API 21; older versions go through
        // ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            check = getDrawable(R.drawable.icon_check_tag_black);
        } else {
            check = ContextCompat.getDrawable(this, R.drawable.icon_check_tag_black);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
        // check mark would have zero size.
        check.setBounds(0, 0, check.getIntrinsicWidth(), check.getIntrinsicHeight());

        switch (payType) {
            case WeChat:
                this.payType = PayType.WeChat;
                wechatPayView.setCompoundDrawables(wechatPayView.getCompoundDrawables()[0], null, check, null);
                break;
            case Alian:
                this.payType = PayType.Alian;
                alipayView.setCompoundDrawables(alipayView.getCompoundDrawables()[0], null, check, null);
                break;
            case Wallet:
                this.payType = PayType.Wallet;
                walletView.setCompoundDrawables(walletView.getCompoundDrawables()[0], null, check, null);

                AppContext.getInstance();
                // Wallet and OneNetWork both write payment mode "00" into the payload; choosing
                // WeChat or Alian afterwards does not undo it.
                setDefaultPaymentMode();

                break;
            case OneNetWork:
                this.payType = PayType.OneNetWork;
                setDefaultPaymentMode();
                oneNetWorkView.setCompoundDrawables(oneNetWorkView.getCompoundDrawables()[0], null, check, null);
                break;
        }
    }

    private void setDefaultPaymentMode() {

        // Changes the payload object itself, so the later PayUtils call in submitPay sends the new
        // mode.
        if (payData instanceof PayData) {

            ((PayData) payData).setPaymentMode("00");
        } else if (payData instanceof OrderInfo) {

            ((OrderInfo) payData).setPaymentMode("00");
        } else if (payData instanceof RecommendInfo) {

            ((RecommendInfo) payData).setPaymentMode("00");
        }
    }

    //************************************************************************************************   pay callback

    private void registerPayReceiver() {

        // The two error actions reset state at once, while the two "paying" actions only set a
        // flag that onResume consumes.
        payResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equalsIgnoreCase("BC_ALIANPAY_APK_ERROR")) {

                    resetPayState();

                } else if (intent.getAction().equalsIgnoreCase("BC_WXPAY_APK_ERROR")) {

                    resetPayState();
                } else if (intent.getAction().equalsIgnoreCase("BC_WXPAYING")) {
                    resumeWxPending = true;
                } else if (intent.getAction().equalsIgnoreCase("BC_ALIANPAYING")) {
                    resumeAlipayPending = true;
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("BC_ALIANPAY_APK_ERROR");
        filter.addAction("BC_WXPAY_APK_ERROR");
        filter.addAction("BC_WXPAYING");
        filter.addAction("BC_ALIANPAYING");
        // Registered only when a payload was supplied; onDestroy unregisters it only if it was
        // created.
        registerReceiver(payResultReceiver, filter);
    }


    //********************************************************************************************* wechat pay

    private void initWxApi() {
        // Passing the launch intent to handleIntent lets a WeChat result that started this
        // activity reach onResp.
        wxApi = WXAPIFactory.createWXAPI(this, WeChatManager.APP_ID);
        wxApi.handleIntent(getIntent(), this);
    }


    private boolean checkWxInstalled() {
        boolean result = true;
        // A separate instance with signature checking on is registered before isWXAppInstalled is
        // asked; if WeChat is missing, a toast is shown and false is returned.
        IWXAPI api = WXAPIFactory.createWXAPI(this, WeChatManager.APP_ID, true);
        api.registerApp(WeChatManager.APP_ID);
        if (!api.isWXAppInstalled()) {
            AppContext.showToast("抱歉，您尚未安装微信客户端，无法使用微信支付");
            result = false;
        }
        return result;
    }

    //**************************************************************************************  finish pay flow

    private void finishPayFlow() {

        // The result is set before any finish, so the caller receives the current resultCode.
        setResult(resultCode);

        // Only a success with a payload that did not come from the detail page navigates: to party
        // detail for RecommendInfo, otherwise to order details by payId. The 409 and 410 cases,
        // and every case from the detail page, just finish.
        if (resultCode == 408 && !fromDetailPage) {

            if (payData instanceof RecommendInfo) {
                ActivityNavigator.openPartyDetail(WXPayEntryActivity.this, ((RecommendInfo) payData).getPartyId());
                finish();

            } else {
                ActivityNavigator.openOrderDetails((Context) this, (OrderInfo) null, payId);
                finish();
            }

        } else {
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 401: result 402 or 403 both re-pay the returned PayData through Alian; any other
        // result only hides the loading dialog.
        if (requestCode == 401) {

            if (resultCode == 402) {

                PayData payData = (PayData) data.getSerializableExtra("key_bundle_data");
                PayUtils.payWithPayData(this, PayType.Alian, payData, initSwipeBack());

            } else if (resultCode == 403) {

                PayData payData = (PayData) data.getSerializableExtra("key_bundle_data");
                PayUtils.payWithPayData(this, PayType.Alian, payData, initSwipeBack());

            } else {

                dismissLoading();
            }

        } else if (PayUtils.REQUEST_BANK_PLUGIN == requestCode) {

            // The bank plugin's data is turned into a PayResultCode by PayUtils and takes the same
            // path as WeChat results; the pending pay is cleared afterwards.
            PayResultCode result = PayUtils.handlePayActivityResult(this, requestCode, data, initSwipeBack());
            handlePayResult(result);
            PayUtils.clearPendingPay();

        } else if (requestCode == 432) {


            // Requests 432 and 445 finish with 408 on RESULT_OK without showing a result dialog;
            // other results leave the screen open.
            if (resultCode == RESULT_OK) {

                setResult(408);
                finish();

            }

        } else if (requestCode == 445) {


            if (resultCode == RESULT_OK) {

                setResult(408);
                finish();

            }

        }

    }

    //***************************************************************************************** reset pay  state

    private void resetPayState() {

        // A recorded success is never overwritten, so a late reset from onResume, a broadcast or
        // onDestroy cannot turn 408 back into 410.
        if (!(resultCode == 408)) {
            resultCode = 410;
            dismissLoading();
        }
    }


    //********************************************************************************************* loading 

    private void showLoadingAndStartTimeout() {

        // Wallet payments get neither the loading dialog nor the timeout.
        if (payType != PayType.Wallet) {

            initSwipeBack().show();
            // 10 * 1000 = 10000 ms before message 2088 makes the dialogs cancelable.
            timeoutHandler.sendEmptyMessageDelayed(2088, 10 * 1000);
        }
    }

    private void dismissLoading() {

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public ProgressDialog initSwipeBack() {
        // Creates one non-cancelable progress dialog on first use and returns that same instance
        // on every later call, so showing, dismissing and the timeout all act on it.
        if (progressDialog == null) {
            progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
            progressDialog.setCancelable(false);
        }
        return progressDialog;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets state and closes both dialogs as the activity is destroyed, then unregisters the
        // receiver if one was registered.
        resetPayState();
        dismissLoading();
        dismissPayDialog();
        if (payResultReceiver != null)
            unregisterReceiver(payResultReceiver);
    }

    //***************************************************************************************  微信 类

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {

        // A PayResp, or any response whose type is 5, goes to handleResp; other responses are
        // ignored.
        if (resp instanceof PayResp) {

            handleResp(resp);

        } else if (resp.getType() == 5) {

            handleResp(resp);
        }
    }

    public void handleResp(BaseResp resp) {
        if (resp != null) {
            // The SDK's errCode is mapped by PayResultCode.getCode; a null response is treated as
            // ERROR.
            handlePayResult(PayResultCode.getCode(resp.errCode));
        } else {
            handlePayResult(PayResultCode.ERROR);
        }
    }

    // **************************************************************************************** 发送支付状态

    private void showResult(final PayResultCode result) {

        // Stays 0 for a value outside the four cases, which leaves resultCode unchanged and shows
        // no dialog.
        int confirmMsg = 0;

        switch (result) {
            case SUCCEED:
                resultCode = 408;
                confirmMsg = R.string.pay_succeed;
                break;
            case COMMITED:
                resultCode = 408;
                confirmMsg = R.string.pay_commited_confirm;
                break;
            case ERROR:
                resultCode = 409;
                confirmMsg = R.string.pay_error;
                break;
            case CANCELED:
                resultCode = 409;
                confirmMsg = R.string.pay_cancelled;
                break;
        }

        if (confirmMsg != 0) {
            dismissLoading();
            payResultDialog = DialogHelper.createConfirmBuilder(this, getString(confirmMsg), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only a success or a commit leads to finishPayFlow. After an error or a
                    // cancel the button just closes the dialog, leaving the user on this screen
                    // with resultCode 409 to try again.
                    if (result == PayResultCode.SUCCEED
                            || result == PayResultCode.COMMITED) {
                        finishPayFlow();
                    }
                }
            }).show();
            // Not cancelable, so the user has to press the button; the timeout handler may make it
            // cancelable later.
            payResultDialog.setCancelable(false);
        }
    }

    private void handlePayResult(final PayResultCode result) {

        // The server is notified only for SUCCEED or COMMITED, and only when appContext holds a
        // PayData. That object is appContext's, not this activity's payData field.
        if ((result == PayResultCode.SUCCEED
                || result == PayResultCode.COMMITED)
                && appContext.getPayData() != null) {

            PayData payData = appContext.getPayData();
            String id = payData.getRecommendId();
            String code = payData.getRecommendCode();
            // The pay type's numeric value is sent as a string.
            int payType = payData.getPayType().getValue();

            ApiRequests.notifyServerPaying(this, appContext.getLoginAccount(), id, code, String.valueOf(payType), new BaseRequest() {

                // Success and failure of the notification both call showResult with the same
                // result, so a failed notification does not change what the user sees.
                @Override
                public void onFailure(Object obj) {
                    LogUtils.logError("通知服务器付款中，失败");
                    showResult(result);
                }

                @Override
                public void onSuccess(String data) {
                    LogUtils.logError("通知服务器付款中，成功");
                    showResult(result);
                }
            });

        } else {
            showResult(result);
        }
    }


    /**
     * Shows a message with a button that only closes the dialog; submitPay uses it for the wallet
     * hint.
     */
    private void showHint(String hint) {

        DialogHelper.createConfirmBuilder(this, hint, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }
}
