package calnelia.com.yidian.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Seven callbacks must all be implemented; the two key callbacks receive no view.
 */
public interface OnViewEventListener {
    void onEventView(View v);
    void onEventMotion(View v, MotionEvent event);
    void onEventText(View v, String value);
    void onEventToggle(View v, boolean checked);
    void onEventStateChanged(View v, boolean filterable);
    void onEventKey(String value);
    void onEventKeyCode(String down, int keyCode);
}
