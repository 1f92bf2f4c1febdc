package com.gartetor.document;

import java.io.Serializable;

/** A found book handed to the book detail screen. */
public class SearchResultInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String author;
	private String isbn;
	private String coverUrl;
	private String ssnum;
	private String dxid;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	@Override
	public String toString() {
		return "SearchResultInfo{title=" + title + ", author=" + author + ", isbn=" + isbn + ", coverUrl=" + coverUrl + ", ssnum=" + ssnum + ", dxid=" + dxid + "}";
	}
}
