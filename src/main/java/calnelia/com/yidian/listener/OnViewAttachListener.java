package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Clicks on OperationButton: its right button, and anything else on it (the total, the select-all
 * box, the left area). ShareListFragment reports a tap on the owner's background image through
 * onViewClick too.
 */
public interface OnViewAttachListener {
    void onViewClick(View v);
    void onRightButtonClick(View v);
}
