package calnelia.com.yidian.listener;

import calnelia.com.yidian.bean.MerchantData;

/**
 * Passes either the full data object or just the row's position.
 */
public interface OnMerchantListener {
    void onMerchantClick(MerchantData data);
    void onCheckBoxClick(int position);
}
