/*
 * Builds the points-mall list request from the ProductList's toString and, on reply, turns
 * products, counts, point ranges and subcategories into sections of their own.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.trade.ProductList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分商城商品列表. Sections: "products" (product items, points needed as O), "count" (records as
 * text), "pageCount" (page count as link), "pointInterval" (range name as text, id as O) and
 * "subCats" (category name as text, id as link).
 */
public class IntegralMallListPage extends JsonPage {

	public IntegralMallListPage() {
	}

	public IntegralMallListPage(Context ctx, ProductList productList) {
		setPageID(Page.LIST_PAGE);
		request("points.pointsMall.list", productList);
	}

	@Override
	protected void bind(JSONObject data) throws JSONException {
		if (data.has("products")) {
			JSONArray ja = data.getJSONArray("products");
			// A fresh empty list is stored first, so the products section exists even when the
			// array is empty.
			resource.put("products", new ArrayList<Resource>());
			for (int i = 0; i < ja.length(); i++) {
				T t = product(ja.getJSONObject(i));
				// The element is read a second time here, and needPoints must be an int or getInt
				// throws and stops bind.
				t.setO(ja.getJSONObject(i).getInt("needPoints"));
				putResource("products", res(t));
			}
		}
		if (data.has("records")) {
			T count = new T();
			count.setT(data.getString("records"));
			putResource("count", res(count));
			T pages = new T();
			// pageCount is read only when records is present, and it must be there too. If it is
			// missing, getString throws, bindPageResource catches it, and pointInterval and
			// subCats are never bound.
			pages.setL(data.getString("pageCount"));
			putResource("pageCount", res(pages));
		}
		if (data.has("pointInterval")) {
			JSONArray ja = data.getJSONArray("pointInterval");
			for (int i = 0; i < ja.length(); i++) {
				T t = new T();
				t.setT(ja.getJSONObject(i).getString("intervalName"));
				t.setO(ja.getJSONObject(i).getInt("intervalId"));
				putResource("pointInterval", res(t));
			}
		}
		if (data.has("subCats")) {
			JSONArray ja = data.getJSONArray("subCats");
			for (int i = 0; i < ja.length(); i++) {
				T t = new T();
				t.setT(ja.getJSONObject(i).getString("catName"));
				t.setL(ja.getJSONObject(i).getString("catId"));
				putResource("subCats", res(t));
			}
		}
	}
}
