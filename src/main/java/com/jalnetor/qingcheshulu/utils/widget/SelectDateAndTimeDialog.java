/*
 * Builds its whole view in code during onCreate: a vertical column holding a date picker, a
 * 24-hour time picker and an OK button. Only the OK tap reports anything, through getDateAndTime
 * on the listener. The dialog closes whether or not a listener was set. Because the click reads
 * the listener field at tap time, the listener can be set any time before the user taps OK.
 */
package com.jalnetor.qingcheshulu.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * Picks a day and a time; OK hands them to getDateAndTime as yyyyMMdd and HH:mm.
 */
public class SelectDateAndTimeDialog extends Dialog {
    private OnQuickOptionformClick listener;

    public interface OnQuickOptionformClick {
        void onQuickOptionClick(int id);

        void getTime(String getMonth, String getDay, String getHour);

        void getDateAndTime(String getDate, String getTime);
    }

    public SelectDateAndTimeDialog(Context context) {
        super(context);
    }

    public void setOnQuickOptionformClickListener(OnQuickOptionformClick listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(getContext());
        final TimePicker timePicker = new TimePicker(getContext());
        timePicker.setIs24HourView(true);
        Button ok = new Button(getContext());
        ok.setId(android.R.id.button1);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // DatePicker months are zero-based, hence the +1. The US locale keeps the
                    // zero-padded digits ASCII, so month index 2 with day 5 ends in "0305", and
                    // 9:05 becomes "09:05".
                    listener.getDateAndTime(String.format(Locale.US, "%04d%02d%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()),
                            String.format(Locale.US, "%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
                }
                dismiss();
            }
        });
        layout.addView(datePicker);
        layout.addView(timePicker);
        layout.addView(ok);
        setContentView(layout);
    }
}
