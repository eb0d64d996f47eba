/*
 * Holds one stored alarm: a row id, the alarm id that lookups and deletes use, a type, a message
 * and a trigger time in milliseconds, which getDateAsCalendar turns into a Calendar in the default
 * time zone.
 */
package com.almetra.ampers.DataAccess;

import java.util.Calendar;

/**
 * One row of the Alarms table. The date is in milliseconds since 1970.
 */
public class AlarmModel {
	private long id;
	private long alarmId;
	private long type;
	private String message;
	private long date;

	public AlarmModel() {
	}

	/**
	 * Leaves the row id at 0; setId fills it in.
	 */
	public AlarmModel(long alarmId, long type, long date, String message) {
		this.alarmId = alarmId;
		this.type = type;
		this.date = date;
		this.message = message;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(long alarmId) {
		this.alarmId = alarmId;
	}

	public long getType() {
		return type;
	}

	public void setType(long type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public Calendar getDateAsCalendar() {
		// A new Calendar is built on each call, so changing it leaves the stored date as it was.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		return c;
	}
}
