package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Down and up both pass only the view.
 */
public interface OnViewPairTapListener {
    void onTapDown(View trigger);
    void onTapUp(View trigger);
}
