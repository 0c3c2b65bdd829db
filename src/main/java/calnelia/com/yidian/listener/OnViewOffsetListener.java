package calnelia.com.yidian.listener;

import android.view.View;

/**
 * The offset arrives together with its maximum, for example for ratios.
 */
public interface OnViewOffsetListener {
    void onOffsetChanged(View v, int offset, int max);
}
