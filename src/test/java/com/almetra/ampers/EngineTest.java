package com.almetra.ampers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.almetra.ampers.GameEvents.NativeDataOpCode;
import com.almetra.ampers.GameEvents.NativeUIOpCode;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Drives the view's engine-facing methods directly: sound commands, texture queueing in scaled,
 * raw, prepacked and fallback forms, asynchronous textures, the databank and asset readers, the
 * browser intent, and which event types gameEvent answers. Results are read from the recorded
 * engine calls, the Robolectric shadows and return values.
 */
public class EngineTest extends GameTestBase {
	@Test
	public void soundCommandsFollowTheMuteStateAndPlayCafAsMp3() {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		view.soundCommand("theme.caf", 3);
		view.soundCommand("theme.caf", 4);
		assertEquals(State.STARTED, shadowOf(players.get(0)).getState());
		assertTrue(players.get(0).isLooping());
		// Commands 3 and 4 each make a player that starts, and the first loops.
		assertEquals(State.STARTED, shadowOf(players.get(1)).getState());
		view.soundCommand(null, 0);
		assertEquals(State.END, shadowOf(players.get(0)).getState());
		// Command 0 with no name ends both players.
		assertEquals(State.END, shadowOf(players.get(1)).getState());
		view.soundCommand("theme.caf", 4);
		view.soundCommand("theme.caf", 3);
		// After command 0, commands 4 and 3 make no player.
		assertEquals(2, players.size());
		view.soundCommand("theme.caf", 2);
		assertEquals(State.STARTED, shadowOf(players.get(2)).getState());
		view.soundCommand(null, 5);
		// Command 2 makes and starts a player again, and command 5 ends it.
		assertEquals(State.END, shadowOf(players.get(2)).getState());
		view.soundCommand("theme.caf", 6);
		view.soundCommand("theme.caf", -1);
		// Commands 6 and -1 make no player.
		assertEquals(3, players.size());
		// Robolectric keeps one descriptor of its own for each openFd; the asset's own is closed.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 10; i++) {
			view.soundCommand("theme.caf", 4);
		}
		assertTrue(new File("/proc/self/fd").list().length - open <= 10);
	}

	@Test
	public void texturesLoadScaledRawPrepackedOrAsACheckerboard() throws Exception {
		view.queueTexture("hero.png", false, false);
		view.queueTexture("hero.png", true, false);
		view.queueTexture("packed.png", false, false);
		view.queueTexture("missing.png", true, false);
		view.queueTexture(null, false, false);
		// Five requests give four deliveries; the null name gives none. The scaled hero.png
		// arrives with scale 1 on both axes.
		assertArrayEquals(new Object[] { "jniTextureReady", "hero.png", 0, 2, 1, 1f, 1f }, calls("jniTextureReady").get(0));
		assertArrayEquals(new Object[] { "jniTextureReady", "packed.png", 0, 1, 1, 0.75f, 1f },
				calls("jniTextureReady").get(1));
		Object[] raw = calls("jniTextureReadyRaw").get(0);
		assertEquals(Arrays.asList("hero.png", 4, 2, 2, 1), Arrays.asList(raw[1], raw[3], raw[4], raw[5], raw[6]));
		// The raw copy holds 4 × 2 pixels at 4 bytes each, which is 32 bytes, followed by 2 and 1.
		assertEquals(4 * 2 * 4, ((byte[]) raw[2]).length);
		Object[] checkerboard = calls("jniTextureReadyRaw").get(1);
		assertEquals(Arrays.asList("missing.png", 128, 128), Arrays.asList(checkerboard[1], checkerboard[3], checkerboard[4]));
		byte[] cells = (byte[]) checkerboard[2];
		assertArrayEquals(Arrays.copyOfRange(cells, 0, 4), Arrays.copyOfRange(cells, 28, 32));
		// The missing file comes as a raw 128 by 128 pattern. Bytes 0–3 and 28–31 are pixels 0 and
		// 7 and match, while bytes 32–35 are pixel 8 and differ, so the colour changes every 8
		// pixels along a row.
		assertFalse(Arrays.equals(Arrays.copyOfRange(cells, 28, 32), Arrays.copyOfRange(cells, 32, 36)));
		assertEquals(4, calls("jniTextureReady").size() + calls("jniTextureReadyRaw").size());
		FutureTask<byte[]> streamed = new FutureTask<byte[]>(() -> view.dataFromZFile("streamed.zip"));
		new Thread(streamed).start();
		// Reading streamed.zip on another thread must finish within 5 s and give the same bytes as
		// packed.zip read here.
		assertArrayEquals(view.dataFromZFile("packed.zip"), streamed.get(5, TimeUnit.SECONDS));

		view.onClearTextures();
		assertTrue(calls("jniClearTextures").isEmpty());
		frame();
		// onClearTextures only queues the clear; the engine sees it on the next frame.
		assertEquals(1, calls("jniClearTextures").size());
	}

	@Test
	public void asyncTexturesReachTheEngineThroughTheFrameLoopEvenWhenMissing() throws Exception {
		view.queueTexture("packed.png", false, true);
		Thread.sleep(200);
		// Async requests reach the engine only through frames, so nothing arrives after 200 ms
		// without one.
		assertTrue(calls("jniTextureReady").isEmpty());
		view.queueTexture("missing.png", false, true);
		view.queueTexture("hero.png", false, true);
		for (int i = 0; i < 500 && calls("jniTextureReady").size() < 3; i++) {
			Thread.sleep(10);
			frame();
		}
		Set<Object> names = new HashSet<Object>();
		for (Object[] call : calls("jniTextureReady")) {
			names.add(call[1]);
		}
		// Up to 500 frames, 10 ms apart, are drawn until all three arrive. The missing file is
		// still reported by its name.
		assertEquals(new HashSet<Object>(Arrays.asList("packed.png", "missing.png", "hero.png")), names);
	}

	@Test
	public void databankSlotsAndAssetsAreReadBack() {
		view.databankWrite("slot1", new byte[] { 1, 2, 3 });
		view.databankWrite("slot1", new byte[] { 4 });
		// A second write to a slot replaces its bytes rather than appending to them.
		assertArrayEquals(new byte[] { 4 }, view.databankRead("slot1"));
		assertNull(view.databankRead("slot2"));
		assertEquals(75, view.dataFromFile("hero.png").length);
		// An unknown slot reads as null but an unknown asset as an empty array.
		assertEquals(0, view.dataFromFile("nothing.dat").length);
		assertTrue(view.getAssetList().containsAll(Arrays.asList("hero.png", "Eagle-Book.otf")));
		// The bytes are read big-endian: 1 × 256 + 2 = 258.
		assertEquals(258, view.convertByteToInt(new byte[] { 1, 2 }));
	}

	@Test
	public void openBrowserStartsAViewOfTheUrl() {
		view.openBrowser("https://example.com/rugby");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The browser is opened as an ACTION_VIEW activity whose data is the parsed URL.
		assertEquals(Uri.parse("https://example.com/rugby"), intent.getData());
	}

	@Test
	public void gameEventAnswersDataCommandsOnly() throws Exception {
		assertNotNull(data(NativeDataOpCode.NDOC_GETDATE, new byte[0]));
		assertNull(data(NativeDataOpCode.NDOC_DATE, new byte[0]));
		ui(NativeUIOpCode.NUIOC_SHOW_TEXT, null);
		// GETDATE returns bytes and DATE returns null. The UI op must merely not throw, and
		// GEC_MAX returns null.
		assertNull(view.gameEvent(GameEvents.GameEventCode.GEC_MAX.ordinal(), 0, null));
	}
}
