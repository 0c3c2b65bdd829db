/*
 * ScrollView that takes a gesture away from its children once the finger has moved vertically
 * beyond the system touch slop. It also forwards scroll and over-scroll callbacks to an optional
 * OnScrollChangeListener. The down position recorded in onInterceptTouchEvent is the reference for
 * the later move check, so the check relies on ACTION_DOWN passing through first.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import calnelia.com.yidian.listener.OnScrollChangeListener;

public class NormalScrollView extends ScrollView {
    private int lastDownX;
    private int lastDownY;
    /**
     * Distance in pixels, from ViewConfiguration, that a finger must travel before a move counts
     * as a scroll. Each constructor sets it.
     */
    private int touchSlop;
    private calnelia.com.yidian.listener.OnScrollChangeListener scrollViewListener = null;

    public NormalScrollView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public NormalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public NormalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used, so the reference point does not shift when the
                // content scrolls under the finger.
                lastDownX = (int) ev.getRawX();
                lastDownY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int curY = (int) ev.getRawY();
                // Only vertical travel is measured. For example, with a slop of 24 and a down at y
                // = 500, a move to y = 530 gives 30 > 24. The gesture is then intercepted, and the
                // children receive ACTION_CANCEL.
                int distance = Math.abs(curY - lastDownY);
                if (distance > touchSlop) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setScrollViewListener(calnelia.com.yidian.listener.OnScrollChangeListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Reports only when scrollY is positive, so an over-scroll at the top edge, where scrollY
        // is 0, is not passed on. clampedY tells the listener whether the scroll hit its limit.
        if (scrollY > 0 && scrollViewListener != null)
            scrollViewListener.onOverScrolled(clampedY);
    }
}
