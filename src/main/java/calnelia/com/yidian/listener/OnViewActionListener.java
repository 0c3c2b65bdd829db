package calnelia.com.yidian.listener;

import android.view.View;

/**
 * The second callback adds the tapped photo's index to the view.
 */
public interface OnViewActionListener {
    void onAlbumClick(View v);
    void onPhotoClick(View v, int index);
}
