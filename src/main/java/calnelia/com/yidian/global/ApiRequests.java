package calnelia.com.yidian.global;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.security.jni.NativeCrypto;
import com.security.jni.TerminalEncoder;
import com.tencent.bugly.crashreport.CrashReport;

import crypto.Base64Util;
import crypto.SignUtil;
import calnelia.com.yidian.R;
import calnelia.com.yidian.base.ResponseCallback;
import calnelia.com.yidian.base.UploadCallback;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.CheckOutData;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.RecommendData;
import calnelia.com.yidian.bean.ReqJson;
import calnelia.com.yidian.bean.Urls;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.OutType;
import calnelia.com.yidian.bean.en.PartyType;
import calnelia.com.yidian.bean.en.RegType;
import calnelia.com.yidian.bean.en.VerifyCode;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.HttpUtils;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.ui.AppContext;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * API Requests
 */
public class ApiRequests {

    /**
     * 上报自定义信息到bugly.
     * @see CrashReport#postCatchedException(Throwable)
     */
    public static void reportToBugly(String customInfo) {
        LogUtils.logError("upload custom info to bugly：\n" + customInfo);
        // The user scene tag is 11020 only while the report is posted and is set to 11040
        // afterwards, so later crash reports carry 11040. Keep the three calls in this order.
        CrashReport.setUserSceneTag(AppContext.getInstance(), 11020);
        // Wrapping the text in a Throwable lets it be posted as a caught exception without any
        // real error.
        CrashReport.postCatchedException(new Throwable(customInfo));
        CrashReport.setUserSceneTag(AppContext.getInstance(), 11040);
    }

    /**
     * 加密密码。
     *
     * @param context  上下文对象。
     * @param password 密码。
     * @return encoded password.
     */
    private static String encryptPassword(Context context, String password) {
        // The result is null when NativeCrypto throws and can be empty from the encoder itself.
        // Callers test it with TextUtils.isEmpty, which treats both as failure.
        String encodePwd = null;
        try {
            NativeCrypto jniCallback = NativeCrypto.getInstance(context);
            encodePwd = jniCallback.encodePassword(password);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError(AppContext.getInstance().getString(R.string.error_password_encode_error));
        }
        // This check also runs after an exception, so a thrown error logs the message twice.
        if (TextUtils.isEmpty(encodePwd)) {
            LogUtils.logError(AppContext.getInstance().getString(R.string.error_password_encode_error));
        }
        return encodePwd;
    }

    /**
     * 合并Url参数
     *
     * @param params 请求参数
     * @return http字符串参数
     */
    private static String buildQueryString(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        String result = "";
        // A null or empty map gives "".
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                sb.append(key + "=" + params.get(key) + "&");
            }
            result = sb.toString();
            if (!TextUtils.isEmpty(result)) {
                // Drops the trailing "&" left by the loop: {a=1, b=2} builds "a=1&b=2&" and
                // returns "a=1&b=2". Keys follow the map's iteration order, values are not
                // URL-encoded, and a null value shows as "null".
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }

    /**
     * request retry
     */
    public static void retryRequest(Object object) {
        // A null object, or one that is neither a BaseRequest nor an UploadCallback, is ignored
        // without a log.
        if (object != null) {
            if (object instanceof BaseRequest) {
                BaseRequest callback = (BaseRequest) object;
                // Retries are allowed only while the request id is below 3, and each retry raises
                // it by one. An id of 0 therefore allows three resends (0→1, 1→2, 2→3) before the
                // limit is logged.
                if (!TextUtils.isEmpty(callback.getUrl()) && callback.getRequestId() < 3) {
                    callback.setRequestId(callback.getRequestId() + 1);
                    LogUtils.logError("正在发起旧请求:" + callback.getUrl() + "第" + (callback.getRequestId() + 1) + "次");
                    // Resending goes through sendRequest, so the stored params are encoded again
                    // with a new timestamp and signature.
                    sendRequest(callback.getUrl(), callback.getParams(), callback);
                } else {
                    LogUtils.logError("超过重试次数或者Url为空");
                }
            } else if (object instanceof UploadCallback) {
                UploadCallback callback = (UploadCallback) object;
                // Upload callbacks are passed to AppContext; the retry limit above is not applied
                // to them here.
                AppContext.getInstance().uploadPhoto(callback);
            }
        }
    }

    /**
     * 获取七牛token。
     *
     * @param callback 回调。
     */
    public static void getQnToken(BaseRequest callback) {
        // Null params are encoded as "{}", so this request is still signed.
        sendRequest(Urls.GET_QN_TOKEN, null, callback);
    }

    /**
     * 发送Api请求。
     *
     * @param url      请求Url
     * @param params   请求参数。
     * @param callback 响应回调。
     */
    public static void sendRequest(String url, Map<String, Object> params, BaseRequest callback) {
        // With no network only a toast is shown. Nothing is posted and the callback is never
        // invoked, so callers waiting on it get no response.
        if (!DeviceUtils.isNetworkAvailable(AppContext.getInstance())) {
            AppContext.showToast(AppContext.getInstance().getString(R.string.error_network_get_data));
        } else {
            // The null check comes after the network test, so a null callback with no network
            // still shows the toast.
            if (callback == null) {
                LogUtils.logError("callback is null");
                return;
            }
            // The URL is stored on the callback before encoding. retryRequest needs it to be
            // non-empty before it will resend.
            callback.setUrl(url);
            String encodeParams = encodeParams(params);
            // This query string is built only for the debug log below; the body actually posted is
            // the output of encodeParams.
            String urlParams = buildQueryString(params);
            LogUtils.logDebug("----------------- HTTP REQUEST -----------------\n" + url + (TextUtils
                    .isEmpty(urlParams) ? "" : "?" + urlParams));
            // An empty encoded body means encoding failed. The post is skipped and the callback is
            // not invoked.
            if (!TextUtils.isEmpty(encodeParams)) {
                HttpUtils.post(url, encodeParams, callback.getCallback());
            } else {
                LogUtils.logError("encrypt params error.");
            }
        }
    }

    /**
     * 加密参数。
     *
     * @param params 需要加密的参数。
     * @return 加密并URL编码后的请求数据。
     */
    public static String encodeParams(Map<String, Object> params) {
        ReqJson reqJson = new ReqJson();
        // The timestamp is read once so the signature and the timestamp field always carry the
        // same value. Every call, a retry included, gets a fresh timestamp and signature.
        long timestamp = new Date().getTime();
        String paramsJson;
        // A null or empty map is sent as "{}", so endpoints without arguments still carry a params
        // body and a signature.
        if (params != null && !params.isEmpty()) {
            paramsJson = new com.google.gson.Gson().toJson(params);
        } else {
            paramsJson = "{}";
        }
        // The signed text is the params text, then the fixed salt, then the millisecond timestamp,
        // joined with no separators. The same timestamp is stored in the request, so the server
        // can rebuild this exact text. Example: with empty params and timestamp 1000, the signed
        // text is "{}" + salt + "1000".
        String originSignData = paramsJson + "SIGN_SALT_PLACEHOLDER" + timestamp;
        reqJson.setTimestamp(timestamp);
        reqJson.setParams(paramsJson);
        reqJson.setSign(new SignUtil().sign(originSignData));
        String reqEncodeRes = "";
        try {
            // The request text is Base64-encoded and then URL-encoded as UTF-8. If this throws,
            // the method returns "" and sendRequest logs an error instead of posting.
            reqEncodeRes = URLEncoder.encode(Base64Util.encode(reqJson.toJson()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reqEncodeRes;
    }

    /**
     * 获取当前城市信息。
     *
     * @param callback 回调。
     */
    public static void getCityJson(ResponseCallback<String> callback) {
        // This posts straight through HttpUtils instead of sendRequest, so there is no network
        // check, no signature and no encoding; the body is an empty map.
        HttpUtils.post(Urls.LOC_URL_IP, new HashMap<>(), callback);
    }

    /**
     * 根据Ip获取地址信息。
     *
     * @param ip       IP地址。
     * @param callback 回调。
     */
    public static void getIpInfo(String ip, ResponseCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("ip", ip);
        // As in getCityJson, the ip is posted as given without going through encodeParams.
        HttpUtils.post(Urls.LOC_URL, params, callback);
    }

    /**
     * 获取验证码。
     *
     * @param context   上下文对象。
     * @param type      验证码类型。
     * @param phone     手机号码。
     * @param baseReq 回调。
     */
    public static void getValidCode(Context context, int type, String phone, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", phone);
        params.put("type", "" + type);
        // "random" carries the NativeCrypto encoding of the same phone sent in "mobilePhone", so
        // both must come from one value.
        params.put("random", NativeCrypto.getInstance(context).encodePhone(phone));
        sendRequest(Urls.GET_VALID_CODE, params, baseReq);
    }

    /**
     * 用户注册。
     */
    public static void userRegister(Context context, String phone, String validCode, String password, String headPhoto, String
            nickName, String signature, String birthday, int gender, BaseRequest callback) {
        String encodePwd = encryptPassword(context, password);
        // When password encoding fails, nothing is sent and the callback is not invoked.
        if (!TextUtils.isEmpty(encodePwd)) {
            Map<String, Object> params = new HashMap<>();
            params.put("mobilePhone", phone);
            params.put("captcha", validCode);
            params.put("password", encodePwd);
            // Both password fields carry the same encoded value; the plain password is not put
            // into the params.
            params.put("verifyPassword", encodePwd);
            params.put("user.headImg", headPhoto);
            params.put("user.nickName", nickName);
            params.put("user.gender", "" + gender);
            params.put("user.signature", signature);
            params.put("user.birthdayStr", birthday);
            params.put("regType", "" + RegType.APP.getValue());
            params.put("deviceType", GlobalConfig.osVersion);
            sendRequest(Urls.USER_REGISTER, params, callback);
        }
    }

    /**
     * 用户登录。
     *
     * @param context  上下文对象。
     * @param username 用户名。
     * @param password 密码。
     * @param callback 回调。
     */
    public static void userLogin(Context context, String username, String password, BaseRequest callback) {
        String encodePwd = encryptPassword(context, password);
        if (!TextUtils.isEmpty(encodePwd)) {
            Map<String, Object> params = new HashMap<>();
            params.put("mobilePhone", username);
            params.put("password", encodePwd);
            // terminalNum is the TerminalEncoder output for the fixed key and the Wi-Fi MAC
            // address. It is sent only when the password encoded successfully.
            params.put("terminalNum", TerminalEncoder.encode("TERMINAL_KEY_PLACEHOLDER", DeviceUtils.getWifiMacAddress
                    ("")));
            sendRequest(Urls.USER_LOGIN, params, callback);
        }
    }

    public static void thirdLogin(String nickName, String headPhoto, int gender, int regType, String qqId, String
            wxId, BaseRequest callback) {
        Map<String, Object> params = new HashMap<>();
        // Only the QQ and WECHAT registration types are accepted, and each sends only its own id.
        // Any other value logs an error and returns without calling the callback.
        if (regType == RegType.QQ.getValue()) {
            params.put("qqId", qqId);
        } else if (regType == RegType.WECHAT.getValue()) {
            params.put("wechatId", wxId);
        } else {
            LogUtils.logError(AppContext.getInstance().getString(R.string.error_third_login_type_failed));
            return;
        }
        params.put("regType", "" + regType);
        params.put("user.headImg", headPhoto);
        params.put("user.nickName", nickName);
        params.put("user.gender", "" + gender);
        params.put("deviceType", GlobalConfig.osVersion);
        sendRequest(Urls.USER_THIRD_LOGIN, params, callback);
    }

    /**
     * 更新用户账户信息。
     *
     * @param user     用户对象。
     * @param baseReq  回调。
     */
    public static void updateAccountInfo(User user, BaseRequest baseReq) {
        // A null user sends nothing and leaves the callback uncalled.
        if (user != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("nickName", user.getNickName());
            params.put("headImg", user.getHeadImg());
            params.put("gender", user.getGender().toString());
            params.put("account", user.getAccount());
            String signature = user.getSignature();
            // A null signature is sent as an empty string rather than left out.
            params.put("signature", signature == null ? "" : signature);
            String birthday = user.getBirthdayStr();
            // A null birthday is sent as an empty string rather than left out.
            params.put("birthdayStr", birthday == null ? "" : birthday);
            sendRequest(Urls.USER_UPDATE_ACCOUNT_INFO, params, baseReq);
        }
    }

    /**
     * 用户信息获取。
     *
     * @param account 帐号信息。
     * @param baseReq 回调。
     */
    public static void getUserInfo(String account, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        sendRequest(Urls.USER_GET_INFO, params, baseReq);
    }

    /**
     * 加载热门名人列表。
     *
     * @param currentPage   当前页数。
     * @param cityId  城市ID。
     * @param baseReq 回调。
     */
    public static void getHotUsersList(int currentPage, long cityId, String account, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        // An empty or null account is left out rather than sent empty.
        if (!TextUtils.isEmpty(account)) {
            params.put("account", account);
        }
        params.put("rid", NativeCrypto.getRid());
        params.put("cityId", "" + cityId);
        params.put("showCount", "10");
        params.put("currentPage", "" + currentPage);
        sendRequest(Urls.GET_HOT_USERS_LIST, params, baseReq);
    }

    /**
     * 获取附近的人列表。
     *
     * @param mainAccount 用户登录帐号。
     * @param lng         经度。
     * @param lat         纬度。
     * @param baseReq     回调。
     */
    public static void getNearbyPeopleList(String mainAccount, String lng, String lat, int gender, int currentPage,
                                           BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        // Only 0 and 1 filter by gender; any other value sends no gender at all.
        if (gender == 0 || gender == 1) {
            params.put("gender", String.valueOf(gender));
        }
        params.put("account", mainAccount);
        params.put("lng", "" + lng);
        params.put("lat", "" + lat);
        // Pages hold 50 here, while getNearbyPeopleListV2 uses 10 on the same URL.
        params.put("showCount", "50");
        params.put("currentPage", "" + currentPage);
        sendRequest(Urls.GET_NEARBY_PEOPLE_LIST, params, baseReq);
    }

    /**
     * 获取热门城市列表。
     *
     * @param baseReq 回调。
     */
    public static void getHotCityList(BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("rid", NativeCrypto.getRid());
        sendRequest(Urls.GET_HOT_CITY_LIST, params, baseReq);
    }

    /**
     * 获取我的收藏列表。
     *
     * @param currentPage   当前页数。
     * @param account 用户登录帐号。
     * @param baseReq 回调。
     */
    public static void getMyCollectionList(int currentPage, String account, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("rid", NativeCrypto.getRid());
        params.put("showCount", "50");
        params.put("currentPage", "" + currentPage);
        sendRequest(Urls.GET_MY_COLLECTION_LIST, params, baseReq);
    }

    /**
     * 获取我的购物袋列表。
     *
     * @param currentPage   当前页数。
     * @param baseReq 回调。
     */
    public static void getMyShoppingBagList(int currentPage, User user, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", user.getAccount());
        params.put("rid", NativeCrypto.getRid());
        params.put("showCount", "50");
        params.put("currentPage", "" + currentPage);
        sendRequest(Urls.GET_MY_SHOPPING_BAG_LIST, params, baseReq);
    }

    /**
     * 获取多个商家信息。
     *
     * @param merchantIds 商家id列表。
     * @param baseReq     回调。
     */
    public static void getMerchantInfosList(List<String> merchantIds, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("merchantIds", merchantIds);
        params.put("rid", NativeCrypto.getRid());
        sendRequest(Urls.GET_MERCHANT_INFOS_LIST, params, baseReq);
    }

    /**
     * 添加到我的收藏列表。
     *
     * @param item        商品对象。
     * @param account     用户登录帐号。
     * @param baseReq     回调。
     * @param sourceType  资源类型。
     */
    public static void addItemToMyCollections(OrderItemInfo item, String account, BaseRequest baseReq, String
            sourceType) {
        Map<String, Object> params = new HashMap<>();
        // A null sourceId replaces the caller's sourceType with "99" and sends sourceId "0".
        if (item.getSourceId() == null) {
            params.put("sourceType", "99");
            params.put("sourceId", "0");
        } else {
            params.put("sourceType", sourceType);
            params.put("sourceId", String.valueOf(item.getSourceId()));
        }
        params.put("itemId", String.valueOf(item.getId()));
        params.put("account", account);
        params.put("rid", NativeCrypto.getRid());
        sendRequest(Urls.ADD_ITEM_TO_MY_COLLECTIONS, params, baseReq);
    }

    /**
     * 从我的收藏列表删除商品。
     *
     * @param item         商品对象。
     * @param mainAccount  用户登录帐号。
     * @param baseReq      回调。
     */
    public static void deleteMyCollectionsItem(OrderItemInfo item, String mainAccount, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", mainAccount);
        // These values go in with their own types, not as strings as in addItemToMyCollections.
        params.put("sourceId", item.getSourceId());
        params.put("sourceType", item.getSourceType());
        params.put("itemId", item.getId());
        sendRequest(Urls.DELETE_MY_COLLECTIONS_ITEM, params, baseReq);
    }

    /**
     * 从我的购物袋列表删除商品。
     *
     * @param merchants 用户选中的商家及商品列表。
     * @param user 用户对象。
     * @param baseReq            回调。
     */
    public static void deleteShoppingBagItemList(List<MerchantData> merchants, User user, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", user.getAccount());

        List<Object> shopBagIds = new ArrayList<>();

        // Shop-bag ids from every merchant are flattened into one list. Each goods entry must be
        // an OrderItemInfo or the cast fails. An empty merchant list sends an empty id list.
        for (int i = 0; i < merchants.size(); i++) {
            MerchantData merchantData = merchants.get(i);
            for (int j = 0; j < merchantData.getGoodList().size(); j++) {
                OrderItemInfo item = merchantData.getGoodList().get(j);
                shopBagIds.add(item.getShopBagId());
            }
        }
        params.put("shopBagIds", shopBagIds);
        sendRequest(Urls.DELETE_SHOPPING_BAG_ITEM_LIST, params, baseReq);
    }

    /**
     * 添加商品到购物袋列表。
     *
     * @param sourceItemList 选中商品列表。
     * @param user           用户对象。
     * @param baseReq        回调。
     * @param type           资源类型。
     */
    public static void addToShoppingBagsList(List<OrderItemInfo> sourceItemList, User user, BaseRequest baseReq, int
            type) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", user.getAccount());

        List<Map<String, Object>> list = new ArrayList<>();

        // Every item gets the same sourceType from the type argument. addAllToShoppingBagsList
        // instead uses each item's own sourceType and also sends rid.
        for (int i = 0; i < sourceItemList.size(); i++) {
            OrderItemInfo item = sourceItemList.get(i);
            Map<String, Object> iparams = new HashMap<>();
            iparams.put("sourceId", item.getSourceId());
            iparams.put("sourceType", type);
            iparams.put("id", item.getId());
            list.add(iparams);
        }
        params.put("items", list);
        sendRequest(Urls.ADD_TO_SHOPPING_BAGS_LIST, params, baseReq);
    }

    /**
     * 将商品列表添加到购物袋列表。
     *
     * @param sourceItemList 需要添加到购物袋的商品列表。
     * @param user           用户对象。
     * @param baseReq        回调。
     */
    public static void addAllToShoppingBagsList(List<OrderItemInfo> sourceItemList, User user, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", user.getAccount());

        List<Map<String, Object>> list = new ArrayList<>();

        for (int i = 0; i < sourceItemList.size(); i++) {
            Map<String, Object> iparams = new HashMap<>();
            iparams.put("sourceId", sourceItemList.get(i).getSourceId());
            iparams.put("sourceType", sourceItemList.get(i).getSourceType());
            iparams.put("id", sourceItemList.get(i).getId());
            list.add(iparams);
        }
        params.put("items", list);
        params.put("rid", NativeCrypto.getRid());
        sendRequest(Urls.ADD_TO_SHOPPING_BAGS_LIST, params, baseReq);
    }

    /**
     * 绑定手机号码。
     *
     * @param context  上下文对象。
     * @param user     用户对象。
     * @param phone    手机号码。
     * @param verCode  验证码。
     * @param password 密码。
     * @param baseReq  回调。
     */
    public static void bindPhoneNumber(Activity context, User user, String phone, String verCode, String password,
                                       BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        String encodePwd = encryptPassword(context, password);
        if (TextUtils.isEmpty(encodePwd)) {
            return;
        }
        params.put("account", user.getAccount());
        params.put("password", encodePwd);
        // The phone is sent as given here, whereas updateBindingPhoneNumber encodes both phones.
        params.put("mobilePhone", phone);
        params.put("captcha", verCode);
        sendRequest(Urls.BANDING_PHONE_NUMBER, params, baseReq);
    }

    /**
     * 更改首页背景通知服务器。
     *
     * @param context  上下文对象。
     * @param account  用户登录帐号。
     * @param photoUrl 背景图片URL。
     * @param baseReq  回调。
     */
    public static void updateHomeBackgroundImg(Activity context, String account, String photoUrl, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("imgUrl", photoUrl);
        sendRequest(Urls.UPDATE_HOME_BACKGROUND_IMG, params, baseReq);
    }

    /**
     * 更换绑定手机号码。
     *
     * @param context         上下文对象。
     * @param user            用户对象。
     * @param oldPhone        旧手机号码。
     * @param validCodeOld    验证码。
     * @param newPhone        新手机号码。
     * @param validCodeNew    验证码。
     * @param baseReq         回调。
     */
    public static void updateBindingPhoneNumber(Activity context, User user, String oldPhone, String validCodeOld,
                                                String newPhone, String validCodeNew, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", user.getAccount());
        // Both phone numbers are encoded before sending; the captchas are sent as given.
        params.put("oldMobilePhone", NativeCrypto.getInstance(context).encodePhone(oldPhone));
        params.put("oldPhoneCaptcha", validCodeOld);
        params.put("newMobilePhone", NativeCrypto.getInstance(context).encodePhone(newPhone));
        params.put("newPhoneCaptcha", validCodeNew);
        sendRequest(Urls.UPDATE_BANDING_PHONE_NUMBER, params, baseReq);
    }

    /**
     * 修改密码。
     *
     * @param context     上下文对象。
     * @param user        用户对象。
     * @param oldPassword 旧密码。
     * @param newPassword 新密码。
     * @param baseReq     回调。
     */
    public static void updatePassword(Context context, User user, String oldPassword, String newPassword, BaseRequest baseReq) {
        String encryOldPwd = encryptPassword(context, oldPassword);
        String encryNewPwd = encryptPassword(context, newPassword);
        // Both passwords must encode successfully, otherwise nothing is sent.
        if (!TextUtils.isEmpty(encryOldPwd) && !TextUtils.isEmpty(encryNewPwd)) {
            Map<String, Object> params = new HashMap<>();
            params.put("account", user.getAccount());
            params.put("oldPassword", encryOldPwd);
            params.put("newPassword", encryNewPwd);
            sendRequest(Urls.UPDATE_PWD, params, baseReq);
        }
    }

    /**
     * 首页热门推荐。
     *
     * @param account 用户登录帐号。
     * @param cityId  城市ID。
     * @param lng     经度。
     * @param lat     纬度。
     * @param baseReq 回调。
     */
    public static void getHomeHotUser(String account, long cityId, String lng, String lat, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(account)) {
            params.put("account", account);
        }
        params.put("cityId", "" + cityId);
        // Page sizes are fixed at 5 and 10. buildHomeHotUserParams must keep the same keys and
        // values, without lng and lat.
        params.put("brnnerPage", "5");
        params.put("bigVPage", "10");
        params.put("lng", lng);
        params.put("lat", lat);
        sendRequest(Urls.GET_HOME_HOT_USER, params, baseReq);
    }

    /**
     * 首页热门推荐的加密请求参数。
     *
     * @param account 用户登录帐号。
     * @param cityId  城市ID。
     */
    public static String buildHomeHotUserParams(String account, long cityId) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(account)) {
            params.put("account", account);
        }
        params.put("cityId", "" + cityId);
        params.put("brnnerPage", "5");
        params.put("bigVPage", "10");
        // Returns the encoded body without sending it. The timestamp and signature are fixed at
        // the moment of this call.
        return encodeParams(params);
    }

    /**
     * 首页热门分享。
     *
     * @param currentPage   当前页数。
     * @param cityId  城市ID。
     * @param account 用户登录帐号。
     * @param baseReq 回调。
     */
    public static void getHomeHotShare(int currentPage, long cityId, String account, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(account)) {
            params.put("account", account);
        }
        params.put("cityId", "" + cityId);
        params.put("showCount", "10");
        params.put("currentPage", "" + currentPage);
        sendRequest(Urls.GET_HOME_HOT_SHARE, params, baseReq);
    }

    /**
     * 首页关注好友的分享。
     *
     * @param currentPage   当前页数。
     * @param mainAccount 用户登录帐号。
     * @param baseReq 回调。
     */
    public static void getHomeFollowingShareV13(int currentPage, String mainAccount, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", mainAccount);
        params.put("showCount", "10");
        params.put("currentPage", "" + currentPage);
        sendRequest(Urls.GET_HOME_FOLLOWING_SHARE_V13, params, baseReq);
    }

    /**
     * 获取附近的人列表。
     *
     * @param mainAccount 用户登录帐号。
     * @param lng         经度。
     * @param lat         纬度。
     * @param gender      性别（仅0或1时作为条件）。
     * @param currentPage 当前页面。
     * @param baseReq     回调。
     */
    public static void getNearbyPeopleListV2(String mainAccount, String lng, String lat, int gender, int currentPage,
                                             BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", mainAccount);
        params.put("lng", "" + lng);
        params.put("lat", "" + lat);
        if (gender == 1 || gender == 0) {
            params.put("gender", "" + gender);
        }
        params.put("showCount", "10");
        params.put("currentPage", "" + currentPage);
        sendRequest(Urls.GET_NEARBY_PEOPLE_LIST, params, baseReq);
    }

    /**
     * 获取我关注的好人列表。
     *
     * @param account     用户登录帐号。
     * @param mainAccount 查看的帐号。
     * @param baseReq     回调。
     */
    public static void getFollowingList(String account, String mainAccount, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        // The names cross over here: the account argument is sent as "mainAccount" and mainAccount
        // is sent as "account".
        if (!TextUtils.isEmpty(account)) {
            params.put("mainAccount", account);
        }
        params.put("account", mainAccount);
        sendRequest(Urls.GET_FOLLOWING_LIST, params, baseReq);
    }

    /**
     * 获取关注我的好人列表。
     *
     * @param account     用户登录帐号。
     * @param mainAccount 查看的帐号。
     * @param baseReq     回调。
     */
    public static void getFollowedList(String account, String mainAccount, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        // The same crossing as in getFollowingList: account goes under "mainAccount" and
        // mainAccount under "account".
        if (!TextUtils.isEmpty(account)) {
            params.put("mainAccount", account);
        }
        params.put("account", mainAccount);
        sendRequest(Urls.GET_FOLLOWED_LIST, params, baseReq);
    }

    /**
     * 关注好人，未登录时弹出登录提示。
     *
     * @param user       用户对象。
     * @param followAccount 关注的帐号。
     * @param baseReq       request cb
     * @param context       上下文对象。
     */
    public static void attentionAccount(User user, String followAccount, BaseRequest baseReq, Activity context) {
        // A null user, or not being logged in, shows the login dialog and sends nothing.
        if (user != null & AppContext.getInstance().isLogin()) {
            Map<String, Object> params = new HashMap<>();
            params.put("uAccount", user.getAccount());
            params.put("fAccount", followAccount);
            sendRequest(Urls.ATTENTION_ACCOUNT, params, baseReq);
        } else {
            DialogHelper.showLoginDialog(context);
        }
    }

    /**
     * 取消关注好人，未登录时弹出登录提示。
     *
     * @param user        用户对象。
     * @param mainAccount 取消关注的帐号。
     * @param baseReq     request cb
     * @param context     上下文对象。
     */
    public static void unattentionAccount(User user, String mainAccount, BaseRequest baseReq, Activity context) {
        // A null user, or not being logged in, shows the login dialog and sends nothing.
        if (user != null & AppContext.getInstance().isLogin()) {
            Map<String, Object> params = new HashMap<>();
            params.put("uAccount", user.getAccount());
            params.put("fAccount", mainAccount);
            sendRequest(Urls.UNATTENTION_ACCOUNT, params, baseReq);
        } else {
            DialogHelper.showLoginDialog(context);
        }
    }

    /**
     * 找回密码。
     *
     * @param context       上下文对象。
     * @param phone         手机号码。
     * @param authCode      验证码。
     * @param newPassword   新密码。
     * @param baseReq       请求回调。
     */
    public static void findPassword(Context context, String phone, String authCode, String newPassword, BaseRequest
            baseReq) {
        String encodePwd = encryptPassword(context, newPassword);
        if (TextUtils.isEmpty(encodePwd)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", phone);
        params.put("captcha", authCode);
        params.put("password", encodePwd);
        sendRequest(Urls.FIND_PWD, params, baseReq);
    }

    /**
     * 搜索好友。
     *
     * @param user      用户对象。
     * @param searchKey 搜索的内容。
     * @param baseReq   request cb
     */
    public static void searchAccount(User user, String searchKey, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", user.getAccount());
        params.put("searchKey", searchKey);
        sendRequest(Urls.SEARCH_ACCOUNT, params, baseReq);
    }

    /**
     * 检查绑定手机是否存在。
     *
     * @param mobilePhone 手机号码。
     * @param baseReq     request cb
     */
    public static void checkBindingExist(String mobilePhone, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", mobilePhone);
        sendRequest(Urls.CHECK_Binding_EXIST, params, baseReq);
    }

    /**
     * 获取商家我发起的推列表。
     *
     * @param user       用户对象。
     * @param status     商家我发起的推类型。
     * @param statusType 状态类型(11时不按状态筛选)。
     * @param currentPage      当前请求商家我发起的推页码。
     * @param showSize   商家我发起的推页面大小。
     * @param baseReq    request cb
     */
    public static void getMyRecommend(User user, int status, int statusType, int currentPage, String showSize,
                                      BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", user.getAccount());
        // A statusType of 11 drops both status and statusType, so no status filter is sent; any
        // other value sends both.
        if (statusType != 11) {
            params.put("status", "" + status);
            params.put("statusType", "" + statusType);
        }
        // showSize is sent only when non-empty.
        if (!TextUtils.isEmpty(showSize)) {
            params.put("showSize", showSize);
        }
        params.put("currentPage", "" + currentPage);
        sendRequest(Urls.GET_MY_RECOMMEND, params, baseReq);
    }

    /**
     * 获取名人的分享列表。
     *
     * @param user        用户对象。
     * @param currentPage 当前页面。
     * @param assessId    当前登录帐号。
     * @param baseReq     回调。
     */
    public static void getShareByAccountV13(User user, int currentPage, String assessId, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", user.getAccount());
        params.put("currentPage", "" + currentPage);
        params.put("showCount", "10");
        if (!TextUtils.isEmpty(assessId)) {
            params.put("loginAccount", assessId);
        }
        sendRequest(Urls.GET_SHARE_BY_ACCOUNT_V13, params, baseReq);
    }

    /**
     * 按照｛推荐方式ID｝，获取此推荐的相关评价和｛推荐方式中的项目｝集合。
     *
     * @param recommendId 商家我发起的推ID。
     * @param showItem    是否显示分享项目。
     * @param baseReq     request cb
     */
    public static void getRecommendById(String recommendId, String showItem, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("recommendId", recommendId);
        if (!TextUtils.isEmpty(showItem)) {
            params.put("showItem", showItem);
        }
        sendRequest(Urls.GET_RECOMMEND_BY_ID, params, baseReq);
    }

    /**
     * 根据ID获取分享详情。
     *
     * @param shareId 分享ID。
     * @param baseReq request cb
     */
    public static void getShareById(String shareId, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("shareId", shareId);
        sendRequest(Urls.GET_SHARE_BY_ID, params, baseReq);
    }

    /**
     * 按照商家ID获取商家信息。
     *
     * @param merchantId 商家ID。
     * @param baseReq    回调。
     */
    public static void getMerchanifonById(String merchantId, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("merchantId", merchantId);
        sendRequest(Urls.GET_MERCHANIFON_BY_ID, params, baseReq);
    }

    /**
     * 按照商家帐号获取商家信息。
     *
     * @param merchantAccount 商家帐号。
     * @param baseReq         回调。
     */
    public static void getMerchanifonByAccount(String merchantAccount, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("merchantAccount", merchantAccount);
        sendRequest(Urls.GET_MERCHANIFON_BY_ACCOUNT, params, baseReq);
    }

    /**
     * 获得商家的推荐消费信息。
     *
     * @param account    用户登录帐号。
     * @param merchantId 商家ID。
     * @param baseReq    回调。
     */
    public static void getMerchantByFrendConsumeItem(String account, String merchantId, int currentPage, BaseRequest
            baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("merchantId", merchantId);
        params.put("currentPage", "" + currentPage);
        params.put("showCount", "10");
        sendRequest(Urls.GET_MERCHANT_BY_FRENDCONSUME_ITEM, params, baseReq);
    }

    /**
     * 添加推。
     *
     * @param sourceUser         用户对象。
     * @param merchantAccount 商家登录帐号。
     * @param data            推数据对象。
     * @param baseReq         回调。
     */
    public static void addRecommend(User sourceUser, String merchantAccount, List<RecommendData> data,
                                    BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", sourceUser.getAccount());
        params.put("merchantAccount", merchantAccount);

        List<Map<String, Object>> list = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            Map<String, Object> iparams = new HashMap<>();
            RecommendData recommendData = data.get(i);
            iparams.put("itemNum", recommendData.getItemNum());
            iparams.put("itemImg", recommendData.getItemImg());
            iparams.put("itemName", recommendData.getItemName());
            iparams.put("discount", recommendData.getDiscount());
            iparams.put("goBack", recommendData.getGoBack());
            iparams.put("originalPrice", recommendData.getOriginalPrice());
            list.add(iparams);
        }

        params.put("items", list);
        sendRequest(Urls.ADD_RECOMMEND, params, baseReq);
    }

    /**
     * 我的提现总额。
     *
     * @param mainaccount 当前登录的帐号。
     * @param baseReq     回调。
     */
    public static void getMyTotalCash(String mainaccount, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", mainaccount);
        sendRequest(Urls.GET_MY_TOTAL_CASH, params, baseReq);
    }

    /**
     * 查看用户信息。
     *
     * @param accountOuter 好友Id。
     * @param mainAccount  未使用。
     * @param baseReq      回调。
     */
    public static void getAccountInfo(String accountOuter, String mainAccount, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", accountOuter);
        // myAccount comes from AppContext, not from the mainAccount argument, which is unused. It
        // is added only when logged in.
        if (AppContext.getInstance().isLogin()) {
            params.put("myAccount", AppContext.getInstance().getLoginAccount());
        }
        sendRequest(Urls.GET_ACCOUNT_INFO, params, baseReq);
    }

    /**
     * 查看用户信息。
     *
     * @param account 好友Id。
     * @param baseReq 回调。
     */
    public static void getAccountInfoV13(String account, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        if (AppContext.getInstance().isLogin()) {
            params.put("myAccount", AppContext.getInstance().getLoginAccount());
        }
        sendRequest(Urls.GET_ACCOUNT_INFO_V13, params, baseReq);
    }

    /**
     * 推荐记录列表。
     *
     * @param user        用户对象。
     * @param currentPage 当前页数。
     * @param baseReq     request cb
     */
    public static void getMyRecommendRecords(User user, int currentPage, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", user.getAccount());
        // Uses the same endpoint as getMyRecommend, with a fixed status "6" and no statusType or
        // showSize.
        params.put("status", "6");
        params.put("currentPage", "" + currentPage);
        sendRequest(Urls.GET_MY_RECOMMEND, params, baseReq);
    }

    /**
     * 推荐分享。
     *
     * @param user          用户对象。
     * @param shareTitle    分享内容。
     * @param cityId        分享的城市id。
     * @param sourceItemList 分享的商品列表。
     * @param baseReq       request cb
     */
    public static void addShareByItems(User user, String shareTitle, String cityId, List<OrderItemInfo> sourceItemList,
                                       BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", user.getAccount());
        params.put("shareTitle", shareTitle);
        params.put("cityId", cityId);

        List<Map<String, Object>> list = new ArrayList<>();

        for (int i = 0; i < sourceItemList.size(); i++) {
            Map<String, Object> iparams = new HashMap<>();
            iparams.put("id", sourceItemList.get(i).getId());
            list.add(iparams);
        }
        params.put("items", list);
        sendRequest(Urls.ADD_SHARE_BY_ITEMS, params, baseReq);
    }

    /**
     * 返利统计。
     *
     * @param user    用户对象。
     * @param baseReq request cb
     */
    public static void getMyRebateStatistics(User user, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", user.getAccount());
        sendRequest(Urls.GET_MY_REBATE_STATISTICS, params, baseReq);
    }

    /**
     * 返利明细列表。
     *
     * @param user     用户对象。
     * @param currentPage    当前页数。
     * @param baseReq  request cb
     */
    public static void getMyRebateDetail(User user, int currentPage, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", user.getAccount());
        params.put("currentPage", String.valueOf(currentPage));
        params.put("showCount", "10");
        sendRequest(Urls.GET_MY_REBATE_DETAIL, params, baseReq);
    }

    /**
     * 获取银行卡信息。
     *
     * @param account 用户登录帐号。
     * @param baseReq request cb
     */
    public static void getBankCardInfo(String account, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        sendRequest(Urls.GET_BANK_CARD_INFO, params, baseReq);
    }

    /**
     * 银行卡绑定。
     * @param context        上下文对象。
     * @param account      用户登录帐号。
     * @param bankId       银行ID。
     * @param cardType     银行卡类型。
     * @param bankCardNo   银行卡卡号。
     * @param cardholderName 银行卡所属姓名。
     * @param subBank      支行。
     * @param baseReq      request cb
     */
    public static void bindingBankCard(Context context, String account, int bankId, int cardType, String bankCardNo,
                                       String cardholderName, String subBank, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        // bankId and cardType go in as numbers, not strings.
        params.put("bankId", bankId);
        params.put("cardType", cardType);
        params.put("subBank", subBank);
        // The card number and cardholder name are encoded; account and subBank are sent as given.
        params.put("bankCardNo", NativeCrypto.getInstance(context).encodeBankCardNo(bankCardNo));
        params.put("cardholderName", NativeCrypto.getInstance(context).encodeCardholderName(cardholderName));
        sendRequest(Urls.BINDING_BANK_CARD_NEW, params, baseReq);
    }

    /**
     * 解除银行卡绑定。
     *
     * @param account    用户登录帐号。
     * @param bindCardId 绑定的银行卡ID。
     * @param baseReq    request cb
     */
    public static void unbindingBankCard(String account, String bindCardId, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        // The bound card id is sent under the key "abcId".
        params.put("abcId", bindCardId);
        sendRequest(Urls.UNBINDING_BANK_CARD, params, baseReq);
    }

    /**
     * 获取银行列表。
     *
     * @param baseReq request cb
     */
    public static void getBankList(BaseRequest baseReq) {
        HashMap<String, Object> params = new HashMap<>();
        // An empty map is encoded as "{}".
        sendRequest(Urls.GET_BANK_LIST, params, baseReq);
    }

    /**
     * 获取推荐消费码。
     *
     * @param sourceUser 用户登录帐号。
     * @param memberId   商家ID。
     * @param billId     付款的商家我发起的推对象Id。
     * @param baseReq    request cb
     */
    public static void getRecommendConsumeCode(String sourceUser, String memberId, String billId, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", sourceUser);
        params.put("recommendId", billId);
        params.put("merchantId", memberId);
        sendRequest(Urls.GET_RECOMMEND_CONSUME_CODE, params, baseReq);
    }

    /**
     * 取消推（退单）。
     *
     * @param sourceUser   用户对象。
     * @param recommendId  退单的推对象Id。
     * @param orderBackCode 退单码。
     * @param baseReq    request cb。
     */
    public static void cancelRecommend(User sourceUser, String recommendId, String orderBackCode, BaseRequest
            baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", sourceUser.getAccount());
        params.put("recommendId", recommendId);
        params.put("recommendCode", orderBackCode);
        sendRequest(Urls.CANCEL_RECOMMEND, params, baseReq);
    }

    /**
     * 申请返钱。
     *
     * @param context    上下文对象。
     * @param mainAccount 当前用户
     * @param orderId    订单号
     * @param baseReq    request cb
     */
    public static void applyForRepay(Context context, String mainAccount, String orderId, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", mainAccount);
        params.put("recommendId", orderId);
        // The signature input is the account followed by the order id, with no separator: "u1" and
        // "r9" sign "u1r9". It must be built from the same values sent in "account" and
        // "recommendId".
        params.put("random", NativeCrypto.getInstance(context).signRepay(mainAccount + orderId));
        sendRequest(Urls.APPLY_FOR_REPAY, params, baseReq);
    }

    /**
     * 通知服务器正在付款。
     *
     * @param context      上下文对象。
     * @param account      用户登录帐号。
     * @param billId       付款的商家我发起的推对象Id。
     * @param orderOutCode 订单码。
     * @param channel      支付渠道。
     * @param baseReq      request cb
     */
    public static void notifyServerPaying(Context context, String account, String billId, String orderOutCode,
                                          String channel, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("recommendId", billId);
        params.put("recommendCode", orderOutCode);
        params.put("channel", channel);
        // The signature input order is outCode, billId, account, then "_", channel, "_". Example:
        // "C1", "B2", "u1" and "wx" sign "C1B2u1_wx_". Changing any sent value without changing
        // this text breaks the match.
        params.put("random", NativeCrypto.getInstance(context).signPaying(orderOutCode + billId + account + "_" + channel + "_"));
        sendRequest(Urls.NOTIFY_SERVER_PAYING, params, baseReq);
    }

    /**
     * 点推结算。
     *
     * @param sourceUser 用户对象。
     * @param isShopBag  结算入口值。
     * @param data       结算商品数据。
     * @param baseReq    requesr cb
     */
    public static void settleRecommend(User sourceUser, String isShopBag, List<CheckOutData> data, BaseRequest
            baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", sourceUser.getAccount());
        params.put("isShopBag", isShopBag);

        List<Map<String, Object>> list = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            Map<String, Object> iparams = new HashMap<>();
            CheckOutData checkOutData = data.get(i);
            iparams.put("id", checkOutData.getId());
            iparams.put("itemNum", checkOutData.getItemNum());
            iparams.put("merchantId", checkOutData.getMerchantId());
            // An empty or null sourceId is sent as "0".
            iparams.put("sourceId", TextUtils.isEmpty(checkOutData.getSourceId()) ? "0" : checkOutData.getSourceId());
            iparams.put("sourceType", checkOutData.getSourceType());
            list.add(iparams);
        }

        params.put("items", list);
        sendRequest(Urls.SETTLE_RECOMMEND, params, baseReq);
    }

    /**
     * 获取派对类型。
     *
     * @param baseReq      回调。
     */
    public static void getPartyType(BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        // cityId is read from AppContext, not passed in.
        params.put("cityId", String.valueOf(AppContext.getInstance().getCityId()));
        sendRequest(Urls.GET_PARTY_TYPE, params, baseReq);
    }

    /**
     * 根据 ｛类型｝ 获取派对列表。
     *
     * @param mainAccount  用户登录帐号。
     * @param currentPage  当前页数。
     * @param partyType    派对类型Id，为0时不限类型。
     * @param showCount    每页数量。
     * @param baseReq      回调。
     */
    public static void getPartyListNew(String mainAccount, int currentPage, long partyType, int showCount, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        // A partyType of 0 means any type, so the field is left out.
        if (partyType != 0) {
            params.put("partyType", partyType + "");
        }
        params.put("account", mainAccount);
        params.put("cityId", String.valueOf(AppContext.getInstance().getCityId()));
        params.put("currentPage", String.valueOf(currentPage));
        params.put("showCount", String.valueOf(showCount));
        sendRequest(Urls.GET_PARTY_LIST_NEW, params, baseReq);
    }

    /**
     * 获取帐号绑定的银行卡。
     *
     * @param account     用户登录帐号。
     * @param baseReq     回调。
     */
    public static void getAccountBankcard(String account, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        sendRequest(Urls.GET_ACCOUNT_BANKCARD, params, baseReq);
    }

    /**
     * 根据派对ID获取派对详情。
     *
     * @param account     当前用户。
     * @param partyId     派对id。
     * @param baseReq     回调。
     */
    public static void getPartyDetail(String account, String partyId, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(account)) {
            params.put("account", account);
        }
        params.put("partyId", partyId);
        sendRequest(Urls.GET_PARTY_DETAIL, params, baseReq);
    }

    /**
     * 根据派对ID获取派对详情。
     *
     * @param account     当前用户。
     * @param partyId     派对id。
     * @param baseReq     回调。
     */
    public static void getNewPartyDetail(String account, String partyId, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(account)) {
            params.put("account", account);
        }
        params.put("partyId", partyId);
        sendRequest(Urls.GET_NEW_PARTY_DETAIL, params, baseReq);
    }

    /**
     * 获取我的派对列表。
     *
     * @param account     用户登录帐号。
     * @param currentPage 当前页。
     * @param type        切换类型。
     * @param baseReq     回调。
     */
    public static void getMyPartyList(String account, int currentPage, int type, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(account)) {
            params.put("account", account);
        }
        params.put("currentPage", String.valueOf(currentPage));
        params.put("type", String.valueOf(type));
        sendRequest(Urls.GET_MY_PARTY_LIST, params, baseReq);
    }

    /**
     * 编辑用户相册信息
     *
     * @param account      当前登录用户。
     * @param albumImgs    相册图片数组。
     * @param baseReq      回调。
     */
    public static void editUserAlbum(String account, List<String> albumImgs, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("albumImgs", albumImgs);
        sendRequest(Urls.EDIT_USER_ALBUM, params, baseReq);
    }

    /**
     * 获取用户相册信息
     *
     * @param account      用户帐号。
     * @param baseReq      回调。
     */
    public static void getUserAlbum(String account, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        sendRequest(Urls.GET_USER_ALBUM, params, baseReq);
    }

    /**
     * 用户提现。
     *
     * @param context      上下文对象。
     * @param account      用户登录帐号。
     * @param captcha      验证码。
     * @param baseReq      回调。
     */
    public static void withdrawDeposit(Context context, String account, String captcha, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("captcha", captcha);
        // The signature input is the account followed by the captcha, with no separator, matching
        // the two fields sent.
        params.put("random", NativeCrypto.getInstance(context).signWithdraw(account + captcha));
        sendRequest(Urls.WITHDRAW_DEPOSIT, params, baseReq);
    }

    /**
     * 参加派对。
     *
     * @param account  参加派对的人。
     * @param partyKey 派对id。
     * @param baseReq  回调。
     */
    public static void joinParty(String account, String partyKey, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("joinAccount", account);
        params.put("partyId", partyKey);
        sendRequest(Urls.JOIN_PARTY, params, baseReq);
    }

    /**
     * 参加私密派对。
     *
     * @param account  参与派对的人。
     * @param partyKey 派对id。
     * @param baseReq  回调。
     */
    public static void joinPrivateParty(String account, String partyKey, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("joinAccount", account);
        params.put("partyId", partyKey);
        sendRequest(Urls.JOIN_PRIVATE_PARTY, params, baseReq);
    }

    /**
     * 报名参与公开派对。
     *
     * @param account  报名参与公开派对的人。
     * @param partyKey 派对id。
     * @param baseReq  回调。
     */
    public static void joinPublicParty(String account, String partyKey, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("joinAccount", account);
        params.put("partyId", partyKey);
        sendRequest(Urls.JOIN_PUBLIC_PARTY, params, baseReq);
    }

    /**
     * 删除派对参与人员，踢出或者退出都用这个接口。
     *
     * @param joinAccount     参与人ID。
     * @param assessAccount   派对主参Id。
     * @param partyId         派对Id。
     * @param positioning     踢出类型。
     * @param baseReq         回调。
     */
    public static void delJoinPartyAccount(String joinAccount, String assessAccount, String partyId,
                                           OutType positioning, BaseRequest
                                                   baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("outAccount", joinAccount);
        params.put("mainAccount", assessAccount);
        params.put("partyId", partyId);
        // outType is the enum's value sent as a string.
        params.put("outType", "" + positioning.getValue());
        sendRequest(Urls.DEL_JOIN_PARTY_ACCOUNT, params, baseReq);
    }

    /**
     * 启动派对。
     *
     * @param assessId 派对发起人ID。
     * @param partyId  派对id。
     * @param baseReq  回调。
     */
    public static void startParty(String assessId, String partyId, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", assessId);
        params.put("partyId", partyId);
        sendRequest(Urls.START_PARTY, params, baseReq);
    }

    /**
     * 取消派对。
     *
     * @param account 派对发起人ID。
     * @param partyId 派对id。
     * @param baseReq 回调。
     */
    public static void cancelParty(String account, String partyId, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("partyId", partyId);
        sendRequest(Urls.CANCEL_PARTY, params, baseReq);
    }

    /**
     * 确认参加派对。
     *
     * @param account  主参。
     * @param user     参与的人。
     * @param partyKey 派对id。
     * @param baseReq  回调。
     */
    public static void affirmJoinParty(String account, String user, String partyKey, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("mainAccount", account);
        params.put("joinAccount", user);
        params.put("partyId", partyKey);
        sendRequest(Urls.AFFIRM_JOIN_PARTY, params, baseReq);
    }

    /**
     * 根据派对ID获取参加派对人的列表。
     *
     * @param account  主参帐号。
     * @param partyKey 派对id。
     * @param baseReq  回调。
     */
    public static void getJoinPartyList(String account, String partyKey, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("mainAccount", account);
        params.put("partyId", partyKey);
        sendRequest(Urls.GET_JOIN_PARTY_LIST, params, baseReq);
    }

    /**
     * 根据派对ID获取参加派对人的列表。
     *
     * @param mAccount   主参ID。
     * @param partyId    派对id。
     * @param cuuentPage 当前页数，为0时不传。
     * @param baseReq    回调。
     */
    public static void getJoinPartyListV2(String mAccount, long partyId, int cuuentPage, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("mainAccount", mAccount);
        params.put("partyId", partyId + "");
        params.put("showCount", "10");
        // Page 0 leaves currentPage out, while showCount 10 is always sent.
        if (cuuentPage != 0) {
            params.put("currentPage", String.valueOf(cuuentPage));
        }
        sendRequest(Urls.GET_JOIN_PARTY_LIST_V2, params, baseReq);
    }

    /**
     * 新建派对。
     *
     * @param partyTitle     派对标题。
     * @param partyType      派对类型。
     * @param partyClass     派对付费方式。
     * @param account        发起派对的人。
     * @param partyPeopleNum 派对人数
     * @param cityId         派对所属城市
     * @param startTime      派对开始时间
     * @param sourceItemList 选中商品
     * @param baseReq        回调。
     */
    public static void addParty(String partyTitle, String partyType, String partyClass, String account, String
            partyPeopleNum, String cityId, String startTime, List<OrderItemInfo> sourceItemList, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("partyTitle", partyTitle);
        params.put("partyType", partyType);
        params.put("payType", partyClass);
        params.put("createAccount", account);
        params.put("joinLimit", partyPeopleNum);
        params.put("cityId", cityId);
        params.put("startTimeStr", startTime);
        List<Map<String, Object>> list = new ArrayList<>();

        for (int i = 0; i < sourceItemList.size(); i++) {
            Map<String, Object> iparams = new HashMap<>();
            OrderItemInfo item = sourceItemList.get(i);
            iparams.put("id", item.getId());
            // sourceId is sent as is, whereas addPartyWithImages and addPrivacyParty substitute
            // "0" when it is empty.
            iparams.put("sourceId", item.getSourceId());
            iparams.put("sourceType", item.getSourceType());
            iparams.put("itemNum", item.getItemNum());
            list.add(iparams);
        }
        params.put("items", list);
        sendRequest(Urls.ADD_PARTY, params, baseReq);
    }

    /**
     * 新建派对。
     *
     * @param partyTitle     标题内容。
     * @param partyType      派对类型id。
     * @param partyClass     派对付费方式。
     * @param photoList      发布的图片列表。
     * @param privateParty   派对权限。
     * @param account        发起派对的人。
     * @param partyPeopleNum 派对人数。
     * @param cityId         城市id。
     * @param startTime      派对开始时间。
     * @param sourceItemList 选中商品。
     * @param baseReq        回调。
     */
    public static void addPartyWithImages(String partyTitle, String partyType, String partyClass, List<String>
            photoList, int privateParty, String account, String partyPeopleNum, String cityId, String startTime, List<OrderItemInfo> sourceItemList, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("partyTitle", partyTitle);
        params.put("partyType", partyType);
        params.put("payType", partyClass);
        params.put("partyImgs", photoList);//发布的图片列表
        // The permission is privateParty turned into a string.
        params.put("permission", "" + privateParty);//派对权限
        params.put("createAccount", account);//发起派对的人
        params.put("joinLimit", partyPeopleNum);//派对人数
        params.put("cityId", cityId);
        params.put("startTimeStr", startTime);//派对开始时间
        List<Map<String, Object>> list = new ArrayList<>();

        for (int i = 0; i < sourceItemList.size(); i++) {
            Map<String, Object> iparams = new HashMap<>();
            OrderItemInfo item = sourceItemList.get(i);
            iparams.put("id", item.getId());
            iparams.put("sourceId", TextUtils.isEmpty(item.getSourceId()) ? "0" : item.getSourceId());
            iparams.put("sourceType", item.getSourceType());
            iparams.put("itemNum", item.getItemNum());
            list.add(iparams);
        }
        params.put("items", list);
        sendRequest(Urls.ADD_PARTY, params, baseReq);
    }

    /**
     * 新建私密派对。
     *
     * @param partyTitle      派对标题。
     * @param partyType       派对类型。
     * @param partyClass      派对付费方式。
     * @param photoList       派对相册。
     * @param account         发起派对的人。
     * @param partyPeopleNum  派对人数。
     * @param cityId          派对所属城市。
     * @param startTime       派对开始时间。
     * @param sourceItemList  选中商品。
     * @param friendsAccounts 被邀请人员Id。
     * @param baseReq         回调。
     */
    public static void addPrivacyParty(String partyTitle, String partyType, String partyClass, List<String> photoList,
                                       String account, String partyPeopleNum, String cityId, String startTime, List<OrderItemInfo> sourceItemList, List<String> friendsAccounts, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("partyTitle", partyTitle);
        params.put("partyType", partyType);
        params.put("payType", partyClass);
        params.put("partyImgs", photoList);//发布的图片列表
        params.put("createAccount", account);//发起派对的人
        params.put("joinLimit", partyPeopleNum);//派对人数
        params.put("cityId", cityId);
        params.put("startTimeStr", startTime);//派对开始时间
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < sourceItemList.size(); i++) {
            Map<String, Object> iparams = new HashMap<>();
            OrderItemInfo item = sourceItemList.get(i);
            iparams.put("id", item.getId());
            iparams.put("sourceId", TextUtils.isEmpty(item.getSourceId()) ? "0" : item.getSourceId());
            iparams.put("sourceType", item.getSourceType());
            iparams.put("itemNum", item.getItemNum());
            list.add(iparams);
        }
        params.put("items", list);
        // The invited accounts go as a list under joinAccount. This request sends no permission
        // field.
        params.put("joinAccount", friendsAccounts);//被邀请人员
        sendRequest(Urls.ADD_PRIVACY_PARTY, params, baseReq);
    }

    /**
     * 获得举报选项。
     *
     * @param reportType 举报类型。
     * @param baseReq    回调。
     */
    public static void getReportOption(String reportType, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("reportType", reportType);
        sendRequest(Urls.GET_REPORT_OPTION, params, baseReq);
    }

    /**
     * 举报。
     *
     * @param optionId 举报选项code。
     * @param account  当前登录的帐号。
     * @param toId     被举报对象Id。
     * @param toType   被举报内容的分类。
     * @param cremark  备注。
     * @param baseReq  回调。
     */
    public static void willReport(String optionId, String account, String toId, String toType, String cremark,
                                  BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("optionId", optionId);
        params.put("account", account);
        params.put("toId", toId);
        params.put("toType", toType);
        params.put("cremark", cremark);
        sendRequest(Urls.WILL_REPORT, params, baseReq);
    }

    /**
     * 获取个人账户银行卡详情。
     *
     * @param mAccount 当前登录的帐号。
     * @param baseReq  回调。
     */
    public static void getAccountBankcardInfo(String mAccount, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", mAccount);
        sendRequest(Urls.GET_ACCOUNT_BANKCARD_INFO, params, baseReq);
    }


    /**
     * 直付获取订单号。
     *
     * @param context     上下文对象。
     * @param sourceUser  用户登录帐号。
     * @param recommendId 推对象Id。
     * @param outCode     消费码。
     * @param baseReq     回调。
     */
    public static void zfGetOrder(Context context, String sourceUser, String recommendId, String outCode, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("recommendId", recommendId);
        params.put("account", sourceUser);
        params.put("recommendCode", outCode);
        // The signature input is recommendId, then account, then outCode, joined with no
        // separator, and it must match the three values sent.
        params.put("random", NativeCrypto.getInstance(context).signOrder(recommendId + sourceUser + outCode));
        sendRequest(Urls.ZF_GET_ORDER, params, baseReq);
    }

    /**
     * 验证验证码是否正确。
     *
     * @param context 上下文。
     * @param phone   手机号码。
     * @param vcode   验证码。
     * @param baseReq 回调。
     */
    public static void checkValidCode(Context context, String phone, String vcode, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", phone);
        params.put("captcha", vcode);
        // The signature input is phone, vcode and the REGISTERED_USER value joined by "&": "p" and
        // "c" give "p&c&" plus that value. The type part is always REGISTERED_USER.
        params.put("random", NativeCrypto.getInstance(context).signValidCode(phone + "&" + vcode + "&" + VerifyCode.REGISTERED_USER.getValue()));
        sendRequest(Urls.CHECK_VALID_CODE, params, baseReq);
    }


    /**
     * 获取vip列表。
     *
     * @param currentPage     页面。
     * @param account   用户id。
     * @param cityId    当前城市id。
     * @param baseReq 回调。
     */
    public static void vipGetMerchantList(int currentPage, String account, long cityId, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("showCount", "10");
        params.put("currentPage", "" + currentPage);
        // String concatenation turns a null account into the text "null".
        params.put("account", ""+account);
        params.put("cityId", ""+cityId);
        sendRequest(Urls.VIP_GET_MERCHANT_LIST, params, baseReq);
    }

    /**
     * 获取商家商品列表。
     *
     * @param currentPage     页面。
     * @param account   用户id。
     * @param merchantId    当前商家id。
     * @param baseReq 回调。
     */
    public static void vipGetMerchantItemList(int currentPage, String account, long merchantId, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("showCount", "10");
        params.put("currentPage", "" + currentPage);
        params.put("account", ""+account);
        params.put("merchantId", ""+merchantId);
        sendRequest(Urls.VIP_GET_MERCHANT_ITEM_LIST, params, baseReq);
    }

    /**
     * 检查更新。
     *
     * @param baseReq 回调。
     */
    public static void checkUpdate(BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        // The platform and deviceNum values are fixed.
        params.put("platform", "Android");
        params.put("deviceNum", "yidian");
        sendRequest(Urls.CHECK_UPDATE, params, baseReq);
    }

    /**
     * 获取商家地址。
     *
     * @param merchantId    当前商家id。
     * @param baseReq 回调。
     */
    public static void getMerchantLocation(String merchantId, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("merchantId", merchantId);
        sendRequest(Urls.GET_MERCHANT_LOCATION, params, baseReq);
    }


    /**
     * 获取首页热门推荐商家列表。
     *
     * @param cityId 当前城市id。
     * @param baseReq 回调。
     */
    public static void getHomeHotMerchantList(String cityId, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("cityId", cityId);
        sendRequest(Urls.GET_HOME_HOT_MERCHANT_LIST, params, baseReq);
    }


    /**
     * 获取首页热门分享列表。
     *
     * @param acount 当前用户id。
     * @param cityId 当前城市id。
     * @param baseReq 回调。
     */
    public static void getHomeHotShareList(String acount, String cityId, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", acount);
        params.put("cityId", cityId);
        sendRequest(Urls.GET_HOME_HOT_SHARE_LIST, params, baseReq);
    }

    /**
     * 获取首页热门派对列表。
     *
     * @param cityId 当前城市id。
     * @param baseReq 回调。
     */
    public static void getHomeHotPartyList(String cityId, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("cityId", cityId);
        sendRequest(Urls.GET_HOME_HOT_PARTY_LIST, params, baseReq);
    }

    /**
     * 将用户拉入黑名单。
     *
     * @param account 当前用户。
     * @param blackAccount 拉入黑名单用户。
     * @param baseReq 回调。
     */

    public static void maskingToAccountBlack(String account, String blackAccount, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("blackAccount", blackAccount);
        sendRequest(Urls.MASKING_TO_ACCOUNT_BLACK, params, baseReq);
    }

    /**
     * 移出黑名单。
     *
     * @param account 当前用户。
     * @param blackAccount 移出黑名单用户。
     * @param baseReq 回调。
     */

    public static void cancelAccountBlack(String account, String blackAccount, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("blackAccount", blackAccount);
        sendRequest(Urls.CANCEL_ACCOUNT_BLACK, params, baseReq);
    }

    /**
     * 屏蔽派对。
     *
     * @param account 当前用户。
     * @param partyId 派对id。
     * @param baseReq 回调。
     */

    public static void maskingToParty(String account, String partyId, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("partyId", partyId);
        sendRequest(Urls.MASKING_TO_PARTY, params, baseReq);
    }

    /**
     * 用户模糊查询接口。
     *
     * @param uuid 唯一编码。
     * @param mainAccount 当前用户。
     * @param nickName 搜索参数。
     * @param lng 当前经度。
     * @param lat 当前纬度。
     * @param currentPage  当前页码。
     * @param baseReq 回调。
     */

    public static void fuzzyQueryUser(String uuid, String mainAccount, String nickName, String lng, String lat, int
            currentPage, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        // account is added only when non-null and non-empty.
        if (mainAccount != null && mainAccount.length() > 0) {
            params.put("account", mainAccount);
        }
        // String concatenation turns a null lng or lat into the text "null".
        params.put("lng", "" + lng);
        params.put("lat", "" + lat);
        params.put("showCount", "10");
        params.put("currentPage", "" + currentPage);
        params.put("nickName", "" + nickName);
        sendRequest(Urls.FUZZY_QUERY_USER, params, baseReq);
    }

    /**
     * 商家模糊查询。
     *
     * @param uuid 唯一编码。
     * @param mainAccount 当前用户。
     * @param merchantName 搜索参数。
     * @param lng 当前经度。
     * @param lat 当前纬度。
     * @param currentPage  当前页码。
     * @param baseReq 回调。
     */

    public static void fuzzyQueryMerchant(String uuid, String mainAccount, String merchantName, String lng, String
            lat, int currentPage, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        if (mainAccount != null && mainAccount.length() > 0) {
            params.put("account", mainAccount);
        }
        params.put("lng", "" + lng);
        params.put("lat", "" + lat);
        params.put("showCount", "10");
        params.put("currentPage", "" + currentPage);
        params.put("merchantName", "" + merchantName);
        sendRequest(Urls.FUZZY_QUERY_MERCHANT, params, baseReq);
    }

    /**
     * 商品模糊查询。
     *
     * @param uuid 唯一编码。
     * @param mainAccount 当前用户。
     * @param itemName 搜索参数。
     * @param lng 当前经度。
     * @param lat 当前纬度。
     * @param currentPage  当前页码。
     * @param baseReq 回调。
     */

    public static void fuzzyQueryGoods(String uuid, String mainAccount, String itemName, String lng, String lat,
                                       int currentPage, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        if (mainAccount != null && mainAccount.length() > 0) {
            params.put("account", mainAccount);
        }
        params.put("lng", "" + lng);
        params.put("lat", "" + lat);
        // Goods pages hold 5, while the user and merchant searches use 10.
        params.put("showCount", "5");
        params.put("currentPage", "" + currentPage);
        params.put("itemName", "" + itemName);
        sendRequest(Urls.FUZZY_QUERY_GOODS, params, baseReq);
    }

    /**
     * 根据id查询是否为私人派对。
     *
     * @param partyId 派对id。
     * @param baseReq 回调。
     */

    public static void getIsprivatePartyById(String partyId, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        // The party id is sent under the key "recommendId".
        params.put("recommendId", partyId);
        sendRequest(Urls.GET_ISPRIVATEPARTY_BY_ID, params, baseReq);
    }

    /**
     * 根据派对类型查询商家。
     *
     * @param uuid 唯一编码。
     * @param mainAccount 当前用户。
     * @param lng 当前经度。
     * @param lat 当前纬度。
     * @param currentPage 当前页码。
     * @param partyType 派对类型。
     * @param baseReq 回调。
     */

    public static void queryMerchantById(String uuid, String mainAccount, String lng, String lat, int currentPage,
                                         PartyType partyType, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        if (mainAccount != null && mainAccount.length() > 0) {
            params.put("account", mainAccount);
        }
        params.put("lng", "" + lng);
        params.put("lat", "" + lat);
        // showCount goes in as the number 10 here, not as a string.
        params.put("showCount", 10);
        params.put("currentPage", "" + currentPage);
        params.put("partyType", "" + partyType.getValue());
        sendRequest(Urls.QUERY_MERCHANT_BY_ID, params, baseReq);
    }

    /**
     * 根据用户id获取所属商家列表。
     *
     * @param mainAccount 当前用户。
     * @param lng         当前经度。
     * @param lat         当前纬度。
     * @param showCount   展示商家数量。
     * @param currentPage 当前页码。
     * @param baseReq     回调。
     */

    public static void queryAccountMerchant(String mainAccount, String lng, String lat, int showCount, int
            currentPage, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", mainAccount);
        // lat and lng are sent only together, and only when both are non-empty.
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            params.put("lat", lat);
            params.put("lng", lng);
        }
        params.put("showCount", "" + showCount);
        params.put("currentPage", "" + currentPage);
        sendRequest(Urls.QUERY_ACCOUNT_MERCHANT, params, baseReq);
    }

    /**
     * 根据商家id获取分享的商品列表。
     *
     * @param mainAccount  当前用户。
     * @param merchantId   商家id。
     * @param currentPage 当前页码。
     * @param baseReq      回调。
     */

    public static void getMerchantItemByShare(String mainAccount, String merchantId, int currentPage, BaseRequest
            baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", mainAccount);
        params.put("merchantId", merchantId);
        params.put("currentPage", "" + currentPage);
        params.put("showCount", "10");
        sendRequest(Urls.GET_MERCHANT_ITEM_BY_SHARE, params, baseReq);
    }

    /**
     * 根据派对id获取商品列表。
     *
     * @param partyId  派对id
     * @param currentPage 当前页码。
     * @param baseReq      回调。
     */

    public static void getMerchantItemByParty(String partyId, int currentPage, BaseRequest baseReq) {
        Map<String, Object> params = new HashMap<>();
        params.put("partyId", partyId);
        params.put("currentPage", "" + currentPage);
        params.put("showCount", "10");
        sendRequest(Urls.GET_MERCHANT_ITEM_BY_PARTY, params, baseReq);
    }
}
