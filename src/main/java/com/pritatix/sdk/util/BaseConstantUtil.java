package com.pritatix.sdk.util;

/**
 * 通用常量
 */
public class BaseConstantUtil {
	/**
	 * 服务器返回的成功状态码
	 */
	public static final String STATUS_SUCCESS = "1";
	/**
	 * 登录成功但需要激活（激活码）的状态码
	 */
	public static final String STATUS_NEED_ACTIVATE = "9";
	/**
	 * 服务器返回的成功状态（文字形式）
	 */
	public static final String HTTP_RESULT_SUC = "success";
	/**
	 * 返回数据中状态的key
	 */
	public static final String STATUS = "status";
	/**
	 * Activity返回数据中结果的key
	 */
	public static final String RESULT = "result";
	/**
	 * 用户关闭页面、未完成操作时的 resultCode（不同于 RESULT_OK、RESULT_CANCELED）
	 */
	public static final int REQUEST_CODE_NO_BACK = 1001;
}
