/*
 * Conditions for fetching one page of a topic's products, with a screen value and sorting. Callers
 * fill the fields and send toString() as the request parameter.
 */
package com.jallero.trade;

import com.jallero.util.JsonUtil;

import org.json.JSONException;

/**
 * 专题商品列表的查询条件
 * toString() is the JSON "param" of the request (every field through its getter).
 */
public class Topic_tool {
	private int topicId;
	/**
	 * Kept as a String and sent unchanged; nothing here parses or checks it.
	 */
	private String screen;
	private int pageIndex;
	private int pageSize;
	private String sortBy;
	private String sortOrder;

	public int getTopicId() { return topicId; }
	public void setTopicId(int topicId) { this.topicId = topicId; }
	public String getScreen() { return screen; }
	public void setScreen(String screen) { this.screen = screen; }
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
			// If the conversion fails, the topic id is lost along with every other condition and
			// "{}" is sent.
			return "{}";
		}
	}
}
