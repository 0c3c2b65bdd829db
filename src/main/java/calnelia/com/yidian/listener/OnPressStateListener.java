package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Cancel is separate from up, so implementors can tell the two apart.
 */
public interface OnPressStateListener {
    void onPressDown(View v);
    void onPressUp(View v);
    void onPressCancel(View v);
}
