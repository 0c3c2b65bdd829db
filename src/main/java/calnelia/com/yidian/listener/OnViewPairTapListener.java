package calnelia.com.yidian.listener;

import android.view.View;

/**
 * HorizontalScroll reports a click on a cell (an item, or the add cell) and on an item's remove
 * button, passing the item or add-cell view.
 */
public interface OnViewPairTapListener {
    void onCellClick(View trigger);
    void onRemoveClick(View trigger);
}
