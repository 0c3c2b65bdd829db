// Stand-in for SublimePicker (date and time picker), which can't be had here: the picker's settings (start date, start time, which pickers), passed in a Bundle.
package com.appeaser.sublimepickerlibrary.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class SublimeOptions implements Parcelable {

    public static final int ACTIVATE_DATE_PICKER = 1;
    public static final int ACTIVATE_TIME_PICKER = 2;

    /**
     * SublimePicker also has a repeat-option picker, with its own picker value and display flag;
     * this stub offers only the date and time pickers.
     */
    public enum Picker {
        DATE_PICKER, TIME_PICKER, INVALID
    }

    private long dateMillis = System.currentTimeMillis();
    private int hour = -1;
    private int minute = -1;
    private boolean is24HourView;
    private Picker pickerToShow = Picker.INVALID;
    private int displayOptions;

    public SublimeOptions() {
    }

    public SublimeOptions setDateParams(Calendar date) {
        dateMillis = date.getTimeInMillis();
        return this;
    }

    public SublimeOptions setTimeParams(int hourOfDay, int minute, boolean is24HourView) {
        this.hour = hourOfDay;
        this.minute = minute;
        this.is24HourView = is24HourView;
        return this;
    }

    public SublimeOptions setPickerToShow(Picker picker) {
        pickerToShow = picker;
        return this;
    }

    public SublimeOptions setDisplayOptions(int displayOptions) {
        this.displayOptions = displayOptions;
        return this;
    }

    public Calendar getDateParams() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateMillis);
        return calendar;
    }

    /** -1 until setTimeParams is called. */
    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public boolean is24HourView() {
        return is24HourView;
    }

    public Picker getPickerToShow() {
        return pickerToShow;
    }

    public int getDisplayOptions() {
        return displayOptions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(dateMillis);
        out.writeInt(hour);
        out.writeInt(minute);
        out.writeInt(is24HourView ? 1 : 0);
        out.writeString(pickerToShow.name());
        out.writeInt(displayOptions);
    }

    public static final Creator<SublimeOptions> CREATOR = new Creator<SublimeOptions>() {
        @Override
        public SublimeOptions createFromParcel(Parcel in) {
            SublimeOptions options = new SublimeOptions();
            options.dateMillis = in.readLong();
            options.hour = in.readInt();
            options.minute = in.readInt();
            options.is24HourView = in.readInt() != 0;
            options.pickerToShow = Picker.valueOf(in.readString());
            options.displayOptions = in.readInt();
            return options;
        }

        @Override
        public SublimeOptions[] newArray(int size) {
            return new SublimeOptions[size];
        }
    };
}
