package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Full-height list for use inside a ScrollView; the same as NoVerScrollListView.
 */
public class ListViewForScrollView extends NoVerScrollListView {

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
