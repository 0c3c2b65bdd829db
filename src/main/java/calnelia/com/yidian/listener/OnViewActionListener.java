package calnelia.com.yidian.listener;

import android.view.View;

/**
 * The second callback adds an int action to the view.
 */
public interface OnViewActionListener {
    void onViewAction(View v);
    void onViewActionAt(View v, int action);
}
