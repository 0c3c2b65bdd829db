/*
 * Lists the logged-in user's orders and turns each order's right-hand button into the next step
 * for its status: chatting with the merchant, paying, showing the consumption QR code, or sharing
 * a finished order. onNoNetwork requests orders with the current paymentStatus, orderStatus and
 * page, and requestData parses the reply into an OrdersList. The button handler stores the tapped
 * order in selectedOrder, which getCacheKey and payCallback read afterwards, so that field must be
 * set before either runs. For type 1 orders, payment waits for a server check while a progress
 * dialog is shown by isCacheExpired and closed by cancelCacheTask.
 */
package calnelia.com.yidian.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.OrdersMapAdapter;
import calnelia.com.yidian.base.BaseRequest;
import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.ListEntity;
import calnelia.com.yidian.bean.OrderInfo;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.OrdersList;
import calnelia.com.yidian.bean.User;
import calnelia.com.yidian.bean.en.AfterPayStatus;
import calnelia.com.yidian.bean.en.OrderStatus;
import calnelia.com.yidian.bean.en.UserType;
import calnelia.com.yidian.global.ApiRequests;
import calnelia.com.yidian.listener.OnPermissionListener;
import calnelia.com.yidian.listener.OnViewRectListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.PullRefreshListFragment;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DialogHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyOrdersFragment extends PullRefreshListFragment<OrderInfo> {

    /**
     * Both filters start at 11 and are passed unchanged to getMyRecommend. setOrderStatus changes
     * the order filter and refreshes.
     */
    public int paymentStatus = 11;
    public int orderStatus = 11;
    /**
     * Written by getCachePrefix as a side effect, so it holds the last prefix computed.
     */
    public String cacheKey;
    private OnPermissionListener orderListener;
    private ProgressDialog progressDialog;
    /**
     * Order whose button was last tapped. The button handler, getCacheKey and payCallback all use
     * it.
     */
    private OrderInfo selectedOrder;

    @Override
    protected ListAdapter2 createAdapter() {
        return setupList();
    }

    protected OrdersMapAdapter setupList() {
        OrdersMapAdapter recommendAdapter = new OrdersMapAdapter(getActivity());
        // A photo tap and a touch on the photo strip both just open the order details. The photo
        // index and URLs are ignored.
        orderListener = new OnPermissionListener() {
            @Override
            public void onPhotoClick(View convertView, int code, String[] permission, int position) {
                // getDataItem can return null for the position, and then the tap is ignored.
                OrderInfo order = adapter.getDataItem(position);
                if (order != null)
                    ActivityNavigator.openOrderDetails(getActivity(), order, "",true);
            }

            @Override
            public void onScrollTouchUp(View convertView, int position) {
                OrderInfo order = adapter.getDataItem(position);
                if (order != null)
                    ActivityNavigator.openOrderDetails(getActivity(), order, "",true);
            }
        };
        recommendAdapter.setHorizontalPhotoClickListener(orderListener);
        recommendAdapter.setBottomRightClickListener(new OnViewRectListener() {
            @Override
            public void onRightButtonClick(View convertView, int leftOrDate, int rightStatus, int position) {
            	// Reads the order from the list view by position and keeps it for the payment
            	// steps that follow.
            	OrderInfo order=(OrderInfo)listView.getItemAtPosition(position);
            	selectedOrder=order;
            	// 根据订单状态做不同的操作
            	OrderStatus os=OrderStatus.getStatus(leftOrDate);
            	AfterPayStatus aps=AfterPayStatus.getStatus(rightStatus);
            	User merchant=AppContext.toMerchantUser(selectedOrder.getMerchant());
            	// Only a NORMAL after-payment status dispatches on the order status. Any other
            	// after-payment status just opens the order details.
            	if(aps==AfterPayStatus.NORMAL){
	            	switch (os) {
	   				case PAYING:
	   				case PAY_FAILED:
	   				case CONFIRMING:
	   				case CANCELLED:
	   				case REJECTED:
	   					// Paying, failed, confirming, cancelled and rejected orders open the
	   					// merchant's chat or card. This is skipped when the merchant cannot be
	   					// converted to a user.
	   					if(merchant!=null)
	   						ActivityNavigator.openChattingOrCard(getActivity(), merchant, UserType.MERCHANT.getValue());
	   					break;
	   				case TO_BE_PAY:
	   					String left_side = AppContext.getInstance().getResources().getString(R.string.login_cancel);
	   					String right_side = AppContext.getInstance().getResources().getString(R.string.go_bind_phone);

	   					// 未绑定手机号时先提示绑定
	   					if (TextUtils.isEmpty(appContext.getLoginUser().getMobilePhone())) {
	   						// The first listener opens phone binding for the logged-in user, and
	   						// the second does nothing.
	   						DialogHelper.createPictureTipTextBuilder(MyOrdersFragment.this
	   								.getActivity(),
	   								getString(R.string.phone_detail_bind_title),
	   								R.drawable.icon_binding_nomal,
	   								right_side,
	   								left_side,
	   								getString(R.string.phone_detail_signed),
	   								new DialogInterface.OnClickListener() {

	   									@Override
	   									public void onClick(DialogInterface dialogInterface,
	   											int i) {
	   										ActivityNavigator.openBindingPhone(MyOrdersFragment.this
	   												.getActivity(), appContext.getLoginUser());
	   									}
	   								}, new DialogInterface.OnClickListener() {

	   									@Override
	   									public void onClick(DialogInterface dialog, int arg1) {
	   									}
	   								}).create().show();
	   					} else {
	   						// The phone is already bound, so payment starts.
	   						getCacheKey();
	   					}
	   					break;
	   				case PAYED:
	   					selectedOrder.getMerchantId();
	   					selectedOrder.getId();
	   					// Paid orders show the consumption QR code for the selected order.
	   					ActivityNavigator.openConsumptionQrCode(getActivity(),selectedOrder);
	   					break;
	   				case FINISHED:
	   					// Rebuilds the shared checked-item set from this order. Each item gets the
	   					// merchant's image and name copied in before it is added, and then the
	   					// share screen opens with "1".
	   					appContext.clearCheckedItems();
	   					for(OrderItemInfo oi:selectedOrder.getItems()){
	   						oi.setMerchantImg(selectedOrder.getMerchant().getMerchantImg());
	   						oi.setMerchantName(selectedOrder.getMerchant().getMerchantName());
	   						AppContext.addCheckedItem(oi);
	   					}
	   					ActivityNavigator.openPublishShare(getActivity(), "1");
	   					break;
	   				default:
	   					break;
	   				}
            	}else{
            		
            		order = adapter.getDataItem(position);
                    if (order != null)
                        ActivityNavigator.openOrderDetails(getActivity(), order, "",true);
            	}
            }
        });
        return recommendAdapter;
    }

    /**
     * Handles the reply to the type 1 check. Both outcomes close the progress dialog, and only
     * success opens the payment entry for selectedOrder.
     */
    private BaseRequest payCallback =new BaseRequest(){


        @Override
        public void onFailure(Object response) {
        	cancelCacheTask();
        }

        @Override
        public void onSuccess(String response) {
            cancelCacheTask();
            	ActivityNavigator.openWXPayEntry(MyOrdersFragment.this.getActivity(), selectedOrder, true);
        }

    };
    public void getCacheKey() {
    	// Both branches record the order id as the recommend id. Any type but 1 opens payment at
    	// once. Type 1 first shows the wait dialog and sends the request, and payCallback
    	// continues from there.
    	if(selectedOrder.getType() != 1){
    		appContext.setRecommendId(selectedOrder.getId());
    		ActivityNavigator.openWXPayEntry(MyOrdersFragment.this.getActivity(), selectedOrder, true);
            
        }else{
            // 类型为1的订单先向服务器查询，成功后再去支付
            isCacheExpired();
            appContext.setRecommendId(selectedOrder.getId());
            ApiRequests.getIsprivatePartyById(selectedOrder.getId(),payCallback);
        }
    }

    @Override
    protected void setupDivider() {
        ActivityNavigator.setListDivider(listView, R.dimen.space_16);
    }

    @Override
    protected String getCachePrefix() {
        User user = appContext.getLoginUser();
        if (user != null) {
            // For example, account "abc" gives "my_orders_list_abc". When logged out, the prefix
            // is "my_orders_list_".
            cacheKey = "my_orders_list" + "_" + user.getAccount();
        } else {
            cacheKey = "my_orders_list" + "_";
        }
        return cacheKey;
    }

    @Override
    protected ListEntity<OrderInfo> requestData(String key) throws Exception {
        // Parses the "recommends" array and converts each id into the entity id with Long.valueOf.
        // It wraps the list in a new OrdersList, using an empty list if parsing gives null.
        JSONObject jsonObject = new JSONObject(key);
        List<OrderInfo> orders = AppContext.fromJson(jsonObject.getJSONArray("recommends").toString(), new com.google.gson.reflect.TypeToken<List<OrderInfo>>() {
        });
        if (orders != null) {
            for (OrderInfo permission : orders) {
                permission.setEntityId(Long.valueOf(permission.getId()));
            }
        }

        List<OrderInfo> resultOrderList = new ArrayList<OrderInfo>();
        resultOrderList = (orders == null ? new ArrayList<OrderInfo>() : orders);
        OrdersList list = new OrdersList();
        list.setList(resultOrderList);
        return list;
    }

    @Override
    protected ListEntity<OrderInfo> parseCache(Serializable seri) {
        // Unchecked cast: the stored object must already be a ListEntity of orders.
        return (ListEntity<OrderInfo>) seri;
    }

    @Override
    protected void onNoNetwork() {
        User user = appContext.getLoginUser();
        // When logged out, nothing is requested and no login dialog is shown, unlike the party
        // lists.
        if (user != null)
            ApiRequests.getMyRecommend(user, paymentStatus, orderStatus, pageNumber, "", requestCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrderInfo order = adapter.getDataItem(position);
        if (order != null)
            ActivityNavigator.openOrderDetails(getActivity(), order, "",true);
    }

    @Override
    protected List<OrderInfo> processList(List<OrderInfo> data) {
        return data;
    }

    @Override
    protected void showData(List<OrderInfo> data) {
        super.showData(data);
        // A first-page result scrolls the list back to its top.
        if (pageNumber == 1) {
            listView.setSelection(0);
        }
    }

    @Override
    protected long getCacheDuration() {
        return 7200;
    }

    public void setOrderStatus(int orderStatus) {
        // Refreshes immediately, so the new filter applies to the next request.
        this.orderStatus = orderStatus;
        onRefresh();
    }

    @Override
    protected boolean shouldLoadNetwork() {
        return false;
    }

    private void isCacheExpired() {
        // Created on first use and reused for later payments.
        if (progressDialog == null) {
            progressDialog = DialogHelper.createProgressDialog(getActivity(), getString(R.string.error_please_wait));
        }
        progressDialog.show();
    }

    /**
     * 关闭等待对话框。
     */
    private void cancelCacheTask() {
        // Does nothing if the dialog was never created or is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
