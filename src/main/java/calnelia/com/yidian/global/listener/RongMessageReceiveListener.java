package calnelia.com.yidian.global.listener;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * Hands every message Rong delivers to MessageManager, which parses and stores it.
 */
public class RongMessageReceiveListener implements RongIMClient.OnReceiveMessageListener {

    @Override
    public boolean onReceived(Message message, int left) {
        MessageManager.handleIncomingMessage(message);
        return true;
    }
}
