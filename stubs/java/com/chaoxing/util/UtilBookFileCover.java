// Stands in for Chaoxing's SDK shelf file helper (com.chaoxing.util.UtilBookFileCover): where a shelf book's
// file and cover live (the shelf folder on external storage).
package com.chaoxing.util;

import android.os.Environment;

import com.chaoxing.document.Book;

import java.io.File;

public class UtilBookFileCover {

	public static File getCoverFile(Book book) {
		return new File(getShelfFolder(), book.ssid + ".png");
	}

	public static File getBookFile(Book book) {
		return new File(getShelfFolder(), book.ssid + (book.bookType == 5 ? ".epub" : ".pdz"));
	}

	private static File getShelfFolder() {
		return new File(Environment.getExternalStorageDirectory(), "chaoxing/bookshelf");
	}
}
