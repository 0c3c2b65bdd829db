/*
 * Makes a WebView keep horizontal drags away from a surrounding SwipeRefreshLayout. On touch down
 * it records the point. Once a move is 5 px or more horizontally from that point, it blocks parent
 * interception and disables the refresh layout. On up or cancel it restores both. Until
 * setSwipeLayout is called, only the WebView's own touch handling applies.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class YdWebView extends WebView {
	private float downX;
	private float downY;
	private SwipeRefreshLayout swipeLayout;
	private float moveX;
	private float moveY;

	public YdWebView(Context context) {
		super(context);
	}

	public YdWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YdWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The WebView handles every event first, so its normal scrolling still works; the result
		// may be forced to true further down.
		boolean handled = super.onTouchEvent(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				moveX = event.getX();
				moveY = event.getY();
				// Only horizontal distance is checked, so a purely vertical drag never blocks the
				// refresh layout.
				if (Math.abs(moveX - downX) >= 5) {
					if (swipeLayout != null) {
						// 阻止父布局拦截后续的touch事件
						requestDisallowInterceptTouchEvent(true);
						// 禁用下拉刷新，避免父布局对touch事件的拦截，使得WebView不能滚动
						swipeLayout.setEnabled(false);
						handled = true;
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// The restore step runs on cancel as well as on up, so pull-to-refresh is turned
				// back on after an interrupted gesture.
				if (swipeLayout != null) {
					requestDisallowInterceptTouchEvent(false);
					swipeLayout.setEnabled(true);
				}
				break;
			default:
				break;
		}
		return handled;
	}

	public void setSwipeLayout(SwipeRefreshLayout swipeLayout) {
		this.swipeLayout = swipeLayout;
	}
}
