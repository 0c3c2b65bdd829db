package calnelia.com.yidian.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Seven callbacks must all be implemented; the two voice-recording callbacks receive no view.
 */
public interface OnViewEventListener {
    void onExtraClick(View v);
    void onVoiceButtonTouch(View v, MotionEvent event);
    void onSendClick(View v, String text);
    void onInputModeClick(View v, boolean checked);
    void onFaceClick(View v, boolean faceMode);
    void onVoiceCancelled(String path);
    void onVoiceRecorded(String path, int seconds);
}
