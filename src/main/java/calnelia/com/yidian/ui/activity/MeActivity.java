/*
 * Shows the signed-in user's profile screen: a user header, rows that each open another screen,
 * and cached income and spending totals. loadData chooses between a login prompt and the content.
 * When no wallet has been opened yet, it first asks the wallet API for account info, and
 * walletLoading keeps the content hidden until walletCallBack reveals it. takePhoto switches
 * between the scroll view and the error layout, and when it shows content it calls refreshUserInfo
 * to fill the header and the cached totals. onResume refreshes again and fetches fresh totals,
 * whose callback saves them as settings for the next refresh; a logout broadcast finishes the
 * screen.
 */
package calnelia.com.yidian.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;

import calnelia.com.wallet.api.WalletApi;
import calnelia.com.wallet.api.WalletCallBack;
import calnelia.com.wallet.bean.WalletInfo;
import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.base.HeaderLoadListener;
import calnelia.com.yidian.bean.TotalMoneyInfo;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnCallbackStringListener;
import calnelia.com.yidian.listener.OnUserActionPairListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.MoneyMath;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.SettingBar;
import calnelia.com.yidian.ui.widget.UserItem;

/**
 * description: 我的界面,有退出登录相关操作
 */
public class MeActivity extends BaseActivity {

    // 钱包数据
    private WalletInfo walletInfo;

    // 标题栏
    private NewActionBar actionBar;

    // 错误显示
    private EmptyLayout errorLayout;

    // 跟布局
    private ScrollView rootScrollView;

    // 用户栏
    private UserItem userItem;

    // 收藏
    private SettingBar collectionBar;

    // 参加的聚会
    private SettingBar partysBar;

    // 我购买的宝贝
    private SettingBar ordersBar;

    // 购物车
    private SettingBar bagBar;

    // 我的钱包
    private SettingBar moneyBar;

    // 热门用户
    private SettingBar hotUsersBar;

    // 查找好友
    private SettingBar searchFriendBar;

    // 我的粉丝
    private SettingBar followerBar;

    // 我关注的人
    private SettingBar followingBar;

    // 选择城市
    private SettingBar selectCityBar;

    // 总收益提现
    private RelativeLayout withdrawButton;

    // 收益总金额
    private TextView totalIncomeText;

    // 消费总金额
    private TextView totalConsumeText;

    // 用户数据
    private User currentUser;

    // 钱包读取中
    private boolean walletLoading = false;

    // 退出登录广播
    private BroadcastReceiver logoutReceiver;

    /**
     * 钱包数据回调
     */
    private WalletCallBack walletCallBack = new WalletCallBack() {
        // Returns false for the base callback's failure-toast option; a failed wallet lookup is
        // handled in onFailed below only by showing the profile content.
        @Override
        protected boolean isNeedShowToastWhenFailed() {
            return false;
        }

        // A failure clears the wallet-opened flag, so the money row opens the wallet start screen
        // and the next loadData fetches again. The content is still shown, because loadData
        // skipped showing it while walletLoading was true.
        @Override
        public void onFailed(Object error) {
            // 处理完毕
            appContext.setWalletOpened(false);
            walletLoading = false;
            takePhoto(true);
        }

        @Override
        public void onSucceed(String json) {
            // 处理完毕
            appContext.setWalletOpened(true);
            walletLoading = false;
            // takePhoto runs before walletInfo is parsed; refreshUserInfo does not read
            // walletInfo, so this order does not change what the header shows.
            takePhoto(true);
            walletInfo = new Gson().fromJson(json, WalletInfo.class);
            // A null parse result, which Gson gives for empty JSON, leaves the stored wallet
            // mobile and id untouched and keeps walletInfo null.
            if (walletInfo != null) {
                //直接保存手机
                appContext.setWalletMobile(walletInfo.getAccountMobile());
                appContext.setWalletAccountId(walletInfo.getIdentityCard());
            }
        }
    };

    /**
     * Binds each widget by id from activity_me; the other methods here use these fields without
     * null checks, so they rely on this having run first.
     */
    @Override
    public void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.me_actionbar);
        errorLayout = (EmptyLayout) findViewById(R.id.me_error_layout);
        rootScrollView = (ScrollView) findViewById(R.id.me_root);
        userItem = (UserItem) findViewById(R.id.me_user_item);
        collectionBar = (SettingBar) findViewById(R.id.setting_collection);
        partysBar = (SettingBar) findViewById(R.id.setting_partys);
        ordersBar = (SettingBar) findViewById(R.id.setting_orders);
        bagBar = (SettingBar) findViewById(R.id.setting_bag);
        moneyBar = (SettingBar) findViewById(R.id.setting_money);
        hotUsersBar = (SettingBar) findViewById(R.id.setting_hot_users);
        searchFriendBar = (SettingBar) findViewById(R.id.setting_search_friend);
        followerBar = (SettingBar) findViewById(R.id.setting_follower);
        followingBar = (SettingBar) findViewById(R.id.setting_following);
        selectCityBar = (SettingBar) findViewById(R.id.setting_select_city);
        withdrawButton = (RelativeLayout) findViewById(R.id.btn_total_widraw);
        totalIncomeText = (TextView) findViewById(R.id.me_total_money_back);
        totalConsumeText = (TextView) findViewById(R.id.me_total_consume);
        actionBar = (NewActionBar) findViewById(R.id.me_actionbar);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_me;
    }

    @Override
    public void initListeners() {
        // 我个人的购物车不开启
        bagBar.setVisibility(View.GONE);
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View view) {

            }

            @Override
            public void onCenterImgClick(View view) {

            }

            // Only two clicks act here: the right button opens settings and the return click goes
            // back. The others are ignored.
            @Override
            public void onRightBtnClick(View view) {
                ActivityNavigator.openSettings(MeActivity.this);
            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onSubTitleClick(View view) {

            }

            @Override
            public void onReturnClick(View view) {
                onBackPressed();
            }
        });

        // Only an avatar tap acts: it opens the user card for the user the item hands back, while
        // follow taps do nothing.
        userItem.setOnUserBtnClickListener(new OnUserActionPairListener() {
            @Override
            public void onFollowClick(View v, User user) {

            }

            @Override
            public void onAvatarClick(View v, User user) {
                ActivityNavigator.openUserCard(MeActivity.this, user);
            }
        });

        // The centre-right image opens the QR code for the current account; before refreshUserInfo
        // has set currentUser, the tap does nothing.
        userItem.getvRightImgCenter().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentUser != null) {
                    ActivityNavigator.openMyQrCode(MeActivity.this, currentUser.getAccount());
                }
            }
        });

        // Any broadcast with the action BC_ACTION_LOGOUT closes this screen; the receiver is kept
        // in a field so onDestroy can unregister it.
        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(logoutReceiver, new IntentFilter("BC_ACTION_LOGOUT"));

        // 我的购物车
        bagBar.setOnClickListener(this);
        // 我的收藏
        collectionBar.setOnClickListener(this);
        // 我参与和发布的聚会
        partysBar.setOnClickListener(this);
        // 我的钱包
        moneyBar.setOnClickListener(this);
        // 我关注的用户
        followingBar.setOnClickListener(this);
        // 我的粉丝
        followerBar.setOnClickListener(this);
        // 我全部购买的宝贝
        ordersBar.setOnClickListener(this);
        // 我自己的分享
        userItem.setOnClickListener(this);
        // 查找好友
        searchFriendBar.setOnClickListener(this);
        // 热门用户列表
        hotUsersBar.setOnClickListener(this);
        // 选择城市
        selectCityBar.setOnClickListener(this);
        // Every view registered here is matched by reference in onClick below; a view given this
        // listener without a branch there would do nothing when tapped.
        withdrawButton.setOnClickListener(this);
    }

    /**
     * Passed with the avatar URL into the header listener built in refreshUserInfo; a string
     * result is handed to uploadImage together with the app's header upload callback, and onDone
     * does nothing.
     */
    private OnCallbackStringListener headerCallBack = new OnCallbackStringListener() {
        @Override
        public void onDoneWithResult(String result) {
            appContext.uploadImage(MeActivity.this, result, appContext.createHeaderUploadCallback());
        }

        @Override
        public void onDone() {

        }
    };

    /**
     * Only toggles visibility: true shows the scroll content, hides the error layout and refreshes
     * user data; false does the reverse and refreshes nothing.
     */
    private void takePhoto(boolean result) {
        rootScrollView.setVisibility(result ? View.VISIBLE : View.GONE);
        errorLayout.setVisibility(result ? View.GONE : View.VISIBLE);
        if (result) {
            // 这里刷新用户数据
            refreshUserInfo();
        }
    }


    @Override
    public void loadData() {
        // When logged out, the error layout is put into its login state and its button opens the
        // login dialog; the wallet and content are not loaded.
        if (!appContext.isLogin()) {
            errorLayout.setNeedLogin();
            takePhoto(false);
            errorLayout.setOnButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHelper.showLoginDialog(MeActivity.this);
                }
            });
        } else {
            // The account info is fetched only while no wallet has been opened, and walletLoading
            // then keeps the content hidden until walletCallBack calls takePhoto. Example: a
            // logged-in user whose wallet is already open gets no fetch, walletLoading stays
            // false, and the content shows at once.
            if (!appContext.isWalletOpened()) {
                // 没有开启成功过钱包
                walletLoading = true;
                loadWalletInfo();
            }
            if (!walletLoading) {
                takePhoto(true);
            }
        }
    }

    /**
     * Requests the logged-in account's wallet info; the reply, success or failure, arrives in
     * walletCallBack.
     */
    public void loadWalletInfo() {
        // 我的钱包信息
        WalletApi.getAccountInfo(appContext.getLoginAccount(), walletCallBack);
    }

    public void refreshUserInfo() {
        // Does nothing when no user is logged in, leaving whatever header and totals were shown
        // before.
        if (appContext.getLoginUser() != null) {
            currentUser = appContext.getLoginUser();
            // With a valid avatar, the header gets a listener built from its URL and
            // headerCallBack.
            if (appContext.hasValidAvatar()) {
                String url = appContext.getLoginUser().getHeadImg();
                HeaderLoadListener loadListener = AppContext.createHeaderListener(url, headerCallBack);
                userItem.setOnHeaderLoadListener(loadListener);
            } else {
                // an avatar already on own storage is shown with no copy callback
                userItem.setOnHeaderLoadListener(null);
            }
            // The header size comes from the space_144 dimension, converted to whole pixels by
            // getDimensionPixelOffset.
            int size = getResources().getDimensionPixelOffset(R.dimen.space_144);
            userItem.setHeaderSize(size);
            userItem.setData(currentUser, false);
            // Totals are read from settings saved by totalMoneyCallBack. On a first visit they are
            // empty, so the text views keep their layout values until the fetch in onResume
            // succeeds.
            String incomeCache = getSetting("key_total_cash");
            String consumeCache = getSetting("key_total_consume");
            if (!TextUtils.isEmpty(incomeCache)) {
                totalIncomeText.setText("￥" + incomeCache);
            }
            if (!TextUtils.isEmpty(consumeCache)) {
                totalConsumeText.setText("￥" + consumeCache);
            }
        }
    }

    /**
     * Views are matched by reference; a click from any view not listed here does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == bagBar) {
            ActivityNavigator.openMyShoppingBag(this, 0);
        } else if (v == collectionBar) {
            ActivityNavigator.openMyCollection(this, 0);
        } else if (v == partysBar) {
            ActivityNavigator.openMyPartys(this);
        } else if (v == moneyBar) {
            // walletInfo is set only by a successful fetch in this screen, so when the wallet flag
            // was already true at loadData and no fetch ran, null is passed here.
            if (appContext.isWalletOpened()) {
                ActivityNavigator.openWalletMine(this, walletInfo);
            } else {
                ActivityNavigator.openWalletStart(this);
            }
        } else if (v == followingBar) {
            ActivityNavigator.openFollowing(this);
        } else if (v == followerBar) {
            ActivityNavigator.openFollower(this);
        } else if (v == ordersBar) {
            ActivityNavigator.openMyOrders(this);
        } else if (v == userItem) {
            ActivityNavigator.openMyShare(this, appContext.getLoginUser());
        } else if (v == searchFriendBar) {
            ActivityNavigator.openSearchAccount(this);
        } else if (v == hotUsersBar) {
            ActivityNavigator.openHotUsers(this);
        } else if (v == selectCityBar) {
            ActivityNavigator.openDefaultPurchase(this);
        } else if (v == withdrawButton) {
            ActivityNavigator.openMyCashBackNew(this);
        }
    }

    /**
     * 获取总金额回调
     */
    private BaseRequest totalMoneyCallBack = new BaseRequest() {
        @Override
        public void onFailure(Object error) {

        }

        @Override
        public void onSuccess(String json) {
            // Empty replies and null parses change nothing, neither the cache nor the screen.
            if (!TextUtils.isEmpty(json)) {
                TotalMoneyInfo totalCash = new Gson().fromJson(json, TotalMoneyInfo.class);
                if (totalCash != null) {
                    // 缓存到本地
                    saveSetting("key_total_cash", MoneyMath.formatOneDecimal(totalCash.getTotalIncome()));
                    saveSetting("key_total_consume", MoneyMath.formatOneDecimal(totalCash.getExpensesl()));
                    if (totalIncomeText != null && totalConsumeText != null) {
                        totalIncomeText.setText("￥" + MoneyMath.formatOneDecimal(totalCash.getTotalIncome()));
                        totalConsumeText.setText("￥" + MoneyMath.formatOneDecimal(totalCash.getExpensesl()));
                    }
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        refreshUserInfo();
        // The settings button is shown only to a logged-in user. refreshUserInfo has already run
        // from the cache, and new totals are fetched on every resume and reach the screen through
        // totalMoneyCallBack.
        actionBar.getRightBtn().setVisibility(appContext.isLogin() ? View.VISIBLE : View.GONE);
        if (appContext.isLogin()) {
            // 获取最新金额数据
            ApiRequests.getMyTotalCash(appContext.getLoginAccount(), totalMoneyCallBack);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where initListeners never ran, so unregistering is not
        // tried on a receiver that was never registered.
        if (logoutReceiver != null) {
            unregisterReceiver(logoutReceiver);
        }
    }
}
