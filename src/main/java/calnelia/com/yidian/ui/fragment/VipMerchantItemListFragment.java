/*
 * Lists one merchant's items for a member through the pull-refresh list base class, and keeps
 * AppContext's app-wide checked set in step with each row's check box. onNoNetwork reads the
 * merchant from the "merchant_id" argument and requests a page by pageNumber into requestCallback.
 * requestData turns a JSON string holding an "items" array into an OrdersItemInfoList. Body clicks
 * open the item detail, image clicks open the image browser, and onResume clears the checks on
 * items that AppContext lists for unchecking.
 */
package calnelia.com.yidian.ui.fragment;

import android.view.View;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.ShopItemAdapter;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.OrdersItemInfoList;
import calnelia.com.yidian.bean.en.ItemsSourceType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewPositionPairListener;
import calnelia.com.yidian.listener.OnViewRangeListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.ui.widget.GoodPicInfoItem;
import calnelia.com.yidian.util.ActivityNavigator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VipMerchantItemListFragment extends PullRefreshListFragment<OrderItemInfo> {
    private ShopItemAdapter shopItemAdapter;

    @Override
    protected ListAdapter2 createAdapter() {
        return setupList();
    }

    @Override
    protected ListEntity parseCache(Serializable serializable) {
        return castCache(serializable);
    }


    @Override
    protected ListEntity requestData(String cacheKey) throws Exception {
        return loadFromCache(cacheKey);
    }
    private MerchantData merchantData;

    /**
     * initListeners must run before the two setters; otherwise null listeners would be handed to
     * the adapter.
     */
    protected ShopItemAdapter setupList() {
        shopItemAdapter = new ShopItemAdapter(getActivity());
        initListeners();
        shopItemAdapter.setBodyClickListener(itemActionListener);
        shopItemAdapter.setCheckBoxListener(itemCheckListener);

        return shopItemAdapter;
    }

    private OnViewPositionPairListener itemCheckListener;
    private OnViewRangeListener itemActionListener;

    private void initListeners() {
        // On a check, the row position and the second callback argument are stored on the item
        // before it joins the checked set. onResume later uses the stored row position to find the
        // row to uncheck. Unchecking removes the item from the set.
        itemCheckListener = new OnViewPositionPairListener() {
            @Override
            public void onCheckBoxClick(View v, int percentMoved, int position) {

                GoodPicInfoItem picInfoItem = (GoodPicInfoItem) v;
                OrderItemInfo item = shopItemAdapter.getDataList().get(position);
                if (picInfoItem.getvCheckBox_left().isChecked()) {
                    shopItemAdapter.getDataList().get(position).setIsChecked(true);

                    item.setParentPosition(position);
                    item.setPosition(percentMoved);
                    appContext.addCheckedItem(item);

                } else {
                    shopItemAdapter.getDataList().get(position).setIsChecked(false);

                    appContext.removeCheckedItem(item);
                }

            }

        };
        itemActionListener = new OnViewRangeListener() {
            @Override
            public void onBodyClick(View v, int percentScrolled, int position) {
                OrderItemInfo itemInfo = shopItemAdapter.getDataList().get(position);
                // Every item opened from here is marked with source type BX, and the logged-in
                // account and the current merchant data are passed along with it.
                itemInfo.setSourceType(ItemsSourceType.BX.getValueStr());
                if (itemInfo != null) {
                    ActivityNavigator.openItemDetail(getActivity(), itemInfo, AppContext.getInstance().getLoginAccount(), merchantData);
                }
            }

            @Override
            public void onImgClick(View v, int percentLeft, int position) {
                // An image click opens the image browser on the item's single image.
                OrderItemInfo goodsOrderPicInfo = shopItemAdapter.getDataList().get(position);
                String[] imgs = new String[]{
                        goodsOrderPicInfo.getItemImg()
                };
                ActivityNavigator.openImageBrowser(getActivity(), 1, imgs);
            }
        };
    }

    @Override
    protected String getCachePrefix() {
       // When a user is logged in the key is per account; for example, account a1 gives
       // "vip_merchant_item_list__a1". Without a login a single shared prefix is used.
       return appContext.getLoginUser() != null ? "vip_merchant_item_list__"+appContext.getLoginUser().getAccount():"vip_merchant_item_list_";
    }

    @Override
    protected boolean shouldLoadNetwork() {
        return false;
    }

    /**
     * The string argument is parsed as JSON. A missing "items" array or a non-numeric item id
     * throws to the caller. A null parse result becomes an empty list, so the returned entity
     * never holds a null list.
     */
    protected OrdersItemInfoList loadFromCache(String key) throws Exception {
        JSONObject resJson = new JSONObject(key);

        List<OrderItemInfo> tmpDataList = AppContext.fromJson(resJson.getJSONArray("items").toString(), new TypeToken<List<OrderItemInfo>>() {
        });
        if (tmpDataList != null) {
            for (OrderItemInfo item : tmpDataList) {
                item.setEntityId(Long.valueOf(item.getId()));
            }
        }
        List<OrderItemInfo> list = tmpDataList == null ? new ArrayList<OrderItemInfo>() : tmpDataList;
        OrdersItemInfoList total = new OrdersItemInfoList();
        total.setList(list);
        return total;
    }

    /**
     * Throws ClassCastException if the cached object is not an OrdersItemInfoList.
     */
    protected OrdersItemInfoList castCache(Serializable serializable) {
        return (OrdersItemInfoList) serializable;
    }

    @Override
    protected void onNoNetwork() {
        // A merchant id of 0, whether from missing merchant data or from data without an id, skips
        // the request and shows the key error toast instead.
        long merchantId = 0;
        merchantData = (MerchantData) getArguments().getSerializable("merchant_id");
        if (merchantData != null) {
            merchantId = merchantData.getMerchantId();
        }
        if (merchantId != 0) {
            ApiRequests.vipGetMerchantItemList(pageNumber, appContext.getLoginAccount(), merchantId, requestCallback);
        } else
            AppContext.showToast(R.string.serch_merchant_key_error);
    }

    @Override
    protected void showData(List<OrderItemInfo> merchantList) {
        super.showData(merchantList);
    }

    /**
     * 刷新时清空已选中的数据
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        // The whole app-wide checked set is cleared, not only the entries from this merchant.
        appContext.getCheckedItems().clear();
    }


    @Override
    protected long getCacheDuration() {
        return 7200L;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each item listed for unchecking carries the row position stored when it was checked, and
        // that row is unchecked. The list is redrawn once and the pending list is cleared so it is
        // not applied again.
        if (appContext.getItemsToUncheck().size() > 0) {
            for (OrderItemInfo item : appContext.getItemsToUncheck()) {
                OrderItemInfo adapterItem = shopItemAdapter.getDataList().get(item.getParentPosition());
                adapterItem.setIsChecked(false);
            }
            shopItemAdapter.notifyDataSetChanged();
            appContext.getItemsToUncheck().clear();
        }
    }
}
