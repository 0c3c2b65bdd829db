/*
 * Adds a PartyNewFragment to its container during initListeners and does no work of its own beyond
 * that, since loadData and onClick are empty.
 */
package calnelia.com.yidian.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.fragment.PartyNewFragment;
import calnelia.com.yidian.ui.widget.NewActionBar;

import java.lang.ref.WeakReference;

/**
 * Hosts a PartyNewFragment. The action bar reacts only to the return click, which goes back.
 */
public class MyPartyNewActivity extends BaseActivity {

    private NewActionBar actionBar;
    private WeakReference<Fragment> fragmentRef;
    private Toolbar toolbar;
    private String fragmentTag = MyPartyNewActivity.class.getName();

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionBar = (NewActionBar) findViewById(R.id.content_my_party_new_actionbar);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_party_new;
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
        // The fragment is added only if the activity is not finishing; commitAllowingStateLoss
        // lets the commit go through even after state has been saved, at the cost of that change
        // not being restored.
        if (!this.isFinishing()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            //创建fragment
            Fragment fragment = new PartyNewFragment();
            fragmentRef = new WeakReference<Fragment>(fragment);
            // replace removes any fragment already in the container before adding this one under a
            // tag taken from this activity's class name.
            transaction.replace(R.id.content_my_party_new_container, fragment, fragmentTag);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void loadData() {

    }


    @Override
    public void onClick(View v) {

    }
}
