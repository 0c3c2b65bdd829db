/*
 * Shows a pull-to-refresh list of recommended shares and lets the user follow or unfollow each
 * share's author from a row. Both server replies and cached data go through loadFromCache, which
 * turns the JSON into a ShareList. onNoNetwork sends the hot-share request, and its reply goes to
 * the base class's requestCallback. Follow and unfollow share one progress dialog. follow() or
 * confirmUnfollow() creates and shows it and tags the matching callback with the row's ShareInfo,
 * and the callback dismisses it and sets the mutual flag on every row by that account. onResume
 * reapplies the last follow change kept in the app's shared map.
 */
package calnelia.com.yidian.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.GoodsRecommendAdapter;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.ShareInfo;
import calnelia.com.yidian.bean.ShareList;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewTripleListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 好货推荐
 */

public class GoodRecommendFragment extends PullRefreshListFragment<ShareInfo> {

	/**
	 * Created anew by each follow or unfollow request and dismissed by whichever callback answers
	 * it, so both callbacks assume a request has already set it.
	 */
	private ProgressDialog progressDialog;

	private GoodsRecommendAdapter recommendAdapter;

	/**
	 * Expects its tag to be the ShareInfo set in follow(). A failure only closes the dialog and
	 * leaves the row's state as it was.
	 */
	private BaseRequest followCallback = new BaseRequest(){

		@SuppressWarnings("unchecked")
		@Override
		public void onFailure(Object tag) {
			progressDialog.dismiss();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String t) {
			// On success every row by the same account is marked mutual "1", not just the tapped
			// one, so all cards by that account agree. Rows without a user are skipped; each user
			// must have a non-null account, or equals() throws.
			progressDialog.dismiss();
			((ShareInfo) getTag()).getUser().setEachOther("1");

			String account = ((ShareInfo) getTag()).getUser().getAccount();
			List<ShareInfo> shareInfo = adapter.getData();
			for (ShareInfo info : shareInfo){
				if (info.getUser() != null && info.getUser().getAccount().equals(account)){
					info.getUser().setEachOther("1");
				}
			}
			recommendAdapter.notifyDataSetChanged();
			// Published like the other screens' changes, so onResume does not put back an older one.
			appContext.getSharedData().put("user_eachother_data", true);
			appContext.getSharedData().put("key_share_detail_account", account);
		}

	};

	/**
	 * Mirror of followCallback that sets mutual to "0". Its tag is set only after the user
	 * confirms in confirmUnfollow().
	 */
	private BaseRequest unfollowCallback = new BaseRequest(){

		@Override
		public void onFailure(Object tag) {
			progressDialog.dismiss();

		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String t) {
			progressDialog.dismiss();
			((ShareInfo) getTag()).getUser().setEachOther("0");

			String account = ((ShareInfo) getTag()).getUser().getAccount();
			List<ShareInfo> shareInfo = adapter.getData();
			for (ShareInfo info : shareInfo){
				if (info.getUser() != null && info.getUser().getAccount().equals(account)){
					info.getUser().setEachOther("0");
				}
			}
			recommendAdapter.notifyDataSetChanged();
			// Published like the other screens' changes, so onResume does not put back an older one.
			appContext.getSharedData().put("user_eachother_data", false);
			appContext.getSharedData().put("key_share_detail_account", account);
		}

	};
	
	/**
	 * Cached entries are stored as a ShareList, so restoring one is a plain cast.
	 */
	@Override
	protected ListEntity parseCache(Serializable serializable) {
		return toShareList(serializable);
	}
	
	
	/**
	 * Server replies are parsed by the same JSON reader as cached strings.
	 */
	@Override
	protected ListEntity requestData(String s) throws Exception {
		return loadFromCache(s);
	}
	
	/**
	 * Each button in a row carries its ShareInfo as the view tag. Every handler returns early when
	 * the tag is missing or of another type.
	 */
	@Override
	protected ListAdapter2<ShareInfo> createAdapter() {
		recommendAdapter = new GoodsRecommendAdapter(getActivity());
		recommendAdapter.setRecommendListener(new OnViewTripleListener(){

			@Override
			public void onAvatarClick(View v) {
				if (v.getTag() == null || !(v.getTag() instanceof ShareInfo))
					return;
				ShareInfo shareInfo = (ShareInfo) v.getTag();
                ActivityNavigator.openUserCard(getActivity(), shareInfo.getUser());
			}

			@Override
			public void onFollowClick(View v) {
				if (v.getTag() == null || !(v.getTag() instanceof ShareInfo))
					return;
				ShareInfo shareInfo = (ShareInfo) v.getTag();
				User user = shareInfo.getUser();
				User loginUser = appContext.getLoginUser();
				// A row without a user gets the same login prompt as a logged-out viewer.
				if (loginUser == null || user == null) {
					DialogHelper.showLoginDialog(getActivity());
					return;
				}
				// Mutual "1" means already followed, so the tap asks before unfollowing. Any other
				// value, including null, follows at once.
				if (TextUtils.equals(user.getEachOther(), "1"))
					confirmUnfollow(shareInfo);
				else
					follow(shareInfo);
			}

			@Override
			public void onShareClick(View v) {
				if (v.getTag() == null || !(v.getTag() instanceof ShareInfo))
					return;
				ShareInfo shareInfo = (ShareInfo) v.getTag();

				AppContext.handleShareInfo(getActivity(), shareInfo);
			}
		});
		return recommendAdapter;
	}

    @Override
    protected void setupDivider() {
        super.setupDivider();
    }

    /**
     * Logged-in users get their account appended to the cache key, so each account keeps its own
     * cached list. For example, account "abc" gives "good_recommend_list_abc".
     */
    @Override
	protected String getCachePrefix() {
		if (appContext.getLoginUser() != null)
            return "good_recommend_list_" + appContext.getLoginAccount();
        else
        	return "good_recommend_list";
	}

	/**
	 * Reads the "shares" array into ShareInfo objects and copies each id into the entity id
	 * through its string form, so id 42 becomes "42" and then 42L. A missing array throws a
	 * JSONException to the caller, while a null Gson result yields an empty list.
	 */
	protected ShareList loadFromCache(String cacheData) throws Exception {
        JSONObject json = new JSONObject(cacheData);
        JSONArray array = json.getJSONArray("shares");
        List<ShareInfo> list = AppContext.fromJson(array.toString(), new TypeToken<List<ShareInfo>>(){});
        if (list == null)
            list = new ArrayList<>();
        
        if (list != null) {
        	for (ShareInfo info : list) {
        		info.setEntityId(Long.parseLong(String.valueOf(info.getId())));
        	}
        }
        
        ShareList entities = new ShareList();
        entities.setList(list);

        return entities;

	}
	
	protected ShareList toShareList(Serializable t) {
		return (ShareList) t;
	}
	
	/**
	 * Requests the current page of hot shares for the saved city and login account. The reply is
	 * handled by the base class's requestCallback.
	 */
	@Override
	protected void onNoNetwork() {
		ApiRequests.getHomeHotShare(pageNumber, appContext.getCityId(), appContext.getLoginAccount(), requestCallback);
	}
	
	@Override
	protected void showData(List<ShareInfo> ay){
		super.showData(ay);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The first call after refreshEnabled was set only clears the flag. Later calls apply the
		// latest follow change stored in the state map, by another screen or by this list. The
		// keys are read but not removed here, so the same change is applied again on each call.
		if(refreshEnabled) {
			refreshEnabled = false;
		} else {
			if(appContext.getSharedData().get("user_eachother_data") != null && appContext.getSharedData().get("key_share_detail_account") != null) {
				Boolean eachOther = (Boolean) appContext.getSharedData().get("user_eachother_data");
				String account = (String) appContext.getSharedData().get("key_share_detail_account");
				boolean isUpdate = false;

				for(ShareInfo shareInfo: adapter.getData()) {
					User user = shareInfo.getUser();

					// Rows are matched by the share's creator account. Rows already in the target
					// state are skipped, so the adapter is redrawn only when at least one row
					// changed.
					if(user != null && shareInfo.getCreateAccount().equals(account)) {
						if(TextUtils.equals(user.getEachOther(), "1") && eachOther)
							continue;
						if(TextUtils.equals(user.getEachOther(), "0") && !eachOther)
							continue;
						user.setEachOther(eachOther ? "1" : "0");
						isUpdate = true;
					}
				}
				
				if(isUpdate)
					adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * The callback's tag must be set before the request is sent, because the callback reads it to
	 * find the account to update.
	 */
	public void follow(ShareInfo shareInfo) {
		User user = shareInfo.getUser();
		progressDialog = DialogHelper.createProgressDialog(getContext(), getString(R.string.error_please_wait));
		progressDialog.show();
		followCallback.setTag(shareInfo);
		ApiRequests.attentionAccount(appContext.getLoginUser(), user.getAccount(), followCallback, getActivity());
	}
	
	/**
	 * The final copies let the dialog's click handler reach the row. Nothing is sent if the dialog
	 * is dismissed without confirming.
	 */
	public void confirmUnfollow(ShareInfo shareInfo) {
		final ShareInfo info = shareInfo;
		final User user = shareInfo.getUser();
		DialogHelper.createHtmlConfirmBuilder(getContext(), getString(R.string.confirmUnattentionAccount), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressDialog = DialogHelper.createProgressDialog(getContext(), getString(R.string.error_please_wait));
				progressDialog.show();
				unfollowCallback.setTag(info);
				ApiRequests.unattentionAccount(appContext.getLoginUser(), user.getAccount(), unfollowCallback, getActivity());
			}
		}).show();
	}
	
	/**
	 * Returns true exactly when DeviceUtils reports no network, and false otherwise.
	 */
	@Override
	protected boolean shouldLoadNetwork() {
		if (!DeviceUtils.isNetworkAvailable(getActivity()))
			return true;
		else
			return false;
	}
}
