/*
 * Builds each order-item row as a GoodPicInfoItem, then fills it with its item, padding flags for
 * its place in the list, its position and the good-detail listener.
 */
package calnelia.com.yidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.listener.OnConsumeListener;
import calnelia.com.yidian.ui.widget.GoodPicInfoItem;

public class GoodPicInfoAdapter extends ListAdapter2<OrderItemInfo> {

    private Context context;
    private OnConsumeListener goodDetailListener;

    public GoodPicInfoAdapter(Context context) {
        this.context = context;
    }

    @Override
    @SuppressLint("InflateParams")
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        GoodPicInfoItem goodPicInfoItem = null;
        // A recycled view is reused only if it has a tag; new items tag themselves, so the tag
        // casts back to the same view.
        if (convertView != null && convertView.getTag() != null) {
            goodPicInfoItem = (GoodPicInfoItem) convertView.getTag();
        } else {
            goodPicInfoItem = new GoodPicInfoItem(this.context);
            goodPicInfoItem.setTag(goodPicInfoItem);
        }
        OrderItemInfo orderItemInfo = this.items.get(position);
        //设置填充
        goodPicInfoItem.setPaddingStyle(false, position == 0, position == (this.items.size() - 1));
        goodPicInfoItem.setPosition(position);
        // Set on every bind, so recycled rows pick up a listener passed to setGoodDetailListener
        // later.
        goodPicInfoItem.setOnGoodDetailCheckedListener(this.goodDetailListener);
        goodPicInfoItem.setData(orderItemInfo);
        return goodPicInfoItem;
    }

    @Override
    public boolean usesEmptyView() {
        return false;
    }

    public void setGoodDetailListener(OnConsumeListener goodDetailListener) {
        this.goodDetailListener = goodDetailListener;
    }

}
