/*
 * Shows the records fetched by ApiRequests.getMyRecommendRecords as a pull-to-refresh list of
 * OrderInfo, each holding a merchant and its OrderItemInfo rows. It also lets the user tick a
 * merchant to add that merchant's unexpired items to the app-wide checked list kept by AppContext.
 * Responses are parsed from the "recommends" array into an OrdersList and cached under a
 * per-account prefix. A merchant checkbox goes through setupItemListener to
 * onMerchantCheckChanged, which either checks the rows with checkChildrenItems or clears them with
 * clearChildrenChecked. A local broadcast receiver and onResume keep merchant and item flags in
 * step with changes made outside this list, and onDestroyView empties the shared checked list.
 */
package calnelia.com.yidian.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.ConsumerGoodsAdapter;
import calnelia.com.yidian.base.AppHolder;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.OrderInfo;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.OrdersList;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnViewValueListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.ui.activity.ConsumerGoodsActivity;
import calnelia.com.yidian.ui.widget.ConsumerGoodsView;
import calnelia.com.yidian.ui.widget.GoodPicInfoItem;
import calnelia.com.yidian.ui.widget.NoVerScrollListView;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 
 * 消费晒单列表
 */
public class ConsumerGoodsFragment extends PullRefreshListFragment<OrderInfo>{

	/**
	 * Created in setupList and read by the listeners, clearAllChecked and onResume, so it must
	 * exist before any of them run.
	 */
	private ConsumerGoodsAdapter consumerGoodsAdapter;   //消费晒单适配器
	
	@Override
	protected ListAdapter2 createAdapter() {
		return setupList();
	}
	@Override
	protected ListEntity parseCache(Serializable cache) {
		return toOrdersList(cache);
	}
	
	
	
	/**
	 * The adapter is assigned before setupItemListener runs because that method calls a setter on
	 * this field; reversing the two lines would throw a NullPointerException.
	 */
	protected ConsumerGoodsAdapter setupList() {
		consumerGoodsAdapter = new ConsumerGoodsAdapter(getActivity());
		setupItemListener();
		return consumerGoodsAdapter;
	}
	
	@Override
	protected String getCachePrefix() {
		// An account "abc" gives "consumer_goods_list__abc"; when logged out the key ends in a
		// single underscore, so it cannot equal any account's key.
		return appContext.getLoginUser() != null ? "consumer_goods_list__" + appContext.getLoginAccount() : "consumer_goods_list_";
	}
	
	@Override
	protected void setupDivider() {
		// Gaps between merchant cards take the layout background colour and the space_24 height,
		// and both the refresh layout and the list are made non-focusable.
		int dividerHeight = AppHolder.getAppResources().getDimensionPixelOffset(R.dimen.space_24);
		listView.setDivider(new ColorDrawable(ContextCompat.getColor(AppHolder.getContext(), R.color.layout_background)));
		listView.setDividerHeight(dividerHeight);
		swipeRefreshLayout.setFocusable(false);
		listView.setFocusable(false);
	}
	
	@Override
	protected ListEntity<OrderInfo> requestData(String response) throws Exception {
		JSONObject jsonObject = new JSONObject(response);
		// Only the "recommends" array is read; if it is absent, getJSONArray throws and the
		// exception leaves requestData. A null result becomes an empty list, so the returned
		// OrdersList never holds null, and a non-numeric id makes Long.valueOf throw.
		List<OrderInfo> datas = AppContext.fromJson(jsonObject.getJSONArray("recommends").toString(), new TypeToken<List<OrderInfo>>() {});
		if(null != datas) {
			for(OrderInfo orderInfo : datas) {
				orderInfo.setEntityId(Long.valueOf(orderInfo.getId()));
			}
		} else {
			datas = new ArrayList<OrderInfo>();
		}
		OrdersList ordersList = new OrdersList();
		ordersList.setList(datas);
		return ordersList;
	}
	
	protected OrdersList toOrdersList(Serializable cache) {
		// The cast assumes the cache was stored as an OrdersList; any other type throws
		// ClassCastException.
		return (OrdersList) cache;
	}
	
	@Override
	protected void onNoNetwork() {
		// When logged out nothing is requested; otherwise the current pageNumber page is fetched
		// and delivered to the inherited requestCallback.
		if(appContext.getLoginUser() != null) {
			ApiRequests.getMyRecommendRecords(appContext.getLoginUser(), pageNumber, requestCallback);
		}
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	@Override
	protected void showData(List<OrderInfo> information) {
		super.showData(information);
		// Only an empty first page asks the host to show the photo prompt; an empty later page
		// does not. The object from getActivity() must be a ConsumerGoodsActivity or the cast throws.
		if((information == null || information.size() == 0) && pageNumber == 1) {
			((ConsumerGoodsActivity)getActivity()).takePhoto(true);
		} else {
			((ConsumerGoodsActivity)getActivity()).takePhoto(false);
		}
	}
	
	@Override
	protected long getCacheDuration() {
		return 7200;
	}
	
	@Override
	public void initViews(View view) {
		super.initViews(view);
		// Registered here and unregistered in onDestroy().
		registerCheckReceiver();
	}
	
	@Override
	protected boolean shouldLoadNetwork() {
		return true;
	}
	
	public void setupItemListener() {
		consumerGoodsAdapter.setMerchantInfoListener(new OnViewValueListener() {
			@Override
			public void onMerchantCheckClick(View view, int position, boolean booleanValue) {
				onMerchantCheckChanged(view, position, booleanValue);
			}
			
			@Override
			public void onMerchantClick(View view, int position, String stringValue) {
				// Opens the merchant screen with a fixed 1 and the string the row supplied.
				ActivityNavigator.openMerchantHome(getActivity(), 1, stringValue, null);
			}
		});
	}
	
	
	
	/**
	 * Inside this method the local listView is the merchant's inner item list, while this.listView
	 * is the fragment's outer list of orders.
	 */
	private void onMerchantCheckChanged(View view, int position, boolean isChecked) {
		List<String> checkedItemIds = new ArrayList<String>();
		
		ConsumerGoodsView consumerGoodsView = (ConsumerGoodsView) view;
		NoVerScrollListView listView = consumerGoodsView.getListView();
		int childCount = listView.getChildCount();
		List<OrderItemInfo> checkedList = AppContext.getCheckedItems();
		if(isChecked) {
			List<OrderInfo> lists = consumerGoodsAdapter.getData();
			int checkedCount = 0;
			for(OrderInfo orderInfo : lists) {
				List<OrderItemInfo> orderItemInfos = orderInfo.getItems();
				for(OrderItemInfo orderItemInfo : orderItemInfos) {
					if(orderItemInfo.isChecked()) {
						checkedCount ++;
					}
				}
			}
			// The limit counts items already checked in all loaded orders plus every row of this
			// merchant, expired or not; for example 6 checked plus 4 rows is 10, so the box is
			// reset and a toast shown, while 5 plus 4 is allowed.
			if(checkedCount + childCount > 9) {
				AppContext.showToast(R.string.input_merchant_max_count_tip);
				consumerGoodsView.getMerchantInfoItem().getvCheckBox().setChecked(false);
			}else { 
				// The position indexes the outer list, so the merchant flag is set on the
				// OrderInfo this card shows.
				OrderInfo orderInfo = (OrderInfo)this.listView.getItemAtPosition(position);
				orderInfo.getMerchant().setIsChecked(isChecked);
				// Ids already in the shared list are gathered so that checkChildrenItems can
				// reject a second item with the same id from another order.
				if(checkedList.size() > 0) {
					for(OrderItemInfo orderItemInfo : checkedList) {
						checkedItemIds.add(orderItemInfo.getId());
					}
				}
				checkChildrenItems(childCount, listView, orderInfo, checkedList, checkedItemIds, consumerGoodsView, position);
			}
		} else {  //取消选中
			// Unchecking always clears the merchant and all of its rows, with no limit check.
			clearChildrenChecked(position, isChecked, checkedList, checkedItemIds, childCount, listView);
			checkedItemIds.clear();
		}
	}

	/**
	 * Each inner child is cast to GoodPicInfoItem, and its child index is reused as the adapter
	 * position to fetch the OrderItemInfo, which is unflagged and removed from the shared list if
	 * present.
	 */
	private void clearChildrenChecked(int position, boolean isChecked,
			List<OrderItemInfo> checkedList, List<String> checkedItemIds,
			int childCount, NoVerScrollListView listView) {
		OrderInfo orderInfo = (OrderInfo)this.listView.getItemAtPosition(position);
		orderInfo.getMerchant().setIsChecked(isChecked);
		
		for(int i = 0; i < childCount; i++) {
			GoodPicInfoItem goodPicInfoItem = (GoodPicInfoItem)listView.getChildAt(i);
			goodPicInfoItem.setCheckBoxLeft(false);
			OrderItemInfo itemInfo =  (OrderItemInfo) listView.getItemAtPosition(i);
			itemInfo.setIsChecked(false);
			if(checkedList.contains(itemInfo)) {
				AppContext.removeCheckedItem(itemInfo);
			}
		}
	}

	/**
	 * Every row gets its left checkbox turned on first; rows with an available time of 0 are then
	 * left as they are. An expired row undoes the merchant tick and shows a toast, but the loop
	 * goes on with the remaining rows.
	 */
	private void checkChildrenItems(int childCount, NoVerScrollListView listView,
			OrderInfo orderInfo, List<OrderItemInfo> checkedList,List<String> checkedItemIds, ConsumerGoodsView consumerGoodsView, int position) {
		for(int i = 0; i < childCount; i++) {
			GoodPicInfoItem goodPicInfoItem = (GoodPicInfoItem)listView.getChildAt(i);
			goodPicInfoItem.setCheckBoxLeft(true);
			OrderItemInfo itemInfo =  (OrderItemInfo) listView.getItemAtPosition(i);
			if(itemInfo.getAvlibleTime() != 0) {
				if(DateUtils.isNotExpired(itemInfo.getAvlibleTime())) {
					itemInfo.setIsChecked(true);
					itemInfo.setMerchantImg(orderInfo.getMerchant().getMerchantImg());
					itemInfo.setMerchantName(orderInfo.getMerchant().getMerchantName());
					if(!checkedList.contains(itemInfo)) {
						// An item whose id is already checked elsewhere undoes this merchant's
						// tick and this row, and the toast names the item.
						if(!checkedItemIds.contains(itemInfo.getId())) {
							// Parent and row positions are stored so onResume() can find this item again
							// to uncheck it.
							itemInfo.setParentPosition(position);
							itemInfo.setPosition(i);
							AppContext.addCheckedItem(itemInfo);
						} else {
							orderInfo.getMerchant().setIsChecked(false);
							consumerGoodsView.getMerchantInfoItem().getvCheckBox().setChecked(false);
							itemInfo.setIsChecked(false);
							goodPicInfoItem.setCheckBoxLeft(false);
							AppContext.showToast(getResources().getString(R.string.purchase_tip, itemInfo.getItemName()));
						}
					}
				} else {
					goodPicInfoItem.setCheckBoxLeft(false);
					orderInfo.getMerchant().setIsChecked(false);
					consumerGoodsView.getMerchantInfoItem().setIsCheckBox(false);
					AppContext.showToast(R.string.validate_data_ed_one);
				}
			}
		}
	}


	
	/**
	 * Non-null only while registered; onDestroy unregisters it and resets it to null.
	 */
	private BroadcastReceiver checkStateReceiver;     //选中状态改变广播
	private LocalBroadcastManager localBroadcastManager;
	public void registerCheckReceiver() {
	    localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("BC_ACTION_BROADCAST_CONSUMER_GOODS");
	    checkStateReceiver = new BroadcastReceiver() {
	    	@Override
	    	public void onReceive(Context context, Intent intent) {
	    		// The position extra is parsed with Integer.valueOf and the status is compared
	    		// with equals, so both extras must be present or the receiver throws. Status "1"
	    		// sets the merchant flag, "0" clears it, and any other value leaves it unchanged.
	    		String stringExra = intent.getStringExtra("key_broadcast_data");  //位置
	    		String checkedStatus = intent.getStringExtra("key_checked_status");//选中状态
	    		int childCount = listView.getChildCount();
	    		// With no child views the broadcast is ignored and the model is left as it is.
	    		if(childCount > 0) {
	    			OrderInfo orderInfo = (OrderInfo)listView.getItemAtPosition(Integer.valueOf(stringExra));
	    			if(checkedStatus.equals("1")) {
	    				orderInfo.getMerchant().setIsChecked(true);
	    			} else if(checkedStatus.equals("0")) {
	    				orderInfo.getMerchant().setIsChecked(false);
	    			}
	    		}
	    	}
	    };
	    localBroadcastManager.registerReceiver(checkStateReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (checkStateReceiver != null) {
			localBroadcastManager.unregisterReceiver(checkStateReceiver);
			checkStateReceiver = null;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Selections are dropped when the view goes, so the shared checked list never outlives
		// this list.
		appContext.clearCheckedItems();
	}
	
	/**
	 * Walks every adapter item of the outer list, clears the merchant flag and each item flag,
	 * then redraws once.
	 */
	public void clearAllChecked() {
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			OrderInfo orderInfo = (OrderInfo)listView.getItemAtPosition(i);
			if(orderInfo != null) {
				orderInfo.getMerchant().setIsChecked(false);
				for(int j =0; j < orderInfo.getItems().size(); j++) {
					orderInfo.getItems().get(j).setIsChecked(false);
				}
			}
		}
		consumerGoodsAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Entries queued in getItemsToUncheck carry the parent and row positions stored by
		// checkChildrenItems. Each one unchecks that item and its merchant; the positions must
		// still match the loaded data or get() throws. The queue is emptied afterwards so it is
		// applied only once.
		if(appContext.getItemsToUncheck().size() > 0) {
			for(OrderItemInfo orderItemInfo : appContext.getItemsToUncheck()) {
				OrderInfo orderInfo = (OrderInfo)listView.getItemAtPosition(orderItemInfo.getParentPosition());
				if(orderInfo != null) {
					if(orderInfo.getItems().get(orderItemInfo.getPosition()) != null) {
						orderInfo.getItems().get(orderItemInfo.getPosition()).setIsChecked(false);
					}
					orderInfo.getMerchant().setIsChecked(false);
				}
			}
			consumerGoodsAdapter.notifyDataSetChanged();
			appContext.getItemsToUncheck().clear();
		}
	}
	
	
}
