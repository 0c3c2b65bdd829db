/*
 * Hosts a ConsumerGoodsFragment and wires the screen's actions around it. The action bar subtitle
 * opens the publish-share screen with "2" when the cart has items, otherwise it shows a tip. The
 * VIP button refreshes the fragment, clears selected order items and opens the VIP merchant
 * screen. A two-button tip dialog is built in loadData and shown by takePhoto(true) until either
 * button is pressed; both buttons reveal the VIP button, and confirm also opens the VIP merchant
 * screen. Leaving the screen clears the selected order items and resets the saved share
 * description.
 */
package calnelia.com.yidian.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.fragment.ConsumerGoodsFragment;
import calnelia.com.yidian.ui.widget.NewActionBar;

import java.lang.ref.WeakReference;

/**
 * 包装商品
 */
public class ConsumerGoodsActivity extends BaseActivity {

    private NewActionBar actionBar;
    private FloatingActionButton vipButton;
    private Toolbar toolbar;

    private ConsumerGoodsFragment goodsFragment;
    /**
     * Weak reference to the fragment; goodsFragment keeps the strong reference.
     */
    private WeakReference<Fragment> fragmentRef;
    /**
     * Tag used when adding the fragment to the container.
     */
    private String fragmentTag = ConsumerGoodsActivity.class.getName();
    /**
     * Becomes true once either dialog button is pressed; after that takePhoto(true) no longer
     * shows the dialog.
     */
    private boolean dialogHandled = false;
    private AlertDialog emptyTipDialog;

    @Override
    public void initViews() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        actionBar = (NewActionBar) findViewById(R.id.consumer_goods_action_bar);
        vipButton = (FloatingActionButton) findViewById(R.id.consumer_vip_btn);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_consumer_goods;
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
                // Publishing is allowed only when the cart has at least one item.
                if (AppContext.getCartItems().size() > 0) {
                    ActivityNavigator.openPublishShare(ConsumerGoodsActivity.this, "2");
                } else {
                    AppContext.showToast(getString(R.string.no_chooser_tip));
                }
            }

            @Override
            public void onReturnClick(View view) {
                ConsumerGoodsActivity.this.onBackPressed();
            }
        });

        // Setup is skipped while finishing, leaving goodsFragment null and the VIP button without
        // a listener.
        if (!isFinishing()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            goodsFragment = new ConsumerGoodsFragment();
            fragmentRef = new WeakReference<Fragment>(goodsFragment);
            // goodsFragment still holds a strong reference, so get() cannot return null here.
            ft.replace(R.id.consumer_goods_container, fragmentRef.get(), fragmentTag);
            // Commits even if state has already been saved; the transaction may then be lost when
            // the activity is restored.
            ft.commitAllowingStateLoss();
            vipButton.setOnClickListener(this);
        }
    }

    @Override
    public void loadData() {
        // dialogHandled is still false on first load, so the dialog is built but not shown here.
        if (!dialogHandled) {
            emptyTipDialog = DialogHelper.createTwoButtonBuilder(this,
                    getString(R.string.consumer_goods_empty_tip), "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Set before dismissing so that later takePhoto(true) calls do not
                            // show the dialog again.
                            dialogHandled = true;
                            emptyTipDialog.dismiss();
                            vipButton.setVisibility(View.VISIBLE);
                            initSwipeBack();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only reveals the VIP button and does not open the VIP
                            // merchant screen.
                            dialogHandled = true;
                            emptyTipDialog.dismiss();
                            vipButton.setVisibility(View.VISIBLE);
                        }
                    }).create();
        }

    }

    /**
     * emptyTipDialog is created in loadData, so takePhoto(true) relies on loadData having run.
     * Passing false only reveals the VIP button.
     */
    public void takePhoto(boolean flag){
        if (flag){
            if (!dialogHandled) {
                emptyTipDialog.show();
            }
        } else {
            vipButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 跳转到VIP商家
     */
    public void initSwipeBack(){
        // Selected order items are cleared before the VIP merchant screen opens.
        appContext.clearSelectedOrderItems();
        ActivityNavigator.openVipMerchant(this);
    }

    @Override
    public void onClick(View v) {
        if (v == vipButton) {
            // The listener is registered only together with the fragment, so goodsFragment is
            // non-null when this runs.
            goodsFragment.onRefresh();
            initSwipeBack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code with RESULT_OK (the publish screen had all goods removed) unticks
        // the fragment's goods. goodsFragment is null if setup was skipped while finishing.
        if (requestCode == 0x1A1 && resultCode == Activity.RESULT_OK) {
            if (goodsFragment != null) {
                goodsFragment.clearAllChecked();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing, since its window would otherwise outlive the
        // destroyed activity.
        if (emptyTipDialog != null && emptyTipDialog.isShowing()) {
            emptyTipDialog.dismiss();
        }
        appContext.clearSelectedOrderItems();
        // Resets the saved share description to an empty string.
        saveSetting("key_publish_share_describe", "");
    }
}
