/*
 * Shows people who match a search keyword in a pull-to-refresh list and lets each row follow or
 * unfollow that person. search() sends a fuzzy user query with the keyword, the position and the
 * page. loadFromCache turns a response body's "users" array into a UserList, and parseCache casts
 * a cached object back to one. Tapping a row's follow button records that row's view and user in
 * memberView and selectedUser. The follow or unfollow callback then updates exactly that row.
 * onResume applies follow changes that other screens left in the app's shared data.
 */
package calnelia.com.yidian.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.PartyMemberFollowAdapter;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.ResultInfo;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.UserList;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnPageActionListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.ui.activity.SearchMapActivity;
import calnelia.com.yidian.ui.widget.PartyMemberView;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LocationHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索人列表界面
 */
public class UserSearchFragment extends PullRefreshListFragment<User> {

	private View headerView;

	private boolean autoRefresh = true;

	private boolean hasHeader = false;

	/**
	 * Keeps onClearData from adding the header view more than once.
	 */
	private boolean headerPending = true;

	// 上次搜索的关键字
	private String keyword = "";

	private Dialog searchDialog;
	
	public int position = -1;
	
	private PartyMemberView memberView;
	
	/**
	 * Replaced with a new dialog on each follow or unfollow, and dismissed by whichever callback
	 * answers.
	 */
	private ProgressDialog progressDialog;
	
	private OnPageActionListener itemListener;
	
	/**
	 * selectedUser and memberView are the row last acted on in onFollowClick. The follow
	 * callbacks update exactly that row.
	 */
	private User selectedUser;

	private BaseRequest followCallback = new BaseRequest() {
		@Override
		public void onFailure(Object error) {
			progressDialog.dismiss();
			// A failure whose message equals this one fixed server text is handled as a successful
			// follow: the row shows as followed and the user is marked "1". Any other ResultInfo
			// failure shows the failure toast.
			if (error != null && error instanceof ResultInfo) {
				if (((ResultInfo) error).getMsg()
						.equals("\u5df2\u7ecf\u5173\u6ce8\u8fc7\u4e86\uff0c\u8bf7\u5ffd\u91cd\u590d\u64cd\u4f5c")) {
					AppContext.showToast(UserSearchFragment.this.getString(R.string.attentionAccount_success));
					memberView.setFollowedBtnStatus(true);
					selectedUser.setEachOther("1");
				} else {
					progressDialog.dismiss();
					AppContext.showToast(UserSearchFragment.this.getString(R.string.attentionAccount_fail));
				}
			}
		}

		@Override
		public void onSuccess(String body) {
			progressDialog.dismiss();
			AppContext.showToast(UserSearchFragment.this.getString(R.string.attentionAccount_success));
			// Only a real success broadcasts the status update. The fixed-message failure path
			// above updates the row without one.
			appContext.sendBroadcast(new Intent("BC_FOLLOWING_STATUS_UPDATE"));
			memberView.setFollowedBtnStatus(true);
			selectedUser.setEachOther("1");
		}
	};

	private BaseRequest unfollowCallback = new BaseRequest() {
		@Override
		public void onFailure(Object error) {
			progressDialog.dismiss();
			if (error != null && error instanceof ResultInfo) {
				// As in the follow case, this one fixed server message counts as a successful
				// unfollow and marks the row "0". Other failures only show a toast.
				if (((ResultInfo) error).getMsg()
						.equals("\u65e0\u5173\u6ce8\u64cd\u4f5c\uff0c\u8bf7\u8f93\u5165\u6b63\u786e\u5e10\u53f7")) {
					AppContext.showToast(UserSearchFragment.this.getString(R.string.unattentionAccount_success));
					memberView.setFollowedBtnStatus(false);
					selectedUser.setEachOther("0");
				} else {
					AppContext.showToast(UserSearchFragment.this.getString(R.string.unattentionAccount_faile));
				}
			}
		}

		@Override
		public void onSuccess(String body) {
			progressDialog.dismiss();
			appContext.sendBroadcast(new Intent("BC_FOLLOWING_STATUS_UPDATE"));
			AppContext.showToast(UserSearchFragment.this.getString(R.string.unattentionAccount_success));
			memberView.setFollowedBtnStatus(false);
			selectedUser.setEachOther("0");
		}
	};
	
	@Override
	protected ListAdapter2<User> createAdapter() {
		// setupList builds the row listener before it hands it to the new adapter.
		return setupList();
		
	}

	@Override
	protected ListEntity<User> parseCache(Serializable obj) {
		// The cast throws ClassCastException if the cached object is not a UserList.
		return toUserList(obj);
	}

	@Override
	protected ListEntity<User> requestData(String body) throws Exception {
		return loadFromCache(body);
	}

	@Override
	public void initViews(View view) {
		searchDialog = DialogHelper.createProgressDialog((Context) getActivity(), getString(R.string.searching));
		super.initViews(view);
	}

	@Override
	protected void onClearData() {
		super.onClearData();
		// Adds the header at most once, after the base class clears the data, and only if a header
		// view exists.
		if (headerView != null && headerPending) {
			listView.addHeaderView(headerView);
			headerPending = false;
		}
	}

	@Override
	protected void setupDivider() {
		listView.setDivider(null);
	}

	@Override
	protected String getCachePrefix() {
		// With a logged-in user the prefix gains the account. For account "1001" it becomes
		// "search_user_list__1001", with two underscores, so each account's searches are cached
		// apart.
		return appContext.getLoginUser() != null ? "search_user_list_" + "_" + appContext.getLoginAccount() : "search_user_list_";
	}

	protected PartyMemberFollowAdapter setupList(){
		PartyMemberFollowAdapter followAdapter = new PartyMemberFollowAdapter(getActivity());
		// Must run before setMemberClickListener, because it is what assigns itemListener.
		// Otherwise the adapter would get a null listener.
		getCacheKey();
		followAdapter.setMemberClickListener(itemListener);
		return followAdapter;
	}

	protected UserList loadFromCache(String body) throws Exception {
		
		JSONObject json = new JSONObject(body);
		List<User> list = AppContext.fromJson(json.getJSONArray("users").toString(),
				new TypeToken<List<User>>() {
				});
		if (list != null)
			for (User user : list) {
				// The entity id is parsed from the account string. A non-numeric account throws
				// NumberFormatException out of this method.
				user.setEntityId(Long.parseLong(user.getAccount()));
			}
		
		// A null parse result becomes an empty list, so the UserList never holds null.
		list=list==null?new ArrayList<User>():list;
		UserList listEntity=new UserList();
		listEntity.setList(list);

		return listEntity;
	}

	protected UserList toUserList(Serializable listEntity){
		return (UserList)listEntity;
	}

	@Override
	protected void onNoNetwork() {
		// Retries silently, so pageNumber is kept and no dialog appears. Page 1 takes the keyword
		// from the hosting SearchMapActivity, and later pages reuse the stored one.
		if (pageNumber == 1) {
			search(((SearchMapActivity)getActivity()).initSwipeBack(), true, false);
		} else {
			search(keyword, true, false);
		}
	}

	/**
	 * 进行搜索
	 * 
	 * @param keyword
	 *            关键字
	 * @param silent
	 *            是否不提示
	 * @param memory
	 *            是否强制重新搜索
	 */
	public void search(String keyword, boolean silent, boolean memory) {
		if (keyword == null || keyword.length() == 0) {
			this.keyword = "";
			emptyLayout.setVisibility(View.GONE);
			swipeRefreshLayout.setRefreshing(false);
			return;
		}

		// Unlike a plain repeat check, an empty adapter also forces a request, so retyping the
		// same word after a failed search queries again.
		if (!keyword.equals(this.keyword) || silent || memory || adapter.getCount() == 0) {
			this.keyword = keyword;

			// Only a non-silent search restarts at page 1 and shows the dialog.
			if (!silent) {
				pageNumber = 1;
				searchDialog.show();
			}

			String staff = AppContext.getInstance().getLoginAccount();
			Location location = LocationHelper.getInstance().locateByProviders(getActivity());
			if (location!= null) {
				String longitude = String.valueOf(location.getLongitude());
				String latitude = String.valueOf(location.getLatitude());
				ApiRequests.fuzzyQueryUser(AppContext.getInstance().getOrCreateUuid(), staff, this.keyword, longitude, latitude, pageNumber,
						requestCallback);
			}else {//如果没有获取到经纬度，使用默认经纬度
				// The saved location is split at its first comma. For example, "113.26,23.13"
				// gives longitude "113.26" and latitude "23.13".
				String longitude = AppContext.getInstance().getSavedLocation().substring(0, AppContext.getInstance().getSavedLocation().indexOf(","));
				String latitude = AppContext.getInstance().getSavedLocation().substring(AppContext.getInstance().getSavedLocation().indexOf(",") + 1, AppContext.getInstance().getSavedLocation().length());
				ApiRequests.fuzzyQueryUser(AppContext.getInstance().getOrCreateUuid(), staff, this.keyword, longitude, latitude, pageNumber,
						requestCallback);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		User user;

		// With a header in the list, list positions run one ahead of adapter positions. For
		// example, position 3 maps to item 2.
		if (hasHeader)
			user = adapter.getItemAt(position - 1);
		else
			user = adapter.getItemAt(position);

		if (user != null) {
			ActivityNavigator.openUserCard(getActivity(), user);
		}
	}

	@Override
	protected void showData(List<User> data) {
		super.showData(data);
	}

	@Override
	public void onLoadFinished() {
		super.onLoadFinished();
		searchDialog.dismiss();
	}

	@Override
	public void onRequestComplete() {
		// Dismisses the dialog without calling super.
		searchDialog.dismiss();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Another screen can leave a followed flag and an account under these two keys. Both must
		// be present for anything to change here.
		if(appContext.getSharedData().get("user_eachother_data")!=null&&appContext.getSharedData().get("key_share_detail_account")!=null){
			Boolean b = (Boolean) appContext.getSharedData().get("user_eachother_data");
			String account=(String) appContext.getSharedData().get("key_share_detail_account");
			boolean haveChange=false;

			for(User user:adapter.getDataList()){
				// A matching row is set to "1" when the flag is true and it is not already "1". It
				// is set to "0" when the flag is false and it is not already "0". For example, a
				// false flag on a row holding "0" is skipped, so haveChange stays false and no
				// redraw follows.
				if(user.getAccount().equals(account) && (!"1".equals(user.getEachOther()) || !b)){
					if("0".equals(user.getEachOther()) && !b){
						continue;
					}
					user.setEachOther(b?"1":"0");
					haveChange=true;
				}
			}

			if(haveChange){
				adapter.notifyDataSetChanged();
			}

		}
	}

	@Override
	public boolean shouldLoadNetwork() {
		// Returning false leaves loading to the base class's cache handling and to explicit
		// search() calls.
		return false;
	}

	@Override
	protected long getCacheDuration() {
		// Two hours expressed as 60*60*2 = 7200.
		return 60*60*2;
	}

	@Override
	protected boolean isRefreshEnabled() {
		return autoRefresh;
	}

	private void getCacheKey(){
		itemListener = new OnPageActionListener() {
			@Override
			public void onRefuseConfirmed(View pageView, int index) {

			}

			@Override
			public void onAgreeConfirmed(View pageView, int index) {

			}

			@Override
			public void onFollowClick(View pageView, int index) {
				// Later callbacks write the new follow state to this row view and user. A second
				// tap before the first answer redirects that update to the newer row.
				memberView=(PartyMemberView)pageView;
				selectedUser = adapter.getDataList().get(index);
				// An eachOther value of "1" means already followed, so the tap unfollows. A null
				// or any other value makes the tap follow.
				if(selectedUser.getEachOther()!=null&&selectedUser.getEachOther().equals("1")){
					unfollowUser(appContext.getLoginUser(),selectedUser.getAccount(),unfollowCallback);
				}else{
					followUser(appContext.getLoginUser(),selectedUser.getAccount(),followCallback);
				}
			}

			@Override
			public void onRowClick(View pageView, int index) {

			}

			@Override
			public void onAvatarClick(View pageView, int index) {
						// The user comes from the row view's tag, not from the adapter index.
						User user = (User)pageView.getTag();
						ActivityNavigator.openPersonalCard((Context) getActivity(), user.getAccount());
			}
		};
	}

	public void followUser(User me,String contact,BaseRequest followCallback){
		// Sends the request only when a user is given and the app reports a login. Otherwise it
		// shows the login dialog and no callback fires.
		if(me!=null&AppContext.getInstance().isLogin()){
			progressDialog= DialogHelper.createProgressDialog((Context) getActivity(),getString(R.string.error_please_wait));
			progressDialog.show();
			ApiRequests.attentionAccount(me,contact, followCallback,getActivity());
		}else {
			DialogHelper.showLoginDialog(getActivity());
		}

	}

	public void unfollowUser(User me,String contact,BaseRequest unfollowCallback){
		// Same login check as followUser. The progress dialog is shown before the request so that
		// unfollowCallback can dismiss it.
		if(me!=null&AppContext.getInstance().isLogin()){
			progressDialog= DialogHelper.createProgressDialog((Context) getActivity(),getString(R.string.error_please_wait));
			progressDialog.show();
			ApiRequests.unattentionAccount(me,contact, unfollowCallback,getActivity());
		}else {
			DialogHelper.showLoginDialog(getActivity());
		}
	}
}
