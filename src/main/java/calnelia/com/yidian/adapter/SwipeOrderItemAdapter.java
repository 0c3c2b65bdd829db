/*
 * Lists OrderItem entries as swipeable rows. Each row is a SwipeLayout inflated from
 * wg_order_item_adapter_listview, with a GoodPicInfoItem added into it and a delete button. Every
 * open and close query from the swipe interfaces is delegated to a SwipeItemAdapterMangerImpl
 * built around this adapter. Binding passes the row's position, the outer positionParam, the item
 * and the list size to the GoodPicInfoItem. Tapping delete removes the item from the shared list,
 * reports it to the remove listener and refreshes the list.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.listener.OnOrderItemListener;
import calnelia.com.yidian.listener.OnViewScrollListener;
import calnelia.com.yidian.ui.widget.GoodPicInfoItem;

import java.util.List;

/**
 * 包含Merchant商家信息的item的Adapter
 * 
 */
public class SwipeOrderItemAdapter extends BaseAdapter implements com.daimajia.swipe.interfaces.SwipeAdapterInterface,
		com.daimajia.swipe.interfaces.SwipeItemMangerInterface {
	private Context context;
	/**
	 * Fixed at construction, and when false every bound row has swiping turned off.
	 */
	private boolean swipeEnabled;
	private List<OrderItem> items;
	/**
	 * Built with this adapter as its field initialiser. getView must call initialize for new
	 * layouts and updateConvertView for recycled ones so that the manager tracks which position
	 * each layout shows.
	 */
	private com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl swipeManager = new com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl(this);
	private OnViewScrollListener numberClickListener;
	private OnOrderItemListener removeListener;
	/**
	 * Set by the host and passed unchanged to every row and to onOrderItemRemoved.
	 */
	private int positionParam;

	public SwipeOrderItemAdapter(Context context, List<OrderItem> items,
			boolean swipeEnabled) {
		this.items = items;
		this.context = context;
		this.swipeEnabled = swipeEnabled;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SwipeLayout swipeLayout;
		final GoodPicInfoItem parentView;
		TextView user_right;
		// Only a fresh row creates the GoodPicInfoItem and finds the delete button. Both are kept
		// in keyed tags so that a recycled layout can get them back without another lookup.
		if (convertView == null) {
			swipeLayout = (SwipeLayout) LayoutInflater
					.from(context)
					.inflate(R.layout.wg_order_item_adapter_listview, null);
			user_right = (TextView) swipeLayout
					.findViewById(R.id.order_item_adapter_list_view_delete);
			
			parentView = new GoodPicInfoItem(context);
			swipeLayout.addView(parentView);
			swipeLayout.setTag(R.id.tag_good_item, parentView);
			swipeLayout.setTag(R.id.tag_user_right, user_right);
			swipeManager.initialize(swipeLayout, position);
		} else {
			swipeLayout = (SwipeLayout) convertView;
			// 复用
			parentView = (GoodPicInfoItem) swipeLayout.getTag(R.id.tag_good_item);
			user_right = (TextView) swipeLayout
					.getTag(R.id.tag_user_right);
			swipeManager.updateConvertView(swipeLayout, position);
		}
		// 处理左右滑事件
		if (!swipeEnabled) {
			swipeLayout.setSwipeEnabled(false);
		}
		
		// 设置ItemView的样式
		boolean isFirstItem = (position == 0);
		// The check uses the current size, so after a removal the new last row gets last-item
		// padding once it is bound again.
		boolean isLastItem = (position == items.size() - 1);
		parentView.setPaddingStyle(true, isFirstItem, isLastItem);
		// 设置数量
		parentView.setOnNumberGetDataClickListener(numberClickListener);
		parentView.setPosition(position);
		parentView.setPositionParm(positionParam);
		final OrderItem orderItem = items.get(position);
		final GoodPicInfoItem clickedItem = parentView;
		parentView.setGoodsOrderInfoAndNumberNew(orderItem, items.size());
		user_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the item at the position captured when this row was bound. The
				// notifyDataSetChanged call afterwards binds the rows again, so each handler
				// captures its new position.
				items.remove(position);
				// The remove listener is optional and receives the removed item, positionParam,
				// false and the row view.
				if(removeListener != null){
					removeListener.onOrderItemRemoved(orderItem, positionParam, false,clickedItem);
				}
				
				notifyDataSetChanged();
			}
		});
		return swipeLayout;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.wg_order_item_adapter_list_view_swipe;
	}

	public void setNumberClickListener(OnViewScrollListener sortClickListener) {
		this.numberClickListener = sortClickListener;
	}

	public void setRemoveListener(OnOrderItemListener removeClickListener) {
		this.removeListener = removeClickListener;
	}

	public void setPositionParam(int positionParam) {
		this.positionParam = positionParam;
	}

	@Override
	public void openItem(int position) {
		swipeManager.openItem(position);
	}

	@Override
	public void closeItem(int position) {
		swipeManager.closeItem(position);
	}

	@Override
	public void closeAllExcept(SwipeLayout layout) {
		swipeManager.closeAllExcept(layout);
	}

	@Override
	public void closeAllItems() {
		swipeManager.closeAllItems();
	}

	@Override
	public java.util.List<Integer> getOpenItems() {
		return swipeManager.getOpenItems();
	}

	@Override
	public java.util.List<SwipeLayout> getOpenLayouts() {
		return swipeManager.getOpenLayouts();
	}

	@Override
	public void removeShownLayouts(SwipeLayout layout) {
		swipeManager.removeShownLayouts(layout);
	}

	@Override
	public boolean isOpen(int position) {
		return swipeManager.isOpen(position);
	}

	@Override
	public com.daimajia.swipe.util.Attributes.Mode getMode() {
		return swipeManager.getMode();
	}

	@Override
	public void setMode(com.daimajia.swipe.util.Attributes.Mode mode) {
		swipeManager.setMode(mode);
	}
}
