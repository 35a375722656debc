/*
 * Null-or-empty test; a string of spaces counts as not empty.
 */
package com.lanlavia.lib.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 为null或长度为0时返回true
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
