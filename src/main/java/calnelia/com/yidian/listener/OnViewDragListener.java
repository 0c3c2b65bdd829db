package calnelia.com.yidian.listener;

import android.view.View;

/**
 * The steppers (NumberView, NumberNewView, NumberOrderView) report a click on their minus or plus
 * button that changed the count, with the position set on the stepper.
 */
public interface OnViewDragListener {
    void onMinusClick(View v, int position);
    void onPlusClick(View v, int position);
}
