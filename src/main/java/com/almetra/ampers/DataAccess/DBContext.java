/*
 * Defines the alarms database name, version and the column names AlarmsRepository uses, and
 * creates the Alarms table through SQLiteOpenHelper. The helper calls onCreate only when the
 * database file does not yet exist, so the table is built once, and onUpgrade leaves an existing
 * table as it is.
 */
package com.almetra.ampers.DataAccess;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.almetra.ampers.Log;

/**
 * <h1>Helper class for data context</h1> This class defines and manages the
 * <code>SQLite</code> database holding the alarms and creates its schema.
 * 
 */
public class DBContext extends SQLiteOpenHelper {
	public static final int ALARM_TYPE_RECCURING = 0;
	public static final int ALARM_TYPE_ONCE = 1;
	
	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file and calls
	 * onUpgrade when this one is higher.
	 */
	public static final int DB_VERSION = 1;
	public static final String DATABASE_NAME = "LifeUnfiltered.db";

	// TABLES
	public static final String TABLE_NAME = "Alarms";
	public static String COLUMN_ID = "Id";
	// Alarm table columns
	public static String COLUMN_ALARM_ID = "AlarmId";
	public static String COLUMN_ALARM_TYPE = "Type";
	public static String COLUMN_MESSAGE = "Message";
	public static String COLUMN_DATE = "Date";
	
	
	public DBContext(Context context) {
		super(context, DATABASE_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("Creating Alarms database");

		// AlarmId, Type and Date are NOT NULL, so a row lacking any of them is rejected, while
		// Message may be null.
		String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_ALARM_ID + " INTEGER NOT NULL," + COLUMN_ALARM_TYPE
				+ " INTEGER NOT NULL," + COLUMN_MESSAGE + " TEXT,"
				+ COLUMN_DATE + " INTEGER NOT NULL);";
		
		db.execSQL(CREATE_TABLE);

		Log.i("Alarms database created");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
