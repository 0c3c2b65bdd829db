/*
 * Shows one merchant's page. loadData reads a merchant type and an id-or-account from the
 * launching intent and requests the merchant. requestCallback parses the reply into merchantInfo,
 * fills the header and image pager, and installs a MerchantGoodsFragment that lists the goods;
 * pull-to-refresh and load-more are then forwarded to that fragment. The public setPayCount
 * rebuilds orderItems from the app context's selected orders, and the operation button either
 * opens the photo chooser or passes orderItems on. Scrolling fades in the action bar and status
 * bar backgrounds and switches the bar between its white and blue themes.
 */
package calnelia.com.yidian.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.fragment.MerchantGoodsFragment;
import calnelia.com.yidian.ui.widget.CustomSimpleDrawView;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.NormalScrollView;
import calnelia.com.yidian.ui.widget.OperationButton;
import calnelia.com.yidian.ui.widget.SwipeLoad.SwipeRefreshLayout;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.ImageUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PurchaseActivity extends BaseActivity implements EmptyMarkerListener, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

    private NormalScrollView scrollView;
    private FrameLayout actionBarFrame;
    private NewActionBar actionBar;
    private FrameLayout statusBar;
    private FrameLayout statusBarBg;
    /**
     * Read again in initListeners before it sizes the status bar views.
     */
    private int statusBarHeight = DeviceUtils.getStatusBarHeight();
    private int titleFadeDistance = 250;
    /**
     * 0xff is 255, but here it serves as a scroll distance in the fade formula of onScrollChanged,
     * not as an alpha value.
     */
    private int maxAlpha = 0xff;
    private SimpleDraweeView merchantHomeImg;
    private OperationButton operationButton;
    private SimpleDraweeView merchantImg;
    private TextView merchantNameView;
    private RelativeLayout contentBody;
    private TextView merchantNumberView;
    private SwipeRefreshLayout swipeLayout;
    private FrameLayout scrollLayout;
    private ViewPager picViewPager;
    private CirclePageIndicator pageIndicator;
    /**
     * The fragment is created once in showListFragment and reused on later loads. onRefresh and
     * onLoadMore dereference this directly. The swipe layout that triggers them stays disabled
     * until showListFragment has committed the fragment.
     */
    private WeakReference<MerchantGoodsFragment> listFragmentRef;
    /**
     * Starts as an empty instance so reads made before the reply arrive do not hit null. A
     * successful reply replaces it with the parsed object.
     */
    private MerchantInfo merchantInfo = new MerchantInfo();
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver;
    /**
     * Only setPayCount fills this list, clearing it first. Its size decides what the operation
     * button does when clicked.
     */
    private List<OrderItem> orderItems = new ArrayList<>();

    @Override
    public void initViews() {
        scrollView = (NormalScrollView) this.findViewById(R.id.my_purchase_scroll);
        actionBarFrame = (FrameLayout) this.findViewById(R.id.my_purchase_action_bar_frame);
        actionBar = (NewActionBar) this.findViewById(R.id.my_purchase_action_bar);
        statusBar = (FrameLayout) this.findViewById(R.id.my_purchase_status_bar);
        statusBarBg = (FrameLayout) this.findViewById(R.id.my_purchase_status_bar_bg);
        merchantHomeImg = (SimpleDraweeView) this.findViewById(R.id.my_purchase_header_view_merchant_home_img);
        operationButton = (OperationButton) this.findViewById(R.id.my_purchase_operation_button);
        merchantImg = (SimpleDraweeView) this.findViewById(R.id.my_purchase_header_view_merchant_img);
        merchantNameView = (TextView) this.findViewById(R.id.my_purchase_header_view_merchant_name);
        contentBody = (RelativeLayout) this.findViewById(R.id.my_purchase_content_body);
        merchantNumberView = (TextView) this.findViewById(R.id.my_purchase_header_view_merchant_number);
        swipeLayout = (SwipeRefreshLayout) this.findViewById(R.id.my_purchase_swipe_layout);
        scrollLayout = (FrameLayout) this.findViewById(R.id.my_purchase_scroll_layout);
        picViewPager = (ViewPager) this.findViewById(R.id.my_purchase_pages_viewpager);
        pageIndicator = (CirclePageIndicator) this.findViewById(R.id.my_purchase_pages_indicator);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_purchase;
    }

    @Override
    public void initListeners() {
        // Starts in the transparent, white-themed look. The false branch only changes anything
        // when the bar's theme is not already WHITE.
        takePhoto(false);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        swipeLayout.setColor(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
        // BOTH makes the layout deliver both onRefresh (pull down) and onLoadMore (pull up) to
        // this activity.
        swipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);

        ViewGroup.LayoutParams params = scrollLayout.getLayoutParams();
        // Gives the image pager a 16:9 box the width of the screen. For example, a width of 1080
        // gives 1080 * 9 / 16 = 607 px after integer division.
        params.height = (int) AppContext.getInstance().getScreenWidth() * 9 / 16;
        scrollLayout.setLayoutParams(params);

        // Starts closed: the pay section on the right is hidden and the left section uses its idle
        // colours.
        updateButtonState(false);

        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View view) {

            }

            @Override
            public void onCenterImgClick(View view) {

            }

            @Override
            public void onRightBtnClick(View view) {
                if (merchantInfo != null) {
                    // Chat with the merchant needs a login. The merchant is passed as a
                    // merchant-type user, and logged-out users get the login screen instead.
                    if (AppContext.getInstance().isLogin()) {
                        ActivityNavigator.openChattingOrCard(PurchaseActivity.this, AppContext.toMerchantUser(merchantInfo), UserType.MERCHANT.getValue());
                    } else {
                        ActivityNavigator.openLogin(PurchaseActivity.this);
                    }
                }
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

        statusBarHeight = DeviceUtils.getStatusBarHeight();
        // The check is strictly above KITKAT, so KITKAT itself also hides the placeholders. Where
        // they are kept, both get the real status bar height.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBar.setLayoutParams(lp);
            statusBarBg.setLayoutParams(lp);
        } else {
            statusBar.setVisibility(View.GONE);
            statusBarBg.setVisibility(View.GONE);
        }

        // Both backgrounds start fully transparent; onScrollChanged raises their alpha as the page
        // scrolls.
        actionBar.getBackgroundItem().setAlpha(0f);
        statusBar.setAlpha(0f);

        initSwipeBack();

        initScrollListener();
    }

    private void initScrollListener() {
        scrollView.setScrollViewListener(new OnScrollChangeListener() {
            @Override
            public void onOverScrolled(boolean scrollEnabled) {

            }

            @Override
            public void onScrollChanged(ScrollView scrollView, int l, int t, int oldl, int oldt) {
                // The alpha grows linearly with the vertical offset t over (255 - bar height).
                // With a 150 px bar, the divisor is 105, so t = 63 gives 0.6, and anything past
                // 105 gives a value above 1.
                float alpha = (float) t / (maxAlpha - actionBar.getHeight());
                actionBar.getBackgroundItem().setAlpha(alpha);
                statusBar.setAlpha(alpha);
                // From alpha 0.6 upward the bar switches to its white background and blue theme;
                // below that it falls back to transparent and white.
                takePhoto(alpha >= 0.6);
            }
        });
    }

    @Override
    public void loadData() {
        // The message icon stays hidden and swiping stays off until the reply arrives. onSuccess
        // shows the icon again, and showListFragment enables swiping.
        actionBar.getImgRight().setVisibility(View.INVISIBLE);
        swipeLayout.setEnabled(false);
        Intent intent = getIntent();
        // Both cases read the same extra: type 1 treats it as an account, and type 0 treats it as
        // an id. Any other type sends no request and leaves the page as it is. A missing type
        // leaves the page at once.
        if (intent.getSerializableExtra("key_merchant_type") != null) {
            int merchantType = (Integer) intent.getSerializableExtra("key_merchant_type");
            requestCallback.setShowError(false);
            if (merchantType == 1) {
                String account = (String) intent.getSerializableExtra("key_merchant_id_account");
                loadMerchantByAccount(account, requestCallback);
            } else if (merchantType == 0) {
                String id = (String) intent.getSerializableExtra("key_merchant_id_account");
                loadMerchantById(id, requestCallback);
            }
        } else {
            exitPage();
        }
    }

    /**
     * Used when the intent lacks a type, when the merchant is not "normal", and on request
     * failure. It sends the user to the account input screen and closes this one.
     */
    private void exitPage() {
        ActivityNavigator.openInputMerchantAccount(this);
        this.finish();
    }

    @Override
    public void onClick(View v) {

    }

    public void loadMerchantByAccount(String account, BaseRequest callback) {
        ApiRequests.getMerchanifonByAccount(account, callback);
    }

    public void loadMerchantById(String id, BaseRequest callback) {
        ApiRequests.getMerchanifonById(id, callback);
    }

    private void fillMerchantInfo() {
        showHomeImages(merchantInfo.getMerchantHomeImgs());
        ImageUtils.loadImage(merchantImg, merchantInfo.getMerchantImg());
        merchantNameView.setText(merchantInfo.getMerchantName());
        // Shows the merchant's account after the merchant_code string prefix.
        merchantNumberView.setText(getString(R.string.merchant_code) + merchantInfo.getAccount());
        showListFragment();
    }

    /**
     * A null or empty list leaves the pager and indicator as they were. The dots show only for two
     * or more images, and each URL becomes one page.
     */
    private void showHomeImages(List<String> urlList) {
        List<View> viewList = new ArrayList<>();

        if (urlList != null && !urlList.isEmpty()) {
            pageIndicator.setVisibility(urlList.size() > 1 ? View.VISIBLE : View.GONE);
            for (int i = 0; i < urlList.size(); i++) {
                CustomSimpleDrawView view = new CustomSimpleDrawView(this);
                view.setGoodsRecommendImg(urlList.get(i));
                viewList.add(view);
            }
            ViewPagerAdapter adapter = new ViewPagerAdapter(this, viewList);
            picViewPager.setAdapter(adapter);
            pageIndicator.setViewPager(picViewPager);
        }
    }

    /**
     * The arguments are replaced on every call so the fragment always gets the current
     * merchantInfo. The fragment object itself is created only on the first call.
     */
    private void showListFragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_merchant_data", merchantInfo);
        if (listFragmentRef == null) {
            MerchantGoodsFragment listFragment = new MerchantGoodsFragment();
            listFragment.setCallback(this);
            listFragmentRef = new WeakReference<>(listFragment);
        }
        listFragmentRef.get().setArguments(bundle);
        // Once the activity is finishing, no transaction is committed and swiping stays disabled.
        if (!this.isFinishing()) {
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.my_purchase_list_container, listFragmentRef.get(), "");
            ft.commit();
            swipeLayout.setEnabled(true);
            actionBar.setFocusable(true);
            actionBar.setFocusableInTouchMode(true);
            actionBar.requestFocus();
        }
    }

    /**
     * Shared by both the account and the id request paths.
     */
    public BaseRequest requestCallback = new BaseRequest() {
        @Override
        public void onSuccess(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A missing "merchant" object throws, and the catch below swallows it. In that
                // case the page is neither filled nor left, but the icon is still shown.
                JSONObject merchant = jsonObject.getJSONObject("merchant");
                if (!jsonObject.isNull("status")) {
                    String status = jsonObject.getString("status");
                    merchantInfo = new Gson().fromJson(merchant.toString(), MerchantInfo.class);
                    // Only a status of exactly "normal" fills the page and records the merchant's
                    // account as the recommend target. Any other status, or a missing one, leaves
                    // the page.
                    if (merchantInfo != null && status.equals("normal")) {
                        fillMerchantInfo();
                        appContext.setRecommendTarget(merchantInfo.getAccount());
                    } else {
                        exitPage();
                    }
                } else {
                    exitPage();
                }
            } catch (Exception e) {
            }
            // Runs after parsing, whether or not the parse succeeded.
            if (actionBar != null) {
                actionBar.getImgRight().setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(Object resultInfo) {
            // Swiping is turned off and the server's message is toasted, or a generic error string
            // if the message is absent or empty. The page is then left in every case.
            if (swipeLayout != null) {
                swipeLayout.setEnabled(false);
            }
            if (resultInfo != null && resultInfo instanceof ResultInfo) {
                String msg = ((ResultInfo) resultInfo).getMsg();
                if (TextUtils.isEmpty(msg)) {
                    AppContext.showToast(R.string.error_data_get_data);
                } else {
                    AppContext.showToast(msg);
                }
            } else {
                AppContext.showToast(R.string.error_data_get_data);
            }
            exitPage();
        }
    };

    /**
     * On attach, an empty selection opens the photo chooser (picked photos go to recommend goods,
     * see onImagesSelected). On detach, the selected items and the merchant id go to the next
     * screen. An empty selection only shows a tip.
     */
    public void initSwipeBack() {
        operationButton.setOperationButtonClickListener(new OnViewAttachListener() {
            @Override
            public void onViewClick(View v) {
                if (orderItems.size() == 0) {
                    showPhotoChooser(contentBody, false);
                }
            }

            @Override
            public void onRightButtonClick(View v) {
                // orderItems is assigned once and only ever cleared, so this check always passes.
                // The merchant id is passed as a string.
                if (orderItems != null) {
                    BundleData bundleData = new BundleData();
                    bundleData.setMapList(orderItems);
                    bundleData.setData("" + merchantInfo.getId());
                    if (orderItems.size() > 0) {
                        ActivityNavigator.openSetGoodsNumberExist(PurchaseActivity.this, bundleData);
                    } else {
                        AppContext.showToast(getString(R.string.no_chooser_tip));
                    }
                }
            }
        });
    }

    /**
     * Any payCount other than "0" opens the button and shows the count. For example, "3" becomes
     * the go_pay text followed by "(3)".
     */
    public void setPayCount(String payCount) {
        operationButton.setVisibility(View.VISIBLE);
        if (payCount.equals("0")) {
            updateButtonState(false);
            operationButton.setRightButtonText(getString(R.string.go_pay) + "(0)");
        } else {
            updateButtonState(true);
            operationButton.setRightButtonText(getString(R.string.go_pay) + "(" + payCount + ")");
        }
        // A null selection leaves the previous orderItems untouched. Otherwise each non-null
        // ConsumeInfo becomes one OrderItem, taking its merchant image and name from the current
        // merchantInfo and its source type from MERCHANT.
        List<ConsumeInfo> consumeInfoList = appContext.getSelectedOrders();
        if (consumeInfoList != null) {
            orderItems.clear();
            for (ConsumeInfo consumeGoodsInfo : consumeInfoList) {
                if (consumeGoodsInfo != null) {
                    OrderItem orderItem = new OrderItem();
                    orderItem.setId(consumeGoodsInfo.getId());
                    orderItem.setGoodsName(consumeGoodsInfo.getItemName());
                    orderItem.setGoodsImg(consumeGoodsInfo.getItemImg());
                    orderItem.setGoodsOriginal(consumeGoodsInfo.getOriginalPrice());
                    orderItem.setDiscountValue(consumeGoodsInfo.getDiscount());
                    orderItem.setRatioValue(consumeGoodsInfo.getGoBack());
                    orderItem.setAvlibleTime(consumeGoodsInfo.getAvlibleTime());
                    orderItem.setSourceId(consumeGoodsInfo.getSourceId());
                    orderItem.setMerchantImg(merchantInfo.getMerchantImg());
                    orderItem.setMerchantName(merchantInfo.getMerchantName());
                    orderItem.setPosition(consumeGoodsInfo.getPosition());
                    orderItem.setSourceType(SourceType.MERCHANT.getValueStr());
                    orderItems.add(orderItem);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onImagesSelected(Uri[] uris) {
        // A null or empty pick shows an error toast and stops.
        if (uris == null || uris.length == 0) {
            AppContext.showToast("选择照片出错");
            return;
        }
        // The URIs are resolved to file paths off the main thread. The result reaches
        // onPostExecute on the main thread and then opens the recommend goods screen with the
        // current merchant.
        new AsyncTask<Void, Void, ArrayList<String>>() {

            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                return loadImagePaths(params);
            }

            @Override
            protected void onPostExecute(ArrayList<String> imagePaths) {
                setImagePaths(imagePaths);
            }

            protected ArrayList<String> loadImagePaths(Void... params) {
                ArrayList<String> result = new ArrayList<>();
                for (Uri uri : uris) {
                    String path = ImageUtils.getFilePathFromUri(PurchaseActivity.this, uri);
                    result.add(path);
                }
                return result;
            }

            protected void setImagePaths(ArrayList<String> result) {
                super.onPostExecute(result);
                // With no paths, nothing opens.
                if (result != null && !result.isEmpty()) {
                    ActivityNavigator.openRecommendGoods(PurchaseActivity.this, result, merchantInfo);
                }
            }
        }.execute();
    }

    /**
     * true gives a white frame, the blue theme and a blue message icon. false restores a
     * transparent frame, the white theme and a white icon, but only when the theme is not already
     * WHITE. Below LOLLIPOP the divider line is shown or hidden along with the theme.
     */
    private void takePhoto(boolean isWhiteTheme) {
        if (isWhiteTheme) {
            actionBarFrame.setBackgroundResource(R.color.white);
            actionBar.setThemeBlue();
            actionBar.setImgRight(R.drawable.selector_icon_message_blue);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                actionBar.getLine1().setVisibility(View.VISIBLE);
            }
        } else {
            if (actionBar.getTheme() != ThemeType.WHITE) {
                actionBarFrame.setBackgroundResource(R.color.transparent);
                actionBar.setThemeWhite();
                actionBar.setImgRight(R.drawable.selector_icon_message_white);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    actionBar.getLine1().setVisibility(View.GONE);
                }
            }
        }
    }

    public SwipeRefreshLayout getSwipeLayout() {
        return swipeLayout;
    }

    public OperationButton getOperationButton() {
        return operationButton;
    }

    /**
     * Open means the pay section on the right is visible and the left section has a blue_theme
     * background with a white title. Closed hides the right section and uses
     * operation_btn_bg_left_94 with a blue_theme title. The left-top area is clickable only when
     * closed.
     */
    private void updateButtonState(boolean isOpen) {
        operationButton.setLeftButtonBackground(R.color.transparent);
        operationButton.getRightLayout().setVisibility(isOpen ? View.VISIBLE : View.GONE);
        operationButton.setLeftTopTitleTextColor(isOpen ? getResources().getColor(R.color.white) : getResources().getColor(R.color.blue_theme));
        operationButton.getLefLayout().setBackgroundColor(getResources().getColor(isOpen ? R.color.blue_theme : R.color.operation_btn_bg_left_94));
        operationButton.getLeftTop().setClickable(!isOpen);
    }

    /**
     * Forwarded to the goods fragment; it depends on showListFragment having created it.
     */
    @Override
    public void onLoadMore() {
        listFragmentRef.get().loadNextPage();
    }

    @Override
    public void onRefresh() {
        listFragmentRef.get().refreshPage();
    }
}
