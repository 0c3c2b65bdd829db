/*
 * Grid of album pictures: setPicData loads an AlbumInfoList into a GridView through AlbumAdapter,
 * and item clicks and long clicks are forwarded to an OnViewSwipeListener with the cell's
 * position. A list with fewer than 8 entries gets one empty AlbumInfo appended before the adapter
 * is built.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.AlbumAdapter;
import calnelia.com.yidian.bean.AlbumInfo;
import calnelia.com.yidian.bean.AlbumInfoList;
import calnelia.com.yidian.listener.OnViewSwipeListener;

public class MultiplePicItem extends LinearLayout implements View.OnClickListener {

    private GridView gridView;
    private AlbumAdapter adapter;
    private Context context;
    private OnViewSwipeListener listener;

    public MultiplePicItem(Context context) {
        this(context, null, 0);
    }

    public MultiplePicItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiplePicItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_multiple_pic_item, this);
        gridView = (GridView) findViewById(R.id.wg_multiple_pic_gird_view);

    }

    /**
     * The empty entry is added to the passed list itself, so the caller's list grows: 5 pictures
     * become 6 entries, the last with no image, while 8 or more stay unchanged.
     */
    public void setPicData(AlbumInfoList list) {
        //panduan
        if (list.getList().size()<8) {
            AlbumInfo albumInfo = new AlbumInfo();
            list.getList().add(albumInfo);
        }
            // The old adapter is detached, then a new AlbumAdapter is built on every call.
            gridView.setAdapter(null);
        adapter = new AlbumAdapter(getContext(),list);
            gridView.setAdapter(adapter);
        // Listeners are set again on each call; each setter replaces the grid's earlier listener.
        bindItemListeners();
	}
    @Override
    public void onClick(View v) {

    }

    public void bindItemListeners() {
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
               // The long click is consumed only when a listener exists; with none it returns
               // false.
               if (listener != null) {
                   listener.onItemLongClick(view, position);
                   return true;
               }
                return false;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(view, position);
                }
            }
        });
    }
    /**
     * May be set before or after setPicData, since the click handlers read the field when an item
     * is touched.
     */
    public void setOnMultiplePicItemListener(OnViewSwipeListener listener) {
        this.listener = listener;
    }
}
