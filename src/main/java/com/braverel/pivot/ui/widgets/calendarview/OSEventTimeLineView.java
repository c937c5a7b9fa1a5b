package com.braverel.pivot.ui.widgets.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.braverel.pivot.common.OSTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The time line of one day: 24 hour rows with the day's events drawn as boxes over them. A tap on
 * an event reports it; a tap on a free hour asks the OnClickTimeLineItemListener and, unless it
 * vetoes, puts a "new event" box on that hour; a tap on that box reports its start time.
 */
public class OSEventTimeLineView extends View {

    public interface OnClickTimeLineItemListener {
        /**
         * Called on a tap on a free time.
         *
         * @param gap        the length of a time slot, in minutes
         * @param currentDay start of the day shown
         * @param time       the time tapped
         * @return true to veto the new event item
         */
        boolean onClickTimeLineItem(OSEventTimeLineView view, int gap, long currentDay, long time);
    }

    /**
     * Receives the taps on events and on the new event item.
     */
    interface OnTimeLineEventClickListener {
        void onClickEvent(ICalendarEvent event);

        void onClickNewEvent(long startTime);
    }

    private static final int SLOT_MINUTES = 60;
    private static final long SLOT_MILLIS = SLOT_MINUTES * 60000L;
    private static final int COLOR_EVENT = 0xCC1E88E5;
    private static final int COLOR_NEW_EVENT = 0xCC43A047;

    private long mCurrentDay;
    private List<ICalendarEvent> mEvents = new ArrayList<ICalendarEvent>();
    /** Start of the new event item, or -1 when none is shown. */
    private long mNewEventStart = -1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mDensity;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;

    private OnClickTimeLineItemListener mOnClickTimeLineItemListener;
    private OnTimeLineEventClickListener mOnTimeLineEventClickListener;

    public OSEventTimeLineView(Context context) {
        this(context, null);
    }

    public OSEventTimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnClickTimeLineItemListener(OnClickTimeLineItemListener listener) {
        mOnClickTimeLineItemListener = listener;
    }

    void setOnTimeLineEventClickListener(OnTimeLineEventClickListener listener) {
        mOnTimeLineEventClickListener = listener;
    }

    /**
     * Shows the events of a day; the new event item goes when the day changes.
     *
     * @param day start of the day
     */
    void setDay(long day, List<ICalendarEvent> events) {
        if (day != mCurrentDay) {
            mNewEventStart = -1;
        }
        mCurrentDay = day;
        mEvents = events;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (24 * hourHeight() + 2 * padding()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = labelWidth();
        float right = getWidth() - padding();

        mPaint.setTextSize(12 * mDensity);
        for (int hour = 0; hour <= 24; hour++) {
            float y = padding() + hour * hourHeight();
            mPaint.setColor(Color.LTGRAY);
            canvas.drawLine(left, y, right, y, mPaint);
            if (hour < 24) {
                mPaint.setColor(Color.GRAY);
                canvas.drawText(String.format("%02d:00", hour), padding(), y - mPaint.ascent() / 2, mPaint);
            }
        }

        for (ICalendarEvent event : mEvents) {
            drawBox(canvas, event.getStartTime(), event.getEndTime(), COLOR_EVENT, event.getTitle(),
                    OSTimeUtil.formatDate(event.getStartTime(), "HH:mm") + " - "
                            + OSTimeUtil.formatDate(event.getEndTime(), "HH:mm"));
        }
        if (mNewEventStart >= 0) {
            drawBox(canvas, mNewEventStart, mNewEventStart + SLOT_MILLIS, COLOR_NEW_EVENT, "+",
                    OSTimeUtil.formatDate(mNewEventStart, "HH:mm"));
        }
    }

    private void drawBox(Canvas canvas, long start, long end, int color, String title, String time) {
        mRect.set(labelWidth(), timeToY(start), getWidth() - padding(), timeToY(end));
        mPaint.setColor(color);
        canvas.drawRoundRect(mRect, 3 * mDensity, 3 * mDensity, mPaint);
        canvas.save();
        canvas.clipRect(mRect);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(14 * mDensity);
        float x = mRect.left + padding();
        float y = mRect.top - mPaint.ascent() + padding() / 2;
        canvas.drawText(title == null ? "" : title, x, y, mPaint);
        mPaint.setTextSize(12 * mDensity);
        canvas.drawText(time, x, y - mPaint.ascent() + padding() / 2, mPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getX() - mDownX) < mTouchSlop
                && Math.abs(event.getY() - mDownY) < mTouchSlop) {
            performClick();
            onTap(yToTime(event.getY()));
        }
        return true;
    }

    private void onTap(long time) {
        for (ICalendarEvent event : mEvents) {
            if (event.isHappensOnWithoutEdge(time)) {
                if (mOnTimeLineEventClickListener != null) {
                    mOnTimeLineEventClickListener.onClickEvent(event);
                }
                return;
            }
        }
        if (mNewEventStart >= 0 && time >= mNewEventStart && time < mNewEventStart + SLOT_MILLIS) {
            long start = mNewEventStart;
            mNewEventStart = -1;
            invalidate();
            if (mOnTimeLineEventClickListener != null) {
                mOnTimeLineEventClickListener.onClickNewEvent(start);
            }
            return;
        }
        boolean veto = mOnClickTimeLineItemListener != null
                && mOnClickTimeLineItemListener.onClickTimeLineItem(this, SLOT_MINUTES, mCurrentDay, time);
        mNewEventStart = veto ? -1 : mCurrentDay + (time - mCurrentDay) / SLOT_MILLIS * SLOT_MILLIS;
        invalidate();
    }

    private float timeToY(long time) {
        long offset = Math.max(0, Math.min(24 * 3600000L, time - mCurrentDay));
        return padding() + offset * hourHeight() / 3600000f;
    }

    private long yToTime(float y) {
        long offset = (long) ((y - padding()) / hourHeight() * 3600000f);
        return mCurrentDay + Math.max(0, Math.min(24 * 3600000L - 1, offset));
    }

    private float hourHeight() {
        return 56 * mDensity;
    }

    private float labelWidth() {
        return 56 * mDensity;
    }

    private float padding() {
        return 8 * mDensity;
    }
}
