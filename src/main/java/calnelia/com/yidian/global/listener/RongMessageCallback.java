package calnelia.com.yidian.global.listener;

import calnelia.com.yidian.bean.RMessage;

/**
 * Told by MessageManager when a chat message is stored or its state changes.
 */
public interface RongMessageCallback {
    void onMessageSaved(RMessage message);

    void onMessageUpdated(RMessage message);
}
