/*
 * Consume-list callbacks: a goods click with its position and id, an info action with a boolean
 * flag, and a toggle with its checked state.
 */
package calnelia.com.yidian.listener;

import android.view.View;

import calnelia.com.yidian.bean.ConsumeInfo;

public interface OnConsumeListener {
    void onGoodsClick(View v, int pos, int id);
    void onConsumeInfoAction(ConsumeInfo info, View v, boolean action);
    void onConsumeToggle(View toggle, boolean isCheck, int pos, int id);
}
