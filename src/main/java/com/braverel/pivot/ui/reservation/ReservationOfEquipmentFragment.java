/*
 * Shows the reservations of a single equipment item, whose ID comes from the fragment arguments.
 * Range fetches record their start and end, and requestSuccess uses that range to read the user's
 * own reservations from the local database and pass them with the server list to
 * Utils.checkLocalReservation before adding them. Single-day refreshes go through
 * GetReservationOfDay and replace that day's events. The menu filters the calendar to the user's
 * own reservations or to all of them, and opens ReservationCreateActivity with the equipment
 * details. Adapter contents are saved in onSaveInstanceState and restored in onCreate.
 */
package com.braverel.pivot.ui.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.braverel.pivot.R;
import com.braverel.pivot.ReservationManager;
import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.Reservation;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetReservationOfDay;
import com.braverel.pivot.data.parser.GetReservationOfEquipment;
import com.braverel.pivot.data.parser.response.GetReservationResponse;
import com.braverel.pivot.ui.common.Utils;
import com.braverel.pivot.ui.widgets.calendarview.ICalendarEvent;
import com.braverel.pivot.ui.widgets.calendarview.adapter.EventsAdapter;

import java.util.ArrayList;
import java.util.List;

public class ReservationOfEquipmentFragment extends BaseReservationFragment {
    /**
     * These keys are read from the arguments in onCreate and passed on unchanged to the creation
     * screen.
     */
    public static final String EQUIPMENT_ID_INTENT_KEY =
        "com.braverel.pivot.ui.reservation.EQUIPMENT_ID_INTENT_KEY";

    public static final String TAG_NUMBER_INTENT_KEY =
        "com.braverel.pivot.ui.reservation.TAG_NUMBER_INTENT_KEY";

    public static final String SYSTEM_NICK_NAME_INTENT_KEY =
        "com.braverel.pivot.ui.reservation.SYSTEM_NICK_NAME_INTENT_KEY";

    private String mEquipmentId;
    private String mTagNum;
    private String mSystemNickName;

    /**
     * Fetches only the range that the inherited check reports as not yet retrieved around
     * selectTime. A null answer means nothing is requested.
     */
    private void getReservationOfEquipment(long selectTime) {
        long[] times = this.checkRetrievedTimeOfReservation(selectTime);

        if(times == null) {
            return;
        }

        this.executeRetrieveTask(times[0], times[1]);
    }

    /**
     * Hold the most recently requested range, not one tied to a particular reply. requestSuccess
     * reads them when the range result arrives.
     */
    private long startTimeLong;
    private long endTimeLong;

    /**
     * One-day refreshes do not update this range.
     */
    protected void executeRetrieveTask(long startTime, long endTime) {
        this.startTimeLong = startTime;
        this.endTimeLong = endTime;
        ReservationManager.getInstance().getReservationsOfEquipment(this.mEquipmentId, startTime,
            endTime, this);
    }

    /**
     * Keeps only the events whose creator ID equals the current user's ID from UserManager.
     * Setting the filter to null in onOptionsItemSelected shows all events again.
     */
    private EventsAdapter.EventFilter mMyEventFilter = new EventsAdapter.EventFilter() {
        private UserManager mUserManager = UserManager.getInstance();

        @Override
        public boolean onFilterEvent(ICalendarEvent event) {
            return ((Reservation)event).getCreatorId() == this.mUserManager
                .getUserId();
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        this.mCalendarView.setEventViewMode(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        if(args != null) {
            this.mEquipmentId = args.getString(EQUIPMENT_ID_INTENT_KEY);
            this.mTagNum = args.getString(TAG_NUMBER_INTENT_KEY);
            this.mSystemNickName = args.getString(SYSTEM_NICK_NAME_INTENT_KEY);
        }

        // Without an equipment ID nothing can be loaded, so the screen leaves. Execution stops
        // here.
        if(StrUtil.isEmpty(this.mEquipmentId)) {
            this.onBackClicked();
            return;
        }

        // A rotation restores the parcelled list under the same key that onSaveInstanceState uses.
        // A fresh start fetches the range around now.
        if(savedInstanceState != null) {
            ArrayList<Reservation> reservations =
                savedInstanceState.getParcelableArrayList(
                    "com.braverel.pivot.ui.reservation:reservations");

            this.mAdapter.setEvents(reservations);
        } else {
            this.getReservationOfEquipment(System.currentTimeMillis());
        }

        // Reached only after the equipment ID check passes, so a fragment that is leaving never
        // enables its menu.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_reservation_of_equipment_add, menu);
    }

    /**
     * The equipment ID, tag number and nickname are forwarded with the start time so the creation
     * screen opens for this item. The request uses code 1.
     */
    @Override
    protected void gotoAddReservationScreen(long initTime) {
        Bundle bundle = new Bundle();
        bundle.putLong("com.braverel.pivot.ui.reservation.START_TIME_INTENT_KEY",
            initTime);
        bundle.putString(EQUIPMENT_ID_INTENT_KEY, this.mEquipmentId);
        bundle.putString(TAG_NUMBER_INTENT_KEY, this.mTagNum);
        bundle.putString(SYSTEM_NICK_NAME_INTENT_KEY, this.mSystemNickName);

        Intent intent = new Intent(this.getContext(),ReservationCreateActivity.class);
        intent.putExtras(bundle);

        this.startActivityForResult(intent,
                1);
    }

    @Override
    protected void onDaySelected(long dateTimeInMillis) {
        this.getReservationOfEquipment(dateTimeInMillis);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.search_item);
        if(searchItem != null) {
            // The search item is hidden only on phones; on tablets it stays as it is.
            if(!MyApplication.isRunningInTablet()) {
                searchItem.setEnabled(false);
                searchItem.setVisible(false);
            }
        }
    }

    /**
     * Each handled item returns true without calling super. The add item opens one hour from now
     * when today is selected, and otherwise the selected date's time.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_reservation_filter_view_my) {
            this.mAdapter.setEventFilter(this.mMyEventFilter);
        } else if(item.getItemId() == R.id.action_reservation_filter_view_all) {
            this.mAdapter.setEventFilter(null);
        } else if(item.getItemId() == R.id.action_reservation_add) {
            long initDate = OSTimeUtil.isToday(this.mCalendarView.getSelectedDay())
                ? OSTimeUtil.getHourTimeFromNow(1) : this.mCalendarView.getSelectedDateTime();
            this.gotoAddReservationScreen(initDate);
        } else {
            return false;
        }

        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void requestStarted(BaseHttpRequestTask<?, ?> requestTask) {
        // One-day refreshes show no progress dialog. Every other request does.
        if(requestTask instanceof GetReservationOfDay) {
            return;
        }

        this.showProgressDialog(R.string.progress_loading);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> requestTask, Object t) {
        super.requestSuccess(requestTask, t);
        this.mCalendarView.setRefreshing(false);

        // A range result is reconciled with the user's locally stored reservations in the last
        // requested range before the reservations are added to the adapter.
        if(requestTask instanceof GetReservationOfEquipment) {
            GetReservationResponse res = (GetReservationResponse)t;

            ReservationManager rManager = ReservationManager.getInstance();

            List<Reservation> myReservations =
                rManager.getMyReservationFromDb(this.startTimeLong, this.endTimeLong);

            Utils.checkLocalReservation(myReservations, res.getReservations());

            this.mAdapter.addEvent(res.getReservations());
        } else if(requestTask instanceof GetReservationOfDay) {
            GetReservationResponse res = (GetReservationResponse)t;
            GetReservationOfDay task = (GetReservationOfDay)requestTask;

            ReservationManager rManager = ReservationManager.getInstance();

            // The local lookup covers exactly one day: 86400000 ms (24 hours) from the task's day
            // time.
            List<Reservation> myReservations =
                rManager.getMyReservationFromDb(task.getDayTime(), task.getDayTime() + 86400000L);

            Utils.checkLocalReservation(myReservations, res.getReservations());

            this.mAdapter.updateOneDayEvents(res.getReservations(), task
                .getDayTime());
        }
    }

    @Override
    protected void onRefreshOneDayOfEvent(long dateOfDay) {
        // dateOfDay is passed on as received, without being normalised to the start of the day.
        ReservationManager.getInstance().getReservationOfDay(this.mEquipmentId,
            dateOfDay, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list is saved in every case, matching the unconditional restore in onCreate.
        outState.putParcelableArrayList("com.braverel.pivot.ui.reservation:reservations",
            this.getReservationsFromAdapter());
    }
}
