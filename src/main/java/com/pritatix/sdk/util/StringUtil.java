/*
 * Null-tolerant string checks and conversion; isEmpty also treats the exact lower-case text "null"
 * as empty, though not "NULL" or blanks.
 */
package com.pritatix.sdk.util;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 是否为空：null、"" 或 "null"
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0 || "null".equals(str);
	}

	/**
	 * 对象转字符串，null返回""
	 */
	public static String getString(Object obj) {
		return obj == null ? "" : String.valueOf(obj);
	}
}
