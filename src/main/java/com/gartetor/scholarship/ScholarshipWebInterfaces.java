package com.gartetor.scholarship;

/** Server URLs of the scholarship (academic resources) search. */
public class ScholarshipWebInterfaces {
	public static final String URL_HOT_JOURNAL = "http://m.5read.com/apis/ird/reco.jspx?channel=journal&schoolid=%d";
	public static final String URL_HOT_NEWSPAPER = "http://m.5read.com/apis/ird/reco.jspx?channel=newspaper&schoolid=%d";
	/** sic: "HOST" for "HOT"; %d = how many series */
	public static final String URL_HOST_VIDEO = "http://m.5read.com/apis/video/hot.jspx?count=%d";
	/** web pages; %s = the GBK-encoded keyword */
	public static final String URL_SEARCH_CHAPTER = "http://m.5read.com/wap/search/chapter.jspx?sw=%s";
	public static final String URL_SEARCH_THESIS = "http://m.5read.com/wap/search/thesis.jspx?sw=%s";
	/** category web pages */
	public static final String URL_BOOK_CATE = "http://m.5read.com/wap/category/book.jspx";
	public static final String URL_JOURNAL_CATE = "http://m.5read.com/wap/category/journal.jspx";
	public static final String URL_VIDEO_CATE = "http://m.5read.com/wap/category/video.jspx";
	public static final String URL_NEWSPAPER_CATE = "http://m.5read.com/wap/category/newspaper.jspx";
}
