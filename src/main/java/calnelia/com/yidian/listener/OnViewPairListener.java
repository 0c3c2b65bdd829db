package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Both callbacks pass the view and a position.
 */
public interface OnViewPairListener {
    void onPairStart(View trigger, int position);
    void onPairEnd(View trigger, int position);
}
