/*
 * Shows a store's products in a paged grid, sorted by creation time or sales and optionally
 * filtered by a search keyword, and in edit mode lets the user tick products and assign them to
 * one or more of the store's categories. Every fresh load goes through getGoodsRequest, whose
 * handler rebuilds goodslists and a new adapter; scrolling to the end calls getMoreData, whose
 * handler appends the next page. The sort, paging, keyword and selection fields are shared by the
 * click handlers, the text watcher and the response handlers, so each request uses whatever values
 * were set last. Adding to categories takes two requests in order: HandleSortRequest fetches the
 * category list and opens the popup, then the popup's confirm button sends the chosen category and
 * product ids.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.shop.R;
import com.jallero.shop.activitys.layout.FooterView;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.entity.MySortGoodsEntity;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.util.JsonUtil;
import com.jallero.volley.RequestQueue;
import com.jallero.volley.toolbox.BitmapCache;
import com.jallero.volley.toolbox.ImageLoader;
import com.jallero.volley.toolbox.NetworkImageView;
import com.jallero.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewHolder")
public class AddGoodsActivity extends Activity implements View.OnClickListener {
	private TextView headTitle;
	private ImageButton classififedProductsDeatils_back_imgbtn;
	private Button classified_more;
	private TextView add_Goods_tv;
	private View show_dealout_view;
	/**
	 * Created anew by every showDealoutmenu call; dismissed by the popup's own listeners and by
	 * SortToWhereHandle on a 200 or 400 reply.
	 */
	private PopupWindow dealout_pop;
	private SortToOptionAdapter sortOptionAdapter;
	private TextView sort_OK_btn ;

	/**
	 * Replaced by each list, next-page and add-to-category request; the category fetch uses
	 * httputils below instead.
	 */
	private HttpUtils httpUtils;
	private HttpUtils httputils;
	private ImageLoader imageLoader;
	/**
	 * One map per product with keys productImage, time, productName, shareImage, sale, productId
	 * and isCheck ("1" ticked, "0" not). A trailing null entry stands for the footer slot while
	 * more pages remain. A new list is assigned on every fresh load, and the adapter keeps that
	 * same list object, so rows appended later show up in the grid.
	 */
	public ArrayList<Map<String, Object>> goodslists;
	/**
	 * Filled by handleSortHandler. Each entry's checked flag is set by the popup checkboxes and
	 * read when the popup's confirm button is pressed.
	 */
	public ArrayList<MySortGoodsEntity> sortlist;

	/**
	 * Rebuilt by each successful fresh load, so it can be null until the first one arrives; the
	 * null checks before notifyDataSetChanged cover that.
	 */
	public someSortAddGoodsAdapter adapter;

	private GridView gridview_product_list;
	private StoreHelper helper;
	private TextView null_classified_detail;
	private MyProgressDialog myProgressDialog;

	private LinearLayout time_sort_layout, sell_sort_layout;
	private ImageView time_sort;
	/**
	 * Set after the sales sort is tapped. The next time-sort tap then keeps the arrow's current
	 * direction instead of flipping it.
	 */
	private boolean isFirstChange = false;

	/**
	 * True while time sort is active, false while sales sort is active.
	 */
	private boolean timesort = true;
	/**
	 * In edit mode a grid tap toggles the product's isCheck flag instead of opening its detail
	 * page, and the adapter shows the selection box.
	 */
	public boolean isEdit = false;

	public int count;// 商品总数量
	/**
	 * Number of pages, derived by rounding count / rp up; compared with pageIndex to decide
	 * whether a footer and a further page exist.
	 */
	private int pageCount = 0;
	/**
	 * One-based number of the page requested last. It is reset to 1 on every fresh load and
	 * stepped back when a next-page request fails.
	 */
	private int pageIndex = 1;
	/**
	 * Page size sent as rp; overwritten by the rp the server returns when the reply carries a
	 * count.
	 */
	private int currentCount = 10;
	private int counts = 0;
	/**
	 * Last visible grid position, refreshed on each onScroll call.
	 */
	private int lastItem;
	/**
	 * Size of goodslists including the footer placeholder; the scroll listener compares lastItem +
	 * 1 against it to detect the end of the grid.
	 */
	private int listSize;
	/**
	 * Only ever set to false, so the "all loaded" toast appears at most once for each instance of
	 * this activity.
	 */
	private boolean flag = true;
	private boolean flag2 = true;
	private EditText homepager_searchedittext;
	private ImageButton searchBtn;
	private StoreHelper storeHaelper;
	private String sortType = "createTime";
	private String sortOrder = "desc";
	/**
	 * True while a keyword search is active; the sort taps then re-read the search box and send
	 * type 2.
	 */
	private boolean SearchBtnIsClick;
	public String keyword;
	/**
	 * getGoodsRequest does not send this value; the type it sends is chosen by whether the keyword
	 * is empty.
	 */
	private int type = 1;
	public int productId;
	private RequestQueue mQueue = null;

	/**
	 * Number of products currently ticked; the add button only starts the category fetch when it
	 * is above zero.
	 */
	private int CheckCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_goods);
		// The Volley queue and bitmap cache feed the NetworkImageView in each grid cell through
		// imageLoader.
		mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		intiview();
		// First load: page 1, 10 items, newest first by createTime, no keyword.
		getGoodsRequest(sortOrder, sortType, pageIndex, currentCount, type, "");
	}

	private void intiview() {
		headTitle = (TextView) findViewById(R.id.headTitle);
		headTitle.setText("商品列表");

		classififedProductsDeatils_back_imgbtn = (ImageButton) findViewById(R.id.classififedProductsDeatils_back_imgbtn);
		classififedProductsDeatils_back_imgbtn.setOnClickListener(this);
		classified_more = (Button) findViewById(R.id.classified_more);
		classified_more.setOnClickListener(this);
		add_Goods_tv = (TextView) findViewById(R.id.add_Goods_tv);
		add_Goods_tv.setOnClickListener(this);
		show_dealout_view = findViewById(R.id.show_dealout_view);
		helper = new StoreHelper(this);
		null_classified_detail = (TextView) findViewById(R.id.null_classified_detail);
		myProgressDialog = new MyProgressDialog(this);
		// Shown before the first request; someSortAddGoodsRequest.onFinish dismisses it.
		myProgressDialog.show();

		homepager_searchedittext = (EditText) findViewById(R.id.homepager_searchedittext);
		searchBtn = (ImageButton) findViewById(R.id.searchBtn);

		gridview_product_list = (GridView) findViewById(R.id.gridview_product_list);
		// A second StoreHelper used by the list and add-to-category requests; helper above is used
		// by the category fetch.
		storeHaelper = new StoreHelper(this);

		time_sort_layout = (LinearLayout) findViewById(R.id.time_sort_layout);
		sell_sort_layout = (LinearLayout) findViewById(R.id.sell_sort_layout);
		time_sort = (ImageView) findViewById(R.id.time_sort);

		time_sort_layout.setOnClickListener(this);
		sell_sort_layout.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		gridview_product_list.setOnItemClickListener(new MyGridviewItemListener());
		gridview_product_list.setOnScrollListener(new MyListOnScrollListener());
		homepager_searchedittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit that starts at index 0, such as clearing the box or typing its first
				// character, reloads the unfiltered list with the current sort. Edits later in the
				// text only mark the search as active. Example: typing "ab" fires once with start
				// 0 (reload, flag cleared) and then with start 1 (flag set).
				if (start == 0) {
					if (timesort == true) {
						sortType = "createTime";
					} else {
						sortType = "sale";
						sortOrder = "desc";
					}
					// The arrow icon holds the time direction. Comparing its constant state with
					// the up-arrow resource gives asc and with the down arrow gives desc. In sales
					// mode the order was already forced to desc above.
					if (timesort == true	&& time_sort.getDrawable().getConstantState()== getResources().getDrawable(R.drawable.productlist_uparrow).getConstantState()) {
						sortOrder = "asc";
					} else if (timesort == true && time_sort.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.productlist_blowarrow).getConstantState()) {
						sortOrder = "desc";
					}
					SearchBtnIsClick = true;
					keyword = "";
					pageIndex = 1;
					getGoodsRequest(sortOrder, sortType, pageIndex, currentCount, type, keyword);
					// Cleared after the reload, so later sort taps treat the list as unfiltered.
					SearchBtnIsClick = false;
				} else {
					SearchBtnIsClick = true;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		}); // 动态监听搜索框中的内容

		// The keyboard's search action does the same as the search button. Returning false lets
		// the default editor action handling go on.
		homepager_searchedittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchbtn();
				}
				return false;
			}
		});

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Builds a full-screen, focusable popup that lists sortlist, so sortlist must already be
	 * filled, which handleSortHandler does before calling this.
	 */
	private void showDealoutmenu() {
		View dealout_popupwindow = LayoutInflater.from(this).inflate(R.layout.show_dealout_popupwindow, null);
		dealout_pop = new PopupWindow(dealout_popupwindow,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		// A background drawable is set so that outside touches and the back key can dismiss the
		// popup on older platform versions.
		dealout_pop.setBackgroundDrawable(new BitmapDrawable());
		dealout_pop.setOutsideTouchable(true);
		ImageView close_sortPop_img = (ImageView) dealout_popupwindow.findViewById(R.id.close_sortPop_img);
		close_sortPop_img.setOnClickListener(new SortToOnClickListener());

		View popupview = dealout_popupwindow.findViewById(R.id.popupview);
		popupview.setOnClickListener(new SortToOnClickListener());
		 // Partly transparent overlay (alpha 100 of 255); tapping it closes the popup.
		 popupview.getBackground().setAlpha(100);

		sort_OK_btn = (TextView) dealout_popupwindow.findViewById(R.id.sort_OK_btn);
		sort_OK_btn.setOnClickListener(new SortToOnClickListener());

		ListView sort_to_opotion = (ListView) dealout_popupwindow.findViewById(R.id.sort_to_opotion);

		sortOptionAdapter = new SortToOptionAdapter();
		sort_to_opotion.setAdapter(sortOptionAdapter);
		// Anchored to show_dealout_view at the top with no offset.
		dealout_pop.showAtLocation(show_dealout_view, Gravity.TOP, 0, 0);

	}

	@Override
	public void onClick(View v) {
		// Runs before every click so the soft keyboard never stays over the grid.
		HideKeyboard();
		switch (v.getId()) {
		case R.id.classififedProductsDeatils_back_imgbtn:
			finish();
			break;
		case R.id.classified_more:

			// Leaving edit mode hides the add button. Entering it clears every row's isCheck flag
			// and resets CheckCount, so selection always starts empty. The null footer entry is
			// skipped.
			if (isEdit == true) {
				classified_more.setText("编辑");
				isEdit = false;
				add_Goods_tv.setVisibility(View.GONE);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				classified_more.setText("取消");
				isEdit = true;
				add_Goods_tv.setVisibility(View.VISIBLE);
				//每次进编辑页面 将选中状态改为0
				CheckCount = 0;
				for (int i = 0; i < goodslists.size(); i++) {
					Map<String,Object> map =goodslists.get(i);
					if (map != null) {
						map.put("isCheck", "0");
					}
				}
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;

		case R.id.add_Goods_tv:
			// The add button is made unclickable until handleSortHandler.onFinish enables it
			// again, which blocks a second category fetch while one is running.
			if (CheckCount > 0) {
				add_Goods_tv.setClickable(false);
				myProgressDialog.show();
				HandleSortRequest();
			} else {
				Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.searchBtn:
			searchbtn();
			break;
		case R.id.time_sort_layout:
			timesort = true;
			time_sort_layout.setBackgroundResource(R.drawable.sort_checked);
			sell_sort_layout
					.setBackgroundResource(R.drawable.sort_no_checked);
			// When coming from the sales sort, the arrow keeps its direction and the list reloads
			// in that direction; otherwise the branch below flips the arrow. Example: arrow up and
			// time sort already active, so a tap turns it down and loads desc.
			if (isFirstChange == true) {// 第一次单击销量按钮后操作
				// Dismissed here, but someSortAddGoodsRequest.onStart shows it again when the
				// request starts.
				myProgressDialog.dismiss();
				null_classified_detail.setVisibility(View.GONE);
				gridview_product_list.setVisibility(View.VISIBLE);
				if (time_sort.getDrawable().getConstantState() == getResources()
						.getDrawable(R.drawable.productlist_uparrow)
						.getConstantState()) {
					time_sort.setImageResource(R.drawable.productlist_uparrow);
					// With a search active the keyword is re-read from the box and type 2 is sent.
					// Otherwise the keyword field is passed as it stands, and getGoodsRequest adds
					// it only if it is non-empty.
					if (SearchBtnIsClick == true) {
						sortOrder = "asc";
						sortType = "createTime";
						pageIndex = 1;
						currentCount = 10;
						type = 2;
						keyword = homepager_searchedittext.getText().toString();
						getGoodsRequest(sortOrder, sortType, pageIndex,currentCount, type, keyword);
					} else {
						sortOrder = "asc";
						sortType = "createTime";
						pageIndex = 1;
						currentCount = 10;
						type = 1;
						getGoodsRequest(sortOrder, sortType, pageIndex,currentCount, type,keyword);
					}

				} else {
					time_sort
							.setImageResource(R.drawable.productlist_blowarrow);
					if (SearchBtnIsClick == true) {
						sortOrder = "desc";
						sortType = "createTime";
						pageIndex = 1;
						currentCount = 10;
						type = 2;
						keyword = homepager_searchedittext.getText().toString();
						getGoodsRequest(sortOrder, sortType, pageIndex,currentCount, type, keyword);
					} else {
						sortOrder = "desc";
						sortType = "createTime";
						pageIndex = 1;
						currentCount = 10;
						type = 1;
						getGoodsRequest(sortOrder, sortType, pageIndex,currentCount, type,keyword);
					}

				}
				isFirstChange = false;
			} else {// 第一次单击时间按钮后操作
				myProgressDialog.show();
				if (time_sort.getDrawable().getConstantState() == getResources()
						.getDrawable(R.drawable.productlist_uparrow)
						.getConstantState()) {
					time_sort
							.setImageResource(R.drawable.productlist_blowarrow);
					if (SearchBtnIsClick == true) {

						sortOrder = "desc";
						sortType = "createTime";
						pageIndex = 1;
						currentCount = 10;
						type = 2;
						keyword = homepager_searchedittext.getText().toString();
						getGoodsRequest(sortOrder, sortType, pageIndex,
								currentCount, type, keyword);

					} else {
						sortOrder = "desc";
						sortType = "createTime";
						pageIndex = 1;
						currentCount = 10;
						type = 1;
						getGoodsRequest(sortOrder, sortType, pageIndex,
								currentCount, type, keyword);
					}
				} else {
					time_sort.setImageResource(R.drawable.productlist_uparrow);
					if (SearchBtnIsClick == true) {
						sortOrder = "asc";
						sortType = "createTime";
						pageIndex = 1;
						currentCount = 10;
						type = 2;
						keyword = homepager_searchedittext.getText().toString();
						getGoodsRequest(sortOrder, sortType, pageIndex,
								currentCount, type, keyword);
					} else {
						sortOrder = "asc";
						sortType = "createTime";
						pageIndex = 1;
						currentCount = 10;
						type = 1;
						getGoodsRequest(sortOrder, sortType, pageIndex,
								currentCount, type, keyword);
					}
				}
			}
			break;
		// Sales sort is always descending. isFirstChange is set so that the next time-sort tap
		// keeps the arrow's direction.
		case R.id.sell_sort_layout:
			myProgressDialog.show();
			timesort = false;
			time_sort_layout.setBackgroundResource(R.drawable.sort_no_checked);
			sell_sort_layout.setBackgroundResource(R.drawable.sort_checked);
			if (SearchBtnIsClick == true) {
				sortOrder = "desc";
				sortType = "sale";
				pageIndex = 1;
				currentCount = 10;
				type = 2;
				keyword = homepager_searchedittext.getText().toString();
				getGoodsRequest(sortOrder, sortType, pageIndex, currentCount,
						type, keyword);
			} else {
				sortOrder = "desc";
				sortType = "sale";
				pageIndex = 1;
				currentCount = 10;
				type = 1;
				getGoodsRequest(sortOrder, sortType, pageIndex, currentCount,
						type, "");
			}
			isFirstChange = true;
			break;
		default:
			break;
		}

	}

	/**
	 * 搜索方法
	 */
	private void searchbtn() {
		// An empty box only shows a toast and sends nothing. Otherwise the sort is derived from
		// the arrow the same way as in the text watcher, and page 1 is loaded with the keyword and
		// type 2.
		int keyLength = homepager_searchedittext.getText().toString().length();
		if (keyLength > 0) {
			myProgressDialog.show();
			if (timesort == true) {
				sortType = "createTime";
			} else {
				sortType = "sale";
				sortOrder = "desc";
			}
			if (timesort == true
					&& time_sort.getDrawable().getConstantState() == getResources()
							.getDrawable(R.drawable.productlist_uparrow)
							.getConstantState()) {
				sortOrder = "asc";
			} else if (timesort == true
					&& time_sort.getDrawable().getConstantState() == getResources()
							.getDrawable(R.drawable.productlist_blowarrow)
							.getConstantState()) {
				sortOrder = "desc";
			}
			SearchBtnIsClick = true;
			keyword = homepager_searchedittext.getText().toString();
			type = 2;
			pageIndex = 1;
			getGoodsRequest(sortOrder, sortType, pageIndex, currentCount, type,
					keyword);
		} else {
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void HideKeyboard() {
		((InputMethodManager) homepager_searchedittext.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝处理 编辑 分类 请求＝＝＝＝＝＝＝＝＝
	 */
	private void HandleSortRequest() {
		// Asks for the store's categories (scope goods.category.edit, type 3). handleSortHandler
		// opens the popup when categories exist.
		try {
			ServiceRequest handleServicerequest = new ServiceRequest();
			handleServicerequest.setScope("goods.category.edit");
			Map<String, Object> handleServicemap = new HashMap<String, Object>();
			handleServicemap.put("storeId", helper.getInteger("storeId"));
			handleServicemap.put("userId", helper.getInteger("userId"));
			handleServicemap.put("type", 3);

			handleServicerequest.putParams("param",
					JsonUtil.MapToJSON(handleServicemap));
			Log.i("==========处理分类请求参数============"
					+ handleServicerequest.getParam());

			httputils = new HttpUtils(this);
			httputils.setHttpRequestURL(handleServicerequest.getScope());
			httputils.setHttpRequestParams(handleServicerequest);
			httputils.get(new handleSortHandler());
			Log.i("=========处理分类请求原串============="
					+ httputils.getHttpRequestURL());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ========获取某个分类中商品的请求参数的请求============
	 */
	private void getGoodsRequest(String sortOrder, String sortType,int pageIndex, int countLevel, int type, String keyword) {
		// Sends one fresh page. sortBy carries the order (asc or desc) and sortName the field;
		// page and rp set the page. keyword and type 2 are added only for a non-empty keyword,
		// otherwise type 1. catId comes from the launching intent's extra. The reply replaces the
		// whole list.
		try {
			ServiceRequest someSortAddGoodsRequest = new ServiceRequest();
			someSortAddGoodsRequest.setScope("goods.list.searchByAll");
			Map<String, Object> someSortAddGoodsmap = new HashMap<String, Object>();
			someSortAddGoodsmap.put("sortBy", sortOrder);
			someSortAddGoodsmap.put("sortName", sortType);
			someSortAddGoodsmap.put("page", pageIndex);
			someSortAddGoodsmap.put("rp", countLevel);
			if (!TextUtils.isEmpty(keyword)) {
				someSortAddGoodsmap.put("keyword", keyword);
				someSortAddGoodsmap.put("type", 2);
			} else {
				someSortAddGoodsmap.put("type", 1);
			}

			someSortAddGoodsmap.put("userId", storeHaelper.getInteger("userId"));
			someSortAddGoodsmap.put("storeId", storeHaelper.getInteger("storeId"));
			someSortAddGoodsmap.put("catId", getIntent().getStringExtra("catId"));
			someSortAddGoodsRequest.putParams("param",JsonUtil.MapToJSON(someSortAddGoodsmap));
			Log.i("==========为某个分类获取商品请求参数============"+ someSortAddGoodsRequest.getParam());
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL(someSortAddGoodsRequest.getScope());
			httpUtils.setHttpRequestParams(someSortAddGoodsRequest);
			// someSortAddGoodsRequest here is the response handler class defined below, not the
			// local ServiceRequest.
			httpUtils.get(new someSortAddGoodsRequest());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 滚动时加载更多数据
	 */
	private void getMoreData(
			JsonHttpResponseHandler moreJsonHttpResponseHandler) {
		// Same payload as getGoodsRequest, but read from the fields. The scroll listener has
		// already incremented pageIndex, so this asks for the next page, and
		// MoreJsonHttpResponseHandler appends it.
		try {
			ServiceRequest Request = new ServiceRequest();
			Request.setScope("goods.list.searchByAll");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("sortBy", sortOrder);
			map.put("sortName", sortType);
			map.put("page", pageIndex);
			map.put("rp", currentCount);
			if (!TextUtils.isEmpty(keyword)) {
				map.put("keyword", keyword);
				map.put("type", 2);
			} else {
				map.put("type", 1);
			}
			map.put("userId", storeHaelper.getInteger("userId"));
			map.put("storeId", storeHaelper.getInteger("storeId"));
			map.put("catId", getIntent().getStringExtra("catId"));
			Request.putParams("param", JsonUtil.MapToJSON(map));
			Log.i("==========为某个分类获取商品请求参数============"
					+ Request.getParam());
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL(Request.getScope());
			httpUtils.setHttpRequestParams(Request);
			httpUtils.get(new MoreJsonHttpResponseHandler());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ============================获取更多数据============================
	 */
	private class MoreJsonHttpResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();

		}

		@Override
		public void onFinish() {
			super.onFinish();

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("商品数据response=" + response);
			boolean has = response.has("data");
			try {
				if (has == true) {
					JSONObject data = response.getJSONObject("data");
					if (data != null) {
						JSONArray products = data.getJSONArray("list");
						// The old footer placeholder is removed before appending so that new rows
						// follow the real items. remove(Object) with null drops the first null
						// entry, which is the footer because product rows are never null.
						if (adapter.isFooterViewEnable()) {
							goodslists.remove(goodslists.get(goodslists.size() - 1));
						}

						for (int i = 0; i < products.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("productImage",products.getJSONObject(i).getString("productImage"));
							map.put("time", products.getJSONObject(i).getString("time"));
							map.put("productName", products.getJSONObject(i).getString("productName"));
							map.put("shareImage", products.getJSONObject(i).getString("shareImage"));
							map.put("sale", products.getJSONObject(i).getString("sale"));
							map.put("productId", products.getJSONObject(i).getInt("productId"));
							map.put("isCheck", "0");
							goodslists.add(map);
						}
						// The placeholder is added back only if more pages remain. Example:
						// pageCount 3 and pageIndex 2 keep the footer; at pageIndex 3 it goes
						// away.
						if (pageCount > pageIndex) {
							goodslists.add(null);
							adapter.setFootreViewEnable(true);
						} else {
							adapter.setFootreViewEnable(false);
						}
						adapter.notifyDataSetChanged();
						// listSize must match the new size, or the end-of-grid check in the scroll
						// listener would use the old length.
						listSize = goodslists.size();
						flag2 = true;
					}
				} else {
					// A reply without data steps back to the previous page number so the next
					// scroll asks for the same page again.
					pageIndex -= 1;
					flag2 = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("商品数据errorResponse=" + errorResponse);
			pageIndex -= 1;
			flag2 = true;

		}

	}

	/**
	 * 商品列表item监听
	 */
	class MyGridviewItemListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			HideKeyboard();
			// The footer position holds null and is ignored.
			Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
			if (map == null) {
				return;
			}
			// productId is stored as an Integer in the row map, so its string form parses back
			// into an int.
			productId = Integer.parseInt(map.get("productId").toString());

			Log.i("==========productId===========:::" + productId);

			// In edit mode a tap flips isCheck between "1" and "0" and moves CheckCount by one to
			// match. Outside edit mode it opens the product's web page in WebViewResActivity.
			if (isEdit == true) {
				if (map.get("isCheck").toString().equals("1")) {
					map.put("isCheck", "0");
					CheckCount = CheckCount - 1;
				} else {
					map.put("isCheck", "1");
					CheckCount = CheckCount + 1;
				}
				adapter.notifyDataSetChanged();
			} else {
				Intent intent = new Intent(AddGoodsActivity.this,
						WebViewResActivity.class);
				String url = "http://m.shop.example/wap/goods-" + productId
						+ ".html";
				intent.putExtra("URL", url);
				startActivity(intent);
				overridePendingTransition(R.anim.unzoom_in, R.anim.fade_out);
			}
		}
	}

	// 商品列表滚动监听
	class MyListOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			HideKeyboard();
			Log.i("lastItem=======" + lastItem);
			Log.i("listSize=======" + listSize);
			// True when the last position, which is the footer if one is present, is visible as
			// the scroll state changes. Example: 10 rows plus a footer give listSize 11, and last
			// visible position 10 triggers it.
			if (lastItem + 1 == listSize) {
				// flag2 blocks a second page request while one is in flight. The response from
				// MoreJsonHttpResponseHandler sets it back to true; a failure also steps pageIndex back.
				if (flag2) {
					if (pageCount > pageIndex) {
						pageIndex++;
						getMoreData(new MoreJsonHttpResponseHandler());
						flag2 = false;
						if (adapter != null) {
							// Switches the footer to its loading state while the next page is
							// being fetched.
							adapter.setFooterViewStatus(FooterView.LOADING);
						}
					} else {
						if (flag) {
							Toast.makeText(AddGoodsActivity.this,
									"已加载完毕，去看看其它商品吧...", 2000)
									.show();
							flag = false;
						}
					}

				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Only the last visible position is kept; the scroll-state handler reads it.
			lastItem = gridview_product_list.getLastVisiblePosition();
		}
	}

	class SortToOnClickListener implements View.OnClickListener {

		public SortToOnClickListener() {
		}

		@Override
		public void onClick(View v) {
			// The overlay and the close icon only dismiss the popup. The confirm button builds the
			// request from the ticked categories and products.
			switch (v.getId()) {
			case R.id.popupview:
				dealout_pop.dismiss();
				break;
			case R.id.close_sortPop_img:
				dealout_pop.dismiss();

				break;
			case R.id.sort_OK_btn:
				String fenlei1 = "";
				String shangpin1 = "";
				Log.i("sortlist.size()::" + sortlist.size());
				Log.i("goodslists.size()::" + goodslists.size());
				boolean haveCheckedSort = false;
				for (int i = 0; i < sortlist.size(); i++) {
					if (sortlist.get(i).isChecked()) {
						haveCheckedSort = true;
						// Each ticked category id is quoted and followed by a comma; after the
						// loops the trailing comma is cut off and the result wrapped in brackets.
						// Example: ids 4 and 7 give "4","7", and then ["4","7"]. Product ids are
						// collected the same way from rows whose isCheck is "1".
						fenlei1 += new String("\""+ sortlist.get(i).getCategoryId() + "\",");
					}
				}
				for (int i = 0; i < goodslists.size(); i++) {
					Map<String, Object> map = goodslists.get(i);
					if (map != null){
						if (map.get("isCheck").toString().equals("1")) {
							shangpin1 += new String("\"" + goodslists.get(i).get("productId")+ "\",");
						}
					}
				}
				if (haveCheckedSort) {
					// The confirm button stays unclickable until SortToWhereHandle.onFinish
					// enables it again.
					sort_OK_btn.setClickable(false);
					myProgressDialog.show();
					String fenlei2 = fenlei1.substring(0,fenlei1.length() - 1);
					String fenlei3 = new String("[" + fenlei2 + "]");
					String shangpin2 = shangpin1.substring(0,shangpin1.length() - 1);
					String shangpin3 = new String("[" + shangpin2 + "]");
					ServiceRequest shopServicerequest = new ServiceRequest();
					shopServicerequest.setScope("goods.list.editByAll");
					// The param JSON is assembled by hand, with editId 1 and the two quoted-id
					// arrays.
					shopServicerequest.putParams(
									"param",
									"{\"userId\":"
											+ storeHaelper.getInteger("userId")
											+ ",\"storeId\":"
											+ storeHaelper.getInteger("storeId")
											+ ",\"editId\":1,\"categoryArray\":"
											+fenlei3
											+",\"productIdArray\":"
											+shangpin3+"}");
					Log.i("================添加到某分类==请求参数===================："
							+ shopServicerequest.getParam());
					httpUtils = new HttpUtils(AddGoodsActivity.this);
					httpUtils.setHttpRequestParams(shopServicerequest);
					httpUtils.setHttpRequestURL(shopServicerequest.getScope());
					httpUtils.get(new SortToWhereHandle());
				} else {
					Toast.makeText(AddGoodsActivity.this, "您未选择分类！",Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * 分类选择适配器
	 */
	@SuppressLint("ViewHolder")
	class SortToOptionAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public SortToOptionAdapter() {
			inflater = LayoutInflater.from(AddGoodsActivity.this);
		}

		@Override
		public int getCount() {
			return sortlist.size();
		}

		@Override
		public Object getItem(int position) {
			return sortlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each call inflates a new row without reusing convertView; the class-level SuppressLint
		 * covers the lint warning about that. The checkbox listener writes the state back into the
		 * entity, so ticks survive scrolling and are what the confirm button reads.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			convertView = inflater.inflate(R.layout.sort_option_item, null);
			TextView sort_goods_number = (TextView) convertView.findViewById(R.id.sort_goods_number);
			sort_goods_number.setText("共" + sortlist.get(position).getSortGoodsNumber() + "件商品");
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			if (sortlist.get(position).isChecked()) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			checkBox.setText(sortlist.get(position).getSortName());
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						sortlist.get(position).setChecked(true);
					} else {
						sortlist.get(position).setChecked(false);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * 添加到分类请求事件
	 */
	class SortToWhereHandle extends JsonHttpResponseHandler {
		/**
		 * Runs after success or failure, so the dialog is always closed and the confirm button
		 * enabled again.
		 */
		@Override
		public void onFinish() {
			myProgressDialog.dismiss();
			sort_OK_btn.setClickable(true);
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("================添加到某分类==请求成功响应===================：" + response);

			try {
				// On code 200 the popup closes, two broadcasts (OnofferFragment.update and
				// SortShowActivity.Updata) ask other screens to refresh, edit mode ends and every
				// selection is cleared.
				if (response.getInt("code") == 200) {
					// 刷新广播代码
					dealout_pop.dismiss();
					Toast.makeText(AddGoodsActivity.this, "添加成功",Toast.LENGTH_SHORT).show();
					Intent send2update = new Intent();
					Intent send2UpdateTheFrgmentofMyshopActivity = new Intent();
					send2update.setAction("OnofferFragment.update");
					send2UpdateTheFrgmentofMyshopActivity.setAction("SortShowActivity.Updata");
					sendBroadcast(send2update);
					sendBroadcast(send2UpdateTheFrgmentofMyshopActivity);
					
					CheckCount = 0;
					classified_more.setText("编辑");
					isEdit = false;
					for (int i = 0; i < goodslists.size(); i++) {
						Map<String,Object> map =goodslists.get(i);
						if (map != null) {
							map.put("isCheck", "0");
						}
					}
					add_Goods_tv.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();

				}
				// Code 400 also ends edit mode and clears the selections, but shows a failure
				// toast. Any other code leaves the popup open.
				if (response.getInt("code") == 400) {
					CheckCount = 0;
					dealout_pop.dismiss();
					Toast.makeText(AddGoodsActivity.this, "添加失败",Toast.LENGTH_SHORT).show();
					classified_more.setText("编辑");
					isEdit = false;
					for (int i = 0; i < goodslists.size(); i++) {
						Map<String,Object> map =goodslists.get(i);
						if (map != null) {
							map.put("isCheck", "0");
						}
					}
					add_Goods_tv.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("================添加到某分类==请求失败响应===================："+ errorResponse);
		}

	}

	/**
	 * ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝获取  编辑  分类 请求响应＝＝＝＝＝＝＝＝＝
	 */
	class handleSortHandler extends JsonHttpResponseHandler {
		/**
		 * Enables the add button again that was disabled in onClick, whatever the outcome.
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			myProgressDialog.dismiss();
			add_Goods_tv.setClickable(true);

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				Log.i("=======获取  编辑  删除  --  分类  成功返回参数========" + response);
				// On code 200 sortlist is rebuilt with every category unchecked. A non-empty list
				// opens the popup; an empty one offers to go to WeidianGoodsActivity, with the
				// extra WhichFragmrnt set to SortFragment, so a category can be created first.
				if (response.getInt("code") == 200) {
					JSONArray sortarray = response.getJSONObject("data").getJSONArray("list");
					sortlist = new ArrayList<MySortGoodsEntity>();
					if (sortarray.length() > 0) {
						for (int i = 0; i < sortarray.length(); i++) {
							MySortGoodsEntity msge = new MySortGoodsEntity();
							msge.setSortGoodsNumber(sortarray.getJSONObject(i).getInt("goodsAmount"));
							msge.setCategoryId(sortarray.getJSONObject(i).getInt("categoryID"));
							msge.setSortName(sortarray.getJSONObject(i).getString("categoryName"));
							msge.setChecked(false);
							sortlist.add(msge);
						}
						showDealoutmenu();
					} else {
						new AlertDialog.Builder(AddGoodsActivity.this)
						.setTitle("提示")
						.setMessage("您还没有创建分类,请先创建再添加!")
						.setPositiveButton("去创建",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								Intent intent = new Intent();
								intent.putExtra("WhichFragmrnt", "SortFragment");
								intent.setClass(AddGoodsActivity.this,WeidianGoodsActivity.class);
								startActivity(intent);
								dialog.dismiss();

							}
						})
						.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						}).create().show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("=======获取  编辑  删除---分类失败返回参数========" + errorResponse);
		}

	}

	/**
	 * 某个分类中商品适配器
	 */
	private class someSortAddGoodsAdapter extends BaseAdapter {
		/**
		 * When true, the last entry of the list is the null placeholder and is drawn as the
		 * FooterView.
		 */
		private boolean footerViewEnable = false;
		/**
		 * Holds the same list object that the activity passes in, so rows appended to it by the
		 * next-page handler are shown after notifyDataSetChanged.
		 */
		private List<Map<String, Object>> goodslists;
		private FooterView footerView;

		public someSortAddGoodsAdapter(List<Map<String, Object>> goodslists) {
			this.goodslists = goodslists;
		}

		public boolean isFooterViewEnable() {
			return footerViewEnable;
		}

		public void setFootreViewEnable(boolean enable) {
			footerViewEnable = enable;
		}

		/** 获取设备屏幕宽度设置FooterView的大小 **/
		private int getDisplayWidth(Activity activity) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			return width;
		}

		@Override
		public int getCount() {
			return goodslists.size();
		}

		@Override
		public Object getItem(int position) {
			return goodslists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public FooterView getFooterView() {
			return footerView;
		}

		/**
		 * 设置底部FooterView的状态
		 */
		public void setFooterViewStatus(int status) {
			if (footerView != null) {
				footerView.setStatus(status);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			ViewHolder holder = null;
			// The footer is created once and reused for every call that reaches the last position
			// while the footer is enabled.
			if (footerViewEnable && position == goodslists.size() - 1) {
				if (footerView == null) {
					footerView = new FooterView(parent.getContext());
					AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
							getDisplayWidth(AddGoodsActivity.this),
							LayoutParams.WRAP_CONTENT);
					footerView.setLayoutParams(layoutParams);
				}
				v = footerView;
			} else {
				// A recycled convertView can be the footer, which has no ViewHolder tag, so a
				// normal item is inflated in that case as well.
				if (convertView == null || convertView == footerView) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(AddGoodsActivity.this)
							.inflate(R.layout.fragment_shop_grid_item, null);
					holder.select_goods_textbox = (TextView) convertView.findViewById(R.id.select_goods_textbox);
					holder.cartProudctImag = (NetworkImageView) convertView.findViewById(R.id.fragment_shop_item_productImg);
					holder.showPrice = (TextView) convertView.findViewById(R.id.fragment_shop_item_productPrice);
					holder.showProductName = (TextView) convertView.findViewById(R.id.fragment_shop_item_productName);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The placeholder shows while the image loads. An empty image URL sets the
				// placeholder directly instead of starting a load.
				holder.cartProudctImag
						.setDefaultImageResId(R.drawable.image_placeholder);
				if (!TextUtils.isEmpty(goodslists.get(position).get("productImage").toString())) {

					holder.cartProudctImag.setImageUrl(goodslists.get(position)
							.get("productImage").toString(), imageLoader);
				} else {
					holder.cartProudctImag
							.setImageResource(R.drawable.image_placeholder);
				}
				// The row's sale value is shown with a currency sign in the price field.
				holder.showPrice.setText("¥ "
						+ goodslists.get(position).get("sale"));
				holder.showProductName.setText(goodslists.get(position).get("productName").toString());
				// The selection box appears only in edit mode, and its background follows the
				// row's isCheck flag.
				if (isEdit == true) {
					holder.select_goods_textbox.setVisibility(View.VISIBLE);
				} else {
					holder.select_goods_textbox.setVisibility(View.GONE);
				}
				if (goodslists.get(position).get("isCheck").toString().equals("1")) {
					holder.select_goods_textbox
							.setBackgroundResource(R.drawable.item_ischecked);
				} else {
					holder.select_goods_textbox
							.setBackgroundResource(R.drawable.item_notchecked);
				}

				v = convertView;
			}
			return v;
		}

	}

	/**
	 * 商品列表项视图缓存
	 */
	class ViewHolder {
		TextView showProductName;
		TextView showPrice;
		TextView select_goods_textbox;
		NetworkImageView cartProudctImag;
	}

	/**
	 * 获取某个分类中商品的请求响应
	 */
	private class someSortAddGoodsRequest extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog.show();

		}

		@Override
		public void onFinish() {
			super.onFinish();
			myProgressDialog.dismiss();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("==========为某个分类中获取商品请求响应成功============" + response);
			// The list and CheckCount are reset before parsing, so every reply starts from an
			// empty selection. A 400 reply leaves goodslists empty.
			goodslists = new ArrayList<Map<String, Object>>();
			CheckCount = 0;
			try {
				int code = response.getInt("code");
				if (code == 200) {
					if (response.getJSONObject("data") != null) {
						JSONObject data = response.getJSONObject("data");
						// pageCount is count / rp rounded up; for example count 23 and rp 10 give
						// 2, plus 1 for the remainder, so 3 pages. Without count, pageCount keeps
						// its earlier value.
						if (data.has("count")) {
							count = data.getInt("count");
							currentCount = data.getInt("rp");
							pageCount = count / currentCount;
							if (count % currentCount > 0) {
								pageCount = pageCount + 1;
							}
						}
						JSONArray product = data.getJSONArray("list");
						for (int i = 0; i < product.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("productImage",product.getJSONObject(i).getString("productImage"));
							map.put("time", product.getJSONObject(i).getString("time"));
							map.put("productName", product.getJSONObject(i).getString("productName"));
							map.put("shareImage", product.getJSONObject(i).getString("shareImage"));
							map.put("sale", product.getJSONObject(i).getString("sale"));
							map.put("productId", product.getJSONObject(i).getInt("productId"));
							map.put("isCheck", "0");
							goodslists.add(map);
						}
						// A new adapter is created each time. The footer placeholder is added when
						// more pages remain, and the grid shows only if the list is non-empty.
						adapter = new someSortAddGoodsAdapter(goodslists);
						if (pageCount > pageIndex) {
							goodslists.add(null);
							adapter.setFootreViewEnable(true);
						} else {
							adapter.setFootreViewEnable(false);
						}
						if (goodslists.size() > 0) {
							gridview_product_list.setAdapter(adapter);
							gridview_product_list.setVisibility(View.VISIBLE);
							null_classified_detail.setVisibility(View.GONE);
						} else {
							gridview_product_list.setVisibility(View.GONE);
							null_classified_detail.setVisibility(View.VISIBLE);
						}
					}
					listSize = goodslists.size();
				}
				// A 400 reply hides the grid and shows the server's message in the empty-state
				// label.
				if (code == 400) {
					gridview_product_list.setVisibility(View.GONE);
					null_classified_detail.setText(response.getString("message")); // 无商品
					null_classified_detail.setVisibility(View.VISIBLE);

				}
				// The edit button is made clickable again after any parsed reply.
				classified_more.setClickable(true);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("==========为某个分类中获取商品请求响应失败============" + errorResponse);

		}

	}

}
