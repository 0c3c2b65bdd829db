/*
 * Inflates a settings row holding a title and a switch, fills the title from the switchButtonTitle
 * attribute, and lets callers set, enable or reach the switch directly.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;

/**
 * Settings row with a title (XML attribute) and a switch.
 */
public class SwitchButtonView extends LinearLayout {
    private CompoundButton switchButton;

    public SwitchButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.switch_button_view, this);
        TextView titleView = (TextView) findViewById(R.id.switch_button_view_title);
        switchButton = (CompoundButton) findViewById(R.id.switch_button_view_switch);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwitchButtonView);
        String title = ta.getString(R.styleable.SwitchButtonView_switchButtonTitle);
        // The attributes are recycled once the title string is read; with no title attribute the
        // layout's own text stays.
        ta.recycle();
        if (title != null) {
            titleView.setText(title);
        }
    }

    /**
     * Direct access, for example to attach a change listener to the switch.
     */
    public CompoundButton getSwitch() {
        return switchButton;
    }

    public void setChecked(boolean checked) {
        switchButton.setChecked(checked);
    }

    public void setEnabledSwitch(boolean enabled) {
        switchButton.setEnabled(enabled);
    }
}
