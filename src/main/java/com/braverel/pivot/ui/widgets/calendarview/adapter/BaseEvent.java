package com.braverel.pivot.ui.widgets.calendarview.adapter;

import com.braverel.pivot.ui.widgets.calendarview.ICalendarEvent;

/**
 * Base class of the events kept by {@link EventsAdapter}. It declares no fields on purpose: the
 * fields of subclasses are written by Gson into request bodies, and a field here would be written
 * too (or clash with a subclass field of the same name).
 */
public abstract class BaseEvent implements ICalendarEvent {
}
