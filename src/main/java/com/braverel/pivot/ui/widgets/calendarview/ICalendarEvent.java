package com.braverel.pivot.ui.widgets.calendarview;

import android.os.Parcelable;

import java.util.Calendar;

/**
 * An event shown by the calendar views. Events are passed between screens as parcels.
 */
public interface ICalendarEvent extends Parcelable {

    /**
     * Base of the event type constants; subclasses add their own types.
     */
    class CalendarEventType {
    }

    long getDuration();

    String getID();

    void setID(String id);

    long getStartTime();

    void setStartTime(long start);

    long getEndTime();

    void setEndTime(long end);

    boolean isAllDayEvent();

    /**
     * @return true if the time lies within the event, both edges included
     */
    boolean isHappensOn(long time);

    /**
     * @return true if the time lies within the event, the end excluded
     */
    boolean isHappensOnWithoutEdge(long time);

    boolean isHappensOnDay(Calendar day);

    int getType();

    String getComment();

    void setComment(String comment);

    String getTagNum();

    void setTagNum(String tagNum);

    String getCreator();

    void setCreator(String creator);

    String getTitle();

    void setTitle(String title);
}
