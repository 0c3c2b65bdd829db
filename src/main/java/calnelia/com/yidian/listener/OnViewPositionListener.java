package calnelia.com.yidian.listener;

import android.view.View;

/**
 * An implementation must handle position, state and range changes together.
 */
public interface OnViewPositionListener {
    void onPositionChanged(View v, int position);
    void onStateChanged(View v, boolean first, int state);
    void onRangeChanged(View v, int start, int end);
}
