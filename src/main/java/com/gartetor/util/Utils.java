package com.gartetor.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class Utils {
	private static final String TAG = "Utils";

	/** Saves the bitmap as a PNG file, making its folder; false on failure. */
	public static boolean savePNG(Bitmap bitmap, String path, int quality) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				return bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			L.e(TAG, "savePNG " + path + ": " + e);
			return false;
		}
	}

	/** The activity on top of the front task when that task belongs to the package, else null. */
	public static ComponentName getAppTopActivity(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return null;
		}
		ComponentName top = tasks.get(0).topActivity;
		return top.getPackageName().equals(packageName) ? top : null;
	}
}
