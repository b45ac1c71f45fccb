/*
 * Builds a login or register request from a User, then parses the response's data object into a
 * new User, a status code and a message. The static getters read saved user fields back through
 * StoreHelper. The instance setters store fields of the parsed user, so bindPageResource must have
 * run before any of them is called. getSessionId joins the device string with the stored user id.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.extern.SessionUtil;
import com.jallero.trade.Session;
import com.jallero.trade.User;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPage extends Page implements Page.BindResource<String>{

	private User user;
	private String message;

	/**
	 * Starts at 0 and becomes 200 only when a bound response carries userId, userName and token;
	 * nothing sets it back to 0.
	 */
	private int code = 0;

	public LoginPage() {}

	public LoginPage(Context ctx,User user) throws JSONException {
		ServiceRequest accessRequest = new ServiceRequest();
		accessRequest.putParams("api", "YOUR_API_KEY");
		accessRequest.putParams("ver", "1.1");
		// A mode other than login or register leaves scope and cachable unset on the request.
		if(user.getMode().equals("login") ){
			accessRequest.setScope("login");
			accessRequest.setCachable(false);
		}else if(user.getMode().equals("register")){
			accessRequest.setScope("register");
			accessRequest.setCachable(false);
		}
		accessRequest.putParams("param", user.toString());
		this.setRequestInstance(accessRequest);

	}

	@Override
	public void bindPageResource(String json) {
		// A new empty User replaces the old one on every call, so after a failed parse getUserInfo
		// returns a User with no fields set.
		user = new User();
		try {
			// A missing data key throws JSONException, which the empty catch swallows, leaving
			// code as it was.
			JSONObject jo = new JSONObject(json).getJSONObject(RESOURCE_KEY);
			if (jo != null) {
				// All three of userId, userName and token must be present for success; nickname
				// and expire are optional, and message is read either way.
				if (jo.has("userId") && jo.has("userName") && jo.has("token")) {
					user.setUserId(jo.getInt("userId"));
					user.setUserName(jo.getString("userName"));
					user.setToken(jo.getString("token"));
					if (jo.has("nickname")) {
						user.setNickname(jo.getString("nickname"));
					}
					if (jo.has("expire")) {
						user.setExpire(jo.getInt("expire"));
					}
					this.code = 200;
				}
				if (jo.has("message")) {
					message = jo.getString("message");
				}
			}
		} catch (JSONException e) {
		}
	}

	public int getCode() {
		return this.code;
	}

	public static String getUserToken(Context ctx) {
		StoreHelper store = new StoreHelper(ctx);
		String token = store.getString("token");
		// An unset token comes back as an empty string rather than null.
		if (token == null) {
			token = "";
		}
		return token;
	}

	public static int getUserid(Context ctx) {
		StoreHelper store = new StoreHelper(ctx);
		// Unlike the string getters there is no fallback here; the result is whatever StoreHelper
		// returns for a missing key.
		int userId = store.getInteger("userId");
		return userId;
	}

	public void setUsername(Context ctx) {
		StoreHelper store = new StoreHelper(ctx);
		store.setString("userName", user.getUserName());
	}

	public void setToken(Context ctx) {
		StoreHelper store = new StoreHelper(ctx);
		store.setString("token", user.getToken());
	}

	public void setNickname(Context ctx) {
		StoreHelper store = new StoreHelper(ctx);
		store.setString("nickname", user.getNickname());
	}

	public void setUserId(Context ctx) {
		StoreHelper store = new StoreHelper(ctx);
		store.setInteger("userId", user.getUserId());
	}


	public User getUserInfo(){
		return user;
	}

	public static String getUsername(Context ctx) {
		StoreHelper store = new StoreHelper(ctx);
		String userName = store.getString("userName");
		if (userName == null) {
			userName = "";
		}
		return userName;
	}

	public static String getNickname(Context ctx) {
		StoreHelper store = new StoreHelper(ctx);
		String nickname = store.getString("nickname");
		if (nickname == null) {
			nickname = "";
		}
		return nickname;
	}

	public String getMessage() {
		return message;
	}

	public void setExpire(Context ctx) {
		StoreHelper store = new StoreHelper(ctx);
		store.setInteger("expire", user.getExpire());
	}

	public static int getExpire(Context ctx) {
		StoreHelper store = new StoreHelper(ctx);
		int expire = store.getInteger("expire");
		return expire;
	}
	
	public static String getSessionId(Context context) {
		String baseStr = Session.getDeviceStr(context);
		int userId = LoginPage.getUserid(context);
		return SessionUtil.getSessionid(baseStr, userId);
	}
}
