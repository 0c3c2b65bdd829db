/*
 * Fills a horizontal strip with square images from a URL list and forwards clicks to an
 * OnViewActionListener. setData rebuilds the cells and tags each one with its index; onClick uses
 * that Integer tag to tell a photo from the inner container. onTouchEvent keeps a flag of whether
 * a drag is under way, which callers can poll through isScrolling.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import calnelia.com.yidian.listener.OnViewActionListener;
import calnelia.com.yidian.util.DeviceUtils;
import calnelia.com.yidian.util.ImageUtils;

/**
 * Sideways strip of album photos. A tap on a photo reports its index; a tap on the strip itself
 * reports the strip.
 */
public class PhotoAlbumHorizontalScrollView extends HorizontalScrollView implements View.OnClickListener {
    private LinearLayout container;
    private OnViewActionListener itemClickListener;
    private boolean scrolling;

    public PhotoAlbumHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The inner LinearLayout is the scroll view's only child and wraps its content width so it
        // can grow past the screen; it also listens for clicks, so a tap on it outside the photos
        // reaches onAlbumClick.
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setOnClickListener(this);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(List<String> urls) {
        // Old cells go first, so a null or empty list leaves an empty strip.
        container.removeAllViews();
        if (urls == null) {
            return;
        }
        // Four photos fill the screen width.
        int size = (int) (DeviceUtils.getScreenWidth() / 4);
        // A 2 dp gap goes before every cell except the first; at density 3 that is 6 px.
        int space = (int) (2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < urls.size(); i++) {
            SimpleDraweeView cell = new SimpleDraweeView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(i == 0 ? 0 : space, 0, 0, 0);
            cell.setLayoutParams(params);
            // onClick relies on this Integer tag to report the photo's index.
            cell.setTag(i);
            cell.setOnClickListener(this);
            container.addView(cell);
            ImageUtils.loadSizedImage(cell, urls.get(i), size, size);
        }
    }

    public void setPhotoAlbumItemClickListener(OnViewActionListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * True while a finger drags the strip sideways.
     */
    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Any move that reaches this view counts as a drag; the flag clears on lift or
                // cancel.
                scrolling = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrolling = false;
                break;
            default:
                break;
        }
        // The touch still goes to HorizontalScrollView, so scrolling itself is unchanged.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener == null) {
            return;
        }
        if (v.getTag() instanceof Integer) {
            itemClickListener.onPhotoClick(v, (Integer) v.getTag());
        } else {
            itemClickListener.onAlbumClick(v);
        }
    }
}
