package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Search results: SearchGoodsItemsView reports a click on its merchant header with its row
 * position; SearchGoodsItemView reports its right button and its body with the positions in its
 * tag_position and tag_parent_position tags.
 */
public interface OnViewGestureListener {
    void onMerchantClick(View v, int position);
    void onRightBtnClick(View v, int position, int parentPosition);
    void onBodyClick(View v, int position, int parentPosition);
}
