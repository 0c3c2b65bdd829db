/*
 * Turns an order or a recommendation into a PayData, stores it in AppContext as the pending pay
 * and starts the channel its PayType selects. The WeChat and bank-card channels first make a
 * server request and then hand over to an outside app, reporting through broadcasts. The wallet
 * channel opens a screen of the app at once, and the bank-page channel asks the wallet service for
 * a payment URL and opens it in a web view. The progress dialog passed in is dismissed on the
 * paths that fail a request or open an app screen; paths that end in a broadcast leave it showing.
 * Once the plug-in returns, handlePayActivityResult maps its reply to a PayResultCode, and
 * clearPendingPay drops the stored PayData.
 */
package calnelia.com.yidian.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import calnelia.com.wallet.api.WalletApi;
import calnelia.com.wallet.api.WalletCallBack;
import calnelia.com.wallet.bean.WalletInfo;
import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.OrderInfo;
import calnelia.com.yidian.bean.PayData;
import calnelia.com.yidian.bean.RecommendInfo;
import calnelia.com.yidian.bean.en.PayType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.global.tencent.WeChatManager;
import calnelia.com.yidian.global.tencent.bean.PayResultCode;
import calnelia.com.yidian.ui.AppContext;

/**
 * Starts the payment WXPayEntryActivity asked for: WeChat pay, the bank-card plug-in (result
 * under 1356), the wallet pay screen (432) or the bank web page (445). The pay in progress is
 * kept as AppContext's PayData; WXPayEntryActivity hears of its progress by broadcast.
 */
public class PayUtils {

    /**
     * startBankPlugin passes this request code to startActivityForResult, and
     * handlePayActivityResult accepts only this code; a result under any other code counts as
     * canceled.
     */
    public static final int REQUEST_BANK_PLUGIN = 1356;

    // the bank-card plug-in app, started with the transaction number and mode "00"
    private static final String BANK_PLUGIN_PACKAGE = "com.unionpay.uppay";
    /**
     * The explicit package and class make the intent reach that one app; startBankPlugin checks
     * that it resolves before starting it.
     */
    private static final String BANK_PLUGIN_ACTIVITY = "com.unionpay.uppay.PayActivity";

    public static void payWithOrderInfo(Activity activity, PayType payType, OrderInfo orderInfo, ProgressDialog dialog) {
        PayData payData = new PayData();
        payData.setRecommendId(orderInfo.getId());
        payData.setRecommendCode(orderInfo.getCode());
        payData.setPaymentMode(orderInfo.getPaymentMode());
        // The amount charged is the price after discount: a total of 500 with a discount of 20
        // gives 480.
        payData.setAmount(orderInfo.getTotalPrice() - orderInfo.getDiscountPrice());
        payWithPayData(activity, payType, payData, dialog);
    }

    /**
     * Builds the same PayData fields from a recommendation instead of an order.
     */
    public static void payWithRecommendInfo(Activity activity, PayType payType, RecommendInfo recommendInfo, ProgressDialog dialog) {
        PayData payData = new PayData();
        payData.setRecommendId(recommendInfo.getId());
        payData.setRecommendCode(recommendInfo.getCode());
        payData.setPaymentMode(recommendInfo.getPaymentMode());
        payData.setAmount(recommendInfo.getTotalPrice() - recommendInfo.getDiscountPrice());
        payWithPayData(activity, payType, payData, dialog);
    }

    public static void payWithPayData(Activity activity, PayType payType, PayData payData, ProgressDialog dialog) {
        payData.setPayType(payType);
        // The PayData is stored before any channel starts, so it is held in AppContext while the
        // pay runs, until clearPendingPay removes it.
        AppContext.getInstance().setPayData(payData);
        switch (payType) {
            case WeChat:
                payWithWeChat(activity, payData, dialog);
                break;
            case Alian:
                payWithBankCard(activity, payData, dialog);
                break;
            case Wallet:
                // No request is awaited on the wallet path, so the dialog closes before the wallet
                // pay screen opens with the PayData.
                dialog.dismiss();
                ActivityNavigator.openWalletPay(activity, payData);
                break;
            case OneNetWork:
                payWithBankPage(activity, payData, dialog);
                break;
        }
    }

    /**
     * The result of the bank-card plug-in: "success", "cancel" or a failure.
     */
    public static PayResultCode handlePayActivityResult(Activity activity, int requestCode, Intent data, ProgressDialog dialog) {
        // The dialog closes first, whatever the result turns out to be.
        dialog.dismiss();
        // A missing result Intent or missing extras counts as canceled, not as an error.
        if (requestCode != REQUEST_BANK_PLUGIN || data == null || data.getExtras() == null) {
            return PayResultCode.CANCELED;
        }
        // The match ignores case; any other value, null included, becomes ERROR: "fail" gives
        // ERROR and "Success" gives SUCCEED.
        String result = data.getExtras().getString("pay_result");
        if ("success".equalsIgnoreCase(result)) {
            return PayResultCode.SUCCEED;
        } else if ("cancel".equalsIgnoreCase(result)) {
            return PayResultCode.CANCELED;
        }
        return PayResultCode.ERROR;
    }

    public static void clearPendingPay() {
        // Drops the PayData that payWithPayData stored.
        AppContext.getInstance().setPayData(null);
    }

    // WeChat: the server makes the prepay order, WeChat pays it and answers WXPayEntryActivity.onResp.
    private static void payWithWeChat(final Activity activity, PayData payData, final ProgressDialog dialog) {
        // The app is registered under the same app id before the install check and the request.
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, WeChatManager.APP_ID, true);
        api.registerApp(WeChatManager.APP_ID);
        // Without the WeChat app installed, an error broadcast is sent and no server request is
        // made.
        if (!api.isWXAppInstalled()) {
            activity.sendBroadcast(new Intent("BC_WXPAY_APK_ERROR"));
            return;
        }
        // The server creates the prepay order from the login account and the recommend id and
        // code, and its reply fills the PayReq.
        ApiRequests.zfGetOrder(activity, AppContext.getInstance().getLoginAccount(), payData.getRecommendId(),
                payData.getRecommendCode(), new BaseRequest() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            PayReq req = new PayReq();
                            // getString throws when a key is missing, so an incomplete reply lands
                            // in the catch just as unreadable JSON does.
                            req.appId = json.getString("appid");
                            req.partnerId = json.getString("partnerid");
                            req.prepayId = json.getString("prepayid");
                            req.nonceStr = json.getString("noncestr");
                            req.timeStamp = json.getString("timestamp");
                            req.packageValue = json.getString("package");
                            req.sign = json.getString("sign");
                            // sendReq reports whether the request was handed to WeChat; either way
                            // the outcome goes out as a broadcast and the dialog is left showing.
                            if (api.sendReq(req)) {
                                activity.sendBroadcast(new Intent("BC_WXPAYING"));
                            } else {
                                activity.sendBroadcast(new Intent("BC_WXPAY_APK_ERROR"));
                            }
                        } catch (Exception e) {
                            LogUtils.logError("wechat prepay data unreadable");
                            dialog.dismiss();
                            AppContext.showToast(activity.getString(R.string.pay_error));
                        }
                    }

                    @Override
                    public void onFailure(Object error) {
                        // A failed request only closes the dialog; no broadcast or message is
                        // sent.
                        dialog.dismiss();
                    }
                });
    }

    // Bank card: needs a bound phone, then a bound card; the binding screens send the pay back (401).
    private static void payWithBankCard(final Activity activity, final PayData payData, final ProgressDialog dialog) {
        AppContext appContext = AppContext.getInstance();
        // With no logged-in user or an empty phone, the phone-binding screen receives the PayData,
        // and the card check never runs.
        if (appContext.getLoginUser() == null || android.text.TextUtils.isEmpty(appContext.getLoginUser().getMobilePhone())) {
            dialog.dismiss();
            ActivityNavigator.openBindingPhone(activity, payData);
            return;
        }
        ApiRequests.getAccountBankcard(appContext.getLoginAccount(), new BaseRequest() {
            @Override
            public void onSuccess(String result) {
                // cards stays null when the reply can't be read, so that case takes the same path
                // as an empty card list.
                JSONArray cards = null;
                try {
                    cards = new JSONObject(result).getJSONArray("abcs");
                } catch (Exception e) {
                    LogUtils.logError("bank cards unreadable");
                }
                if (cards == null || cards.length() == 0) {
                    dialog.dismiss();
                    // With no bound card, the card-binding screen opens under 401 and carries the
                    // PayData.
                    ActivityNavigator.openBindingBankCard(activity, 401, payData);
                } else {
                    // With at least one card the plug-in starts directly; the dialog is not
                    // dismissed on this path.
                    startBankPlugin(activity, payData);
                }
            }

            @Override
            public void onFailure(Object error) {
                dialog.dismiss();
            }
        });
    }

    private static void startBankPlugin(Activity activity, PayData payData) {
        Intent intent = new Intent();
        intent.setClassName(BANK_PLUGIN_PACKAGE, BANK_PLUGIN_ACTIVITY);
        // The plug-in receives the recommend code as its "tn" extra.
        intent.putExtra("tn", payData.getRecommendCode());
        intent.putExtra("paymentMode", "00");
        // resolveActivity gives null when no installed app has that activity, so an error
        // broadcast is sent instead of starting it.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            activity.sendBroadcast(new Intent("BC_ALIANPAY_APK_ERROR"));
            return;
        }
        // The broadcast goes out before the start; the plug-in's reply returns to the activity's
        // onActivityResult under REQUEST_BANK_PLUGIN.
        activity.sendBroadcast(new Intent("BC_ALIANPAYING"));
        activity.startActivityForResult(intent, REQUEST_BANK_PLUGIN);
    }

    // Bank web page: the wallet service gives the page, whose result comes back under 445.
    private static void payWithBankPage(final Activity activity, PayData payData, final ProgressDialog dialog) {
        // The amount is formatted by MoneyMath.formatCents, and the current time in the last
        // string makes it differ on every call.
        WalletApi.getPaymentParamByYWT(AppContext.getInstance().getLoginAccount(), "00", payData.getRecommendId(), null,
                MoneyMath.formatCents(payData.getAmount()), null, "http://wallet.example/",
                "?time=" + System.currentTimeMillis(), new WalletCallBack() {
                    @Override
                    public void onSucceed(String json) {
                        dialog.dismiss();
                        // Gson reads the reply into WalletInfo, whose payment URL opens in the web
                        // view under the bank-page title.
                        WalletInfo info = new Gson().fromJson(json, WalletInfo.class);
                        ActivityNavigator.openWebViewOneNetWork(activity, info.getPaymentURL(),
                                activity.getString(R.string.wallet_one_net_work_title));
                    }

                    @Override
                    public void onFailed(Object error) {
                        // A failed request only closes the dialog.
                        dialog.dismiss();
                    }
                });
    }
}
