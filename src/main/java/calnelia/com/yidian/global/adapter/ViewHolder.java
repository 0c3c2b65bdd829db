/*
 * Inflates a row layout once and tags the root view with itself, so a recycled row returns the
 * same holder. Child views are looked up once per id and cached in a SparseArray. The setters
 * return this so calls can be chained.
 */
package calnelia.com.yidian.global.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 封装ListView(Spinner)中每一项元素的控件
 */
public class ViewHolder {

	private int position;
	private View convertView;
	private final SparseArray<View> views;

	/**
	 * 
	 * @param position 每子项的id
	 */
	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.position = position;
		this.views = new SparseArray<View>();//用于查找gridview或listview的每一项
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// This tag is how get() recovers the holder from a recycled convertView.
		convertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		
		// A recycled view's holder is returned as is, so its position field keeps the position it
		// was first created for.
		return convertView == null ? new ViewHolder(context, parent, layoutId, position) : (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			// A lookup that finds nothing stores null, which get treats as absent, so that id is
			// searched again on every call.
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		// The caller's target type must match the real view class, or assigning the result throws
		// ClassCastException.
		return (T) view;
	}

	/**
	 * 为ListView中Textview具体内容赋值
	 */
	public ViewHolder setText(int viewId, String text) {
		// An id that is not in the row layout gives null here, and setText then throws.
		TextView tv = findView(viewId);
		tv.setText(text);
		return this;
	}

	/**
	 * 为ListView中ImageView具体内容赋值
	 */
	public ViewHolder setImageResource(int viewId, int resId) {
		ImageView iv = findView(viewId);
		iv.setImageResource(resId);
		return this;
	}
}
