package calnelia.com.yidian.listener;

/**
 * All five tab callbacks take just the position.
 */
public interface OnTabChangeListener {
    void onTabSelected(int swipePosition);
    void onTabReselected(int swipePosition);
    void onTabUnselected(int swipePosition);
    void onTabAdded(int swipePosition);
    void onTabRemoved(int swipePosition);
}
