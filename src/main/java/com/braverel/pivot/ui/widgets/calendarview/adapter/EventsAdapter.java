package com.braverel.pivot.ui.widgets.calendarview.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.SparseArray;

import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.ui.widgets.calendarview.ICalendarEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the events of the calendar views, one list per day under the key {@link #getKey(long)}.
 * An event is put into every day it spans, and at most once per day (matched by ID). Observers
 * (the calendar views) are told of every change.
 */
public class EventsAdapter {

    /**
     * Decides at display time which events are shown; nothing is removed.
     */
    public interface EventFilter {
        /**
         * @return true to show the event
         */
        boolean onFilterEvent(ICalendarEvent event);
    }

    private SparseArray<List<ICalendarEvent>> mEvents = new SparseArray<List<ICalendarEvent>>();
    private EventFilter mEventFilter;
    private final DataSetObservable mObservable = new DataSetObservable();

    /**
     * Returns the key of the local day holding the time, as yyyyMMdd, so keys grow with the date.
     */
    public static int getKey(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    public void addEvent(ICalendarEvent event) {
        putEvent(event);
        notifyDataSetChanged();
    }

    public void addEvent(Collection<? extends ICalendarEvent> events) {
        if (events != null) {
            for (ICalendarEvent event : events) {
                putEvent(event);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the event with the same ID, on its old days and its new ones.
     */
    public void updateEvent(ICalendarEvent event) {
        removeEvent(event.getID());
        putEvent(event);
        notifyDataSetChanged();
    }

    public void deleteEvent(ICalendarEvent event) {
        removeEvent(event.getID());
        notifyDataSetChanged();
    }

    /**
     * @return the day lists by day key; each list is an ArrayList
     */
    @SuppressWarnings("rawtypes")
    public SparseArray getEvents() {
        return mEvents;
    }

    /**
     * Shows a copy of the given day lists. The map given may be a cache that others go on
     * filling; events added to it later reach this adapter through addEvent, which redraws.
     */
    public void setEvents(SparseArray<? extends Collection<? extends ICalendarEvent>> events) {
        mEvents = new SparseArray<List<ICalendarEvent>>();
        if (events != null) {
            for (int i = 0; i < events.size(); i++) {
                Collection<? extends ICalendarEvent> dayEvents = events.valueAt(i);
                if (dayEvents != null) {
                    mEvents.put(events.keyAt(i), new ArrayList<ICalendarEvent>(dayEvents));
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Shows the given events. A list saved from {@link #getEvents()} repeats a multi-day event
     * once per day; it is kept once per day here.
     */
    public void setEvents(List<? extends ICalendarEvent> events) {
        mEvents = new SparseArray<List<ICalendarEvent>>();
        addEvent(events);
    }

    /**
     * Replaces the events of the day holding the given time.
     */
    public void updateOneDayEvents(List<? extends ICalendarEvent> events, long day) {
        mEvents.put(getKey(day), events == null ? new ArrayList<ICalendarEvent>()
                : new ArrayList<ICalendarEvent>(events));
        notifyDataSetChanged();
    }

    public void setEventFilter(EventFilter filter) {
        mEventFilter = filter;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    /**
     * @return the shown (filtered) events of the day holding the time, by start time
     */
    public List<ICalendarEvent> getEventsOfDay(long day) {
        List<ICalendarEvent> result = new ArrayList<ICalendarEvent>();
        List<ICalendarEvent> events = mEvents.get(getKey(day));
        if (events != null) {
            for (ICalendarEvent event : events) {
                if (mEventFilter == null || mEventFilter.onFilterEvent(event)) {
                    result.add(event);
                }
            }
        }
        Collections.sort(result, new Comparator<ICalendarEvent>() {
            @Override
            public int compare(ICalendarEvent lhs, ICalendarEvent rhs) {
                return lhs.getStartTime() < rhs.getStartTime() ? -1
                        : (lhs.getStartTime() == rhs.getStartTime() ? 0 : 1);
            }
        });
        return result;
    }

    /**
     * @return true if the day holding the time has a shown event
     */
    public boolean hasEventsOnDay(long day) {
        List<ICalendarEvent> events = mEvents.get(getKey(day));
        if (events != null) {
            for (ICalendarEvent event : events) {
                if (mEventFilter == null || mEventFilter.onFilterEvent(event)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void putEvent(ICalendarEvent event) {
        if (event == null) {
            return;
        }
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(event.getStartTime());
        OSTimeUtil.changeToStartOfDay(day);
        while (day.getTimeInMillis() < event.getEndTime()) {
            int key = getKey(day.getTimeInMillis());
            List<ICalendarEvent> events = mEvents.get(key);
            if (events == null) {
                events = new ArrayList<ICalendarEvent>();
                mEvents.put(key, events);
            }
            if (indexOf(events, event.getID()) < 0) {
                events.add(event);
            }
            day.add(Calendar.DATE, 1);
        }
    }

    private void removeEvent(String id) {
        for (int i = 0; i < mEvents.size(); i++) {
            List<ICalendarEvent> events = mEvents.valueAt(i);
            int index = events == null ? -1 : indexOf(events, id);
            if (index >= 0) {
                events.remove(index);
            }
        }
    }

    private static int indexOf(List<ICalendarEvent> events, String id) {
        for (int i = 0; i < events.size(); i++) {
            if (TextUtils.equals(events.get(i).getID(), id)) {
                return i;
            }
        }
        return -1;
    }
}
