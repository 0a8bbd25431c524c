/*
 * Looks up resources by name at runtime through Resources.getIdentifier against the app's own
 * package, wraps common resource types, and builds asset URLs that prefer a language-and-country
 * folder, then a language folder, then the given folder.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ResUtil {

	public static String getString(Context context, int id) {
		return context.getString(id);
	}

	public static String getString(Context context, String key) {
		int id = getResId(context, "string", key);
		// getIdentifier returns 0 for an unknown name; returning "" here avoids calling getString
		// with 0.
		if (id == 0)
			return "";
		return context.getString(id);
	}

	public static int getResId(Context context, String type, String name) {
		Resources resources = context.getResources();
		// Resources are searched under the app's package name, and 0 means not found.
		return resources.getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return getResId(context, "layout", name);
	}

	public static int getDrawableId(Context context, String name) {
		return getResId(context, "drawable", name);
	}

	public static int getId(Context context, String name) {
		return getResId(context, "id", name);
	}

	/**
	 * 获得SDK错误提示字符串
	 * 
	 * @param context
	 * @param data
	 *
	 * @return
	 */
	public static String getErrorcodeString(Context context, String data) {
		// For example, data "1001" looks up the string "lt_1001"; an unknown code gives "".
		return ResUtil.getString(context, "lt_" + data);
	}

	/**
	 * 获取assets中文件的URI
	 * 
	 * @param context
	 * @param parent 父目录
	 * @param fileName
	 * @return String
	 */
	public static String getAssetFileUri(Context context, String parent, String fileName, boolean isL10n) {
		String filePath = fileName;
		if (!parent.endsWith("/")) {
			parent += "/";
		}
		// 是否使用本地多语言
		if (isL10n) {
			AssetManager am = context.getResources().getAssets();
			boolean iSHasFolder = false;
			/**
			 * 先从语言+国家级别
			 */
			try {
				// For example, with language "zh" and country "CN" and parent "html/", this checks
				// html/zh/cn for the file.
				String fileNameFolder = parent + PhoneUtil.getLanguage(context) + "/"
						+ PhoneUtil.getCountry(context).toLowerCase();
				// The file must sit directly in that folder; a folder that cannot be listed leaves
				// iSHasFolder false.
				String[] listTemp = am.list(fileNameFolder);// 验证是否存在
				for (String string : listTemp) {
					if (fileName.equals(string)) {
						iSHasFolder = true;
						parent = fileNameFolder + "/";
						break;
					}
				}
			} catch (IOException e) {
				// 文件夹不存在
			}
			/**
			 * 如果没找到，且在语言级别内找，也没找到，则使用最顶级目录的
			 * 
			 * =======================================
			 */
			if (!iSHasFolder) {
				/**
				 * 再从语言级别找
				 */
				try {
					String fileNameFolder = parent + PhoneUtil.getLanguage(context);
					String[] listTemp = am.list(fileNameFolder);// 验证是否存在
					for (String string : listTemp) {
						if (fileName.equals(string)) {
							iSHasFolder = true;
							parent = fileNameFolder + "/";
							break;
						}
					}
				} catch (IOException e) {
					// 文件夹不存在
				}
			}
		}
		return "file:///android_asset/" + parent + filePath;
	}

	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
