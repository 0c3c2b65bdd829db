package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Only submit passes text; tap passes just the view.
 */
public interface OnViewTextActionListener {
    void onTextActionTap(View trigger);
    void onTextActionSubmit(View trigger, String text);
}
