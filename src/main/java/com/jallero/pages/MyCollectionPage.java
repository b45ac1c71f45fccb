/*
 * Requests the user's favorites using the userId, userName and token saved through LoginPage. The
 * favorites array becomes Resources whose T holds the image URL, sale price in F, market price in
 * K, name in T and productId in L.
 */
package com.jallero.pages;

import android.content.Context;

import com.jallero.core.ServiceRequest;
import com.jallero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionPage extends Page implements Page.BindResource<String> {

	public MyCollectionPage() {
		super();
	}

	public MyCollectionPage(Context context) {
		// If MapToJSON throws, setRequestInstance is skipped and requestInstance stays null;
		// writeToParcel would then substitute an empty ServiceRequest.
		try {
			this.setPageID(Page.COLLECTION_PAGE);
			ServiceRequest request = new ServiceRequest();
			request.setScope("getUserFavorite");
			request.setCachable(false);
			request.putParams("ver", "1.1");
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("userId", LoginPage.getUserid(context));
			// With no saved login, userName and token are sent as empty strings.
			param.put("userName", LoginPage.getUsername(context));
			param.put("token", LoginPage.getUserToken(context));
			request.putParams("param", JsonUtil.MapToJSON(param));
			this.setRequestInstance(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void bindPageResource(String json) {
		JSONObject jo;
		try {
			// A null body binds nothing and leaves resource as it was.
			if (json != null) {
				jo = new JSONObject(json).getJSONObject(RESOURCE_KEY);
				if (jo != null) {
					if (jo.has("favorites")) {
						JSONArray yourfavoriteslist_Array = jo
								.getJSONArray("favorites");
						List<Resource> favoriteslistArray_list = new ArrayList<Resource>();
						Resource favoritesRes;
						T t_favoriteslist;
						for (int i = 0, len = yourfavoriteslist_Array.length(); i < len; i++) {
							favoritesRes = new Resource();
							JSONObject prod = yourfavoriteslist_Array
									.getJSONObject(i);
							t_favoriteslist = new T();
							t_favoriteslist.setURL(prod.getString("productImg"));
							// Prices narrow from double to float, so 19.99 becomes the nearest
							// float value.
							t_favoriteslist.setF((float) prod
									.getDouble("salePrice"));
							t_favoriteslist.setK((float) prod
									.getDouble("marketPrice"));
							t_favoriteslist
									.setT(prod.getString("productName"));
							// productId is read with getString, so a numeric id arrives as its
							// text.
							t_favoriteslist.setL(prod.getString("productId"));
							favoritesRes.setProperty(t_favoriteslist);
							favoriteslistArray_list.add(favoritesRes);
						}
						this.resource.put("favorites", favoriteslistArray_list);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
