/*
 * Horizontal quantity stepper that counts from 0 to 99. At zero it hides the count and the reduce
 * icon, leaving only the add control. Clicks read the current value from the text, step it by one,
 * update visibility and icons, and then call the listener with the index given to setPosition.
 * setNumber applies the same rule of hiding at zero or below when the value is set from outside.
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

public class NumberOrderView extends LinearLayout implements View.OnClickListener {
    private LinearLayout addButton;
    private LinearLayout reduceButton;
    private ImageView reduceImage, increaseImage;
    private TextView valueText;
    /**
     * Public mirror of the displayed value. Clicks reload it from the text first, so outside
     * writes to it are not shown and do not affect the next step.
     */
    public int number = 1;
    private Context context;
    private int position;
    private OnViewDragListener numberClickListener;

    public NumberOrderView(Context context) {
        this(context, null);
    }

    public NumberOrderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberOrderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_number_new_horizontal_view, this);
        addButton = (LinearLayout) findViewById(R.id.wg_number_new_add_horizontal);
        reduceButton = (LinearLayout) findViewById(R.id.wg_number_new_reduce_horizontal);
        increaseImage = (ImageView) findViewById(R.id.wg_number_new_increase_horizontal_img);
        reduceImage = (ImageView) findViewById(R.id.wg_number_new_reduce_horizontal_img);
        valueText = (TextView) findViewById(R.id.wg_number_new_value);
        addButton.setOnClickListener(this);
        reduceButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == addButton) {
            // The text must hold a whole number, or Integer.valueOf throws NumberFormatException.
            number = Integer.valueOf(valueText.getText().toString());
            if (number < 99) {
                number++;
                // Any add leaves the value at 1 or more, so the count and the reduce icon are
                // shown again after being hidden at zero.
                reduceImage.setVisibility(View.VISIBLE);
                valueText.setVisibility(View.VISIBLE);
                valueText.setText(number + "");
                reduceImage.setImageResource(R.drawable.selector_btn_decrease);
                // At 99 the add icon shows its unavailable image, and the guard above blocks
                // further increments.
                increaseImage.setImageResource(number == 99 ? R.drawable.icon_add_unavailable : R.drawable.selector_btn_increase);
                if (numberClickListener != null) {
                    numberClickListener.onPlusClick(v, position);
                }
            }
        } else if (v == reduceButton) {
            number = Integer.valueOf(valueText.getText().toString());
            // The floor here is 0. For example, going from 1 to 0 hides the text and the reduce
            // icon, and later reduce clicks do nothing because the guard fails.
            if (number > 0) {
                number--;
                if (number == 0) {
                    reduceImage.setVisibility(View.INVISIBLE);
                    valueText.setVisibility(View.INVISIBLE);
                }
                valueText.setText(number + "");
                // The reduce icon never gets an unavailable image in this class; reaching 0 hides
                // it instead.
                reduceImage.setImageResource(R.drawable.selector_btn_decrease);
                increaseImage.setImageResource(R.drawable.selector_btn_increase);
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
    public int getNumber() {
        return Integer.valueOf(valueText.getText().toString());
    }

    /**
     * Zero or a negative value hides the count and the reduce icon. The icon images are not reset,
     * so the add icon keeps whatever the last click gave it, for example the unavailable image
     * after reaching 99.
     */
    public void setNumber(int number) {
        if (number > 0) {
            valueText.setVisibility(View.VISIBLE);
            reduceImage.setVisibility(View.VISIBLE);
        } else {
            valueText.setVisibility(View.INVISIBLE);
            reduceImage.setVisibility(View.INVISIBLE);
        }
        valueText.setText(number + "");
        this.number = number;
    }
}
