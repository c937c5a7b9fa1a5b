/*
 * Stacks a month calendar above a pull-to-refresh panel showing the selected day's events, and
 * keeps both in step with an EventsAdapter. Every change to what is shown ends in showSelectedDay:
 * a new selected day, a change reported by the adapter, a new adapter, and construction. That
 * method asks the adapter for the day's events and hands the same list to the day list and to the
 * time line. The refresh panel holds either the list or the scrolled time line, and
 * setEventViewMode swaps them. Taps from either view end in onEventClicked, which forwards to the
 * outside listener.
 */
package com.braverel.pivot.ui.widgets.calendarview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.ui.widgets.calendarview.adapter.EventsAdapter;
import com.braverel.pivot.ui.widgets.swipeRefreshLayout.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month calendar ({@link OSCalendarView}) over the events of the selected day. The day's events
 * are shown as a list (event view mode 0, the default) or on an hour time line (mode 1,
 * {@link OSEventTimeLineView}); pulling the day panel down asks for a refresh of that day.
 */
public class OSEventCalendarView extends LinearLayout {

    public interface OnClickEventListener {
        void onClickEvent(OSEventCalendarView calendarView, ICalendarEvent event);
    }

    public interface OnClickNewEventItemListener {
        void onClickNewEventItem(OSEventCalendarView view, long startTime);
    }

    public interface OnRefreshEventOfDayListener {
        /**
         * @param currentDay start of the selected day
         */
        void onRefreshEventOfDay(SwipeRefreshLayout layout, long currentDay);
    }

    private final OSCalendarView mCalendarView;
    private final SwipeRefreshLayout mRefreshLayout;
    private final ListView mDayListView;
    private final ScrollView mTimeLineScrollView;
    private final OSEventTimeLineView mTimeLineView;
    /**
     * Must match the child that the refresh panel holds, since setEventViewMode compares against
     * it before swapping; change it only there.
     */
    private int mEventViewMode = 0;

    private EventsAdapter mEventsAdapter;
    /**
     * Replaced, never edited in place, by showSelectedDay. The row adapter and the item click
     * handler both index into this field, so rows and clicks stay aligned.
     */
    private List<ICalendarEvent> mDayEvents = new ArrayList<ICalendarEvent>();
    private final DayEventsAdapter mDayEventsAdapter = new DayEventsAdapter();

    private OnClickEventListener mOnClickEventListener;
    private OnClickNewEventItemListener mOnClickNewEventItemListener;
    private OnRefreshEventOfDayListener mOnRefreshEventOfDayListener;
    private OSCalendarView.OnDateChangeListener mOnDateChangeListener;

    /**
     * Registered only while an adapter is set. On any adapter change it rebuilds the day's events
     * and invalidates the month view so it redraws.
     */
    private final DataSetObserver mEventsObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showSelectedDay();
            mCalendarView.invalidate();
        }
    };

    public OSEventCalendarView(Context context) {
        this(context, null);
    }

    public OSEventCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        mCalendarView = new OSCalendarView(context);
        addView(mCalendarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mCalendarView.setOnDateChangeListener(new OSCalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(OSCalendarView view, long time) {
                showSelectedDay();
                if (mOnDateChangeListener != null) {
                    mOnDateChangeListener.onSelectedDayChange(view, time);
                }
            }
        });

        mRefreshLayout = new SwipeRefreshLayout(context);
        // Height 0 with weight 1 gives the refresh panel all the height left after the calendar's
        // wrap_content height.
        addView(mRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mOnRefreshEventOfDayListener != null) {
                    // Passes the start of the selected day rather than the selected time. The
                    // listener must call setRefreshing(false) itself when its load is done.
                    mOnRefreshEventOfDayListener.onRefreshEventOfDay(mRefreshLayout, getSelectedDayStart());
                } else {
                    // With no listener nothing will finish the refresh, so the spinner is stopped
                    // at once instead of running forever.
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });

        mDayListView = new ListView(context);
        mDayListView.setAdapter(mDayEventsAdapter);
        mDayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the index into mDayEvents, the same list the row adapter counts,
                // so row n is event n.
                onEventClicked(mDayEvents.get(position));
            }
        });
        // Mode 0 is the default, so the list is the first child. The time line's scroll view is
        // built but attached only on a switch to mode 1.
        mRefreshLayout.addView(mDayListView);

        mTimeLineView = new OSEventTimeLineView(context);
        mTimeLineView.setOnTimeLineEventClickListener(new OSEventTimeLineView.OnTimeLineEventClickListener() {
            @Override
            public void onClickEvent(ICalendarEvent event) {
                onEventClicked(event);
            }

            @Override
            public void onClickNewEvent(long startTime) {
                if (mOnClickNewEventItemListener != null) {
                    mOnClickNewEventItemListener.onClickNewEventItem(OSEventCalendarView.this, startTime);
                }
            }
        });
        mTimeLineScrollView = new ScrollView(context);
        mTimeLineScrollView.addView(mTimeLineView);

        // Runs before any adapter is set, so the list starts empty and the time line gets the
        // start of the initially selected day.
        showSelectedDay();
    }

    public void setOnClickEventListener(OnClickEventListener listener) {
        mOnClickEventListener = listener;
    }

    public void setOnClickNewEventItemListener(OnClickNewEventItemListener listener) {
        mOnClickNewEventItemListener = listener;
    }

    public void setOnDateChangeListener(OSCalendarView.OnDateChangeListener listener) {
        mOnDateChangeListener = listener;
    }

    public void setOnClickTimelineItemListener(OSEventTimeLineView.OnClickTimeLineItemListener listener) {
        mTimeLineView.setOnClickTimeLineItemListener(listener);
    }

    public void setOnRefreshEventOfDayListener(OnRefreshEventOfDayListener listener) {
        mOnRefreshEventOfDayListener = listener;
    }

    public void setOnMonthNameViewClickListener(OSCalendarView.OnMonthNameViewClickListener listener) {
        mCalendarView.setOnMonthNameViewClickListener(listener);
    }

    /**
     * Shows the events of this adapter and follows its changes.
     */
    public void setEventsAdapter(EventsAdapter adapter) {
        // Unregister the previous adapter first, or its later changes would still rebuild this
        // view.
        if (mEventsAdapter != null) {
            mEventsAdapter.unregisterDataSetObserver(mEventsObserver);
        }
        mEventsAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mEventsObserver);
        }
        mCalendarView.setEventsAdapter(adapter);
        // The new adapter may hold different events for the current day, so the day panel is
        // refilled at once.
        showSelectedDay();
    }

    /**
     * @param mode 0 shows the day's events as a list, 1 on an hour time line
     */
    public void setEventViewMode(int mode) {
        if (mode == mEventViewMode) {
            return;
        }
        mEventViewMode = mode;
        // The child of the old mode leaves and the new one enters. For example, going from 0 to 1
        // removes the list and adds the time line's scroll view.
        mRefreshLayout.removeView(mode == 1 ? mDayListView : mTimeLineScrollView);
        mRefreshLayout.addView(mode == 1 ? mTimeLineScrollView : mDayListView);
    }

    /**
     * @see OSCalendarView#goTo(Calendar, boolean)
     */
    public void goTo(Calendar date, boolean select) {
        mCalendarView.goTo(date, select);
    }

    public void setToday(long today) {
        mCalendarView.setToday(today);
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshLayout.setRefreshing(refreshing);
    }

    public long getSelectedDateTime() {
        return mCalendarView.getSelectedDateTime();
    }

    public Calendar getSelectedDay() {
        return mCalendarView.getSelectedDay();
    }

    /**
     * Moves the selected day's Calendar to the start of its day. That millisecond value is what
     * the adapter, the time line and the refresh listener receive.
     */
    private long getSelectedDayStart() {
        Calendar day = mCalendarView.getSelectedDay();
        OSTimeUtil.changeToStartOfDay(day);
        return day.getTimeInMillis();
    }

    private void onEventClicked(ICalendarEvent event) {
        if (mOnClickEventListener != null) {
            mOnClickEventListener.onClickEvent(this, event);
        }
    }

    private void showSelectedDay() {
        long day = getSelectedDayStart();
        // With no adapter the day shows as empty. Otherwise the adapter returns a new list,
        // filtered and sorted by start time.
        mDayEvents = mEventsAdapter == null ? new ArrayList<ICalendarEvent>() : mEventsAdapter.getEventsOfDay(day);
        // Notifying the list before updating the time line keeps the list's row count in step with
        // the new list.
        mDayEventsAdapter.notifyDataSetChanged();
        mTimeLineView.setDay(day, mDayEvents);
    }

    /**
     * Rows of the day list: the title, then the time and the comment.
     */
    private class DayEventsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDayEvents.size();
        }

        @Override
        public ICalendarEvent getItem(int position) {
            return mDayEvents.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable identity, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused when the list passes one in. simple_list_item_2 supplies the
                // text1 and text2 views filled below.
                convertView = View.inflate(parent.getContext(), android.R.layout.simple_list_item_2, null);
            }
            ICalendarEvent event = getItem(position);
            // the date is shown too when the event does not lie within the selected day
            int dayKey = EventsAdapter.getKey(getSelectedDateTime());
            // The end minus 1 ms lets an event that ends exactly at midnight count as within the
            // day. For example, 10:00 to 00:00 the next day gives 23:59:59.999, so the same key
            // and "HH:mm". An event from 22:00 to 02:00 the next day gets "MM-dd HH:mm".
            String pattern = EventsAdapter.getKey(event.getStartTime()) == dayKey
                    && EventsAdapter.getKey(event.getEndTime() - 1) == dayKey ? "HH:mm" : "MM-dd HH:mm";
            String comment = event.getComment();
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(event.getTitle());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                    OSTimeUtil.formatDate(event.getStartTime(), pattern) + " - "
                            + OSTimeUtil.formatDate(event.getEndTime(), pattern)
                            + (comment == null ? "" : "   " + comment));
            return convertView;
        }
    }
}
