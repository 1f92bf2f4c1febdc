// Stands in for Chaoxing's SDK path-server answer (com.chaoxing.pathserver.PathResponse): a book's details and
// download address, as the path server (WebInterfaces.URL_PATH_REQUEST) returns them in JSON.
package com.chaoxing.pathserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class PathResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bookName;
	private String author;
	private String ssid;
	private String publisher;
	private String publishDate;
	private int pages;
	private String mediaType;
	private String pdzUrl;
	private String cover;

	/** The answer of the path server, or null when the body is missing, not JSON or not a success. */
	public static PathResponse fromJson(String body) {
		if (body == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(body);
			if (json.optInt("result") != 1) {
				return null;
			}
			PathResponse res = new PathResponse();
			res.bookName = json.optString("bookName", null);
			res.author = json.optString("author", null);
			res.ssid = json.optString("ssid", null);
			res.publisher = json.optString("publisher", null);
			res.publishDate = json.optString("publishDate", null);
			res.pages = json.optInt("pages");
			res.mediaType = json.optString("mediaType", null);
			res.pdzUrl = json.optString("pdzUrl", null);
			res.cover = json.optString("cover", null);
			return res;
		} catch (JSONException e) {
			return null;
		}
	}

	public String getBookName() {
		return bookName;
	}

	public String getAuthor() {
		return author;
	}

	public String getSSId() {
		return ssid;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public int getPages() {
		return pages;
	}

	public String getMediaType() {
		return mediaType;
	}

	public String getPdzUrl() {
		return pdzUrl;
	}

	public String getCover() {
		return cover;
	}
}
