package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Start and stop both pass only the view.
 */
public interface OnViewPressListener {
    void onPressStart(View v);
    void onPressStop(View v);
}
