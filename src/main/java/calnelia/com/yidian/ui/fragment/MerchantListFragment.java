/*
 * Lists the merchants of one party type in a pull-to-refresh list and opens a tapped merchant's
 * home page, passing along the shared party data. Loading is set to use the network and not the
 * cache. onNoNetwork sends the request with the user's account, a location and the page number,
 * and requestData turns the JSON reply into a MerchantList. setPartyType and setPartyData must be
 * called before the list loads or a row is tapped.
 */
package calnelia.com.yidian.ui.fragment;

import android.location.Location;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.adapter.SearchGoodsAdapter;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.MerchantList;
import calnelia.com.yidian.bean.PartyData;
import calnelia.com.yidian.bean.en.PartyType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewGestureListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.LocationHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MerchantListFragment extends PullRefreshListFragment<MerchantInfo> {
    private PartyType partyType;
    private SearchGoodsAdapter searchGoodsAdapter;
    private PartyData partyData;

    @Override
    protected ListAdapter2 createAdapter() {
        searchGoodsAdapter = new SearchGoodsAdapter(getActivity());
        searchGoodsAdapter.setSearchGoodsItemClickListener(new OnViewGestureListener() {
            @Override
            public void onRightBtnClick(View view, int id, int position) {
            }

            @Override
            public void onBodyClick(View view, int id, int position) {

                // Choosing a merchant first empties the cart and the selected-merchant list held
                // by the app context.
                appContext.getCartItems().clear();
                appContext.getSelectedMerchants().clear();
                // The party type and the account both come from the tapped row.
                partyData.setPartyType(searchGoodsAdapter.getItemAt(position).getPartyType());
                // partyData is the same object PartyMerchantFragment gives every tab, so these
                // setters change it for all tabs. It must be non-null by the time a row is tapped.
                partyData.setCollectionIntoMerchant(false);
                ActivityNavigator.openMerchantHome(getActivity(), 1, searchGoodsAdapter.getItemAt(position).getAccount(), partyData);
            }

            @Override
            public void onMerchantClick(View view, int id) {
            }
        });

        return searchGoodsAdapter;
    }

    @Override
    protected ListEntity<MerchantInfo> requestData(String response) throws Exception {
        List<MerchantInfo> list = null;
        JSONObject json = new JSONObject(response);
        // Only the "merchants" array of the reply is read. If the key is missing, a JSONException
        // is thrown out of requestData.
        list = AppContext.fromJson(json.getJSONArray("merchants").toString(), new TypeToken<List<MerchantInfo>>() {});

        if (list != null) {
            for (MerchantInfo itemInfo:list) {
                // Each merchant's entity id is set from its own id.
                itemInfo.setEntityId(itemInfo.getId());
            }
        }

        // A null parse result becomes an empty list, so the returned MerchantList never holds
        // null.
        List<MerchantInfo> itemList = list == null ? new ArrayList<MerchantInfo>() : list;

        MerchantList merchants = new MerchantList();
        merchants.setList(itemList);

        return merchants;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClearData() {

    }

    @Override
    protected String getCachePrefix() {
        // Falls back to ALL and stores it, which also lets onNoNetwork, which runs only when
        // partyType is set, send its request.
        if (partyType == null) {
            partyType = PartyType.ALL;
        }
        // For example, ALL gives "search_merchant_item_list_" followed by ALL's value.
        return "search_merchant_item_list_" + partyType.getValue();
    }

    @Override
    public boolean shouldLoadNetwork() {
        return true;
    }

    @Override
    public boolean shouldUseCache(boolean forceRefresh) {
        return false;
    }

    @Override
    public void onNoNetwork() {
        if (partyType != null) {
            String currentUserId = AppContext.getInstance().getLoginAccount();


            String currentLongitude = null;
            String currentLatitude = null;
            //locate
            Location location = LocationHelper.getInstance().locateByProviders(getActivity());
            //location
            if (location != null) {
                currentLongitude = String.valueOf(location.getLongitude());
                currentLatitude = String.valueOf(location.getLatitude());
            } else {
                // Without a location fix, the saved location is read as "longitude,latitude" and
                // split at the first comma. For example, "120.15,30.28" gives longitude "120.15"
                // and latitude "30.28". A saved string with no comma makes indexOf return -1, and
                // substring then throws.
                currentLongitude = AppContext.getInstance().getSavedLocation().substring(0, AppContext.getInstance().getSavedLocation().indexOf(","));
                currentLatitude = AppContext.getInstance().getSavedLocation().substring(AppContext.getInstance().getSavedLocation().indexOf(",") + 1, AppContext.getInstance().getSavedLocation().length());
            }

            // pageNumber and requestCallback come from PullRefreshListFragment, and requestData
            // parses the reply.
            ApiRequests.queryMerchantById(AppContext.getInstance().getOrCreateUuid(), currentUserId, currentLongitude,
                    currentLatitude, pageNumber, partyType, requestCallback);
        }
    }

    public void setPartyType(PartyType partyType) {
        this.partyType = partyType;
    }

    public void setPartyData(PartyData partyData) {
        this.partyData = partyData;
    }
}
