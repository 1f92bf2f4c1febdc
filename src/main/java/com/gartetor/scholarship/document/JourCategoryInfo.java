/*
 * Serializable holder of one journal's fields, filled through setters and passed between screens;
 * within this class, only toString reads the fields back.
 */
package com.gartetor.scholarship.document;

import java.io.Serializable;

/** A journal handed to the journal's issue screen. */
public class JourCategoryInfo implements Serializable {
	/**
	 * Fixed at 1, so serialized instances stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String magid;
	private String issn;
	private String period;
	private String magname;
	private String imgLink;

	public void setMagid(String magid) {
		this.magid = magid;
	}

	public void setIssn(String issn) {
		this.issn = issn;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public void setMagname(String magname) {
		this.magname = magname;
	}

	public void setImgLink(String imgLink) {
		this.imgLink = imgLink;
	}

	@Override
	public String toString() {
		return "JourCategoryInfo{magid=" + magid + ", issn=" + issn + ", period=" + period + ", magname=" + magname + ", imgLink=" + imgLink + "}";
	}
}
