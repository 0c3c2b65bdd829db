/*
 * ScrollView in which a listener set with setOnTouchInvalidPositionListener decides whether
 * touches in a top-left area are consumed. The area is sized by setClickThroughSize and is
 * measured in content coordinates, so it moves with the scrolled content. The view still handles
 * every event itself.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NoVerScrollScrollView extends ScrollView {
    private OnTouchInvalidPositionListener touchInvalidPositionListener;
    private float clickThroughWidth = -1;
    private float clickThroughHeight = -1;

    public NoVerScrollScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoVerScrollScrollView(Context context) {
        super(context);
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
        // Adding the scroll offset to the touch position gives its place in the content, so the
        // area scrolls with the content. For example, with |h| = 300 and scrollY = 100, a touch at
        // y = 150 (content y 250) goes to the listener, while one at y = 250 (content y 350) does
        // not. Once scrollY exceeds |h|, no touch matches.
        if (clickThroughWidth != -1 && clickThroughHeight != -1 &&
                event.getX() <= Math.abs(clickThroughWidth) - getScrollX() &&
                event.getY() <= Math.abs(clickThroughHeight) - getScrollY()) {
            super.onTouchEvent(event);
            return touchInvalidPositionListener.onInvalidPositionTouch(event.getActionMasked());
        }
        return super.onTouchEvent(event);
    }
}
