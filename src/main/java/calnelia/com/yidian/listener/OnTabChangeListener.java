package calnelia.com.yidian.listener;

/**
 * All five recording callbacks take a single int.
 */
public interface OnTabChangeListener {
    void onRecordStarted(int swipePosition);
    void onRecordLevel(int swipePosition);
    void onRecordStopped(int swipePosition);
    void onRecordFailed(int swipePosition);
    void onRecordTick(int swipePosition);
}
