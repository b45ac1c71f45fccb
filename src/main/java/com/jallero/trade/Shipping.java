/*
 * Fetches the shipping methods for a delivery region by a blocking POST through
 * HttpRequestIntentService. The "param" value is built from the user's id, name and token read
 * from LoginPage, plus the three region ids, and serialised to JSON. The reply's "data" array is
 * turned into maps with shortened keys. An empty array gives an empty list, while any failure
 * along the way gives null, so callers must tell these two cases apart.
 */
package com.jallero.trade;

import android.content.Context;

import com.jallero.core.ServiceRequest;
import com.jallero.pages.LoginPage;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配送方式: the shipping methods the server offers for a delivery region (scope "shipping").
 */
public class Shipping {
	/**
	 * Synchronous. Each map holds id, name, fee (Double), online (Integer: 0 cash on delivery,
	 * 1 online) and freeShippingLimit (Double). Null when the request or the reply fails.
	 */
	public static List<Map<String, Object>> getShippingList(Context context, int provinceId, int cityId, int districtId) {
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			// The login values are read from LoginPage at call time, so a call made before login
			// sends whatever LoginPage returns then.
			param.put("userId", LoginPage.getUserid(context));
			param.put("userName", LoginPage.getUsername(context));
			param.put("token", LoginPage.getUserToken(context));
			param.put("provinceId", provinceId);
			param.put("cityId", cityId);
			param.put("districtId", districtId);
			ServiceRequest request = new ServiceRequest();
			request.setScope("shipping");
			request.putParams("api", "YOUR_API_KEY");
			request.putParams("ver", "1.1");
			request.putParams("param", JsonUtil.MapToJSON(param));
			// A reply without a "data" array throws JSONException here, and the method returns
			// null rather than an empty list.
			JSONArray ja = new JSONObject(HttpRequestIntentService.post(request)).getJSONArray("data");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				Map<String, Object> map = new HashMap<String, Object>();
				// Every key is read with a get method, so one entry that lacks any field makes the
				// whole call return null, not just skip that entry.
				map.put("id", jo.getInt("shippingId"));
				map.put("name", jo.getString("shippingName"));
				map.put("fee", jo.getDouble("shippingFee"));
				map.put("online", jo.getInt("online"));
				map.put("freeShippingLimit", jo.getDouble("freeShippingLimit"));
				list.add(map);
			}
			return list;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
}
