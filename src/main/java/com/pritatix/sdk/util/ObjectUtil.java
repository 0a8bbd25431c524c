/*
 * Turns a Map, or an object's fields, into a query-style string joined with "&". Keys and values
 * are appended as their toString text without any encoding.
 */
package com.pritatix.sdk.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 对象、Map 转为请求参数
 */
public class ObjectUtil {

	/**
	 * Map 转为 k=v&k=v（值为null时输出 k=）
	 */
	public static String map2HttpParams(Map<String, ?> map) {
		StringBuilder sb = new StringBuilder();
		if (map == null) {
			return sb.toString();
		}
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			// The separator goes before every pair except the first, so an empty map gives an
			// empty string.
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=");
			if (entry.getValue() != null) {
				sb.append(entry.getValue());
			}
		}
		return sb.toString();
	}

	/**
	 * 对象转为 k=v&k=v：取其声明的非static、非transient且值不为null的字段（含父类字段，父类在前）
	 */
	public static String obj2HttpParams(Object obj) {
		StringBuilder sb = new StringBuilder();
		if (obj == null) {
			return sb.toString();
		}
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Class<?> clazz = obj.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
			// Inserting at index 0 while walking up the hierarchy puts the top-most superclass
			// first; for C extends B extends A, the list is A, B, C.
			classes.add(0, clazz);
		}
		for (Class<?> clazz : classes) {
			for (Field field : clazz.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				// Synthetic fields, such as an inner class's hidden reference to its outer
				// instance, are skipped as well.
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
					continue;
				}
				try {
					field.setAccessible(true);
					Object value = field.get(obj);
					if (value == null) {
						continue;
					}
					if (sb.length() > 0) {
						sb.append("&");
					}
					sb.append(field.getName()).append("=").append(value);
				} catch (Exception e) {
					// A field that cannot be read is logged and skipped, and the remaining fields
					// are still written.
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
}
