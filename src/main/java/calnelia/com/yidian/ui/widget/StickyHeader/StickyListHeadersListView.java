package calnelia.com.yidian.ui.widget.StickyHeader;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List with sticky section headers, on the stickylistheaders library's.
 */
public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
