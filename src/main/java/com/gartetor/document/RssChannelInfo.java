package com.gartetor.document;

import java.io.Serializable;

/** A channel as the subscription screen shows and opens it. */
public class RssChannelInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuid;
	private String channel;
	private String url;
	private String imgUrl;
	private int resourceType;
	private int useClientTool;
	private int needLogin;
	private int available;
	private String msg;
	private int addState;

	public RssChannelInfo(String uuid, String channel, String url, String imgUrl, int resourceType,
			int useClientTool, int needLogin, int available, String msg) {
		this.uuid = uuid;
		this.channel = channel;
		this.url = url;
		this.imgUrl = imgUrl;
		this.resourceType = resourceType;
		this.useClientTool = useClientTool;
		this.needLogin = needLogin;
		this.available = available;
		this.msg = msg;
	}

	public String getUuid() {
		return uuid;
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

	public void setAddState(int addState) {
		this.addState = addState;
	}

	@Override
	public String toString() {
		return "RssChannelInfo{uuid=" + uuid + ", channel=" + channel + ", url=" + url + ", resourceType="
				+ resourceType + ", addState=" + addState + "}";
	}
}
