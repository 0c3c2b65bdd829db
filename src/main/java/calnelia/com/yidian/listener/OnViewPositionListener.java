package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Swipe rows: UserItemAdapter reports a tap on a session row, with whether its swipe is open, and
 * a tap on its delete button; OrderItemAdapter2 reports the delete button of a good within a group.
 */
public interface OnViewPositionListener {
    void onDeleteClick(View v, int position);
    void onItemClick(View v, boolean open, int position);
    void onGoodDeleteClick(View v, int position, int parentPosition);
}
