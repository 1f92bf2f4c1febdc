/*
 * Turns JSON strings from page bridge calls into WebViewerParams or Book objects. Each parser
 * reads fields with optString and optInt, so a missing key gives an empty string or 0 instead of
 * an error; only text that cannot be read as a JSON object is logged as bad. In that case the
 * share parser still returns empty params, while the other two return null, so their callers must
 * check.
 */
package com.gartetor.util;

import com.chaoxing.document.Book;
import com.gartetor.document.WebViewerParams;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the JSON values that pages post through the JavaScript bridge. */
public class JsonParser {

	private static final String TAG = JsonParser.class.getSimpleName();

	/** CLIENT_SHARE_ITEM: {"url","title","content","imgUrl"}; empty params when the JSON is bad. */
	public static WebViewerParams parseWebViewShareParams(String json) {
		WebViewerParams params = new WebViewerParams();
		try {
			JSONObject jo = new JSONObject(json);
			// optString gives "" for an absent key, so a share without an image has an empty
			// imgUrl rather than null.
			params.setUrl(jo.optString("url"));
			params.setTitle(jo.optString("title"));
			params.setContent(jo.optString("content"));
			params.setImgUrl(jo.optString("imgUrl"));
		} catch (JSONException e) {
			L.e(TAG, "bad share json: " + json);
		}
		return params;
	}

	/** CLIENT_OPEN_URL: {"url","title","loadType":0|1|2,"checkLogin":0|1}; null when the JSON is bad. */
	public static WebViewerParams parseWebViewParams(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			WebViewerParams params = new WebViewerParams();
			params.setUrl(jo.optString("url"));
			params.setTitle(jo.optString("title"));
			// Missing numeric keys become 0, so a page that omits loadType and checkLogin gets 0
			// for both.
			params.setLoadType(jo.optInt("loadType"));
			params.setCheckLogin(jo.optInt("checkLogin"));
			return params;
		} catch (JSONException e) {
			L.e(TAG, "bad open url json: " + json);
			return null;
		}
	}

	/**
	 * CLIENT_READ_BOOK / CLIENT_DOWNLOAD_BOOK: {"title","author","ssid","publisher","publishdate","pageNum",
	 * "cover","bookProtocol","bookType"}; null when the JSON is bad.
	 */
	public static Book parseWebBook(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			Book book = new Book();
			book.title = jo.optString("title");
			book.author = jo.optString("author");
			book.ssid = jo.optString("ssid");
			book.publisher = jo.optString("publisher");
			book.publishdate = jo.optString("publishdate");
			// optInt also accepts numbers sent as strings, for example "320" gives 320; values it
			// cannot read give 0.
			book.pageNum = jo.optInt("pageNum");
			book.cover = jo.optString("cover");
			book.bookProtocol = jo.optString("bookProtocol");
			book.bookType = jo.optInt("bookType");
			return book;
		} catch (JSONException e) {
			L.e(TAG, "bad book json: " + json);
			return null;
		}
	}
}
