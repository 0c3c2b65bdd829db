/*
 * Lists hot users parsed from the "bigVs" array and lets the viewer follow or unfollow each one
 * from its row. When the adapter is created, the follow listener is built; a click stores the row
 * view and user in fields, shows a progress dialog and sends a follow or unfollow request. The
 * callbacks read those same fields: they update the row, set the user's eachOther flag ("1"
 * followed, "0" not) and write the account and new state into the app's shared data. onResume
 * reads those two entries to bring matching rows in sync.
 */
package calnelia.com.yidian.ui.fragment;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.UserListAdapter2;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.ResultInfo;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.UserList;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnUserActionPairListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.ui.widget.UserItem;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HotUserFragment extends PullRefreshListFragment<User> {


	private boolean cacheEnabled = true;
	private View headerView;
	private boolean hasHeader = false;
	/**
	 * Ensures the header view is added to the list at most once.
	 */
	private boolean headerPending = true;

	private UserItem clickedItem;
	private User clickedUser;
	private OnUserActionPairListener userItemListener;
	private ProgressDialog progressDialog;
	private List<User> users;

	@Override
	protected ListAdapter2 createAdapter() {
		return setupList();
	}

	@Override
	protected ListEntity parseCache(Serializable o) {
		return toUserList(o);
	}

	@Override
	protected ListEntity requestData(String content) throws Exception {
		return loadFromCache(content);
	}

	protected UserListAdapter2 setupList() {
		// 设置header
		if (headerView != null && headerPending) {
			listView.addHeaderView(headerView);
			headerPending = false;
		}
		UserListAdapter2 adapter = new UserListAdapter2(getActivity());
		// 用来回调
		getCacheKey();
		adapter.setOnUserBtnClickListener(userItemListener);
		return adapter;
	}

	@Override
	protected void setupDivider() {
		listView.setDivider(null);
	}

	@Override
	protected String getCachePrefix() {
		// For account "u1" the prefix is "hot_user_list__u1"; without a login it is
		// "hot_user_list_".
		return ((appContext.getLoginUser() != null) ? "hot_user_list__" + appContext.getLoginAccount() : "hot_user_list_");
	}

	protected UserList loadFromCache(String content) throws Exception {
		JSONObject jo = new JSONObject(content);
		List<User> list = AppContext
				.fromJson(jo.getJSONArray("bigVs").toString(),
						new TypeToken<List<User>>() {
						});
		if (list != null) {
			for (User user : list) {
				// Long.parseLong throws NumberFormatException for a non-numeric account, and it
				// propagates out of this method.
				user.setEntityId(Long.parseLong(user.getAccount()));
			}
		}
		if (list == null) {
			list = new ArrayList<User>();
		}
		// Keeps a reference to the most recently parsed list.
		users = list;
		UserList amm = new UserList();
		amm.setList(list);
		return amm;
	}

	protected UserList toUserList(Serializable o) {
		return (UserList) o;
	}

	@Override
	protected void onNoNetwork() {
		// Unlike the request in the login-check path, this one is sent whether or not a user is
		// logged in; pageNumber and requestCallback come from the base class.
		ApiRequests.getHotUsersList(pageNumber, appContext.getCityId()
				, appContext.getLoginAccount(), requestCallback);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// 有Header,选择的为前一个item
		User user = null;
		// When hasHeader is true, position counts the header row, so position 3 maps to data item
		// 2.
		if (hasHeader)
			user = adapter.getDataItem(position - 1);
		else
			user = adapter.getDataItem(position);
		if (user != null) {
			ActivityNavigator.openUserCard(getActivity(), user);
		}
	}

	@Override
	protected void showData(List<User> list) {
		super.showData(list);
	}

	@Override
	public void onResume() {
		super.onResume();
		// When refreshEnabled is set, it is cleared and the follow-state sync is skipped for this
		// resume.
		if (refreshEnabled) {
			refreshEnabled = false;
		} else if (appContext.getSharedData().get("user_eachother_data")!= null
			&& appContext.getSharedData().get("key_share_detail_account") != null) {
			// The entry is unboxed in the checks below, so it must hold a Boolean.
			Boolean fl = (Boolean) appContext.getSharedData().get("user_eachother_data");
			String marketAccount = (String) appContext.getSharedData().get("key_share_detail_account");
			boolean refreshList = false;
			for (User user : adapter.getDataList()) {
				if (user.getAccount().equals(marketAccount)) {
					// Rows already in the target state are skipped: with fl true, a row at "1"
					// stays unchanged, while a row at "0" becomes "1" and triggers one
					// notifyDataSetChanged.
					if ("1".equals(user.getEachOther()) && fl)
						continue;
					if ("0".equals(user.getEachOther()) && !fl)
						continue;
					user.setEachOther(fl ? "1" : "0");
					refreshList = true;
				}
			}
			if (refreshList)
				adapter.notifyDataSetChanged();
		}
	}

	private BaseRequest attentionCallback = new BaseRequest() {

		@Override
		public void onFailure(Object result) {
			// The dialog is dismissed first, so it closes on every failure path.
			progressDialog.dismiss();
			if (result != null) {
				if (result instanceof ResultInfo) {
					ResultInfo resultInfo = (ResultInfo) result;
					// The server's "already followed" message is treated like success: the row
					// shows followed and eachOther becomes "1", but shared data is not written on
					// this path.
					if (resultInfo.getMsg().equals("已经关注过了，请忽重复操作")) {
						AppContext.showToast(getString(R.string.attentionAccount_success));
						clickedItem.updateFollowState(true);
						clickedUser.setEachOther("1");
						return;
					}
					progressDialog.dismiss();
					AppContext.showToast(getString(R.string.attentionAccount_fail));
				}
			}

		}

		@Override
		public void onSuccess(String content) {
			progressDialog.dismiss();
			AppContext.showToast(getString(R.string.attentionAccount_success));
			clickedItem.updateFollowState(true);
			clickedUser.setEachOther("1");
			// onResume() reads these two shared-data entries to sync the follow state of the matching
			// rows.
			appContext.getSharedData().put("user_eachother_data", true);
			appContext.getSharedData().put("key_share_detail_account", clickedUser.getAccount());
		}
	};

	private BaseRequest unattentionCallback = new BaseRequest() {

		@Override
		public void onFailure(Object result) {
			progressDialog.dismiss();
			if (result != null) {
				if (result instanceof ResultInfo) {
					ResultInfo resultInfo = (ResultInfo) result;
					// The server's "no follow to cancel" message is treated like a successful
					// unfollow: the row shows unfollowed and eachOther becomes "0".
					if (resultInfo.getMsg().equals("无关注操作，请输入正确帐号")) {
						AppContext.showToast(getString(R.string.unattentionAccount_success));
						clickedItem.updateFollowState(false);
						clickedUser.setEachOther("0");
						return;
					}
					AppContext.showToast(getString(R.string.unattentionAccount_faile));

				}
			}
		}

		@Override
		public void onSuccess(String content) {
			progressDialog.dismiss();
			AppContext.showToast(getString(R.string.unattentionAccount_success));
			clickedItem.updateFollowState(false);
			clickedUser.setEachOther("0");
			// Records the unfollow so onResume can set matching rows to "0".
			appContext.getSharedData().put("user_eachother_data", false);
			appContext.getSharedData().put("key_share_detail_account", clickedUser.getAccount());
		}
	};

	@Override
	protected long getCacheDuration() {
		return 7200L;
	}

	@Override
	protected boolean isRefreshEnabled() {
		// cacheEnabled is never changed in this class, so this returns true.
		return cacheEnabled;
	}

	@Override
	protected boolean shouldLoadNetwork() {
		// Returns true only when the device reports no available network.
		return !DeviceUtils.isNetworkAvailable(getActivity());
	}

	private void getCacheKey() {
		userItemListener = new OnUserActionPairListener() {
			@Override
			public void onFollowClick(View v, User item) {
				clickedItem = (UserItem) v;
				clickedUser = item;
				// A user whose eachOther is "1" is currently followed, so the click unfollows;
				// null or any other value leads to a follow request.
				if (clickedUser.getEachOther() != null && clickedUser.getEachOther().equals("1")) {
					unfollowUser(appContext.getLoginUser(), clickedUser.getAccount(),
							unattentionCallback);
				} else {
					followUser(appContext.getLoginUser(), clickedUser.getAccount(),
							attentionCallback);
				}
			}

			@Override
			public void onAvatarClick(View v, User item) {
				ActivityNavigator.openUserCard(getActivity(), item);

			}
		};
	}

	public void followUser(User user, String account, BaseRequest callback) {
		// Each call creates a new dialog and replaces the field, and the callback dismisses
		// whichever dialog is current.
		progressDialog = DialogHelper.createProgressDialog(getActivity(),
				getString(R.string.error_please_wait));
		progressDialog.show();
		ApiRequests.attentionAccount(user, account, callback,
				getActivity());
	}

	// 取消关注
	public void unfollowUser(User user, String account,
							 BaseRequest callback) {
		progressDialog = DialogHelper.createProgressDialog(getActivity(),
				getString(R.string.error_please_wait));
		progressDialog.show();
		ApiRequests.unattentionAccount(user, account, callback,
				getActivity());
	}

}
