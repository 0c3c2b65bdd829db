/*
 * Turns a list of discount groups into DiscountRatioView rows and forwards swipe-deletes from
 * inside a group. When a delete leaves a group with no goods, the group is taken out of the shared
 * discounts list, and the outer listener is told with delete set to true.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import calnelia.com.yidian.bean.DiscountItemInfo;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.listener.OnOrderItemListener;
import calnelia.com.yidian.listener.OnViewScrollListener;
import calnelia.com.yidian.ui.widget.DiscountRatioView;

import java.util.List;

public class DiscountAdapter extends BaseAdapter {
	private Context context;
	private List<DiscountItemInfo> discounts;
	private OnViewScrollListener numberGetDataListener;
	private OnOrderItemListener swipeDeleteListener;

	/**
	 * Passed to every row's setData.
	 */
	private boolean editMode = false;

	public DiscountAdapter(Context context, List<DiscountItemInfo> discounts, boolean editMode) {
		this.discounts = discounts;
		this.context = context;
		this.editMode = editMode;
	}

	@Override
	public int getCount() {
		return discounts.size();
	}

	@Override
	public Object getItem(int position) {
		return discounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiscountRatioView discountView;
		// convertView is cast without a check, so this list must hold only DiscountRatioView rows.
		if (convertView == null) {
			discountView = new DiscountRatioView(context);
		} else {
			discountView = (DiscountRatioView) convertView;
		}
		DiscountItemInfo discount = discounts.get(position);

		discountView.setPosition(position);
		discountView.setOnNumberGetDataClickListener(numberGetDataListener);

		// A new wrapper is set on every bind. Its position is the one passed by the view when the
		// callback fires, not the one from getView.
		discountView.setOnSwipeLayoutDeleteClickListener(new OnOrderItemListener() {
			@Override
			public void onOrderItemRemoved(OrderItem entity, int position, boolean delete, View view) {
				// Example: if group 2 had one goods entry and the row removed it, the list size is
				// 0. Group 2 is then removed from discounts, and items after it move down one
				// index.
				if (discounts.get(position).getGoodsList().size() == 0) {
					discounts.remove(position);
					if (swipeDeleteListener != null)
						swipeDeleteListener.onOrderItemRemoved(entity, position, true, view);
				} else {
					if (swipeDeleteListener != null)
						swipeDeleteListener.onOrderItemRemoved(entity, position, false, view);
				}
			}
		});
		discountView.setData(discount, editMode);

		return discountView;
	}

	public void setNumberGetDataListener(OnViewScrollListener numberGetDataListener) {
		this.numberGetDataListener = numberGetDataListener;
	}

	public void setSwipeDeleteListener(OnOrderItemListener swipeDeleteListener) {
		this.swipeDeleteListener = swipeDeleteListener;
	}

}
