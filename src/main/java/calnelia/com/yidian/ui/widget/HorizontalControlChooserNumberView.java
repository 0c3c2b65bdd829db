/*
 * Wraps a HorizontalChooserNumberView between left and right arrow buttons to choose a whole
 * number from 1 to 30. value and currentValue mirror the chooser's selection through the listener
 * that setParameter installs. Arrow taps push the selection back with setRange, and setScroll
 * pushes it back through setParameter.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.util.DeviceUtils;

public class HorizontalControlChooserNumberView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private HorizontalChooserNumberView chooser;
    private ImageView leftArrow, rightArrow;
    private int textSize;
    private int itemGap;
    private int itemWidth;
    private float currentValue = 1, minValue = 1, maxValue = 30;
    private int step = 10;
    private int value = 1;
    private boolean scrollEnabled=true;
    public HorizontalControlChooserNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }
    public HorizontalControlChooserNumberView(Context context) {
        this(context, null);
    }
    public HorizontalControlChooserNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_horizontal_control_chooser_number, this);
        chooser = (HorizontalChooserNumberView)findViewById(R.id.horizontal_control_chooser_number_view);
        leftArrow = (ImageView)findViewById(R.id.horizontal_control_chooser_number_view_left);
        rightArrow = (ImageView)findViewById(R.id.horizontal_control_chooser_number_view_Right);
        textSize = getResources().getDimensionPixelSize(R.dimen.font_size_30px);
        // Passed as the chooser's circleY, so it sets both the circles' vertical centre and their
        // size.
        itemGap = getResources().getDimensionPixelSize(R.dimen.space_80);
        itemWidth = (int) (DeviceUtils.getScreenWidth() / 9);//设置显示几个数字
        setParameter();
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
    }
    public void setParameter() {
        chooser.setParam(itemWidth, itemGap, textSize);
        // setRange must follow setParam, because the chooser derives its offsets from the item
        // width; currentValue keeps the selection across repeated calls.
        chooser.setRange(currentValue, minValue, maxValue, step);
        chooser.setValueChangeListener(new HorizontalChooserNumberView.OnValueChangeListener() {
            @Override
            public void onValueChanged(float value) {
                currentValue = value;
                // Truncated to int; with step 10 the chooser reports only whole values, so 3.0
                // becomes 3.
                HorizontalControlChooserNumberView.this.value = (int) value;
            }
        });
    }
    public int getValue() {
        return value;
    }
    @Override
    public void onClick(View v) {

        if (v == leftArrow) {
            if (scrollEnabled&&value>1)
            {value--;
                // setRange does not fire the value-change listener, so currentValue is set
                // here.
                currentValue = value;
                chooser.setRange(value, minValue, maxValue, step);
            }
        } else if (v == rightArrow) {
            // The limit of 30 matches the default maxValue, and both arrows stop working while
            // scrolling is disabled.
            if (scrollEnabled&&value<30)
            {value++;
                currentValue = value;
                chooser.setRange(value, minValue, maxValue, step);
            }
        }
    }

    public void setScroll(boolean b) {
        scrollEnabled=b;
        if (b){
            chooser.setScroll(b);

            itemWidth = (int) (DeviceUtils.getScreenWidth() / 9);
            setParameter();
        }else {
            chooser.setScroll(b);
            // With half-screen spacing, neighbours of the centre number fall near the edges, where
            // onDraw fades them out.
            itemWidth = (int) (DeviceUtils.getScreenWidth() / 2);
            setParameter();
        }
    }

    /**
     * Only the fields change; the chooser moves to this number on the next setParameter, setScroll
     * or arrow tap.
     */
    public void setNumber(int number) {
        currentValue=number;
        value=number;

    }
}
