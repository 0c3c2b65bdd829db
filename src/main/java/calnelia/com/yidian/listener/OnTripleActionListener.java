/*
 * Three clicks, first item, second item and cancel, each passing a view.
 */
package calnelia.com.yidian.listener;

import android.view.View;

public interface OnTripleActionListener {
    void onFirstItemClick(View trigger);
    void onSecondItemClick(View trigger);
    void onCancelClick(View v);
}
