// Stands in for Chaoxing's SDK share record (com.chaoxing.share.document.ShareBean).
package com.chaoxing.share.document;

public class ShareBean {

	private int type;
	private String url;
	private String subject;
	private String content;
	private String imgPath;

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
