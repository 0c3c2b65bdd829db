package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Both callbacks pass the full start and end bounds.
 */
public interface OnViewRangeListener {
    void onRangeStart(View v, int start, int end);
    void onRangeEnd(View v, int start, int end);
}
