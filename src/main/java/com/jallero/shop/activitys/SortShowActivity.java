/*
 * Shows the goods of one store category, loaded ten at a time from "goods.list.search", and has a
 * manage mode in which checked goods can be removed from the category or moved to another one.
 * onCreate reads the category name and id from the intent extras, registers a refresh receiver and
 * requests page 1. SortGetGoodsRequest appends that page to sortgoodsListAll and rebuilds the list
 * adapter. Scrolling to the bottom calls getMoreRequest, and MoreDataResponse appends the next
 * page. sortgoodsListAll is the one list that the adapter, click handlers and response handlers
 * all read, and each item's checked flag decides which product ids the remove and move requests
 * send. Moving runs in two steps: HandleSortRequest fetches the categories, then a popup takes a
 * single choice that goes into the "goods.list.move" request.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.activitys.util.WeidianGoodsShare;
import com.jallero.shop.entity.MyGoodsEntity;
import com.jallero.shop.entity.MySortGoodsEntity;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.util.JsonUtil;
import com.jallero.volley.RequestQueue;
import com.jallero.volley.toolbox.BitmapCache;
import com.jallero.volley.toolbox.ImageLoader;
import com.jallero.volley.toolbox.NetworkImageView;
import com.jallero.volley.toolbox.Volley;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * pageIndex, count and pageCount are the shared paging state; the response handlers, the scroll
 * listener and the remove/move handlers all update them.
 */
public class SortShowActivity extends Activity implements View.OnClickListener {
	private ListView sort_show_listview;
	private ImageButton myweidianBack;
	private Button registration_imgbtn;
	/**
	 * Holds only the page parsed most recently; each response replaces it and then appends it to
	 * sortgoodsListAll.
	 */
	private List<MyGoodsEntity> sortgoodsList = new ArrayList<MyGoodsEntity>();
	/**
	 * Every page loaded so far, in order. Adapter rows, checked flags and the product ids sent to
	 * the server all come from this list.
	 */
	private List<MyGoodsEntity> sortgoodsListAll = new ArrayList<MyGoodsEntity>();
	private String sortname;
	private Intent intent;
	private TextView weidian_head_title;
	private ImageView login_more;
	private TextView weidianComplete;
	private LinearLayout sort_manage_remove;
	private LinearLayout sort_manage_dealout;
	private PopupWindow dealout_pop;
	private PopupWindow pop_menu;
	private LinearLayout add_goods_ll;
	private LinearLayout remove_sortTo_layout;
	/**
	 * Read by MyGoodsAdapter.getView to swap each row's copy/share buttons for a selection
	 * checkbox; true only in manage mode.
	 */
	private boolean show_checkBox = false;
	private MyBroatCastReceive broatCastReceive;
	private TextView sort_goods_null;
	private RadioButton weidianCopyLink;
	private RadioButton weidianShare;
	/**
	 * Target categories for a move, rebuilt by handleSortHandler without the category being shown.
	 * Both the option adapter and the selection handler index into it.
	 */
	public ArrayList<MySortGoodsEntity> sortlist;
	private boolean sortGoodsListIsNull = false;
	private MyProgressDialog progressDialog;// 滚动进度
	/**
	 * Set when manage mode is entered. While it is true, the back button and the back key leave
	 * manage mode instead of closing the screen.
	 */
	public boolean backToPrevious;
	private HttpUtils httpUtils;
	private StoreHelper storeHaelper;
	private MyGoodsAdapter adapter;
	private SortToOptionAdapter sortOptionAdapter;
	private int pageIndex;// 当前页
	private int rp;// 每页数据量
	private int pageCount;// 总页数

	private int oldCategoryId;
	private View loadMoreView;
	/**
	 * Total goods in the category as reported by the server; the scroll listener loads more only
	 * while fewer than this are held.
	 */
	private int count;
	private LinearLayout lookMoreLinear;
	/**
	 * Lets the "no more goods" toast appear at most once; it is set true only in onCreate.
	 */
	private boolean bottomFlag;// 标志位
	/**
	 * view1 and downview both hold the R.id.view1 view. It anchors the move popup and the share
	 * popup.
	 */
	private View view1;
	private View downview;
	private RequestQueue sortQueue; // 图片请求队列，所有适配器共用
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broatCastReceive);
		if (sortQueue != null) {
			sortQueue.stop();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: storeHaelper must exist before the first request reads userId and
		// storeId, and initVeiw must run before any response handler touches the views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitysortshow);
		storeHaelper = new StoreHelper(SortShowActivity.this);
		manageBtnsclick = false;
		bottomFlag = true;
		rp = 10;
		pageIndex = 1;
		Intent intent = getIntent();
		// The launching intent must carry extras with "sortname" and "categoryId". getExtras
		// returns null when there are none, and the next line would then throw.
		Bundle bundle = intent.getExtras();
		sortname = bundle.getString("sortname");
		oldCategoryId = bundle.getInt("categoryId");
		broatCastReceive = new MyBroatCastReceive();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("SortShowActivity.Updata");// 广播接收商品更新
		SortShowActivity.this.registerReceiver(broatCastReceive, myIntentFilter);
		initVeiw();
		// First load: goods with state 1, newest first by createTime, page 1, rp = 10 per page.
		getGoodsRequest(oldCategoryId, 1, "desc", "createTime", pageIndex, rp);
	}

	/***
	 * 请求获取商品
	 * 
	 * @param categoryId
	 * @param goodState
	 * @param sortBy
	 * @param sortName
	 * @param page
	 * @param re
	 */
	private void getGoodsRequest(int categoryId, int goodState, String sortBy, String sortName, int page, int re) {
		// Builds the search parameters as a JSON string under "param" and sends a GET to the scope
		// URL. SortGetGoodsRequest appends the result to sortgoodsListAll, so callers clear or
		// trim the list first when they want a fresh view.
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("goods.list.search");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("categoryId", categoryId);
			params.put("goodState", goodState);
			params.put("sortBy", sortBy);
			params.put("sortName", sortName);
			params.put("page", page);// 当前页码
			params.put("rp", re);// 每页数据量
			// The user and store ids come from the values kept by StoreHelper, not from the
			// caller.
			params.put("userId", storeHaelper.getInteger("userId"));
			params.put("storeId", storeHaelper.getInteger("storeId"));
			request.putParams("param", JsonUtil.MapToJSON(params));
			Log.i("==========进入分类获取商品请求参数============" + request.getParam());
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new SortGetGoodsRequest());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 请求获取更多商品
	 * 
	 * @param categoryId
	 * @param goodState
	 * @param sortBy
	 * @param sortName
	 * @param page
	 * @param re
	 */
	private void getMoreRequest(int categoryId, int goodState, String sortBy, String sortName, int page, int re) {
		// Same parameters as getGoodsRequest. Only the handler differs: MoreDataResponse shows the
		// footer while loading and refreshes the existing adapter instead of replacing it.
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("goods.list.search");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("categoryId", categoryId);
			params.put("goodState", goodState);
			params.put("sortBy", sortBy);
			params.put("sortName", sortName);
			params.put("page", page);// 当前页码
			params.put("rp", re);// 每页数据量
			params.put("userId", storeHaelper.getInteger("userId"));
			params.put("storeId", storeHaelper.getInteger("storeId"));
			request.putParams("param", JsonUtil.MapToJSON(params));
			Log.i("==========进入分类获取商品请求参数============" + request.getParam());
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new MoreDataResponse());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 显示适配器
	 */
	private void showView() {
		// The first call creates and attaches the adapter. Later calls only redraw, because the
		// adapter reads sortgoodsListAll directly.
		if (adapter == null) {
			adapter = new MyGoodsAdapter(SortShowActivity.this);
			sort_show_listview.setAdapter(adapter);
		} else {
			adapter.updateView(sortgoodsListAll);
		}
	}

	/***
	 * 控件初始化
	 */
	private void initVeiw() {
		sortgoodsListAll = new ArrayList<MyGoodsEntity>();
		// Inflated with no parent; SortGetGoodsRequest attaches it as the list footer only when
		// there is more than one page.
		loadMoreView = getLayoutInflater().inflate(R.layout.look_more_data, null);// 加载更多视图的布局
		lookMoreLinear = (LinearLayout) loadMoreView.findViewById(R.id.loading_layout);
		remove_sortTo_layout = (LinearLayout) findViewById(R.id.remove_sortTo_layout);
		progressDialog = new MyProgressDialog(SortShowActivity.this);
		this.downview=findViewById(R.id.view1);
		sort_goods_null = (TextView) findViewById(R.id.sort_goods_null);
		view1 = (View) findViewById(R.id.view1);
		myweidianBack = (ImageButton) findViewById(R.id.myweidianBack);
		myweidianBack.setOnClickListener(SortShowActivity.this);
		sort_show_listview = (ListView) findViewById(R.id.sort_show_listview);
		sort_show_listview.setOnScrollListener(new MyOnScrollListener());
		add_goods_ll = (LinearLayout) findViewById(R.id.add_goods_ll);
		add_goods_ll.setOnClickListener(this);
		weidian_head_title = (TextView) findViewById(R.id.weidian_head_title);
		// sortname is already set by onCreate before this runs, so the header shows the category
		// name.
		weidian_head_title.setText(sortname);

		registration_imgbtn = (Button) findViewById(R.id.registration_imgbtn);
		registration_imgbtn.setVisibility(View.GONE);
		login_more = (ImageView) findViewById(R.id.login_more);
		login_more.setVisibility(View.GONE);
		weidianComplete = (TextView) findViewById(R.id.weidianComplete);
		weidianComplete.setVisibility(View.VISIBLE);
		// This text also becomes the title prefix when manage mode is entered.
		weidianComplete.setText("管理");
		weidianComplete.setOnClickListener(this);

		sort_manage_remove = (LinearLayout) findViewById(R.id.sort_manage_remove);
		sort_manage_remove.setOnClickListener(this);
		sort_manage_dealout = (LinearLayout) findViewById(R.id.sort_manage_dealout);
		sort_manage_dealout.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// Each button in the header and in the manage bar lands here.
		switch (v.getId()) {
		case R.id.add_goods_ll:// 添加商品
			Intent intent = new Intent(SortShowActivity.this, WeidianShopSortActivity.class);
			startActivity(intent);
			break;
		case R.id.sort_manage_remove:// 移出分类
			// Both manage actions first check that at least one loaded item is checked; otherwise
			// a toast asks for a selection.
			boolean haveCheckedSort = false;
			for (int i = 0; i < sortgoodsListAll.size(); i++) {
				if (sortgoodsListAll.get(i).isChecked()) {
					haveCheckedSort = true;
				}
			}
			if (haveCheckedSort) {
				// 移出分类
				progressDialog.show();
				// Builds a JSON array of quoted product ids by hand. For example, ids 12 and 7
				// give "\"12\",\"7\"," and after the trailing comma is cut the result is
				// ["12","7"].
				String shangpin1 = "";
				for (int i = 0; i < sortgoodsListAll.size(); i++) {
					MyGoodsEntity myGoodsEntity = sortgoodsListAll.get(i);
					if (myGoodsEntity != null && myGoodsEntity.isChecked()) {
						shangpin1 += new String(
								"\"" + myGoodsEntity.getProductId() + "\",");
					}
				}
				// At least one id was appended, so the string ends with the comma being removed.
				String shangpin2 = shangpin1.substring(0, shangpin1.length() - 1);
				String shangpin3 = new String("[" + shangpin2 + "]");
				Log.i("最终拼装出来的商品数组" + shangpin3);
				ServiceRequest request = new ServiceRequest();
				request.setScope("goods.list.move");
				// The remove request sends oldCategoryId with no target categoryId, unlike the
				// move request built in SortToOnClickListener.
				request.putParams("param", "{\"userId\":" + storeHaelper.getInteger("userId")
						+ ",\"storeId\":" + storeHaelper.getInteger("storeId") + ",\"oldCategoryId\":" + oldCategoryId
						+ ",\"list\":" + shangpin3 + "}");
				Log.i("================分类至确定==请求参数===================：" + request.getParam());
				httpUtils = new HttpUtils(SortShowActivity.this);
				httpUtils.setHttpRequestParams(request);
				httpUtils.setHttpRequestURL(request.getScope());
				httpUtils.get(new RemoveGoodsHandle());
			} else {
				Toast.makeText(SortShowActivity.this, "请选择一款商品！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.sort_manage_dealout:
			// Moving starts with a category fetch; the popup only opens after handleSortHandler
			// has built sortlist.
			boolean hasGoodsIsCheck = false;
			for (int i = 0; i < sortgoodsListAll.size(); i++) {
				if (sortgoodsListAll.get(i).isChecked()) {
					hasGoodsIsCheck = true;
				}
			}
			if (hasGoodsIsCheck) {
				// 处理分类
				HandleSortRequest();
			} else {
				Toast.makeText(SortShowActivity.this, "请选择一款商品！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.myweidianBack:// 返回
			// With goods loaded and manage mode on, this leaves manage mode: the header and add
			// button come back, the manage bar hides, every checked flag is cleared and the list
			// is redrawn. In every other case the screen is closed. onBackPressed repeats the same
			// logic.
			if (sortgoodsListAll.size() > 0) {
				if (backToPrevious && !sortGoodsListIsNull) {
					backToPrevious = false;
					login_more.setVisibility(View.GONE);
					weidianComplete.setVisibility(View.VISIBLE);
					remove_sortTo_layout.setVisibility(View.GONE);
					add_goods_ll.setVisibility(View.VISIBLE);
					show_checkBox = false;
					showView();
					weidian_head_title.setText(sortname);
					for (int i = 0; i < sortgoodsListAll.size(); i++) {
						sortgoodsListAll.get(i).setIsChecked(false);
					}
					showView();
				} else if (backToPrevious && !sortGoodsListIsNull) {
				} else {
					finish();
				}
			} else {
				finish();
			}
			break;
		case R.id.weidianComplete://管理
			// Manage mode is entered only when goods are loaded. manageBtnsclick keeps the manage
			// bar visible if a reload finishes while in this mode.
			if (sortgoodsListAll.size() > 0) {
				manageBtnsclick = true;
				login_more.setVisibility(View.GONE);
				weidianComplete.setVisibility(View.GONE);
				backToPrevious = true;
				remove_sortTo_layout.setVisibility(View.VISIBLE);
				add_goods_ll.setVisibility(View.GONE);
				show_checkBox = true;
				showView();
				if (pop_menu != null) {
					pop_menu.dismiss();
				}
				// The title gets the "管理" button text prepended; leaving manage mode sets it back
				// to sortname.
				weidian_head_title.setText(weidianComplete.getText().toString() + weidian_head_title.getText());
			} else {
				manageBtnsclick = false;
			}
			break;
		}
	}

	/**
	 * Read by both goods responses to choose between the manage bar and the add-goods button after
	 * a reload.
	 */
	private boolean manageBtnsclick = false;

	/**
	 * Posts "goods.category.edit" with type 3 and the store and user ids. This is the one request
	 * here sent with post; handleSortHandler turns the reply into sortlist and opens the popup.
	 */
	private void HandleSortRequest() {
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("goods.category.edit");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("storeId", storeHaelper.getInteger("storeId"));
			params.put("userId", storeHaelper.getInteger("userId"));
			params.put("type", 3);
			request.putParams("param", JsonUtil.MapToJSON(params));
			Log.i("==========处理分类请求参数============" + request.getParam());
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.post(new handleSortHandler());
			Log.i("=========处理分类请求原串=============" + httpUtils.getHttpRequestURL());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 类别选择弹出框
	 */
	@SuppressWarnings("deprecation")
	private void showDealoutMenu() {
		// Full-screen, focusable popup. Width and height of -1 make it fill the screen, and the
		// background drawable is set together with setOutsideTouchable so touches outside close
		// it.
		View dealout_popupwindow = LayoutInflater.from(SortShowActivity.this)
				.inflate(R.layout.show_dealout_popupwindow, null);
		dealout_pop = new PopupWindow(dealout_popupwindow, -1, -1, true);// 两个-1分别是宽，高
		dealout_pop.setBackgroundDrawable(new BitmapDrawable());// 设置背景
		dealout_pop.setOutsideTouchable(true);// 使popupwindow点击外面可以消失
		// 选择分类背景
		View popupview = dealout_popupwindow.findViewById(R.id.popupview);
		// The backdrop, the close icon and the OK button each get their own listener instance, so
		// the fields stored in one instance are not shared with the others.
		popupview.setOnClickListener(new SortToOnClickListener());
		popupview.getBackground().setAlpha(100);// 设置背景透明度
		// 关闭minipop按钮
		ImageView close_sortPop_img = (ImageView) dealout_popupwindow.findViewById(R.id.close_sortPop_img);
		close_sortPop_img.setOnClickListener(new SortToOnClickListener());
		// 确定按钮
		TextView sort_OK_btn = (TextView) dealout_popupwindow.findViewById(R.id.sort_OK_btn);
		sort_OK_btn.setOnClickListener(new SortToOnClickListener());
		// 分类选择listView
		ListView sort_to_opotion = (ListView) dealout_popupwindow.findViewById(R.id.sort_to_opotion);
		// A new option adapter is made each time the popup opens. It must be assigned before any
		// checkbox event, because the handler calls sortOptionAdapter.notifyDataSetChanged.
		sortOptionAdapter = new SortToOptionAdapter();
		sort_to_opotion.setAdapter(sortOptionAdapter);
		dealout_pop.showAtLocation(view1, Gravity.TOP, 0, 0);// 设置popupwindow显示的位置
	}

	/**
	 * Handles the remove-from-category reply. The progress dialog shown by onClick is dismissed in
	 * onFinish, whatever the outcome.
	 */
	class RemoveGoodsHandle extends JsonHttpResponseHandler {
		@Override
		public void onFinish() {
			progressDialog.dismiss();
			super.onFinish();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("移除失败返回响应" + errorResponse);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("移除成功返回响应" + response);
			try {
				// On code 200, the removed (checked) goods are dropped locally and unchecked ones
				// keep their order, instead of reloading from scratch.
				if (response.getInt("code") == 200) {
					List<MyGoodsEntity> tempList = new ArrayList<MyGoodsEntity>();
					for (int i = 0; i < sortgoodsListAll.size(); i++) {
						if (!sortgoodsListAll.get(i).isChecked()) {
							tempList.add(sortgoodsListAll.get(i));
						}
					}
					sortgoodsListAll = tempList;
					// Keep only whole pages of 10 and refetch the page that was cut. Example: 25
					// loaded, 3 removed, 22 left; pageIndex becomes 22/10+1 = 3, the list is cut
					// to 20 and page 3 is requested and appended. With 30 left it is a whole
					// number of pages, so the list is just redrawn and pageIndex goes back to the
					// last page held, 3, for the scroll to step on from. With 0 left, page 1 is
					// reloaded.
					pageIndex = sortgoodsListAll.size() / 10 + 1;
					if (sortgoodsListAll.size() > 0 && sortgoodsListAll.size() % 10 == 0) {
						pageIndex--;
						adapter.notifyDataSetChanged();
					} else {
						List<MyGoodsEntity> tempListone = new ArrayList<MyGoodsEntity>();
						for (int i = 0; i < sortgoodsListAll.size() - sortgoodsListAll.size() % 10; i++) {
							tempListone.add(sortgoodsListAll.get(i));
						}
						sortgoodsListAll = tempListone;
						getGoodsRequest(oldCategoryId, 1, "desc", "createTime", pageIndex, rp);
					}
					// Tells the screen listening for "OnofferFragment.update" to refresh after the
					// move.
					sendBroadcast(new Intent("OnofferFragment.update"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * onScroll records how far the visible window reaches, and onScrollStateChanged acts once
	 * scrolling stops at the end. Example: 10 goods plus the footer give totalItemCount 11. With 6
	 * rows visible from position 5, ShowItem is 11, so the end is reached. If count is 23, then 10
	 * < 23 and page 2 is requested.
	 */
	class MyOnScrollListener implements AbsListView.OnScrollListener {
		int ShowItem;
		int totalItemCount;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if ((ShowItem == totalItemCount) && (scrollState == SCROLL_STATE_IDLE)) {
				if (sortgoodsListAll.size() < count) {
					pageIndex++;
					getMoreRequest(oldCategoryId, 1, "desc", "createTime", pageIndex, rp);
				} else {
					// Everything is loaded: the footer is detached if attached, and the toast
					// fires only while bottomFlag is still true.
					if (sort_show_listview.getFooterViewsCount() > 0) {
						sort_show_listview.removeFooterView(loadMoreView);
					}
					if (bottomFlag) {
						Toast.makeText(SortShowActivity.this, "没有更多商品", Toast.LENGTH_SHORT).show();
						bottomFlag = false;
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Index just past the last visible row; it equals totalItemCount only when the last
			// row, footer included, is on screen.
			ShowItem = firstVisibleItem + visibleItemCount;
			this.totalItemCount = totalItemCount;
		}
	}

	/**
	 * 分类界面点击事件
	 */
	class SortToOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.popupview:// 选择类别背景
				dealout_pop.dismiss();
				break;
			case R.id.close_sortPop_img:// 关闭minipop
				dealout_pop.dismiss();
				break;
			case R.id.sort_OK_btn:// 确定
				List<MySortGoodsEntity> selectedSortNamelist = new ArrayList<MySortGoodsEntity>();
				boolean haveCheckedSort = false;
				// Keeps the id of the last checked category. The handler's single-choice rule
				// leaves at most one checked.
				for (int i = 0; i < sortlist.size(); i++) {
					if (sortlist.get(i).isChecked()) {
						haveCheckedSort = true;
						categoryid = sortlist.get(i).getCategoryId();
					}
				}
				if (haveCheckedSort) {
					progressDialog.show();
					String shangpin1 = "";
					for (int i = 0; i < sortgoodsListAll.size(); i++) {
						if (sortgoodsListAll.get(i).isChecked()) {
							shangpin1 += new String(
									"\"" + sortgoodsListAll.get(i).getProductId() + "\",");
						}
					}
					// The product-id array is built the same way as in the remove case; a trailing
					// comma always exists because the list was confirmed non-empty in onClick.
					String shangpin2 = shangpin1.substring(0, shangpin1.length() - 1);
					shangpin3 = new String("[" + shangpin2 + "]");
					Log.i("最终拼装出来的商品数组" + shangpin3);
					ServiceRequest request = new ServiceRequest();
					request.setScope("goods.list.move");
					// The move request carries both the target categoryId and the source
					// oldCategoryId, and SortToWhereHandle handles the reply.
					request.putParams("param", "{\"userId\":" + storeHaelper.getInteger("userId")
							+ ",\"storeId\":" + storeHaelper.getInteger("storeId") + ",\"categoryId\":" + categoryid
							+ ",\"oldCategoryId\":" + oldCategoryId + ",\"list\":" + shangpin3 + "}");
					Log.i("================分类至确定==请求参数===================：" + request.getParam());
					httpUtils = new HttpUtils(SortShowActivity.this);
					httpUtils.setHttpRequestParams(request);
					httpUtils.setHttpRequestURL(request.getScope());
					httpUtils.get(new SortToWhereHandle());
					
				} else {
					Toast.makeText(SortShowActivity.this, "您未选择分类！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		/**
		 * Stored on this listener instance; only the OK button's instance ever sets them.
		 */
		private int categoryid;
		private String shangpin3;
	}

	/**
	 * 去处理分类信息后成功返回参数
	 */
	class handleSortHandler extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			progressDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Both cancel and dismiss are called on the progress dialog shown in onStart.
			progressDialog.cancel();
			progressDialog.dismiss();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=======获取  编辑  删除  --  分类  成功返回参数========" + response);
			try {
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					JSONArray list = data.getJSONArray("list");
					MySortGoodsEntity sort;
					sortlist = new ArrayList<MySortGoodsEntity>();
					// A move needs at least two categories. The current one is then left out by
					// name. Example: categories A (shown) and B give sortlist [B] and the popup
					// opens. With only one category, a dialog instead offers to open
					// WeidianGoodsActivity on its category fragment.
					if (list.length() > 1) {
						for (int i = 0; i < list.length(); i++) {
							sort = new MySortGoodsEntity();
							sort.setSortGoodsNumber(list.getJSONObject(i).getInt("goodsAmount"));
							sort.setCategoryId(list.getJSONObject(i).getInt("categoryID"));
							sort.setSortName(list.getJSONObject(i).getString("categoryName"));
							sort.setChecked(false);
							// Matching is by category name against sortname, not by id, so a
							// category with the same name as the current one is also left out.
							if (!list.getJSONObject(i).getString("categoryName").equals(sortname)) {
								sortlist.add(sort);
							}
						}
						showDealoutMenu();
					} else {
						new AlertDialog.Builder(SortShowActivity.this)
								.setTitle("提示")
								.setMessage(
										"您只创建了一个分类,需要再创建才能移动!")
								.setPositiveButton("去创建", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										Intent intent = new Intent();
										intent.putExtra("WhichFragmrnt", "SortFragment");
										intent.setClass(SortShowActivity.this, WeidianGoodsActivity.class);
										startActivity(intent);
										dialog.dismiss();
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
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
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("=======获取  编辑  删除---分类失败返回参数========" + errorResponse);
		}
	}

	/**
	 * Lists the target categories from sortlist. Checkbox changes are posted to the handle
	 * Handler, which enforces single selection and redraws.
	 */
	@SuppressLint("ViewHolder")
	class SortToOptionAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public SortToOptionAdapter() {
			inflater = LayoutInflater.from(SortShowActivity.this);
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, and convertView is not reused.
			View item = inflater.inflate(R.layout.sort_option_item, null);
			TextView sort_number = (TextView) item.findViewById(R.id.sort_goods_number);
			CheckBox checkBox = (CheckBox) item.findViewById(R.id.checkBox);
			// The checked state is set before the listener is attached, so redrawing rows does not
			// post messages back to the handler.
			if (sortlist.get(position).isChecked()) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			sort_number.setText("共" + sortlist.get(position).getSortGoodsNumber() + "个商品");
			checkBox.setText(sortlist.get(position).getSortName());
			checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// One message code means "checked" and the other "unchecked"; both carry
						// the row position in the bundle.
						Message msg = new Message();
						msg.what = 273;
						Bundle b = new Bundle();// 存放数据
						b.putInt("position", position);
						msg.setData(b);
						handle.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 546;
						Bundle b = new Bundle();// 存放数据
						b.putInt("position", position);
						msg.setData(b);
						handle.sendMessage(msg);
					}
				}
			});
			return item;
		}
	}

	/**
	 * Applies option checkbox changes on the main thread and then redraws the option list.
	 */
	Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 273:
				Bundle b = msg.getData();
				int pos = b.getInt("position");
				// Makes the choice exclusive: only the posted position stays checked and every
				// other entry is cleared.
				for (int i = 0; i < sortlist.size(); i++) {
					if (pos == i) {
						sortlist.get(i).setChecked(true);
					} else {
						sortlist.get(i).setChecked(false);
					}
				}
				sortOptionAdapter.notifyDataSetChanged();
				break;
			case 546:
				Bundle b1 = msg.getData();
				int pos1 = b1.getInt("position");
				// Unchecking clears every entry, so no category is left selected.
				for (int i = 0; i < sortlist.size(); i++) {
					if (pos1 == i) {
						sortlist.get(i).setChecked(false);
					} else {
						sortlist.get(i).setChecked(false);
					}
				}
				sortOptionAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Handles the move reply. onFinish closes both the progress dialog and the category popup,
	 * whatever the outcome.
	 */
	class SortToWhereHandle extends JsonHttpResponseHandler {
		@Override
		public void onFinish() {
			progressDialog.dismiss();
			dealout_pop.dismiss();
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("================分类至确定==请求成功响应===================：" + response);
			try {
				if (response.getInt("code") == 200) {
					List<MyGoodsEntity> tempList ;
					if (sortgoodsListAll!=null) {
						// Traced with the list emptied here: the loop keeps nothing, size 0 gives
						// pageIndex 0/10+1 = 1, the whole-page branch is skipped, and page 1 is
						// requested afresh.
						sortgoodsListAll.clear();
					}
					tempList = new ArrayList<MyGoodsEntity>();
					for (int i = 0; i < sortgoodsListAll.size(); i++) {
						if (!sortgoodsListAll.get(i).isChecked()) {
							tempList.add(sortgoodsListAll.get(i));
						}
					}
					sortgoodsListAll = tempList;
					pageIndex = sortgoodsListAll.size() / 10 + 1;
					if (sortgoodsListAll.size() > 0 && sortgoodsListAll.size() % 10 == 0) {
						adapter.notifyDataSetChanged();
					} else {
						List<MyGoodsEntity> tempListone = new ArrayList<MyGoodsEntity>();
						for (int i = 0; i < sortgoodsListAll.size() - sortgoodsListAll.size() % 10; i++) {
							tempListone.add(sortgoodsListAll.get(i));
						}
						sortgoodsListAll = tempListone;
						getGoodsRequest(oldCategoryId, 1, "desc", "createTime", pageIndex, rp);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("================分类至确定==请求失败响应===================：" + errorResponse);
			try {
				// A failure that carries a non-empty message shows it, then clears the goods and
				// reloads page 1; a null error body changes nothing.
				if (errorResponse != null && !"".equals(errorResponse.getString("message"))) {
					Toast.makeText(SortShowActivity.this, errorResponse.getString("message"), Toast.LENGTH_SHORT).show();
					sortgoodsListAll.clear();
					pageIndex = 1;
					getGoodsRequest(oldCategoryId, 1, "desc", "createTime", pageIndex, rp);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Any sender of "SortShowActivity.Updata" makes the screen drop its goods and reload from page
	 * 1.
	 */
	class MyBroatCastReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("SortShowActivity.Updata")) {
				sortgoodsListAll.clear();// 刷新界面清屏
				pageIndex = 1;
				getGoodsRequest(oldCategoryId, 1, "desc", "createTime", pageIndex, rp);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		// Mirrors the header back button: leave manage mode if it is on, otherwise close.
		if (sortgoodsListAll.size() > 0) {
			if (backToPrevious && !sortGoodsListIsNull) {
				backToPrevious = false;
				login_more.setVisibility(View.GONE);
				weidianComplete.setVisibility(View.VISIBLE);
				remove_sortTo_layout.setVisibility(View.GONE);
				add_goods_ll.setVisibility(View.VISIBLE);
				show_checkBox = false;
				showView();// 重新显示适配器
				weidian_head_title.setText(sortname);
				for (int i = 0; i < sortgoodsListAll.size(); i++) {
					sortgoodsListAll.get(i).setIsChecked(false);
				}
				showView();
			} else if (backToPrevious && !sortGoodsListIsNull) {
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 分类界面GoodsAdapter适配器
	 */
	class MyGoodsAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<MyGoodsEntity> datas;
		private View item;
		// 图片加载器
		private RequestQueue mQueue = null;
		private ImageLoader imageLoader;

		public MyGoodsAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			// Adapters share one Volley request queue, stopped in onDestroy; each has its own
			// bitmap cache.
			if (sortQueue == null) {
				sortQueue = Volley.newRequestQueue(SortShowActivity.this);
			}
			mQueue = sortQueue;
			// Each adapter wraps the shared queue in a new ImageLoader with its own BitmapCache,
			// so rebuilding the adapter starts with an empty cache.
			imageLoader = new ImageLoader(mQueue, new BitmapCache());
		}

		public void updateView(List<MyGoodsEntity> datas) {
			// datas is stored, but rows still come from sortgoodsListAll; the refresh is what
			// matters to callers.
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return sortgoodsListAll.size();
		}

		@Override
		public Object getItem(int position) {
			return sortgoodsListAll.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Every call inflates a new row, and the item field only holds the most recent one.
			item = inflater.inflate(R.layout.weidian_goods_item, null);
			NetworkImageView GoodsImg = (NetworkImageView) item.findViewById(R.id.GoodsImg);
			TextView GoodsName = (TextView) item.findViewById(R.id.GoodsName);
			TextView GoodsModel = (TextView) item.findViewById(R.id.GoodsModel);
			TextView GoodsPrice = (TextView) item.findViewById(R.id.GoodsPrice);
			TextView GoodsSellNumber = (TextView) item.findViewById(R.id.GoodsSellNumber);
			TextView GoodsCollectNumber = (TextView) item.findViewById(R.id.GoodsCollectNumber);
			TextView GoddsAddTime = (TextView) item.findViewById(R.id.GoddsAddTime);
			LinearLayout itemdownshelf_and_delete_layout = (LinearLayout) item
					.findViewById(R.id.itemdownshelf_and_delete_layout);
			CheckBox pitch_on_box = (CheckBox) item.findViewById(R.id.pitch_on_box);
			LinearLayout down_layout = (LinearLayout) item.findViewById(R.id.down_layout);
			// The activity fields end up pointing at the buttons of the last row built. Each
			// listener stores its own row position, so clicks act on the right good.
			weidianCopyLink = (RadioButton) item.findViewById(R.id.weidianCopyLink);
			weidianCopyLink.setOnClickListener(new copyAndShareRadioGroupCheckedChangeListener(position));
			weidianShare = (RadioButton) item.findViewById(R.id.weidianShare);
			weidianShare.setOnClickListener(new copyAndShareRadioGroupCheckedChangeListener(position));

			GoodsName.setText(sortgoodsListAll.get(position).getGoodsName());
			GoodsModel.setText(sortgoodsListAll.get(position).getGoodsModel());
			GoodsPrice.setText("￥ " + sortgoodsListAll.get(position).getGoodsPrice());
			GoodsSellNumber.setText("销售  " + sortgoodsListAll.get(position).getGoodsSellNumber());
			GoodsCollectNumber.setText("收藏 " + sortgoodsListAll.get(position).getGoodsCollectNumber());
			GoddsAddTime.setText("添加时间  " + sortgoodsListAll.get(position).getGoddsAddTime());
			GoodsImg.setImageUrl(sortgoodsListAll.get(position).getGoodsImg(), imageLoader);
			itemdownshelf_and_delete_layout.setVisibility(View.GONE);

			// The checkbox is set from the entity before its listener is attached, so building a
			// row never writes back.
			if (!sortgoodsListAll.get(position).isChecked()) {
				pitch_on_box.setChecked(false);
			} else {
				pitch_on_box.setChecked(true);
			}
			pitch_on_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// The entity's flag is the selection state that the remove and move
						// requests read.
						sortgoodsListAll.get(position).setIsChecked(true);
					} else {
						sortgoodsListAll.get(position).setIsChecked(false);
					}
				}
			});
			if (!show_checkBox) {
				pitch_on_box.setVisibility(View.GONE);
				down_layout.setVisibility(View.VISIBLE);
			} else {
				pitch_on_box.setVisibility(View.VISIBLE);
				down_layout.setVisibility(View.GONE);
			}
			return item;
		}
	}

	/**
	 * 获取商品信息后的响应处理
	 */
	class SortGetGoodsRequest extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			progressDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			progressDialog.cancel();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("============进入某个分类按照categoryId获得商品成功响应==================" + response);
			try {
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					if (data.has("count")) {
						count = data.getInt("count");
						pageIndex = data.getInt("page");
						// Rounds up. Example: count 23, rp 10 gives 2, and the remainder 3 makes
						// pageCount 3.
						pageCount = count / rp;
						if (count % rp > 0) {
							pageCount = pageCount + 1;
						}
					}
					if (data.has("list")) {
						if (data.getJSONArray("list") != null) {
							sortgoodsList = new ArrayList<MyGoodsEntity>();
							JSONArray goodslists = data.getJSONArray("list");
							for (int i = 0; i < goodslists.length(); i++) {
								MyGoodsEntity MyGoods = new MyGoodsEntity();
								JSONObject object = goodslists.getJSONObject(i);
								MyGoods.setGoodsImg(object.getString("productImage"));
								MyGoods.setGoddsAddTime(object.getString("time"));
								// The collect count and model are fixed values, not read from the
								// response.
								MyGoods.setGoodsCollectNumber(5);
								MyGoods.setGoodsModel("ALCJ015-2");
								MyGoods.setGoodsName(object.getString("productName"));
								MyGoods.setGoodsPrice(object.getString("sale"));
								MyGoods.setGoodsSellNumber(object.getInt("salesVolume"));
								MyGoods.setProductId(object.getInt("productId"));
								MyGoods.setShareImage(object.getString("shareImage"));
								MyGoods.setIsChecked(false);
								sortgoodsList.add(MyGoods);
							}
							// Appended, not replaced, so callers clear or trim sortgoodsListAll
							// before a fresh load.
							sortgoodsListAll.addAll(sortgoodsList);
							Log.i("=========sortgoodsListAll.size()==============" + sortgoodsListAll.size());
							if (manageBtnsclick) {
								sort_goods_null.setVisibility(View.GONE);
								remove_sortTo_layout.setVisibility(View.VISIBLE);
								sort_show_listview.setVisibility(View.VISIBLE);
								add_goods_ll.setVisibility(View.GONE);
							} else {
								sort_goods_null.setVisibility(View.GONE);
								remove_sortTo_layout.setVisibility(View.GONE);
								sort_show_listview.setVisibility(View.VISIBLE);
								add_goods_ll.setVisibility(View.VISIBLE);
							}
							if (sortgoodsListAll.size() > 0) {
								// The load-more footer is attached only when there is more than
								// one page, and only once. It stays hidden until a load-more
								// request starts.
								if (pageCount > 1 && sort_show_listview.getFooterViewsCount() == 0) {
									sort_show_listview.addFooterView(loadMoreView);
								}
								loadMoreView.setVisibility(View.GONE);
								// A new adapter, with its own image cache, is created on every
								// successful page-1 style load.
								adapter = new MyGoodsAdapter(SortShowActivity.this);
								sort_show_listview.setAdapter(adapter);
							}
						}
					}
				} else {
					// Any code other than 200 shows the empty-state view. If goods had been shown
					// before, manage mode is also left, as the back button does.
					sort_goods_null.setVisibility(View.VISIBLE);
					add_goods_ll.setVisibility(View.VISIBLE);
					sort_show_listview.setVisibility(View.GONE);
					remove_sortTo_layout.setVisibility(View.GONE);
					if (adapter != null) {
						backToPrevious = false;
						login_more.setVisibility(View.GONE);
						weidianComplete.setVisibility(View.VISIBLE);
						remove_sortTo_layout.setVisibility(View.GONE);
						add_goods_ll.setVisibility(View.VISIBLE);
						show_checkBox = false;
						showView();// 重新显示适配器
						weidian_head_title.setText(sortname);
						for (int i = 0; i < sortgoodsListAll.size(); i++) {
							sortgoodsListAll.get(i).setIsChecked(false);
						}
						showView();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("============进入某个分类按照categoryId获得商品失败处理==================" + errorResponse);
			// Closes the dialog that onStart showed.
			progressDialog.dismiss();
			progressDialog.cancel();
		}
	}

	/**
	 * Handles load-more pages. The footer is visible only while the request runs.
	 */
	class MoreDataResponse extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			loadMoreView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			loadMoreView.setVisibility(View.GONE);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("============进入某个分类按照categoryId获得商品成功响应==================" + response);
			try {
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					if (data.has("count")) {
						count = data.getInt("count");
						pageIndex = data.getInt("page");
						pageCount = count / rp;
						if (count % rp > 0) {
							pageCount = pageCount + 1;
						}
					}
					if (data.has("list")) {
						if (data.getJSONArray("list") != null) {
							sortgoodsList = new ArrayList<MyGoodsEntity>();
							JSONArray goodslists = data.getJSONArray("list");
							for (int i = 0; i < goodslists.length(); i++) {
								MyGoodsEntity MyGoods = new MyGoodsEntity();
								JSONObject object = goodslists.getJSONObject(i);
								MyGoods.setGoodsImg(object.getString("productImage"));
								MyGoods.setGoddsAddTime(object.getString("time"));
								MyGoods.setGoodsCollectNumber(5);
								MyGoods.setGoodsModel("ALCJ015-2");
								MyGoods.setGoodsName(object.getString("productName"));
								MyGoods.setGoodsPrice(object.getString("sale"));
								MyGoods.setGoodsSellNumber(object.getInt("salesVolume"));
								MyGoods.setProductId(object.getInt("productId"));
								MyGoods.setShareImage(object.getString("shareImage"));
								MyGoods.setIsChecked(false);
								sortgoodsList.add(MyGoods);
							}
							sortgoodsListAll.addAll(sortgoodsList);
							// Refreshes the current adapter so the appended rows show without
							// replacing the adapter.
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							} else {
								adapter = new MyGoodsAdapter(SortShowActivity.this);
								sort_show_listview.setAdapter(adapter);
							}
							if (manageBtnsclick) {
								sort_goods_null.setVisibility(View.GONE);
								remove_sortTo_layout.setVisibility(View.VISIBLE);
								sort_show_listview.setVisibility(View.VISIBLE);
								add_goods_ll.setVisibility(View.GONE);
							} else {
								sort_goods_null.setVisibility(View.GONE);
								remove_sortTo_layout.setVisibility(View.GONE);
								sort_show_listview.setVisibility(View.VISIBLE);
								add_goods_ll.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// The page was not loaded, so the next scroll asks for it again.
			pageIndex--;
		}
	}

	/***
	 * 
	 * @Description:分享复制实现点击事件
	 */
	class copyAndShareRadioGroupCheckedChangeListener implements View.OnClickListener {

		private int position;

		public copyAndShareRadioGroupCheckedChangeListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.weidianCopyLink:
				ClipboardManager cmb = (ClipboardManager) SortShowActivity.this
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// Puts the good's shareImage value on the clipboard as text.
				cmb.setText(sortgoodsListAll.get(position).getShareImage().toString());
				Toast.makeText(SortShowActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
				break;
			case R.id.weidianShare:
				Log.i("sortgoodsListAll" + sortgoodsListAll.size());
				Log.i("position" + position);
				// Opens the share popup for this good, anchored at downview and tagged with
				// "SortShowActivity".
				WeidianGoodsShare share = new WeidianGoodsShare(SortShowActivity.this,
						sortgoodsListAll.get(position).getGoodsImg(), sortgoodsListAll.get(position).getGoodsName(),
						"我在优选小铺发现了好东西！快来看看吧！", downview,
						sortgoodsListAll.get(position).getShareImage(), sortgoodsListAll.get(position).getProductId(),
						"SortShowActivity");
				share.showSharePopWindow();
				break;
			}
		}
	}
	/**
	 * 分享跳转页面后回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes results from the share screens on to UMShareAPI, which needs them to complete a
		// share.
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(SortShowActivity.this).onActivityResult(requestCode, resultCode, data);
	}
	
}
