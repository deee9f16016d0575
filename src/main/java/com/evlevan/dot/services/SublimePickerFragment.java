/*
 * Shows a SublimePicker in a dialog and passes the user's choice back through a Callback.
 * onCreateView inflates the picker layout, reads optional SublimeOptions from the fragment
 * arguments under "SUBLIME_OPTIONS" and starts the picker with mListener. That listener forwards a
 * cancel or a date, time and recurrence result to the callback, if one was set, and then closes
 * the dialog. setCallback has to run before the user acts, since the callback is only a field and
 * is not saved in any Bundle.
 */
package com.evlevan.dot.services;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.evlevan.dot.R;

import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class SublimePickerFragment extends DialogFragment {
    /**
     * Callback used to notify results
     */
    public interface Callback {

        void onCancelled();

        void onDateTimeRecurrenceSet(SelectedDate selectedDate,
                                     int hourOfDay, int minute,
                                     SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                     String recurrenceRule);
    }

    /**
     * SublimePicker view
     */
    SublimePicker mSublimePicker;

    /**
     * Two formatters built in the constructor: a medium date style and a short time style, both
     * using the device default locale.
     */
    DateFormat mDateFormatter, mTimeFormatter;

    /**
     * Callback instance
     */
    Callback mCallback;

    /**
     * Default constructor (don't remove)
     */
    public SublimePickerFragment() {
        mDateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        mTimeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        // Pinning the time formatter to GMT+0 keeps formatted times independent of the device's
        // own time zone.
        mTimeFormatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
    }

    /**
     * Listener for processing date time recurrence input
     */
    SublimeListenerAdapter mListener = new SublimeListenerAdapter() {

        @Override
        public void onCancelled() {
            // With no callback set the result is dropped, yet the dialog still closes below.
            if (mCallback != null) {
                mCallback.onCancelled();
            }

            // Dismissing after the callback has run lets the receiver handle the result while the
            // fragment is still attached.
            dismiss();
        }

        @Override
        public void onDateTimeRecurrenceSet(SublimePicker sublimeMaterialPicker,
                                            SelectedDate selectedDate,
                                            int hourOfDay, int minute,
                                            SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                            String recurrenceRule) {

            // Forwards the values unchanged and leaves out the SublimePicker argument, so
            // receivers never touch the view itself.
            if (mCallback != null) {
                mCallback.onDateTimeRecurrenceSet(selectedDate,
                        hourOfDay, minute,
                        recurrenceOption, recurrenceRule);
            }

            dismiss();
        }
    };

    /**
     * Set the callback to use.
     *
     * @param callback the callback to use.
     */
    public void setCallback(Callback callback) {
        // Kept only in this field, so a fragment the system recreates through the no-argument
        // constructor starts with a null callback until this is called again.
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSublimePicker = (SublimePicker) getActivity().getLayoutInflater().inflate(R.layout.sublime_picker, container);

        Bundle arguments = getArguments();
        // Stays null when the fragment has no arguments, and that null is passed unchanged to
        // initializePicker.
        SublimeOptions options = null;
        if (arguments != null) {
            options = arguments.getParcelable("SUBLIME_OPTIONS");
        }
        mSublimePicker.initializePicker(options, mListener);

        return mSublimePicker;
    }
}
