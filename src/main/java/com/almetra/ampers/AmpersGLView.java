/*
 * Hosts the OpenGL surface that drives a native engine. On the GL thread, each frame runs queued
 * runnables, advances the native side by a clamped elapsed time, forwards buffered touches and the
 * latest accelerometer reading, and may load one queued texture. Touches and runnables come from
 * other threads, so they wait in lists guarded by their own locks and are drained only inside
 * onDrawFrame. Textures come from a zipped pixel-data asset when one exists, otherwise from a
 * decoded and resized image or a generated checkerboard; loads running off the GL thread post the
 * GL upload back as a runnable. Native code also calls in for sound, browser, data-bank and
 * game-event requests, which go to helper objects.
 */
package com.almetra.ampers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as its own renderer, so the GL callbacks run on the GLSurfaceView render thread while
 * touch, sensor and lifecycle callbacks arrive on other threads.
 */
public class AmpersGLView extends GLSurfaceView implements SensorEventListener, GLSurfaceView.Renderer {

	/**
	 * Zero means no frame has been timed yet, so the first frame reports an elapsed time of 0.
	 */
	private long lastTimeMillis = 0;

	/*
	 * Rendering and orientation
	 */
	public int UIInterfaceOrientationPortrait = 1;
	public int UIInterfaceOrientationPortraitUpsideDown = 2;
	public int UIInterfaceOrientationLandscapeLeft = 3;
	public int UIInterfaceOrientationLandscapeRight = 4;

	/*
	 * UI helper
	 */
	private NativeUIHelper nativeUIHelper = null;

	/**
	 * Filled by onTouchEvent and drained in arrival order by onDrawFrame; the list itself is the
	 * lock.
	 */
	private ArrayList<Touch> touches = new ArrayList<AmpersGLView.Touch>();

	/**
	 * FIFO of work to run on the GL thread at the start of the next frame; every access
	 * synchronizes on the list.
	 */
	private ArrayList<Runnable> runnables = new ArrayList<Runnable>();

	/*
	 * Constructor
	 */
	private AmpersActivity activity;
	/**
	 * Stays false until the first frame after each surface creation has run native init;
	 * onSurfaceCreated clears it again for every new context.
	 */
	private boolean m_bInitDone;
	private boolean m_bResuming;
	private AmpersGLView glView;
	private Audio audio;
	/**
	 * Logged once before jniInit, which takes no arguments, and set to 2 afterwards.
	 */
	private int startState;

	/**
	 * setRenderer starts the render thread that calls onSurfaceCreated and onDrawFrame; the UI
	 * helper is created here, while the data helpers wait for first use.
	 */
	public AmpersGLView(AmpersActivity context, int state) {
		super(context);
		activity = context;
		m_bInitDone = false;
		m_bResuming = false;
		this.setRenderer(this);
		glView = this;
		audio = new Audio(context);
		startState = state;
	    activity.registerForContextMenu(this);
	    getNativeUIHelper();
	}

	/**
	 * Created on first call and reused afterwards; the constructor has already called this once.
	 */
	public NativeUIHelper getNativeUIHelper() {
		if (nativeUIHelper == null) {
			nativeUIHelper =  new NativeUIHelper(activity,this);
		}
		return nativeUIHelper;
	}
	private Databank databankHelper;
	
	public Databank getDatabankHelper(){
		if (databankHelper == null){
			databankHelper = new Databank(activity);
		}
		return databankHelper ;
	}
	
	private NativeDataHelper nativeDataHelper;
	
	public NativeDataHelper getNativeDataHelper() {
		if (nativeDataHelper == null) {
			nativeDataHelper =  new NativeDataHelper(activity,this);
		}
		return nativeDataHelper;
	}
	
	public AmpersGLView getGLView() {
		return glView;
	}

	public void clearTextures() {
		jniClearTextures();
	}

	/**
	 * Only portrait and landscape (as landscape left) are mapped. Other values are ignored.
	 */
	public void setOrientation(int o) {
		if (o == Configuration.ORIENTATION_PORTRAIT) {
			jniOrientation(UIInterfaceOrientationPortrait);
		} else if (o == Configuration.ORIENTATION_LANDSCAPE) {
			jniOrientation(UIInterfaceOrientationLandscapeLeft);
		}
	}

	public void shutdown() {
		Audio.stopAll();
	}

	/**
	 * Created by onResume on its first call; onPause uses it without a null check, so onResume
	 * must have run first.
	 */
	SensorManager accel = null;

	/*
	 * Rendering
	 */
	private boolean pausing = false;

	public void onDrawFrame(GL10 gl) {
		// After onPause requests a render, this draws one black frame and skips the native step,
		// then clears the flag so the next frame runs normally.
		if (pausing) {
			pausing = false;
            gl.glClearColor(0f, 0f, 0f, 1f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			Log.e("Pausing ****************************");
			return;
		}
		// Native init needs a live GL context, so it runs here on the GL thread rather than in the
		// constructor, and runs again after each new surface.
		if (!m_bInitDone) {
			Log.i(String.format("about to call jniInit with start state %d",startState));
			jniInit();
			jniInitTextures();
			startState = 2;
			m_bInitDone = true;
			activity.init();
		}
		long time = System.currentTimeMillis();
		float elapsed = 0;
		// Example: frames at 1000 ms and 1016 ms give 0.016 s; a 2 s stall gives 2.0, which is
		// capped to 0.25, so the native step never advances more than a quarter second at once.
		if (lastTimeMillis != 0) {
			elapsed = (float) (time - lastTimeMillis) / 1000;
		}
		lastTimeMillis = time;
		if (elapsed > 0.25f) {
			elapsed = 0.25f;
		}

		// Runnables, such as texture uploads posted by the loader thread, are applied before this
		// frame's native step.
		runRunnables();
		jniRun(elapsed);

		// Touches go to native after the step, oldest first; clearing under the same lock means a
		// touch added meanwhile waits for the next frame instead of being lost.
		synchronized (touches) {
			for (Touch t : touches) {
				jniTouch(t.x, t.y, t.action);
			}
			touches.clear();
		}
		// At most one entry is taken per frame. The loader thread's take() also consumes this
		// queue, so an entry is loaded by whichever side reaches it first. Any exception is
		// swallowed and the frame goes on.
		try {
			if (!textureQueue.isEmpty()) {
				QueuedTexture t = textureQueue.remove();
				loadTextureImage(t.name, t.raw);
			}
		} catch (Exception ex) {
		}

		// Sends the last values stored by onSensorChanged; until a sensor event arrives, all three
		// are zero.
		jniAcceleration(accelerometer[0], accelerometer[1], accelerometer[2]);
	}

	/**
	 * Takes one runnable at a time under the lock and runs it outside the lock, so a runnable can
	 * call addRunnable; work added while the loop runs still executes in this frame.
	 */
	private void runRunnables() {
		while (true) {
			Runnable r = null;
			synchronized (runnables) {
				if (runnables.size() > 0) {
					r = runnables.get(0);
					runnables.remove(0);
				}
			}

			if (r == null) {
				return;
			}

			r.run();
		}
	}

	/**
	 * Callable from any thread; the runnable executes on the GL thread during the next
	 * onDrawFrame.
	 */
	public void addRunnable(Runnable r) {
		synchronized (runnables) {
			runnables.add(r);
		}
	}
	@Override
	public void onPause() {
		// Stops sensor updates, then sets pausing and requests a render, so the next frame is a
		// plain black clear.
		accel.unregisterListener(this);
		pausing = true;
		this.requestRender();

		Audio.pauseAll();
	}

	/**
	 * Fetches the sensor manager on the first resume and registers the accelerometer again on
	 * every resume, undoing the unregister in onPause.
	 */
	public void onResume() {
		if (accel == null) {
			accel = (SensorManager) activity
					.getSystemService(Context.SENSOR_SERVICE);
		}
		accel.registerListener(this,
				accel.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);

		// Runs on the caller's thread, not through addRunnable.
		jniSetPaused();
		Audio.resumeAll();
	}
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        Log.w("Surface destroyed!");
    }

    /**
     * Divides by density relative to 160 dpi; for example, 300 px at 480 dpi is 300 / 3 = 100 DIP.
     */
    public static float convertPixelsToDIP(Context context, int pixels) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return pixels/(displayMetrics.densityDpi/160f);
    }	
    
	/**
	 * Returns the display's width and height exactly as Display.getWidth and getHeight report
	 * them, with no density conversion.
	 */
	public static Point getScreenDimensionsInDIP(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point srcPs = new Point();
		srcPs.x = display.getWidth();
		srcPs.y = display.getHeight();

		return srcPs;
	}  
		
	/**
	 * Only the surface size in pixels reaches the native side; screenSize is read but not passed
	 * on.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		Point screenSize = getScreenDimensionsInDIP(activity);
		
		jniSurfaceChanged(width, height);
	}
	
	/**
	 * Called on the GL thread for each new EGL context; clearing m_bInitDone makes the next frame
	 * rerun native init and texture setup for it.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.e("Surface created.");
        gl.glClearColor(0f, 0f, 0f, 1f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		m_bInitDone = false;

	}

	/*
	 * Textures
	 */
	private int prevPowerOf2(int x) {
		// Example for x = 100: i goes 2, 4, 8, 16, 32, 64 and stops because 64 is not below 50, so
		// the result is 64; the result is never below 2.
		int i = 2;
		while (i < x / 2) {
			i = i << 1;
		}
		return i;
	}

	private int nextPowerOf2(int x) {
		// Smallest power of two that is at least x, never below 2: x = 100 gives 128, x = 128
		// gives 128, x = 1 gives 2.
		int i = 2;
		while (i < x) {
			i = i << 1;
		}
		return i;
	}

	static int nearestPowerOfTwo(int x) {
		// Rounds up to a power of two, at least 1 and at most 1024: x = 300 gives 512, x = 512
		// gives 512, x = 3000 gives 1024, x = 0 gives 1.
		int i = 1;
		int m = 1024;
		for (; i < x && i < m; i = i << 1)
			;
		return i;
	}

	public void setScaleTextures(boolean _flag) {
		Log.w("Unimplemented Java: JNIGLSurface.setScaleTextures");
	}

	public boolean getScaleTextures() {
		Log.w("Unimplemented Java: JNIGLSurface.getScaleTextures");
		return false;
	}

	/**
	 * Set to whichever thread last called queueTexture; the loaders compare against it to upload
	 * directly or post a runnable.
	 */
	private Thread glThread;
	private Thread textureThread;
	/**
	 * The loader thread sets this before each load and the posted GL runnable clears it, so the
	 * loader waits for its upload before taking the next request. Static, so it is shared across
	 * instances.
	 */
	private static volatile boolean threadWaitFlag = false;
	/**
	 * Filled by queueTexture in async mode and drained by both the loader thread and onDrawFrame.
	 */
	private LinkedBlockingQueue<QueuedTexture> textureQueue = new LinkedBlockingQueue<QueuedTexture>();

	private class QueuedTexture {

		public QueuedTexture(String n, boolean r) {
			this.name = n;
			this.raw = r;
		}

		public String name;
		public boolean raw;
	};

	/**
	 * Records the caller as glThread, so it must be called on the GL thread. Async requests go to
	 * a single background loader started on first use; sync requests load and upload right away on
	 * this thread.
	 */
	public void queueTexture(String name, boolean raw, boolean async) {
		glThread = Thread.currentThread();

		if (name == null) {
			Log.e("Null texture name requested!");
			return;
		} else {
			Log.i("Texture queued: " + name);
		}

		if (async) {
			if (textureThread == null) {
				textureThread = new Thread(new Runnable() {
					public void run() {
						while (true) {
							try {
								// Blocks until a request arrives; an interrupt or a load failure
								// lands in the outer catch, which logs and pauses 100 ms before
								// looping.
								QueuedTexture t = textureQueue.take();

								Log.d("Texture thread loading!");
								threadWaitFlag = true;
								loadTextureImage(t.name, t.raw);
								
								System.gc();
								
								// wait until the GL thread has consumed the texture
								while (threadWaitFlag) {
									try {
										Thread.sleep(5);
									} catch (Exception ex) {
									}
								}
							} catch (Exception ex) {
								Log.w("Texture loader dropped out...?");
								try {
									Thread.sleep(100);
								} catch (Exception exx) {
								}
							}
						}
					}
				});
				textureThread.start();
			}

			textureQueue.add(new QueuedTexture(name, raw));
		} else {
			loadTextureImage(name, raw);
		}
	}

	private List<String> assetList = null;

	public List<String> getAssetList() {
		if (assetList == null) {
			try {
				// Arrays.asList returns a fixed-size list, so callers can't add entries to the
				// cached result.
				assetList = Arrays.asList(activity.getAssets().list(""));
			} catch (IOException e) {
				Log.e("Failed to retrieve asset list");
				assetList = new ArrayList<String>();
			}
		}
		return assetList;
	}

	/**
	 * Prefers a same-named .zip asset holding ready pixel data; otherwise it decodes the image
	 * asset, rescales it and falls back to a checkerboard, then uploads on the GL thread directly
	 * or through a runnable.
	 */
	public void loadTextureImage(final String name, final boolean raw) {
		int tryCount = 0;
		Bitmap bmp = null;
		int width = 0, height = 0;
		
		boolean is_HD = false;
		
		// For example, "hero.png" and "hero.jpg" both map to "hero.zip".
		String zip = name.replace(".jpg", ".zip");
		zip = zip.replace(".png", ".zip");
		
		final byte[] zipData = dataFromZFile(zip);
		// dataFromZFile returns an empty array when the zip is missing or unreadable, which sends
		// control to the image path.
		if(zipData.length > 0){
			// The GL upload goes to the frame loop when called off the GL thread, as below.
			if (glThread == Thread.currentThread()) {
				textureLoadedDat(name, zipData, raw);
			} else {
				addRunnable(new Runnable() {
					public void run() {
						textureLoadedDat(name, zipData, raw);
						threadWaitFlag = false;
					}
				});
			}
		}
		else
		{
			try {
				Log.d("Loading " + name);
				if (tryCount == 0) {
					try {
						InputStream in = this.getContext().getAssets().open(name);
						bmp = BitmapFactory.decodeStream(in);
						in.close();
						width = bmp.getWidth() / 3;
						height = bmp.getHeight() / 3;
					} catch (Exception e) {
						Log.e("Unable to load file: " + name, e);
					}
				}

				// Example: a 768x384 image gives width 256 and height 128 above, and nearest
				// powers 1024 and 512 halved to 512x256; 256 is not 512, so the bitmap is rescaled
				// to 512x256.
				int nw = nearestPowerOfTwo(bmp.getWidth());
				int nh = nearestPowerOfTwo(bmp.getHeight());

				nw /= 2;
				nh /= 2;

				// With is_HD false, scaling is skipped only when both a third of the bitmap side
				// and half its rounded-up power of two match.
				boolean scaling = !(width == (is_HD ? 2 : 1) * nw && height == (is_HD ? 2
						: 1) * nh);

				if (scaling) {
					Bitmap temp = null;
					int sn = 0;
					// Up to 8 attempts. Each OutOfMemoryError halves the larger target side, width
					// on ties, so 512x256 becomes 256x256, then 128x256.
					while (sn < 8 && temp == null) {
						try {
							Log.w("Rescaling " + name + " to " + nw + "x" + nh
									+ " (originally " + width + "x" + height
									+ (is_HD ? "x2 (is HD)" : "") + ")");
							temp = Bitmap.createScaledBitmap(bmp, nw, nh, true);
							bmp.recycle();
							bmp = temp;

						} catch (OutOfMemoryError ex) {
							Log.e("Out of memory trying to make " + name + " "
									+ nw + "x" + nh + " (originally " + width
									+ "x" + height + ")");
							if (nw >= nh) {
								nw /= 2;
							} else {
								nh /= 2;
							}
						}
						sn++;
					}
				}

				// Raw uploads copy 4 bytes per pixel in textureLoaded, so the bitmap is converted
				// to ARGB_8888 first.
				if (raw && bmp.getConfig() != Bitmap.Config.ARGB_8888) {
					Bitmap temp2 = bmp.copy(Bitmap.Config.ARGB_8888, false);
					bmp.recycle();
					bmp = temp2;

					Log.d("Converted target to ARGB_8888");
				}
			} catch (Exception e) {
				Log.e("Texture not found:" + name);
			}

		// fall back to a checkerboard placeholder texture
		if (bmp == null || width == 0 || height == 0) {
			// i % 16 < 8 switches every 8 pixels along a 128-pixel row and i % 2048 < 1024
			// switches every 8 rows, so the comparison gives 8x8 cells in two alternating colours.
			width = height = 128;
			int[] cols = new int[width * height];
			for (int i = cols.length - 1; i >= 0; i--) {
				cols[i] = ((i % 16 < 8) == (i % 2048 < 1024)) ? 0xff000000
						: 0xffff00ff;
			}
			bmp = Bitmap.createBitmap(cols, width, height,
					Bitmap.Config.ARGB_8888);
		}

		try {
			// Off the GL thread, a runnable uploads the bitmap, recycles it and clears
			// threadWaitFlag to release the loader thread.
			if (glThread == Thread.currentThread()) {
				textureLoaded(name, bmp, width, height, raw);
			} else {
				final Bitmap finBmp = bmp;
				final int finWidth = width;
				final int finHeight = height;

				addRunnable(new Runnable() {
					public void run() {
						textureLoaded(name, finBmp, finWidth, finHeight, raw);
						finBmp.recycle();
						System.gc();
						threadWaitFlag = false;
						Log.d("Sent texture " + name + " on GL thread.");
					}
				});

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	}

	/**
	 * Resizes to power-of-two sides of at most 1024 and passes the size before resizing as the
	 * original. The caller's bitmap is recycled here when resized, or else during upload, so the
	 * caller must not use it afterwards.
	 */
	public void loadBitmapAsTexture(final String strTexture, Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int nw = nearestPowerOfTwo(bmp.getWidth());
		int nh = nearestPowerOfTwo(bmp.getHeight());

		boolean scaling = !(width == nw && height == nh);

		if (scaling) {
			Bitmap temp = Bitmap.createScaledBitmap(bmp, nw, nh, true);
			bmp.recycle();
			bmp = temp;
		}

		try {
			if (glThread == Thread.currentThread()) {
				textureLoaded(strTexture, bmp, width, height, false);
			} else {
				final Bitmap finBmp = bmp;
				final int finWidth = width;
				final int finHeight = height;

				addRunnable(new Runnable() {
					public void run() {
						textureLoaded(strTexture, finBmp, finWidth, finHeight,
								false);
						finBmp.recycle();
						System.gc();
						threadWaitFlag = false;
						Log.d("Sent texture " + strTexture + " on GL thread.");
					}
				});

			}

		} catch (Exception ex) {
			ex.printStackTrace();

		}

	}


	/**
	 * Needs a current GL context. Non-raw: makes a GL texture with linear filtering and edge
	 * clamping, uploads the bitmap and reports its id with full u and v of 1.0. Raw: copies pixels
	 * out as bytes for native, and no GL texture is made here. bmp is recycled either way.
	 */
	public void textureLoaded(String name, Bitmap bmp, int originalWidth,
			int originalHeight, boolean raw) {
		if (!raw) {
			int[] texids = new int[1];

			GLES10.glGenTextures(1, texids, 0);
			
			GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, texids[0]);
			
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
			
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
			
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_CLAMP_TO_EDGE);
			
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_CLAMP_TO_EDGE);

			GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bmp, 0);

			bmp.recycle();

			jniTextureReady(name, texids[0], originalWidth, originalHeight,
					1.0f, 1.0f);
		} else {
			System.gc();

			// 4 bytes per pixel matches ARGB_8888; for example, 256x128 needs 131072 bytes.
			int size = bmp.getWidth() * 4 * bmp.getHeight();
			ByteBuffer buffer = ByteBuffer.allocateDirect(size);
			bmp.copyPixelsToBuffer(buffer);

			// copyPixelsToBuffer leaves the position at the end, so the buffer is rewound before
			// the bytes are read out.
			buffer.rewind();
			byte[] dat = new byte[size];
			buffer.get(dat);

			jniTextureReadyRaw(name, dat, bmp.getWidth(), bmp.getHeight(),
					originalWidth, originalHeight);
			bmp.recycle();
		}
	}

	/*
	 * Native Calls
	 */
	public native void jniInit();
	public native void jniInitTextures();
	public native void jniNativeEvent(int eventType, int eventParam, byte[] data);

	public native void jniSurfaceChanged(int width, int height);

	private native void jniRun(float elapsed);

	private native void jniSetPaused();

	private native void jniOrientation(int orientation);

	private native void jniTextureReady(String name, int glid, int width,
			int height, float umax, float vmax);

	private native void jniTextureReadyRaw(String name, byte[] rgba, int width,
			int height, int originalWidth, int originalHeight);

	/**
	 * type carries the codes 0 to 4 set by onTouchEvent.
	 */
	private native void jniTouch(int x, int y, int type);

	private native void jniAcceleration(float x, float y, float z);

	private native void jniClearTextures();

	private native void jniReloadTextures();

	/*
	 * Touch events
	 */

	private class Touch {
		public Touch() {
		}

		public Touch(int ax, int ay, int a) {
			x = ax;
			y = ay;
			action = a;
		}

		public int x;
		public int y;
		public int action;
	}

	/**
	 * Accepted events set this to one millisecond after their own time; an event arriving before
	 * it counts as a jab.
	 */
	long nextTouchLock = 0;
	int jabcount = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		long time = System.currentTimeMillis();
		// Each event within the same millisecond as the last accepted one raises jabcount. Above
		// 5, events are dropped without updating the lock, and each later, slower event lowers the
		// count by one.
		if (nextTouchLock != 0) {
			if (time < nextTouchLock) {
				jabcount++;
				if (jabcount > 5) {
					Log.d("Ouch! Quit jabbing me!");
					return true;
				}
			} else {
				if (jabcount > 0) {
					jabcount--;
				}
			}
		}
		nextTouchLock = time + 1;

		int action = 0;
		// Only the four basic actions map, to 1 down, 2 up, 3 move and 4 cancel. Any other action,
		// including secondary-pointer ones, is sent as 0 with the first pointer's coordinates.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			action = 1;
			break;
		case MotionEvent.ACTION_UP:
			action = 2;
			break;
		case MotionEvent.ACTION_MOVE:
			action = 3;
			break;
		case MotionEvent.ACTION_CANCEL:
			action = 4;
			break;
		}

		synchronized (touches) {
			touches.add(new Touch((int) event.getX(), (int) event.getY(),
					action));
		}
		return true;
	}

	/*
	 * Sound events
	 */
	public void soundCommand(String filename, int command) {
		// Audio takes the command first, then the file name.
		audio.handleSoundCommand(command,filename);
	}

	/*
	 * Open URLs
	 */
	public void openBrowser(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// startActivity throws ActivityNotFoundException if no app handles the view intent.
		activity.startActivity(intent);
	}

	/*
	 * Accelerometer
	 */
	float[] accelerometer = new float[3];

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		boolean dont_care = true;
		if (dont_care == false)
			activity.finish();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Stores the event's array itself; onDrawFrame reads entries 0 to 2 as x, y and z.
		accelerometer = event.values;
	}

	public byte[] dataFromFile(String name) {
		Databank db = getDatabankHelper();
		return db.dataFromFile(activity, name);
	}

	//
	// Resources
	//
	public void onClearTextures() {
		// Posted as a runnable so the clear runs on the GL thread; clearTextures above calls the
		// same native method on the caller's thread.
		addRunnable(new Runnable() {
			public void run() {


				jniClearTextures();

			}
		});
	}

	public void logFlurryEvent(String event, String key, String value) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put(key, value);

	}
	
	public byte[] gameEvent(int eventType, int eventParam, byte[] data) throws IllegalStateException, IOException{
		byte[] res = null;
		
		// eventType is an ordinal of GameEventCode, so the native and Java enum orders must match;
		// an out-of-range value throws ArrayIndexOutOfBoundsException.
		GameEvents.GameEventCode eventCode = GameEvents.GameEventCode.values()[eventType];
		Log.d("game event " + eventCode + " " + eventParam);
		
		switch (eventCode) {
			case GEC_NATIVE_UI:
				// eventParam is also an ordinal, of a different enum for each event code.
				GameEvents.NativeUIOpCode nativeUiEvent = GameEvents.NativeUIOpCode.values()[eventParam];
				
				getNativeUIHelper().handleUICommand(nativeUiEvent,data);
				
				break;
	
			case GEC_NATIVE_DATA:
				GameEvents.NativeDataOpCode nativeDataEvent = GameEvents.NativeDataOpCode.values()[eventParam];
				
				res = getNativeDataHelper().handleDataCommand(nativeDataEvent,data);
				
				break;
			default:
				break;
		}
		
		
		// Null for UI commands and unknown codes; only data commands produce bytes.
		return res;
	}
	
	public byte[] databankRead(String name){		
		Databank db = getDatabankHelper();		
		return db.databankRead(name);
	}
	
	public void databankWrite(String name, byte[] data){
		Databank db = getDatabankHelper();
		db.databankWrite(name,data);
		
	}	
	
	/**
	 * Returns an empty array, never null, when the asset is missing, has no entries, or a read
	 * fails; try-with-resources closes both streams.
	 */
	public byte[] dataFromZFile(String name){
		try (InputStream in = activity.getResources().getAssets().open(name);
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(in))) {
			ZipEntry ze = zis.getNextEntry();
			if(ze != null){

			          ByteArrayOutputStream baos = new ByteArrayOutputStream();
			          // Sized from the entry's size plus one, or 1024 bytes when the size is not stored,
			          // so the loop below usually finishes in one read. Only the first entry in the
			          // archive is returned.
			          byte[] buffer = new byte[(int)(ze.getSize() < 0 ? 1024 : ze.getSize()+1)];
			          int count;
			          count = zis.read(buffer);
			          while (count != -1)
			          {
			             baos.write(buffer, 0, count);
			             count = zis.read(buffer);
			          }
			          zis.closeEntry();
			          
			          return baos.toByteArray();
			}
		      
		    }catch(Exception  e){
		    	
		    }
		return new byte[0];
	}
	
	/**
	 * Big-endian: {0x01, 0x02} gives 0x0102 = 258; with more than four bytes, the leading ones
	 * shift out.
	 */
	public int convertByteToInt(byte[] b) {
	    int value = 0;
	    for (int i = 0; i < b.length; i++) {
	        value = value << 8;
	        value |= b[i] & 0xff;
	    }
	    return value;
	}
	
	/**
	 * Expects a 16-byte header of four little-endian ints (texture width, texture height, original
	 * width, original height), followed by 2-byte RGBA 4-4-4-4 pixels. Must run on the GL thread.
	 */
	public void textureLoadedDat(String name, byte[] _data, boolean raw) {
		
	
		ByteBuffer bb = ByteBuffer.wrap(_data);
		
		short b1 = (short) (bb.get() & 0xff);
		short b2 = (short) (bb.get() & 0xff);
		short b3 = (short) (bb.get() & 0xff);
		short b4 = (short) (bb.get() & 0xff);
		// Little-endian: the bytes 00 02 00 00 give 2 << 8 = 512.
		int tWidth = (b4 << 24) | ((b3 & 0xff) << 16) | ((b2 & 0xff) << 8) | (b1 & 0xff);
		
		b1 = (short) (bb.get() & 0xff);
		b2 = (short) (bb.get() & 0xff);
		b3 = (short) (bb.get() & 0xff);
		b4 = (short) (bb.get() & 0xff);
		int tHeight = (b4 << 24) | ((b3 & 0xff) << 16) | ((b2 & 0xff) << 8) | (b1 & 0xff);
		
		b1 = (short) (bb.get() & 0xff);
		b2 = (short) (bb.get() & 0xff);
		b3 = (short) (bb.get() & 0xff);
		b4 = (short) (bb.get() & 0xff);
		int originalWidth = (b4 << 24) | ((b3 & 0xff) << 16) | ((b2 & 0xff) << 8) | (b1 & 0xff);
		
		b1 = (short) (bb.get() & 0xff);
		b2 = (short) (bb.get() & 0xff);
		b3 = (short) (bb.get() & 0xff);
		b4 = (short) (bb.get() & 0xff);
		int originalHeight = (b4 << 24) | ((b3 & 0xff) << 16) | ((b2 & 0xff) << 8) | (b1 & 0xff);
		
		
		int[] texids = new int[1];
		
		GLES10.glGenTextures(1, texids, 0);
		
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, texids[0]);
		
		
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
		
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_CLAMP_TO_EDGE);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_CLAMP_TO_EDGE);
		

		// bb's position is now 16, so the upload reads pixels starting just after the header.
		GLES10.glTexImage2D(GLES10.GL_TEXTURE_2D, 0, GLES10.GL_RGBA, tWidth, tHeight, 0,
		GLES10.GL_RGBA,GLES10.GL_UNSIGNED_SHORT_4_4_4_4, bb);
		
		// u and v are the fractions of the texture that hold image data: an original width of 300
		// in a 512-wide texture gives about 0.586.
		float u = ((float) originalWidth) / tWidth;
		float v = ((float) originalHeight) / tHeight;

		// The sizes passed on are half the stored originals; for example, 300x200 is reported as
		// 150x100.
		jniTextureReady(name, texids[0], originalWidth/2, originalHeight/2,
				u, v);
	}
	
}
