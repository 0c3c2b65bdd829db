/*
 * Hosts a FollowerListFragment for the account passed in the key_personalcard_account extra.
 * initListeners points the action bar's return click at onBackPressed. Unless the activity is
 * finishing, it also puts a new fragment into follower_container, tagged with this class's name.
 * Back is handled differently when the key_request_code extra is 447: the activity reports
 * RESULT_OK and finishes instead of using the default back handling.
 */
package calnelia.com.yidian.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.fragment.FollowerListFragment;
import calnelia.com.yidian.ui.widget.NewActionBar;

import java.lang.ref.WeakReference;

/**
 * [粉丝页面]
 */
public class FollowerActivity extends BaseActivity {

    private Toolbar toolbar;
    private LinearLayout rootLayout;
    private NewActionBar actionBar;
    private WeakReference<Fragment> fragmentRef;
    private FollowerListFragment fragment;
    private String fragmentTag = FollowerActivity.class.getName();
    private String account = null;

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rootLayout = (LinearLayout) findViewById(R.id.followed_root);
        actionBar = (NewActionBar) findViewById(R.id.followed_action_bar);
    }

    @Override
    public int getLayoutId() {

        return R.layout.activity_followed;
    }

    @Override
    public void initListeners() {

        //【1】标题栏点击事件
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

        // 【3】判断是否销毁
        if (isFinishing()) {
            return;
        }
        // A missing extra leaves account null, and that null is handed to the fragment as is.
        account = getIntent().getStringExtra("key_personalcard_account");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        fragment = new FollowerListFragment();
        fragment.setTargetAccount(account);
        // The weak reference is built from the strong fragment field, so it stays set while the
        // activity keeps that field.
        fragmentRef = new WeakReference<Fragment>(fragment);
        transaction.replace(R.id.follower_container, fragmentRef.get(), fragmentTag);
        // commitAllowingStateLoss lets the commit go through even after the activity's state has
        // been saved, at the cost of that change possibly not being restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void loadData() {
        // Re-reads the extra that initListeners already read; the fragment is not updated from
        // here.
        account = getIntent().getStringExtra("key_personalcard_account");
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Despite its name, this only returns the action bar.
     */
    public NewActionBar initSwipeBack() {
        return actionBar;
    }

    @Override
    public void onBackPressed() {
        // A caller that started this screen with request code 447 gets RESULT_OK with an empty
        // Intent. Any other code, or a missing one (default 0), falls through to normal back
        // handling.
        int requestCode = getIntent().getIntExtra(
                "key_request_code", 0);
        if (requestCode == 447) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            super.onBackPressed();

        }
    }
}
