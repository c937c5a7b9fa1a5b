/*
 * Opens the SQLite database file "os.db" and builds its schema from every entry of
 * DbTable.DatabaseTables. A lazily created shared instance uses the application context. Creation
 * runs each table's create statement, and a version upgrade drops and recreates every table.
 */
package com.braverel.pivot.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.braverel.pivot.common.MyApplication;
import com.braverel.pivot.database.table.DbTable;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper mInstance;
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on an existing database the next
     * time it opens.
     */
    private static final int DB_VERSION = 26;
    public static final String DB_NAME = "os.db";

    public DatabaseHelper (final Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The first call creates the instance from MyApplication.getContext(); later calls return that
     * same object.
     */
    public static DatabaseHelper getInstance () {
        if (mInstance == null) {
            mInstance = new DatabaseHelper(MyApplication.getContext());
        }

        return mInstance;
    }

    @Override
    public void onCreate (final SQLiteDatabase db) {
        for (DbTable.DatabaseTables databaseTables : DbTable.DatabaseTables.values()) {
            db.execSQL(databaseTables.getTable().getCreateTableSql());
        }
    }

    @Override
    public void onUpgrade (final SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each table is dropped and then recreated in enum order, so an upgrade discards all
        // stored rows; for example, moving DB_VERSION from 26 to 27 empties every table.
        for (DbTable.DatabaseTables databaseTables : DbTable.DatabaseTables.values()) {
            db.execSQL(databaseTables.getTable().getDropTableSql());
            db.execSQL(databaseTables.getTable().getCreateTableSql());
        }
    }
}
