/*
 * Static helpers that ask the package manager and device resources about this app and others:
 * install checks, dp-to-pixel conversion, the signing certificate's MD5 and the install package
 * size. Most failures are caught and turned into a neutral value (false, an empty string or 0)
 * instead of being thrown.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;
import java.security.MessageDigest;
import java.util.Map;

/**
 * 安装包、应用相关工具
 */
public class ApkUtil {

	/**
	 * 是否安装了某个应用
	 * @param packageName 应用包名
	 */
	public static boolean hasInstallApp(Context context, String packageName) {
		if (context == null || packageName == null || packageName.length() == 0) {
			return false;
		}
		try {
			// Flag 0 asks for no extra package details; only whether the lookup succeeds matters,
			// since NameNotFoundException means the package is not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * dp 转 px
	 */
	public static int dp2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel; for example, 35dp at density
		// 2.75 gives 96.25 + 0.5 = 96.75, which is cast to 96.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 本应用签名证书的MD5（32位小写）
	 * @return 签名MD5，取不到时返回""
	 */
	@SuppressWarnings("deprecation")
	public static String getApkFileSign(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures == null || signatures.length == 0) {
				return "";
			}
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Only the first signature is hashed; masking each byte with 0xff keeps negative bytes
			// as two hex digits, so -1 becomes "ff" and a full digest gives 32 characters.
			byte[] digest = md.digest(signatures[0].toByteArray());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 在给定的应用包名（Map的key）中，找出已安装的
	 * @param appMap key为应用包名
	 * @return 已安装的包名，逗号分隔；都没有安装时返回""
	 */
	public static String getInstallApp(Context context, Map<String, String> appMap) {
		StringBuilder sb = new StringBuilder();
		if (context == null || appMap == null) {
			return sb.toString();
		}
		// Output order follows the map's key iteration order, and keys cannot repeat, so no
		// package appears twice.
		for (String packageName : appMap.keySet()) {
			if (hasInstallApp(context, packageName)) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(packageName);
			}
		}
		return sb.toString();
	}

	/**
	 * 安装包（base apk）的大小，单位字节；取不到时返回0
	 */
	public static long getApkSize(Context context) {
		try {
			String path = context.getPackageCodePath();
			if (path == null) {
				return 0;
			}
			return new File(path).length();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
