package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Both clicks pass the clicked view.
 */
public interface OnViewVisibilityListener {
    void onHeaderClick(View v);
    void onPartyClick(View v);
}
