package com.gartetor.document;

import org.json.JSONObject;

/** One row of the collections table: a web app or subscription of a user at a school (the table keeps the order). */
public class RssCollectionsInfo extends RssChannelInfo {

	private static final long serialVersionUID = 1L;

	private String username;
	private int schoolId;

	public RssCollectionsInfo(String siteId, String channel, String url, String imgUrl, int resourceType,
			int useClientTool, int needLogin, int available, String msg, String username, int schoolId) {
		super(siteId, channel, url, imgUrl, resourceType, useClientTool, needLogin, available, msg);
		this.username = username;
		this.schoolId = schoolId;
	}

	/** A CHANNEL object of the server (web app list, subscriptions) as a row of the given user and school. */
	public static RssCollectionsInfo fromJson(JSONObject o, String username, int schoolId) {
		return new RssCollectionsInfo(o.optString("siteId", o.optString("uuid")), o.optString("channel"),
				o.optString("url"), o.optString("imgUrl"), o.optInt("resourceType"), o.optInt("useClientTool"),
				o.optInt("needLogin"), o.optInt("available", 1), o.optString("msg"), username, schoolId);
	}

	public String getSiteId() {
		return getUuid();
	}

	public String getUsername() {
		return username;
	}

	public int getSchoolId() {
		return schoolId;
	}
}
