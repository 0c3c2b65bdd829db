/*
 * Starts the app's screens and hosts a few small UI helpers. Each open method builds an explicit
 * Intent, attaches its arguments as extras under string keys, and starts the screen either plainly
 * or for a result with a fixed request code that the caller must match in onActivityResult. Most
 * open methods first pass through shouldNavigate, which keeps the last caller's class name in the
 * static lastNavigatedClass and drops a repeat launch from the same class within one second.
 * openLoginThen parks a target class and Bundle in AppContext's shared data, and
 * openPendingActivity later removes them and launches that target. The other helpers cover a
 * WebView JavaScript bridge, a crash dialog, background cache clearing, ListView dividers and
 * adapter item width measurement.
 */
package calnelia.com.yidian.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.hugo.android.scanner.CaptureActivity;

import calnelia.com.wallet.activity.WalletAuthoriseActivity;
import calnelia.com.wallet.activity.WalletCheckPasswordActivity;
import calnelia.com.wallet.activity.WalletFindPassword;
import calnelia.com.wallet.activity.WalletMineActivity;
import calnelia.com.wallet.activity.WalletPayActivity;
import calnelia.com.wallet.activity.WalletPayCodeStep1Activity;
import calnelia.com.wallet.activity.WalletPayCodeStep2Activity;
import calnelia.com.wallet.activity.WalletRealNameActivity;
import calnelia.com.wallet.activity.WalletSecuritySetActivity;
import calnelia.com.wallet.activity.WalletSetPasswordStep1Activity;
import calnelia.com.wallet.activity.WalletSetPasswordStep2Activity;
import calnelia.com.wallet.activity.WalletStartActivity;
import calnelia.com.wallet.activity.WalletTopUpActivity;
import calnelia.com.wallet.activity.WalletTopUpHintActivity;
import calnelia.com.wallet.activity.WalletTopUpResultActivity;
import calnelia.com.wallet.bean.WalletInfo;
import calnelia.com.yidian.R;
import calnelia.com.yidian.base.AppHolder;
import calnelia.com.yidian.bean.AlbumInfoList;
import calnelia.com.yidian.bean.BankCardNewInfo;
import calnelia.com.yidian.bean.BundleData;
import calnelia.com.yidian.bean.Entity;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.OrderInfo;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.PartyData;
import calnelia.com.yidian.bean.PartyInfo;
import calnelia.com.yidian.bean.PayData;
import calnelia.com.yidian.bean.ShareInfo;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.UserType;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.activity.AccountInfoActivity;
import calnelia.com.yidian.ui.activity.BankTypeActivity;
import calnelia.com.yidian.ui.activity.BindingBankCardActivity;
import calnelia.com.yidian.ui.activity.BindingPhoneActivity;
import calnelia.com.yidian.ui.activity.BookAddressActivity;
import calnelia.com.yidian.ui.activity.ChattingActivity;
import calnelia.com.yidian.ui.activity.ChosePartyPayTypeActivity;
import calnelia.com.yidian.ui.activity.ChosePartyTypeActivity;
import calnelia.com.yidian.ui.activity.CompleteRegisterActivity;
import calnelia.com.yidian.ui.activity.ConsumerGoodsActivity;
import calnelia.com.yidian.ui.activity.ConsumptionQrCodeActivity;
import calnelia.com.yidian.ui.activity.CreatePartyAlbumActivity;
import calnelia.com.yidian.ui.activity.CreatePartyConfirmActivity;
import calnelia.com.yidian.ui.activity.CreatePartyInfoActivity;
import calnelia.com.yidian.ui.activity.FindPasswordActivity;
import calnelia.com.yidian.ui.activity.FollowerActivity;
import calnelia.com.yidian.ui.activity.FollowingActivity;
import calnelia.com.yidian.ui.activity.GetCashBackActivity;
import calnelia.com.yidian.ui.activity.GoodRecommendActivity;
import calnelia.com.yidian.ui.activity.HotUsersActivity;
import calnelia.com.yidian.ui.activity.ImageBrowserActivity;
import calnelia.com.yidian.ui.activity.IncomeDetailedActivity;
import calnelia.com.yidian.ui.activity.InputMerchantAccountActivity;
import calnelia.com.yidian.ui.activity.ItemDetailActivity;
import calnelia.com.yidian.ui.activity.LocationActivity;
import calnelia.com.yidian.ui.activity.LoginActivity;
import calnelia.com.yidian.ui.activity.MainActivity;
import calnelia.com.yidian.ui.activity.MeActivity;
import calnelia.com.yidian.ui.activity.MerchantHome2Activity;
import calnelia.com.yidian.ui.activity.MerchantListActivity;
import calnelia.com.yidian.ui.activity.MessageReminderActivity;
import calnelia.com.yidian.ui.activity.MyBankCardActivity;
import calnelia.com.yidian.ui.activity.MyCashBackActivity;
import calnelia.com.yidian.ui.activity.MyCashBackNewActivity;
import calnelia.com.yidian.ui.activity.MyCollectionActivity;
import calnelia.com.yidian.ui.activity.MyOrdersActivity;
import calnelia.com.yidian.ui.activity.MyPartysActivity;
import calnelia.com.yidian.ui.activity.MyQrCodeActivity;
import calnelia.com.yidian.ui.activity.MyShareActivity;
import calnelia.com.yidian.ui.activity.MyShoppingBagActivity;
import calnelia.com.yidian.ui.activity.NearbyPeopleActivity;
import calnelia.com.yidian.ui.activity.OrderDetailsActivity;
import calnelia.com.yidian.ui.activity.PartyChoseMerchantActivity;
import calnelia.com.yidian.ui.activity.PartyDetailNewActivity;
import calnelia.com.yidian.ui.activity.PartyGoodsShowMoreActivity;
import calnelia.com.yidian.ui.activity.PartyInviteNumberActivity;
import calnelia.com.yidian.ui.activity.PartyJoinersActivity;
import calnelia.com.yidian.ui.activity.PartyMemberLookMoreActivity;
import calnelia.com.yidian.ui.activity.PartyPayWayActivity;
import calnelia.com.yidian.ui.activity.PartyTimeChoseActivity;
import calnelia.com.yidian.ui.activity.PersonalAlbumActivity;
import calnelia.com.yidian.ui.activity.PersonalAlbumNewActivity;
import calnelia.com.yidian.ui.activity.PersonalCard3Activity;
import calnelia.com.yidian.ui.activity.PhoneLoginActivity;
import calnelia.com.yidian.ui.activity.PhoneRegisterActivity;
import calnelia.com.yidian.ui.activity.PublicPartyInfoActivity;
import calnelia.com.yidian.ui.activity.PublishPartyActivity;
import calnelia.com.yidian.ui.activity.PublishShareActivity;
import calnelia.com.yidian.ui.activity.PurchaseActivity;
import calnelia.com.yidian.ui.activity.RecommendAndShareActivity;
import calnelia.com.yidian.ui.activity.RecommendGoodsActivity;
import calnelia.com.yidian.ui.activity.SearchAccountActivity;
import calnelia.com.yidian.ui.activity.SearchMapActivity;
import calnelia.com.yidian.ui.activity.SecretPartyInfoActivity;
import calnelia.com.yidian.ui.activity.SelectCityActivity;
import calnelia.com.yidian.ui.activity.SelectPartyMemberActivity;
import calnelia.com.yidian.ui.activity.SelectedGoodsNewActivity;
import calnelia.com.yidian.ui.activity.SelectedPartyGoodsActivity;
import calnelia.com.yidian.ui.activity.SetGoodsDiscountActivity;
import calnelia.com.yidian.ui.activity.SetGoodsNumberActivity;
import calnelia.com.yidian.ui.activity.SetGoodsNumberExistActivity;
import calnelia.com.yidian.ui.activity.SettingActivity;
import calnelia.com.yidian.ui.activity.ShareDetailActivity;
import calnelia.com.yidian.ui.activity.ShareMerchantHomeActivity;
import calnelia.com.yidian.ui.activity.SharePartyToActivity;
import calnelia.com.yidian.ui.activity.SplashActivity;
import calnelia.com.yidian.ui.activity.StoryDetailActivity;
import calnelia.com.yidian.ui.activity.UpdateBindingPhoneActivity;
import calnelia.com.yidian.ui.activity.UpdateGenderAcitivity;
import calnelia.com.yidian.ui.activity.UpdateNameAcitivity;
import calnelia.com.yidian.ui.activity.UpdatePasswordAcitivity;
import calnelia.com.yidian.ui.activity.UpdateSignatureActivity;
import calnelia.com.yidian.ui.activity.VipMerchantActivity;
import calnelia.com.yidian.ui.activity.VipMerchantItemListActivity;
import calnelia.com.yidian.ui.activity.WebViewActivity;
import calnelia.com.yidian.ui.activity.WebViewOneNetWorkActivity;
import calnelia.com.yidian.ui.activity.WithdrawalsCashActivity;
import calnelia.com.yidian.ui.activity.WithdrawalsCashResultActivity;
import calnelia.com.yidian.ui.activity.WithdrawalsCashSendSmsActivity;
import calnelia.com.yidian.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.Date;

/**
 * Every member is static, so no instance is needed. The only mutable state is lastNavigatedClass,
 * which shouldNavigate writes and which some open methods clear before chaining into another
 * throttled open method.
 */
public class ActivityNavigator {
    /**
     * Holds the class name of the last caller that passed shouldNavigate, or the empty string when
     * no throttle window is open. It is compared with equals, so only a repeat from the same class
     * is blocked.
     */
    private static String lastNavigatedClass = "";

    // Blocks a second navigation from the same context within one second
    private static boolean shouldNavigate(Context context) {
        // The match uses the caller's runtime class name, so two instances of the same Activity
        // subclass share one window. A caller of a different class passes at once and replaces the
        // stored name. Example: MainActivity calls at t=0 and t=200 ms, and the second call
        // returns false; SettingActivity then calls at t=300 ms, gets true, and becomes the stored
        // name.
        if (lastNavigatedClass.equals(context.getClass().getName())) {
            return false;
        } else {
            // The name is recorded before the reset is posted, so any call that arrives before the
            // reset runs sees it.
            lastNavigatedClass = context.getClass().getName();

            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one. The reset clears whatever name is stored when it fires. Example: class
            // A passes at t=0 and class B at t=500 ms. A's reset at t=1000 clears B's entry, and
            // B's own reset at t=1500 clears the field again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lastNavigatedClass = "";
                }
            }, 1000);
            // A true result tells the caller to go ahead and start its screen.
            return true;
        }
    }

    /**
     * Turns on JavaScript for the given WebView and registers a bridge object under the name
     * mWebViewImageListener. Page script can then call mWebViewImageListener.showImagePreview(url)
     * to reach the static preview method with the captured context.
     */
    @JavascriptInterface
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public static void addWebImageShow(final Context context, WebView wv) {
        // The bridge is only reachable from page script once JavaScript is enabled, so this comes
        // before the interface is added.
        wv.getSettings().setJavaScriptEnabled(true);
        // The anonymous object captures the context passed in. Only methods annotated with
        // JavascriptInterface are exposed to script on newer platform levels, which is why the
        // inner method carries the annotation.
        wv.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void showImagePreview(final String bigImageUrl) {
                // A null or empty URL is ignored. A usable one is wrapped in a one-element array
                // and forwarded to the array overload of showImagePreview.
                if (bigImageUrl != null && !StringUtils.isEmpty(bigImageUrl))
                    ActivityNavigator.showImagePreview(context, new String[]{bigImageUrl});
            }
        }, "mWebViewImageListener");
    }

    /**
     * This is the target of the bridge call in addWebImageShow, which always passes a one-element
     * URL array.
     */
    @JavascriptInterface
    public static void showImagePreview(Context context, final String[] urls) {

    }

    @JavascriptInterface
    public static void showImagePreview(Context context, final int index, final String[] urls) {

    }

    /**
     * 退出程序
     */
    public static void showCrashDialog(Context cont) {
        // Confirming the dialog ends the whole process with exit status -1 through System.exit. No
        // Activity is finished in the normal way.
        DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int index) {
                System.exit(-1);
            }
        };
        // DialogHelper builds a confirm dialog that shows the message and uses dialogClick for
        // confirmation. It is shown right away, so this must be called from a thread that can show
        // UI.
        DialogHelper.createHtmlConfirmBuilder(cont, "程序发生异常", dialogClick).show();
    }

    /**
     * Runs AppContext.clearCache on a worker thread and reports the outcome with a toast posted
     * back through a Handler.
     */
    public static void clearCache(final Activity activity) {
        // The Handler is created on the calling thread, so the toast in handleMessage runs there.
        // That thread needs a Looper.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what=1 means the cache clear succeeded. Any other value, here only -1, shows the
                // failure toast.
                if (msg.what == 1) {
                    AppContext.showToast("缓存清除成功");
                } else {
                    AppContext.showToast("缓存清除失败");
                }
            }

        };
        // The clearing runs on its own thread, so clearCache returns to its caller at once.
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                // Any Exception from clearCache is caught and reported as failure. An Error is not
                // caught, so in that case no message is sent and no toast appears.
                try {
                    AppContext.getInstance().clearCache();
                    msg.what = 1;

                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                }
                // A message is sent after both the success path and the caught-exception path.
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * dividerHeight is a dimension resource id, not a pixel count. getDimensionPixelOffset
     * converts it to whole pixels, truncating any fraction, and the divider is drawn in the
     * layout_background color.
     */
    public static void setListDivider(ListView list, int dividerHeight) {
        int dividerHeightValue = AppHolder.getAppResources().getDimensionPixelOffset(dividerHeight);
        // ListView.setDivider sets the divider height from the drawable's intrinsic height, so
        // setDividerHeight must come after this call or the requested height would be lost.
        list.setDivider(new ColorDrawable(android.support.v4.content.ContextCompat.getColor(AppHolder.getContext(),
                R.color.layout_background)));
        list.setDividerHeight(dividerHeightValue);
        // No divider is drawn after header views or before footer views.
        list.setHeaderDividersEnabled(false);
        list.setFooterDividersEnabled(false);
    }

    /**
     * Takes the target class and Bundle that openLoginThen parked in AppContext's shared data,
     * removes them, and starts the target through the application context.
     */
    public static void openPendingActivity() {
        AppContext context = AppContext.getInstance();
        final Object activityClass = context.getSharedData().get("key_new_activity");
        // Nothing happens unless the stored value is a Class. An absent or non-Class value leaves
        // both keys in place and starts nothing.
        if (activityClass != null && activityClass instanceof Class) {
            final Object bundleObj = context.getSharedData().get("key_new_activity_bundle");
            // Both keys are removed before launching, so a later call does not start the same
            // target again.
            context.getSharedData().remove("key_new_activity");
            context.getSharedData().remove("key_new_activity_bundle");
            if (bundleObj != null && bundleObj instanceof Bundle) {
                // A parked Bundle must hold a String under key_bundle_data, because that value is
                // dereferenced here. The value "0" delays the launch by 900 ms. Any other value
                // launches at once.
                if (((Bundle) bundleObj).getString("key_bundle_data").equals("0")) {
                    // The delayed launch is posted to the calling thread's Looper. The class and
                    // Bundle are captured as final locals because the shared-data entries are
                    // already removed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            launchActivity((Class<?>) activityClass, (Bundle) bundleObj);
                        }
                    }, 900);
                } else {
                    launchActivity((Class<?>) activityClass, (Bundle) bundleObj);
                }
            } else {
                // When no Bundle was parked, or the stored value is not a Bundle, the target
                // starts with no extras.
                launchActivity((Class<?>) activityClass);
            }
        }
    }

    /**
     * Starts the class with no extras through the application-context path below.
     */
    public static void launchActivity(Class<?> activityClass) {
        launchActivity(activityClass, null);
    }

    /**
     * Launches from the application context rather than an Activity. The extras are copied only
     * when a bundle is given.
     */
    public static void launchActivity(Class<?> activityClass, Bundle bundle) {
        Intent splashIntent = new Intent(AppContext.getInstance(), activityClass);
        if (bundle != null) {
            splashIntent.putExtras(bundle);
        }
        // The application context is not an Activity, so startActivity needs
        // FLAG_ACTIVITY_NEW_TASK to start a screen from it.
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getInstance().startActivity(splashIntent);
    }

    /**
     * overridePendingTransition(0, 0) must follow startActivity, and it suppresses the window
     * animation for this switch to the splash screen.
     */
    public static void openSplash(Activity activity) {
        Intent splashIntent = new Intent(activity, SplashActivity.class);
        activity.startActivity(splashIntent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Parks the screen to open after login, then starts the login screen. A null class or null
     * bundle leaves any previously parked value untouched. Example: after an earlier call parked a
     * bundle, openLoginThen(a, MyOrdersActivity.class, null) pairs the old bundle with the new
     * class.
     */
    public static void openLoginThen(Activity activity, Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(activity, LoginActivity.class);
        if (activityClass != null) {
            // These keys are the ones openPendingActivity reads and removes.
            AppContext.getInstance().getSharedData().put("key_new_activity", activityClass);
        }
        if (bundle != null) {
            AppContext.getInstance().getSharedData().put("key_new_activity_bundle", bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * 跳转到登录页
     */
    public static void openLogin(Context context) {
        openLogin(context, null);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from any Context, including a non-Activity one. The
     * params are copied into the intent only when non-null.
     */
    public static void openLogin(Context context, Bundle params) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (params != null) {
            intent.putExtras(params);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openPhoneLogin(Activity activity) {
        Intent intent = new Intent(activity, PhoneLoginActivity.class);
        activity.startActivity(intent);
    }

    public static void openPhoneRegister(Activity activity) {
        Intent intent = new Intent(activity, PhoneRegisterActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Phone, code and password are passed as separate String extras under key_phone, key_code and
     * key_pwd.
     */
    public static void openCompleteRegister(Activity activity, String phone, String code, String pwd) {
        Intent intent = new Intent(activity, CompleteRegisterActivity.class);
        intent.putExtra("key_phone", phone);
        intent.putExtra("key_code", code);
        intent.putExtra("key_pwd", pwd);
        activity.startActivity(intent);
    }

    public static void openSettings(Activity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivity(intent);
    }

    public static void openSelectCity(Activity activity) {
        Intent intent = new Intent(activity, SelectCityActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Delegates to openPurchase with merchant type 1 and a fixed account string, so the one-second
     * throttle also applies here.
     */
    public static void openDefaultPurchase(Activity activity) {
        openPurchase(activity, 1, "802160");
    }

    /**
     * The WalletInfo travels under key_bundle_data through putSerializable, so it must be
     * Serializable.
     */
    public static void openWalletMine(Activity activity, WalletInfo info) {
        Intent intent = new Intent(activity, WalletMineActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_bundle_data", info);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Name, id, phone and phone code go under the KEY_WALLET_* keys. The pay-code step methods
     * below use the same keys.
     */
    public static void openWalletAuthorise(Activity activity, String name, String id, String phone, String phoneCode) {
        Intent intent = new Intent(activity, WalletAuthoriseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_WALLET_NAME", name);
        bundle.putSerializable("KEY_WALLET_ID", id);
        bundle.putSerializable("KEY_WALLET_PHONE", phone);
        bundle.putSerializable("KEY_WALLET_PHONE_CODE", phoneCode);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Phone and id are set directly on the intent, and the screen is started for result with
     * request code 437.
     */
    public static void openWalletFindPassword(Activity activity, String phone, String id) {
        Intent intent = new Intent(activity, WalletFindPassword.class);
        Bundle bundle = new Bundle();
        intent.putExtra("KEY_WALLET_PHONE", phone);
        intent.putExtra("KEY_WALLET_ID", id);
        activity.startActivityForResult(intent, 437);
    }

    public static void openWalletTopUpHint(Activity activity) {
        Intent intent = new Intent(activity, WalletTopUpHintActivity.class);
        activity.startActivity(intent);
    }

    public static void openWalletStart(Activity activity) {
        Intent intent = new Intent(activity, WalletStartActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Started for result with request code 429, which the caller must match in onActivityResult.
     */
    public static void openWalletTopUp(Activity activity) {
        Intent intent = new Intent(activity, WalletTopUpActivity.class);
        activity.startActivityForResult(intent, 429);
    }

    /**
     * paramKey goes under key_bundle_key next to the WalletInfo, and the result returns with
     * request code 430.
     */
    public static void openWalletTopUpResult(Activity activity, String paramKey, WalletInfo info) {
        Intent intent = new Intent(activity, WalletTopUpResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_bundle_data", info);
        bundle.putString("key_bundle_key", paramKey);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 430);
    }

    /**
     * The security settings screen returns with request code 431.
     */
    public static void openWalletSecuritySet(Activity activity) {
        Intent intent = new Intent(activity, WalletSecuritySetActivity.class);
        activity.startActivityForResult(intent, 431);
    }

    /**
     * The PayData travels under key_bundle_data, and the result comes back with request code 432.
     */
    public static void openWalletPay(Activity activity, PayData payData) {
        Intent intent = new Intent(activity, WalletPayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_bundle_data", payData);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 432);
    }

    public static void openWalletRealName(Activity activity) {
        Intent intent = new Intent(activity, WalletRealNameActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 我的收藏
     */
    public static void openMyCollection(Activity activity, int intoMyCollectionPageType) {
        // Clears AppContext.needRefresh before the collection screen opens. The page type is sent
        // as a decimal String, so 2 becomes "2" and the receiver must read it as a String.
        AppContext.getInstance().needRefresh = false;
        Intent intent = new Intent(activity, MyCollectionActivity.class);
        intent.putExtra("key_bundle_data", intoMyCollectionPageType + "");
        activity.startActivity(intent);
    }

    /**
     * The date goes in a Bundle and the page type as a direct extra. Both merge into the same
     * extras map, and their keys differ, so the order of the two calls does not matter.
     */
    public static void openMyCollection(Activity activity, int intoMyCollectionPageType, Date nowDate) {
        AppContext.getInstance().needRefresh = false;
        Intent intent = new Intent(activity, MyCollectionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_bundle_date", nowDate);
        intent.putExtra("key_bundle_data", intoMyCollectionPageType + "");
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 账户信息
     */
    public static void openAccountInfo(Activity activity) {
        Intent intent = new Intent(activity, AccountInfoActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 跳转到分享详情
     */
    public static void openShareDetail(Context context, String shareId) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context launch this screen. This overload
        // sends only the id, under key_share_detail_id.
        if (shouldNavigate(context)) {
            Intent intent = new Intent(context, ShareDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_share_detail_id", shareId);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * 跳转到分享详情
     */
    public static void openShareDetail(Context context, ShareInfo shareInfo) {
        // This overload sends the whole ShareInfo under key_share_detail instead of an id, so the
        // two overloads fill different keys.
        if (shouldNavigate(context)) {
            Intent intent = new Intent(context, ShareDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_share_detail", shareInfo);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * The ShareInfo goes under pages_data. The other overload puts a String under
     * key_share_detail_account in its place. Both send the item under key_item_detail.
     */
    public static void openItemDetail(Activity activity, OrderItemInfo orderItemInfo, ShareInfo shareInfo, MerchantData merchantData) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, ItemDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_item_detail", orderItemInfo);
            bundle.putSerializable("pages_data", shareInfo);
            bundle.putSerializable("pages_merchant_data", merchantData);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * enterType is stored with putSerializable as a String under key_share_detail_account.
     */
    public static void openItemDetail(Activity activity, OrderItemInfo orderItemInfo, String enterType, MerchantData merchantData) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, ItemDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_item_detail", orderItemInfo);
            bundle.putSerializable("key_share_detail_account", enterType);
            bundle.putSerializable("pages_merchant_data", merchantData);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * 跳转到我的返现
     */
    public static void openMyCashBack(Activity activity) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, MyCashBackActivity.class);
            activity.startActivity(intent);
        }
    }

    public static void openMyCashBackNew(Activity activity) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, MyCashBackNewActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * The id is a long extra under key_party_id. NEW_TASK lets a non-Activity context use this
     * overload.
     */
    public static void openPartyDetail(Context context, long partyId) {
        if (shouldNavigate(context)) {
            Intent intent = new Intent(context, PartyDetailNewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("key_party_id", partyId);
            context.startActivity(intent);
        }
    }

    /**
     * This overload adds no NEW_TASK flag, so its context has to be an Activity for startActivity
     * to work. The enterType goes under key_into_party_type.
     */
    public static void openPartyDetail(Context context, long partyId, String enterType) {
        if (shouldNavigate(context)) {
            Intent intent = new Intent(context, PartyDetailNewActivity.class);
            intent.putExtra("key_party_id", partyId);
            intent.putExtra("key_into_party_type", enterType);
            context.startActivity(intent);
        }
    }

    /**
     * The chosen type is stored under key_party_id, the same key the party detail screen uses for
     * an id, and the result returns with request code 404.
     */
    public static void openChoosePartyType(Activity activity, int choosePartyType) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, ChosePartyTypeActivity.class);
            intent.putExtra("key_party_id", choosePartyType);
            activity.startActivityForResult(intent, 404);
        }
    }

    /**
     * Request code 405 is also used by openPartyPayWay, so a caller that opens both must tell the
     * results apart some other way.
     */
    public static void openChoosePartyPayType(Activity activity, int choosePayType) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, ChosePartyPayTypeActivity.class);
            intent.putExtra("key_party_pay_id", choosePayType);
            activity.startActivityForResult(intent, 405);
        }
    }

    /**
     * 返现
     */
    public static void openGetCashBack(Activity activity, BundleData bundleData) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, GetCashBackActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", bundleData);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * 消息提醒
     */
    public static void openMessageReminder(Activity activity) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, MessageReminderActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 修改昵称
     */
    public static void openUpdateName(Context context, User user) {
        if (shouldNavigate(context)) {
            Intent intent = new Intent(context, UpdateNameAcitivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", user);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * 修改个性签名
     */
    public static void openUpdateSignature(Context context, User user) {
        if (shouldNavigate(context)) {
            Intent intent = new Intent(context, UpdateSignatureActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", user);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * The requestCode argument is only passed as the key_bank_type_key extra. The launch itself
     * always uses request code 436.
     */
    public static void openBankType(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, BankTypeActivity.class);
        intent.putExtra("key_bank_type_key", requestCode);
        activity.startActivityForResult(intent, 436);
    }

    /**
     * 修改绑定手机
     */
    public static void openUpdateBindingPhone(Context context, User user) {
        if (shouldNavigate(context)) {
            Intent intent = new Intent(context, UpdateBindingPhoneActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", user);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * 修改性别
     */
    public static void openUpdateGender(Context context, User user) {
        if (shouldNavigate(context)) {
            Intent intent = new Intent(context, UpdateGenderAcitivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", user);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * 修改密码
     */
    public static void openUpdatePassword(Context context, User user) {
        if (shouldNavigate(context)) {
            Intent intent = new Intent(context, UpdatePasswordAcitivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", user);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * 我的订单
     */
    public static void openMyOrders(Activity activity) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, MyOrdersActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 热门用户
     */
    public static void openHotUsers(Activity activity) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, HotUsersActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 附近的人
     */
    public static void openNearbyPeople(Activity activity) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, NearbyPeopleActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * The scanner screen receives its title and subtitle as extras and returns its result with
     * request code 502.
     */
    public static void openCapture(Activity activity, String title, String subTitle) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, CaptureActivity.class);
            intent.putExtra("scan_title", title);
            intent.putExtra("scan_sub_title", subTitle);
            activity.startActivityForResult(intent, 502);
        }
    }

    /**
     * 商家主页
     */
    public static void openMerchantHome(Context context, int merchantType, String idAccount, PartyData partyData) {
        // This Context overload adds NEW_TASK and starts plainly. Java picks the Activity overload
        // below whenever the argument's static type is Activity. The PartyData is attached only
        // when non-null.
        if (shouldNavigate(context)) {
            Intent intent = new Intent(context, MerchantHome2Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("key_merchant_type", merchantType);
            intent.putExtra("key_merchant_id_account", idAccount);
            if (partyData != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_bundle_data", partyData);
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
        }
    }

    /**
     * For an Activity argument this overload is chosen. It starts without NEW_TASK and for result
     * with request code 442, which openShareMerchantHome also uses.
     */
    public static void openMerchantHome(Activity activity, int merchantType, String idAccount, PartyData partyData) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, MerchantHome2Activity.class);
            intent.putExtra("key_merchant_type", merchantType);
            intent.putExtra("key_merchant_id_account", idAccount);
            if (partyData != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_bundle_data", partyData);
                intent.putExtras(bundle);
            }
            activity.startActivityForResult(intent, 442);
        }
    }


    /**
     * This is the boolean overload, so it never clashes with the PartyData forms. It starts
     * plainly with NEW_TASK and passes isChat under key_card_is_from_chatting.
     */
    public static void openMerchantHome(Context context, int merchantType, String idAccount, boolean isChat) {
        if (shouldNavigate(context)) {
            Intent intent = new Intent(context, MerchantHome2Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("key_merchant_type", merchantType);
            intent.putExtra("key_merchant_id_account", idAccount);
            intent.putExtra("key_card_is_from_chatting", isChat);
            context.startActivity(intent);
        }
    }

    /**
     * 关注
     */
    public static void openFollowing(Activity activity) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, FollowingActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Request code 446 is sent both as the key_request_code extra and as the real request code, so
     * the opened screen can tell it was started for a result.
     */
    public static void openFollowingForResult(Activity activity, String personalCardAccount) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, FollowingActivity.class);
            intent.putExtra("key_request_code", 446);
            intent.putExtra("key_personalcard_account", personalCardAccount);
            activity.startActivityForResult(intent, 446);
        }
    }


    /**
     * 粉丝
     */
    public static void openFollower(Activity activity) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, FollowerActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Mirrors openFollowingForResult for followers, using request code 447 in both places.
     */
    public static void openFollowerForResult(Activity activity, String personalCardAccount) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, FollowerActivity.class);
            intent.putExtra("key_request_code", 447);
            intent.putExtra("key_personalcard_account", personalCardAccount);
            activity.startActivityForResult(intent, 447);
        }
    }


    /**
     * 忘记密码
     */
    public static void openFindPassword(Activity activity) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, FindPasswordActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 订单详情
     */
    public static void openOrderDetails(Context context, OrderInfo ordinaryData, String orderId) {
        // The order goes under key_bundle_data and its id under key_order_id. Either may be the
        // one the receiver relies on.
        if (shouldNavigate(context)) {
            Intent intent = new Intent(context, OrderDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", ordinaryData);
            bundle.putString("key_order_id", orderId);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * 订单详情
     */
    public static void openOrderDetails(Context context, OrderInfo ordinaryData, String orderId, boolean isFrom) {
        // Adds the key_pay_from_myorders_page flag to the same two extras as the shorter overload.
        if (shouldNavigate(context)) {
            Intent intent = new Intent(context, OrderDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("key_order_id", orderId);
            bundle.putSerializable("key_bundle_data", ordinaryData);
            bundle.putBoolean("key_pay_from_myorders_page", isFrom);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * 个人名片——我是用户
     */
    public static void openPersonalCard(Context context, String userId) {
        // Opens the personal card by id only, under key_card_user_id.
        if (shouldNavigate(context)) {
            AppContext.getInstance();
            AppContext.getInstance();
            Intent intent = new Intent(context, PersonalCard3Activity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_card_user_id", userId);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * The boolean is stored with putSerializable, so it is boxed to a Boolean under
     * key_card_is_from_chatting.
     */
    public static void openPersonalCard(Context context, String userId, boolean isFromChatting) {
        if (shouldNavigate(context)) {
            AppContext.getInstance();
            AppContext.getInstance();
            Intent intent = new Intent(context, PersonalCard3Activity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_card_user_id", userId);
            bundle.putSerializable("key_card_is_from_chatting", isFromChatting);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * 个人名片——我是用户
     */
    public static void openUserCard(Activity activity, User user) {
        // Routes by user type. A null type or USER opens the personal card with the whole User,
        // MERCHANT opens the merchant home, and any other type does nothing. user must be
        // non-null.
        if (shouldNavigate(activity)) {
            if (user.getUserType() == null || user.getUserType() == UserType.USER.getValue()) {
                AppContext.getInstance();
                AppContext.getInstance();
                Intent intent = new Intent(activity, PersonalCard3Activity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_card_user", user);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            } else if (user.getUserType() == UserType.MERCHANT.getValue()) {
                // shouldNavigate has just recorded this activity's class. Without clearing it, the
                // nested openMerchantHome call from the same activity would be rejected.
                lastNavigatedClass = "";
                // The false literal selects the boolean overload, so the merchant home opens with
                // NEW_TASK and merchant type 1, using the account converted with String.valueOf.
                openMerchantHome(activity, 1, String.valueOf(user.getAccount()), false);
            }
        }
    }

    /**
     * Same routing as the two-argument form. The chat and share-home flags go into the personal
     * card bundle.
     */
    public static void openUserCard(Activity activity, User user, boolean isFormChat, boolean isFromShareHome) {
        if (shouldNavigate(activity)) {
            if (user.getUserType() == null || user.getUserType() == UserType.USER.getValue()) {
                AppContext.getInstance();
                AppContext.getInstance();
                Intent intent = new Intent(activity, PersonalCard3Activity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_card_user", user);
                bundle.putSerializable("key_card_is_from_chatting", isFormChat);
                bundle.putSerializable("key_card_is_from_share_home", isFromShareHome);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            } else if (user.getUserType() == UserType.MERCHANT.getValue()) {
                lastNavigatedClass = "";
                // The merchant branch passes true as the chat flag whatever isFormChat holds, and
                // clears the throttle first for the same reason as above.
                openMerchantHome(activity, 1, String.valueOf(user.getAccount()), true);
            }
        }
    }

    public static void openMyBankCard(Activity activity) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, MyBankCardActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * bundleKey serves as both the key_bundle_key extra and the request code, so the caller gets
     * back the same number it passed in.
     */
    public static void openBindingBankCard(Activity activity, int bundleKey, PayData payData) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, BindingBankCardActivity.class);
            intent.putExtra("key_bundle_key", bundleKey);
            intent.putExtra("key_bundle_data", payData);
            activity.startActivityForResult(intent, bundleKey);
        }
    }

    public static void openGoodRecommend(Activity activity) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, GoodRecommendActivity.class);
            activity.startActivity(intent);
        }
    }

    public static void openMyShare(Activity activity, User data) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, MyShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_card_user", data);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    public static void openMyShare(Activity activity, User data, boolean isFromPersonalCard) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, MyShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_card_user", data);
            bundle.putSerializable("key_card_is_from_personal_card", isFromPersonalCard);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Branches on requestCode. 0 starts plainly with the start_in/start_out animation. 424 starts
     * for result with the delete flag and the animation. Any other value starts for result with
     * the tick flag and no custom animation. canDelete is read only in the 424 branch.
     */
    public static void openImageBrowser(Activity activity, int index, String[] urls, boolean canDelete, int requestCode) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, ImageBrowserActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("image_browser_urls", urls);
            bundle.putSerializable("image_browser_index", index);
            // Example: requestCode 7 takes this branch, sets image_show_tick and starts for result
            // with 7.
            if (requestCode != 0 && requestCode != 424) {
                bundle.putSerializable("image_show_tick", true);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, requestCode);
            } else if (requestCode == 424) {
                bundle.putSerializable("image_show_delete", canDelete);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, requestCode);
                activity.overridePendingTransition(R.anim.start_in, R.anim.start_out);
            } else {
                intent.putExtras(bundle);
                activity.startActivity(intent);
                // overridePendingTransition must follow startActivity to replace the default
                // animation.
                activity.overridePendingTransition(R.anim.start_in, R.anim.start_out);
            }
        }
    }

    public static void openImageBrowser(Activity activity, int index, String[] urls, int requestCode) {
        // Passes canDelete=false. That flag is only read when requestCode is 424.
        openImageBrowser(activity, index, urls, false, requestCode);
    }

    public static void openImageBrowser(Activity activity, int index, String[] urls) {
        // requestCode 0 selects the plain-start branch.
        openImageBrowser(activity, index, urls, 0);
    }

    public static void openInputMerchantAccount(Activity activity) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, InputMerchantAccountActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Merchant type and account go as direct extras under the same keys the merchant home uses.
     */
    public static void openPurchase(Activity activity, int merchantType, String idAccount) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, PurchaseActivity.class);
            intent.putExtra("key_merchant_type", merchantType);
            intent.putExtra("key_merchant_id_account", idAccount);
            activity.startActivity(intent);
        }
    }

    public static void openChatting(Activity activity, User user, int groupid, boolean isFromChat) {
        if (shouldNavigate(activity)) {
            // This overwrites the caller's User object with groupid as its user type before it is
            // serialized, so the change is visible to the caller afterwards.
            user.setUserType(groupid);
            Intent intent = new Intent(activity, ChattingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_chatting_user", user);
            // isFromChat is a direct boolean extra under key_bundle_key. The user goes through the
            // Bundle.
            intent.putExtra("key_bundle_key", isFromChat);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    public static void openChattingOrCard(Activity activity, User user, int groupId) {
        if (shouldNavigate(activity)) {
            // With a null user or no login nothing opens, though the throttle window has already
            // started for this caller class.
            if (user != null && AppContext.getInstance().isLogin()) {
                user.setUserType(groupId);
                // A null account counts as someone else and opens chat. The match ignores case.
                // Example: account "Abc" with login account "abc" counts as the user's own account
                // and opens the card instead.
                if (user.getAccount() == null || !user.getAccount().equalsIgnoreCase(AppContext.getInstance().getLoginAccount())) {
                    Intent intent = new Intent(activity, ChattingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_chatting_user", user);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else {
                    // Cleared so the nested openUserCard passes its own shouldNavigate check from
                    // the same activity.
                    lastNavigatedClass = "";
                    openUserCard(activity, user);
                }
            }
        }
    }

    /**
     * Request code 411 is shared with openSetGoodsNumber and openSetGoodsNumberExist, so their
     * results arrive under one code.
     */
    public static void openSetGoodsDiscount(Activity activity, BundleData bundleData) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, SetGoodsDiscountActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", bundleData);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 411);
        }
    }

    public static void openMyShoppingBag(Activity activity, int intoMyCollectionPageType) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, MyShoppingBagActivity.class);
            // The page type is sent as a decimal String, as in openMyCollection, but needRefresh
            // is not touched here.
            intent.putExtra("key_bundle_data", intoMyCollectionPageType + "");
            activity.startActivity(intent);
        }
    }

    public static void openMyShoppingBag(Activity activity, int intoMyCollectionPageType, Date nowDate) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, MyShoppingBagActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_date", nowDate);
            intent.putExtras(bundle);
            intent.putExtra("key_bundle_data", intoMyCollectionPageType + "");
            activity.startActivity(intent);
        }
    }

    /**
     * With isTransition true, the window animation for opening the main screen is suppressed.
     */
    public static void openMain(Activity activity, boolean isTransition) {
        if (shouldNavigate(activity)) {
            activity.startActivity(new Intent(activity, MainActivity.class));
            if (isTransition) {
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    public static void openMain(Activity activity) {
        openMain(activity, false);
    }

    public static void openSetGoodsNumber(Activity activity, BundleData bundleData) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, SetGoodsNumberActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", bundleData);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 411);
        }
    }

    public static void openSearchAccount(Activity activity) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, SearchAccountActivity.class);
            activity.startActivity(intent);
        }
    }

    public static void openSetGoodsNumberExist(Activity activity, BundleData bundleData) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, SetGoodsNumberExistActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", bundleData);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 411);
        }
    }

    /**
     * Opens the same screen as openSetGoodsNumberExist but with request code 406, so the caller
     * can tell the two flows apart.
     */
    public static void openSetGoodsNumberExist2(Activity activity, BundleData bundleData) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, SetGoodsNumberExistActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", bundleData);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 406);
        }
    }

    /**
     * The account is stored under key_card_user_id, the same key the personal card uses for a user
     * id.
     */
    public static void openMyQrCode(Activity activity, String account) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, MyQrCodeActivity.class);
            intent.putExtra("key_card_user_id", account);
            activity.startActivity(intent);
        }
    }

    public static void openRecommendAndShare(Activity activity) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, RecommendAndShareActivity.class);
            activity.startActivity(intent);
        }
    }

    public static void openConsumerGoods(Activity activity) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, ConsumerGoodsActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * The account string goes under key_bundle_data, and the result returns with request code 417.
     */
    public static void openPublishShare(Activity activity, String MerchantIdAccount) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, PublishShareActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("key_bundle_data", MerchantIdAccount);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 417);
        }
    }

    /**
     * The Activity overload starts for result with request code 412.
     */
    public static void openConsumptionQrCode(Activity activity, OrderInfo orderInfo) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, ConsumptionQrCodeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", orderInfo);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 412);
        }
    }


    /**
     * This Context overload starts plainly with no NEW_TASK flag, so a non-Activity context cannot
     * use it.
     */
    public static void openConsumptionQrCode(Context context, OrderInfo orderInfo) {
        if (shouldNavigate(context)) {
            Intent intent = new Intent(context, ConsumptionQrCodeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", orderInfo);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Opened with a User for request code 448.
     */
    public static void openBindingPhone(Activity activity, User data) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, BindingPhoneActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", data);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 448);
        }
    }

    /**
     * The PayData form uses request code 401 and also stores 401 under key_bundle_key.
     * openWXPayEntry uses the same code.
     */
    public static void openBindingPhone(Activity activity, PayData payData) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, BindingPhoneActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", payData);
            bundle.putSerializable("key_bundle_key", 401);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 401);
        }
    }

    public static void openMe(Activity activity) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, MeActivity.class);
            activity.startActivity(intent);
        }
    }

    public static void openPersonalAlbum(Activity activity, AlbumInfoList albumInfoList, int requestCode) {
        if (shouldNavigate(activity)) {
            // requestCode 2 shows the no-picture hint toast but still opens the album.
            if (requestCode == 2) {
                AppContext.showToast(R.string.hint_no_picture);
            }
            Intent intent = new Intent(activity, PersonalAlbumActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", albumInfoList);
            // requestCode is sent as a String extra under key_bundle_key. The launch always uses
            // request code 407.
            intent.putExtra("key_bundle_key", requestCode + "");
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 407);

        }
    }

    public static void openPersonalAlbumNew(Activity activity, User userData) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, PersonalAlbumNewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", userData);
            intent.putExtras(bundle);
            // The screen starts for result only when someone is logged in and the album belongs to
            // the logged-in account. userData must be non-null, and the login account must be
            // non-null once logged in.
            if (AppContext.getInstance().isLogin() && AppContext.getInstance().getLoginAccount().equals(userData.getAccount())) {
                activity.startActivityForResult(intent, 407);
            } else {
                activity.startActivity(intent);
            }
        }
    }

    public static void openWebView(Context context, String url) {
        // The two-argument form is throttled and sends only the URL under key_url_banner.
        if (shouldNavigate(context)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("key_url_banner", url);
            context.startActivity(intent);
        }
    }

    /**
     * This overload skips shouldNavigate, so repeated calls each open a screen. It adds the title
     * under key_url_title.
     */
    public static void openWebView(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_url_banner", url);
        intent.putExtra("key_url_title", title);
        context.startActivity(intent);
    }

    /**
     * Returns with request code 445.
     */
    public static void openWebViewOneNetWork(Activity activity, String url, String title) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, WebViewOneNetWorkActivity.class);
            intent.putExtra("key_url_banner", url);
            intent.putExtra("key_url_title", title);
            activity.startActivityForResult(intent, 445);
        }
    }

    /**
     * Returns with request code 423.
     */
    public static void openPublicPartyInfo(Activity activity) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, PublicPartyInfoActivity.class);
            activity.startActivityForResult(intent, 423);
        }
    }

    /**
     * The page tag goes under cache_party_type and the draft PartyData under
     * KEY_CREAT_PARTY_SAVED_DATA, with request code 422.
     */
    public static void openCreatePartyAlbum(Activity activity, String page, PartyData partyData) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, CreatePartyAlbumActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_CREAT_PARTY_SAVED_DATA", partyData);
            intent.putExtra("cache_party_type", page);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 422);
        }
    }

    /**
     * Adds the album path list under KEY_CREAT_PARTY_SAVED_ALBUM. Request code 414 is shared with
     * openPublishParty.
     */
    public static void openCreatePartyConfirm(Activity activity, String page, ArrayList<String> albumPaths, PartyData partyData) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, CreatePartyConfirmActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_CREAT_PARTY_SAVED_DATA", partyData);
            bundle.putSerializable("KEY_CREAT_PARTY_SAVED_ALBUM", albumPaths);
            intent.putExtra("cache_party_type", page);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 414);
        }
    }

    /**
     * The caller chooses the request code. The party id goes as a String under key_party_id.
     */
    public static void openSharePartyTo(Activity activity, String partyId, int requestCode) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, SharePartyToActivity.class);
            intent.putExtra("key_party_id", partyId);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void openSelectedPartyGoods(Activity activity) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, SelectedPartyGoodsActivity.class);
            activity.startActivityForResult(intent, 415);
        }
    }

    public static void openMyPartys(Activity activity) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, MyPartysActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * The key String goes under key_bundle_key next to the PartyInfo, and the result returns with
     * request code 416.
     */
    public static void openPartyJoiners(Activity activity, PartyInfo partyInfo, String key) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, PartyJoinersActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", partyInfo);
            bundle.putSerializable("key_bundle_key", key);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 416);
        }
    }

    public static void openPublishParty(Activity activity, PartyData partyData) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, PublishPartyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", partyData);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 414);
        }
    }

    /**
     * The Entity and the detail-page flag go as direct extras, and the result returns with request
     * code 401.
     */
    public static void openWXPayEntry(Activity activity, Entity entity, boolean isPayDetailPage) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, WXPayEntryActivity.class);
            intent.putExtra("key_pay_data", entity);
            intent.putExtra("key_pay_from_detail_page", isPayDetailPage);
            activity.startActivityForResult(intent, 401);
        }
    }


    public static void openVipMerchant(Activity activity) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, VipMerchantActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * The MerchantData is stored under key_bundle_key, not key_bundle_data.
     */
    public static void openVipMerchantItemList(Activity activity, MerchantData merchantData) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, VipMerchantItemListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_key", merchantData);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }


    /**
     * The photo URL list goes under photos and the MerchantInfo under key_bundle_data.
     */
    public static void openRecommendGoods(Activity activity, ArrayList<String> photosUrl, MerchantInfo merchantInfo) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, RecommendGoodsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("photos", photosUrl);
            bundle.putSerializable("key_bundle_data", merchantInfo);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Request code 421. The overload below adds a boolean under key_bundle_data.
     */
    public static void openSelectPartyMember(Activity activity) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, SelectPartyMemberActivity.class);
            activity.startActivityForResult(intent, 421);
        }
    }

    public static void openSelectPartyMember(Activity activity, boolean canChoe) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, SelectPartyMemberActivity.class);
            intent.putExtra("key_bundle_data", canChoe);
            activity.startActivityForResult(intent, 421);
        }
    }

    /**
     * This overload skips shouldNavigate and sends no flag. The canModify overload is throttled.
     * Both use request code 420.
     */
    public static void openSecretPartyInfo(Activity activity) {
        Intent intent = new Intent(activity, SecretPartyInfoActivity.class);
        activity.startActivityForResult(intent, 420);
    }

    public static void openSecretPartyInfo(Activity activity, boolean canModify) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, SecretPartyInfoActivity.class);
            intent.putExtra("key_bundle_data", canModify);
            activity.startActivityForResult(intent, 420);
        }
    }

    /**
     * Opens the system app-details settings page for this package. The data URI is built from the
     * package scheme and the package name.
     */
    public static void openAppSettings(Activity activity, int requestCode) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Returns with request code 425.
     */
    public static void openPartyMemberLookMore(Activity activity, PartyInfo partyInfo) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, PartyMemberLookMoreActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", partyInfo);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 425);
        }
    }


    /**
     * Returns the widest measured width, in pixels, of all adapter item views, or 0 for an empty
     * adapter. Each view is measured without constraints, so it reports its natural size.
     */
    public static int measureMaxItemWidth(Context context, BaseAdapter baseAdapter) {
        // UNSPECIFIED with size 0 places no limit on either dimension.
        final int widthMeasure = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasure = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = baseAdapter.getCount();
        int prevType = 0;
        View prevItem = null;
        int currentTypeViewHeight;
        int maxWidth = 0;
        FrameLayout itemsHolder = null;
        for (int i = 0; i < count; i++) {
            int curType = baseAdapter.getItemViewType(i);
            // A view is reused as convertView only between consecutive items of the same type, so
            // the adapter never receives a view of the wrong type. Example: types 0,0,1,0 reuse
            // the view at index 1 and pass null at indexes 2 and 3.
            if (prevType != curType) {
                prevItem = null;
                prevType = curType;
            }
            // The parent FrameLayout is created once, on the first item, so the adapter can build
            // layout params from a parent.
            if (itemsHolder == null) itemsHolder = new FrameLayout(context);

            // The returned view becomes the candidate convertView for the next item of the same
            // type.
            prevItem = baseAdapter.getView(i, prevItem, itemsHolder);
            prevItem.measure(widthMeasure, heightMeasure);

            currentTypeViewHeight = prevItem.getMeasuredWidth();
            // Keeps the running maximum. Example: widths 120, 300 and 200 return 300.
            maxWidth = currentTypeViewHeight > maxWidth ? currentTypeViewHeight : maxWidth;

        }
        return maxWidth;
    }

    /**
     * The merchant id and name go as Serializable Strings under merchant_id and merchant_name.
     */
    public static void openLocation(Context context, String merchantId, String merchantName) {
        if (shouldNavigate(context)) {
            Intent intent = new Intent(context, LocationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("merchant_id", merchantId);
            bundle.putSerializable("merchant_name", merchantName);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Started without shouldNavigate.
     */
    public static void openIncomeDetailed(Activity activity) {
        Intent intent = new Intent(activity, IncomeDetailedActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The withdrawal flow's three screens each carry the card info under key_bundle_data and use
     * request codes 426, 427 and 428.
     */
    public static void openWithdrawalsCash(Activity activity, BankCardNewInfo info) {
        Intent intent = new Intent(activity, WithdrawalsCashActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_bundle_data", info);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 426);
    }

    public static void openWithdrawalsCashSendSms(Activity activity, BankCardNewInfo info) {
        Intent intent = new Intent(activity, WithdrawalsCashSendSmsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_bundle_data", info);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 427);
    }

    public static void openWithdrawalsCashResult(Activity activity, BankCardNewInfo info) {
        Intent intent = new Intent(activity, WithdrawalsCashResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_bundle_data", info);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 428);
    }

    /**
     * Starts plainly with the four KEY_WALLET_* values that openWalletAuthorise also uses.
     */
    public static void openWalletPayCodeStep1(Activity activity, String name, String id, String phone, String phoneCode) {
        Intent intent = new Intent(activity, WalletPayCodeStep1Activity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_WALLET_NAME", name);
        bundle.putSerializable("KEY_WALLET_ID", id);
        bundle.putSerializable("KEY_WALLET_PHONE", phone);
        bundle.putSerializable("KEY_WALLET_PHONE_CODE", phoneCode);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Adds the pay code under KEY_WALLET_PAY_CODE to the step-one values.
     */
    public static void openWalletPayCodeStep2(Activity activity, String name, String id, String phone, String phoneCode, String payCode) {
        Intent intent = new Intent(activity, WalletPayCodeStep2Activity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_WALLET_NAME", name);
        bundle.putSerializable("KEY_WALLET_ID", id);
        bundle.putSerializable("KEY_WALLET_PHONE", phone);
        bundle.putSerializable("KEY_WALLET_PHONE_CODE", phoneCode);
        bundle.putSerializable("KEY_WALLET_PAY_CODE", payCode);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * The encoded pin goes under key_bundle_data and the flow type under key_bundle_activity_type,
     * with request code 434. Step two uses 435.
     */
    public static void openWalletSetPasswordStep1(Activity activity, String encodePin, String phone, String walletId, String activityType) {
        Intent intent = new Intent(activity, WalletSetPasswordStep1Activity.class);
        intent.putExtra("key_bundle_data", encodePin);
        intent.putExtra("KEY_WALLET_PHONE", phone);
        intent.putExtra("KEY_WALLET_ID", walletId);
        intent.putExtra("key_bundle_activity_type", activityType);
        activity.startActivityForResult(intent, 434);
    }

    public static void openWalletSetPasswordStep2(Activity activity, String bundle, String walletId, String bundleKey, String activityType) {
        Intent intent = new Intent(activity, WalletSetPasswordStep2Activity.class);
        intent.putExtra("key_bundle_data", bundle);
        intent.putExtra("key_bundle_key", bundleKey);
        intent.putExtra("key_bundle_activity_type", activityType);
        intent.putExtra("KEY_WALLET_ID", walletId);
        activity.startActivityForResult(intent, 435);
    }

    /**
     * Returns with request code 433.
     */
    public static void openWalletCheckPassword(Activity activity) {
        Intent intent = new Intent(activity, WalletCheckPasswordActivity.class);
        activity.startActivityForResult(intent, 433);
    }

    public static void openBookAddress(Activity activity) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, BookAddressActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * The URL list is stored with putStringArrayList under key_bundle_key.
     */
    public static void openStoryDetail(Activity activity, ArrayList<String> urls) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, StoryDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("key_bundle_key", urls);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    public static void openSearchMap(Activity activity) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, SearchMapActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the personal card directly with the User and does not route by user type, unlike
     * openUserCard.
     */
    public static void openPersonalCardUser(Activity activity, User user) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, PersonalCard3Activity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_card_user", user);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Returns with request code 443.
     */
    public static void openPartyChoseMerchant(Activity activity, PartyData partyData) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, PartyChoseMerchantActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", partyData);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 443);
        }
    }

    /**
     * Request code 405 is also used by openChoosePartyPayType.
     */
    public static void openPartyPayWay(Activity activity, PartyData partyData) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, PartyPayWayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", partyData);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 405);
        }
    }

    /**
     * Returns with request code 439.
     */
    public static void openPartyInviteNumber(Activity activity, PartyData partyData) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, PartyInviteNumberActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", partyData);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 439);
        }
    }

    public static void openSelectedGoodsNew(Activity activity, PartyData partyData) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, SelectedGoodsNewActivity.class);
            // The PartyData is attached only when non-null. The result returns with request code
            // 438 either way.
            if (partyData != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_bundle_data", partyData);
                intent.putExtras(bundle);
            }
            activity.startActivityForResult(intent, 438);
        }
    }

    /**
     * Returns with request code 440.
     */
    public static void openPartyTimeChose(Activity activity, PartyData partyData) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, PartyTimeChoseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", partyData);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 440);
        }
    }

    /**
     * Returns with request code 441.
     */
    public static void openCreatePartyInfo(Activity activity, PartyData partyData) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, CreatePartyInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_bundle_data", partyData);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 441);
        }
    }

    /**
     * The MerchantInfo goes in the Bundle and the account as a direct extra. Request code 442
     * matches the Activity overload of openMerchantHome.
     */
    public static void openShareMerchantHome(Activity activity, MerchantInfo merchantInfo, String personAccount) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, ShareMerchantHomeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_merchant_info", merchantInfo);
            intent.putExtras(bundle);
            intent.putExtra("key_person_account", personAccount);
            activity.startActivityForResult(intent, 442);
        }
    }

    /**
     * The person account is passed under key_person_account.
     */
    public static void openMerchantList(Activity activity, String personAccount) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, MerchantListActivity.class);
            intent.putExtra("key_person_account", personAccount);
            activity.startActivity(intent);
        }
    }

    /**
     * The party id goes as a String extra under key_party_id, and the MerchantInfo under
     * key_merchant_info.
     */
    public static void openPartyGoodsShowMore(Activity activity, String partyId, MerchantInfo merchantInfo) {
        if (shouldNavigate(activity)) {
            Intent intent = new Intent(activity, PartyGoodsShowMoreActivity.class);
            intent.putExtra("key_party_id", partyId);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_merchant_info", merchantInfo);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }
}
