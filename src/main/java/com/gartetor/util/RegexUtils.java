package com.gartetor.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {
	private static final Pattern URL = Pattern.compile("^https?://\\S+$", Pattern.CASE_INSENSITIVE);
	private static final Pattern ISBN13 = Pattern.compile("(?<!\\d)97[89](?:-?\\d){10}(?!\\d)");
	private static final Pattern ISBN10 = Pattern.compile("(?<!\\d)\\d(?:-?\\d){8}-?[\\dXx](?![\\dXx])");

	public static boolean checkUrl(String url) {
		return URL.matcher(url).matches();
	}

	/** The first ISBN-13 (or else ISBN-10) found in the text, without hyphens; null when there is none. */
	public static String getISBN(String text) {
		Matcher m = ISBN13.matcher(text);
		if (!m.find()) {
			m = ISBN10.matcher(text);
			if (!m.find()) {
				return null;
			}
		}
		return m.group().replace("-", "").toUpperCase();
	}
}
