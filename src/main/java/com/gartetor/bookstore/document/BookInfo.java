package com.gartetor.bookstore.document;

import com.gartetor.util.L;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** A book of the OPDS book store, as shared in JSON. */
public class BookInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String author;
	private String cover;
	private String url;

	/** The book in the JSON, or null when it is not a JSON object. */
	public static BookInfo getObjectByJson(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			BookInfo info = new BookInfo();
			info.id = obj.optString("id");
			info.title = obj.optString("title");
			info.author = obj.optString("author");
			info.cover = obj.optString("cover");
			info.url = obj.optString("url");
			return info;
		} catch (JSONException e) {
			L.e("BookInfo", "getObjectByJson: " + e);
			return null;
		}
	}

	@Override
	public String toString() {
		return title + " / " + author + " (" + id + ") " + url + " " + cover;
	}
}
