package com.braverel.pivot.ui.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker dialog that lets the user pick only a year and a month (the day field is hidden;
 * the listener still receives the shown day).
 */
public class YearMonthDatePicker extends DatePickerDialog {

    /**
     * @param theme a dialog theme, or 0 for a spinner-style picker
     */
    public YearMonthDatePicker(Context context, int theme, Date date, OnDateSetListener listener) {
        super(context, theme == 0 ? android.R.style.Theme_Holo_Light_Dialog : theme, listener,
                getField(date, Calendar.YEAR), getField(date, Calendar.MONTH), getField(date, Calendar.DAY_OF_MONTH));
        DatePicker picker = getDatePicker();
        picker.setCalendarViewShown(false);
        int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
        View dayView = dayId == 0 ? null : picker.findViewById(dayId);
        if (dayView != null) {
            dayView.setVisibility(View.GONE);
        }
    }

    private static int getField(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }
}
