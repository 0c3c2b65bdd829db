package calnelia.com.yidian.global.listener;

import io.rong.imlib.RongIMClient;
import io.rong.push.notification.PushNotificationMessage;

/**
 * The app shows no push notification of its own; false leaves it to the SDK.
 */
public class RongPushMessageListener implements RongIMClient.OnReceivePushMessageListener {

    @Override
    public boolean onReceivePushMessage(PushNotificationMessage message) {
        return false;
    }
}
