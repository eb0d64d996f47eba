/*
 * Checks two helpers on their own: AlarmsRepository adding, listing, finding and deleting alarms
 * by alarm id, and CanvasHelper drawing text onto a bitmap it hands back.
 */
package com.almetra.ampers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import com.almetra.ampers.DataAccess.AlarmModel;
import com.almetra.ampers.DataAccess.AlarmsRepository;

import org.junit.Test;

public class LibraryTest extends GameTestBase {
	@Test
	public void alarmsRepositoryAddsListsGetsAndDeletes() {
		AlarmsRepository repo = new AlarmsRepository(activity);
		repo.open();
		repo.addAlarm(new AlarmModel(4, 1, 1700000000000L, "Kick-off"));
		repo.addAlarm(new AlarmModel(5, 0, 1700000060000L, "Half-time"));
		assertEquals(2, repo.getAllAlarms().size());
		AlarmModel halfTime = repo.getAlarm(5);
		assertEquals("Half-time", halfTime.getMessage());
		assertEquals(0, halfTime.getType());
		assertEquals(1700000060000L, halfTime.getDateAsCalendar().getTimeInMillis());
		// An unknown alarm id gives null rather than throwing.
		assertNull(repo.getAlarm(9));
		repo.deleteAlarm(4);
		// Deletes go by alarm id, not row id, so only alarm 5 is left.
		assertEquals(5, repo.getAllAlarms().get(0).getAlarmId());
		repo.deleteAllAlarms();
		assertTrue(repo.getAllAlarms().isEmpty());
		repo.close();
	}

	/** Robolectric's default (legacy) graphics keep no glyphs, only what was drawn where. */
	@Test
	public void canvasHelperDrawsTheTextViewOntoTheGivenBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
		assertSame(bitmap, new CanvasHelper(activity, bitmap, "Try").drawTextOnCanvas("Conversion kick"));
		// The shadow records each drawing as a line, so two full-size entries show the helper drew
		// onto the bitmap twice.
		assertEquals("Bitmap (300 x 100)\nBitmap (300 x 100)", shadowOf(bitmap).getDescription());
	}
}
