package calnelia.com.yidian.listener;

import android.view.View;

/**
 * DiscountRatioNoExistView reports a click on its discount area (left) or its ratio area (right),
 * with its group position.
 */
public interface OnViewPairListener {
    void onDiscountClick(View trigger, int position);
    void onRatioClick(View trigger, int position);
}
