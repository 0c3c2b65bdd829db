package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Six abstract state callbacks; each one must be implemented.
 */
public interface OnViewStateListener {
    void onStateIdle(View v);
    void onStateLoading(View v);
    void onStateLoaded(View v);
    void onStateEmpty(View v);
    void onStateError(View v);
    void onStateRetry(View v);
}
