package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import calnelia.com.yidian.util.LogUtils;

/**
 * ViewPager for zoomable photos: a pinch can make the pager's touch tracking throw
 * IllegalArgumentException (pointer index out of range), which is swallowed here.
 */
public class ViewPagerForPhotoView extends ViewPager {

    public ViewPagerForPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            LogUtils.logError(e.toString());
            return false;
        }
    }
}
