/*
 * Replaces each jni method of AmpersGLView with a recorder. Rather than reaching the engine, each
 * call appends its name and arguments to calls, which tests and GameStart read back and describe()
 * prints.
 */
package com.almetra.stubs;

import com.almetra.ampers.AmpersGLView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the engine's native half (C++, not built here): a Robolectric shadow of
 * AmpersGLView's native methods that records each call with its arguments, in order.
 */
@Implements(AmpersGLView.class)
public class ShadowAmpersGLView extends ShadowGLSurfaceView {
	/** Each call the engine received, oldest first: the method's name, then its arguments. */
	public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

	private static void record(Object... call) {
		calls.add(call);
	}

	/** A call as text, byte arrays written out as their numbers. */
	public static String describe(Object[] call) {
		StringBuilder s = new StringBuilder(call[0] + "(");
		for (int i = 1; i < call.length; i++) {
			Object arg = call[i];
			s.append(i > 1 ? ", " : "").append(arg instanceof byte[] ? Arrays.toString((byte[]) arg) : arg);
		}
		return s.append(")").toString();
	}

	@Implementation
	protected void jniInit() {
		record("jniInit");
	}

	@Implementation
	protected void jniInitTextures() {
		record("jniInitTextures");
	}

	@Implementation
	protected void jniNativeEvent(int eventType, int eventParam, byte[] data) {
		record("jniNativeEvent", eventType, eventParam, data);
	}

	@Implementation
	protected void jniSurfaceChanged(int width, int height) {
		record("jniSurfaceChanged", width, height);
	}

	@Implementation
	protected void jniRun(float elapsed) {
		record("jniRun", elapsed);
	}

	@Implementation
	protected void jniSetPaused() {
		record("jniSetPaused");
	}

	@Implementation
	protected void jniOrientation(int orientation) {
		record("jniOrientation", orientation);
	}

	@Implementation
	protected void jniTextureReady(String name, int glid, int width, int height, float umax, float vmax) {
		record("jniTextureReady", name, glid, width, height, umax, vmax);
	}

	@Implementation
	protected void jniTextureReadyRaw(String name, byte[] rgba, int width, int height, int originalWidth,
			int originalHeight) {
		record("jniTextureReadyRaw", name, rgba, width, height, originalWidth, originalHeight);
	}

	@Implementation
	protected void jniTouch(int x, int y, int type) {
		record("jniTouch", x, y, type);
	}

	@Implementation
	protected void jniAcceleration(float x, float y, float z) {
		record("jniAcceleration", x, y, z);
	}

	@Implementation
	protected void jniClearTextures() {
		record("jniClearTextures");
	}

	@Implementation
	protected void jniReloadTextures() {
		record("jniReloadTextures");
	}
}
