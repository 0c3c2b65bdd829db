package calnelia.com.yidian.listener;

import android.view.View;

/**
 * All five member-row callbacks share the same position argument.
 */
public interface OnPageActionListener {
    void onRefuseConfirmed(View v, int swipePosition);
    void onAgreeConfirmed(View v, int swipePosition);
    void onFollowClick(View v, int swipePosition);
    void onRowClick(View v, int swipePosition);
    void onAvatarClick(View v, int swipePosition);
}
