package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Three view callbacks, and each one must be implemented.
 */
public interface OnTripleActionListener {
    void onFirstAction(View trigger);
    void onSecondAction(View trigger);
    void onThirdAction(View v);
}
