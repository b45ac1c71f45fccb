/*
 * Request conditions for a page of group-purchase items: user identity and token, the group ID,
 * and the page index and size, serialised to JSON by toString.
 */
package com.jallero.trade;

import com.jallero.util.JsonUtil;

import org.json.JSONException;

/**
 * 团购列表的查询条件
 * toString() is the JSON "param" of the request (every field through its getter).
 */
public class GroupPurchase {
	private int userId;
	private String userName;
	private String token;
	private int grouponId;
	private int pageIndex;
	private int pageSize;

	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public int getGrouponId() { return grouponId; }
	public void setGrouponId(int grouponId) { this.grouponId = grouponId; }
	public int getPageIndex() { return pageIndex; }
	public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }
	public int getPageSize() { return pageSize; }
	public void setPageSize(int pageSize) { this.pageSize = pageSize; }

	@Override
	public String toString() {
		try {
			return JsonUtil.BeanToJSON(this);
		} catch (JSONException e) {
			// On a serialisation failure the caller still gets valid JSON, an empty object, so the
			// request goes out with no conditions rather than throwing.
			return "{}";
		}
	}
}
