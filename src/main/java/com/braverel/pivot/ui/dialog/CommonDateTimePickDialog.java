/*
 * Date (mode 0) or date and time (mode 2) picker. The left (negative) button cancels; the right
 * (positive) button dismisses and reports the picked time in milliseconds as a Long.
 */
package com.braverel.pivot.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.braverel.pivot.R;

import java.util.Calendar;

/**
 * Mode and starting time travel in the arguments bundle, so they survive re-creation. Both buttons
 * report through the inherited mBtnClickListener, which is not in the bundle.
 */
public class CommonDateTimePickDialog extends BaseDialog {

    public static final int MODE_DATE = 0;
    public static final int MODE_DATE_TIME = 2;

    public static CommonDateTimePickDialog newInstance(int mode, long time,
            DialogPresentInterface.DialogButtonClickListener listener) {
        CommonDateTimePickDialog dialog = new CommonDateTimePickDialog();
        dialog.mBtnClickListener = listener;
        Bundle args = new Bundle();
        // Keys are fully qualified strings, and onCreateDialog must read them back with exactly
        // the same text.
        args.putInt("com.braverel.pivot.ui.dialog.ARGS_KEY_MODE", mode);
        args.putLong("com.braverel.pivot.ui.dialog.ARGS_KEY_TIME", time);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int mode = getArguments().getInt("com.braverel.pivot.ui.dialog.ARGS_KEY_MODE");
        final Calendar calendar = Calendar.getInstance();
        // The Calendar uses the default time zone, so the fields shown below are local wall-clock
        // values of the given milliseconds.
        calendar.setTimeInMillis(getArguments().getLong("com.braverel.pivot.ui.dialog.ARGS_KEY_TIME"));

        // Spinner-style pickers (Holo) keep date and time small enough for one dialog.
        Context spinnerContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(spinnerContext);
        // Hides the calendar grid so only the spinners remain.
        datePicker.setCalendarViewShown(false);
        // Calendar.MONTH is zero-based and updateDate expects the same, so January passes as 0
        // with no adjustment.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        content.addView(datePicker);
        // Only MODE_DATE_TIME adds a time picker. MODE_DATE or any other value leaves it null, and
        // the positive button then keeps the hour and minute of the starting time.
        final TimePicker timePicker = mode == MODE_DATE_TIME ? new TimePicker(spinnerContext) : null;
        if (timePicker != null) {
            // HOUR_OF_DAY gives 0 to 23, which matches the picker's 24-hour value whatever its
            // display format.
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            content.addView(timePicker);
        }
        // The ScrollView keeps both pickers reachable when the screen is too short to show them
        // together.
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(content);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(scrollView)
                .setNegativeButton(R.string.btn_cancel_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses before calling back, and the listener receives null as its
                        // object on cancel.
                        dialog.dismiss();
                        if (mBtnClickListener != null) {
                            mBtnClickListener.onClickLeftButton(dialog, null);
                        }
                    }
                })
                .setPositiveButton(R.string.btn_ok_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picked fields are written into the Calendar that was seeded from the
                        // argument, so seconds and milliseconds of the starting time carry over.
                        // Example: a start of 10:30:45 and a pick of 11:00 give 11:00:45 on the
                        // picked day.
                        calendar.set(Calendar.YEAR, datePicker.getYear());
                        calendar.set(Calendar.MONTH, datePicker.getMonth());
                        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                        if (timePicker != null) {
                            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                            calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                        }
                        dialog.dismiss();
                        if (mBtnClickListener != null) {
                            // The time is delivered boxed as a Long inside the Object parameter,
                            // and listeners cast it back.
                            mBtnClickListener.onClickRightButton(dialog, Long.valueOf(calendar.getTimeInMillis()));
                        }
                    }
                });
        return builder.create();
    }
}
