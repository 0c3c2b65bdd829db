/*
 * Single party-type click callback that passes the view and a long id.
 */
package calnelia.com.yidian.listener;

import android.view.View;

public interface OnViewIdListener {
    void onPartyTypeClick(View v, long id);
}
