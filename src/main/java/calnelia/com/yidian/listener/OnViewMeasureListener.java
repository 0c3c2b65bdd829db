package calnelia.com.yidian.listener;

import android.view.View;

/**
 * The layout callback passes a width but no height.
 */
public interface OnViewMeasureListener {
    void onMeasured(View v, int width, int height);
    void onLayoutChanged(View v, int left, int top, int width);
}
