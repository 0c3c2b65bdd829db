/*
 * Single no-argument callback that signals that playback has ended.
 */
package calnelia.com.yidian.listener;

public interface OnSimpleActionListener {
    void onPlayEnded();
}
