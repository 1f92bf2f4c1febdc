// Stands in for Chaoxing's SDK download manager (com.chaoxing.download.DownloadManager): remembers each book's
// download address (SharedPreferences "book_download").
package com.chaoxing.download;

import android.content.Context;

import com.chaoxing.download.entity.DownloadFileInfo;

public class DownloadManager {

	private static final String PREFS = "book_download";

	public static DownloadFileInfo getDownloadFileInfo(Context context, String ssid) {
		String url = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(ssid, null);
		return new DownloadFileInfo(ssid, url);
	}

	public static void saveDownloadUrl(Context context, String ssid, String url) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(ssid, url).commit();
	}
}
