/*
 * A background request for the logged-in user's default delivery address. The constructor reads
 * the user's id, name and token from LoginPage and puts them into the JSON "param" right away, so
 * the request carries the login state of the moment it was built. callBack turns a 200 reply's
 * "data" object into an Order.OrderDelivery and stores it as the request's result.
 */
package com.jallero.trade.backendReq;

import android.content.Context;

import com.jallero.core.BackendReq;
import com.jallero.pages.LoginPage;
import com.jallero.trade.Order;
import com.jallero.util.JsonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>标题: SyncGetDefaultDelivery</p>
 * <p>功能: 后台获取用户的默认配送地址, 结果为 Order.OrderDelivery</p>
 */
public class SyncGetDefaultDelivery extends BackendReq {

	private static final long serialVersionUID = 1L;

	//后台交易类型
	public static final String DEFAULT_ADDRESS = "getDefaultAddress";

	public SyncGetDefaultDelivery(Context ctx) {
		// The same constant serves as the transaction type passed to BackendReq and, on the next
		// line, as the scope.
		super(ctx, DEFAULT_ADDRESS);
		setScope("getDefaultAddress");
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("userId", LoginPage.getUserid(ctx));
		m.put("userName", LoginPage.getUsername(ctx));
		m.put("token", LoginPage.getUserToken(ctx));
		try {
			// If the conversion fails, the request is still built, only without a "param" value.
			putParams("param", JsonUtil.MapToJSON(m));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A 200 reply's "data" becomes the request's result. Without a usable address the status
	 * is 2 and the screens fetch the address themselves.
	 */
	@Override
	protected void callBack(int RespCode, String RespJSON) {
		// For any code other than 200, this method leaves both the result and the status
		// untouched.
		if (RespCode == 200) {
			try {
				JSONObject jo = new JSONObject(RespJSON).getJSONObject("data");
				Order.OrderDelivery delivery = new Order.OrderDelivery();
				delivery.setDeliveryId(jo.getInt("deliveryId"));
				delivery.setConsignee(jo.getString("consignee"));
				delivery.setProvinceId(jo.getInt("provinceId"));
				delivery.setProvinceName(jo.getString("provinceName"));
				delivery.setCityId(jo.getInt("cityId"));
				delivery.setCityName(jo.getString("cityName"));
				// districtId, districtName, zipCode, mobile, tel and email are optional: a missing
				// districtId becomes 0 and a missing string becomes "". The other fields use get
				// methods, and a missing one sets status 2.
				delivery.setDistrictId(jo.optInt("districtId"));
				delivery.setDistrictName(jo.optString("districtName"));
				delivery.setStreet(jo.getString("street"));
				delivery.setZipCode(jo.optString("zipCode"));
				delivery.setMobile(jo.optString("mobile"));
				delivery.setTel(jo.optString("tel"));
				delivery.setEmail(jo.optString("email"));
				// The result is set only after every field has been read, so a half-filled address
				// never becomes the result.
				setReqResult(delivery);
			} catch (JSONException e) {
				status = 2;
			}
		}
	}
}
