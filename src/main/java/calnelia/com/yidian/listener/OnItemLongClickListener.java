/*
 * Single delete-click callback that passes the parent view and row position.
 */
package calnelia.com.yidian.listener;

import android.view.View;

public interface OnItemLongClickListener {
    void onDeleteClick(View parent, int position);
}
