package com.almetra.stubs;

import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.almetra.rugbygame.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Stand-in for a phone: starts the game under Robolectric with the engine stand-in, draws one
 * frame through the view's renderer and prints the calls the engine received. Run it with
 * mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void start() {
		CalendarProvider.install();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		((GLSurfaceView.Renderer) content.getChildAt(0)).onDrawFrame(null);
		for (Object[] call : ShadowAmpersGLView.calls) {
			System.out.println("engine received " + ShadowAmpersGLView.describe(call));
		}
		boolean portrait = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		System.out.println("requested orientation: " + (portrait ? "portrait" : activity.getRequestedOrientation()));
	}
}
