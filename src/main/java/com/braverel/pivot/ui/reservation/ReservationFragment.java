/*
 * Shows a calendar of reservations in one of two modes: type 17 lists the user's own reservations
 * from ReservationManager, and type 16 fetches site reservations from the server through a
 * serializable filter whose time range is filled in before each request. onCreate picks the mode
 * and filter from saved state or fragment arguments, changeFilterMode switches between them when
 * the filter pane reports back through processActivityResult, and onSaveInstanceState writes them
 * out again. Request callbacks feed results into the inherited mAdapter and stop the calendar's
 * refresh indicator. A broadcast receiver is registered in onCreate and unregistered in onDestroy,
 * and it reacts to system nickname changes.
 */
package com.braverel.pivot.ui.reservation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.braverel.pivot.R;
import com.braverel.pivot.ReservationManager;
import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.data.model.Reservation;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.GetReservations;
import com.braverel.pivot.data.parser.GetReservationsOfMy;
import com.braverel.pivot.data.parser.response.GetReservationResponse;
import com.braverel.pivot.ui.BaseActivity;
import com.braverel.pivot.ui.BaseFragment;
import com.braverel.pivot.ui.widgets.calendarview.ICalendarEvent;

import java.util.ArrayList;
import java.util.List;

public class ReservationFragment extends BaseReservationFragment {
    /**
     * Request code that the filter pane's finish listener forwards to processActivityResult, so
     * that the pane's resultCode is read as the new reservation type.
     */
    private static final int CHANGE_RESERVATION_TYPE_REQUEST_CODE = 3;

    /**
     * Set in onCreate from the singleton, so every method that uses it depends on onCreate having
     * run first.
     */
    private ReservationManager mReservationManager;

    /**
     * Argument keys are read only in onCreate, and only when there is no saved state, because
     * saved state takes precedence.
     */
    public static final String RESERVATION_TYPE_KEY = "com.braverel.pivot.ui.reservation." +
            "RESERVATION_TYPE_KEY";
    public static final String RESERVATION_FILTER_KEY =
        "com.braverel.pivot.ui.reservation.RESERVATION_FILTER_KEY";

    /**
     * Both items are assigned in onCreateOptionsMenu and dereferenced without null checks in
     * changeFilterMode and onPrepareOptionsMenu, so those methods rely on the menu already being
     * created.
     */
    protected MenuItem mReservationTypeMenu;
    protected MenuItem mAddMenu;

    // Reservation type: 16 = site reservations, 17 = my reservations
    private int mReservationType = 17;
    /**
     * Null in my-reservation mode, and changeFilterMode resets it to null when switching to type
     * 17. getAllReservation writes its time fields directly, so site mode needs a non-null filter.
     */
    private GetReservations.ReservationFilter mFilter = null;

    /**
     * The inherited check returns the range still to fetch around selectTime, or null, in which
     * case no request is sent. The range is written into mFilter itself, so the saved filter
     * carries the last requested start and end.
     */
    private void getAllReservation(long selectTime) {
        long[] times = this.checkRetrievedTimeOfReservation(selectTime);

        if(times == null) {
            return;
        }

        this.mFilter._startTime = times[0];
        this.mFilter._endTime = times[1];

        this.mReservationManager.getReservationFromServer(this.mFilter, this);
    }

    /**
     * The filter pane is identified only by its tag, so any fragment added under
     * "reservation_filter" counts as shown.
     */
    private boolean isFilterViewShown() {
        return getFragmentManager().findFragmentByTag("reservation_filter") != null;
    }

    /**
     * Works as a toggle: a second call pops the back-stack entry inclusively, which closes the
     * pane. Otherwise a new pane receives the current filter and is added under the same tag and
     * back-stack name, so the back button also closes it.
     */
    private void showFilterView() {
        if(isFilterViewShown()) {
            getFragmentManager().popBackStack("reservation_filter",
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return;
        }

        Bundle args = new Bundle();
        args.putSerializable("com.braverel.pivot.ui.reservation.FILTER_INTENT_KEY", this.mFilter);

        FragmentTransaction tx = getFragmentManager().beginTransaction();

        ReservationFilterFragment fragment = new ReservationFilterFragment();
        fragment.setArguments(args);
        // The pane's own request code is ignored and replaced with
        // CHANGE_RESERVATION_TYPE_REQUEST_CODE, so processActivityResult always sends its result
        // to changeFilterMode.
        fragment.setOnFinishListener(new BaseFragment.OnFinishListener() {
            @Override
            public void onFinishEdit(int requestCode, int resultCode, Intent data) {
                processActivityResult(CHANGE_RESERVATION_TYPE_REQUEST_CODE, resultCode, data);
            }
        });

        tx.add(R.id.home_left_pane, fragment, "reservation_filter");
        tx.addToBackStack("reservation_filter");
        tx.commit();
    }

    /**
     * Returns false for any type other than 16 or 17 and leaves mReservationType unchanged. For
     * type 16 with null data, or with an intent that holds no filter, nothing is fetched, but the
     * icon and the stored type still switch to site mode. For type 17, data is ignored.
     */
    public boolean changeFilterMode(int type, Intent data) {
        boolean isSuccess = true;

        if(type == 16) {
            if(data != null) {
                this.mFilter =
                    (GetReservations.ReservationFilter)data.getSerializableExtra(
                        "com.braverel.pivot.ui.reservation.FILTER_INTENT_KEY");

                if(this.mFilter != null) {
                    // Clearing the retrieved intervals first makes checkRetrievedTimeOfReservation
                    // treat every range as unfetched under the new filter.
                    this.clearRetrievedTime();
                    this.getAllReservation(this.mCalendarView.getSelectedDateTime());

                    // Events from the old filter are dropped here. Events for the new filter are
                    // added later by requestSuccess.
                    this.mAdapter.setEvents((SparseArray)null);
                }
            }

            this.mReservationTypeMenu.setIcon(R.drawable.ic_site_reservation);
            this.mAddMenu.setVisible(false);
        } else if(type == 17) {
            // Only leaving site mode (filter non-null) reloads the user's own reservations.
            // Repeating a switch to 17 while already in that mode only refreshes the menu items.
            if(this.mFilter != null) {
                this.mFilter = null;
                this.mAdapter.setEvents(
                    this.mReservationManager.getMyReservations(this.mCalendarView.getSelectedDateTime(), this));
                // Forgetting the fetched ranges means a later return to site mode requests
                // everything again.
                this.mRetrievedTimeInterval.clear();
            }

            this.mReservationTypeMenu.setIcon(R.drawable.ic_my_reservation);
            this.mAddMenu.setVisible(true);
        } else {
            isSuccess = false;
        }

        if(isSuccess) {
            this.mReservationType = type;
        }

        return isSuccess;
    }

    /**
     * Registered on the application context rather than the activity, so the receiver stays
     * registered until onDestroy explicitly removes it.
     */
    private void registerSystemNickNameChangeBroadcast() {
        // register broadcast for nick name changed
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.braverel.pivot.SYSTEM_NICKNAME_CHANGED_KEY");
        MyApplication.getContext().registerReceiver(mNickNameChangeReceiver, intentFilter);
    }

    /**
     * In my-reservation mode the list is reloaded from the manager. In site mode the events
     * currently in the adapter are renamed in place from the old nickname to the new one, both
     * taken from the intent extras.
     */
    private BroadcastReceiver mNickNameChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(ReservationFragment.this.mReservationType == 17) {
                ReservationFragment.this.mAdapter.setEvents(
                    ReservationFragment.this.mReservationManager
                        .getMyReservations(ReservationFragment.this.mCalendarView
                            .getSelectedDateTime(), ReservationFragment.this));
            } else {
                if(intent == null) {
                    return;
                }

                String oldName = intent.getStringExtra("com.braverel.pivot.SYSTEM_NICKNAME_CHANGED_PRE_NAME_KEY");
                String newName = intent.getStringExtra("com.braverel.pivot.SYSTEM_NICKNAME_CHANGED_NEW_NAME_KEY");

                ReservationFragment.this.mReservationManager
                    .changeSystemNickNameOfReservations(ReservationFragment.this.mAdapter.getEvents(),
                        oldName, newName);
            }
        }
    };

    /**
     * Initial loading follows the restored or argument-supplied type. Type 17 loads from the
     * manager around the current time. Type 16 restores the parcelled list from a rotation, or
     * else fetches around now.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.mReservationManager = ReservationManager.getInstance();

        if(savedInstanceState != null) {
            this.mFilter =
                (GetReservations.ReservationFilter)
                    savedInstanceState.getSerializable("ReservationFragment:filter");
            this.mReservationType =
                savedInstanceState.getInt("ReservationFragment:ReservationType");
        } else {
            Bundle args = getArguments();

            if(args != null) {
                // Defaults to my-reservation mode (17) when the key is absent.
                this.mReservationType = args.getInt(RESERVATION_TYPE_KEY,
                    17);
                this.mFilter = (GetReservations.ReservationFilter)
                    args.getSerializable(RESERVATION_FILTER_KEY);
            }
        }

        if(this.mReservationType == 17) {
            this.mAdapter.setEvents(
                this.mReservationManager
                    .getMyReservations(System.currentTimeMillis(), this));
        } else {
            if(savedInstanceState != null) {
                ArrayList<Reservation> reservations =
                    savedInstanceState.getParcelableArrayList("ReservationFragment:siteReservation");
                this.mAdapter.setEvents(reservations);
            } else {
                this.getAllReservation(System.currentTimeMillis());
            }
        }

        this.registerSystemNickNameChangeBroadcast();

    }

    /**
     * Site mode fetches only the ranges not yet covered around the chosen day. Any other type asks
     * the manager for that day's own reservations.
     */
    @Override
    protected void onDaySelected(long dateTimeInMillis) {
        if(this.mReservationType == 16) {
            this.getAllReservation(dateTimeInMillis);
        } else {
            ReservationManager.getInstance().getMyReservations(dateTimeInMillis, this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_reservation, menu);

        this.mReservationTypeMenu = menu.findItem(R.id.action_reservation_type);
        this.mAddMenu = menu.findItem(R.id.action_reservation_add);
    }

    /**
     * Menu items are recreated with the menu, so the type icon and the visibility of the add item
     * are re-synced with mReservationType here every time.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.search_item);
        if(searchItem != null) {
            searchItem.setEnabled(false);
            searchItem.setVisible(false);
        }

        MenuItem menuItem = menu.findItem(R.id.action_reservation_type);
        // The hosting activity must be a BaseActivity for this cast. On tablets the type switch is
        // hidden.
        if(((BaseActivity)this.getActivity()).isTablet()) {
            menuItem.setEnabled(false);
            menuItem.setVisible(false);
        }

        if(this.mReservationType == 17) {
            this.mReservationTypeMenu.setIcon(R.drawable.ic_my_reservation);
            this.mAddMenu.setVisible(true);
        } else {
            this.mReservationTypeMenu.setIcon(R.drawable.ic_site_reservation);
            this.mAddMenu.setVisible(false);
        }
    }

    /**
     * Unknown items return false without calling super. For the add item, if the selected day is
     * today the initial time is getHourTimeFromNow(1); otherwise it is the selected date's time.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_reservation_type) {
            // Open reservation type menu
            if(!((BaseActivity)this.getActivity()).isTablet()) {
                this.showFilterView();
            }
        } else if(item.getItemId() == R.id.action_reservation_add) {
            long initDate = OSTimeUtil.isToday(this.mCalendarView.getSelectedDay()) ? OSTimeUtil
                .getHourTimeFromNow(1) : this.mCalendarView.getSelectedDateTime();
            this.gotoAddReservationScreen(initDate);
        } else {
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void requestError(BaseHttpRequestTask<?, ?> requestTask, int errorStringId,
        String errorString) {
        super.requestError(requestTask, errorStringId, errorString);
        this.mCalendarView.setRefreshing(false);

    }

    @Override
    protected void requestStarted(BaseHttpRequestTask<?, ?> requestTask) {
        // A progress dialog is skipped for one-day refreshes, and for site requests that start
        // while the fragment is not resumed. Every other request shows one.
        if(requestTask instanceof GetReservations) {
            // isRetrieveOneDay(): prevent to show progress dialog when refresh
            // one day reservations
            // isResumed(): prevent to show progress dialog when activity is not
            // realized
            if(((GetReservations)requestTask).isRetrieveOneDay() || !this.isResumed()) {
                return;
            }
        } else if(requestTask instanceof GetReservationsOfMy) {
            if(((GetReservationsOfMy)requestTask).isRetrieveOneDay()) {
                return;
            }
        }

        this.showProgressDialog(R.string.progress_loading);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void requestSuccess(BaseHttpRequestTask<?, ?> requestTask, Object t) {
        super.requestSuccess(requestTask, t);
        this.mCalendarView.setRefreshing(false);

        GetReservationResponse gr = (GetReservationResponse)t;
        // Full-range results for own reservations are merged without duplicates. The IDs of every
        // event already in the adapter are collected, and only reservations with unseen IDs are
        // added. For example, if the adapter holds IDs 1 and 2 and the response has 2 and 3, only
        // 3 is added.
        if(requestTask instanceof GetReservationsOfMy) {
            GetReservationsOfMy gtask = (GetReservationsOfMy)requestTask;

            if(!gtask.isRetrieveOneDay()) {
                SparseArray<List<ICalendarEvent>> events = this.mAdapter.getEvents();

                if(events == null || events.size() <= 0) {
                    this.mAdapter.addEvent(gr.getReservations());
                } else {
                    // contains() compares with equals on the values getID returns, in a linear
                    // scan over all collected IDs.
                    ArrayList<Object> equals = new ArrayList<Object>();

                    for(int i = 0; i < events.size(); i++) {
                        List<ICalendarEvent> tmpEvents = events.get(events.keyAt(i));

                        if(tmpEvents == null || tmpEvents.isEmpty()) {
                            continue;
                        }

                        for(int j = 0; j < tmpEvents.size(); j++) {
                            equals.add(((Reservation)tmpEvents.get(j)).getID());
                        }
                    }

                    for(Reservation reservation : gr.getReservations()) {
                        if(!equals.contains(reservation.getID())) {
                            this.mAdapter.addEvent(reservation);
                        }
                    }

                }
                return;
            }

            // A one-day result replaces that day's events, keyed by the task's start time.
            this.mAdapter.updateOneDayEvents(gr.getReservations(),
                gtask.getStartTime());

        } else if(requestTask instanceof GetReservations) {
            GetReservations task = (GetReservations)requestTask;
            // Site results for a range are added without an ID check. One-day site results replace
            // the day that starts at the filter's start time.
            if(!task.isRetrieveOneDay()) {
                this.mAdapter.addEvent(gr.getReservations());
            } else {
                this.mAdapter.updateOneDayEvents(gr.getReservations(),
                    task.getFilter()._startTime);
            }
        }
    }

    /**
     * mTempDate is normalised to the start of the day, and the request covers exactly 86400000 ms
     * (24 hours) from there.
     */
    @Override
    protected void onRefreshOneDayOfEvent(long dateOfDay) {
        this.mTempDate.setTimeInMillis(dateOfDay);
        OSTimeUtil.changeToStartOfDay(this.mTempDate);

        if(this.mReservationType == 16) {
            // Copying the filter keeps mFilter's stored range unchanged, so a one-day refresh does
            // not affect later range checks.
            GetReservations.ReservationFilter filter = new GetReservations.ReservationFilter(this.mFilter);
            filter._startTime = this.mTempDate.getTimeInMillis();
            filter._endTime = filter._startTime + 86400000L;

            this.mReservationManager.getReservationFromServer(filter, this);
        } else {
            this.mReservationManager.getMyReservationFromServer(this.mTempDate.getTimeInMillis(),
                this.mTempDate.getTimeInMillis() + 86400000L, this);
        }
    }

    /**
     * Site reservations are saved because onCreate restores them from the bundle instead of
     * refetching. My-reservation mode reloads from the manager, so its events are not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState
            .putSerializable("ReservationFragment:filter", this.mFilter);
        outState.putInt("ReservationFragment:ReservationType",
            this.mReservationType);
        if(this.mReservationType == 16) {
            outState.putParcelableArrayList("ReservationFragment:siteReservation",
                this.getReservationsFromAdapter());
        }
    }

    @Override
    protected void processActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 1 with RESULT_OK, only the my-reservation mode (null filter) redraws
        // the adapter.
        if(requestCode == 1) {
            if(resultCode == Activity.RESULT_OK) {
                if(this.mFilter == null) {
                    this.mAdapter.notifyDataSetChanged();
                }
            }
        } else if(requestCode == CHANGE_RESERVATION_TYPE_REQUEST_CODE) {
            // A cancelled type change is ignored. Result codes other than 16 or 17 make
            // changeFilterMode return false and are passed to super.
            if(resultCode != Activity.RESULT_CANCELED) {
                if(!this.changeFilterMode(resultCode, data)) {
                    super.processActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate on the same application context.
        MyApplication.getContext().unregisterReceiver(this.mNickNameChangeReceiver);
    }

    /**
     * Clearing the retrieved ranges forces a full refetch around selectTime in site mode. In
     * my-reservation mode the events are replaced directly from the manager.
     */
    public void refreshReservation(long selectTime) {
        this.clearRetrievedTime();

        if(this.mReservationType == 17) {
            this.mAdapter.setEvents(
                this.mReservationManager
                    .getMyReservations(selectTime, this));
        } else {
            this.getAllReservation(selectTime);
        }
    }

    @Override
    public void networkOffline(BaseHttpRequestTask<?, ?> request) {
        super.networkOffline(request);
        // Stops the pull-to-refresh indicator, because no result will arrive for this request.
        this.mCalendarView.setRefreshing(false);
    }
}
