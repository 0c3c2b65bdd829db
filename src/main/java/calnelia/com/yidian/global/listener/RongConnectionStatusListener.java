package calnelia.com.yidian.global.listener;

import android.content.Intent;

import calnelia.com.yidian.ui.AppContext;
import io.rong.imlib.RongIMClient;

/**
 * When another device logs in with the same account, AppContext's receiver logs this one out.
 */
public class RongConnectionStatusListener implements RongIMClient.ConnectionStatusListener {

    @Override
    public void onChanged(ConnectionStatus status) {
        if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
            AppContext.getInstance().sendBroadcast(new Intent("BC_SHOW_IM_OCCUPY_DIALOG"));
        }
    }
}
