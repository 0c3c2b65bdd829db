package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Each of the three taps also receives the row position.
 */
public interface OnSwipeDirectionListener {
    void onAvatarClick(View v, int position);
    void onLeftImgClick(View v, int position);
    void onRowClick(View v, int position);
}
