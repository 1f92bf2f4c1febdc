// Stands in for Tencent XG push SDK's click result (com.tencent.android.tpush.XGPushClickedResult).
package com.tencent.android.tpush;

public class XGPushClickedResult {

	private String title;
	private String content;
	private String customContent;

	public XGPushClickedResult(String title, String content, String customContent) {
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	/** The JSON the sender attached to the notification. */
	public String getCustomContent() {
		return customContent;
	}
}
