/*
 * Keeps named configuration values in a key/value table, one row per key, with each value stored
 * as a JSON string. refreshSelectionFieldData splits incoming entries into keys already present,
 * which are updated row by row, and new keys, which are inserted. getSelectionFieldByKey reads the
 * row for a key and parses its JSON into the requested type with Jackson, ignoring properties the
 * target type does not declare.
 */
package com.braverel.pivot.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

import lombok.SneakyThrows;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class SelectionFieldsTable extends DbTable<Map<String, String>> {

    /**
     * Key names under which values are stored and looked up.
     */
    public static final String KEY_EHS_OPTIONS = "ehsOptions";
    public static final String KEY_SERVICE_ORDER_PRIORITY_OPTIONS = "serviceOrderPriorityOptions";
    public static final String KEY_EQUIPMENT_DELETION_REPLACE_BY_OPTIONS = "equipmentDeletionReplacedByOption";
    public static final String KEY_CHAT_CATEGORY_OPTIONS = "chatCategoryOptions";
	public static final String KEY_CLOUD_CONFIG = "cloudConfiguration";
    private static SelectionFieldsTable mInstance;

    /**
     * Lazily created singleton with no locking.
     */
    public static SelectionFieldsTable getInstance() {
        if (mInstance == null) {
            mInstance = new SelectionFieldsTable();
        }
        return mInstance;
    }

    private static final String tableName = "SelectionItemTable";

    private static class Columns implements BaseColumns {
        private static final String KEY_FIELDS_NAME = "fieldsName";
        private static final String KEY_FIELDS_CONTENT = "fieldsContent";
    }

    @Override
    protected String getTableName() {
        return tableName;
    }

    @Override
    protected String getTableSchema() {
        // Besides _ID there is only a name column and a content column. The name is not declared
        // unique, so one row per key depends on refreshSelectionFieldData checking isExist before
        // it inserts.
        return Columns._ID + " INTEGER PRIMARY KEY," + Columns.KEY_FIELDS_NAME + " TEXT,"
                + Columns.KEY_FIELDS_CONTENT + " TEXT";
    }

    @Override
    public String getUpgradeTableSql() {
        return null;
    }

    @Override
    protected Map<String, String> createModel(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        // Each row becomes a one-entry map from field name to content; getSelectionFieldByKey then
        // reads the content back by the same key.
        Map<String, String> fieldData = new Hashtable<String, String>();
        int index = cursor.getColumnIndex(Columns.KEY_FIELDS_NAME);
        String key = index != -1 ? cursor.getString(index) : null;
        index = cursor.getColumnIndex(Columns.KEY_FIELDS_CONTENT);
        String value = index != -1 ? cursor.getString(index) : null;
        fieldData.put(key, value);
        return fieldData;
    }

	@Override
    protected ContentValues generateContentValues(Map<String, String> data) {
        ContentValues contentValues = null;
        if (data != null) {
        contentValues = new ContentValues();
        // Each key overwrites the same two columns, so only the last entry of the map ends up in
        // the values. Every caller in this class passes a one-entry map.
        for (String key : data.keySet()) {
            contentValues.put(Columns.KEY_FIELDS_NAME, key);
            contentValues.put(Columns.KEY_FIELDS_CONTENT, data.get(key));
        }
        }
        return contentValues;
    }

    /**
     * Jackson's checked IOException from readValue propagates unchecked without being declared.
     */
    @SneakyThrows
    public <T> T getSelectionFieldByKey(String key, Class<T> valueTypeRef) {
        @SuppressWarnings("unchecked")
        Map<String, String> data = (Map<String, String>) getSingleRowByUniqueKey(key, Columns.KEY_FIELDS_NAME, null, null, null);
        if (data == null) {
            return null;
        }
        ObjectMapper objectMapper = new ObjectMapper();
        // JSON properties the target type lacks are skipped instead of failing the parse.
        objectMapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
        // When no row exists for the key, null has already been returned before parsing.
        return objectMapper.readValue(data.get(key), valueTypeRef);
    }

    @SneakyThrows
    public <T> T getSelectionFieldByKey(String key, TypeReference<T> valueTypeRef) {
        @SuppressWarnings("unchecked")
        Map<String, String> data = (Map<String, String>) getSingleRowByUniqueKey(key, Columns.KEY_FIELDS_NAME, null, null, null);
        if (data == null) {
            return null;
        }
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
        return objectMapper.readValue(data.get(key), valueTypeRef);
    }

    public void refreshSelectionFieldData(Map<String, String> fieldData) {
        // Null input does nothing.
        if (fieldData == null) {
            return;
        }
        // tobeUpdate collects keys not yet stored, and those keys are removed from the caller's
        // map. For example, given {a: "1", b: "2"} with only a stored, a is updated, b is
        // inserted, and the caller's map is left as {a: "1"}.
        Map<String, String> tobeUpdate = new HashMap<String, String>();
        // Iterate over a copy of the keys since entries are removed from fieldData
        for (String key : new HashSet<String>(fieldData.keySet())) {
            if (!isExist(key, Columns.KEY_FIELDS_NAME)) {
                tobeUpdate.put(key, fieldData.get(key));
                fieldData.remove(key);
            }
        }
        if (!fieldData.isEmpty()) {
            // Each row stores one key, so existing keys are updated one row at a time.
            updateSelectionFieldData(fieldData);
        }
        if (!tobeUpdate.isEmpty()) {
            for (Map.Entry<String, String> entry : tobeUpdate.entrySet()) {
                Map<String, String> row = new HashMap<String, String>();
                row.put(entry.getKey(), entry.getValue());
                // Each new key gets its own row through insertData.
                insertData(row);
            }
        }
    }

    private void updateSelectionFieldData(Map<String, String> data) {
        // Each entry is written through a one-entry map and matched on its field name.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            Map<String, String> row = new HashMap<String, String>();
            row.put(entry.getKey(), entry.getValue());
            ContentValues values = generateContentValues(row);
            String[] args = new String[] { entry.getKey() };
            // There is one placeholder, so each update binds exactly one key.
            updateData(values, Columns.KEY_FIELDS_NAME +  "=?", args);
        }
    }
}
