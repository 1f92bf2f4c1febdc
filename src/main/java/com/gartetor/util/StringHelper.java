/*
 * Null-safe wrapper around the http/https URL pattern check.
 */
package com.gartetor.util;

public class StringHelper {

	public static boolean isValidateUrl(String url) {
		return url != null && RegexUtils.checkUrl(url);
	}
}
