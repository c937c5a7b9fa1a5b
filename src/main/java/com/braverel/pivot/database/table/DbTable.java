/*
 * Generic base for the app's SQLite tables, typed by the model each table stores. A subclass
 * supplies its name, its column schema and the two row-to-model mappings. From these the base
 * class builds CREATE and DROP statements, opens the writable database lazily through
 * DatabaseHelper, and runs selects, inserts, updates and deletes whose rows pass through
 * createModel and generateContentValues. Key lookups bind values as "?" arguments, and the array
 * variants join several column=? tests with AND. The nested enum collects each table's singleton.
 */
package com.braverel.pivot.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class DbTable<T> {
	/**
	 * Type names begin with a space so a schema reads as column plus type, for example
	 * "customerId" + DATA_TYPE_INTEGER gives "customerId INTEGER".
	 */
	protected static final String DATA_TYPE_INTEGER = " INTEGER";
	protected static final String DATA_TYPE_LONG = " LONG";
	protected static final String DATA_TYPE_TEXT = " TEXT";
	protected static final String DATA_TYPE_BOOLEAN = " BOOLEAN";
	protected static final String COMMA_SEP = ",";
	protected static final String AND = " AND ";

	protected interface DbColumns extends BaseColumns {
		static final String COLUMN_CUSTOMER_ID = "customerId";
		static final String COLUMN_USER_ID = "userId";
	}
	
	/**
	 * Cached connection used by every operation on this table instance; getDatabase replaces it
	 * when it is null or closed.
	 */
	protected SQLiteDatabase mDatabase;
	
	protected abstract String getTableName();
	protected abstract String getTableSchema();
	protected abstract ContentValues generateContentValues(T model);
	protected abstract T createModel(Cursor cursor);
	public abstract String getUpgradeTableSql();
	
	/**
	 * Defaults to the insert mapping; a subclass may override it to write a narrower set of
	 * columns.
	 */
	protected ContentValues generateUpdateContentValues(T model) {
		return generateContentValues(model);
	}
	
	public int deleteAllData() {
		return getDatabase().delete(getTableName(), null, null);
	}
	
	/**
	 * Deletes the rows where column equals value. It reports success only when at least one row
	 * was removed, so a missing key returns false rather than failing.
	 */
	protected boolean deleteByUniqueKey(String value, String column) {
		boolean success = false;
		int effected;
		
		String whereClause = column + "=?";
		String[] whereArgs = new String[] { value };
		
		effected = getDatabase().delete(getTableName(), whereClause, whereArgs);
		if (effected > 0) {
			success = true;
		}
		
		return success;
	}

	protected boolean deleteByUniqueKey(String[] values, String[] columns) {
		boolean success = false;
		int effected;

		// Null arrays, or arrays of different lengths, return false before any query, because each
		// column needs exactly one bound value.
		if (columns == null || values == null || columns.length != values.length) {
			return success;
		}

		String whereClause = getWhereCauses(columns);
		String[] whereArgs = values;

		effected = getDatabase().delete(getTableName(), whereClause, whereArgs);
		if (effected > 0) {
			success = true;
		}

		return success;
	}
	
	public String getCreateTableSql() {
		return "CREATE TABLE " + getTableName() + " (" + getTableSchema() + " )";
	}
	
	/**
	 * Reuses the cached handle while it is open, or else fetches a writable one from
	 * DatabaseHelper. Returns null only when no helper instance exists. The methods here use the
	 * result without a null check, so the helper must exist before any table call.
	 */
	public SQLiteDatabase getDatabase() {
		if (mDatabase == null || !mDatabase.isOpen()) {
			SQLiteOpenHelper dbHelper = DatabaseHelper.getInstance();
			if (dbHelper == null) {
				return null;
			}
			
			mDatabase = dbHelper.getWritableDatabase();
		}
		
		return mDatabase;
	}
	
	public String getDropTableSql() {
		return "DROP TABLE IF EXISTS " + getTableName();
	}
	
	/**
	 * Queries all columns, maps each row with createModel and drops null results. Any exception is
	 * logged and the rows mapped before it are still returned, so a failure partway through yields
	 * a partial list, never null.
	 */
	protected List<T> getRows(String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		List<T> model = new ArrayList<T>();
		Cursor cursor = null;
		T entity = null;
		SQLiteDatabase db = getDatabase();
		
		try {
			cursor = db.query(getTableName(), null, selection, selectionArgs, groupBy, having, orderBy, limit);
			if (cursor == null) {
				return model;
			}
			
		    if (cursor.moveToFirst()) {
		    	do {
		    		entity = createModel(cursor);
		    		if (entity != null) {
						model.add(entity);
		    		}
		    	} while (cursor.moveToNext());
		    }

		    cursor.close();
		} catch (Exception e) {
			OSLog.i("Error occurred while get data from table:" + getTableName(), e);
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	    return model;
	}
	
	protected List<T> getRowsByUniqueKey(String value, String column, String groupBy, String having, String orderBy) {
		List<T> model = new ArrayList<T>();
		Cursor cursor = null;
		T entity = null;
		SQLiteDatabase db = getDatabase();
		String selection = null;
		String[] selectionArgs = null;
		// With an empty column there is no WHERE clause and every row is returned; this variant
		// takes no limit.
		if (!StrUtil.isEmpty(column)) {
			selection = column + "=?";
		}
	    if (selection != null) {
	    	selectionArgs = new String[] { value };
	    }

		cursor = db.query(getTableName(), null, selection, selectionArgs, groupBy, having, orderBy);
		if (cursor == null) {
			return model;
		}
		
	    if (cursor.moveToFirst()) {
	    	do {
	    		entity = createModel(cursor);
	    		if (entity != null) {
					model.add(entity);
	    		}
	    	} while (cursor.moveToNext());
	    }

	    cursor.close();
	    return model;
	}
	
	protected List<T> getRowsByUniqueKey(String[] values, String[] columns, String groupBy, String having, String orderBy, String limit) {
		if (columns == null || values == null || columns.length != values.length) {
			// Returns null, not an empty list, for null or mismatched arrays.
			return null;
		}

		return getRows(getWhereCauses(columns), values, groupBy, having, orderBy, limit);
	}
	
	protected T getSingleRowByUniqueKey(String value, String column, String groupBy, String having, String orderBy) {
		Cursor cursor = null;
		T entity = null;
		SQLiteDatabase db = getDatabase();
		// Reads only the first matching row; with an empty column that is the first row of the
		// whole table. Returns null when nothing matches.
		String selection = StrUtil.isEmpty(column) ? null : (column + "=?");
		String[] selectionArgs = selection == null ? null : new String[] { value };
		cursor = db.query(getTableName(), null, selection, selectionArgs, groupBy, having, orderBy);
		if (cursor == null) {
			return null;
		}
		
	    if (cursor.moveToFirst()) {
	    	entity = createModel(cursor);
	    }
	    
	    cursor.close();
	    return entity;
	}

	protected T getSingleRowByUniqueKey(String[] values, String[] columns, String groupBy, String having, String orderBy) {
		Cursor cursor = null;
		T entity = null;

		if (columns == null || values == null || columns.length != values.length) {
			return null;
		}

		SQLiteDatabase db = getDatabase();
		String selection = getWhereCauses(columns);
		cursor = db.query(getTableName(), null, selection, values, groupBy, having, orderBy);
		if (cursor == null) {
			return null;
		}

		if (cursor.moveToFirst()) {
			entity = createModel(cursor);
		}

		cursor.close();
		return entity;
	}
	
	/**
	 * Joins one column=? test per column with AND, so {"customerId","userId"} gives "customerId=?
	 * AND userId=?". A null array gives the empty constant. An empty array throws
	 * ArrayIndexOutOfBoundsException, because the last index is -1.
	 */
	protected String getWhereCauses(String[] columns) {
		if (columns == null) {
			return StrUtil.EMPTYSTRING;
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < columns.length - 1; i++) {
			sb.append(columns[i]).append("=?").append(AND);
		}
		sb.append(columns[columns.length-1]).append("=?");

		return sb.toString();
	}

	/**
	 * Returns the new row id, or -1 when SQLite rejects the insert.
	 */
	public long insertData(T model) {
		return getDatabase().insert(getTableName(), null, generateContentValues(model));
	}
	
	/**
	 * Projects only the key column, since only the presence of a row matters. With an empty column
	 * no filter applies, so the result is true whenever the table has any row.
	 */
	public boolean isExist(String value, String column) {
		boolean isExist = false;
		Cursor cursor = null;
		
		SQLiteDatabase db = getDatabase();
		String selection = StrUtil.isEmpty(column) ? null : (column + "=?");
		String[] selectionArgs = selection == null ? null : new String[] { value };
		String[] columns = selection == null ? null : new String[] { column };
		cursor = db.query(getTableName(), columns, selection, selectionArgs, null, null, null);
	    if (cursor == null) {
	    	return isExist;
	    }
	    
		if (cursor.moveToFirst()) {
			isExist = true;
		}
		cursor.close();
	    
		return isExist;
	}

	public boolean isExist(String[] values, String[] columns) {
		boolean isExist = false;
		Cursor cursor = null;

		if (columns == null || values == null || columns.length != values.length) {
			return isExist;
		}

		SQLiteDatabase db = getDatabase();
		String selection = getWhereCauses(columns);
		cursor = db.query(getTableName(), columns, selection, values, null, null, null);
		if (cursor == null) {
			return isExist;
		}

		if (cursor.moveToFirst()) {
			isExist = true;
		}
		cursor.close();

		return isExist;
	}
	
	public int updateData(ContentValues values, String whereClause, String[] selectionArgs) {
		return getDatabase().update(getTableName(), values, whereClause, selectionArgs);
	}
	
	/**
	 * One constant per table, each holding that table's singleton. Each getInstance runs when the
	 * enum class initializes.
	 */
	public enum DatabaseTables {
		NOTIFICATION(NotificationTable.getInstance()),
	    USER(UserTable.getInstance()),
		CUSTOMER(CustomerTable.getInstance()),
		FAVORITETAG(FavoriteTagTable.getInstance()),
	    SELECTIONFIELDS(SelectionFieldsTable.getInstance()),
	    RESERVATION(ReservationTable.getInstance()),
	    NOTIFICATIONGROUP(NotificationGroupTable.getInstance());

		private final DbTable table;
		
		DatabaseTables(DbTable table) {
			this.table = table;
		}
		
		public DbTable getTable() {
			return table;
		}
	}
}
