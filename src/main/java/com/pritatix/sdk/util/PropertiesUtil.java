/*
 * Reads configuration from asset properties files into one static Properties table and serves
 * string values from it, and separately loads and saves properties files on disk. A
 * defaultProperties overload must run first: until then getPropertiesValue returns "" because the
 * table is null. Every load adds to the same table, so a key loaded earlier stays until a later
 * file redefines it. loadConfig and saveConfig work on their own Properties objects and never
 * touch the shared table.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
	/**
	 * Created by the first constructor call and never replaced, so reloading adds keys without
	 * clearing the old ones.
	 */
	private static Properties properties;
	private static String PROPERTY_NAME = "pritatix.properties";
	private static String PROPERTY_SDKCONFIG = "sdkConfig.properties";
	private static String PROPERTY_VERSION = "version.properties";

	/**
	 * Key names to pass to getPropertiesValue.
	 */
	public static String LOG_SWITCH = "pritatixLog";
	public static String LOADING = "loading";
	public static String SYSTEM_ERROR = "systemError";
	public static String HAD_LOGINED = "logined";
	public static String NOLOGIN = "nologin";
	public static String CHANNEL_PAY_PROXY = "payProxy";
	public static String CHANNEL_TYPE = "channelType";
	public static String GAME = "game";
	public static String GAME_NAME = "gameName";
	public static String SDK_VERSION_CODE = "versionCode";
	public static String SDK_VERSION_NAME = "sdkVersionName";

	private static PropertiesUtil _instance;

	public PropertiesUtil() {
		if (properties == null) {
			properties = new Properties();
		}
	}

	public static synchronized PropertiesUtil defaultProperties(Context context) {
		try {
			if (_instance == null) {
				_instance = new PropertiesUtil();
				// The three assets are loaded in order, and a key found in two of them keeps the
				// later value; for example, a versionCode in both pritatix.properties and
				// version.properties takes the one from version.properties. If any asset is
				// missing, null is returned, but keys from files already read stay in the table.
				try (InputStream in = context.getAssets().open(PROPERTY_NAME)) {
					properties.load(in);
				}
				try (InputStream in = context.getAssets().open(PROPERTY_SDKCONFIG)) {
					properties.load(in);
				}
				try (InputStream in = context.getAssets().open(PROPERTY_VERSION)) {
					properties.load(in);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			_instance = null;// 加载失败，下次调用重新加载
		}

		return _instance;

	}

	/**自定义资源名称获取*/
	public static synchronized PropertiesUtil defaultProperties(Context context, String assetName) {
		try {
			// A non-empty assetName reloads every time, even when an instance exists; a null or
			// empty name reuses the instance.
			if (_instance == null || !TextUtils.isEmpty(assetName)) {
				_instance = new PropertiesUtil();
				// This branch is reached with an empty name only when no instance existed, and
				// then it loads pritatix.properties alone.
				if (assetName == null || "".equals(assetName)) {
					try (InputStream in = context.getAssets().open(PROPERTY_NAME)) {
						properties.load(in);
					}
				} else {
					try (InputStream in = context.getAssets().open(assetName)) {
						properties.load(in);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			_instance = null;// 加载失败，下次调用重新加载
		}

		return _instance;

	}

	/**
	 * 用于从资源文件(assets)中读取配置信息
	 *
	 * @param resName
	 *            资源中key
	 * @return String 配置信息
	 */
	public static String getPropertiesValue(String resName) {

		String resValue = "";
		try {
			String value = properties.getProperty(resName);

			if (!TextUtils.isEmpty(value)) {
				// Properties.load reads the stream as ISO-8859-1, so UTF-8 text written raw in the
				// file arrives as one char per byte; re-encoding to those bytes and decoding as
				// UTF-8 turns the three chars of a Chinese character back into one. A missing or
				// empty key gives "".
				resValue = new String(value.getBytes("ISO-8859-1"),
						"utf-8");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resValue;
	}

	public static String[] getPropertiesValues(String resName, String split) {
		String value = getPropertiesValue(resName);

		// A missing or empty key yields null, not an empty array.
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		// split is a regular expression, so separators like "|" or "." need escaping; for example
		// "a, b ,c" with "," gives a, b and c after trimming.
		String[] values = value.split(split);

		for (int i = 0, len = values.length; i < len; i++) {
			values[i] = values[i].trim();
		}

		return values;
	}
	
	/**
	 * 加载配置数据
	 * @param path 配置文件所在的路径
	 * @param fileName 配置文件名称
	 * @return
	 */
	public static Properties loadConfig(String path, String fileName) {
		Properties properties = new Properties();
		try {
			String config = path + File.separator + fileName;
			File file = new File(config);
			// A missing file returns an empty Properties, never null; a read error returns
			// whatever loaded before it.
			if (!file.exists()) {
				// 文件不存在...不做处理
				return properties;
			}

			try (FileInputStream in = new FileInputStream(file)) {
				properties.load(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return properties;
	}

	/**
	 * 保存配置数据
	 * @param properties
	 * @return
	 */
	public static boolean saveConfig(String path, String fileName, Properties properties) {
		boolean flag = true;
		try {
			File filePath = new File(path);
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			
			File file = new File(filePath, fileName);
			if (!file.exists()) {
				file.createNewFile();
			}

			try (FileOutputStream out = new FileOutputStream(file)) {
				// Replaces the whole file with the given properties and an empty comment; any
				// failure returns false.
				properties.store(out, "");
			}
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}


}
