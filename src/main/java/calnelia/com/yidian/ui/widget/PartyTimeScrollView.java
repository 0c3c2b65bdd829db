/*
 * A horizontally scrolling strip of fourteen day cells, built from DateUtils' date and weekday
 * lists. selectItem is where a cell is marked chosen, its index is recorded as onClickPosition,
 * and the OnViewTextListener is given the date string. Cell taps, the arrow steps selectPrevious
 * and selectNext, and the delayed default selections all go through it. After a horizontal swipe,
 * touch handling snaps the scroll to one end. The arrow steps scroll when the selection crosses
 * between the first seven and the last seven cells.
 */
package calnelia.com.yidian.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import calnelia.com.yidian.R;
import calnelia.com.yidian.listener.OnViewIndexListener;
import calnelia.com.yidian.listener.OnViewTextListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.util.DateUtils;

import java.util.List;

/**
 * 14天时间
 */
public class PartyTimeScrollView extends LinearLayout{

    private LinearLayout timeBody;
    private LinearLayout scrollBody;
    private HorizontalScrollView scrollBar;

    private Context context;

    /**
     * Screen width in pixels from AppContext. It sets the cell size and serves as a scroll target
     * past the strip's end, which HorizontalScrollView clamps.
     */
    private float screenWidth;

    float touchDownX=0.0f;
    boolean dragging=false;

    private OnViewTextListener listener;

    /**
     * Index last chosen through selectItem. It starts at 0 and is the base for the arrow steps.
     */
    private int onClickPosition;

    public PartyTimeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        initViews(context,attrs);
    }

    public PartyTimeScrollView(Context context) {
        this(context, null,0);
    }

    public PartyTimeScrollView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public void initViews(Context context, AttributeSet attrs){
        this.context=context;
        LayoutInflater.from(this.context).inflate(R.layout.wg_party_scroll_time_view,this);

        scrollBody= (LinearLayout) findViewById(R.id.wg_party_scroll_body);
        scrollBar=(HorizontalScrollView)findViewById(R.id.party_time_scroll_bar);
        timeBody=(LinearLayout) findViewById(R.id.party_time_body);

        screenWidth= AppContext.getInstance().getScreenWidth();

        set14Date();
    }

    public void set14Date() {
        // Clearing first lets this method run again to rebuild the cells without duplicating them.
        if(timeBody.getChildCount()>0){
            timeBody.removeAllViews();
        }
        List<String> dayList=DateUtils.getDateList();
        List<String> weekList=DateUtils.getUpcomingWeekdays();
        // Exactly fourteen cells are built, so both lists need at least fourteen entries. Each
        // cell's position is its list index.
        for (int i=0;i<14;i++){
            PartyTimeChoseItem item=new PartyTimeChoseItem(context);

            // Today's entry shows the localized today string. Every other entry shows only the
            // text after its last '-', so an entry ending in '-09' shows '09'.
            if (dayList.get(i).equals(DateUtils.today())) {
                item.setDay(getResources().getString(R.string.today));
            } else {
                item.setDay(dayList.get(i).substring(dayList.get(i).lastIndexOf("-") + 1, dayList.get(i).length()));
            }
            item.setWeek(weekList.get(i));
            item.setPosition(i);
            item.setOnBodyClickListener(new OnViewIndexListener() {
                @Override
                public void onDayClick(View view, int position) {
                    selectItem(position);
                }
            });
            timeBody.addView(item);
        }

        // Selecting the first day is deferred by 300 ms, so a listener attached before then also
        // receives this initial date.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                selectItem(0);
            }
        }, 300);
    }

    public void selectItem(int index){
        List<String> scrollDate=DateUtils.getDateList();
        // Cells are matched by their stored position, not by child index, and every other cell is
        // reset to unchosen. An index with no matching cell leaves all cells unchosen and
        // onClickPosition unchanged.
        for (int i=0;i<timeBody.getChildCount();i++){
            if(index==((PartyTimeChoseItem)timeBody.getChildAt(i)).getPosition()){
                ((PartyTimeChoseItem)timeBody.getChildAt(i)).setClick(true);
                setOnClickPosition(index);
                if (listener != null) {
                    // The date string comes from a fresh DateUtils.getDateList call, at the same
                    // index used to build the cells.
                    listener.onDateSelected(this,scrollDate.get(index));
                }
            }else{
                ((PartyTimeChoseItem)timeBody.getChildAt(i)).setClick(false);
            }
        }
    }

    /**
     * This sees every event before the inner scroll view, and super always passes it on, so normal
     * scrolling and cell taps still work.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getRawX();
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // If the down event was not seen here, the first move starts the drag instead.
                if (!dragging) {
                    touchDownX = event.getRawX();
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                float movetouchx = event.getRawX();
                dragging = false;
                // A release more than 5 px right of the start jumps to the beginning, since -5 is
                // clamped to 0. A release more than 5 px left jumps to screenWidth*2, which clamps
                // to the far end. Smaller moves keep the scroll position.
                if (movetouchx - touchDownX > 5) {
                    scrollBar.scrollTo(-5, 0);
                } else if (movetouchx - touchDownX < -5) {
                    scrollBar.scrollTo((int)screenWidth*2, 0);
                }
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    public void setChoseItemWidth(int width){
        for (int i=0;i<timeBody.getChildCount();i++){
            PartyTimeChoseItem item=(PartyTimeChoseItem)timeBody.getChildAt(i);
            // Seven cells share the space left between the two arrows. With a 1080 px screen and
            // 90 px arrows, each cell is (1080 - 180) / 7 = 128.57, truncated to 128 px, and
            // setWidth makes it square.
            item.setWidth((int)((screenWidth-width*2)/7.0f));
        }
    }

    public int getOnClickPosition(){
        return onClickPosition;
    }

    public void setOnClickPosition(int index){
        onClickPosition=index;
    }

    public void selectPrevious(int nowPosition){
        // Steps back only from positions 1 to 13. Going from 7 to 6 moves back into the first
        // seven cells, so the strip scrolls to the start.
        if(nowPosition>0&&nowPosition<14){
            selectItem(nowPosition-1);
            if(nowPosition==7){
                scrollBar.smoothScrollTo(-5, 0);;
            }
        }
    }


    public void selectNext(int nowPosition){
        // Steps forward only from positions 0 to 12. Going from 6 to 7 enters the last seven
        // cells, so the strip scrolls to screenWidth*3, which the scroll view clamps to its far
        // end.
        if(nowPosition>=0&&nowPosition<13){
            selectItem(nowPosition+1);
            if(nowPosition==6){
                scrollBar.smoothScrollTo((int)screenWidth*3, 0);;
            }
        }
    }

    public void setOnPartyTimeItemListener(OnViewTextListener listener){
        this.listener=listener;
    }

}
