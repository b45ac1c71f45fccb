/*
 * Requests one category's children and turns each into a T entry under "context"; no "context"
 * list appears when the reply lacks subCategories.
 */
package com.jallero.pages;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类页: the sub-categories of categoryId under "context", each with the name as text, the id as
 * link and listProduct as boolean.
 */
public class CategoryPage extends JsonPage {

	public CategoryPage() {
	}

	public CategoryPage(Context ctx, String categoryId) {
		setPageID(Page.CATE_PAGE);
		// quote escapes the id and wraps it in quotes, so "12" is sent as {"categoryId":"12"}, a
		// JSON string.
		request("categorypage", "{\"categoryId\":" + JSONObject.quote(categoryId) + "}");
	}

	@Override
	protected void bind(JSONObject data) throws JSONException {
		if (data.has("subCategories")) {
			JSONArray subCats = data.getJSONArray("subCategories");
			resource.put("context", new ArrayList<Resource>());
			for (int i = 0; i < subCats.length(); i++) {
				JSONObject o = subCats.getJSONObject(i);
				T t = new T();
				t.setT(o.getString("catName"));
				t.setL(o.getString("catId"));
				// A child missing catName, catId or listProduct throws a JSONException out of
				// bind.
				t.setBL(o.getBoolean("listProduct"));
				putResource("context", res(t));
			}
		}
	}
}
