/*
 * Shows the order items handed in through the intent bundle, grouped by merchant and discount
 * value, and lets the user change quantities or swipe items away while two running totals update;
 * then it submits them. loadData reads the bundle and, after a short delay, buildDiscountGroups
 * builds the groups, creates the DiscountAdapter and attaches it with its quantity and delete
 * listeners. The right operation button calls collectRecommendData to read the current rows. In
 * select mode "1" it merges them into the cart held by appContext and opens party info; otherwise
 * it confirms and posts a checkout. A single recommend id in the checkout reply leads to fetching
 * that order and opening payment, and several ids lead to the my-orders screen. The totals, the
 * recommend list and the checkout list are fields shared by these steps, while the cart, checked
 * and removed-item lists live in appContext.
 */
package calnelia.com.yidian.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.DiscountAdapter;
import calnelia.com.yidian.base.AppHolder;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.BundleData;
import calnelia.com.yidian.bean.CheckOutData;
import calnelia.com.yidian.bean.ConsumeInfo;
import calnelia.com.yidian.bean.DiscountItemInfo;
import calnelia.com.yidian.bean.OrderInfo;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.PartyData;
import calnelia.com.yidian.bean.RecommendData;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnOrderItemListener;
import calnelia.com.yidian.listener.OnViewAttachListener;
import calnelia.com.yidian.listener.OnViewScrollListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.util.MoneyMath;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.DiscountRatioView;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.GoodPicInfoItem;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.NoVerScrollListView;
import calnelia.com.yidian.ui.widget.OperationButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the screen state between loading, editing and submitting. The removed-item list in
 * appContext is filled by the delete listener and later read by saveCollectionParty to filter the
 * cart.
 */
public class SetGoodsNumberExistActivity extends BaseActivity {
    private DiscountAdapter adapter;
    private Toolbar toolbar;
    private NewActionBar actionBar;
    private NoVerScrollListView listView;
    private OperationButton operationButton;
    private EmptyLayout loadingLayout;
    private ScrollView scrollView;
    /**
     * Items from the bundle, read by buildDiscountGroups. The same OrderItem objects are placed
     * into the groups, so quantities set by the listeners land on them.
     */
    private List<OrderItem> orderItems;
    private PartyData partyData;
    private ProgressDialog progressDialog;
    /**
     * Last list built by checkOut. The confirm dialog and the request 448 result path both submit
     * this field.
     */
    private List<CheckOutData> checkOutDataList = new ArrayList<>();
    private List<RecommendData> recommendList = new ArrayList<>();
    /**
     * True when the bundle's data string is "0". Each checkout entry then keeps its own merchant
     * id and the pay type sent is "1". Otherwise merchantId is used for every entry and the pay
     * type is "0".
     */
    private boolean useRecommendMerchant = false;
    private long merchantId;
    /**
     * Created once, by showSubmitConfirm, after the phone check passes; later checkOut calls just
     * show it again. It is dismissed in onDestroy if it is still showing.
     */
    private Dialog submitDialog;

    private String type;
    /**
     * Running sum of per-unit discounted prices, shown as the top-left title. It is set in
     * buildDiscountGroups and adjusted by the quantity and delete listeners.
     */
    private double totalDiscountPrice = 0;
    /**
     * Running sum of per-unit go-back amounts, shown as the bottom-left title and kept in step
     * with totalDiscountPrice.
     */
    private double totalRatioPrice = 0;
    /**
     * Reply handler for settleRecommend. It is passed in by the confirm dialog and by the path
     * that handles result 403 for request 448.
     */
    private BaseRequest submitCallback = new BaseRequest() {
        @Override
        public void onSuccess(String response) {
            try {
                // The response must carry a "recommendIds" array. One id is stored and its order
                // fetched to open payment. More than one id ends on the my-orders screen. No ids
                // or no array is shown as an error.
                List<Long> list = AppContext.fromJson(
                        (new JSONObject(response)).getJSONArray("recommendIds").toString(), //$NON-NLS-1$
                        new TypeToken<List<Long>>() {
                        });
                if (list != null && list.size() == 1) {
                    appContext.setRecommendId(String.valueOf((list.get(0))));
                    // progressDialog is normally the one created in submitCheckOut, so showLoading
                    // shows it again rather than building another. orderDetailCallback hides it.
                    showLoading();
                    ApiRequests.getRecommendById(appContext.getRecommendId(), "false", orderDetailCallback);
                } else if (list != null && list.size() > 1) {
                    // Several orders were created. initSwipeBack hides the loading dialog, reports
                    // success, opens my orders and closes this screen with RESULT_OK.
                    initSwipeBack();
                } else {
                    hideLoading();
                    AppContext.showToast(getString(R.string.json_error));
                }
            } catch (JSONException e) {
                hideLoading();
                AppContext.showToast(getString(R.string.json_error));
            }
        }

        @Override
        public void onFailure(Object error) {
            // Hides the progress dialog that submitCheckOut showed before it reports the failure.
            hideLoading();
            AppContext.showToast(getResources().getString(R.string.submit_orders_error));
        }
    };

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionBar = (NewActionBar) findViewById(R.id.set_goods_number_exist_action_bar);
        listView = (NoVerScrollListView) findViewById(R.id.set_goods_number_exist_listView);
        operationButton = (OperationButton) findViewById(R.id.set_goods_number_exist_operationbutton);
        loadingLayout = (EmptyLayout) findViewById(R.id.set_goods_number_exist_loading);
        scrollView = (ScrollView) findViewById(R.id.set_goods_number_exist_scrollview);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_goods_number_exist;
    }

    @Override
    public void initListeners() {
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
                // The action bar's return click acts as its back button.
                onBackPressed();
            }
        });
        bindOperationButton();
    }

    private void bindOperationButton() {
        operationButton.setOperationButtonClickListener(new OnViewAttachListener() {
            @Override
            public void onViewClick(View view) {

            }

            @Override
            public void onRightButtonClick(View view) {
                // collectRecommendData must run first: it rebuilds recommendList from the rows on
                // screen and drops expired items. An empty list here therefore means there were no
                // rows or every item had expired.
                collectRecommendData();
                if (recommendList != null && recommendList.size() > 0) {
                    // Select mode "1" (the party flow, as onResume reads it) merges into the selected
                    // items and goes to party info; any other mode checks out directly.
                    if (!"1".equals(appContext.getSelectMode())) {
                        checkOut();
                    } else {
                        submitExistingItems();
                    }
                } else {
                    AppContext.showToast(R.string.party_create_tip_three);
                }
            }
        });
    }

    /**
     * 合并到已选商品并进入聚会信息页
     */
    private void submitExistingItems() {
        // Converts each collected row into an OrderItemInfo with the same fields; itemNum carries
        // the quantity read from the row view.
        List<OrderItemInfo> existingItems = new ArrayList<>();
        for (RecommendData discountData : recommendList) {
            OrderItemInfo item = new OrderItemInfo();
            item.setMerchantId(discountData.getMerchantId());
            item.setAvlibleTime(discountData.getAvlibleTime());
            item.setItemName(discountData.getItemName());
            item.setItemNum(discountData.getItemNum());
            item.setItemImg(discountData.getItemImg());
            item.setDiscount(discountData.getDiscount());
            item.setGoBack(discountData.getGoBack());
            item.setOriginalPrice(discountData.getOriginalPrice());
            item.setId(discountData.getId());
            item.setSourceId(discountData.getSourceId());
            item.setSourceType(discountData.getSourceType());
            item.setCreateAccount(discountData.getCreateAccount());
            item.setMerchantImg(discountData.getMerchantImg());
            item.setMerchantName(discountData.getMerchantName());
            existingItems.add(item);
        }
        List<OrderItemInfo> existing = appContext.getCartItems();
        // Merge rule when the cart already has items, matched by merchant id and item id compared
        // as strings. Example: the cart holds item A of merchant 1, and the new rows are A
        // (merchant 1), B (merchant 1) and C (merchant 2). A's id is in the cart, so the cart's A
        // goes to removeSelectedOrderItem and the new A is queued. B is queued as new. C's
        // merchant is absent, so clearSelectedOrderItems is called and C is queued.
        if (existing.size() > 0) {
            // ids and mIds are snapshots taken before the loop, so removals or clears made inside
            // it do not change later lookups.
            List<String> ids = new ArrayList<>();
            List<String> mIds = new ArrayList<>();
            List<OrderItemInfo> items = new ArrayList<>();
            for (OrderItemInfo orderItemInfo : existing) {
                ids.add(String.valueOf(orderItemInfo.getId()));
                mIds.add(String.valueOf(orderItemInfo.getMerchantId()));
                items.add(orderItemInfo);
            }
            List<OrderItemInfo> tempInfos = new ArrayList<>();
            try {
                for (OrderItemInfo searchItemInfo : existingItems) {
                    if (mIds.contains(String.valueOf(searchItemInfo.getMerchantId()))) {
                        if (!ids.contains(String.valueOf(searchItemInfo.getId()))) {
                            tempInfos.add(searchItemInfo);
                        } else {
                            for (OrderItemInfo info : items) {
                                if (searchItemInfo.getId().equals(info.getId())) {
                                    appContext.removeSelectedOrderItem(info);
                                    tempInfos.add(searchItemInfo);
                                }
                            }
                        }
                    } else {
                        appContext.clearSelectedOrderItems();
                        tempInfos.add(searchItemInfo);
                    }
                }
                // An exception inside the loop skips this addAll, so none of the queued items
                // reach the cart, though removals already made stay.
                AppContext.getCartItems().addAll(tempInfos);
            } catch (Exception e) {
                LogUtils.logError("****" + e);
            }
        } else {
            AppContext.getCartItems().addAll(existingItems);
        }
        // Switching back to mode "0" before leaving means a later tap on this screen takes the
        // checkout branch.
        appContext.setSelectMode("0");
        saveCollectionParty();
        operationButton.getvRightButton().setEnabled(true);
    }

    /**
     * Marks the party as collected into a merchant and strips removed items from the cart. It then
     * passes the cart list itself as the party's item list to the create-party-info screen.
     */
    private void saveCollectionParty() {
        partyData.setCollectionIntoMerchant(true);
        if (appContext.getRemovedOrderItems().size() > 0) {
            // The index steps back after each removal because the next item shifts into the freed
            // slot; without that, the second of two adjacent removed items would stay in the cart.
            for (int index = 0; index < appContext.getCartItems().size(); index++) {
                if (containsOrderItem(appContext.getRemovedOrderItems(), appContext.getCartItems().get(index))) {
                    appContext.getCartItems().remove(index);
                    index--;
                }
            }
        }
        partyData.setList(appContext.getCartItems());
        ActivityNavigator.openCreatePartyInfo(this, partyData);
    }

    /**
     * True when any item in the list has the same id as orderItemInfo. TextUtils.equals is used,
     * so two null ids also match; a null orderItemInfo gives false.
     */
    private boolean containsOrderItem(List<OrderItem> items, OrderItemInfo orderItemInfo) {
        int length = items.size();
        boolean masterItem = false;
        if (orderItemInfo != null) {
            for (int i = 0; i < length; i++) {
                if (TextUtils.equals(orderItemInfo.getId(), items.get(i).getId())) {
                    masterItem = true;
                    break;
                }
            }
        }
        return masterItem;
    }

    public void initSwipeBack() {
        hideLoading();
        AppContext.showToast(getResources().getString(R.string.submit_orders_succees));
        ActivityNavigator.openMyOrders(this);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Rebuilds the checkout list from recommendList on every tap, then shows the confirm dialog.
     * The phone check runs only while submitDialog is still null. With no phone, the bind dialog
     * shows and submitDialog stays null, so the next tap checks again. Once a phone is present,
     * the confirm dialog is built and reused.
     */
    private void checkOut() {
        List<CheckOutData> checkOutDataList = new ArrayList<>();
        for (RecommendData data : recommendList) {
            CheckOutData checkOutData = new CheckOutData();
            if (useRecommendMerchant) {
                checkOutData.setMerchantId(data.getMerchantId());
            } else {
                checkOutData.setMerchantId(merchantId);
            }
            checkOutData.setSourceId(data.getSourceId());
            checkOutData.setSourceType(data.getSourceType());
            checkOutData.setItemNum(data.getItemNum());
            checkOutData.setId(data.getId());
            checkOutDataList.add(checkOutData);
            this.checkOutDataList = checkOutDataList;
        }

        if (null == submitDialog) {
            String cancel = AppContext.getInstance().getResources().getString(R.string.login_cancel);
            String goBind = AppContext.getInstance().getResources().getString(R.string.go_bind_phone);
            User user = appContext.getLoginUser();
            if (TextUtils.isEmpty(user.getMobilePhone())) {
                DialogHelper.createPictureTipTextBuilder(this,
                        getString(R.string.phone_detail_bind_title),
                        R.drawable.icon_binding_nomal, goBind,
                        cancel, getString(R.string.phone_detail_signed),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {
                                // The bind button opens phone binding with the logged-in user; the
                                // cancel button only closes the dialog.
                                ActivityNavigator.openBindingPhone(SetGoodsNumberExistActivity.this, appContext.getLoginUser());
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {
                            }
                        }).create().show();
            } else {
                showSubmitConfirm(checkOutDataList);
            }
        }
        // Shows the dialog built just now or on an earlier tap, unless it is already on screen.
        if (null != submitDialog && !submitDialog.isShowing()) {
            submitDialog.show();
        }
    }

    /**
     * Builds a confirm dialog without showing it; its OK button submits the checkout, and checkOut
     * shows it. The listener reads the checkOutDataList field at click time, so the list from the
     * latest tap is the one sent.
     */
    private void showSubmitConfirm(final List<CheckOutData> checkOutDataList) {
        submitDialog = DialogHelper.createConfirmCancelBuilder(this,
                getResources().getString(R.string.tip_submit_affer_number),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (useRecommendMerchant) {
                            submitCheckOut(appContext.getLoginUser(), "1", SetGoodsNumberExistActivity.this.checkOutDataList, submitCallback);
                        } else {
                            submitCheckOut(appContext.getLoginUser(), "0", SetGoodsNumberExistActivity.this.checkOutDataList, submitCallback);
                        }
                    }
                }, null).create();
    }

    /**
     * Creates and shows a fresh progress dialog, replacing the field, then posts the checkout.
     * With submitCallback, every reply outcome hides that dialog, directly or through
     * initSwipeBack or orderDetailCallback.
     */
    public void submitCheckOut(User user, String payType, List<CheckOutData> checkOutDataList, BaseRequest callback) {
        progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
        progressDialog.show();
        ApiRequests.settleRecommend(user, payType, checkOutDataList, callback);
    }

    @Override
    public void loadData() {
        // The bundle's data string is either "0", meaning each item keeps its own merchant, or a
        // merchant id read with Long.parseLong. A non-numeric value makes parseLong throw
        // NumberFormatException.
        BundleData bundleData = (BundleData) getIntent().getSerializableExtra("key_bundle_data");
        if (bundleData != null) {
            orderItems = bundleData.getMapList();
            partyData = bundleData.getPartyData();
            if (!bundleData.getData().equals("0")) {
                merchantId = Long.parseLong(bundleData.getData());
                useRecommendMerchant = false;
            } else {
                useRecommendMerchant = true;
            }
            // Group building and revealing the list are posted 200 ms later on this thread's
            // Handler. With no bundle, nothing is built or made visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    buildDiscountGroups();
                    loadingLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    operationButton.setVisibility(View.VISIBLE);
                }
            }, 200);
            if (!TextUtils.isEmpty(bundleData.getType())) {
                this.type = bundleData.getType();
            }
        }
    }


    /**
     * 创建分组
     */
    public void buildDiscountGroups() {
        // Local list of the items that go into groups; it shadows the field and receives every
        // field item in order.
        List<OrderItem> orderItems = new ArrayList<>();
        List<DiscountItemInfo> itemInfos = new ArrayList<>();
        List<Map<String, String>> data = new ArrayList<>();

        // With no items, the method returns before touching the totals, adapter or list, so no
        // groups appear and the totals keep their previous values.
        if (this.orderItems == null || this.orderItems.size() <= 0) {
            return;
        } else {
            // The totals are reset so a rebuild does not add to earlier sums. Each item then adds
            // one unit's discounted price and one unit's go-back amount, computed by MoneyMath
            // from its original price, discount value and ratio value.
            totalDiscountPrice = 0.0;
            totalRatioPrice = 0.0;
            for (int index = 0; index < this.orderItems.size(); index++) {
                OrderItem orderItem = this.orderItems.get(index);
                int discountValue = orderItem.getDiscountValue();
                int goBackValue = orderItem.getRatioValue();
                int originPrice = orderItem.getGoodsOriginal();
                double itemDiscountPrice = MoneyMath.centsTimesRateValue(originPrice, discountValue);
                double itemGoBackPrice = MoneyMath.scaledProductValue(originPrice, discountValue, goBackValue);
                totalDiscountPrice = MoneyMath.add(itemDiscountPrice, totalDiscountPrice);
                totalRatioPrice = MoneyMath.add(itemGoBackPrice, totalRatioPrice);
                orderItems.add(orderItem);
                DiscountItemInfo discountItemInfo = new DiscountItemInfo();
                // The map of discount and merchant id, both as strings, is the group key, and map
                // equality lets data.contains find duplicates. Example: items (discount 8,
                // merchant 5), (8, 5) and (9, 5) give two groups. The second item adds no group,
                // though its prices still count in the totals.
                Map<String, String> map = new HashMap<>();
                map.put("discount", discountValue + "");
                map.put("merchantId", orderItem.getMerchantId() + "");
                discountItemInfo.setDiscountValue(discountValue);
                discountItemInfo.setRatioValue(goBackValue);
                discountItemInfo.setMerchantId(orderItem.getMerchantId());
                discountItemInfo.setMerchantImg(orderItem.getMerchantImg());
                discountItemInfo.setMerchantName(orderItem.getMerchantName());
                //data 非空时，只加入尚未包含的分组
                if (data.size() > 0) {
                    if (!data.contains(map)) {
                        itemInfos.add(discountItemInfo);
                        data.add(map);
                    }
                } else { //data 为空时直接加入
                    itemInfos.add(discountItemInfo);
                    data.add(map);
                }
            }
            bindGroupAdapter(itemInfos, orderItems);
            bindItemListeners(orderItems);
            refreshPriceTitles();
        }
    }

    /**
     * 按折扣和商家分组并创建适配器
     */
    public boolean bindGroupAdapter(List<DiscountItemInfo> discountList, List<OrderItem> orderItems) {
        // Sorts the groups, fills each with the items sharing its discount value and merchant id,
        // and builds the adapter. The list view's old adapter is cleared here, and the new one is
        // attached later in bindItemListeners, after its listeners are set.
        List<DiscountItemInfo> groupItems = new ArrayList<>();
        //对分组按照折扣大小排列
        Collections.sort(discountList, new Comparator<DiscountItemInfo>() {
            @Override
            public int compare(DiscountItemInfo lhs, DiscountItemInfo rhs) {
                return compareDiscount(lhs, rhs);
            }

            public int compareDiscount(DiscountItemInfo lhs, DiscountItemInfo rhs) {
                // Discount values are ints, so multiplying by 100 and removing dots leaves a plain
                // integer. The order is ascending: 8 and 9 compare as 800 − 900 = −100, which puts
                // 8 first.
                return Integer.valueOf(String.valueOf(lhs.getDiscountValue()*100).replace(".", "")) - Integer.valueOf(String.valueOf(rhs.getDiscountValue()*100).replace(".", ""));
            }
        });
        for (DiscountItemInfo item : discountList) {
            List<OrderItem> items = new ArrayList<>();
            for (OrderItem orderItem : orderItems) {
                // An item joins a group only when both its discount value and its merchant id
                // equal the group's.
                if (orderItem.getDiscountValue() == item.getDiscountValue() &&
                        orderItem.getMerchantId() == item.getMerchantId()) {
                    items.add(orderItem);
                }
            }
            item.setGoodsList(items);
            groupItems.add(item);
        }
        // groupItems is never null here, so the result depends only on listView having been found
        // in initViews.
        if (groupItems != null && listView != null) {
            listView.setAdapter(null);
            adapter = new DiscountAdapter(getApplication(), groupItems, true);
            return true;
        }
        return false;
    }

    //解析listview,保存当前修改
    public void collectRecommendData() {
        // Cleared first so each tap rebuilds the list from scratch instead of appending to the
        // previous tap's rows.
        recommendList.clear();
        for (int i = 0; i < listView.getCount(); i++) {
            // Each outer child view is cast to the DiscountRatioView for group i, and each inner
            // child to the SwipeLayout for row j. The child view's index is used as the row
            // position.
            DiscountRatioView view = (DiscountRatioView) listView.getChildAt(i);
            NoVerScrollListView noVerScrollListView = view.getNoVerScrollListView();
            for (int j = 0; j < noVerScrollListView.getCount(); j++) {
                OrderItem itemAtPosition = (OrderItem) noVerScrollListView.getItemAtPosition(j);
                RecommendData recommendData = new RecommendData();
                recommendData.setDiscount(itemAtPosition.getDiscountValue());
                recommendData.setGoBack(itemAtPosition.getRatioValue());
                recommendData.setItemName(itemAtPosition.getGoodsName());
                recommendData.setItemImg(itemAtPosition.getGoodsImg());
                recommendData.setOriginalPrice(itemAtPosition.getGoodsOriginal());
                recommendData.setId(itemAtPosition.getId());
                recommendData.setSourceId(itemAtPosition.getSourceId());
                recommendData.setCreateAccount(itemAtPosition.getCreateAccount());
                recommendData.setSourceType(itemAtPosition.getSourceType());
                recommendData.setMerchantId(itemAtPosition.getMerchantId());
                recommendData.setAvlibleTime(itemAtPosition.getAvlibleTime());
                recommendData.setMerchantImg(itemAtPosition.getMerchantImg());
                recommendData.setMerchantName(itemAtPosition.getMerchantName());
                SwipeLayout swipeLayout = (SwipeLayout) noVerScrollListView.getChildAt(j);
                // The quantity comes from the GoodPicInfoItem inside the swipe row, which is the
                // number shown on screen. If no such child exists, itemNum keeps RecommendData's
                // default.
                for (int childCount = 0; childCount < swipeLayout.getChildCount(); childCount++) {
                    if (swipeLayout.getChildAt(childCount) instanceof GoodPicInfoItem) {
                        GoodPicInfoItem infoItem = (GoodPicInfoItem) swipeLayout.getChildAt(childCount);
                        recommendData.setItemNum(infoItem.getNumberNew());
                    }
                }
                // Expired items are left out with one toast each, so several expired items show
                // several toasts.
                if (DateUtils.isNotExpired(itemAtPosition.getAvlibleTime())) {
                    recommendList.add(recommendData);
                } else {
                    AppContext.showToast(getString(R.string.passed_time));
                }
            }
        }
    }

    //更新价格显示
    private void refreshPriceTitles() {
        // Skipped when the button has not been bound.
        if (operationButton != null) {
            // Both titles get a currency sign prefix followed by the MoneyMath.formatDecimal text
            // of the running totals.
            operationButton.setLeftTopTitle("\uffe5" + MoneyMath.formatDecimal(totalDiscountPrice), true);
            operationButton.setLeftBottomTitle("\uffe5" + MoneyMath.formatDecimal(totalRatioPrice), true);
        }
    }

    /**
     * 设置监听事件
     */
    public void bindItemListeners(List<OrderItem> orderItems) {
        // Needs a non-empty item list and an adapter from bindGroupAdapter; otherwise no listeners
        // are set and the adapter is never attached.
        if (orderItems != null && orderItems.size() > 0 && adapter != null) {
            adapter.setNumberGetDataListener(new OnViewScrollListener() {
                // onNumberDecreased takes one unit's amounts off the totals and onNumberIncreased
                // adds one unit's amounts. Both first store the row's new quantity on the item.
                @Override
                public void onNumberDecreased(View view, int groupPosition, int position) {
                    // groupPosition selects the group through the list view's adapter, and
                    // position selects the item within that group's goods list. view must be a
                    // GoodPicInfoItem.
                    DiscountItemInfo discountItemInfo = (DiscountItemInfo) listView.getItemAtPosition(groupPosition);
                    OrderItem item = discountItemInfo.getGoodsList().get(position);
                    item.setGoodsNumber(((GoodPicInfoItem) view).getNumberNew());
                    double price = MoneyMath.centsTimesRateValue(item.getGoodsOriginal(), item.getDiscountValue());
                    double goBackPrice = MoneyMath.scaledProductValue(item.getGoodsOriginal(), item.getDiscountValue(), item.getRatioValue());
                    totalDiscountPrice = MoneyMath.subtract(totalDiscountPrice, price);
                    totalRatioPrice = MoneyMath.subtract(totalRatioPrice, goBackPrice);
                    refreshPriceTitles();
                }

                @Override
                public void onNumberIncreased(View view, int groupPosition, int position) {
                    DiscountItemInfo discountItemInfo = (DiscountItemInfo) listView.getItemAtPosition(groupPosition);
                    OrderItem item = discountItemInfo.getGoodsList().get(position);
                    item.setGoodsNumber(((GoodPicInfoItem) view).getNumberNew());
                    double price = MoneyMath.centsTimesRateValue(item.getGoodsOriginal(), item.getDiscountValue());
                    double goBackPrice = MoneyMath.scaledProductValue(item.getGoodsOriginal(), item.getDiscountValue(), item.getRatioValue());
                    totalDiscountPrice = MoneyMath.add(totalDiscountPrice, price);
                    totalRatioPrice = MoneyMath.add(totalRatioPrice, goBackPrice);
                    refreshPriceTitles();
                }
            });

            // On a swipe delete, the item is recorded in appContext's removed list and dropped
            // from its shared lists. The totals then lose the item's full amount, and the screen
            // closes when its last row goes.
            adapter.setSwipeDeleteListener(new OnOrderItemListener() {

                @Override
                public void onOrderItemRemoved(OrderItem item,
                                               final int groupPosition, final boolean isLast, View view) {
                    // Checked cart items take priority. Matches by id are removed from the cart
                    // inside the loop but from the checked list after it, because removing from
                    // the list being iterated would throw ConcurrentModificationException.
                    if (appContext.getCheckedItems().size() > 0) {
                        appContext.getRemovedOrderItems().add(item);
                        List<OrderItemInfo> tempInfo = new ArrayList<>();
                        for (OrderItemInfo itemInfo : appContext.getCheckedItems()) {
                            if (TextUtils.equals(item.getId(), itemInfo.getId())) {
                                tempInfo.add(itemInfo);
                                appContext.getCartItems().remove(itemInfo);
                            }
                        }
                        appContext.getCheckedItems().removeAll(tempInfo);
                    } else if (appContext.getSelectedOrders().size() > 0) {
                        appContext.getRemovedOrderItems().add(item);
                        List<ConsumeInfo> tempConsume = new ArrayList<>();
                        for (ConsumeInfo info : appContext.getSelectedOrders()) {
                            if (TextUtils.equals(item.getId(), info.getId())) {
                                tempConsume.add(info);
                            }
                        }
                        appContext.removeConsumeInfos(tempConsume);
                    }
                    adapter.notifyDataSetChanged();
                    //扣除被删除商品的金额
                    updateTotalForItem(item, view);
                    // Finishes when only one group view remains and the adapter passes isLast as
                    // true.
                    if (listView.getChildCount() == 1 && isLast) {
                        finish();
                    }
                }
            });

            // Attached only after both listeners are set. Rows are separated by dividers in the
            // layout background colour, space_24 pixels high.
            listView.setAdapter(adapter);
            int space = AppHolder.getAppResources().getDimensionPixelOffset(R.dimen.space_24);
            listView.setDivider(new ColorDrawable(ContextCompat.getColor(AppHolder.getContext(), R.color.layout_background)));
            listView.setDividerHeight(space);
        }
    }

    /**
     * Takes the item's whole contribution off both totals: the per-unit amount times the quantity
     * shown in view. Example: a unit discounted price of 12.5 with quantity 3 lowers
     * totalDiscountPrice by 37.5.
     */
    private void updateTotalForItem(OrderItem item, View view) {
        double price = MoneyMath.centsTimesRateValue(item.getGoodsOriginal(), item.getDiscountValue());
        double goBackPrice = MoneyMath.scaledProductValue(item.getGoodsOriginal(), item.getDiscountValue(), item.getRatioValue());
        totalDiscountPrice = MoneyMath.subtract(totalDiscountPrice, MoneyMath.multiply(price, new Double(String.valueOf(((GoodPicInfoItem) view).getNumberNew()))));
        totalRatioPrice = MoneyMath.subtract(totalRatioPrice, MoneyMath.multiply(goBackPrice, new Double(String.valueOf(((GoodPicInfoItem) view).getNumberNew()))));
        refreshPriceTitles();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In party mode "1", the right button is relabelled with the ok string; other modes keep
        // its layout text.
        if ("1".equals(appContext.getSelectMode())) {
            operationButton.setRightButtonText(getString(R.string.ok));
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 441: result 703 is passed on to this screen's caller before finishing, and
        // result 701 finishes without setting a result.
        if (requestCode == 441) {
            if (resultCode == 703) {
                setResult(703);
                finish();
            } else if (resultCode == 701) {
                finish();
            }
        } else if (requestCode == 448) {
            // Request 448 with result 403 posts the stored checkout list again, with the same
            // pay-type rule as the confirm dialog and without showing it.
            if (resultCode == 403) {
                if (useRecommendMerchant) {
                    submitCheckOut(appContext.getLoginUser(), "1", checkOutDataList, submitCallback);
                } else {
                    submitCheckOut(appContext.getLoginUser(), "0", checkOutDataList, submitCallback);
                }
            }
        } else if (requestCode == 401 && resultCode == 408) {
            ActivityNavigator.openOrderDetails(this, null, String.valueOf(appContext.getRecommendId()));
            appContext.setRecommendId("");
            finish();
        }
    }

    /**
     * Handles the single-order fetch. The "recommend" object is parsed into orderInfo, and the
     * payment entry screen opens with it and a false flag.
     */
    private BaseRequest orderDetailCallback = new BaseRequest() {
        @Override
        public void onSuccess(String response) {
            // Any parse error, including a missing "recommend" key, is logged and shown as an
            // error after the loading dialog is hidden.
            hideLoading();
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject object = jsonObject.getJSONObject("recommend");
                orderInfo = new Gson().fromJson(object.toString(), OrderInfo.class);
                ActivityNavigator.openWXPayEntry(SetGoodsNumberExistActivity.this, orderInfo, false);
            } catch (Exception e) {
                LogUtils.logError("error on getting order detail");
                AppContext.showToast(getString(R.string.json_error));
            }
        }

        @Override
        public void onFailure(Object error) {
            hideLoading();
            AppContext.showToast(getString(R.string.json_error));
        }
    };

    /**
     * Reuses the existing progress dialog and creates one only if none exists yet.
     */
    private void showLoading() {
        if (progressDialog == null) {
            progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
        }
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is not showing.
     */
    private void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Set only by orderDetailCallback, from the "recommend" object of the reply.
     */
    private OrderInfo orderInfo;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed here.
        if (null != submitDialog && submitDialog.isShowing()) {
            submitDialog.dismiss();
        }
    }
}
