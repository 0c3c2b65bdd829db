package calnelia.com.yidian.listener;

import android.view.View;

/**
 * The photo callback also passes the photo URLs and the parent position.
 */
public interface OnPermissionListener {

    void onScrollTouchUp(View v, int parentPosition);

    void onPhotoClick(View v, int index, String[] urls, int parentPosition);
}
