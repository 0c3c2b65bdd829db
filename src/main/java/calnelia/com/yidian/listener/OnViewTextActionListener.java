package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Only the picture click passes text (the image path); the cancel click passes just the view.
 */
public interface OnViewTextActionListener {
    void onCancelClick(View trigger);
    void onPictureClick(View trigger, String text);
}
