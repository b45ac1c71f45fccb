/*
 * One object carries a user's account and device details for login, registration and login checks.
 * Each caller fills only the fields its own request needs, and the rest go out at their defaults:
 * 0 for userId and expire, false for isMd5, and null for the strings. The password is included in
 * the JSON like any other field.
 */
package com.jallero.trade;

import com.jallero.util.JsonUtil;

import org.json.JSONException;

/**
 * 登录、注册与登录校验的用户信息
 * toString() is the JSON "param" of the request (every field through its getter).
 */
public class User {
	private int userId;
	private String userName;
	private String password;
	private String token;
	private String nickname;
	/**
	 * An int sent as given; nothing here gives its unit or range.
	 */
	private int expire;
	private String email;
	/**
	 * Device details such as imei, phoneModel and netType are plain Strings set by the caller;
	 * nothing here reads them from the device.
	 */
	private String imei;
	private String phoneModel;
	private String mode;
	private String currentPosition;
	private String netType;
	private boolean isMd5;

	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public int getExpire() { return expire; }
	public void setExpire(int expire) { this.expire = expire; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getImei() { return imei; }
	public void setImei(String imei) { this.imei = imei; }
	public String getPhoneModel() { return phoneModel; }
	public void setPhoneModel(String phoneModel) { this.phoneModel = phoneModel; }
	public String getMode() { return mode; }
	public void setMode(String mode) { this.mode = mode; }
	public String getCurrentPosition() { return currentPosition; }
	public void setCurrentPosition(String currentPosition) { this.currentPosition = currentPosition; }
	public String getNetType() { return netType; }
	public void setNetType(String netType) { this.netType = netType; }
	/**
	 * The fields are read through their getters, so renaming this getter can change or drop the
	 * key that toString() writes.
	 */
	public boolean getIsMd5() { return isMd5; }
	public void setIsMd5(boolean isMd5) { this.isMd5 = isMd5; }

	@Override
	public String toString() {
		try {
			return JsonUtil.BeanToJSON(this);
		} catch (JSONException e) {
			// On failure the request carries no credentials at all, only "{}".
			return "{}";
		}
	}
}
