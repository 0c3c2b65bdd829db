package calnelia.com.yidian.listener;

import android.view.View;

/**
 * UploadImgAdapter reports a tap on a photo grid cell, with the cell's position and its state.
 */
public interface OnViewOffsetListener {
    void onItemClick(View v, int position, int state);
}
