/*
 * Shows one merchant's header row and, below it, a non-scrolling list of that merchant's chosen
 * goods through OrderItemSwipeAdapter2. setSelectedGoodsData builds a new adapter each time and
 * copies in the current parent position and OnViewMeasureListener. setParentPosition and
 * setOnSelectedGoodsItemListener therefore need to be called before the data is set, or the
 * adapter gets the old values.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.OrderItemSwipeAdapter2;
import calnelia.com.yidian.bean.MerchantData;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.listener.OnViewMeasureListener;

import java.util.List;

public class SelectedGoodsItem extends LinearLayout implements View.OnClickListener {
    private Context context;
    private MerchantItemView merchantItem;
    private NoVerScrollListView goodsListView;
    private OnViewMeasureListener listener;
    private int parentPosition;
    /**
     * Replaced on every setSelectedGoodsData call.
     */
    private OrderItemSwipeAdapter2 adapter;

    public SelectedGoodsItem(Context context) {
        this(context, null);
    }

    public SelectedGoodsItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectedGoodsItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_selected_goods_item, this);
        merchantItem = (MerchantItemView)findViewById(R.id.selected_goods_item_merchant);
        goodsListView = (NoVerScrollListView)findViewById(R.id.selected_goods_item_listview);
    }

    @Override
    public void onClick(View v) {

    }

    public void setSelectedGoodsData(MerchantData data) {
        if (data != null) {
            merchantItem.setTitle(data.getMerchantName());
            merchantItem.setvImgLeft(data.getMerchantImg());
            List<OrderItemInfo> goodsList = data.getGoodList();
            adapter = new OrderItemSwipeAdapter2(getContext(), goodsList);
            // Copies the current value; a later setParentPosition does not reach this adapter.
            adapter.setParentPosition(parentPosition);
            adapter.setSelectedGoodsListener(listener);
            goodsListView.setAdapter(adapter);
            goodsListView.setDivider(null);
            // Stops the inner list from taking focus.
            goodsListView.setFocusable(false);
        }
    }

    public void setParentPosition(int position) {
        // Affects only adapters created by later setSelectedGoodsData calls.
        parentPosition = position;
    }

    public void setOnSelectedGoodsItemListener(OnViewMeasureListener listener) {
        this.listener = listener;
    }
}
