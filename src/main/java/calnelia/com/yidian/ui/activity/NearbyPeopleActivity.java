/*
 * Shows nearby people in a fragment and lets the user filter them by gender from a popup opened by
 * the action bar's right button. initListeners wires the action bar and adds the
 * NearbyPeopleFragment, keeping both a strong field and a weak reference to it. A popup row click
 * maps the row index to a gender code and passes it to the fragment's setPosition. The popup is
 * built once on first use and afterwards toggled between shown and dismissed.
 */
package calnelia.com.yidian.ui.activity;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.fragment.NearbyPeopleFragment;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NearbyPeopleActivity extends BaseActivity {
    private NewActionBar actionBar;//activity主标题和子标题
    private LinearLayout root;//activity根布局
    /**
     * Built lazily by the first showActionBarDialog call and reused after that.
     */
    private ListPopupWindow filterPopup;//筛选菜单

    private String fragmentTag = NearbyPeopleFragment.class.getName();
    private WeakReference<Fragment> fragmentRef;

    /**
     * Strong reference used by popup clicks; null until initListeners adds the fragment.
     */
    private NearbyPeopleFragment peopleFragment;

    @Override
    public void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.nearby_people_action_bar);
        root = (LinearLayout) findViewById(R.id.nearby_people_root);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_nearby_people;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initListeners() {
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
                // The right button opens the gender filter popup, anchored to the tapped view.
                showActionBarDialog(v);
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

        // The fragment is added only while the activity is not finishing.
        if (!isFinishing()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            peopleFragment = new NearbyPeopleFragment();
            fragmentRef = new WeakReference<Fragment>(peopleFragment);
            transaction.replace(R.id.nearby_people_container, fragmentRef.get(), fragmentTag);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 显示性别筛选popup菜单
     */
    public void showActionBarDialog(View v) {
        // Built only on the first call, so the items, the anchor view and the width from that call
        // stay fixed for later calls.
        if (filterPopup == null) {
            filterPopup = new ListPopupWindow(this);
            List<String> filter = new ArrayList<String>();
            filter.add(getString(R.string.people_type_all));
            filter.add(getString(R.string.people_type_boy));
            filter.add(getString(R.string.people_type_girl));
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout
                    .list_party_detail_action_bar_dialog_item, R.id.list_party_detail_action_bar_dialog_item_title, filter);
            filterPopup.setAdapter(adapter);
            filterPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //更新人列表
                    peopleFragment.setPosition(mapIndexToGender(position));
                    filterPopup.dismiss();
                }
            });
            filterPopup.setAnchorView(v);
            // Width comes from the widest item; below Lollipop two space_24 offsets are added to
            // it.
            int itemWidth = ActivityNavigator.measureMaxItemWidth(this, adapter);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                itemWidth = itemWidth + getResources().getDimensionPixelOffset(R.dimen.space_24) * 2;
            }
            filterPopup.setWidth(itemWidth);
            filterPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
            filterPopup.setModal(true);
        }
        // A tap while the popup is showing dismisses it, and the next tap shows it again.
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        } else {
            filterPopup.show();
        }
    }

    /**
     * The rows are all, boy and girl in that order, giving -1, 1 and 0; for example, tapping the
     * girl row (position 2) sends 0. Any other index keeps the default -1.
     */
    private int mapIndexToGender(int index) {
        int gender = -1;
        switch (index) {
            case 0:
                gender = -1;
                break;
            case 1:
                gender = 1;
                break;
            case 2:
                gender = 0;
                break;
        }
        return gender;
    }
}
