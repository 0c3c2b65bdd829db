package calnelia.com.yidian.listener;

import android.view.View;

/**
 * All five member-row callbacks share the same position argument.
 */
public interface OnPageActionListener {
    void onRefuseConfirmed(View v, int position);
    void onAgreeConfirmed(View v, int position);
    void onFollowClick(View v, int position);
    void onRowClick(View v, int position);
    void onAvatarClick(View v, int position);
}
