package calnelia.com.yidian.listener;

import android.view.View;

/**
 * SwipeDiscountAdapter reports the delete, discount and cash-back buttons behind a swiped goods
 * row, with the group position and the row's index in that group.
 */
public interface OnViewTripleIntListener {
    void onDeleteClick(View v, int parentPosition, int position);
    void onDiscountClick(View v, int parentPosition, int position);
    void onRatioClick(View v, int parentPosition, int position);
}
