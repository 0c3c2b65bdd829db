package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Start and end callbacks both receive the same direction value.
 */
public interface OnViewSwipeListener {
    void onSwipeStart(View v, int dir);
    void onSwipeEnd(View v, int dir);
}
