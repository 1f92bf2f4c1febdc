package com.gartetor;

/** Server host names and the app/account/subscription URLs. */
public class WebInterfaces {
	public static final String DOMAIN = "m.5read.com";
	public static final String BOOK_DOMAIN = "book.m.5read.com";
	public static final String ENG_DOMAIN = "eng.m.5read.com";
	public static final String JOUR_DOMAIN = "jour.m.5read.com";
	public static final String NP_DOMAIN = "np.m.5read.com";
	public static final String QW_DOMAIN = "qw.m.5read.com";
	public static final String WAP_DOMAIN = "wap.m.5read.com";

	/** posted with the form LOGIN_FORM, so that the password is in no URL */
	public static final String URL_LOGIN = "http://m.5read.com/apis/user/login.jspx";
	public static final String LOGIN_FORM = "username=%s&password=%s&schoolid=%d";
	public static final String URL_UNREAD_MSG = "http://m.5read.com/apis/msg/unread.jspx?type=%s&username=%s";
	public static final String URL_VERSION = "http://m.5read.com/apis/app/version.jspx";
	public static final String URL_WEBAPPS = "http://m.5read.com/apis/webapp/list.jspx?areaid=%d&schoolid=%d&username=%s";
	public static final String URL_SUBSCRIPTIONS = "http://m.5read.com/apis/rss/subscriptions.jspx?username=%s&schoolid=%d";
	public static final String URL_DELETE_SUBSCRIPTION = "http://m.5read.com/apis/rss/delete.jspx?username=%s&uuid=%s";
	public static final String URL_SITE_COVER = "http://m.5read.com/apis/webapp/cover.jspx?siteid=%s";
	public static final String URL_PATH_REQUEST = "http://m.5read.com/apis/path/request.jspx?protocol=%s&username=%s&uniqueid=%s";
	public static final String URL_PATH_REQUEST_BY_SSID = "http://m.5read.com/apis/path/request.jspx?ssid=%s";
	/** answers a hot-list-shaped {"result":1,"list":[book]}, result 0 when no book has the ISBN */
	public static final String URL_BOOK_BY_ISBN = "http://m.5read.com/apis/book/isbn.jspx?isbn=%s";
}
