/*
 * Shows one shared item. The share comes either whole from the intent or is fetched by id, and
 * refreshShareView then fills the author row, title text, banner pager of item images and merchant
 * list fragment. Call order is initViews, which runs initSwipeBack and all listener setup, then
 * loadData. As PullPushLayout reports scroll progress, the action bar fades in and switches to its
 * blue theme. Following or unfollowing the author updates the row at once and reverts on failure;
 * success writes the new state to AppContext's shared map, which onResume reads back through
 * takePhoto. The operation button either adds unexpired items to the shopping bag or builds
 * OrderItems and opens the goods-number screen.
 */
package calnelia.com.yidian.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import calnelia.com.yidian.listener.OnIntSelectionListener;
import calnelia.com.yidian.listener.OnUserActionPairListener;
import calnelia.com.yidian.listener.OnViewAttachListener;
import calnelia.com.yidian.listener.OnViewIntListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.fragment.BannerPagerFragment;
import calnelia.com.yidian.ui.fragment.ShareMerchantListFragment;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.OperationButton;
import calnelia.com.yidian.ui.widget.PullPushLayout;
import calnelia.com.yidian.ui.widget.UserItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *item详细界面
 */
public class ShareDetailActivity extends BaseActivity implements OnIntSelectionListener {
    /*page header*/
    FrameLayout actionBarFrame;
    NewActionBar actionBar;
    /**
     * Its alpha follows the scroll ratio together with the action bar background; statusBarBg is
     * only sized or hidden and keeps full opacity.
     */
    FrameLayout statusBar;
    FrameLayout statusBarBg;
    /*pages body*/
    PullPushLayout rootLayout;
    FrameLayout bannersContainer;
    FrameLayout listContainer;
    UserItem userItem;
    TextView commentText;
    TextView listReportText;
    OperationButton operationButton;

    /**
     * Both fields point at the same fragment, created on the first showListFragment call;
     * onViewClick reads it through the reference, onRightButtonClick through the direct field.
     */
    private WeakReference<ShareMerchantListFragment> listFragmentRef;
    private ShareMerchantListFragment listFragment;

    /**
     * Created on the first showBanners call and reused on later refreshes.
     */
    private WeakReference<BannerPagerFragment> bannerFragmentRef;
    private OnViewIntListener bannerClickListener;

    /**
     * Null until loadData or the fetch callback sets it; refreshShareView does nothing while it is
     * null.
     */
    private ShareInfo shareInfo;
    /**
     * Stays 0 unless the id extra is parsed, and requestShareDetail sends nothing for 0.
     */
    private int shareId;
    private int statusBarHeight;
    /**
     * Created in showBanners on the main thread, so bannerRunnable runs there too.
     */
    private Handler handler;
    /**
     * Replaced by the list fragment's cached data on each add-to-bag press.
     */
    private List<MerchantData> merchantList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_detail;
    }

    @Override
    protected void initViews() {
        // Each lookup casts to the class the layout must declare for that id; any other class
        // throws ClassCastException during setup.
        actionBarFrame = (FrameLayout) findViewById(R.id.item_info_action_bar_frame);
        actionBar = (NewActionBar) findViewById(R.id.item_info_action_bar);
        statusBar = (FrameLayout) findViewById(R.id.item_info_status_bar);
        statusBarBg = (FrameLayout) findViewById(R.id.item_info_status_bar_bg);

        rootLayout = (PullPushLayout) findViewById(R.id.share_detail_root);
        bannersContainer = (FrameLayout) findViewById(R.id.share_detail_banners);
        listContainer = (FrameLayout) findViewById(R.id.share_detail_list_container);
        userItem = (UserItem) findViewById(R.id.share_detail_user);
        commentText = (TextView) findViewById(R.id.share_detail_comment);
        operationButton = (OperationButton) findViewById(R.id.share_detail_operation_button);
        listReportText = (TextView) findViewById(R.id.share_detail_list_report_text);
        // the bars, scroll and touch listeners of this screen: nothing else starts them
        initSwipeBack();
    }

    /**
     * Starts false, so an onViewClick that follows no ACTION_UP on the left-top view does nothing.
     */
    private boolean clickPending = false;
    /**
     * Account read from the shared map in onResume; takePhoto applies a follow state only when it
     * equals the author's account.
     */
    private String shareAccount;
    /**
     * Scroll offset, minus the action bar height, at which the bar reaches full opacity. With a 55
     * px bar the range is 200 px, so an offset of 120 gives ratio 0.6.
     */
    private int maxScrollOffset = 255;
    /**
     * Used as the dialog context in confirmUnAttentionUser, where this inside the listener would
     * be the listener.
     */
    private Context context=this;
    /**
     * When true, the next onResume skips the follow-state sync once and clears the flag.
     */
    private boolean skipResumeRefresh;

    public void initSwipeBack() {
        // Used as the height of both status bar views on the newer-version branch below.
        statusBarHeight = DeviceUtils.getStatusBarHeight();

        /*高于4.4版本需设置状态栏高度*/
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // A single params object serves both views; RelativeLayout params mean both sit
            // directly in a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBar.setLayoutParams(layoutParams);
            statusBarBg.setLayoutParams(layoutParams);
        } else {
            statusBar.setVisibility(View.GONE);
            statusBarBg.setVisibility(View.GONE);
        }

        actionBar.getImgRight().setVisibility(View.GONE);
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

            // Only the return click acts, and it leaves the screen.
            @Override
            public void onReturnClick(View view) {
                onBackPressed();
            }
        });
        // Applies the white theme only if the bar is not already WHITE, because of the guard in
        // the else branch.
        setActionBarTheme(false);

        //设置Scroll 监听
        setupScrollListener();
        bindListeners();
        initListeners();
    }

    private void setupScrollListener() {
        // The bar starts fully transparent over the banners and gains opacity only through
        // onMoveProgress.
        actionBar.getBackgroundItem().setAlpha(0.0f);
        statusBar.setAlpha(0.0f);
        actionBar.getLine1().setVisibility(View.GONE);

        rootLayout.setOnTouchEventMoveListener(new PullPushLayout.OnTouchEventMoveListener() {
            @Override
            public void onMoveStart(int pullX, int pullY) {

            }

            @Override
            public void onMoveEnd(int pullX, int pullY) {

            }

            @Override
            public void onMoveProgress(float offsetY) {
                // Not clamped, so offsets past the range give a ratio above 1. With a 55 px bar,
                // offset 150 gives 0.75: alpha 0.75 and the blue theme.
                float ratio = offsetY / (maxScrollOffset - actionBar.getHeight());
                actionBar.getBackgroundItem().setAlpha(ratio);
                statusBar.setAlpha(ratio);
                // The theme flips at 60 percent opacity; below it the white branch runs, which the
                // WHITE check keeps from redoing work on every move.
                setActionBarTheme(ratio >= 0.6);
            }
        });
    }

    /**
     * The blue branch reapplies its resources on every call at or above the threshold; the white
     * branch acts only on a change.
     */
    private void setActionBarTheme(boolean isBlue) {
        if (isBlue) {
            actionBarFrame.setBackgroundResource(R.color.white);

            actionBar.setThemeBlue();
            actionBar.setImgRight(R.drawable.icon_bag_blue);

            // Below Lollipop the divider line is shown with the blue theme and hidden again with
            // the white one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                actionBar.getLine1().setVisibility(View.VISIBLE);
            }

        } else {
            if (actionBar.getTheme() != ThemeType.WHITE) {
                actionBarFrame.setBackgroundResource(R.color.transparent);
                actionBar.setThemeWhite();
                actionBar.setImgRight(R.drawable.icon_bag_normal);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    actionBar.getLine1().setVisibility(View.GONE);
                }
            }
        }
    }

    private void showListFragment() {
        Bundle args = new Bundle();
        // The list fragment receives the whole ShareInfo under "pages_data", the same key the
        // banner fragment uses for its banner list.
        args.putSerializable("pages_data", shareInfo);

        if (listFragmentRef == null) {
            listFragment = new ShareMerchantListFragment();
            // Registers this activity, so onListHeightMeasured sizes the list container to the
            // fragment's measured height.
            listFragment.setHeightListener(this);
            listFragmentRef = new WeakReference<>(listFragment);

        }
        listFragmentRef.get().setArguments(args);
        listFragmentRef.get().setSubmitView(listReportText);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.share_detail_list_container, listFragmentRef.get(), "");
        // commitAllowingStateLoss lets the replace run even after the activity state was saved, as
        // can happen when the fetch returns late; the transaction may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showBanners() {
        // With a null item list neither the banner container size nor the banner fragment is set.
        if (shareInfo.getItems() != null) {
            ArrayList<BannerInfo> bannerInfos = new ArrayList<>();
            for (OrderItemInfo item : shareInfo.getItems()) {
                BannerInfo bannerInfo = new BannerInfo();
                bannerInfo.setBannerImg(item.getItemImg());
                bannerInfos.add(bannerInfo);
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, appContext.getSmallImageHeight());
            bannersContainer.setLayoutParams(layoutParams);

            Bundle args = new Bundle();
            args.putSerializable("pages_data", bannerInfos);
            args.putBoolean("pages_is_blur", false);
            args.putBoolean("pages_show_layer", false);

            if (bannerFragmentRef == null) {
                bannerFragmentRef = new WeakReference<>(new BannerPagerFragment());
            }

            // The fetch callback can arrive after finish() was called; this guard skips fragment
            // work on a finishing activity.
            if (!isFinishing()) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.share_detail_banners, bannerFragmentRef.get(), "");
                fragmentTransaction.commitAllowingStateLoss();

                // The commit only schedules the transaction, so arguments and the click listener
                // set after it still reach the fragment before it attaches.
                bannerFragmentRef.get().setArguments(args);
                //set listener
                bannerClickListener = new OnViewIntListener() {
                    @Override
                    public void onBannerClick(View view, int position) {
                        // The tapped view's tag is expected to carry the banner list; any other
                        // tag ignores the tap.
                        if (view.getTag() instanceof ArrayList) {
                            ArrayList<BannerInfo> dataList = new ArrayList<>();
                            dataList = (ArrayList<BannerInfo>) view.getTag();
                            String[] url = new String[dataList.size()];
                            for (int i = 0; i < dataList.size(); i++) {
                                url[i] = dataList.get(i).getBannerImg();
                            }
                            if (dataList.get(position) != null) {
                                // Opens the browser with every banner image and a 1-based index:
                                // tapping the third banner passes position 2, so index 3.
                                ActivityNavigator.openImageBrowser(ShareDetailActivity.this, position + 1, url);
                            }
                        }

                    }
                };
                bannerFragmentRef.get().setClickListener(bannerClickListener);

                handler = new Handler();
                // After 500 ms bannerRunnable resets the pager's scroll offset to 0.
                handler.postDelayed(bannerRunnable, 500);
            }
        }
    }

    @Override
    public void loadData() {
        // A full ShareInfo extra wins over the id extra; with neither extra nothing is loaded and
        // the screen stays empty.
        if (getIntent().getSerializableExtra("key_share_detail") != null) {
            shareInfo = (ShareInfo) getIntent().getSerializableExtra("key_share_detail");
            refreshShareView();
        } else if (getIntent().getSerializableExtra("key_share_detail_id") != null) {
            // The id extra is read as a string and parsed; text that is not a number throws
            // NumberFormatException here.
            shareId = Integer.parseInt(getIntent().getStringExtra("key_share_detail_id"));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, appContext.getSmallImageHeight());
            bannersContainer.setLayoutParams(layoutParams);
            requestShareDetail();
        }
    }

    private void requestShareDetail() {
        if (shareId != 0)
            ApiRequests.getShareById(shareId + "",
                    shareDetailCallback);
    }

    /**
     * 请求share广场列表的详情
     */
    private BaseRequest shareDetailCallback = new BaseRequest() {
        @Override
        public void onFailure(Object error) {
            AppContext.showToast(R.string.error_get_share_detail_failed);
            finish();
        }

        @Override
        public void onSuccess(String response) {
            try {
                JSONObject object = new JSONObject(response).getJSONObject("share");
                ShareInfo share = new Gson().fromJson(object.toString(),ShareInfo.class);
                if (share != null) {
                    shareInfo = share;
                    refreshShareView();
                } else {
                    AppContext.showToast(R.string.error_get_share_detail_failed);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppContext.showToast(R.string.error_get_share_detail_failed);
                finish();
            }
        }
    };

    private void bindListeners() {
        userItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until the share and its author are loaded.
                if (shareInfo != null && shareInfo.getUser() != null)
                    ActivityNavigator.openUserCard(ShareDetailActivity.this, shareInfo.getUser());
            }
        });
        userItem.setOnUserBtnClickListener(new OnUserActionPairListener() {
            @Override
            public void onFollowClick(View view, User user) {
                // Without a login, or without a known author, the follow tap shows the login
                // dialog instead.
                if (appContext.getLoginUser() != null && shareInfo.getUser() != null) {
                    // An eachOther value of "1" means the author is already followed, so the
                    // follow click asks to unfollow. Otherwise the follow state is shown at
                    // once, before the request returns. The view is tagged on the callback so a
                    // failure can revert it.
                    if (!TextUtils.equals(shareInfo.getUser().getEachOther(), "1")) {
                        ((UserItem) view).updateFollowState(true);
                        // The view is passed by tag because attentionCallback is one shared field,
                        // so the latest tap's view replaces any earlier one.
                        attentionCallback.setTag(view);
                        followUser(appContext.getLoginUser(), shareInfo.getUser().getAccount(), attentionCallback);
                    } else {
                        confirmUnAttentionUser(view);
                    }
                } else {
                    DialogHelper.showLoginDialog(getActivity());
                }
            }

            @Override
            public void onAvatarClick(View view, User user) {
                ActivityNavigator.openUserCard(ShareDetailActivity.this, user);
            }
        });
        operationButton.getLeftTop().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Darkens the label while pressed and restores white on release; other actions
                    // leave the color as it is.
                    operationButton.getLeftTop().setTextColor(ContextCompat.getColor(ShareDetailActivity.this, R.color.black13));

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // ACTION_UP only marks the press. The add-to-bag work runs in onViewClick,
                    // which acts only while this flag is set and clears it first, so one touch
                    // adds once. Returning false lets the button keep receiving the event.
                    clickPending = true;
                    operationButton.getLeftTop().setTextColor(ContextCompat.getColor(ShareDetailActivity.this, R.color.white));


                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * @Description: add order to shopping car
     */
    public void initListeners() {
        operationButton.setOperationButtonClickListener(new OnViewAttachListener() {
            @Override
            public void onViewClick(View view) {
                if (clickPending) {
                    clickPending = false;
                    if (appContext.getLoginUser() != null) {
                        // Nothing happens until the list fragment exists and has cached merchant
                        // data.
                        if (listFragmentRef != null && listFragmentRef.get().getCacheKey() != null) {
                            merchantList = listFragmentRef.get().getCacheKey();
                            List<OrderItemInfo> itemsList = new ArrayList<OrderItemInfo>();
                            boolean isNotAdded = false;
                            for (MerchantData data : merchantList) {
                                //保存未过期items
                                for (OrderItemInfo orderItemInfo : data.getGoodList()) {
                                    // Keeps only items whose avlibleTime, in epoch milliseconds,
                                    // is later than now. An item due 1000 ms from now is kept; one
                                    // due exactly now is dropped.
                                    if (orderItemInfo.getAvlibleTime() > new Date().getTime()) {
                                        isNotAdded = true;
                                        itemsList.add(orderItemInfo);
                                    }
                                }

                            }
                            // isNotAdded is true once at least one unexpired item was collected;
                            // with none, the tip toast replaces the request.
                            if (isNotAdded == true) {
                                // Stored in the shared progressDialog field so addToBagCallback
                                // can dismiss it.
                                progressDialog = DialogHelper.createProgressDialog(ShareDetailActivity.this, getString(R.string.error_please_wait));
                                progressDialog.show();
                                ApiRequests.addToShoppingBagsList(itemsList, appContext.getLoginUser(), addToBagCallback, 0);
                            } else AppContext.showToast(R.string.add_items_tip);

                        }
                    } else {
                        DialogHelper.showLoginDialog(getActivity());
                    }
                }
            }

            @Override
            public void onRightButtonClick(View view) {
                if (appContext.getLoginUser() != null) {
                    List<OrderItem> itemList = new ArrayList<OrderItem>();
                    // Unlike onViewClick, this path does not filter out expired items, so every
                    // item in the cached list is forwarded.
                    List<MerchantData> datalist = listFragment != null ? listFragment.getCacheKey() : null;

                    if (datalist != null) {
                        for (int i = 0; i < datalist.size(); i++) {

                            for (OrderItemInfo orderItemInfo : datalist.get(i).getGoodList()) {
                                OrderItem orderItem = new OrderItem();
                                orderItem.setId(orderItemInfo.getId());
                                orderItem.setDiscountValue(orderItemInfo.getDiscount());//折扣
                                orderItem.setRatioValue(orderItemInfo.getGoBack());//返利卷
                                orderItem.setAvlibleTime(orderItemInfo.getAvlibleTime());//失效期
                                orderItem.setGoodsImg(orderItemInfo.getItemImg());
                                orderItem.setGoodsName(orderItemInfo.getItemName());
                                orderItem.setGoodsOriginal(orderItemInfo.getOriginalPrice());
                                orderItem.setMerchantId(orderItemInfo.getMerchantId());
                                orderItem.setSourceId(orderItemInfo.getSourceId());
                                orderItem.setMerchantImg(orderItemInfo.getMerchantImg());
                                orderItem.setMerchantName(orderItemInfo.getMerchantName());
                                //判读页面数据是转发还是分享
                                if (TextUtils.equals(shareInfo.getUser().getAccount(), appContext.getLoginAccount())) {
                                    orderItem.setSourceType(ItemsSourceType.BX.getValueStr());
                                } else {
                                    orderItem.setSourceType(ItemsSourceType.FX.getValueStr());
                                }
                                itemList.add(orderItem);
                            }
                        }
                    }

                    if (itemList.size() != 0) {
                        //items base information incomplete
                        if (TextUtils.isEmpty(itemList.get(0).getMerchantName())) {
                            AppContext.showToast(R.string.load_data_no_finish);
                            return;
                        }
                        BundleData bundleData = new BundleData();
                        bundleData.setMapList(itemList);
                        bundleData.setData(String.valueOf(0));
                        ActivityNavigator.openSetGoodsNumberExist(ShareDetailActivity.this, bundleData);
                    }

                } else
                    DialogHelper.showLoginPrompt(getActivity()
                            , getResources().getString(R.string.error_buy_please_login_first));
            }
        });
    }


    private void refreshShareView() {
        if (shareInfo != null) {
            if (AppContext.getInstance().isLogin()) {
                // The second argument is true only when the logged-in account differs from the
                // author's; logged-out viewers use the one-argument form.
                userItem.setData(shareInfo.getUser(), !AppContext.getInstance().getLoginAccount().equals(shareInfo.getUser().getAccount()));
            } else {
                userItem.setData(shareInfo.getUser());
            }
            commentText.setText(shareInfo.getShareTitle());
            // Banners go first, then the list; the list container later takes its height from
            // onListHeightMeasured.
            showBanners();
            showListFragment();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume and cleared in onDestroy.
        appContext.shareDetailActive=true;
        if (skipResumeRefresh){
            skipResumeRefresh=false;
            return;
        }
        // Both keys are written by the follow and unfollow success callbacks and never removed
        // here, so each later resume applies the stored state again through takePhoto.
        if (AppContext.getInstance().getSharedData().get("key_share_detail_account")!=null) {
            HashMap<String,Object> entity = AppContext.getInstance().getSharedData();
            Boolean isEachOther=(Boolean)entity.get("user_eachother_data");
            shareAccount=(String)entity.get("key_share_detail_account");
            takePhoto(isEachOther.booleanValue());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 411 with RESULT_OK closes this screen; other results are ignored.
        if (requestCode==411&&resultCode==RESULT_OK) {
            finish();
        }
    }

    private Runnable bannerRunnable = new Runnable() {
        @Override
        public void run() {
            // Resets the banner pager's scroll offset, posted once from showBanners.
            bannerFragmentRef.get().setScrollOffset(0f);
        }
    };

    @Override
    public void onListHeightMeasured(int value) {
        // The container takes exactly the height the list fragment measured, so the whole list
        // sits inside the pull layout.
        ViewGroup.LayoutParams layoutParams = listContainer.getLayoutParams();
        layoutParams.height = value;
        listContainer.setLayoutParams(layoutParams);
    }

    /**
     * @Description: request to add order to shopping car
     */
    private ProgressDialog progressDialog;
    /**
     * Either way the dialog opened in onViewClick is dismissed first; only the toast differs.
     */
    private BaseRequest addToBagCallback = new BaseRequest() {
        @Override
        public void onFailure(Object error) {
            progressDialog.dismiss();
            AppContext.showToast(R.string.failed_add_items_to_shopping_bag);

        }

        @Override
        public void onSuccess(String response) {
            progressDialog.dismiss();
            AppContext.showToast(R.string.success_add_items_to_shopping_bag);
        }
    };
    /**
     * @Description: request to attention
     */
    private BaseRequest attentionCallback = new BaseRequest() {
        @Override
        public void onFailure(Object error) {
            progressDialog.dismiss();
            AppContext.showToast(getString(R.string.attentionAccount_fail));
            if (getTag() != null && getTag() instanceof UserItem) {
                ((UserItem) getTag()).updateFollowState(false);
                // Resets the author's local flag to not followed, matching the reverted row.
                shareInfo.getUser().setEachOther("0");
            }
        }

        @Override
        public void onSuccess(String response) {
            progressDialog.dismiss();
            AppContext.showToast(getString(R.string.attentionAccount_success));
            shareInfo.getUser().setEachOther("1");
            //set notify
            appContext.getSharedData().put("user_eachother_data", true);
            appContext.getSharedData().put("key_share_detail_account", shareInfo.getUser().getAccount());
        }
    };
    /**
     * @Description: to follow
     */
    public void followUser(User user, String entityAccount, BaseRequest baseRequest) {
        progressDialog = DialogHelper.createProgressDialog(ShareDetailActivity.this, getString(R.string.error_please_wait));
        progressDialog.show();
        ApiRequests.attentionAccount(user, entityAccount, baseRequest,ShareDetailActivity.this);
    }
    /**
     * @Description: to unFollow
     */
    public void confirmUnAttentionUser(final View view) {
        DialogHelper.createHtmlConfirmBuilder(context, getString(R.string.confirmUnattentionAccount), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ((UserItem) view).updateFollowState(false);
                unattentionCallback.setTag(view);
                ApiRequests.unattentionAccount(appContext.getLoginUser(),shareInfo.getUser().getAccount(),unattentionCallback,getActivity());
                progressDialog = DialogHelper.createProgressDialog(context, getString(R.string.error_please_wait));
                progressDialog.show();
            }

        }).show();
    }
    /**
     * @Description:get context
     */
    public Activity getActivity() {
        return this;
    }

    public void takePhoto(boolean isEachOther) {
        /*本页面是否取关过*/
        if (shareInfo==null||shareInfo.getUser() == null || !shareInfo.getUser().getAccount().equals(shareAccount)) return;
        // Sets the author's eachOther flag and the row to match the stored state: "1" and followed
        // for true, "0" and not followed for false.
        if (isEachOther) {
            shareInfo.getUser().setEachOther("1");
            userItem.updateFollowState(true);
        } else {
            shareInfo.getUser().setEachOther("0");
            userItem.updateFollowState(false);
        }

    }

    /**
     * @Description: request to unFollow
     */
    private BaseRequest unattentionCallback = new BaseRequest() {
        @Override
        public void onFailure(Object error) {
            progressDialog.dismiss();
            if (getTag() != null && getTag() instanceof UserItem) {
                ((UserItem) getTag()).updateFollowState(true);
                shareInfo.getUser().setEachOther("1");
            }
        }

        @Override
        public void onSuccess(String response) {
            progressDialog.dismiss();
            AppContext.showToast(getString(R.string.unattentionAccount_success));
            shareInfo.getUser().setEachOther("0");
            //set notify
            appContext.getSharedData().put("user_eachother_data", false);
            appContext.getSharedData().put("key_share_detail_account", shareInfo.getUser().getAccount());
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the true set in onResume, so the flag is false once the screen is gone.
        appContext.shareDetailActive=false;
    }

    /**
     * Gives outside code access to the operation button this screen wires up in initListeners.
     */
    public OperationButton getOperationButton() {
        return operationButton;
    }
}
