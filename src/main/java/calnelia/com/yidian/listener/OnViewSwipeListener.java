package calnelia.com.yidian.listener;

import android.view.View;

/**
 * MultiplePicItem reports a click and a long click on a grid item, with the item's position.
 */
public interface OnViewSwipeListener {
    void onItemClick(View v, int position);
    void onItemLongClick(View v, int position);
}
