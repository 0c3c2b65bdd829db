package calnelia.com.yidian.listener;

import android.view.View;

/**
 * GoodPicInfoItem reports a click on its picture through onImgClick and on the rest of the row
 * through onBodyClick, each with the row's own position and its parent's position.
 */
public interface OnViewRangeListener {
    void onBodyClick(View v, int position, int parentPosition);
    void onImgClick(View v, int position, int parentPosition);
}
