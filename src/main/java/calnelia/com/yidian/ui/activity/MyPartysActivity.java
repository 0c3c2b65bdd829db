/*
 * Shows the user's parties on two tabs, created and joined, in a ViewPager linked to a TabLayout,
 * and refreshes the lists when outside events report a change. initListeners builds both fragments
 * before setupViewPager gives them to the adapter, then registers a receiver for
 * "BC_NEW_MESSAGE_RECEIVED" broadcasts. A broadcast message whose extra info names a party
 * refreshes the created tab. Results for request codes 416 and 425 go through
 * handleOperationResult, which can also refresh that tab. onResume reads two refresh flags on
 * appContext and consumes at most one per resume, and onDestroy removes the receiver.
 */
package calnelia.com.yidian.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.ExtraInfo;
import calnelia.com.yidian.bean.RMessage;
import calnelia.com.yidian.bean.en.PartyJoinersOperationType;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.fragment.MyCreatedPartyFragment;
import calnelia.com.yidian.ui.fragment.MyJoinedPartyFragment;
import calnelia.com.yidian.ui.widget.NewActionBar;

import java.util.ArrayList;
import java.util.List;

public class MyPartysActivity extends BaseActivity {

    private NewActionBar actionBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String[] navTitles;
    private List<Fragment> fragments;
    private TabPagerAdapter pagerAdapter;
    /**
     * Held as fields so the receiver, the result handler and onResume can refresh the same
     * instances the pager shows; the casts elsewhere rely on firstFragment being a
     * MyCreatedPartyFragment and secondFragment a MyJoinedPartyFragment.
     */
    private Fragment firstFragment;
    private Fragment secondFragment;
    private BroadcastReceiver messageReceiver;

    @Override
    public void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.my_partys_action_bar);
        tabLayout = (TabLayout) findViewById(R.id.my_partys_tabs);
        viewPager = (ViewPager) findViewById(R.id.my_partys_viewpager);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_partys;
    }

    @Override
    public void initListeners() {
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View view) {

            }

            @Override
            public void onCenterImgClick(View view) {

            }

            @Override
            public void onRightBtnClick(View view) {

            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onSubTitleClick(View view) {

            }

            @Override
            public void onReturnClick(View view) {

                // Of the action bar callbacks only onReturnClick does anything here, and it closes
                // the screen the same way as the back key.
                MyPartysActivity.this.onBackPressed();
            }
        });
        // Both fragments must exist before setupViewPager, which copies these references into the
        // adapter's list; calling it first would put nulls in the list.
        firstFragment = new MyCreatedPartyFragment();
        secondFragment = new MyJoinedPartyFragment();
        setupViewPager();
        // Registered on the activity, so it pairs with the unregisterReceiver call in onDestroy.
        registerMessageReceiver();
    }

    private void registerMessageReceiver() {
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The filter admits only this action, so the check passes for every broadcast
                // delivered here.
                if (intent.getAction().equalsIgnoreCase("BC_NEW_MESSAGE_RECEIVED")) {
                    handleNewMessage(intent);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("BC_NEW_MESSAGE_RECEIVED");
        registerReceiver(messageReceiver, filter);
    }

    private void handleNewMessage(Intent intent) {

        // The message arrives as a Serializable extra under "key_bundle_data"; its extra info is a
        // JSON string parsed with Gson into ExtraInfo. A missing message or empty extra info does
        // nothing, and only the created tab is refreshed, never the joined one.
        RMessage rMessage = (RMessage) intent.getSerializableExtra("key_bundle_data");

        if (rMessage != null && !TextUtils.isEmpty(rMessage.getExtraInfo())) {
            ExtraInfo extraInfo = new Gson().fromJson(rMessage.getExtraInfo(),
                    ExtraInfo.class);
            if (extraInfo != null && (extraInfo.getParty() != null)) {
                ((MyCreatedPartyFragment) firstFragment).onRefresh();
            }
        }
    }

    private void setupViewPager() {
        // Titles are matched to tabs by index: entry 0 titles the created tab and entry 1 the
        // joined tab. getPageTitle indexes this array directly, so it needs at least as many
        // entries as there are fragments.
        navTitles = getResources().getStringArray(R.array.party_navs);
        fragments = new ArrayList<>();
        fragments.add(firstFragment);
        fragments.add(secondFragment);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setData(fragments, navTitles);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds one tab per page and takes its text from getPageTitle;
        // MODE_FIXED shares the width evenly between the two tabs.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    /**
     * Static, so it keeps no reference to the activity. It gets its data through setData, which
     * must run before the adapter is set on the ViewPager because getCount reads fragments.size().
     * setData stores the list and array references themselves.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        private String[] titles;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setData(List<Fragment> fragments, String[] titles) {
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the fragment manager has no fragment
            // for this position yet, so these instances are used when a page is first created.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes are handled the same way; results for any other code are ignored.
        if (requestCode == 416) {
            handleOperationResult(requestCode, resultCode, data);
        }else if(requestCode == 425){

            handleOperationResult(requestCode, resultCode, data);
        }
    }

    public void handleOperationResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {

            // The result carries an operation type as a string under "key_bundle_data", and it is
            // compared with the enum value converted by String.valueOf. With RESULT_OK only DelAll
            // refreshes the created tab. With RESULT_CANCELED only DelOne does. For example, an OK
            // result carrying the DelOne value changes nothing.
            String operationType = data.getStringExtra("key_bundle_data");
            if (operationType.equals(String.valueOf(PartyJoinersOperationType.DelAll.getValue()))) {
                ((MyCreatedPartyFragment) firstFragment).onRefresh();
            }
        } else if (resultCode == RESULT_CANCELED) {

            // The canceled branch checks data for null before reading the extra.
            if (data != null) {
                String operationType = data.getStringExtra("key_bundle_data");
                if (operationType.equals(String.valueOf(PartyJoinersOperationType.DelOne.getValue()))) {
                    ((MyCreatedPartyFragment) firstFragment).onRefresh();
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each flag is cleared before its refresh so it takes effect once. Because of the else-if,
        // when both flags are set only the created tab refreshes on this resume, and
        // refreshJoinedParty stays set until the next one.
        if (appContext.refreshCreatedParty) {
            appContext.refreshCreatedParty = false;
            ((MyCreatedPartyFragment) firstFragment).onRefresh();
        } else if (appContext.refreshJoinedParty) {
            appContext.refreshJoinedParty = false;
            ((MyJoinedPartyFragment) secondFragment).onRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when initListeners never ran, so there is no receiver to remove.
        if (null != messageReceiver) {
            unregisterReceiver(messageReceiver);
        }
    }
}
