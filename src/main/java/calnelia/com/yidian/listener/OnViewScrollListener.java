package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Each scroll callback carries both a direction and a state.
 */
public interface OnViewScrollListener {
    void onScrollStart(View v, int direction, int state);
    void onScrollEnd(View v, int direction, int state);
}
