/*
 * Lays out platform DatePicker and TimePicker widgets as the options ask. It reads only the start
 * date, hour, minute, 24-hour flag, picker choice and display flags. onCreateView places the
 * chosen pickers above Cancel and OK buttons. OK calls deliver, which writes the picked values
 * into the start calendar, calls the three result methods on the callback and dismisses the
 * dialog. onDismiss reports a cancel for any dismissal that did not first pass through deliver.
 */
package calnelia.com.yidian.ui.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import java.util.Calendar;

/**
 * Dialog that picks a date and/or a time as the SublimeOptions in the arguments ("SUBLIME_OPTIONS")
 * ask, starting from their date and time, and hands the result to the DatePickerCallback.
 */
public class DatePickerFragment extends DialogFragment {

    /**
     * The screens take the result under different names; each is called with the same values.
     */
    public abstract static class DatePickerCallback {
        /**
         * The empty bodies let a screen override only the method it listens to.
         */
        public void onCancelled() {
        }

        public void onDateSet(SelectedDate selectedDate, int hourOfDay, int minute,
                              SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
        }

        public void onDateTimeSet(SelectedDate selectedDate, int hourOfDay, int minute,
                                  SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
        }

        public void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
        }
    }

    /**
     * Optional; when none is set, neither results nor cancels are reported.
     */
    private DatePickerCallback callback;
    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * Set by deliver before it dismisses, so onDismiss can tell OK apart from any other way of
     * closing.
     */
    private boolean delivered;

    public void setCallback(DatePickerCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Expects the arguments to hold a SublimeOptions under SUBLIME_OPTIONS.
        SublimeOptions options = (SublimeOptions) getArguments().getParcelable("SUBLIME_OPTIONS");
        Calendar start = options.getDateParams();
        // A negative hour or minute in the options counts as unset, and the start calendar's time
        // is used instead; for example, getHour() -1 with a 14:30 start gives 14.
        int hour = options.getHour() >= 0 ? options.getHour() : start.get(Calendar.HOUR_OF_DAY);
        int minute = options.getMinute() >= 0 ? options.getMinute() : start.get(Calendar.MINUTE);

        // The picker to show wins; without one, the display options say which to show.
        boolean showDate;
        boolean showTime;
        if (options.getPickerToShow() == SublimeOptions.Picker.DATE_PICKER) {
            showDate = true;
            showTime = false;
        } else if (options.getPickerToShow() == SublimeOptions.Picker.TIME_PICKER) {
            showDate = false;
            showTime = true;
        } else {
            // For example, with both flags set the date picker shows above the time picker; with
            // neither set, only the buttons show.
            showDate = (options.getDisplayOptions() & SublimeOptions.ACTIVATE_DATE_PICKER) != 0;
            showTime = (options.getDisplayOptions() & SublimeOptions.ACTIVATE_TIME_PICKER) != 0;
        }

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        if (showDate) {
            datePicker = new DatePicker(getActivity());
            // The month is passed as Calendar's zero-based value, which DatePicker uses as well.
            datePicker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
                    start.get(Calendar.DAY_OF_MONTH), null);
            root.addView(datePicker);
        }
        if (showTime) {
            timePicker = new TimePicker(getActivity());
            timePicker.setIs24HourView(options.is24HourView());
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
            root.addView(timePicker);
        }

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(getActivity());
        cancel.setText(android.R.string.cancel);
        Button ok = new Button(getActivity());
        ok.setText(android.R.string.ok);
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);

        // The start calendar itself is captured and later filled in by deliver. The start hour and
        // minute are the values reported when no time picker is shown.
        final Calendar picked = start;
        final int startHour = hour;
        final int startMinute = minute;
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver(picked, startHour, startMinute);
            }
        });
        return root;
    }

    private void deliver(Calendar picked, int hour, int minute) {
        if (datePicker != null) {
            // Only the date fields change; the calendar's time of day stays as given unless the
            // time picker sets it below.
            picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
        if (timePicker != null) {
            hour = timePicker.getHour();
            minute = timePicker.getMinute();
            picked.set(Calendar.HOUR_OF_DAY, hour);
            picked.set(Calendar.MINUTE, minute);
        }
        // Set before the callbacks and dismiss(), so the onDismiss that this dismiss() triggers
        // does not report a cancel.
        delivered = true;
        SelectedDate selectedDate = new SelectedDate(picked);
        // No recurrence picker is shown, so each result says the date does not repeat and passes a
        // null rule.
        SublimeRecurrencePicker.RecurrenceOption option = SublimeRecurrencePicker.RecurrenceOption.DOES_NOT_REPEAT;
        if (callback != null) {
            // All three get the same values, so a screen that overrides more than one hears the
            // result once for each override.
            callback.onDateSet(selectedDate, hour, minute, option, null);
            callback.onDateTimeSet(selectedDate, hour, minute, option, null);
            callback.onDateTimeRecurrenceSet(selectedDate, hour, minute, option, null);
        }
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!delivered && callback != null) {
            callback.onCancelled();
        }
    }
}
