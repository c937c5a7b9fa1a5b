/*
 * Persists equipment summaries for the signed-in user and customer in one table, where a type
 * column separates favorite, recent and followed entries. Writes go through generateContentValues,
 * which stamps the current user and customer ids onto each row, and the caller then adds the type.
 * Reads go through getRowsByUniqueKey and createModel. The schema has no unique constraint, so
 * duplicates are kept out only by checking equipment id, user, customer and type before an insert.
 * Followed entries can also be combined with their notification groups from
 * NotificationGroupTable.
 */
package com.braverel.pivot.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braverel.pivot.UserManager;
import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.model.EquipmentData;
import com.braverel.pivot.data.model.EquipmentSummary;
import com.braverel.pivot.data.model.FollowedTagData;

import java.util.ArrayList;
import java.util.List;

public class FavoriteTagTable extends DbTable<EquipmentSummary> {
    
    /**
     * Values stored in the type column. Each public read, save and delete method works on exactly
     * one of them, so one equipment id can have a favorite, a recent and a followed row at the
     * same time.
     */
    public static final int EQUIPMENT_TYPE_FAVORITE = 0;
    public static final int EQUIPMENT_TYPE_RECENT = 1;
    public static final int EQUIPMENT_TYPE_FOLLOWED = 2;

    private static FavoriteTagTable mInstance;

    /**
     * Creates the table object on the first call and returns that same object afterwards.
     */
    public static FavoriteTagTable getInstance() {
        if (null == mInstance) {
            mInstance = new FavoriteTagTable();
        }
        
        return mInstance;
    }

    /**
     * Plain insert with no existence check, called only from addRecentEquipment after it has found
     * no matching row. Any exception raised while building or inserting the row is logged and not
     * rethrown.
     */
    private void insertEquipment(EquipmentSummary tag, int type) {
        SQLiteDatabase db = getDatabase();
        
        try {
            ContentValues cv = generateContentValues(tag);
            cv.put(Columns.TYPE, type);
            db.insert(getTableName(), null, cv);
        } catch (Exception e) {
            OSLog.i("Save tags failed", e);
        }
    }
    
    /**
     * Inserts or updates one row keyed on equipment id, user id, customer id and type, so saving
     * the same equipment twice rewrites its row instead of duplicating it. A null tag yields null
     * ContentValues and is skipped. The two arrays are parallel: keys[i] is compared with
     * equipments[i], so their order must stay in step.
     */
    private void insertTagWithCheck(SQLiteDatabase db, EquipmentSummary tag, int type) {
        ContentValues cv = generateContentValues(tag);
        
        if (null == cv) {
            return;
        }
        
        cv.put(Columns.TYPE, type);
        UserManager um = UserManager.getInstance();
        String[] equipments = new String[] {
                tag.getEquipmentId(), um.getUserIdAsString(),
                String.valueOf(um.getCustomerId()), String.valueOf(type),
        };
        String[] keys = new String[] { 
                Columns.EQUIPMENT_ID, "userId", 
                "customerId", Columns.TYPE 
        };
        
        if (isExist(equipments, keys)) {
            // The update rewrites every column from the summary, including last_update_time, and
            // matches rows with values from the same two arrays used for the existence check.
            updateData(cv, getWhereCauses(keys), equipments);
        } else {
            db.insert(getTableName(), null, cv);
        }
    }

    /**
     * Saves a whole list inside one transaction. If any row throws, the error is logged,
     * setTransactionSuccessful is never reached, and endTransaction rolls back every row of the
     * batch. A null or empty list returns before the database is fetched.
     */
    private void saveTagList(List<EquipmentSummary> tags, int type) {
        if (null == tags || tags.isEmpty()) {
            return;
        }

        SQLiteDatabase db = getDatabase();

        try {
            db.beginTransaction();
            
            for (EquipmentSummary tag : tags) {
                insertTagWithCheck(db, tag, type);
            }
            
            db.setTransactionSuccessful();
        } catch (Exception e) {
           OSLog.i("Save tags list failed", e);    
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Records an equipment as recently viewed. An existing recent row only gets its
     * last_update_time set to now, while a new row is inserted with the timestamp carried by the
     * converted summary. A null equipment is ignored.
     */
    public void addRecentEquipment(EquipmentData equipment) {
        if (null == equipment) {
            return;
        }

        UserManager um = UserManager.getInstance();
        String[] equipments = new String[] {
                equipment.getmEquipmentId(), um.getUserIdAsString(),
                String.valueOf(um.getCustomerId()), String.valueOf(EQUIPMENT_TYPE_RECENT)
        };
        String[] keys = new String[] {
                Columns.EQUIPMENT_ID, "userId",
                "customerId", Columns.TYPE
        };

        if (isExist(equipments, keys)) {
            updateRecentTagLastUpdateTime(equipment.getmEquipmentId());
        } else {
            insertEquipment(equipment.convertToSummary(), EQUIPMENT_TYPE_RECENT);
        }
    }

    /**
     * Builds a summary from the cursor's current row. Each column is read only when getColumnIndex
     * finds it, so a cursor with fewer columns still works and absent fields keep
     * EquipmentSummary's defaults. userId, customerId and type are never copied back, and the
     * system_id column fills the system nick name.
     */
    @Override
    protected EquipmentSummary createModel(Cursor cursor) {
        if (null == cursor) {
            return null;
        }
        
        EquipmentSummary summary = new EquipmentSummary();
        
        int columnIndex = cursor.getColumnIndex(Columns.TAG_NAME);
        
        if (-1 != columnIndex) {
            summary.setTag(cursor.getString(columnIndex));
        }
        
        columnIndex = cursor.getColumnIndex(Columns.NICK_NAME);
        
        if (-1 != columnIndex) {
            summary.setNickName(cursor.getString(columnIndex));
        }
        
        columnIndex = cursor.getColumnIndex(Columns.LAST_UPDATE_TIME);
        
        if (-1 != columnIndex) {
            summary.setLastUpdated(cursor.getLong(columnIndex));
        }
        
        columnIndex = cursor.getColumnIndex(Columns.ASSERT_ID);
        
        if (-1 != columnIndex) {
            summary.setAssetId(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(Columns.BUILDING);

        if (-1 != columnIndex) {
            summary.setBuilding(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(Columns.EQUIPMENT_ID);

        if (-1 != columnIndex) {
            summary.setEquipmentId(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(Columns.LOCATION);

        if (-1 != columnIndex) {
            summary.setLocation(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(Columns.MFG);

        if (-1 != columnIndex) {
            summary.setMFG(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(Columns.MODEL);

        if (-1 != columnIndex) {
            summary.setModel(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(Columns.ROOM);

        if (-1 != columnIndex) {
            summary.setRoom(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(Columns.SERIAL_NUMBER);

        if (-1 != columnIndex) {
            summary.setSerial(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(Columns.SYSTEM_ID);
        
        if (-1 != columnIndex) {
            summary.setSystemNickName(cursor.getString(columnIndex));
        }

        columnIndex = cursor.getColumnIndex(Columns.PRIORITY);

        if (-1 != columnIndex) {
            summary.setPriority(cursor.getInt(columnIndex));
        }

        return summary;
    }

    /**
     * Removes every favorite row of the current user and customer; their recent and followed rows
     * stay.
     */
    public void deleteAllFavoriteTags() {
        UserManager um = UserManager.getInstance();
        deleteByUniqueKey(new String[]{
                String.valueOf(um.getUserId()), String.valueOf(um.getCustomerId()),
                String.valueOf(EQUIPMENT_TYPE_FAVORITE)},
                new String[]{"userId", "customerId", Columns.TYPE});
    }
    
    /**
     * Same match as deleteAllFavoriteTags, but limited to followed rows.
     */
    public void deleteAllFollowedTags() {
        UserManager um = UserManager.getInstance();
        deleteByUniqueKey(new String[]{
                        String.valueOf(um.getUserId()), String.valueOf(um.getCustomerId()), 
                        String.valueOf(EQUIPMENT_TYPE_FOLLOWED)},
                        new String[]{"userId", "customerId", Columns.TYPE});
    }

    public void deleteAllRecentTags() {
        UserManager um = UserManager.getInstance();
        deleteByUniqueKey(new String[]{
                        String.valueOf(um.getUserId()), String.valueOf(um.getCustomerId()), 
                        String.valueOf(EQUIPMENT_TYPE_RECENT)},
                new String[]{"userId", "customerId", Columns.TYPE});
    }

    /**
     * Deletes one equipment's favorite row for the current user and customer; a followed or recent
     * row for that equipment is kept.
     */
    public void deleteFavoriteTagByEquipmentId(String equipmentId) {
        UserManager um = UserManager.getInstance();
        deleteByUniqueKey(new String[] {
                equipmentId, String.valueOf(um.getUserId()), 
                String.valueOf(um.getCustomerId()), String.valueOf(EQUIPMENT_TYPE_FAVORITE)},
                new String[] {
                Columns.EQUIPMENT_ID, "userId",
                "customerId", Columns.TYPE});
    }

    public void deleteFollowedTag(String equipmentId) {
        UserManager um = UserManager.getInstance();
        deleteByUniqueKey(new String[] {
                equipmentId, String.valueOf(um.getUserId()), 
                String.valueOf(um.getCustomerId()), String.valueOf(EQUIPMENT_TYPE_FOLLOWED)},
                new String[] {
                Columns.EQUIPMENT_ID, "userId",
                "customerId", Columns.TYPE});
    }
    
    /**
     * Maps every model field to its column and adds userId and customerId from UserManager, not
     * from the model. The type column is left out, so each caller must put it before writing.
     * Returns null for a null model, which insertTagWithCheck treats as nothing to save.
     */
    @Override
    protected ContentValues generateContentValues(EquipmentSummary modelObj) {
        if (modelObj != null) {
            ContentValues cv = new ContentValues();
            UserManager um = UserManager.getInstance();
            cv.put("userId", um.getUserId());
            cv.put("customerId", um.getCustomerId());
            cv.put(Columns.TAG_NAME, modelObj.getTag());
            cv.put(Columns.NICK_NAME, modelObj.getNickName());
            cv.put(Columns.LAST_UPDATE_TIME, modelObj.getLastUpdated());
            cv.put(Columns.ASSERT_ID, modelObj.getAssetId());
            cv.put(Columns.BUILDING, modelObj.getBuilding());
            cv.put(Columns.EQUIPMENT_ID, modelObj.getEquipmentId());
            cv.put(Columns.LOCATION, modelObj.getLocation());
            cv.put(Columns.MFG, modelObj.getMFG());
            cv.put(Columns.MODEL, modelObj.getModel());
            cv.put(Columns.ROOM, modelObj.getRoom());
            cv.put(Columns.SERIAL_NUMBER, modelObj.getSerial());
            cv.put(Columns.PRIORITY, modelObj.getPriority());
            cv.put(Columns.SYSTEM_ID, modelObj.getSystemNickName());
            return cv;
        }
        return null;
    }

    /**
     * Returns all favorite rows of the current user and customer; no ordering is passed, so the
     * order is whatever the base query yields.
     */
    public List<EquipmentSummary> getFavouritesTags() {
        UserManager um = UserManager.getInstance();
        return getRowsByUniqueKey(new String[] {
                String.valueOf(um.getUserId()), String.valueOf(um.getCustomerId()),
                String.valueOf(EQUIPMENT_TYPE_FAVORITE)},
                new String[] {
                        "userId", "customerId", Columns.TYPE
                },
                null, null, null, null);
    }
    
    public List<EquipmentSummary> getFollowedTags() {
        UserManager um = UserManager.getInstance();
        return getRowsByUniqueKey(new String[] {
                String.valueOf(um.getUserId()), String.valueOf(um.getCustomerId()),
                String.valueOf(EQUIPMENT_TYPE_FOLLOWED)},
                new String[] {
                        "userId", "customerId", Columns.TYPE
                },
                null, null, null, null);
    }
    
    /**
     * Pairs each followed summary with the notification groups that NotificationGroupTable stores
     * for its equipment id. Returns an empty list, not null, when nothing is followed. A tag whose
     * equipment id is empty gets null groups, because the group lookup returns null for such an
     * id.
     */
    public List<FollowedTagData> getFollowedTagsWithNotifications() {
        List<FollowedTagData> tagsWithNotification = new ArrayList<FollowedTagData>();
        NotificationGroupTable notificationGroupTable = NotificationGroupTable.getInstance();
        
        List<EquipmentSummary> equipmentList = getFollowedTags();

        if (equipmentList != null && !equipmentList.isEmpty()) {
            for (EquipmentSummary tag : equipmentList) {
                FollowedTagData followedTag = new FollowedTagData();
                followedTag.setTagInfo(tag);
                followedTag.setNotificationGroups(
                        notificationGroupTable.getNotificationGroupOfEquipment(tag.getEquipmentId()));
                tagsWithNotification.add(followedTag);
            }
        }
        
        return tagsWithNotification;
    }

    /**
     * Sorts recent rows newest first by last_update_time and passes "15" as the final query
     * argument.
     */
    public List<EquipmentSummary> getRecentTags() {
        UserManager um = UserManager.getInstance();
        return getRowsByUniqueKey(new String[] {
                String.valueOf(um.getUserId()), String.valueOf(um.getCustomerId()),
                String.valueOf(EQUIPMENT_TYPE_RECENT)},
                new String[] {
                        "userId", "customerId", Columns.TYPE
                },
                null, null, Columns.LAST_UPDATE_TIME + " DESC", "15");
    }

    @Override
    protected String getTableName() {
        return "equipment_summary";
    }

    /**
     * Column list without the CREATE TABLE wrapper. _id is the only key, which is why the save
     * methods check for an existing row themselves.
     */
    @Override
    protected String getTableSchema() {
        return "_id INTEGER PRIMARY KEY," + Columns.TAG_NAME + " TEXT,"
                + "userId INTEGER," + "customerId INTEGER,"
                + Columns.TYPE + " INTEGER," + Columns.NICK_NAME + " TEXT,"
                + Columns.LAST_UPDATE_TIME + " LONG," + Columns.ASSERT_ID + " TEXT,"
                + Columns.BUILDING + " TEXT," + Columns.EQUIPMENT_ID + " TEXT,"
                + Columns.LOCATION + " TEXT," + Columns.MFG + " TEXT,"
                + Columns.MODEL + " TEXT," + Columns.SERIAL_NUMBER + " TEXT,"
                + Columns.SYSTEM_ID + " TEXT," + Columns.ROOM + " TEXT,"
                + Columns.PRIORITY + " INTEGER";
    }

    @Override
    public String getUpgradeTableSql() {
        return StrUtil.EMPTYSTRING;
    }

    public void saveFavoriteTags(List<EquipmentSummary> tags) {
        saveTagList(tags, EQUIPMENT_TYPE_FAVORITE);
    }
    
    /**
     * Upserts a single followed row outside any transaction; a null summary is skipped.
     */
    public void saveFollowedTag(EquipmentSummary tags) {
        SQLiteDatabase db = getDatabase();
        insertTagWithCheck(db, tags, EQUIPMENT_TYPE_FOLLOWED);
    }

    public void saveRecentTags(List<EquipmentSummary> tags) {
        saveTagList(tags, EQUIPMENT_TYPE_RECENT);
    }
    
    /**
     * Sets last_update_time to the current time in milliseconds on the matching recent row only,
     * so favorite and followed copies of the same equipment keep their own timestamps. The
     * argument order must match the placeholders: customer, user, equipment id, type.
     */
    public void updateRecentTagLastUpdateTime(String equipmentId) {
        UserManager um = UserManager.getInstance();
        
        ContentValues cv = new ContentValues();
        cv.put(Columns.LAST_UPDATE_TIME, System.currentTimeMillis());
        
        updateData(cv, 
                "customerId=? AND userId=? AND " +
                       Columns.EQUIPMENT_ID + "=? AND " + Columns.TYPE + "=?", 
               new String[] {
                String.valueOf(um.getCustomerId()), um.getUserIdAsString(),
                equipmentId, String.valueOf(EQUIPMENT_TYPE_RECENT)});
    }

    /**
     * Column names as stored on disk. Changing a value changes the schema string and every query
     * that uses it, so existing databases would no longer match.
     */
    private interface Columns extends DbTable.DbColumns {
        String TAG_NAME = "tag_num";
        String TYPE = "type";
        String NICK_NAME = "nick_name";
        String LAST_UPDATE_TIME = "last_update_time";
        String ASSERT_ID = "assert_id";
        String BUILDING = "building";
        String EQUIPMENT_ID = "equipment_id";
        String LOCATION = "location";
        String MFG = "mfg";
        String MODEL = "model";
        String ROOM = "room";
        String SYSTEM_ID = "system_id";
        String SERIAL_NUMBER = "serial_num";
        String PRIORITY = "priority";
    }
}
