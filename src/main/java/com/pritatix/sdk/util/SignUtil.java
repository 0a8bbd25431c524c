package com.pritatix.sdk.util;

/**
 * 请求签名
 */
public class SignUtil {

	/**
	 * 签名：MD5(各值依次拼接 + key)，大写
	 * @param key 签名key
	 * @param values 参与签名的值，null按""处理
	 */
	public static String genSign(String key, String... values) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (String value : values) {
				if (value != null) {
					sb.append(value);
				}
			}
		}
		if (key != null) {
			sb.append(key);
		}
		return MD5Util.getMD5(sb.toString());
	}
}
