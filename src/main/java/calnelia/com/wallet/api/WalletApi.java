package calnelia.com.wallet.api;

import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.Urls;
import calnelia.com.yidian.global.ApiRequests;

import java.util.HashMap;
import java.util.Map;

/**
 * The wallet service's calls. They go through ApiRequests.sendRequest, so they are signed and
 * answered like every other API call.
 */
public class WalletApi {

    private static final String WALLET_URL = Urls.BASE_URL + Urls.VERSION + "/wallet";

    /**
     * Wallet of the user: accountName, accountMobile, identityCard, accountPrice; fails when
     * there is none.
     */
    public static void getAccountInfo(String userId, WalletCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        send(WALLET_URL + "/getAccountInfo.d", params, callBack);
    }

    /**
     * Sends an SMS code to the phone; true once the request is on its way.
     */
    public static boolean getVerifyCode(String phone, WalletCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", phone);
        send(WALLET_URL + "/getVerifyCode.d", params, callBack);
        return true;
    }

    /**
     * type "00": has this id card a wallet; "01": is it authorised for this user.
     */
    public static void checkAuthorisation(String type, String userId, String idCard, WalletCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("userId", userId);
        params.put("identityCard", idCard);
        send(WALLET_URL + "/checkAuthorisation.d", params, callBack);
    }

    /**
     * Binds the wallet of an id card to the user.
     */
    public static void authoriseWallet(String walletId, String walletName, String userId, String phone,
                                       String phoneCode, String password, WalletCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("identityCard", walletId);
        params.put("accountName", walletName);
        params.put("userId", userId);
        params.put("mobilePhone", phone);
        params.put("captcha", phoneCode);
        params.put("payPassword", password);
        send(WALLET_URL + "/authoriseWallet.d", params, callBack);
    }

    /**
     * Opens a wallet with a pay code.
     */
    public static void createAccount(String walletName, String userId, String walletId, String phone,
                                     String phoneCode, String payCode, WalletCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("accountName", walletName);
        params.put("userId", userId);
        params.put("identityCard", walletId);
        params.put("mobilePhone", phone);
        params.put("captcha", phoneCode);
        params.put("payPassword", payCode);
        send(WALLET_URL + "/createAccount.d", params, callBack);
    }

    /**
     * Pays an order from the balance; the answer is a WalletInfo with success and tradePrice.
     */
    public static void paymentTo(String userId, String amount, String consumeOrderId, String recommendId,
                                 String paymentMode, String payPassword, WalletCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("amount", amount);
        params.put("consumeOrderId", consumeOrderId);
        params.put("recommendId", recommendId);
        params.put("paymentMode", paymentMode);
        params.put("payPassword", payPassword);
        send(WALLET_URL + "/paymentTo.d", params, callBack);
    }

    /**
     * Sets a new pay password after an SMS check.
     */
    public static void resetPassword(String token, String userId, String walletId, String payData,
                                     String walletKey, String code, WalletCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("userId", userId);
        params.put("identityCard", walletId);
        params.put("payData", payData);
        params.put("walletKey", walletKey);
        params.put("captcha", code);
        send(WALLET_URL + "/resetPassword.d", params, callBack);
    }

    /**
     * Changes the pay password.
     */
    public static void updatePassword(String token, String payData, String walletKey, String code,
                                      WalletCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("payData", payData);
        params.put("walletKey", walletKey);
        params.put("captcha", code);
        send(WALLET_URL + "/updatePassword.d", params, callBack);
    }

    /**
     * Tops up with a redeem code; the answer is a WalletInfo with success, retMsg and tradePrice.
     */
    public static void captchaTopUp(String token, String code, WalletCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("redeemCode", code);
        send(WALLET_URL + "/captchaTopUp.d", params, callBack);
    }

    /**
     * Parameters of a bank web-page top-up; the answer's paymentURL is the page to open.
     */
    public static void getPaymentParamByYWT(String userId, String paymentMode, String consumeOrderId,
                                            String billNo, String orderAmt, String tradeId, String baseUrl,
                                            String query, WalletCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("paymentMode", paymentMode);
        params.put("consumeOrderId", consumeOrderId);
        params.put("billNo", billNo);
        params.put("amount", orderAmt);
        params.put("tradeId", tradeId);
        params.put("returnURL", baseUrl + query);
        send(WALLET_URL + "/getPaymentParamByYWT.d", params, callBack);
    }

    /**
     * Yuan with two decimals: 12.3 gives "12.30" (WalletPayActivity passes MoneyMath.centsValue of its cents).
     */
    public static String getOriginalPrice(double yuan) {
        return String.format("%.2f", yuan);
    }

    private static void send(String url, Map<String, Object> params, final WalletCallBack callBack) {
        BaseRequest request = new BaseRequest() {
            @Override
            public void onSuccess(String result) {
                callBack.onSucceed(result);
            }

            @Override
            public void onFailure(Object error) {
                callBack.onFailed(error);
            }
        };
        request.setShowError(callBack.isNeedShowToastWhenFailed());
        ApiRequests.sendRequest(url, params, request);
    }
}
