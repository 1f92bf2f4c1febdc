package com.gartetor.document;

import org.json.JSONObject;

/** One row of the collections table: a web app or subscription of a user at a school (the table keeps the order). */
public class RssCollectionsInfo {

	private String siteId;
	private String channel;
	private String url;
	private String imgUrl;
	private int resourceType;
	private int useClientTool;
	private int needLogin;
	private int available;
	private String msg;
	private String username;
	private int schoolId;

	public RssCollectionsInfo(String siteId, String channel, String url, String imgUrl, int resourceType,
			int useClientTool, int needLogin, int available, String msg, String username, int schoolId) {
		this.siteId = siteId;
		this.channel = channel;
		this.url = url;
		this.imgUrl = imgUrl;
		this.resourceType = resourceType;
		this.useClientTool = useClientTool;
		this.needLogin = needLogin;
		this.available = available;
		this.msg = msg;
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
		return siteId;
	}

	public String getChannel() {
		return channel;
	}

	public String getUrl() {
		return url;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getResourceType() {
		return resourceType;
	}

	public int getUseClientTool() {
		return useClientTool;
	}

	public int getNeedLogin() {
		return needLogin;
	}

	public int getAvailable() {
		return available;
	}

	public String getMsg() {
		return msg;
	}

	public String getUsername() {
		return username;
	}

	public int getSchoolId() {
		return schoolId;
	}
}
