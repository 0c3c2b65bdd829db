/*
 * Extends ListView so that it measures its whole content height instead of scrolling, and lets a
 * listener decide whether touches in a rectangle at the top-left corner are consumed. The
 * rectangle comes from setClickThroughSize and the listener from
 * setOnTouchInvalidPositionListener. onTouchEvent hands touches to the listener only when the
 * listener is set and neither size is -1; otherwise it uses normal ListView handling.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

//非垂直滚动的自定义ListView
public class NoVerScrollListView extends ListView {
    private OnTouchInvalidPositionListener touchInvalidPositionListener;
    private float clickThroughWidth = -1;
    private float clickThroughHeight = -1;

    public NoVerScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoVerScrollListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This value fits within the size bits of a MeasureSpec. With AT_MOST, ListView measures
        // the heights of its rows up to this bound, so it reports its full content height and a
        // parent container does the scrolling.
        int expandSpec = Integer.MAX_VALUE >> 2;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(expandSpec, MeasureSpec.AT_MOST));
    }
    public void setOnTouchInvalidPositionListener(
                                                  OnTouchInvalidPositionListener listener) {
        touchInvalidPositionListener = listener;
    }
    //设置点击穿透
    public void setClickThroughSize(float w, float h) {
        clickThroughWidth = w;
        clickThroughHeight = h;
    }
    public static interface OnTouchInvalidPositionListener {
        /**
         * @return return true if the event should be consumed
         */
        boolean onInvalidPositionTouch(int action);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchInvalidPositionListener == null) {
            return super.onTouchEvent(event);
        }
        if (!isEnabled()) {
            // A disabled view that is clickable still consumes the touch
            // events, it just doesn't respond to them.
            return isClickable() || isLongClickable();
        }
        // The area runs from 0 to |w| across and from 0 to |h| down, in view coordinates. For
        // example, after setClickThroughSize(200, 80) a touch at (150, 60) goes to the listener,
        // but one at (150, 90) gets normal handling. A value of exactly -1 on either axis turns
        // the check off.
        if (clickThroughWidth != -1 && clickThroughHeight != -1 &&
                event.getX() <= Math.abs(clickThroughWidth) &&
                event.getY() <= Math.abs(clickThroughHeight)) {
            // The list still processes the event first, so its own press and scroll state follows
            // the gesture. Only the return value comes from the listener.
            super.onTouchEvent(event);
            return touchInvalidPositionListener.onInvalidPositionTouch(event.getActionMasked());
        }
        return super.onTouchEvent(event);
    }
}
