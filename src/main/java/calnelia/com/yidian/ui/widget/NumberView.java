/*
 * Plain quantity stepper from 1 to 99 with two image buttons and no icon or margin changes. Each
 * click parses the shown text, steps it if it stays in range, writes it back and tells the
 * listener which position changed. There is no setter, so the text starts as whatever the inflated
 * layout holds, and getNumber parses the text on every call.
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

public class NumberView extends LinearLayout implements View.OnClickListener {
    private ImageView addImage, reduceImage;
    private TextView valueText;
    private Context context;
    private int position;
    /**
     * Working copy that each click loads from the text. getNumber reads the text, not this field.
     */
    private int number = 1;
    private OnViewDragListener numberClickListener;

    public NumberView(Context context) {
        this(context, null);
    }

    public NumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_number_view, this);
        addImage = (ImageView) findViewById(R.id.wg_number_add);
        reduceImage = (ImageView) findViewById(R.id.wg_number_reduce);
        valueText = (TextView) findViewById(R.id.wg_number_value);
        addImage.setOnClickListener(this);
        reduceImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == addImage) {
            // Throws NumberFormatException when the text is not a whole number.
            number = Integer.valueOf(valueText.getText().toString());
            // Out-of-range clicks change nothing and do not notify the listener. For example, add
            // is ignored at 99, and reduce is ignored at 1.
            if (number < 99) {
                number++;
                valueText.setText(number + "");
                if (numberClickListener != null) {
                    numberClickListener.onPlusClick(v, position);
                }
            }
        } else if (v == reduceImage) {
            number = Integer.valueOf(valueText.getText().toString());
            if (number > 1) {
                number--;
                valueText.setText(number + "");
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
}
