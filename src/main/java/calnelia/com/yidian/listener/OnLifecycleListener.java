package calnelia.com.yidian.listener;

/**
 * All four click callbacks are abstract, so each must be implemented.
 */
public interface OnLifecycleListener {
    void onBackClick();
    void onMerchantClick();
    void onCollectionClick();
    void onSearchClick();
}
