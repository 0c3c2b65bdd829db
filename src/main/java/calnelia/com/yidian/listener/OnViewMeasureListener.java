package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Selected goods: GoodPicInfoItemNew reports a tap on a goods row, and OrderItemSwipeAdapter2 a tap
 * on the delete button behind it, passing first the number of goods in the merchant's list before
 * the removal. Both pass the row's position and its merchant's position.
 */
public interface OnViewMeasureListener {
    void onItemClick(View v, int position, int parentPosition);
    void onDeleteClick(View v, int count, int position, int parentPosition);
}
