/*
 * Shows one merchant's goods for sharing, runs a shared cart with running totals, and submits that
 * cart as a checkout. loadData reads the merchant and person account from the intent and puts
 * ShareMerchantHomeFragment in the list container. The fragment calls addItem, removeItem and
 * refreshCartCount as goods change, and those calls keep totalPrice, totalPriceWithGoBack and the
 * badge in step with appContext's cart list. The operation button's right click checks login, cart
 * size and phone binding, then asks for confirmation. Confirming runs submitOrder, whose settle
 * request goes through recommendCallback and, for a single id, orderCallback before the payment
 * screen opens.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.CheckOutData;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.OrderInfo;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.PartyData;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.ItemsSourceType;
import calnelia.com.yidian.listener.OnViewAttachListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.util.MoneyMath;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.fragment.ShareMerchantHomeFragment;
import calnelia.com.yidian.ui.widget.BadgeView;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.NormalScrollView;
import calnelia.com.yidian.ui.widget.OperationButton;
import calnelia.com.yidian.ui.widget.SwipeLoad.SwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareMerchantHomeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

    private EmptyLayout errorLayout;
    private SwipeRefreshLayout swipeLayout;
    private NewActionBar actionBar;
    private OperationButton operationButton;
    private ImageView shopCartButton;
    /**
     * Both status bar frames are sized or hidden together in updateStatusBarHeight.
     */
    private FrameLayout statusBar;
    private FrameLayout statusBarBg;
    private NormalScrollView scrollLayout;
    private BadgeView badgeView;
    private ProgressDialog progressDialog;
    /**
     * Set once in showOrderListFragment; clearCart, onRefresh, onLoadMore and onActivityResult all
     * dereference it, so they expect the fragment to have been shown first.
     */
    private WeakReference<ShareMerchantHomeFragment> listFragmentRef;
    /**
     * Starts as an empty instance so setMerchantNameOnItems can read a name even when the intent
     * had no merchant extra.
     */
    private MerchantInfo merchantInfo = new MerchantInfo();
    /**
     * A non-empty value here makes onClick pass partyData to the selected-goods screen; when it is
     * null or empty, null is passed instead.
     */
    private String selectedPartyId = null;
    /**
     * Compared with the login account in submitOrder to choose each checkout line's source type.
     */
    private String personAccount = "";
    private Context context = ShareMerchantHomeActivity.this;
    /**
     * Comes back from the selected-goods screen with result 701 and is returned to this screen's
     * caller by initSwipeBack.
     */
    private PartyData partyData;
    private OrderInfo orderInfo;//用于跳转支付
    /**
     * Running totals for the cart, shown by updatePriceView; addItem and removeItem move them by
     * one unit, and recalculateTotal rebuilds them from the cart.
     */
    private double totalPrice = 0;
    private double totalPriceWithGoBack = 0;
    /**
     * Read again in updateStatusBarHeight, so this initial value is only used until initListeners
     * runs.
     */
    private int statusBarHeight = DeviceUtils.getStatusBarHeight();

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_merchant_home;
    }

    @Override
    protected void initViews() {
        errorLayout = (EmptyLayout) findViewById(R.id.share_merchant_home_tow_main_error_layout);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.share_merchant_home_swipe_layout);
        actionBar = (NewActionBar) findViewById(R.id.share_merchant_home_action_bar);
        operationButton = (OperationButton) findViewById(R.id.share_merchant_home_operation_button);
        shopCartButton = (ImageView) findViewById(R.id.share_operation_button_shop_cart);
        scrollLayout = (NormalScrollView) findViewById(R.id.share_merchant_home_scroll_layout);
        statusBar = (FrameLayout) findViewById(R.id.share_merchant_home_status_bar);
        statusBarBg = (FrameLayout) findViewById(R.id.share_merchant_home_status_bar_bg);
        badgeView = new BadgeView(context);
        badgeView.setVisibility(View.GONE);
    }

    @Override
    public void initListeners() {
        // Returning false leaves every touch to the scroll view's own handling.
        scrollLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        swipeLayout.setColor(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
        // BOTH turns on pull-to-refresh and load-more, which reach the fragment through onRefresh
        // and onLoadMore.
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
        setOperationListener();
        updateStatusBarHeight();
        shopCartButton.setOnClickListener(this);
        // Shows the zero totals before any goods have been added.
        updatePriceView();
    }

    @Override
    public void loadData() {
        // Refresh stays disabled until showOrderListFragment commits the fragment; with no
        // merchant extra, it stays off and no list is shown.
        swipeLayout.setEnabled(false);
        Intent intent = getIntent();
        if (intent.getSerializableExtra("key_merchant_info") != null) {
            merchantInfo = (MerchantInfo) intent.getSerializableExtra("key_merchant_info");
            personAccount = getIntent().getStringExtra("key_person_account");
            swipeLayout.setVisibility(View.VISIBLE);
            showOrderListFragment();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 438) {
            // The badge is refreshed for every result from request 438, because the cart may have
            // changed on that screen.
            updateCartBadge(getTotalItemNum());
            if (resultCode == RESULT_OK) {
                // With RESULT_OK the fragment re-syncs its item counts from the cart; result 438
                // empties the cart, and result 701 carries partyData back to this screen's caller.
                listFragmentRef.get().syncItemNums();
            } else if (resultCode == 438) {
                clearCart();
            } else if (resultCode == 701) {
                partyData = (PartyData) data.getSerializableExtra("key_bundle_data");
                initSwipeBack();
            }
        } else if (requestCode == 448) {
            if (resultCode == 403) {
                submitOrder();
            }
        } else if (requestCode == 401) {
            if (resultCode == 408) {
                // Opens the order details for the stored recommend id, clears the id so it is not
                // reused, and closes this screen.
                ActivityNavigator.openOrderDetails(this, null, String.valueOf(appContext.getRecommendId()));
                appContext.setRecommendId("");
                finish();
            }
        }
    }

    /**
     * Hands partyData back to the caller under the same key, with result 701, and finishes.
     */
    public void initSwipeBack() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_bundle_data", partyData);
        intent.putExtras(bundle);
        setResult(701, intent);
        finish();
    }

    public void showSubmitSuccess() {
        dismissProgressDialog();
        AppContext.showToast(getResources().getString(R.string.submit_orders_succees));
        ActivityNavigator.openMyOrders(this);
        // The cart is cleared only after the orders screen has been opened.
        clearCart();
    }

    /**
     * 更新状态栏
     */
    private void updateStatusBarHeight() {
        statusBarHeight = DeviceUtils.getStatusBarHeight();
        // Above KITKAT both frames are given the status bar's height, sharing one LayoutParams
        // instance; on older versions they are hidden.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBar.setLayoutParams(params);
            statusBarBg.setLayoutParams(params);
        } else {
            statusBar.setVisibility(View.GONE);
            statusBarBg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (appContext.getCartItems().size() > 0) {
            // Each cart item is stamped with this merchant's name before the list is handed on.
            setMerchantNameOnItems();
            ActivityNavigator.openSelectedGoodsNew(this, TextUtils.isEmpty(selectedPartyId) ? null : partyData);
        } else {
            AppContext.showToast(getString(R.string.merchant_home_no_chooser_tip));
        }
    }

    private void setMerchantNameOnItems() {
        for (OrderItemInfo item : appContext.getCartItems()) {
            item.setMerchantName(merchantInfo.getMerchantName());
        }
    }

    private void showOrderListFragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_merchant_info", merchantInfo);
        bundle.putString("key_person_account", personAccount);
        // The fragment is created once; a later call only replaces its arguments and commits it
        // again.
        if (listFragmentRef == null) {
            listFragmentRef = new WeakReference<ShareMerchantHomeFragment>(new ShareMerchantHomeFragment());
        }
        listFragmentRef.get().setArguments(bundle);
        if (!isFinishing()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.share_merchant_home_list_container, listFragmentRef.get(), "");
            // commitAllowingStateLoss does not throw if the activity's state has already been
            // saved.
            transaction.commitAllowingStateLoss();
            swipeLayout.setEnabled(true);
            actionBar.setFocusable(true);
            actionBar.setFocusableInTouchMode(true);
            actionBar.requestFocus();
        }
    }

    public void addItem(OrderItemInfo orderItemInfo) {
        // Unit prices come from the item's original price, discount and go-back values, and the
        // totals grow by one unit of each.
        double itemPrice = MoneyMath.centsTimesRateValue(orderItemInfo.getOriginalPrice(), orderItemInfo.getDiscount());
        double itemPriceWithGoBack = MoneyMath.scaledProductValue(orderItemInfo.getOriginalPrice(), orderItemInfo.getDiscount(), orderItemInfo.getGoBack());
        totalPrice = MoneyMath.add(totalPrice, itemPrice);
        totalPriceWithGoBack = MoneyMath.add(totalPriceWithGoBack, itemPriceWithGoBack);
        updatePriceView();
        // Cart counts are read from appContext's list, so that list must already include this item
        // for the badge to be right.
        updateCartBadge(getTotalItemNum());
    }

    /**
     * Adds count units to both totals but leaves the badge alone; recalculateTotal uses it for
     * every cart line.
     */
    public void addItemWithCount(OrderItemInfo orderItemInfo, int count) {
        double itemPrice = MoneyMath.centsTimesRateValue(orderItemInfo.getOriginalPrice(), orderItemInfo.getDiscount());
        double itemPriceWithGoBack = MoneyMath.scaledProductValue(orderItemInfo.getOriginalPrice(), orderItemInfo.getDiscount(), orderItemInfo.getGoBack());
        totalPrice = MoneyMath.add(totalPrice, MoneyMath.multiply(itemPrice, count));
        totalPriceWithGoBack = MoneyMath.add(totalPriceWithGoBack, MoneyMath.multiply(itemPriceWithGoBack, count));
        updatePriceView();
    }

    public void removeItem(OrderItemInfo orderItemInfo) {
        double itemPrice = MoneyMath.centsTimesRateValue(orderItemInfo.getOriginalPrice(), orderItemInfo.getDiscount());
        double itemPriceWithGoBack = MoneyMath.scaledProductValue(orderItemInfo.getOriginalPrice(), orderItemInfo.getDiscount(), orderItemInfo.getGoBack());
        // The mirror of addItem: one unit of each price is taken off both totals.
        totalPrice = MoneyMath.subtract(totalPrice, itemPrice);
        totalPriceWithGoBack = MoneyMath.subtract(totalPriceWithGoBack, itemPriceWithGoBack);
        updatePriceView();
        updateCartBadge(getTotalItemNum());
    }

    public void refreshCartCount() {
        updateCartBadge(getTotalItemNum());
    }

    /**
     * Empties the shared cart, zeroes the fragment's counts, the totals and the badge together so
     * they cannot drift apart.
     */
    public void clearCart() {
        appContext.getCartItems().clear();
        listFragmentRef.get().resetItemNums();
        totalPrice = 0;
        totalPriceWithGoBack = 0;
        updatePriceView();
        updateCartBadge(0);
    }

    public void updatePriceView() {
        // The top title shows totalPrice and the bottom title shows totalPriceWithGoBack, each
        // with a ￥ prefix.
        operationButton.setLeftTopTitle("￥" + MoneyMath.formatDecimal(totalPrice), true);
        operationButton.setLeftBottomTitle("￥" + MoneyMath.formatDecimal(totalPriceWithGoBack), true);
    }

    /**
     * Zeroes both totals, then adds each cart line times its item count; two lines holding 2 and 3
     * units add five units in all.
     */
    public void recalculateTotal() {
        totalPrice = 0;
        totalPriceWithGoBack = 0;
        for (OrderItemInfo orderItemInfo : appContext.getCartItems()) {
            addItemWithCount(orderItemInfo, orderItemInfo.getItemNum());
        }
        updatePriceView();
    }

    public void updateCartBadge(int count) {
        // LOLLIPOP and later read the cart icon from the context directly; older versions go
        // through ContextCompat.
        int imgWidth = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? context.getDrawable(R.drawable.icon_shopping_cart_normal) : ContextCompat.getDrawable(context, R.drawable.icon_shopping_cart_normal)).getIntrinsicWidth();
        // The left text block is shifted right by the icon width plus two space_32 gaps; an icon
        // 60 px wide with a 16 px gap gives a margin of 92.
        int left = imgWidth + getResources().getDimensionPixelOffset(R.dimen.space_32) * 2;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) operationButton.getLeftLayout().getLayoutParams();
        params.setMargins(left, 0, 0, 0);
        operationButton.getLeftLayout().setLayoutParams(params);
        // A count of zero or less hides the badge; otherwise the badge is placed on the cart
        // button and shows the count.
        if (count > 0) {
            badgeView.setTargetView(shopCartButton);
            badgeView.setBadgeMargin(30, 0, 0, 10);
            badgeView.setBadgeCount(count);
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    public void setOperationListener() {
        operationButton.setOperationButtonClickListener(new OnViewAttachListener() {
            @Override
            public void onViewClick(View view) {
            }

            @Override
            public void onRightButtonClick(View view) {
                // Checks run in order: login, a non-empty cart, then a bound mobile phone; only
                // when all three pass is the confirm dialog shown.
                if (appContext.isLogin()) {
                    if (appContext.getCartItems().size() > 0) {
                        String noBindPhoneTip = AppContext.getInstance().getResources().getString(R.string.login_cancel);
                        String tobindPhone = AppContext.getInstance().getResources().getString(R.string.go_bind_phone);
                        // A user with no mobile phone gets a dialog that can open phone binding;
                        // its cancel button does nothing.
                        if (TextUtils.isEmpty(appContext.getLoginUser().getMobilePhone())) {
                            DialogHelper.createPictureTipTextBuilder(ShareMerchantHomeActivity.this, getString(R.string.phone_detail_bind_title),
                                    R.drawable.icon_binding_nomal, tobindPhone, noBindPhoneTip, getString(R.string.phone_detail_signed),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivityNavigator.openBindingPhone(ShareMerchantHomeActivity.this, appContext.getLoginUser());
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).create().show();
                        } else {
                            showSubmitConfirm();
                        }
                    } else {
                        AppContext.showToast(getString(R.string.merchant_home_no_chooser_tip));
                    }
                } else {
                    DialogHelper.showLoginPrompt(ShareMerchantHomeActivity.this,
                            getResources().getString(R.string.error_buy_please_login_first));
                }
            }
        });
    }

    private void submitOrder() {
        List<CheckOutData> checkOutDataList = new ArrayList<>();
        // Builds one checkout line per cart item, copying the id, count, merchant id and source
        // id.
        for (OrderItemInfo orderItemInfo : appContext.getCartItems()) {
            CheckOutData checkOutData = new CheckOutData();
            checkOutData.setId(orderItemInfo.getId());
            // The source type is BX when the shared account is the logged-in account, and FX for
            // anyone else.
            if (TextUtils.equals(personAccount, appContext.getLoginAccount())) {
                checkOutData.setSourceType(ItemsSourceType.BX.getValueStr());
            } else {
                checkOutData.setSourceType(ItemsSourceType.FX.getValueStr());
            }
            checkOutData.setItemNum(orderItemInfo.getItemNum());
            checkOutData.setMerchantId(orderItemInfo.getMerchantId());
            checkOutData.setSourceId(orderItemInfo.getSourceId());
            checkOutDataList.add(checkOutData);
        }
        // Passes the recommendCallback field; it is declared further down but already set by the
        // time a click can reach here.
        submitCheckOut(appContext.getLoginUser(), checkOutDataList, recommendCallback);
    }

    private void showSubmitConfirm() {
        // A null second listener means the cancel button only closes the dialog.
        DialogHelper.createConfirmCancelBuilder(this, getResources().getString(R.string.tip_submit_affer_number), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitOrder();
            }
        }, null).create().show();
    }

    /**
     * 获取已选商品总数
     */
    public int getTotalItemNum() {
        // Sums itemNum over the cart; an empty cart returns 0.
        int allNum = 0;
        if (appContext.getCartItems().size() > 0) {
            for (OrderItemInfo o : appContext.getCartItems()) {
                allNum = allNum + o.getItemNum();
            }
        }
        return allNum;
    }

    /**
     * 结算
     */
    public void submitCheckOut(User user, List<CheckOutData> checkOutDataList, BaseRequest recommendCallback) {
        // This dialog is closed by recommendCallback on failure, a parse error or several ids, or
        // by orderCallback after a single id.
        showLoading();
        // The fixed "0" argument is sent with every settle request from this screen.
        ApiRequests.settleRecommend(user, "0", checkOutDataList, recommendCallback);
    }

    /**
     * Shares the lazily created progressDialog with showProgressDialog, so dismissProgressDialog
     * closes whichever of them showed it.
     */
    private void showLoading() {
        if (progressDialog == null) {
            progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
        }
        progressDialog.show();
    }

    public SwipeRefreshLayout getSwipeLayout() {
        return swipeLayout;
    }

    public EmptyLayout getErrorLayout() {
        return errorLayout;
    }

    public OperationButton getOperationButton() {
        return operationButton;
    }

    public ImageView getShopCartButton() {
        return shopCartButton;
    }

    @Override
    public void onLoadMore() {
        // Paging is left entirely to the fragment.
        listFragmentRef.get().loadNextPage();
    }

    @Override
    public void onRefresh() {
        // The fragment reloads its list and the cart is emptied, so the totals and badge return to
        // zero.
        listFragmentRef.get().refresh();
        clearCart();

    }

    /**
     * With one recommend id, the id is stored, its order is fetched and the flow moves on to
     * payment. With more than one, success is reported and the orders list opens. A null or empty
     * list is shown as an error, like a reply without the ids.
     */
    public BaseRequest recommendCallback = new BaseRequest() {

        @Override
        public void onFailure(Object error) {
            // Only the dialog is closed; no message is shown for a failed settle request.
            dismissProgressDialog();
        }

        @Override
        public void onSuccess(String response) {
            try {
                JSONObject data = new JSONObject(response);
                // A missing or non-array recommendIds key throws JSONException, which the catch
                // below handles.
                List<Long> longList = AppContext.fromJson(data.getJSONArray("recommendIds").toString(), new TypeToken<List<Long>>() {
                });
                if (longList != null && longList.size() == 1) {
                    appContext.setRecommendId(String.valueOf(longList.get(0)));
                    showProgressDialog();
                    // The "false" argument is passed unchanged with the lookup of the stored id.
                    ApiRequests.getRecommendById(appContext.getRecommendId(), "false", orderCallback);
                } else if (longList != null && longList.size() > 1) {
                    showSubmitSuccess();
                } else {
                    dismissProgressDialog();
                    AppContext.showToast(getString(R.string.json_error));
                }
            } catch (JSONException e) {
                dismissProgressDialog();
                AppContext.showToast(getString(R.string.json_error));
            }
        }
    };

    private BaseRequest orderCallback = new BaseRequest() {

        @Override
        public void onFailure(Object error) {
            dismissProgressDialog();
            AppContext.showToast(getString(R.string.json_error));
        }

        // Any parse failure is logged and shown as an error. The cart is cleared only after the
        // payment screen has been opened.
        @Override
        public void onSuccess(String response) {
            // Closed first, so the dialog is gone on both success and parse failure.
            dismissProgressDialog();
            JSONObject data;
            try {
                data = new JSONObject(response);
                // The order sits under the recommend key and is mapped to OrderInfo with Gson.
                data = data.getJSONObject("recommend");
                orderInfo = new Gson().fromJson(data.toString(), OrderInfo.class);
                ActivityNavigator.openWXPayEntry(ShareMerchantHomeActivity.this, orderInfo, false);
                clearCart();
            } catch (Exception e) {
                LogUtils.logError("error on getting order detail");
                AppContext.showToast(getString(R.string.json_error));
            }
        }
    };

    private void showProgressDialog() {
        // Creates the dialog only when showLoading has not already done so.
        if (progressDialog == null) {
            progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
        }
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // The null check covers callbacks that arrive before any dialog was created.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Totals are rebuilt from the cart on every resume, since another screen may have changed
        // it in the meantime.
        recalculateTotal();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared cart list so the next screen that uses it starts empty.
        appContext.getCartItems().clear();
    }
}
