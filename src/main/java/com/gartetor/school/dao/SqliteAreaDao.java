/*
 * Stores area records in the "areas" table of the app-private changli.db database, one row per
 * areaId. getInstance hands out one shared instance and builds a new one when the application
 * context changes. The constructor opens the database and creates the table if it is missing, so
 * insertOrUpdate and exist may be called in any order afterwards.
 */
package com.gartetor.school.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.school.document.AreaInfo;

/** The table "areas" of changli.db. */
public class SqliteAreaDao {

	/**
	 * The shared handle, reached only through the synchronized getInstance.
	 */
	private static SqliteAreaDao instance;
	private final Context context;
	private final SQLiteDatabase db;

	private SqliteAreaDao(Context context) {
		this.context = context;
		// The same database file that SqliteSchoolsDao opens; each DAO creates only its own table
		// in it.
		db = context.openOrCreateDatabase("changli.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS areas (areaid INTEGER PRIMARY KEY, pinyin TEXT, name TEXT, domain TEXT,"
				+ " book_domain TEXT, eng_domain TEXT, jour_domain TEXT, np_domain TEXT, qw_domain TEXT, wap_domain TEXT)");
	}

	public static synchronized SqliteAreaDao getInstance(Context context) {
		// a new application (as each Robolectric test has) gets a new handle
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new SqliteAreaDao(context.getApplicationContext());
		}
		return instance;
	}

	public void insertOrUpdate(AreaInfo info) {
		ContentValues values = new ContentValues();
		values.put("areaid", info.areaId);
		values.put("pinyin", info.pinyin);
		values.put("name", info.name);
		values.put("domain", info.domain);
		values.put("book_domain", info.bookDomain);
		values.put("eng_domain", info.engDomain);
		values.put("jour_domain", info.jourDomain);
		values.put("np_domain", info.npDomain);
		values.put("qw_domain", info.qwDomain);
		values.put("wap_domain", info.wapDomain);
		// replace removes any row with the same areaid primary key before inserting, so storing
		// areaId 7 twice leaves one row holding the second call's ten values.
		db.replace("areas", null, values);
	}

	public boolean exist(int areaId) {
		Cursor c = db.rawQuery("SELECT 1 FROM areas WHERE areaid = ?", new String[] { String.valueOf(areaId) });
		try {
			// True when at least one row matched; the finally block closes the cursor whether this
			// returns or throws.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}
}
