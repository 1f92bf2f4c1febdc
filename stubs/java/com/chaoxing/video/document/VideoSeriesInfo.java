// Stands in for Chaoxing's SDK video series record (com.chaoxing.video.document.VideoSeriesInfo).
package com.chaoxing.video.document;

import java.io.Serializable;

public class VideoSeriesInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String serid;
	private String title;
	private String cover;
	private String speaker;

	public String getSerid() {
		return serid;
	}

	public void setSerid(String serid) {
		this.serid = serid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getSpeaker() {
		return speaker;
	}

	public void setSpeaker(String speaker) {
		this.speaker = speaker;
	}

	@Override
	public String toString() {
		return title + " (" + speaker + ")";
	}
}
