/*
 * Hosts the party joiner list in a JoinersFragment and turns broadcasts from it into activity
 * results for the screen that opened it. loadData reads the entry type and PartyInfo from the
 * intent. For the creator it either shows a filter subtitle, when the party has not started, or
 * sets appContext.partyStarted. It then adds the fragment and registers a local broadcast
 * receiver. initListeners must run before loadData because it creates the fragment, and onDestroy
 * unregisters the receiver and resets partyStarted.
 */
package calnelia.com.yidian.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.PartyInfo;
import calnelia.com.yidian.bean.en.PartyJoinersIntoType;
import calnelia.com.yidian.bean.en.PartyJoinersOperationType;
import calnelia.com.yidian.bean.en.PartyStatus;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.fragment.JoinersFragment;
import calnelia.com.yidian.ui.widget.NewActionBar;

import java.lang.ref.WeakReference;

/**
 * 参与者管理页面
 */
public class PartyJoinersActivity extends BaseActivity {

    private Toolbar toolbar;
    private NewActionBar actionBar;

    private String tag = PartyJoinersActivity.class.getName();
    private JoinersFragment joinersFragment;
    private WeakReference<Fragment> fragmentRef;

    private PartyInfo partyInfo;
    /**
     * Compared against PartyJoinersIntoType values in onJoinerOperation; if the extra is missing,
     * that comparison throws NullPointerException.
     */
    private String intoType; // 跳转到该页面的来源

    /**
     * False while the subtitle shows the filter text, true while it shows the finish text.
     */
    private boolean filtering = false;

    // 广播接收器
    private BroadcastReceiver joinersReceiver;
    private LocalBroadcastManager broadcastManager;

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionBar = (NewActionBar) findViewById(R.id.join_part_members_action_bar);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_join_party_members;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void initListeners() {
        actionBar.setActionBarClickListener(new OnViewStateListener() {

            @Override
            public void onLeftImgClick(View v) {
            }

            @Override
            public void onCenterImgClick(View v) {
            }

            @Override
            public void onRightBtnClick(View v) {
            }

            @Override
            public void onTitleClick(View v) {
            }

            // The subtitle click works as the filter button. It toggles the fragment's filter,
            // then flips the flag and the subtitle.
            @Override
            public void onSubTitleClick(View v) {
                if (joinersFragment != null) {
                    joinersFragment.toggleSwipeLocked();
                }
                // 切换筛选状态并更新副标题
                if (!filtering) {
                    // Reached only when filtering is false, so this sets it to true.
                    filtering = !filtering ? true : false;
                    actionBar.setSubTitle(getString(R.string.finish));
                } else {
                    filtering = false;
                    actionBar.setSubTitle(getString(R.string.filtering));
                }
            }

            @Override
            public void onReturnClick(View v) {
                onBackPressed();
            }
        });
        // loadJoinersFragment in loadData relies on this instance.
        joinersFragment = new JoinersFragment();
    }

    @Override
    public void loadData() {
        intoType = getIntent().getStringExtra("key_bundle_key");
        partyInfo = (PartyInfo) getIntent().getSerializableExtra("key_bundle_data");

        // The subtitle and the started flag apply only to a logged-in user whose account equals
        // the party's createAccount; other viewers see no filter subtitle.
        if (appContext.getLoginUser() != null) {
            PartyStatus partyStatus = PartyStatus.getStatus(partyInfo.getStatus());
            if (partyInfo.getCreateAccount().equals(appContext.getLoginAccount())) {
                //创建者在聚会未开始时显示筛选按钮
                if (partyStatus != PartyStatus.STARTED) {
                    actionBar.setSubTitle(getString(R.string.filtering));
                } else {
                    //标记聚会已经开始
                    appContext.partyStarted = true;
                }
            }
        }
        //加载参与者fragment
        loadJoinersFragment();

        initSwipeBack();
    }

    /**
     * 接收来自参与者fragment的信息并做处理
     */
    public void initSwipeBack() {
        //注册广播接收器
        broadcastManager = LocalBroadcastManager.getInstance(getApplication());
        IntentFilter intentFilter = new IntentFilter();

        // The receiver gets only broadcasts carrying exactly this action string.
        intentFilter.addAction("calnelia.com.yidian.ui.fragment.PartyJoinersFragment");
        joinersReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The operation arrives as decimal text of a PartyJoinersOperationType value.
                // Update maps to code 0, DelAll to 1 and DelOne to 2, and any other value is
                // ignored. A missing extra throws NullPointerException at the equals calls.
                String intentAction = intent.getStringExtra("key_bundle_data");
                String partyId = intent.getStringExtra("key_party_id");
                if (intentAction.equals(String.valueOf(PartyJoinersOperationType.Update.getValue()))) {
                    onJoinerOperation(0, partyId);
                } else if (intentAction.equals(String.valueOf(PartyJoinersOperationType.DelAll.getValue()))) {
                    onJoinerOperation(1, partyId);
                } else if (intentAction.equals(String.valueOf(PartyJoinersOperationType.DelOne.getValue()))) {
                    onJoinerOperation(2, partyId);
                }
            }
        };
        // Uses the manager from the application context and registers once per loadData call;
        // onDestroy undoes it.
        broadcastManager.registerReceiver(joinersReceiver, intentFilter);
    }

    /**
     * The party id is passed as text and the creator account is set before the commit, so the
     * fragment has both when it is attached.
     */
    public void loadJoinersFragment() {
        joinersFragment.setPartyId(partyInfo.getId() + "");
        joinersFragment.setCreateAccount(partyInfo.getCreateAccount());

        if (!isFinishing()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            fragmentRef = new WeakReference<>((Fragment) joinersFragment);
            ft.replace(R.id.join_part_members_container, fragmentRef.get(), tag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Takes the 0/1/2 code from the receiver and compares it with the numeric values of
     * PartyJoinersOperationType. Code 0 shows a toast first. From party detail, only DelAll
     * returns RESULT_OK with the party id and finishes. From my-create, DelAll finishes with
     * RESULT_OK, while DelOne only sets RESULT_CANCELED and keeps the screen open. From my-joiner,
     * every code finishes with RESULT_OK, and any other entry type sets no result.
     */
    public void onJoinerOperation(int joinerOperationType, String partyId) {
        if (joinerOperationType == 0) {
            AppContext.showToast(getString(R.string.hint_no_join));
        }
        Intent intent = new Intent();

        if (intoType.equals(String.valueOf(PartyJoinersIntoType.PartyDetail.getValue()))) {
            if (joinerOperationType == PartyJoinersOperationType.DelAll.getValue()) {
                intent.putExtra("key_party_id", partyId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } else if (intoType.equals(String.valueOf(PartyJoinersIntoType.MyCreate.getValue()))) {
            if (joinerOperationType == PartyJoinersOperationType.DelAll.getValue()) {
                intent.putExtra("key_bundle_data", String.valueOf(PartyJoinersOperationType.DelAll.getValue()));
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (joinerOperationType == PartyJoinersOperationType.DelOne.getValue()) {
                intent.putExtra("key_bundle_data", String.valueOf(PartyJoinersOperationType.DelOne.getValue()));
                setResult(Activity.RESULT_CANCELED, intent);
            }
        } else if (intoType.equals(String.valueOf(PartyJoinersIntoType.MyJoiner.getValue()))) {
            intent.putExtra("key_bundle_data", String.valueOf(PartyJoinersIntoType.MyJoiner.getValue()));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A null receiver means loadData never registered one, so there is nothing to unregister.
        if (joinersReceiver != null) {
            broadcastManager.unregisterReceiver(joinersReceiver);
            joinersReceiver = null;
        }

        // Clears the flag that loadData may have set for a started party.
        appContext.partyStarted = false;
    }
}
