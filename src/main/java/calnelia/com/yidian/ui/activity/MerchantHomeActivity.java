/*
 * Shows one merchant's home page: a 16:9 image pager, name, account, address and phone, with a
 * purchase list fragment below and a pay button. loadData either takes the merchant ready-made
 * from the intent or fetches it by account or id through callback. Each successful path ends in
 * bindMerchantData, which fills the views and then calls showListFragment, the only place that
 * re-enables pull-to-refresh. Refresh and load-more are forwarded to that fragment. Scrolling
 * fades in the action bar and status bar and switches the bar to a blue theme at 60% opacity,
 * while setPayCount rebuilds orderItems from the app's selected orders for the pay button to send
 * on.
 */
package calnelia.com.yidian.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.ViewPagerAdapter;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.BundleData;
import calnelia.com.yidian.bean.ConsumeInfo;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.bean.ResultInfo;
import calnelia.com.yidian.bean.en.SourceType;
import calnelia.com.yidian.bean.en.ThemeType;
import calnelia.com.yidian.bean.en.UserType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.EmptyMarkerListener;
import calnelia.com.yidian.listener.OnScrollChangeListener;
import calnelia.com.yidian.listener.OnViewAttachListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.fragment.MerchantPurchaseFragment;
import calnelia.com.yidian.ui.widget.CustomSimpleDrawView;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.NormalScrollView;
import calnelia.com.yidian.ui.widget.OperationButton;
import calnelia.com.yidian.ui.widget.SwipeLoad.SwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Title:商家主页面
 */
public class MerchantHomeActivity extends BaseActivity implements EmptyMarkerListener,SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener{

    private SwipeRefreshLayout swipeLayout;
    private LinearLayout merchantAddressBg;
    private TextView merchantAddress;
    private TextView merchantCode;
    private LinearLayout telephoneBg;
    private TextView merchantTelephone;
    private FrameLayout listContainer;
    private ViewPager pagesViewPager;
    private RelativeLayout contentBody;
    private CirclePageIndicator pagesIndicator;
    private int actionBarHeight;
    /**
     * Created only on the first showListFragment call and held weakly; onRefresh and onLoadMore
     * dereference it, so they rely on the list having been shown.
     */
    private WeakReference<MerchantPurchaseFragment> listFragmentRef;
    private FrameLayout actionBarFrame;
    private NewActionBar actionBar;
    private FrameLayout statusBar;
    private NormalScrollView scrollLayout;
    private FrameLayout statusBarBg;
    private SimpleDraweeView merchantImg;
    private TextView merchantName;
    private OperationButton operationButton;
    /**
     * Cleared and refilled by setPayCount; the pay button reads it when opening the goods-number
     * screen.
     */
    private List<OrderItem> orderItems = new ArrayList<OrderItem>();//点击购买所要传送的数据
    /**
     * Read here at construction and again in initListeners, where it sizes the two status bar
     * strips.
     */
    private int statusBarHeight = DeviceUtils.getStatusBarHeight();
    private int heightThreshold = 250;
    /**
     * Scroll distance in pixels that, minus the action bar height, forms the denominator of the
     * fade in setScrollListener.
     */
    private int scrollMaxOffset = 255;   //滚动最多255
    /**
     * Starts as an empty instance so the button handlers have an object to read before loading;
     * replaced by the intent extra or the parsed response.
     */
    private MerchantInfo merchantInfo = new MerchantInfo();
    private Context context = this;
    /**
     * Set in loadData from the intent; when true the right action-bar button closes the page
     * instead of opening sharing.
     */
    private Boolean fromChatting = false;//是否是从微聊的卡片点进来的

    @Override
    public int getLayoutId() {
        return R.layout.activity_merchant_home;
    }

    @Override
    public void initViews() {
        actionBarFrame = (FrameLayout) findViewById(R.id.merchant_home_action_bar_frame);
        contentBody = (RelativeLayout) findViewById(R.id.merchant_home_content_body);
        actionBar = (NewActionBar) findViewById(R.id.merchant_home_action_bar);
        statusBar = (FrameLayout) findViewById(R.id.merchant_home_status_bar);
        scrollLayout = (NormalScrollView) findViewById(R.id.merchant_home_scroll_layout);
        statusBarBg = (FrameLayout) findViewById(R.id.merchant_home_status_bar_bg);
        merchantImg = (SimpleDraweeView) findViewById(R.id.merchant_home_header_view_merchant_img);
        merchantName = (TextView) findViewById(R.id.merchant_home_header_view_merchant_name);
        operationButton = (OperationButton) findViewById(R.id.merchant_home_operation_button);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.merchant_home_swipe_layout);
        merchantAddressBg = (LinearLayout) findViewById(R.id.merchant_home_merchant_address_bg);
        merchantAddress = (TextView) findViewById(R.id.merchant_home_merchant_address);
        merchantCode = (TextView) findViewById(R.id.merchant_home_header_view_merchant_code);
        telephoneBg = (LinearLayout) findViewById(R.id.merchant_home_merchant_telephone_bg);
        merchantTelephone = (TextView) findViewById(R.id.merchant_home_merchant_telephone);
        listContainer = (FrameLayout) findViewById(R.id.merchant_home_list_container);
        pagesViewPager = (ViewPager) findViewById(R.id.merchant_home_pages_viewpager);
        pagesIndicator = (CirclePageIndicator) findViewById(R.id.merchant_home_pages_indicator);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void initListeners() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The pager height is a 16:9 band of the screen width in integer arithmetic, e.g. a width
        // of 1080 gives 1080*9/16 = 607.
        ViewGroup.LayoutParams params = pagesViewPager.getLayoutParams();
        params.height = (int) AppContext.getInstance().getScreenWidth() * 9 / 16;
        pagesViewPager.setLayoutParams(params);

        swipeLayout.setColor(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        swipeLayout.setOnRefreshListener(MerchantHomeActivity.this);
        swipeLayout.setOnLoadListener(MerchantHomeActivity.this);
        // BOTH mode, together with the two listeners set above, lets the layout trigger both
        // onRefresh and onLoadMore.
        swipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);

        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View view) {

            }

            @Override
            public void onCenterImgClick(View view) {
            }

            @Override
            public void onRightBtnClick(View view) {
                // A logged-in user who came from a chat card goes back by finishing. Other
                // logged-in users open the share screen with the merchant id and the merchant user
                // type, and logged-out users are sent to login.
                if (merchantInfo != null) {
                    //分享功能
                    if (AppContext.getInstance().isLogin()) {
                        if(fromChatting){
                            finish();
                        }else{
                            ActivityNavigator.openSharePartyTo(MerchantHomeActivity.this, merchantInfo.getId() + "", UserType.MERCHANT.getValue());
                        }
                    } else {
                        //没有登录,跳到登陆页面
                        ActivityNavigator.openLogin(MerchantHomeActivity.this);
                    }

                }
            }

            @Override
            public void onTitleClick(View view) {
            }

            @Override
            public void onSubTitleClick(View view) {

            }

            // The return click serves as the back button.
            @Override
            public void onReturnClick(View view) {
                onBackPressed();
            }
        });
        // Puts the bar in its transparent white state before any scroll; takePhoto(false) only
        // acts when the theme is not already white.
        takePhoto(false);
        statusBarHeight = DeviceUtils.getStatusBarHeight();
        // Above KitKat both status bar strips get the measured status bar height so they cover
        // exactly that area; older versions hide both strips.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams statusBarParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBar.setLayoutParams(statusBarParams);
            statusBarBg.setLayoutParams(statusBarParams);

        } else {
            statusBar.setVisibility(View.GONE);
            statusBarBg.setVisibility(View.GONE);
        }
        actionBar.setThemeWhite();
        actionBar.getLine1().setVisibility(View.GONE);
        // Bar background and status strip start fully transparent; the scroll listener raises
        // their alpha as the page moves.
        actionBar.getBackgroundItem().setAlpha(0);
        statusBar.setAlpha(0);

        // The measured height is only known after layout, so it is read in a posted runnable
        // rather than directly here.
        actionBar.post(new Runnable() {
            @Override
            public void run() {
               actionBarHeight= actionBar.getMeasuredHeight();
            }
        });
        setScrollListener();
        initSwipeBack();
        // Both rows are handled in onClick below.
        merchantAddressBg.setOnClickListener(this);
        telephoneBg.setOnClickListener(this);
    }

    /**
     * Hides the left part of the bottom operation button and wires its right (pay) button. With
     * selected items it opens the goods-number screen carrying orderItems and the merchant id as a
     * string; with none it only shows a tip.
     */
    public void initSwipeBack() {
        operationButton.setIsShowLeftLayout(false);
        operationButton.setOperationButtonClickListener(new OnViewAttachListener() {
            @Override
            public void onViewClick(View viewTop) {
            }

            @Override
            public void onRightButtonClick(View viewTop) {
                if (orderItems != null) {
                    BundleData bundleData = new BundleData();
                    bundleData.setMapList(orderItems);
                    bundleData.setData("" + merchantInfo.getId());
                    if (orderItems.size() > 0) {
                        ActivityNavigator.openSetGoodsNumberExist(MerchantHomeActivity.this, bundleData);
                    } else {
                        AppContext.showToast(getString(R.string.no_chooser_tip));
                    }
                }

            }
        });
    }

    private void setScrollListener() {
        scrollLayout.setScrollViewListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Opacity grows linearly with the scroll offset y over a range of 255 minus the
                // bar height; e.g. a 120 px bar gives a 135 px range, so y = 0 gives 0 and y = 81
                // gives 0.6.
                float scale = (float) y / (scrollMaxOffset-actionBar.getHeight());
                actionBar.getBackgroundItem().setAlpha(scale);
                statusBar.setAlpha(scale);
                // At 0.6 and above the bar turns blue; below that it reverts to white.
                boolean isTake = scale >= 0.6;
                takePhoto(isTake);
            }

            @Override
            public void onOverScrolled(boolean enabled) {

            }
        });
    }

    @Override
    public void loadData() {
        // Pull-to-refresh stays off until showListFragment has placed the fragment that the
        // refresh handlers forward to.
        swipeLayout.setEnabled(false);
        Intent intent = getIntent();
        // Sources are checked in order. A full MerchantInfo in the intent is bound directly;
        // otherwise a type flag says whether key_merchant_id_account holds an account (1) or an id
        // (0), and any other flag closes the page. With neither extra nothing loads.
        if (intent.getSerializableExtra("key_merchant_data") != null) {
            merchantInfo = (MerchantInfo) intent.getSerializableExtra("key_merchant_data");
            if (merchantInfo != null) {
                //显示数据
                bindMerchantData();
            }
        } else if (intent.getSerializableExtra("key_merchant_type") != null) {
            //获取网络数据,传过来的是账户或id
            int merchantType = (Integer) intent.getSerializableExtra("key_merchant_type");
            callback.setShowError(false);
            if (merchantType == 1) {
                loadMerchantByAccount((String) intent.getSerializableExtra("key_merchant_id_account"), callback);
            } else if (merchantType == 0) {
                loadMerchantById((String) intent.getSerializableExtra("key_merchant_id_account"), callback);
            } else {
                AppContext.showToast(R.string.serch_merchant_key_error);
                finish();
            }
        }
        //判断是否是从微聊里面通过卡片点击进来的
        if(getIntent().getSerializableExtra("key_card_is_from_chatting") != null){
            fromChatting = (Boolean) getIntent().getSerializableExtra("key_card_is_from_chatting");
        }
    }

    @Override
    public void onClick(View v) {
        // The address row opens the location screen for this merchant. The phone row opens the
        // dialer with the shown number via ACTION_DIAL, which does not place the call itself, and
        // does nothing when no number is shown.
        if (v == merchantAddressBg) {
            ActivityNavigator.openLocation(this, merchantInfo.getId() + "", merchantInfo.getMerchantName());
        } else if (v == telephoneBg) {
            if (!TextUtils.isEmpty(merchantTelephone.getText())) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + merchantTelephone.getText()));
                context.startActivity(intent);
            }

        }
    }
    /**
     * 请求数据结果回调
     */
    public BaseRequest callback = new BaseRequest() {
        @Override
        public void onFailure(Object data) {
            // Every failure closes the page: a non-empty server message from a ResultInfo is shown
            // when present, otherwise a generic error.
            swipeLayout.setEnabled(false);
            if (data != null && data instanceof ResultInfo) {
                String msg = ((ResultInfo) data).getMsg();
                if (TextUtils.isEmpty(msg)) {
                    AppContext.showToast(R.string.error_data_get_data);
                } else {
                    AppContext.showToast(msg);
                }
            } else {
                AppContext.showToast(R.string.error_data_get_data);
            }
            finish();
        }

        @Override
        public void onSuccess(String jsonString) {
            // Expects an object with a "merchant" object and a "status" string. A missing
            // "merchant" throws and lands in the catch. A missing or null status, or any status
            // other than "normal", is treated as an unknown merchant, and each of these paths
            // finishes the activity.
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONObject data = jsonObject.getJSONObject("merchant");
                if (jsonObject.isNull("status")) {
                    AppContext.showToast(R.string.serch_merchant_key_error);
                    finish();
                } else {
                    String status = jsonObject.getString("status");
                    // Gson maps the merchant object onto MerchantInfo, replacing the placeholder
                    // instance.
                    merchantInfo = new Gson().fromJson(data.toString(), MerchantInfo.class);
                    if (merchantInfo != null && status.equals("normal")) {
                        bindMerchantData();

                    } else {
                        AppContext.showToast(R.string.serch_merchant_key_error);
                        finish();
                    }
                }
            } catch (Exception e) {
                LogUtils.logError(e.toString());
                AppContext.showToast(R.string.error_data_get_data);
                finish();
            }
        }
    };

    /**
     * 显示商家信息,包括图片,名字
     */
    private void bindMerchantData() {
        // Uses the gallery list when present; otherwise the single home image is wrapped in a
        // one-item list, which also hides the page indicator.
        if (merchantInfo.getMerchantHomeImgs() != null) {
            setupImagePager(merchantInfo.getMerchantHomeImgs());
        } else {
            List<String> list = new ArrayList<>();
            list.add(merchantInfo.getMerchantHomeImg());
            setupImagePager(list);
        }
        ImageUtils.loadImage(merchantImg, merchantInfo.getMerchantImg());
        merchantName.setText(merchantInfo.getMerchantName());
        merchantAddress.setText(merchantInfo.getAddress());
        merchantCode.setText(merchantInfo.getAccount());
        merchantTelephone.setText(merchantInfo.getTelPhone());
        // Called last so the fragment's arguments carry the fully loaded merchant.
        showListFragment();
    }

    /**
     * Sets the pay button label to go_pay followed by the count in parentheses, e.g. "3" gives
     * "(3)", then rebuilds orderItems from the app-wide selected orders.
     */
    public void setPayCount(String numString) {
        if (numString.equals("0")) {
            operationButton.setRightButtonText(getString(R.string.go_pay)+"(0)");
        } else {
            operationButton.setRightButtonText(getString(R.string.go_pay)+"(" + numString + ")");
        }
        List<ConsumeInfo> selectedGoodsList = appContext.getSelectedOrders();
        // A null list leaves the previous orderItems untouched; null entries are skipped.
        if (selectedGoodsList != null) {
            orderItems.clear();
            for (ConsumeInfo selectedItem : selectedGoodsList) {
                if (selectedItem != null) {
                    OrderItem orderItem = new OrderItem();
                    orderItem.setId(selectedItem.getId());
                    orderItem.setGoodsName(selectedItem.getItemName());
                    orderItem.setGoodsImg(selectedItem.getItemImg());
                    orderItem.setGoodsOriginal(selectedItem.getOriginalPrice());
                    orderItem.setDiscountValue(selectedItem.getDiscount());
                    orderItem.setRatioValue(selectedItem.getGoBack());
                    orderItem.setAvlibleTime(selectedItem.getAvlibleTime());
                    orderItem.setSourceId(selectedItem.getSourceId());
                    // Merchant image and name come from this page's merchant rather than from the
                    // selected item, and each item is tagged with the MERCHANT source type.
                    orderItem.setMerchantImg(merchantInfo.getMerchantImg());
                    orderItem.setMerchantName(merchantInfo.getMerchantName());
                    orderItem.setPosition(selectedItem.getPosition());
                    orderItem.setSourceType(SourceType.MERCHANT.getValueStr());
                    orderItems.add(orderItem);
                }
            }
        }
    }


    /**
     * 设置图片切换
     */
    private void setupImagePager(List<String> urls) {
        // Builds one CustomSimpleDrawView page per URL; a null or empty list leaves the pager and
        // indicator as they were. The indicator shows only for two or more pages.
        List<View> pages = new ArrayList<>();
        if (urls != null && !urls.isEmpty()) {
            pagesIndicator.setVisibility(urls.size()>1?View.VISIBLE:View.GONE);
            for (int i = 0; i < urls.size(); i++) {
                CustomSimpleDrawView view = new CustomSimpleDrawView(this);
                view.setGoodsRecommendImg(urls.get(i));
                pages.add(view);
            }

            ViewPagerAdapter adapter = new ViewPagerAdapter(this, pages);
            pagesViewPager.setAdapter(adapter);
            pagesIndicator.setViewPager(pagesViewPager);
        }
    }

    /**
     * 显示列表,传递商家信息给列表页面
     */
    private void showListFragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_merchant_data", merchantInfo);
        // The fragment is created once and kept through a weak reference; later calls only replace
        // its arguments and re-run the transaction.
        if (listFragmentRef == null) {
            MerchantPurchaseFragment mFragment = new MerchantPurchaseFragment();
            mFragment.setDataListener(this);
            listFragmentRef = new WeakReference<MerchantPurchaseFragment>(mFragment);
        }
        listFragmentRef.get().setArguments(bundle);
        // Skipped while finishing, e.g. right after a failed lookup. commitAllowingStateLoss lets
        // the commit go through even if instance state was already saved.
        if (isFinishing() == false) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.merchant_home_list_container, listFragmentRef.get(), "");
            transaction.commitAllowingStateLoss();
            // Refresh is enabled only now, once the fragment that the refresh handlers forward to
            // is in place.
            swipeLayout.setEnabled(true);
            //使得edittext已经获取不到焦点
            actionBar.setFocusable(true);
            actionBar.setFocusableInTouchMode(true);
            actionBar.requestFocus();
        }
    }

    /**
     * 根据账户来查找 商家信息
     */
    public void loadMerchantByAccount(String id, BaseRequest callBack) {
        // Both lookups hand the shared callback to ApiRequests; the string is an account here and
        // an id in loadMerchantById.
        ApiRequests.getMerchanifonByAccount(id, callBack);
    }

    /**
     * 根据id来查找 商家信息
     */
    public void loadMerchantById(String id, BaseRequest callBack) {
        ApiRequests.getMerchanifonById(id, callBack);
    }


    @Override
    public void onRefresh() {
        // Pull-down and pull-up are passed straight to the list fragment, which owns the list
        // data.
        listFragmentRef.get().refresh();
    }

    @Override
    public void onLoadMore() {
        listFragmentRef.get().loadMore();
    }

    /**
     * 判断是使用蓝色,还是白色
     */
    private void takePhoto(boolean isBlue) {
        // Blue is applied on every call with true, but the white branch runs only when the theme
        // is not already white, so repeated scroll events near the top do not redo the switch. The
        // divider line is toggled only below Lollipop.
        if (isBlue) {
            //直接叠加背景
            actionBarFrame.setBackgroundResource(R.color.white);
            actionBar.setThemeBlue();
            actionBar.setImgRight(R.drawable.selector_icon_message_blue);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                actionBar.getLine1().setVisibility(View.VISIBLE);
            }
        } else if (actionBar.getTheme() != ThemeType.WHITE) {
            //直接透明即可
            actionBarFrame.setBackgroundResource(R.color.transparent);
            actionBar.setThemeWhite();
            actionBar.setImgRight(R.drawable.selector_icon_message_white);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                actionBar.getLine1().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Expose the layout and button bound in initViews; both are null until initViews has run.
     */
    public SwipeRefreshLayout getSwipeLayout() {
        return swipeLayout;
    }

    public OperationButton getOperationButton() {
        return operationButton;
    }
}
