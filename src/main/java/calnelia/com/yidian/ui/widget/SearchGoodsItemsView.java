/*
 * Shows one merchant as a header row above a non-scrolling list of that merchant's goods, fed by
 * SearchGoodsItemAdapter. setData reads this view's untyped tag as an Integer parent position,
 * both for the adapter and for header taps, so the caller must set that tag before setData. The
 * gesture listener is handed to the adapter during setData, so it must be registered first.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.SearchGoodsItemAdapter;
import calnelia.com.yidian.bean.MerchantInfo;
import calnelia.com.yidian.listener.OnViewGestureListener;

public class SearchGoodsItemsView extends LinearLayout {
    private Context context;
    private MerchantItemView homeItem;
    private NoVerScrollListView listView;
    /**
     * Captured by the adapter only when setData runs; setting it later reaches header taps but not
     * the goods rows.
     */
    private OnViewGestureListener listener;

    public SearchGoodsItemsView(Context context) {
        this(context, null);
    }

    public SearchGoodsItemsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchGoodsItemsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_search_goods_items_view, this);
        listView = (NoVerScrollListView)findViewById(R.id.wg_search_goods_listview);
        listView.setDivider(null);
        homeItem = (MerchantItemView)findViewById(R.id.wg_search_goods_home);
    }

    /**
     * 商家，商品名称，商品信息
     */
    public void setData(MerchantInfo merchantInfo) {
        // Nothing is bound when the header view is missing from the layout.
        if (merchantInfo != null && homeItem != null) {
            homeItem.setLineStatus("both_long");
            homeItem.setvImgLeft(merchantInfo.getMerchantImg());
            homeItem.setTitle(merchantInfo.getMerchantName());
            homeItem.setIsShowRightImg(true);
            merchantInfo.getAccount();
            homeItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The tag is unboxed at tap time, so it must still hold an Integer then.
                        listener.onMerchantClick(SearchGoodsItemsView.this, (int)getTag());
                    }
                }
            });

            SearchGoodsItemAdapter adapter = new SearchGoodsItemAdapter(merchantInfo.getItems(), context);
            adapter.setSearchGoodsItemClickListener(listener);
            // Throws if the untyped tag is null or not an Integer.
            adapter.setParentPosition((int)getTag());
            listView.setAdapter(adapter);
        }
    }

    public void setOnSearchGoodsItemClickListener(OnViewGestureListener listener) {
        this.listener = listener;
    }

    public void setPosition(int position) {
        // Writes the tag_position key, which is a different slot from the untyped tag that setData
        // and header taps read.
        setTag(R.id.tag_position, position);
    }
}
