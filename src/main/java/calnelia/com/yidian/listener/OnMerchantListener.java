package calnelia.com.yidian.listener;

import calnelia.com.yidian.bean.MerchantData;

/**
 * Passes either the full data object or just its int id.
 */
public interface OnMerchantListener {
    void onMerchantLoaded(MerchantData data);
    void onMerchantIdChanged(int merchantId);
}
