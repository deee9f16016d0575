// Stand-in for SublimePicker (date/time picker view): Android's DatePicker and TimePicker with Cancel and OK buttons.
package com.appeaser.sublimepickerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import java.util.Calendar;

public class SublimePicker extends FrameLayout {

    private DatePicker datePicker;
    private TimePicker timePicker;
    private SublimeListenerAdapter listener;

    public SublimePicker(Context context) {
        super(context);
    }

    public SublimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The options are ignored: the library's picker reads them to choose which of its date, time
     * and recurrence pickers to show, while this stub always shows a date and a time picker.
     */
    public void initializePicker(SublimeOptions options, SublimeListenerAdapter listener) {
        this.listener = listener;
        removeAllViews();
        Context context = getContext();

        datePicker = new DatePicker(context);
        timePicker = new TimePicker(context);

        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SublimePicker.this.listener != null) {
                    SublimePicker.this.listener.onCancelled();
                }
            }
        });
        Button ok = new Button(context);
        ok.setText("OK");
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SublimePicker.this.listener != null) {
                    Calendar date = Calendar.getInstance();
                    date.clear();
                    date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    // Always reports DOES_NOT_REPEAT with a null rule, whatever the options asked
                    // for.
                    SublimePicker.this.listener.onDateTimeRecurrenceSet(SublimePicker.this,
                            new SelectedDate(date), timePicker.getCurrentHour(), timePicker.getCurrentMinute(),
                            SublimeRecurrencePicker.RecurrenceOption.DOES_NOT_REPEAT, null);
                }
            }
        });

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.addView(cancel);
        buttons.addView(ok);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(datePicker);
        content.addView(timePicker);
        content.addView(buttons);

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(content);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
