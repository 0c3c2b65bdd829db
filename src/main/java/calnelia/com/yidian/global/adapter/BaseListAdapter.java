/*
 * A base ListView adapter over a caller-supplied list. For each row, getView obtains a ViewHolder,
 * reusing the recycled view's holder when there is one. It then passes the holder and that
 * position's item to the subclass's bindView and returns the holder's view.
 */
package calnelia.com.yidian.global.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected List<T> items;
	protected Context context;
	protected final int layoutId;
	protected LayoutInflater inflater;

	public BaseListAdapter(Context context, List<T> items, int layoutId) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		// The list is kept by reference, so later changes to the caller's list show up in getCount
		// and getItem.
		this.items = items;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = getHolder(position, convertView, parent);

		// bindView runs for recycled rows too, so a subclass must set every field again, or stale
		// data from an earlier item remains.
		bindView(holder, getItem(position));

		return holder.getConvertView();
	}

	private ViewHolder getHolder(int position, View convertView, ViewGroup parent) {
		return ViewHolder.get(context, convertView, parent, layoutId, position);
	}

	/**
	 * 在该方法中获取ListView中每一子项的TextView和ImageView资源
	 * @param item 类型为T的具体元素
	 */
	public abstract void bindView(ViewHolder holder, T item);
}
