/*
 * Password field with a trailing eye icon that switches the text between hidden and plain. The
 * view registers itself as its own touch and focus listener through super; the overridden setters
 * only store a caller's listener, which the view calls after its own handling. Gaining focus puts
 * the icon in the right compound drawable slot, and losing focus removes it. Lifting a finger
 * inside the icon zone flips the input type, swaps the icon to match and moves the cursor to the
 * end.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.TintableBackgroundView;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import calnelia.com.yidian.R;

/**
 * 带有显示/隐藏密码按钮的输入框
 */
public class PasswordEditText extends AppCompatEditText implements
        TintableBackgroundView, View.OnFocusChangeListener, View.OnTouchListener {

    private static final int[] backgroundAttrs = {android.R.attr.background};
    /**
     * Current eye icon. setPasswordIconType replaces it, and onTouch reads it for hit testing and
     * visibility.
     */
    private Drawable iconDrawable;
    /**
     * Caller's listeners are kept here because the real listener slots hold this view.
     */
    private OnFocusChangeListener focusListener;
    private OnTouchListener touchListener;
    private Context context;

    public PasswordEditText(Context context) {
        super(context);
        init(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The wrapped drawable is tinted with the hint colour so the icon matches the hint text.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.base_icon_visible));
        DrawableCompat.setTint(drawable, getCurrentHintTextColor());
        iconDrawable = drawable;

        iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicHeight(), iconDrawable.getIntrinsicHeight());

        // 触摸事件先交给自身处理
        super.setOnTouchListener(this);
        // 焦点变化先交给自身处理
        super.setOnFocusChangeListener(this);

        // Replaces the icon with the one that matches the input type set from XML or code: the
        // visible icon for a password type, the invisible one otherwise.
        setPasswordIconType(isPasswordInputType());
        // The icon is not in the drawable slot until focus arrives, so it starts hidden.
        iconDrawable.setVisible(false, false);

        ViewCompat.setBackgroundTintList(this, ContextCompat.getColorStateList(context, R.color.color_edit_text));
    }

    private boolean isPasswordInputType() {
        // Masking drops flags such as multi-line, so only class and variation are compared. Text
        // password, web password and numeric password all count as passwords.
        int inputType = getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || inputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    private void setPasswordIconType(boolean visibleIcon) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context,
                visibleIcon ? R.drawable.base_icon_visible : R.drawable.base_icon_invisible));
        DrawableCompat.setTint(drawable, getCurrentHintTextColor());
        iconDrawable = drawable;

        // Bounds must be set here because setCompoundDrawables does not size the drawable itself.
        iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
    }

    /* 右侧按钮显示的逻辑 */
    private void setPasswordIconVisible(boolean shouldDisplay) {
        // onTouch checks this visibility flag, so it has to match whether the icon is in the slot.
        iconDrawable.setVisible(shouldDisplay, false);

        // The slots are left, top, right and bottom; only the right slot changes and the other
        // three are kept.
        Drawable[] compoundDrawables = getCompoundDrawables();
        setCompoundDrawables(compoundDrawables[0],
                compoundDrawables[1],
                shouldDisplay ? iconDrawable : null,
                compoundDrawables[3]);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        // The listener is only stored; super's listener slot stays on this view, which forwards
        // each event to it.
        this.focusListener = listener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        this.touchListener = listener;
    }

    /**
     * 焦点发生变化的时候，设置右侧密码图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The icon follows focus first, and then the caller's listener sees the change.
        setPasswordIconVisible(hasFocus);
        if (focusListener != null) {
            focusListener.onFocusChange(v, hasFocus);
        }
    }

    /**
     * 当手指抬起的位置在右侧图标的区域，切换密码的显示与隐藏
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // The icon zone is the strip one intrinsic icon width wide just inside the right padding.
        // With width 600, right padding 20 and icon width 48, any x above 532 hits the icon.
        int x = (int) event.getX();

        // 判断触摸点是否在水平范围内
        if (iconDrawable.isVisible() && x > getWidth() - getPaddingRight() - iconDrawable.getIntrinsicWidth()) {
            // 获取触摸点的行为
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                // A password type becomes plain TYPE_CLASS_TEXT, and anything else becomes a text
                // password. All earlier flags, including a numeric class, are replaced.
                setInputType(isPasswordInputType() ?
                        InputType.TYPE_CLASS_TEXT : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                // The new icon has to be put back into the slot, since setPasswordIconType only
                // replaces the field.
                setPasswordIconType(isPasswordInputType());
                setPasswordIconVisible(true);

                // Puts the cursor at the end of the text after the type change.
                setSelection(getText().length());
            }

            // Every event inside the icon zone is consumed, so the caller's touch listener never
            // receives it.
            return true;
        } else {
            if (touchListener != null) {
                return touchListener.onTouch(v, event);
            } else {
                return false;
            }
        }
    }

    private void updateBackground() {
        Drawable background = getBackground();
        if (background != null) {
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        updateBackground();
    }
}
