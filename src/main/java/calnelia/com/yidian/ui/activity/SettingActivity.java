/*
 * Implements the settings screen: each row tap either opens another screen, starts an update
 * check, clears the cache or shows a dialog. loadData caches the login user and registers a
 * receiver for the "BC_CHECK_RESULT" broadcast, whose non-empty version text becomes the update
 * row's subtitle; onDestroy unregisters it. The password row does not open the change screen
 * directly. The user must first have a bound phone, then re-enter the saved password, and only a
 * matching entry opens the update-password screen.
 */
package calnelia.com.yidian.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.listener.OnStringTransformListener;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.SettingBar;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.AppUpdater;
import calnelia.com.yidian.util.DialogHelper;

public class SettingActivity extends BaseActivity {
    NewActionBar actionBar;
    SettingBar accountBar;
    SettingBar messageBar;
    SettingBar passwordBar;
    SettingBar updateBar;
    SettingBar cacheBar;
    SettingBar aboutBar;
    TextView logoutButton;

    /**
     * Set in loadData and handed to the update-password screen; initSwipeBack and
     * showBindPhoneHint read the login user from appContext again instead of this field.
     */
    private User user;
    /**
     * Null until loadData runs, which is why onDestroy checks it before unregistering.
     */
    private BroadcastReceiver checkResultReceiver;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * 获取View
     */
    @Override
    protected void initViews() {

        actionBar = (NewActionBar) findViewById(R.id.setting_action_bar);

        accountBar = (SettingBar) findViewById(R.id.setting_account_information);
        messageBar = (SettingBar) findViewById(R.id.setting_message_reminder);
        passwordBar = (SettingBar) findViewById(R.id.setting_changed_pwd);
        updateBar = (SettingBar) findViewById(R.id.setting_check_update);
        cacheBar = (SettingBar) findViewById(R.id.setting_empty_cache);
        aboutBar = (SettingBar) findViewById(R.id.setting_about_one);

        logoutButton = (TextView) findViewById(R.id.setting_out);

    }

    @Override
    public void initListeners() {
        // Of the action bar callbacks, only the return click acts; it behaves like the back key.
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View integer) {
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

        // All seven views share the activity's own onClick, which tells them apart by reference.
        accountBar.setOnClickListener(this);
        messageBar.setOnClickListener(this);
        passwordBar.setOnClickListener(this);
        updateBar.setOnClickListener(this);
        cacheBar.setOnClickListener(this);
        aboutBar.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        user = appContext.getLoginUser();
        // An empty or missing result extra leaves the update row's current subtitle unchanged.
        checkResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("BC_CHECK_RESULT")) {
                    String version = intent.getStringExtra("KEY_CHECK_RESULT");
                    if (!TextUtils.isEmpty(version)) {
                        updateBar.setSubTitle(version);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("BC_CHECK_RESULT");
        registerReceiver(checkResultReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (checkResultReceiver != null)
            unregisterReceiver(checkResultReceiver);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks on every resume; a tap on the update row calls the same method with the first
        // argument true instead of false.
        AppUpdater.getInstance().checkUpdate(this, false, true);
    }

    /**
     * 按钮监听
     *
     * @param v
     */

    @Override
    public void onClick(View v) {
        // Matching is by object identity, so a view not listed here falls through with no action.
        if (v == accountBar) {
            ActivityNavigator.openAccountInfo(this);
        } else if (v == messageBar) {
            ActivityNavigator.openMessageReminder(this);
        } else if (v == passwordBar) {
            // Goes through phone-binding and password verification before any screen opens.
            initSwipeBack();

        } else if (v == updateBar) {
            AppUpdater.getInstance().checkUpdate(this, true, true);

        } else if (v == cacheBar) {
            ActivityNavigator.clearCache(this);

        } else if (v == aboutBar) {
            ActivityNavigator.openWebView(this, "http://www.product-site.example/m/product_for_app.html", getString(R.string.me_about_one));

        } else if (v == logoutButton) {

            DialogHelper.createHtmlConfirmBuilder(this, getString(R.string.hint_logout), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Logs out, clears the shared session cache if one exists, then closes this
                    // screen.
                    appContext.logout();
                    if (AppContext.sessionCache != null) AppContext.sessionCache.clear();
                    finish();
                }
            }).show();


        }
    }


    /**
     * Compares with a case-sensitive exact equals: typing "abc" against a saved "abc" opens the
     * change screen, while "ABC" shows the error toast and reopens the password dialog. The user
     * can retry until a match or until the dialog is dismissed. A null realPassword never matches.
     */
    public void checkPassword(String password, String realPassword) {

        if (password.equals(realPassword)) {
            ActivityNavigator.openUpdatePassword(this, user);
        } else {
            AppContext.showToast(getString(R.string.pwd_error));
            initSwipeBack();
        }
    }

    public void initSwipeBack() {
        // TextUtils.isEmpty treats null and "" alike, so a user without a phone gets the binding
        // prompt and no password dialog.
        if (TextUtils.isEmpty(appContext.getLoginUser().getMobilePhone())) {
            showBindPhoneHint(getString(R.string.account_banding_mobile_phone));
            return;
        }
        // Read once when the dialog is built and made final so the listener can capture it; every
        // retry calls initSwipeBack again and reads it afresh.
        final String realPassword = appContext.getSavedPassword();

        DialogHelper.createPasswordInputBuilder(this, getString(R.string.update_pwd_hint),
                new DialogInterface.OnClickListener() {
                    // This button listener does nothing; the check runs in onInputConfirmed below.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },
                null,
                new OnStringTransformListener() {
                    @Override
                    public String onInputConfirmed(String password) {
                        // Empty input only shows a toast and does not reopen the dialog, unlike a
                        // wrong password.
                        if (TextUtils.isEmpty(password)) {
                            AppContext.showToast(getString(R.string.login_input_password));
                        } else {
                            checkPassword(password, realPassword);
                        }
                        return null;
                    }
                })
                .show();
    }

    /**
     * Confirming opens the phone-binding screen for the current login user.
     */
    private void showBindPhoneHint(String msg) {
        DialogHelper.createHtmlConfirmBuilder(this, msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityNavigator.openBindingPhone(SettingActivity.this, appContext.getLoginUser());
            }
        }).create().show();
    }
}
