/*
 * Inflates good_pic_info_item into this LinearLayout and binds an order item, either an
 * OrderItemInfo or an OrderItem, to the picture, name, price and rebate through showGoods. Taps on
 * the check box, picture or body and on the quantity control's plus and minus all end in listener
 * calls that carry this row and its two resolved positions. The setData variants show the count
 * label and hide the quantity control; setGoodsOrderInfoAndNumberNew does the reverse. Each
 * listener is optional and is skipped when unset.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.OrderItem;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.listener.OnConsumeListener;
import calnelia.com.yidian.listener.OnViewDragListener;
import calnelia.com.yidian.listener.OnViewScrollListener;
import calnelia.com.yidian.listener.OnViewPositionPairListener;
import calnelia.com.yidian.listener.OnViewRangeListener;
import calnelia.com.yidian.util.ImageUtils;
import calnelia.com.yidian.util.MoneyMath;

/**
 * Goods row: optional check box on the left, picture, name, price and either a count label or a
 * quantity control. Rows report themselves with their own position and their parent's position,
 * read from the tags tag_self_position / tag_parent_position when set, else from setPosition /
 * setPositionParm.
 */
public class GoodPicInfoItem extends LinearLayout implements View.OnClickListener {
    private View bodyLayout;
    private CheckBox checkBoxLeft;
    private SimpleDraweeView goodsImg;
    private TextView titleView;
    private TextView priceView;
    private TextView rebateView;
    private TextView numberCountView;
    private NumberNewView numberNewView;

    /**
     * Set only on the OrderItemInfo setData path and the two methods that call it; the OrderItem
     * overload leaves the previous value in place.
     */
    private OrderItemInfo orderItem;
    /**
     * Fallbacks used when the row has no position tags.
     */
    private int position;
    private int positionParm;

    private OnViewRangeListener bodyClickListener;
    private OnViewPositionPairListener checkBoxListener;
    private OnConsumeListener checkedListener;
    private OnViewScrollListener numberListener;

    public GoodPicInfoItem(Context context) {
        this(context, null);
    }

    public GoodPicInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.good_pic_info_item, this);
        bodyLayout = findViewById(R.id.good_pic_info_item_body);
        checkBoxLeft = (CheckBox) findViewById(R.id.good_pic_info_item_checkbox_left);
        goodsImg = (SimpleDraweeView) findViewById(R.id.good_pic_info_item_img);
        titleView = (TextView) findViewById(R.id.good_pic_info_item_title);
        priceView = (TextView) findViewById(R.id.good_pic_info_item_price);
        rebateView = (TextView) findViewById(R.id.good_pic_info_item_rebate);
        numberCountView = (TextView) findViewById(R.id.good_pic_info_item_number_count);
        numberNewView = (NumberNewView) findViewById(R.id.good_pic_info_item_number_new);
        bodyLayout.setOnClickListener(this);
        goodsImg.setOnClickListener(this);
        checkBoxLeft.setOnClickListener(this);
        // The control's own pos argument is not used; the row's resolved positions are reported
        // instead.
        numberNewView.setOnNumberClickListener(new OnViewDragListener() {
            @Override
            public void onMinusClick(View v, int pos) {
                notifyNumberChanged(false);
            }

            @Override
            public void onPlusClick(View v, int pos) {
                notifyNumberChanged(true);
            }
        });
    }

    // Both go out with (parent, own) position.
    private void notifyNumberChanged(boolean increased) {
        if (numberListener == null) {
            return;
        }
        if (increased) {
            numberListener.onNumberIncreased(this, parentPosition(), selfPosition());
        } else {
            numberListener.onNumberDecreased(this, parentPosition(), selfPosition());
        }
    }

    private int selfPosition() {
        Object tag = getTag(R.id.tag_self_position);
        // A missing or non-Integer tag falls back to the field; for example, a tag of 3 wins over
        // a position of 5, and a null tag returns 5.
        return tag instanceof Integer ? (Integer) tag : position;
    }

    private int parentPosition() {
        Object tag = getTag(R.id.tag_parent_position);
        return tag instanceof Integer ? (Integer) tag : positionParm;
    }

    // goBack is a rate of the discounted price in 1/100000, shown as money as ItemDetailActivity does
    private void showGoods(String img, String name, int price, int discount, int goBack) {
        ImageUtils.loadImage(goodsImg, img);
        titleView.setText(name);
        // Treats the price as hundredths; for example, 1990 becomes 19.9 before it is formatted to
        // one decimal.
        priceView.setText("￥" + MoneyMath.formatOneDecimal(price / 100.0));
        rebateView.setText("￥" + MoneyMath.formatScaledProduct(price, discount, goBack));
    }

    public void setData(OrderItemInfo info) {
        orderItem = info;
        showGoods(info.getItemImg(), info.getItemName(), info.getOriginalPrice(), info.getDiscount(), info.getGoBack());
        setNumberCount(String.valueOf(info.getItemNum()));
        // The quantity control is hidden, so rows set this way show only the count label.
        numberNewView.setVisibility(GONE);
    }

    public void setData(OrderItem item) {
        showGoods(item.getGoodsImg(), item.getGoodsName(), item.getGoodsOriginal(), item.getDiscountValue(), item.getRatioValue());
        setNumberCount(String.valueOf(item.getGoodsNumber()));
        numberNewView.setVisibility(GONE);
    }

    /**
     * Shopping bag row: the check box follows the item's checked flag.
     */
    public void setShopItemDate(OrderItemInfo info) {
        setData(info);
        // Sets only the checked state; the check box's visibility is left as it was, whereas
        // setDataToConsumerGoods also makes it visible.
        checkBoxLeft.setChecked(info.isChecked());
    }

    public void setDataToConsumerGoods(OrderItemInfo info) {
        setData(info);
        checkBoxLeft.setVisibility(VISIBLE);
        checkBoxLeft.setChecked(info.isChecked());
    }

    /**
     * Row with the quantity control set to the item's number; count is the size of the list.
     */
    public void setGoodsOrderInfoAndNumberNew(OrderItem item, int count) {
        showGoods(item.getGoodsImg(), item.getGoodsName(), item.getGoodsOriginal(), item.getDiscountValue(), item.getRatioValue());
        numberCountView.setVisibility(GONE);
        numberNewView.setVisibility(VISIBLE);
        // Uses the position field, not the tags, so the control carries the right index only if
        // setPosition was called first.
        numberNewView.setPosition(position);
        // A stored number of zero or below starts the control at 1.
        numberNewView.setNumber(item.getGoodsNumber() > 0 ? item.getGoodsNumber() : 1);
    }

    public int getNumberNew() {
        // The control's current value, which the user may have changed with plus or minus since it
        // was set.
        return numberNewView.getNumber();
    }

    /**
     * Empty text hides the count label.
     */
    public void setNumberCount(String count) {
        // count must not be null; for example, "3" shows as x3.
        if (count.isEmpty()) {
            numberCountView.setVisibility(GONE);
        } else {
            numberCountView.setText("x" + count);
            numberCountView.setVisibility(VISIBLE);
        }
    }

    /**
     * first and last rows get extra space above and below; compact rows have less padding.
     */
    public void setPaddingStyle(boolean compact, boolean first, boolean last) {
        float density = getResources().getDisplayMetrics().density;
        // For example, at density 2 a compact first row gets 8+8 = 16 px on top and 8 px below,
        // while a normal last row gets 16 px on top and 24 px below.
        int base = (int) ((compact ? 4 : 8) * density);
        int edge = (int) (4 * density);
        // The left and right padding from the layout are kept.
        bodyLayout.setPadding(bodyLayout.getPaddingLeft(), first ? base + edge : base,
                bodyLayout.getPaddingRight(), last ? base + edge : base);
    }

    public void setPosition(int position) {
        this.position = position;
        // Also passes the position to the quantity control.
        numberNewView.setPosition(position);
    }

    public void setPositionParm(int positionParm) {
        this.positionParm = positionParm;
    }

    public CheckBox getvCheckBox_left() {
        return checkBoxLeft;
    }

    public void setvCheckBox_left(boolean visible) {
        checkBoxLeft.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCheckBoxLeft(boolean checked) {
        checkBoxLeft.setChecked(checked);
    }

    public OrderItemInfo getOrderItem() {
        return orderItem;
    }

    public void setOnGoodDetailBodyClickListener(OnViewRangeListener listener) {
        this.bodyClickListener = listener;
    }

    public void setOnGoodDetailListCheckBoxListener(OnViewPositionPairListener listener) {
        this.checkBoxListener = listener;
    }

    public void setOnGoodDetailCheckedListener(OnConsumeListener listener) {
        this.checkedListener = listener;
    }

    public void setOnNumberGetDataClickListener(OnViewScrollListener listener) {
        this.numberListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The check box toggles itself before this listener runs, so isChecked() already returns
        // the new state.
        if (v == checkBoxLeft) {
            if (checkBoxListener != null) {
                // The argument order differs by listener: the pair and range listeners get (self,
                // parent), while the consume and scroll listeners get (parent, self).
                checkBoxListener.onCheckBoxClick(this, selfPosition(), parentPosition());
            }
            if (checkedListener != null) {
                checkedListener.onConsumeToggle(this, checkBoxLeft.isChecked(), parentPosition(), selfPosition());
            }
        } else if (v == goodsImg && bodyClickListener != null) {
            // The picture opens the image browser; the rest of the row opens the goods.
            bodyClickListener.onImgClick(this, selfPosition(), parentPosition());
        } else {
            // Reached for the body, and also for the picture when no body listener is set; in that
            // case a tap on the picture still reaches onGoodsClick.
            if (bodyClickListener != null) {
                bodyClickListener.onBodyClick(this, selfPosition(), parentPosition());
            }
            if (checkedListener != null) {
                checkedListener.onGoodsClick(this, parentPosition(), selfPosition());
            }
        }
    }
}
