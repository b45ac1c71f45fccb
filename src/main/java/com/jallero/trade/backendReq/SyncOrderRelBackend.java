/*
 * Asks the LastOrderRel backend for the latest order details, sending the orderTime saved by the
 * previous successful response. On 200 it saves the new orderTime and flattens the delivery,
 * shipping, payment and invoice objects into a private store under section.field keys, then sets
 * the result to OK. A 304 response is also reported as OK, with the store left as it is. A parse
 * failure sets the result to Failed, while other codes set no result.
 */
package com.jallero.trade.backendReq;

import android.content.Context;
import android.util.Log;

import com.jallero.core.BackendReq;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.util.JsonUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>标题: SyncOrderRelBackend</p>
 * <p>功能: 同步历史订单配送、支付、发送等信息</p>
 */
public class SyncOrderRelBackend extends BackendReq {

	private static final long serialVersionUID = 1L;
	
	public static final String ORDER_SYNC = "LastOrderRel";
	/**
	 * Opened in the constructor and reused by the callback, so both read and write the same
	 * preferences file.
	 */
	private StoreHelper store;
	
	/**
	 * 构造方法
	 * @param ctx 上下文
	 */
	public SyncOrderRelBackend(Context ctx) {
		super(ctx, ORDER_SYNC);
		setScope("getLastOrderInfo");
		store = new StoreHelper(context, ORDER_SYNC, Context.MODE_PRIVATE);
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("userId", LoginPage.getUserid(context));
		m.put("userName", LoginPage.getUsername(context));
		m.put("token", LoginPage.getUserToken(context));
		m.put("orderTime", store.getInteger("orderTime"));
		try {
			// If MapToJSON throws, no param is set and the logging line is skipped too.
			putParams("param", JsonUtil.MapToJSON(m));
			// 日志中不输出令牌
			HashMap<String, Object> logged = new HashMap<String, Object>(m);
			logged.remove("token");
			Log.e(ORDER_SYNC, "parsm " + logged);
		} catch (JSONException e) {
			Log.e(ORDER_SYNC, e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * 回调方法
	 * @param RespCode 响应代码
	 * @param RespJSON 响应内容
	 */
	@Override
	protected void callBack(int RespCode, String RespJSON) {
		/*
	     * 回调函数
	     */
		if(RespCode == 200) {
			try {
				JSONObject data = new JSONObject(RespJSON);
				JSONObject jo = data.getJSONObject("data");
				// orderTime is saved before the sections are read. If a section is missing, the
				// new orderTime is kept even though the result becomes Failed.
				store.setInteger("orderTime", jo.getInt("orderTime"));
				// All four sections are required; getJSONObject throws on any missing one.
				String keys[] = new String[]{"delivery","shipping","payment","invoice"};
				for(String key : keys) {
					JSONObject j = jo.getJSONObject(key);					
					@SuppressWarnings("unchecked")
					Iterator<String> i = j.keys();
					while(i.hasNext()) {
						String k = i.next().toString();
						// A field method inside payment is stored under the key payment.method.
						String kk = key + "." + k;
						Object value = j.get(k);
						// Only String, Integer and decimal values are stored. Values of any other
						// type are skipped without notice.
						if(value instanceof String) {
							store.setString(kk, (String)value); 
						} else if(value instanceof Integer) {
							store.setInteger(kk, (Integer)value);
						} else if(value instanceof Float || value instanceof Double) {
							// Doubles are narrowed to float before storing, so some precision can
							// be lost.
							store.setFloat(kk, ((Number)value).floatValue());
						}
					}
				}
				setReqResult("OK");
			} catch (JSONException e) {
				System.err.println("json== " + RespJSON + RespCode);				 
				setReqResult("Failed");
			}
		} else if(RespCode == 304) {
			// Not modified: the stored values are kept as they are and the request still counts as
			// successful.
			setReqResult("OK");
		}
	}
}
