/*
 * Quantity stepper that counts from 1 to 99 inside an inflated layout. Each add or reduce click
 * reads the current value back from the text view and steps it by one. It then updates the text,
 * the text's left margin and both button icons, and notifies the listener with the index given to
 * setPosition. The displayed text, not the number field, holds the value: getNumber parses the
 * text, and setNumber writes both.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.listener.OnViewDragListener;

public class NumberNewView extends LinearLayout implements View.OnClickListener {
    private LinearLayout addButton;
    private LinearLayout reduceButton;
    private ImageView reduceImage, increaseImage;
    private TextView valueText;
    /**
     * Public mirror of the displayed value. onClick overwrites it from the text before each
     * change, so writing to it from outside changes neither the display nor the next step.
     */
    public int number = 1;
    private Context context;
    private int position;
    private OnViewDragListener numberClickListener;

    public NumberNewView(Context context) {
        this(context, null);
    }

    public NumberNewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberNewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_number_new_view, this);
        addButton = (LinearLayout) findViewById(R.id.wg_number_new_add);
        reduceButton = (LinearLayout) findViewById(R.id.wg_number_new_reduce);
        reduceImage = (ImageView) findViewById(R.id.wg_number_new_reduce_img);
        increaseImage = (ImageView) findViewById(R.id.wg_number_new_increase_img);
        valueText = (TextView) findViewById(R.id.wg_number_new_value);
        addButton.setOnClickListener(this);
        reduceButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == addButton) {
            // Integer.valueOf throws NumberFormatException when the text is empty or not an
            // integer, so the text view must hold a whole number before any click.
            number = Integer.valueOf(valueText.getText().toString());
            if (number < 99) {
                number++;
                valueText.setText(number + "");
                LinearLayout.LayoutParams params = (LayoutParams) valueText.getLayoutParams();
                int p = getResources().getDimensionPixelOffset(R.dimen.space_8);
                // Values of 10 and above get no left margin, and smaller values get space_8. For
                // example, going from 9 to 10 removes the margin, and going from 10 back to 9
                // restores it.
                params.setMargins(number >= 10 ? 0 : p, 0, 0, 0);
                reduceImage.setBackgroundResource(R.drawable.selector_btn_decrease);
                // At 99 the add icon switches to its unavailable image, and the guard above
                // ignores further add clicks. Any increase leaves at least 2, so the reduce icon
                // always becomes active.
                increaseImage.setBackgroundResource(number == 99 ? R.drawable.icon_add_unavailable : R.drawable.selector_btn_increase);
                if (numberClickListener != null) {
                    numberClickListener.onPlusClick(v, position);
                }
            }
        } else if (v == reduceButton) {
            number = Integer.valueOf(valueText.getText().toString());
            // Mirrors the add branch with a floor of 1. Reaching 1 shows the unavailable reduce
            // icon, and add turns active again because the value is now at most 98.
            if (number > 1) {
                number--;
                valueText.setText(number + "");
                LinearLayout.LayoutParams params = (LayoutParams) valueText.getLayoutParams();
                int p = getResources().getDimensionPixelOffset(R.dimen.space_8);
                params.setMargins(number >= 10 ? 0 : p, 0, 0, 0);
                reduceImage.setBackgroundResource(number == 1 ? R.drawable.icon_reduce_unavailable : R.drawable.selector_btn_decrease);
                increaseImage.setBackgroundResource(R.drawable.selector_btn_increase);
                if (numberClickListener != null) {
                    numberClickListener.onMinusClick(v, position);
                }
            }
        }
    }

    //设置位置
    public void setPosition(int position) {
        this.position = position;
    }

    //设置加减控件监听
    public void setOnNumberClickListener(OnViewDragListener listener) {
        this.numberClickListener = listener;
    }
    //获取当前加减控件购买的数量
    public int getNumber(){
        return Integer.valueOf(valueText.getText().toString());
    }

    /**
     * Updates only the text and the field, not the margin or the icons, so the old look stays
     * until the next click. Values outside 1 to 99 are stored as given.
     */
    public void setNumber(int number){
        valueText.setText(number + "");
        this.number=number;
    }
}
