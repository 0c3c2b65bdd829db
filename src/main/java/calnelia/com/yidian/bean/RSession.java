/*
 * Keeps a session's last RMessage and derives the chat target from it.
 */
package calnelia.com.yidian.bean;

import java.io.Serializable;

public class RSession extends Entity implements Serializable {
    private RMessage lastMessage;

    public RMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(RMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * Returns null instead of throwing when no last message is set.
     */
    public String getChatToId() {
        return lastMessage == null ? null : lastMessage.getChatToId();
    }
}
