package calnelia.com.yidian.global.listener;

import calnelia.com.yidian.bean.RMessage;

/**
 * Told by MessageManager when a chat message has been received and stored, or is about to be sent.
 */
public interface RongMessageCallback {
    void onMessageReceived(RMessage message);

    void onMessageSending(RMessage message);
}
