/*
 * Sorts the active network into one of three codes, using ConnectivityManager's active network
 * info.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetUtil {
	private static final int NETWORK_NONE = 0;
	private static final int NETWORK_WIFI = 1;
	private static final int NETWORK_MOBILE = 2;

	/**
	 * 当前网络类型
	 * @return 0 无网络，1 wifi（及有线等非移动网络），2 移动网络
	 */
	public static int getNetWorkState(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return NETWORK_NONE;
			}
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return NETWORK_NONE;
			}
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return NETWORK_MOBILE;
			}
			return NETWORK_WIFI;
		} catch (SecurityException e) {
			e.printStackTrace();
			return NETWORK_NONE;
		}
	}
}
