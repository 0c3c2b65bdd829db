/*
 * Builds a bottom action bar from an inflated layout, configures it once from XML attributes and
 * afterwards through public setters, and sends clicks from its four clickable children to an
 * OnViewAttachListener. initView reads the styled attributes into fields, applies them through the
 * same setters callers use, and only then registers the click handler. Several show-setters act
 * only on true and never hide anything, so visibility set in the layout stays unless callers
 * change the views returned by the getters.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.listener.OnViewAttachListener;

/**
 * Bottom bar with a left area (totals, select-all checkbox) and a right button. Left clicks go to
 * the listener's onViewClick, right clicks to its onRightButtonClick.
 */
public class OperationButton extends LinearLayout implements View.OnClickListener {
    private Context context;
    private TextView totalView;
    private TextView cashBackView;
    private TextView rightButtonView;
    private LinearLayout leftLayout;
    private LinearLayout leftItemLayout;
    private LinearLayout rightLayout;
    private CheckBox allCheckBox;
    private String topTitle, bottomTitle, rightButtonText;//左上角标题，底部标题，右下角按钮标题
    private TextView allTipView;
    private boolean leftTopVisible = false, topBottomVisible = false, leftLayoutVisible = true; //只显示上面，显示top_bottom，是否显示leftLayout
    private boolean leftClickDisabled = false;// 左边是否点击有效
    private boolean leftLayoutGravityLeft = false, leftLayoutGravityCenter = false;//leftLayout对齐方式
    private int leftButtonBackgroundColor = 0, leftTopTitleColor = 0, leftButtonBackgroundResId = 0;//自定义背景,topView字体颜色,自定义背景Drawablr
    private OnViewAttachListener operationButtonListener;

    public OperationButton(Context context) {
        this(context, null);

    }

    public OperationButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OperationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_operation_button, this);
        totalView = (TextView) findViewById(R.id.operation_button_total);
        cashBackView = (TextView) findViewById(R.id.operation_button_Cash_back);
        rightButtonView = (TextView) findViewById(R.id.operation_button_right);
        leftLayout = (LinearLayout) findViewById(R.id.operation_button_left_layout);
        leftItemLayout = (LinearLayout) findViewById(R.id.operation_button_left_item_layout);
        rightLayout = (LinearLayout) findViewById(R.id.operation_button_right_layout);
        allCheckBox = (CheckBox) findViewById(R.id.operation_button_left_all_checkBox);
        allTipView = (TextView) findViewById(R.id.operation_button_all_tip);
        // The TypedArray must be recycled once reading is done, which happens right after the
        // loop.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.OperationButton);
        // getIndexCount counts only the attributes actually set on the element, so unset ones keep
        // the field defaults declared above.
        int count = ta.getIndexCount();
        // 下标为 R.styleable.OperationButton 中属性的位置
        for (int i = 0; i < count; i++) {
            // Each literal must equal the matching index in R.styleable.OperationButton. The order
            // of the else-if tests does not matter, because each index appears once.
            int n = ta.getIndex(i);
            if (n == 0) {
                topTitle = ta.getString(n);
            } else if (n == 1) {
                bottomTitle = ta.getString(n);
            } else if (n == 2) {
                rightButtonText = ta.getString(n);
            } else if (n == 4) {
                topBottomVisible = ta.getBoolean(n, false);
            } else if (n == 3) {
                // Unlike the other flags, this one defaults to true, so the left side shows unless
                // the attribute sets it to false.
                leftLayoutVisible = ta.getBoolean(n, true);
            } else if (n == 5) {
                leftTopVisible = ta.getBoolean(n, false);
            } else if (n == 7) {
                leftLayoutGravityLeft = ta.getBoolean(n, false);
            } else if (n == 6) {
                leftLayoutGravityCenter = ta.getBoolean(n, false);
            } else if (n == 8) {
                leftButtonBackgroundColor = ta.getColor(n, 0);
            } else if (n == 9) {
                leftTopTitleColor = ta.getColor(n, 0);
            } else if (n == 10) {
                leftButtonBackgroundResId = ta.getResourceId(n, 0);
            } else if (n == 11) {
                leftClickDisabled = ta.getBoolean(n,false);
            }
        }
        ta.recycle();
        // leftClickDisabled also controls the checkbox: when left clicks are disabled, the
        // select-all checkbox and its tip are shown, and checkbox clicks still reach the listener.
        setCheckBoxVisible(leftClickDisabled);
        setIsShowTop_Bottom(topBottomVisible);
        setIsShowLeftLayout(leftLayoutVisible);
        setIsShowLeftTop(leftTopVisible);
        setLeftTopTitle(topTitle);
        // This runs before setLeftLayoutGravityLeft. If both flags are set, the LEFT call comes
        // last and replaces the gravity on leftItemLayout, but the padding from the centre option
        // stays.
        setLeftLayoutGravity(leftLayoutGravityCenter);
        setLeftLayoutGravityLeft(leftLayoutGravityLeft);
        setLeftBottomTitle(bottomTitle);
        setRightButtonText(rightButtonText);
        // These run even when the attributes are absent, passing 0, except the top title colour,
        // which keeps the layout's colour when unset. Color 0 is fully transparent,
        // and setBackgroundResource(0) removes totalView's background.
        setLeftButtonBackground(leftButtonBackgroundColor);
        if (leftTopTitleColor != 0) {
            setLeftTopTitleTextColor(leftTopTitleColor);
        }
        setLeftButtonBackgroundDrawable(leftButtonBackgroundResId);
        rightButtonView.setOnClickListener(this);
        totalView.setOnClickListener(this);
        allCheckBox.setOnClickListener(this);
        leftLayout.setOnClickListener(this);
    }

    //自定义lefttopTitle字体颜色
    public void setLeftTopTitleTextColor(int color) {
        if (String.valueOf(color).length() > 0) {
            totalView.setTextColor(color);
        }
    }

    //设置是否显示上下两行
    public void setIsShowTop_Bottom(boolean isShow) {
        // Only true has an effect: it centres leftLayout vertically and shows the total, cash-back
        // and right button views. False leaves the current visibility as it is.
        if (isShow) {
            leftLayout.setVerticalGravity(Gravity.CENTER);
            totalView.setVisibility(View.VISIBLE);
            cashBackView.setVisibility(View.VISIBLE);
            rightButtonView.setVisibility(View.VISIBLE);
        }
    }

    //设置是否显示左边布局
    public void setIsShowLeftLayout(boolean isShow) {
        leftLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    //设置LeftLayout 对齐方式
    public void setLeftLayoutGravity(boolean isCenter) {
        if (isCenter) {
            // Centring also pads totalView by space_32 on the top, right and bottom, but not on
            // the left.
            int pYZ = getResources().getDimensionPixelOffset(R.dimen.space_32);
            leftItemLayout.setVerticalGravity(Gravity.CENTER);
            leftItemLayout.setHorizontalGravity(Gravity.CENTER);
            totalView.setPadding(0, pYZ, pYZ, pYZ);
        }
    }

    //设置LeftLayout 对齐方式
    public void setLeftLayoutGravityLeft(boolean isLeft) {
        if (isLeft) {
            leftItemLayout.setGravity(Gravity.LEFT);
        }
    }

    //设置只显示上面
    public void setIsShowLeftTop(boolean isShow) {
        // Shows only the total and the right button. The cash-back line keeps its current
        // visibility.
        if (isShow) {
            totalView.setVisibility(View.VISIBLE);
            rightButtonView.setVisibility(View.VISIBLE);
        }
    }

    //设置只显示上面，没有隐藏字段
    public void setIsShowTop_No_Label(boolean isShow) {
        // Uses the topTitle field, which only the XML attribute sets. setLeftTopTitle does not
        // update that field, so text set through it is replaced here by the XML value, or by null.
        if (isShow) {
            totalView.setText(this.topTitle);
            totalView.setVisibility(View.VISIBLE);
            leftLayout.setGravity(Gravity.CENTER);
            rightButtonView.setVisibility(View.VISIBLE);
            // The new params replace totalView's params entirely: full width,
            // setting_bar_min_height tall, and none of the layout's margins or weight.
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelOffset(R.dimen.setting_bar_min_height));
            totalView.setLayoutParams(params);
            totalView.setGravity(Gravity.CENTER);
        }
    }

    //设置上左标题
    public void setLeftTopTitle(String title) {
        totalView.setText(title);
    }
    //设置上左标题是否显示预览，如：总计
    public void setLeftTopTitle(String title,boolean isShowLabel){
        if (isShowLabel){
            // The Control_Total string and the title are joined directly, so any space between
            // them must come from the resource or from the title.
            totalView.setText(getResources().getString(R.string.Control_Total)+title);
        }else {
            totalView.setText(title);
        }

    }
    //设置下左标题
    public void setLeftBottomTitle(String bottomTitle) {
        cashBackView.setText(bottomTitle);
    }
    //设置是否显示预览，如：预计返现 ￥0
    public void setLeftBottomTitle(String title,boolean isShowLabel){
        if (isShowLabel){
            cashBackView.setText(getResources().getString(R.string.Control_ExpectedReturnCash)+title);
        }else {
            cashBackView.setText(title);
        }

    }

    //设置上右标题
    public void setRightButtonText(String title) {
        // Unlike the left title setters, this one also stores the text in its field.
        this.rightButtonText = title;
        rightButtonView.setText(title);
    }

    //设置是否显示CheckBox
    public void setCheckBoxVisible(boolean visible) {
        allCheckBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        allTipView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    //设置左侧控件背景色
    public void setLeftButtonBackground(int color) {
        if (String.valueOf(color).length() > 0) {
            leftLayout.setBackgroundColor(color);
        }

    }

    /**
     * Returns the outer leftLayout, whereas getLeftLayout returns the inner leftItemLayout.
     */
    public LinearLayout getLefLayout() {
        return leftLayout;
    }

    @Override
    public void onClick(View v) {
        // When leftClickDisabled is true, clicks on totalView and leftLayout are dropped. The
        // checkbox and the right button are never gated. All three left-side sources go to the
        // same onViewClick, so the listener tells them apart by the View argument.
        if (v == rightButtonView) {
            onRightButtonClick(v);
        } else if (v == totalView) {
            if (!leftClickDisabled) {
                onLeftButtonClick(v);
            }
        } else if (v == allCheckBox) {
            onLeftButtonClick(v);
        } else if (v == leftLayout) {
            if (!leftClickDisabled) {
                onLeftButtonClick(v);
            }
        }
    }

    /**
     * Public, so callers can fire the left callback from code. Without a listener it does nothing.
     */
    public void onLeftButtonClick(View v) {
        if (this.operationButtonListener != null) {
            operationButtonListener.onViewClick(v);
        }
    }

    public void onRightButtonClick(View v) {
        if (this.operationButtonListener != null) {
            operationButtonListener.onRightButtonClick(v);
        }
    }

    //自定义lefttopTitle背景Drawable
    public void setLeftButtonBackgroundDrawable(int resId) {
        if (String.valueOf(resId).length() > 0) {
            totalView.setBackgroundResource(resId);
        }

    }

    /**
     * getLeftTop and getTotal return the same totalView.
     */
    public TextView getLeftTop() {
        return this.totalView;
    }

    public TextView getvRightButton() {
        return this.rightButtonView;
    }

    public TextView getvLeftBottom() {
        return this.cashBackView;
    }

    public LinearLayout getRightLayout() {
        return this.rightLayout;
    }

    public TextView getTotal() {
        return this.totalView;
    }

    public LinearLayout getLeftLayout() {
        return leftItemLayout;
    }

    /**
     * Can be called at any time. Until then, the null checks in onLeftButtonClick and
     * onRightButtonClick drop every click.
     */
    public void setOperationButtonClickListener(OnViewAttachListener listener) {
        this.operationButtonListener = listener;
    }


}
