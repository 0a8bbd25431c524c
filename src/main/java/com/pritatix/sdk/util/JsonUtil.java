/*
 * Parses JSON text into nested Java collections and provides one lazily created shared Gson.
 * fromJson registers MapTypeAdapter for Map<String, Object>, and the adapter walks the token
 * stream recursively, returning Lists for arrays, insertion-ordered maps for objects, and strings,
 * booleans, nulls or numbers for scalars. Whole-valued numbers come back as Long instead of
 * Double. Parse failures print the stack trace and return null.
 */
package com.pritatix.sdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonUtil {
	private static volatile Gson _instance;

	public static Gson getInstance() {
		// In this double-checked locking, the volatile field lets the unlocked check see a fully
		// built instance, and the inner check stops two threads that both saw null from each
		// creating one.
		if (_instance == null) {
			synchronized (JsonUtil.class) {
				if (_instance == null) {
					_instance = new Gson();
				}
			}
		}
		return _instance;
	}


	/**
	 * 使用gson将Json转换为Map集合，这样做是为了使Map里的Double型数字自动转换为整型
	 * @param json json串
	 * @return	map集合
	 */
	public static Map<String, Object> fromJson(String json) {
		TypeToken<Map<String, Object>> mapTypeToken = new TypeToken<Map<String, Object>>() {
		};
		// A new Gson is built on every call.
		Gson gson = new GsonBuilder().registerTypeAdapter(mapTypeToken.getType(), new MapTypeAdapter()).create();
		try {
			return gson.fromJson(json, mapTypeToken.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static class MapTypeAdapter extends TypeAdapter<Object> {

		@Override
		public void write(JsonWriter out, Object value) {
		}

		@Override
		public Object read(JsonReader in) throws IOException {
			JsonToken token = in.peek();
			switch (token) {
				case BEGIN_ARRAY:
					List<Object> list = new ArrayList<Object>();
					in.beginArray();
					while (in.hasNext()) {
						list.add(read(in));
					}
					in.endArray();
					return list;
				case BEGIN_OBJECT:
					Map<String, Object> map = new LinkedTreeMap<String, Object>();
					in.beginObject();
					while (in.hasNext()) {
						map.put(in.nextName(), read(in));
					}
					in.endObject();
					return map;
				case STRING:
					return in.nextString();
				case NUMBER:
					// 改写数字的处理逻辑，将数字值分为整型与浮点型。
					double dbNum = in.nextDouble();
					// 数字超过long的最大值，返回浮点类型
					if (dbNum > Long.MAX_VALUE) {
						return dbNum;
					}
					// 判断数字是否为整数值
					long lngNum = (long) dbNum;
					// For example, 3.0 casts to 3 and compares equal, so it returns Long 3, while
					// 3.5 casts to 3, differs, and stays a Double.
					if (dbNum == lngNum) {
						return lngNum;
					} else {
						return dbNum;
					}
				case BOOLEAN:
					return in.nextBoolean();
				case NULL:
					in.nextNull();
					return null;
				default:
					throw new IllegalStateException();
			}
		}
	}
}
