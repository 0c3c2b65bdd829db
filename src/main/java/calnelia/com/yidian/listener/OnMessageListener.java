package calnelia.com.yidian.listener;

import android.view.View;

/**
 * Mixes a goods row's replace and delete clicks with its name and original-price edits and the
 * focus changes of its two edit fields.
 */
public interface OnMessageListener {
    void onReplaceClick(View v, int position);
    void onDeleteClick(View v, int position);
    void onGoodsNameChanged(int position, String name);
    void onEditFocusChanged(View edit, boolean hasFocus);
    void onOriginalPriceChanged(int position, String price);
}
