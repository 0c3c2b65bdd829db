/*
 * Hosts a FollowingFragment for the account passed in the key_personalcard_account extra.
 * initListeners points the action bar's return click at onBackPressed. Unless the activity is
 * finishing, it also gives the new fragment the account through loadFromCache and puts it into
 * following_container, tagged with this class's name. When the key_request_code extra is 446, back
 * reports RESULT_OK and finishes instead of using the default handling.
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
import calnelia.com.yidian.ui.fragment.FollowingFragment;
import calnelia.com.yidian.ui.widget.NewActionBar;

import java.lang.ref.WeakReference;

/**
 * [关注页面]
 */
public class FollowingActivity extends BaseActivity {

    private Toolbar toolbar;
    private LinearLayout rootLayout;
    private NewActionBar actionBar;
    private WeakReference<Fragment> fragmentRef;
    private FollowingFragment fragment;
    private String fragmentTag = FollowingActivity.class.getName();
    private String account = null;

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        actionBar = (NewActionBar) findViewById(R.id.following_action_bar);
        rootLayout = (LinearLayout) findViewById(R.id.following_root);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_following;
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

        //【1.5】判断是否被销毁
        if (isFinishing()) {
            return;
        }

        // 【2】插入fragment
        account = getIntent().getStringExtra("key_personalcard_account");
        // A missing extra leaves account null, which is passed to loadFromCache unchanged.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = new FollowingFragment();
        // loadFromCache is called on the fragment object before the transaction is built or
        // committed.
        fragment.loadFromCache(account);
        fragmentRef = new WeakReference<Fragment>(fragment);
        transaction.replace(R.id.following_container, fragmentRef.get(), fragmentTag);
        // commitAllowingStateLoss lets the commit go through even after the activity's state has
        // been saved, at the cost of that change possibly not being restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onBackPressed() {
        // A caller that used request code 446 gets RESULT_OK with an empty Intent. Any other code,
        // or the default 0, uses normal back handling.
        int requestCode = getIntent().getIntExtra(
                "key_request_code", 0);
        if (requestCode == 446) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            super.onBackPressed();

        }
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
}
