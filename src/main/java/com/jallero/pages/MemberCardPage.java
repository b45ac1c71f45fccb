/*
 * Requests the member card list, naming the caller by a session id built from device info and the
 * stored user id. The response's cardList array becomes Resources holding cardMessage and
 * cardTitle maps, stored under cardList.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.core.ServiceRequest;
import com.jallero.extern.SessionUtil;
import com.jallero.util.DeviceInfo;
import com.jallero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberCardPage extends Page implements Page.BindResource<String>{
	
	public MemberCardPage() {
		super();
	}
	
	public MemberCardPage(Context context) {
		setPageID(Page.MEMBERCARD_PAGE);
		ServiceRequest request = new ServiceRequest();
		try {
			request.setScope("memberCard");
			request.setCachable(false);
			request.setNewWay(true);
			request.putParams("api", "YOUR_API_KEY");
			request.putParams("ver", "1.1");
			String deviceinfo = new DeviceInfo(context).getBaseStr();
			int userid = LoginPage.getUserid(context);
			// Same derivation as LoginPage.getSessionId, but the base string comes from DeviceInfo
			// rather than Session.
			String req = SessionUtil.getSessionid(deviceinfo, userid);
			request.putParams("req", req);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", 0);
			map.put("userName", "userName");
			map.put("token", "token");
			request.putParams("param", JsonUtil.MapToJSON(map));
		} catch (JSONException e) {
			// On failure the request is still installed below, with only the params put before the
			// exception.
			e.printStackTrace();
		}
		this.setRequestInstance(request);
	}

	@Override
	public void bindPageResource(String json) {
		try {
			JSONObject jo = new JSONObject(json).getJSONObject(RESOURCE_KEY);
			List<Resource> resourceList = new ArrayList<Resource>();
			// The list is put only after the loop, so an entry missing cardMessage or cardTitle
			// throws and leaves no cardList at all; a response without cardList leaves resource
			// untouched.
			if (jo.has("cardList")) {
				JSONArray ja = jo.getJSONArray("cardList");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject j = ja.getJSONObject(i);
					Resource r = new Resource();
					T t = new T();
					Map<String, Object> m = new HashMap<String, Object>();
					m.put("cardMessage", j.getString("cardMessage"));
					m.put("cardTitle", j.getString("cardTitle"));
					t.setM(m);
					r.setProperty(t);
					resourceList.add(r);
				}
				this.resource.put("cardList", resourceList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
