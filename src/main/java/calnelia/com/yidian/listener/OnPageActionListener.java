package calnelia.com.yidian.listener;

import android.view.View;

/**
 * All five page callbacks share the same position argument.
 */
public interface OnPageActionListener {
    void onPageOpened(View v, int swipePosition);
    void onPageClosed(View v, int swipePosition);
    void onPageScrolled(View v, int swipePosition);
    void onPageRefreshed(View v, int swipePosition);
    void onPageLoaded(View v, int swipePosition);
}
