package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.listener.OnConsumeListener;
import calnelia.com.yidian.ui.widget.GoodPicInfoItem;

import java.util.List;

/**
 * Shows a list of OrderItemInfo as selectable GoodPicInfoItem rows. Each row gets its own position
 * and a shared outer position, and the checked listener is attached when one is set.
 */
public class OrderItemListAdapter extends BaseAdapter {
    private List<OrderItemInfo> items;
    private int positionParam;
    private Context context;
    private OnConsumeListener goodsCheckedListener;

    public OrderItemListAdapter(Context context, List<OrderItemInfo> items) {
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
        } else {
            // convertView is cast without a check, so it must be a GoodPicInfoItem.
            goodPicInfoItem = (GoodPicInfoItem) convertView;
        }


        // The arguments flag the first and last rows. For example, with 4 items, position 3 has
        // last = true.
        goodPicInfoItem.setPaddingStyle(false, position == 0, position == items.size() - 1);
        goodPicInfoItem.setPosition(position);
        // The same positionParam goes to every row and places the list within its parent.
        goodPicInfoItem.setPositionParm(positionParam);
        goodPicInfoItem.setBackgroundResource(R.drawable.selector_selectable_white_grey_light);
        // With no listener set, a reused row keeps the listener it got on an earlier bind.
        if (goodsCheckedListener != null) {
            goodPicInfoItem.setOnGoodDetailCheckedListener(goodsCheckedListener);
        }
        // Data is set last, after position and listener.
        goodPicInfoItem.setDataToConsumerGoods(items.get(position));
        return goodPicInfoItem;
    }

    public void setPositionParam(int positionParam) {
        this.positionParam = positionParam;
    }

    public void setGoodsCheckedListener(OnConsumeListener goodsCheckedListener) {
        this.goodsCheckedListener = goodsCheckedListener;
    }
}
