/*
 * Static logging wrappers, a process-wide double-click guard and channel-number checks. The log
 * methods pass the message through String.valueOf, so a null message is logged as "null".
 */
package com.pritatix.sdk.util;

import android.util.Log;

/**
 * 通用工具：日志、防重复点击、渠道判断
 */
public class BaseUtil {
	/**
	 * 两次点击的最小间隔（毫秒）
	 */
	private static final int FAST_CLICK_DELAY_TIME = 1000;
	/**
	 * Shared by every isFastClick caller; because it starts at 0, the first click is never treated
	 * as fast.
	 */
	private static long lastClickTime = 0;

	/**
	 * 调试日志
	 */
	public static void logDebugMsg(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	/**
	 * 错误日志
	 */
	public static void logErrorMsg(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * 错误日志，带异常
	 */
	public static void logErrorMsg(String tag, String msg, Throwable e) {
		Log.e(tag, String.valueOf(msg), e);
	}

	/**
	 * 简短的调试日志
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	/**
	 * 是否快速重复点击：距上次有效点击不足1秒返回true
	 */
	public static synchronized boolean isFastClick() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < FAST_CLICK_DELAY_TIME) {
			return true;
		}
		// Only accepted clicks move the timestamp, so rejected taps do not extend the window: a
		// click at 0ms is accepted, one at 500ms is rejected and one at 1000ms is accepted.
		lastClickTime = now;
		return false;
	}

	/**
	 * 是否官方包：渠道号以"0001"结尾的为该渠道系列的官方包
	 * @param channelNo 渠道号
	 */
	public static boolean isOfficial(String channelNo) {
		return channelNo != null && channelNo.trim().endsWith("0001");
	}

	/**
	 * 是否使用Google Play / Facebook登录的海外渠道
	 * @param channelNo 渠道号
	 */
	public static boolean userGpLogin(String channelNo) {
		if (channelNo == null) {
			return false;
		}
		String channel = channelNo.trim();
		return "310001".equals(channel)
				|| "310006".equals(channel)
				|| "310012".equals(channel);
	}
}
