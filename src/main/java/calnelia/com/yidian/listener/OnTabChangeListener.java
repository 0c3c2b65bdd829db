package calnelia.com.yidian.listener;

/**
 * All five recording callbacks take a single int.
 */
public interface OnTabChangeListener {
    void onRecordStarted(int code);
    void onRecordLevel(int level);
    void onRecordStopped(int seconds);
    void onRecordFailed(int code);
    void onRecordTick(int seconds);
}
