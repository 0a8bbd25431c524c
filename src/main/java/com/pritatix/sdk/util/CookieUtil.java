/*
 * Builds digest strings by concatenating the inputs, sometimes with a fixed suffix or the current
 * date, and hashing the result through MD5Util. Each method is static and independent, with no
 * shared state. Variants that include DateUtil's compact date string can hash the same inputs
 * differently once that string changes. Exceptions are swallowed, so failures return an empty
 * string.
 */
package com.pritatix.sdk.util;

import java.util.Date;

public class CookieUtil {
	public static final String PAY_COOKIE = "PAY_COOKIE_SECRET"; // 支付秘钥
	/**
	 * Inputs are joined with no separator, so ("ab","c") and ("a","bc") give the same digest; a
	 * null argument is appended as "null".
	 */
	public static String createPayCookie(String an, String des, String capTime) {
		StringBuilder sb = new StringBuilder();
		sb.append(an);
		sb.append(des);
		sb.append(capTime);
		sb.append(PAY_COOKIE);
		return MD5Util.getMD5(sb.toString());
	}

	public static String encryptMobileCookie(String an, String md5) {
		String param = "";
		try {
			// Hashes the text (an%md5%date); if anything throws, param stays "".
			param = MD5Util.getMD5(new StringBuffer("").append("(").append(an).append("%").append(md5).append("%")
					.append(DateUtil.getDateStrCompact(new Date()))
					.append(")").toString());
		} catch (Exception ex) {
		}

		return param;
	}

	public static String encryptMobileCookie(String userName, String userPWD, String phoneNumber) {
		String param = "";
		try {
			// Uses the same layout with four fields: (userName%userPWD%phoneNumber%date).
			param = MD5Util.getMD5(new StringBuffer("").append("(").append(userName).append("%").append(userPWD).append("%")
					.append(phoneNumber).append("%").append(DateUtil.getDateStrCompact(new Date()))
					.append(")").toString());
		} catch (Exception ex) {
		}

		return param;
	}

	public static String encryptMsg(String key, String value) {
		String param = "";
		try {
			param = MD5Util.getMD5(new StringBuffer("").append("(").append(key).append("%").append(value).append("%")
					.append(DateUtil.getDateStrCompact(new Date()))
					.append(")").toString());
		} catch (Exception ex) {
		}
		
		return param;
	}

	public static String encryptMsgMd5(String key, String value) {
		String param = "";
		try {
			// Builds the same text as encryptMsg but hashes it with MD5Util.getMd5 instead of
			// getMD5.
			param = MD5Util.getMd5(new StringBuffer("").append("(").append(key).append("%").append(value).append("%")
					.append(DateUtil.getDateStrCompact(new Date()))
					.append(")").toString());
		} catch (Exception ex) {
		}

		return param;
	}

	public static String encryptLoginCookie(String key, String md5Value, String md5Key) {
		String loginCookie = "";
		try {
			StringBuilder sb = new StringBuilder();
			// There is no date field, so the same three inputs always hash the same way.
			sb.append("(").append(key).append("%").append(md5Value).append("%").append(md5Key).append(")");
			loginCookie = MD5Util.getMD5(sb.toString());
		} catch (Exception ex) {
		}
		
		return loginCookie;
	}

}
