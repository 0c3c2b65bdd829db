/*
 * Lists the items of one order, each drawn by a GoodPicInfoItem view. Callers can set a background
 * resource, the owning order and a detail click listener before the list is drawn. Each bind tags
 * the view with the order and its positions, and passes on the listener, so a click handler can
 * find out which order and item were touched.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.OrderInfo;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.listener.OnViewRangeListener;
import calnelia.com.yidian.ui.widget.GoodPicInfoItem;

import java.util.List;

public class OrderItemAdapter extends BaseAdapter {

    private Context context;
    private List<OrderItemInfo> items;
    private OnViewRangeListener detailClickListener;
    /**
     * A value of 0 means no background resource, because getView applies it only when it is
     * non-zero.
     */
    private int backgroundRes;
    private OrderInfo order;


    public OrderItemAdapter(Context context, List<OrderItemInfo> items) {

        this.context = context;
        this.items = items;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodPicInfoItem goodPicInfoItem;

        if (convertView == null) {
            goodPicInfoItem = new GoodPicInfoItem(context);
            // The background is applied only when a view is first created, so a later call to
            // setBackgroundRes affects new rows but not rows that are being recycled.
            if (backgroundRes != 0) {
                goodPicInfoItem.setBackgroundResource(backgroundRes);
            }

        } else {
            goodPicInfoItem = (GoodPicInfoItem) convertView;
        }

        OrderItemInfo OrderItemModel = items.get(position);
        // The flags mark the first and last rows: with three items, row 0 gets (false, true,
        // false), row 2 gets (false, false, true) and row 1 gets false for both.
        goodPicInfoItem.setPaddingStyle(false, position == 0, position == items.size() - 1);
        // The plain tag holds the whole order, while the two keyed tags record a parent position
        // that is always 0 and this row's own index.
        goodPicInfoItem.setTag(order);
        goodPicInfoItem.setTag(R.id.tag_parent_position, 0);
        goodPicInfoItem.setTag(R.id.tag_self_position, position);
        // Set on every bind, so a recycled view always carries the current listener, even when
        // that listener is null.
        goodPicInfoItem.setOnGoodDetailBodyClickListener(detailClickListener);
        goodPicInfoItem.setData(OrderItemModel);
        return goodPicInfoItem;
    }

    public void setDetailClickListener(OnViewRangeListener detailClickListener) {
        this.detailClickListener = detailClickListener;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void setOrder(OrderInfo order) {
        this.order = order;
    }
}
