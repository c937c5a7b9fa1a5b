/*
 * Keeps the notification groups attached to each equipment for the signed-in user and customer,
 * one row per group with its type and count. Reading a row also loads that group's latest message
 * from NotificationTable. Every delete path except deleteAllGroupsOfUser removes the group's
 * messages from NotificationTable before removing the group row. Group rows are matched on user,
 * customer and group id, and insertGroupWithCheck updates a matching row instead of adding
 * another, since the schema has no unique constraint.
 */
package com.braverel.pivot.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.model.FollowedTagData.OSPNotificationGroup;

import java.util.List;

public class NotificationGroupTable extends DbTable<OSPNotificationGroup> {

    /**
     * Column names as stored on disk; userId and customerId are written as literals elsewhere in
     * this class.
     */
    private static class Columns implements DbColumns {
        final static String COLUMN_GROUP_ID = "group_id";
        final static String COLUMN_GROUP_NAME = "group_name";
        final static String COLUMN_NOTIFICATION_TYPE = "notification_type";
        final static String COLUMN_NOTIFICATION_COUNT = "notification_count";
        final static String COLUMN_EQUIPMENT_ID = "equipment_id";
    }

    private static NotificationGroupTable mInstance;

    /**
     * Creates the table object on the first call and returns the same one afterwards.
     */
    public static NotificationGroupTable getInstance() {
        if (null == mInstance) {
            mInstance = new NotificationGroupTable();
        }

        return mInstance;
    }

    /**
     * Builds a group from the current cursor row, reading each column only if it is present. It
     * then looks up the newest message for that equipment, group id and notification type, so
     * every group read costs an extra NotificationTable lookup. If the equipment or group column
     * is absent, those lookup arguments stay at the model's defaults.
     */
    @Override
    protected OSPNotificationGroup createModel(Cursor cursor) {
        if (null == cursor) {
            return null;
        }
        
        NotificationTable notificationTable = NotificationTable.getInstance();
        OSPNotificationGroup groupItem = new OSPNotificationGroup();
        int columnIndex = cursor.getColumnIndex(Columns.COLUMN_GROUP_ID);

        if (-1 != columnIndex) {
            groupItem.setGroupId(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(Columns.COLUMN_GROUP_NAME);

        if (-1 != columnIndex) {
            groupItem.setGroupName(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(Columns.COLUMN_NOTIFICATION_TYPE);

        if (-1 != columnIndex) {
            groupItem.setNotificationType(cursor.getInt(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(Columns.COLUMN_NOTIFICATION_COUNT);

        if (-1 != columnIndex) {
            groupItem.setNotificationCount(cursor.getInt(columnIndex));
        }
        
        columnIndex = cursor.getColumnIndex(Columns.COLUMN_EQUIPMENT_ID);
        
        if (-1 != columnIndex) {
            groupItem.setEquipmentId(cursor.getString(columnIndex));
        }

        // Fetches the latest notification message of current notification group.
        groupItem.setLatestNotification(notificationTable.getNotificationByType(
                groupItem.getEquipmentId(),
                groupItem.getGroupId(),
                groupItem.getNotificationType()));

        return groupItem;
    }

    /**
     * Removes every group row of the current user and customer across all equipment. Unlike the
     * other delete methods, it leaves the messages in NotificationTable.
     */
    public boolean deleteAllGroupsOfUser() {
        UserManager um = UserManager.getInstance();

        return deleteByUniqueKey(new String[] {
                        um.getUserIdAsString(),
                       "" + um.getCustomerId()}, 
                       new String[] {
                       "userId",
                       "customerId"});
    }

    /**
     * Deletes the group's messages first, then its row. The row match uses group id, not equipment
     * id, so rows with that group id under other equipment of the same user are removed too. The
     * return value reports only the group row deletion.
     */
    public boolean deleteNotificationGroup(OSPNotificationGroup group) {
        if (null == group) {
            return false;
        }

        UserManager um = UserManager.getInstance();
        NotificationTable nt = NotificationTable.getInstance();

        // Delete notification messages
        nt.deleteNotificationOfGroup(
                group.getEquipmentId(),
                group.getGroupId(),
                group.getNotificationType());

        return deleteByUniqueKey(new String[] {
                        um.getUserIdAsString(),
                        "" + um.getCustomerId(),
                        group.getGroupId()},
                new String[] {
                        "userId",
                        "customerId",
                        Columns.COLUMN_GROUP_ID
        });
    }
    
    /**
     * Deletes each group's messages and row inside a transaction on this table's database. Per-row
     * results are ignored, so the method returns true even if nothing matched, and an empty list
     * also gives true. An exception, such as one from a null element, is logged, the transaction
     * is rolled back, and false is returned.
     */
    public boolean deleteNotificationGroup(List<OSPNotificationGroup> groups) {
        if (null == groups) {
            return false;
        }

        UserManager um = UserManager.getInstance();
        NotificationTable nt = NotificationTable.getInstance();
        SQLiteDatabase db = getDatabase();
        
        if (null == db) {
            return false;
        }
        
        try {
            db.beginTransaction();
            
            for (OSPNotificationGroup group : groups) {
                nt.deleteNotificationOfGroup(
                        group.getEquipmentId(),
                        group.getGroupId(),
                        group.getNotificationType());
                
                deleteByUniqueKey(new String[] {
                        um.getUserIdAsString(),
                        "" + um.getCustomerId(),
                        group.getGroupId()},
                        new String[] {
                                "userId",
                                "customerId",
                                Columns.COLUMN_GROUP_ID
                });
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            OSLog.i("Error occurred while delete notification group.", e);
            return false;
        } finally {
            db.endTransaction();
        }
        
        return true;
    }

    /**
     * Clears all messages of the equipment in NotificationTable, then all of that equipment's
     * group rows for the current user and customer.
     */
    public boolean deleteNotificationGroupOfEquipment(String equipmentId) {
        UserManager um = UserManager.getInstance();
        
        NotificationTable.getInstance().deleteNotificationOfEquipment(equipmentId);
        
        return deleteByUniqueKey(new String[] {
                        um.getUserIdAsString(),
                        "" + um.getCustomerId(),
                        equipmentId},
                new String[] {
                        "userId",
                        "customerId",
                        Columns.COLUMN_EQUIPMENT_ID
        });
    }

    /**
     * User and customer ids come from UserManager rather than from the group, so a row belongs to
     * whoever is signed in when it is written.
     */
    @Override
    protected ContentValues generateContentValues(OSPNotificationGroup group) {
        if (null == group) {
            return null;
        }

        ContentValues cv = new ContentValues();
        cv.put("customerId", UserManager.getInstance().getCustomerId());
        cv.put("userId", UserManager.getInstance().getUserId());
        cv.put(Columns.COLUMN_GROUP_ID, group.getGroupId());
        cv.put(Columns.COLUMN_GROUP_NAME, group.getGroupName());
        cv.put(Columns.COLUMN_NOTIFICATION_TYPE, group.getNotificationType());
        cv.put(Columns.COLUMN_NOTIFICATION_COUNT, group.getNotificationCount());
        cv.put(Columns.COLUMN_EQUIPMENT_ID, group.getEquipmentId());
        return cv;
    }

    /**
     * Returns null, not an empty list, when StrUtil.isEmpty rejects the id. Otherwise returns the
     * equipment's groups ordered by notification type, ascending.
     */
    public List<OSPNotificationGroup> getNotificationGroupOfEquipment(String equipmentId) {
        if (StrUtil.isEmpty(equipmentId)) {
            return null;
        }
        
        UserManager um = UserManager.getInstance();

        return getRowsByUniqueKey(new String[] {
                        um.getUserIdAsString(),
                        "" + um.getCustomerId(),
                        equipmentId},
                new String[] {
                        "userId",
                        "customerId",
                        Columns.COLUMN_EQUIPMENT_ID
                },
                null, 
                null, 
                Columns.COLUMN_NOTIFICATION_TYPE + " ASC", 
                null);
    }
    
    @Override
    protected String getTableName() {
        return "notificationGroup";
    }

    /**
     * Column list without the CREATE TABLE wrapper; only _id is a key.
     */
    @Override
    protected String getTableSchema() {
        return "_id INTEGER PRIMARY KEY,"
                + "customerId INTEGER,"
                + "userId INTEGER,"
                + Columns.COLUMN_EQUIPMENT_ID + " TEXT,"
                + Columns.COLUMN_GROUP_ID + " TEXT,"
                + Columns.COLUMN_GROUP_NAME + " TEXT,"
                + Columns.COLUMN_NOTIFICATION_TYPE + " INTEGER,"
                + Columns.COLUMN_NOTIFICATION_COUNT + " INTEGER";
    }

    @Override
    public String getUpgradeTableSql() {
        return StrUtil.EMPTYSTRING;
    }

    /**
     * Upserts each group in one transaction keyed on user, customer and group id. A null list or
     * database returns early. On an exception only a message is logged, without the exception
     * itself, and every row of the batch is rolled back.
     */
    public void insertGroupWithCheck(List<OSPNotificationGroup> groups) {
        if (null == groups) {
            return;
        }
        
        SQLiteDatabase db = getDatabase();
        
        if (null == db) {
            return;
        }

        try {
            UserManager um = UserManager.getInstance();
            db.beginTransaction();
            for (OSPNotificationGroup group : groups) {
                String[] target = new String[]{
                        um.getUserIdAsString(), 
                        "" + um.getCustomerId(), group.getGroupId()};
                String[] keys = new String[]{
                        "userId", "customerId",
                        Columns.COLUMN_GROUP_ID};
                if (isExist(target, keys)) {
                    // The update matches on user, customer and group id, so it rewrites only
                    // the current user's rows with that group id.
                    updateNotificationGroup(group);
                } else {
                    insertData(group);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            OSLog.i("Error occurred while add notification group to database.");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rewrites all columns of the rows matching user, customer and group id; true means at least
     * one row changed.
     */
    public boolean updateNotificationGroup(OSPNotificationGroup group) {
        if (group == null) {
            return false;
        }
        UserManager um = UserManager.getInstance();
        int updateCount = updateData(generateContentValues(group), 
                "userId=? AND customerId=? AND " + Columns.COLUMN_GROUP_ID + "=?", 
                new String[] { um.getUserIdAsString(), "" + um.getCustomerId(),
                        String.valueOf(group.getGroupId()) });
        return updateCount > 0;
    }
    
    /**
     * Deletion runs first because both steps match on group id, so deleting afterwards would
     * remove a group just re-added under the same id. Either list may be null, since each callee
     * returns early on null. The method returns true whatever those calls report.
     */
    public boolean updateNotificationGroupOfEquipment(
            List<OSPNotificationGroup> deletedGroups, 
            List<OSPNotificationGroup> newGroups) {
        if (deletedGroups == null && newGroups == null) {
            return true;
        }
        
        deleteNotificationGroup(deletedGroups);
        insertGroupWithCheck(newGroups);
        return true;
    }
}
