// Stands in for Chaoxing's SDK settings holder (com.chaoxing.util.ConstantModule).
package com.chaoxing.util;

public class ConstantModule {

	/** Intent action that opens the bookshelf; null: open com.chaoxing.bookshelf.BookShelf by class. */
	public static String BookShelfAction = null;

	public static String packageName = "com.belvoro.changli";

	/** OPDS login used for the next book download (set by the bookshelf callback). */
	public static String LoginName;
	public static String LoginPw;

	/** Intent action of an external book reader; null: there is none, books go to the shelf. */
	public static String ReaderExAction = null;
}
