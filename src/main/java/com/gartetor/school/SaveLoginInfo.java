/*
 * Static accessors over one SharedPreferences file: every getter reads it afresh and every setter
 * commits synchronously. When nothing is saved, mode falls back to UNLOGIN and username to
 * "guest". The school and area ids fall back to values parsed from the app's string resources.
 */
package com.gartetor.school;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.belvoro.R;

import java.io.File;

/** The signed-in account, kept in the SharedPreferences "login_info"; a guest belongs to this app's library. */
public class SaveLoginInfo {

	/**
	 * The three values stored under "mode".
	 */
	public static final int UNLOGIN = 0;
	public static final int LOGIN_ONLINE = 1;
	public static final int LOGIN_OFFLINE = 2;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
	}

	public static void saveLoginInfo(Context context, int mode, String username, String password,
			String name, int schoolId, int areaId, String avatarUrl) {
		// A single commit stores every field together and blocks until it is written.
		prefs(context).edit().putInt("mode", mode).putString("username", username)
				.putString("password", password).putString("name", name).putInt("schoolId", schoolId)
				.putInt("areaId", areaId).putString("avatarUrl", avatarUrl).commit();
	}

	public static void setMode(Context context, int mode) {
		prefs(context).edit().putInt("mode", mode).commit();
	}

	public static int getMode(Context context) {
		return prefs(context).getInt("mode", UNLOGIN);
	}

	public static String getUsername(Context context) {
		return prefs(context).getString("username", "guest");
	}

	public static String getPassword(Context context) {
		return prefs(context).getString("password", "");
	}

	public static String getName(Context context) {
		return prefs(context).getString("name", "");
	}

	public static int getSchoolId(Context context) {
		// The default is evaluated first, so Integer.parseInt runs on every call even when an id
		// is saved. The resource must therefore parse as an int.
		return prefs(context).getInt("schoolId", Integer.parseInt(context.getString(R.string.school_id)));
	}

	public static int getAreaId(Context context) {
		return prefs(context).getInt("areaId", Integer.parseInt(context.getString(R.string.area_id)));
	}

	public static int getMessageCenterUnReadCount(Context context) {
		return prefs(context).getInt("messageCenterUnRead", 0);
	}

	public static void setMessageCenterUnReadCount(Context context, int count) {
		prefs(context).edit().putInt("messageCenterUnRead", count).commit();
	}

	public static int getFeedbackUnReadCount(Context context) {
		return prefs(context).getInt("feedbackUnRead", 0);
	}

	public static void setFeedbackUnReadCount(Context context, int count) {
		prefs(context).edit().putInt("feedbackUnRead", count).commit();
	}

	/** The server gives one avatar picture, so the mini and the full avatar share its URL. */
	public static String getMiniAvatarUrl(Context context) {
		return getAvatarUrl(context);
	}

	public static String getAvatarUrl(Context context) {
		return prefs(context).getString("avatarUrl", null);
	}

	public static String getMiniAvatarPathUTF8Encode(Context context) {
		return avatarPath(context, "mini_avatar_");
	}

	public static String getAvatarPathUTF8Encode(Context context) {
		return avatarPath(context, "avatar_");
	}

	private static String avatarPath(Context context, String prefix) {
		// Uri.encode makes the username usable as a file name; for example, a slash becomes %2F.
		// Each username thus maps to its own file, and "guest" gets one too.
		return new File(context.getFilesDir(), prefix + Uri.encode(getUsername(context)) + ".png").getPath();
	}
}
