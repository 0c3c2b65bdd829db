/*
 * Drives a swipeable discount list built on BaseSwipeAdapter from the swipe library. generateView
 * inflates a row layout, and fillValues binds one OrderItem and wires three swipe buttons. Each
 * button calls the listener with the outer position set through setPosition and the row index,
 * then closes the swiped row. The left button first removes the item and refreshes the list.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.listener.OnViewTripleIntListener;
import calnelia.com.yidian.ui.widget.GoodPicInfoItem;

import java.util.List;

/**
 * 优惠列表的Adapter
 * 
 */
public class SwipeDiscountAdapter extends BaseSwipeAdapter {

	private Context context;
	private List<OrderItem> items;
	/**
	 * Set from outside and passed unchanged as the first int to every listener call, unlike the
	 * per-row index.
	 */
	private int position;
	/**
	 * Dereferenced on every button click, so setOnDiscountClickListener must run before any row
	 * can be tapped.
	 */
	private OnViewTripleIntListener listener;

	public SwipeDiscountAdapter(Context context, List<OrderItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row uses the same swipe layout id, which must exist inside wg_discount_listview.
		return R.id.wg_discount_listview_swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.wg_discount_listview, null);
		// The tag holds the item at the position the view was created for.
		v.setTag(getItem(position));
		return v;
	}

	@Override
	public void fillValues(final int index, View v) {
		GoodPicInfoItem item = (GoodPicInfoItem) v.findViewById(R.id.text_data);
		item.setData(items.get(index));
		// first and end drive the padding: with 3 items, index 0 gets first=true and index 2 gets
		// end=true, and a single item gets both.
		boolean first = (index == 0)?true:false;
		boolean end = (index == items.size()-1)?true:false;
		item.setPaddingStyle(false, first, end);
		TextView left = (TextView) v.findViewById(R.id.wg_discount_listview_left);
		TextView center = (TextView) v.findViewById(R.id.wg_discount_listview_center);
		TextView right = (TextView) v.findViewById(R.id.wg_discount_listview_right);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The item leaves the shared list before onDeleteClick runs, so at that point
				// index no longer refers to it in items.
				removeItem(index);
				listener.onDeleteClick(v, position, index);
				closeItem(index);
			}
		});
		center.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onDiscountClick(v, position, index);
				closeItem(index);
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onRatioClick(v, position, index);
				closeItem(index);
			}
		});
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setPosition(int position){
		this.position = position;
	}
	
	public void setOnDiscountClickListener(OnViewTripleIntListener listener){
		this.listener = listener;
	}
	public void removeItem(int position){
		items.remove(position);
		notifyDataSetChanged();
	}
}
