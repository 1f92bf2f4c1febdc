/*
 * Serializable holder of one newspaper's fields, filled through setters for passing between
 * screens; toString is its only reader here.
 */
package com.gartetor.scholarship.document;

import java.io.Serializable;

/** A newspaper handed to the newspaper's issue screen. */
public class NPCategoryInfo implements Serializable {
	/**
	 * An explicit version id, so serialization does not depend on the default the JVM computes
	 * from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String cId;
	private String name;
	private String issn;
	private String imgLink;
	private String period;

	public void setcId(String cId) {
		this.cId = cId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIssn(String issn) {
		this.issn = issn;
	}

	public void setImgLink(String imgLink) {
		this.imgLink = imgLink;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	@Override
	public String toString() {
		return "NPCategoryInfo{cId=" + cId + ", name=" + name + ", issn=" + issn + ", imgLink=" + imgLink + ", period=" + period + "}";
	}
}
