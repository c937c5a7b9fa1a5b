/*
 * Shows reservations in an event calendar view backed by an EventsAdapter, and sends calendar taps
 * to the create and detail screens. onCreate builds the adapter, restores the list of
 * already-retrieved time bounds from saved state and registers an app-wide broadcast receiver.
 * init then wires the calendar listeners and attaches the adapter, and onDestroy unregisters the
 * receiver. Subclasses load data in onDaySelected and onRefreshOneDayOfEvent, and can ask
 * checkRetrievedTimeOfReservation whether a start time falls in a range already fetched. Results
 * from the child screens arrive in processActivityResult, whether through onActivityResult or the
 * finish callback passed to TabletCompat.
 */
package com.braverel.pivot.ui.reservation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.braverel.pivot.R;
import com.braverel.pivot.ReservationManager;
import com.braverel.pivot.TabletCompat;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.data.model.Reservation;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.BaseFragment;
import com.braverel.pivot.ui.HttpRequestFragment;
import com.braverel.pivot.ui.dialog.DialogBuilder;
import com.braverel.pivot.ui.dialog.DialogPresentInterface;
import com.braverel.pivot.ui.widgets.calendarview.ICalendarEvent;
import com.braverel.pivot.ui.widgets.calendarview.OSCalendarView;
import com.braverel.pivot.ui.widgets.calendarview.OSEventCalendarView;
import com.braverel.pivot.ui.widgets.calendarview.OSEventTimeLineView;
import com.braverel.pivot.ui.widgets.calendarview.adapter.EventsAdapter;
import com.braverel.pivot.ui.widgets.swipeRefreshLayout.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * View reservations base fragment. This fragment presents a calendar view that
 * displays all reservations. It supports the interactions for
 * add/delete/update.
 *
 */
public abstract class BaseReservationFragment extends HttpRequestFragment {

    /**
     * Broadcast action that the receiver maps to adding the attached reservation to the adapter.
     */
    public static final String ACTION_RESERVATION_CREATED =
            "com.braverel.pivot.ui.reservation.ACTION_RESERVATION_CREATED";
    /**
     * Action for edit reservation
     */
    public static final String ACTION_RESERVATION_EDIT =
            "com.braverel.pivot.ui.reservation.ACTION_RESERVATION_EDIT";

    /**
     * Action for delete reservation
     */
    public static final String ACTION_RESERVATION_DELETE =
            "com.braverel.pivot.ui.reservation.ACTION_RESERVATION_DELETE";

    /**
     * Bundle key for the selected day's time, passed to the details screen alongside the
     * reservation.
     */
    public static final String RESERVATION_SELECTDATE =
            "RESERVATION_SELECTDATE";
    /**
     * The request code for starting create reservation activity
     */
    protected static final int CREATE_RESERVATION_REQUEST_CODE = 1;

    /**
     * The request code for starting view reservation activity
     */
    protected static final int VIEW_RESERVATION_REQUEST_CODE = 2;

    public static final String RESERVATION_ID_RESULT_KEY =
            "com.braverel.pivot.ui.reservation.RESERVATION_ID_RESULT_KEY";
    /**
     * The reservation for create, view and delete key
     */
    public static final String RESERVATION_RESULT_KEY =
            "com.braverel.pivot.ui.reservation.RESERVATION_RESULT_KEY";

    /**
     * Temporary date which is used to store the calculation result of the
     * current date
     */
    protected Calendar mTempDate = Calendar.getInstance();

    /**
     * The calendar view which is used to display all reservations and
     * time lines
     */
    protected OSEventCalendarView mCalendarView;

    /**
     * Registered on the application context in onCreate; it reads the reservation under
     * RESERVATION_RESULT_KEY and ignores intents that carry none. Any action other than created or
     * edit is treated as a delete, which relies on the filter admitting only the three actions.
     */
    private BroadcastReceiver mReservationOperationReceiver = new
            BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Reservation reservation = intent.getParcelableExtra
                            (RESERVATION_RESULT_KEY);
                    if(reservation == null)
                        return;
                    if(intent.getAction().equals(ACTION_RESERVATION_CREATED)){
                        mAdapter.addEvent(reservation);
                    }else if(ACTION_RESERVATION_EDIT.equals(intent.getAction())){
                        mAdapter.updateEvent(reservation);
                    }else {
                        mAdapter.deleteEvent(reservation);
                    }
                }
            };

    /**
     * The reservation data adapter
     */
    protected EventsAdapter mAdapter;

    /**
     * The existing reservations interval of retrieved.
     */
    protected ArrayList<Long> mRetrievedTimeInterval;

    /**
     * Initialize calendar view
     */
    private void initCalendarView() {
        mCalendarView = (OSEventCalendarView) findViewById(R
                .id.calendarView);
        mCalendarView.setOnClickEventListener(new OSEventCalendarView
                .OnClickEventListener() {
            @Override
            public void onClickEvent(OSEventCalendarView calendarView, ICalendarEvent
                    event) {
                // The details screen receives the calendar's currently selected day, not a time
                // taken from the event itself.
                long time = calendarView.getSelectedDateTime();
                gotoReservationDetailScreen(event, time);
            }
        });
        mCalendarView.setOnClickNewEventItemListener(new OSEventCalendarView
                .OnClickNewEventItemListener() {
            @Override
            public void onClickNewEventItem(OSEventCalendarView view, long
                    startTime) {
                // A new reservation never starts in the past: a slot earlier than now is moved to
                // the current time, e.g. tapping 09:00 at 10:15 opens the create screen with
                // 10:15.
                if (startTime < System.currentTimeMillis()) {
                    startTime = System.currentTimeMillis();
                }
                gotoAddReservationScreen(startTime);
            }
        });
        mCalendarView.setOnDateChangeListener(new OSCalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(OSCalendarView view, long time) {
                onDaySelected(time);
            }
        });

        mCalendarView.setOnClickTimelineItemListener(new OSEventTimeLineView
                .OnClickTimeLineItemListener() {
            @Override
            public boolean onClickTimeLineItem(OSEventTimeLineView view, int
                    gap, long currentDay, long time) {
                // Returns true for slots earlier than now and false for now or later; what the
                // flag does is decided by the timeline view.
                if (time < System.currentTimeMillis())
                    return true;
                else
                    return false;
            }
        });
        mCalendarView.setOnRefreshEventOfDayListener(new OSEventCalendarView.OnRefreshEventOfDayListener() {

            @Override
            public void onRefreshEventOfDay(SwipeRefreshLayout layout, final long currentDay) {
                // Pull-to-refresh on a day is handed to the subclass with that day's time; the
                // layout argument is not used here.
                onRefreshOneDayOfEvent(currentDay);
            }
        });
        mCalendarView.setOnMonthNameViewClickListener(new OSCalendarView.OnMonthNameViewClickListener() {
            @Override
            public void onMonthNameViewClickListener(View monthNameView, Calendar currentCalendar) {
                // Tapping the month name opens a date picker preset to the calendar's current
                // position.
                showDateSelector(currentCalendar.getTimeInMillis());
            }
        });
        // The adapter is created in onCreate, so it exists here as long as onCreate runs before
        // init.
        mCalendarView.setEventsAdapter(mAdapter);
    }

    /**
     * Shows the date-time picker through the hosting activity, so the host must be a BaseActivity
     * or the cast fails. Only the right button acts, moving the calendar to the picked date.
     */
    private void showDateSelector(long currentDate) {
        long preSelectedTime = currentDate;
        android.support.v4.app.DialogFragment resultDialog = DialogBuilder.buildDateTimePickDialog(
                0, preSelectedTime, new DialogPresentInterface.DialogButtonClickListener() {
            @Override
            public void onClickConfirmButton(DialogInterface dialog, Object data) {
            }

            @Override
            public void onClickLeftButton(DialogInterface dialog, Object data) {

            }

            @Override
            public void onClickRightButton(DialogInterface dialog, Object data) {
                // Expects the picker to deliver the picked time as a Long in milliseconds.
                long calendarDate = (Long) data;
                // mTempDate is a shared scratch Calendar, overwritten on each pick before goTo
                // reads it.
                mTempDate.setTimeInMillis(calendarDate);
                mCalendarView.goTo(mTempDate, true);
            }
        });
        ((BaseActivity) getActivity()).showFragmentDialog(resultDialog, "DateTimePicker");
    }

    /**
     * Check whether the specified reservation start time has already been
     * retrieved
     *
     * @param startTime The specified start time of reservation
     * @return If the specified reservation start time has not been retrieved,
     * return the start and end time of the range that the reservation
     * start time falls in. If it has been retrieved, return null.
     */
    protected long[] checkRetrievedTimeOfReservation(long startTime){
        // Passes the shared interval list to ReservationManager; a null result means the time is
        // already covered.
        return ReservationManager.checkRetrievedTimeOfReservation(mRetrievedTimeInterval, startTime);
    }

    /**
     * Clear the existing retrieved time
     */
    protected void clearRetrievedTime()
    {
        // Empties the list in place, so the same instance is the one onSaveInstanceState saves.
        mRetrievedTimeInterval.clear();
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.reservation_fragment;
    }

    /**
     * Get the reservations from the adapter.
     *@return The reservation list
     */
    protected ArrayList<Reservation> getReservationsFromAdapter(){
        SparseArray<ArrayList<Reservation>> events = mAdapter
                .getEvents();
        // Returns null rather than an empty list when the adapter holds no groups, so callers must
        // check for null. A non-empty SparseArray whose lists are all empty yields an empty list
        // instead.
        if(events != null && events.size() > 0)
        {
            ArrayList<Reservation> reservations = new ArrayList<Reservation>();
            // Walking by index concatenates the groups in ascending key order, since SparseArray
            // keeps its keys sorted.
            for(int i = 0;i < events.size();i++){
                List<Reservation> reservationList = events.get(events.keyAt(i));
                if(reservationList == null || reservationList.isEmpty()) continue;
                reservations.addAll(reservationList);
            }
            return reservations;
        }
        return null;
    }

    /**
     * Start ReservationCreateActivity to create new reservation
     *
     * @param startTime The specified start time of reservation
     */
    protected void gotoAddReservationScreen(long startTime) {

        Intent intent = new Intent(getContext(), ReservationCreateActivity.class);
        // The start time travels under a literal key string, which the create screen has to read
        // with the same string.
        intent.putExtra("com.braverel.pivot.ui.reservation.START_TIME_INTENT_KEY", startTime);
        // The result returns through onActivityResult tagged with CREATE_RESERVATION_REQUEST_CODE.
        startActivityForResult(intent, CREATE_RESERVATION_REQUEST_CODE);
    }

    /**
     * Hands the clicked event and the selected day to TabletCompat along with both the activity
     * and the fragment class. The finish listener feeds its result into processActivityResult
     * under VIEW_RESERVATION_REQUEST_CODE, the same path onActivityResult takes.
     */
    private void gotoReservationDetailScreen(ICalendarEvent event, final long
            time) {
        Bundle args = new Bundle();
        args.putParcelable(RESERVATION_RESULT_KEY, event);
        args.putLong(RESERVATION_SELECTDATE, time);
        TabletCompat.startNextScreenForResult(getActivity(), this, ReservationDetailsViewActivity.class,
                ReservationDetailsViewFragment.class, args, "Reservation_details", R.string.reservation_details_view_activity_title, VIEW_RESERVATION_REQUEST_CODE, new BaseFragment.OnFinishListener() {
                    @Override
                    public void onFinishEdit(int requestCode, int resultCode, Intent data) {
                        processActivityResult(requestCode, resultCode, data);
                    }
                });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        initCalendarView();
    }

    /**
     * Final, so subclasses override processActivityResult instead, and every result from either
     * launch path reaches that one method.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        processActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before init, which attaches it to the calendar view.
        this.mAdapter = new EventsAdapter();
        //restore the retrieved time intervals from the saved state
        this.mRetrievedTimeInterval = savedInstanceState != null ? (ArrayList<Long>)savedInstanceState.getSerializable(
                "com.braverel.pivot.ui.reservation:startTime")
                : new ArrayList<Long>();
        // The receiver sits on the application context rather than the view, so it keeps updating
        // the adapter until onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(ACTION_RESERVATION_CREATED);
        filter.addAction(ACTION_RESERVATION_EDIT);
        filter.addAction(ACTION_RESERVATION_DELETE);
        MyApplication.getContext().registerReceiver(mReservationOperationReceiver, filter);
    }

    /**
     * Request reservations immediately when a day is selected.
     *
     * @param time The specified time
     */
    protected abstract void onDaySelected(long time);

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        MyApplication.getContext().unregisterReceiver(mReservationOperationReceiver);
        super.onDestroy();
    }

    /**
     * When refresh the event of one day from server
     *
     * @param currentDay The specified time
     */
    protected abstract void onRefreshOneDayOfEvent(long currentDay);

    @Override
    public void onResume() {
        super.onResume();
        // Resets the calendar's notion of today on every resume, so a fragment resumed after
        // midnight marks the new day.
        this.mCalendarView.setToday(System.currentTimeMillis());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //save the retrieved start time of reservation
        outState.putSerializable("com.braverel.pivot.ui.reservation:startTime", mRetrievedTimeInterval);
    }

    protected void processActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls super.onActivityResult directly rather than this.onActivityResult, which would
        // loop back through the final override.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
