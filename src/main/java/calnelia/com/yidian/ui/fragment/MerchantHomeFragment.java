/*
 * Shows one merchant's items in pages and keeps their counts in step with the cart list held by
 * appContext. onViewCreated reads the merchant and optional party data from the arguments and
 * calls loadData. The callback parses the reply, and when a start time is set it drops expired
 * items and merges them with the cart before showResult fills or appends to the adapter. Plus and
 * minus taps go through two Handlers that update both the item and the cart and report to the host
 * activity. startTime switches modes: when set, the cart holds up to 100 items and expired items
 * are dropped; when empty, the cart holds up to 9 items and tapping an item opens its detail.
 */
package calnelia.com.yidian.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.OrderItemInfoAdapter;
import calnelia.com.yidian.base.BaseFragment;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.PartyData;
import calnelia.com.yidian.bean.ShareInfo;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.ItemsSourceType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnUserSelectListener;
import calnelia.com.yidian.listener.OnViewScrollListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.activity.MerchantHome2Activity;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.GoodsOrderPicInfoItem;
import calnelia.com.yidian.ui.widget.NoVerScrollListView;
import calnelia.com.yidian.ui.widget.NumberOrderView;
import calnelia.com.yidian.ui.widget.SwipeLoad.SwipeRefreshLayout;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MerchantHomeFragment extends BaseFragment {

    NoVerScrollListView listView;
    EmptyLayout emptyLayout;
    private OrderItemInfoAdapter adapter;
    private MerchantInfo merchantInfo;
    private String merchantId;
    /**
     * Holds a number as text. When it is non-empty it turns on party mode, and removeExpired
     * parses it with Long.valueOf, so it must be numeric whenever that method runs.
     */
    private String startTime;
    private PartyData partyData;

    /**
     * The page is 1-based. loadNextPage raises it before requesting, onLoadFailed lowers it again,
     * and showResult uses page 1 to choose between replacing and appending.
     */
    private int page = 1;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_merchant_home_tow;
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        listView = (NoVerScrollListView) view.findViewById(R.id.merchant_home_tow_list_view);
        emptyLayout = (EmptyLayout) view.findViewById(R.id.merchant_home_tow_error_layout);
        adapter = new OrderItemInfoAdapter(getActivity());
        bindUserClick();
        bindNumberChange();

        // Without arguments nothing is requested here. When arguments are present, the merchant
        // under key_merchant_data is read directly, and its id becomes the request key.
        if (getArguments() != null) {
            merchantInfo = (MerchantInfo) getArguments().getSerializable("key_merchant_data");
            merchantId = String.valueOf(merchantInfo.getId());

            if (getArguments().getSerializable("KEY_CREATE_PARTY_DATE") != null) {
                partyData = (PartyData) getArguments().getSerializable("KEY_CREATE_PARTY_DATE");
                startTime = partyData.getStartTime();
            }
            loadData();
        }

        bindItemClick();
        bindEmptyLayout();
    }

    /**
     * Only swaps the party data and start time. Already loaded items are not filtered again until
     * the next load or a sync call, and a null argument throws.
     */
    public void setPartyData(PartyData partyData) {
        this.partyData = partyData;
        this.startTime = partyData.getStartTime();
    }

    private void bindEmptyLayout() {
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A network type code of 0 is taken as offline. A retry always starts over from
                // page 1.
                if (DeviceUtils.getNetworkTypeCode() != 0) {
                    page = 1;
                    loadData();
                } else {
                    AppContext.showToast(R.string.error_network_get_data);
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    emptyLayout.setErrorType(1);
                }
            }
        });
    }

    private void bindUserClick() {
        adapter.setOnGoodsOrderPicInfoItemClickListener(new OnUserSelectListener() {
            @Override
            public void onReferrerClick(View v, User user) {
                ActivityNavigator.openPersonalCardUser(getActivity(), user);
            }
        });
    }

    private void bindNumberChange() {
        adapter.setOnNumberGetDataClickListener(new OnViewScrollListener() {
            @Override
            public void onNumberDecreased(View v, int direction, int position) {
                // The adapter position travels as the message's what field and is read back as an
                // index into adapter items.
                subtractHandler.sendEmptyMessage(position);
            }

            @Override
            public void onNumberIncreased(View v, int direction, int position) {
                // When the cart is already full and this item is not in it, the view is reset to 0
                // at once. The message is still posted, and addHandler then zeroes the item and
                // shows the limit toast. For example, with 9 cart items and no start time, tapping
                // plus on a tenth item shows 0.
                if (!TextUtils.isEmpty(startTime)) {
                    if (appContext.getCartItems().size() == 100) {
                        final OrderItemInfo orderItemInfo = adapter.getItems().get(position);
                        if (!appContext.getCartItems().contains(orderItemInfo)) {
                            ((NumberOrderView) v).setNumber(0);
                        }
                    }
                } else {
                    if (appContext.getCartItems().size() == 9) {
                        final OrderItemInfo orderItemInfo = adapter.getItems().get(position);
                        if (!appContext.getCartItems().contains(orderItemInfo)) {
                            ((NumberOrderView) v).setNumber(0);
                        }
                    }
                }

                addHandler.sendEmptyMessage(position);
            }
        });
    }

    private void bindItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (view instanceof GoodsOrderPicInfoItem) {
                    // Opening the detail page happens only outside party mode.
                    if (TextUtils.isEmpty(startTime)) {
                        OrderItemInfo order = ((GoodsOrderPicInfoItem) view).getOrderItemInfo();
                        shareOrderItem(order);
                    }
                }
            }
        });
    }

    /**
     * Writes the merchant name, image and BX source type into the order itself before opening its
     * detail, so the caller's object is changed too.
     */
    public void shareOrderItem(OrderItemInfo order) {
        MerchantData merchantData = new MerchantData();
        merchantData.setMerchantImg(merchantInfo.getMerchantImg());
        merchantData.setMerchantName(merchantInfo.getMerchantName());
        merchantData.setMerchantId(merchantInfo.getId());
        order.setSourceType(ItemsSourceType.BX.getValueStr());
        order.setMerchantName(merchantInfo.getMerchantName());
        order.setMerchantImg(merchantInfo.getMerchantImg());

        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setUser(order.getUser());
        ActivityNavigator.openItemDetail(getActivity(), order, shareInfo, merchantData);
    }

    /**
     * The result arrives through callback. With no merchant id, no request is sent and the empty
     * layout shows the merchant tip instead.
     */
    public void loadData() {
        if (!TextUtils.isEmpty(merchantId)) {
            ApiRequests.getMerchantByFrendConsumeItem(appContext.getLoginAccount(), merchantId, page, callback);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            emptyLayout.setErrorType(6);
            emptyLayout.setTvText(R.string.merchant_home_tip);
        }
    }

    /**
     * Each adapter item takes its count from the cart entry with the same id, or 0 when contains
     * reports it absent. Membership is decided by the item's equals method, while the count is
     * matched by id.
     */
    public void refreshCartCounts() {
        for (int i = 0; i < adapter.getItems().size(); i++) {
            if (appContext.getCartItems().contains((adapter.getItems().get(i)))) {
                for (OrderItemInfo order : appContext.getCartItems()) {
                    if (TextUtils.equals(order.getId(), adapter.getItems().get(i).getId())) {

                        adapter.getItems().get(i).setItemNum(order.getItemNum());
                    }
                }
            } else {
                adapter.getItems().get(i).setItemNum(0);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * When a fetched item shares an id with a cart entry, that entry is removed and the fetched
     * item, carrying the cart's count, is added in its place. After this the cart and the list
     * hold the same object, so later count changes reach both.
     */
    public void mergeIntoCart(List<OrderItemInfo> items) {
        for (int i = 0; i < items.size(); i++) {
            OrderItemInfo item = items.get(i);
            for (int j = 0; j < appContext.getCartItems().size(); j++) {
                OrderItemInfo cartInfo = appContext.getCartItems().get(j);
                if (TextUtils.equals(item.getId(), cartInfo.getId())) {
                    appContext.getCartItems().remove(cartInfo);
                    item.setItemNum(cartInfo.getItemNum());
                    item.setSourceType(ItemsSourceType.BX.getValueStr());
                    appContext.getCartItems().add(item);
                }
            }
        }
    }

    /**
     * Does nothing but refresh the view when the cart is empty. Otherwise it drops expired adapter
     * items, which needs a numeric start time, and then copies cart counts by id.
     */
    public void syncCartToItems() {
        if (appContext.getCartItems().size() > 0) {
            removeExpired(adapter.getItems());
            for (int i = 0; i < adapter.getItems().size(); i++) {
                for (OrderItemInfo order : appContext.getCartItems()) {
                    if (TextUtils.equals(order.getId(), adapter.getItems().get(i).getId())) {

                        adapter.getItems().get(i).setItemNum(order.getItemNum());

                    }
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Only the shown counts go to zero. The cart list itself is left unchanged here.
     */
    public void clearCartItems() {
        removeExpired(adapter.getItems());
        for (int i = 0; i < adapter.getItems().size(); i++) {
            adapter.getItems().get(i).setItemNum(0);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Same as clearCartItems but without the expiry filter, so it also works with no start time.
     */
    public void resetItemNums() {
        for (int i = 0; i < adapter.getItems().size(); i++) {
            adapter.getItems().get(i).setItemNum(0);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 排除已过期的商品
     */
    private void removeExpired(List<OrderItemInfo> items) {
        // An item is expired when the start time is later than its available time. The i-- keeps
        // the index on the element that slid into the removed slot. For example, with start 500
        // and times [400, 600], 400 is removed, i returns to 0, and 600 is kept.
        for (int i = 0; i < items.size(); i++) {
            OrderItemInfo info = items.get(i);
            if (Long.valueOf(startTime) > info.getAvlibleTime()) {
                items.remove(info);
                i--;
            }
        }
    }

    /**
     * Raises the count by one, capped at 99 (99 stays 99), and fills the merchant id and source
     * type. An item already in the cart has its cart entry synced by id. A new item is added
     * unless the cart is at its limit (100 with a start time, 9 without); in that case the count
     * is reset to 0 and a toast is shown.
     */
    private Handler addHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int index = msg.what;
            final OrderItemInfo item = adapter.getItems().get(index);
            item.setItemNum(item.getItemNum() < 99 ? item.getItemNum() + 1 : item.getItemNum());
            //补全属性
            item.setMerchantId(Long.valueOf(merchantId));
            item.setSourceType(ItemsSourceType.BX.getValueStr());
            if (appContext.getCartItems().contains(item)) {
                for (int i = 0; i < appContext.getCartItems().size(); i++) {
                    if (TextUtils.equals(item.getId(), appContext.getCartItems().get(i).getId())) {
                        appContext.getCartItems().get(i).setItemNum(item.getItemNum());
                        ((MerchantHome2Activity) getActivity()).onItemAdded(item);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(startTime)) {
                    if (appContext.getCartItems().size() == 100) {
                        adapter.getItems().get(index).setItemNum(0);
                        AppContext.showToast(R.string.input_merchant_max_counts_tip);
                    } else {
                        appContext.getCartItems().add(item);
                        ((MerchantHome2Activity) getActivity()).onItemAdded(item);
                    }
                } else {
                    if (appContext.getCartItems().size() == 9) {
                        adapter.getItems().get(index).setItemNum(0);
                        AppContext.showToast(R.string.input_merchant_max_count_tip);
                    } else {
                        appContext.getCartItems().add(item);
                        ((MerchantHome2Activity) getActivity()).onItemAdded(item);
                    }
                }

            }

        }
    };

    /**
     * Lowers the count with a floor of 0. A matching cart entry takes the new count or is removed
     * when the count reaches 0. onItemRemoved is called in every case, even when the item was
     * never in the cart.
     */
    private Handler subtractHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int index = msg.what;
            OrderItemInfo item = adapter.getItems().get(index);
            item.setItemNum(item.getItemNum() > 0 ? item.getItemNum() - 1 : item.getItemNum());
            item.setMerchantId(Long.valueOf(merchantId));
            item.setSourceType(ItemsSourceType.BX.getValueStr());
            if (appContext.getCartItems().contains(item)) {
                for (int i = 0; i < appContext.getCartItems().size(); i++) {
                    if (TextUtils.equals(item.getId(), appContext.getCartItems().get(i).getId())) {
                        if (item.getItemNum() > 0) {
                            appContext.getCartItems().get(i).setItemNum(item.getItemNum());
                        } else {
                            appContext.getCartItems().remove(item);
                        }

                    }
                }
            }
            ((MerchantHome2Activity) getActivity()).onItemRemoved(item);
        }
    };


    /**
     * Expects a JSON object with an "items" array. Any exception during parsing goes through the
     * same failure path as a network error.
     */
    public BaseRequest callback = new BaseRequest() {

        @Override
        public void onSuccess(String content) {
            try {
                JSONObject json = new JSONObject(content);
                List<OrderItemInfo> itemInfos = AppContext.fromJson(json.getJSONArray("items").toString(), new TypeToken<List<OrderItemInfo>>() {
                });
                // In party mode, expired items are filtered out before merging so that no expired
                // item replaces a cart entry.
                if (!TextUtils.isEmpty(startTime)) {
                    removeExpired(itemInfos);
                    mergeIntoCart(itemInfos);
                }
                if (itemInfos == null)
                    itemInfos = new ArrayList<OrderItemInfo>();
                if (itemInfos != null) {
                    for (OrderItemInfo info : itemInfos) {
                        // The entity id is the string id parsed as a long. A non-numeric id
                        // throws, and the catch below treats it as a failed load, so the page is not shown.
                        info.setEntityId(Long.valueOf(info.getId()));
                    }
                }

                showResult(itemInfos);
            } catch (Exception e) {
                // Parse failures are logged and then handled the same way as a failed request.
                LogUtils.logError("**" + e.toString());
                onLoadFailed();
            }

        }

        @Override
        public void onFailure(Object errorMessage) {
            onLoadFailed();
        }
    };

    /**
     * Apart from undoing the page, stops both spinners of the host's swipe layout, re-enables it,
     * and shows a network error toast.
     */
    private void onLoadFailed() {
        // The page bumped by loadNextPage is undone so the next attempt asks for it again.
        if (page > 1) {
            page--;
        }
        ((MerchantHome2Activity) getActivity()).getSwipeLayout().setRefreshing(false);
        ((MerchantHome2Activity) getActivity()).getSwipeLayout().setLoading(false);
        ((MerchantHome2Activity) getActivity()).getSwipeLayout().setEnabled(true);
        AppContext.showToast(R.string.error_network_get_data);
    }

    /**
     * Page 1 replaces the adapter items, and later pages append to them. An empty first page shows
     * the empty state, while an empty later page shows the end state, which turns off loading
     * more.
     */
    private void showResult(List<OrderItemInfo> itemInfos) {
        if (page == 1) {
            if (itemInfos.size() > 0) {
                adapter.setItems(itemInfos);
                listView.setAdapter(adapter);
                showContentState();
                listView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                showEmptyState();
            }
        } else {
            if (itemInfos.size() > 0) {
                adapter.addItems(itemInfos);
                listView.setAdapter(adapter);
                showContentMore();
                listView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                showEndState();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The swipe layout stays disabled through showListState until showResult or onLoadFailed
     * enables it again.
     */
    public void resetToFirstPage() {
        page = 1;
        loadData();
        showListState();
    }

    /**
     * The page is raised before the request is sent, so the callback sees the new page number.
     */
    public void loadNextPage() {
        page++;
        loadData();
        showLoadingState();
    }

    public void showEmptyState() {
        // This returns early when the views or the swipe layout are missing. Every state method
        // casts getActivity() to MerchantHome2Activity, so the fragment must be hosted there.
        if (emptyLayout == null || ((MerchantHome2Activity) getActivity()).getSwipeLayout() == null) {
            return;
        }
        emptyLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyLayout.setErrorType(3);
        hideContentState();
        // The empty text depends on the app-wide ad mode flag.
        if (AppContext.getInstance().isAdMode()) {
            emptyLayout.setTvText(R.string.error_no_ad);

        } else {
            emptyLayout.setTvText(R.string.merchant_home_tip);
        }
    }

    /**
     * Leaves only pull-from-start enabled because no further page exists, and stops both spinners.
     */
    public void showEndState() {
        ((MerchantHome2Activity) getActivity()).getSwipeLayout().setRefreshing(false);
        ((MerchantHome2Activity) getActivity()).getSwipeLayout().setEnabled(true);
        ((MerchantHome2Activity) getActivity()).getSwipeLayout().setLoading(false);
        ((MerchantHome2Activity) getActivity()).getSwipeLayout().setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
        emptyLayout.setVisibility(View.GONE);
    }

    public void showListState() {
        emptyLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        ((MerchantHome2Activity) getActivity()).getSwipeLayout().setEnabled(false);
    }

    public void showLoadingState() {
        ((MerchantHome2Activity) getActivity()).getSwipeLayout().setLoading(true);
        ((MerchantHome2Activity) getActivity()).getSwipeLayout().setEnabled(false);
    }

    /**
     * Shows the cart and the operation button, refreshes the cart badge, and allows pulling from
     * both ends for refresh and more.
     */
    public void showContentState() {
        ((MerchantHome2Activity) getActivity()).getSwipeLayout().setEnabled(true);
        ((MerchantHome2Activity) getActivity()).getSwipeLayout().setRefreshing(false);
        ((MerchantHome2Activity) getActivity()).getOperationButton().setVisibility(View.VISIBLE);
        ((MerchantHome2Activity) getActivity()).getShopCartView().setVisibility(View.VISIBLE);
        ((MerchantHome2Activity) getActivity()).refreshCartBadge();
        ((MerchantHome2Activity) getActivity()).getSwipeLayout().setMode(SwipeRefreshLayout.Mode.BOTH);
    }

    public void showContentMore() {
        ((MerchantHome2Activity) getActivity()).getSwipeLayout().setLoading(false);
        ((MerchantHome2Activity) getActivity()).getSwipeLayout().setEnabled(true);
        ((MerchantHome2Activity) getActivity()).getSwipeLayout().setMode(SwipeRefreshLayout.Mode.BOTH);
        ((MerchantHome2Activity) getActivity()).getOperationButton().setVisibility(View.VISIBLE);
        ((MerchantHome2Activity) getActivity()).getShopCartView().setVisibility(View.VISIBLE);
        ((MerchantHome2Activity) getActivity()).refreshCartBadge();
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Undoes showContentState: hides the cart and the operation button and turns off swiping
     * entirely.
     */
    public void hideContentState() {
        ((MerchantHome2Activity) getActivity()).getOperationButton().setVisibility(View.GONE);
        ((MerchantHome2Activity) getActivity()).getShopCartView().setVisibility(View.GONE);
        ((MerchantHome2Activity) getActivity()).getSwipeLayout().setEnabled(false);
        ((MerchantHome2Activity) getActivity()).getSwipeLayout().setMode(SwipeRefreshLayout.Mode.DISABLED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
