/*
 * Conditions for fetching one page of a user's account history, chosen by account and transaction
 * type. Callers set the fields, including the token, and send toString() as the request parameter.
 */
package com.jallero.trade;

import com.jallero.util.JsonUtil;

import org.json.JSONException;

/**
 * 用户账户明细(余额/积分)的查询条件
 * toString() is the JSON "param" of the request (every field through its getter).
 */
public class UserDetail {
	private int userId;
	private String userName;
	private String token;
	/**
	 * Both account and transType are free Strings; nothing here limits them to known values.
	 */
	private String account;
	private String transType;
	private int pageIndex;
	private int pageSize;
	/**
	 * There is a sort direction but no sort field, so the server chooses what the order applies
	 * to.
	 */
	private String sortOrder;

	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getAccount() { return account; }
	public void setAccount(String account) { this.account = account; }
	public String getTransType() { return transType; }
	public void setTransType(String transType) { this.transType = transType; }
	public int getPageIndex() { return pageIndex; }
	public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }
	public int getPageSize() { return pageSize; }
	public void setPageSize(int pageSize) { this.pageSize = pageSize; }
	public String getSortOrder() { return sortOrder; }
	public void setSortOrder(String sortOrder) { this.sortOrder = sortOrder; }

	@Override
	public String toString() {
		try {
			return JsonUtil.BeanToJSON(this);
		} catch (JSONException e) {
			// A conversion failure sends "{}", which carries no account and no token.
			return "{}";
		}
	}
}
