/*
 * Shows order items as swipeable rows: each row is an inflated SwipeLayout holding a
 * GoodPicInfoItem and a delete button. The swipe-state interface is met by passing every call to
 * one SwipeItemAdapterMangerImpl built on this adapter. A delete tap removes the item from the
 * list passed in, redraws the list, closes open rows, queues the item in AppContext's
 * items-to-uncheck collection and then tells removeListener.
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
import calnelia.com.yidian.listener.OnConsumeListener;
import calnelia.com.yidian.listener.OnViewSelectListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.GoodPicInfoItem;

import java.util.List;

public class OrderItemSwipeAdapter extends BaseAdapter
        implements com.daimajia.swipe.interfaces.SwipeAdapterInterface, com.daimajia.swipe.interfaces.SwipeItemMangerInterface {

    private List<OrderItemInfo> items;
    private Context context;
    /**
     * Tracks which rows are open; getView must register each row with it through initialize or
     * updateConvertView.
     */
    private com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl swipeManager = new com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl(this);
    private OnViewSelectListener removeListener;
    private OnConsumeListener goodDetailListener;

    public OrderItemSwipeAdapter(Context context, List<OrderItemInfo> items) {
        this.items = items;
        this.context = context;
    }
    @Override
    public int getCount() {
        // The list must not be null; unlike other adapters here, there is no null check.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        GoodPicInfoItem goodPicInfoItem = null;
        SwipeLayout swipeLayout = null;
        final TextView deleteView;
        // A new row keeps its GoodPicInfoItem and delete view in keyed tags, so a recycled row can
        // get them back without another findViewById.
        if (convertView == null) {
            swipeLayout = (SwipeLayout) LayoutInflater.from(this.context).inflate
                    (R.layout.wg_publish_share_listview, null);
            final TextView deleteView2 = (TextView) swipeLayout.findViewById(R.id.message_delete);
            goodPicInfoItem = new GoodPicInfoItem(this.context);
            swipeLayout.addView(goodPicInfoItem);
            swipeLayout.setTag(R.id.tag_position, goodPicInfoItem);
            deleteView = deleteView2;
            swipeLayout.setTag(R.id.tag_user_right, deleteView2);
            swipeManager.initialize(swipeLayout, position);
        } else {
            swipeLayout = (SwipeLayout) convertView;
            goodPicInfoItem = (GoodPicInfoItem) swipeLayout.getTag(R.id.tag_position);
            deleteView = (TextView) swipeLayout.getTag(R.id.tag_user_right);
           // Tells the swipe manager that this recycled layout now shows a different position.
           swipeManager.updateConvertView(swipeLayout, position);
        }
        //设置填充
        goodPicInfoItem.setPaddingStyle(false, position == 0, position == (this.items.size() - 1));
        final OrderItemInfo info = this.items.get(position);
        goodPicInfoItem.setPosition(position);
        goodPicInfoItem.setData(info);
        // Called after setData, so any count text setData wrote is replaced with an empty string.
        goodPicInfoItem.setNumberCount("");
        goodPicInfoItem.setOnGoodDetailCheckedListener(goodDetailListener);
        // Rebuilt on each bind, so the handler holds this bind's position and item rather than
        // those of the row the view showed before.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // This removes from the caller's own list, because the adapter keeps the reference
                // it was given. For example, deleting position 1 of three items leaves two, and
                // notifyDataSetChanged then binds them again as positions 0 and 1.
                items.remove(position);
                notifyDataSetChanged();
                swipeManager.closeAllItems();
                // Added after the list is changed, and before removeListener runs, so the listener
                // already sees the item in the uncheck collection.
                AppContext.getInstance().getItemsToUncheck().add(info);
                if (removeListener != null) {
                    removeListener.onDeleteClick(view);
                }
            }
        });
        return swipeLayout;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.wg_publicsh_share_listview_swipe;
    }

    public void setRemoveListener(OnViewSelectListener removeListener) {
        this.removeListener = removeListener;
    }
    public void setGoodDetailListener(OnConsumeListener goodDetailListener) {
        this.goodDetailListener = goodDetailListener;
    }

    /**
     * This and the overrides below pass straight to swipeManager and add no logic.
     */
    @Override
    public void openItem(int position) {
        swipeManager.openItem(position);
    }

    @Override
    public void closeItem(int position) {
        swipeManager.closeItem(position);
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        swipeManager.closeAllExcept(layout);
    }

    @Override
    public void closeAllItems() {
        swipeManager.closeAllItems();
    }

    @Override
    public java.util.List<Integer> getOpenItems() {
        return swipeManager.getOpenItems();
    }

    @Override
    public java.util.List<SwipeLayout> getOpenLayouts() {
        return swipeManager.getOpenLayouts();
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        swipeManager.removeShownLayouts(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return swipeManager.isOpen(position);
    }

    @Override
    public com.daimajia.swipe.util.Attributes.Mode getMode() {
        return swipeManager.getMode();
    }

    @Override
    public void setMode(com.daimajia.swipe.util.Attributes.Mode mode) {
        swipeManager.setMode(mode);
    }
}
