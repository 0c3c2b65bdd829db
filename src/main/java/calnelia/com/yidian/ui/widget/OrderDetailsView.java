/*
 * Shows one order as a merchant header above a list of its items. setData copies the merchant name
 * and image into the header, then builds a new OrderItemAdapter from the order's items and
 * attaches it to a NoVerScrollListView, which measures every row so the whole order shows without
 * inner scrolling. Header clicks go to the merchant listener along with the merchant account, and
 * item detail clicks are wired through the adapter.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.OrderItemAdapter;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.bean.OrderInfo;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.listener.OnViewRangeListener;
import calnelia.com.yidian.listener.OnViewValueListener;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsView extends LinearLayout implements View.OnClickListener{
    private Context context;
    private NoVerScrollListView listView;
    private MerchantItemView headerView;
    private OrderItemAdapter adapter;
    private OnViewValueListener  merchantInfoListener;
    private OnViewRangeListener goodDetailClickListener;
    private MerchantInfo merchant;
    private OrderInfo orderInfo;

    public OrderDetailsView(Context context) {
        this(context,null);
    }

    public OrderDetailsView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public OrderDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context =context;
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_order_details_view,this);
        headerView= (MerchantItemView) findViewById(R.id.wg_order_detail_top);
        listView= (NoVerScrollListView) findViewById(R.id.wg_order_detail_view_list);
        headerView.setOnClickListener(this);
    }

    /**
     * A null order is ignored and leaves the previous adapter in place. Call
     * setOnGoodDetailBodyClickListener before this method, because the listener is handed to the
     * adapter only when the adapter is built here. A listener set later takes effect only after
     * the next setData.
     */
    public void setData(OrderInfo orderInfo){
        if (orderInfo!=null){
            this.orderInfo=orderInfo;
            List<OrderItemInfo> itemInfos=new ArrayList<>();
            merchant=orderInfo.getMerchant();
            if (merchant!=null){
                headerView.setTitle(merchant.getMerchantName());
                headerView.setvImgLeft(merchant.getMerchantImg());
            }
            itemInfos=orderInfo.getItems();
            adapter=new OrderItemAdapter(getContext(),itemInfos);
            adapter.setOrder(orderInfo);
            adapter.setDetailClickListener(goodDetailClickListener);
            listView.setAdapter(adapter);
            // A null divider removes the lines between item rows. The list is also made
            // non-focusable, so it does not take focus when the adapter is attached.
            listView.setDivider(null);
            listView.setFocusable(false);
        }

    }
    //获取店铺头部控件
    public MerchantItemView getMerchantItemView(){
        return headerView;
    }
    /**
     * Returns null until setData has run with a non-null order.
     */
    public OrderItemAdapter getAdapter(){
        return adapter;
    }
    @Override
    public void onClick(View v) {
        // merchant holds the value from the last non-null setData. It is null when that order had
        // no merchant, and header clicks are then ignored. The literal 1 is passed to
        // onMerchantClick as is.
        if (v==headerView && merchantInfoListener!=null && merchant!=null){
            merchantInfoListener.onMerchantClick(headerView,1,merchant.getAccount());
        }
    }

    //设置店铺信息点击监听
    public void setOnMerchantInfoItemListener(OnViewValueListener listener){
        this.merchantInfoListener=listener;
    }
    //设置商品详情跳转监听
    public void setOnGoodDetailBodyClickListener(OnViewRangeListener listener){
        this.goodDetailClickListener=listener;
    }
}
