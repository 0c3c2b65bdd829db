package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Start, update and end all pass a position and a state.
 */
public interface OnViewTripleIntListener {
    void onTripleStart(View v, int position, int state);
    void onTripleUpdate(View v, int position, int state);
    void onTripleEnd(View v, int position, int state);
}
