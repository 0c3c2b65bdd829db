/*
 * Single callback that delivers a measured list height as an int.
 */
package calnelia.com.yidian.listener;

public interface OnIntSelectionListener {
    void onListHeightMeasured(int value);
}
