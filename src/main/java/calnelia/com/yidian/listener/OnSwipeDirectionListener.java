package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Only three directions are declared; each callback still receives a direction.
 */
public interface OnSwipeDirectionListener {
    void onSwipeLeft(View v, int direction);
    void onSwipeRight(View v, int direction);
    void onSwipeUp(View v, int direction);
}
