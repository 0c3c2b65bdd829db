/*
 * A screen wrapper with no data or logic of its own. All of its content comes from the fragment it
 * installs while the listeners are set up.
 */
package calnelia.com.yidian.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.fragment.VipMerchantListFragment;
import calnelia.com.yidian.ui.widget.NewActionBar;

import java.lang.ref.WeakReference;

/**
 * Hosts VipMerchantListFragment in R.id.vip_merchant_container. Both the left image and the
 * return clicks of the action bar go back.
 */
public class VipMerchantActivity extends BaseActivity {

    NewActionBar actionBar;

    /**
     * The fragment's class name serves as its tag in the fragment manager, so the fragment can be
     * found again under that name.
     */
    private String fragmentTag = VipMerchantListFragment.class.getName();
    /**
     * The weak reference does not keep the fragment alive; the fragment manager holds the real
     * reference.
     */
    private WeakReference<Fragment> fragmentRef;

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip_merchant;
    }

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.vip_merchant_actionbar);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void initListeners() {
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View view) {
                VipMerchantActivity.this.onBackPressed();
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
                onBackPressed();
            }
        });
        //动态的配置相应的Fragment
        if (!isFinishing()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = new VipMerchantListFragment();
            fragmentRef = new WeakReference<Fragment>(fragment);
            // replace removes any fragment already in the container, so fragments never stack
            // there.
            transaction.replace(R.id.vip_merchant_container, fragment, fragmentTag);
            // This commits even if the activity state was already saved, but the transaction is
            // lost if that state is later restored.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void loadData() {

    }
}
