package com.gartetor.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartetor.school.SaveLoginInfo;

/** Subscription settings: the synced subscription version (per user and school), the colour style, the cover move flag. */
public class RssSharedData {

	private static final String PREFS = "rss_data";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String versionKey(String username, int schoolId) {
		return "subscription_version_" + username + "_" + schoolId;
	}

	/** The version of the signed-in user's subscriptions at this school. */
	public static long getSubscriptionVersionCode(Context context) {
		return getSubscriptionVersionCode(context, SaveLoginInfo.getUsername(context), SaveLoginInfo.getSchoolId(context));
	}

	public static long getSubscriptionVersionCode(Context context, String username, int schoolId) {
		return prefs(context).getLong(versionKey(username, schoolId), 0);
	}

	public static void setSubscriptionVersionCode(Context context, String username, int schoolId, long version) {
		prefs(context).edit().putLong(versionKey(username, schoolId), version).commit();
	}

	public static int getMyStyle(Context context) {
		return prefs(context).getInt("my_style", 0);
	}

	public static boolean isSiteCoversMoveToNewFolder(Context context) {
		return prefs(context).getBoolean("site_covers_moved", false);
	}

	public static void setSiteCoversMoveToNewFolder(Context context, boolean moved) {
		prefs(context).edit().putBoolean("site_covers_moved", moved).commit();
	}
}
