/*
 * Wraps android.util.Log with one fixed tag and a global switch. Each level method, with or
 * without a throwable, forwards only while logging is true.
 */
package com.almetra.ampers;

public class Log {

	/**
	 * This field is public and mutable, so any code can silence all of these methods at runtime.
	 */
	public static boolean logging = true;
	private static final String tag = "AmpersEngine";
	
	public static void v(String msg) {
		if (logging)
			android.util.Log.v(Log.tag, msg);
	}
	
	public static void v(String msg, Throwable tr) {
		if (logging)
			android.util.Log.v(Log.tag, msg, tr);
	}

	public static void d(String msg) {
		if (logging)
			android.util.Log.d(Log.tag, msg);
	}
	
	public static void d(String msg, Throwable tr) {
		if (logging)
			android.util.Log.d(Log.tag, msg, tr);
	}

	public static void i(String msg) {
		if (logging)
			android.util.Log.i(Log.tag, msg);
	}
	
	public static void i(String msg, Throwable tr) {
		if (logging)
			android.util.Log.i(Log.tag, msg, tr);
	}

	public static void w(String msg) {
		if (logging)
			android.util.Log.w(Log.tag, msg);
	}
	
	public static void w(String msg, Throwable tr) {
		if (logging)
			android.util.Log.w(Log.tag, msg, tr);
	}

	public static void e(String msg) {
		if (logging)
			android.util.Log.e(Log.tag, msg);
	}
	
	public static void e(String msg, Throwable tr) {
		if (logging)
			android.util.Log.e(Log.tag, msg, tr);
	}	
}
