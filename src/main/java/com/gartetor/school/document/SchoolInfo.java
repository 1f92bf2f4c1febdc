/*
 * Immutable holder for one school as SqliteSchoolsDao writes it, with each field mapped to one
 * column of the "schools" table.
 */
package com.gartetor.school.document;

public class SchoolInfo {

	/**
	 * Becomes the table's primary key, so storing two schools with the same id keeps only the
	 * later one.
	 */
	public final int schoolId;
	public final String name;
	public final String pinyin;
	public final String url;
	public final String domain;
	public final int areaId;
	public final int cityId;
	public final String logo;
	public final String phone;
	public final String address;
	public final String email;
	/**
	 * Saved in the "sort" column.
	 */
	public final int order;

	public SchoolInfo(int schoolId, String name, String pinyin, String url, String domain, int areaId, int cityId,
			String logo, String phone, String address, String email, int order) {
		this.schoolId = schoolId;
		this.name = name;
		this.pinyin = pinyin;
		this.url = url;
		this.domain = domain;
		this.areaId = areaId;
		this.cityId = cityId;
		this.logo = logo;
		this.phone = phone;
		this.address = address;
		this.email = email;
		this.order = order;
	}
}
