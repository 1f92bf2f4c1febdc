/*
 * Stores school records in the "schools" table of the app-private changli.db database, one row per
 * schoolId. getInstance hands out one shared instance and builds a new one when the application
 * context changes. The constructor opens the database and creates the table if it is missing, so
 * insertOrUpdate and exist may be called in any order afterwards.
 */
package com.gartetor.school.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.school.document.SchoolInfo;

/** The table "schools" of changli.db. */
public class SqliteSchoolsDao {

	private static SqliteSchoolsDao instance;
	private final Context context;
	private final SQLiteDatabase db;

	private SqliteSchoolsDao(Context context) {
		this.context = context;
		db = context.openOrCreateDatabase("changli.db", Context.MODE_PRIVATE, null);
		// areaid and cityid are plain integers here, with no foreign key to the areas table.
		db.execSQL("CREATE TABLE IF NOT EXISTS schools (schoolid INTEGER PRIMARY KEY, name TEXT, pinyin TEXT, url TEXT,"
				+ " domain TEXT, areaid INTEGER, cityid INTEGER, logo TEXT, phone TEXT, address TEXT, email TEXT, sort INTEGER)");
	}

	public static synchronized SqliteSchoolsDao getInstance(Context context) {
		// a new application (as each Robolectric test has) gets a new handle
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new SqliteSchoolsDao(context.getApplicationContext());
		}
		return instance;
	}

	public void insertOrUpdate(SchoolInfo info) {
		ContentValues values = new ContentValues();
		values.put("schoolid", info.schoolId);
		values.put("name", info.name);
		values.put("pinyin", info.pinyin);
		values.put("url", info.url);
		values.put("domain", info.domain);
		values.put("areaid", info.areaId);
		values.put("cityid", info.cityId);
		values.put("logo", info.logo);
		values.put("phone", info.phone);
		values.put("address", info.address);
		values.put("email", info.email);
		// The field order is written to the column named sort, because ORDER is an SQL keyword.
		values.put("sort", info.order);
		// replace removes any row with the same schoolid before inserting, so a second call for
		// one school overwrites every column instead of adding a row.
		db.replace("schools", null, values);
	}

	public boolean exist(int schoolId) {
		Cursor c = db.rawQuery("SELECT 1 FROM schools WHERE schoolid = ?", new String[] { String.valueOf(schoolId) });
		try {
			// True when at least one row matched; the finally block closes the cursor on every
			// path.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}
}
