/*
 * A ScrollView whose scrolling can be switched off with setScrollingEnabled, and which swallows
 * touches in its top-left corner. When disabled, it neither intercepts touches from its children
 * nor consumes ACTION_DOWN itself, so the gesture goes to the children or past this view.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import calnelia.com.yidian.util.LogUtils;

public class NoScrollScrollView extends ScrollView {
    private boolean scrollingEnabled = true;

    public NoScrollScrollView(Context context) {
        super(context);
    }

    public NoScrollScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consume = false;
        // Only the unmasked ACTION_DOWN is checked. While disabled, returning false for it means
        // this view receives no later events of that gesture.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scrollingEnabled) {
                    consume = super.onTouchEvent(ev);
                }
                break;
            default:
                consume = super.onTouchEvent(ev);
                break;
        }
        return consume;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollingEnabled) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result;
        // Coordinates are local to this view. Any event inside the 200 x 200 px top-left square is
        // reported as handled and reaches neither this view nor its children.
        if (ev.getX() < 200 && ev.getY() < 200 ) {
            LogUtils.logError("return true on scroll view" );
            result = true;
        } else {
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }
}
