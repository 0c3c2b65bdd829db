/*
 * Shows one order as a merchant header row above a list of its goods, and turns checkbox taps on
 * those goods into selection changes. setData binds the order and wires the adapter's callbacks,
 * which route ticks through dispatchCheckChange. A tick passes a count limit across all orders, an
 * expiry check and a duplicate-in-cart check before AppContext.addSelectedOrderItem, while an
 * untick removes the item. Each change keeps the merchant checkbox in step and sends a local
 * broadcast carrying this order's position and a 0 or 1 flag. setPosition,
 * setOnMerchantInfoItemListener and setmData are expected before setData and before any tap.
 */
package calnelia.com.yidian.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.OrderItemListAdapter;
import calnelia.com.yidian.bean.ConsumeInfo;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.bean.OrderInfo;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.en.ItemsSourceType;
import calnelia.com.yidian.listener.OnConsumeListener;
import calnelia.com.yidian.listener.OnViewValueListener;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ConsumerGoodsView extends LinearLayout implements View.OnClickListener {

	private NoVerScrollListView listView;
	private OrderItemListAdapter adapter;
	private MerchantItemView merchantInfoItem;

	/**
	 * Every order on the screen, set through setmData; the tick limit counts checked goods across
	 * all of them, not just this order.
	 */
	private List<OrderInfo> orderList;
	private OrderInfo order;
	/**
	 * Index of this order in the outer list; setData copies it into the merchant row and the
	 * adapter, so setPosition must come first.
	 */
	private int position;
	private Context context;
	private Intent broadcastIntent;

	private OnViewValueListener merchantListener;

	/**
	 * Row last touched by toggleItem or updateCart; the handler unchecks whatever this holds when
	 * its message arrives, not when it was sent.
	 */
	private GoodPicInfoItem checkedItemView;

	/**
	 * Bound to the looper of the thread that created the view; any message, whatever its what
	 * value, clears the left checkbox of checkedItemView.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			checkedItemView.setCheckBoxLeft(false);
		}

	};

	public ConsumerGoodsView(Context context) {
		this(context, null);
	}

	public ConsumerGoodsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ConsumerGoodsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.wg_consumer_goods_view, this);

		merchantInfoItem = (MerchantItemView) findViewById(R.id.wg_consumer_goods_home);
		listView = (NoVerScrollListView) findViewById(R.id.wg_consumer_goods_listview);

		// 设置 监听
		merchantInfoItem.setOnClickListener(this);
	}

	/**
	 * A null order leaves the view unchanged.
	 */
	public void setData(final OrderInfo orderInfo) {
		if (orderInfo != null) {
			order = orderInfo;
			// 商户信息
			merchantInfoItem.setTitle(orderInfo.getMerchant().getMerchantName());
			merchantInfoItem.setvImgLeft(orderInfo.getMerchant().getMerchantImg());
			merchantInfoItem.setIsCheckBox(orderInfo.getMerchant().isChecked());
			setCheckedAll();
			merchantInfoItem.setPosition(position);
			merchantInfoItem.setTag(getTag(R.id.tag_self_position));
			// 商品子项
			adapter = new OrderItemListAdapter(context, orderInfo.getItems());
			adapter.setPositionParam(position);
			setCheckItem();
			listView.setAdapter(adapter);
			listView.setDivider(null);
		}
	}

	/**
	 * Only forwards a listener set before the call; one set later through
	 * setOnMerchantInfoItemListener reaches the merchant row only when setData or this runs again.
	 */
	public void setCheckedAll() {
		if (merchantListener != null) {
			merchantInfoItem.setOnMerchantInfoItemListener(merchantListener);
		}
	}

	/**
	 * Must run after the adapter is created; toggle events go to dispatchCheckChange and goods
	 * taps to openItemDetail, while consume-info actions are ignored.
	 */
	public void setCheckItem() {
		adapter.setGoodsCheckedListener(new OnConsumeListener() {

			@Override
			public void onConsumeToggle(View view, boolean isChecked, int parentPosition, int position) {
				dispatchCheckChange(view, isChecked, parentPosition, position);
			}

			@Override
			public void onConsumeInfoAction(ConsumeInfo info, View view, boolean isMainItem) {
			}

			@Override
			public void onGoodsClick(View view, int position, int goodPosition) {
				openItemDetail(view, position, goodPosition);
			}
		});
	}

	/**
	 * Builds the merchant summary from the current order and opens the tapped good's detail
	 * screen; the view's context must be an Activity for the cast to succeed.
	 */
	private void openItemDetail(View view, int position, int goodPosition) {
		MerchantData merchantInfo = new MerchantData();
		merchantInfo.setMerchantImg(order.getMerchant().getMerchantImg());
		merchantInfo.setMerchantName(order.getMerchant().getMerchantName());
		merchantInfo.setMerchantId(order.getMerchant().getId());
		OrderItemInfo orderItem = (OrderItemInfo) listView.getItemAtPosition(goodPosition);
		orderItem.setSourceType(ItemsSourceType.BX.getValueStr());
		String srcAccount = orderItem.getCreateAccount();
		ActivityNavigator.openItemDetail((Activity) getContext(), orderItem, srcAccount, merchantInfo);
	}

	@Override
	public void onClick(View v) {
		// Only the header row is registered with this click listener, and the tap is reported with
		// the merchant's account.
		if (v == merchantInfoItem) {
			if (merchantListener != null) {
				merchantListener.onMerchantClick(v, 1, order.getMerchant().getAccount());
			}
		}
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public NoVerScrollListView getListView() {
		return listView;
	}

	public MerchantItemView getMerchantInfoItem() {
		return merchantInfoItem;
	}

	public void setOnMerchantInfoItemListener(OnViewValueListener merchantListener) {
		this.merchantListener = merchantListener;
	}

	/**
	 * Must be set before a good is ticked: checkLimitThenToggle iterates this list, and a null
	 * list throws NullPointerException.
	 */
	public void setmData(List<OrderInfo> list) {
		this.orderList = list;
	}

	/**
	 * A tick goes through the limit, expiry and cart checks; an untick is applied directly.
	 */
	private void dispatchCheckChange(View view, boolean isChecked, int parentPosition, int position) {
		if (isChecked) {
			checkLimitThenToggle(view, isChecked, parentPosition, position);
		} else {
			uncheckItem(position, isChecked, parentPosition);
		}
	}

	/**
	 * Both values travel as strings on a local broadcast; position 3 with flag 1 gives extras "3"
	 * and "1". Callers here pass 1 when every visible good of the order is ticked and 0 when one
	 * is unticked or rejected.
	 */
	public void sendCheckedBroadcast(int position, int flag) {
		broadcastIntent = new Intent("BC_ACTION_BROADCAST_CONSUMER_GOODS");
		broadcastIntent.putExtra("key_broadcast_data", position + "");
		broadcastIntent.putExtra("key_checked_status", flag + "");
		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
	}

	/**
	 * Counts items already marked checked across every order in orderList.
	 */
	private void checkLimitThenToggle(View view, boolean isChecked, int parentPosition, int position) {
		int count = 0;
		for (OrderInfo o : orderList) {
			List<OrderItemInfo> itemList = o.getItems();
			for (OrderItemInfo i : itemList) {
				if (i.isChecked()) {
					count++;
				}
			}
		}
		// With nine or more already checked, the tap is undone by clearing the row's checkbox and
		// a limit toast is shown; with eight or fewer it goes on to toggleItem.
		if (count > 8) {
			AppContext.showToast(R.string.input_merchant_max_count_tip);
			GoodPicInfoItem item = (GoodPicInfoItem) view;
			item.getvCheckBox_left().setChecked(false);
		} else {
			toggleItem(view, isChecked, parentPosition, position);
		}
	}

	/**
	 * Records the new state on the item, then either accepts it or, for an expired item, reverts
	 * it.
	 */
	private void toggleItem(View view, boolean isChecked, int parentPosition, int position) {
		OrderItemInfo orderItem = (OrderItemInfo) listView.getItemAtPosition(position);
		orderItem.setIsChecked(isChecked);
		List<String> checkItemList = new ArrayList<String>();
		if (DateUtils.isNotExpired(orderItem.getAvlibleTime())) {
			// Builds one "1" or "0" per list row from its checkbox; three rows all ticked give no
			// "0", so the merchant box is ticked and flag 1 is broadcast.
			int count = listView.getChildCount();
			for (int i = 0; i < count; i++) {
				checkedItemView = (GoodPicInfoItem) listView.getChildAt(i);
				if (checkedItemView.getvCheckBox_left().isChecked()) {
					checkItemList.add("1");
				} else {
					checkItemList.add("0");
				}
			}

			if (!checkItemList.contains("0")) {
				merchantInfoItem.setIsCheckBox(true);
				sendCheckedBroadcast(parentPosition, 1);
				checkItemList.clear();
			} else {
				checkItemList.clear();
			}

			// Copies the merchant image and name onto the item so the cart entry carries them.
			orderItem.setMerchantImg(order.getMerchant().getMerchantImg());
			orderItem.setMerchantName(order.getMerchant().getMerchantName());
			updateCart(view, isChecked, parentPosition, position, orderItem);
		} else {
			AppContext.showToast(R.string.validate_data_ed);
			orderItem.setIsChecked(false);
			// Points the handler at the expired row, taken by child index.
			checkedItemView = (GoodPicInfoItem) listView.getChildAt(position);
			// the handler unchecks the expired item's box shortly afterwards
			handler.sendEmptyMessageDelayed(1, 200);
		}
	}

	/**
	 * Collects the ids of goods already in the cart; an item with a new id is stamped with its
	 * order and row positions and added, while a repeated id reverts the tick.
	 */
	private void updateCart(View view, boolean isChecked, int parentPosition, int position, OrderItemInfo orderItem) {
		List<String> list = new ArrayList<String>();
		AppContext.getInstance();
		List<OrderItemInfo> selectedItems = AppContext.getCartItems();
		if (selectedItems.size() > 0) {
			for (OrderItemInfo s : selectedItems) {
				list.add(s.getId());
			}
		}

		if (list.size() > 0) {
			if (!list.contains(orderItem.getId())) {
				orderItem.setParentPosition(parentPosition);
				orderItem.setPosition(position);
				AppContext.addSelectedOrderItem(orderItem);
			} else {
				// Duplicate: the row, the merchant box and the item are all unticked, flag 0 is
				// broadcast and a toast names the item.
				checkedItemView = (GoodPicInfoItem) listView.getChildAt(position);
				checkedItemView.getvCheckBox_left().setChecked(false);
				merchantInfoItem.setIsCheckBox(false);
				orderItem.setIsChecked(false);
				sendCheckedBroadcast(parentPosition, 0);
				AppContext.showToast(getResources().getString(R.string.purchase_tip, orderItem.getItemName()));
			}
		} else {
			// Empty cart: the item is added without a duplicate check.
			orderItem.setParentPosition(parentPosition);
			orderItem.setPosition(position);
			AppContext.addSelectedOrderItem(orderItem);
		}
	}

	/**
	 * Clears the item and merchant ticks and broadcasts flag 0 before removing the item from the
	 * cart.
	 */
	private void uncheckItem(int position, boolean isChecked, int parentPosition) {
		OrderItemInfo orderItem = (OrderItemInfo) listView.getItemAtPosition(position);
		orderItem.setIsChecked(isChecked);
		merchantInfoItem.setIsCheckBox(false);
		sendCheckedBroadcast(parentPosition, 0);
		AppContext.removeSelectedOrderItem(orderItem);
	}

}
