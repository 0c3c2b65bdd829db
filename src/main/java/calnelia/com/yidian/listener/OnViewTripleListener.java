package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Cancel is distinct from end, so implementors can tell them apart.
 */
public interface OnViewTripleListener {
    void onTapStart(View v);
    void onTapEnd(View v);
    void onTapCancel(View v);
}
