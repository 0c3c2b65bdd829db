package calnelia.com.yidian.ui.widget;

import android.content.Context;

/**
 * A badge without a number: a small red dot over the target view.
 */
public class DotView extends BadgeView {

    public DotView(Context context) {
        super(context);
        int size = dipToPx(8);
        setPadding(0, 0, 0, 0);
        setWidth(size);
        setHeight(size);
    }

    public void setDotVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }
}
