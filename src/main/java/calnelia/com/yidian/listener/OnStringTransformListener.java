package calnelia.com.yidian.listener;

/**
 * Gets an input dialog's text when OK is pressed; DialogHelper ignores the returned String. It
 * has a single abstract method.
 */
public interface OnStringTransformListener {
    String onInputConfirmed(String input);
}
