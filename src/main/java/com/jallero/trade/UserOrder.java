/*
 * Conditions for fetching one page of a user's orders, filtered by order status and search text
 * and sorted as asked. Callers fill the fields and send toString() as the request parameter.
 */
package com.jallero.trade;

import com.jallero.util.JsonUtil;

import org.json.JSONException;

/**
 * 用户订单列表的查询条件
 * toString() is the JSON "param" of the request (every field through its getter).
 */
public class UserOrder {
	/**
	 * A String, like the one in UserDelivery, while ProductList, ProductSearch, ShakeSeek, User
	 * and UserDetail hold userId as an int.
	 */
	private String userId;
	private String userName;
	private String token;
	/**
	 * A String sent as set; nothing here maps or checks status values.
	 */
	private String orderStatus;
	private int pageIndex;
	private int pageSize;
	private String search;
	private String sortBy;
	private String sortOrder;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getOrderStatus() { return orderStatus; }
	public void setOrderStatus(String orderStatus) { this.orderStatus = orderStatus; }
	public int getPageIndex() { return pageIndex; }
	public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }
	public int getPageSize() { return pageSize; }
	public void setPageSize(int pageSize) { this.pageSize = pageSize; }
	public String getSearch() { return search; }
	public void setSearch(String search) { this.search = search; }
	public String getSortBy() { return sortBy; }
	public void setSortBy(String sortBy) { this.sortBy = sortBy; }
	public String getSortOrder() { return sortOrder; }
	public void setSortOrder(String sortOrder) { this.sortOrder = sortOrder; }

	@Override
	public String toString() {
		try {
			return JsonUtil.BeanToJSON(this);
		} catch (JSONException e) {
			// If the conversion throws, the status filter is lost along with the rest and "{}" is
			// sent.
			return "{}";
		}
	}
}
