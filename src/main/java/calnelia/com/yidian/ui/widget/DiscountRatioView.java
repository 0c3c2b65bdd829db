/*
 * Renders one discount group as a header plus an embedded list of order items. setData picks one
 * of two header layouts from the merchant flag: the merchant layout gets an image, a name and a
 * formatted discount, and the other gets discount and ratio values. It then hands the goods list
 * to setNoVerScrollListView, which builds a fresh SwipeOrderItemAdapter and gives it the current
 * position and both listeners. So setPosition and the two listener setters must run before setData
 * for the adapter to receive them.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.adapter.SwipeOrderItemAdapter;
import calnelia.com.yidian.bean.DiscountItemInfo;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.listener.OnOrderItemListener;
import calnelia.com.yidian.listener.OnViewScrollListener;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.MoneyMath;

import java.util.List;

public class DiscountRatioView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private TextView discountValueView;
    private TextView ratioValueView;
    private NoVerScrollListView listView;
    private LinearLayout bigBodyLayout;
    private LinearLayout bodyLayout;
    private SimpleDraweeView leftImageView;
    private TextView titleView;
    private TextView subtitleView;
    /**
     * Handed to each new adapter as its remove listener; reassigning it later does not reach an
     * adapter already built.
     */
    private OnOrderItemListener swipeDeleteListener;
    private OnViewScrollListener numberGetDataListener;
    /**
     * Row position of this group in its parent list, passed to each adapter built afterwards;
     * stays 0 until setPosition is called.
     */
    private int position;

    public DiscountRatioView(Context context) {
        this(context, null);
    }

    public DiscountRatioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscountRatioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_discount_ratio_view, this);
        discountValueView = (TextView) findViewById(R.id.wg_discount_ratio_discount_value);
        ratioValueView = (TextView) findViewById(R.id.wg_discount_ratio_ratio_value);
        listView = (NoVerScrollListView) findViewById(R.id.wg_discount_ratio_list);
        leftImageView = (SimpleDraweeView) findViewById(R.id.wg_discount_ratio_left_img);
        titleView = (TextView) findViewById(R.id.wg_discount_ratio_title);
        subtitleView = (TextView) findViewById(R.id.wg_discount_ratio_subtitle);
        bodyLayout = (LinearLayout) findViewById(R.id.wg_discount_ratio_body);
        bigBodyLayout = (LinearLayout) findViewById(R.id.wg_discount_ratio_big_body);

        // A null divider means the item rows are drawn with no separator lines between them.
        listView.setDivider(null);
    }

    public void setNoVerScrollListView(List<OrderItem> dataList, boolean idFromMerchant) {
        // A null list leaves whatever adapter was set before in place, so the earlier items stay
        // visible.
        if (dataList != null) {
            // A new adapter replaces the old one on every call, taking the listener and position
            // values as they are at this moment.
            SwipeOrderItemAdapter ad = new SwipeOrderItemAdapter(context, dataList, idFromMerchant);
            ad.setPositionParam(position);  //记录点击位置
            ad.setNumberClickListener(numberGetDataListener);
            ad.setRemoveListener(swipeDeleteListener);
            listView.setAdapter(ad);
        }
    }

    public void setDiscountValue(String discountValue) {
        discountValueView.setText(discountValue);
    }

    public void setRatioValue(String ratioValue) {
        ratioValueView.setText(ratioValue);
    }

    public void setData(DiscountItemInfo discountItemInfo, boolean idFromMerchant) {
        // A null info object is ignored, so both header layouts and the list keep their previous
        // state.
        if (discountItemInfo != null) {
            if (idFromMerchant) {
                ImageUtils.loadImage(leftImageView, discountItemInfo.getMerchantImg());
                titleView.setText(discountItemInfo.getMerchantName());
                subtitleView.setText(MoneyMath.formatScaledByTen(discountItemInfo.getDiscountValue()));
                // Exactly one of the two body layouts is visible after either branch, since each
                // branch shows one and hides the other.
                bodyLayout.setVisibility(VISIBLE);
                bigBodyLayout.setVisibility(GONE);
            } else {
                setDiscountValue(MoneyMath.formatScaledByTen(discountItemInfo.getDiscountValue()));
                setRatioValue(MoneyMath.moneyToStrScaleHundred(discountItemInfo.getRatioValue()));
                bigBodyLayout.setVisibility(VISIBLE);
                bodyLayout.setVisibility(GONE);
            }
            // Runs for both branches, so the merchant flag also reaches the adapter.
            setNoVerScrollListView(discountItemInfo.getGoodsList(), idFromMerchant);
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public NoVerScrollListView getNoVerScrollListView() {
        return this.listView;
    }

    @Override
    public void onClick(View view) {

    }

    public void setOnNumberGetDataClickListener(OnViewScrollListener numberGetDataListener) {
        this.numberGetDataListener = numberGetDataListener;
    }

    public void setOnSwipeLayoutDeleteClickListener(OnOrderItemListener swipeDeleteListener) {
        this.swipeDeleteListener = swipeDeleteListener;
    }
}
