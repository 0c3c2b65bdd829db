/*
 * A pass-through entry screen: initViews starts the Tencent stat service, opens the splash screen
 * and finishes at once. The other lifecycle hooks are empty.
 */
package calnelia.com.yidian.ui.activity;

import android.view.View;

import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatService;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.util.ActivityNavigator;

public class LauncherActivity extends BaseActivity {

    @Override
    public void initListeners() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    public void initViews() {
        initStatService();

        ActivityNavigator.openSplash(this);
        // Finishing removes this screen from the back stack, so pressing back on the splash screen
        // does not return here.
        finish();
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onClick(View v) {

    }

    private void initStatService(){
        try {
            StatService.startStatService(this, "YOUR_MTA_APP_KEY",
                    "2.2.0");
        } catch (MtaSDkException e) {
            // A stat service start failure is only printed, and launching continues anyway.
            e.printStackTrace();
        }
    }

}
