/*
 * Stretches the first child of the scroll content while the page is dragged down from its very
 * top, and restores it on release. onInterceptTouchEvent and onTouchEvent both record where a
 * gesture starts; each move at scroll 0 sets the header's height to its height at the start of the
 * pull plus half the drag and reports the pull. Lift or cancel restores the height and reports the
 * final distance, and onScrollChanged reports every scroll offset. The header is looked up on
 * first use and then kept.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Scrolling page whose top view (the first child of its content) stretches while the page is
 * pulled down at the top and springs back on release. The listener hears the pull, the release
 * and every scroll offset.
 */
public class PullPushLayout extends ScrollView {

    /**
     * The screens listen under two sets of names; each event is passed to both.
     */
    public abstract static class OnTouchEventMoveListener {
        public void onMoveStart(int pullX, int pullY) {
        }

        public void onMoveEnd(int pullX, int pullY) {
        }

        public void onMoveProgress(float offsetY) {
        }

        public void onPull(int pullX, int pullY) {
        }

        public void onPush(int pullX, int pullY) {
        }

        public void onScroll(float offsetY) {
        }
    }

    /**
     * Fraction of the finger's drag added to the header: a 200 px drag adds 100 px.
     */
    private static final float PULL_RATE = 0.5f;

    private OnTouchEventMoveListener moveListener;
    private View header;
    /**
     * Header height taken when a pull begins; release restores it.
     */
    private int headerHeight;
    private float startX;
    private float startY;
    private boolean pulling;
    private int pullDistance;

    public PullPushLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchEventMoveListener(OnTouchEventMoveListener listener) {
        this.moveListener = listener;
    }

    private View findHeader() {
        // Needs a content child that is a ViewGroup with at least one child of its own; otherwise
        // it returns null and no pull happens. Once found, the same view is kept even if the
        // content changes.
        if (header == null && getChildCount() > 0 && getChildAt(0) instanceof ViewGroup
                && ((ViewGroup) getChildAt(0)).getChildCount() > 0) {
            header = ((ViewGroup) getChildAt(0)).getChildAt(0);
        }
        return header;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The start is recorded here as well, because when a child consumes the DOWN event this
        // view's onTouchEvent never sees it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startX = ev.getX();
            startY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - startY;
                // Pulls only when scrolled fully to the top and the finger is below its starting
                // point; dragging up, or any drag while scrolled, falls through to normal
                // scrolling.
                if (getScrollY() == 0 && dy > 0 && findHeader() != null) {
                    if (!pulling) {
                        pulling = true;
                        // Only the first move of a pull takes the height, so later moves work from
                        // the original size rather than adding on top of each other.
                        headerHeight = header.getHeight();
                    }
                    pullDistance = (int) (dy * PULL_RATE);
                    ViewGroup.LayoutParams params = header.getLayoutParams();
                    params.height = headerHeight + pullDistance;
                    header.setLayoutParams(params);
                    if (moveListener != null) {
                        int dx = (int) (ev.getX() - startX);
                        // Every move reports both names with the sideways drift and the current
                        // pull; a 300 px drag gives a pullY of 150.
                        moveListener.onMoveStart(dx, pullDistance);
                        moveListener.onPull(dx, pullDistance);
                    }
                    // Consuming the move stops ScrollView from also scrolling during the pull.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a gesture that stretched the header restores it and reports the end; any
                // other lift goes to ScrollView as usual.
                if (pulling) {
                    pulling = false;
                    ViewGroup.LayoutParams params = header.getLayoutParams();
                    params.height = headerHeight;
                    header.setLayoutParams(params);
                    if (moveListener != null) {
                        int dx = (int) (ev.getX() - startX);
                        moveListener.onMoveEnd(dx, pullDistance);
                        moveListener.onPush(dx, pullDistance);
                    }
                    pullDistance = 0;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (moveListener != null) {
            // t is the new vertical scroll offset in pixels, passed as a float under both names.
            moveListener.onMoveProgress(t);
            moveListener.onScroll(t);
        }
    }
}
