/*
 * Conditions for fetching one page of products, filtered by category and by points interval,
 * together with the user's id, name and token. Nothing checks the values before they are
 * serialised: an int field left unset goes out as 0, and a String field left unset goes out as
 * whatever BeanToJSON makes of null.
 */
package com.jallero.trade;

import com.jallero.util.JsonUtil;

import org.json.JSONException;

/**
 * 商品列表(积分商城、筛选)的查询条件
 * toString() is the JSON "param" of the request (every field through its getter).
 */
public class ProductList {
	/**
	 * The caller copies the user's id, name and token in; this class never reads the login state
	 * on its own.
	 */
	private int userId;
	private String userName;
	private String token;
	/**
	 * categoryId is a String while pointIntervalId is an int, so the two filters are set in
	 * different forms.
	 */
	private String categoryId;
	private int pointIntervalId;
	private int pageIndex;
	private int pageSize;
	private String sortBy;
	private String sortOrder;

	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getCategoryId() { return categoryId; }
	public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
	public int getPointIntervalId() { return pointIntervalId; }
	public void setPointIntervalId(int pointIntervalId) { this.pointIntervalId = pointIntervalId; }
	public int getPageIndex() { return pageIndex; }
	public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }
	public int getPageSize() { return pageSize; }
	public void setPageSize(int pageSize) { this.pageSize = pageSize; }
	public String getSortBy() { return sortBy; }
	public void setSortBy(String sortBy) { this.sortBy = sortBy; }
	public String getSortOrder() { return sortOrder; }
	public void setSortOrder(String sortOrder) { this.sortOrder = sortOrder; }

	@Override
	public String toString() {
		try {
			return JsonUtil.BeanToJSON(this);
		} catch (JSONException e) {
			// A conversion failure sends "{}", which drops the user's id, name and token as well
			// as every filter.
			return "{}";
		}
	}
}
