/*
 * Conditions for asking the server for shake search words: the user's id, name and token, a count
 * and a type. Callers set the fields and send toString() as the request parameter.
 */
package com.jallero.trade;

import com.jallero.util.JsonUtil;

import org.json.JSONException;

/**
 * 摇一摇搜索词的查询条件
 * toString() is the JSON "param" of the request (every field through its getter).
 */
public class ShakeSeek {
	private int userId;
	private String userName;
	private String token;
	/**
	 * An int count sent as given; nothing here bounds it, so 0 or a negative value goes to the
	 * server unchanged.
	 */
	private int size;
	private String type;

	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public int getSize() { return size; }
	public void setSize(int size) { this.size = size; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }

	@Override
	public String toString() {
		try {
			return JsonUtil.BeanToJSON(this);
		} catch (JSONException e) {
			// On failure the request carries "{}", so the server receives no count and no type.
			return "{}";
		}
	}
}
