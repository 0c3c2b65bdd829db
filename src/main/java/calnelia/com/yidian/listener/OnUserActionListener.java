package calnelia.com.yidian.listener;

import android.view.View;

import calnelia.com.yidian.bean.User;

/**
 * Mixes a User callback with a goods click and a check-box click, which both pass the position.
 */
public interface OnUserActionListener {
    void onUserSelected(User u);
    void onGoodsClick(int position);
    void onCheckBoxClick(int position, View v);
}
