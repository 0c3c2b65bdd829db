/*
 * Single referrer-click callback that passes the tapped cell and its User.
 */
package calnelia.com.yidian.listener;

import android.view.View;

import calnelia.com.yidian.bean.User;

public interface OnUserSelectListener {
    void onReferrerClick(View cell, User u);
}
