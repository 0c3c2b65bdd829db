/*
 * Settings screen with three switches (notifications, alarm and vibrate), each stored as the
 * string "true" or "false" through the base activity's saveSetting and getSetting. initListeners
 * restores the stored states first and only then attaches the change listeners, so the restore
 * runs before any listener exists. Alarm and vibrate depend on notifications: while notifications
 * are off they are disabled and unchecked.
 */
package calnelia.com.yidian.ui.activity;

import android.view.View;
import android.widget.CompoundButton;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.util.LogUtils;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.SwitchButtonView;

public class MessageReminderActivity extends BaseActivity {
    private NewActionBar actionBar;
    private SwitchButtonView notificationSwitch;
    private SwitchButtonView alarmSwitch;
    private SwitchButtonView vibrateSwitch;

    @Override
    public void initViews() {
        actionBar = (NewActionBar) findViewById(R.id.message_reminder_action_bar);
        notificationSwitch = (SwitchButtonView) findViewById(R.id.setting_notification);
        alarmSwitch = (SwitchButtonView) findViewById(R.id.setting_alarm);
        vibrateSwitch = (SwitchButtonView) findViewById(R.id.setting_vibrate);
        actionBar = (NewActionBar) findViewById(R.id.message_reminder_action_bar);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_reminder;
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

            }

            @Override
            public void onReturnClick(View view) {
                onBackPressed();
            }
        });
        loadSwitchStates();
        initSwipeBack();

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {

    }

    public void initSwipeBack() {
        // Each notification toggle saves the new value, enables or disables the other two switches
        // to match, and resets both to unchecked. Turning notifications back on therefore leaves
        // alarm and vibrate off until they are chosen again.
        notificationSwitch.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSetting("key_enable_notification",isChecked?"true":"false");
                alarmSwitch.setEnabledSwitch(isChecked);
                vibrateSwitch.setEnabledSwitch(isChecked);
                alarmSwitch.setChecked(false);
                vibrateSwitch.setChecked(false);
            }
        });

        // Alarm and vibrate each save only their own key.
        alarmSwitch.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSetting("key_enable_alarm",isChecked?"true":"false");
            }
        });

        vibrateSwitch.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSetting("key_enable_vibrate",isChecked?"true":"false");
            }
        });
    }

    public void loadSwitchStates() {
        // Logs the raw stored values of all three keys before applying them.
        LogUtils.logError("****"+getSetting("key_enable_notification"));
        LogUtils.logError("****"+getSetting("key_enable_alarm"));
        LogUtils.logError("****"+getSetting("key_enable_vibrate"));
        // An empty stored notification value marks the first visit: all three keys are written as
        // "true" and the switches keep their layout state. Otherwise alarm and vibrate show their
        // stored values only while notifications are on.
        if (!getSetting("key_enable_notification").isEmpty()) {
            notificationSwitch.setChecked(getSetting("key_enable_notification").equals("true"));
            if(getSetting("key_enable_notification").equals("true")){
                alarmSwitch.setChecked(getSetting("key_enable_alarm").equals("true"));
                vibrateSwitch.setChecked(getSetting("key_enable_vibrate").equals("true"));
            }else{
                disableAlarmAndVibrate();
            }
        } else {
            saveSetting("key_enable_notification",String.valueOf(true));
            saveSetting("key_enable_alarm",String.valueOf(true));
            saveSetting("key_enable_vibrate",String.valueOf(true));
        }
    }

    /**
     * Greys out and unchecks the alarm and vibrate switches; used when notifications are stored as
     * off.
     */
    public void disableAlarmAndVibrate() {
        alarmSwitch.setEnabledSwitch(false);
        vibrateSwitch.setEnabledSwitch(false);
        alarmSwitch.setChecked(false);
        vibrateSwitch.setChecked(false);
    }
}
