/*
 * Supplies order map rows to a ListAdapter2 base class, which calls newItemView with the items it
 * holds. Each row is an OrdersMapView that receives its order data and its position. It can also
 * get two listeners: one for its bottom-right click and one for photo clicks.
 */
package calnelia.com.yidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import calnelia.com.yidian.base.ListAdapter2;
import calnelia.com.yidian.bean.OrderInfo;
import calnelia.com.yidian.listener.OnPermissionListener;
import calnelia.com.yidian.listener.OnViewRectListener;
import calnelia.com.yidian.ui.widget.OrdersMapView;

public class OrdersMapAdapter extends ListAdapter2<OrderInfo> {
    private Context context;
    private OnViewRectListener bottomRightClickListener;
    private OnPermissionListener horizontalPhotoClickListener;

    public OrdersMapAdapter(Context context) {
        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View newItemView(int position, View convertView, ViewGroup parent) {
        OrdersMapView verticalOrdersMapView;
        // A view made here stores itself as its tag, so a recycled view is found through its tag;
        // a view with no tag is replaced by a new one.
        if (convertView != null && convertView.getTag() != null) {
            verticalOrdersMapView = (OrdersMapView) convertView.getTag();
        } else {
            verticalOrdersMapView = new OrdersMapView(context);
            verticalOrdersMapView.setTag(verticalOrdersMapView);
        }

        OrderInfo OrderInfo = items.get(position);
        verticalOrdersMapView.setData(OrderInfo);
        // The position is stored on the view so that its click callbacks can report which row was
        // clicked.
        verticalOrdersMapView.setPosition(position);
        // A listener is only assigned when it is non-null, so a recycled view keeps whatever
        // listener it had before instead of being cleared.
        if (bottomRightClickListener != null) {
            verticalOrdersMapView.setOnTopBottomRightClickListener(bottomRightClickListener);
        }
        if (horizontalPhotoClickListener != null) {
            verticalOrdersMapView.setOnHorizontalPhotoClickListener(horizontalPhotoClickListener);
        }
        return verticalOrdersMapView;
    }

    public void setBottomRightClickListener(OnViewRectListener bottomRightClickListener) {
        this.bottomRightClickListener = bottomRightClickListener;
    }

    public void setHorizontalPhotoClickListener(
            OnPermissionListener horizontalPhotoClickListener) {
        this.horizontalPhotoClickListener = horizontalPhotoClickListener;
    }
}
