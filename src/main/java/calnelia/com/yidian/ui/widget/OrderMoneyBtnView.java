/*
 * Shows an order's price summary on two text lines, with an action button on the right. setStatus
 * stores the order status, the after-sale status and the list position. setRightTitle styles the
 * button from the stored status, and a tap on the button reports all three values to an
 * OnViewRectListener. Two styleable attributes decide at inflation whether the button and the
 * divider line appear.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.OrderInfo;
import calnelia.com.yidian.bean.en.OrderStatus;
import calnelia.com.yidian.listener.OnViewRectListener;
import calnelia.com.yidian.util.MoneyMath;

public class OrderMoneyBtnView extends LinearLayout implements View.OnClickListener{
    private TextView topText;
    private TextView bottomText;
    private TextView topLabel;
    private TextView bottomLabel;
    private TextView rightButton;
    private View lineView;

    private boolean showRightButton = false;
    private boolean showLine = false;
    private Context context;

    private OnViewRectListener clickListener;
    private int position;
    /**
     * status starts at 0 until setStatus is called, and both the button style and the click
     * callback use it.
     */
    private int status;
    private int afterStatus;


    public OrderMoneyBtnView(Context context) {
        this(context, null);
    }

    public OrderMoneyBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrderMoneyBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_top_bottom_right, this);
        this.topText = (TextView) findViewById(R.id.top_bottom_right_top);
        this.bottomText = (TextView) findViewById(R.id.top_bottom_right_bottom);
        this.rightButton = (TextView) findViewById(R.id.top_bottom_right_right);
        this.lineView = findViewById(R.id.top_bottom_right_line1);
        this.topLabel = (TextView) findViewById(R.id.top_bottom_right_top_lable);
        this.bottomLabel = (TextView) findViewById(R.id.top_bottom_right_bottom_lable);

        // Only the attributes actually present in the XML are visited. Each index points into the
        // OrderMoneyBtnView styleable array: index 0 sets showRightButton, index 1 sets showLine,
        // and any other index is ignored.
        TypedArray typedArray = this.context.obtainStyledAttributes(attrs, R.styleable.OrderMoneyBtnView);
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == 0) {
                this.showRightButton = typedArray.getBoolean(attr, false);
            } else if (attr == 1) {
                this.showLine = typedArray.getBoolean(attr, false);
            }
        }
        // The TypedArray is recycled before the values read from it are applied to the views.
        typedArray.recycle();
        setIsShowRightButton(showRightButton);
        setIsShowLine(showLine);
        this.rightButton.setOnClickListener(this);
    }

    public void setIsShowLine(boolean isShowLine) {
        if (isShowLine) {
            lineView.setVisibility(View.VISIBLE);
        }
    }

    public void setIsShowRightButton(boolean isShowRightButton) {
        rightButton.setVisibility(isShowRightButton ? View.VISIBLE : View.GONE);
    }

    public void setTopTitle(String top) {
        // A null or empty string leaves the previous top text in place, unlike setBottomTitle,
        // which always overwrites its text.
        if (!TextUtils.isEmpty(top)) {
            topText.setText(top);
        }
    }

    public void setBottomTitle(String bottom) {
        bottomText.setText(bottom);
    }

    /**
     * The style depends on the stored status, so setStatus has to be called before this for the
     * button to match the current order.
     */
    public void setRightTitle(String right) {
        rightButton.setText(right);
        setRightTitleBackground();

    }

    public void setRightTitleBackground() {
        int paddingV = getResources().getDimensionPixelOffset(R.dimen.space_16);
        int paddingH = getResources().getDimensionPixelOffset(R.dimen.space_24);

        // An order waiting for payment gets the blue-text button; every other status gets the
        // black bordered one. Both branches use the same padding.
        if (status == OrderStatus.TO_BE_PAY.getValue()) {
            rightButton.setBackgroundResource(R.drawable.selector_btn_login_black);
            rightButton.setTextColor(getResources().getColor(R.color.blue_theme));
            rightButton.setPadding(paddingH, paddingV, paddingH, paddingV);
        } else {
            rightButton.setBackgroundResource(R.drawable.selector_btn_black_border);
            rightButton.setTextColor(getResources().getColor(R.color.black));
            rightButton.setPadding(paddingH, paddingV, paddingH, paddingV);
        }
    }

    public void setDate(OrderInfo orderInfo) {
        if (orderInfo != null) {
            orderInfo.getItems();
            // The top line is "￥" followed by MoneyMath's formatting of total price and discount
            // price; the bottom line is "￥" followed by the go-back price.
            topText.setText("￥" + MoneyMath.formatCentsDifference(orderInfo.getTotalPrice(), orderInfo.getDiscountPrice()));
            bottomText.setText("￥" + MoneyMath.centsValue(orderInfo.getGoBackPrice()));

        }
    }

    /**
     * Switches both amount lines to the dark theme colour and both labels to black54; nothing here
     * switches them back.
     */
    public void setTextColor() {
        topText.setTextColor(getResources().getColor(R.color.new_theme_dark));
        bottomText.setTextColor(getResources().getColor(R.color.new_theme_dark));
        topLabel.setTextColor(getResources().getColor(R.color.black54));
        bottomLabel.setTextColor(getResources().getColor(R.color.black54));
    }

    @Override
    public void onClick(View v) {
        if(v == rightButton){
            notifyRightButtonClicked(v);
        }
    }
    public void setStatus(int status,int afterStatus){
        this.status = status;
        this.afterStatus = afterStatus;
    }
    /**
     * The values passed are the ones stored by setStatus and setPosition, and the tap is dropped
     * when no listener is set.
     */
    private void notifyRightButtonClicked(View v) {
        if(clickListener!= null){
            clickListener.onRightButtonClick(v,status,afterStatus,position);
        }
    }

    public void setOnTopBottomRightClickListener(OnViewRectListener l){
        clickListener = l;
    }


    public void setPosition(int position) {
        this.position = position;
    }
}
