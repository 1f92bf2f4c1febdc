package com.gartetor.bookstore.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.bookstore.document.OpdsLoginInfo;

import java.util.ArrayList;
import java.util.List;

/** The table "library_login" of changli.db: OPDS logins by main URL. */
public class SqliteLibraryLoginInfoDao {

	private static SqliteLibraryLoginInfoDao instance;
	private final Context context;
	private final SQLiteDatabase db;

	private SqliteLibraryLoginInfoDao(Context context) {
		this.context = context;
		db = context.openOrCreateDatabase("changli.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS library_login (main_url TEXT PRIMARY KEY, username TEXT, password TEXT)");
	}

	public static synchronized SqliteLibraryLoginInfoDao getInstance(Context context) {
		// a new application (as each Robolectric test has) gets a new handle
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new SqliteLibraryLoginInfoDao(context.getApplicationContext());
		}
		return instance;
	}

	public List<OpdsLoginInfo> getAll() {
		List<OpdsLoginInfo> list = new ArrayList<OpdsLoginInfo>();
		Cursor c = db.rawQuery("SELECT main_url, username, password FROM library_login", null);
		while (c.moveToNext()) {
			list.add(new OpdsLoginInfo(c.getString(0), c.getString(1), c.getString(2)));
		}
		c.close();
		return list;
	}

	public void insertOrUpdate(OpdsLoginInfo info) {
		ContentValues values = new ContentValues();
		values.put("main_url", info.getMainUrl());
		values.put("username", info.getUsername());
		values.put("password", info.getPassword());
		db.replace("library_login", null, values);
	}
}
