/*
 * Stores one login's UserData per userId in SQLite and rebuilds it on read. Writes go through
 * generateContentValues, which flattens booleans to 1/0, serializes the profile and permission to
 * JSON with Gson and stamps lastSaved with the current time. createModel reverses this and looks
 * the customer up in CustomerTable by the stored id. insertUser and updateUser also store the
 * current customer in CustomerTable. getLastUser picks the row with the newest lastSaved stamp.
 */
package com.braverel.pivot.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.common.log.OSLog;
import com.braverel.pivot.data.model.CustomerInfo;
import com.braverel.pivot.data.model.UserData;
import com.braverel.pivot.data.model.UserProfile;
import com.google.gson.Gson;

/**
 * Maps UserData rows to and from the "user" table, one row per userId. The profile and the
 * permission are kept as JSON text; the current customer is kept in the customer table and joined
 * back by the customerId column. The row saved last is the last logged-in user.
 */
public class UserTable extends DbTable<UserData> {
	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	private static UserTable mInstance;

	private static class Columns implements BaseColumns {
		static final String COLUMN_USER_ID = "userId";
		static final String COLUMN_USER_NAME = "userName";
		static final String COLUMN_FIRST_NAME = "firstName";
		static final String COLUMN_LAST_NAME = "lastName";
		static final String COLUMN_EMAIL = "email";
		static final String COLUMN_IS_SUPER_ADMIN = "isSuperAdmin";
		static final String COLUMN_IS_PE_USER = "isPEUser";
		static final String COLUMN_PWORD_EXPIRATION = "pwordExpiration";
		static final String COLUMN_PWORD_FORCE_CHANGE = "pwordForceChange";
		static final String COLUMN_CUSTOMER_ID = "customerId";
		static final String COLUMN_PROFILE = "profile";
		static final String COLUMN_PERMISSION = "permission";
		static final String COLUMN_LAST_SAVED = "lastSaved";
	}

	private final Gson mGson = new Gson();

	public static UserTable getInstance() {
		if (mInstance == null) {
			mInstance = new UserTable();
		}

		return mInstance;
	}

	@Override
	protected String getTableName() {
		return "user";
	}

	@Override
	protected String getTableSchema() {
		// _id is the row key and userId is an ordinary column. Keeping one row per userId depends
		// on insertUser checking isExist before it inserts.
		return BaseColumns._ID + DATA_TYPE_INTEGER + " PRIMARY KEY," + Columns.COLUMN_USER_ID + DATA_TYPE_INTEGER
				+ COMMA_SEP + Columns.COLUMN_USER_NAME + DATA_TYPE_TEXT
				+ COMMA_SEP + Columns.COLUMN_FIRST_NAME + DATA_TYPE_TEXT
				+ COMMA_SEP + Columns.COLUMN_LAST_NAME + DATA_TYPE_TEXT
				+ COMMA_SEP + Columns.COLUMN_EMAIL + DATA_TYPE_TEXT
				+ COMMA_SEP + Columns.COLUMN_IS_SUPER_ADMIN + DATA_TYPE_BOOLEAN
				+ COMMA_SEP + Columns.COLUMN_IS_PE_USER + DATA_TYPE_BOOLEAN
				+ COMMA_SEP + Columns.COLUMN_PWORD_EXPIRATION + DATA_TYPE_LONG
				+ COMMA_SEP + Columns.COLUMN_PWORD_FORCE_CHANGE + DATA_TYPE_BOOLEAN
				+ COMMA_SEP + Columns.COLUMN_CUSTOMER_ID + DATA_TYPE_INTEGER
				+ COMMA_SEP + Columns.COLUMN_PROFILE + DATA_TYPE_TEXT
				+ COMMA_SEP + Columns.COLUMN_PERMISSION + DATA_TYPE_TEXT
				+ COMMA_SEP + Columns.COLUMN_LAST_SAVED + DATA_TYPE_LONG;
	}

	@Override
	public String getUpgradeTableSql() {
		return StrUtil.EMPTYSTRING;
	}

	@Override
	protected ContentValues generateContentValues(UserData model) {
		if (model == null) {
			return null;
		}
		ContentValues values = new ContentValues();
		values.put(Columns.COLUMN_USER_ID, model.getUserId());
		values.put(Columns.COLUMN_USER_NAME, model.getUserName());
		values.put(Columns.COLUMN_FIRST_NAME, model.getFirstName());
		values.put(Columns.COLUMN_LAST_NAME, model.getLastName());
		values.put(Columns.COLUMN_EMAIL, model.getUserEmail());
		// Booleans are stored as 1/0 and read back in createModel as == 1, so any other stored
		// value reads as false.
		values.put(Columns.COLUMN_IS_SUPER_ADMIN, model.isSuperAdmin() ? 1 : 0);
		values.put(Columns.COLUMN_IS_PE_USER, model.isPEUser() ? 1 : 0);
		values.put(Columns.COLUMN_PWORD_EXPIRATION, model.getPwordExpiration());
		values.put(Columns.COLUMN_PWORD_FORCE_CHANGE, model.isPwordForceChange() ? 1 : 0);
		values.put(Columns.COLUMN_CUSTOMER_ID, model.getCustomerId());
		// A null profile or permission is stored as SQL NULL, and createModel then leaves that
		// field unset instead of parsing it.
		values.put(Columns.COLUMN_PROFILE, model.getUserProfile() == null ? null : mGson.toJson(model.getUserProfile()));
		values.put(Columns.COLUMN_PERMISSION, model.getPermission() == null ? null : mGson.toJson(model.getPermission()));
		// Refreshed on every insert and update, so the most recently saved user sorts first in
		// getLastUser.
		values.put(Columns.COLUMN_LAST_SAVED, System.currentTimeMillis());
		return values;
	}

	@Override
	protected UserData createModel(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		UserData user = new UserData();
		user.setUserId(cursor.getInt(cursor.getColumnIndex(Columns.COLUMN_USER_ID)));
		user.setUserName(cursor.getString(cursor.getColumnIndex(Columns.COLUMN_USER_NAME)));
		user.setFirstName(cursor.getString(cursor.getColumnIndex(Columns.COLUMN_FIRST_NAME)));
		user.setLastName(cursor.getString(cursor.getColumnIndex(Columns.COLUMN_LAST_NAME)));
		user.setUserEmail(cursor.getString(cursor.getColumnIndex(Columns.COLUMN_EMAIL)));
		user.setIsSuperAdmin(cursor.getInt(cursor.getColumnIndex(Columns.COLUMN_IS_SUPER_ADMIN)) == 1);
		user.setPEUser(cursor.getInt(cursor.getColumnIndex(Columns.COLUMN_IS_PE_USER)) == 1);
		user.setPwordExpiration(cursor.getLong(cursor.getColumnIndex(Columns.COLUMN_PWORD_EXPIRATION)));
		user.setPwordForceChange(cursor.getInt(cursor.getColumnIndex(Columns.COLUMN_PWORD_FORCE_CHANGE)) == 1);
		String profile = cursor.getString(cursor.getColumnIndex(Columns.COLUMN_PROFILE));
		if (profile != null) {
			user.setUserProfile(mGson.fromJson(profile, UserProfile.class));
		}
		String permission = cursor.getString(cursor.getColumnIndex(Columns.COLUMN_PERMISSION));
		if (permission != null) {
			user.setPermission(mGson.fromJson(permission, UserData.UserPermission.class));
		}
		int customerId = cursor.getInt(cursor.getColumnIndex(Columns.COLUMN_CUSTOMER_ID));
		// When CustomerTable returns no customer for this id, only setCustomerId is applied and no
		// customer object is set on the user.
		CustomerInfo customer = CustomerTable.getInstance().getCustomerById(customerId);
		if (customer != null) {
			user.setCurrentCustomer(customer);
		} else {
			user.setCustomerId(customerId);
		}
		return user;
	}

	/** The user saved most recently, or null. */
	public UserData getLastUser() {
		try {
			// Passes no key and orders by lastSaved descending, so the row returned is the most
			// recent save. Any read failure is logged and yields null.
			return getSingleRowByUniqueKey((String) null, (String) null, null, null, Columns.COLUMN_LAST_SAVED + " DESC");
		} catch (Exception e) {
			OSLog.i("Can't read the last user.", e);
			return null;
		}
	}

	public UserData getUserByUserEmail(String email) {
		// Unlike getLastUser, this method does not catch exceptions from the lookup.
		return getSingleRowByUniqueKey(email, Columns.COLUMN_EMAIL, null, null, null);
	}

	/** Inserts the user, or updates the row of the same userId; the current customer is saved too. */
	public void insertUser(UserData user) {
		if (user == null) {
			return;
		}
		try {
			// isExist compares userId as text. An existing row is updated, and updateUser also
			// saves the customer. Otherwise a new row is inserted and the customer is saved after
			// it.
			if (isExist(String.valueOf(user.getUserId()), Columns.COLUMN_USER_ID)) {
				updateUser(user);
			} else {
				insertData(user);
				saveCustomer(user);
			}
		} catch (Exception e) {
			// Failures are logged at INFO and not rethrown.
			OSLog.i("Error occurred when insert user into database.", e);
		}
	}

	public boolean updateUser(UserData user) {
		if (user == null) {
			return false;
		}
		try {
			// Rewrites every column of the row with this userId, lastSaved included. The method
			// returns true only when updateData reports at least one affected row.
			int effected = updateData(generateContentValues(user), Columns.COLUMN_USER_ID + "=?",
					new String[] { String.valueOf(user.getUserId()) });
			// Runs even when no row matched, so the customer can be stored while the user row is
			// absent.
			saveCustomer(user);
			return effected > 0;
		} catch (Exception e) {
			OSLog.i("Error occurred when update user into database.", e);
			return false;
		}
	}

	private void saveCustomer(UserData user) {
		// Skips a missing current customer, or one whose getCustomer() is null.
		if (user.getCurrentCustomer() != null && user.getCurrentCustomer().getCustomer() != null) {
			CustomerTable.getInstance().insertCustomerWithCheck(user.getCurrentCustomer());
		}
	}
}
