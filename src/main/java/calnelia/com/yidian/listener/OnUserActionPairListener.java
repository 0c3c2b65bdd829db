/*
 * Follow and avatar clicks, each passing the view and the User involved.
 */
package calnelia.com.yidian.listener;

import android.view.View;

import calnelia.com.yidian.bean.User;

public interface OnUserActionPairListener {
    void onFollowClick(View v, User user);
    void onAvatarClick(View v, User user);
}
