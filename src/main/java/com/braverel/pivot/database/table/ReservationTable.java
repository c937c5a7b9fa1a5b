/*
 * Caches reservations in a SQLite table whose primary key is the reservation's own string id,
 * scoped by the current user and customer from UserManager. Writes go through an upsert that
 * checks isExist on the id and then either updates or inserts; the list form runs in one
 * transaction. The two content-value builders differ only in the alert time column, so
 * updateReservation leaves a stored alert time in place. Inserts and
 * updateReservationWithAlertTime do write the alert time. Reads return rows ordered by start time:
 * either all of them, or those that overlap a time window.
 */
package com.braverel.pivot.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.model.Reservation;

import java.util.List;

public class ReservationTable extends DbTable<Reservation> {

    private static ReservationTable mInstance;

    /**
     * Lazily created singleton with no locking; later calls reuse the first instance.
     */
    public static ReservationTable getInstance() {
        if (mInstance == null) {
            mInstance = new ReservationTable();
        }
        return mInstance;
    }

    @Override
    protected String getTableName() {
        return "reservation";
    }

    @Override
    protected String getTableSchema() {
        // _ID is TEXT and not assigned by SQLite, so every row is written with the reservation's
        // id. A second row with the same id would conflict on the primary key, which is why writes
        // check isExist first.
        return Columns._ID + " TEXT PRIMARY KEY," + Columns.COLUMN_USER_ID + " INTEGER," + Columns.COLUMN_CUSTOMER_ID + " TEXT,"
                + Columns.COLUMN_EQUIPMENT_ID + " TEXT," + Columns.COLUMN_START_TIME + " LONG,"
                + Columns.COLUMN_END_TIME + " LONG," + Columns.COLUMN_COMMENT + " TEXT," + Columns.COLUMN_ALERT_TIME + " INTEGER,"
                + Columns.COLUMN_TAG_NUM + " TEXT," + Columns.COLUMN_CREATOR_ID + " INTEGER," + Columns.COLUMN_CREATOR_NAME + " TEXT,"
                + Columns.COLUMN_SYSTEM_ID + " TEXT," + Columns.COLUMN_TYPE + " INTEGER";
    }

    /**
     * Column names; _ID, COLUMN_USER_ID and COLUMN_CUSTOMER_ID come from DbColumns, and
     * COLUMN_SYSTEM_ID holds the system nick name.
     */
    private interface Columns extends DbColumns {
        String COLUMN_EQUIPMENT_ID = "equipment_id";
        String COLUMN_START_TIME = "start_time";
        String COLUMN_END_TIME = "end_time";
        String COLUMN_COMMENT = "comment";
        String COLUMN_ALERT_TIME = "alert_time";
        String COLUMN_TAG_NUM = "tag_number";
        String COLUMN_CREATOR_ID = "creator_id";
        String COLUMN_CREATOR_NAME = "creator_name";
        String COLUMN_SYSTEM_ID = "systemId";
        String COLUMN_TYPE = "reservation_type";
    }

    @Override
    protected Reservation createModel(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        Reservation reservation = new Reservation();
        // Each column is read only if the cursor includes it, so a cursor with a narrower
        // projection yields a Reservation whose missing fields keep their defaults.
        int index = cursor.getColumnIndex(Columns.COLUMN_CREATOR_NAME);
        if (index != -1) {
            reservation.setCreator(cursor.getString(index));
        }
        index = cursor.getColumnIndex(Columns.COLUMN_ALERT_TIME);
        if (index != -1) {
            reservation.setAlertTime(cursor.getInt(index));
        }
        index = cursor.getColumnIndex(Columns.COLUMN_COMMENT);
        if (index != -1) {
            reservation.setComment(cursor.getString(index));
        }
        index = cursor.getColumnIndex(Columns.COLUMN_CREATOR_ID);
        if (index != -1) {
            reservation.setCreatorId(cursor.getInt(index));
        }
        index = cursor.getColumnIndex(Columns.COLUMN_START_TIME);
        if (index != -1) {
            reservation.setStartTime(cursor.getLong(index));
        }
        index = cursor.getColumnIndex(Columns.COLUMN_END_TIME);
        if (index != -1) {
            reservation.setEndTime(cursor.getLong(index));
        }
        index = cursor.getColumnIndex(Columns.COLUMN_EQUIPMENT_ID);
        if (index != -1) {
            reservation.setEquipmentId(cursor.getString(index));
        }
        index = cursor.getColumnIndex(Columns._ID);
        if (index != -1) {
            // The string primary key becomes the reservation id.
            reservation.setID(cursor.getString(index));
        }
        index = cursor.getColumnIndex(Columns.COLUMN_TYPE);
        if (index != -1) {
            reservation.setReservationType(cursor.getInt(index));
        }
        index = cursor.getColumnIndex(Columns.COLUMN_TAG_NUM);
        if (index != -1) {
            reservation.setTagNum(cursor.getString(index));
        }
        index = cursor.getColumnIndex(Columns.COLUMN_SYSTEM_ID);
        if (index != -1) {
            // The systemId column is read back into the system nick name, mirroring
            // generateContentValues.
            reservation.setSystemNickName(cursor.getString(index));
        }

        return reservation;
    }

    @Override
    protected ContentValues generateContentValues(Reservation data) {
        ContentValues contentValues = null;
        // Null data yields null values.
        if (data != null) {
            contentValues = new ContentValues();
            // User and customer come from the current session, not from the reservation.
            contentValues.put(Columns.COLUMN_USER_ID, UserManager.getInstance().getUserId());
            contentValues.put(Columns.COLUMN_CUSTOMER_ID, UserManager.getInstance().getCustomerId());
            contentValues.put(Columns._ID, data.getID());
            contentValues.put(Columns.COLUMN_COMMENT, data.getComment());
            contentValues.put(Columns.COLUMN_CREATOR_ID, data.getCreatorId());
            contentValues.put(Columns.COLUMN_CREATOR_NAME, data.getCreator());
            contentValues.put(Columns.COLUMN_START_TIME, data.getStartTime());
            contentValues.put(Columns.COLUMN_END_TIME, data.getEndTime());
            contentValues.put(Columns.COLUMN_EQUIPMENT_ID, data.getEquipmentId());
            contentValues.put(Columns.COLUMN_TAG_NUM, data.getTagNum());
            contentValues.put(Columns.COLUMN_TYPE, data.getReservationType());
            // The alert time is written here but left out of generateUpdateContentValues.
            contentValues.put(Columns.COLUMN_ALERT_TIME, data.getAlertTime());
            contentValues.put(Columns.COLUMN_SYSTEM_ID, data.getSystemNickName());
        }
        return contentValues;
    }

    @Override
    protected ContentValues generateUpdateContentValues(Reservation data) {
        ContentValues contentValues = null;
        if (data != null) {
            contentValues = new ContentValues();
            contentValues.put(Columns.COLUMN_USER_ID, UserManager.getInstance().getUserId());
            contentValues.put(Columns.COLUMN_CUSTOMER_ID, UserManager.getInstance().getCustomerId());
            contentValues.put(Columns._ID, data.getID());
            contentValues.put(Columns.COLUMN_COMMENT, data.getComment());
            contentValues.put(Columns.COLUMN_CREATOR_ID, data.getCreatorId());
            contentValues.put(Columns.COLUMN_CREATOR_NAME, data.getCreator());
            contentValues.put(Columns.COLUMN_START_TIME, data.getStartTime());
            contentValues.put(Columns.COLUMN_END_TIME, data.getEndTime());
            contentValues.put(Columns.COLUMN_EQUIPMENT_ID, data.getEquipmentId());
            contentValues.put(Columns.COLUMN_TAG_NUM, data.getTagNum());
            contentValues.put(Columns.COLUMN_TYPE, data.getReservationType());
            contentValues.put(Columns.COLUMN_SYSTEM_ID, data.getSystemNickName());
        }
        return contentValues;
    }

    public void insertReservation(List<Reservation> reservationList) {
        // A null or empty list does nothing.
        if (reservationList != null && !reservationList.isEmpty()) {
            SQLiteDatabase db = getDatabase();
            try {
                // Single transaction. upsertReservation lets exceptions through, so one failure
                // skips setTransactionSuccessful and endTransaction rolls back every row of the
                // batch; the error is only logged.
                db.beginTransaction();
                for (Reservation reservation : reservationList) {
                    upsertReservation(reservation);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                OSLog.i("Can't insert reservation list.", e);
            } finally {
                db.endTransaction();
            }
        }
    }

    public void insertReservation(Reservation reservation) {
        if (reservation == null) {
            return;
        }
        try {
            // Same existence check as upsertReservation, but the update goes through
            // updateReservation, which logs its own errors, and any other exception is logged here
            // instead of reaching the caller.
            boolean isExisted = isExist(String.valueOf(reservation.getID()), Columns._ID);
            if (isExisted) {
                updateReservation(reservation);
            } else {
                insertData(reservation);
            }
        } catch (Exception e) {
            OSLog.i("Error occurred when insert reservation into database.", e);
        }
    }

    /**
     * Unlike the public single-item insertReservation, this lets exceptions reach the caller so
     * the batch transaction can abort.
     */
    private void upsertReservation(Reservation reservation) throws Exception {
        if (reservation == null) {
            return;
        }
        if (isExist(String.valueOf(reservation.getID()), Columns._ID)) {
            // The update matches the id alone, not user or customer.
            updateData(generateUpdateContentValues(reservation), Columns._ID + "=?", new String[]{reservation.getID()});
        } else {
            insertData(reservation);
        }
    }

    public List<Reservation> getReservations(long startTime, long endTime) {
        UserManager userManager = UserManager.getInstance();
        // The four arguments bind in getSelection's order: user id, customer id, endTime for the
        // start-time bound, then startTime for the end-time bound; results are sorted by start
        // time.
        return getRows(getSelection(), new String[]{userManager.getUserIdAsString(), "" + userManager.getCustomerId(), "" + endTime, "" + startTime},
                null, null, Columns.COLUMN_START_TIME + " ASC", null);
    }

    public List<Reservation> getReservations() {
        UserManager userManager = UserManager.getInstance();
        // Every reservation stored for this user and customer, sorted by start time.
        return getRowsByUniqueKey(new String[]{userManager.getUserIdAsString(), "" + userManager.getCustomerId()},
                new String[]{Columns.COLUMN_USER_ID, Columns.COLUMN_CUSTOMER_ID}, null, null, Columns.COLUMN_START_TIME + " ASC", null);
    }

    private String getSelection() {
        StringBuilder sb = new StringBuilder();
        // Overlap test: a reservation matches when it starts before the window ends and ends after
        // the window starts. For a window 100 to 200, a reservation from 150 to 250 matches (150 <
        // 200, 250 > 100), while one from 200 to 300 does not, because 200 < 200 is false; ranges
        // that only touch at an edge are excluded.
        sb.append(Columns.COLUMN_USER_ID).append("=? AND ").append(Columns.COLUMN_CUSTOMER_ID).append("=? AND ")
          .append(Columns.COLUMN_START_TIME).append("<").append("? AND ").append(Columns.COLUMN_END_TIME)
          .append(">").append("?");
        return sb.toString();
    }

    @Override
    public String getUpgradeTableSql() {
        return StrUtil.EMPTYSTRING;
    }

    public boolean updateReservation(Reservation reservation) {
        try {
            // Built with generateUpdateContentValues, so the stored alert time is untouched;
            // matches on id alone and only logs exceptions.
            updateData(generateUpdateContentValues(reservation), Columns._ID + "=?", new String[]{reservation.getID()});
        } catch (Exception e) {
            OSLog.i("Error occurred when update user into database.", e);
        }
        return false;
    }

    /**
     * Update alarm time of reservation;
     */
    public void updateReservationAlertTime(String reservationID, int alarmTime) {
        // Only the alert time column is set, so the rest of the row stays as stored; the row is
        // matched on id alone.
        ContentValues values = new ContentValues();
        values.put(Columns.COLUMN_ALERT_TIME, alarmTime);
        try {
            updateData(values, Columns._ID + "=?", new String[]{reservationID});
        } catch (Exception e) {
            OSLog.i("Error occurred when update user into database.", e);
        }
    }

    public boolean updateReservationWithAlertTime(Reservation reservation) {
        try {
            // Uses the full values, so the stored alert time is overwritten with the reservation's
            // own.
            updateData(generateContentValues(reservation), Columns._ID + "=?", new String[]{reservation.getID()});
        } catch (Exception e) {
            OSLog.i("Error occurred when update user into database.", e);
        }
        return false;
    }

    // remove a single reservation of the current user
    public boolean deleteReservation(String reservationId) {
        UserManager userManager = UserManager.getInstance();
        // Deletes by user, customer and id together, so a reservation stored under another session
        // is not removed.
        return deleteByUniqueKey(new String[]{userManager.getUserIdAsString(), userManager.getCustomerId() + "", reservationId},
                new String[]{Columns.COLUMN_USER_ID, Columns.COLUMN_CUSTOMER_ID, Columns._ID});
    }

    public boolean deleteReservation(List<Reservation> reservationList) {
        SQLiteDatabase db = getDatabase();
        // A null database or a null or empty list returns false before any transaction starts.
        if (db == null || reservationList == null || reservationList.isEmpty()) {
            return false;
        }
        try {
            // All deletes share one transaction; an exception rolls back the whole batch and is
            // only logged.
            db.beginTransaction();
            for (Reservation reservation : reservationList) {
                deleteReservation(reservation);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            OSLog.i("Delete reservation error.", e);
        } finally {
            db.endTransaction();
        }
        return true;
    }

    public boolean deleteReservation(Reservation reservation) {
        // A null reservation returns false; otherwise deletion goes through the id-based overload.
        if (reservation == null) {
            return false;
        }
        return deleteReservation(reservation.getID());
    }

}
