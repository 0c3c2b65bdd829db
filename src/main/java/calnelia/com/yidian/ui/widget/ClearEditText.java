/*
 * An AppCompat edit field that shows a tinted delete icon in its right compound-drawable slot
 * while it has focus and holds text, and clears the text when that icon is tapped. It registers
 * itself as its own touch, focus and text listener. The overridden setters only store outside
 * listeners, so those are called through rather than replacing these hooks. onFocusChange and
 * onTextChanged set the icon's visibility, and onTouch reads it to decide whether a touch is a tap
 * on the icon.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.TintableBackgroundView;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import calnelia.com.yidian.R;

public class ClearEditText extends AppCompatEditText
        implements TintableBackgroundView, TextWatcher,
        View.OnFocusChangeListener, View.OnTouchListener {
    private static final int[] ATTRS = new int[] {
            android.R.attr.background
    };

    private Drawable clearIcon;

    private OnFocusChangeListener focusListener;

    private OnTouchListener touchListener;

    private OnClickListener clickListener;

    public ClearEditText(Context context) {
        super(context);
        init(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        int color = getCurrentHintTextColor();
        // The icon is tinted with the hint color and given its intrinsic size, because
        // setCompoundDrawables draws a drawable within its bounds.
        Drawable clearIcon = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.base_icon_delete);
        clearIcon = android.support.v4.graphics.drawable.DrawableCompat.wrap(clearIcon);
        android.support.v4.graphics.drawable.DrawableCompat.setTint(clearIcon, color);
        this.clearIcon = clearIcon;
        this.clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        // The super setters are needed here because the overrides below only store listeners.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
        ViewCompat.setBackgroundTintList(this, android.support.v4.content.ContextCompat.getColorStateList(context, R.color.color_edit_text));
    }

    /**
     * Keeps the left, top and bottom drawables and swaps only the right one; the drawable's
     * visible flag set here is what onTouch checks.
     */
    private void setClearIconVisible(boolean visible) {
        clearIcon.setVisible(visible, false);
        final Drawable[] compoundDrawables = getCompoundDrawables();
        setCompoundDrawables(
                compoundDrawables[0],
                compoundDrawables[1],
                visible ? clearIcon : null,
                compoundDrawables[3]);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        focusListener = l;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0 ? true : false);
        } else {
            setClearIconVisible(false);
        }
        if (focusListener != null) {
            focusListener.onFocusChange(view, hasFocus);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean result = false;
        final int x = (int) event.getX();
        // A touch whose x lies in the icon-wide strip inside the right padding counts as hitting
        // the icon. Every such event is consumed so the field ignores it, and only ACTION_UP
        // clears the text and notifies the click listener.
        if (clearIcon.isVisible() && x > getWidth() - getPaddingRight()
                - clearIcon.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
            result = true;
        } else {
            // Returning false lets the field run its normal touch handling.
            result = touchListener != null ? touchListener.onTouch(view, event) : result;
        }
        return result;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
        // Acts only while focused, so text set on an unfocused field leaves the icon hidden; the
        // setText call in onTouch also passes through here and hides the icon again.
        if (isFocused()) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void refreshState() {
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        refreshState();
    }

    public void setmClearBtnClickListener(OnClickListener mClearBtnClickListener) {
        this.clickListener = mClearBtnClickListener;
    }
}
