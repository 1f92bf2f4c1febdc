// Stands in for Chaoxing's SDK share constants (com.chaoxing.share.Constants).
package com.chaoxing.share;

public class Constants {

	public static class WxAction {
		/** Opens an RSS channel named by a WeChat share (extra "id"). */
		public static String WxGoRssAction = "com.chaoxing.share.action.WX_GO_RSS";
	}
}
