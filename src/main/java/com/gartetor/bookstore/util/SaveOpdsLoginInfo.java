package com.gartetor.bookstore.util;

import android.content.Context;

import com.gartetor.WebInterfaces;
import com.gartetor.bookstore.dao.SqliteLibraryLoginInfoDao;
import com.gartetor.bookstore.document.OpdsLoginInfo;

/** Keeps the login of the book store (书仓) OPDS site, whose main URL is the area's book domain. */
public class SaveOpdsLoginInfo {

	public static void saveOpdsShucangLoginInfo(Context context, String username, String password) {
		SqliteLibraryLoginInfoDao.getInstance(context).insertOrUpdate(
				new OpdsLoginInfo("http://" + WebInterfaces.BOOK_DOMAIN, username, password));
	}
}
