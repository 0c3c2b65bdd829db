/*
 * Searches goods by keyword near the user and lists the matching merchants with their items, five
 * per page, on top of PullRefreshListFragment. searchMerchants sends ApiRequests.fuzzyQueryGoods
 * with the device location, or with the saved "longitude,latitude" text when none is found.
 * requestData parses the "merchants" array and gives each merchant an entity id. shouldLoadNetwork
 * returns false, and onNoNetwork reissues the search itself, while the adapter's listener routes
 * taps to merchant home, item detail or purchase.
 */
package calnelia.com.yidian.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.SearchGoodsItemsAdapter;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.BundleData;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.MerchantList;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.en.ItemsSourceType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewGestureListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.ui.activity.SearchMapActivity;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LocationHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MerchantSearchFragment extends PullRefreshListFragment<MerchantInfo> {

    /**
     * Last searched keyword; searchMerchants compares new input with it to skip repeated queries,
     * and empty input resets it.
     */
    private String keyword = "";
    private Dialog searchDialog;

    @Override
    public void initView(View view) {
        searchDialog = DialogHelper.createProgressDialog((Context)getActivity(), getString(R.string.searching));
        super.initView(view);
    }

    @Override
    protected ListAdapter2 createAdapter() {
        // In onRightBtnClick and onBodyClick, formIndex picks the merchant row and groupIndex the
        // item inside it, while onMerchantClick uses groupIndex as the merchant row.
        final SearchGoodsItemsAdapter searchAdapter = new SearchGoodsItemsAdapter(getActivity());
        searchAdapter.setSearchGoodsItemClickListener(new OnViewGestureListener() {

            @Override
            public void onMerchantClick(View targetView, int groupIndex) {
                ActivityNavigator.openMerchantHome(getActivity(), 1, searchAdapter.getDataItem(groupIndex).getAccount(), null);
            }

            @Override
            public void onRightBtnClick(View targetView, int groupIndex, int formIndex) {
                // Buying requires login; otherwise a login prompt is shown and nothing is built.
                if (AppContext.getInstance().isLogin()) {
                    buyGoods(groupIndex, formIndex);
                } else {
                    DialogHelper.showLoginPrompt(getActivity(), getResources().getString(R.string.error_buy_please_login_first));
                }
            }

            @Override
            public void onBodyClick(View targetView, int groupIndex, int formIndex) {
                openGoodsDetail(targetView, groupIndex, formIndex);
            }
        });
        return searchAdapter;
    }

    /**
     * Copies the chosen item into a new OrderItemInfo with source type BX, and passes the item's
     * creator account as the share argument to the detail screen.
     */
    public void openGoodsDetail(View view, int position, int formPosition) {
        MerchantInfo merchant = adapter.getDataItem(formPosition);
        OrderItemInfo item = merchant.getItems().get(position);
        MerchantData merchantData = new MerchantData();
        merchantData.setMerchantImg(merchant.getMerchantImg());
        merchantData.setMerchantName(merchant.getMerchantName());
        merchantData.setMerchantId(merchant.getId());

        OrderItemInfo orderItem = new OrderItemInfo();
        orderItem.setItemName(item.getItemName());
        orderItem.setDiscount(item.getDiscount());
        orderItem.setId(item.getId());
        orderItem.setSourceId(item.getSourceId());
        orderItem.setSourceType(ItemsSourceType.BX.getValueStr());
        orderItem.setMerchantName(merchant.getMerchantName());
        orderItem.setMerchantImg(merchant.getMerchantImg());
        orderItem.setOriginalPrice(item.getOriginalPrice());
        orderItem.setAvlibleTime(item.getAvlibleTime());
        orderItem.setItemImg(item.getItemImg());
        orderItem.setGoBack(item.getGoBack());
        orderItem.setCreateAccount(item.getCreateAccount());
        String share = item.getCreateAccount();
        ActivityNavigator.openItemDetail(getActivity(), orderItem, share, merchantData);
    }

    /**
     * Wraps the single chosen item in a one-element order list and opens the quantity screen, with
     * the merchant id as a string in the bundle's data.
     */
    public void buyGoods(int position, int formPosition) {
        MerchantInfo merchant = adapter.getDataItem(formPosition);
        OrderItemInfo item = merchant.getItems().get(position);
        OrderItem orderItem = new OrderItem();
        orderItem.setId(item.getId());
        orderItem.setDiscountValue(item.getDiscount());
        orderItem.setRatioValue(item.getGoBack());
        orderItem.setAvlibleTime(item.getAvlibleTime());
        orderItem.setGoodsImg(item.getItemImg());
        orderItem.setGoodsName(item.getItemName());
        orderItem.setGoodsOriginal(item.getOriginalPrice());
        orderItem.setMerchantId(item.getMerchantId());
        orderItem.setSourceId(item.getSourceId());
        orderItem.setSourceType(ItemsSourceType.BX.getValueStr());
        orderItem.setCreateAccount(item.getCreateAccount());
        orderItem.setMerchantImg(adapter.getDataItem(formPosition).getMerchantImg());
        orderItem.setMerchantName(adapter.getDataItem(formPosition).getMerchantName());
        orderItem.setPosition(item.getPosition());
        orderItem.setParentPosition(item.getParentPosition());
        BundleData data = new BundleData();
        ArrayList<OrderItem> orders = new ArrayList<OrderItem>();
        orders.add(orderItem);
        data.setMapList(orders);
        data.setData(adapter.getDataItem(formPosition).getId()+"");
        ActivityNavigator.openSetGoodsNumberExist2(getActivity(), data);
    }

    @Override
    protected String getCachePrefix() {
        // Logged-in users get a cache prefix that includes their account, so cached results are
        // kept apart per account; logged-out use falls back to one shared prefix.
        return appContext.getLoginUser() != null ? "search_good_list__" + appContext.getLoginAccount() : "search_good_list_";
    }

    @Override
    protected ListEntity parseCache(Serializable serializable) {
        return toMerchantList(serializable);
    }

    /**
     * A null parse result becomes an empty list, so the base class always receives a list.
     */
    @Override
    protected ListEntity<MerchantInfo> requestData(String data) throws Exception {
        JSONObject json = new JSONObject(data);
        List<MerchantInfo> merchants = AppContext.fromJson(json.getJSONArray("merchants").toString(), new TypeToken<List<MerchantInfo>>() {});
        if (merchants == null) {
            merchants = new ArrayList<MerchantInfo>();
        }
        if (merchants != null) {
            for (MerchantInfo merchant : merchants) {
                // 用商品 id 之和加商户 id 作为列表项标识
                long itemIdSum = 0;
                // For example, items with ids "3" and "7" under merchant 100 give 3 + 7 + 100 =
                // 110; Long.valueOf throws on a non-numeric item id, and that propagates out of
                // requestData.
                for (OrderItemInfo item : merchant.getItems()) {
                    itemIdSum += Long.valueOf(item.getId());
                }
                merchant.setEntityId(itemIdSum + merchant.getId());
            }
        }
        MerchantList merchantList = new MerchantList();
        merchantList.setList(merchants);
        return merchantList;
    }

    @Override
    protected int getPageSize() {
        // Five merchants per page.
        return 5;
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        searchDialog.dismiss();
    }

    protected MerchantList toMerchantList(Serializable serializable) {
        return (MerchantList)serializable;
    }

    @Override
    protected boolean shouldLoadNetwork() {
        return false;
    }

    @Override
    protected void onNoNetwork() {
        // Page 1 takes its keyword from the host SearchMapActivity's initSwipeBack, while later
        // pages reuse the stored keyword; both pass ignoreRequestDelay so pageNumber is left as it
        // is.
        if (pageNumber == 1) {
            searchMerchants(((SearchMapActivity) getActivity()).initSwipeBack(), true, false);
        } else {
            searchMerchants(keyword, true, false);
        }
    }

    @Override
    public void onRequestComplete() {
        searchDialog.dismiss();
    }

    /**
     * Empty input clears the keyword, hides the empty layout, stops refreshing and sends nothing.
     * A repeated keyword is skipped unless ignoreRequestDelay or appendData is set, and only when
     * ignoreRequestDelay is false is a new search started at page 1 with the progress dialog
     * shown.
     */
    public void searchMerchants(final String keyword, boolean ignoreRequestDelay, boolean appendData) {
        if (keyword == null || keyword.length() == 0) {
            this.keyword = "";
            emptyLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        if (!keyword.equals(this.keyword) || ignoreRequestDelay || appendData) {
            this.keyword = keyword;
            if (!ignoreRequestDelay) {
                pageNumber = 1;
                searchDialog.show();
            }
            String userId = AppContext.getInstance().getLoginAccount();
            Location location = LocationHelper.getInstance().locateByProviders(getActivity());
            if (location != null) {
                String longitude = String.valueOf(location.getLongitude());
                String latitude = String.valueOf(location.getLatitude());
                ApiRequests.fuzzyQueryGoods(AppContext.getInstance().getOrCreateUuid(), userId, this.keyword, longitude, latitude, pageNumber, requestCallback);
            } else {
                // 无定位时使用保存的 "经度,纬度"
                String longitude = AppContext.getInstance().getSavedLocation().substring(0, AppContext.getInstance().getSavedLocation().indexOf(","));
                // The saved text is split at its first comma, so "120.1,30.2" gives longitude
                // "120.1" and latitude "30.2".
                String latitude = AppContext.getInstance().getSavedLocation().substring(AppContext.getInstance().getSavedLocation().indexOf(",") + 1, AppContext.getInstance().getSavedLocation().length());
                ApiRequests.fuzzyQueryGoods(AppContext.getInstance().getOrCreateUuid(), userId, this.keyword, longitude, latitude, pageNumber, requestCallback);
            }
        }
    }
}
