// Stand-in for AndroidPicker's date-time picker, which can't be had here: year/month/day or hour/minute wheels that hand back the picked Date.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class DateTimePicker extends WheelPicker<Date> {

    public enum Mode {
        YEAR_MONTH_DAY, HOUR_MINUTE
    }

    private Mode mode = Mode.YEAR_MONTH_DAY;
    private int startYear = 1900;
    private int endYear = 2100;
    // The date and time the wheels start at; also keeps the fields the mode does not show.
    private final Calendar selected = Calendar.getInstance();

    private NumberPicker yearWheel;
    private NumberPicker monthWheel;
    private NumberPicker dayWheel;
    private NumberPicker hourWheel;
    private NumberPicker minuteWheel;

    public DateTimePicker(Activity activity) {
        super(activity);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    /** month is 1-based. */
    public void setSelectedDate(int year, int month, int day) {
        selected.set(year, month - 1, day);
    }

    public void setDate(long millis) {
        selected.setTimeInMillis(millis);
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        if (mode == Mode.YEAR_MONTH_DAY) {
            int year = Math.min(Math.max(selected.get(Calendar.YEAR), startYear), endYear);
            yearWheel = wheel(layout, startYear, endYear, year);
            monthWheel = wheel(layout, 1, 12, selected.get(Calendar.MONTH) + 1);
            dayWheel = wheel(layout, 1, daysInMonth(), selected.get(Calendar.DAY_OF_MONTH));
            NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    dayWheel.setMaxValue(daysInMonth());
                }
            };
            yearWheel.setOnValueChangedListener(fitDays);
            monthWheel.setOnValueChangedListener(fitDays);
        } else {
            hourWheel = wheel(layout, 0, 23, selected.get(Calendar.HOUR_OF_DAY));
            minuteWheel = wheel(layout, 0, 59, selected.get(Calendar.MINUTE));
        }
        return layout;
    }

    @Override
    protected Date getSelected() {
        Calendar result = (Calendar) selected.clone();
        if (mode == Mode.YEAR_MONTH_DAY) {
            result.set(yearWheel.getValue(), monthWheel.getValue() - 1, dayWheel.getValue(), 0, 0);
        } else {
            result.set(Calendar.HOUR_OF_DAY, hourWheel.getValue());
            result.set(Calendar.MINUTE, minuteWheel.getValue());
        }
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result.getTime();
    }

    private int daysInMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearWheel.getValue(), monthWheel.getValue() - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private NumberPicker wheel(LinearLayout parent, int min, int max, int value) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }
}
