package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Attach and detach come as a pair; implement both.
 */
public interface OnViewAttachListener {
    void onAttached(View v);
    void onDetached(View v);
}
