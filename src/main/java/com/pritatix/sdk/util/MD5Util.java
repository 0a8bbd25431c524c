/*
 * Hex-encodes the MD5 digest of a string's UTF-8 bytes in lower or upper case.
 */
package com.pritatix.sdk.util;

import java.security.MessageDigest;

/**
 * MD5工具类
 */
public class MD5Util {

	/**
	 * 大写的32位MD5
	 */
	public static String getMD5(String str) {
		return getMd5(str).toUpperCase();
	}

	/**
	 * 小写的32位MD5
	 */
	public static String getMd5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including a null input, is printed and yields null instead of a hash.
			e.printStackTrace();
			return null;
		}
	}
}
