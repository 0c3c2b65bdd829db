/*
 * Merchant clicks tagged with an int channel, carrying either a String value or a checked boolean.
 */
package calnelia.com.yidian.listener;

import android.view.View;

public interface OnViewValueListener {
    void onMerchantClick(View v, int channel, String value);
    void onMerchantCheckClick(View v, int channel, boolean value);
}
