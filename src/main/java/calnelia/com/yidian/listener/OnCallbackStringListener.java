/*
 * Completion callbacks, one with no result and one with a String result.
 */
package calnelia.com.yidian.listener;

public interface OnCallbackStringListener {
    void onDone();
    void onDoneWithResult(String result);
}
