package com.almetra.ampers.DataAccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps CRUD on the Alarms table. open() must be called before any query, since db is only set
 * there.
 */
public class AlarmsRepository {
	private SQLiteDatabase db;
	private DBContext dbContext;

	/**
	 * Order does not matter; cursorToModel looks each column up by name.
	 */
	private String[] collumns = { DBContext.COLUMN_ID,
			DBContext.COLUMN_ALARM_ID, DBContext.COLUMN_ALARM_TYPE,
			DBContext.COLUMN_MESSAGE, DBContext.COLUMN_DATE };

	public AlarmsRepository(Context ctx) {
		dbContext = new DBContext(ctx);
	}

	public void open() throws SQLException {
		db = dbContext.getWritableDatabase();
	}

	public void close() {
		dbContext.close();
	}

	// CRUD operations
	/**
	 * Add alarm Object.
	 * 
	 * @param newModel
	 *            object to be added
	 * @return row ID of the newly inserted row, or -1 if an error occurred
	 */
	public long addAlarm(AlarmModel newModel) {
		// Id is not put; SQLite assigns it through AUTOINCREMENT.
		ContentValues values = new ContentValues();
		values.put(DBContext.COLUMN_ALARM_ID, newModel.getAlarmId());
		values.put(DBContext.COLUMN_ALARM_TYPE, newModel.getType());
		values.put(DBContext.COLUMN_MESSAGE, newModel.getMessage());
		values.put(DBContext.COLUMN_DATE, newModel.getDate());

		return db.insert(DBContext.TABLE_NAME, null, values);
	}

	/**
	 * Get All Alarms from DB.
	 * 
	 * @return Complete list of the Models currently stored in db
	 */
	public List<AlarmModel> getAllAlarms() {
		Cursor cursor = db.query(DBContext.TABLE_NAME, collumns, null, null,
				null, null, null);
		// On an empty table moveToFirst fails, isAfterLast is true and an empty list is returned.
		cursor.moveToFirst();
		List<AlarmModel> result = new ArrayList<AlarmModel>();
		while (!cursor.isAfterLast()) {
			AlarmModel model = cursorToModel(cursor);
			result.add(model);
			cursor.moveToNext();
		}
		// Ensure to close the cursor.
		cursor.close();

		return result;
	}

	/**
	 * Get Alarm by Alarm ID.
	 * 
	 * @return Selected Alarm Model, or null if no row has that Alarm ID
	 */
	public AlarmModel getAlarm(long alarmId) {
		// Matches on AlarmId, not the row Id; if several rows share it, only the first is read.
		Cursor cursor = db.query(DBContext.TABLE_NAME, collumns,
				DBContext.COLUMN_ALARM_ID + " = ?",
				new String[] { String.valueOf(alarmId) }, null, null, null);
		AlarmModel model = cursor.moveToFirst() ? cursorToModel(cursor) : null;

		cursor.close();
		return model;
	}

	/**
	 * Delete Alarm by Alarm ID.
	 * 
	 * @param itemId
	 *            - Alarm ID of the Model stored in DB to be deleted.
	 */
	public void deleteAlarm(int itemId) {
		// Removes every row with this AlarmId, not only one.
		db.delete(DBContext.TABLE_NAME, DBContext.COLUMN_ALARM_ID + " = ?",
				new String[] { String.valueOf(itemId) });
	}

	/**
	 * Delete all Alarms from DB.
	 */
	public void deleteAllAlarms() {
		db.delete(DBContext.TABLE_NAME, null, null);
	}

	// Helper Methods
	/**
	 * Builds <code>AlarmModel</code> object from <code>Cursor</code> object.
	 * 
	 * @param cursor
	 *            - Cursor with selected item
	 * @return Model object
	 */
	private AlarmModel cursorToModel(Cursor cursor) {
		// Type is read as a long even though the type constants are ints.
		AlarmModel model = new AlarmModel();

		model.setId(cursor.getLong(cursor
				.getColumnIndex(DBContext.COLUMN_ID)));
		model.setAlarmId(cursor.getLong(cursor
				.getColumnIndex(DBContext.COLUMN_ALARM_ID)));
		model.setType(cursor.getLong(cursor
				.getColumnIndex(DBContext.COLUMN_ALARM_TYPE)));
		model.setMessage(cursor.getString(cursor
				.getColumnIndex(DBContext.COLUMN_MESSAGE)));
		model.setDate(cursor.getLong(cursor
				.getColumnIndex(DBContext.COLUMN_DATE)));

		return model;
	}
}
