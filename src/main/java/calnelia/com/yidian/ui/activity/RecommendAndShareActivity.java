/*
 * Offers two entries. The recommend view opens a scan screen once a permission check passes, and
 * the share view opens the consumer goods screen. initListeners gives the action bar a white theme
 * on a transparent background, sizes the status bar placeholder, and routes both views' clicks to
 * onClick. A permission result with code 103 opens the scan screen or shows one of two retry
 * dialogs. A cancelled scan leads to the merchant account input screen.
 */
package calnelia.com.yidian.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.LogUtils;

public class RecommendAndShareActivity extends BaseActivity {

    private Toolbar toolbar;
    private FrameLayout statusBarFrame;
    private NewActionBar actionBar;
    private TextView recommendView;
    private TextView shareView;

    @Override
    public void initViews() {
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        statusBarFrame = (FrameLayout) this.findViewById(R.id.recommend_and_share_action_bar_statusbar);
        actionBar = (NewActionBar) this.findViewById(R.id.content_recommend_and_share_action_bar);
        recommendView = (TextView) this.findViewById(R.id.content_recommend_and_share_recommend);
        shareView = (TextView) this.findViewById(R.id.content_recommend_and_share_share);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_recommend_and_share;
    }

    @Override
    protected void setTranslucentStatusBar() {
        super.setTranslucentStatusBar();
        // From KITKAT on, the status bar is tinted with blue_btn on top of the base class's
        // translucent setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            new com.readystatesoftware.systembartint.SystemBarTintManager(this).setStatusBarTintResource(R.color.blue_btn);
        }
    }

    @Override
    public void initListeners() {
        actionBar.setThemeWhite();
        actionBar.setBackgroundTransparent();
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
                onBackPressed();
            }
        });

        int statusBarHeight = DeviceUtils.getStatusBarHeight();
        // The check is strictly above KITKAT. On KITKAT the bar is tinted, but the placeholder is
        // hidden.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBarFrame.setLayoutParams(lp);
        } else {
            statusBarFrame.setVisibility(View.GONE);
        }

        recommendView.setOnClickListener(this);
        shareView.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    /**
     * The scan screen opens here only when checkPermission returns true; otherwise nothing opens
     * from this call.
     */
    private void initSwipeBack() {
        if (ImageUtils.getInstance().checkPermission(this, 1, true)) {
            ActivityNavigator.openCapture(this, getString(R.string.hint_scan_title), getString(R.string.hint_scan_sub_title));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only code 103 is handled. An empty grantResults, as from a cancelled request, does
        // nothing, and only the first result decides.
        switch (requestCode) {
            case 103: {
                if (grantResults.length == 0) {
                    break;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtils.logError("用户成功授权相机读取");
                    ActivityNavigator.openCapture(this, getString(R.string.hint_scan_title), getString(R.string.hint_scan_sub_title));
                } else {
                    // When a rationale may still be shown, the retry dialog asks again for the
                    // camera and both storage permissions under code 103, so its result comes back
                    // here. Otherwise, as after a "don't ask again" denial, a dialog with an
                    // action asks for read storage under code 102.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        LogUtils.logError("用户点击了拒绝，弹出解析");
                        DialogHelper.showPermissionRetryDialog(this, getString(R.string.camera_scan_permission_ration_system),
                                new String[]{
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                }, 103);
                    } else {
                        LogUtils.logError("超级重要权限，再弹出解析，如果统一则跳到系统设置界面");
                        DialogHelper.showRetryWithActionDialog(this, getString(R.string.camera_scan_permission_ration_system),
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Matches by view identity against the two fields set in initViews.
        if (v == recommendView) {
            initSwipeBack();
        } else if (v == shareView) {
            ActivityNavigator.openConsumerGoods(this);
        }
    }

    /**
     * The account input screen opens on top of this activity, which is not finished.
     */
    @Override
    protected void onScanCancelled() {
        ActivityNavigator.openInputMerchantAccount(this);
    }
}
