/*
 * Maps customer records between the SQLite table "customer" and CustomerInfo models, on top of the
 * generic query and write helpers in DbTable. createModel turns a cursor row into a CustomerInfo
 * that holds a Customer plus the EHS-admin and CSR flags. generateContentValues does the reverse
 * for inserts and updates. Rows are looked up, deleted and upserted by the customerId column,
 * which the schema does not declare unique; insertCustomerWithCheck keeps one row per id by
 * updating when a match already exists.
 */
package com.braverel.pivot.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.braverel.pivot.common.StrUtil;
import com.braverel.pivot.data.model.Customer;
import com.braverel.pivot.data.model.CustomerInfo;

public class CustomerTable extends DbTable<CustomerInfo> {
	/**
	 * Shared instance, created on the first getInstance call; DbTable.DatabaseTables.CUSTOMER
	 * holds the same object.
	 */
	private static CustomerTable mInstance;

	/**
	 * Each name serves as a column in the CREATE TABLE schema, a key for cursor reads and a key in
	 * ContentValues. Renaming one changes all three, so databases created under the old name would
	 * no longer match.
	 */
	private static class Columns implements BaseColumns {
		static final String COLUMN_CUSTOMER_ID = "customerId";
		static final String COLUMN_LOCATION_ID = "locationId";
		static final String COLUMN_CUSTOMER_NAME = "customerName";
		static final String COLUMN_CUSTOMER_LOGO_URL = "customerLogoUrl";
		static final String COLUMN_ADMIN_EMAIL = "adminEmail";
		static final String COLUMN_CUSTOMER_PHONE = "customerPhone";
		static final String COLUMN_DATA_SOURCE = "dataSource";
		static final String COLUMN_IS_ACTIVE = "isActive";
		static final String COLUMN_ALLOW_SERVICECALL = "hideServiceData";
		static final String COLUMN_ALLOW_TAKE_PIC = "allowTakePic";
		static final String COLUMN_ALLOW_RESERVATION = "allowReservation";
		static final String COLUMN_ALLOW_SET_SERVICE_PRIORITY = "allowSetServiceOrderPriority";
		static final String COLUMN_ALLOW_UPLOAD_INSTRUMENT_IMAGE = "allowUploadInstrumentImage";
		static final String COLUMN_ALLOW_ARC_REQUEST = "allowARCRequest";
		static final String COLUMN_EQUIPMENT_ADMIN_MAIL = "equipAdminEmail";
		static final String COLUMN_IS_COST_CENTER_CUSTOMIZABLE = "isCostCenterCustomizable";
		static final String COLUMN_OFFICE_CITY = "officeCity";
		static final String COLUMN_IS_EHS_ADMIN = "isEHSAdmin";
		static final String COLUMN_IS_CSR = "isCSR";
		static final String COLUMN_IS_ALLOW_CHAT = "isAllowChat";
		static final String COLUMN_ALLOW_EHS_SETTING = "allowEHSSetting";
	    static final String COLUMN_CUSTOMIZE_ASSET_ID = "customizeAssetId";
	    static final String COLUMN_CUSTOMIZE_GENERAL1 = "customizeGeneral1";
	    static final String COLUMN_CUSTOMIZE_GENERAL2 = "customizeGeneral2";
	    static final String COLUMN_CUSTOMIZE_GENERAL3 = "customizeGeneral3";
	}

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static CustomerTable getInstance() {
		if (mInstance == null) {
			mInstance = new CustomerTable();
		}

		return mInstance;
	}

	/**
	 * Builds one CustomerInfo from the cursor's current row without moving the cursor, which
	 * getRows and getSingleRowByUniqueKey position first. A null cursor yields null, and getRows
	 * skips null results.
	 */
	@Override
	protected CustomerInfo createModel(Cursor cursor) {
		int columnIndex;
		if (cursor == null) {
			return null;
		}

		CustomerInfo model = new CustomerInfo();
		Customer customer = new Customer();

		// getColumnIndex returns -1 for a column the cursor lacks, so each field is read only when
		// present and otherwise keeps the Customer default.
		columnIndex = cursor.getColumnIndex(Columns.COLUMN_CUSTOMER_ID);
		if (columnIndex != -1) {
			customer.setCustomerId(cursor.getInt(columnIndex));
		}
		
		columnIndex = cursor.getColumnIndex(Columns.COLUMN_LOCATION_ID);
		if (columnIndex != -1) {
			customer.setLocationId(cursor.getInt(columnIndex));
		}
		
		columnIndex = cursor.getColumnIndex(Columns.COLUMN_CUSTOMER_NAME);
		if (columnIndex != -1) {
			customer.setCustomerName(cursor.getString(columnIndex));
		}

		columnIndex = cursor.getColumnIndex(Columns.COLUMN_CUSTOMER_LOGO_URL);
		if (columnIndex != -1) {
			customer.setCustomerLogoUrl(cursor.getString(columnIndex));
		}

		columnIndex = cursor.getColumnIndex(Columns.COLUMN_ADMIN_EMAIL);
		if (columnIndex != -1) {
			customer.setAdminEmail(cursor.getString(columnIndex));
		}

		columnIndex = cursor.getColumnIndex(Columns.COLUMN_CUSTOMER_PHONE);
		if (columnIndex != -1) {
			customer.setCustomerPhone(cursor.getString(columnIndex));
		}

		columnIndex = cursor.getColumnIndex(Columns.COLUMN_DATA_SOURCE);
		if (columnIndex != -1) {
			customer.setDataSource(cursor.getString(columnIndex));
		}

		columnIndex = cursor.getColumnIndex(Columns.COLUMN_IS_ACTIVE);
		if (columnIndex != -1) {
			// Any nonzero stored value reads as true, so 2 gives true; a NULL read through getInt
			// comes back as 0 and so false.
			customer.setIsActive(cursor.getInt(columnIndex) == 0 ? false : true);
		}
		
		columnIndex = cursor.getColumnIndex(Columns.COLUMN_EQUIPMENT_ADMIN_MAIL);
		if (columnIndex != -1) {
			customer.setEquipAdminEmail(cursor.getString(columnIndex));
		}
		
		columnIndex = cursor.getColumnIndex(Columns.COLUMN_IS_COST_CENTER_CUSTOMIZABLE);
		if (columnIndex != -1) {
			customer.setmIsCostCenterCustomizable(cursor.getInt(columnIndex) == 0 ? false : true);
		}
		
		columnIndex = cursor.getColumnIndex(Columns.COLUMN_OFFICE_CITY);
		if (columnIndex != -1) {
			customer.setOfficeCity(cursor.getString(columnIndex));
		}
		
		columnIndex = cursor.getColumnIndex(Columns.COLUMN_ALLOW_TAKE_PIC);
		if (columnIndex != -1) {
			customer.setAllowTakePicture((cursor.getInt(columnIndex) == 0 ? false : true));
		}
		
		columnIndex = cursor.getColumnIndex(Columns.COLUMN_IS_ALLOW_CHAT);
		if (columnIndex != -1) {
			customer.setAllowChat((cursor.getInt(columnIndex) == 0 ? false : true));
		}

		model.setCustomer(customer);
		
		columnIndex = cursor.getColumnIndex(Columns.COLUMN_IS_EHS_ADMIN);
		if (columnIndex != -1) {
			// From here on only exactly 1 counts as true, so a stored 2 reads as false. These two
			// flags are set on the CustomerInfo itself, not on the Customer.
			model.setIsEHSAdmin(cursor.getInt(columnIndex) == 1 ? true : false);
		}
		columnIndex = cursor.getColumnIndex(Columns.COLUMN_IS_CSR);
		if (columnIndex != -1) {
			model.setIsCSR(cursor.getInt(columnIndex) == 1 ? true : false);
		}

		columnIndex = cursor.getColumnIndex(Columns.COLUMN_ALLOW_SET_SERVICE_PRIORITY);
		if (columnIndex != -1) {
			customer.setAllowSetServiceOrderPriority(cursor.getInt(columnIndex) == 1 ? true : false);
		}
		columnIndex = cursor.getColumnIndex(Columns.COLUMN_ALLOW_UPLOAD_INSTRUMENT_IMAGE);
		if (columnIndex != -1) {
			customer.setAllowUploadInstrumentImage(cursor.getInt(columnIndex) == 1 ? true : false);
		}
		
		columnIndex = cursor.getColumnIndex(Columns.COLUMN_ALLOW_RESERVATION);
		if (columnIndex != -1) {
			customer.setIsAllowReservation(cursor.getInt(columnIndex) == 1 ? true : false);
		}

		columnIndex = cursor.getColumnIndex(Columns.COLUMN_ALLOW_ARC_REQUEST);
		if (columnIndex != -1) {
			customer.setAllowARCRequest(cursor.getInt(columnIndex) == 1 ? true : false);
		}

		columnIndex = cursor.getColumnIndex(Columns.COLUMN_ALLOW_EHS_SETTING);
		if (columnIndex != -1) {
			customer.setAllowEHSSetting(cursor.getInt(columnIndex) == 1 ? true : false);
		}

		columnIndex = cursor.getColumnIndex(Columns.COLUMN_CUSTOMIZE_ASSET_ID);
		if (columnIndex != -1) {
		    // Free-form text fields; a NULL column comes back from getString as null.
		    customer.setCustomizeAssetId(cursor.getString(columnIndex));
		}

		columnIndex = cursor.getColumnIndex(Columns.COLUMN_CUSTOMIZE_GENERAL1);
		if (columnIndex != -1) {
		    customer.setCustomizeGeneral1(cursor.getString(columnIndex));
		}

		columnIndex = cursor.getColumnIndex(Columns.COLUMN_CUSTOMIZE_GENERAL2);
		if (columnIndex != -1) {
		    customer.setCustomizeGeneral2(cursor.getString(columnIndex));
		}

		columnIndex = cursor.getColumnIndex(Columns.COLUMN_CUSTOMIZE_GENERAL3);
		if (columnIndex != -1) {
		    customer.setCustomizeGeneral3(cursor.getString(columnIndex));
		}
		
		return model;
	}

	/**
	 * Flattens the model into ContentValues keyed by column name for insertData and
	 * updateCustomer. _id is never put, so an insert gets a fresh row id and an update leaves the
	 * existing one. A null model gives null. The model must carry a Customer, because every
	 * customer field is read from it without a check.
	 */
	@Override
	protected ContentValues generateContentValues(CustomerInfo model) {
		if (model == null) {
			return null;
		}
		
		Customer c = model.getCustomer();
		
		ContentValues values = new ContentValues();
		values.put(Columns.COLUMN_CUSTOMER_ID, c.getCustomerId());
		values.put(Columns.COLUMN_LOCATION_ID, c.getLocationId());
		values.put(Columns.COLUMN_CUSTOMER_NAME, c.getCustomerName());
		values.put(Columns.COLUMN_CUSTOMER_LOGO_URL, c.getCustomerLogoUrl());
		values.put(Columns.COLUMN_ADMIN_EMAIL, c.getAdminEmail());
		values.put(Columns.COLUMN_CUSTOMER_PHONE, c.getCustomerPhone());
		values.put(Columns.COLUMN_DATA_SOURCE, c.getDataSource());
		// These values go in as whatever type their getters return, while the flags from
		// isEHSAdmin onward are turned into 1 or 0 explicitly. All of them land in BOOLEAN columns
		// that createModel reads back with getInt.
		values.put(Columns.COLUMN_IS_ACTIVE, c.getIsActive());
		values.put(Columns.COLUMN_EQUIPMENT_ADMIN_MAIL, c.getEquipAdminEmail());
		values.put(Columns.COLUMN_IS_COST_CENTER_CUSTOMIZABLE, c.getIsCostCenterCustomizable());
		values.put(Columns.COLUMN_ALLOW_TAKE_PIC, c.isAllowTakePicture());
		values.put(Columns.COLUMN_OFFICE_CITY, c.getOfficeCity());
		values.put(Columns.COLUMN_IS_EHS_ADMIN, model.isEHSAdmin()? 1 : 0);
		values.put(Columns.COLUMN_IS_CSR, model.isCSR()? 1 : 0);
		values.put(Columns.COLUMN_IS_ALLOW_CHAT, c.isAllowChat() ? 1 : 0);
		
		values.put(Columns.COLUMN_ALLOW_UPLOAD_INSTRUMENT_IMAGE, c.isAllowUploadInstrumentImage() ? 1 : 0);
		values.put(Columns.COLUMN_ALLOW_SET_SERVICE_PRIORITY, c.isAllowSetServiceOrderPriority() ? 1 : 0);
		values.put(Columns.COLUMN_ALLOW_RESERVATION, c.allowReservation() ? 1 : 0);
		values.put(Columns.COLUMN_ALLOW_ARC_REQUEST, c.allowARCRequest() ? 1 : 0);
		values.put(Columns.COLUMN_ALLOW_EHS_SETTING, c.isAllowEHSSetting() ? 1 : 0);

		values.put(Columns.COLUMN_CUSTOMIZE_ASSET_ID, c.getCustomizeAssetId());
		values.put(Columns.COLUMN_CUSTOMIZE_GENERAL1, c.getCustomizeGeneral1());
		values.put(Columns.COLUMN_CUSTOMIZE_GENERAL2, c.getCustomizeGeneral2());
		values.put(Columns.COLUMN_CUSTOMIZE_GENERAL3, c.getCustomizeGeneral3());

		return values;
	}

	/**
	 * Deletes every row whose customerId equals the id, which is bound as a string argument.
	 * Returns true if at least one row was removed.
	 */
	public boolean deleteCustomerById(int customerId) {
		return deleteByUniqueKey(String.valueOf(customerId), Columns.COLUMN_CUSTOMER_ID);
	}

	/**
	 * Returns the first row with this customerId, or null when none matches.
	 */
	public CustomerInfo getCustomerById(int customerId) {
		return getSingleRowByUniqueKey(String.valueOf(customerId), Columns.COLUMN_CUSTOMER_ID, null, null, null);
	}

	@Override
	protected String getTableName() {
		return "customer";
	}

	/**
	 * Column list for DbTable.getCreateTableSql. It begins "_id INTEGER PRIMARY KEY,customerId
	 * INTEGER,locationId INTEGER,customerName TEXT", since each type constant starts with a space.
	 * Only _id is a key, and customerId carries no constraint. A column added here is stored only
	 * if generateContentValues puts it, and read only if createModel maps it.
	 */
	@Override
	protected String getTableSchema() {
		return BaseColumns._ID + DATA_TYPE_INTEGER + " PRIMARY KEY," + Columns.COLUMN_CUSTOMER_ID
				+ DATA_TYPE_INTEGER + COMMA_SEP + Columns.COLUMN_LOCATION_ID + DATA_TYPE_INTEGER + COMMA_SEP + Columns.COLUMN_CUSTOMER_NAME + DATA_TYPE_TEXT + COMMA_SEP + Columns.COLUMN_CUSTOMER_LOGO_URL
				+ DATA_TYPE_TEXT + COMMA_SEP + Columns.COLUMN_ADMIN_EMAIL + DATA_TYPE_TEXT + COMMA_SEP + Columns.COLUMN_CUSTOMER_PHONE + DATA_TYPE_TEXT + COMMA_SEP + Columns.COLUMN_DATA_SOURCE
				+ DATA_TYPE_TEXT + COMMA_SEP + Columns.COLUMN_IS_ACTIVE + DATA_TYPE_BOOLEAN + COMMA_SEP + Columns.COLUMN_ALLOW_TAKE_PIC + DATA_TYPE_BOOLEAN
				+ COMMA_SEP + Columns.COLUMN_ALLOW_UPLOAD_INSTRUMENT_IMAGE + DATA_TYPE_BOOLEAN + COMMA_SEP + Columns.COLUMN_ALLOW_SET_SERVICE_PRIORITY + DATA_TYPE_BOOLEAN
				+ COMMA_SEP + Columns.COLUMN_ALLOW_RESERVATION + DATA_TYPE_BOOLEAN
				+ COMMA_SEP + Columns.COLUMN_ALLOW_ARC_REQUEST + DATA_TYPE_BOOLEAN
				+ COMMA_SEP + Columns.COLUMN_EQUIPMENT_ADMIN_MAIL + DATA_TYPE_TEXT
				+ COMMA_SEP + Columns.COLUMN_IS_COST_CENTER_CUSTOMIZABLE + DATA_TYPE_BOOLEAN
				+ COMMA_SEP + Columns.COLUMN_OFFICE_CITY + DATA_TYPE_TEXT
				+ COMMA_SEP + Columns.COLUMN_IS_EHS_ADMIN + DATA_TYPE_BOOLEAN
				+ COMMA_SEP + Columns.COLUMN_IS_CSR + DATA_TYPE_BOOLEAN
				+ COMMA_SEP + Columns.COLUMN_IS_ALLOW_CHAT + DATA_TYPE_BOOLEAN
				+ COMMA_SEP + Columns.COLUMN_ALLOW_EHS_SETTING + DATA_TYPE_BOOLEAN
			    + COMMA_SEP + Columns.COLUMN_CUSTOMIZE_ASSET_ID + DATA_TYPE_TEXT
			    + COMMA_SEP + Columns.COLUMN_CUSTOMIZE_GENERAL1 + DATA_TYPE_TEXT
			    + COMMA_SEP + Columns.COLUMN_CUSTOMIZE_GENERAL2 + DATA_TYPE_TEXT
			    + COMMA_SEP + Columns.COLUMN_CUSTOMIZE_GENERAL3 + DATA_TYPE_TEXT;
	}

	@Override
	public String getUpgradeTableSql() {
		return StrUtil.EMPTYSTRING;
	}
	
    /**
     * Upserts by customerId. When isExist finds any row with the id, updateCustomer overwrites
     * every such row; otherwise a new row is inserted. The existence check and the write run as
     * separate statements. A null CustomerInfo is ignored, but its getCustomer() must not be null.
     */
    public void insertCustomerWithCheck(CustomerInfo customer) {
		if (customer == null) {
			return;
		}
		if (isExist(String.valueOf(customer.getCustomer().getCustomerId()), Columns.COLUMN_CUSTOMER_ID)) {
			updateCustomer(customer);
		} else {
			insertData(customer);
		}
	}

	/**
	 * Rewrites every column except _id on the rows matching the model's customerId. Returns true
	 * when at least one row changed, and false for a null model or when no row matches.
	 */
	public boolean updateCustomer(CustomerInfo customer) {
		if (customer == null) {
			return false;
		}
		
		int effected = updateData(generateContentValues(customer), Columns.COLUMN_CUSTOMER_ID + "=?",
					new String[] { String.valueOf(customer.getCustomer().getCustomerId()) });

		return effected > 0;
	}
}
