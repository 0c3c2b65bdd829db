// Stand-in for SublimePicker (date and time picker), which can't be had here: the repeat choices handed back with a picked date.
package com.appeaser.sublimepickerlibrary.recurrencepicker;

public class SublimeRecurrencePicker {

    public enum RecurrenceOption {
        DOES_NOT_REPEAT
    }
}
