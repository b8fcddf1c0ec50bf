package com.example.netvmeet.views;

import android.content.Context;

/** The platform date dialog; DateSetCallback receives the picked date. */
public class DatePickerDialog extends android.app.DatePickerDialog {

    public interface DateSetCallback extends OnDateSetListener {
    }

    public DatePickerDialog(Context context, int theme, DateSetCallback callback, int year, int month, int day) {
        super(context, theme, callback, year, month, day);
    }
}
