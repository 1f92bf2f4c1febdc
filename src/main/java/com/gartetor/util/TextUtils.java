/*
 * Blank test that treats null and whitespace-only strings alike.
 */
package com.gartetor.util;

public class TextUtils {

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
