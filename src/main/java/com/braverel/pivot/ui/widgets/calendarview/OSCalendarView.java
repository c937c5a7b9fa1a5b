/*
 * Draws a month grid and handles taps on it with plain arithmetic on fixed dp heights. onMeasure
 * and onDraw lay out a title strip, a week-day strip and six rows of seven cells, and onTap maps a
 * touch point back onto the same grid. Every selection goes through selectDay, which sets
 * mSelected, moves mShownMonth to its month, redraws and tells the OnDateChangeListener. mTemp is
 * one scratch Calendar reused by drawing, tapping and month turning, so each user reads what it
 * needs before calling anything that reuses it.
 */
package com.braverel.pivot.ui.widgets.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.ui.widgets.calendarview.adapter.EventsAdapter;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A month calendar drawn in one view: a title row with the month name between a previous and a
 * next arrow, a row of week day names and six weeks of days. The selected day is filled, today is
 * drawn in red and days that have events get a dot.
 */
public class OSCalendarView extends View {

    public interface OnDateChangeListener {
        /**
         * Called when the user picks a day or turns the month.
         *
         * @param time the newly selected day, in milliseconds
         */
        void onSelectedDayChange(OSCalendarView view, long time);
    }

    public interface OnMonthNameViewClickListener {
        void onMonthNameViewClickListener(View monthNameView, Calendar currentCalendar);
    }

    /**
     * Six rows fit any month: at most six leading days from the previous month plus 31 days makes
     * 37, under the 42 cells.
     */
    private static final int WEEKS = 6;
    private static final int COLOR_SELECTED = 0xFF1E88E5;
    private static final int COLOR_TODAY = 0xFFE53935;
    private static final int COLOR_OTHER_MONTH = 0xFFAAAAAA;

    /** The selected day; it keeps the time of day it was created with. */
    private final Calendar mSelected = Calendar.getInstance();
    /** Start of the first day of the month shown. */
    private final Calendar mShownMonth = Calendar.getInstance();
    /**
     * Scratch calendar; its contents are valid only until the next method that reuses it.
     */
    private final Calendar mTemp = Calendar.getInstance();
    /**
     * Set once when the view is created; setToday moves the day drawn in red.
     */
    private long mToday = System.currentTimeMillis();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;

    private EventsAdapter mEventsAdapter;
    private OnDateChangeListener mOnDateChangeListener;
    private OnMonthNameViewClickListener mOnMonthNameViewClickListener;

    public OSCalendarView(Context context) {
        this(context, null);
    }

    public OSCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setTextAlign(Paint.Align.CENTER);
        // mSelected starts as the current moment, so the current month is shown first.
        showMonthOf(mSelected);
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        mOnDateChangeListener = listener;
    }

    public void setOnMonthNameViewClickListener(OnMonthNameViewClickListener listener) {
        mOnMonthNameViewClickListener = listener;
    }

    /**
     * Days that have events shown by this adapter are marked.
     */
    public void setEventsAdapter(EventsAdapter adapter) {
        mEventsAdapter = adapter;
        invalidate();
    }

    /**
     * Shows the month of the date.
     *
     * @param select true to also select the date and tell the OnDateChangeListener
     */
    public void goTo(Calendar date, boolean select) {
        if (select) {
            selectDay(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        } else {
            showMonthOf(date);
            invalidate();
        }
    }

    public void setToday(long today) {
        mToday = today;
        invalidate();
    }

    public long getSelectedDateTime() {
        return mSelected.getTimeInMillis();
    }

    public Calendar getSelectedDay() {
        // Returns a copy, so callers cannot change the selection behind the view.
        return (Calendar) mSelected.clone();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height ignores the height spec: 48 + 24 + 6 × 40 = 312 dp, which is 624 px at
        // density 2.
        setMeasuredDimension(width, (int) (titleHeight() + weekDayHeight() + WEEKS * cellHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float cellWidth = width / 7;

        // title: < month year >
        mPaint.setColor(Color.BLACK);
        mPaint.setFakeBoldText(true);
        mPaint.setTextSize(18 * mDensity);
        // Centres the text vertically: ascent is negative, so subtracting half of descent plus
        // ascent moves the baseline down by half the glyph height.
        float titleY = titleHeight() / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        canvas.drawText(monthFormat.format(mShownMonth.getTime()), width / 2, titleY, mPaint);
        mPaint.setColor(COLOR_SELECTED);
        // The arrows sit at a tenth and at nine tenths of the width, inside the outer fifths that
        // onTap treats as previous and next.
        canvas.drawText("\u2039", width / 10, titleY, mPaint);
        canvas.drawText("\u203A", width * 9 / 10, titleY, mPaint);
        mPaint.setFakeBoldText(false);

        // week day names
        mPaint.setColor(Color.GRAY);
        mPaint.setTextSize(12 * mDensity);
        String[] weekDays = new DateFormatSymbols().getShortWeekdays();
        int firstDayOfWeek = mShownMonth.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            // getShortWeekdays is indexed 1 to 7 starting from SUNDAY. With MONDAY (2) as the
            // first day, i = 0 gives (1 + 0) % 7 + 1 = 2, and i = 6 gives (1 + 6) % 7 + 1 = 1,
            // which is Sunday.
            String name = weekDays[(firstDayOfWeek - 1 + i) % 7 + 1];
            canvas.drawText(name, cellWidth * i + cellWidth / 2, titleHeight() + weekDayHeight() * 2 / 3, mPaint);
        }

        // days
        int selectedKey = EventsAdapter.getKey(mSelected.getTimeInMillis());
        int todayKey = EventsAdapter.getKey(mToday);
        // The circle radius is 40% of the smaller cell side, so the circle fits the cell in either
        // direction.
        float radius = Math.min(cellWidth, cellHeight()) * 0.4f;
        mPaint.setTextSize(15 * mDensity);
        // mTemp walks forward one day per cell, from the first drawn day through all 42 cells.
        firstCellDay(mTemp);
        for (int i = 0; i < WEEKS * 7; i++) {
            float cx = cellWidth * (i % 7) + cellWidth / 2;
            float cy = titleHeight() + weekDayHeight() + cellHeight() * (i / 7) + cellHeight() / 2;
            long day = mTemp.getTimeInMillis();
            int key = EventsAdapter.getKey(day);
            boolean isSelected = key == selectedKey;
            if (isSelected) {
                mPaint.setColor(COLOR_SELECTED);
                canvas.drawCircle(cx, cy, radius, mPaint);
            }
            // Colour priority: the selected day is white on the filled circle, then today is red,
            // then days outside the shown month are gray.
            if (isSelected) {
                mPaint.setColor(Color.WHITE);
            } else if (key == todayKey) {
                mPaint.setColor(COLOR_TODAY);
            } else if (mTemp.get(Calendar.MONTH) != mShownMonth.get(Calendar.MONTH)) {
                mPaint.setColor(COLOR_OTHER_MONTH);
            } else {
                mPaint.setColor(Color.BLACK);
            }
            mPaint.setFakeBoldText(key == todayKey);
            canvas.drawText(String.valueOf(mTemp.get(Calendar.DAY_OF_MONTH)), cx,
                    cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
            if (mEventsAdapter != null && mEventsAdapter.hasEventsOnDay(day)) {
                mPaint.setColor(isSelected ? Color.WHITE : COLOR_SELECTED);
                // The event dot sits below the number, inside the circle, and turns white on the
                // selected day so it stays visible.
                canvas.drawCircle(cx, cy + radius * 0.7f, 2.5f * mDensity, mPaint);
            }
            mTemp.add(Calendar.DATE, 1);
        }
        mPaint.setFakeBoldText(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming the down event is what makes the up event arrive; a tap needs less than the
        // touch slop of movement on both axes.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - mDownX) < mTouchSlop
                && Math.abs(event.getY() - mDownY) < mTouchSlop) {
            performClick();
            onTap(event.getX(), event.getY());
        }
        return true;
    }

    private void onTap(float x, float y) {
        float width = getWidth();
        if (y < titleHeight()) {
            // The outer fifths of the title strip turn the month; the middle passes a copy of the
            // selected day to the month-name listener.
            if (x < width / 5) {
                turnMonth(-1);
            } else if (x > width * 4 / 5) {
                turnMonth(1);
            } else if (mOnMonthNameViewClickListener != null) {
                mOnMonthNameViewClickListener.onMonthNameViewClickListener(this, getSelectedDay());
            }
            return;
        }
        float gridY = y - titleHeight() - weekDayHeight();
        // Touches in the week-day strip select nothing.
        if (gridY < 0) {
            return;
        }
        // Row and column are clamped to the last row and column for touches on the far edges. For
        // example, width 700 px and density 2 give cells of 100 × 80 px, so x = 250 and gridY =
        // 170 give row 2, column 2, index 16.
        int index = Math.min(WEEKS - 1, (int) (gridY / cellHeight())) * 7 + Math.min(6, (int) (x / (width / 7)));
        firstCellDay(mTemp);
        mTemp.add(Calendar.DATE, index);
        // A gray day from a neighbouring month is selected too, and selectDay then shows that
        // month.
        selectDay(mTemp.get(Calendar.YEAR), mTemp.get(Calendar.MONTH), mTemp.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Moves the selection by whole months; a day past the end of the new month becomes its last
     * day.
     */
    private void turnMonth(int months) {
        mTemp.setTimeInMillis(mSelected.getTimeInMillis());
        // Calendar.add clamps the day: January 31 plus one month gives February 28, or February 29
        // in a leap year.
        mTemp.add(Calendar.MONTH, months);
        selectDay(mTemp.get(Calendar.YEAR), mTemp.get(Calendar.MONTH), mTemp.get(Calendar.DAY_OF_MONTH));
    }

    private void selectDay(int year, int month, int dayOfMonth) {
        // set changes only year, month and day, so the hour and minutes of mSelected stay.
        mSelected.set(year, month, dayOfMonth);
        showMonthOf(mSelected);
        invalidate();
        if (mOnDateChangeListener != null) {
            mOnDateChangeListener.onSelectedDayChange(this, mSelected.getTimeInMillis());
        }
    }

    private void showMonthOf(Calendar date) {
        // mTemp is handed to OSTimeUtil here, so its callers have already read what they need from
        // mTemp before this runs.
        mShownMonth.setTimeInMillis(OSTimeUtil.changeTime2StartOfMonth(date.getTimeInMillis(), mTemp));
    }

    /**
     * Sets the calendar to the first day drawn: the start of the week that holds the 1st.
     */
    private void firstCellDay(Calendar calendar) {
        calendar.setTimeInMillis(mShownMonth.getTimeInMillis());
        // Counts the days back to the start of the week. A 1st on Wednesday (4) with Sunday (1)
        // first gives (4 - 1 + 7) % 7 = 3. A 1st on Sunday with Monday first gives (1 - 2 + 7) % 7
        // = 6, where the + 7 keeps the result non-negative.
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        calendar.add(Calendar.DATE, -offset);
    }

    private float titleHeight() {
        return 48 * mDensity;
    }

    private float weekDayHeight() {
        return 24 * mDensity;
    }

    private float cellHeight() {
        return 40 * mDensity;
    }
}
