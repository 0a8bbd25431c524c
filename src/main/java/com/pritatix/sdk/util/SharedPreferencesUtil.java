/*
 * Stores, reads, removes and checks single typed values by key in Android SharedPreferences, using
 * either the default file FILE_NAME or a file named by the caller. Writes choose the editor method
 * from the value's runtime type, and reads choose the getter from the default's type. Every write
 * goes through the nested helper, which calls Editor.apply by reflection and falls back to commit.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

public class SharedPreferencesUtil {
	/**
	 * 保存在手机里面的文件名
	 */
	public static final String FILE_NAME = "share_data";

	/**
	 * 保存数据的方法
	 * @param context
	 * @param key
	 * @param object
	 */
	public static void put(Context context, String key, Object object) {

		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Any other type is stored as its string, so a Double 1.5 becomes "1.5" and must be
			// read back with a String default; a null value reaches this branch and throws
			// NullPointerException.
			editor.putString(key, object.toString());
		}

		SharedPreferencesCompat.apply(editor);
	}
	
	/**
	 * Same type dispatch as the put above, but writes to the file named by xmlFile.
	 */
	public static void put(Context context, String xmlFile, String key, Object object) {

		SharedPreferences sp = context.getSharedPreferences(xmlFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			editor.putString(key, object.toString());
		}

		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * 得到保存数据的方法
	 * @param context
	 * @param key
	 * @param defaultObject
	 * @return
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

		// A key written as Integer 5 and read with a Long default makes getLong throw
		// ClassCastException, so callers must read with the type they wrote.
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}

		// A null default, or one of any other type, gives null even when the key exists.
		return null;
	}
	
	/**
	 * Reads from the file named by xmlFile, with the same type rules as the get above.
	 */
	public static Object get(Context context, String xmlFile, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(xmlFile, Context.MODE_PRIVATE);

		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}

		return null;
	}	

	/**
	 * 移除某个key值已经对应的值
	 * @param context
	 * @param key
	 */
	public static void remove(Context context, String key) {

		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);

		SharedPreferencesCompat.apply(editor);
	}
	
	public static void remove(Context context, String xmlFile, String key) {

		SharedPreferences sp = context.getSharedPreferences(xmlFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * 清除所有数据
	 * @param context
	 */
	public static void clear(Context context) {

		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Only the default file is emptied; files written through the xmlFile overloads keep their
		// entries.
		editor.clear();

		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * 查询某个key是否已经存在
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean contains(Context context, String key) {

		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

		// Only the default file is checked, so keys stored through the xmlFile overloads are not
		// found.
		return sp.contains(key);
	}

	/**
	 * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
	 * 
	 */
	private static class SharedPreferencesCompat {
		/**
		 * The lookup runs once, when the nested class is first loaded, so later writes reuse the
		 * cached Method.
		 */
		private static final Method sApplyMethod = findApplyMethod();

		/**
		 * 反射查找apply的方法
		 * @return
		 */
		@SuppressWarnings({ "unchecked", "rawtypes" })
		private static Method findApplyMethod() {

			try {
				Class clz = SharedPreferences.Editor.class;
				// getMethod throws NoSuchMethodException if the editor has no apply, which is
				// caught and turned into null.
				return clz.getMethod("apply");
			} catch (Exception e) {
			}
			return null;
		}

		/**
		 * 如果找到则使用apply 执行，否则使用commit
		 * @param editor
		 */
		public static void apply(SharedPreferences.Editor editor) {

			try {
				if (sApplyMethod != null) {
					// apply updates memory at once and saves to disk in the background without
					// reporting failure.
					sApplyMethod.invoke(editor);
					return;
				}
			} catch (Exception e) {
			}
			// Reached when apply was not found or its call threw; commit saves synchronously, and
			// its boolean result is ignored.
			editor.commit();
		}

	}

}
