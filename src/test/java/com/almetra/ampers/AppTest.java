/*
 * Checks the activity and its GL view end to end under Robolectric: launch and first frames, the
 * per-frame queue and clamped time step, pausing the sensor and music, rotation, back, touch
 * batching and picked images. Each test draws frames by hand through frame() and reads back the
 * engine calls recorded in ShadowAmpersGLView.calls through calls(), names() and reply().
 */
package com.almetra.ampers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.almetra.ampers.GameEvents.GameEventCode;
import com.almetra.ampers.GameEvents.NativeUIOpCode;
import com.almetra.stubs.ShadowAmpersGLView;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppTest extends GameTestBase {
	/** Starts the background music through the engine's sound command and returns its player. */
	static MediaPlayer playMusic(AmpersGLView view) {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Each source gets an empty MediaInfo so the shadow player can prepare and start, and the
		// create listener captures the player that soundCommand builds inside the view.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		view.soundCommand("theme.caf", 3);
		// Exactly one player must be made, or the caller would be checking the wrong one.
		assertEquals(1, players.size());
		return players.get(0);
	}

	@Test
	public void launchShowsTheViewAndTheFirstFrameStartsTheEngine() {
		assertSame(view, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		frame();
		frame();
		// The first frame sets the paused state, runs init and texture init once, then a run and
		// an acceleration. The second frame repeats only the run and acceleration.
		assertEquals(Arrays.asList("jniSetPaused", "jniInit", "jniInitTextures", "jniRun", "jniAcceleration",
				"jniRun", "jniAcceleration"), names());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void frameRunsQueuedWorkThenTheEngineWithClampedTime() {
		frame();
		// The outer runnable queues the inner one while the queue is being drained.
		view.addRunnable(() -> view.addRunnable(() -> view.clearTextures()));
		SystemClock.sleep(100);
		frame();
		SystemClock.sleep(1000);
		frame();
		List<Object[]> runs = calls("jniRun");
		// Index 1 is the time step. The first frame passes 0. After 100 ms of Robolectric's clock
		// the step is 0.1, and after 1000 ms it is capped at 0.25.
		assertEquals(0f, runs.get(0)[1]);
		assertEquals(0.1f, runs.get(1)[1]);
		assertEquals(0.25f, runs.get(2)[1]);
		List<String> names = names();
		// jniClearTextures sits just before the second frame's jniRun, which is two calls before
		// the last jniRun. So work queued during the drain still runs in that same frame, ahead of
		// the engine.
		assertEquals(names.indexOf("jniClearTextures") + 1, names.lastIndexOf("jniRun") - 2);
	}

	@Test
	public void pauseStopsSensorAndMusicAndDrawsOneBlackFrame() {
		SensorManager sensors = activity.getSystemService(SensorManager.class);
		// Robolectric has no accelerometer until one is added. The pause and resume let onResume
		// register the view as its listener.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		controller.pause().resume();
		assertTrue(shadowOf(sensors).hasListener(view));
		frame();
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 1f, 2f, 3f }).build());
		frame();
		// The first recorded acceleration call carries the event's three axes.
		assertArrayEquals(new Object[] { "jniAcceleration", 1f, 2f, 3f }, calls("jniAcceleration").get(0));

		MediaPlayer music = playMusic(view);
		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(view));
		assertEquals(State.PAUSED, shadowOf(music).getState());
		ShadowAmpersGLView.calls.clear();
		gl.clear();
		// With the record and GL log emptied, the first frame after pausing only clears the screen
		// and makes no engine call.
		frame();
		assertEquals(Arrays.asList("glClearColor", "glClear"), gl);
		assertTrue(names().isEmpty());
		frame();
		// Only that first paused frame is blank; the next one calls jniRun again.
		assertEquals(1, calls("jniRun").size());

		controller.resume();
		assertEquals(State.STARTED, shadowOf(music).getState());
		// Resuming restarts the paused player and sends one jniSetPaused since the record was
		// emptied.
		assertEquals(1, calls("jniSetPaused").size());
	}

	@Test
	public void rotationReachesTheEngineWithoutRestartingTheActivity() {
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// The same instance survives the change. The view reports landscape to the engine as its
		// UIInterfaceOrientationLandscapeLeft value.
		assertSame(activity, controller.get());
		assertArrayEquals(new Object[] { "jniOrientation", view.UIInterfaceOrientationLandscapeLeft },
				calls("jniOrientation").get(0));
	}

	@Test
	public void backClearsTexturesAndFinishesAndDestroyStopsTheMusic() {
		MediaPlayer music = playMusic(view);
		activity.onBackPressed();
		// Back clears the engine's textures once and finishes the activity. The player ends only
		// when the activity is destroyed.
		assertEquals(1, calls("jniClearTextures").size());
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		assertEquals(State.END, shadowOf(music).getState());
	}

	@Test
	public void touchesGoToTheEngineOnTheNextFrameWithinTheJabLimit() {
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE };
		for (int action : actions) {
			// onTouchEvent claims every event, including those that never reach the engine.
			assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, 20, 0)));
		}
		// Touches wait for a frame; none reaches the engine before one.
		assertTrue(calls("jniTouch").isEmpty());
		SystemClock.sleep(1);
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, 40, 0));
		frame();
		List<Object[]> touches = calls("jniTouch");
		int[] codes = new int[touches.size()];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = (Integer) touches.get(i)[3];
		}
		// Of the first eight events only six are recorded: the last two moves are dropped. The up
		// sent after the 1 ms step is kept as the seventh. Codes map down 1, up 2, move 3, cancel
		// 4, outside 0.
		assertArrayEquals(new int[] { 1, 2, 3, 4, 0, 3, 2 }, codes);
		assertArrayEquals(new Object[] { "jniTouch", 30, 40, 2 }, touches.get(6));
		// The touches follow that frame's jniRun.
		assertTrue(names().indexOf("jniRun") < names().indexOf("jniTouch"));
	}

	@Test
	public void pickedImageAndCameraPhotoReachTheEngine() throws Exception {
		ui(NativeUIOpCode.NUIOC_SHOW_IMAGE_PICKER, null);
		IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Uri picture = Uri.parse("content://media/picture/1");
		byte[] bytes = { 1, 2, 3 };
		// The bytes are registered for the picked URI so the activity can open it through its
		// content resolver.
		shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(bytes));
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		frame();
		// The result is only queued. The frame hands the raw bytes to the engine as a native UI
		// event under the picker's op code.
		assertArrayEquals(bytes, reply(GameEventCode.GEC_NATIVE_UI, NativeUIOpCode.NUIOC_SHOW_IMAGE_PICKER));

		ui(NativeUIOpCode.NUIOC_SHOW_IMAGE_PICKER_CAMERA, null);
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		// The camera path returns a Bitmap in the "data" extra, which the activity compresses to
		// JPEG; decoding it back checks that the width of 8 survives.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		frame();
		byte[] jpeg = reply(GameEventCode.GEC_NATIVE_UI, NativeUIOpCode.NUIOC_SHOW_IMAGE_PICKER_CAMERA);
		assertEquals(8, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
	}
}
