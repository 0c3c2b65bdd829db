/*
 * Two callbacks: a view selected at an index, and a delete click.
 */
package calnelia.com.yidian.listener;

import android.view.View;

public interface OnViewSelectListener {
    void onViewSelectedAt(View v, int index);
    void onDeleteClick(View trigger);
}
