/*
 * Shows the home feed of hot shares under a header that holds a hot-user strip, a banner web view
 * and a hidden cover flow. Users follow or unfollow a share's author from the UserItem inside each
 * row. The change shows on the row at once, and the matching callback then confirms it or reverts
 * it. currentAccount carries the affected account from the click to the callbacks and to
 * updateFollowState, which rewrites every matching user in shareList and in the visible rows.
 * onResume either refreshes the whole list or applies a follow change that another screen left in
 * the app's shared map. onClearData builds the header and starts the hot-user and banner loads.
 */
package calnelia.com.yidian.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.ShareItemAdapter;
import calnelia.com.yidian.base.BaseListLoader;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.BannerInfo;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.ResultInfo;
import calnelia.com.yidian.bean.ShareInfo;
import calnelia.com.yidian.bean.ShareList;
import calnelia.com.yidian.bean.Urls;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.UserList;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnPermissionListener;
import calnelia.com.yidian.listener.OnUserActionPairListener;
import calnelia.com.yidian.listener.OnViewIntListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.ui.activity.MainActivity;
import calnelia.com.yidian.ui.widget.FancyCoverFlow.FancyCoverFlow;
import calnelia.com.yidian.ui.widget.HotUsersItemNew;
import calnelia.com.yidian.ui.widget.ShareItem;
import calnelia.com.yidian.ui.widget.UserItem;
import calnelia.com.yidian.ui.widget.YdWebView;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotFeedsFragment extends PullRefreshListFragment<ShareInfo> {

	/**
	 * Set once the header has been attached to the list, so later onClearData calls do not add it
	 * again.
	 */
	public boolean headerAdded = false;
	public View headerView;
	private HotUsersItemNew hotUsersView;
	private FancyCoverFlow coverFlow;
	private YdWebView bannerWeb;
	private ProgressDialog progressDialog;
	private boolean headerInitialized;
	private HotUserCacheLoader userLoader;
	/**
	 * True from HotUserCacheLoader.onStartLoad until its onUsersLoaded runs.
	 */
	public boolean isLoadingUsers;
	/**
	 * Set when the banner URL has been loaded, so it is not reloaded on each clear. Reset when
	 * offline so that the next clear with a network loads it again.
	 */
	private boolean bannerLoaded = false;
	private OnUserActionPairListener userItemListener;
	private View.OnClickListener moreClickListener;
	private View.OnClickListener userClickListener;
	private OnViewIntListener bannerListener;
	private android.support.v7.app.AlertDialog cityDialog;
	/**
	 * The list last passed to showData. updateFollowState rewrites follow flags in it directly.
	 */
	private List<ShareInfo> shareList;

    /**
     * Account whose follow state is being changed. The follow click, both callbacks and onResume
     * set it, and confirmUnfollow's request and updateFollowState read it.
     */
    private String currentAccount;

    private OnPermissionListener shareClickListener;

	/**
	 * Its tag is the UserItem view set in startFollow, which has already drawn the row as
	 * followed. Failures without that tag or without a ResultInfo error only close the dialog.
	 */
	private BaseRequest followCallback = new BaseRequest() {

		@SuppressWarnings("unchecked")
		@Override
		public void onFailure(Object error) {
			progressDialog.dismiss();
			if (getTag() == null
					|| !(getTag() instanceof UserItem)
					|| error == null || !(error instanceof ResultInfo))
				return;
			ResultInfo result = (ResultInfo) error;
			// This fixed server message means the account is already followed, so the row stays
			// followed and every row by that account is synced. Any other failure reverts the row
			// to not followed.
			if (result.getMsg().equals("已经关注过了，请忽重复操作")) {
				AppContext
						.showToast(getString(R.string.attentionAccount_fail_update));
				UserItem userItem = (UserItem) getTag();
				userItem.updateFollowState(true);

				User user = (User) userItem.getTag();
                currentAccount = user.getAccount();
				updateFollowState(true);
			} else {
				AppContext.showToast(getString(R.string.attentionAccount_fail));
				UserItem userItem = (UserItem) getTag();
				userItem.updateFollowState(false);
				User user = (User) userItem.getTag();
				user.setEachOther("0");
				userItem.setTag(user);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String t) {
			progressDialog.dismiss();

			AppContext.showToast(getString(R.string.attentionAccount_success));
			if (getTag() != null
					&& getTag() instanceof UserItem) {
				UserItem userItem = (UserItem) getTag();
				User user = (User) userItem.getTag();
				user.setEachOther("1");
				userItem.setTag(user);
				currentAccount = user.getAccount();
	            
	            // Publishes the change under the keys read by onResume() here and in the recommend list,
	            // so other lists catch up.
	            appContext.getSharedData().put("user_eachother_data", true);
	            appContext.getSharedData().put("key_share_detail_account", user.getAccount());
			}

			// Uses the account of the row that sent the request, so a tap on another user before
			// the reply does not change which account is updated.
			updateFollowState(true);
		}

	};

	/**
	 * Mirror of followCallback for unfollowing. confirmUnfollow has already drawn the row as not
	 * followed, so failures either confirm that state or restore "1".
	 */
	private BaseRequest unfollowCallback = new BaseRequest() {

		@SuppressWarnings("unchecked")
		@Override
		public void onFailure(Object error) {
			progressDialog.dismiss();
			if (getTag() == null
					|| !(getTag() instanceof UserItem)
					|| error == null || !(error instanceof ResultInfo))
				return;
			ResultInfo result = (ResultInfo) error;
			// This fixed server message means there was no follow to remove, so the row stays
			// unfollowed and other rows by that account are synced. Any other failure restores the
			// followed state without a toast.
			if (result.getMsg().equals("无关注操作，请输入正确帐号")) {
				AppContext
						.showToast(getString(R.string.attentionAccount_fail_update));
				UserItem userItem = (UserItem) getTag();
				userItem.updateFollowState(false);
				User user = (User) userItem.getTag();

                currentAccount = user.getAccount();
                updateFollowState(false);

			} else {
				UserItem userItem = (UserItem) getTag();
				userItem.updateFollowState(true);
				User user = (User) userItem.getTag();
				user.setEachOther("1");
				userItem.setTag(user);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String t) {
			progressDialog.dismiss();

			AppContext.showToast(getString(R.string.unattentionAccount_success));
			if (getTag() != null
					&& getTag() instanceof UserItem) {
				UserItem userItem = (UserItem) getTag();
				User user = (User) userItem.getTag();
				user.setEachOther("0");
				userItem.setTag(user);
				currentAccount = user.getAccount();
	            
	            appContext.getSharedData().put("user_eachother_data", false);
	            appContext.getSharedData().put("key_share_detail_account", user.getAccount());
			}
			updateFollowState(false);
		}

	};
	
	@Override
	protected ListAdapter2 createAdapter() {
		return setupList();
	}

	@Override
	protected ListEntity parseCache(Serializable serializable) {
		return toShareList(serializable);
	}

	@Override
	protected ListEntity requestData(String s) throws Exception {
		return loadFromCache(s);
	}
	
	/**
	 * The checks run in order and at most one branch acts. An app-wide refresh flag comes first,
	 * then MainActivity's updated flag for tab 0, then refreshEnabled, which only gets cleared.
	 * Last comes a follow change left in the shared map. That change is removed after it is read,
	 * so it is applied here once.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (appContext.refreshHotFeeds) {
			onRefresh();
			appContext.refreshHotFeeds = false;
		}else if (((MainActivity)getActivity()).tabUpdated.get(0)) {

            LogUtils.logError("刷新中");

			onRefresh();
			((MainActivity)getActivity()).tabUpdated.set(0, false);

            LogUtils.logError("重置刷新广播");

		}
		else if (refreshEnabled) {
			refreshEnabled = false;
		} else if (AppContext.getInstance().getSharedData().get("key_share_detail_account") != null && AppContext.getInstance().getSharedData().get("user_eachother_data") != null) {
			HashMap<String,Object> map=AppContext.getInstance().getSharedData();
			Boolean eachOther = (Boolean) map.get("user_eachother_data");
			String account = (String) map.get("key_share_detail_account");
			AppContext.getInstance().getSharedData().remove("user_eachother_data");
			AppContext.getInstance().getSharedData().remove("key_share_detail_account");
            currentAccount = account;
			updateFollowState(eachOther);
		}
		
	}
	
	/**
	 * Each listener is created only when still null, so repeated setupList calls reuse the same
	 * instances.
	 */
	private void initListeners() {

		
		if (userItemListener == null) {
			userItemListener = new OnUserActionPairListener() {

				@Override
				public void onFollowClick(View v, User user) {
					User loginUser = appContext.getLoginUser();
					if ( loginUser == null || user == null) {
						DialogHelper.showLoginDialog(getActivity());
						return;
					}
                    // Stored before branching because confirmUnfollow's dialog reads
                    // currentAccount when it sends the request.
                    currentAccount = user.getAccount();
					if (TextUtils.equals(user.getEachOther(), "1"))
						confirmUnfollow(v);
					else
						startFollow(v, appContext.getLoginUser(), currentAccount);
				}

				@Override
				public void onAvatarClick(View v, User user) {
					ActivityNavigator.openUserCard(getActivity(), user);
				}
			};
		}

		if (moreClickListener == null) {
			moreClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (appContext.isLogin())
						ActivityNavigator.openHotUsers(getActivity());
					else
						DialogHelper.showLoginDialog(getActivity());
				}
			};
		}

		if (userClickListener == null) {
			userClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hot-user strip items must carry their User as the view tag.
					User user = (User) v.getTag();
					ActivityNavigator.openUserCard(getActivity(), user);
				}
			};
		}
		
		if (shareClickListener == null) {
			shareClickListener = new OnPermissionListener() {

                @Override
				public void onPhotoClick(View v, int requestCode, String[] permissions, int position) {

                    // The position indexes the adapter's data, and the permission arguments are
                    // not used here.
                    ShareInfo share = adapter.getDataItem(position);
                    AppContext.handleShareInfo(getActivity(), share);
				}

				@Override
				public void onScrollTouchUp(View v, int requestCode) {
				}
			};
		}

	}

	protected ShareItemAdapter setupList() {
		initListeners();

		ShareItemAdapter adapter = new ShareItemAdapter(getActivity());
		adapter.setUserItemClickListener(userItemListener);
        adapter.setPhotoClickListener(shareClickListener);

		return adapter;
	}

	/**
	 * The key includes both the login account and the city id, so a change of either reads a
	 * separate cache. For example, account "abc" in city 7 gives "hot_feeds_list__abc_7".
	 */
	@Override
	protected String getCachePrefix() {
		
		if (appContext.getLoginUser() != null)
			return "hot_feeds_list__"
		    + appContext.getLoginAccount() + "_" + appContext.getCityId();
		else
			return "hot_feeds_list_";
	}

	/**
	 * Reads the "shares" array into ShareInfo objects and copies each id into the entity id. A
	 * null Gson result becomes an empty list, and a missing array throws to the caller.
	 */
	protected ShareList loadFromCache(String cacheData) throws Exception {
        JSONObject json = new JSONObject(cacheData);
        JSONArray array = json.getJSONArray("shares");
        List<ShareInfo> list = AppContext.fromJson(array.toString(), new TypeToken<List<ShareInfo>>(){});
        if (list != null) {
            for(ShareInfo item : list)
                item.setEntityId(item.getId());
        }
        if (list == null)
            list = new ArrayList<>();
        ShareList entities = new ShareList();
        entities.setList(list);

        return entities;
	}

	/**
	 * Shown when the first page comes back empty. The dialog is built once and reused, and the
	 * isShowing check keeps repeated empty pages from stacking it. Confirming saves a fixed city
	 * id and the default city name, then asks MainActivity to refresh the location.
	 */
	private void isCacheExpired() {
		
		if (cityDialog == null) {
			cityDialog = DialogHelper.createHtmlConfirmBuilder(getActivity(),
				getString(R.string.error_city_data_empty),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						appContext.setSavedCityId(440100L);
						appContext.saveCityName(getString(R.string.default_city));
						((MainActivity)getActivity()).refreshLocation();
					}

				}).create();
		}
        if (cityDialog != null && !cityDialog.isShowing())
        	cityDialog.show();
	}

	/**
	 * Open dialogs are dismissed so they are not left attached to a destroyed window.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
        if (cityDialog != null && cityDialog.isShowing())
        	cityDialog.dismiss();
	}

	protected ShareList toShareList(Serializable t) {
		return (ShareList) t;
	}

	/**
	 * Requests the current page of hot shares. Only on the first page does it also restart the
	 * hot-user load, so a refresh updates the header strip too.
	 */
	@Override
	protected void onNoNetwork() {
		String cast = appContext.getLoginAccount();
		ApiRequests.getHomeHotShare(pageNumber, appContext.getCityId(),
			cast, requestCallback);
		if (pageNumber == 1) {
			userLoader.onStartLoad();
		}
	}
	
	@Override
	public void initViews(View view) {
		super.initViews(view);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

    /**
     * userLoader must exist before onClearData or onNoNetwork call its onStartLoad. The banner
     * listener expects the parent's tag to be a list of BannerInfo indexed by the clicked
     * position.
     */
    @Override
    protected void onCreateExtras() {
        super.onCreateExtras();

        userLoader = new HotUserCacheLoader(getActivity(),
                "cache_hot_user");
		
		bannerListener = new OnViewIntListener() {

			@Override
			public void onBannerClick(View parent, int position) {
				if (!(parent.getTag() instanceof ArrayList))
					return;
				ArrayList<BannerInfo> datas = (ArrayList<BannerInfo>) parent.getTag();
				BannerInfo banner = datas.get(position);
				AppContext context = appContext;
                AppContext.handleBannerClick(getActivity(), banner);
			}
		};
	}

	/**
	 * Goes through parent.getAdapter(), whose positions count the header view, rather than the
	 * list adapter's own indexes.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
		ShareInfo share = (ShareInfo) parent.getAdapter().getItem(position);
		AppContext.handleShareInfo(getActivity(), share);
	}

	/**
	 * Keeps a reference to the shown list so that updateFollowState can change the same objects
	 * the adapter draws.
	 */
	@Override
	protected void showData(List<ShareInfo> ay){
		shareList = ay;
		setShareList(ay);
	}
	
	/**
	 * A null or empty first page opens the city dialog. Later pages never do, so reaching the end
	 * of the list shows nothing.
	 */
	public void setShareList(List<ShareInfo> ay) {
		super.showData(ay);
		if (pageNumber == 1) {
			if (ay == null || ay.isEmpty()) {
				isCacheExpired();
			}
		}
	}

	/**
	 * The cache lifetime value handed to the base class.
	 */
	@Override
	protected long getCacheDuration() {
		return 7200L;
	}
	
	@Override
	protected void onItemVisible(int position) {
		super.onItemVisible(position);
		View view = listView.getChildAt(position);
		if (view instanceof ShareItem) {
			ShareItem shareView = (ShareItem) view;
		}
	}
	
	/**
	 * Inflates the header and looks up its parts only the first time. The hot users and banner are
	 * refreshed on each call. The adapter is detached before addHeaderView and set again
	 * afterwards, because older Android versions require headers to be added before setAdapter.
	 */
	@Override
	protected void onClearData() {
		
		if (!headerInitialized) {
			
			if (headerView == null) {
				headerView = inflater.inflate(R.layout.content_hot_feeds_header, null);
				hotUsersView = (HotUsersItemNew) headerView.findViewById(R.id.hot_feeds_hot_user);
				coverFlow = (FancyCoverFlow) headerView.findViewById(R.id.fancyCoverFlow);
				bannerWeb = (YdWebView) headerView.findViewById(R.id.hot_feeds_banner_web);
			}
			updateHotUsers(true);
			loadBanner(bannerWeb);
			
			coverFlow.setVisibility(View.GONE);
			
			if (!headerAdded) {
				if (listView.getHeaderViewsCount() > 0)
					listView.removeHeaderView(headerView);
				listView.setAdapter(null);
				listView.addHeaderView(headerView);
				headerAdded = true;
			}
			
			listView.setAdapter(adapter);
		}
	}
	
	/**
	 * The banner loads only with a network, a non-empty parameter string and no earlier load. Its
	 * URL is Urls.HOT_FEEDS_BANNER plus "?key=" and the encoded login account and city. Whatever
	 * the outcome, the view's height is set to the app's small image height and it is linked to
	 * the list's refresh layout.
	 */
	private void loadBanner(YdWebView webview) {
		appContext.configureWebView(webview);
        String params = ApiRequests.buildHomeHotUserParams(appContext.getLoginAccount(), appContext.getCityId());
		if (DeviceUtils.isNetworkAvailable(getActivity())
				&& !TextUtils.isEmpty(params) && !bannerLoaded) {
            bannerLoaded = true;
			String url = Urls.HOT_FEEDS_BANNER + "?key=" + params;
			webview.loadUrl(url);
			webview.setVisibility(View.VISIBLE);
        } else if (!DeviceUtils.isNetworkAvailable(getActivity())) {
            bannerLoaded = false;
			webview.setVisibility(View.GONE);
			if (AppContext.isDebug) {
				if (bannerWeb.getVisibility() != View.VISIBLE)
					AppContext.showToast("HeaderView没有正确显示出来2");
			}
		}
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, appContext.getSmallImageHeight());
			bannerWeb.setLayoutParams(params1);
			
		bannerWeb.setSwipeLayout(swipeRefreshLayout);

	}
	
	/**
	 * With no cached hot users, the strip is hidden and a load is started only when isInit is
	 * true. onUsersLoaded passes false, so an empty reply does not start another load.
	 */
	private void updateHotUsers(boolean isInit) {
		if (appContext.getHotUsers() == null
				|| appContext.getHotUsers().isEmpty() || hotUsersView == null){
			if (isInit && hotUsersView != null){
				hotUsersView.setVisibility(View.GONE);
				userLoader.onStartLoad();
			}
		}
		else {
			hotUsersView.setVisibility(View.VISIBLE);
			hotUsersView.setOnItemClickListener(userClickListener);
			hotUsersView.setOnMoreBtnClickListener(moreClickListener);
			hotUsersView.setData(getActivity(), appContext.getHotUsers());
		}
	}

	/**
	 * Loads the hot-user accounts under the cache key "cache_hot_user", stores them in the app
	 * context and redraws the header strip.
	 */
	private class HotUserCacheLoader extends BaseListLoader<User> {

		public HotUserCacheLoader(Context context, String key) {
			super(context, key);
		}
		@Override
		protected void onStartLoad() {
			isLoadingUsers = true;
			appContext.loadBigVUsers(getCallback());
		}

		@Override
        protected ListEntity parseResponse(String cacheData) throws Exception {
			return parseUserList(cacheData);
		}

		@Override
		protected ListEntity<User> toUserList(Serializable t) {
			return (UserList) t;
		}

        /**
         * Reads the "bigV" array into users and uses each numeric account as the entity id, so
         * "10086" gives 10086L. A non-numeric account throws NumberFormatException, which reaches
         * the loader through parseResponse.
         */
        protected UserList parseUserList(String cacheData) throws Exception {
            JSONObject json = new JSONObject(cacheData);
            JSONArray array = json.getJSONArray("bigV");
            List<User> list = AppContext.fromJson(array.toString(), new TypeToken<List<User>>(){});
            if (list != null) {
                for(User user : list)
                    user.setEntityId(Long.parseLong(user.getAccount()));
            }
            if (list == null)
                list = new ArrayList<>();
            UserList entities = new UserList();
            entities.setList(list);

            return entities;
        }

		@Override
		protected void onUsersLoaded(List<User> list) {
			super.onUsersLoaded(list);
			appContext.setHotUsers(list);
			isLoadingUsers = false;
			updateHotUsers(false);
		}
	};
	
	@Override
	protected void setupDivider() {
        ActivityNavigator.setListDivider(listView, R.dimen.space_16);
	}
	
	/**
	 * The row is drawn as followed before the request. Automatic error display is turned off
	 * because onFailure shows its own toasts and reverts the row.
	 */
	public void startFollow(View view, User user, String account) {
		((UserItem) view).updateFollowState(true);

		progressDialog = DialogHelper.createProgressDialog(getContext(), getString(R.string.error_please_wait));
		progressDialog.show();
		followCallback.setTag(view);
		followCallback.setShowError(false);
		ApiRequests.attentionAccount(user, account, followCallback, getActivity());
	}
	
	/**
	 * The account is taken from currentAccount at the moment the user confirms, not when the
	 * dialog opened. The row is drawn as unfollowed before the request is sent.
	 */
	public void confirmUnfollow(final View view) {
		DialogHelper.createHtmlConfirmBuilder(getContext(), getString(R.string.confirmUnattentionAccount), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				((UserItem) view).updateFollowState(false);
				
				unfollowCallback.setTag(view);
				unfollowCallback.setShowError(false);

				ApiRequests.unattentionAccount(appContext.getLoginUser(), currentAccount, unfollowCallback, getActivity());

				progressDialog = DialogHelper.createProgressDialog(getContext(), getString(R.string.error_please_wait));
				progressDialog.show();
			}

		}).show();
		
	}

    /**
     * First rewrites the data. For each share, the related users in its extra field and the
     * share's author get mutual "1" or "0" when their account equals currentAccount. Then it
     * redraws the matching UserItem in each visible row, and every child after the header is
     * assumed to be a ShareItem whose user item is tagged with a User.
     */
    public void updateFollowState(boolean followed) {
        if (shareList != null) {
            for (int i = 0; i < shareList.size(); i++) {

                ShareInfo shareInfo = shareList.get(i);

                //更新关联账号人的状态
				List<User> users = (List<User>) shareInfo.getExtra();
				if(shareInfo.getExtra() != null) {
					for (User relUser : users) {
						if (TextUtils.equals(currentAccount, relUser.getAccount()))
							relUser.setEachOther(followed ? "1" : "0");
					}
				}

                if (shareInfo.getUser() != null && TextUtils.equals(currentAccount, shareInfo.getUser().getAccount())) {
                    shareInfo.getUser().setEachOther(followed ? "1" : "0");
                }
            }
            for (int i = 0; i < listView.getChildCount(); i++) {
                // while the list is at the top, the first child is the header view
                if (i == 0 && listView.getFirstVisiblePosition() <= 0)
                    continue;

                ShareItem item = (ShareItem) listView.getChildAt(i);
                UserItem userItem = item.getvUserItem();
                User user = (User) userItem.getTag();
                if (TextUtils.equals(currentAccount, user.getAccount())) {
                    userItem.updateFollowState(followed);
                }
            }

        }

    }
}
