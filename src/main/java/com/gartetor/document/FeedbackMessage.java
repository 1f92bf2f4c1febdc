package com.gartetor.document;

import java.io.Serializable;

/** A message for customer service (e.g. a book download error report). */
public class FeedbackMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private String info;
	private int sign;
	private int mediaType;
	private int messageType;
	private int state;
	private long time;
	private String owner;
	private int schoolId;

	public void setContent(String content) {
		this.content = content;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	@Override
	public String toString() {
		return "FeedbackMessage{owner=" + owner + ", schoolId=" + schoolId + ", time=" + time + ", sign=" + sign
				+ ", mediaType=" + mediaType + ", messageType=" + messageType + ", state=" + state
				+ ", content=" + content + ", info=" + info + "}";
	}
}
