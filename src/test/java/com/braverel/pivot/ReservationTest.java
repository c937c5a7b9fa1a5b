/*
 * Robolectric tests for the reservation features: the calendar tab, the site filter, the create
 * form with its validation and clash refusal, editing and deleting in details, My Reservations
 * windows and paging, the equipment calendar and reminders. Tests seed extra reservations into the
 * fake server store with reserve(), log in, drive the screens, and compare what the views show
 * with aliceIn(...), a query over that store. Screens started for a result are built by
 * nextForResult, which records each one's intent in mRequests so that returnResult can hand its
 * result back. DeviceAlarms replaces AlarmManager with a static map, cleared before each test, so
 * reminders can be read back and fired.
 */
package com.braverel.pivot;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braverel.pivot.data.model.Reservation;
import com.braverel.pivot.ui.common.ListSelectActivity;
import com.braverel.pivot.ui.common.ListSelectFragment;
import com.braverel.pivot.ui.details.ServiceCallsActivity;
import com.braverel.pivot.ui.details.TagDetailsActivity;
import com.braverel.pivot.ui.home.EquipmentSearchActivity;
import com.braverel.pivot.ui.home.HomeActivity;
import com.braverel.pivot.ui.home.MyReservationsActivity;
import com.braverel.pivot.ui.reservation.ReservationCreateActivity;
import com.braverel.pivot.ui.reservation.ReservationDetailsViewActivity;
import com.braverel.pivot.ui.reservation.ReservationFragment;
import com.braverel.pivot.ui.widgets.calendarview.ICalendarEvent;
import com.braverel.pivot.ui.widgets.calendarview.OSCalendarView;
import com.braverel.pivot.ui.widgets.calendarview.OSEventCalendarView;
import com.braverel.pivot.ui.widgets.calendarview.adapter.EventsAdapter;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs DeviceAlarms for AlarmManager and the two TabHost shadows, which let the home and My
 * Reservations tab hosts work while fragments build their views.
 */
@Config(shadows = {ReservationTest.DeviceAlarms.class, RealTabHostShadow.class, RealTabSpecShadow.class})
public class ReservationTest extends AppTestBase {
    // Milliseconds in an hour (3600000) and in a day (86400000).
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;
    // Ids handed out by reserve(), counting up from 7001. JUnit 4 makes a new instance for each
    // test, so every test starts again at 7001.
    private int mNextId = 7001;

    /** The host's alarm service: one for the device, whichever context's AlarmManager sets or cancels. */
    @Implements(AlarmManager.class)
    public static class DeviceAlarms {
        /**
         * The map is static, so every AlarmManager instance shares it. LinkedHashMap keeps trigger
         * times in the order they were set, and setting again with an equal PendingIntent key
         * replaces its time rather than adding an entry.
         */
        static final Map<PendingIntent, Long> ALARMS = new LinkedHashMap<>();

        @Implementation
        protected void set(int type, long triggerAtMillis, PendingIntent operation) {
            // The alarm type is ignored; only the trigger time is kept against its PendingIntent.
            ALARMS.put(operation, triggerAtMillis);
        }

        @Implementation
        protected void cancel(PendingIntent operation) {
            ALARMS.remove(operation);
        }
    }

    // The map outlives each test because it is static, so it is emptied before each one.
    @Before
    public void noAlarms() {
        DeviceAlarms.ALARMS.clear();
    }

    @Test
    public void calendarMarksMyReservationsAndLoadsTheMonthMovedTo() {
        // later is 09:00 on the tenth day of the month three months ahead (monthStart(3) + 9 days
        // + 9 hours). The calendar first shows user 1's reservations that overlap this month and
        // next, and tomorrow holds only the seeded 4001. Picking the later date must load that
        // month and show the new reservation on its day.
        long later = monthStart(3) + 9 * DAY + 9 * HOUR;
        String id = reserve("E1002", 1, later, later + HOUR);
        HomeActivity home = login();
        ReservationFragment cal = openCalendar(home);
        assertEquals(new TreeSet<>(aliceIn(monthStart(0), monthStart(2))), shownIds(cal));
        assertEquals(Arrays.asList("4001"), dayIds(cal, today() + DAY));
        pickDate(cal, later);
        assertEquals(Arrays.asList(id), dayIds(cal, later));
    }

    @Test
    public void siteFilterShowsThatSitesReservations() {
        // A reservation by user 3 on E1009, tomorrow from 10:00 to 11:00. After filtering to the
        // site and building P2 it is the only one shown, so the filter shows reservations by other
        // users too.
        String id = reserve("E1009", 3, today() + DAY + 10 * HOUR, today() + DAY + 11 * HOUR);
        HomeActivity home = login();
        ReservationFragment cal = openCalendar(home);
        shadowOf(home).clickMenuItem(R.id.action_reservation_type);
        idle();
        Fragment filter = home.getSupportFragmentManager().findFragmentByTag("reservation_filter");
        ExpandableListView groups = filter.getView().findViewById(R.id.reservation_filter_list);
        // Filter group 1, child 1, then group 2, child 0; the second click starts the site list,
        // which pickFromList answers.
        groups.performItemClick(null, 1, 1);
        groups.performItemClick(null, 2, 0);
        idle();
        pickFromList(home, "Cambridge Pilot Plant");
        // the building picked is the one marked when its list opens again
        groups.performItemClick(null, 4, 0);
        idle();
        pickFromList(home, "P2");
        groups.performItemClick(null, 4, 0);
        idle();
        Intent buildings = shadowOf(home).getNextStartedActivityForResult().intent;
        for (ListSelectFragment.SelectedItem item : buildings.<ListSelectFragment.SelectedItem>getParcelableArrayListExtra("com.braverel.pivot.ui.details:LIST_SELECTED_ITEMS")) {
            // Only P2 may be marked selected when the building list opens again; the display name
            // serves as the failure message.
            assertEquals(item._displayName, "P2".equals(item._displayName), item._isSelected);
        }
        filter.getView().findViewById(R.id.reservation_filter_done_btn).performClick();
        idle();
        assertEquals(set(id), shownIds(cal));
        shadowOf(home).clickMenuItem(R.id.action_reservation_type);
        idle();
        filter = home.getSupportFragmentManager().findFragmentByTag("reservation_filter");
        ((ExpandableListView) filter.getView().findViewById(R.id.reservation_filter_list)).performItemClick(null, 0, 0);
        // Group 0, child 0 followed by Done brings back the default view of user 1's reservations
        // in this month and next.
        filter.getView().findViewById(R.id.reservation_filter_done_btn).performClick();
        idle();
        assertEquals(new TreeSet<>(aliceIn(monthStart(0), monthStart(2))), shownIds(cal));
    }

    @Test
    public void createPicksEquipmentAndTimesRefusesAClashAndShowsTheNewReservation() {
        // User 3 holds E1002 from start to start + 1 hour, so the first full submit clashes with
        // it.
        long start = com.braverel.pivot.common.OSTimeUtil.getHourTimeFromNow(1);
        reserve("E1002", 3, start, start + HOUR);
        HomeActivity home = login();
        ReservationFragment cal = openCalendar(home);
        shadowOf(home).clickMenuItem(R.id.action_reservation_add);
        ReservationCreateActivity form = nextForResult(home, ReservationCreateActivity.class);
        pickEquipment(form, "PV-10002");
        int before = reservations().size();
        // Submitting before the comment is filled shows the mandatory-field toast.
        done(form);
        assertEquals(form.getString(R.string.error_mandatory), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.reservation_create_comment)).setText("Calibration");
        done(form);
        assertEquals(form.getString(R.string.http_error_reservation_conflict), dialogMessage());
        // Moving the start to start + 1 hour leaves the form's end time not after the new start,
        // so submitting shows the end-before-start toast and nothing is stored.
        pickTime(form, R.id.reservation_create_start_time_item, start + HOUR);
        done(form);
        assertEquals(form.getString(R.string.reservation_create_submit_end_time_before_start_time), ShadowToast.getTextOfLatestToast());
        assertEquals(before, reservations().size());
        // The range start + 1 hour to start + 2 hours only touches the seeded booking, so it is
        // accepted.
        pickTime(form, R.id.reservation_create_end_time_item, start + 2 * HOUR);
        chooseAlert(form, 2);
        done(form);
        assertEquals(before + 1, reservations().size());
        JsonObject made = reservations().get(before);
        assertEquals("E1002", made.get("equipmentId").getAsString());
        assertEquals(start + HOUR, made.get("start").getAsLong());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(shownIds(cal).contains(made.get("reservationId").getAsString()));
        // Alert option 2 set the single alarm at start, which is one hour before the new
        // reservation's start of start + 1 hour.
        assertEquals(Arrays.asList(start), new ArrayList<>(DeviceAlarms.ALARMS.values()));
    }

    @Test
    public void detailsLetTheOwnerEditAndDeleteAndTheCalendarFollows() {
        // 4006, five days ahead, shows no delete button, while 4001 tomorrow shows its comment and
        // delete. An edit to 4001's comment must reach the details screen, the stored JSON and the
        // calendar adapter. Deleting then removes 4001 from the store and the calendar and
        // finishes the details screen.
        HomeActivity home = login();
        ReservationFragment cal = openCalendar(home);
        ReservationDetailsViewActivity repair = openDetails(home, cal, today() + 5 * DAY, "4006");
        assertEquals(View.GONE, repair.findViewById(R.id.reservation_detail_delete_btn_layout).getVisibility());
        ReservationDetailsViewActivity details = openDetails(home, cal, today() + DAY, "4001");
        assertEquals("Impurity method runs", text(details, R.id.reservation_detail_comment));
        assertEquals(View.VISIBLE, details.findViewById(R.id.reservation_detail_delete_btn_layout).getVisibility());
        details.findViewById(R.id.reservation_detail_edit_btn_layout).performClick();
        ReservationCreateActivity form = nextForResult(details, ReservationCreateActivity.class);
        ((EditText) form.findViewById(R.id.reservation_create_comment)).setText("Longer runs");
        done(form);
        returnResult(details, form);
        assertEquals("Longer runs", text(details, R.id.reservation_detail_comment));
        assertEquals("Longer runs", stored("4001").get("comments").getAsString());
        assertEquals("Longer runs", adapter(cal).getEventsOfDay(today() + DAY).get(0).getComment());
        delete(details);
        assertEquals(null, stored("4001"));
        assertTrue(details.isFinishing());
        assertFalse(shownIds(cal).contains("4001"));
    }

    @Test
    public void myReservationsShowsUpcomingHistoryWindowsFavouritesAndPages() {
        // Eleven reservations on E1003 for user 1, from 08:00 to 09:00 on each of the first 11
        // days of next month.
        for (int i = 0; i < 11; i++) {
            reserve("E1003", 1, monthStart(1) + i * DAY + 8 * HOUR, monthStart(1) + i * DAY + 9 * HOUR);
        }
        HomeActivity home = login();
        MyReservationsActivity mine = openMyReservations(home);
        long now = System.currentTimeMillis();
        // The default window runs from now to the start of next month, so none of the eleven
        // appear in it.
        assertEquals(aliceIn(now, monthStart(1)), listIds(mine));
        chooseWindow(mine, 1);
        // Window option 1 reaches monthStart(3), and the first page holds 10 rows.
        assertEquals(aliceIn(now, monthStart(3)).subList(0, 10), listIds(mine));
        ListView list = mine.findViewById(R.id.myreservation_list);
        list.setSelection(9);
        // Advancing 100 ms lets the selection of row 9 take effect. Scroll state 0
        // (SCROLL_STATE_IDLE) on the last loaded row then asks for the next page, so every
        // matching row appears.
        advance(100);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
        idle();
        assertEquals(aliceIn(now, monthStart(3)), listIds(mine));
        ((android.widget.CheckBox) mine.findViewById(R.id.myreservation_star)).performClick();
        idle();
        // The star limits the list to favourite equipment, which is E1001, E1004 and E1007.
        assertEquals(aliceIn(now, monthStart(3), "E1001", "E1004", "E1007"), listIds(mine));
        ((TabHost) mine.findViewById(R.id.tabhost)).setCurrentTab(1);
        idle();
        // Tab 1, the history, holds only 4005.
        assertEquals(Arrays.asList("4005"), listIds(mine));
    }

    @Test
    public void myReservationsWindowsReachTheWholeDayAtTheirEdges() {
        // Each reservation ends within half an hour of a window edge: 00:30 on the first of this
        // month, and 23:00 to 23:30 on the last day before monthStart(1) and before monthStart(3).
        // All three must be listed, so each window covers whole days at both ends.
        String first = reserve("E1002", 1, monthStart(0) + 30 * 60000L, monthStart(0) + HOUR);
        String last = reserve("E1002", 1, monthStart(1) - HOUR, monthStart(1) - 30 * 60000L);
        String quarterLast = reserve("E1003", 1, monthStart(3) - HOUR, monthStart(3) - 30 * 60000L);
        HomeActivity home = login();
        MyReservationsActivity mine = openMyReservations(home);
        assertTrue(listIds(mine).contains(last));
        chooseWindow(mine, 1);
        assertTrue(listIds(mine).contains(quarterLast));
        ((TabHost) mine.findViewById(R.id.tabhost)).setCurrentTab(1);
        chooseWindow(mine, 0);
        assertTrue(listIds(mine).contains(first));
    }

    @Test
    public void equipmentCalendarFromDetailsCarriesTheTagIntoANewReservation() {
        // crossing runs from 2 hours before monthStart(2) to 2 hours after it, while touching
        // starts exactly at monthStart(2). The loaded range ends there, so crossing is shown and
        // touching never is.
        String crossing = reserve("E1001", 3, monthStart(2) - 2 * HOUR, monthStart(2) + 2 * HOUR);
        String touching = reserve("E1001", 3, monthStart(2), monthStart(2) + 4 * HOUR);
        HomeActivity home = login();
        TabHost tabs = home.findViewById(android.R.id.tabhost);
        // Tab 1 holds the favourites list.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        idle();
        ListView favourites = home.findViewById(R.id.listview_favourites);
        clickRow(favourites, "Main HPLC");
        TagDetailsActivity details = next(home, TagDetailsActivity.class);
        idle();
        details.findViewById(R.id.tag_details_reservations).performClick();
        ServiceCallsActivity host = next(details, ServiceCallsActivity.class);
        idle();
        Fragment cal = host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(set("4001", "4002", "4006", crossing), shownIds(cal));
        shadowOf(host).clickMenuItem(R.id.action_reservation_add);
        ReservationCreateActivity form = nextForResult(host, ReservationCreateActivity.class);
        ((EditText) form.findViewById(R.id.reservation_create_comment)).setText("Column check");
        done(form);
        Reservation made = null;
        // The one event that is not among the known ids is the new reservation; it must carry the
        // equipment's tag PV-10001 from the calendar it was made in.
        for (ICalendarEvent e : allEvents(cal)) {
            if (!set("4001", "4002", "4006", crossing).contains(e.getID())) made = (Reservation) e;
        }
        assertEquals("PV-10001", made.getTagNum());
        // late is written to the store after the calendar loaded, so it appears only after the
        // pull-to-refresh, after 4001 and 4002 in the day's order.
        String late = reserve("E1001", 3, today() + DAY + 16 * HOUR, today() + DAY + 17 * HOUR);
        ReservationDetailsViewActivity other = openDetails(host, cal, today() + DAY, "4002");
        assertEquals(View.GONE, other.findViewById(R.id.reservation_detail_edit_btn_layout).getVisibility());
        pull(cal);
        assertEquals(Arrays.asList("4001", "4002", late), dayIds(cal, today() + DAY));
        // The "my" filter keeps only user 1's 4001 among tomorrow's three.
        shadowOf(host).clickMenuItem(R.id.action_reservation_filter_view_my);
        assertEquals(Arrays.asList("4001"), dayIds(cal, today() + DAY));
        assertFalse(shownIds(cal).contains(touching));
    }

    @Test
    public void reminderFiresANotificationWhoseClickOpensTheReservation() throws Exception {
        // Alert option 1 sets the alarm 30 minutes before 4001's start. Sending the stored
        // PendingIntent by hand fires the reminder. Its notification text names the equipment and
        // the start as HH:mm, and its content intent opens 4001's details.
        HomeActivity home = login();
        ReservationFragment cal = openCalendar(home);
        setAlert(openDetails(home, cal, today() + DAY, "4001"), 1);
        long start = stored("4001").get("start").getAsLong();
        assertEquals(Arrays.asList(start - 30 * 60000L), new ArrayList<>(DeviceAlarms.ALARMS.values()));
        DeviceAlarms.ALARMS.keySet().iterator().next().send();
        idle();
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(home.getString(R.string.reservation_alert_prompt, "Main HPLC",
                com.braverel.pivot.common.OSTimeUtil.formatDate(start, "HH:mm")), n.extras.getString(android.app.Notification.EXTRA_TEXT));
        n.contentIntent.send();
        idle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ReservationDetailsViewActivity shown = Robolectric.buildActivity(ReservationDetailsViewActivity.class, open).setup().get();
        idle();
        assertEquals("Impurity method runs", text(shown, R.id.reservation_detail_comment));
    }

    @Test
    public void remindersArePerReservationAndFollowEditAndDelete() {
        // Option 2 on 4001 and option 4 on 4003 give two alarms. Option 0 on 4001 cancels only its
        // own alarm, leaving 4003's at its start minus one day, and deleting 4003 cancels that
        // one.
        HomeActivity home = login();
        ReservationFragment cal = openCalendar(home);
        ReservationDetailsViewActivity first = openDetails(home, cal, today() + DAY, "4001");
        setAlert(first, 2);
        ReservationDetailsViewActivity second = openDetails(home, cal, today() + 3 * DAY, "4003");
        setAlert(second, 4);
        assertEquals(2, DeviceAlarms.ALARMS.size());
        setAlert(first, 0);
        assertEquals(Arrays.asList(stored("4003").get("start").getAsLong() - DAY), new ArrayList<>(DeviceAlarms.ALARMS.values()));
        delete(second);
        assertTrue(DeviceAlarms.ALARMS.isEmpty());
    }

    // ---- helpers ----

    /** Alice, who has seen the overlay help before. */
    private static HomeActivity login() {
        // Passing false sets the overlay help as already seen before the seeded user logs in.
        com.braverel.pivot.ui.OverlayHelpHelper.resetOverlayHelpHistory(false);
        return loginAs("alice", "Pivot#2024");
    }

    // Tab 2 shows the calendar, whose fragment is tagged "Reservation".
    private ReservationFragment openCalendar(HomeActivity home) {
        TabHost tabs = home.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        idle();
        return (ReservationFragment) home.getSupportFragmentManager().findFragmentByTag("Reservation");
    }

    private MyReservationsActivity openMyReservations(HomeActivity home) {
        Fragment page = home.getSupportFragmentManager().findFragmentByTag("HomePage");
        page.getView().findViewById(R.id.show_more_reservation).performClick();
        MyReservationsActivity mine = next(home, MyReservationsActivity.class);
        idle();
        return mine;
    }

    // The day's events show either as a list or as a time line. For the list, the row index is the
    // id's position in the adapter's day. For the time line, the touch goes 15 minutes into the
    // event, at 8 dp plus 56 dp per hour after midnight. An event at 10:00 is touched at 10:15, y
    // = 8 + 10.25 × 56 = 582 dp.
    private ReservationDetailsViewActivity openDetails(Activity host, Fragment cal, long day, String id) {
        pickDate(cal, day);
        OSEventCalendarView view = cal.getView().findViewById(R.id.calendarView);
        ListView dayList = find(view, ListView.class);
        List<String> ids = dayIds(cal, day);
        if (dayList != null) {
            dayList.performItemClick(null, ids.indexOf(id), 0);
        } else {
            View line = find(view, com.braverel.pivot.ui.widgets.calendarview.OSEventTimeLineView.class);
            float d = line.getResources().getDisplayMetrics().density;
            long at = adapter(cal).getEventsOfDay(day).get(ids.indexOf(id)).getStartTime() + 15 * 60000L;
            float y = 8 * d + (at - today(day)) * 56 * d / HOUR;
            line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100 * d, y, 0));
            line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 * d, y, 0));
        }
        ReservationDetailsViewActivity details = nextForResult(host, ReservationDetailsViewActivity.class);
        idle();
        return details;
    }

    // Opens the edit form, chooses the alert option and saves. Returning the result lets the
    // details screen refresh.
    private void setAlert(ReservationDetailsViewActivity details, int option) {
        details.findViewById(R.id.reservation_detail_edit_btn_layout).performClick();
        ReservationCreateActivity form = nextForResult(details, ReservationCreateActivity.class);
        chooseAlert(form, option);
        done(form);
        returnResult(details, form);
    }

    /** The delete button, then "Yes", the dialog's left button. */
    private static void delete(Activity details) {
        // Also checks that the negative button is labelled with btn_yes_text before pressing it.
        details.findViewById(R.id.reservation_detail_delete_btn_layout).performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(details.getString(R.string.btn_yes_text), confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /** Pulls the day panel down, as a person refreshes the selected day. */
    private static void pull(Fragment cal) {
        // Like NotificationsTest's pullToRefresh, except that the SwipeRefreshLayout is searched
        // for inside the fragment's view.
        try {
            java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            View layout = find((ViewGroup) cal.getView(), android.support.v4.widget.SwipeRefreshLayout.class);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    // Option indexes are positions in the alert dialog's list, for example 1 for 30 minutes before
    // and 4 for one day before, as the reminder tests show.
    private static void chooseAlert(Activity form, int option) {
        form.findViewById(R.id.reservation_create_alert_item).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        idle();
    }

    // Option 0 and 1 are positions in the date-window dialog; option 1 reaches further ahead than
    // the default.
    private void chooseWindow(MyReservationsActivity mine, int option) {
        mine.findViewById(R.id.myreservation_select_date).performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        idle();
    }

    // Returns an empty list while the list view is not VISIBLE; otherwise it gives the ids in
    // adapter order.
    private List<String> listIds(MyReservationsActivity mine) {
        ListView list = mine.findViewById(R.id.myreservation_list);
        List<String> ids = new ArrayList<>();
        if (list.getVisibility() != View.VISIBLE) return ids;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((Reservation) list.getAdapter().getItem(i)).getID());
        }
        return ids;
    }

    // Builds the equipment search by hand from the form's request and submits tag through
    // SearchFragment's static search view. It then clicks the matching recents row and returns the
    // search's result to the form.
    private void pickEquipment(Activity form, String tag) {
        form.findViewById(R.id.reservation_create_tag_name_item).performClick();
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        EquipmentSearchActivity search = Robolectric.buildActivity(EquipmentSearchActivity.class, started.intent).setup().get();
        idle();
        android.support.v7.widget.SearchView view = com.braverel.pivot.ui.home.SearchFragment.mSearchViewFragment;
        view.setQuery(tag, true);
        idle();
        clickRow((ListView) search.findViewById(R.id.listview_recents), tag);
        shadowOf(form).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
    }

    // Answers the latest request for a result made by from with the ListSelectActivity row that
    // contains text.
    private void pickFromList(Activity from, String text) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        ListSelectActivity list = Robolectric.buildActivity(ListSelectActivity.class, started.intent).setup().get();
        clickRow((ListView) list.findViewById(R.id.list_select_list), text);
        shadowOf(from).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
    }

    // Creates each row with getView(i, null, list), so rows that are not on screen are checked
    // too. It clicks the first row containing text as a substring and fails if there is none.
    private static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (contains(row, text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    // True when any TextView in the subtree contains text as a substring.
    private static boolean contains(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    // Taps near the top middle of the month view, which opens a date dialog, and then fills and
    // confirms that dialog through setPicker.
    private void pickDate(Fragment cal, long time) {
        OSCalendarView month = find((ViewGroup) cal.getView().findViewById(R.id.calendarView), OSCalendarView.class);
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, month.getWidth() / 2f, 5, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, month.getWidth() / 2f, 5, 0));
        idle();
        setPicker(time);
    }

    // Clicks the form's start or end item, then fills and confirms the dialog it opens.
    private void pickTime(Activity form, int item, long time) {
        form.findViewById(item).performClick();
        idle();
        setPicker(time);
    }

    // Works on the latest alert dialog. Calendar's months count from 0, as DatePicker.updateDate
    // expects. A dialog without a TimePicker only gets its date set.
    private static void setPicker(long time) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        find((ViewGroup) dialog.getWindow().getDecorView(), DatePicker.class)
                .updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker tp = find((ViewGroup) dialog.getWindow().getDecorView(), TimePicker.class);
        if (tp != null) {
            tp.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
            tp.setCurrentMinute(c.get(Calendar.MINUTE));
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    // Unlike NotificationsTest's find, it checks only the descendants of root, depth-first, and
    // never root itself.
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(ViewGroup root, Class<T> type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (type.isInstance(v)) return (T) v;
            if (v instanceof ViewGroup) {
                T found = find((ViewGroup) v, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    // The Done menu item submits the form; idle() lets the server reply arrive.
    private static void done(Activity form) {
        shadowOf(form).clickMenuItem(R.id.reservation_create_done);
        idle();
    }

    // Maps each screen built by nextForResult to the intent it was started with, so returnResult
    // can answer that request.
    private final Map<Activity, Intent> mRequests = new java.util.HashMap<>();

    /** Hands the finished screen's result to the one that started it, as the host does. */
    private void returnResult(Activity to, Activity from) {
        // from must have been built through nextForResult, since its request intent comes from
        // mRequests.
        shadowOf(to).receiveResult(mRequests.get(from), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    // Fails with the actual intent when the next requested screen is not of the expected class. It
    // then builds the screen through setup() and records its intent.
    private <T extends Activity> T nextForResult(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", got " + intent);
        }
        T started = Robolectric.buildActivity(expected, intent).setup().get();
        mRequests.put(started, intent);
        idle();
        return started;
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Flattens the adapter's SparseArray of per-key event lists, ignoring the keys.
    private static List<ICalendarEvent> allEvents(Fragment cal) {
        SparseArray<List<ICalendarEvent>> events = adapter(cal).getEvents();
        List<ICalendarEvent> all = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) all.addAll(events.valueAt(i));
        return all;
    }

    // A TreeSet compares regardless of load order and drops duplicates.
    private static TreeSet<String> shownIds(Fragment cal) {
        TreeSet<String> ids = new TreeSet<>();
        for (ICalendarEvent e : allEvents(cal)) ids.add(e.getID());
        return ids;
    }

    // Keeps the adapter's order for the day, which the tests compare exactly.
    private static List<String> dayIds(Fragment cal, long day) {
        List<String> ids = new ArrayList<>();
        for (ICalendarEvent e : adapter(cal).getEventsOfDay(day)) ids.add(e.getID());
        return ids;
    }

    // Reads the private mAdapter declared on BaseReservationFragment; cal must be an instance of a
    // subclass of it.
    private static EventsAdapter adapter(Fragment cal) {
        try {
            java.lang.reflect.Field f = com.braverel.pivot.ui.reservation.BaseReservationFragment.class.getDeclaredField("mAdapter");
            f.setAccessible(true);
            return (EventsAdapter) f.get(cal);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Alice's stored reservations that overlap [from, to), on the given equipment if any, by start. */
    private List<String> aliceIn(long from, long to, String... equipment) {
        // The overlap test is start < to and end > from, so a reservation that merely touches an
        // edge is excluded. A 10:00 to 11:00 booking with from at 11:00 fails end > from. User 1
        // is the user that login() signs in.
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : reservations()) {
            if (r.get("userId").getAsInt() == 1 && r.get("start").getAsLong() < to && r.get("end").getAsLong() > from
                    && (equipment.length == 0 || Arrays.asList(equipment).contains(r.get("equipmentId").getAsString()))) {
                found.add(r);
            }
        }
        found.sort((a, b) -> Long.compare(a.get("start").getAsLong(), b.get("start").getAsLong()));
        List<String> ids = new ArrayList<>();
        for (JsonObject r : found) ids.add(r.get("reservationId").getAsString());
        return ids;
    }

    // Sorted set for comparing with shownIds.
    private static TreeSet<String> set(String... ids) {
        return new TreeSet<>(Arrays.asList(ids));
    }

    // Returns the live stored objects, so reading them after an action shows the server's current
    // state.
    private List<JsonObject> reservations() {
        List<JsonObject> all = new ArrayList<>();
        for (com.google.gson.JsonElement e : server.store().arr("reservations")) all.add(e.getAsJsonObject());
        return all;
    }

    // Returns null once the reservation has been deleted.
    private JsonObject stored(String id) {
        for (JsonObject r : reservations()) {
            if (id.equals(r.get("reservationId").getAsString())) return r;
        }
        return null;
    }

    // The comment "Seeded " plus the id marks each reservation made this way; the ids come from
    // mNextId.
    private String reserve(String equipmentId, int userId, long start, long end) {
        JsonObject r = new JsonObject();
        String id = String.valueOf(mNextId++);
        r.addProperty("reservationId", id);
        r.addProperty("equipmentId", equipmentId);
        r.addProperty("userId", userId);
        r.addProperty("start", start);
        r.addProperty("end", end);
        r.addProperty("comments", "Seeded " + id);
        r.addProperty("reservationType", 0);
        r.addProperty("_customerId", 101);
        server.store().arr("reservations").add(r);
        return id;
    }

    // Midnight at the start of the current day, per OSTimeUtil.changeToStartOfDay.
    private static long today() {
        return today(System.currentTimeMillis());
    }

    private static long today(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        com.braverel.pivot.common.OSTimeUtil.changeToStartOfDay(c);
        return c.getTimeInMillis();
    }

    // Sets the day of month to 1 before adding months, so the month addition never clamps a late
    // day. From 31 January, adding one month directly would give the end of February, whereas
    // starting from the 1st gives 1 February.
    private static long monthStart(int monthsAhead) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        com.braverel.pivot.common.OSTimeUtil.changeToStartOfDay(c);
        c.add(Calendar.MONTH, monthsAhead);
        return c.getTimeInMillis();
    }
}
