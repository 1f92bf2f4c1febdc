package com.gartetor.document;

/** Conversions between the table's rows and the screen's channels. */
public class ClassBridge {

	public static RssChannelInfo RssCollectionsInfo2RssChannelInfo(RssCollectionsInfo c) {
		return new RssChannelInfo(c.getSiteId(), c.getChannel(), c.getUrl(), c.getImgUrl(), c.getResourceType(),
				c.getUseClientTool(), c.getNeedLogin(), c.getAvailable(), c.getMsg());
	}
}
