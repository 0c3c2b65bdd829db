/*
 * Shows the full member list of a party in a MemberLookMoreFragment. initListeners wires the
 * return button and commits the fragment, and loadData then gives the fragment the PartyInfo from
 * the intent extra.
 */
package calnelia.com.yidian.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.PartyInfo;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.fragment.MemberLookMoreFragment;
import calnelia.com.yidian.ui.widget.NewActionBar;

import java.lang.ref.WeakReference;

/**
 * 聚会成员查看更多页面
 */
public class PartyMemberLookMoreActivity extends BaseActivity {

    private Toolbar toolbar;
    private NewActionBar actionBar;
    private WeakReference<Fragment> fragmentRef;
    /**
     * Package-private strong reference to the fragment; the weak reference is only used for the
     * replace call.
     */
    MemberLookMoreFragment membersFragment;
    private PartyInfo partyInfo;

    private String tag = PartyMemberLookMoreActivity.class.getName();

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionBar = (NewActionBar) findViewById(R.id.party_member_look_more_container_action_bar);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_party_member_look_more;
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

            @Override
            public void onSubTitleClick(View v) {
            }

            @Override
            public void onReturnClick(View v) {
                onBackPressed();
            }
        });

        // membersFragment is created only when the activity is not finishing. loadData then
        // calls it whenever the extra is present.
        if (!isFinishing()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            membersFragment = new MemberLookMoreFragment();
            fragmentRef = new WeakReference<>((Fragment) membersFragment);
            ft.replace(R.id.party_member_look_more_container, fragmentRef.get(), tag);
            // The commit is queued rather than run at once, so loadData can still call setParty on
            // this same instance.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void loadData() {
        // Without the extra, the fragment never receives a party.
        if (getIntent().getSerializableExtra("key_bundle_data") != null) {
            partyInfo = (PartyInfo) getIntent().getSerializableExtra("key_bundle_data");
            membersFragment.setParty(partyInfo);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
