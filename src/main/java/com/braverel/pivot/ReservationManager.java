/*
 * Keeps reservations in three places and moves them between them: a database table, an in-memory
 * cache of per-day lists, and server requests. The server requests run as AsyncTasks on the thread
 * pool and deliver results only to the caller's listener. The cache maps a day key to every
 * reservation touching that day, so a reservation longer than a day sits in several lists at once;
 * add, delete, update and the per-day refresh keep those copies in step. A flat list of start/end
 * pairs records which ranges have been requested, and getMyReservations consults it before
 * fetching. setup must run first, since several cache methods dereference the cache without a null
 * check. The class also schedules and cancels reminder alarms and renames system nicknames,
 * announcing renames by broadcast.
 */
package com.braverel.pivot;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.common.OSTimeUtil;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.Reservation;
import com.braverel.pivot.data.parser.BaseHttpRequestTask;
import com.braverel.pivot.data.parser.CreateReservation;
import com.braverel.pivot.data.parser.DeleteReservation;
import com.braverel.pivot.data.parser.EditReservation;
import com.braverel.pivot.data.parser.GetReservationOfDay;
import com.braverel.pivot.data.parser.GetReservationOfEquipment;
import com.braverel.pivot.data.parser.GetReservations;
import com.braverel.pivot.data.parser.GetReservationsOfMy;
import com.braverel.pivot.database.table.DbTable;
import com.braverel.pivot.database.table.ReservationTable;
import com.braverel.pivot.ui.widgets.calendarview.ICalendarEvent;
import com.braverel.pivot.ui.widgets.calendarview.adapter.BaseEvent;
import com.braverel.pivot.ui.widgets.calendarview.adapter.EventsAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton, so every caller shares one cache and one interval record.
 */
public class ReservationManager {

    /**
     * Action of the broadcast sent after a system nickname rename; the next two constants are the
     * extra keys for the old and new names.
     */
    public static final String SYSTEM_NICKNAME_CHANGED_KEY = "com.braverel.pivot.SYSTEM_NICKNAME_CHANGED_KEY";
    public static final String SYSTEM_NICKNAME_CHANGED_PRE_NAME_KEY = "com.braverel.pivot.SYSTEM_NICKNAME_CHANGED_PRE_NAME_KEY";
    public static final String SYSTEM_NICKNAME_CHANGED_NEW_NAME_KEY = "com.braverel.pivot.SYSTEM_NICKNAME_CHANGED_NEW_NAME_KEY";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference before the
     * constructor has finished.
     */
    private volatile static ReservationManager mInstance;
    private ReservationTable mReservationTable;

    /**
     * Ranges already requested from the server, stored flat as start0, end0, start1, end1 in
     * ascending order; checkRetrievedTimeOfReservation rejects an odd size. Null until setup.
     */
    private List<Long> mMyReservationTimeInterval;
    /**
     * Day cache keyed by EventsAdapter.getKey of a day's start; each value is in practice a
     * List<Reservation>, which every reader casts to. A reservation spanning several days is the
     * same object in each of those days' lists. Null until setup.
     */
    private SparseArray<Collection<? extends BaseEvent>> mMyReservations;

    /**
     * Scratch calendar reused by getOneDayReservation and addReservationToList; its value means
     * nothing between calls.
     */
    private Calendar mTempDate;

    /**
     * Only binds the table and calendar; the cache and interval fields stay null until setup is
     * called.
     */
    private ReservationManager() {
        mReservationTable = (ReservationTable) DbTable.DatabaseTables.RESERVATION.getTable();
        mTempDate = Calendar.getInstance();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static ReservationManager getInstance() {
        if (mInstance == null) {
            synchronized (ReservationManager.class) {
                if (mInstance == null) {
                    mInstance = new ReservationManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Reads go straight to the table; the in-memory cache is not consulted.
     */
    public List<Reservation> getMyReservationFromDb() {
        return mReservationTable.getReservations();
    }

    public List<Reservation> getMyReservationFromDb(long timeStart, long timeEnd) {
        return mReservationTable.getReservations(timeStart, timeEnd);
    }

    public void saveMyReservationToDb(List<Reservation> reservations) {
        mReservationTable.insertReservation(reservations);
    }

    /**
     * A null reservation is ignored instead of reaching the table.
     */
    public void addMyReservationToDB(Reservation reservation) {
        if (reservation == null) {
            return;
        }
        mReservationTable.insertReservation(reservation);
    }

    /**
     * Unlike the list overload, this adds without checking isReservationExist, so calling it twice
     * for one reservation leaves it twice in each of its day lists.
     */
    public void addMyReservationToMemory(Reservation reservation) {
        if (reservation == null) {
            return;
        }
        addReservationToList(reservation);
    }

    /**
     * Skips reservations whose ID is already somewhere in the cache; a null or empty list does
     * nothing.
     */
    public void addMyReservationToMemory(List<Reservation> reservations) {
        if (reservations == null || reservations.isEmpty()) {
            return;
        }
        for (Reservation reservation : reservations) {
            if (!isReservationExist(reservation)) {
                addReservationToList(reservation);
            }
        }
    }

    /**
     * Only the table changes; cached copies stay until deleteMyReservation is called.
     */
    public void deleteReservationFromDB(String reservationId) {
        mReservationTable.deleteReservation(reservationId);
    }

    public void deleteReservationFromDB(List<Reservation> reservations) {
        mReservationTable.deleteReservation(reservations);
    }

    /**
     * Removes the reservation with this ID from every day list holding it and reports whether any
     * did. Keys are walked from highest to lowest. Because a reservation fills consecutive days,
     * the first non-empty list that lacks it after a hit ends the search; missing or empty lists
     * are skipped and don't end it. Throws if setup has not run.
     */
    public boolean deleteMyReservation(String reservationId) {
        boolean isFind = false;
        for (int i = mMyReservations.size() - 1; i >= 0; i--) {
            List<Reservation> reservations = (List<Reservation>) mMyReservations.get(mMyReservations.keyAt(i));
            if (reservations == null || reservations.isEmpty()) {
                continue;
            }
            boolean isLocalFind = false;
            for (Reservation reservation : reservations) {
                if (reservation.getID().equals(reservationId)) {
                    // Breaking right after the removal keeps the for-each from stepping through
                    // the modified list, which would throw ConcurrentModificationException.
                    reservations.remove(reservation);
                    isFind = true;
                    isLocalFind = true;
                    break;
                }
            }
            if (isFind && !isLocalFind) {
                break;
            }
        }
        return isFind;
    }

    /**
     * The task runs on the thread pool and hands its result only to the listener; nothing is
     * written to the cache or database here.
     */
    public void getMyReservationFromServer(long startTime, long endTime,
                                           BaseHttpRequestTask.HttpRequestListener listener) {
        GetReservationsOfMy task = new GetReservationsOfMy(MyApplication.getContext(), startTime, endTime);
        task.setHttpRequestListener(listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void getReservationFromServer(GetReservations.ReservationFilter filter,
                                         BaseHttpRequestTask.HttpRequestListener listener) {
        GetReservations getReservations = new GetReservations(MyApplication.getContext(), filter);
        getReservations.setHttpRequestListener(listener);
        getReservations.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The tagNum values are passed to the task unchanged.
     */
    public void getReservationsOfEquipment(String equipmentId, long startTime, long endTime,
                                           BaseHttpRequestTask.HttpRequestListener listener,
                                           String... tagNum) {
        GetReservationOfEquipment getReservationOfEquipment = new GetReservationOfEquipment(MyApplication.getContext(), equipmentId, startTime, endTime, tagNum);
        getReservationOfEquipment.setHttpRequestListener(listener);
        getReservationOfEquipment.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void getReservationOfDay(String equipmentId, long time,
                                    BaseHttpRequestTask.HttpRequestListener listener) {
        GetReservationOfDay getReservationOfDay = new GetReservationOfDay(MyApplication.getContext(), equipmentId, time);
        getReservationOfDay.setHttpRequestListener(listener);
        getReservationOfDay.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Must run before any cache method; calling it again drops the earlier cache and interval
     * record.
     */
    public void setup() {
        mMyReservationTimeInterval = new ArrayList<Long>();
        mMyReservations = new SparseArray<Collection<? extends BaseEvent>>();
    }

    /**
     * Both collections are emptied before being replaced, so a map returned earlier by
     * getMyReservations is left empty too. If setup never ran, the fields stay null.
     */
    public void cleanup() {
        if (mMyReservations != null) {
            mMyReservations.clear();
            mMyReservations = new SparseArray<Collection<? extends BaseEvent>>();
        }
        if (mMyReservationTimeInterval != null) {
            mMyReservationTimeInterval.clear();
            mMyReservationTimeInterval = new ArrayList<Long>();
        }
    }

    /**
     * @param reservation to be checked
     * @return true if the reservation is existed, otherwise return false
     */
    public boolean isReservationExist(Reservation reservation) {
        boolean isExist = false;
        // The label sits on the if, so break loop leaves both loops at the first ID match.
        loop:
        if (reservation != null && mMyReservations != null) {
            for (int i = 0; i < mMyReservations.size(); i++) {
                List<Reservation> reservations = (List<Reservation>) mMyReservations.get(mMyReservations.keyAt(i));
                if (reservations == null || reservations.isEmpty()) {
                    continue;
                }
                for (Reservation tReservation : reservations) {
                    if (tReservation.getID().equals(reservation.getID())) {
                        isExist = true;
                        break loop;
                    }
                }
            }
        }
        return isExist;
    }

    /**
     * Returns the cache at once. When the month of time is not yet recorded, a fetch of the
     * missing range starts in the background and its result goes to the listener, not into this
     * map. The range counts as retrieved as soon as the request is issued.
     */
    public SparseArray<Collection<? extends BaseEvent>> getMyReservations(long time, BaseHttpRequestTask.HttpRequestListener listener) {
        long[] times = checkRetrievedTimeOfReservation(mMyReservationTimeInterval, time);
        if (times != null) {
            getMyReservationFromServer(times[0], times[1], listener);
        }
        return mMyReservations;
    }

    /**
     * Finds the first day list holding a reservation with the same ID, then removes every copy and
     * re-adds the new one, so a changed time moves it to its new days. If no list holds the ID,
     * nothing is added.
     */
    public void updateMyReservation(Reservation reservation) {
        if (reservation == null) {
            return;
        }
        for (int i = 0; i < mMyReservations.size(); i++) {
            List<Reservation> reservations = (List<Reservation>) mMyReservations.get(mMyReservations.keyAt(i));
            Reservation oldReservation = getReservationFromListById(reservations, reservation.getID());
            if (oldReservation != null) {
                deleteMyReservation(oldReservation.getID());
                addMyReservationToMemory(reservation);
                break;
            }
        }
    }

    public void submitNewReservation(Reservation reservationToCreate,
                                                 String assetId, int advanceTime, BaseHttpRequestTask.HttpRequestListener listener) {
        CreateReservation createReservation = new CreateReservation(MyApplication.getContext(),
                reservationToCreate, assetId, advanceTime);
        createReservation.setHttpRequestListener(listener);
        createReservation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void submitEditReservation(Reservation reservationToEdit, final String assetId,
                                      int advanceTime, BaseHttpRequestTask.HttpRequestListener listener) {
        EditReservation editReservation = new EditReservation(MyApplication.getContext(),
                assetId, reservationToEdit, advanceTime);
        editReservation.setHttpRequestListener(listener);
        editReservation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void submitDeleteReservation(String reservationId, String assetId, BaseHttpRequestTask.HttpRequestListener listener) {
        DeleteReservation deleteReservation = new DeleteReservation(MyApplication.getContext(), assetId, reservationId);
        deleteReservation.setHttpRequestListener(listener);
        deleteReservation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * No alarm is set when advanceTime is zero or negative. advanceTime is subtracted directly
     * from the start, so it uses the same unit: start 1,000,000 with advanceTime 900,000 fires at
     * 100,000.
     */
    public void createAlarmReminder(Context context, long reservationStartTime, int advanceTime, String userName,
                                    String reservationId) {
        if (advanceTime <= 0) {
            return;
        }
        long triggerTime = reservationStartTime - advanceTime;
        // A reminder whose moment has already passed fires half a second from now instead of being
        // dropped.
        if (triggerTime < System.currentTimeMillis()) {
            triggerTime = System.currentTimeMillis() + 500;
        }
        PendingIntent pendingIntent = getReminderAlarmIntent(context, reservationStartTime, triggerTime,
                userName, reservationId);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes a wall-clock time and wakes the device when the alarm fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
    }

    /**
     * This must build the same intent as createAlarmReminder, or cancel will not match. Since the
     * request code is always 0 and the trigger time is not part of the intent, the match relies on
     * the intent's component and action, which holds the reservation id.
     */
    public void removeAlertReminder(Context context, long reservationStartTime, int advanceTime, String userName,
                                    String reservationId) {
        long triggerTime = reservationStartTime - advanceTime;
        PendingIntent pendingIntent = getReminderAlarmIntent(context, reservationStartTime, triggerTime,
                userName, reservationId);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Looks up each equipment's nickname once per call and reuses it. The map key is only the
     * equipment ID, so the tag number of the first reservation for that equipment decides the
     * nickname given to all later ones in the list.
     */
    public void setNicknameForReservations(List<Reservation> reservations) {
        if (reservations == null) {
            return;
        }
        Map<String, String> nicknameDictionary = new HashMap<String, String>();
        TagManager tagManager = TagManager.getInstance();
        for (Reservation reservation : reservations) {
            if (nicknameDictionary.containsKey(reservation.getEquipmentId())) {
                reservation.setTitle(nicknameDictionary.get(reservation.getEquipmentId()));
            } else {
                String nickname = tagManager.getDisplayNickNameByEquipmentId(reservation.getEquipmentId(), reservation.getTagNum());
                reservation.setTitle(nickname);
                nicknameDictionary.put(reservation.getEquipmentId(), nickname);
            }
        }
    }

    public void setNicknameForReservation(Reservation reservation) {
        if (reservation == null) {
            return;
        }
        reservation.setTitle(TagManager.getInstance().getDisplayNickNameByEquipmentId(reservation.getEquipmentId(), reservation.getTagNum()));
    }

    /**
     * 86400000 ms is 24 hours. A reservation counts as all-day only when it lasts exactly that
     * long and OSTimeUtil.isStartOfDay accepts its start; a 25-hour reservation returns false.
     */
    public static boolean isReservationAllDay(Reservation reservation) {
        if (reservation == null) {
            return false;
        }
        if (reservation.getDuration() == 86400000L) {
            return OSTimeUtil.isStartOfDay(reservation.getStartTime());
        }
        return false;
    }

    /**
     * The broadcast is sent even when the rename is skipped because a name is empty or the cache
     * is empty.
     */
    public void changeSystemNickNameOfMyReservations(String preSystemName, String newSystemName) {
        changeSystemNickNameOfReservations(mMyReservations, preSystemName, newSystemName);
        sendNickNameChangedBroadcast(preSystemName, newSystemName);
    }

    /**
     * Only reservations whose system nickname equals preSystemName change; empty names, a null map
     * or an empty map do nothing.
     */
    public void changeSystemNickNameOfReservations(SparseArray<Collection<? extends BaseEvent>> reservations,
                                                   String preSystemName, String newSystemName) {
        if (StrUtil.isEmpty(preSystemName) || StrUtil.isEmpty(newSystemName) ||
                reservations == null || reservations.size() <= 0) {
            return;
        }
        for (int i = 0; i < reservations.size(); i++) {
            List<Reservation> tempReservations = (List<Reservation>) reservations.get(reservations.keyAt(i));
            if (tempReservations == null || tempReservations.isEmpty()) {
                continue;
            }
            for (Reservation reservation : tempReservations) {
                // A multi-day reservation is the same object in several lists; after the first
                // rename it no longer matches, so it changes once.
                if (preSystemName.equals(reservation.getSystemNickName())) {
                    reservation.setSystemNickName(newSystemName);
                }
            }
        }
    }

    /**
     * @param reservationTime should be a time of one day
     */
    public synchronized void updateOneDayReservationFromMemory(long reservationTime, List<Reservation> reservations) {
        // Runs first so that long reservations reach all their days, replacing any old copies,
        // before this day's list is swapped.
        updateCrossDayReservation(reservations);

        // The old list for this day is read before the put so it can be compared afterwards; it
        // already includes any long reservations just added.
        List<? extends ICalendarEvent> existReservations = getOneDayReservation(reservationTime);
        // The caller's list itself becomes the cached list for this day, so later cache changes
        // modify it. Unlike the read above, this key is not moved to the start of the day.
        mMyReservations.put(EventsAdapter.getKey(reservationTime), reservations);
        if (existReservations == null || existReservations.isEmpty()) {
            return;
        }

        // Working on a copy keeps the caller's list intact while matched entries are crossed off.
        List<Reservation> tempListToUpdate = new ArrayList<Reservation>();
        if (reservations != null) {
            tempListToUpdate.addAll(reservations);
        }
        // Each old entry whose ID appears in the new list is removed from both, so what stays in
        // existReservations is what the new list no longer holds. For example, old [a,b,c] and new
        // [b,d] leave [a,c]. The old list is no longer in the map, so removing from it leaves the
        // cache untouched.
        for (int i = existReservations.size() - 1; i >= 0; i--) {
            for (int j = 0; j < tempListToUpdate.size(); j++) {
                if (((Reservation) existReservations.get(i)).getID().equals(tempListToUpdate.get(j).getID())) {
                    existReservations.remove(i);
                    tempListToUpdate.remove(j);
                    break;
                }
            }
        }
        // Dropped reservations lasting a day or more also sit in other days' lists, so they are
        // deleted there too; shorter ones vanished with the replaced list.
        if (!existReservations.isEmpty()) {
            deleteCrossDayReservation((List<Reservation>) existReservations);
        }
    }

    /**
     * For each reservation of at least 24 hours, removes any cached copies and re-adds it across
     * every day it now covers.
     */
    private void updateCrossDayReservation(List<Reservation> reservations) {
        if (reservations == null || reservations.isEmpty()) {
            return;
        }
        for (Reservation reservation : reservations) {
            if (reservation.getDuration() >= 86400000L) {
                if (isReservationExist(reservation)) {
                    deleteMyReservation(reservation.getID());
                }
                addReservationToList(reservation);
            }
        }
    }

    /**
     * Only reservations of 24 hours or more are removed, and from all day lists.
     */
    private void deleteCrossDayReservation(List<Reservation> reservations) {
        if (reservations == null) {
            return;
        }
        for (Reservation reservation : reservations) {
            if (reservation.getDuration() >= 86400000L) {
                deleteMyReservation(reservation.getID());
            }
        }
    }

    /**
     * Returns the first reservation with the ID, or null for a null list, an empty ID or no match.
     */
    private Reservation getReservationFromListById(List<Reservation> reservations,
                                                   String id) {
        if (reservations == null || StrUtil.isEmpty(id)) {
            return null;
        }
        for (Reservation reservation : reservations) {
            if (reservation.getID().equals(id)) {
                return reservation;
            }
        }
        return null;
    }

    /**
     * Builds the PendingIntent shared by createAlarmReminder and removeAlertReminder; triggerTime
     * is accepted but not put into the intent.
     */
    private PendingIntent getReminderAlarmIntent(Context context, long reservationStartTime, long triggerTime,
                                                 String userName, String reservationId) {
        Intent intent = new Intent(context, ReservationAlarmService.class);
        intent.putExtra("com.braverel.pivot.ALARM_TAG_NUMBER", userName);
        intent.putExtra("com.braverel.pivot.ALARM_RESERVATION_START_TIME", reservationStartTime);
        intent.putExtra("com.braverel.pivot.RESERVATION_ID", reservationId);
        // The action carries the reservation id, so each reservation has its own PendingIntent: a
        // new alarm replaces only the earlier alarm of the same reservation.
        intent.setAction("com.braverel.pivot.RESERVATION_ALARM:" + reservationId);
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras
        // with these.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Moves time to the start of its day through the shared calendar, then looks up that day's
     * list. Returns null when the cache is empty or the day has no entry.
     */
    private List<? extends ICalendarEvent> getOneDayReservation(long time) {
        if (mMyReservations.size() <= 0) {
            return null;
        }
        mTempDate.setTimeInMillis(time);
        OSTimeUtil.changeToStartOfDay(mTempDate);
        long key = mTempDate.getTimeInMillis();
        return (List<? extends ICalendarEvent>) mMyReservations.get(EventsAdapter.getKey(key));
    }

    /**
     * Adds the reservation to every day, from the day it begins, whose start is before its end.
     * For example, 22:00 Monday to 02:00 Tuesday lands in Monday and Tuesday, while an end of
     * exactly Tuesday 00:00 lands only in Monday. An end not after the start of its own day adds
     * it nowhere, and duplicates are not checked.
     */
    private void addReservationToList(Reservation reservation) {
        if (reservation == null) {
            return;
        }
        mTempDate.setTimeInMillis(reservation.getStartTime());
        OSTimeUtil.changeToStartOfDay(mTempDate);
        while (mTempDate.getTimeInMillis() < reservation.getEndTime()) {
            List<Reservation> tempReservations = (List<Reservation>) mMyReservations.get(EventsAdapter.getKey(mTempDate.getTimeInMillis()));
            if (tempReservations == null) {
                tempReservations = new ArrayList<Reservation>();
            }
            tempReservations.add(reservation);
            mMyReservations.put(EventsAdapter.getKey(mTempDate.getTimeInMillis()), tempReservations);
            mTempDate.add(Calendar.DATE, 1);
        }
    }

    /**
     * Picks the range to fetch for the month holding time and records it in the interval list,
     * changing that list in place. It returns {start, end}, or null when the month start lies
     * inside a recorded pair. A null list is replaced by a local one, so nothing is recorded in
     * that case.
     */
    public static long[] checkRetrievedTimeOfReservation(List<Long> myReservationTimeInterval, long time) {
        if (myReservationTimeInterval != null && myReservationTimeInterval.size() % 2 != 0) {
            throw new IllegalArgumentException("The my reservation time interval is invalidate");
        }

        if (myReservationTimeInterval == null) {
            myReservationTimeInterval = new ArrayList<Long>();
        }
        Calendar calendar = Calendar.getInstance();
        // Only the month start is compared, so any time within an already-covered month counts as
        // retrieved.
        long timeStart = OSTimeUtil.changeTime2StartOfMonth(time, calendar);
        boolean isBeRetrieved = false;
        for (int i = 0; i < myReservationTimeInterval.size(); i += 2) {
            long compareTime = timeStart;
            // The month start lies before this pair, and every earlier pair ended at or before it,
            // so the gap is filled here.
            if (compareTime < myReservationTimeInterval.get(i)) {
                long timeEnd = OSTimeUtil.get2MonthTimeAfterOrBefore(compareTime, true, calendar);
                // The forward span ends before this pair starts, so a separate pair is inserted
                // ahead of it. With stored [5,9], month start 1 and forward value 3, the list
                // becomes [1,3,5,9] and {1,3} is returned.
                if (timeEnd < myReservationTimeInterval.get(i)) {
                    // Add one period because of compare time not been retrieved
                    myReservationTimeInterval.add(i++, compareTime);
                    myReservationTimeInterval.add(i, timeEnd);
                } else {
                    // The forward span would reach this pair, so the fetch instead runs from the
                    // backward span of the pair's start up to that start.
                    timeEnd = myReservationTimeInterval.get(i);
                    timeStart = OSTimeUtil.get2MonthTimeAfterOrBefore(timeEnd, false, calendar);
                    // If the new start reaches the previous pair's end, the previous end and this
                    // start are dropped to merge the two pairs. With [1,4,8,12] and backward value
                    // 3 for start 8, the list becomes [1,12] and {3,8} is returned.
                    if (i > 1 && timeStart <= myReservationTimeInterval.get(i - 1)) {
                        myReservationTimeInterval.remove(i);
                        myReservationTimeInterval.remove(i - 1);
                    } else {
                        // Remove one period and append another period that has different begin time
                        myReservationTimeInterval.remove(i);
                        // With [5,9] and backward value 2, the list becomes [2,9] and {2,5} is
                        // returned.
                        myReservationTimeInterval.add(i, timeStart);
                    }
                }
                return new long[]{timeStart, timeEnd};
            }
            // A month start at or past this pair's end moves on to the next pair; otherwise it
            // lies inside the pair and nothing is fetched.
            if (compareTime >= myReservationTimeInterval.get(i + 1)) {
                continue;
            }
            isBeRetrieved = true;
            break;
        }

        if (isBeRetrieved) {
            return null;
        }
        // No pair covers or follows the month start, so the value one month before it decides
        // whether to extend the last pair or start a new one.
        calendar.setTimeInMillis(timeStart);
        calendar.add(Calendar.MONTH, -1);
        long targetTimeEnd = calendar.getTimeInMillis();
        // If the last recorded end is at or after that value, the fetch runs from the last end and
        // that end moves forward. With [1,5], month start 6, one-month-back value 5 and forward
        // value 7 from 5, the list becomes [1,7] and {5,7} is returned.
        if (myReservationTimeInterval.size() > 0 &&
                targetTimeEnd <= myReservationTimeInterval.get(myReservationTimeInterval.size() - 1)) {
            timeStart = myReservationTimeInterval.get(myReservationTimeInterval.size() - 1);
            targetTimeEnd = OSTimeUtil.get2MonthTimeAfterOrBefore(timeStart, true, calendar);
            myReservationTimeInterval.remove(myReservationTimeInterval.size() - 1);
            myReservationTimeInterval.add(myReservationTimeInterval.size(), targetTimeEnd);
        } else {
            // Otherwise, including when the list is empty, a new pair from the month start to its
            // forward span is appended and fetched.
            targetTimeEnd = OSTimeUtil.get2MonthTimeAfterOrBefore(timeStart, true, calendar);
            myReservationTimeInterval.add(myReservationTimeInterval.size(), timeStart);
            myReservationTimeInterval.add(myReservationTimeInterval.size(), targetTimeEnd);
        }
        return new long[]{timeStart, targetTimeEnd};
    }

    /**
     * Sent as a plain broadcast through the application context, carrying the old and new names
     * under the extra keys declared at the top.
     */
    private void sendNickNameChangedBroadcast(String preSystemName, String newSystemName) {
        Intent intent = new Intent(SYSTEM_NICKNAME_CHANGED_KEY);
        intent.putExtra(SYSTEM_NICKNAME_CHANGED_PRE_NAME_KEY, preSystemName);
        intent.putExtra(SYSTEM_NICKNAME_CHANGED_NEW_NAME_KEY, newSystemName);
        MyApplication.getContext().sendBroadcast(intent);
    }

}
