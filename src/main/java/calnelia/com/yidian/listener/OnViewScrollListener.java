package calnelia.com.yidian.listener;

import android.view.View;

/**
 * A goods row reports a step of its quantity stepper that changed the count, with the row's
 * parent position and its own position (rows without a parent pass their position twice).
 */
public interface OnViewScrollListener {
    void onNumberDecreased(View v, int parentPosition, int position);
    void onNumberIncreased(View v, int parentPosition, int position);
}
