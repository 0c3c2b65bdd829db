/*
 * Wraps the date strip with a left and a right arrow area. Once the left arrow is laid out, its
 * width is handed to the strip so that seven day cells fit between the two arrows. Taps on the
 * arrows step the strip's selection one day back or forward from the position it last stored.
 * setDefaultTime picks the strip's day that matches a timestamp, and the date listener is
 * forwarded to the strip.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.listener.OnViewTextListener;
import calnelia.com.yidian.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 选时间
 */
public class PartyTimeScrollSelector extends LinearLayout  implements View.OnClickListener{

    private LinearLayout leftBody;
    private LinearLayout rightBody;

    private PartyTimeScrollView scrollView;

    private int itemWidth;

    private Context context;

    public PartyTimeScrollSelector(Context context) {
        this(context, null);
    }

    public PartyTimeScrollSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PartyTimeScrollSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        initViews(context,attrs);
    }

    public void initViews(Context context, AttributeSet attrs){
        this.context=context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_party_time_scroll_selector_layout,this);
        leftBody= (LinearLayout) findViewById(R.id.party_left_scroll_img_body);
        rightBody= (LinearLayout) findViewById(R.id.party_right_scroll_img_body);
        scrollView=(PartyTimeScrollView) findViewById(R.id.party_scroll_time_view);

        leftBody.setOnClickListener(this);
        rightBody.setOnClickListener(this);

        // Widths are zero until layout, so the arrow width is read in a one-shot global layout
        // callback. The listener removes itself so that later layouts do not resize the cells
        // again.
        leftBody.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                leftBody.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                itemWidth=leftBody.getWidth();

                scrollView.setChoseItemWidth(itemWidth);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.party_left_scroll_img_body){
            // Each arrow tap reads the strip's stored selection and asks it to move one step. The
            // strip ignores a step past either end.
            scrollView.selectPrevious(scrollView.getOnClickPosition());
        }else if(v.getId()==R.id.party_right_scroll_img_body){
            scrollView.selectNext(scrollView.getOnClickPosition());
        }
    }

    /**
     * 初始化默认当天的时间
     *
     * @param time
     */

    public void setDefaultTime(long time) {
        Date date=new Date(time);

        Calendar curr = Calendar.getInstance();
        curr.setTime(date);

        // Each entry of the date list is parsed and compared with the timestamp by year, month and
        // day only, so the time of day does not matter.
        List<String> scrollDate=DateUtils.getDateList();
        for (int i=0;i<scrollDate.size();i++){
            Date onlyDate=DateUtils.parseDateOrNow(scrollDate.get(i));

            Calendar selectCalendar=Calendar.getInstance();
            selectCalendar.setTime(onlyDate);

            if(curr.get(Calendar.YEAR)==selectCalendar.get(Calendar.YEAR)
                    && curr.get(Calendar.MONTH)==selectCalendar.get(Calendar.MONTH)
                    && curr.get(Calendar.DAY_OF_MONTH)==selectCalendar.get(Calendar.DAY_OF_MONTH)){
                final int position=i;
                // The selection is posted with a 400 ms delay, later than the 300 ms default
                // selection of the first day that the strip posts while being built. When both are
                // pending, the matched day is the one left chosen. If no entry matches, nothing is
                // posted.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.selectItem(position);
                    }
                }, 400);
            }
        }
    }


    public void setOnPartyTimeItemListener(OnViewTextListener listener){
        // A null listener is ignored here, so it cannot clear a listener already set on the strip.
        if(listener==null){
            return;
        }
        scrollView.setOnPartyTimeItemListener(listener);
    }
}
