/*
 * Shows a party's goods in a pull-to-refresh picture list and opens an item's detail page on tap.
 * loadFromCache only stores the party id. onNoNetwork then requests that party's items page by
 * page. requestData turns the reply into an OrdersItemInfoList, which is also the type parseCache
 * expects back from the cache. Cache entries are keyed by the logged-in account, and taps do
 * nothing until setMerchant has been called.
 */
package calnelia.com.yidian.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.adapter.GoodPicInfoAdapter;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.ConsumeInfo;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.OrdersItemInfoList;
import calnelia.com.yidian.bean.en.ItemsSourceType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnConsumeListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.util.ActivityNavigator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PartyGoodsListFragment extends PullRefreshListFragment<OrderItemInfo> {
    private GoodPicInfoAdapter goodPicAdapter;
    private String partyId;
    private MerchantInfo merchant;

    @Override
    protected ListAdapter2 createAdapter() {
        return setupList();
    }

    @Override
    protected ListEntity parseCache(Serializable serializable) {
        // Cached data must be an OrdersItemInfoList, the type requestData produces; anything else
        // throws ClassCastException.
        return castToOrdersList(serializable);
    }

    protected GoodPicInfoAdapter setupList() {
        goodPicAdapter = new GoodPicInfoAdapter(getActivity());
        bindItemListener();
        return goodPicAdapter;
    }

    private void bindItemListener() {
        goodPicAdapter.setGoodDetailListener(new OnConsumeListener() {
            @Override
            public void onConsumeInfoAction(ConsumeInfo consume, View v, boolean isChecked) {

            }

            @Override
            public void onConsumeToggle(View v, boolean isChecked, int index, int position) {

            }

            @Override
            public void onGoodsClick(View v, int index, int position) {
                // Does nothing until setMerchant has supplied a merchant. The merchant's image,
                // name and id go to the detail page.
                if (merchant != null && adapter.getDataList().get(position) != null) {
                    OrderItemInfo item = adapter.getDataList().get(position);
                    // Sets the BX source type on the list's own item object before opening its
                    // details. The item creator's account is passed as the user id.
                    item.setSourceType(ItemsSourceType.BX.getValueStr());
                    String userId = item.getCreateAccount();

                    MerchantData merchantData = new MerchantData();
                    merchantData.setMerchantImg(merchant.getMerchantImg());
                    merchantData.setMerchantName(merchant.getMerchantName());
                    merchantData.setMerchantId(merchant.getId());
                    ActivityNavigator.openItemDetail(getActivity(), item, userId, merchantData);
                }
            }
        });
    }

    @Override
    protected String getCachePrefix() {
        if (appContext.getLoginUser() != null) {
            // When logged in as account A, the prefix is "party_goods_show_more_list__" followed
            // by A. When logged out, it is the shorter prefix ending in a single underscore.
            return "party_goods_show_more_list__" + appContext.getLoginAccount();
        } else {
            return "party_goods_show_more_list_";
        }
    }

    @Override
    protected ListEntity<OrderItemInfo> requestData(String response) throws Exception {
        List<OrderItemInfo> list = null;
        JSONObject json = new JSONObject(response);
        list = AppContext.fromJson(json.getJSONArray("items").toString(),
                new TypeToken<List<OrderItemInfo>>() {
                });

        if (list != null) {
            for (OrderItemInfo itemInfo : list) {
                // Item ids arrive as strings and are parsed to long. A non-numeric id throws
                // NumberFormatException out of requestData.
                itemInfo.setEntityId(Long.parseLong(itemInfo.getId()));
            }
        }

        // A null parse result becomes an empty list.
        List<OrderItemInfo> itemList = list == null ? new ArrayList<OrderItemInfo>() : list;

        OrdersItemInfoList orders = new OrdersItemInfoList();
        orders.setList(itemList);

        return orders;
    }
    protected OrdersItemInfoList castToOrdersList(Serializable cacheData) {
        return (OrdersItemInfoList) cacheData;
    }

    @Override
    protected void onNoNetwork() {
        // With no party id set, no request is made.
        if (!TextUtils.isEmpty(partyId)) {
            ApiRequests.getMerchantItemByParty(this.partyId, this.pageNumber, this.requestCallback);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    protected long getCacheDuration() {
        return 2*3600;
    }

    @Override
    protected boolean shouldLoadNetwork() {
        return false;
    }

    public void loadFromCache(String partyId) {
        // Only records the party id used later by onNoNetwork; it starts no load itself.
        this.partyId = partyId;
    }

    public void setMerchant(MerchantInfo merchant) {
        this.merchant = merchant;
    }

}
