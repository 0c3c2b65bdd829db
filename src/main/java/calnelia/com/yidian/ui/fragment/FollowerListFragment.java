/*
 * Shows a user list fetched with ApiRequests.getFollowedList from the "myToFirends" array, either
 * for the logged-in account or for another account given through setTargetAccount, and lets each
 * row follow or unfollow. A row's follow button reaches itemListener, which chooses followUser or
 * unfollowUser from the user's eachOther value "1" or "0". Those methods flip the row's button at
 * once, show a progress dialog and send the request, and the callback's tag carries the row view.
 * The callbacks confirm or roll back the row, and on success they broadcast
 * BC_FOLLOWING_STATUS_UPDATE and store the account with its new state in the shared data map that
 * onResume applies to matching rows. After each load the activity title shows the row count.
 */
package calnelia.com.yidian.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.UserListAdapter;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.UserList;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnUserActionPairListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.ui.activity.FollowerActivity;
import calnelia.com.yidian.ui.widget.UserItem;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FollowerListFragment extends PullRefreshListFragment<User> {

	/**
	 * Null or empty means the logged-in user's own list; setTargetAccount never stores an empty
	 * value.
	 */
	private String targetAccount = null; //动态用户名
	/**
	 * A single field serves both requests; each click creates a new dialog that replaces it, and
	 * the callbacks dismiss whichever one is current.
	 */
	private ProgressDialog progressDialog;
	/**选中关注*/
	private BaseRequest followCallback = new BaseRequest() {
		@Override
		public void onSuccess(String t) {
			progressDialog.dismiss();
			appContext.sendBroadcast(new Intent("BC_FOLLOWING_STATUS_UPDATE"));
			AppContext.showToast(getString(R.string.attentionAccount_success));
			if(getTag() != null && getTag() instanceof UserItem) {
				UserItem userItem = (UserItem)getTag();
				User user = (User)userItem.getTag();
				user.setEachOther("1");
				userItem.setTag(user);
				// onResume() reads this flag and account pair to update a row matching that account.
				appContext.getSharedData().put("user_eachother_data", true);
				appContext.getSharedData().put("key_share_detail_account", user.getAccount());
			}
			saveCacheTime();
		}

		@Override
		public void onFailure(Object object) {
			progressDialog.dismiss();
			AppContext.showToast(getString(R.string.attentionAccount_fail));
			if(getTag() != null && getTag() instanceof UserItem) {
				UserItem userItem = (UserItem)getTag();
				userItem.updateFollowState(false);
				User user = (User)userItem.getTag();
				user.setEachOther("0");
				userItem.setTag(user);
			}
		}
	};
	
	/**取消关注*/
	private BaseRequest unfollowCallback = new BaseRequest() {
		@Override
		public void onSuccess(String t) {
			progressDialog.dismiss();
			appContext.sendBroadcast(new Intent("BC_FOLLOWING_STATUS_UPDATE"));
			AppContext.showToast(getString(R.string.unattentionAccount_success));
			if(getTag() != null && getTag() instanceof UserItem) {
				UserItem userItem = (UserItem)getTag();
				User user = (User)userItem.getTag();
				user.setEachOther("0");
				userItem.setTag(user);
				appContext.getSharedData().put("user_eachother_data", false);
				appContext.getSharedData().put("key_share_detail_account", user.getAccount());
			}
			saveCacheTime();
		}

		@Override
		public void onFailure(Object object) {
			progressDialog.dismiss();
			if(getTag() != null && getTag() instanceof UserItem) {
				UserItem userItem = (UserItem)getTag();
				userItem.updateFollowState(true);
				User user = (User)userItem.getTag();
				user.setEachOther("1");
				userItem.setTag(user);
			}
		}
	};

	@Override
	protected ListAdapter2 createAdapter() {
		return setupList();
	}
	
	@Override
	protected ListEntity parseCache(Serializable cache) {
		return toUserList(cache);
	}
	
	/**
	 * createItemListener must run before the setter, otherwise the adapter would receive a null
	 * listener.
	 */
	protected UserListAdapter setupList() {
		UserListAdapter userListAdapter = new UserListAdapter(getActivity());
		createItemListener();
		userListAdapter.setUserBtnClickListener(itemListener);
		return userListAdapter;
	}
	
	@Override
	protected String getCachePrefix() {
		// Cache key per logged-in user, e.g. uid 42 gives "followed_list__42"; another account's list
		// also carries that account, e.g. "followed_list__42_7".
		if(!TextUtils.isEmpty(targetAccount) && appContext.getLoginUser() != null
				&& !TextUtils.equals(targetAccount, appContext.getLoginUser().getAccount())) {
			return "followed_list__" + appContext.getLoginAccount() + "_" + targetAccount;
		}
		return appContext.getLoginUser() != null ? "followed_list__" + appContext.getLoginAccount() : "followed_list_";
	}
	
	@Override
	protected ListEntity<User> requestData(String response) throws Exception {
		JSONObject jsonObject = new JSONObject(response);
		// A null parse result becomes an empty UserList. Each entity id is the account parsed as a
		// long, so a non-numeric account throws NumberFormatException.
		List<User> datas = AppContext.fromJson(jsonObject.getJSONArray("myToFirends").toString(), new TypeToken<List<User>>() {});
		if(null != datas) {
			for (User user : datas) {
				user.setEntityId(Long.parseLong(user.getAccount()));
			}
		} else {
			datas = new ArrayList<User>();
		}
                UserList userList = new UserList();
		userList.setList(datas);
		return userList;
	}
	
	/**
	 * The cast assumes the cache was stored as a UserList.
	 */
	protected UserList toUserList(Serializable cache) {
		return (UserList) cache;
	}
	
	@Override
	protected void onNoNetwork() {
		// The login user must be non-null here. With no target, the login account's list is
		// requested with a null first argument. A target equal to the login account is requested
		// the same way, and any other target is requested together with the login account.
		String loginAccount = appContext.getLoginUser().getAccount();
		if(!TextUtils.isEmpty(targetAccount)) {   //dts用户名
			if(TextUtils.equals(loginAccount, targetAccount)) {
				ApiRequests.getFollowedList(null, targetAccount, requestCallback);
			} else {
				ApiRequests.getFollowedList(loginAccount, targetAccount, requestCallback);
			}
		} else{   //登录用户名
			ApiRequests.getFollowedList(null, loginAccount, requestCallback);
		}
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	@Override
	protected void showData(List<User> information) {
		super.showData(information);
	}
	
	@Override
	protected long getCacheDuration() {
		return 7200;
	}
	
	@Override
	public void onLoadFinished() {
		super.onLoadFinished();
		// The count is the number of users the adapter holds after the load.
		followerCount = adapter.getData().size();
		updateTitle();
	}
	
	private int followerCount;
	/**
	 * Only runs when a target account is set; the title is ta_follower for another account or
	 * me_follower for one's own, and 12 users appends "(12)". The host must be a FollowerActivity
	 * or the cast throws.
	 */
	public void updateTitle() {
		if(!TextUtils.isEmpty(targetAccount)) {
			String titleStr = "";
			if(!TextUtils.equals(targetAccount, appContext.getLoginUser().getAccount())) {   //动态用户名
				titleStr = getResources().getString(R.string.ta_follower);
			}else {   //登录用户名
				titleStr = getResources().getString(R.string.me_follower);
			}
			titleStr = new StringBuilder(titleStr).append("(" + followerCount + ")").toString();
			((FollowerActivity)getActivity()).initSwipeBack().setTitle(titleStr);
		}
	}

	@Override
	protected void setupDivider() {
		
	}
	
	@Override
	protected boolean shouldLoadNetwork() {
		return false;
	}
	
	private OnUserActionPairListener itemListener;
	private void createItemListener() {
		itemListener = new OnUserActionPairListener() {
			/**关注或者取消关注*/
			public void onFollowClick(View view, User user) {
				// A null or empty eachOther does nothing. The row view is set as the callback's
				// tag before the request so the callback can update that row.
				String eachOther = user.getEachOther();
				if(!TextUtils.isEmpty(eachOther)) {
					if(eachOther.equals("1")) {   //关注
						unfollowCallback.setTag(view);
						unfollowUser(view, appContext.getLoginUser(), user.getAccount(), unfollowCallback);
					} else {
						followCallback.setTag(view);
						followUser(view, appContext.getLoginUser(), user.getAccount(), followCallback);
					}
				}
			}

			/**跳转到对方用户资料*/
			public void onAvatarClick(View view, User user) {
				ActivityNavigator.openUserCard(getActivity(), user);
			}
		};
	}

	/**关注用户*/
	public void followUser(View view, User user, String user2, BaseRequest baseRequest) {
		((UserItem)view).updateFollowState(true);
		// The button is flipped before the request is sent; the callback's onFailure flips it
		// back.
		progressDialog = DialogHelper.createProgressDialog((Context) getActivity(), getString(R.string.error_please_wait));
		progressDialog.show();
		ApiRequests.attentionAccount(user, user2, baseRequest, getActivity());
	}

	/**取消关注*/
	public void unfollowUser(View view, User user, String user2, BaseRequest baseRequest) {
		((UserItem)view).updateFollowState(false);
		// Same flow as followUser with the button turned off first.
		progressDialog = DialogHelper.createProgressDialog((Context) getActivity(), getString(R.string.error_please_wait));
		progressDialog.show();
		ApiRequests.unattentionAccount(user, user2, baseRequest, getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// When the inherited refreshEnabled flag is set, it is cleared and the shared-data sync is
		// skipped for this resume.
		if(refreshEnabled) {
			refreshEnabled = false;
		} else{
			// Rows whose account matches the stored account take the stored state, so a stored
			// false turns a "1" row into "0". Rows that already match are skipped, and the adapter
			// is redrawn only if a row changed. The shared entries are not removed, so they are
			// applied again on later resumes.
			if(appContext.getSharedData().get("user_eachother_data") != null && appContext.getSharedData().get("key_share_detail_account") != null) {
				Boolean eachOther = (Boolean)appContext.getSharedData().get("user_eachother_data");
				String accont = (String)appContext.getSharedData().get("key_share_detail_account");
				boolean isUpdate = false;
				List<User> lists = adapter.getData();
				for(User user : lists) {
					if(user.getAccount().equals(accont)) {
						if("1".equals(user.getEachOther()) && eachOther){
							continue;
						} else if("0".equals(user.getEachOther()) && !eachOther) {
							continue;
						} else {
							user.setEachOther(eachOther ? "1" : "0");
							isUpdate = true;
						}
					}
				}
				if(isUpdate) {
					adapter.notifyDataSetChanged();
				}
			} 
		}
	}
	
	/**
	 * 动态用户
	 * @param targetAccount
	 */
	public void setTargetAccount(String targetAccount) {
		// Null or empty input is ignored, so a previously set target stays.
		if(!TextUtils.isEmpty(targetAccount)) {
			this.targetAccount = targetAccount;
		}
	}
}
