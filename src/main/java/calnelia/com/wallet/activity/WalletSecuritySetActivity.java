/*
 * Wallet security settings screen whose only action opens the check-password screen for changing
 * the pay password. It closes itself in two cases: a RESULT_OK returned for request code 433, or a
 * resume while appContext reports the pay password as changed. In the second case the flag is
 * cleared first, so each change triggers only one close.
 */
package calnelia.com.wallet.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.util.ActivityNavigator;

public class WalletSecuritySetActivity extends BaseActivity {
    NewActionBar actionBar;
    TextView updatePasswordView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallet_security_set;
    }

    @Override
    protected void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.wallet_security_set_action_bar);
        updatePasswordView = (TextView) findViewById(R.id.wallet_security_set_update_password);
    }

    @Override
    public void initListeners() {
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View actionView) {

            }

            @Override
            public void onCenterImgClick(View actionView) {

            }

            @Override
            public void onRightBtnClick(View actionView) {

            }

            @Override
            public void onTitleClick(View actionView) {

            }

            @Override
            public void onSubTitleClick(View actionView) {

            }

            @Override
            public void onReturnClick(View actionView) {
                onBackPressed();
            }
        });
        updatePasswordView.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Both the request code and RESULT_OK must match. Any other result leaves the screen open.
        if(requestCode == 433 && resultCode == RESULT_OK){
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(appContext.isPayPasswordChanged()){
            // The flag is reset before finishing, so a later visit to this screen is not closed
            // immediately.
            appContext.setPayPasswordChanged(false);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == updatePasswordView){
            ActivityNavigator.openWalletCheckPassword(this);
        }
    }
}
