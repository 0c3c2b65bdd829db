package calnelia.com.yidian.listener;

import android.view.View;

import calnelia.com.yidian.bean.User;

/**
 * Mixes a User callback, a position callback and an id-based action.
 */
public interface OnUserActionListener {
    void onUserSelected(User u);
    void onPositionSelected(int position);
    void onItemAction(int id, View v);
}
