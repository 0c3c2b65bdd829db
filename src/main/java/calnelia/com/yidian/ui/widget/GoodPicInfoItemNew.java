/*
 * Inflates good_pic_info_item_new into this LinearLayout. setSelectedGoodsItemData fills it from
 * an OrderItemInfo, showing the original price divided by 100 at one decimal and the item count
 * prefixed by x.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.listener.OnViewMeasureListener;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.MoneyMath;

/**
 * Goods row inside a SelectedGoodsItem: picture, name, price and count. A tap reports the row's
 * position and its merchant's position through onItemClick.
 */
public class GoodPicInfoItemNew extends LinearLayout implements View.OnClickListener {
    private SimpleDraweeView goodsImg;
    private TextView titleView;
    private TextView priceView;
    private TextView numberView;
    /**
     * Both positions are plain fields that the owner sets before a tap; if never set, they are 0.
     */
    private int position;
    private int parentPosition;
    private OnViewMeasureListener listener;

    public GoodPicInfoItemNew(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.good_pic_info_item_new, this);
        goodsImg = (SimpleDraweeView) findViewById(R.id.good_pic_info_item_new_img);
        titleView = (TextView) findViewById(R.id.good_pic_info_item_new_title);
        priceView = (TextView) findViewById(R.id.good_pic_info_item_new_price);
        numberView = (TextView) findViewById(R.id.good_pic_info_item_new_number);
        // The row itself is the click target, so a tap on it reaches onClick below.
        setOnClickListener(this);
    }

    public void setSelectedGoodsItemData(OrderItemInfo info) {
        ImageUtils.loadImage(goodsImg, info.getItemImg());
        titleView.setText(info.getItemName());
        priceView.setText("￥" + MoneyMath.formatOneDecimal(info.getOriginalPrice() / 100.0));
        numberView.setText("x" + info.getItemNum());
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }

    public void setOnSelectedGoodsItemListener(OnViewMeasureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener a tap does nothing; the row's own position is passed before its
        // merchant's position.
        if (listener != null) {
            listener.onItemClick(this, position, parentPosition);
        }
    }
}
