/*
 * Binds one OrderItemInfo into an inflated order-row layout: goods image, title, discounted price,
 * back cash, referrer avatar and name, and a NumberOrderView stepper. Each of the three data
 * setters copies the item's fields into the child views through the single-value setters and keeps
 * the item for later reads. Stepper taps go out through the callback set by the one-argument
 * setOnNumberGetDataClickListener. Referrer taps go through the OnUserSelectListener, which
 * receives the bound item's user. Both callbacks are read when the event fires, so they can be set
 * before or after binding.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.msebera.android.httpclient.util.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.listener.OnViewDragListener;
import calnelia.com.yidian.listener.OnViewScrollListener;
import calnelia.com.yidian.listener.OnUserSelectListener;
import calnelia.com.yidian.util.MoneyMath;
import calnelia.com.yidian.util.ImageUtils;

/**
 * Order line item view: goods picture, title, discount price, back cash, quantity and referrer.
 * Quantity steps from numberView are forwarded to an OnViewScrollListener.
 */
public class GoodsOrderPicInfoItem extends LinearLayout implements View.OnClickListener {
    private Context context;
    private TextView titleView;
    private TextView originalPriceLabel;
    private TextView originalPrice;
    private TextView rebateLabel;
    private TextView rebateMoney;
    private TextView referrerLabel;
    private TextView referrerName;
    private NumberOrderView numberView;
    private SimpleDraweeView goodsImg;
    private SimpleDraweeView referrerImg;
    private LinearLayout referrerLayout;
    /**
     * Receives quantity steps; while it is null, stepper taps are dropped.
     */
    private OnViewScrollListener numberListener;
    private OnUserSelectListener itemClickListener;
    /**
     * The last item bound by a data setter with a non-null argument; null until then, and read by
     * onClick and getOrderItemInfo.
     */
    private OrderItemInfo itemInfo;
    private LinearLayout bodyLayout;
    private String title;
    private String discountPrice;

    public GoodsOrderPicInfoItem(Context context) {
        this(context, null);
    }

    public GoodsOrderPicInfoItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodsOrderPicInfoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        // Inflating with this as root attaches the layout's views to this LinearLayout, so every
        // findViewById below must run after this line.
        LayoutInflater.from(this.context).inflate(R.layout.wg_goods_order_detail_info, this);
        bodyLayout = (LinearLayout) findViewById(R.id.wg_goods_order_detail_info_body);
        goodsImg = (SimpleDraweeView) findViewById(R.id.goods_order_detail_left_info_img);
        referrerImg = (SimpleDraweeView) findViewById(R.id.goods_referrer_img);
        titleView = (TextView) findViewById(R.id.goods_order_detail_info_title);
        rebateLabel = (TextView) findViewById(R.id.goods_order_detail_info_rebateLable);
        rebateMoney = (TextView) findViewById(R.id.goods_order_detail_info_rebate_money);
        originalPriceLabel = (TextView) findViewById(R.id.goods_order_detail_info_original_price_Lable);
        originalPrice = (TextView) findViewById(R.id.goods_order_detail_info_original_price);
        referrerLabel = (TextView) findViewById(R.id.goods_order_referrer);
        referrerName = (TextView) findViewById(R.id.goods_order_referrer_name);
        numberView = (NumberOrderView) findViewById(R.id.goods_order_detail_info_number);
        referrerLayout = (LinearLayout) findViewById(R.id.goods_referrer_body);
        // Only the referrer layout uses this class as its click listener; onClick compares the
        // tapped view against it.
        referrerLayout.setOnClickListener(this);
        // The internal stepper listener is installed once. It reads numberListener at event time, so
        // a callback set later still receives events.
        setOnNumberGetDataClickListener();
    }

    /**
     * Reads back from the TextView rather than the title field, so it returns whatever text the
     * view currently shows.
     */
    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    public void setGoodsImg(String url) {
        // The image is loaded only when TextUtils.isEmpty(url) returns false; otherwise the view keeps whatever
        // it showed before.
        if(!TextUtils.isEmpty(url))
       { ImageUtils.loadImage(goodsImg, url);}
    }

    public void setReferrerImg(String url) {
        // Same guard as setGoodsImg, applied to the referrer avatar.
        if(!TextUtils.isEmpty(url))
        {ImageUtils.loadImage(referrerImg, url);}
    }

    /**
     * The back-cash amount goes into the originalPrice TextView with a ￥ prefix, so "3.50" is
     * shown as "￥3.50"; the string itself is not reformatted.
     */
    public void setBackCash(String backCash) {
        originalPrice.setText("￥" + backCash);
    }


    /**
     * Shown in the rebateMoney view with the same ￥ prefix; the raw string is also kept in
     * discountPrice.
     */
    public void setDiscountPrice(String price) {
        this.discountPrice = price;
        rebateMoney.setText("￥" + price);
    }

    /**
     * Only the quantity changes; the stepper's position stays as the last data setter left it.
     */
    public void setOrderNumber(int number) {
        numberView.setNumber(number);
    }

    /**
     * Only true changes anything, and it hides the referrer row with GONE; false leaves the row's
     * visibility as it is.
     */
    public void setShowReferrer(boolean show) {
        if (show) {
            referrerLayout.setVisibility(View.GONE);
        }
    }

    public void setReferrerName(String name) {
        referrerName.setText(name);
    }

    /**
     * Connects the stepper to numberListener and passes the stepper's reported position as both of
     * the last two arguments of the increase and decrease callbacks.
     */
    public void setOnNumberGetDataClickListener() {
        numberView.setOnNumberClickListener(new OnViewDragListener() {
            @Override
            public void onMinusClick(View v, int position) {
                if (numberListener != null) {
                    numberListener.onNumberDecreased(numberView, position, position);
                }
            }

            @Override
            public void onPlusClick(View v, int position) {
                if (numberListener != null) {
                    numberListener.onNumberIncreased(numberView, position, position);
                }
            }
        });
    }

    public void setMerchantItemData(OrderItemInfo itemInfo) {
        // A null item is ignored, so the views and itemInfo keep the previous binding.
        if (itemInfo != null) {
            this.itemInfo=itemInfo;
            // This calls ImageUtils directly, so it skips the TextUtils.isEmpty check that setGoodsImg applies.
            ImageUtils.loadImage(goodsImg, itemInfo.getItemImg());
            // getUser() must be non-null here, because its avatar and nickname are read directly.
            setReferrerImg(itemInfo.getUser().getHeadImg());
            setTitle(itemInfo.getItemName());
            setReferrerName(itemInfo.getUser().getNickName());
            // Discount price: original price times discount; back cash also applies goBack.
            setDiscountPrice(MoneyMath.moneyRateStrProduct(itemInfo.getOriginalPrice(), itemInfo.getDiscount()));
            // Unlike the discount price, the three inputs are cast to long before formatting, so
            // any fractional part they carry is dropped.
            setBackCash(MoneyMath.formatScaledProduct((long) itemInfo.getOriginalPrice(),(long) itemInfo.getDiscount(),(long) itemInfo.getGoBack()));
            // Position is set before the quantity so that the stepper callbacks carry this item's
            // position.
            numberView.setPosition(itemInfo.getPosition());
            numberView.setNumber(itemInfo.getItemNum());
        }
    }

    /**
     * Same binding as setMerchantItemData but without the referrer avatar and name, so getUser()
     * may be null here and those views keep their earlier content.
     */
    public void setShareMerchantItemData(OrderItemInfo itemInfo) {
        if (itemInfo != null) {
            this.itemInfo=itemInfo;
            ImageUtils.loadImage(goodsImg, itemInfo.getItemImg());
            setTitle(itemInfo.getItemName());
            setDiscountPrice(MoneyMath.moneyRateStrProduct(itemInfo.getOriginalPrice(), itemInfo.getDiscount()));
            setBackCash(MoneyMath.formatScaledProduct((long) itemInfo.getOriginalPrice(),(long) itemInfo.getDiscount(),(long) itemInfo.getGoBack()));
            numberView.setPosition(itemInfo.getPosition());
            numberView.setNumber(itemInfo.getItemNum());
        }
    }

    /**
     * Binds exactly the same fields, in the same order, as setMerchantItemData, and likewise needs
     * a non-null getUser().
     */
    public void setConfirmOrderData(OrderItemInfo itemInfo) {
        if (itemInfo != null) {
            this.itemInfo=itemInfo;
            ImageUtils.loadImage(goodsImg, itemInfo.getItemImg());
            setReferrerImg(itemInfo.getUser().getHeadImg());
            setTitle(itemInfo.getItemName());
            setReferrerName(itemInfo.getUser().getNickName());
            setDiscountPrice(MoneyMath.moneyRateStrProduct(itemInfo.getOriginalPrice(), itemInfo.getDiscount()));
            setBackCash(MoneyMath.formatScaledProduct((long) itemInfo.getOriginalPrice(),(long) itemInfo.getDiscount(),(long) itemInfo.getGoBack()));
            numberView.setPosition(itemInfo.getPosition());
            numberView.setNumber(itemInfo.getItemNum());
        }
    }

    @Override
    public void onClick(View v) {
        // Needs itemInfo bound first, since the callback receives itemInfo.getUser().
        if (v == referrerLayout && itemClickListener != null) {
            itemClickListener.onReferrerClick(v,itemInfo.getUser());
        }
    }
    /**
     * Returns null until a data setter has run with a non-null item.
     */
    public OrderItemInfo getOrderItemInfo() {
        return itemInfo;
    }


    /**
     * Replaces any earlier callback; passing null makes stepper taps do nothing.
     */
    public void setOnNumberGetDataClickListener(OnViewScrollListener listener) {
        this.numberListener = listener;
    }
    /**
     * Replaces any earlier referrer-tap callback; with null, referrer taps are ignored.
     */
    public void setOnGoodsOrderPicInfoItemClickListener(OnUserSelectListener listener){
        this.itemClickListener = listener;
    }
}
