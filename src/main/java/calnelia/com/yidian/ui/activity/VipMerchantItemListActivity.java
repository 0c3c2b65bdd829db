/*
 * Hosts VipMerchantItemListFragment for one merchant and offers a publish action in the action
 * bar. The subtitle click needs a logged-in user and at least one item in
 * AppContext.getCheckedItems(), then opens the share publisher with "1". If no user is logged in,
 * it shows the login dialog and closes this screen. A RESULT_OK for request code 417, and
 * onDestroy, both clear the selection cache and the saved share description.
 */
package calnelia.com.yidian.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.fragment.VipMerchantItemListFragment;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.OperationButton;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;

import java.lang.ref.WeakReference;

/**
 * Lists items of the merchant passed as "key_bundle_key". The selection lives in AppContext's
 * cache, which is cleared on the action bar's return click, on a successful publish and on
 * destroy.
 */
public class VipMerchantItemListActivity extends BaseActivity {

    NewActionBar actionBar;
    OperationButton operationButton;

    /**
     * Tag under which the item fragment is added; it is this activity's class name.
     */
    private String fragmentTag = VipMerchantItemListActivity.class.getName();
    private WeakReference<Fragment> fragmentRef;
    private MerchantData merchantData;
    /**
     * A strong reference that keeps the fragment reachable, so fragmentRef.get() below cannot
     * return null.
     */
    private VipMerchantItemListFragment itemFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip_merchant_item_list;
    }

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.vip_merchant_item_actionbar);
        operationButton = (OperationButton) findViewById(R.id.vip_merchant_item_operation_btn);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void initListeners() {
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View view) {
                VipMerchantItemListActivity.this.onBackPressed();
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
                if (appContext.getLoginUser() != null) {
                    // Example: with zero checked items, only the no-choice toast is shown and
                    // nothing is opened.
                    if (AppContext.getCheckedItems().size() > 0) {
                        ActivityNavigator.openPublishShare(VipMerchantItemListActivity.this, "1");
                    } else {
                        AppContext.showToast(getString(R.string.no_chooser_tip));
                    }
                } else {
                    DialogHelper.showLoginDialog(VipMerchantItemListActivity.this);
                    // The screen finishes right after the login dialog is shown, so after logging
                    // in the user has to come back to it.
                    VipMerchantItemListActivity.this.finish();
                }

            }

            @Override
            public void onReturnClick(View view) {
                onBackPressed();
                // The selection is cleared after the back step on this button only; the system
                // back key does not reach this line.
                appContext.clearCache();
            }
        });
        showItemListFragment();
    }

    private void showItemListFragment() {
        if (!isFinishing()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            merchantData = (MerchantData) getIntent().getSerializableExtra("key_bundle_key");
            // A missing MerchantData is treated the same as a merchant id of 0.
            long merchantId = merchantData == null ? 0 : merchantData.getMerchantId();
            if (merchantId == 0) {
                AppContext.showToast(R.string.serch_merchant_key_error);
                finish();
            }

            itemFragment = new VipMerchantItemListFragment();
            fragmentRef = new WeakReference<Fragment>(itemFragment);

            Bundle args = new Bundle();
            // The whole MerchantData object is stored under "merchant_id", not the numeric id.
            args.putSerializable("merchant_id", merchantData);
            fragmentRef.get().setArguments(args);
            transaction.replace(R.id.vip_merchant_item_container, fragmentRef.get(), fragmentTag);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request code 417 clears anything; every other result leaves the
        // selection as it is.
        if (requestCode == 417) {
            if (resultCode == RESULT_OK) {
                //清空缓存
                appContext.clearCache();
                //发布了一条分享之后，清除草稿箱的文本
                saveSetting("key_publish_share_describe", "");
            }
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清除缓存
        appContext.clearCache();
        // Clears both the selection and the draft text, the same as after a successful publish, so
        // neither outlives this screen.
        saveSetting("key_publish_share_describe", "");
    }
}
