/*
 * Stores notifications for followed equipment tags in a SQLite table. Every read, write and delete
 * is scoped by the current user and customer, which are taken from UserManager at the time of the
 * call. Each row keeps a few plain columns (equipment, notification id, type, group, time, read
 * flag) beside the whole notification serialized to JSON by serializeOSPNotification. createModel
 * rebuilds the object from that JSON and then sets the group id from its own column.
 * insertFollowed loads a batch of followed tags in one transaction, and also writes group rows and
 * favorite-tag rows through the other table singletons.
 */
package com.braverel.pivot.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.model.EquipmentSummary;
import com.braverel.pivot.data.model.FollowedTagData;
import com.braverel.pivot.data.model.OSPNotification;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contain all notifications from user's followed tags.
 */
public class NotificationTable extends DbTable<OSPNotification> {

    /**
     * Shared condition that limits a statement to one user id; callers append their other
     * conditions and bind the user id at the matching position of their argument array.
     */
    private static String WHERE_CLAUSE = Column.COLUMN_USER_ID + " = ?";
    private static NotificationTable mInstance;

    /**
     * Lazily created singleton with no locking; the first caller creates the instance and later
     * calls reuse it.
     */
    public static NotificationTable getInstance() {
        if (mInstance == null) {
            mInstance = new NotificationTable();
        }
        return mInstance;
    }

    @Override
    protected OSPNotification createModel(Cursor cursor) {
        // Rows written by insertEmptyNotification never set the JSON column, so they come back as
        // null here rather than as a notification.
        final String notificationString = cursor.getString(cursor.getColumnIndex(Column.COLUMN_NOTIFICATION_STRING));
        if (notificationString == null) {
            return null;
        }
        OSPNotification notification = null;
        try {
            notification = OSPNotification.deserializeFromJson(new JSONObject(notificationString));
            if (notification != null) {
                // The group id is read from its own column after parsing, so setGroupId overwrites
                // any group id the parsed object carries with the stored column value.
                notification.setGroupId(cursor.getString(cursor.getColumnIndex(Column.COLUMN_NOTIFICATION_GROUP_ID)));
            }
        } catch (Exception e) {
            // JSONException, or Jackson's IOException rethrown unchecked by deserializeFromJson.
            e.printStackTrace();
        }
        // Null when the JSON cannot be parsed; the exception is only printed.
        return notification;
    }

    @Override
    protected String getTableName() {
        return "notifications";
    }

    @Override
    protected String getTableSchema() {
        // No column besides _ID is unique, and SQLite assigns _ID for an INTEGER PRIMARY KEY, so
        // repeated inserts of the same notification add rows rather than replacing one.
        return Column._ID + " INTEGER PRIMARY KEY," + Column.COLUMN_USER_ID + " INTEGER," + Column.COLUMN_CUSTOMER_ID + " TEXT,"
                + Column.COLUMN_EQUIPMENT_ID + " TEXT,"
                + Column.COLUMN_NOTIFICATION_ID + " TEXT," + Column.COLUMN_NOTIFICATION_TYPE + " INTEGER,"
                + Column.COLUMN_NOTIFICATION_TIME + " LONG,"
                + Column.COLUMN_NOTIFICATION_GROUP_ID + " TEXT,"
                + Column.COLUMN_READ_STATUS + " BOOLEAN,"
                + Column.COLUMN_NOTIFICATION_STRING + " TEXT";
    }

    /**
     * Some user may be bound to multiple groups
     * COLUMN_USER_ID,COLUMN_EQUIPMENT_ID,COLUMN_NOTIFICATION_GROUP_ID can indicate a unique group
     */
    public List<OSPNotification> getNotificationByType(String equipmentId, String notificationGroupId, int notificationType) {
        // The value array lines up with the column array position by position. The user id is
        // bound in its string form and the customer id through string concatenation, and results
        // come newest first by notification time.
        UserManager userManager = UserManager.getInstance();
        return getRowsByUniqueKey(new String[]{userManager.getUserIdAsString(), "" + userManager.getCustomerId(), equipmentId,
                        notificationType + "", notificationGroupId},
                new String[]{Column.COLUMN_USER_ID, Column.COLUMN_CUSTOMER_ID, Column.COLUMN_EQUIPMENT_ID,
                        Column.COLUMN_NOTIFICATION_TYPE, Column.COLUMN_NOTIFICATION_GROUP_ID}, null, null, Column.COLUMN_NOTIFICATION_TIME + " DESC", null);
    }

    @Override
    protected ContentValues generateContentValues(OSPNotification data) {
        // User and customer ids come from the current session, not from the notification, so a
        // saved row is only found by queries made under the same user and customer.
        UserManager userManager = UserManager.getInstance();
        ContentValues values = new ContentValues();
        values.put(Column.COLUMN_USER_ID, userManager.getUserId());
        values.put(Column.COLUMN_CUSTOMER_ID, userManager.getCustomerId());
        values.put(Column.COLUMN_EQUIPMENT_ID, data.getEquipmentId());
        values.put(Column.COLUMN_NOTIFICATION_ID, data.getNotificationId());
        values.put(Column.COLUMN_NOTIFICATION_TYPE, data.getNotificationType());
        values.put(Column.COLUMN_READ_STATUS, data.isRead());
        values.put(Column.COLUMN_NOTIFICATION_TIME, data.getNotificationTime());
        values.put(Column.COLUMN_NOTIFICATION_GROUP_ID, data.getGroupId());
        // The full object goes into the JSON column; the separate columns duplicate a few of its
        // values for filtering and sorting.
        values.put(Column.COLUMN_NOTIFICATION_STRING, serializeOSPNotification(data));
        return values;
    }

    /**
     * Updates the stored notification matching its equipment id and notification id
     * for the current user and customer.
     */
    public int updateNotification(OSPNotification notification) {
        // Null input returns 0 without touching the database.
        if (notification == null) {
            return 0;
        }
        UserManager userManager = UserManager.getInstance();
        // Placeholders bind in this order: equipment id, user id, customer id, notification id.
        // Every column of the matched rows is rewritten from the object, including the JSON.
        String selection = Column.COLUMN_EQUIPMENT_ID + " = ? AND " + WHERE_CLAUSE + " AND " + Column.COLUMN_CUSTOMER_ID + "=?" + " AND " + Column.COLUMN_NOTIFICATION_ID
                + "=?";
        String[] selectionArgs = {notification.getEquipmentId(), String.valueOf(userManager.getUserId()), String.valueOf(userManager.getCustomerId()),
                notification.getNotificationId()};
        return updateData(generateContentValues(notification), selection, selectionArgs);
    }

    @Override
    public String getUpgradeTableSql() {
        return StrUtil.EMPTYSTRING;
    }

    /**
     * Column names for this table; _ID, COLUMN_USER_ID and COLUMN_CUSTOMER_ID are inherited
     * through DbColumns. The equipment id is stored in the column named tagNumber.
     */
    private static class Column implements DbColumns {
        public static final String COLUMN_EQUIPMENT_ID = "tagNumber";
        public static final String COLUMN_NOTIFICATION_ID = "notificationId";
        public static final String COLUMN_NOTIFICATION_TYPE = "notificationType";
        public static final String COLUMN_READ_STATUS = "readStatus";
        public static final String COLUMN_NOTIFICATION_TIME = "notificationTime";
        public static final String COLUMN_NOTIFICATION_GROUP_ID = "notificationGroupId";
        public static final String COLUMN_NOTIFICATION_STRING = "notificationString";
    }

    /**
     * Delete this user's notifications for the given equipment.
     */
    public boolean deleteNotificationOfEquipment(String systemNickName) {
        // The system nick name passed here is matched against the equipment id column; null
        // returns false without deleting.
        if (systemNickName == null) {
            return false;
        }
        UserManager userManager = UserManager.getInstance();
        // Removes every row of the tag for this user and customer, including the placeholder row
        // written by insertEmptyNotification.
        return deleteByUniqueKey(new String[]{userManager.getUserIdAsString(), userManager.getCustomerId() + "", systemNickName},
                new String[]{Column.COLUMN_USER_ID, Column.COLUMN_CUSTOMER_ID, Column.COLUMN_EQUIPMENT_ID});
    }

    public boolean deleteNotificationOfGroup(String systemNickName, String groupId, int notificationType) {
        if (systemNickName == null || groupId == null) {
            return false;
        }
        UserManager userManager = UserManager.getInstance();
        // Uses the same five columns and values as getNotificationByType, so it targets the rows
        // that query selects for the same arguments.
        return deleteByUniqueKey(new String[]{userManager.getUserIdAsString(), userManager.getCustomerId() + "", systemNickName,
                notificationType + "", groupId},
                new String[]{Column.COLUMN_USER_ID, Column.COLUMN_CUSTOMER_ID, Column.COLUMN_EQUIPMENT_ID, Column.COLUMN_NOTIFICATION_TYPE,
                        Column.COLUMN_NOTIFICATION_GROUP_ID});
    }

    public String serializeOSPNotification(OSPNotification obj) {
        // A new mapper per call. With getter and is-getter auto-detection turned off, Jackson
        // builds the JSON from the fields and annotations it detects rather than from public
        // getters.
        ObjectMapper mapper = new ObjectMapper();
        mapper.disable(SerializationConfig.Feature.AUTO_DETECT_IS_GETTERS);
        mapper.disable(SerializationConfig.Feature.AUTO_DETECT_GETTERS);
        String jsonString = null;
        try {
            jsonString = mapper.writeValueAsString(obj);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null on any serialization failure; generateContentValues then stores null in the JSON
        // column, and createModel returns null for that row.
        return jsonString;
    }

    /**
     * Insert notification-followed tags relationship to db
     */
    public void insertFollowed(List<FollowedTagData> followedTagDataList) {
        if (followedTagDataList == null) {
            return;
        }
        FavoriteTagTable favoriteTagTable = null;
        NotificationGroupTable notificationGroupTable = null;
        try {
            favoriteTagTable = FavoriteTagTable.getInstance();
            notificationGroupTable = NotificationGroupTable.getInstance();
            // One transaction covers the whole list. If any insert throws,
            // setTransactionSuccessful is skipped and endTransaction in the finally block rolls
            // the batch back, with the error only logged.
            getDatabase().beginTransaction();
            EquipmentSummary followedTag = null;
            for (FollowedTagData tagData : followedTagDataList) {
                List<FollowedTagData.OSPNotificationGroup> groupList = tagData.getNotificationGroups();
                // A tag without notification groups only has its tag info saved as followed.
                if (groupList == null || groupList.isEmpty()) {
                    followedTag = tagData.getTagInfo();
                } else {
                    // Groups are written before any notification of the tag.
                    notificationGroupTable.insertGroupWithCheck(groupList);
                    if (tagData.getNotifications() == null || tagData.getNotifications().isEmpty()) {
                        // Keep a placeholder row so the followed tag is still recorded
                        insertEmptyNotification(tagData.getEquipmentId());
                        followedTag = tagData.getTagInfo();
                    } else {
                        for (OSPNotification notification : tagData.getNotifications()) {
                            // Each notification goes through insertData and so through
                            // generateContentValues.
                            insertData(notification);
                        }
                        followedTag = tagData.getTagInfo();
                    }
                }
                // Every branch sets followedTag from the current tag, so no value carries over
                // from an earlier item.
                favoriteTagTable.saveFollowedTag(followedTag);
            }
            getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            OSLog.i("Can't insert followed tags.", e);
        } finally {
            getDatabase().endTransaction();
        }
    }

    public void insertEmptyNotification(String systemNickName) {
        if (systemNickName == null) {
            return;
        }
        UserManager userManager = UserManager.getInstance();
        // Only user, customer and equipment are set; every other column stays NULL, including the
        // JSON column.
        ContentValues values = new ContentValues();
        values.put(Column.COLUMN_USER_ID, userManager.getUserId());
        values.put(Column.COLUMN_CUSTOMER_ID, userManager.getCustomerId());
        values.put(Column.COLUMN_EQUIPMENT_ID, systemNickName);
        // Inserts directly on the database, bypassing generateContentValues.
        getDatabase().insert(getTableName(), null, values);
    }

    public void insertNewNotification(OSPNotification notification) {
        if (notification == null) {
            return;
        }
        insertData(notification);
    }

    /**
     * Delete this user's notifications and followed tags
     */
    public int deleteByUserId() {
        // Followed tags are cleared before the notification rows are deleted.
        FavoriteTagTable.getInstance().deleteAllFollowedTags();
        // Matches the user id only, so this user's rows for every customer are removed; the return
        // value is the deleted row count.
        String selection = WHERE_CLAUSE;
        String[] selectionArgs = {String.valueOf(UserManager.getInstance().getUserId())};
        return getDatabase().delete(getTableName(), selection, selectionArgs);
    }

    /**
     * Delete this user's notifications for the given equipment
     */
    public int deleteByEquipmentId(String sysNickName) {
        UserManager userManager = UserManager.getInstance();
        if (sysNickName == null) {
            return 0;
        }
        FavoriteTagTable.getInstance().deleteFollowedTag(sysNickName);
        // Unlike deleteNotificationOfEquipment, this matches equipment and user but not customer,
        // and it also removes the followed tag first.
        String selection = Column.COLUMN_EQUIPMENT_ID + " = ? AND " + WHERE_CLAUSE;
        String[] selectionArgs = {sysNickName, String.valueOf(userManager.getUserId())};
        return getDatabase().delete(getTableName(), selection, selectionArgs);
    }

    public int deleteByNotificationId(String notificationId) {
        if (notificationId == null) {
            return 0;
        }
        // Matches notification id and user id, not customer; returns the number of deleted rows.
        String selection = Column.COLUMN_NOTIFICATION_ID + " = ? AND " + WHERE_CLAUSE;
        String[] selectionArgs = {notificationId, String.valueOf(UserManager.getInstance().getUserId())};
        return getDatabase().delete(getTableName(), selection, selectionArgs);
    }
}
