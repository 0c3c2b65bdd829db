/*
 * Lets the user pick one of two genders for the User passed under "key_bundle_data" and sends the
 * choice to the server. loadData sets the checked state from the user's gender. A tap on either
 * option checks that option, unchecks the other, writes the new value into the same User object
 * and submits it at once. submitGender shows a progress dialog kept in a field, and the shared
 * callback dismisses it, then saves the user into appContext and leaves the screen on success.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.view.View;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.Gender;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.GenderView;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.DialogHelper;

public class UpdateGenderAcitivity extends BaseActivity {

    NewActionBar actionBar;
    GenderView maleView;
    GenderView femaleView;

    /**
     * Read in loadData; taps change this instance in place, and the success callback saves this
     * same object.
     */
    private User user;
    /**
     * Replaced on every submit; the callback dismisses the dialog created last.
     */
    private ProgressDialog progressDialog;


    @Override
    public int getLayoutId() {
        return R.layout.activity_update_gender;
    }

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.update_gender_action_bar);
        maleView = (GenderView) findViewById(R.id.update_male);
        femaleView = (GenderView) findViewById(R.id.update_female);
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

            // The action bar's subtitle click works as the save action here. It resubmits
            // the current gender even if nothing changed.
            @Override
            public void onSubTitleClick(View view) {
                //如果性别变动要执行修改资料的操作
                submitGender();
            }

            // The return click works as back.
            @Override
            public void onReturnClick(View view) {
                onBackPressed();
            }
        });
        maleView.setOnClickListener(this);
        femaleView.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        user = (User) getIntent().getSerializableExtra("key_bundle_data");
        if (null != user) {
            // Only a gender of exactly 1 checks the male view; 0, 2 or any other value shows
            // female as checked.
            if (user.getGender() == 1) {
                femaleView.setIsChecked(false);
                maleView.setIsChecked(true);
            } else {
                maleView.setIsChecked(false);
                femaleView.setIsChecked(true);
            }
        }
    }

    /**
     * The two options are told apart by object identity with the view fields, so only these two
     * views react here.
     */
    @Override
    public void onClick(View view) {
        //同一时间只允许一个被选中
        if (view == maleView) {
            femaleView.setIsChecked(false);
            maleView.setIsChecked(true);
            // The model is updated before the request goes out, so a failed request still leaves
            // the new value in the in-memory user, unsaved.
            user.setGender(Gender.Male.getValue());
            submitGender();
        } else if (view == femaleView) {
            maleView.setIsChecked(false);
            femaleView.setIsChecked(true);
            user.setGender(Gender.Female.getValue());
            submitGender();
        }
    }

    public void submitGender() {
        // Blocks the screen until the callback runs.
        progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
        progressDialog.show();
        sendGenderUpdate(user);
    }

    /**
     * One callback serves every submit from this screen, including the subtitle resubmit.
     */
    private BaseRequest callback = new BaseRequest() {
        @Override
        public void onFailure(Object reason) {
            progressDialog.dismiss();
            // On failure the screen stays open, so the user can tap again.
            AppContext.showToast(getString(R.string.updata_gender_error));
        }

        @Override
        public void onSuccess(String content) {
            // The user is saved locally only after the server accepts it.
            appContext.saveUser(user);
            progressDialog.dismiss();
            UpdateGenderAcitivity.this.onBackPressed();
            UpdateGenderAcitivity.this.finish();
        }
    };

    private void sendGenderUpdate(User user) {
        //请求网络
        ApiRequests.updateAccountInfo(user, callback);
    }
}
