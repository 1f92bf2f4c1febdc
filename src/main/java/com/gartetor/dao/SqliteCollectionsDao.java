package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.document.RssCollectionsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The "collections" table: each user's channels per school (the school's web apps and the user's cloud
 * subscriptions, marked by the cloud column), in the user's order (sortOrder; new rows go to the end).
 */
public class SqliteCollectionsDao {

	private static final String TABLE = "collections";
	private static final String WHERE_USER = "username=? AND schoolId=?";
	private static final String WHERE_ROW = "siteId=? AND " + WHERE_USER;
	private static SqliteCollectionsDao instance;

	private final Context context;
	private final SQLiteDatabase db;

	private SqliteCollectionsDao(Context context) {
		this.context = context;
		db = context.openOrCreateDatabase("changli.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (siteId TEXT NOT NULL, username TEXT NOT NULL,"
				+ " schoolId INTEGER NOT NULL, channel TEXT, url TEXT, imgUrl TEXT, resourceType INTEGER,"
				+ " useClientTool INTEGER, needLogin INTEGER, available INTEGER, msg TEXT, sortOrder INTEGER,"
				+ " cloud INTEGER DEFAULT 0, PRIMARY KEY (siteId, username, schoolId))");
	}

	public static synchronized SqliteCollectionsDao getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new SqliteCollectionsDao(app);
		}
		return instance;
	}

	/** Adds the row at the end of the user's order, or updates an existing row's content in its place. */
	public synchronized void insertOrUpdate(RssCollectionsInfo info) {
		put(info, new ContentValues());
	}

	/** Makes the user's cloud subscriptions at the school those of the list; the school's web apps stay. */
	public synchronized void replaceSubscriptions(String username, int schoolId, List<RssCollectionsInfo> list) {
		String[] user = new String[] { username, String.valueOf(schoolId) };
		ContentValues stale = new ContentValues();
		stale.put("cloud", 2);
		db.beginTransaction();
		try {
			db.update(TABLE, stale, WHERE_USER + " AND cloud=1", user);
			ContentValues cloud = new ContentValues();
			cloud.put("cloud", 1);
			for (RssCollectionsInfo info : list) {
				put(info, cloud);
			}
			db.delete(TABLE, WHERE_USER + " AND cloud=2", user);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void delete(String uuid, int schoolId, String username) {
		db.delete(TABLE, WHERE_ROW, new String[] { uuid, username, String.valueOf(schoolId) });
	}

	/** Saves the user's order: the rows of siteIds get their index in the list. */
	public void updateOrder(List<String> siteIds, int schoolId, String username) {
		db.beginTransaction();
		try {
			for (int i = 0; i < siteIds.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("sortOrder", i);
				db.update(TABLE, values, WHERE_ROW, new String[] { siteIds.get(i), username, String.valueOf(schoolId) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Moves all rows of the user (e.g. the guest's) to the school; a row the user already has there is replaced. */
	public void updateSchoolIdByUsername(String username, int schoolId) {
		ContentValues values = new ContentValues();
		values.put("schoolId", schoolId);
		db.updateWithOnConflict(TABLE, values, "username=?", new String[] { username }, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The rows of the user at the school in the saved order. */
	public List<RssCollectionsInfo> getAll(String username, int schoolId) {
		return query(WHERE_USER, new String[] { username, String.valueOf(schoolId) });
	}

	/** The first row with this site id, null when there is none. */
	public RssCollectionsInfo get(String uuid) {
		List<RssCollectionsInfo> list = query("siteId=?", new String[] { uuid });
		return list.isEmpty() ? null : list.get(0);
	}

	private void put(RssCollectionsInfo info, ContentValues extra) {
		String[] user = new String[] { info.getUsername(), String.valueOf(info.getSchoolId()) };
		ContentValues values = new ContentValues(extra);
		values.put("siteId", info.getSiteId());
		values.put("username", info.getUsername());
		values.put("schoolId", info.getSchoolId());
		values.put("channel", info.getChannel());
		values.put("url", info.getUrl());
		values.put("imgUrl", info.getImgUrl());
		values.put("resourceType", info.getResourceType());
		values.put("useClientTool", info.getUseClientTool());
		values.put("needLogin", info.getNeedLogin());
		values.put("available", info.getAvailable());
		values.put("msg", info.getMsg());
		if (db.update(TABLE, values, WHERE_ROW, new String[] { info.getSiteId(), user[0], user[1] }) == 0) {
			Cursor c = db.rawQuery("SELECT IFNULL(MAX(sortOrder) + 1, 0) FROM " + TABLE + " WHERE " + WHERE_USER, user);
			try {
				c.moveToFirst();
				values.put("sortOrder", c.getInt(0));
			} finally {
				c.close();
			}
			db.insert(TABLE, null, values);
		}
	}

	private List<RssCollectionsInfo> query(String where, String[] args) {
		List<RssCollectionsInfo> list = new ArrayList<RssCollectionsInfo>();
		Cursor c = db.query(TABLE, null, where, args, null, null, "sortOrder, rowid");
		try {
			while (c.moveToNext()) {
				list.add(new RssCollectionsInfo(c.getString(c.getColumnIndexOrThrow("siteId")),
						c.getString(c.getColumnIndexOrThrow("channel")), c.getString(c.getColumnIndexOrThrow("url")),
						c.getString(c.getColumnIndexOrThrow("imgUrl")), c.getInt(c.getColumnIndexOrThrow("resourceType")),
						c.getInt(c.getColumnIndexOrThrow("useClientTool")), c.getInt(c.getColumnIndexOrThrow("needLogin")),
						c.getInt(c.getColumnIndexOrThrow("available")), c.getString(c.getColumnIndexOrThrow("msg")),
						c.getString(c.getColumnIndexOrThrow("username")), c.getInt(c.getColumnIndexOrThrow("schoolId"))));
			}
		} finally {
			c.close();
		}
		return list;
	}
}
