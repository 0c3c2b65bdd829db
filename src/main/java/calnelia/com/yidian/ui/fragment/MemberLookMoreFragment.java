package calnelia.com.yidian.ui.fragment;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.PartyMemberSecretAdapter;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.PartyInfo;
import calnelia.com.yidian.bean.ResultInfo;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.UserList;
import calnelia.com.yidian.bean.en.JoinStatus;
import calnelia.com.yidian.bean.en.OutType;
import calnelia.com.yidian.bean.en.PermissionStatus;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnPageActionListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 受邀成员列表
 */

public class MemberLookMoreFragment extends PullRefreshListFragment<User> {

    private PartyMemberSecretAdapter secretAdapter;
    /**
     * Must be set through setParty before any load or list action. onNoNetwork, showData and the
     * callbacks dereference it.
     */
    private PartyInfo party;
    /** 进度框 */
    private ProgressDialog progressDialog;

    /**
     * Read once when the adapter is built, so setParty must run before createAdapter. setParty
     * never sets it back to false.
     */
    boolean isCreater = false;

    /** cur click item index */
    private int selectedPosition;

    @Override
    protected ListAdapter2<User> createAdapter() {
        return (ListAdapter2<User>) buildAdapter();
    }

    @Override
    protected ListEntity<User> parseCache(Serializable serializable) {
        return toUserList(serializable);
    }

    protected PartyMemberSecretAdapter buildAdapter() {
        secretAdapter = new PartyMemberSecretAdapter(getActivity(), isCreater);
        setupListeners();
        return secretAdapter;
    }

    private void setupListeners() {

        this.secretAdapter.setMemberClickListener(new OnPageActionListener() {

            @Override
            public void onFollowClick(View view, int position) {

            }

            @Override
            public void onRowClick(View view, int position) {

            }

            @Override
            public void onRefuseConfirmed(View view, int position) {
                // Stored for quitCallback, which gets no position. The view's tag must hold the
                // User.
                selectedPosition = position;
                User user = (User) view.getTag();
                removeMember(user);
            }

            @Override
            public void onAvatarClick(View view, int position) {
                User user = (User) view.getTag();
                ActivityNavigator.openPersonalCard(getActivity(), user.getAccount());
            }

            @Override
            public void onAgreeConfirmed(View view, int position) {
                // Stored for confirmCallback. A later swipe before the response retargets the
                // update.
                selectedPosition = position;
                User user = (User) view.getTag();
                confirmMember(user.getAccount());
            }
        });
    }

    @Override
    protected String getCachePrefix() {
        if (appContext.getLoginUser() != null) {
            // The cache key includes the login account, so each logged-in user gets a separate
            // cached list.
            return "PartyMember_LookMore_Fragment_list__" + appContext.getLoginAccount();
        }
        return "PartyMember_LookMore_Fragment_list_";
    }

    /**
     * 取消分割线
     */
    @Override
    protected void setupDivider() {
        this.listView.setDivider(null);
    }

    @Override
    protected ListEntity<User> requestData(String json) throws Exception {
        List<User> list = AppContext.fromJson(new JSONObject(json).getJSONArray("users").toString(), new TypeToken<List<User>>() {
        }
        );
        if (list != null) {
            for (User user : list) {
                // The account must be a decimal number; otherwise Long.parseLong throws out of
                // requestData.
                user.setEntityId(Long.parseLong(user.getAccount()));
            }
        }

        // A null parse result becomes an empty list, so setList never receives null.
        list = list == null ? new ArrayList<User>() : list;
        UserList userList = new UserList();
        userList.setList(list);
        return userList;
    }

    protected UserList toUserList(Serializable serializable) {
        return (UserList) serializable;
    }

    /**
     * 分页加载成员列表
     */
    @Override
    protected void onNoNetwork() {
        // Requests only with a non-empty creator and a non-zero party id; otherwise nothing is
        // loaded. pageNumber selects the page.
        if ((!TextUtils.isEmpty(party.getCreateAccount())) && (party.getId() != 0)) {
            ApiRequests.getJoinPartyListV2(party.getCreateAccount(), party.getId(), this.pageNumber, this.requestCallback);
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
        // The secret flag is refreshed on every load, before super hands the rows to the adapter.
        secretAdapter.setSecret(party.getPermission() == PermissionStatus.SECRETS.getValue() ? true : false);
        super.showData(list);
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
    }

    @Override
    protected long getCacheDuration() {
        return 120 * 60;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
    }

    /**
     * @return 是否需要加载网络
     */
    @Override
    protected boolean shouldLoadNetwork() {
        return false;
    }

    public void setParty(PartyInfo party) {
        this.party = party;

        if (AppContext.getInstance().isLogin() && party.getCreateAccount().equals(AppContext.getInstance().getLoginAccount())) {
            isCreater = true;
        }
    }

    private BaseRequest confirmCallback = new BaseRequest() {

        @Override
        public void onFailure(Object msg) {
            dismissProgress();
            handleResponse(msg);
        }

        @Override
        public void onSuccess(String content) {
            dismissProgress();

            // selectedPosition indexes the adapter's current data. If a refresh changed the rows
            // in between, another row is updated.
            adapter.getData().get(selectedPosition).setJoinStatus(JoinStatus.CONFIRMED.getValue());
            adapter.notifyDataSetChanged();

        }
    };

    private BaseRequest quitCallback = new BaseRequest() {

        @Override
        public void onFailure(Object msg) {
            dismissProgress();
            handleResponse(msg);
        }

        @Override
        public void onSuccess(String content) {
            dismissProgress();
            // The row stays in the list and is only marked QUIT.
            adapter.getData().get(selectedPosition).setJoinStatus(JoinStatus.QUIT.getValue());
            adapter.notifyDataSetChanged();
        }
    };

    private void handleResponse(Object msg) {

        if (null != msg && msg instanceof ResultInfo) {

            // getCode must be non-null. A code of "600", after trimming, reloads the list through
            // onRefresh.
            if (TextUtils.equals(((ResultInfo) msg).getCode().trim(), "600")) {
                onRefresh();
            }

        }
    }

    private void confirmMember(String account) {
        showProgress();
        ApiRequests.affirmJoinParty(party.getCreateAccount(), account, String.valueOf(party.getId()), confirmCallback);
    }

    private void removeMember(User user) {
        showProgress();

        OutType outType = OutType.KICK;

        // Confirmed members need FORCE_KICK. Anyone else is removed with KICK.
        if (user.getJoinStatus().intValue() == JoinStatus.CONFIRMED.getValue()) {
            outType = OutType.FORCE_KICK;
        }

        ApiRequests.delJoinPartyAccount(user.getAccount(), party.getCreateAccount(), String.valueOf(party.getId()), outType, quitCallback);
    }

    private void showProgress() {
        if (null == progressDialog) {
            progressDialog = DialogHelper.createProgressDialog(getActivity(), getString(R.string.error_please_wait));
        }
        progressDialog.show();
    }

    private void dismissProgress() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
