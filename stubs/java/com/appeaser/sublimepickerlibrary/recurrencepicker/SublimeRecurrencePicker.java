// Stand-in for SublimePicker's SublimeRecurrencePicker: only its RecurrenceOption type; the stand-in picker offers no recurrence.
package com.appeaser.sublimepickerlibrary.recurrencepicker;

public class SublimeRecurrencePicker {

    public enum RecurrenceOption {
        DOES_NOT_REPEAT
    }
}
