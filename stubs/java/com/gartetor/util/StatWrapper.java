// Stands in for the statistics service (com.gartetor.util.StatWrapper): each event is counted in memory and logged
// instead of being reported.
package com.gartetor.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class StatWrapper {

	private static final Map<String, Integer> counts = new HashMap<String, Integer>();

	public static void onResume(Context context) {
		count("onResume", null);
	}

	public static void onPause(Context context) {
		count("onPause", null);
	}

	public static void onScanBarcode(Context context) {
		count("onScanBarcode", null);
	}

	public static void onScanBarcodeManual(Context context) {
		count("onScanBarcodeManual", null);
	}

	public static void onEditSubscribe(Context context) {
		count("onEditSubscribe", null);
	}

	public static void onUseSubscribe(Context context) {
		count("onUseSubscribe", null);
	}

	public static void onSearchBook(Context context) {
		count("onSearchBook", null);
	}

	public static void onSearchChapter(Context context) {
		count("onSearchChapter", null);
	}

	public static void onSearchJournal(Context context) {
		count("onSearchJournal", null);
	}

	public static void onSearchNewspaper(Context context) {
		count("onSearchNewspaper", null);
	}

	public static void onSearchDissertation(Context context) {
		count("onSearchDissertation", null);
	}

	public static void onSearchVideo(Context context) {
		count("onSearchVideo", null);
	}

	public static void onBookBrowse(Context context) {
		count("onBookBrowse", null);
	}

	public static void onJournalBrowse(Context context) {
		count("onJournalBrowse", null);
	}

	public static void onVideoBrowse(Context context) {
		count("onVideoBrowse", null);
	}

	public static void onNewspaperBrowse(Context context) {
		count("onNewspaperBrowse", null);
	}

	public static void onOpenApp(Context context, String uuid) {
		count("onOpenApp", uuid);
	}

	public static void onDownloadBook(Context context, String params) {
		count("onDownloadBook", params);
	}

	/** How often the event (the method's name, e.g. "onScanBarcode") happened. */
	public static synchronized int getCount(String event) {
		Integer n = counts.get(event);
		return n == null ? 0 : n;
	}

	private static synchronized void count(String event, String detail) {
		Integer n = counts.get(event);
		counts.put(event, n == null ? 1 : n + 1);
		L.i("StatWrapper", event + (detail == null ? "" : " " + detail));
	}
}
