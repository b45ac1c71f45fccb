/*
 * Fetches the category page for category id "0" and shows its subcategories as an animated list.
 * When one is tapped, the fragment passes its id and text to the host activity. The host must
 * implement OnHeadlineSelectedListener, checked in onAttach, and must be a ShopHelpActivity, cast
 * in onCreate. onCreateView builds the request and returns at once; the response handler fills
 * productsResourceContext and binds the list. The click listener reads that field, so taps match
 * against the last successful response. onResume and onPause bracket the page for Umeng analytics.
 */
package com.jallero.shop.fragment;

import android.app.Activity;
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

import com.jallero.core.ServiceRequest;
import com.jallero.pages.Resource;
import com.jallero.shop.R;
import com.jallero.shop.activitys.ShopHelpActivity;
import com.jallero.shop.activitys.util.AnimationAdapter;
import com.jallero.shop.activitys.util.SwingLeftInAnimationAdapter;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页--分类界面
 * 
 */
public class ShopHelpClassifiedFragment extends Fragment {

	private HttpUtils httpUtils;
	private ListView classifiedList;
	private LinearLayout progress;
	/**
	 * Replaced on each successful response and read by the row click listener.
	 */
	private List<Resource> productsResourceContext;
	// 回调Activity的接口
	private OnHeadlineSelectedListener mCallback;
	/**
	 * Set in onCreate and used as the Context for HttpUtils and the adapter; a host that is not a
	 * ShopHelpActivity fails here with ClassCastException.
	 */
	private ShopHelpActivity activity;

	// 使用容器Activity需自定义
	public interface OnHeadlineSelectedListener {
		/**
		 * The map carries the keys "catId" and "context".
		 */
		public void onArticleSelected(Map map);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Casting here makes a host without the interface fail at attach time, with a message
			// naming the activity, instead of at the first tap.
			mCallback = (OnHeadlineSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ShopHelpActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shop_home_classified, null);

		progress = (LinearLayout) view.findViewById(R.id.bar_classified);
		classifiedList = (ListView) view.findViewById(R.id.classified_listView);

		ServiceRequest request = new ServiceRequest();
		String categoryId = "0";
		request.setScope("categorypage");
		request.setNewWay(true);
		// Builds the JSON text by concatenation, e.g. {"categoryId":"0"}.
		request.putParams("param", "{\"categoryId\":\"" + categoryId + "\"}");

		httpUtils = new HttpUtils(activity);
		// Mode, params and URL are all set on httpUtils before get, which sends the request with
		// that configuration.
		httpUtils.setNewWay(request.isNewWay());

		httpUtils.setHttpRequestParams(request);
		httpUtils.setHttpRequestURL(request.getScope());
		httpUtils.get(new MyJsonHttpResponseHandler());
		return view;
	}

	private class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
			super.onSuccess(statusCode, headers, json);
			// Prints the raw response to standard output.
			System.out.println("===========分类页=========" + json);

			// Without "data" or "subCategories", nothing is bound and the progress view keeps its
			// current visibility.
			boolean hasdata = json.has("data");
			try {
				if (hasdata) {
					JSONObject data = json.getJSONObject("data");
					if (data!=null) {
						boolean hasData = data.has("subCategories");
						if (hasData) {
							JSONArray array = data.getJSONArray("subCategories");
							// 栏目列表
							productsResourceContext = new ArrayList<Resource>();
							int length = array.length();
							// An empty array leaves an empty list, which is still bound, so an
							// empty ListView appears.
							if (length != 0) {
								for (int i = 0; i < length; i++) {
									Resource rss = new Resource();
									JSONObject item = array.getJSONObject(i);
									com.jallero.pages.T t = new com.jallero.pages.T();
									t.setT(item.getString("catName"));
									t.setL(item.getString("catId"));
									// getString and getBoolean throw JSONException when a key is
									// missing. The catch below then skips binding, though earlier
									// items stay in the field.
									t.setBL(item.getBoolean("listProduct"));
									rss.setProperty(t);
									productsResourceContext.add(rss);
								}
							}

							// The list was just assigned, so the bar is hidden whenever
							// subCategories is present.
							if (productsResourceContext != null) {
								progress.setVisibility(View.GONE);
							}

							// Each row map holds one key, "ItemText", which SimpleAdapter writes
							// into the classified_list_item view.
							ArrayList<HashMap<String, Object>> classified_listItem = new ArrayList<HashMap<String, Object>>();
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
							// Wraps the plain adapter so rows swing in. The wrapper is given the
							// ListView before it is installed as the adapter.
							AnimationAdapter animAdapter = new SwingLeftInAnimationAdapter(
									listAdapter);
							animAdapter.setAbsListView(classifiedList);
							classifiedList.setAdapter(animAdapter);

							classifiedList
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> arg0, View arg1,
												int position, long id) {
											Intent intent = new Intent();

											// The cast relies on the adapter chain returning the
											// row map built above.
											HashMap<String, Object> item =(HashMap<String, Object>) arg0.getItemAtPosition(position);
											// Rows are matched by display text. Every entry with
											// equal text fires the callback, so a duplicated name
											// notifies the host more than once.
											for (Resource res : productsResourceContext) {

											
											if (res.getText().toString().equals(item.get("ItemText").toString())) {
												Map<String, Object> map = new HashMap<String, Object>();
												map.put("catId", res.getLink());
												map.put("context",
														res.getText());

												mCallback.onArticleSelected(map);
											}
											}
										}
									});
						}
					}

				}
			} catch (JSONException e) {
				
				
				
				// A parse failure is only printed, and the list and bar stay as they were when it
				// threw.
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// On failure the bar is hidden and no list is bound.
			progress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd for Umeng to pair the calls.
		MobclickAgent.onPageStart("ShopHelpClassifiedFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShopHelpClassifiedFragment");
	}

}
