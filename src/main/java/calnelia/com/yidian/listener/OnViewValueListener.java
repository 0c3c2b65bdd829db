package calnelia.com.yidian.listener;

import android.view.View;

/**
 * The int channel accompanies both the String and the boolean values.
 */
public interface OnViewValueListener {
    void onValueStringChanged(View v, int channel, String value);
    void onValueBooleanChanged(View v, int channel, boolean value);
}
