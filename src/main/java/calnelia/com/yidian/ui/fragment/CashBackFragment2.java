/*
 * Shows the logged-in user's cash reward entries in a pull-to-refresh list, with a header that
 * holds the total reward and the amount not yet withdrawn. onNoNetwork requests the rebate details
 * for the current page. requestData parses the JSON string it is given into the shared
 * cashBackList. The size of that list later decides in showData whether the header is shown.
 * onClearData builds the header once and reattaches the adapter, and the two public setters update
 * the header's figures once it exists.
 */
package calnelia.com.yidian.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.CashBackListAdapter;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.CaseBackInfo;
import calnelia.com.yidian.bean.CashBackList;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.ui.activity.MyCashBackActivity;
import calnelia.com.yidian.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人中心 现金奖励
 */
public class CashBackFragment2 extends PullRefreshListFragment<CaseBackInfo> {

    private TextView totalCashBackView;
    /**
     * Single result holder reused for every parse. loadFromCache replaces its list each time, and
     * showData reads its size.
     */
    private CashBackList cashBackList;
    private TextView notWithdrewCashView;
    private View headerView;

    private boolean headerAdded;

    public CashBackFragment2() {
        cashBackList = new CashBackList();
    }

    /**
     * The key is parsed as a JSON document, so it must hold the response body rather than a plain
     * cache key.
     */
    @Override
    protected ListEntity requestData(String key) throws Exception {
        return loadFromCache(key);
    }

    @Override
    protected ListAdapter2<CaseBackInfo> createAdapter() {
        CashBackListAdapter cashBackListAdapter = new CashBackListAdapter(getActivity());
        cashBackListAdapter.setShowImage(true);
        return cashBackListAdapter;
    }

    /**
     * Parses the "pls" array into entries and copies each id into its entity id. It then stores
     * the list in the shared cashBackList, using an empty list if parsing gives null. A missing
     * "pls" array makes getJSONArray throw.
     */
    protected CashBackList loadFromCache(String key) throws Exception {
        JSONObject jsonObject = new JSONObject(key);
        List<CaseBackInfo> cashBackList = AppContext.fromJson(
                jsonObject.getJSONArray("pls").toString(),
                new com.google.gson.reflect.TypeToken<List<CaseBackInfo>>() {
                });
        if (cashBackList != null) {
            for (CaseBackInfo caseBackInfo : cashBackList) {
                caseBackInfo.setEntityId(caseBackInfo.getId());
            }
        }

        List<CaseBackInfo> resultCashBackList = new ArrayList<CaseBackInfo>();
        resultCashBackList = (cashBackList == null ? new ArrayList<CaseBackInfo>() : cashBackList);
        this.cashBackList.setList(resultCashBackList);
        return this.cashBackList;
    }

    @Override
    protected void onNoNetwork() {
        // When logged out, shows the login dialog and closes the host activity, so nothing is
        // requested.
        if (appContext.getLoginUser() != null) {
            ApiRequests.getMyRebateDetail(AppContext.getInstance().getLoginUser(), pageNumber, requestCallback);
        } else {
            DialogHelper.showLoginDialog(getActivity());
            getActivity().finish();
        }
    }

    @Override
    protected void onClearData() {
        super.onClearData();

        // The header is inflated once and kept, so its two text views survive later clears.
        if (headerView == null) {
            headerView = inflater.inflate(R.layout.wg_my_cash_back_head_view, null);
            totalCashBackView = (TextView) headerView.findViewById(R.id.my_cash_back_total_cash_back);
            notWithdrewCashView = (TextView) headerView.findViewById(R.id.my_cash_back_not_withdrew_cash);
        }

        // Both saved figures must be non-empty, or the header keeps its previous text. Only the
        // total gets the ￥ prefix.
        if (!TextUtils.isEmpty(getSetting("key_total_cash")) && !TextUtils.isEmpty(getSetting("key_not_Withdrew_Cash"))) {
            totalCashBackView.setText("￥" + getSetting("key_total_cash"));
            notWithdrewCashView.setText(getSetting("key_not_Withdrew_Cash") + "");
        }
        // Older ListView versions accept a header only before an adapter is set, so the adapter is
        // detached first and reattached after. The flag keeps the header from being added twice.
        if (!headerAdded) {
            if (listView.getHeaderViewsCount() > 0)
                listView.removeHeaderView(headerView);
            listView.setAdapter(null);

            listView.addHeaderView(headerView);
            headerAdded = true;
        }
        listView.setAdapter(adapter);

    }

    /**
     * Sets the total text exactly as given, without the ￥ prefix that onClearData adds. Does
     * nothing before the header has been inflated.
     */
    public void startLoadTask(String total_cash) {
        if (totalCashBackView != null) {
            totalCashBackView.setText(total_cash);
        }
    }

    public void setNotWithdrewCash(String not_Withdrew_Cash) {
        if (notWithdrewCashView != null) {
            notWithdrewCashView.setText(not_Withdrew_Cash);
        }
    }


    @Override
    protected boolean shouldLoadNetwork() {
        return false;
    }

    @Override
    protected String getCachePrefix() {
        // One cache per account: "Cas_" followed by the account when logged in, or plain "Cas"
        // when not.
        return appContext.getLoginUser() != null ? "Cas_" + appContext.getLoginAccount() : "Cas";
    }

    @Override
    protected void setupDivider() {
        listView.setDivider(null);
    }

    @Override
    protected void showData(List<CaseBackInfo> data) {
        super.showData(data);
        listView.setVisibility(View.VISIBLE);
        // Hides the header only when there are no parsed entries and the list has no child views.
        // It then calls the host's initSwipeBack, which requires the host to be a
        // MyCashBackActivity or the cast fails.
        if ((cashBackList.getList().size() == 0 && listView.getChildCount() == 0) && headerView != null) {
            headerView.setVisibility(View.GONE);
            ((MyCashBackActivity) getActivity()).initSwipeBack();
        } else if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }
    }
}
