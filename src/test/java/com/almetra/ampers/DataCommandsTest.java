/*
 * Exercises the engine's data commands through gameEvent: the date reply, stored notifications and
 * their alarms, calendar events, image and text textures, saving a picture, and date text
 * conversion. Payloads are packed with le() as the engine would pack them, direct replies are
 * unpacked with read(), and answers that arrive later as native events are read after a frame
 * through reply().
 */
package com.almetra.ampers;

import static com.almetra.ampers.GameEvents.GameEventCode.GEC_NATIVE_DATA;
import static com.almetra.ampers.GameEvents.GameEventCode.GEC_NATIVE_UI;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.almetra.ampers.DataAccess.AlarmsRepository;
import com.almetra.ampers.GameEvents.NativeDataOpCode;
import com.almetra.stubs.CalendarProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DataCommandsTest extends GameTestBase {
	private static String text(byte[] reply) {
		// Text replies end in one terminating byte, which is dropped here. The reply must hold at
		// least that byte, since an empty array gives a length of -1 and throws.
		return new String(reply, 0, reply.length - 1);
	}

	@Test
	public void getDateRepliesTodayAndTheSeconds() throws Exception {
		// The reply holds an int 0, the current time in whole seconds, then the day as ten
		// characters in year-month-day form.
		ByteBuffer r = read(data(NativeDataOpCode.NDOC_GETDATE, new byte[0]));
		assertEquals(0, r.getInt());
		// The seconds are widened to long before multiplying by 1000, because an int product would
		// overflow.
		Date time = new Date(r.getInt() * 1000L);
		byte[] date = new byte[10];
		r.get(date);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals(day.format(new Date()), new String(date));
		// Both the seconds and the text must name today in the default time zone.
		assertEquals(day.format(time), new String(date));
	}

	@Test
	public void notificationsReplaceTheStoredAlarmsAndPostWhenFired() throws Exception {
		// Seconds one hour ahead; stored alarm dates are in milliseconds, hence the division by
		// 1000 below.
		int hour = (int) (System.currentTimeMillis() / 1000) + 3600;
		data(NativeDataOpCode.NDOC_SET_NOTIFICATION, le(2, 1, 0, 0, hour, hour + 3600, 3, "Tip"));
		AlarmsRepository repo = new AlarmsRepository(activity);
		repo.open();
		// The leading count of 2 yields two stored rows and two scheduled alarms.
		assertEquals(2, repo.getAllAlarms().size());
		AlarmManager alarms = activity.getSystemService(AlarmManager.class);
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

		data(NativeDataOpCode.NDOC_SET_NOTIFICATION, le(1, 0, 0, 0, hour + 60));
		assertEquals(hour + 60, repo.getAllAlarms().get(0).getDate() / 1000);
		// A second command with count 1 replaces the stored alarms rather than adding to them. One
		// row remains, dated hour + 60 seconds.
		assertEquals(1, repo.getAllAlarms().size());
		List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(1, scheduled.size());
		// The single scheduled alarm fires at that same time in milliseconds, (hour + 60) × 1000.
		assertEquals((hour + 60) * 1000L, scheduled.get(0).getTriggerAtMs());

		shadowOf(alarms).fireAlarm(scheduled.get(0));
		idle();
		NotificationManager notifications = activity.getSystemService(NotificationManager.class);
		// Firing the alarm posts one notification once the main looper has idled.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
	}

	/** A zero-terminated title and event id, then start seconds, alarm offset and key-time flag. */
	private static byte[] event(String id, int start, int offset, int keyTime) {
		// The title and id travel as one string with their zero terminators, followed by three
		// little-endian ints.
		return le("Match\0" + id + "\0", start, offset, keyTime);
	}

	private Cursor rows(String table) {
		// Reads every row of one calendar provider table through the activity's content resolver.
		return activity.getContentResolver().query(Uri.parse("content://com.android.calendar/" + table), null, null,
				null, null);
	}

	@Test
	public void calendarEventsAreSetReplacedAndDeleted() throws Exception {
		CalendarProvider.install();
		data(NativeDataOpCode.NDOC_SET_CALENDER, event("0", 1700000000, 600, 1));
		frame();
		// After a frame the set command replies, under the UI event type, with the new event id as
		// text. Its 600-second offset becomes a reminder of 600 / 60 = 10 minutes on event 1.
		assertEquals("1", text(reply(GEC_NATIVE_UI, NativeDataOpCode.NDOC_SET_CALENDER)));
		Cursor reminder = rows("reminders");
		assertTrue(reminder.moveToFirst());
		assertEquals(10, reminder.getInt(reminder.getColumnIndex("minutes")));
		assertEquals(1, reminder.getInt(reminder.getColumnIndex("event_id")));

		data(NativeDataOpCode.NDOC_SET_CALENDER, event("1", 1700000000, 0, 1));
		frame();
		// Setting again with id 1 replaces that event. The reply is id 2 and one row remains,
		// starting at 1700000000 × 1000 ms and repeating daily 30 times.
		assertEquals("2", text(reply(GEC_NATIVE_UI, NativeDataOpCode.NDOC_SET_CALENDER)));
		Cursor events = rows("events");
		assertEquals(1, events.getCount());
		events.moveToFirst();
		assertEquals("Match", events.getString(events.getColumnIndex("title")));
		assertEquals(1700000000000L, events.getLong(events.getColumnIndex("dtstart")));
		assertEquals("FREQ=DAILY;INTERVAL=1;COUNT=30", events.getString(events.getColumnIndex("rrule")));

		data(NativeDataOpCode.NDOC_SET_CALENDER, event("7", 1700000000, 0, 0));
		frame();
		// With a key-time flag of 0 the reply echoes the given id 7 and no row is added.
		assertEquals("7", text(reply(GEC_NATIVE_UI, NativeDataOpCode.NDOC_SET_CALENDER)));
		assertEquals(1, rows("events").getCount());

		data(NativeDataOpCode.NDOC_DELETE_CALENDER, event("2", 0, 0, 0));
		frame();
		assertEquals(0, rows("events").getCount());
		// reply() throws when nothing matches, so null here means the delete did answer as a data
		// event, with a null payload.
		assertNull(reply(GEC_NATIVE_DATA, NativeDataOpCode.NDOC_DELETE_CALENDER));

		data(NativeDataOpCode.NDOC_SET_CALENDER, new byte[0]);
		frame();
		// An empty payload gets the same kind of answer: a data event with a null payload.
		assertNull(reply(GEC_NATIVE_DATA, NativeDataOpCode.NDOC_SET_CALENDER));
	}

	@Test
	public void loadImageQueuesTheTexture() throws Exception {
		assertNull(data(NativeDataOpCode.NDOC_LOAD_IMAGE, "hero.png\0".getBytes()));
		// The texture reaches the engine inside the command itself, before any frame, and the
		// command returns null.
		assertArrayEquals(new Object[] { "jniTextureReady", "hero.png", 0, 2, 1, 1f, 1f }, calls("jniTextureReady").get(0));
	}

	/** Font size, wrap width, an unused int, colour and an unused float, style, then the names. */
	private float[] textImage(int style, String text) throws Exception {
		ByteBuffer r = read(data(NativeDataOpCode.NDOC_LOAD_IMAGE_TEXT,
				le(20f, 100, 0, 1f, 0f, 0f, 0f, style, 6, text.length() + 1, "label\0", text, "\0")));
		// The reply starts with two floats. Later checks show the first is the width and the
		// second the height.
		return new float[] { r.getFloat(), r.getFloat() };
	}

	@Test
	public void textIsDrawnToATextureInEitherFontOnOneLineOrSeveral() throws Exception {
		float[] line = textImage(0, "Score");
		float[] eagle = textImage(2, "Score");
		float[] lines = textImage(0, "Score\nafter the match");
		assertTrue(line[0] > 0 && line[1] > 0 && eagle[0] > 0);
		// A text with a line break fills the wrap width of 100 exactly and grows taller than one
		// line.
		assertEquals(100f, lines[0], 0f);
		assertTrue(lines[1] > line[1]);
		frame();
		// After a frame the first texture handed over is "label" at twice the reported size, cut
		// to int; for example, a 40.5 by 12 reply gives 81 by 24.
		assertArrayEquals(new Object[] { "jniTextureReady", "label", 0, (int) (line[0] * 2), (int) (line[1] * 2), 1f, 1f },
				calls("jniTextureReady").get(0));
	}

	@Test
	public void saveImageWritesAJpegToExternalStorage() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		// The payload is the name length 6, the name with its terminator, then the PNG's byte
		// count followed by its bytes.
		payload.write(le(6, "photo\0", png.size()));
		png.writeTo(payload);
		data(NativeDataOpCode.NDOC_SAVE_IMAGE, payload.toByteArray());
		File saved = new File(Environment.getExternalStorageDirectory(), "LifeUnfiltered/photo.jpg");
		Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(512, jpeg.getWidth());
		// A 600 by 300 picture is saved as a 512 by 256 JPEG, keeping its 2:1 ratio.
		assertEquals(256, jpeg.getHeight());
	}

	@Test
	public void datesConvertFromYearFirstAndDayFirstText() throws Exception {
		String yearFirst = text(data(NativeDataOpCode.NDOC_FORMAT_DATE, "2024-03-05T10:20:30\0".getBytes()));
		assertEquals("3-5-24", yearFirst);
		// A year-first timestamp and day-first text with a three-letter month both give the same
		// short month-day-year reply.
		assertEquals(yearFirst, text(data(NativeDataOpCode.NDOC_FORMAT_DATE, "05 Mar 2024\0".getBytes())));
		assertEquals("2024-03-05 10:20:30",
				text(data(NativeDataOpCode.NDOC_FORMAT_DATE_TIME, "2024-03-05T10:20:30".getBytes())));
		byte[] seconds = data(NativeDataOpCode.NDOC_STRING_TO_DATE, "2024-03-05T10:20:30\0".getBytes());
		// Feeding the seconds reply back in returns a timestamp with its seconds set to zero, so
		// the round trip keeps whole minutes.
		assertEquals("2024-03-05T10:20:00", text(data(NativeDataOpCode.NDOC_DATA_TO_TIMESTAMP, seconds)));
		// Checked by length, since text() would throw on an empty reply. The date-time command
		// needs no terminator, and an empty payload gives an empty reply.
		assertEquals(0, data(NativeDataOpCode.NDOC_FORMAT_DATE_TIME, new byte[0]).length);
		assertEquals("", text(data(NativeDataOpCode.NDOC_FORMAT_DATE, "5 Mar 2024\0".getBytes())));
		assertEquals("", text(data(NativeDataOpCode.NDOC_FORMAT_DATE, "2024-March-05\0".getBytes())));
		assertEquals("", text(data(NativeDataOpCode.NDOC_FORMAT_DATE_TIME, "2024-03-05".getBytes())));
		// A one-digit day, a spelled-out month or a date without a time each give empty text, and
		// a date-only string gives -1 seconds.
		assertEquals(-1, read(data(NativeDataOpCode.NDOC_STRING_TO_DATE, "2024-03-05\0".getBytes())).getInt());
	}
}
