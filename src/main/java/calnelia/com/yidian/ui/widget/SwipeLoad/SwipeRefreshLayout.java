/*
 * Wraps its first child and turns vertical pulls into refresh or load-more requests. Touches start
 * in onInterceptTouchEvent, which records the down point and takes the gesture over once the
 * finger passes the touch slop in a direction the child cannot scroll. onTouchEvent then moves the
 * child by half the finger's travel and fills a ring bar in proportion to the distance. On release
 * past the trigger distance the matching state turns on, its bar starts running and the listener
 * is called. While refreshing or loading, no gesture is accepted until setRefreshing(false) or
 * setLoading(false) is called.
 */
package calnelia.com.yidian.ui.widget.SwipeLoad;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Layout around one scrolling child: pulling down at the top refreshes, pulling up at the bottom
 * loads more (Mode.BOTH). A bar of coloured rings (RefreshCircleDrawer) fills while pulling and
 * runs at the top while refreshing and at the bottom while loading.
 */
public class SwipeRefreshLayout extends ViewGroup {

    /**
     * PULL_FROM_START allows only refresh, BOTH also allows load-more, and DISABLED refuses every
     * pull.
     */
    public enum Mode {
        PULL_FROM_START, BOTH, DISABLED
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoadMore();
    }

    /**
     * The child moves half as far as the finger; a 300-pixel pull offsets it by 150.
     */
    private static final float DRAG_RATE = 0.5f;
    private static final int PROGRESS_BAR_HEIGHT_DIP = 4;
    private static final int TRIGGER_DISTANCE_DIP = 64;

    private final RefreshCircleDrawer topDrawer;
    private final RefreshCircleDrawer bottomDrawer;
    private final int touchSlop;
    private final int progressBarHeight;
    /**
     * 64 dp of child offset; at density 2 that is 128 pixels, so the finger has to travel 256.
     */
    private final float distanceToTrigger;

    private View target;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;
    private boolean refreshing;
    private boolean loading;
    private boolean loadNoFull;

    private float initialDownY;
    private boolean dragging;
    /**
     * 1 for a pull down (refresh), -1 for a pull up (load); fixed when the drag starts.
     */
    private int dragDirection;
    /**
     * The child's current vertical displacement from its laid-out position, in pixels.
     */
    private int currentOffset;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip their own drawing by default; clearing the flag lets draw paint the ring
        // bars.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        progressBarHeight = (int) (PROGRESS_BAR_HEIGHT_DIP * density);
        distanceToTrigger = TRIGGER_DISTANCE_DIP * density;
        topDrawer = new RefreshCircleDrawer(this);
        bottomDrawer = new RefreshCircleDrawer(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Lets a pull up load more even when the child is too short to scroll.
     */
    public void setLoadNoFull(boolean loadNoFull) {
        this.loadNoFull = loadNoFull;
    }

    public void setRefreshing(boolean refreshing) {
        // Acts only on a change, so repeated calls with the same value don't restart or stop the
        // bar.
        if (this.refreshing != refreshing) {
            this.refreshing = refreshing;
            if (refreshing) {
                topDrawer.start();
            } else {
                topDrawer.stop();
            }
        }
    }

    public void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            if (loading) {
                bottomDrawer.start();
            } else {
                bottomDrawer.stop();
            }
        }
    }

    /**
     * The four ring colours, as colour resource ids.
     */
    public void setColor(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
        int c1 = ContextCompat.getColor(getContext(), colorRes1);
        int c2 = ContextCompat.getColor(getContext(), colorRes2);
        int c3 = ContextCompat.getColor(getContext(), colorRes3);
        int c4 = ContextCompat.getColor(getContext(), colorRes4);
        topDrawer.setColors(c1, c2, c3, c4);
        bottomDrawer.setColors(c1, c2, c3, c4);
    }

    private void ensureTarget() {
        if (target == null && getChildCount() > 0) {
            // Only the first child is managed, and it is chosen once and kept.
            target = getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        if (target == null) {
            return;
        }
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // The child is sized exactly to the padded interior of this layout.
        target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        topDrawer.setBounds(0, 0, width, progressBarHeight);
        // Each bar is a strip 4 dp high; at density 2 and a height of 1000 the bottom one spans
        // 992 to 1000.
        bottomDrawer.setBounds(0, height - progressBarHeight, width, height);
        ensureTarget();
        if (target == null) {
            return;
        }
        int left = getPaddingLeft();
        // Adding the drag offset keeps the child where the finger put it if a layout happens
        // mid-drag.
        int top = getPaddingTop() + currentOffset;
        target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        // The bars are painted after the children, so they lie on top of the content.
        super.draw(canvas);
        topDrawer.draw(canvas);
        bottomDrawer.draw(canvas);
    }

    private boolean canChildScrollUp() {
        return target != null && ViewCompat.canScrollVertically(target, -1);
    }

    private boolean canChildScrollDown() {
        return target != null && ViewCompat.canScrollVertically(target, 1);
    }

    /**
     * Load-more needs BOTH mode and a child already at its bottom; a child that can't scroll up
     * either is too short to fill the layout and is accepted only with loadNoFull.
     */
    private boolean canPullUp() {
        if (mode != Mode.BOTH || canChildScrollDown()) {
            return false;
        }
        // A child that can't scroll either way doesn't fill the layout.
        return loadNoFull || canChildScrollUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        // Refusing every gesture while refreshing or loading keeps a second request from starting
        // before the first is finished.
        if (!isEnabled() || target == null || mode == Mode.DISABLED || refreshing || loading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialDownY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY() - initialDownY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Once a drag starts, returning true takes the rest of the gesture from the child.
        return dragging;
    }

    private void startDragIfPulled(float dy) {
        if (dragging) {
            return;
        }
        // The direction is decided once per gesture: past the slop downward with the child at its
        // top means refresh, past it upward with canPullUp means load.
        if (dy > touchSlop && !canChildScrollUp()) {
            dragging = true;
            dragDirection = 1;
        } else if (dy < -touchSlop && canPullUp()) {
            dragging = true;
            dragDirection = -1;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || target == null || mode == Mode.DISABLED || refreshing || loading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialDownY = ev.getY();
                dragging = false;
                // Returning true on DOWN makes this view receive the rest of the gesture when no
                // child takes it.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - initialDownY;
                startDragIfPulled(dy);
                if (dragging) {
                    // Pulling back past the start point is held at 0 instead of reversing
                    // direction.
                    float pulled = dragDirection > 0 ? Math.max(0, dy) : Math.min(0, dy);
                    moveTarget((int) (pulled * DRAG_RATE));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Only a real release can trigger; a cancel just springs back.
                    finishDrag(ev.getActionMasked() == MotionEvent.ACTION_UP);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void moveTarget(int offset) {
        // offsetTopAndBottom is relative, so only the change since the last offset is applied.
        target.offsetTopAndBottom(offset - currentOffset);
        currentOffset = offset;
        // Example at density 2: an offset of 64 pixels over a trigger of 128 gives progress 0.5;
        // anything at or beyond 128 caps at 1.
        float progress = Math.min(1f, Math.abs(offset) / distanceToTrigger);
        if (dragDirection > 0) {
            topDrawer.setProgress(progress);
        } else {
            bottomDrawer.setProgress(progress);
        }
        invalidate();
    }

    private void finishDrag(boolean released) {
        // Read before moveTarget(0) resets currentOffset, which would otherwise always make it
        // fail.
        boolean trigger = released && Math.abs(currentOffset) >= distanceToTrigger;
        moveTarget(0);
        topDrawer.setProgress(0);
        bottomDrawer.setProgress(0);
        if (!trigger) {
            return;
        }
        // The state is set before the listener runs, so the bar is already going, and no new pull
        // is accepted until the caller turns the state off.
        if (dragDirection > 0) {
            setRefreshing(true);
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else {
            setLoading(true);
            if (loadListener != null) {
                loadListener.onLoadMore();
            }
        }
    }
}
