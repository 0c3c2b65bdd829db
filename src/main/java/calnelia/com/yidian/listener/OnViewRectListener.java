package calnelia.com.yidian.listener;

import android.view.View;

/**
 * OrderMoneyBtnView reports a click on its right button, with the stored order status, after-pay
 * status and position.
 */
public interface OnViewRectListener {
    void onRightButtonClick(View v, int status, int afterStatus, int position);
}
