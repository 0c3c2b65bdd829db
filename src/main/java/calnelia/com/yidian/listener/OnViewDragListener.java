package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Start and end callbacks each carry their own state value.
 */
public interface OnViewDragListener {
    void onDragStart(View v, int state);
    void onDragEnd(View v, int state);
}
