package calnelia.com.yidian.listener;

import android.view.View;

import calnelia.com.yidian.bean.RMessage;
import calnelia.com.yidian.bean.User;

/**
 * Every callback passes the position and view first. Most also pass the message; the user and
 * header callbacks pass other data instead.
 */
public interface OnRMessageListener {
    void onIncomeVoiceClick(int position, View v, RMessage message);
    void onSentLongClick(int position, View v, RMessage message);
    void onIncomeExtraLongClick(int position, View v, RMessage message);
    void onRUserTap(int position, View v, User shownBy);
    void onHeaderClick(int position, View v, String chatToId, int userType);
    void onResendClick(int position, View v, RMessage message);
    void onImageClick(int position, View v, RMessage message);
    void onSentVoiceClick(int position, View v, RMessage message);
    void onIncomeLongClick(int position, View v, RMessage message);
}
