/*
 * Hosts the tab fragments in one container and switches them by hiding and showing, so each stays
 * added once it has been shown. Tab index 3 is never shown: clicking it saves "me" and opens
 * MeActivity, and onPostResume saves the shown tab again on return. selectTab and saveTab write
 * the tab id to the settings and to appContext's select mode, and loadData reads it back on start.
 * A broadcast receiver refreshes the unread badge and, on login or logout, flags every tab in
 * tabUpdated for reload; refreshLocation flags all tabs but the current one, which it refreshes
 * directly.
 */
package calnelia.com.yidian.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.global.listener.MessageManager;
import calnelia.com.yidian.ui.fragment.BlankFragment;
import calnelia.com.yidian.ui.fragment.HotFeedsFragment2;
import calnelia.com.yidian.ui.fragment.PartyNewFragment;
import calnelia.com.yidian.ui.fragment.SessionListFragment;
import calnelia.com.yidian.ui.widget.BadgeView;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.LocationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: home, parties and messages tabs (the fourth slot, "me", opens MeActivity).
 * The selected tab id is saved under key_tab_id.
 */
public class MainActivity extends BaseActivity {

    /**
     * Tab ids, used as fragment tags and saved setting values; an index here matches the same
     * index in tabViews and fragments.
     */
    private static final String[] TAB_IDS = {"0", "1", "2", "me"};

    /** One flag per tab: set when its list should reload on its next resume. */
    public List<Boolean> tabUpdated = new ArrayList<>();

    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    private View[] tabViews;
    private BadgeView messageBadge;
    /**
     * −1 until the first selectTab, so that call has no old fragment to hide.
     */
    private int currentTab = -1;
    private BroadcastReceiver mainReceiver;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        tabViews = new View[]{
                findViewById(R.id.main_tab_home),
                findViewById(R.id.main_tab_party),
                findViewById(R.id.main_tab_message),
                findViewById(R.id.main_tab_me)};
        messageBadge = (BadgeView) findViewById(R.id.main_message_badge);
        // One false per tab, so tabUpdated has one flag per fragment.
        for (int i = 0; i < TAB_IDS.length; i++) {
            tabUpdated.add(false);
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void initListeners() {
        for (View tab : tabViews) {
            tab.setOnClickListener(this);
        }
        mainReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A count change only updates the badge; the other two registered actions also
                // flag every tab for reload.
                if ("BC_UPDATE_MESSAGE_COUNT".equals(action)) {
                    updateMessageCount();
                } else {
                    // login or logout: every tab reloads
                    for (int i = 0; i < tabUpdated.size(); i++) {
                        tabUpdated.set(i, true);
                    }
                    updateMessageCount();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("BC_UPDATE_MESSAGE_COUNT");
        filter.addAction("BC_LOGIN_SUCCEED");
        filter.addAction("BC_ACTION_LOGOUT");
        // Registered here and unregistered in onDestroy.
        registerReceiver(mainReceiver, filter);
    }

    @Override
    public void loadData() {
        // Fresh fragments are made first; any restored under the same tag replace them below.
        fragments[0] = new HotFeedsFragment2();
        fragments[1] = new PartyNewFragment();
        fragments[2] = new SessionListFragment();
        fragments[3] = new BlankFragment();
        // after a restart the fragment manager has put the old ones back
        for (int i = 0; i < TAB_IDS.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(TAB_IDS[i]);
            if (restored != null) {
                fragments[i] = restored;
                // Restored fragments come back visible, so they are hidden and only selectTab
                // shows one.
                getSupportFragmentManager().beginTransaction().hide(restored).commitAllowingStateLoss();
            }
        }
        // A missing or unknown id, or "me", falls back to home. Example: saved "2" opens messages,
        // saved "me" opens tab 0.
        int saved = indexOfTab(getSetting("key_tab_id"));
        selectTab(saved < 0 || saved == 3 ? 0 : saved);
        updateMessageCount();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabViews.length; i++) {
            if (v == tabViews[i]) {
                // currentTab is left unchanged, so the shown fragment stays and onPostResume saves
                // it again on return.
                if (i == 3) {
                    saveTab(3);
                    ActivityNavigator.openMe(this);
                } else {
                    selectTab(i);
                }
                return;
            }
        }
    }

    @Override
    protected void onPostResume() {
        // the fragments resume here and may read "me" first
        super.onPostResume();
        // back from the "me" screen: the shown tab is current again
        if (currentTab >= 0) {
            // After the "me" screen saved "me", this puts the shown tab back in the settings.
            saveTab(currentTab);
        }
        updateMessageCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mainReceiver != null) {
            unregisterReceiver(mainReceiver);
        }
    }

    /** Locates again (permission request 101, answer by broadcast BC_UPDATE_LOCATION); the tabs reload for the new city. */
    public void refreshLocation() {
        LocationHelper.getInstance().requestLocation(this);
        for (int i = 0; i < tabUpdated.size(); i++) {
            // The current tab refreshes at once if it is an OnRefreshListener; every other tab is
            // only flagged.
            if (i != currentTab) {
                tabUpdated.set(i, true);
            } else if (fragments[i] instanceof SwipeRefreshLayout.OnRefreshListener) {
                ((SwipeRefreshLayout.OnRefreshListener) fragments[i]).onRefresh();
            }
        }
    }

    private void selectTab(int index) {
        // Reselecting the shown tab, or selecting while finishing, does nothing.
        if (index == currentTab || isFinishing()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(fragments[currentTab]);
        }
        Fragment fragment = fragments[index];
        // First selection adds the fragment with its tag, which lets loadData find it after a
        // restart.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.main_container, fragment, TAB_IDS[index]);
        }
        // Allowing state loss lets a commit after the state was saved go through without throwing,
        // though that change may not be restored.
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
        }
        currentTab = index;
        saveTab(index);
    }

    private void saveTab(int index) {
        saveSetting("key_tab_id", TAB_IDS[index]);
        appContext.setSelectMode(TAB_IDS[index]);
    }

    private int indexOfTab(String tabId) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i].equals(tabId)) {
                return i;
            }
        }
        return -1;
    }

    private void updateMessageCount() {
        // Logged out shows 0, and a count of 0 hides the badge.
        int count = appContext.isLogin()
                ? MessageManager.getInstance().countUnreadMessages(appContext.getLoginAccount()) : 0;
        messageBadge.setBadgeCount(count);
        messageBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
