/*
 * Scroll view that reports whether it sits at the top, at the bottom or in between, after each
 * scroll change and on each finger move. Setting a border listener turns on the touch reporting,
 * and touch listeners set by callers are wrapped so the internal one runs first.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ControlParentEventScrollView extends ScrollView {

  private ScrollBorderListener borderListener;
  private OnTouchListener touchListener;
  private View contentView;

  public ControlParentEventScrollView(Context context) {
    super(context);
  }

  public ControlParentEventScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  public ControlParentEventScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onScrollChanged(int x, int y, int ox, int oy) {
    super.onScrollChanged(x, y, ox, oy);
    notifyBorderState();
  }

  private void notifyBorderState() {
    // Bottom is checked first: content 2000 px tall in an 800 px view counts as bottom from
    // scrollY 1200, and content shorter than the view reports bottom even at scrollY 0.
    if (contentView != null && contentView.getMeasuredHeight() <= getScrollY() + getHeight()) {
      if (borderListener != null) {
        borderListener.onBottomReached();
      }
    } else if (getScrollY() == 0) {
      if (borderListener != null) {
        borderListener.onTopReached();
      }
    } else {
      if (borderListener != null) {
        borderListener.onMiddle();
      }
    }
  }

  public void setOnBorderListener(ScrollBorderListener listener) {
    if (listener == null) {
      this.borderListener = null;
      touchListener = null;
    } else {
      this.borderListener = listener;
      // The content view is taken from the first child only once; with no child yet, bottom is not
      // reported until a later call finds one.
      if (contentView == null) {
        contentView = getChildAt(0);
      }
      touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          switch (event.getAction()) {
          case MotionEvent.ACTION_MOVE:
            notifyBorderState();
            break;
          }
          return false;
        }
      };

      // This replaces any listener installed earlier through setOnTouchListener, so that override
      // should be called after this.
      super.setOnTouchListener(touchListener);
    }
  }

  @Override
  public void setOnTouchListener(final OnTouchListener listener) {
    super.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (touchListener != null) {
          touchListener.onTouch(v, event);
        }
        // Returns false when the caller gave no listener, letting the scroll view handle the touch
        // itself.
        return listener != null && listener.onTouch(v, event);
      }
    });
  }

  public static interface ScrollBorderListener {
    public void onBottomReached();
    public void onTopReached();
    public void onMiddle();
  }

}
