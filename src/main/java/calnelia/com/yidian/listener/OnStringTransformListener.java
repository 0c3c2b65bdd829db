package calnelia.com.yidian.listener;

/**
 * The returned String is the transformed value; it has a single abstract method.
 */
public interface OnStringTransformListener {
    String transform(String input);
}
