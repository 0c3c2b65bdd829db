/*
 * Reports a ScrollView's new and old scroll offsets, and whether an overscroll was clamped
 * vertically.
 */
package calnelia.com.yidian.listener;

import android.widget.ScrollView;

public interface OnScrollChangeListener {
    void onScrollChanged(ScrollView scroller, int x, int y, int oldX, int oldY);
    void onOverScrolled(boolean clampedY);
}
