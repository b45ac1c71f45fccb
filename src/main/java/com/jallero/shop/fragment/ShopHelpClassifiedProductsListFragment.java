/*
 * Shows the subcategories of the category whose id arrives in the "catId" argument, and lets the
 * user drill down. Tapping a row whose listProduct flag is false re-runs httpResponse with that
 * row's id, which rebinds the same ListView in place. Any other tap starts SiftListingActivity
 * with the row's id and text. The handler and click listener share productsResourceContext and
 * strCatIdSelf. Because of this, taps after a drill-down resolve against the newest list. A
 * loading bar is shown when each request starts and hidden on failure or when subcategories
 * arrive.
 */
package com.jallero.shop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.pages.Resource;
import com.jallero.shop.R;
import com.jallero.shop.activitys.ShopHelpActivity;
import com.jallero.shop.activitys.SiftListingActivity;
import com.jallero.shop.activitys.util.AnimationAdapter;
import com.jallero.shop.activitys.util.SwingLeftInAnimationAdapter;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类下的商品列表界面
 * 
 */
public class ShopHelpClassifiedProductsListFragment extends Fragment {
	private HttpUtils httpUtils;
	private ListView classifiedProductsListView;
	private List<Resource> productsResourceContext;
	private LinearLayout commLoadingbar;
	/**
	 * Receives the text of the one-element title list built from categoryName.
	 */
	private String strcontext;
	/**
	 * Read from the arguments and used only for the first request; drill-downs pass strCatIdSelf
	 * instead.
	 */
	private String strCatId;
	/**
	 * Set on a tap to the matched row's link; it persists between taps and feeds the drill-down
	 * request.
	 */
	private String strCatIdSelf;
	private ShopHelpActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ShopHelpActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shop_help__classified_products,
				null);
		commLoadingbar = (LinearLayout) view.findViewById(R.id.comm_loading_bar);
		classifiedProductsListView = (ListView) view.findViewById(R.id.classified_products_listView);

		// getArguments must be non-null. If "catId" is absent, no request is sent and the loading
		// bar keeps its layout visibility.
		strCatId = getArguments().getString("catId");

		if (strCatId != null) {
			httpResponse(strCatId);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ShopHelpClassifiedProductsListFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShopHelpClassifiedProductsListFragment");
	}

	/**
	 * Serves both the first load and each drill-down. Every call creates a new HttpUtils and
	 * handler, and each response rebinds the same ListView.
	 */
	private void httpResponse(String strCatId) {
		// Logs the argument id, which stays the original value even during a drill-down.
		Log.d("======fragment传参=======" + getArguments().getString("catId"));
		ServiceRequest request = new ServiceRequest();
		request.setScope("categorypage");
		request.setNewWay(true);
		request.putParams("param", "{\"categoryId\":\"" + strCatId + "\"}");

		httpUtils = new HttpUtils(activity);
		httpUtils.setNewWay(request.isNewWay());

		httpUtils.setHttpRequestParams(request);
		httpUtils.setHttpRequestURL(request.getScope());
		httpUtils.get(new MyJsonHttpResponseHandler());
	}

	private class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			// Shown at the start of every request, including drill-downs.
			commLoadingbar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
			super.onSuccess(statusCode, headers, json);
			boolean hasData = json.has("data");
			try {
				if (hasData) {
					JSONObject data = json.getJSONObject("data");
					if (data!=null) {
						List<Resource> titleResourceContext;
						titleResourceContext = new ArrayList<Resource>();

						Resource rss = new Resource();
						com.jallero.pages.T t = new com.jallero.pages.T();
						// Missing categoryName or categoryId throws JSONException, which skips the
						// subcategory binding.
						t.setT(data.getString("categoryName"));
						t.setL(data.getString("categoryId"));
						rss.setProperty(t);
						titleResourceContext.add(rss);

						// The title list always holds exactly one element here, so the loop just
						// copies its text.
						if (titleResourceContext != null) {
							for (Resource res : titleResourceContext) {
								strcontext = res.getText();
							}
						}

						boolean hasData_two = data.has("subCategories");
						if (hasData_two) {
							JSONArray array = data.getJSONArray("subCategories");
							// Replacing this field on every response is what makes taps after a
							// drill-down match the new rows.
							productsResourceContext = new ArrayList<Resource>();
							int length = array.length();
							if (length != 0) {
								for (int i = 0; i < length; i++) {
									Resource subRss = new Resource();
									JSONObject item = array.getJSONObject(i);
									com.jallero.pages.T subT = new com.jallero.pages.T();
									subT.setT(item.getString("catName"));
									subT.setL(item.getString("catId"));
									subT.setBL(item.getBoolean("listProduct"));
									subRss.setProperty(subT);
									productsResourceContext.add(subRss);
								}
							}

							ArrayList<HashMap<String, Object>> classified_listItem = new ArrayList<HashMap<String, Object>>();
							// The list was just assigned, so the bar is hidden whenever
							// subCategories is present.
							if (productsResourceContext != null) {
								commLoadingbar.setVisibility(View.GONE);
							}
							for (Resource res : productsResourceContext) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("ItemText", res.getText());
								classified_listItem.add(map);
							}

							SimpleAdapter listAdapter = new SimpleAdapter(
									activity, classified_listItem,
									R.layout.classified_list_item,
									new String[] { "ItemText" },
									new int[] { R.id.classified_list_item });
							AnimationAdapter animAdapter = new SwingLeftInAnimationAdapter(
									listAdapter);
							animAdapter.setAbsListView(classifiedProductsListView);
							classifiedProductsListView.setAdapter(animAdapter);
							// 如果有下级分类栏目,则继续请求商品列表,反之,查询该分类栏目下的商品
							classifiedProductsListView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> arg0, View arg1,
												int position, long id) {
											HashMap<String, Object> item = (HashMap<String, Object>) arg0
													.getItemAtPosition(position);
											Intent intent = new Intent();
											// The "productID" extra carries the tapped row's
											// position index, not an id from the response.
											intent.putExtra("productID", position);
											intent.putExtra("shophelp","shophelp");
											// Defaults to true, so a tap matching no row opens
											// SiftListingActivity with only the productID and
											// shophelp extras.
											Boolean booleanBackList = true;
											// Rows are matched by display text; if several match,
											// the last one sets the extras, the flag and
											// strCatIdSelf.
											for (Resource res : productsResourceContext) {
												if (res.getText().toString().equals(item.get("ItemText").toString())) {
													strCatIdSelf = res.getLink();
													intent.putExtra("catId", res.getLink());
													intent.putExtra("context", res.getText());
													booleanBackList = res.getBoolean();
												}
											}
										
											// Example: a row with listProduct false triggers
											// httpResponse with its catId and stays in this
											// fragment. A row with true starts SiftListingActivity
											// carrying catId, context, productID and shophelp.
											if (!booleanBackList && strCatIdSelf != null) {
												httpResponse(strCatIdSelf);
											} else {
												intent.setClass(activity, SiftListingActivity.class);
												startActivity(intent);
											}

										}
									});
						}
					}
				}
			} catch (JSONException e) {
				// A parse failure is only printed; the previous binding stays in place.
				e.printStackTrace();

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// After a failed drill-down the previous level's list stays shown, because only the
			// bar changes.
			commLoadingbar.setVisibility(View.GONE);
		}
	}
}
