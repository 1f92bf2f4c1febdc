// Stands in for Chaoxing's SDK string helper (com.chaoxing.core.util.StringUtil).
package com.chaoxing.core.util;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
