package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Each of the three taps also receives the row position.
 */
public interface OnSwipeDirectionListener {
    void onAvatarClick(View v, int direction);
    void onLeftImgClick(View v, int direction);
    void onRowClick(View v, int direction);
}
