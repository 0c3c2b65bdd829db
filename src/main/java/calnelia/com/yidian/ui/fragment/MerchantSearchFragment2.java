/*
 * Shows merchants that match a search keyword in a pull-to-refresh list. search() sends a fuzzy
 * merchant query with the keyword, the device position (or a saved fallback position) and the
 * current page number, handing requestCallback from the base class the result. requestData turns a
 * response body's "merchants" array into a MerchantList. A progress dialog shown for non-silent
 * searches is dismissed by onLoadFinished or onRequestComplete, so initViews must create it before
 * any search runs.
 */
package calnelia.com.yidian.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.SearchGoodsAdapter;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.MerchantList;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewGestureListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.ui.activity.SearchMapActivity;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LocationHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索商家列表界面
 */
public class MerchantSearchFragment2 extends PullRefreshListFragment<MerchantInfo> {

	private SearchGoodsAdapter searchGoodsAdapter;

	private Dialog loadingDialog;

	/**
	 * Last keyword sent to the server. search() skips a repeat of it unless forced, and
	 * onNoNetwork reuses it for pages after the first.
	 */
	private String keyword="";

	@Override
	public void initViews(View view) {
		// Created once here and reused by every non-silent search, so later show and dismiss calls
		// need initViews to have run first.
		loadingDialog=DialogHelper.createProgressDialog((Context)getActivity(), getString(R.string.searching));

		super.initViews(view);
	}

	@Override
	protected ListAdapter2<MerchantInfo> createAdapter() {

		searchGoodsAdapter = new SearchGoodsAdapter(getActivity());
		// Only a body click acts: it opens the merchant home for the row's account. The merchant
		// and right-button clicks are ignored.
		searchGoodsAdapter.setSearchGoodsItemClickListener(new OnViewGestureListener(){
			@Override
			public void onMerchantClick(View v, int position) {

			}

			@Override
			public void onRightBtnClick(View v, int position, int direction) {

			}

			@Override
			public void onBodyClick(View v, int action, int position) {
				// The row's merchant account comes from the adapter item at the clicked position.
				ActivityNavigator.openMerchantHome(getActivity(),1,
						searchGoodsAdapter.getItemAt(position).getAccount(),null);
			}
		});
		return searchGoodsAdapter;
	}

	// 子类要实现解析
	@Override
	protected ListEntity<MerchantInfo> requestData(String body) throws Exception {
		JSONObject json = new JSONObject(body);
		// Gson reads the "merchants" array into a typed list. A body without that array makes
		// getJSONArray throw, and the exception leaves through requestData's throws clause.
		List<MerchantInfo> list = AppContext.fromJson(json.getJSONArray("merchants").toString(),
				new TypeToken<List<MerchantInfo>>() {
				});
		if (list != null)
			for (MerchantInfo user : list) {
				// Each merchant's entity id is set from its own id value.
				user.setEntityId(Long.valueOf(user.getId()));
			}

		// A null parse result becomes an empty list, so the returned MerchantList never holds
		// null.
		list=list==null?new ArrayList<MerchantInfo>():list;
		MerchantList merchantList=new MerchantList();
		merchantList.setList(list);

		return merchantList;
	}
	@Override
	public void onNoNetwork() {
		// On the first page the keyword is taken from the hosting SearchMapActivity, so that
		// activity must be the host. Later pages retry the stored keyword. Both retries are
		// silent, so pageNumber is kept and no dialog appears.
		if (pageNumber == 1) {
			search(((SearchMapActivity)getActivity()).initSwipeBack(), true, false);
		} else {
			search(keyword, true, false);
		}
	}

	public void search(String keyword, boolean silent, boolean memory) {
		// An empty or null keyword sends no request. It clears the stored keyword, hides the empty
		// view and stops the refresh spinner.
		if (keyword == null || keyword.length() == 0) {
			this.keyword = "";
			emptyLayout.setVisibility(View.GONE);
			swipeRefreshLayout.setRefreshing(false);
			return;
		}

		// A request goes out only for a new keyword or when silent or memory forces it. For
		// example, the same word searched twice with both flags false sends just one request.
		if (!keyword.equals(this.keyword) || silent || memory) {
			this.keyword = keyword;

			// Only a non-silent search restarts at page 1 and shows the dialog. Silent calls keep
			// the current pageNumber for retries and paging.
			if (!silent) {
				pageNumber = 1;
				loadingDialog.show();
			}

			String staff = AppContext.getInstance().getLoginAccount();
			Location location = LocationHelper.getInstance().locateByProviders(getActivity());
			if (location!= null) {
				String longitude = String.valueOf(location.getLongitude());
				String latitude = String.valueOf(location.getLatitude());
				ApiRequests.fuzzyQueryMerchant(AppContext.getInstance().getOrCreateUuid(), staff, this.keyword, longitude, latitude, pageNumber,
						requestCallback);
			}else {//如果没有获取到经纬度，使用默认经纬度
				// The saved location is split at its first comma. For example, "113.26,23.13"
				// gives longitude "113.26" and latitude "23.13".
				String longitude = AppContext.getInstance().getSavedLocation().substring(0, AppContext.getInstance().getSavedLocation().indexOf(","));
				String latitude = AppContext.getInstance().getSavedLocation().substring(AppContext.getInstance().getSavedLocation().indexOf(",") + 1, AppContext.getInstance().getSavedLocation().length());
				ApiRequests.fuzzyQueryMerchant(AppContext.getInstance().getOrCreateUuid(), staff, this.keyword, longitude, latitude, pageNumber,
						requestCallback);
			}
		}
	}

	@Override
	public void setupDivider() {

	}

	@Override
	protected String getCachePrefix() {
		return "search_merchant_list_";
	}

	@Override
	public void onLoadFinished() {
		super.onLoadFinished();
		loadingDialog.dismiss();
	}

	@Override
	public void onRequestComplete() {
		// Dismisses the dialog without calling super.
		loadingDialog.dismiss();
	}
}
