/*
 * Shows order items as swipeable rows. Each row is a SwipeLayout inflated from
 * wg_message_listview, holding a GoodPicInfoItemNew plus a delete text view. The swipe library's
 * SwipeItemAdapterMangerImpl tracks which rows are open; getView registers or updates each row
 * with it, and every swipe-interface method delegates to it. Tapping delete notifies the
 * OnViewMeasureListener, removes the item from the list passed to the constructor, refreshes the
 * list and closes every open row. parentPosition is passed along to identify the outer row this
 * list belongs to.
 */
package calnelia.com.yidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.listener.OnViewMeasureListener;
import calnelia.com.yidian.ui.widget.GoodPicInfoItemNew;

import java.util.List;

/**
 * 带滑动控件的商品适配器
 */
public class OrderItemSwipeAdapter2 extends BaseAdapter implements com.daimajia.swipe.interfaces.SwipeAdapterInterface, com.daimajia.swipe.interfaces.SwipeItemMangerInterface {

    /**
     * Holds the open or closed state per position for this adapter's rows and is created together
     * with the adapter.
     */
    private com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl swipeHelper = new com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl(this);

    private Context context;

    private List<OrderItemInfo> orderItems;

    private OnViewMeasureListener listener;

    /*父节点所在的位置*/
    private int parentPosition;

    public OrderItemSwipeAdapter2(Context context, List<OrderItemInfo> orderItems) {
        this.context = context;
        this.orderItems = orderItems;
    }

    @Override
    public int getCount() {
        return orderItems.size();
    }

    @Override
    public Object getItem(int position) {
        return orderItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SwipeLayout swipeLayout;
        final GoodPicInfoItemNew cartItem;
        TextView rightViewDelete;
        // New rows register with the helper through initialize, while recycled rows go through
        // updateConvertView so the helper's state follows the new position.
        if (convertView == null) {
            swipeLayout = (SwipeLayout) LayoutInflater.from(context).inflate(R.layout.wg_message_listview, null);
            rightViewDelete = (TextView) swipeLayout.findViewById(R.id.message_delete);
            cartItem = new GoodPicInfoItemNew(context);
            swipeLayout.addView(cartItem);
            // The child views are kept as keyed tags on the SwipeLayout, so a recycled row finds
            // them without another view lookup.
            swipeLayout.setTag(R.id.tag_user_item, cartItem);
            swipeLayout.setTag(R.id.tag_user_right, rightViewDelete);
            swipeHelper.initialize(swipeLayout, position);
        } else {
            swipeLayout = (SwipeLayout) convertView;
            cartItem = (GoodPicInfoItemNew) swipeLayout.getTag(R.id.tag_user_item);
            rightViewDelete = (TextView) swipeLayout.getTag(R.id.tag_user_right);
            swipeHelper.updateConvertView(swipeLayout, position);

        }
        OrderItemInfo item = orderItems.get(position);
        cartItem.setPosition(position);
        cartItem.setParentPosition(parentPosition);
        cartItem.setOnSelectedGoodsItemListener(listener);
        cartItem.setSelectedGoodsItemData(item);
        // A new click listener is set on each bind so that it captures this row's position.
        rightViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing and the item stays in the list.
                if (listener != null) {
                    // The count is read before removal: deleting row 1 of 3 passes 3 and 1, and
                    // the list then holds 2 items.
                    listener.onDeleteClick(v,orderItems.size(),position, parentPosition);
                    // Removes from the list reference given to the constructor, so the caller's
                    // list shrinks as well.
                    orderItems.remove(position);
                    OrderItemSwipeAdapter2.this.notifyDataSetChanged();
                    // Closes every open row after the refresh, so no row is left swiped open once
                    // positions have shifted.
                    closeAllItems();
                }
            }
        });
        return swipeLayout;
    }

    /* 返回滑动布局的资源 id */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.wg_message_listview_swipe;
    }

    public void closeAllItems() {
        swipeHelper.closeAllItems();
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }

    public void setSelectedGoodsListener(OnViewMeasureListener listener) {
        this.listener = listener;
    }

    @Override
    public void openItem(int position) {
        swipeHelper.openItem(position);
    }

    @Override
    public void closeItem(int position) {
        swipeHelper.closeItem(position);
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        swipeHelper.closeAllExcept(layout);
    }

    @Override
    public java.util.List<Integer> getOpenItems() {
        return swipeHelper.getOpenItems();
    }

    @Override
    public java.util.List<SwipeLayout> getOpenLayouts() {
        return swipeHelper.getOpenLayouts();
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        swipeHelper.removeShownLayouts(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return swipeHelper.isOpen(position);
    }

    @Override
    public com.daimajia.swipe.util.Attributes.Mode getMode() {
        return swipeHelper.getMode();
    }

    @Override
    public void setMode(com.daimajia.swipe.util.Attributes.Mode mode) {
        swipeHelper.setMode(mode);
    }
}
