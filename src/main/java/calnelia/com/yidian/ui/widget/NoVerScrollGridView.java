/*
 * A GridView that measures tall enough for every row, so it can sit inside another scroll
 * container, and that can report touches landing between items. With a listener set, touches on
 * empty space still scroll the grid, but the listener decides whether the event counts as handled.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class NoVerScrollGridView extends GridView {
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The limit is shifted right by two because MeasureSpec keeps its mode in the top two
        // bits. AT_MOST with this large limit lets GridView report the full height of all its
        // rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public NoVerScrollGridView(Context context) {
        super(context);
    }

    public NoVerScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * While null, onTouchEvent behaves like a plain GridView.
     */
    private OnTouchInvalidPositionListener listener;

    /**
     * 设置GridView被触摸时监听其无效的相应区域
     */
    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        // With a listener set, a disabled grid never calls super, so it neither scrolls nor
        // selects and only reports whether it is clickable or long-clickable.
        if (listener == null) {
            result = super.onTouchEvent(event);
        } else {
            // 根据该GridView是否可用来决定其是否需要处理Touch事件
            if (!isEnabled()) {
                // 当该GridView不可用时，该GridView只要不是可点击、可长按的，就让其不处理Touch事件
                result = isClickable() || isLongClickable();
            } else {
                // 如果该GridView可用，则调用pointToPosition()判断该GridView点（x,y）位置的item是否为有效item
                int position = this.pointToPosition((int) event.getX(), (int) event.getY());
                if (position == INVALID_POSITION) {
                    // 即使是无效的position也要响应滑动事件，所以调用super的onTouchEvent()方法
                    super.onTouchEvent(event);
                    // Hands over the masked action, such as ACTION_UP. If the listener returns
                    // false for ACTION_DOWN, the grid gets no more events of that gesture.
                    result = listener.onInvalidPosition(event.getActionMasked());
                } else {
                    // 点中的是有效的position，则该GridView可以处理Touch事件
                    result = super.onTouchEvent(event);
                }
            }
        }
        return result;
    }

    /**
     * 这是个监听器用来监听当该GridView被touch点击的位置是一个无效位置时
     * 无效位置定义：点击对象不是该GridView中有效子View
     *
     */
    public interface OnTouchInvalidPositionListener {

        /**
         * 监听到GridView被触摸时的无效position
         *
         * @param motionEvent 触摸事件的动作（getActionMasked()的值）
         * @return 根据返回值来决定该MotionEvent是否该被处理掉
         */
        boolean onInvalidPosition(int motionEvent);
    }

}
