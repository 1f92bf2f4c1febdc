/*
 * Holds one hot-list item's text fields as a serializable bean. Every field is a String that its
 * setter stores and its getter returns unchanged, with no checks or conversion, so any field the
 * source left out stays null.
 */
package com.gartetor.scholarship.document;

import java.io.Serializable;

/** One item of a hot list (book, journal or newspaper) as the server sends it. */
public class BookInfo implements Serializable {
	/**
	 * Fixed at 1 so that serialized copies stay readable after compatible changes to the class;
	 * changing it makes objects serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Each field starts null and only its own setter changes it.
	 */
	private String title;
	private String author;
	private String isbn;
	private String imgLink;
	private String ssnum;
	private String dxid;
	private String href;
	private String magid;
	private String issn;
	private String period;
	private String npid;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getImgLink() {
		return imgLink;
	}

	public void setImgLink(String imgLink) {
		this.imgLink = imgLink;
	}

	public String getSsnum() {
		return ssnum;
	}

	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getMagid() {
		return magid;
	}

	public void setMagid(String magid) {
		this.magid = magid;
	}

	public String getIssn() {
		return issn;
	}

	public void setIssn(String issn) {
		this.issn = issn;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getNpid() {
		return npid;
	}

	public void setNpid(String npid) {
		this.npid = npid;
	}
}
