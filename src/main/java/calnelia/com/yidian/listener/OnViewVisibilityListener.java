package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Show and hide both pass the affected view.
 */
public interface OnViewVisibilityListener {
    void onShow(View v);
    void onHide(View v);
}
