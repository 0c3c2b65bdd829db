package calnelia.com.yidian.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.PartyUserSwipeAdapter;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.UserList;
import calnelia.com.yidian.bean.en.OutType;
import calnelia.com.yidian.bean.en.PartyJoinersOperationType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnItemLongClickListener;
import calnelia.com.yidian.listener.OnSwipeDirectionListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 活动报名成员列表 || 活动踢除成员列表
 */
public class JoinersFragment extends PullRefreshListFragment<User> {

    /**
     * Built in buildAdapter and also used through adapter; setupListeners reads this field, so
     * it must be assigned first.
     */
    private PartyUserSwipeAdapter swipeAdapter;

    /** 聚会Id */
    private String partyId;

    /** 创建人 */
    private String createAccount;

    /** 是否锁定侧滑控件 */
    private boolean swipeLocked = false;

    /** 当前删除Item position */
    private int deletePosition;

    @Override
    protected ListAdapter2<User> createAdapter() {
        // Unchecked cast; it relies on PartyUserSwipeAdapter being a ListAdapter2<User>.
        return (ListAdapter2<User>) buildAdapter();
    }

    @Override
    protected ListEntity<User> parseCache(Serializable serializable) {
        return toUserList(serializable);
    }

    protected PartyUserSwipeAdapter buildAdapter() {
        swipeAdapter = new PartyUserSwipeAdapter(getActivity());
        // createAccount is read at construction, so setCreateAccount must be called before the
        // adapter is built.
        swipeAdapter.setCurrentUserId(createAccount);
        swipeAdapter.setSwipeLocked(swipeLocked);
        setupListeners();
        return swipeAdapter;
    }

    @Override
    protected String getCachePrefix() {
        if (appContext.getLoginUser() != null) {
            // The cache key includes the login account, so each logged-in user gets a separate
            // cached list.
            return "JoinPartyMembers_list__" + appContext.getLoginAccount();
        }
        return "JoinPartyMembers_list_";
    }

    @Override
    protected ListEntity<User> requestData(String json) throws Exception {
        List<User> list = AppContext.fromJson(new JSONObject(json).getJSONArray("users").toString(), new TypeToken<List<User>>() {
        }
        );
        UserList userList = new UserList();
        // An empty "users" array sends an Update broadcast and returns a UserList whose list was
        // never set.
        if (list.size() <= 0) {

            sendUpdate(String.valueOf(PartyJoinersOperationType.Update.getValue()));

        } else {
            if (list != null) {
                for (User user : list) {
                    // The entity id comes from the account, which must be a decimal number;
                    // otherwise Long.parseLong throws and the exception leaves requestData.
                    user.setEntityId(Long.parseLong(user.getAccount()));
                }
            }
            userList.setList(list == null ? new ArrayList<User>() : list);
        }
        return userList;
    }

    protected UserList toUserList(Serializable serializable) {
        return (UserList) serializable;
    }

    /**
     * 加载报名成员列表
     */
    @Override
    protected void onNoNetwork() {
        // Every branch passes an account equal to createAccount, so the request is always made for
        // the creator's list. createAccount must be non-null when logged in.
        if (appContext.getLoginUser() != null) {
            if (this.createAccount.equals(appContext.getLoginAccount())) {
                ApiRequests.getJoinPartyList(appContext.getLoginAccount(), this.partyId, this.requestCallback);
            } else {
                ApiRequests.getJoinPartyList(this.createAccount, this.partyId, this.requestCallback);
            }
        } else {
            ApiRequests.getJoinPartyList(this.createAccount, this.partyId, this.requestCallback);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view1, int i, long l) {

    }

    /**
     * 设置数据进入adapter
     */
    @Override
    protected void showData(List<User> list) {

        super.showData(list);
    }

    @Override
    protected long getCacheDuration() {
        return 120 * 60;
    }


    /**
     * @return 是否需要加载网络
     */
    @Override
    protected boolean shouldLoadNetwork() {
        return false;
    }

    /**
     * 取消分割线
     */
    @Override
    protected void setupDivider() {
        this.listView.setDivider(null);
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public void setCreateAccount(String createAccount) {
        this.createAccount = createAccount;
    }

    /**
     * 是否锁定
     */
    public void toggleSwipeLocked() {
        // The new lock state is pushed to an existing adapter, and open rows are closed so none
        // stays open under the old state.
        swipeLocked = !swipeLocked;
        if (adapter != null && adapter instanceof PartyUserSwipeAdapter) {
            ((PartyUserSwipeAdapter) adapter).setSwipeLocked(swipeLocked);
            ((PartyUserSwipeAdapter) adapter).notifyDataSetChanged();
            ((PartyUserSwipeAdapter) adapter).closeAllItems();
        }
    }

    /**
     * 检测item事件
     */
    public void setupListeners() {
        this.swipeAdapter.setItemListener(new OnSwipeDirectionListener() {
            @Override
            public void onAvatarClick(View view, int position) {
                LogUtils.logError("**************leftimg" + position);
            }

            @Override
            public void onLeftImgClick(View view, int position) {
                LogUtils.logError("**************onDeleteImg" + position);
            }

            @Override
            public void onRowClick(View view, int position) {
                // The creator's rows can be swiped open, so a tap on an open row does not open the
                // card. Other users always open it.
                if (createAccount.equals(appContext.getLoginAccount())) {
                    if (!swipeAdapter.isItemOpen(position)) {
                        User user = (User) listView.getItemAtPosition(position);
                        if (user != null) {
                            ActivityNavigator.openUserCard(getActivity(), user);
                        }
                    }
                } else {
                    User user = (User) listView.getItemAtPosition(position);
                    if (user != null) {
                        ActivityNavigator.openUserCard(getActivity(), user);
                    }
                }
            }
        });

        this.swipeAdapter.setDeleteListener(new OnItemLongClickListener() {
            @Override
            public void onDeleteClick(View view, final int position) {
                // Stored because deleteCallback gets no position. A later delete tap before the
                // response overwrites it.
                deletePosition = position;
                DialogHelper.createHtmlConfirmBuilder(getActivity(), getString(R.string.delete_members_tip), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The user is looked up when the dialog is confirmed, not when
                        // delete is tapped.
                        User user = (User) listView.getItemAtPosition(position);
                        // The kick is sent with the login account as the creator and OutType.KICK.
                        kickMember(user.getAccount(), appContext.getLoginAccount(), partyId, deleteCallback);
                    }
                }).show();
            }
        });

    }

    private BaseRequest deleteCallback = new BaseRequest() {

        @Override
        public void onFailure(Object msg) {
            LogUtils.logError("****delJoin error");
        }

        @Override
        public void onSuccess(String content) {
            AppContext.handleResponse(content);
            // Stored as the string "true" after every successful kick.
            saveProperty("KEY_NEW_PARTY_JOINED", "true");
            adapter.removeItem(deletePosition);
            swipeAdapter.closeAllItems();

            // The count is read after removeItem, so it sees the remaining rows. Exactly 1 sends
            // DelAll; any other count sends DelOne.
            if (listView.getAdapter().getCount() == 1) {
                sendUpdate(String.valueOf(PartyJoinersOperationType.DelAll.getValue()));
            } else {
                sendUpdate(String.valueOf(PartyJoinersOperationType.DelOne.getValue()));
            }

        }
    };

    public void kickMember(String account, String createAccount, String partyId, BaseRequest mcallback) {
        ApiRequests.delJoinPartyAccount(account, createAccount, partyId, OutType.KICK, mcallback);
    }

    private void sendUpdate(String bundleData) {

        // Receivers must filter on this exact action string and read the two extra keys below.
        Intent intent = new Intent("calnelia.com.yidian.ui.fragment.PartyJoinersFragment");
        intent.putExtra("key_bundle_data", bundleData);
        intent.putExtra("key_party_id", this.partyId);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
