/*
 * Lists OrderItemInfo entries as GoodsOrderPicInfoItem rows. The list is supplied through setItems
 * and extended with addItems. Each bind writes the row's index into its OrderItemInfo, then hands
 * that item to the view along with two shared listeners, one for item clicks and one for quantity
 * actions.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.listener.OnUserSelectListener;
import calnelia.com.yidian.listener.OnViewScrollListener;
import calnelia.com.yidian.ui.widget.GoodsOrderPicInfoItem;

import java.util.List;

/**
 * 订单信息通用列表的Adapter
 * 
 */
public class OrderItemInfoAdapter extends BaseAdapter {

	/**
	 * Null until setItems runs. getCount, getView and addItems all dereference it, so setItems
	 * must be called first.
	 */
	private List<OrderItemInfo> items;
	private Context context;
	private calnelia.com.yidian.listener.OnUserSelectListener goodsListener;
	private calnelia.com.yidian.listener.OnViewScrollListener numberClickListener;
	@Override
	public Object getItem(int position) {
		return (Object) getOrderItemInfo(position);
	}

	public OrderItemInfoAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public OrderItemInfo getOrderItemInfo(int position){
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GoodsOrderPicInfoItem view = null;
		if (convertView == null || convertView.getTag() == null) {
			view = new GoodsOrderPicInfoItem(context);
			view.setTag(view);
		} else {
			view = (GoodsOrderPicInfoItem) convertView.getTag();
		}
		OrderItemInfo itemData = items.get(position);
		// The index is stored in the bean itself, so it holds the last position the item was bound
		// at and is refreshed only when the row is bound again.
		itemData.setPosition(position);
		view.setMerchantItemData(itemData);
		view.setOnGoodsOrderPicInfoItemClickListener(goodsListener);
		view.setOnNumberGetDataClickListener(numberClickListener);
		return view;
	}

	public List<OrderItemInfo> getItems() {
		return items;
	}

	public void setItems(List<OrderItemInfo> items) {
		this.items = items;
	}
	public void addItems(List<OrderItemInfo> items){
		// Appends to the same list object that was passed to setItems, so the caller's list grows
		// too, and notifyDataSetChanged is not called here.
		this.items.addAll(items);
	}
	public void setOnGoodsOrderPicInfoItemClickListener(OnUserSelectListener listener){
		this.goodsListener = listener;
	}

	public void setOnNumberGetDataClickListener(OnViewScrollListener numberClickListener) {
		this.numberClickListener = numberClickListener;
	}
}
