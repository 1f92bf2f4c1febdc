// Stands in for Chaoxing's SDK book record (com.chaoxing.document.Book): a book on the shelf.
package com.chaoxing.document;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class Book {

	public String title;
	public String author;
	public String ssid;
	public String publisher;
	public String publishdate;
	public int pageNum;
	public String cover;
	public String bookProtocol;
	/** 0 = pdz, 5 = epub. */
	public int bookType;
	public String pdzUrl;
	public String classify;
	public int book_source;

	public String getSsid() {
		return ssid;
	}

	public String getTitle() {
		return title;
	}

	public String getBookProtocol() {
		return bookProtocol;
	}

	public int getBookType() {
		return bookType;
	}

	public List<NameValuePair> toNameValuePairs() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		add(pairs, "ssid", ssid);
		add(pairs, "title", title);
		add(pairs, "author", author);
		add(pairs, "publisher", publisher);
		add(pairs, "publishdate", publishdate);
		add(pairs, "pageNum", String.valueOf(pageNum));
		add(pairs, "bookType", String.valueOf(bookType));
		add(pairs, "book_source", String.valueOf(book_source));
		add(pairs, "pdzUrl", pdzUrl);
		return pairs;
	}

	private static void add(List<NameValuePair> pairs, String name, String value) {
		if (value != null) {
			pairs.add(new BasicNameValuePair(name, value));
		}
	}
}
