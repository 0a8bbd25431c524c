/*
 * Validates strings for blankness, digit-only int values and 18- or 15-digit ID-card numbers. The
 * ID-card check verifies the digits and a real, non-future birth date through isDate and, for
 * 18-digit numbers, the weighted check character.
 */
package com.pritatix.sdk.util;

import java.util.Calendar;

/**
 * 参数校验
 */
public class PreCheck {
	/**
	 * 身份证前17位的加权因子
	 */
	private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	/**
	 * 身份证校验码（按 加权和 % 11 取）
	 */
	private static final char[] ID_CARD_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

	/**
	 * 是否有任意一个为空：null、"" 或只有空白
	 */
	public static boolean isAnyBlank(String... strs) {
		// A null varargs array counts as not blank, while an array that holds a null element
		// counts as blank.
		if (strs == null) {
			return false;
		}
		for (String str : strs) {
			if (isBlank(str)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否全部不为空
	 */
	public static boolean isNoneBlank(String... strs) {
		return !isAnyBlank(strs);
	}

	/**
	 * 是否有任意一个为空，字符串"null"也算空
	 */
	public static boolean isAnyBlankOrNull(String... strs) {
		if (strs == null) {
			return false;
		}
		for (String str : strs) {
			// isBlank runs first, so trim is only reached for non-null strings; "NULL" and " null
			// " also count as blank.
			if (isBlank(str) || "null".equalsIgnoreCase(str.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否为数字：非空、只有数字，且在int范围内
	 */
	public static boolean isNum(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		try {
			// Digits alone are not enough: "2147483648" passes the loop but overflows int, so
			// parseInt throws and the method returns false.
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 是否为合法的身份证号：18位（出生日期及校验码），或15位旧号码
	 */
	public static boolean isIdCard(String idCard) {
		if (idCard == null) {
			return false;
		}
		String id = idCard.trim();
		if (id.length() == 18) {
			// The first 17 characters must be digits without a leading zero; the last one may be a
			// digit or X in either case.
			if (!id.substring(0, 17).matches("[1-9][0-9]{16}")) {
				return false;
			}
			if (!isDate(Integer.parseInt(id.substring(6, 10)), Integer.parseInt(id.substring(10, 12)),
					Integer.parseInt(id.substring(12, 14)))) {
				return false;
			}
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (id.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
			}
			// Each of the first 17 digits is multiplied by its weight, and the sum mod 11 picks
			// the expected check character; for example, a sum of 2 requires X.
			return Character.toUpperCase(id.charAt(17)) == ID_CARD_CHECK_CODES[sum % 11];
		} else if (id.length() == 15) {
			if (!id.matches("[1-9][0-9]{14}")) {
				return false;
			}
			// Old 15-digit numbers carry a two-digit year, which is read as 19xx.
			return isDate(1900 + Integer.parseInt(id.substring(6, 8)), Integer.parseInt(id.substring(8, 10)),
					Integer.parseInt(id.substring(10, 12)));
		}
		return false;
	}

	private static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 出生日期是否存在且不晚于今天
	 */
	private static boolean isDate(int year, int month, int day) {
		if (year < 1900 || month < 1 || month > 12 || day < 1) {
			return false;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		// Calendar gives the real month length, leap years included, so 1900-02-29 fails because
		// February 1900 has 28 days.
		if (day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return false;
		}
		calendar.set(Calendar.DAY_OF_MONTH, day);
		// The cleared calendar sits at midnight, so today's date passes while any later date is
		// rejected.
		return !calendar.after(Calendar.getInstance());
	}
}
