/*
 * Shows the order items passed in the launching intent, grouped by discount, keeps running totals
 * of two prices, and publishes the chosen quantities after the user confirms. loadData reads the
 * items. initSwipeBack then sums the prices and groups the items on a background task. When that
 * task finishes, it binds the grouped list and shows the content that was hidden behind the
 * loading layout. Adapter callbacks then move totalPrice and totalRatioPrice by one unit per
 * quantity step, or by unit times quantity on a swipe delete, and refreshPriceView redraws them.
 * Submitting reads the quantities back from the row views, publishes them once confirmed, and
 * hands off to submitHandler, which opens the main screen and finishes.
 */
package calnelia.com.yidian.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ScrollView;

import com.daimajia.swipe.SwipeLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.DiscountAdapter;
import calnelia.com.yidian.base.AppHolder;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.BundleData;
import calnelia.com.yidian.bean.DiscountItemInfo;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.bean.RecommendData;
import calnelia.com.yidian.listener.OnOrderItemListener;
import calnelia.com.yidian.listener.OnViewAttachListener;
import calnelia.com.yidian.listener.OnViewScrollListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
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

public class SetGoodsNumberActivity extends BaseActivity {
    private Toolbar toolbar;
    private NewActionBar actionBar;
    private NoVerScrollListView listView;
    private OperationButton operationButton;
    private EmptyLayout loadingLayout;
    private ScrollView scrollView;
    private List<OrderItem> orderItems;
    private DiscountAdapter discountAdapter;
    /**
     * Sum of each item's discounted unit value. It is reset when the totals are recomputed and
     * afterwards changed only by the quantity and delete callbacks, so it follows the quantities
     * on screen.
     */
    private double totalPrice = 0D;
    /**
     * Matching running sum for the value that also applies each item's ratio; every change to
     * totalPrice has a paired change here.
     */
    private double totalRatioPrice = 0D;
    /**
     * Rebuilt from the visible rows by collectRecommendData on every submit click and passed to
     * publishRecommends on confirmation.
     */
    private List<RecommendData> recommendDataList = new ArrayList<>();
    /**
     * Assigned by groupByDiscount to the full, ungrouped item list and read when the background
     * task completes.
     */
    private List<OrderItem> orderItemList = new ArrayList<>();
    /**
     * Assigned by groupByDiscount to one entry per distinct discount, sorted ascending, each
     * holding its own items; this is what the adapter displays.
     */
    private List<DiscountItemInfo> discountInfoList = new ArrayList<>();
    /**
     * Created on the thread that constructs the activity, so a sent message runs later on that
     * thread's queue rather than inside the confirm click.
     */
    private Handler submitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only code 1, sent after publishing, is handled; any other code is ignored.
            if (msg.what == 1) {
                AppContext.showToast(getResources().getString(R.string.sumbit_img));
                ActivityNavigator.openMain(SetGoodsNumberActivity.this);
                // The main screen is opened and the shared field set to "hot" before RESULT_OK is
                // recorded and this screen closes.
                appContext.cropHeight = "hot";
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionBar = (NewActionBar) findViewById(R.id.set_goods_number_action_bar);
        listView = (NoVerScrollListView) findViewById(R.id.set_goods_number_listView);
        operationButton = (OperationButton) findViewById(R.id.set_goods_number_operationbutton);
        loadingLayout = (EmptyLayout) findViewById(R.id.set_goods_number_loading);
        scrollView = (ScrollView) findViewById(R.id.set_goods_number_scrollview);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_goods_number;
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
                // The return click of the action bar acts as the back button here.
                SetGoodsNumberActivity.this.onBackPressed();
            }
        });
        operationButton.setOperationButtonClickListener(new OnViewAttachListener() {
            @Override
            public void onViewClick(View view) {

            }

            @Override
            public void onRightButtonClick(View view) {
                // Collected before the dialog opens, so the data sent reflects the rows at click
                // time; every new click collects again.
                collectRecommendData();
                DialogHelper.createConfirmCancelBuilder(SetGoodsNumberActivity.this, getResources().getString(R.string.tip_submit_affer), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        appContext.publishRecommends(SetGoodsNumberActivity.this, recommendDataList);
                        // The success message is sent as soon as publishRecommends returns;
                        // nothing here checks its outcome.
                        submitHandler.sendEmptyMessage(1);
                    }
                }, null).show();
            }
        });
    }

    @Override
    public void loadData() {
        Intent intent = getIntent();
        // Without this extra nothing is loaded, and the loading layout and content keep the
        // visibility set by the layout.
        BundleData data = (BundleData) intent.getSerializableExtra("key_bundle_data");
        if (data != null) {
            // A null or empty list makes initSwipeBack do nothing.
            orderItems = data.getMapList();
            initSwipeBack();
        }
    }

    /**
     * The null check covers calls made before initViews has found the button.
     */
    private void refreshPriceView() {
        if (operationButton != null) {
            // The top line shows the discounted total and the bottom line the ratio total, both
            // formatted by MoneyMath with a ￥ prefix.
            operationButton.setLeftTopTitle("￥" + MoneyMath.formatDecimal(totalPrice), true);
            operationButton.setLeftBottomTitle("￥" + MoneyMath.formatDecimal(totalRatioPrice), true);
        }
    }

    /**
     * Computes both totals and the discount groups off the main thread while the content and
     * button are hidden behind the loading layout. The lists are final so the anonymous task can
     * fill them.
     */
    public void initSwipeBack() {
        final List<OrderItem> items = new ArrayList<OrderItem>();
        final List<DiscountItemInfo> discountItemInfoList = new ArrayList<DiscountItemInfo>();
        final List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
        if (orderItems != null && orderItems.size() > 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            operationButton.setVisibility(View.GONE);
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // Resetting here makes a repeated run start from zero instead of adding onto
                    // earlier sums.
                    totalPrice = 0D;
                    totalRatioPrice = 0D;
                    for (int i = 0; i < orderItems.size(); i++) {
                        OrderItem orderItem = orderItems.get(i);
                        int discount = orderItem.getDiscountValue();
                        int ratio = orderItem.getRatioValue();
                        int price = orderItem.getGoodsOriginal();
                        // Each item contributes exactly one unit here, so the starting totals
                        // count one of every item.
                        double priceGet = MoneyMath.centsTimesRateValue(price, discount);
                        double ratioGet = MoneyMath.scaledProductValue(price, discount, ratio);
                        totalPrice = MoneyMath.add(priceGet, totalPrice);
                        totalRatioPrice = MoneyMath.add(ratioGet, totalRatioPrice);
                        items.add(orderItem);
                        //进货价格，折扣，返现信息
                        DiscountItemInfo discountItemInfo = new DiscountItemInfo();
                        //按进货折扣去重
                        Map<String, String> mapTemp = new HashMap<String, String>();
                        // A one-entry map is used as the de-duplication key because HashMap
                        // equality compares contents, so contains finds an earlier map holding the
                        // same discount.
                        mapTemp.put("discount", discount + "");
                        discountItemInfo.setDiscountValue(discount);
                        discountItemInfo.setRatioValue(ratio);
                        discountItemInfo.setMerchantImg(orderItem.getMerchantImg());
                        discountItemInfo.setMerchantName(orderItem.getMerchantName());
                        // Only the first item seen for each discount adds an info, so that item's
                        // ratio and merchant fields stand for the group. For example, discounts 8,
                        // 5, 8 add infos for 8 and 5 and skip the third item.
                        if (mapList.size() > 0 && !mapList.contains(mapTemp)) {
                            discountItemInfoList.add(discountItemInfo);
                            mapList.add(mapTemp);
                        } else if (mapList.size() <= 0) {
                            discountItemInfoList.add(discountItemInfo);
                            mapList.add(mapTemp);
                        }
                    }
                    // Every item is passed on, not just the first per discount, so each group can
                    // collect all of its matching items.
                    return groupByDiscount(discountItemInfoList, items);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    // onPostExecute runs on the main thread, so onResult may update views.
                    onResult(aBoolean);
                }

                protected void onResult(Boolean status) {
                    super.onPostExecute(status);
                    // groupByDiscount returns true on every path shown, so the content is revealed
                    // whenever the task completes.
                    if (status) {
                        // This reads the fields groupByDiscount assigned, not the task's local
                        // lists.
                        bindDiscountList(orderItemList, discountInfoList);
                        loadingLayout.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                        operationButton.setVisibility(View.VISIBLE);
                        refreshPriceView();
                    }
                }
            }.execute();
        }
    }

    /**
     * Sorts the distinct-discount infos ascending, gives each the items with an equal discount,
     * then stores the full item list and the grouped list in the fields. Continuing the 8, 5, 8
     * example: the order becomes 5 then 8; group 5 gets the second item and group 8 gets the first
     * and third.
     */
    public boolean groupByDiscount(List<DiscountItemInfo> itemInfoList, List<OrderItem> orderItemsList) {
        List<DiscountItemInfo> discountItemInfoListTemp = new ArrayList<DiscountItemInfo>();
        Collections.sort(itemInfoList, new Comparator() {
            @Override
            public int compare(Object o, Object t1) {
                return compareByDiscount((DiscountItemInfo) o, (DiscountItemInfo) t1);
            }

            public int compareByDiscount(DiscountItemInfo one, DiscountItemInfo another) {
                // The discount is an int, so the string has no dot and the replace changes
                // nothing. The result is the difference of the values times 100: 5 against 8 gives
                // 500 - 800 = -300, which puts 5 first.
                return Integer.valueOf(String.valueOf(one.getDiscountValue() * 100).replace(".", "")).intValue() - Integer.valueOf(String.valueOf(another.getDiscountValue() * 100).replace(".", "")).intValue();
            }
        });
        for (DiscountItemInfo discountTemp : itemInfoList) {
            List<OrderItem> itemGroup = new ArrayList<OrderItem>();
            for (OrderItem item : orderItemsList) {
                // Every item's discount was recorded once during de-duplication, so each item
                // falls into exactly one group.
                if (item.getDiscountValue() == discountTemp.getDiscountValue()) {
                    itemGroup.add(item);
                }
            }
            discountTemp.setGoodsList(itemGroup);
            discountItemInfoListTemp.add(discountTemp);
        }
        boolean status = true;
        // The temporary list is always a new list here, so this branch always stores the results
        // and returns true.
        if (discountItemInfoListTemp != null) {
            orderItemList = orderItemsList;
            discountInfoList = discountItemInfoListTemp;
            status = true;
        } else {
            status = false;
        }
        return status;
    }

    public void bindDiscountList(List<OrderItem> orderItems, List<DiscountItemInfo> discountItemInfoList) {
        // If either list is null, the current adapter stays untouched.
        if (orderItems != null && discountItemInfoList != null) {
            // The old adapter is detached first. Listeners are attached to the new adapter before
            // it is set, so the callbacks are in place when rows are created.
            listView.setAdapter(null);
            discountAdapter = new DiscountAdapter(SetGoodsNumberActivity.this.getApplication(), discountItemInfoList, true);
            setAdapterListeners();
            listView.setAdapter(discountAdapter);
            // Groups are separated by a gap of the space_24 dimension, drawn in the layout
            // background color.
            int dividerHeight = AppHolder.getAppResources().getDimensionPixelOffset(R.dimen.space_24);
            listView.setDivider(new ColorDrawable(ContextCompat.getColor(AppHolder.getContext(), R.color.layout_background)));
            listView.setDividerHeight(dividerHeight);
        }
    }

    /**
     * Builds recommendDataList from the row views rather than the adapter data, so each quantity
     * is what its GoodPicInfoItem currently shows. Group rows are cast to DiscountRatioView and
     * child rows to SwipeLayout.
     */
    public void collectRecommendData() {
        recommendDataList.clear();
        for (int i = 0; i < listView.getCount(); i++) {
            DiscountRatioView view = (DiscountRatioView) listView.getChildAt(i);
            // This local shadows the field; inside the loop, listView is the group's nested list.
            NoVerScrollListView listView = view.getNoVerScrollListView();
            // 获取到当前的ListView的数据（子ListView的数据）
            for (int j = 0; j < listView.getCount(); j++) {
                OrderItem item = (OrderItem) listView.getItemAtPosition(j);
                RecommendData data = new RecommendData();
                data.setDiscount(item.getDiscountValue());
                data.setGoBack(item.getRatioValue());
                data.setItemName(item.getGoodsName());
                data.setItemImg(item.getGoodsImg());
                data.setOriginalPrice(item.getGoodsOriginal());
                SwipeLayout linearLayout = (SwipeLayout) listView.getChildAt(j);
                // The quantity comes from a GoodPicInfoItem child of the SwipeLayout. If there are
                // several, the last one wins; if there are none, the item number is never set.
                for (int k = 0; k < linearLayout.getChildCount(); k++) {
                    if (linearLayout.getChildAt(k) instanceof GoodPicInfoItem) {
                        GoodPicInfoItem infoItem = (GoodPicInfoItem) linearLayout.getChildAt(k);
                        data.setItemNum(infoItem.getNumberNew());
                    }
                }
                recommendDataList.add(data);
            }
        }
    }

    /**
     * 设置商品数量变化与删除的回调，更新合计价格
     */
    public void setAdapterListeners() {
        // Each quantity step moves the totals by one unit value, built from the group's discount
        // and the item's ratio, the same way initSwipeBack summed them.
        discountAdapter.setNumberGetDataListener(new OnViewScrollListener() {
            @Override
            public void onNumberDecreased(View view, int groupPosition, int childPosition) {
                // Removes one unit when a quantity goes down. The discount is taken from the
                // group and the ratio from the item itself.
                DiscountItemInfo itemInfo = (DiscountItemInfo) listView.getItemAtPosition(groupPosition);
                OrderItem orderItem = itemInfo.getGoodsList().get(childPosition);
                double priceShow = MoneyMath.centsTimesRateValue(orderItem.getGoodsOriginal(), itemInfo.getDiscountValue());
                double ratioShow = MoneyMath.scaledProductValue(orderItem.getGoodsOriginal(), itemInfo.getDiscountValue(), orderItem.getRatioValue());
                totalPrice = MoneyMath.subtract(totalPrice, priceShow);
                totalRatioPrice = MoneyMath.subtract(totalRatioPrice, ratioShow);
                refreshPriceView();
            }

            @Override
            public void onNumberIncreased(View view, int groupPosition, int childPosition) {
                // Mirror of onNumberDecreased: adds one unit when a quantity goes up.
                DiscountItemInfo itemInfo = (DiscountItemInfo) listView.getItemAtPosition(groupPosition);
                OrderItem orderItem = itemInfo.getGoodsList().get(childPosition);
                double priceShow = MoneyMath.centsTimesRateValue(orderItem.getGoodsOriginal(), itemInfo.getDiscountValue());
                double ratioShow = MoneyMath.scaledProductValue(orderItem.getGoodsOriginal(), itemInfo.getDiscountValue(), orderItem.getRatioValue());
                totalPrice = MoneyMath.add(totalPrice, priceShow);
                totalRatioPrice = MoneyMath.add(totalRatioPrice, ratioShow);
                refreshPriceView();
            }
        });
        // A swipe delete removes the row's whole current quantity: the unit value multiplied by
        // the count shown. For example, a unit value of 40 with a count of 3 lowers the total by
        // 120.
        discountAdapter.setSwipeDeleteListener(new OnOrderItemListener() {
            @Override
            public void onOrderItemRemoved(OrderItem orderItem, int position, boolean isEmpty, View swipeItem) {
                double priceShow = MoneyMath.centsTimesRateValue(orderItem.getGoodsOriginal(), orderItem.getDiscountValue());
                double ratioShow = MoneyMath.scaledProductValue(orderItem.getGoodsOriginal(), orderItem.getDiscountValue(), orderItem.getRatioValue());
                // swipeItem is cast to GoodPicInfoItem, and its count passes through a string into
                // a Double for the multiply.
                totalPrice = MoneyMath.subtract(totalPrice, MoneyMath.multiply(priceShow, new Double(String.valueOf(((GoodPicInfoItem) swipeItem).getNumberNew()))));
                totalRatioPrice = MoneyMath.subtract(totalRatioPrice, MoneyMath.multiply(ratioShow, new Double(String.valueOf(((GoodPicInfoItem) swipeItem).getNumberNew()))));
                refreshPriceView();
                // The screen closes only when a single group row remains and the removal reports
                // that it is now empty.
                if (listView.getChildCount() == 1 && isEmpty) {
                    finish();
                }
            }
        });
    }

    /**
     * Clicks are handled by the listeners set in initListeners, so this override does nothing.
     */
    @Override
    public void onClick(View view) {

    }
}
