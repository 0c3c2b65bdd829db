// Stand-in for MaterialNumberPicker, which can't be had here: the platform NumberPicker set up by a builder.
package biz.kasual.materialnumberpicker;

import android.content.Context;
import android.util.TypedValue;
import android.widget.NumberPicker;

public class MaterialNumberPicker extends NumberPicker {

    public MaterialNumberPicker(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private int minValue;
        private int maxValue;
        private int defaultValue;
        private int backgroundColor;
        private Integer textColor;
        private float textSize;
        private boolean focusable = true;
        private boolean wrapSelectorWheel = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder minValue(int minValue) {
            this.minValue = minValue;
            return this;
        }

        public Builder maxValue(int maxValue) {
            this.maxValue = maxValue;
            return this;
        }

        public Builder defaultValue(int defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        // The platform picker draws its own divider, so this colour is not applied.
        public Builder separatorColor(int color) {
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        /** Size in scaled pixels (sp). */
        public Builder textSize(float size) {
            this.textSize = size;
            return this;
        }

        public Builder enableFocusability(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public Builder wrapSelectorWheel(boolean wrap) {
            this.wrapSelectorWheel = wrap;
            return this;
        }

        public MaterialNumberPicker build() {
            MaterialNumberPicker picker = new MaterialNumberPicker(context);
            picker.setMinValue(minValue);
            picker.setMaxValue(maxValue);
            picker.setValue(defaultValue);
            picker.setBackgroundColor(backgroundColor);
            picker.setDescendantFocusability(focusable ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
            picker.setWrapSelectorWheel(wrapSelectorWheel);
            if (textColor != null) {
                picker.setTextColor(textColor);
            }
            if (textSize > 0) {
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                        context.getResources().getDisplayMetrics()));
            }
            return picker;
        }
    }
}
