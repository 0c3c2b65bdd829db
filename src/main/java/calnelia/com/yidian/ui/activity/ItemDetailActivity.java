/*
 * Shows one item's detail page. loadData reads the item and merchant from intent extras, copies
 * the merchant fields onto the item and requests the item creator's user info; the callback for
 * that request runs bindItemInfo, which fills the price, validity, merchant and user rows.
 * Scrolling the pull layout fades in the action bar and status bar and switches the bar theme. The
 * bottom button adds the item to collections or builds a one-item order for payment, and both
 * paths require login. Follow and unfollow results are written to the app context's shared map and
 * applied again by onResume. All requests share one progressDialog field.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.BannerInfo;
import calnelia.com.yidian.bean.BundleData;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.ShareInfo;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.ItemsSourceType;
import calnelia.com.yidian.bean.en.ThemeType;
import calnelia.com.yidian.listener.EmptyMarkerListener;
import calnelia.com.yidian.listener.OnUserActionPairListener;
import calnelia.com.yidian.listener.OnViewAttachListener;
import calnelia.com.yidian.listener.OnViewIntListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.MoneyMath;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.fragment.BannerDetailFragment;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.GoodInfoItem;
import calnelia.com.yidian.ui.widget.MerchantItemView;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.OperationButton;
import calnelia.com.yidian.ui.widget.PullPushLayout;
import calnelia.com.yidian.ui.widget.UserItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Class Name: ItemDetailActivity
 * 商品详情展示界面
 */
public class ItemDetailActivity extends BaseActivity implements EmptyMarkerListener {

    // 滑动阈值
    private int scrollThreshold = 255;

    // 顶部ActionBar布局容器
    private FrameLayout actionBarFrame;
    /**
     * True until the first onResume. That first call only clears the flag, so the shared-map
     * follow sync runs only when the screen is resumed again.
     */
    private boolean firstResume = true;
    // 自定义顶部ActionBar
    private NewActionBar actionBar;

    /**
     * Both status bar views are sized to the status bar height on versions above KitKat and hidden
     * otherwise; only statusBarView's alpha follows scrolling.
     */
    private FrameLayout statusBarView;

    private FrameLayout statusBarBgView;

    /**
     * Read from DeviceUtils in initListeners and used as the height of both status bar views.
     */
    private int statusBarHeight;

    // 根布局容器
    private PullPushLayout pullPushLayout;

    // 滑动内容布局
    private LinearLayout contentLayout;

    // 空白布局容器
    private EmptyLayout emptyLayout;

    // 商品详情数据
    private OrderItemInfo orderItemInfo;

    // 商品分享数据
    private ShareInfo shareInfo;

    // 分享商户信息
    private MerchantData merchantData;

    // 顶部滑动banner布局容器
    private FrameLayout bannersContainer;

    // 顶部滑动banner预览布局管理器Fragment
    private WeakReference<BannerDetailFragment> bannerFragmentRef;
    // 顶部滑动banner数据
    private BannerInfo bannerInfo;
    // 顶部滑动banner点击事件
    private OnViewIntListener bannerItemListener;

    // 底部操作按钮布局容器
    private OperationButton operationButton;

    // 商品信息布局
    private GoodInfoItem goodInfoItem;

    // 用户信息布局
    private UserItem userItem;

    /**
     * The user whose follow button was last tapped; the follow callbacks set its eachOther flag
     * after a successful request.
     */
    private User shareUser;
    // 商户信息布局
    private MerchantItemView merchantItemView;
    // 用户点击事件监听接口
    private OnUserActionPairListener userItemListener;
    /**
     * Account read from the shared map in onResume; takePhoto applies the stored follow state only
     * when it equals the shared user's account.
     */
    private String shareAccount;

    @Override
    protected void initViews() {
        // Only looks up views. initListeners and loadData dereference these fields, so this must
        // run before either of them.
        actionBarFrame = (FrameLayout) findViewById(R.id.item_detail_action_bar_frame);
        actionBar = (NewActionBar) findViewById(R.id.item_detail_action_bar);
        statusBarView = (FrameLayout) findViewById(R.id.item_detail_status_bar);
        statusBarBgView = (FrameLayout) findViewById(R.id.item_detail_status_bar_bg);

        // Its scroll callback, set in setupScrollListener, drives the action bar fade and theme
        // switch.
        pullPushLayout = (PullPushLayout) findViewById(R.id.item_detail_root);

        bannersContainer = (FrameLayout) findViewById(R.id.item_detail_banners);

        operationButton = (OperationButton) findViewById(R.id.item_detail_operation_button);

        goodInfoItem = (GoodInfoItem) findViewById(R.id.item_detail_good_info_item);

        userItem = (UserItem) findViewById(R.id.item_detail_user);

        // Stays visible until bindItemInfo hides it and shows contentLayout.
        emptyLayout = (EmptyLayout) findViewById(R.id.item_detail_good_info_empty);

        contentLayout = (LinearLayout) findViewById(R.id.pull_layout_content);

        merchantItemView = (MerchantItemView) findViewById(R.id.item_detail_merchant_info_item);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_item_detail;
    }

    @Override
    public void initListeners() {
        statusBarHeight = DeviceUtils.getStatusBarHeight();
        // Above KITKAT means Lollipop and later; on older versions both status bar views are
        // removed from layout.
        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight);
            statusBarView.setLayoutParams(layoutParams);
            statusBarBgView.setLayoutParams(layoutParams);
        } else {
            statusBarView.setVisibility(View.GONE);
            statusBarBgView.setVisibility(View.GONE);
        }

        actionBar.getImgRight().setVisibility(View.GONE);
        // Only the return click does anything: it behaves like the back key.
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View v) {

            }

            @Override
            public void onSubTitleClick(View v) {

            }

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onRightBtnClick(View v) {

            }

            @Override
            public void onCenterImgClick(View v) {

            }

            @Override
            public void onReturnClick(View v) {
                onBackPressed();
            }
        });
        // Starts in the white, transparent theme. The white branch is skipped if the bar already
        // reports WHITE.
        setActionBarTheme(false);

        // Must run after the status bar views are sized, because it zeroes their alpha before any
        // scroll event.
        setupScrollListener();

        bindOperationButton();

        // Despite its name, this only binds the merchant row click.
        initSwipeBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从其他界面返回时同步关注状态
        if (firstResume) {
            firstResume = false;
        } else if (AppContext.getInstance().getSharedData().get("key_share_detail_account") != null) {
            HashMap<String, Object> sharedData = AppContext.getInstance().getSharedData();
            Boolean eachOther = (Boolean) sharedData.get("user_eachother_data");
            shareAccount = (String) sharedData.get("key_share_detail_account");
            takePhoto(eachOther.booleanValue());
        }
    }

    @Override
    public void loadData() {

        // The follow button toggles: eachOther equal to "1" means already following, so it
        // unfollows; "0", any other value or null sends a follow request.
        userItemListener = new OnUserActionPairListener() {
            @Override
            public void onFollowClick(View v, User user) {
                // The tapped view replaces the userItem field, so the callbacks update the same
                // row that was clicked.
                userItem = (UserItem) v;
                shareUser = user;
                if(user.getEachOther()!=null)
                {
                    if(user.getEachOther().equals("1"))
                    {
                        unattentionUser(appContext.getLoginUser(), shareUser.getAccount(), unattentionCallback);
                    }
                    else
                    {
                        attentionUser(appContext.getLoginUser(), shareUser.getAccount(), attentionCallback);
                    }
                }
                else
                {
                    attentionUser(appContext.getLoginUser(), shareUser.getAccount(), attentionCallback);
                }

            }

            @Override
            public void onAvatarClick(View v, User user) {
                ActivityNavigator.openUserCard(ItemDetailActivity.this, user);
            }

        };

        // Tapping the row body opens the user card only after getUserCallback has stored a
        // ShareInfo with a user, so it does nothing while the request is pending or after it
        // failed.
        userItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(shareInfo!=null&&shareInfo.getUser()!=null)
                    ActivityNavigator.openUserCard(ItemDetailActivity.this,shareInfo.getUser());
            }
        });

        // If either extra is missing, no request is made, bindItemInfo never runs and
        // orderItemInfo stays null.
        if(getIntent().getSerializableExtra("key_item_detail") == null||getIntent().getSerializableExtra("pages_merchant_data") == null)
        {

        }
        else
        {
            orderItemInfo = (OrderItemInfo) getIntent().getSerializableExtra("key_item_detail");
            merchantData = (MerchantData) getIntent().getSerializableExtra("pages_merchant_data");
            // The merchant fields are copied onto the item so the order built on a right-button
            // click carries them. An empty merchant name there blocks payment.
            orderItemInfo.setMerchantImg(merchantData.getMerchantImg());
            orderItemInfo.setMerchantName(merchantData.getMerchantName());
            orderItemInfo.setMerchantId(merchantData.getMerchantId());

            // Only this callback leads to bindItemInfo; the banner and the bottom button below are
            // set up at once, without waiting for it.
            ApiRequests.getUserInfo(orderItemInfo.getCreateAccount(), getUserCallback);

            setupBanner();
            updateOperationButtonVisibility();
        }
    }

    /**
     * All requests share progressDialog. Each new request replaces it, and every callback
     * dismisses whichever dialog is current.
     */
    public void attentionUser(User user, String attentionAccount, BaseRequest request){
        progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
        progressDialog.show();
        ApiRequests.attentionAccount(user, attentionAccount, request, this);
    }

    /**
     * Same flow as attentionUser, but calls the unfollow endpoint.
     */
    public void unattentionUser(User user, String unattentionAccount, BaseRequest request){
        progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
        progressDialog.show();
        ApiRequests.unattentionAccount(user,unattentionAccount, request, this);
    }

    private ProgressDialog progressDialog;
    /**
     * On success it marks the row followed, sets shareUser's eachOther to "1", and stores true and
     * the shared user's account under the keys onResume reads.
     */
    private BaseRequest attentionCallback = new BaseRequest() {
        @Override
        public void onFailure(Object arg0) {
            progressDialog.dismiss();
            AppContext.showToast(getString(R.string.attentionAccount_fail));
        }

        @Override
        public void onSuccess(final String data) {

            progressDialog.dismiss();

            AppContext.showToast(getString(R.string.attentionAccount_success));

            userItem.updateFollowState(true);
            shareUser.setEachOther("1");
            //存储发送广播的user信息
            appContext.getSharedData().put("user_eachother_data", true);
            appContext.getSharedData().put("key_share_detail_account", shareInfo.getUser().getAccount());
        }
    };

    /**
     * Mirror of attentionCallback: on success it marks the row unfollowed, sets eachOther to "0"
     * and stores false with the same account key.
     */
    private BaseRequest unattentionCallback = new BaseRequest() {
        @Override
        public void onFailure(Object arg0) {
            progressDialog.dismiss();
            AppContext.showToast(getString(R.string.unattentionAccount_faile));
        }

        @Override
        public void onSuccess(final String data) {

            progressDialog.dismiss();

            AppContext.showToast(getString(R.string.unattentionAccount_success));

            userItem.updateFollowState(false);
            shareUser.setEachOther("0");

            appContext.getSharedData().put("user_eachother_data", false);
            appContext.getSharedData().put("key_share_detail_account", shareInfo.getUser().getAccount());
        }
    };

    @Override
    public void onClick(View view) {

    }

    // 底部按钮是否显示
    private void updateOperationButtonVisibility() {
        // isNotExpired is false once the item's available time has passed, so expired items get no
        // bottom button. This is checked only once, in loadData.
        if(!DateUtils.isNotExpired(orderItemInfo.getAvlibleTime())){
            operationButton.setVisibility(View.GONE);
        }else{
            operationButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置ActionBar主题
     *
     * @param isBlue
     */
    private void setActionBarTheme(boolean isBlue) {
        // Blue mode puts a white background behind the bar, with the blue theme and blue bag icon;
        // before Lollipop it also shows the bar's divider line.
        if (isBlue) {
            actionBarFrame.setBackgroundResource(R.color.white);
            actionBar.setThemeBlue();

            actionBar.setImgRight(R.drawable.icon_bag_blue);
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
                actionBar.getLine1().setVisibility(View.VISIBLE);
            }
        } else {
            // The WHITE check keeps scroll events below the threshold from reapplying the white
            // theme. The blue branch has no such guard and reapplies on every scroll event above
            // it.
            if (actionBar.getTheme() != ThemeType.WHITE) {
                actionBarFrame.setBackgroundResource(R.color.transparent);
                actionBar.setThemeWhite();
                actionBar.setImgRight(R.drawable.icon_bag_normal);
                if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
                    actionBar.getLine1().setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 设置ActionBar自定义的透明度效果
     */
    private void setupScrollListener() {
        // The bar background and status bar start fully transparent over the banner, and the
        // divider starts hidden.
        statusBarView.setAlpha(0);
        actionBar.getBackgroundItem().setAlpha(0);
        actionBar.getLine1().setVisibility(View.GONE);
        pullPushLayout.setOnTouchEventMoveListener(new PullPushLayout.OnTouchEventMoveListener() {
            @Override
            public void onPull(int worin, int disX) {

            }

            @Override
            public void onPush(int worin, int disX) {
            }

            @Override
            public void onScroll(float disy) {
                // Alpha grows linearly with scroll distance over the space between scrollThreshold
                // and the bar height. For example, with a 55 px bar the divisor is 200: a scroll
                // of 100 gives 0.5 and stays white, and a scroll of 120 gives 0.6 and turns blue.
                float percent = disy / (scrollThreshold - actionBar.getHeight());
                actionBar.getBackgroundItem().setAlpha(percent);
                statusBarView.setAlpha(percent);
                if (percent >= 0.6) {
                    setActionBarTheme(true);
                } else {
                    setActionBarTheme(false);
                }
            }

        });
    }

    /**
     * 初始化滑动Banner预览
     */
    private void setupBanner() {
        // The banner holds a single image, the item's own image; nothing is built when no item was
        // passed in.
        if(orderItemInfo!=null)
        {
            bannerInfo = new BannerInfo();
            bannerInfo.setBannerImg(orderItemInfo.getItemImg());

            // The container is full width, with its height taken from the app context's small
            // image height.
            int bannerHeight = appContext.getSmallImageHeight();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, bannerHeight
            );
            bannersContainer.setLayoutParams(layoutParams);


            //设置预览item
            Bundle args = new Bundle();
            args.putSerializable("pages_data", bannerInfo);
            // The fragment is created only once and held weakly; later calls reuse it and replace
            // its arguments.
            if (bannerFragmentRef==null) {
                bannerFragmentRef = new WeakReference<BannerDetailFragment>(new BannerDetailFragment());
            }
            bannerFragmentRef.get().setArguments(args);

            // commitAllowingStateLoss lets the transaction proceed even after the state has been
            // saved, where commit would throw.
            if (!isFinishing()) {
                FragmentTransaction changeTrans = getSupportFragmentManager().beginTransaction();
                changeTrans.replace(R.id.item_detail_banners, bannerFragmentRef.get(), "");
                changeTrans.commitAllowingStateLoss();

                //轮播图点击事件
                bannerItemListener = new OnViewIntListener() {
                    @Override
                    public void onBannerClick(View v, int position) {
                        //跳转到图片浏览界面
                        String[] imgUrls = new String[]{orderItemInfo.getItemImg()};
                        ActivityNavigator.openImageBrowser(ItemDetailActivity.this, 1, imgUrls);
                    }
                };
                bannerFragmentRef.get().setImageClickListener(bannerItemListener);
            }
        }

    }

    /**
     * Failure only dismisses the dialog; success also shows the added-to-bag toast.
     */
    protected BaseRequest addToBagCallback = new BaseRequest() {
        @Override
        public void onFailure(Object arg0) {
            progressDialog.dismiss();
        }

        @Override
        public void onSuccess(final String data) {
            progressDialog.dismiss();

            AppContext.showToast(R.string.success_add_items_to_shopping_bag);
        }

    };

    /**
     * Expiry is checked again here. An expired item only shows a toast, and no dialog is created
     * or request sent.
     */
    private void addItem(OrderItemInfo orderItemInfo, String token, BaseRequest requestCallback, String itemFrom) {

        if (DateUtils.isNotExpired(orderItemInfo.getAvlibleTime())) {
            progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
            progressDialog.show();
            ApiRequests.addItemToMyCollections(orderItemInfo, token, requestCallback, itemFrom);

        } else {
            AppContext.showToast(getString(R.string.party_tip_out_date_item));
        }
    }

    /**
     * On success it also saves KEY_NEW_COLLECTION_ADDED as "true" via saveSetting; failure only
     * dismisses the dialog.
     */
    protected BaseRequest addToCollectionCallback = new BaseRequest() {
        @Override
        public void onFailure(Object arg0) {
            progressDialog.dismiss();
        }

        @Override
        public void onSuccess(final String data) {
            progressDialog.dismiss();
            AppContext.showToast(R.string.success_add_items_to_collections);
            saveSetting("KEY_NEW_COLLECTION_ADDED", "true");
        }
    };

    /**
     * 底部按钮事件：添加到收藏、去支付
     */
    private void bindOperationButton() {
        operationButton.getLeftTop().setText(R.string.item_info_add_to_collection);
        operationButton.getvRightButton().setText(R.string.go_pay);
        // Darkens the left text while it is pressed and turns it white on release. Returning false
        // leaves the event unconsumed, so the click listener still fires.
        operationButton.getLeftTop().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    operationButton.getLeftTop().setTextColor(ContextCompat.getColor(ItemDetailActivity.this, R.color.black13));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    operationButton.getLeftTop().setTextColor(ContextCompat.getColor(ItemDetailActivity.this, R.color.white));
                }
                return false;
            }
        });
        // A click on the left area adds to the collection; the right button goes to pay.
        operationButton.setOperationButtonClickListener(new OnViewAttachListener() {
            @Override
            public void onViewClick(View v) {
                // 添加到收藏
                if (appContext.isLogin()) {

                    // An item without a source type is sent as the BX source value.
                    if (orderItemInfo.getSourceType() == null) {
                        addItem(orderItemInfo, appContext.getLoginAccount(), addToCollectionCallback, ItemsSourceType.BX.getValueStr());

                    } else {
                        addItem(orderItemInfo, appContext.getLoginAccount(),
                                addToCollectionCallback, orderItemInfo.getSourceType());
                    }
                } else {
                    DialogHelper.showLoginDialog(ItemDetailActivity.this);
                }
            }

            @Override
            public void onRightButtonClick(View v) {
                if (appContext.isLogin()) {
                    // The order list holds at most one entry, built field by field from the item,
                    // including the merchant fields copied in loadData.
                    List<OrderItem> mapList = new ArrayList<>();
                    //填充订单商品数据
                    if (orderItemInfo != null) {
                        OrderItem orderItem = new OrderItem();
                        orderItem.setId(orderItemInfo.getId());
                        orderItem.setDiscountValue(orderItemInfo.getDiscount());
                        orderItem.setRatioValue(orderItemInfo.getGoBack());
                        orderItem.setAvlibleTime(orderItemInfo.getAvlibleTime());
                        orderItem.setGoodsImg(orderItemInfo.getItemImg());
                        orderItem.setGoodsName(orderItemInfo.getItemName());
                        orderItem.setGoodsOriginal(orderItemInfo.getOriginalPrice());
                        orderItem.setMerchantId(orderItemInfo.getMerchantId());
                        orderItem.setSourceId(orderItemInfo.getSourceId());
                        orderItem.setMerchantImg(orderItemInfo.getMerchantImg());
                        orderItem.setMerchantName(orderItemInfo.getMerchantName());

                        orderItem.setSourceType(orderItemInfo.getSourceType());

                        mapList.add(orderItem);
                    }

                    if (mapList.size() != 0) {

                        // This relies on merchantName having been copied from the intent's
                        // merchant data.
                        if (TextUtils.isEmpty(mapList.get(0).getMerchantName())) {
                            AppContext.showToast(R.string.load_data_no_finish);
                        } else {
                            BundleData bundleData = new BundleData();
                            bundleData.setMapList(mapList);
                            // The order list and the "0" value are passed to the goods-number
                            // screen.
                            bundleData.setData("0");

                            ActivityNavigator.openSetGoodsNumberExist(ItemDetailActivity.this, bundleData);
                        }

                    }
                } else {
                    DialogHelper.showLoginDialog(ItemDetailActivity.this);
                }
            }
        });
    }

    /**
     * 点击商户信息
     */
    private void initSwipeBack() {
        // Opens the merchant home with the merchant id as a string; logged-out users get the login
        // dialog instead.
        merchantItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppContext.getInstance().isLogin()) {
                    ActivityNavigator.openMerchantHome(ItemDetailActivity.this, 0, String.valueOf(merchantData.getMerchantId()), null);
                } else {
                    DialogHelper.showLoginDialog(ItemDetailActivity.this);
                }

            }
        });
    }

    /**
     * Called from onResume with the stored follow state. It updates the shared user's eachOther to
     * "1" or "0" and the row's follow button, but only when that user's account equals
     * shareAccount.
     */
    public void takePhoto(boolean bool){
        if(shareInfo!=null&&shareInfo.getUser()!=null&&shareInfo.getUser().getAccount()!=null&&shareInfo.getUser().getAccount().equals(shareAccount))
        {
            shareInfo.getUser().setEachOther((bool)?"1":"0" );
            if(bool)
                userItem.updateFollowState(true);
            else
                userItem.updateFollowState(false);
        }
    }

    /**
     * On failure a ShareInfo without a user is still created, so the item and merchant details can
     * bind. On success, parse errors are logged and handled the same way.
     */
    private BaseRequest getUserCallback = new BaseRequest() {

        @Override
        public void onFailure(Object arg0) {
            AppContext.showToast(getString(R.string.error_get_user_failed));
            shareInfo = new ShareInfo();
            bindItemInfo();
        }

        @Override
        public void onSuccess(String data) {
            try {

                JSONObject json = new JSONObject(data);
                // A missing "user" key throws a JSONException, which the catch below treats like a
                // failed request.
                String userInfo = json.get("user").toString();
                User user = new Gson().fromJson(userInfo, User.class);

                shareInfo = new ShareInfo();
                shareInfo.setUser(user);
                bindItemInfo();

            } catch (Exception e) {
                e.printStackTrace();
                AppContext.showToast(getString(R.string.error_get_user_failed));
                shareInfo = new ShareInfo();
                bindItemInfo();
            }
        }

    };

    private void bindItemInfo() {

        // Each operand is 0 or 1, so the bitwise AND is 1 only when all three objects are
        // non-null. For example, a null merchantData gives 1 & 1 & 0 = 0, and the method returns
        // without binding.
        int val = (orderItemInfo != null ? 1 : 0) & (shareInfo != null ? 1 : 0)
                & (merchantData == null? 0 : 1);
        if(val == 0){
            return;
        }

        if (goodInfoItem == null)
            return;
        // Price, discount and return value are ints handed to the MoneyMath helpers. The cash
        // return uses all three; the discounted price uses only price and discount.
        int pMoney = orderItemInfo.getOriginalPrice();
        int discount = orderItemInfo.getDiscount();
        int goBack = orderItemInfo.getGoBack();

        goodInfoItem.setmShopTitle(orderItemInfo.getItemName());
        goodInfoItem.setDiscount(MoneyMath.formatScaledByTen(orderItemInfo.getDiscount()));

        goodInfoItem.setCashReturn("￥" + MoneyMath.formatScaledProduct(pMoney, discount, goBack));
        goodInfoItem.setDiscountPrice("￥" + MoneyMath.moneyRateStrProduct(pMoney, discount));

        // An available time of 0 shows the confirming status. Otherwise a future time shows as a
        // slash-formatted date and a past time shows the expired label.
        if (orderItemInfo.getAvlibleTime() != 0) {
            if (DateUtils.isNotExpired(orderItemInfo.getAvlibleTime())) //可用时间在现在之后
                goodInfoItem.setmValidity(DateUtils.formatSlashDate(orderItemInfo.getAvlibleTime()));
            else { //时间已经过期了
                goodInfoItem.setShowHasExpired(getResources().getString(R.string.validate_data_ed));
            }
        } else {
            goodInfoItem.setShowHasExpired(getString(R.string.pay_status_confirming));
        }

        merchantItemView.setTitle(merchantData.getMerchantName());
        merchantItemView.setvImgLeft(merchantData.getMerchantImg());


        // The follow listener is attached only here, so the follow button does nothing until
        // binding finishes.
        userItem.setOnUserBtnClickListener(userItemListener);

        userItem.setData(shareInfo.getUser(),false);
        // This is the only place the content replaces the empty layout.
        contentLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

}
