/*
 * Lets the user choose a party start date and clock time, then either passes the party on to
 * merchant choice or returns it to the caller. The scroll selector delivers a hyphenated date
 * string to onTimeSelected, and a wheel picker dialog delivers the clock time to applyPickedDate.
 * Both join dateText and timeText into dateTime and parse it into timestamp, which every exit path
 * reads through getTimestamp. In edit mode, confirming keeps the ordered items whose available
 * time is not before the new start. Dialogs then settle whether to keep all, some or none of them,
 * returning RESULT_OK or 702.
 */
package calnelia.com.yidian.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.WheelPicker;

import calnelia.com.yidian.R;
import calnelia.com.yidian.base.BaseActivity;
import calnelia.com.yidian.bean.OrderItemInfo;
import calnelia.com.yidian.bean.PartyData;
import calnelia.com.yidian.listener.OnViewStateListener;
import calnelia.com.yidian.listener.OnViewTextListener;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.NewActionBar;
import calnelia.com.yidian.ui.widget.PartyTimeScrollSelector;
import calnelia.com.yidian.util.ActivityNavigator;
import calnelia.com.yidian.util.DateUtils;
import calnelia.com.yidian.util.DialogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class PartyTimeChoseActivity extends BaseActivity {
    private PartyTimeScrollSelector timeSelector;

    private RelativeLayout timeBodyLayout;

    private TextView clockLabel;

    private TextView dateLabel;

    private TextView nextButton;

    private NewActionBar actionBar;

    private PartyData partyData;

    /**
     * dateText is the selector's hyphenated date, and timeText is the time part that
     * DateUtils.formatTimeSec produces. dateTime is the two joined by a space and passed to
     * parseTimestamp.
     */
    private String dateText;//日期
    private String timeText;//钟点
    private String year, month, day;//年月日
    private String dateTime;//时间

    /**
     * Milliseconds set only by parseTimestamp. It stays 0 until a date string or picked time has
     * been parsed.
     */
    private long timestamp;
    /**
     * The wheel picker opens at this value, and setDefaultDate or applyTimeMillis set it.
     */
    private Date selectedDate;
    private boolean skipMinDateCheck = false;  //首次选中日期回调时跳过最小日期检查
    private boolean hasStartTime = false;
    /**
     * Buffer added to the current time for the earliest allowed start and the default time. For
     * example, at 14:10 the minimum is 14:40.
     */
    private int leadMinutes = 30;

    /**
     * Refilled by filterAvailableItems on each confirm in edit mode. In the partial case it
     * replaces the party's item list.
     */
    private List<OrderItemInfo> availableItems = new ArrayList<>();

    @Override
    protected void initViews() {
        timeSelector = (PartyTimeScrollSelector) findViewById(R.id.party_time_scroll_body);
        timeBodyLayout = (RelativeLayout) findViewById(R.id.party_show_time_body);
        clockLabel = (TextView) findViewById(R.id.party_show_clock_label);
        dateLabel = (TextView) findViewById(R.id.party_show_date_label);
        nextButton = (TextView) findViewById(R.id.party_time_next_button);
        actionBar = (NewActionBar) findViewById(R.id.party_chose_time_action_bar);
        timeBodyLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Set here so that the next onTimeSelected call, whatever triggers it, skips checkMinDate
        // once and then clears the flag.
        skipMinDateCheck = true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_party_time_chose;
    }

    @Override
    public void initListeners() {
        timeSelector.setOnPartyTimeItemListener(new OnViewTextListener() {
            @Override
            public void onDateSelected(View view, String text) {
                onTimeSelected(text);
            }
        });
        actionBar.setActionBarClickListener(new OnViewStateListener() {
            @Override
            public void onLeftImgClick(View bodyView) {

            }

            @Override
            public void onCenterImgClick(View bodyView) {

            }

            @Override
            public void onRightBtnClick(View bodyView) {

            }

            @Override
            public void onTitleClick(View bodyView) {

            }

            @Override
            public void onSubTitleClick(View bodyView) {

            }

            @Override
            public void onReturnClick(View bodyView) {
                onBackPressed();
            }
        });
    }

    @Override
    public void loadData() {
        if (getIntent().hasExtra("key_bundle_data")) {
            partyData = (PartyData) getIntent().getSerializableExtra("key_bundle_data");
            // Neither branch sets timestamp itself. It comes later, from parseTimestamp, when a
            // date string arrives in onTimeSelected or a time is picked. Edit mode labels the
            // button confirm, and creation mode defaults to now plus leadMinutes.
            if (!TextUtils.isEmpty(partyData.getStartTime())) {
                timeSelector.setDefaultTime(Long.valueOf(partyData.getStartTime()));
                applyTimeMillis(Long.valueOf(partyData.getStartTime()));
                hasStartTime = true;
                nextButton.setText(getString(R.string.confirm));
            } else {
                hasStartTime = false;
                nextButton.setText(getString(R.string.next));
                setDefaultDate();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            if (hasStartTime) {
                // Only the counts are compared. For example, with 3 items and 1 still available,
                // neither count test matches, so the keep-or-drop dialog opens. With 0 available,
                // the clear-all dialog opens.
                filterAvailableItems(getTimestamp());
                if (availableItems.size() == partyData.getList().size()) {//提示全部时间都在时间内
                    partyData.setStartTime(getTimestamp() + "");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_bundle_data", partyData);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (availableItems.size() == 0) {//全部已过期
                    showConfirmDialog(getString(R.string.party_time_out_date_all), false);
                } else {//提示部分已过期，是否保留
                    showTimeOutDialog(getString(R.string.party_time_out_date_no_all));
                }
            } else {
                // Creation mode stores the timestamp as a decimal string and passes partyData on
                // without any item check.
                partyData.setStartTime(getTimestamp() + "");
                ActivityNavigator.openPartyChoseMerchant(PartyTimeChoseActivity.this, partyData);
            }
        } else if (v == timeBodyLayout) {
            // The picker opens at selectedDate, which loadData sets through applyTimeMillis or
            // setDefaultDate.
            initSwipeBack();
        }
    }

    private void filterAvailableItems(long timeStart) {
        availableItems.clear();
        for (OrderItemInfo itemInfo : partyData.getList()) {
            // The comparison is inclusive. With a start of 1000, an item available at 1000 is kept
            // and one at 999 is dropped.
            if (timeStart <= itemInfo.getAvlibleTime()) {
                availableItems.add(itemInfo);
            }
        }
    }

    public void initSwipeBack() {
        // 初始化日期和时间滚轮
        Calendar calendar = Calendar.getInstance();
        // selectedDate must already be set. loadData does this in both branches when the extra is
        // present.
        calendar.setTime(selectedDate);
        DialogHelper.showTimePicker(this, new WheelPicker.OnWheelListener<Date>() {
            @Override
            public void onSubmit(Date t) {
                applyPickedDate(t);
            }
        }, calendar);
    }

    /**
     * Takes only the clock time from the picked date; the date part of dateTime still comes from
     * dateText. The minimum-time check runs only when the picked day of month equals that of the
     * current timestamp. For example, at 9:50 with a 30-minute lead, picking 10:00 is refused with
     * a dialog naming 10:20, and nothing changes.
     */
    private void applyPickedDate(Date t) {
        Date nowDate = new Date(System.currentTimeMillis());
        Date startDate = new Date(getTimestamp());

        Calendar selectCalendar = Calendar.getInstance();
        Calendar nowCalendar = Calendar.getInstance();
        Calendar startCalendar = Calendar.getInstance();

        selectCalendar.setTime(t);
        nowCalendar.setTime(nowDate);
        startCalendar.setTime(startDate);

        if (selectCalendar.get(Calendar.DAY_OF_MONTH) == startCalendar.get(Calendar.DAY_OF_MONTH)) {
            if (t.getTime() >= getMinSelectableDate().getTime()) {
                setClockText(DateUtils.formatTime(t.getTime()));
                setTimeText(DateUtils.formatTimeSec(t.getTime()));
                dateTime = getDateText() + " " + getTimeText();
                parseTimestamp(dateTime);
            } else {
                String tip = DateUtils.formatDateTime(getMinSelectableDate().getTime());
                showConfirmDialog(getString(R.string.min_date) + " " + tip, true);
            }
        } else {
            setClockText(DateUtils.formatTime(t.getTime()));
            setTimeText(DateUtils.formatTimeSec(t.getTime()));
            dateTime = getDateText() + " " + getTimeText();
            parseTimestamp(dateTime);
        }
    }

    /**
     * With cancelable true, the dialog only informs: its button does nothing and the user may
     * dismiss it. With false, it can't be dismissed, and its button drops every item from the
     * party and the app-wide order and cart lists, then returns result 702.
     */
    private void showConfirmDialog(String tip, boolean cancelable) {
        android.support.v7.app.AlertDialog.Builder builder = DialogHelper.createConfirmBuilder(this, tip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!cancelable) {
                    //直接创建，清空数据，退出时间选择，跳转到商家，注意列表全部清空
                    partyData.getList().clear();
                    partyData.setStartTime(getTimestamp() + "");
                    appContext.getOrderItems().clear();
                    appContext.getCartItems().clear();
                    partyData.setPartyIntoMerchant(true);//跳转到商家选择界面
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_bundle_data", partyData);
                    intent.putExtras(bundle);
                    setResult(702, intent);
                    finish();
                }
            }
        });
        builder.setCancelable(cancelable);
        builder.create().show();
    }

    /**
     * The first listener keeps only availableItems as the party's list and refills the app-wide
     * order and cart lists with exactly those items, returning 702. The second keeps every item
     * and returns RESULT_OK. Both store the new start time first.
     */
    private void showTimeOutDialog(String tip) {
        DialogHelper.createConfirmCancelBuilder(this, tip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                partyData.getList().clear();
                partyData.setList(availableItems);
                partyData.setStartTime(getTimestamp() + "");
                appContext.getOrderItems().clear();
                appContext.getCartItems().clear();
                // The lists are cleared first so that they end up holding only the kept items,
                // with no leftovers.
                appContext.getOrderItems().addAll(partyData.getList());
                appContext.getCartItems().addAll(partyData.getList());
                partyData.setPartyIntoMerchant(true);//跳转到商家选择界面
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_bundle_data", partyData);
                intent.putExtras(bundle);
                setResult(702, intent);
                finish();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                partyData.setStartTime(getTimestamp() + "");
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_bundle_data", partyData);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }).create().show();
    }

    /**
     * 获取日期和时间可选的最小日期
     */
    private Date getMinSelectableDate() {
        // Recomputed on every call, so the minimum moves with the clock between checks.
        Date today = new Date();
        // 设置可选日期的最小日期点
        GregorianCalendar todayGc = new GregorianCalendar();
        todayGc.setTime(today);

        //加上缓冲分钟数
        todayGc.add(Calendar.MINUTE, leadMinutes);
        return todayGc.getTime();
    }

    /**
     * 初始化日期滚轮
     */
    public void setDefaultDate() {
        // Sets selectedDate, the clock label and timeText, but not dateText or timestamp. At 23:50
        // with a 30-minute lead, the time text becomes 00:20 even though the date text stays on
        // the selected day.
        selectedDate = new Date();
        Calendar selectedGc = new GregorianCalendar();
        selectedGc.setTime(selectedDate);

        //将选中的时间与今天对齐并且增加了缓冲分钟数
        selectedGc.add(Calendar.MINUTE, leadMinutes);

        selectedGc.set(selectedGc.get(Calendar.YEAR),
                selectedGc.get(Calendar.MONTH),
                selectedGc.get(Calendar.DAY_OF_MONTH),
                selectedGc.get(Calendar.HOUR_OF_DAY),
                selectedGc.get(Calendar.MINUTE));

        selectedDate = selectedGc.getTime();
        setClockText(DateUtils.formatTime(selectedDate.getTime()));
        setTimeText(DateUtils.formatTimeSec(selectedDate.getTime()));

    }


    /**
     * Same as setDefaultDate, but with the given milliseconds and no lead added. Used when editing
     * an existing start time.
     */
    public void applyTimeMillis(long timeMillis) {
        selectedDate = new Date(timeMillis);
        Calendar selectedGc = new GregorianCalendar();
        selectedGc.setTime(selectedDate);
        selectedGc.set(selectedGc.get(Calendar.YEAR),
                selectedGc.get(Calendar.MONTH),
                selectedGc.get(Calendar.DAY_OF_MONTH),
                selectedGc.get(Calendar.HOUR_OF_DAY),
                selectedGc.get(Calendar.MINUTE));

        selectedDate = selectedGc.getTime();
        setClockText(DateUtils.formatTime(selectedDate.getTime()));
        setTimeText(DateUtils.formatTimeSec(selectedDate.getTime()));
    }

    /**
     * Text before the first hyphen is the year, text between the first and last hyphen is the
     * month, and text after the last hyphen is the day. They fill the label template, followed by
     * the weekday. timeText must already be set by loadData so that dateTime holds a time part.
     */
    public void onTimeSelected(String timeStr) {
        dateText = timeStr;
        year = timeStr.substring(0, timeStr.indexOf("-"));
        month = timeStr.substring(timeStr.indexOf("-") + 1, timeStr.lastIndexOf("-"));
        day = timeStr.substring(timeStr.lastIndexOf("-") + 1, timeStr.length());

        String dateStr = String.format(getResources().getString(R.string.party_time_chose_date),
                year, month, day);
        dateLabel.setText(dateStr + "  " + DateUtils.weekdayOf(timeStr));

        dateTime = timeStr + " " + getTimeText();
        parseTimestamp(dateTime);

        if (!skipMinDateCheck) {
            checkMinDate(timeStr);
        } else {
            skipMinDateCheck = false;
        }
    }


    private void checkMinDate(String timeStr){
        Date nowDate = new Date();
        String nowStr = DateUtils.formatSlashDate(nowDate);
        // Hyphens become slashes so the selector date can equal the slash date of today. Only when
        // today is chosen is the time reset to now plus leadMinutes, with a toast naming that
        // minimum.
        if (TextUtils.equals(
                timeStr.replace("-", "/"),
                nowStr)) {
            // setDefaultDate changes only timeText and the clock, so the timestamp is parsed again
            // here with the selected date and the new time.
            setDefaultDate();
            parseTimestamp(timeStr + " " + getTimeText());
            String tips = DateUtils.formatDateTime(getMinSelectableDate().getTime());
            AppContext.showToast(getString(R.string.min_date) + " " + tips);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 703 from request 443 is passed up; any other result leaves this screen open.
        if (requestCode == 443) {
            if (resultCode == 703) {
                setResult(703);
                finish();
            }
        }
    }

    /**
     * 将日期时间字符串转成时间戳
     */
    public void parseTimestamp(String timeStamp) {
        // The string is "date time", that is, the selector date and formatTimeSec output joined by
        // one space.
        timestamp = DateUtils.parseTime(timeStamp);
    }

    public Long getTimestamp() {
        // Boxed on return, so string concatenation and new Date(getTimestamp()) read the current
        // millisecond value.
        return timestamp;
    }

    public void setClockText(String clockStr) {
        // Updates only the visible label. Callers pair it with setTimeText, which holds the value
        // that is actually parsed.
        clockLabel.setText(clockStr);
    }

    public void setTimeText(String timeStr) {
        timeText = timeStr;
    }

    public String getTimeText() {
        return timeText;
    }

    public String getDateText() {
        return dateText;
    }
}
