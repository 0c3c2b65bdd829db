/*
 * Lists the goods of one merchant, with each row built around a GoodPicInfoItem. By default the
 * item sits inside a SwipeLayout whose delete action is handled here. With isFirstSimpleLayout
 * set, the item view is returned alone. The swipe state of open and closed rows is held by
 * mItemManger, and every SwipeItemMangerInterface method passes straight to it. Each good row
 * copies its merchant's name and image, and carries its own index and the merchant's
 * parentPosition in tags, so listeners can find it in the outer and inner lists. A delete tells
 * the delete listener, closes all rows and adds a copy of the good to the app-wide removed list.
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
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.listener.OnViewPositionListener;
import calnelia.com.yidian.listener.OnViewPositionPairListener;
import calnelia.com.yidian.listener.OnViewRangeListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.GoodPicInfoItem;

/**
 * Goods of one merchant. Each row is either a swipe-to-delete layout wrapping a GoodPicInfoItem
 * or, when isFirstSimpleLayout is true, the bare GoodPicInfoItem.
 */
public class OrderItemAdapter2 extends BaseAdapter implements com.daimajia.swipe.interfaces.SwipeAdapterInterface, com.daimajia.swipe.interfaces.SwipeItemMangerInterface {
    private OnViewPositionPairListener checkBoxListener;
    private OnViewRangeListener bodyClickListener;
    private OnViewPositionListener deleteClickListener;
    //objects
    private com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl mItemManger = new com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl(this);
    /**
     * swipeLayout, mGoodPicInfoItem and delete hold the views of the row being bound. They are
     * reassigned in getView, so they are valid only for that call.
     */
    private SwipeLayout swipeLayout;
    private GoodPicInfoItem mGoodPicInfoItem;
    private TextView delete;

    /**
     * Index of this merchant in the outer list. The delete handler reads it when the click
     * happens, not at bind time.
     */
    private int parentPosition;
    private boolean checkBoxLeft = true;
    private boolean isFirstSimpleLayout = false;
    private boolean isSwipeEnable = true;

    private Context context;
    MerchantData merchantData = new MerchantData();

    public void setMerchantData(MerchantData merchantData) {
        this.merchantData = merchantData;
    }

    public OrderItemAdapter2(Context context, MerchantData merchantData, boolean isFirstSimpleLayout) {
        this.context = context;
        this.merchantData = merchantData;
        this.isFirstSimpleLayout = isFirstSimpleLayout;
    }

    @Override
    public int getCount() {
        // Row count is the merchant's goods count, so merchantData must have a non-null goods
        // list.
        return merchantData.getGoodList().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            //first time
            swipeLayout = (SwipeLayout) LayoutInflater.from(context).inflate(R.layout.wg_order_item_adapter_listview, null);
            delete = (TextView) swipeLayout.findViewById(R.id.order_item_adapter_list_view_delete);
            mGoodPicInfoItem = new GoodPicInfoItem(context);
            if (!isFirstSimpleLayout) {
                swipeLayout.addView(mGoodPicInfoItem);
                swipeLayout.setTag(R.id.tag_good_item, mGoodPicInfoItem);
                swipeLayout.setTag(R.id.tag_user_right, delete);
                // Registers the new layout with the manager under its position, so open and close
                // state follows the row.
                mItemManger.initialize(swipeLayout, position);
            }
        } else {
            // On the simple reuse path, only the item view is reassigned. swipeLayout and delete
            // keep the views they were last given.
            if (isFirstSimpleLayout) {
                mGoodPicInfoItem = (GoodPicInfoItem) convertView;
            } else {
                swipeLayout = (SwipeLayout) convertView;
                mGoodPicInfoItem = (GoodPicInfoItem) swipeLayout.getTag(R.id.tag_good_item);
                delete = (TextView) swipeLayout.getTag(R.id.tag_user_right);
                // Rebinds the recycled layout to its new position in the manager, so an open or
                // closed state does not follow the old row.
                mItemManger.updateConvertView(swipeLayout, position);
            }
        }

        if (!isFirstSimpleLayout)
            swipeLayout.getSurfaceView().setTag(position);
        swipeLayout.setSwipeEnabled(isSwipeEnable);

        final OrderItemInfo orderItem = merchantData.getGoodList().get(position);
        // The good gets its merchant's name and image here, so the row and any later delete record
        // carry them.
        orderItem.setMerchantName(merchantData.getMerchantName());
        orderItem.setMerchantImg(merchantData.getMerchantImg());

        // Marks the first and last rows. For example, with 3 goods, position 0 gets first = true
        // and position 2 gets last = true.
        mGoodPicInfoItem.setPaddingStyle(false, position == 0, position == merchantData.getGoodList().size() - 1);
        mGoodPicInfoItem.setShopItemDate(orderItem);
        mGoodPicInfoItem.setvCheckBox_left(true);

        // Self and parent positions let the checkbox and body listeners find this good. For
        // example, with self 1 and parent 3, it is the second good of the fourth merchant.
        mGoodPicInfoItem.setTag(R.id.tag_self_position, position);
        mGoodPicInfoItem.setTag(R.id.tag_parent_position, parentPosition);
        mGoodPicInfoItem.setvCheckBox_left(checkBoxLeft);
        mGoodPicInfoItem.setOnGoodDetailListCheckBoxListener(checkBoxListener);
        mGoodPicInfoItem.setOnGoodDetailBodyClickListener(bodyClickListener);

        // position is captured when the row is bound. parentPosition is read from the field when
        // the click happens.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteClickListener != null) {
                    deleteClickListener.onGoodDeleteClick(v, position, parentPosition);
                    // Swiped rows are closed right after the listener returns.
                    closeAllItems();
                    // 存储已经删除的数据: the store holds OrderItem, so the fields its readers use are copied.
                    OrderItem removed = new OrderItem();
                    removed.setId(orderItem.getId());
                    removed.setGoodsOriginal(orderItem.getOriginalPrice());
                    removed.setDiscountValue(orderItem.getDiscount());
                    removed.setRatioValue(orderItem.getGoBack());
                    removed.setMerchantName(orderItem.getMerchantName());
                    removed.setMerchantImg(orderItem.getMerchantImg());
                    removed.setPosition(position);
                    removed.setParentPosition(parentPosition);
                    AppContext.getInstance().getRemovedOrderItems().add(removed);
                }
            }
        });
        // Simple mode returns the bare item, and swipe mode returns the layout that wraps it.
        return (isFirstSimpleLayout == true) ? mGoodPicInfoItem : swipeLayout;
    }

    public void setCheckBoxListener(OnViewPositionPairListener checkBoxListener) {
        this.checkBoxListener = checkBoxListener;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }

    public void setCheckBoxLeft(boolean checkBoxLeft) {
        this.checkBoxLeft = checkBoxLeft;
    }

    public void setBodyClickListener(OnViewRangeListener bodyClickListener) {
        this.bodyClickListener = bodyClickListener;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Id of the SwipeLayout inside each row, which mItemManger looks up.
        return R.id.wg_order_item_adapter_list_view_swipe;
    }

    public void closeAllItems() {
        mItemManger.closeAllItems();
    }

    public void setSwipeEnabled(boolean isSwipeEnable) {
        this.isSwipeEnable = isSwipeEnable;
    }

    public void setDeleteClickListener(OnViewPositionListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public void openItem(int position) {
        mItemManger.openItem(position);
    }

    @Override
    public void closeItem(int position) {
        mItemManger.closeItem(position);
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        mItemManger.closeAllExcept(layout);
    }

    @Override
    public java.util.List<Integer> getOpenItems() {
        return mItemManger.getOpenItems();
    }

    @Override
    public java.util.List<SwipeLayout> getOpenLayouts() {
        return mItemManger.getOpenLayouts();
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mItemManger.removeShownLayouts(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return mItemManger.isOpen(position);
    }

    @Override
    public com.daimajia.swipe.util.Attributes.Mode getMode() {
        return mItemManger.getMode();
    }

    @Override
    public void setMode(com.daimajia.swipe.util.Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }
}
