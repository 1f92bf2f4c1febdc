package com.gartetor.bookstore.document;

/** The login of an OPDS library site, keyed by the site's main URL. */
public class OpdsLoginInfo {

	private final String mainUrl;
	private final String username;
	private final String password;

	public OpdsLoginInfo(String mainUrl, String username, String password) {
		this.mainUrl = mainUrl;
		this.username = username;
		this.password = password;
	}

	public String getMainUrl() {
		return mainUrl;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
