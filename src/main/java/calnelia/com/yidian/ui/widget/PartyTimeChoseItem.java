/*
 * A single day cell for the date strip. It inflates a body holding a day label and a weekday
 * label, and keeps the index its owner assigns with setPosition. Taps on the body are reported to
 * an OnViewIndexListener along with that index. setClick switches the cell between its chosen and
 * plain looks, and setWidth makes the body square.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.listener.OnViewIndexListener;

/**
 * 聚会时间item
 */
public class PartyTimeChoseItem extends LinearLayout {

    private TextView dayView;
    private TextView weekView;
    private LinearLayout body;

    /**
     * Index of this cell in its owner's list. It is the value the click callback passes on, so the
     * owner sets it when building the cell.
     */
    private int position;

    private Context context;
    private OnViewIndexListener listener;

    public PartyTimeChoseItem(Context context) {
        this(context, null);
    }

    public PartyTimeChoseItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PartyTimeChoseItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context, attrs);
    }

    public void initViews(Context context, AttributeSet attrs) {
        this.context = context;
        // Inflating with this as root attaches the layout's views as children, so the findViewById
        // calls below search them.
        LayoutInflater.from(this.context).inflate(R.layout.wg_party_time_item, this);

        body = (LinearLayout) findViewById(R.id.party_time_chose_body);
        dayView = (TextView) findViewById(R.id.party_item_day);
        weekView = (TextView) findViewById(R.id.party_item_week);

        body.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(body==v){
                    // listener is called without a null check, so setOnBodyClickListener has to be
                    // called before the body can be clicked. The position sent is whatever
                    // setPosition stored last.
                    listener.onDayClick(PartyTimeChoseItem.this,position);
                }
            }
        });

    }

    /**
     * 设置时间中的日期
     *
     * @param day
     */
    public void setDay(String day) {
        dayView.setText(day);
    }


    /**
     * 设置时间中的星期几
     *
     * @param week
     */
    public void setWeek(String week) {
        weekView.setText(week);
    }

    public void setOnBodyClickListener(OnViewIndexListener listener) {
        this.listener = listener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition(){
        return  position;
    }

    public void setClick(boolean chose) {
        // When chosen, the body gets the gold background and both labels turn white. Otherwise it
        // gets the white background, with dark day text and grey weekday text.
        if(chose){
            body.setBackgroundResource(R.drawable.select_party_time_gold_bg);
            dayView.setTextColor(ContextCompat.getColor(context, R.color.white));
            weekView.setTextColor(ContextCompat.getColor(context, R.color.white));
        }else{
            body.setBackgroundResource(R.drawable.select_party_time_white_bg);
            dayView.setTextColor(ContextCompat.getColor(context, R.color.new_theme_dark));
            weekView.setTextColor(ContextCompat.getColor(context, R.color.new_theme_grey));
        }
    }

    public void setWidth(int width){
        // Width and height both take the given value, so the body becomes a square of that many
        // pixels.
        ViewGroup.LayoutParams params=body.getLayoutParams();
        params.width=width;
        params.height=width;
        body.setLayoutParams(params);
    }
}
