/*
 * Supplies rows of MerchantChooserGoodsView, one per OrderItemInfo in the list set through
 * setItems. That call must come before the list is shown, because getCount reads the list
 * directly. Each bind records the row index on the item and attaches the listener set with
 * setNumberGetDataListener. It then hands the view the item together with the list size.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.listener.OnViewScrollListener;
import calnelia.com.yidian.ui.widget.MerchantChooserGoodsView;

import java.util.List;

/**
 *商家
 */
public class MerchantChooserAdapter extends BaseAdapter {

    private Context context;

    private List<OrderItemInfo> orderItems;

    private OnViewScrollListener listener;

    public MerchantChooserAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return orderItems.size();
    }
    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }
    public OrderItemInfo getItemAt(int position) {
        return orderItems.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MerchantChooserGoodsView merchantChooserGoodsView;
        // Reuses a recycled row only when it carries its own view as tag; otherwise it builds a
        // fresh one and tags it.
        if (convertView == null || convertView.getTag() == null) {
            merchantChooserGoodsView=new MerchantChooserGoodsView(context);
            merchantChooserGoodsView.setTag(merchantChooserGoodsView);
        } else {
            merchantChooserGoodsView=(MerchantChooserGoodsView)convertView.getTag();
        }
        OrderItemInfo good=orderItems.get(position);
        good.setPosition(position);
        merchantChooserGoodsView.setOnNumberGetDataClickListener(listener);
        // The total count goes with each item: row 2 of a 5-item list receives that item and 5.
        merchantChooserGoodsView.setSelectedGoodsData(good,orderItems.size());
        return merchantChooserGoodsView;
    }
    public List<OrderItemInfo> getItems() {
        return orderItems;
    }
    public void setItems(List<OrderItemInfo> items) {
        this.orderItems = items;
    }

    public void setNumberGetDataListener(OnViewScrollListener listener){
        this.listener=listener;
    }
}
