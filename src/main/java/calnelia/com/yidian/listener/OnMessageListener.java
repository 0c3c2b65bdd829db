package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Mixes view callbacks with code-based result and error callbacks.
 */
public interface OnMessageListener {
    void onMessageView(View v, int viewPosition);
    void onMessageViewLongPress(View v, int pressedPosition);
    void onMessageResult(int code, String result);
    void onMessageToggle(View toggle, boolean toggled);
    void onMessageError(int code, String message);
}
