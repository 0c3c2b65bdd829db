package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import calnelia.com.yidian.bean.DiscountItemInfo;
import calnelia.com.yidian.listener.OnViewPairListener;
import calnelia.com.yidian.listener.OnViewTripleIntListener;
import calnelia.com.yidian.ui.widget.DiscountRatioNoExistView;

import java.util.List;

/**
 * Turns discount groups into DiscountRatioNoExistView rows, giving each row its position and the
 * two listeners before setData. removeItem takes an entry out of the shared list and asks the list
 * to redraw.
 */
public class DiscountNoExistAdapter extends BaseAdapter {
	private Context context;
	private List<DiscountItemInfo> discounts;
	private OnViewTripleIntListener discountItemListener;
	private OnViewPairListener noExistClickListener;

	public DiscountNoExistAdapter(Context context,
			List<DiscountItemInfo> discounts) {
		this.discounts = discounts;
		this.context = context;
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
		DiscountRatioNoExistView discountView;
		// convertView is cast without a check, so it must be a DiscountRatioNoExistView.
		if (convertView == null) {
			discountView = new DiscountRatioNoExistView(context);
		} else {
			discountView = (DiscountRatioNoExistView) convertView;
		}
		DiscountItemInfo discount = discounts.get(position);
		// Position and listeners are set before setData, so whatever setData triggers already sees
		// them.
		discountView.setPosition(position);
		discountView.setOnDiscountItemListener(discountItemListener);
		discountView
				.setOnDiscountRatioNoExistViewClickListener(noExistClickListener);
		discountView.setData(discount);

		return discountView;
	}

	public void setDiscountItemListener(
			OnViewTripleIntListener discountItemListener) {
		this.discountItemListener = discountItemListener;
	}

	public void setNoExistClickListener(
			OnViewPairListener noExistClickListener) {
		this.noExistClickListener = noExistClickListener;
	}

	public void removeItem(int position) {
		// Items after the removed one move down one index. For example, removing 1 from [a, b, c]
		// leaves [a, c].
		discounts.remove(position);
		notifyDataSetChanged();
	}

}
