/*
 * Null-safe checks: isEmpty is true only for null or zero length, while hasText is also false for
 * whitespace alone, such as three spaces.
 */
package com.symetor.publicservice.outbound.util;

public class StringUtils {

	/**
	 * null 或 ""
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	/**
	 * 含有至少一个非空白字符
	 */
	public static boolean hasText(String str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return true;
			}
		}
		return false;
	}
}
