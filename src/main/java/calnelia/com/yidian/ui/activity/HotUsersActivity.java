/*
 * Shows hot users in a HotUserFragment, with the city name as the action bar's subtitle. loadData
 * records appContext's location update time and city name. On each resume, initSwipeBack compares
 * the stored time with appContext's current time; when they differ, it updates the subtitle and
 * asks the fragment to refresh. The subtitle click opens city selection, so a change to the update
 * time made while away is picked up on return.
 */
package calnelia.com.yidian.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.fragment.HotUserFragment;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;

import java.lang.ref.WeakReference;

/**
 * 热门用户页面
 */
public class HotUsersActivity extends BaseActivity {
    private LinearLayout rootLayout;
    private NewActionBar actionBar;
    private WeakReference<Fragment> fragmentRef;
    /**
     * This is compared for equality only, so any change refreshes, not just a later time.
     */
    private long lastUpdate;
    private String subtitle;
    private String fragmentTag = HotUserFragment.class.getName();

    /**
     * 位置变化时更新副标题并刷新列表
     */
    public void initSwipeBack() {
        long update = appContext.getLocationUpdateTime();
        // For example, if 100 is stored and 250 is current, lastUpdate becomes 250, the subtitle
        // changes and the list refreshes. Equal times do nothing, so resuming with no location
        // change triggers no reload.
        if (update != lastUpdate) {
            lastUpdate = update;
            subtitle = appContext.getCityName();
            actionBar.setSubTitle(subtitle, R.drawable.icon_share_location_normal);
            // If the fragment is not yet created or the weak reference has been cleared, only the
            // subtitle changes.
            if (fragmentRef != null && fragmentRef.get() != null) {
                ((HotUserFragment) fragmentRef.get()).onRefresh();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from city selection opened by the subtitle
        // click.
        initSwipeBack();
    }

    @Override
    public void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.hot_user_root);
        actionBar = (NewActionBar) findViewById(R.id.hot_user_action_bar);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_hot_users;
    }

    @Override
    public void initListeners() {

        //【1】标题栏点击事件
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View v) {
                onBackPressed();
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
                ActivityNavigator.openSelectCity(HotUsersActivity.this);
            }

            @Override
            public void onReturnClick(View v) {
                onBackPressed();
            }
        });


        //【3.5】判断是否已销毁
        if (isFinishing()) {
            return;
        }

        //【4】插入fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        Fragment fragment = new HotUserFragment();
        fragmentRef = new WeakReference<Fragment>(fragment);
        // replace removes any fragment already in hot_user_container, and commitAllowingStateLoss
        // lets the commit proceed even after state has been saved.
        transaction.replace(R.id.hot_user_container, fragment, fragmentTag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void loadData() {
        // Seeds lastUpdate with the current time, so a later initSwipeBack refreshes only if the
        // time has changed since.
        lastUpdate = appContext.getLocationUpdateTime();
        subtitle = appContext.getCityName();
        actionBar.setSubTitle(subtitle, R.drawable.icon_share_location_normal);
    }

    @Override
    public void onClick(View v) {

    }
}
