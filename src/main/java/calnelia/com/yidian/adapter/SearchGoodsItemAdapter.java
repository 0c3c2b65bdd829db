/*
 * Lists one merchant's order items as SearchGoodsItemView rows in button style, inside a parent
 * list. Each row is tagged with its own index and with the parent's index, so a click listener can
 * find both levels.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.listener.OnViewGestureListener;
import calnelia.com.yidian.ui.widget.SearchGoodsItemView;

import java.util.List;

public class SearchGoodsItemAdapter extends BaseAdapter {

    private List<OrderItemInfo> items;
    private Context context;
    /**
     * Stays 0 until setParentPosition is called; it must be set before rows are drawn, or every
     * row reports parent 0.
     */
    private int parentPosition;
    private OnViewGestureListener searchGoodsItemClickListener;
    public SearchGoodsItemAdapter(List<OrderItemInfo> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView's unchecked items.size() is never reached
        // with null.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchGoodsItemView searchGoodsItemView = null;
        if (convertView == null) {
            searchGoodsItemView = new SearchGoodsItemView(context);
        } else {
            searchGoodsItemView = (SearchGoodsItemView) convertView;
        }
        // Only the last row hides its divider; with three items, positions 0 and 1 show it and
        // position 2 hides it.
        if (position == items.size() - 1) {
            searchGoodsItemView.setLineVisible(false);
        } else {
            searchGoodsItemView.setLineVisible(true);
        }
        searchGoodsItemView.setTag(R.id.tag_position,position);
        // Every row of this adapter gets the same parent index, taken when the row is bound.
        searchGoodsItemView.setTag(R.id.tag_parent_position,parentPosition);
        searchGoodsItemView.setButtonStyle(true);
        searchGoodsItemView.setData(this.items.get(position));
        searchGoodsItemView.setOnSearchGoodsItemClickListener(searchGoodsItemClickListener);
        return searchGoodsItemView;
    }

    public void setSearchGoodsItemClickListener(OnViewGestureListener searchGoodsItemClickListener) {
        this.searchGoodsItemClickListener = searchGoodsItemClickListener;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }
}
