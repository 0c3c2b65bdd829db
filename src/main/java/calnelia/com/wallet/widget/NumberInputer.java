/*
 * A six-digit pay-password entry. The real text lives in a transparent EditText, and a row of six
 * bordered TextViews drawn over it mirrors the text's length as dots. Taps on the row refocus the
 * field and open the keyboard. After every edit, the TextWatcher redraws the boxes and tells the
 * listener whether all six digits are in. getInputCode, clear and the completeness checks all read
 * or write that one field, and the other names simply delegate.
 */
package calnelia.com.wallet.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Six boxes for a numeric pay password. The digits are typed into a hidden field and each box
 * shows a dot for a digit entered.
 */
public class NumberInputer extends FrameLayout {
    /**
     * Sets the box count, the length filter and the "full" test, so these three always agree.
     */
    private static final int CODE_LENGTH = 6;

    /**
     * The screens listen under two names; both hear on every change whether all digits are in.
     */
    public abstract static class OnInputListener {
        /**
         * Called together with onInputFinished, with the same flag, on every text change,
         * including deletions that report false.
         */
        public void onInputChanged(boolean isInputFull) {
        }

        public void onInputFinished(boolean finished) {
        }
    }

    private final EditText input;
    private final TextView[] boxes = new TextView[CODE_LENGTH];
    private OnInputListener inputListener;

    public NumberInputer(Context context) {
        this(context, null);
    }

    public NumberInputer(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;

        input = new EditText(context);
        // The number keyboard with password variation, so the typed digits are neither suggested
        // nor shown.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter caps the text at six characters, so length == CODE_LENGTH is the only
        // full state and longer input cannot occur.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        input.setCursorVisible(false);
        // A transparent text colour, no cursor and no background keep the field invisible while it
        // still takes focus and input.
        input.setTextColor(Color.TRANSPARENT);
        input.setBackgroundColor(Color.TRANSPARENT);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            box.setTextColor(Color.BLACK);
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            // The border is one pixel per density unit, e.g. 3 px at density 3.0. The (int) cast
            // drops any fraction.
            border.setStroke((int) density, Color.LTGRAY);
            box.setBackgroundDrawable(border);
            // A width of 0 with weight 1 splits the row into six equal boxes. The height is 48 dp
            // in pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) (48 * density), 1);
            row.addView(box, params);
            boxes[i] = box;
        }
        // The row is added after the field, so in the FrameLayout it lies on top and receives the
        // taps.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Taps on the boxes go to the hidden field.
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestInput();
            }
        });

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < CODE_LENGTH; i++) {
                    // Box i shows a dot while i < length. With three digits typed, boxes 0 to 2
                    // show dots and boxes 3 to 5 are empty.
                    boxes[i].setText(i < s.length() ? "●" : "");
                }
                boolean full = s.length() == CODE_LENGTH;
                if (inputListener != null) {
                    inputListener.onInputChanged(full);
                    inputListener.onInputFinished(full);
                }
            }
        });
    }

    public void setOnInputListener(OnInputListener listener) {
        this.inputListener = listener;
    }

    public String getInputCode() {
        return input.getText().toString();
    }

    public boolean isInputComplete() {
        return input.getText().length() == CODE_LENGTH;
    }

    public boolean isInputFinished() {
        return isInputComplete();
    }

    /**
     * Setting empty text runs afterTextChanged, so the boxes are blanked and the listener hears
     * false.
     */
    public void clear() {
        input.setText("");
    }

    public void clearInput() {
        clear();
    }

    /**
     * Focuses the field and opens the number keyboard.
     */
    public void requestInput() {
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, so the keyboard is only requested when a manager
        // exists.
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void requestInputFocus() {
        requestInput();
    }
}
