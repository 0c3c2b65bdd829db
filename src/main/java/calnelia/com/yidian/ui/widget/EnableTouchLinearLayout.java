/*
 * Hides the soft keyboard when the user drags mostly vertically across the layout, but leaves
 * alone gestures that start on registered EditTexts. dispatchTouchEvent sees every event before
 * the children do and always passes it on, so child handling is never blocked.
 * setIsEnableMoveHideInput turns the behaviour on and supplies the fields. Those fields serve both
 * for the hit test and for the window token used to hide the keyboard.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 类描述：带有隐藏事件的线性布局控件
 */
public class EnableTouchLinearLayout extends LinearLayout {

    private Context context;
    private boolean moveHideEnabled;
    private ArrayList<EditText> editTexts;
    private float downX;
    private float downY;
    private View.OnTouchListener customTouchListener;
    /**
     * True for a gesture whose down event landed on a registered EditText; that gesture's moves
     * then skip the hide check.
     */
    private boolean consumeTouch = false;

    public EnableTouchLinearLayout(Context context) {
        this(context, null);
    }

    public EnableTouchLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnableTouchLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.moveHideEnabled = false;
        this.consumeTouch = false;
        this.context = context;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (customTouchListener != null) {
            // The custom listener sees every event first, and its return value is ignored.
            customTouchListener.onTouch(this, event);
        }

        if (!moveHideEnabled) {
            return super.dispatchTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchOnEditText(event)) {
                consumeTouch = true;
                return super.dispatchTouchEvent(event);
            } else {
                consumeTouch = false;
                downX = event.getX();
                downY = event.getY();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (consumeTouch) {
                return super.dispatchTouchEvent(event);
            } else if (Math.abs(event.getY() - downY) > 10) {
                float y = event.getY() - downY;
                float x = event.getX() - downX;
                if (Math.abs(y) > Math.abs(x)) {
                    hideSoftInput();
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public boolean isTouchOnEditText(MotionEvent event) {
        // Raw screen coordinates are used so that they match the on-screen rectangles from
        // getViewRect.
        float rawX = event.getRawX();
        float rawY = event.getRawY();

        for (EditText variable : editTexts) {
            RectF rect = getViewRect(variable);
            if (rect.contains(rawX, rawY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public void setCustomDispatchTouchListener(View.OnTouchListener listener) {
        this.customTouchListener = listener;
    }

    public void setIsEnableMoveHideInput(boolean enable, EditText edit) {
        ArrayList<EditText> texts = new ArrayList<>();
        texts.add(edit);
        setIsEnableMoveHideInput(enable, texts);
    }

    public void setIsEnableMoveHideInput(boolean enable, ArrayList<EditText> edits) {
        this.moveHideEnabled = enable;
        // The list is kept by reference, so later changes the caller makes to it affect hit tests
        // and the keyboard token.
        this.editTexts = edits;
    }

    public static RectF getViewRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    private void hideSoftInput() {
        if (editTexts != null && editTexts.get(0) != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Only the first field's window token is used to hide the keyboard.
            imm.hideSoftInputFromWindow(editTexts.get(0).getWindowToken(), 0);
        }
    }
}
