package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A badge without a number: a small red dot over the target view.
 */
public class DotView extends BadgeView {

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = dipToPx(8);
        setPadding(0, 0, 0, 0);
        setMinWidth(size);
        setMinHeight(size);
        setWidth(size);
        setHeight(size);
    }

    public void setDotVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }
}
