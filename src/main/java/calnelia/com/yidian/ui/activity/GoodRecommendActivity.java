/*
 * Hosts a GoodRecommendFragment under an action bar whose subtitle click opens city selection.
 * Unless the activity is finishing, initListeners puts a new fragment into
 * good_recommend_frame_layout with commitAllowingStateLoss, tagged with the fragment's class name.
 * Only the weak fragmentRef keeps the fragment in this class; no strong field holds it.
 */
package calnelia.com.yidian.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.fragment.GoodRecommendFragment;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;

import java.lang.ref.WeakReference;

/**
 * 推荐页面
 */
public class GoodRecommendActivity extends BaseActivity {

    private NewActionBar actionBar;
    private WeakReference<Fragment> fragmentRef;
    /**
     * The tag is the fragment class name, so the fragment can be found by that name in the
     * fragment manager.
     */
    private String fragmentTag = GoodRecommendFragment.class.getName();

    @Override
    public void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.good_recommend_action_bar);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_good_recommend;
    }

    @Override
    public void initListeners() {
        //【1】标题栏点击事件
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            // The left image and return clicks both go back, and the subtitle click opens city
            // selection.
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
                ActivityNavigator.openSelectCity(GoodRecommendActivity.this);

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

        Fragment fragment = new GoodRecommendFragment();
        fragmentRef = new WeakReference<Fragment>(fragment);
        // replace removes any fragment already in the container before this one is added.
        transaction.replace(R.id.good_recommend_frame_layout, fragment, fragmentTag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void loadData() {

    }

    /**
     * This listener handles no views; any click routed here does nothing.
     */
    @Override
    public void onClick(View v) {

    }
}
