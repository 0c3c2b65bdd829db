/*
 * Keeps a copy of the descendant tagged "sticky" pinned to the top once scrolling passes its top,
 * and turns taps on that pinned copy into tab indexes. Layout finds the tagged view. The drawing
 * pass paints it a second time at the visible top whenever it is pinned. Touch dispatch keeps a
 * whole gesture that begins on the pinned bar away from the children and maps its release point to
 * a child of the bar. Scroll changes are also forwarded to an optional listener.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * ScrollView whose tab bar (the descendant tagged "sticky") stays pinned at the top once scrolled
 * past; a tap on the pinned bar reports the index of the tab under it. The click-through area is
 * NoVerScrollScrollView's.
 */
public class StickScrollView extends NoVerScrollScrollView {

    /**
     * Receives the position of the sticky bar's child under the finger when a tap on the pinned
     * bar is released.
     */
    public interface OnTabClickListener {
        void onTabClick(int tabIndex);
    }

    /**
     * Answer to a touch on the parent class's invalid area; returning true consumes the event.
     */
    public interface OnTouchInvalidPositionListener {
        /**
         * @return true if the event should be consumed
         */
        boolean onTouchInvalidPosition(int action);
    }

    private static final String STICKY_TAG = "sticky";

    private calnelia.com.yidian.listener.OnScrollChangeListener scrollViewListener;
    private OnTabClickListener tabClickListener;
    private View stickyView;
    /**
     * Set on each ACTION_DOWN and held for the whole gesture, so the later moves and the release
     * follow the choice made at the first touch.
     */
    private boolean touchOnSticky;

    public StickScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(calnelia.com.yidian.listener.OnScrollChangeListener listener) {
        this.scrollViewListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    /**
     * Wraps the listener in the parent class's listener type, forwarding the action and returning
     * its answer unchanged.
     */
    public void setOnTouchInvalidPositionListener(final OnTouchInvalidPositionListener listener) {
        setOnTouchInvalidPositionListener(new NoVerScrollScrollView.OnTouchInvalidPositionListener() {
            @Override
            public boolean onInvalidPositionTouch(int action) {
                return listener.onTouchInvalidPosition(action);
            }
        });
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            // Runs after the parent's own handling, with this view as the source and the new and
            // old scroll positions.
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Looked up again on every layout, so a tag set later is picked up at the next layout;
        // with no tagged view this is null and nothing is ever pinned.
        stickyView = findViewWithTag(STICKY_TAG);
    }

    /** Top of the sticky view in content coordinates. */
    private int stickyTop() {
        // Sums getTop of the view and each ancestor up to this scroll view. Example: a bar at top
        // 200 inside a content child at top 0 gives 200, so pinning starts once scrollY exceeds
        // 200.
        int top = 0;
        View v = stickyView;
        while (v != null && v != this) {
            top += v.getTop();
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return top;
    }

    private int stickyLeft() {
        int left = 0;
        View v = stickyView;
        while (v != null && v != this) {
            left += v.getLeft();
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return left;
    }

    private boolean isStickyPinned() {
        // Pinned only while the bar is visible and scrolled strictly past its own top; at scrollY
        // equal to the top the bar is already at the edge and needs no copy.
        return stickyView != null && stickyView.getVisibility() == VISIBLE && getScrollY() > stickyTop();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the copy lies over the scrolled content. The canvas is in
        // content coordinates, so translating by scrollY puts the copy at the visible top, and the
        // clip keeps it to the bar's own size.
        if (isStickyPinned()) {
            int save = canvas.save();
            canvas.translate(stickyLeft(), getScrollY());
            canvas.clipRect(0, 0, stickyView.getWidth(), stickyView.getHeight());
            stickyView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // getY is relative to this view, not to the content, so y within the bar's height
            // means the finger landed on the pinned copy.
            touchOnSticky = isStickyPinned() && ev.getY() <= stickyView.getHeight();
        }
        // Every event of such a gesture returns true without calling super, so the children and
        // the scrolling never see it.
        if (touchOnSticky) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                touchOnSticky = false;
                // Subtracting the bar's left offset turns the touch x into the bar's own
                // coordinates, which its children's getLeft and getRight use.
                notifyTabClick(ev.getX() - stickyLeft());
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only a ViewGroup bar has tabs. Example: three 120-pixel tabs and x = 250 fall in the third
     * one (240 to 360), so index 2 is reported. An x between or outside all children reports
     * nothing.
     */
    private void notifyTabClick(float x) {
        if (tabClickListener == null || !(stickyView instanceof ViewGroup)) {
            return;
        }
        ViewGroup tabs = (ViewGroup) stickyView;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            if (x >= tab.getLeft() && x < tab.getRight()) {
                tabClickListener.onTabClick(i);
                return;
            }
        }
    }
}
