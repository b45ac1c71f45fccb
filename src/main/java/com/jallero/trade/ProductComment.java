/*
 * Conditions for fetching one page of a product's comments: the product id, the page position and
 * size, and the sort field and direction. Callers fill the fields through setters and send
 * toString() as the request parameter.
 */
package com.jallero.trade;

import com.jallero.util.JsonUtil;

import org.json.JSONException;

/**
 * 商品评论列表的查询条件
 * toString() is the JSON "param" of the request (every field through its getter).
 */
public class ProductComment {
	private int productId;
	private int pageIndex;
	private int pageSize;
	private String sortBy;
	private String sortOrder;

	public int getProductId() { return productId; }
	public void setProductId(int productId) { this.productId = productId; }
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
			// The JSONException stays inside toString(), so callers never handle it; they receive
			// an empty object instead of the conditions.
			return "{}";
		}
	}
}
