// Stands in for Chaoxing's SDK shelf DAO (com.chaoxing.dao.SqliteShelfDao): table "shelf" in changli.db.
package com.chaoxing.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chaoxing.document.Book;

import java.util.ArrayList;
import java.util.List;

public class SqliteShelfDao implements IShelfDao {

	private static final String TABLE = "shelf";

	private SQLiteDatabase db;

	public SqliteShelfDao(Context context) {
		db = context.getApplicationContext().openOrCreateDatabase("changli.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (ssid TEXT PRIMARY KEY, title TEXT, author TEXT,"
				+ " publisher TEXT, publishdate TEXT, pageNum INTEGER, cover TEXT, bookProtocol TEXT, bookType INTEGER,"
				+ " pdzUrl TEXT, classify TEXT, book_source INTEGER, addTime INTEGER)");
	}

	@Override
	public boolean isExist(String ssid) {
		Cursor c = db.query(TABLE, new String[] { "ssid" }, "ssid=?", new String[] { ssid }, null, null, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	@Override
	public List<Book> getAllshelfbooks() {
		List<Book> books = new ArrayList<Book>();
		Cursor c = db.query(TABLE, null, null, null, null, null, "addTime DESC, rowid DESC");
		try {
			while (c.moveToNext()) {
				Book book = new Book();
				book.ssid = c.getString(c.getColumnIndex("ssid"));
				book.title = c.getString(c.getColumnIndex("title"));
				book.author = c.getString(c.getColumnIndex("author"));
				book.publisher = c.getString(c.getColumnIndex("publisher"));
				book.publishdate = c.getString(c.getColumnIndex("publishdate"));
				book.pageNum = c.getInt(c.getColumnIndex("pageNum"));
				book.cover = c.getString(c.getColumnIndex("cover"));
				book.bookProtocol = c.getString(c.getColumnIndex("bookProtocol"));
				book.bookType = c.getInt(c.getColumnIndex("bookType"));
				book.pdzUrl = c.getString(c.getColumnIndex("pdzUrl"));
				book.classify = c.getString(c.getColumnIndex("classify"));
				book.book_source = c.getInt(c.getColumnIndex("book_source"));
				books.add(book);
			}
		} finally {
			c.close();
		}
		return books;
	}

	@Override
	public void insertOrUpdate(Book book) {
		ContentValues values = new ContentValues();
		values.put("ssid", book.ssid);
		values.put("title", book.title);
		values.put("author", book.author);
		values.put("publisher", book.publisher);
		values.put("publishdate", book.publishdate);
		values.put("pageNum", book.pageNum);
		values.put("cover", book.cover);
		values.put("bookProtocol", book.bookProtocol);
		values.put("bookType", book.bookType);
		values.put("pdzUrl", book.pdzUrl);
		values.put("classify", book.classify);
		values.put("book_source", book.book_source);
		values.put("addTime", System.currentTimeMillis());
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public void delete(String ssid) {
		db.delete(TABLE, "ssid=?", new String[] { ssid });
	}
}
