/*
 * Inflates a goods-info row with a title, discount text, two price texts, a validity label and
 * value, and four divider lines, then fills them from up to six XML attributes. Each public setter
 * stores its value in a field and writes it to one view. Validity has two display modes:
 * setmValidity shows the label and value, setShowHasExpired hides the label and shows only the
 * given text, and whichever runs last decides the row.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;

public class GoodInfoItem extends LinearLayout implements View.OnClickListener {

    private Context context;

    private TextView titleView, rightSubtitleView, rebateMoneyView, originalPriceView, validityPeriodView, validityLabelView;
    private View line1, line2, line3, line4;

    private String shopTitle;
    private String discount;
    private String discountPrice;
    private String cashReturn;
    private String validity;


    /**
     * Kept when the XML omits the status, so init's call to setmLineStatus hides all four lines
     * rather than switching on null.
     */
    private String lineStatus = "both_hide";//默认上下边线不显示


    public GoodInfoItem(Context context) {
        this(context, null);
    }

    public GoodInfoItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodInfoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_goodinfo_item, this);

        // Views are looked up before attributes are applied because every setter called at the end
        // of init writes to them.
        titleView = (TextView) findViewById(R.id.goodInfoItem_title);
        rightSubtitleView = (TextView) findViewById(R.id.goodInfoItem_right_subtitle);
        rebateMoneyView = (TextView) findViewById(R.id.goodInfoItem_rebate_money);
        originalPriceView = (TextView) findViewById(R.id.goodInfoItem_original_price);
        validityPeriodView = (TextView) findViewById(R.id.goodInfoItem_validity_period);

        validityLabelView = (TextView) findViewById(R.id.validity_period_lable);

        line1 = findViewById(R.id.goodInfoItem_line1);
        line2 = findViewById(R.id.goodInfoItem_line2);
        line3 = findViewById(R.id.goodInfoItem_line3);
        line4 = findViewById(R.id.goodInfoItem_line4);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GoodInfoItem);
        int index = typedArray.getIndexCount();
        // getIndex gives positions in the GoodInfoItem styleable array, so 0 to 5 follow its
        // declared order: line status, title, discount, discount price, cash return, validity.
        for (int i = 0; i < index; i++) {
            int j = typedArray.getIndex(i);
            if (j == 0) {
                lineStatus = typedArray.getString(j);
            } else if (j == 1) {
                shopTitle = typedArray.getString(j);
            } else if (j == 2) {
                discount = typedArray.getString(j);
            } else if (j == 3) {
                discountPrice = typedArray.getString(j);
            } else if (j == 4) {
                cashReturn = typedArray.getString(j);

            } else if (j == 5) {
                validity = typedArray.getString(j);
            }
        }
        typedArray.recycle();


        // Each setter runs even for absent attributes, so missing text attributes leave their
        // views with empty text and the validity label is always made visible.
        setmLineStatus(lineStatus);

        setmShopTitle(shopTitle);

        setDiscount(discount);
        setDiscountPrice(discountPrice);
        setCashReturn(cashReturn);

        setmValidity(validity);
    }

    public void setmShopTitle(String shopTitle) {
        this.shopTitle = shopTitle;
        titleView.setText(shopTitle);
    }

    /**
     * lineStatus must not be null, since switching on a null String throws NullPointerException.
     * Named cases only make lines visible and never hide the others, so a second call can leave
     * lines from the first one shown; both_hide and any unrecognised value hide all four.
     */
    public void setmLineStatus(String lineStatus) {
        this.lineStatus = lineStatus;
        switch (lineStatus) {
            case "top_long_show":
                line1.setVisibility(VISIBLE);
                break;
            case "top_short_show":
                line2.setVisibility(VISIBLE);
                break;
            case "buttom_long_show":
                line3.setVisibility(VISIBLE);
                break;
            case "buttom_short_show":
                line4.setVisibility(VISIBLE);
                break;
            case "top_bottom_long_show":
                line1.setVisibility(VISIBLE);
                line3.setVisibility(VISIBLE);
                break;
            case "top_bottom_short_hide":
                line2.setVisibility(VISIBLE);
                line4.setVisibility(VISIBLE);
                break;
            case "both_hide":
            default:
                line1.setVisibility(GONE);
                line2.setVisibility(GONE);
                line3.setVisibility(GONE);
                line4.setVisibility(GONE);
                break;

        }
    }

    /**
     * The view mapping is not one-to-one by name: the discount price goes to the rebate-money
     * view, and below, the cash return goes to the original-price view.
     */
    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
        rebateMoneyView.setText(discountPrice);
    }

    public void setCashReturn(String cashReturn) {
        this.cashReturn = cashReturn;
        originalPriceView.setText(cashReturn);
    }

    public void setDiscount(String discount) {
        this.discount = discount;
        rightSubtitleView.setText(discount);
    }

    /**
     * Makes the label visible again, undoing the hidden label left by setShowHasExpired.
     */
    public void setmValidity(String validity) {
        this.validity = validity;
        validityLabelView.setVisibility(VISIBLE);
        validityPeriodView.setVisibility(VISIBLE);
        validityPeriodView.setText(validity);
    }


    /**
     * Reuses the validity value view for the given text and hides its label; the validity field
     * keeps its previous value, so a later setmValidity call restores the normal mode.
     */
    public void setShowHasExpired(String text) {
        validityLabelView.setVisibility(GONE);
        validityPeriodView.setVisibility(VISIBLE);
        validityPeriodView.setText(text);
    }

    @Override
    public void onClick(View v) {

    }

}
