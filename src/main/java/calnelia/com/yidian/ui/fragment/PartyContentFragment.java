package calnelia.com.yidian.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.PartyMemberSimpleAdapter;
import calnelia.com.yidian.base.BaseFragment;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.PartyInfo;
import calnelia.com.yidian.bean.ResultInfo;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.JoinStatus;
import calnelia.com.yidian.bean.en.OutType;
import calnelia.com.yidian.bean.en.PartyPayType;
import calnelia.com.yidian.bean.en.PermissionStatus;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnPageActionListener;
import calnelia.com.yidian.ui.activity.PartyDetailNewActivity;
import calnelia.com.yidian.ui.widget.NoVerScrollListView;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;

/**
 * 受邀成员列表Fragment
 */

public class PartyContentFragment extends BaseFragment {

    /** Main layout */
    LinearLayout root;
    /** 未邀请任何人 */
    LinearLayout noData;
    /** 显示的邀请Listview */
    NoVerScrollListView userListView;
    /** 显示更多 */
    TextView showMore;
    /** 报名说明 */
    TextView showRule;
    /** tip 容器布局 */
    LinearLayout tipBody;
    /** 分割线 */
    View divider;

    /** 参与人信息 */
    private PartyMemberSimpleAdapter memberAdapter;

    /** 已选中Item position */
    private int selectedIndex;
    /** 进度框 */
    private ProgressDialog progressDialog;

    /**
     * Set only by showParty. The callbacks and onClick read it, so they assume showParty has
     * already accepted a party.
     */
    private PartyInfo party;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_signed_up_people;
    }

    @Override
    public void initViews(View view) {
        root = (LinearLayout) view.findViewById(R.id.fragment_signed_up_people_root);
        noData = (LinearLayout) view.findViewById(R.id.fragment_signed_up_people_no_data);
        userListView = (NoVerScrollListView) view.findViewById(R.id.fragment_signed_up_people_show_user_listview);
        showMore = (TextView) view.findViewById(R.id.fragment_signed_up_people_show_more);
        showRule = (TextView) view.findViewById(R.id.fragment_signed_up_people_show_rule);
        tipBody = (LinearLayout) view.findViewById(R.id.fragment_signed_up_people_show_tip_body);
        divider = view.findViewById(R.id.fragment_signed_up_people_line);

        super.initViews(view);
        showMore.setOnClickListener(this);
        showRule.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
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
            // selectedIndex indexes party.getUsers(), the same list given to memberAdapter. It was
            // set by the swipe that started this request, so a later swipe before the response
            // retargets it.
            party.getUsers().get(selectedIndex).setJoinStatus(JoinStatus.CONFIRMED.getValue());

            memberAdapter.notifyDataSetChanged();
            ((PartyDetailNewActivity) getActivity()).showBottomNav();
            ((PartyDetailNewActivity) getActivity()).setJoinNum(2);
            // Only AskForPay parties call initSwipeBack after a confirm.
            if (party.getPayType() == PartyPayType.AskForPay.getValue()) {
                ((PartyDetailNewActivity) getActivity()).initSwipeBack();
            }
        }
    };

    private BaseRequest removeCallback = new BaseRequest() {

        @Override
        public void onFailure(Object msg) {
            dismissProgress();
            handleResponse(msg);
        }

        @Override
        public void onSuccess(String content) {
            dismissProgress();

            // The row is kept and marked QUIT rather than removed. The pager is then resized to
            // the new measured height.
            party.getUsers().get(selectedIndex).setJoinStatus(JoinStatus.QUIT.getValue());
            memberAdapter.notifyDataSetChanged();
            ((PartyDetailNewActivity) getActivity()).setPagerHeight(measureHeight());
        }
    };

    private void handleResponse(Object msg) {

        if (null != msg && msg instanceof ResultInfo) {

            // getCode must be non-null. A code of "600", after trimming, calls initSwipeBack.
            if (TextUtils.equals(((ResultInfo) msg).getCode().trim(), "600")) {
                ((PartyDetailNewActivity) getActivity()).initSwipeBack();
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void showParty(PartyInfo info) {
        // Returns without storing info if there is no user list, or if the fragment or its
        // activity is not usable. Otherwise party keeps its previous value.
        if (info.getUsers() == null) {
            return;
        }

        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        this.party = info;

        if (info.getUsers().size() > 0) {

            boolean isCreater = false;
            // The creator flag needs a login and a non-null create account. It enables creator
            // actions in the adapter.
            if (appContext.isLogin() && info.getCreateAccount().equals(appContext.getLoginAccount())) {
                isCreater = true;
            }

            memberAdapter = new PartyMemberSimpleAdapter(getActivity(), info.getUsers(), isCreater);
            memberAdapter.setSecret(info.getPermission() == PermissionStatus.SECRETS.getValue() ? true : false);
            bindMemberListener();
            userListView.setAdapter(memberAdapter);
            userListView.setFocusable(false);
            userListView.setDivider(null);

            // Shows "more" from 10 users upward. For example, 9 users hides it and 10 shows it.
            if (info.getUsers().size() < 10) {
                showMore.setVisibility(View.GONE);
            } else {
                showMore.setVisibility(View.VISIBLE);
            }

            // The creator sees the divider under either permission. Others get INVISIBLE, which
            // keeps its space.
            if (isCreater) {
                if (info.getPermission() == PermissionStatus.SECRETS.getValue()) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            } else {
                divider.setVisibility(View.INVISIBLE);
            }

            noData.setVisibility(View.GONE);
            userListView.setVisibility(View.VISIBLE);
            ((PartyDetailNewActivity) getActivity()).showSignUpTab();
        } else {
            noData.setVisibility(View.VISIBLE);
            userListView.setVisibility(View.GONE);
            showMore.setVisibility(View.GONE);
            // INVISIBLE rather than GONE, so the divider still takes space when the list is empty.
            divider.setVisibility(View.INVISIBLE);
            ((PartyDetailNewActivity) getActivity()).setPagerHeight(measureHeight());
            ((PartyDetailNewActivity) getActivity()).showSignUpTab();
        }
    }

    private void bindMemberListener() {
        // Each callback used here expects the row view's tag to hold a User.
        this.memberAdapter.setMemberClickListener(new OnPageActionListener() {

            @Override
            public void onFollowClick(View view, int position) {
            }

            @Override
            public void onRowClick(View view, int position) {
            }

            @Override
            public void onRefuseConfirmed(View view, int position) {
                selectedIndex = position;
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
                selectedIndex = position;
                User user = (User) view.getTag();
                affirmJoin(user.getAccount());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == this.showMore) {
            ActivityNavigator.openPartyMemberLookMore(getActivity(), party);
        } else if (v == this.showRule) {
            ((PartyDetailNewActivity) getActivity()).takePhoto(true);
        }
    }

    /**
     * 确认报名
     */
    private void affirmJoin(String account) {
        setupProgress();
        ApiRequests.affirmJoinParty(party.getCreateAccount(), account, String.valueOf(party.getId()), confirmCallback);
    }

    /**
     * 踢除 | 拒绝 | 退出
     */
    private void removeMember(User user) {
        setupProgress();
        OutType outType = OutType.KICK;

        // An already confirmed member needs FORCE_KICK. Anyone else is removed with KICK.
        if (user.getJoinStatus().intValue() == JoinStatus.CONFIRMED.getValue()) {
            outType = OutType.FORCE_KICK;
        }

        ApiRequests.delJoinPartyAccount(user.getAccount(), party.getCreateAccount(), String.valueOf(party.getId()), outType, removeCallback);
    }

    /**
     * 计算自己的高度
     */
    public int measureHeight() {

        // Returns 0 when initViews has not bound root yet.
        if (root != null) {
            // UNSPECIFIED in both directions measures the content's full natural height, ignoring
            // the parent's bounds.
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            root.measure(width, height);
            return root.getMeasuredHeight();
        } else {
            return 0;
        }
    }

    private void setupProgress() {
        // The dialog is created lazily on first use.
        if (null == progressDialog) {
            progressDialog = DialogHelper.createProgressDialog(getActivity(), getString(R.string.error_please_wait));
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        // Dismisses only a dialog that is showing, so a late callback does nothing extra.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
