/*
 * Both public methods run the same fetch and parse. getHotList fetches the body and throws
 * IOException when nothing came back, or a plain Exception when result is not 1. It then turns
 * each element of "list" into a BookInfo wrapped in its own one-entry map.
 */
package com.gartetor.scholarship.util;

import com.gartetor.scholarship.document.BookInfo;
import com.gartetor.util.NetUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Fetches the scholarship hot lists: {"result":1,"list":[...]} into maps with "hotBook" -> BookInfo. */
public class JsonParser {

	public static ArrayList<Map<String, Object>> getListHotBook(String url) throws Exception {
		return getHotList(url);
	}

	/** The journal or newspaper hot list. */
	public static ArrayList<Map<String, Object>> getChannelHotData(String url) throws Exception {
		return getHotList(url);
	}

	private static ArrayList<Map<String, Object>> getHotList(String url) throws Exception {
		String body = NetUtil.getString(url);
		if (body == null) {
			throw new IOException("request failed: " + url);
		}
		JSONObject json = new JSONObject(body);
		if (json.optInt("result") != 1) {
			throw new Exception("server error: " + json.optString("msg"));
		}
		// getJSONArray throws when "list" is absent. Each field below uses optString, so a missing
		// field becomes an empty string instead of failing the whole list.
		JSONArray array = json.getJSONArray("list");
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			BookInfo book = new BookInfo();
			book.setTitle(o.optString("title"));
			book.setAuthor(o.optString("author"));
			book.setIsbn(o.optString("isbn"));
			book.setImgLink(o.optString("imgLink"));
			book.setSsnum(o.optString("ssnum"));
			book.setDxid(o.optString("dxid"));
			book.setHref(o.optString("href"));
			book.setMagid(o.optString("magid"));
			book.setIssn(o.optString("issn"));
			book.setPeriod(o.optString("period"));
			book.setNpid(o.optString("npid"));
			// One map per item fits the adapter's list of maps, and the key is the one
			// ResourceChannelAdapter reads.
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("hotBook", book);
			list.add(item);
		}
		return list;
	}
}
