package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Each of the bar's three titles reports its clicks through its own callback.
 */
public interface OnPressStateListener {
    void onLeftTitleClick(View v);
    void onCenterTitleClick(View v);
    void onRightTitleClick(View v);
}
