/*
 * Hosts a CashBackFragment in the income_expenditure_container. initListeners wires the action
 * bar's return click to onBackPressed and, unless the activity is finishing, places a new fragment
 * through doSectionTransation; the other action bar callbacks, onClick and loadData do nothing.
 */
package calnelia.com.yidian.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.fragment.CashBackFragment;
import calnelia.com.yidian.ui.widget.NewActionBar;

import java.lang.ref.WeakReference;

/**
 * 收益明细界面
 */
public class IncomeDetailedActivity extends BaseActivity {

    /**
     * Tag given to the placed fragment, the activity's class name.
     */
    private String fragmentTag = IncomeDetailedActivity.class.getName();
    private android.support.v7.widget.Toolbar toolbar;
    private NewActionBar actionBar;

    /**
     * Replaces the container's content with a new CashBackFragment under the given tag only when
     * isAddwel is true; otherwise it commits an empty transaction. commitAllowingStateLoss does
     * not throw if the state was already saved, though the change can then be lost on restore.
     */
    private void doSectionTransation(boolean isAddwel, String fragmentTag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (isAddwel) {
            WeakReference<Fragment> fragmentRef;
            Fragment fragment = new CashBackFragment();
            fragmentRef = new WeakReference<Fragment>(fragment);
            transaction.replace(R.id.income_expenditure_container, fragment, fragmentTag);
        }
        transaction.commitAllowingStateLoss();
    }
    @Override
    public void initViews() {
        toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        actionBar = (NewActionBar) findViewById(R.id.income_expenditure_action_bar);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_income_detailed;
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

            @Override
            public void onSubTitleClick(View v) {

            }

            @Override
            public void onReturnClick(View v) {
                // The action bar's return click acts as the back button.
                onBackPressed();
            }
        });
        // Skips the fragment transaction if the activity is already finishing.
        if (!isFinishing()) doSectionTransation(true, fragmentTag);
    }

    @Override
    public void loadData() {

    }


}
