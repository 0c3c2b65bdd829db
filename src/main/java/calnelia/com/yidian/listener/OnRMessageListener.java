package calnelia.com.yidian.listener;

import android.view.View;

import calnelia.com.yidian.bean.RMessage;
import calnelia.com.yidian.bean.User;

/**
 * Every callback passes the position and view first. Most also pass the message; the user and text
 * callbacks pass other data instead.
 */
public interface OnRMessageListener {
    void onRMessageShare(int position, View v, RMessage message);
    void onRMessageDelete(int position, View v, RMessage message);
    void onRMessageTap(int position, View v, RMessage message);
    void onRUserTap(int position, View v, User shownBy);
    void onRTextAction(int position, View v, String text, int textAction);
    void onRMessageForward(int position, View v, RMessage message);
    void onRMessageMark(int position, View v, RMessage message);
    void onRMessageReport(int position, View v, RMessage message);
    void onRMessageReply(int position, View v, RMessage message);
}
