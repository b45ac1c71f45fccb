/*
 * Shows a paged product list for one category. onCreate wires the header, sort and filter buttons
 * and asks for page 1. request() builds the "listpage" query from the current category, sort and
 * filter fields. ListHandler then replaces or extends the shared products list that ProductAdapter
 * draws. The scroll listener asks for pageIndex + 1 near the bottom while loading is false and
 * pages remain, and any sort or filter change restarts at page 1.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.core.ServiceRequest;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.util.ImageLoader;
import com.jallero.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类商品列表：extras catId, shopHelpContent (筛选条件)。排序、筛选（SiftListingActivity 以
 * resultCode 10 返回 content）、滑到底部加载下一页。
 */
public class ClassifiedDetailsProductsListActivity extends Activity {
	private String catId;
	/**
	 * Sent as the "screen" parameter. It starts from the intent extra and is replaced by the
	 * filter screen's result.
	 */
	private String content;// 筛选条件
	/**
	 * sortBy and sortOrder are sent as empty strings until a sort button sets them.
	 */
	private String sortBy = "";
	private String sortOrder = "";
	/**
	 * The last page that loaded successfully. It changes only in onSuccess, so after a failed
	 * request the next scroll retries the same page.
	 */
	private int pageIndex = 1;
	/**
	 * Stays 0 until the first reply arrives, which keeps onScroll from paging before any data
	 * exists.
	 */
	private int pageCount = 0;
	/**
	 * True while a list request is outstanding. onScroll fires many times near the bottom; without
	 * this guard the same next page would be requested, and appended, more than once.
	 */
	private boolean loading;
	private List<JSONObject> products = new ArrayList<JSONObject>();
	private ProductAdapter adapter;
	private ImageLoader imageLoader;
	private MyProgressDialog progressDialog;
	private PopupWindow pop_menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_products);
		ShopApplication.getApplicationInstance().addActivity(this);
		catId = getIntent().getStringExtra("catId");
		content = getIntent().getStringExtra("shopHelpContent");
		imageLoader = new ImageLoader(this);
		((TextView) findViewById(R.id.act_title)).setText("商品列表");
		ListOnClickListener listener = new ListOnClickListener();
		int[] ids = { R.id.act_back, R.id.act_more, R.id.products_sort_sale, R.id.products_sort_price,
				R.id.products_sort_new, R.id.products_sift };
		for (int id : ids) {
			findViewById(id).setOnClickListener(listener);
		}
		ListView listView = (ListView) findViewById(R.id.products_list);
		listView.setEmptyView(findViewById(R.id.products_empty));
		adapter = new ProductAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ClassifiedDetailsProductsListActivity.this, Product_detailsActivity.class);
				// Row positions equal indexes into products because the adapter reads that list
				// directly.
				intent.putExtra("productId", products.get(position).optString("productId"));
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 滑到底部加载下一页
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !loading
						&& pageIndex < pageCount) {
					// Example: with 10 rows, firstVisibleItem 6 and 4 rows visible, 6 + 4 >= 10
					// holds, so when pageIndex is 1 and pageCount is 3, page 2 is requested. The
					// totalItemCount > 0 check stops an empty list from matching, since 0 + 0 >= 0
					// would also be true.
					request(pageIndex + 1);
				}
			}
		});
		request(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ClassifiedDetailsProductsListActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ClassifiedDetailsProductsListActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10 carries a new filter. Any other result leaves the filter and the
		// list unchanged.
		if (resultCode == 10) {
			content = data.getStringExtra("content");
			// Restarting at page 1 makes ListHandler clear the old rows before the filtered rows
			// are added.
			request(1);
		}
	}

	/**
	 * Builds the param JSON from the category, the page, a fixed pageSize of 10, the sort fields
	 * and the filter, and sends it as a GET to the listpage scope. The ListHandler it passes
	 * remembers which page was asked for.
	 */
	private void request(int page) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("categoryId", catId);
			params.put("pageIndex", page);
			params.put("pageSize", 10);
			params.put("sortBy", sortBy);
			params.put("sortOrder", sortOrder);
			params.put("screen", content);
			// Credentials are added only when getUserid returns a non-zero id.
			if (LoginPage.getUserid(this) != 0) {
				params.put("userId", LoginPage.getUserid(this));
				params.put("userName", LoginPage.getUsername(this));
				params.put("token", LoginPage.getUserToken(this));
			}
			ServiceRequest request = new ServiceRequest();
			request.setScope("listpage");
			request.putParams("param", JsonUtil.MapToJSON(params));
			HttpUtils httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			// Set just before get(), so scroll events that arrive while the reply is pending do
			// not start another request.
			loading = true;
			httpUtils.get(new ListHandler(page));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the new order and reloads from page 1, so rows from the previous order are replaced
	 * rather than mixed with the new ones.
	 */
	private void sort(String by, String order) {
		sortBy = by;
		sortOrder = order;
		request(1);
	}

	/**
	 * Builds a new popup on every press and keeps the latest in pop_menu so the menu's own clicks
	 * can dismiss it. The background drawable together with setOutsideTouchable lets a touch
	 * outside the popup close it.
	 */
	public void showPopMenu() {
		View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		title_menu.findViewById(R.id.pop_title_home).setOnClickListener(new ListOnClickListener());
		title_menu.findViewById(R.id.pop_title_groupbuy).setOnClickListener(new ListOnClickListener());
		title_menu.findViewById(R.id.pop_other_layout).setVisibility(View.GONE);
		pop_menu.showAsDropDown(findViewById(R.id.act_more));
	}

	/**
	 * One listener class serves the header, sort, filter and popup buttons, dispatching on the
	 * view id.
	 */
	class ListOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.act_back:
				finish();
				break;
			case R.id.act_more:
				showPopMenu();
				break;
			case R.id.pop_title_home:
				pop_menu.dismiss();
				startActivity(new Intent(ClassifiedDetailsProductsListActivity.this, HomeActivity.class)
						.putExtra("home", "home"));
				break;
			case R.id.pop_title_groupbuy:
				pop_menu.dismiss();
				new GroupBuyingDialog(ClassifiedDetailsProductsListActivity.this).ShowGroupBuyingDialog();
				break;
			case R.id.products_sort_sale:
				sort("sale", "DESC");
				break;
			case R.id.products_sort_price:
				// 再点一次切换升降序
				sort("price", "price".equals(sortBy) && "ASC".equals(sortOrder) ? "DESC" : "ASC");
				break;
			case R.id.products_sort_new:
				sort("update", "DESC");
				break;
			case R.id.products_sift:
				Intent intent = new Intent();
				intent.putExtra("catId", catId);
				intent.setClass(ClassifiedDetailsProductsListActivity.this, SiftListingActivity.class);
				// Request code 10 is passed here, but onActivityResult checks only the result
				// code.
				startActivityForResult(intent, 10);
				break;
			}
		}
	}

	// listpage 返回 data{products[]{productId, productName, productImage, salePrice, martketPrice}, pageCount}
	class ListHandler extends JsonHttpResponseHandler {
		/**
		 * The page this request asked for. onSuccess uses it both to decide between replacing and
		 * appending and to set pageIndex.
		 */
		private int page;

		ListHandler(int page) {
			this.page = page;
		}

		@Override
		public void onStart() {
			super.onStart();
			// A dialog is created for every request, including next-page loads.
			progressDialog = new MyProgressDialog(ClassifiedDetailsProductsListActivity.this);
			progressDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			progressDialog.dismiss();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					JSONArray list = data.getJSONArray("products");
					// Page 1 replaces the rows so that sort and filter changes drop the old list;
					// later pages are appended.
					if (page == 1) {
						products.clear();
					}
					for (int i = 0; i < list.length(); i++) {
						products.add(list.getJSONObject(i));
					}
					pageIndex = page;
					// optInt gives 0 when pageCount is missing, which stops further paging.
					pageCount = data.optInt("pageCount");
					adapter.notifyDataSetChanged();
				} else {
					// On a non-200 code, only the server message is shown; the rows and page
					// counters stay as they were.
					Toast.makeText(ClassifiedDetailsProductsListActivity.this, response.getString("message"),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Cleared only once the page is in: onFinish comes before the parsed reply.
			loading = false;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Clearing the flag lets the next scroll retry the same page, because pageIndex was
			// not advanced.
			loading = false;
			Toast.makeText(ClassifiedDetailsProductsListActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads straight from products, so calling notifyDataSetChanged after each change is enough to
	 * redraw the list.
	 */
	class ProductAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public Object getItem(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused. Every field is set below on each call, so a reused row
			// never keeps the previous product's text.
			if (convertView == null) {
				convertView = LayoutInflater.from(ClassifiedDetailsProductsListActivity.this)
						.inflate(R.layout.act_product_item, parent, false);
			}
			JSONObject product = products.get(position);
			((TextView) convertView.findViewById(R.id.product_item_name)).setText(product.optString("productName"));
			((TextView) convertView.findViewById(R.id.product_item_price)).setText("¥" + product.optString("salePrice"));
			TextView market = (TextView) convertView.findViewById(R.id.product_item_market);
			// The reply key is spelled "martketPrice", and the lookup has to use that exact
			// spelling.
			market.setText("市场价：¥" + product.optString("martketPrice"));
			// The strike-through flag is OR-ed in and never removed, which suits these rows
			// because every row shows a struck market price.
			market.setPaintFlags(market.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			imageLoader.DisplayImage(product.optString("productImage"),
					(ImageView) convertView.findViewById(R.id.product_item_img));
			return convertView;
		}
	}
}
