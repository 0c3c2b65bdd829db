package calnelia.com.yidian.listener;

/**
 * All four lifecycle hooks are abstract, so each must be implemented.
 */
public interface OnLifecycleListener {
    void onCreate();
    void onResume();
    void onPause();
    void onDestroy();
}
