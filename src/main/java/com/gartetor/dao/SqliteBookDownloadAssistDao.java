package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** The "book_download_assist" table: the download address the path server last gave for a book (by ssid). */
public class SqliteBookDownloadAssistDao {

	private static final String TABLE = "book_download_assist";
	private static SqliteBookDownloadAssistDao instance;

	private final Context context;
	private final SQLiteDatabase db;

	private SqliteBookDownloadAssistDao(Context context) {
		this.context = context;
		db = context.openOrCreateDatabase("changli.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (ssid TEXT PRIMARY KEY, downloadUrl TEXT, time INTEGER)");
	}

	public static synchronized SqliteBookDownloadAssistDao getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new SqliteBookDownloadAssistDao(app);
		}
		return instance;
	}

	public void insertOrUpdate(String ssid, String downloadUrl) {
		ContentValues values = new ContentValues();
		values.put("ssid", ssid);
		values.put("downloadUrl", downloadUrl);
		values.put("time", System.currentTimeMillis());
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The saved download address of the book, null when none was saved. */
	public String getDownloadUrl(String ssid) {
		Cursor c = db.query(TABLE, new String[] { "downloadUrl" }, "ssid=?", new String[] { ssid }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
