/*
 * Renders MerchantData rows as OrderItemView views for shopping-cart, team-order and order
 * screens. Screens configure it with flags (checkbox, cart mode, address, party) and four
 * listeners before rows are bound. getItemView copies all of these onto each new or recycled view
 * and tags the view with its position under R.id.tag_position. It then binds the data and hides
 * the address area when asked.
 */
package calnelia.com.yidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.listener.OnMerchantListener;
import calnelia.com.yidian.listener.OnViewPositionPairListener;
import calnelia.com.yidian.listener.OnViewRangeListener;
import calnelia.com.yidian.listener.OnViewPositionListener;
import calnelia.com.yidian.ui.widget.OrderItemView;

/**
 * 购物车及组队以及订单界面列表的Adapter
 * 
 */
public class OrderItemListAdapter2 extends ListAdapter2<MerchantData> {

	private OnMerchantListener shoppingBagListener;
	private OnViewRangeListener bodyClickListener;
	private OnViewPositionPairListener checkBoxListener;
	private OnViewPositionListener messageClickListener;
	
	private Context context;
	/**
	 * Defaults: checkboxes shown, not a cart item, address shown, not from a party.
	 */
	private boolean isShowCheckBox = true;
	private boolean isShoppingBagItem = false;
	/**
	 * Read only in getItemView, where false hides the view's address layout.
	 */
	private boolean isShowAddress = true;
	private boolean isFromParty = false;
	public OrderItemListAdapter2(Context context) {
		this.context = context;
	}

	@SuppressLint("InflateParams")
	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		MerchantData item = dataList.get(position);
		OrderItemView view = null;
		if (convertView == null || convertView.getTag() == null) {
			// 新打开的cell的情况
			view = new OrderItemView(context);
			view.setTag(view);
		} else {
			// 重用的情况
			view = (OrderItemView) convertView.getTag();
		}
		if(isFromParty){
			view.setIsFromParty(true);
		}
		view.setIsShowCheckBox(isShowCheckBox);
		// The row index goes into a keyed tag, which leaves the plain tag holding the view itself
		// for recycling.
		view.setTag(R.id.tag_position, position);
		view.setOnGoodDetailBodyClickListener(bodyClickListener);
		view.setmShoppingBagClickListener(shoppingBagListener);
		view.setOnGoodDetailListCheckBoxListener(checkBoxListener);
		view.setOnMessageClickListener(messageClickListener);
		view.setIsShoppingBagItem(isShoppingBagItem);
		// setData runs only after every flag and listener is in place on the view.
		view.setData(item);
		// The address area is hidden after setData runs, so binding cannot show it again.
		if(!isShowAddress){
			view.getAddressLayout().setVisibility(View.GONE);
		}
		return view;
	}
	public void setShoppingBagClickListener(OnMerchantListener listener) {
		this.shoppingBagListener = listener;
	}
	
	public void setOnGoodDetailBodyClickListener(OnViewRangeListener listener) {
		this.bodyClickListener = listener;
	}
	
	public void setOnGoodDetailListCheckBoxListener(
			OnViewPositionPairListener checkBoxListener) {
		this.checkBoxListener = checkBoxListener;
	}
	
	public void setIsShowCheckBox(boolean isShowCheckBox) {
		this.isShowCheckBox = isShowCheckBox;
	}
	
	public void setOnMessageClickListener(OnViewPositionListener messageClickListener) {
		this.messageClickListener = messageClickListener;
	}
	
	public void setIsFromParty(boolean isFromParty) {
		this.isFromParty = isFromParty;
	}
	@Override
	public boolean isCheckable() {
		return false;
	}

	public void setIsShoppingBagItem(boolean isShoppingBagItem) {
		this.isShoppingBagItem = isShoppingBagItem;
	}
}
