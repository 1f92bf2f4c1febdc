// Stands in for Chaoxing's SDK logger (com.chaoxing.video.util.L): logs through android.util.Log.
package com.chaoxing.video.util;

import android.util.Log;

public class L {

	private static final String TAG = "chaoxing";

	public static void e(String format, Object... args) {
		Log.e(TAG, args.length == 0 ? format : String.format(format, args));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
