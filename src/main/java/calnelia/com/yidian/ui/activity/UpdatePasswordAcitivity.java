/*
 * Changes the account password. The subtitle click trims the new password and reads the old one
 * from appContext.getSavedPassword(). It then checks, in this order, that the new password is not
 * empty, that it is 6 to 16 characters long and that StringUtils.isValidPassword accepts it, and
 * shows the message of the first check that fails. A valid password is sent with the User from the
 * intent through ApiRequests.updatePassword. On success, the callback writes the new password into
 * the user, saves the user, calls ActivityNavigator.clearCache, shows a toast and finishes.
 */
package calnelia.com.yidian.ui.activity;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.PasswordEditText;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;
import calnelia.com.yidian.util.StringUtils;

public class UpdatePasswordAcitivity extends BaseActivity {

    NewActionBar actionBar;
    PasswordEditText passwordEdit;
    /**
     * Copied from the local value at submit time, because onSuccess gets only the server response
     * and needs the password to store it.
     */
    private String newPassword;
    private ProgressDialog progressDialog;
    private User user;

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_password;
    }

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.update_password_action_bar);
        passwordEdit = (PasswordEditText) findViewById(R.id.update_pwd);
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
                String newPassword = passwordEdit.getText().toString().trim();
                String oldPassword = appContext.getSavedPassword().trim();
                if (TextUtils.isEmpty(newPassword)) {
                    AppContext.showToast(getString(R.string.login_input_password));
                } else if (newPassword.length() < 6 || newPassword.length() > 16) {
                    AppContext.showToast(getString(R.string.error_password_number_min_max));
                } else if (!StringUtils.isValidPassword(newPassword)) {
                    AppContext.showToast(getString(R.string.login_pwd_incorrect));
                } else {
                    UpdatePasswordAcitivity.this.newPassword = newPassword;
                    // The field callback is passed in explicitly; this screen makes no other
                    // request.
                    submitPassword(user, oldPassword, newPassword, callback);
                }
            }

            @Override
            public void onReturnClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void loadData() {
        user = (User) getIntent().getSerializableExtra("key_bundle_data");
    }

    @Override
    public void onClick(View view) {

    }

    public void submitPassword(User user, String oldPassword, String newPassword, BaseRequest callback) {
        progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.error_please_wait));
        progressDialog.show();
        ApiRequests.updatePassword(this, user, oldPassword, newPassword, callback);
    }

    private BaseRequest callback = new BaseRequest() {
        @Override
        public void onFailure(Object reason) {
            // Failure only closes the dialog. No message is shown, and the screen and the user
            // object stay as they were.
            progressDialog.dismiss();
        }

        @Override
        public void onSuccess(String content) {
            // The user is updated and saved before the cache is cleared and the screen is
            // finished.
            user.setPassword(newPassword);
            appContext.saveUser(user);
            progressDialog.dismiss();
            ActivityNavigator.clearCache(UpdatePasswordAcitivity.this);
            AppContext.showToast(getString(R.string.updata_pwd_success));
            UpdatePasswordAcitivity.this.finish();
        }
    };
}
