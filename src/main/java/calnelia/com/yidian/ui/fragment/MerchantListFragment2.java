/*
 * Lists merchants for one category near the user, built on PullRefreshListFragment. The base
 * class's own network load is turned off. Requests go out from startLoadTask or onNoNetwork, which
 * first resolve coordinates and then ask for pages of 10 into requestCallback. Reply strings are
 * parsed into a MerchantList by loadFromCache through requestData, while cached objects are cast
 * back in parseCache. A tap on a row or its address opens the merchant's share home with the
 * category id.
 */
package calnelia.com.yidian.ui.fragment;

import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.adapter.NewMerchantListAdapter;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.MerchantList;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewIndexSelectListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LocationHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MerchantListFragment2 extends PullRefreshListFragment {

    private String categoryId;
    private String longitude = "";
    private String latitude = "";

    @Override
    protected ListEntity parseCache(Serializable serializable) {
        return toMerchantList(serializable);
    }

    @Override
    protected ListEntity requestData(String url) throws Exception {
        return loadFromCache(url);
    }

    @Override
    protected ListAdapter2 createAdapter() {
        NewMerchantListAdapter adapter = new NewMerchantListAdapter(getActivity());
        adapter.setOnMerchantListClickListener(new OnViewIndexSelectListener() {
            @Override
            public void onAddressClick(View view, int index) {
                // Address taps do nothing until a category id has been set by startLoadTask.
                if (!TextUtils.isEmpty(categoryId)) {
                    if (MerchantListFragment2.this.adapter.getItemAt(index) != null) {
                        final MerchantInfo merchant = (MerchantInfo) MerchantListFragment2.this.adapter.getItemAt(index);
                        if (merchant != null) {
                            ActivityNavigator.openShareMerchantHome(getActivity(), merchant, categoryId);
                        }
                    }
                }
            }
        });

        return adapter;
    }

    @Override
    protected void setupDivider() {
        listView.setDivider(null);
    }

    /**
     * The category id is part of the cache key, so each category is cached apart; category 7 gives
     * "merchant_list__7".
     */
    @Override
    protected String getCachePrefix() {
        if (categoryId != null) {
            return "merchant_list__" + categoryId;
        }

        return "merchant_list_";
    }

    /**
     * Despite its name, this parses a JSON reply with a "merchants" array. Each merchant's entity
     * id is its account parsed as a long, so a non-numeric account throws to the caller. A null
     * list becomes empty.
     */
    protected MerchantList loadFromCache(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        List<MerchantInfo> merchants = AppContext.fromJson(object.getJSONArray("merchants").toString(), new TypeToken<List<MerchantInfo>>() {
        });
        if (merchants != null) {
            for (MerchantInfo info : merchants) {
                info.setEntityId(Long.parseLong(info.getAccount()));
            }
        }
        if (merchants == null) {
            merchants = new ArrayList<MerchantInfo>();
        }
        final MerchantList list = new MerchantList();
        list.setList(merchants);

        return list;
    }

    protected MerchantList toMerchantList(Serializable serializable) {
        return (MerchantList) serializable;
    }

    /**
     * Still queries when a category is known. Without a category, it shows the login dialog and
     * closes the host activity.
     */
    @Override
    protected void onNoNetwork() {
        setupList();
        if (!TextUtils.isEmpty(categoryId)) {
            ApiRequests.queryAccountMerchant(categoryId, longitude, latitude, 10, pageNumber, requestCallback);
        } else {
            DialogHelper.showLoginDialog(getActivity());
            getActivity().finish();
        }
    }

    /**
     * Uses the current fix when one is found. Otherwise it splits the saved location at its first
     * comma, so "120.1,30.2" gives longitude "120.1" and latitude "30.2". The saved text must
     * contain a comma, or substring throws.
     */
    private void setupList() {
        final Location location = LocationHelper.getInstance().locateByProviders(getActivity());
        if (location != null) {
            longitude = String.valueOf(location.getLongitude());
            latitude = String.valueOf(location.getLatitude());
        } else {
            longitude = AppContext.getInstance().getSavedLocation()
                    .substring(0, AppContext.getInstance().getSavedLocation().indexOf(","));
            latitude = AppContext.getInstance().getSavedLocation()
                    .substring(AppContext.getInstance().getSavedLocation().indexOf(",") + 1, AppContext.getInstance().getSavedLocation().length());
        }
    }

    /**
     * An empty category id leaves the stored one unchanged and sends no request.
     */
    public void startLoadTask(String categoryId) {
        setupList();
        if (!TextUtils.isEmpty(categoryId)) {
            this.categoryId = categoryId;
            ApiRequests.queryAccountMerchant(this.categoryId, longitude, latitude, 10, pageNumber, requestCallback);
        }
    }

    /**
     * Returning false keeps the base class from loading by itself, so data comes only through the
     * explicit queries above.
     */
    @Override
    protected boolean shouldLoadNetwork() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        if (adapter.getItemAt(position) != null) {
            final MerchantInfo merchant = (MerchantInfo) adapter.getItemAt(position);
            if (merchant != null) {
                ActivityNavigator.openShareMerchantHome(getActivity(), merchant, categoryId);
            }
        }
    }

    /**
     * Evaluates to 7200 (60 × 60 × 2), in whatever unit the base class applies to its cache age.
     */
    @Override
    protected long getCacheDuration() {
        return 60 * 60 * 2;
    }
}
