/*
 * Shows the member's merchants through the pull-refresh list base class and opens a merchant's
 * item list on tap. onNoNetwork requests a page by pageNumber, account and city id into
 * requestCallback, or shows the login dialog and closes the activity when no user is logged in.
 * requestData turns a JSON string holding a "merchants" array into a MerchantList.
 */
package calnelia.com.yidian.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.adapter.MerchantItemAdapter;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.MerchantList;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 会员的商家列表
 */
public class VipMerchantListFragment extends PullRefreshListFragment<MerchantInfo> {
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

    protected MerchantItemAdapter setupList() {
        return new MerchantItemAdapter(getActivity());
    }

    @Override
    protected void setupDivider() {
        listView.setDivider(null);
    }

    @Override
    protected String getCachePrefix() {
        // When a user is logged in, the login account is appended to the key, e.g.
        // "vip_merchant_list__a1". Otherwise a shared prefix is used.
        return appContext.getLoginUser() != null ? "vip_merchant_list__" + appContext.getLoginAccount() : "vip_merchant_list_";
    }

    /**
     * Entity ids are parsed from each merchant's account string, so a non-numeric account throws
     * NumberFormatException to the caller. A null parse result becomes an empty list.
     */
    protected MerchantList loadFromCache(String key) throws Exception {
        JSONObject resJson = new JSONObject(key);
        List<MerchantInfo> tmpDataList = AppContext.fromJson(resJson.getJSONArray("merchants").toString(), new TypeToken<List<MerchantInfo>>() {
        });

        if (tmpDataList != null) {
            for (MerchantInfo item : tmpDataList) {
                item.setEntityId(Long.parseLong(item.getAccount()));
            }
        }
        List<MerchantInfo> list = tmpDataList == null ? new ArrayList<MerchantInfo>() : tmpDataList;
        MerchantList total = new MerchantList();
        total.setList(list);
        return total;
    }

    protected MerchantList castCache(Serializable serializable) {
        return (MerchantList) serializable;
    }

    @Override
    protected void onNoNetwork() {
        if (appContext.getLoginUser() != null) {
            ApiRequests.vipGetMerchantList(pageNumber, appContext.getLoginAccount(), appContext.getCityId(), requestCallback);
        } else {
            // The login dialog is shown for the current activity just before that activity is
            // finished.
            DialogHelper.showLoginDialog(getActivity());
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Copies the tapped merchant's id, name and image into a new MerchantData and sets
        // appContext.merchantOpened before opening that merchant's item list.
        if (adapter.getItemAt(i) != null && !TextUtils.isEmpty(String.valueOf(adapter.getItemAt(i).getId()))) {
            appContext.merchantOpened = true;
            MerchantData data = new MerchantData();
            data.setMerchantId(adapter.getItemAt(i).getId());
            data.setMerchantName(adapter.getItemAt(i).getMerchantName());
            data.setMerchantImg(adapter.getItemAt(i).getMerchantImg());
            ActivityNavigator.openVipMerchantItemList(getActivity(), data);
        }
    }

    @Override
    protected void showData(List<MerchantInfo> merchantList) {
        super.showData(merchantList);
    }


    @Override
    protected long getCacheDuration() {
        return 7200L;
    }
}
