/*
 * Hosts a MerchantListFragment2 in the list container and has it load merchants for the person
 * account passed in the intent. initListeners adds the fragment, tagged with its class name, and
 * loadData then starts the fragment's load task. The action bar's return button goes back.
 */
package calnelia.com.yidian.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.fragment.MerchantListFragment2;
import calnelia.com.yidian.ui.widget.NewActionBar;

import java.lang.ref.WeakReference;

public class MerchantListActivity extends BaseActivity {

    private NewActionBar actionBar;
    private WeakReference<Fragment> listFragmentRef;
    /**
     * Class name used as the fragment tag in the replace transaction.
     */
    private String fragmentTag = MerchantListFragment2.class.getName();
    private MerchantListFragment2 listFragment;
    private String personAccount;

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.merchant_list_actionbar);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_merchant_list;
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
                // Return in the action bar behaves like the system back button.
                onBackPressed();
            }
        });

        // listFragment is assigned only here. loadData calls startLoadTask on it, so this must
        // run first, and a finishing screen leaves it null.
        if (!isFinishing()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // A new fragment is created each time this runs and replaces whatever the container
            // held.
            listFragment = new MerchantListFragment2();
            listFragmentRef = new WeakReference<Fragment>(listFragment);
            transaction.replace(R.id.merchant_list_container, listFragmentRef.get(), fragmentTag);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void loadData() {
        // Loading starts only when key_person_account is present and non-empty; otherwise the
        // fragment is shown without a load task.
        if (getIntent().getStringExtra("key_person_account") != null) {
            personAccount = getIntent().getStringExtra("key_person_account");
            if (!TextUtils.isEmpty(personAccount)) {
                //开始网络请求
                listFragment.startLoadTask(personAccount);
            }
        }
    }



    @Override
    public void onClick(View v) {

    }
}
