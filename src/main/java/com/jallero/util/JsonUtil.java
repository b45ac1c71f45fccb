/*
 * Converts between JSON and Java maps or beans using org.json. On the parsing side, a JSON object
 * string becomes a flat map of strings, or an existing JSONObject becomes a map of raw values. On
 * the writing side, a map, or a bean read through its getters, becomes a JSON object string, and
 * BeanArrayToJSON builds an array by reparsing each bean's string.
 */
package com.jallero.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	/**
	 * JSONObject to Map
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> JSONObjectToMap(String jsonObjectStr)
			throws JSONException {
		// Accepts only flat objects, and keys keep the order that keys() gives. For example,
		// {"a":1,"b":"x"} gives a="1" and b="x", while a boolean, a null, a nested value or a
		// number too large for int throws.
		JSONObject jsonobject = new JSONObject(jsonObjectStr);
		Map<String, String> map = new LinkedHashMap<String, String>();
		Iterator<String> it = jsonobject.keys();
		while (it.hasNext()) {
			String key = it.next();
			Object object = jsonobject.get(key);
			if (object instanceof String) {
				map.put(key, jsonobject.getString(key));
			} else if (object instanceof Integer) {
				map.put(key, Integer.toString(jsonobject.getInt(key)));
			} else if (object instanceof Double) {
				map.put(key, Double.toString(jsonobject.getDouble(key)));
			} else {
				throw new JSONException("Bad type for key :" + key);
			}
		}
		return map;
	}

	/**
	 * Map to JSON string
	 */
	public static String MapToJSON(Map<String, Object> map)
			throws JSONException {
		JSONObject jsonobject = new JSONObject();
		Set<String> keys = map.keySet();
		for (String key : keys) {
			Object po = map.get(key);
			jsonobject.put(key, po);
		}
		return jsonobject.toString();
	}

	public static String BeanToJSON(Object Bean) throws JSONException {
		String jsonString = null;
		if (Bean != null) {
			Class<? extends Object> cl = Bean.getClass();
			Field[] fields = cl.getDeclaredFields();
			Map<String, Object> jsonMap = new HashMap<String, Object>();
			// 通过各字段的 getter 读取属性值
			for (Field field : fields) {
				String propKey = field.getName();
				try {
					// A field named price looks up a public getPrice(). Fields without such a
					// getter are skipped with a printed trace, and only fields declared on the
					// bean's own class are read.
					Method method = cl.getMethod("get"
							+ propKey.substring(0, 1).toUpperCase()
							+ propKey.substring(1));
					Object propValue = method.invoke(Bean);
					jsonMap.put(propKey, propValue);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
			jsonString = MapToJSON(jsonMap);
			return jsonString;
		}
		return jsonString;
	}

	public static String BeanArrayToJSON(Object[] Beans) throws JSONException {
		if (Beans != null) {
			int len = Beans.length;
			JSONArray ja = new JSONArray();
			for (int i = 0; i < len; i++) {
				// Each bean is written to a string, then parsed back so it can be added as a
				// JSONObject element.
				ja.put(new JSONObject(BeanToJSON(Beans[i])));
			}
			return ja.toString();
		}
		return null;
	}

	/**
	 * Values stay as org.json returns them, so nested objects remain JSONObject or JSONArray and a
	 * null stays JSONObject.NULL. A key whose get fails is skipped.
	 */
	public static Map<String, Object> JSONObjectToMap(JSONObject jo) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		@SuppressWarnings("unchecked")
		Iterator<String> it = jo.keys();
		while (it.hasNext()) {
			String key = it.next();
			Object object;
			try {
				object = jo.get(key);
				map.put(key, object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
}
