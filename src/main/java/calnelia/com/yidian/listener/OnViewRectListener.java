package calnelia.com.yidian.listener;

import android.view.View;

/**
 * It passes left, top and width; no height is included.
 */
public interface OnViewRectListener {
    void onRectChanged(View v, int left, int top, int width);
}
