package calnelia.com.yidian.listener;

import android.view.View;

import calnelia.com.yidian.bean.User;

/**
 * The avatar callback also passes the row's User.
 */
public interface OnUserClickListener {
    void onUserClick(View parent);
    void onAvatarClick(View child, User user);
}
