/*
 * Shared setup for the Robolectric tests. Each test starts with the engine call record emptied and
 * MainActivity built through setup(), and keeps its controller, activity and GL view. Helpers draw
 * frames through a GL10 proxy that logs method names, pick recorded engine calls by name, find the
 * latest native event reply, send UI and data commands through gameEvent, and pack or unpack
 * little-endian payloads.
 */
package com.almetra.ampers;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.almetra.ampers.GameEvents.GameEventCode;
import com.almetra.ampers.GameEvents.NativeDataOpCode;
import com.almetra.ampers.GameEvents.NativeUIOpCode;
import com.almetra.rugbygame.MainActivity;
import com.almetra.stubs.ShadowAmpersGLView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Launches MainActivity as Android does, with the engine stand-in, and drives its view as the
 * engine does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	protected AmpersGLView view;
	/** The GL calls that frames made, by name. */
	protected final List<String> gl = new ArrayList<String>();
	/**
	 * Implements GL10 by logging each method's name and returning null, so no GL context is
	 * needed. A GL method with a primitive return type would throw on that null.
	 */
	private final GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> {
				gl.add(method.getName());
				return null;
			});

	@Before
	public void launch() {
		// The record is static and shared by all tests, so it is emptied before the activity is
		// built, or calls from earlier tests would remain.
		ShadowAmpersGLView.calls.clear();
		// setup() takes the activity through create, start, resume and visible.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		view = activity.m_glView;
	}

	protected void frame() {
		// The test thread plays the GL thread here.
		view.onDrawFrame(gl10);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The engine's calls of one name, oldest first, each as its arguments. */
	protected static List<Object[]> calls(String name) {
		List<Object[]> found = new ArrayList<Object[]>();
		// Locked because async texture loads may add to the record from another thread while it is
		// read.
		synchronized (ShadowAmpersGLView.calls) {
			for (Object[] call : ShadowAmpersGLView.calls) {
				if (call[0].equals(name)) {
					found.add(call);
				}
			}
		}
		return found;
	}

	protected static List<String> names() {
		List<String> names = new ArrayList<String>();
		for (Object[] call : ShadowAmpersGLView.calls) {
			names.add((String) call[0]);
		}
		return names;
	}

	/** The payload of the engine's last reply of that type and op code. */
	protected static byte[] reply(GameEventCode type, Enum<?> op) {
		// Scans from the newest so the latest matching reply wins. It throws when none exists, so
		// a null result means a reply was sent with a null payload.
		List<Object[]> events = calls("jniNativeEvent");
		for (int i = events.size() - 1; i >= 0; i--) {
			if (events.get(i)[1].equals(type.ordinal()) && events.get(i)[2].equals(op.ordinal())) {
				return (byte[]) events.get(i)[3];
			}
		}
		throw new AssertionError("no reply " + type + " " + op);
	}

	protected static void noReply(GameEventCode type, Enum<?> op) {
		for (Object[] event : calls("jniNativeEvent")) {
			// Fails on the first recorded event with that type and op code.
			assertFalse(event[1].equals(type.ordinal()) && event[2].equals(op.ordinal()));
		}
	}

	protected void ui(NativeUIOpCode op, byte[] data) throws Exception {
		view.gameEvent(GameEventCode.GEC_NATIVE_UI.ordinal(), op.ordinal(), data);
	}

	protected byte[] data(NativeDataOpCode op, byte[] data) throws Exception {
		return view.gameEvent(GameEventCode.GEC_NATIVE_DATA.ordinal(), op.ordinal(), data);
	}

	/** Packs ints, floats and strings little-endian, as the engine does; strings as their bytes. */
	protected static byte[] le(Object... parts) {
		// 4096 bytes bound a payload, and more throws BufferOverflowException. Anything that is
		// not an Integer or Float is cast to String and written in the platform charset with no
		// terminator, so callers add "\0" themselves.
		ByteBuffer b = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
		for (Object part : parts) {
			if (part instanceof Integer) {
				b.putInt((Integer) part);
			} else if (part instanceof Float) {
				b.putFloat((Float) part);
			} else {
				b.put(((String) part).getBytes());
			}
		}
		// Copies out only the bytes written.
		byte[] out = new byte[b.position()];
		b.rewind();
		b.get(out);
		return out;
	}

	protected static ByteBuffer read(byte[] reply) {
		// The buffer starts at position 0, so successive getInt and getFloat calls walk the reply
		// in order.
		return ByteBuffer.wrap(reply).order(ByteOrder.LITTLE_ENDIAN);
	}
}
