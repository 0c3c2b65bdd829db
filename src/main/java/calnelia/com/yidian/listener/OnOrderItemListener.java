/*
 * Single callback that reports an OrderItem with its position, a remove flag and the view.
 */
package calnelia.com.yidian.listener;

import android.view.View;

import calnelia.com.yidian.bean.OrderItem;

public interface OnOrderItemListener {
    void onOrderItemRemoved(OrderItem item, int pos, boolean remove, View v);
}
