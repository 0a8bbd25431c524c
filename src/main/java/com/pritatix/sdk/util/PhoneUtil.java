/*
 * Collects device and locale details for the SDK and handles screen notches and immersive mode.
 * getArea writes the shared static mArea from the system-wide locale, while getLanguage and
 * getCountry read the app's own configuration, so setLanguage affects the latter but not the
 * former. The identifier getters fall back to an empty string on missing permission or data, and
 * getWdImei, getMac and getUniqueSerial chain them. getNotchInfo probes the notch and caches the
 * result in SharedPreferences, which needFitNotchInScreen reads back when window insets are not
 * available.
 */
package com.pritatix.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import com.pritatix.notchlib.INotchScreen;
import com.pritatix.notchlib.NotchScreenManager;
import com.pritatix.sdk.SdkConstant;
import com.pritatix.sdk.callback.Callable;

import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 设备信息：语言地区、设备标识、刘海屏、全屏
 */
public class PhoneUtil {
	/**
	 * 地区："0"国内（受限地区），"1"海外，"3"未知（登录前再探测）
	 */
	public static String mArea = "3";

	/**
	 * 没有OAID服务时的返回码
	 */
	private static final int OAID_CODE_NOT_SUPPORT = -1;

	/**
	 * 根据设备系统语言的国家设置地区：中国为"0"，其他已知国家为"1"，否则保持不变
	 */
	public static void getArea() {
		// Resources.getSystem reflects the device locale, not a locale set on the app's resources
		// through setLanguage.
		String country = getSystemLocale().getCountry();
		// With no country in the locale, mArea keeps its previous value, which is "3" unless it
		// was set earlier.
		if (country == null || country.length() == 0) {
			return;
		}
		// Locale.US keeps the upper-casing independent of the current locale's case rules.
		country = country.toUpperCase(Locale.US);
		if ("CN".equals(country)) {
			mArea = "0";
		} else if (Arrays.asList(Locale.getISOCountries()).contains(country)) {
			mArea = "1";
		}
	}

	/**
	 * 当前语言代码，如 "en"、"zh"
	 */
	public static String getLanguage(Context context) {
		String language = getLocale(context).getLanguage();
		return language == null ? "" : language;
	}

	/**
	 * 当前国家代码，如 "US"、"CN"；没有时返回""
	 */
	public static String getCountry(Context context) {
		String country = getLocale(context).getCountry();
		return country == null ? "" : country;
	}

	/**
	 * 设置应用的语言
	 */
	@SuppressWarnings("deprecation")
	public static void setLanguage(Context context, Locale locale) {
		if (context == null || locale == null) {
			return;
		}
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		config.setLocale(locale);
		// updateConfiguration changes the context's Resources in place, so strings loaded from
		// them afterwards use the new locale.
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	/**
	 * IMEI（设备号）；没有权限或取不到时返回""
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// getDeviceId can throw SecurityException when the app lacks access; that case is
				// logged quietly below and yields an empty string.
				String imei = tm.getDeviceId();
				if (imei != null) {
					return imei;
				}
			}
		} catch (SecurityException e) {
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "no permission to read imei");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * wd游戏使用的设备号：IMEI，取不到时用 Android ID
	 */
	public static String getWdImei(Context context) {
		String imei = getImei(context);
		// getImei never returns null, so checking the length alone is enough to choose the Android
		// ID fallback.
		if (imei.length() == 0) {
			imei = getAndroidId(context);
		}
		return imei;
	}

	/**
	 * MAC地址：优先取网卡（wlan0）的，取不到时用 WifiInfo 的；都没有返回""
	 */
	public static String getMac(Context context) {
		String mac = getLogmonitorMac();
		// Each source returns an empty string on failure, so the result is empty only when both
		// sources fail.
		if (mac.length() == 0) {
			mac = getLocalMacAddressFromWifiInfo(context);
		}
		return mac;
	}

	/**
	 * 从 WifiInfo 取MAC地址；取不到时返回""
	 */
	@SuppressLint("HardwareIds")
	public static String getLocalMacAddressFromWifiInfo(Context context) {
		try {
			// WifiManager is fetched from the application context rather than from the passed-in
			// context.
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null && info.getMacAddress() != null) {
					// Upper-cased to match the format that getLogmonitorMac produces.
					return info.getMacAddress().toUpperCase(Locale.US);
				}
			}
		} catch (SecurityException e) {
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "no permission to read wifi mac");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 从网卡 wlan0 取MAC地址；取不到时返回""
	 */
	public static String getLogmonitorMac() {
		try {
			NetworkInterface wlan = NetworkInterface.getByName("wlan0");
			if (wlan == null) {
				return "";
			}
			byte[] address = wlan.getHardwareAddress();
			if (address == null || address.length == 0) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : address) {
				if (sb.length() > 0) {
					sb.append(":");
				}
				// Each byte is masked to 0-255 and printed as two upper-case hex digits joined by
				// colons; for example, bytes 0x0A and 0xFF give "0A:FF".
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Android ID；取不到时返回""
	 */
	@SuppressLint("HardwareIds")
	public static String getAndroidId(Context context) {
		try {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			return androidId == null ? "" : androidId;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 设备唯一标识：由 Android ID 和设备硬件信息算出的MD5，同一设备不变
	 */
	public static String getUniqueSerial(Context context) {
		// The pipe-joined string mixes the Android ID with Build fields, so the hash stays the
		// same as long as those values do not change; a missing Android ID contributes an empty
		// string rather than failing.
		String info = getAndroidId(context)
				+ "|" + Build.BOARD + "|" + Build.BRAND + "|" + Build.DEVICE
				+ "|" + Build.HARDWARE + "|" + Build.MANUFACTURER + "|" + Build.MODEL
				+ "|" + Build.PRODUCT + "|" + getSerialno();
		// getMd5 returns the 32-character lower-case hex digest of the joined string.
		return MD5Util.getMd5(info);
	}

	/**
	 * 设备序列号（Build.SERIAL，新系统上为"unknown"）
	 */
	@SuppressLint("HardwareIds")
	@SuppressWarnings("deprecation")
	public static String getSerialno() {
		return Build.SERIAL == null ? "" : Build.SERIAL;
	}

	/**
	 * 设备型号
	 */
	public static String getDeviceMODEL() {
		return Build.MODEL == null ? "" : Build.MODEL;
	}

	/**
	 * 系统版本，如 "14"
	 */
	public static String getOsVersion() {
		return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
	}

	/**
	 * 获取OAID，回调Map：oaid（String），oaidCode（Integer，0为成功）
	 * 这里没有OAID服务，回调空的oaid和非0的返回码
	 */
	public static void getOAID(Context context, Callable<Object> callback) {
		// Without a callback there is nowhere to deliver the result, so nothing is built.
		if (callback == null) {
			return;
		}
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("oaid", "");
		result.put("oaidCode", Integer.valueOf(OAID_CODE_NOT_SUPPORT));
		// The callback runs synchronously on the caller's thread with a fixed not-supported
		// result.
		callback.call(result);
	}

	/**
	 * 获取并缓存刘海屏的尺寸（与 SystemBaseDialog 使用同样的缓存key）
	 * 横屏缓存刘海的右边界，竖屏缓存下边界；只获取一次
	 */
	public static void getNotchInfo(final Activity activity) {
		if (activity == null || activity.getWindow() == null) {
			return;
		}
		// Once a result has been stored, later calls return at once, until the app's preferences
		// are cleared.
		if (((Boolean) SharedPreferencesUtil.get(activity, SdkConstant.HAS_GET_NOTCH_SCREEN_INFO, Boolean.FALSE)).booleanValue()) {
			return;
		}
		// The orientation comes from the configured property, read once before the asynchronous
		// probe, not from the activity's current rotation.
		final boolean landscape = isLandscapeSetting();
		NotchScreenManager.getInstance().getNotchInfo(activity, activity.getWindow(), new INotchScreen.NotchScreenCallback() {
			@Override
			public void onResult(INotchScreen.NotchScreenInfo info) {
				if (info != null && info.hasNotch && info.notchRects != null) {
					for (Rect rect : info.notchRects) {
						BaseUtil.logDebugMsg(ConstantUtil.TAG, "notch screen Rect = " + rect.toShortString());
						if (landscape) {
							// In landscape, only rects whose right edge is under 200px from the
							// left are kept; other cutouts are ignored.
							if (rect.right < 200) {
								// A non-positive edge falls back to 35dp converted to pixels.
								// Every kept rect writes the same key, so the last one wins.
								int right = rect.right > 0 ? rect.right : ApkUtil.dp2px(activity, 35.0f);
								SharedPreferencesUtil.put(activity, SdkConstant.NOTCH_SCREEN_RECT, Integer.valueOf(right));
							}
						} else {
							int bottom = rect.bottom > 0 ? rect.bottom : ApkUtil.dp2px(activity, 35.0f);
							SharedPreferencesUtil.put(activity, SdkConstant.NOTCH_SCREEN_RECT, Integer.valueOf(bottom));
						}
					}
				}
				// Set outside the notch check, so a device with no notch is also marked as probed
				// and is not probed again.
				SharedPreferencesUtil.put(activity, SdkConstant.HAS_GET_NOTCH_SCREEN_INFO, Boolean.TRUE);
			}
		});
	}

	/**
	 * 是否需要适配刘海屏：窗口有刘海（DisplayCutout），或已缓存的刘海尺寸大于0
	 */
	public static boolean needFitNotchInScreen(Activity activity) {
		if (activity == null) {
			return false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			Window window = activity.getWindow();
			if (window != null) {
				// getRootWindowInsets is null until the decor view is attached; in that case the
				// cached value is used instead.
				WindowInsets insets = window.getDecorView().getRootWindowInsets();
				if (insets != null) {
					// When insets exist, this answer is final and the cache is not consulted.
					return insets.getDisplayCutout() != null;
				}
			}
		}
		if (((Boolean) SharedPreferencesUtil.get(activity, SdkConstant.HAS_GET_NOTCH_SCREEN_INFO, Boolean.FALSE)).booleanValue()) {
			// A cached size of 0, from no notch or from no value recorded, means no fitting is
			// needed.
			return ((Integer) SharedPreferencesUtil.get(activity, SdkConstant.NOTCH_SCREEN_RECT, 0)).intValue() > 0;
		}
		return false;
	}

	/**
	 * 状态栏高度（px）
	 */
	public static int getStatusBarHeight(Activity activity) {
		Resources resources = activity.getResources();
		int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			int height = resources.getDimensionPixelSize(resId);
			if (height > 0) {
				return height;
			}
		}
		// If the platform dimen is missing or zero, 25dp converted to pixels is used instead.
		return ApkUtil.dp2px(activity, 25.0f);
	}

	/**
	 * 沉浸式全屏（隐藏状态栏和导航栏）
	 */
	@SuppressWarnings("deprecation")
	public static void setFullScreen(Activity activity) {
		if (activity == null || activity.getWindow() == null) {
			return;
		}
		View decorView = activity.getWindow().getDecorView();
		// IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again, and the
		// LAYOUT flags keep content laid out as if the bars were hidden.
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * 配置的屏幕方向是否为横屏（screenOrientation 为空或"0"），与 SystemBaseDialog 一致
	 */
	private static boolean isLandscapeSetting() {
		String orientation = PropertiesUtil.getPropertiesValue("screenOrientation");
		// An empty or missing setting means landscape, and any trimmed value other than "0" means
		// portrait.
		return PreCheck.isAnyBlank(orientation) || "0".equals(orientation.trim());
	}

	/**
	 * Takes the app's primary locale, which is the first in the locale list on Android 7.0 and
	 * later, and falls back to the JVM default when the context is null or the list is empty.
	 */
	@SuppressWarnings("deprecation")
	private static Locale getLocale(Context context) {
		Locale locale = null;
		if (context != null) {
			Configuration config = context.getResources().getConfiguration();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				if (!config.getLocales().isEmpty()) {
					locale = config.getLocales().get(0);
				}
			} else {
				locale = config.locale;
			}
		}
		return locale == null ? Locale.getDefault() : locale;
	}

	/**
	 * Same lookup as getLocale but on the system-wide Resources; any failure falls back to the JVM
	 * default locale.
	 */
	@SuppressWarnings("deprecation")
	private static Locale getSystemLocale() {
		Locale locale = null;
		try {
			Configuration config = Resources.getSystem().getConfiguration();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				if (!config.getLocales().isEmpty()) {
					locale = config.getLocales().get(0);
				}
			} else {
				locale = config.locale;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return locale == null ? Locale.getDefault() : locale;
	}
}
