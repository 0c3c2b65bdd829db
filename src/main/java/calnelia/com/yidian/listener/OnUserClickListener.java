package calnelia.com.yidian.listener;

import android.view.View;

import calnelia.com.yidian.bean.User;

/**
 * The second callback passes a User despite the parameter name.
 */
public interface OnUserClickListener {
    void onUserClick(View parent);
    void onUserItemClick(View child, User parentName);
}
