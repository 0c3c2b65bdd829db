/*
 * Hosts a ShareListFragment for the user passed in the intent, under a status bar strip and action
 * bar that start fully transparent and are handed to the fragment. initListeners sizes the status
 * bar placeholders, adds the fragment, passes it those views and a background-pick listener, and
 * sets the title from whose shares these are. Changing the background runs in a chain: the
 * listener asks for a 16:9 crop and opens the photo chooser, onCropSuccess uploads the cropped
 * file, uploadCallback asks the server to save the resulting address, and saveCallback shows the
 * new image and stores it on the user. The right button opens a chat or card for another user, or
 * the login dialog when not logged in.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.base.UploadCallback;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.UserType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewAttachListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.fragment.ShareListFragment;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.DialogHelper;

import java.lang.ref.WeakReference;

public class MyShareActivity extends BaseActivity {

    private FrameLayout statusBarLayout, statusBarBgLayout, actionBarFrame;
    private NewActionBar actionBar;
    private RelativeLayout bodyLayout;
    private ShareListFragment shareFragment;
    /**
     * Weak reference to the same fragment that shareFragment holds strongly.
     */
    private WeakReference<Fragment> shareFragmentRef;
    private int statusBarHeight;
    private OnViewAttachListener backgroundPickListener;
    private ProgressDialog progressDialog;
    private String uploadedImageUrl;
    private User user;

    @Override
    public void initViews() {
        statusBarLayout = (FrameLayout) findViewById(R.id.my_share_status_bar);
        statusBarBgLayout = (FrameLayout) findViewById(R.id.my_share_status_bar_bg);
        actionBarFrame = (FrameLayout) findViewById(R.id.my_share_action_bar_frame);
        actionBar = (NewActionBar) findViewById(R.id.my_share_action_bar);
        bodyLayout = (RelativeLayout) findViewById(R.id.my_share_body);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_share;
    }

    @Override
    public void initListeners() {
        statusBarHeight = DeviceUtils.getStatusBarHeight();
        // Above KitKat the two placeholders are given exactly the status bar height; on KitKat and
        // below they are hidden.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBarLayout.setLayoutParams(params);
            statusBarBgLayout.setLayoutParams(params);
        } else {
            statusBarLayout.setVisibility(View.GONE);
            statusBarBgLayout.setVisibility(View.GONE);
        }
        // The strip and the action bar background start invisible; the strip is passed to the
        // fragment through setActionBarBackground below.
        statusBarLayout.setAlpha(0);
        actionBar.getBackgroundItem().setAlpha(0);
        actionBar.getLine1().setVisibility(View.GONE);
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View view) {

            }

            @Override
            public void onCenterImgClick(View view) {

            }

            @Override
            public void onRightBtnClick(View view) {
                // The right button is only made visible for another user's shares, and opening
                // their chat or card requires a login.
                if (AppContext.getInstance().isLogin()) {
                    ActivityNavigator.openChattingOrCard(MyShareActivity.this, user, UserType.USER.getValue());
                } else {
                    DialogHelper.showLoginDialog(MyShareActivity.this);
                }
            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onSubTitleClick(View view) {

            }

            @Override
            public void onReturnClick(View view) {

                MyShareActivity.this.onBackPressed();
            }
        });
        backgroundPickListener = new OnViewAttachListener() {
            @Override
            public void onViewClick(View v) {
                // needsCrop returns true, and the aspect is set to 16:9 before the chooser opens,
                // anchored on the body layout.
                setCropAspect(16, 9);
                showPhotoChooser(bodyLayout);
            }

            @Override
            public void onRightButtonClick(View v) {

            }
        };
        // The fragment is not added while the activity is finishing.
        if (!isFinishing()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            shareFragment = new ShareListFragment();
            shareFragmentRef = new WeakReference<>(shareFragment);
            // commit only schedules the transaction, so the setters below run before the
            // fragment's view exists.
            transaction.replace(R.id.my_share_container, shareFragmentRef.get(), "");
            transaction.commit();
            shareFragment.setActionBar(actionBar);
            shareFragment.setContainer(actionBarFrame);
            shareFragment.setActionBarBackground(statusBarLayout);
            shareFragment.setBackgroundClickListener(backgroundPickListener);
            // Without a "key_card_user" extra, user stays null and no title is set.
            if(getIntent().getSerializableExtra("key_card_user") !=null){
                user= (User) getIntent().getSerializableExtra("key_card_user");
                if(user != null){
                    shareFragment.setUser(user);
                    // Accounts are compared ignoring case. For the logged-in user's own shares the
                    // title is "my share" and the right button is hidden; otherwise the title
                    // includes the other user's nickname and the button is shown.
                    if(user.getAccount().equalsIgnoreCase(appContext.getLoginAccount())){
                        actionBar.setTitle(getString(R.string.my_share));
                        actionBar.getImgRight().setVisibility(View.GONE);
                    }else{
                        actionBar.setTitle(getString(R.string.some_share,user.getNickName()));
                        actionBar.getImgRight().setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected boolean needsCrop() {
        return true;
    }

    /**
     * 更换背景图
     */
    public UploadCallback uploadCallback = new UploadCallback() {
        @Override
        public void onUploaded(String imageUrl) {
            // The returned path is put after a fixed base address, and that full address is both
            // sent to the server and kept in uploadedImageUrl for saveCallback. A failed upload
            // shows a toast and dismisses the dialog opened in onCropSuccess.
            uploadedImageUrl = "http://fqn.store.example/" + imageUrl;
            ApiRequests.updateHomeBackgroundImg(MyShareActivity.this, AppContext.getInstance().getLoginAccount(), uploadedImageUrl, saveCallback);
        }

        @Override
        public void onUploadFailed() {
            AppContext.showToast(R.string.upload_failed);
            progressDialog.dismiss();
        }
    };

    /**
     * Ends the chain. On success the same saved address reloads the fragment's background, is
     * written to the user, which is then saved through appContext, and
     * appContext.backgroundChanged is set. On failure a toast is shown. Both paths dismiss the
     * progress dialog.
     */
    public BaseRequest saveCallback = new BaseRequest() {
        @Override
        public void onFailure(Object obj) {
            AppContext.showToast(R.string.error_change_background_img);
            progressDialog.dismiss();
        }

        @Override
        public void onSuccess(String obj) {
            AppContext.showToast(R.string.upload_complete);
            progressDialog.dismiss();
            shareFragment.startLoadTask(uploadedImageUrl);
            user.setFBackgroundImg(uploadedImageUrl);
            appContext.saveUser(user);
            appContext.backgroundChanged=true;
        }
    };

    @Override
    protected void onCropSuccess() {
        // cropUri is cleared once the upload starts, so a repeated call does nothing until a new
        // crop sets it again; cameraUri is cleared too. The dialog created here is the one both
        // callbacks dismiss.
        if (cropUri != null) {
            cameraUri = null;
            progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
            progressDialog.show();
            appContext.uploadImage(this, cropUri.getPath(), uploadCallback);
            cropUri = null;
        }
    }
}
