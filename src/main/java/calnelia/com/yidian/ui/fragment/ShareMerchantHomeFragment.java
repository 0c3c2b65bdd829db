/*
 * Shows a shared merchant's items one page at a time and lets the user add them to or remove them
 * from the app-wide cart held in AppContext. bindViews reads the merchant and account from the
 * arguments and sends the first request. refresh and loadNextPage set pageNum and call
 * requestData, and listCallback parses the reply, drops repeats and fills the adapter or shows the
 * empty state. Quantity changes from the adapter go through addHandler and removeHandler. The
 * fragment must sit in a ShareMerchantHomeActivity, whose swipe layout, error layout and buttons
 * it drives directly.
 */
package calnelia.com.yidian.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.GoodsOrderPicAdapter;
import calnelia.com.yidian.base.BaseFragment;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.en.ItemsSourceType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewScrollListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.activity.ShareMerchantHomeActivity;
import calnelia.com.yidian.ui.widget.NoVerScrollListView;
import calnelia.com.yidian.ui.widget.NumberOrderView;
import calnelia.com.yidian.ui.widget.ShareMerchantItemView;
import calnelia.com.yidian.ui.widget.SwipeLoad.SwipeRefreshLayout;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareMerchantHomeFragment extends BaseFragment {
    NoVerScrollListView listView;
    private ShareMerchantItemView merchantItemView;
    private LinearLayout infoBar;
    /**
     * Page being shown or requested, starting at 1. Page 1 replaces the adapter's items, any later
     * page appends to them, and a failed load steps the page back by one.
     */
    private int pageNum = 1;
    public BaseRequest listCallback = new BaseRequest() {
        @Override
        public void onSuccess(String response) {
            try {
                JSONObject resJson = new JSONObject(response);

                // If the "items" array is missing, the exception is logged and the list stays as
                // it was.
                List<OrderItemInfo> tmpMerchant = AppContext.fromJson(resJson.getJSONArray("items").toString(), new TypeToken<List<OrderItemInfo>>() {
                });
                // A null parse result is treated as an empty page, which leads to the empty state
                // on page 1 or to refresh-only mode on later pages.
                if (tmpMerchant == null)
                    tmpMerchant = new ArrayList<OrderItemInfo>();
                if (tmpMerchant != null) {
                    for (OrderItemInfo item : tmpMerchant) {
                        // The entity id is parsed from the string id. A non-numeric id throws
                        // NumberFormatException, which the catch below handles as a failed load.
                        item.setEntityId(Long.valueOf(item.getId()));
                    }
                    // Repeats within this page are dropped first. For example, ids [5, 7, 5]
                    // become [5, 7].
                    removeDuplicates(tmpMerchant);
                }
                // On later pages, items already in the adapter are removed too, so appending does
                // not show them twice. Page 1 replaces the whole list and needs no such check.
                if (pageNum != 1)
                    filterExisting(tmpMerchant);
                updateList(tmpMerchant);
            } catch (Exception e) {
                LogUtils.logError("**" + e.toString());
                onLoadFailed();
            }
        }

        @Override
        public void onFailure(Object response) {
            onLoadFailed();
        }
    };

    /**
     * On page 1, a non-empty result replaces the adapter items and allows pulling in both
     * directions, while an empty page 1 shows the empty state. On later pages, a non-empty result
     * is appended, and an empty one stops loading and leaves only pull-from-start refresh.
     */
    private void updateList(List<OrderItemInfo> resultList) {
        if (pageNum == 1) {
            if (resultList.size() > 0) {
                adapter.setItems(resultList);
                listView.setAdapter(adapter);
                showLoadedBoth();
                listView.setVisibility(View.VISIBLE);
                infoBar.setVisibility(View.VISIBLE);
                ((ShareMerchantHomeActivity) getActivity()).getErrorLayout().setVisibility(View.GONE);
            } else {
                showEmptyState();
            }
        } else {
            if (resultList.size() > 0) {
                adapter.appendItems(resultList);
                listView.setAdapter(adapter);
                showLoadedMore();
                listView.setVisibility(View.VISIBLE);
                infoBar.setVisibility(View.VISIBLE);
                ((ShareMerchantHomeActivity) getActivity()).getErrorLayout().setVisibility(View.GONE);
            } else
                enableRefreshOnly();
        }
    }

    /**
     * Undoes the page step made by loadNextPage so the next attempt asks for the same page again.
     * For example, a failed page 3 sets pageNum back to 2, while page 1 is left as is. Then it
     * stops both spinners and re-enables the swipe layout.
     */
    private void onLoadFailed() {
        if (pageNum > 1)
            pageNum--;
        ((ShareMerchantHomeActivity) getActivity()).getSwipeLayout().setRefreshing(false);
        ((ShareMerchantHomeActivity) getActivity()).getSwipeLayout().setLoading(false);
        ((ShareMerchantHomeActivity) getActivity()).getSwipeLayout().setEnabled(true);
    }

    private MerchantInfo merchantInfo;
    private GoodsOrderPicAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_share_merchant_home;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        listView = (NoVerScrollListView) view.findViewById(R.id.share_merchant_home_list_view);
        merchantItemView = (ShareMerchantItemView) view.findViewById(R.id.share_merchant_item_view);
        infoBar = (LinearLayout) view.findViewById(R.id.share_merchant_home_info_bar);
        adapter = new GoodsOrderPicAdapter(getActivity());

        merchantItemView.setEnabled(false);
        merchantItemView.setLineVisible(false);
        listView.setEnabled(false);
        listView.setClickable(false);

        // setItemListeners uses the adapter created just above, so it must stay after that line.
        setItemListeners();
        // Without arguments no merchant is set and no request is made. When arguments exist they
        // must carry a merchant info, since its id is read directly.
        if (getArguments() != null) {
            merchantInfo = (MerchantInfo) getArguments().getSerializable("key_merchant_info");
            personAccount = getArguments().getString("key_person_account");
            merchantItemView.setData(merchantInfo);
            // merchantId is kept as a string: requestData checks it for emptiness, and addHandler
            // parses it back to a long.
            merchantId = String.valueOf(merchantInfo.getId());
            requestData();
        }
        setLayoutClickListener();
    }

    private void setLayoutClickListener() {
        ((ShareMerchantHomeActivity) getActivity()).getErrorLayout().setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A network type code of 0 skips the retry. The list and info bar are hidden
                // instead, and the error layout is shown with error type 1.
                if (DeviceUtils.getNetworkTypeCode() != 0) {
                    pageNum = 1;
                    requestData();
                } else {
                    AppContext.showToast(R.string.error_network_get_data);
                   ((ShareMerchantHomeActivity) getActivity()).getErrorLayout().setVisibility(View.VISIBLE);
                    infoBar.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    ((ShareMerchantHomeActivity) getActivity()).getErrorLayout().setErrorType(1);
                }
            }
        });
    }

    /**
     * Restarts from page 1. showContent runs after the request is sent, so the content views are
     * visible and the swipe layout is disabled while the reply is pending.
     */
    public void refresh() {
        pageNum = 1;
        requestData();
        showContent();
    }


    /**
     * pageNum is advanced before the request so that it names the page being asked for.
     * onLoadFailed steps it back if that page fails.
     */
    public void loadNextPage() {
        pageNum++;
        requestData();
        showLoading();
    }

    private String merchantId;
    private String personAccount;
    /**
     * Handles one quantity increase for the adapter item at the position carried in msg.what. The
     * count is capped at 99: 5 becomes 6, and 99 stays 99. The source type is BX when the shared
     * account is the logged-in account and FX otherwise. An item already in the cart has its count
     * copied onto the cart entry with the same id. A new item joins the cart only while the cart
     * holds other than 9 entries; at 9, its count is reset to 0 and a limit toast is shown.
     */
    private Handler addHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int position = msg.what;
            OrderItemInfo itemInfo = adapter.getItems().get(position);
            itemInfo.setItemNum(itemInfo.getItemNum() < 99 ? (itemInfo.getItemNum() + 1) : itemInfo.getItemNum());
            itemInfo.setMerchantId(Long.valueOf(merchantId));
            if (TextUtils.equals(personAccount, appContext.getLoginAccount())) {
                itemInfo.setSourceType(ItemsSourceType.BX.getValueStr());
            } else {
                itemInfo.setSourceType(ItemsSourceType.FX.getValueStr());
            }
            // contains relies on OrderItemInfo.equals, while the loop below matches cart entries
            // by id and notifies the activity for each match.
            if (appContext.getCartItems().contains(itemInfo)) {
                for (int i = 0; i < appContext.getCartItems().size(); i++) {
                    if (TextUtils.equals(itemInfo.getId(), appContext.getCartItems().get(i).getId())) {
                        (appContext.getCartItems().get(i)).setItemNum(itemInfo.getItemNum());
                        ((ShareMerchantHomeActivity) getActivity()).addItem(itemInfo);
                    }
                }
            } else {
                if (appContext.getCartItems().size() == 9) {
                    (adapter.getItems().get(position)).setItemNum(0);
                    AppContext.showToast(R.string.input_merchant_max_count_tip);
                } else {
                    appContext.getCartItems().add(itemInfo);
                    ((ShareMerchantHomeActivity) getActivity()).addItem(itemInfo);
                }
            }
        }
    };

    /**
     * Handles one quantity decrease for the adapter item at msg.what, and the count stops at 0: 1
     * becomes 0, and 0 stays 0. A cart entry with the same id takes the new count, or is removed
     * from the cart once the count reaches 0. The activity's removeItem is called in every case,
     * even when the item was not in the cart.
     */
    private Handler removeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int position = msg.what;
            OrderItemInfo itemInfo = adapter.getItems().get(position);
            itemInfo.setItemNum(itemInfo.getItemNum() > 0 ? (itemInfo.getItemNum() - 1) : itemInfo.getItemNum());
            if (TextUtils.equals(personAccount, appContext.getLoginAccount())) {
                itemInfo.setSourceType(ItemsSourceType.BX.getValueStr());
            } else {
                itemInfo.setSourceType(ItemsSourceType.FX.getValueStr());
            }
            if (appContext.getCartItems().contains(itemInfo)) {
                for (int i = 0; i < appContext.getCartItems().size(); i++) {
                    if (TextUtils.equals(itemInfo.getId(), appContext.getCartItems().get(i).getId())) {
                        if (itemInfo.getItemNum() > 0) {
                            appContext.getCartItems().get(i).setItemNum(itemInfo.getItemNum());
                        } else
                            appContext.getCartItems().remove(itemInfo);
                    }
                }
            }
            ((ShareMerchantHomeActivity) getActivity()).removeItem(itemInfo);
        }
    };

    public void setItemListeners() {
        // Decreases and increases of the number view are both posted to the handlers by adapter
        // position.
        adapter.setNumberGetDataListener(new OnViewScrollListener() {
            @Override
            public void onNumberDecreased(View v, int percentScrolled, final int position) {
                removeHandler.sendEmptyMessage(position);
            }

            @Override
            public void onNumberIncreased(View v, int percentLeft, final int position) {
                // When the cart holds 9 entries and this item is not among them, the number view
                // is reset to 0 at once. addHandler then also zeroes the adapter item and shows
                // the limit toast.
                if (appContext.getCartItems().size() == 9) {
                    OrderItemInfo orderItemInfo = adapter.getItems().get(position);
                    if (!appContext.getCartItems().contains(orderItemInfo)) {
                        ((NumberOrderView) v).setNumber(0);
                    }
                }
                // The increase is always posted, even with a full cart; addHandler decides whether
                // the item joins the cart.
                addHandler.sendEmptyMessage(position);
            }
        });
    }

    /**
     * With a merchant id, the page in pageNum is fetched and the reply goes to listCallback.
     * Without one, the list and info bar are hidden and the error layout shows error type 6 with
     * the merchant home tip.
     */
    public void requestData() {
        if (!TextUtils.isEmpty(merchantId)) {
            ApiRequests.getMerchantItemByShare(personAccount, merchantId, pageNum, listCallback);
        } else {
            ((ShareMerchantHomeActivity) getActivity()).getErrorLayout().setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            infoBar.setVisibility(View.GONE);
            ((ShareMerchantHomeActivity) getActivity()).getErrorLayout().setErrorType(6);
            ((ShareMerchantHomeActivity) getActivity()).getErrorLayout().setTvText(R.string.merchant_home_tip);
        }
    }

    /**
     * 同步Adapter中item的数量
     */
    public void syncItemNums() {
        // Each adapter item found in the cart takes the count of the cart entry with the same id,
        // and every other adapter item is set to 0. The list is then redrawn once.
        for (int i = 0; i < adapter.getItems().size(); i++) {
            if (appContext.getCartItems().contains(adapter.getItems().get(i))) {
                for (OrderItemInfo item : appContext.getCartItems()) {
                    if (TextUtils.equals(item.getId(), adapter.getItems().get(i).getId())) {
                        adapter.getItems().get(i).setItemNum(item.getItemNum());
                    }
                }
            } else {
                adapter.getItems().get(i).setItemNum(0);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets every adapter item's count to 0 without touching the cart, so the adapter and the cart
     * can differ until syncItemNums runs.
     */
    public void resetItemNums() {
        for (int i = 0; i < adapter.getItems().size(); i++) {
            adapter.getItems().get(i).setItemNum(0);
        }
        adapter.notifyDataSetChanged();
    }

    public void showEmptyState() {
        // Does nothing unless the activity provides both an error layout and a swipe layout.
        // Otherwise it hides the list and info bar, shows error type 3 with the no-ad or merchant
        // tip text depending on ad mode, and disables refresh.
        if (((ShareMerchantHomeActivity) getActivity()).getErrorLayout() != null && ((ShareMerchantHomeActivity) getActivity()).getSwipeLayout() != null) {
            ((ShareMerchantHomeActivity) getActivity()).getErrorLayout().setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            infoBar.setVisibility(View.GONE);
            ((ShareMerchantHomeActivity) getActivity()).getErrorLayout().setErrorType(3);
            disableRefresh();
            if (AppContext.getInstance().isAdMode()) {
                ((ShareMerchantHomeActivity) getActivity()).getErrorLayout().setTvText(R.string.error_no_ad);
            } else {
                ((ShareMerchantHomeActivity) getActivity()).getErrorLayout().setTvText(R.string.merchant_home_tip);
            }
        }
    }

    /**
     * Hides the operation and cart buttons and turns the swipe layout off twice over, by
     * setEnabled(false) and by the DISABLED mode.
     */
    public void disableRefresh() {
        ((ShareMerchantHomeActivity) getActivity()).getOperationButton().setVisibility(View.GONE);
        ((ShareMerchantHomeActivity) getActivity()).getShopCartButton().setVisibility(View.GONE);
        ((ShareMerchantHomeActivity) getActivity()).getSwipeLayout().setEnabled(false);
        ((ShareMerchantHomeActivity) getActivity()).getSwipeLayout().setMode(SwipeRefreshLayout.Mode.DISABLED);
    }

    /**
     * Runs when a later page comes back empty. It stops both spinners, keeps the swipe layout
     * enabled but limited to pull-from-start, and hides the error layout.
     */
    public void enableRefreshOnly() {
        ((ShareMerchantHomeActivity) getActivity()).getSwipeLayout().setRefreshing(false);
        ((ShareMerchantHomeActivity) getActivity()).getSwipeLayout().setEnabled(true);
        ((ShareMerchantHomeActivity) getActivity()).getSwipeLayout().setLoading(false);
        ((ShareMerchantHomeActivity) getActivity()).getSwipeLayout().setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
        ((ShareMerchantHomeActivity) getActivity()).getErrorLayout().setVisibility(View.GONE);
    }

    public void showContent() {

        ((ShareMerchantHomeActivity) getActivity()).getErrorLayout().setVisibility(View.GONE);
        infoBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);

        ((ShareMerchantHomeActivity) getActivity()).getSwipeLayout().setEnabled(false);
    }

    /**
     * Turns on the loading indicator and disables the swipe layout. showLoadedMore,
     * enableRefreshOnly or onLoadFailed later enables it again.
     */
    public void showLoading() {
        ((ShareMerchantHomeActivity) getActivity()).getSwipeLayout().setLoading(true);
        ((ShareMerchantHomeActivity) getActivity()).getSwipeLayout().setEnabled(false);
    }

    /**
     * Runs after a filled first page. It re-enables pulling in both directions, shows the
     * operation and cart buttons, and refreshes the activity's cart count.
     */
    public void showLoadedBoth() {
        ((ShareMerchantHomeActivity) getActivity()).getSwipeLayout().setEnabled(true);
        ((ShareMerchantHomeActivity) getActivity()).getSwipeLayout().setRefreshing(false);
        ((ShareMerchantHomeActivity) getActivity()).getOperationButton().setVisibility(View.VISIBLE);
        ((ShareMerchantHomeActivity) getActivity()).getShopCartButton().setVisibility(View.VISIBLE);
        ((ShareMerchantHomeActivity) getActivity()).refreshCartCount();
        ((ShareMerchantHomeActivity) getActivity()).getSwipeLayout().setMode(SwipeRefreshLayout.Mode.BOTH);
    }

    public void showLoadedMore() {
        ((ShareMerchantHomeActivity) getActivity()).getSwipeLayout().setLoading(false);
        ((ShareMerchantHomeActivity) getActivity()).getSwipeLayout().setEnabled(true);
        ((ShareMerchantHomeActivity) getActivity()).getSwipeLayout().setMode(SwipeRefreshLayout.Mode.BOTH);
        ((ShareMerchantHomeActivity) getActivity()).getOperationButton().setVisibility(View.VISIBLE);
        ((ShareMerchantHomeActivity) getActivity()).getShopCartButton().setVisibility(View.VISIBLE);
        ((ShareMerchantHomeActivity) getActivity()).refreshCartCount();
        ((ShareMerchantHomeActivity) getActivity()).getErrorLayout().setVisibility(View.GONE);
    }

    /**
     * Removes from newList, in place, each item whose id matches an item already in the adapter.
     * For example, adapter ids [1, 2] and new ids [2, 3] leave [3]. Index i is stepped back after
     * a removal so that the item shifted into slot i is checked next.
     */
    public void filterExisting(List<OrderItemInfo> newList) {
        for (int i = 0; i < newList.size(); i++) {
            OrderItemInfo newItem = newList.get(i);
            for (int j = 0; j < adapter.getItems().size(); j++) {
                OrderItemInfo existItem = adapter.getItems().get(j);
                if (TextUtils.equals(newItem.getId(), existItem.getId())) {
                    newList.remove(newItem);
                    i--;
                }
            }
        }
    }

    /**
     * Keeps the first item for each id and removes later ones. j is stepped back after a removal
     * so that the item shifted into slot j is not skipped.
     */
    private void removeDuplicates(List<OrderItemInfo> newList) {
        for (int i = 0; i < newList.size(); i++) {
            OrderItemInfo newItem = newList.get(i);
            for (int j = i + 1; j < newList.size(); j++) {
                OrderItemInfo existItem = newList.get(j);
                if (TextUtils.equals(newItem.getId(), existItem.getId())) {
                    newList.remove(existItem);
                    j--;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
