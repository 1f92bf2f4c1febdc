/*
 * Thin wrappers over android.util.Log that use a fixed app tag unless the caller gives one.
 */
package com.gartetor.util;

import android.util.Log;

/** The app's logger. */
public class L {
	private static final String TAG = "Changli";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	/**
	 * A call with exactly one String after the text resolves to i(tag, msg) instead, so it is not
	 * formatted.
	 */
	public static void i(String format, Object... args) {
		Log.i(TAG, String.format(format, args));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
