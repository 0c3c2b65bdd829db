// Stand-in for the RongCloud chat SDK, whose cloud can't be had here: the kinds of conversation.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE
    }
}
