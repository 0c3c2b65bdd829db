/*
 * Shows the full goods list for one merchant of a party inside a PartyGoodsListFragment. The party
 * id and merchant info come from intent extras and are handed to the fragment before it is
 * committed. Leaving through either the return button or the hardware back key sets
 * appContext.refreshRequired.
 */
package calnelia.com.yidian.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.fragment.PartyGoodsListFragment;
import calnelia.com.yidian.ui.widget.NewActionBar;

import java.lang.ref.WeakReference;

/**
 * 聚会商品查看更多页面
 */
public class PartyGoodsShowMoreActivity extends BaseActivity {

    private NewActionBar actionBar;

    /**
     * The weak reference only wraps the fragment for the replace call; the goodsFragment field
     * holds the strong reference.
     */
    private WeakReference<Fragment> fragmentRef;
    private PartyGoodsListFragment goodsFragment;

    private String fragmentTag = PartyGoodsShowMoreActivity.class.getName();
    private MerchantInfo merchantInfo;
    /**
     * Defaults to an empty string, so loadFromCache gets "" rather than null when the extra is
     * absent.
     */
    private String partyId = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_party_goods_show_more;
    }

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.content_party_goods_show_more_actionbar);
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
                appContext.refreshRequired = true;
                onBackPressed();
            }
        });

        // Merchant info is read only when the party id extra is present; otherwise merchantInfo
        // stays null and is passed to the fragment as null.
        if (getIntent().getStringExtra("key_party_id") != null) {
            partyId = getIntent().getStringExtra("key_party_id");
            merchantInfo = (MerchantInfo) getIntent().getSerializableExtra("key_merchant_info");
        }

        if (!isFinishing()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            goodsFragment = new PartyGoodsListFragment();
            goodsFragment.loadFromCache(partyId);
            goodsFragment.setMerchant(merchantInfo);
            fragmentRef = new WeakReference<>((Fragment) goodsFragment);
            ft.replace(R.id.content_party_goods_show_more_container, fragmentRef.get(), fragmentTag);
            // commitAllowingStateLoss lets the commit go ahead even after the state has been
            // saved, at the cost of the transaction being lost if the state is restored.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Matches onReturnClick, so the refresh flag is set whichever way the user goes back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            appContext.refreshRequired = true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
