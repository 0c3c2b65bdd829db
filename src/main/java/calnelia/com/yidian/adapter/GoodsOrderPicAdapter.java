/*
 * Feeds a list with order-item rows, each drawn by a GoodsOrderPicInfoItem bound to one
 * OrderItemInfo from the held list. setItems supplies the list and appendItems extends it. getView
 * stamps each item with its row index and pushes the referrer flag, the item data and the two
 * listeners onto the row view. setItems must run before the adapter is attached, because getCount
 * and getView read the list directly.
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
 * 商品图片信息适配器
 */
public class GoodsOrderPicAdapter extends BaseAdapter {

    private Context context;

    private List<OrderItemInfo> orderItems;

    private OnUserSelectListener goodsPicListener;

    private OnViewScrollListener numberListener;

    /**
     * Passed to every row in getView; it starts true and no method in this class changes it.
     */
    private boolean showReferrer=true;

    public GoodsOrderPicAdapter(Context context) {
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
        GoodsOrderPicInfoItem goodsOrderPicInfoItem;
        // A row view stores itself as its own tag, so a recycled view without a tag is replaced by
        // a new row.
        if (convertView == null || convertView.getTag() == null) {
            goodsOrderPicInfoItem=new GoodsOrderPicInfoItem(context);
            goodsOrderPicInfoItem.setTag(goodsOrderPicInfoItem);
        } else {
            goodsOrderPicInfoItem= (GoodsOrderPicInfoItem)convertView.getTag();
        }
        OrderItemInfo good=orderItems.get(position);
        // Writes the row index into the shared item object, so the item holds the position it was
        // last bound at.
        good.setPosition(position);
        goodsOrderPicInfoItem.setShowReferrer(showReferrer);
        goodsOrderPicInfoItem.setShareMerchantItemData(good);
        goodsOrderPicInfoItem.setOnGoodsOrderPicInfoItemClickListener(goodsPicListener);
        goodsOrderPicInfoItem.setOnNumberGetDataClickListener(numberListener);
        return goodsOrderPicInfoItem;
    }
    public List<OrderItemInfo> getItems() {
        return orderItems;
    }
    public void setItems(List<OrderItemInfo> items) {
        this.orderItems = items;
    }
    /**
     * Adds to the list given to setItems, so that list must accept additions.
     */
    public void appendItems(List<OrderItemInfo> items) {
        this.orderItems.addAll(items);
    }

    public void setNumberGetDataListener(OnViewScrollListener listener){
        this.numberListener=listener;
    }
}
