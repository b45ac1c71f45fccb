/*
 * Turns a gateway reply into code, message and page sections. A subclass builds its request with
 * request() in its constructor and then either posts it at once with send() or only builds it, in
 * which case bind runs whenever bindPageResource gets the reply. The static helpers turn JSON into
 * Resources, maps and beans for bind.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.util.JsonUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the pages that read the gateway reply {"code","message","data"}: code and message are
 * kept, data (an empty object when absent) goes to bind. A synchronous page calls send() in its
 * constructor, which posts the request on the calling thread and binds the reply at once.
 */
public abstract class JsonPage extends Page implements Page.BindResource<String> {

	protected int code;
	protected String message;

	protected abstract void bind(JSONObject data) throws JSONException;

	@Override
	public void bindPageResource(String json) {
		// A null reply, which send() passes on after a failed post, leaves code and message as
		// they were, so a fresh page reports code 0.
		if (json == null) {
			return;
		}
		try {
			JSONObject jo = new JSONObject(json);
			// optInt yields 0 when code is missing or not numeric, so a malformed envelope never
			// reads as 200.
			code = jo.optInt("code");
			message = jo.optString("message", null);
			JSONObject data = jo.optJSONObject(RESOURCE_KEY);
			// A missing data object becomes an empty one, so bind never sees null. A JSONException
			// from bind is caught below, and whatever sections it added before the throw are kept.
			bind(data == null ? new JSONObject() : data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Builds an uncached request of scope with "param" = param (a Map becomes its JSON, anything
	 * else its toString) and makes it this page's request.
	 */
	@SuppressWarnings("unchecked")
	protected ServiceRequest request(String scope, Object param) {
		ServiceRequest request = new ServiceRequest();
		request.setScope(scope);
		request.setCachable(false);
		try {
			// A JSONException from MapToJSON is only printed, so the request is still installed,
			// just without param.
			request.putParams("param", param instanceof Map ? JsonUtil.MapToJSON((Map<String, Object>) param) : param.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setRequestInstance(request);
		return request;
	}

	protected void send() {
		String json = null;
		try {
			// Posts on the calling thread. Any Throwable is logged with the scope, and json stays
			// null.
			json = HttpRequestIntentService.post(getRequestInstance());
		} catch (Throwable e) {
			Log.i(getRequestInstance().getScope() + " failed: " + e);
		}
		bindPageResource(json);
	}

	/**
	 * The stored user: userId, userName and token.
	 */
	protected static Map<String, Object> user(Context ctx) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", LoginPage.getUserid(ctx));
		map.put("userName", LoginPage.getUsername(ctx));
		map.put("token", LoginPage.getUserToken(ctx));
		return map;
	}

	protected static Resource res(T t) {
		Resource r = new Resource();
		r.setProperty(t);
		return r;
	}

	protected static Resource res(Map<String, Object> map) {
		T t = new T();
		t.setM(map);
		return res(t);
	}

	/**
	 * A product item: image as URL, sale price F, market price K, name as text, id as link.
	 */
	protected static T product(JSONObject o) throws JSONException {
		T t = new T();
		t.setURL(o.getString("productImg"));
		t.setF((float) o.getDouble("salePrice"));
		t.setK((float) o.getDouble("marketPrice"));
		t.setT(o.getString("productName"));
		t.setL(o.getString("productId"));
		return t;
	}

	/**
	 * The plain values of o (nested objects and arrays left out).
	 */
	protected static Map<String, Object> scalars(JSONObject o) {
		Map<String, Object> map = JsonUtil.JSONObjectToMap(o);
		Iterator<Object> it = map.values().iterator();
		while (it.hasNext()) {
			Object v = it.next();
			if (v instanceof JSONObject || v instanceof JSONArray) {
				it.remove();
			}
		}
		return map;
	}

	/**
	 * Puts one map resource per object of data[key] under section; nothing when key is absent.
	 */
	protected void putMaps(String section, JSONObject data, String key) throws JSONException {
		if (data.has(key)) {
			JSONArray ja = data.getJSONArray(key);
			// The section is reset to an empty list first, so a present but empty array still
			// leaves an empty section.
			resource.put(section, new ArrayList<Resource>());
			for (int i = 0; i < ja.length(); i++) {
				putResource(section, res(JsonUtil.JSONObjectToMap(ja.getJSONObject(i))));
			}
		}
	}

	/**
	 * Sets each bean property from the key of the same name (int, float, double, boolean, String).
	 */
	protected static <B> B fill(B bean, JSONObject o) {
		for (Method m : bean.getClass().getMethods()) {
			String name = m.getName();
			if (!name.startsWith("set") || m.getParameterTypes().length != 1) {
				continue;
			}
			// setDeliveryName maps to the key deliveryName: the fourth character is lowercased and
			// the rest is kept.
			String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
			// isNull is true for missing keys and for JSON null, so those setters are skipped and
			// the bean keeps its own value.
			if (o.isNull(key)) {
				continue;
			}
			Class<?> p = m.getParameterTypes()[0];
			try {
				if (p == int.class) {
					m.invoke(bean, o.getInt(key));
				} else if (p == float.class) {
					m.invoke(bean, (float) o.getDouble(key));
				} else if (p == double.class) {
					m.invoke(bean, o.getDouble(key));
				} else if (p == boolean.class || p == Boolean.class) {
					m.invoke(bean, o.getBoolean(key));
				} else if (p == String.class) {
					m.invoke(bean, o.getString(key));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bean;
	}

	@SuppressWarnings("unchecked")
	protected static <B> B[] fill(Class<B> type, JSONArray ja) throws Exception {
		// type needs a public no-argument constructor for newInstance, and any failure propagates
		// to the caller.
		B[] beans = (B[]) Array.newInstance(type, ja.length());
		for (int i = 0; i < beans.length; i++) {
			beans[i] = fill(type.newInstance(), ja.getJSONObject(i));
		}
		return beans;
	}
}
