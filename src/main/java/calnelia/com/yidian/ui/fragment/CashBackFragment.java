/*
 * Shows the cash-back records in a pull-to-refresh list. Responses are parsed by loadFromCache,
 * which reads the "pls" array into CaseBackInfo records and copies each record's id into its
 * entity id. shouldLoadNetwork returns false, and onNoNetwork requests the rebate detail page only
 * when a user is logged in. The cache prefix carries the login account, so each account's list is
 * cached under its own key.
 */
package calnelia.com.yidian.ui.fragment;

import android.view.View;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.adapter.CashBackListAdapter;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.CaseBackInfo;
import calnelia.com.yidian.bean.CashBackList;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Description     返現明細
 **/
public class CashBackFragment extends PullRefreshListFragment<CaseBackInfo> {

    private String title = "IncomeDetailed_Fragment";
    /**
     * One CashBackList instance is reused: each parse replaces its list and returns the same
     * object.
     */
    private CashBackList cashBackList = new CashBackList();

    @Override
    protected ListEntity requestData(String content) throws Exception {
        return loadFromCache(content);
    }

    @Override
    protected ListAdapter2<CaseBackInfo> createAdapter() {
        CashBackListAdapter adapter = new CashBackListAdapter(getActivity());
        adapter.setShowImage(false);
        return adapter;
    }

    protected CashBackList loadFromCache(String content) throws Exception {
        JSONObject jo = new JSONObject(content);
        // getJSONArray throws if "pls" is missing, and that exception leaves this method through
        // its throws clause.
        List<CaseBackInfo> list = AppContext.fromJson(jo.getJSONArray("pls").toString(), new TypeToken<List<CaseBackInfo>>() {
        });
        if (list != null) {
            for (CaseBackInfo record : list) {
                record.setEntityId(record.getId());
            }
        }
        // A null result from fromJson becomes an empty list, so setList never receives null.
        if (list == null) list = new ArrayList<>();
        cashBackList.setList(list);
        return cashBackList;
    }


    @Override
    protected void onNoNetwork() {
        // With no logged-in user, no request is sent and nothing is loaded.
        if (appContext.getLoginUser() != null) {
            ApiRequests.getMyRebateDetail(AppContext.getInstance().getLoginUser(), pageNumber, requestCallback);
        }
    }

    @Override
    protected boolean shouldLoadNetwork() {
        return false;
    }

    @Override
    protected String getCachePrefix() {
        // For account "abc" the prefix is "IncomeDetailed_Fragment_abc"; without a login it is
        // just the title.
        return ((appContext.getLoginUser() != null) ?
                title + "_" + appContext.getLoginAccount() : title);

    }

    @Override
    protected void setupDivider() {
        listView.setDivider(null);
    }


    @Override
    protected void showData(List<CaseBackInfo> list) {
        super.showData(list);
        listView.setVisibility(View.VISIBLE);
    }
}
