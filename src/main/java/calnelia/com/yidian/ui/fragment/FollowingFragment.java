/*
 * Shows a pull-to-refresh list of the users an account follows: either the login user's own list
 * or another account's, chosen by targetAccount, which loadFromCache sets. requestData parses the
 * server reply into a UserList whose items carry a "1"/"0" follow flag. onLoadFinished counts the
 * flagged items, and getCacheKey writes that count into the host FollowingActivity's title.
 * Tapping a row's follow button flips its state at once, shows a progress dialog and sends the
 * request through one of two shared callbacks; each callback finds the row through its tag and
 * then either keeps the change and adjusts the count or undoes it. onResume copies a follow change
 * made on a user card back to the matching rows.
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
import calnelia.com.yidian.adapter.FollowingAdapter;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.UserList;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnUserActionPairListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.ui.activity.FollowingActivity;
import calnelia.com.yidian.ui.widget.UserItem;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowingFragment extends PullRefreshListFragment<User> {

    /**
     * Account whose list is shown; null or empty means the login user's own list. Only
     * loadFromCache writes it, and only with a non-empty value.
     */
    private String targetAccount = null;

    /**
     * 解除关注的回调
     */
    private BaseRequest unfollowCallback = new BaseRequest() {

        @Override
        public void onSuccess(String t) {
            progressDialog.dismiss();
            AppContext.showToast(getString(R.string.unattentionAccount_success));
            appContext.sendBroadcast(new Intent("BC_FOLLOWING_STATUS_UPDATE"));
            // The tag is the UserItem set just before the request, and that item's own tag holds
            // the row's User, which is changed in place so the adapter's data matches.
            Object tag = getTag();
            if (tag != null && tag instanceof UserItem) {
                UserItem userItem = (UserItem) tag;
                User user = (User) userItem.getTag();
                user.setFollowingEachOther("0");
                int position = -1;
                if (null != userItem.getTag(R.id.tag_position)) {
                    position = (Integer)userItem.getTag(R.id.tag_position);
                }
                // only the own following list changes its count
                if (!TextUtils.isEmpty(targetAccount) && !TextUtils.equals(appContext.getLoginUser().getAccount(), targetAccount)) {
                    // Returning here also skips saveCacheTime below, so for another account's list
                    // only the row's flag changes.
                    return;
                }
                // Example: a title showing (12) becomes (11); the row itself was already shown as
                // unfollowed by unfollowUser before the request.
                followingCount--;
                getCacheKey();
            }
            saveCacheTime();
        }

        @Override
        public void onFailure(Object errorCode) {
            progressDialog.dismiss();
            Object tag = getTag();
            if (tag != null && tag instanceof UserItem) {
                UserItem userItem = (UserItem) tag;
                // Undoes the early change made in unfollowUser: the button goes back to followed
                // and the flag back to "1".
                userItem.updateFollowState(true);
                User user = (User) userItem.getTag();
                user.setFollowingEachOther("1");
                userItem.setTag(user);
            }
        }

    };
    /**
     * 关注的回调
     */
    private BaseRequest followCallback = new BaseRequest() {

        @Override
        public void onSuccess(String t) {
            progressDialog.dismiss();
            AppContext.showToast(getString(R.string.attentionAccount_success));
            appContext.sendBroadcast(new Intent("BC_FOLLOWING_STATUS_UPDATE"));
            // The tag is the UserItem set in onFollowClick just before followUser was called.
            Object tag = this.getTag();
            if (tag != null && tag instanceof UserItem) {
                UserItem userItem = (UserItem) tag;
                User user = (User) userItem.getTag();
                user.setFollowingEachOther("1");
                int position = -1;
                if (null != userItem.getTag(R.id.tag_position)) {
                    position = (Integer)userItem.getTag(R.id.tag_position);
                }
                // only the own following list changes its count
                if (!TextUtils.isEmpty(targetAccount) && !TextUtils.equals(appContext.getLoginUser().getAccount(), targetAccount)) {
                    return;
                }
                // Example: a count of 11 becomes 12, and getCacheKey puts it in the title.
                followingCount++;
                getCacheKey();
            }
            saveCacheTime();
        }

        @Override
        public void onFailure(Object errorCode) {
            progressDialog.dismiss();
            Object tag = this.getTag();
            if (tag != null && tag instanceof UserItem) {
                UserItem userItem = (UserItem) tag;
                // Undoes the early change made in followUser: the button goes back to not followed
                // and the flag back to "0".
                userItem.updateFollowState(false);
                User user = (User) userItem.getTag();
                user.setFollowingEachOther("0");
                userItem.setTag(user);
            }
        }

    };
    /**
     * Replaced by each follow or unfollow call and dismissed by whichever callback then runs.
     */
    private ProgressDialog progressDialog;
    /**
     * Built by isCacheExpired and handed to the adapter in setupList.
     */
    private OnUserActionPairListener actionListener;

    @Override
    protected ListAdapter2<User> createAdapter() {
        return setupList();
    }

    @Override
    protected ListEntity<User> parseCache(Serializable serializable) {
        return castToUserList(serializable);
    }

    protected FollowingAdapter setupList() {
        FollowingAdapter mFollowingAdapter = new FollowingAdapter(getActivity());
        // Must run before the next line because it assigns actionListener; on first setup the
        // adapter would otherwise get null.
        isCacheExpired();
        mFollowingAdapter.setUserBtnClickListener(actionListener);
        return mFollowingAdapter;
    }

    @Override
    protected ListEntity<User> requestData(String data) throws Exception {
        JSONObject json = new JSONObject(data);
        // The list sits under the key "myFirends"; getJSONArray throws JSONException if it is
        // absent, and that leaves this method through its throws clause.
        JSONArray jsonObject = json.getJSONArray("myFirends");
        List<User> origin = AppContext.fromJson(jsonObject.toString(), new TypeToken<List<User>>() {
        });
        if (origin != null) {
            for (User user : origin) {
                // The account must be numeric, since Long.parseLong throws NumberFormatException
                // otherwise; for example "1024" gives entity id 1024.
                user.setEntityId(Long.parseLong(user.getAccount()));
                LogUtils.logError("" + user.getEachOther());
                // A missing flag stays null, so onLoadFinished leaves the entry out of the count.
                user.setFollowingEachOther(user.getEachOther() == null ? null : user.getEachOther() + "");
            }
        }
        // A null parse result becomes an empty list, so callers always get a UserList holding a
        // non-null list.
        if (origin == null) {
            origin = new ArrayList<>();
        }
        UserList userList = new UserList();
        userList.setList(origin);
        return userList;
    }

    protected UserList castToUserList(Serializable serializable) {
        return (UserList) serializable;
    }

    @Override
    protected void onNoNetwork() {
        String account = appContext.getLoginUser().getAccount();
        // Own list (no target, or a target equal to the login account) passes null as the first
        // argument. Another account's list passes the login account first: login "7" viewing "9"
        // calls getFollowingList("7", "9", ...).
        if (!TextUtils.isEmpty(targetAccount)) {
            if (TextUtils.equals(account, targetAccount)) {
                ApiRequests.getFollowingList(null, targetAccount, this.requestCallback);
            } else {
                ApiRequests.getFollowingList(account, targetAccount, this.requestCallback);
            }
        } else {
            ApiRequests.getFollowingList(null, account, this.requestCallback);
        }
    }

    @Override
    protected String getCachePrefix() {
        if (appContext.getLoginUser() == null) {
            return "following_list_";
        } else {
            // The cache is kept per login uid, and another account's list also carries that account;
            // when logged out all sessions share the bare prefix.
            if (!TextUtils.isEmpty(targetAccount) && !TextUtils.equals(targetAccount, appContext.getLoginUser().getAccount())) {
                return "following_list__" + appContext.getLoginAccount() + "_" + targetAccount;
            }
            return "following_list__" + appContext.getLoginAccount();
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    private int followingCount;

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
        // Entries whose flag stayed null in requestData are left out: five rows with one null flag
        // give a count of 4.
        int count = adapter.getData().size();
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (adapter.getData().get(i).getFollowingEachOther() == null) {
                count--;
            }
        }
        followingCount = count;
        getCacheKey();
    }

    public void getCacheKey() {
        AppContext context = appContext;
        // The title changes only when a target account is set; with none, the activity title is
        // left as it is.
        if (!TextUtils.isEmpty(targetAccount)) {
            String title = "";
            if (!TextUtils.equals(targetAccount, appContext.getLoginUser().getAccount())) {
                title = getResources().getString(R.string.ta_following);
            } else {
                title = getResources().getString(R.string.me_following);
            }
            // Appends the count in brackets, for example the me_following text followed by "(4)".
            title = new StringBuilder(title).append("(" + followingCount + ")").toString();
            ((FollowingActivity) getActivity()).initSwipeBack().setTitle(title);
        }

    }

    @Override
    protected void showData(List<User> entities) {
        super.showData(entities);
    }

    @Override
    protected long getCacheDuration() {
        // 2 * 60 * 60 gives 7200; the unit is whatever the base class uses when it reads
        // getCacheDuration.
        return 2 * 60 * 60;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
    }

    @Override
    protected boolean shouldLoadNetwork() {
        return false;
    }

    /**
     * Assigns actionListener, whose avatar tap opens the user card and whose follow tap starts a
     * follow or unfollow request for that row.
     */
    private void isCacheExpired() {
        actionListener = new OnUserActionPairListener() {
            @Override
            public void onFollowClick(View userItem, User user) {
                if (null != user) {
                    // Only a flag of exactly "1" leads to unfollow; "0" and null both lead to
                    // follow. The matching shared callback is tagged with the row view before the
                    // call so its result can reach that row.
                    if (user.getFollowingEachOther() != null && user.getFollowingEachOther().equals("1"))
                    {
                        unfollowCallback.setTag(userItem);
                        unfollowUser(userItem, appContext.getLoginUser(), user.getAccount(), unfollowCallback);
                    } else
                    {
                        followCallback.setTag(userItem);
                        followUser(userItem, appContext.getLoginUser(), user.getAccount(), followCallback);
                    }
                }
            }

            @Override
            public void onAvatarClick(View userItem, User user) {
                // Copies the follow flag into eachOther so the user card opens with the state this
                // list shows.
                user.setEachOther(user.getFollowingEachOther());
                ActivityNavigator.openUserCard(FollowingFragment.this.getActivity(), user);
            }
        };
    }

    /**
     * Flips the button to not followed before the request is sent, and unfollowCallback restores
     * it on failure. The View must be a UserItem, or the cast throws ClassCastException.
     */
    public void unfollowUser(View btn, User user, String targetAccount, BaseRequest callback) {
        ((UserItem) btn).updateFollowState(false);
        progressDialog = DialogHelper.createProgressDialog((Context) getActivity(), getString(R.string.error_please_wait));
        progressDialog.show();
        ApiRequests.unattentionAccount(user, targetAccount, callback, getActivity());
    }

    /**
     * Flips the button to followed before the request is sent, and followCallback restores it on
     * failure. The View must be a UserItem, or the cast throws ClassCastException.
     */
    public void followUser(View btn, User user, String targetAccount, BaseRequest callback) {
        ((UserItem) btn).updateFollowState(true);
        progressDialog = DialogHelper.createProgressDialog((Context) getActivity(), getString(R.string.error_please_wait));
        progressDialog.show();
        ApiRequests.attentionAccount(user, targetAccount, callback, getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // When refreshEnabled is set, it is only cleared here, and the shared follow data is
        // skipped this time.
        if (refreshEnabled) {
            refreshEnabled = false;
        } else if (null != appContext.getSharedData().get("user_eachother_data")
                && null != appContext.getSharedData().get("key_share_detail_account"))
        {
            // The casts expect a Boolean and a String under these keys.
            boolean following = (boolean) appContext.getSharedData().get("user_eachother_data");
            String account = (String) appContext.getSharedData().get("key_share_detail_account");
            boolean flag = false;
            for (User user : adapter.getData()) {
                // Together the two flag tests match a row only when its flag differs from the new
                // state. With following=true any flag other than "1" is updated, and with
                // following=false any flag other than "0"; for example, a flag of "0" with
                // following=true becomes "1".
                if (user.getAccount().equals(account) &&
                        (!"1".equals(user.getFollowingEachOther()) || !following) &&
                        !("0".equals(user.getFollowingEachOther()) && !following))
                {
                    user.setFollowingEachOther(following ? "1" : "0");
                    flag = true;
                }
            }
            // The list is redrawn only if some row changed.
            if (flag) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A null or empty argument keeps the current target.
     */
    public void loadFromCache(String targetAcc) {
        if (!TextUtils.isEmpty(targetAcc)) {
            this.targetAccount = targetAcc;
        }
    }
}
