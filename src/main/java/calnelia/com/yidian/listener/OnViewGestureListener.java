package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Start passes one position, move passes coordinates, and end passes two positions.
 */
public interface OnViewGestureListener {
    void onGestureStart(View v, int swipePosition);
    void onGestureMove(View v, int currentX, int currentY);
    void onGestureEnd(View v, int fromPosition, int toPosition);
}
