/*
 * Sends a ModifyDelivery as the param of a modifyDeliver request and keeps the response message
 * twice: in a field for getMessage and as the L value of a single Resource under modify_delivery.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.trade.ModifyDelivery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyDeliveryPage extends Page implements Page.BindResource<String> {
	private String message = null;

	public ModifyDeliveryPage() {
		super();
	}

	public ModifyDeliveryPage(Context context, ModifyDelivery md) {
		setPageID(Page.MODIFYDELIVERY_PAGE);
		setPageIdentifer("ModifyDeliveryPage");
		ServiceRequest request = new ServiceRequest();
		request.setScope("modifyDeliver");
		request.putParams("param", md.toString());
		Log.i("修改地址请求参数：" + request.getParam());
		this.setRequestInstance(request);
	}

	@Override
	public void bindPageResource(String json) {
		Log.i("修改地址返回json：" + json);
		JSONObject jo;
		try {
			// A missing data key throws and is caught below, where only a stack trace is printed.
			jo = new JSONObject(json).getJSONObject(RESOURCE_KEY);
			// Without a message key neither the field nor the resource is set, so getMessage stays
			// null.
			if (jo.has("message")) {
				T title_t = new T();
				this.message = jo.getString("message");
				title_t.setL(jo.getString("message"));
				Resource titles = new Resource();
				titles.setProperty(title_t);
				List<Resource> resourceList = new ArrayList<Resource>();
				resourceList.add(titles);
				resource.put("modify_delivery", resourceList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getMessage() {
		return this.message;
	}
}
