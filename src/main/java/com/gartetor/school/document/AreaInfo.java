/*
 * Immutable holder for one area as SqliteAreaDao writes it: an id, a pinyin form, a name and a set
 * of domain strings. Each field maps to one column of the "areas" table.
 */
package com.gartetor.school.document;

public class AreaInfo {

	/**
	 * Becomes the table's primary key, so two AreaInfo objects with the same areaId overwrite each
	 * other when stored.
	 */
	public final int areaId;
	public final String pinyin;
	public final String name;
	public final String domain;
	public final String bookDomain;
	public final String engDomain;
	public final String jourDomain;
	public final String npDomain;
	public final String qwDomain;
	public final String wapDomain;

	public AreaInfo(int areaId, String pinyin, String name, String domain, String bookDomain, String engDomain,
			String jourDomain, String npDomain, String qwDomain, String wapDomain) {
		this.areaId = areaId;
		this.pinyin = pinyin;
		this.name = name;
		this.domain = domain;
		this.bookDomain = bookDomain;
		this.engDomain = engDomain;
		this.jourDomain = jourDomain;
		this.npDomain = npDomain;
		this.qwDomain = qwDomain;
		this.wapDomain = wapDomain;
	}
}
