/*
 * Two clicks: merchant info, which passes its MerchantInfo, and the more-image button, which
 * passes only the view.
 */
package calnelia.com.yidian.listener;

import android.view.View;

import calnelia.com.yidian.bean.MerchantInfo;

public interface OnMerchantViewListener {
    void onMerchantInfoClick(View v, MerchantInfo mInfo);
    void onMoreImgClick(View v);
}
