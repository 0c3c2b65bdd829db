/*
 * Single callback that reports an image click as one int value.
 */
package calnelia.com.yidian.listener;

public interface OnIntListener {
    void onImageClick(int value);
}
