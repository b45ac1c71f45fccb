/*
 * Shows paged product search results in a grid for the keyword in the "searchInfo" intent extra,
 * with a sort spinner, a bottom channel bar, a title popup menu and an options menu. Loading()
 * sends the first page through requestJsonHttpResponseHandler. MyJsonHttpResponseHandler then
 * fills productsResourceContext, computes countPages and attaches a new SearchProductListAdpter,
 * and choosing a sort order repeats that from page one. Scrolling to the bottom raises curpage and
 * resends the shared productSearch with MoreJsonHttpResponseHandler, which appends to the same
 * list. A trailing null entry in that list, together with the adapter's footer flag, marks where
 * the loading footer is drawn, and flag2 allows only one next-page request at a time.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.pages.T;
import com.jallero.shop.R;
import com.jallero.shop.activitys.layout.FooterView;
import com.jallero.shop.activitys.util.AsyncCheckLogin;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.contentprovider.CartHelper;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.trade.ProductSearch;
import com.jallero.trade.ShoppingCart;
import com.jallero.util.ImageHandler;
import com.jallero.volley.RequestQueue;
import com.jallero.volley.toolbox.BitmapCache;
import com.jallero.volley.toolbox.ImageLoader;
import com.jallero.volley.toolbox.NetworkImageView;
import com.jallero.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductsActivity extends Activity
{
	/**
	 * Sort labels compared with the text of the selected sort spinner item. Each one maps to a
	 * sortType and sortOrder pair in the sort listener, and NULL_DESC maps to empty strings.
	 */
	static final String NULL_DESC = "默认排序";
	static final String PRICE_DESC = "价格最高";
	static final String PRICE_ASC = "价格最低";
	static final String UPDATE_DESC = "最新发布";
	static final String DISCOUNT_DESC = "折扣最多";
	static final String SALE_DESC = "销售量最高";
	/**
	 * The current sort field and direction, sent with every later page request. Both are null
	 * until the sort spinner first reports a selection, and the sort listener relies on that null
	 * to recognise its first callback.
	 */
	private String sortType = null;
	private String sortOrder = null;

	/**
	 * One request object reused by the first load, the sort listener and the scroll handler.
	 * Keyword, paging, sort and the user fields set in Loading() therefore carry over from one
	 * request to the next.
	 */
	private ProductSearch productSearch;
	private LinearLayout lookMoreLinear;
	// 自定義FootView
	private SearchProductListAdpter listAdapter;

	/**
	 * Set in onScroll to the last visible position, plus one when no footer is shown, so it equals
	 * listSize exactly when the last real product is on screen.
	 */
	private int lastItem;// 获取当前列表最后一个Item的id
	private Spinner classifiedSpinner;
	private ArrayAdapter<CharSequence> productsTypeContentAdapter;// 商品类型
	private Spinner sortSpinner;// 排序方式
	private ArrayAdapter<CharSequence> sortContentAdapter;
	private String strSortContent;
	private Intent intent;
	private HttpUtils httpUtils;
	private LayoutInflater inflater;
	private GridView classifiedProductsList;
	private LinearLayout listLinearLayout;
	private LinearLayout bar_Search;
	private List<Resource> productsResourceContext;
	private View loadMoreView;

	/**
	 * Index of the last requested page. It is raised before a next-page request, stepped back in
	 * MoreJsonHttpResponseHandler.onFailure, and reset to 1 on a sort change.
	 */
	private int curpage = 1;// 当前页数
	private String productsTotalCount;// 商品总页数

	/**
	 * Number of real products in productsResourceContext, taken before the trailing null footer
	 * entry is added.
	 */
	private int listSize;
	private int productTotalCount = 0;// 商品的总量
	private int counts = 0;// 每页最大的条数
	/**
	 * Derived in MyJsonHttpResponseHandler from the response's totalCount and count. Next-page
	 * loading stops once curpage reaches this value.
	 */
	private int countPages = 0;// 最大页数

	/**
	 * Lets the end-of-results toast show only once for the life of this activity.
	 */
	private boolean flag = true;
	/**
	 * False while a next-page request is in flight, which blocks a second request for the same
	 * page. It returns to true in MoreJsonHttpResponseHandler.onSuccess after a products array
	 * arrives, or in its onFailure, which also steps curpage back.
	 */
	private boolean flag2 = true;
	private boolean flag3 = false;
	private ImageButton imgbtn;// 返回
	private PopupWindow pop_menu;// 菜单pop
	private ImageButton search_products_more;// 菜单
	private ImageHandler imageHandler;
	private RequestQueue searchQueue; // 图片请求队列，所有适配器共用
	private ShoppingCart shoppingCart;

	/**
	 * showShoppingCount is filled from the qty value stored through StoreHelper, and cartNum is
	 * filled by CartHelper; both happen in onResume.
	 */
	private TextView showShoppingCount;// 购物车数量显示
	private StoreHelper storeHelper;

	private TextView show_search_keywords;
	private TextView cartNum;
	private ImageView productDetailCart;

	/**
	 * Binds views and listeners, then sets up the spinners and sends the first search. The grid
	 * stays empty until the response to that search arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search_products_list);
		// Registers this activity with the application instance, whose exit() is the one
		// ExitDialog calls.
		ShopApplication.getApplicationInstance().addActivity(this);
		imageHandler = ImageHandler.getsharedImageHandler(this);
		shoppingCart = ShoppingCart.getShoppingCartInstance(this);

		inflater = LayoutInflater.from(this);
		listLinearLayout = (LinearLayout) findViewById(R.id.showSearchInfoLayout);
		classifiedProductsList = (GridView) findViewById(R.id.gridview_product_list);
		bar_Search = (LinearLayout) findViewById(R.id.bar_Search);
		productDetailCart = (ImageView) findViewById(R.id.product_detail_cart);
		cartNum = (TextView) findViewById(R.id.cart_num);

		loadMoreView = getLayoutInflater().inflate(R.layout.look_more_data, null);
		lookMoreLinear = (LinearLayout) loadMoreView.findViewById(R.id.loading_layout);
		imgbtn = (ImageButton) findViewById(R.id.search_products_back_imgbtn);
		search_products_more = (ImageButton) findViewById(R.id.search_products_more);

		showShoppingCount = (TextView) findViewById(R.id.ShoppingCount);
		show_search_keywords = (TextView) findViewById(R.id.show_search_keywords);
		// The keyword title is shown only when the extra exists. The same extra is read again for
		// every request.
		if (getIntent().getStringExtra("searchInfo") != null)
			show_search_keywords.setText("搜索“" + getIntent().getStringExtra("searchInfo") + "”");

		classifiedSpinner = (Spinner) findViewById(R.id.searchProductsSpinner);
		sortSpinner = (Spinner) findViewById(R.id.searchProductsSortSpinner);

		// All five channel buttons share MenuOnClickListener, which tells them apart by view id.
		findViewById(R.id.channel1).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel2).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel3).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel4).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel5).setOnClickListener(new MenuOnClickListener());

		imgbtn.setOnClickListener(new SearchProductOnClickListener());
		search_products_more.setOnClickListener(new SearchProductOnClickListener());
		productDetailCart.setOnClickListener(new SearchProductOnClickListener());

		LoadingSpinner();
		Loading();

		// Pagination trigger. onScroll keeps lastItem current, and when scrolling stops at the
		// bottom the idle branch either shows the end toast once or requests page curpage + 1.
		classifiedProductsList.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			/**
			 * 滚动状态改变时触发，状态0为停止滚动
			 */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				/*
				 * listSize == lastItem 表示滚动到最底部，flag2 为true时才可加载下一页，
				 * flag 默认true，加载完成提示一次后设置为false
				 */
				switch (scrollState)
				{
					// 当不滚动时
					case SCROLL_STATE_IDLE:
						System.out.println("====listSize=====" + listSize);
						System.out.println("=======lastItem==========" + lastItem);
						System.out.println("=======countPages==========" + countPages);
						System.out.println("=======curpage==========" + curpage);
						// 判断滚动到底部
						if (listSize == lastItem)
						{
							if (flag2)
							{
								// With countPages 3 and curpage 3 no request is sent, and at most
								// the toast shows.
								if (countPages == curpage)
								{
									// 已经加载到最后一页了
									if (flag)
									{
										Toast.makeText(SearchProductsActivity.this, "已加载完毕，看看其它商品吧...", 2000).show();
										flag = false;
									}
								}
								else
								{
									// flag2 is cleared and curpage raised before the request, so a
									// later idle event cannot send the same page again.
									flag2 = false;
									curpage++;
									// 每次滚动到底部，加载更多的数据 curpage + 1
									productSearch.setKeyword(getIntent().getStringExtra("searchInfo"));
									productSearch.setPageIndex(curpage);
									productSearch.setPageSize(10);
									// 选择了排序方式时带上排序参数
									if (sortType != "")
									{
										productSearch.setSortBy(sortType);
										productSearch.setSortOrder(sortOrder);
									}
									productSearch.setKeyword(getIntent().getStringExtra("searchInfo"));
									// Sending with MoreJsonHttpResponseHandler makes the result
									// append to the list. The footer is then switched to its
									// loading state; setFooterViewStatus skips this while the
									// footer view has not been drawn yet.
									requestJsonHttpResponseHandler(new MoreJsonHttpResponseHandler());
									// 设置状态为loading中
									if (listAdapter != null)
										listAdapter.setFooterViewStatus(FooterView.LOADING);
								}
							}
						}
						break;
				}
			}

			/**
			 * totalItemCount 总条数 firstVisibleItem 第一个可见的item条数 visibleItemCount 可见总条数
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount)
			{
				// When the footer is the last row, the last visible position already equals the
				// number of real items. Without a footer, one is added to turn the last index into
				// a count.
				if (listAdapter != null && listAdapter.isFooterViewEnable())
				{
					lastItem = view.getLastVisiblePosition();
				}
				else
					lastItem = view.getLastVisiblePosition() + 1;
			}
		});

	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("SearchProductsActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Releases the shared image handler and stops the request queue the adapters share. The queue
	 * is only created with the first adapter, so it may still be null here.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		imageHandler.realseRes();
		if (searchQueue != null) {
			searchQueue.stop();
		}
	}

	/**
	 * 搜索商品--根据关键词--按照排序方式
	 * 
	 * @param jsonHttpResponseHandler
	 */
	private void requestJsonHttpResponseHandler(JsonHttpResponseHandler jsonHttpResponseHandler)
	{
		// Sends the current state of productSearch, serialised with toString, as the "param" value
		// of a "searchpage" GET request, and passes the reply to the given handler. A new
		// HttpUtils is made for each call. The handler type decides whether the reply replaces the
		// list or is appended to it.
		ServiceRequest serviceRequest = new ServiceRequest();
		serviceRequest.setScope("searchpage");
		serviceRequest.putParams("api", "YOUR_API_KEY");
		serviceRequest.putParams("ver", "1.1");
		// productSearch is read at this moment, so callers must set page, size and sort fields
		// before calling.
		String param = productSearch.toString();
		serviceRequest.putParams("param", param);

		Log.i("搜索商品请求：" + serviceRequest.getScope());
		httpUtils = new HttpUtils(this);
		httpUtils.setNewWay(serviceRequest.isNewWay());
		httpUtils.setHttpRequestURL(serviceRequest.getScope());
		httpUtils.setHttpRequestParams(serviceRequest);
		httpUtils.get(jsonHttpResponseHandler);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("SearchProductsActivity");
		MobclickAgent.onResume(this);

		// 从本地存储获取购物车数量
		StoreHelper shoppinghelper = new StoreHelper(this);
		// The badge background changes at 100: a stored qty of 120 uses num_hundred, while 0 or
		// less hides the badge. Any exception only prints its stack trace and leaves the badge as
		// it was.
		try
		{
			if (shoppinghelper.getInteger("qty") > 0)
			{
				if (shoppinghelper.getInteger("qty") < 100)
					showShoppingCount.setBackgroundResource(R.drawable.cart_num);
				else
					showShoppingCount.setBackgroundResource(R.drawable.num_hundred);
				showShoppingCount.setText(shoppinghelper.getInteger("qty") + "");
				showShoppingCount.setVisibility(View.VISIBLE);
			}
			else
				showShoppingCount.setVisibility(View.GONE);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// 从本地数据库获取购物车数量
		new CartHelper(this).showCartNumbers(this, cartNum);
	}

	// 首次请求搜索结果
	private void Loading()
	{
		// Starts the first search with page curpage (1 on creation), page size 10 and empty sort
		// fields.
		productSearch = new ProductSearch();
		productSearch.setKeyword(getIntent().getStringExtra("searchInfo"));
		productSearch.setPageIndex(curpage);
		productSearch.setPageSize(10);
		// 排序查询参数
		productSearch.setSortBy("");
		productSearch.setSortOrder("");
		// 如果登陆的话添加用户条件查询
		if (LoginPage.getUserid(this) != 0)
		{
			// A user id of 0 is treated as not logged in, so token, id and name are sent only for
			// a logged-in user. Once set, they stay on productSearch for all later requests.
			productSearch.setToken(LoginPage.getUserToken(SearchProductsActivity.this));
			productSearch.setUserId(LoginPage.getUserid(this));
			productSearch.setUserName(LoginPage.getUsername(this));
		}

		requestJsonHttpResponseHandler(new MyJsonHttpResponseHandler());
	}

	// Spinner适配器
	private void LoadingSpinner()
	{
		// 产品排序方式
		sortSpinner.setPrompt("请选择查看方式");
		// Sort choices come from R.array.sort_item. The listener below matches the chosen text
		// against the six label constants.
		sortContentAdapter = ArrayAdapter.createFromResource(this, R.array.sort_item,
				android.R.layout.simple_spinner_item);
		sortContentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortSpinner.setAdapter(sortContentAdapter);
		// Created here because the sort listener saves the selected position under
		// "spinnerStauts".
		storeHelper = new StoreHelper(getApplicationContext());
		sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// The selected label, not the position, picks the sort. A label matching none of
				// the six constants leaves sortType and sortOrder unchanged.
				strSortContent = sortSpinner.getSelectedItem().toString();
				String oldSortType = sortType;
				storeHelper.setString("spinnerStauts", position + "");
				// 根据选择的排序方式设置排序参数
				if (strSortContent.equals(PRICE_DESC))
				{
					sortType = "price";
					sortOrder = "DESC";
				}
				else if (strSortContent.equals(NULL_DESC))
				{
					sortType = "";
					sortOrder = "";
				}
				else if (strSortContent.equals(PRICE_ASC))
				{
					sortType = "price";
					sortOrder = "ASC";
				}
				else if (strSortContent.equals(UPDATE_DESC))
				{
					sortType = "update";
					sortOrder = "DESC";
				}
				else if (strSortContent.equals(DISCOUNT_DESC))
				{
					sortType = "discount";
					sortOrder = "DESC";
				}
				else if (strSortContent.equals(SALE_DESC))
				{
					sortType = "sale";
					sortOrder = "DESC";
				}

				// Reloads only when the new sort is non-empty or a previous non-empty sort is
				// being cleared. The first callback with the default label gives sortType "" and
				// oldSortType null, so it adds no request on top of the one from Loading.
				if (sortType != "" || (oldSortType != null && oldSortType != ""))
				{
					productSearch.setKeyword(getIntent().getStringExtra("searchInfo"));
					// Restarts at page 1. MyJsonHttpResponseHandler then rebuilds the list and the
					// adapter from scratch.
					curpage = 1;
					productSearch.setPageIndex(curpage);
					productSearch.setPageSize(10);
					productSearch.setSortBy(sortType);
					productSearch.setSortOrder(sortOrder);
					requestJsonHttpResponseHandler(new MyJsonHttpResponseHandler());
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		// 产品类型
		classifiedSpinner.setPrompt("请选择商品类型");
		productsTypeContentAdapter = ArrayAdapter.createFromResource(this, R.array.type_name,
				android.R.layout.simple_spinner_item);
		productsTypeContentAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		classifiedSpinner.setAdapter(productsTypeContentAdapter);
		// Choosing a product type does not affect the search; both callbacks are empty.
		classifiedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}

	/**
	 * 显示标题栏菜单，包含首页和团购按钮
	 */
	public void showPopMenu()
	{
		// Builds a new focusable popup on each call and anchors it under the more button. The
		// PaintDrawable background, together with outside touch, lets a tap outside close it. Only
		// the home and group-buying entries stay visible, and their clicks go to
		// SearchProductOnClickListener.
		View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);// 首页
		LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);// 联系客服
																										// 商家订阅
																										// 退出
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);// 团购
		pop_title_home.setOnClickListener(new SearchProductOnClickListener());
		pop_title_groupbuy.setOnClickListener(new SearchProductOnClickListener());

		pop_other_layout.setVisibility(View.GONE);

		pop_menu.showAsDropDown(search_products_more);
	}

	// 菜单布局
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item ids 1 to 6 are the case labels matched in onOptionsItemSelected.
		menu.add(0, 1, 1, "帮助").setIcon(R.drawable.main_menu_help);
		menu.add(0, 2, 2, "浏览历史").setIcon(R.drawable.main_menu_hositry);
		menu.add(0, 3, 3, "意见反馈").setIcon(R.drawable.feed_back);
		menu.add(0, 4, 4, "我的订单").setIcon(R.drawable.my_order);
		menu.add(0, 5, 5, "我的收藏").setIcon(R.drawable.my_collects);
		menu.add(0, 6, 6, "退出").setIcon(R.drawable.main_menu_exit);
		return super.onCreateOptionsMenu(menu);
	}

	// 设置菜单选择项
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent myIntent = new Intent();
		switch (item.getItemId())
		{
			case 1:
			{
				myIntent.putExtra("catId", "0");
				myIntent.putExtra("context", "使用帮助");
				myIntent.setClass(this, HelpCenterActivity.class);
				startActivity(myIntent);
			}
				break;
			case 2:
			{
				myIntent.setClass(this, RecentlyViewedActivity.class);
				startActivity(myIntent);
			}
				break;
			case 3:
			{
				myIntent.setClass(this, FeedBackActivity.class);
				startActivity(myIntent);
			}
				break;
			case 4:
			{
				// getExpire is multiplied by 1000L so the comparison with System.currentTimeMillis
				// is done in milliseconds as a long. An expired login opens LoginActivity instead
				// of the orders screen; the collections case below works the same way.
				if (LoginPage.getExpire(this) * 1000L < System.currentTimeMillis())
				{
					myIntent.setClass(this, LoginActivity.class);
					startActivity(myIntent);
				}
				else
				{
					myIntent.setClass(this, MyOrderActivity.class);
					startActivity(myIntent);
				}
			}
				break;
			case 5:
			{
				if (LoginPage.getExpire(this) * 1000L < System.currentTimeMillis())
				{
					myIntent.setClass(this, LoginActivity.class);
					startActivity(myIntent);
				}
				else
				{
					myIntent.setClass(this, MyCollectionActivity.class);
					startActivity(myIntent);
				}
			}
				break;
			case 6:
			{
				ExitDialog();
			}
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The positive button only dismisses the dialog. The negative button calls exit() on the
	 * application instance this activity registered with in onCreate.
	 */
	protected void ExitDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出程序吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int arg1)
			{
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				ShopApplication.getApplicationInstance().exit();
			}
		});

		builder.create().show();
	}

	/**
	 * Every branch except channel2 reaches the zoom transition after the switch; channel2 returns
	 * early and skips it. channel1 also finishes this activity after opening the home screen.
	 */
	class MenuOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.channel1:
				{
					Intent homeIntent = new Intent();
					homeIntent.setClass(SearchProductsActivity.this, ShopHomeActivity.class);
					startActivity(homeIntent);
					finish();
				}
					break;
				case R.id.channel2:
				{
					Intent classifiedIntent = new Intent();
					classifiedIntent.setClass(SearchProductsActivity.this, ClassifiedActivity.class);
					startActivity(classifiedIntent);
				}
					return;
				case R.id.channel3:
				{
					Intent shoppingCartIntent = new Intent();
					shoppingCartIntent.setClass(SearchProductsActivity.this, ShopingCartActivity.class);
					startActivity(shoppingCartIntent);
					// channel3 sets its own transition here, and the shared zoom transition call
					// after the switch still runs.
					overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
				}
					break;
				case R.id.channel4:
				{
					Intent myAccoutIntent = new Intent();
					if (LoginPage.getExpire(SearchProductsActivity.this) * 1000L < System
							.currentTimeMillis())
					{
						myAccoutIntent.setClass(SearchProductsActivity.this, LoginActivity.class);
						startActivity(myAccoutIntent);
					}
					else
					{
						// 后台校验登录状态
						new Thread(new AsyncCheckLogin(SearchProductsActivity.this)).start();
						// Login is rechecked on a background thread while MyAccountActivity opens
						// at once, so the account screen does not wait for that check.
						myAccoutIntent.setClass(SearchProductsActivity.this, MyAccountActivity.class);
						startActivity(myAccoutIntent);
					}
				}
					break;
				case R.id.channel5:
				{
					Intent moreIntent = new Intent();
					moreIntent.setClass(SearchProductsActivity.this, MoreActivity.class);
					startActivity(moreIntent);
				}
					break;
				default:
					break;
			}
			SearchProductsActivity.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	}

	/**
	 * 加载更多处理
	 */
	private class MoreJsonHttpResponseHandler extends JsonHttpResponseHandler
	{

		@Override
		public void onStart()
		{
			super.onStart();
			lookMoreLinear.setVisibility(View.VISIBLE);
		}

		/**
		 * Appends one page. It drops the trailing null footer entry, adds the new products to the
		 * same list the adapter holds, updates listSize, and adds the null back while countPages
		 * is above curpage.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response)
		{
			super.onSuccess(statusCode, headers, response);
			boolean has = response.has("data");
			try
			{
				if (has)
				{
					JSONObject data = response.getJSONObject("data");
					if (data != null)
					{
						// 去掉footview
						if (listAdapter.isFooterViewEnable())
						{
							// The footer entry exists only while the footer flag is on, hence the
							// guard. remove(Object) with null removes the first null in the list,
							// which is the trailing entry because product entries are never null.
							productsResourceContext.remove(productsResourceContext
									.get(productsResourceContext.size() - 1));
						}

						if (data.has("products"))
						{
							JSONArray products = data.getJSONArray("products");
							List<Resource> productsResource = new ArrayList<Resource>();

							int len = products.length();
							for (int i = 0; i < len; i++)
							{
								Resource prodListRes = new Resource();// 商品信息资源类

								JSONObject prod = products.getJSONObject(i);
								T t_prodlist = new T();
								t_prodlist.setURL(prod.getString("productImage"));// 商品图片
								t_prodlist.setF((float) prod.getDouble("salePrice"));// 商品售价
								t_prodlist.setK((float) prod.getDouble("martketPrice"));// 商品市场售价
								t_prodlist.setT(prod.getString("productName"));// 商品名称
								t_prodlist.setL(prod.getString("productId"));// 商品ID

								prodListRes.setProperty(t_prodlist);
								productsResource.add(prodListRes);
							}

							// 有搜索数据
							if (productsResource != null)
							{
								for (Resource list : productsResource)
								{
									productsResourceContext.add(list);
								}
							}

							// 将flag改回true,表示可以加载下一页了
							flag2 = true;
							// listSize is read before the null is added back, so it counts only
							// products: 20 products plus the footer entry gives 20. With
							// countPages 3, the footer stays after page 2, and after page 3 it is
							// turned off with no null added.
							listSize = productsResourceContext.size();
							// 判断当前页数是否小于最大页数
							if (countPages > curpage)
							{
								// 添加的虚拟数据当用户滑动到底部时就会就看到底部加载更多试图
								productsResourceContext.add(null);
								listAdapter.setFootreViewEnable(true);// 设置底部视图开启
							}
							else
							{
								listAdapter.setFootreViewEnable(false);
							}
							// The adapter holds this same list object, so notifying it is enough
							// to show the appended rows.
							listAdapter.notifyDataSetChanged();
							lookMoreLinear.setVisibility(View.GONE);
						}
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
		{
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Steps curpage back to the page already shown, so the next scroll to the bottom
			// retries the same page.
			curpage--;
			flag2 = true;
			lookMoreLinear.setVisibility(View.GONE);
		}
	}

	/**
	 * 第一次请求数据处理
	 */
	private class MyJsonHttpResponseHandler extends JsonHttpResponseHandler
	{
		@Override
		public void onStart()
		{
			super.onStart();
			bar_Search.setVisibility(View.VISIBLE);
		}

		/**
		 * Builds the first page, or rebuilds it after a sort change. It replaces
		 * productsResourceContext, reads totalCount and count, then either shows the empty-result
		 * layout or computes countPages and attaches a fresh adapter to the grid.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response)
		{
			super.onSuccess(statusCode, headers, response);
			Log.i("=======搜索页返回参数========" + response.toString());
			boolean has = response.has("data");
			try
			{
				if (has)
				{
					JSONObject data = response.getJSONObject("data");
					if (data != null)
					{

						if (data.has("products"))
						{
							JSONArray products = data.getJSONArray("products");
							// A new list is made each time, so the previous adapter's list is
							// dropped and a new adapter is created below.
							productsResourceContext = new ArrayList<Resource>();

							int len = products.length();
							for (int i = 0; i < len; i++)
							{
								Resource prodListRes = new Resource();// 商品信息资源类
								JSONObject prod = products.getJSONObject(i);

								T t_prodlist = new T();
								t_prodlist.setURL(prod.getString("productImage"));// 商品图片
								t_prodlist.setF((float) prod.getDouble("salePrice"));// 商品售价
								t_prodlist.setK((float) prod.getDouble("martketPrice"));// 商品市场售价
								t_prodlist.setT(prod.getString("productName"));// 商品名称
								t_prodlist.setL(prod.getString("productId"));// 商品ID

								prodListRes.setProperty(t_prodlist);
								productsResourceContext.add(prodListRes);
							}
						}
						if (data.has("totalCount"))
						{
							productTotalCount = data.getInt("totalCount");
						}
						if (data.has("count"))
						{
							counts = data.getInt("count");
						}
						// With no products, the children of the list area are replaced by the
						// search_info_null layout.
						if (productsResourceContext == null || productsResourceContext.size() == 0)
						{
							bar_Search.setVisibility(View.GONE);
							LinearLayout nullLayout = (LinearLayout) inflater.inflate(
									R.layout.search_info_null, null).findViewById(
									R.id.searchNullLayour);
							listLinearLayout.removeAllViews();
							listLinearLayout.addView(nullLayout);
						}
						else
						{
							// Example for countPages: totalCount 25 and count 10 give 25 / 10 + 1
							// = 3, and totalCount 30 gives 30 / 10 = 3. A totalCount from 1 to 10,
							// or a count of 0, gives one page, and a totalCount of 0 leaves
							// countPages unchanged.
							listSize = productsResourceContext.size();
							// 计算最大页数
							if (productTotalCount > 10 && counts != 0)
							{
								if (productTotalCount % 10 == 0)
								{
									countPages = productTotalCount / counts;
								}
								else
								{
									countPages = productTotalCount / counts + 1;
								}
							}
							else
								if (productTotalCount != 0)
								{
									countPages = 1;
								}
							System.out.println("======总页数=======" + countPages);
							bar_Search.setVisibility(View.GONE);
							// The null entry is added after listSize was taken, so it is never
							// counted as a product. The adapter draws the footer at that position
							// while its flag is on.
							listAdapter = new SearchProductListAdpter(SearchProductsActivity.this,
									productsResourceContext);

							// 判断当前页数是否小于最大页数
							if (countPages > 1)
							{
								// 添加的虚拟数据当用户滑动到底部时就会就看到底部加载更多试图
								productsResourceContext.add(null);
								listAdapter.setFootreViewEnable(true);// 设置底部视图开启
							}
							else
							{
								listAdapter.setFootreViewEnable(false);
							}
							classifiedProductsList.setAdapter(listAdapter);

							// A null item is the footer entry, so taps on the footer do nothing.
							// For a product, its getLink value is passed as the productId extra.
							classifiedProductsList
									.setOnItemClickListener(new AdapterView.OnItemClickListener()
									{
										@Override
										public void onItemClick(AdapterView<?> arg0, View view,
												int position, long arg3)
										{
											Resource item = (Resource) arg0
													.getItemAtPosition(position);
											if (item != null)
											{
												Intent detailsIntent = new Intent();
												detailsIntent.putExtra("productId", item.getLink()
														+ "");
												detailsIntent.setClass(
														SearchProductsActivity.this,
														Product_detailsActivity.class);
												startActivity(detailsIntent);
												overridePendingTransition(R.anim.unzoom_in,
														R.anim.fade_out);
											}
										}
									});
						}
					}
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
		{
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Only logs the reply; the list and the page state are left as they were.
			Log.i("搜索商品==================errorResponse=" + errorResponse);
		}
	}

	/**
	 * Grid adapter over the activity's product list, held by reference rather than copied, so
	 * appends made by the response handlers show after notifyDataSetChanged. When the footer flag
	 * is on, the last position, which holds the null entry, is drawn as a single FooterView
	 * instead of a product cell.
	 */
	public class SearchProductListAdpter extends BaseAdapter
	{
		private LayoutInflater inflater = null;
		private ViewHolder holder = null;
		private List<Resource> mList;
		private FooterView footerView;
		private boolean footerViewEnable = false;
		private RequestQueue mQueue = null;
		private ImageLoader imageLoader;
		private Context mcontext;

		public SearchProductListAdpter(Context context, List<Resource> productsResourcecontext)
		{
			super();
			mcontext = context;
			inflater = LayoutInflater.from(context);
			mList = productsResourcecontext;
			// Adapters share one request queue, stopped in onDestroy. Each gets its own bitmap
			// cache, so rebuilding the adapter after a sort change starts with an empty cache.
			if (searchQueue == null) {
				searchQueue = Volley.newRequestQueue(SearchProductsActivity.this);
			}
			mQueue = searchQueue;
			imageLoader = new ImageLoader(mQueue, new BitmapCache());
		}

		public boolean isFooterViewEnable()
		{
			return this.footerViewEnable;
		}

		public void setFootreViewEnable(boolean enable)
		{
			this.footerViewEnable = enable;
		}

		// 得到屏幕宽度
		private int getDisplayWidth(Activity activity)
		{
			// Display.getWidth gives the full screen width in pixels, which is used as the
			// footer's width.
			Display display = activity.getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			return width;
		}

		public FooterView getFooterView()
		{
			return footerView;
		}

		public void setFooterViewStatus(int status)
		{
			if (footerView != null)
			{
				footerView.setStatus(status);
			}
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		/**
		 * 将添加的虚拟条目的id设为0，其他不变
		 */
		@Override
		public long getItemId(int position)
		{
			Resource item = mList.get(position);
			return item == null ? 0 : item.hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The footer is created once and reused. Position mList.size() - 1 holds the null
			// entry whenever the flag is on.
			if (footerViewEnable && position == mList.size() - 1)
			{
				if (footerView == null)
				{
					footerView = new FooterView(parent.getContext());
					android.widget.AbsListView.LayoutParams localLayoutParams = new android.widget.AbsListView.LayoutParams(
							getDisplayWidth((Activity) mcontext),
							android.widget.AbsListView.LayoutParams.WRAP_CONTENT);
					footerView.setLayoutParams(localLayoutParams);
				}
				return footerView;
			}

			// A recycled footer view carries no ViewHolder tag, so it is never reused as a product
			// cell; a fresh cell is inflated instead.
			if (convertView == null || convertView == footerView)// 第一次加载convertview为空，重用convertview
																	// 设置显示列表的中条目的View,
																	// 或重用
																	// footerView
			{
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.fragment_shop_grid_item, null);
				holder.cartProudctImag = (NetworkImageView) convertView
						.findViewById(R.id.fragment_shop_item_productImg);

				holder.showPrice = (TextView) convertView.findViewById(R.id.fragment_shop_item_productPrice);

				holder.showProductName = (TextView) convertView.findViewById(R.id.fragment_shop_item_productName);

				convertView.setTag(holder);// 把holer和任务View放在一起。
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.cartProudctImag.setDefaultImageResId(R.drawable.image_placeholder);
			if (!TextUtils.isEmpty(mList.get(position).getImageURL()))
			{
				holder.cartProudctImag.setImageUrl(mList.get(position).getImageURL(),
						imageLoader);

			}
			holder.cartProudctImag.setErrorImageResId(R.drawable.image_placeholder);

			holder.showPrice.setText("¥" + mList.get(position).getFloat());
			holder.showProductName.setText(mList.get(position).getText());
			// Integer.parseInt throws NumberFormatException if getLink is not a decimal integer.
			holder.productId = Integer.parseInt(mList.get(position).getLink());// 商品ID

			return convertView;
		}

		/**
		 * Appends to the same list the activity holds, so callers must call notifyDataSetChanged
		 * themselves for the row to appear.
		 */
		public void addItem(Resource item)
		{
			mList.add(item);
		}

		/**
		 * 列表中的控件对象添加在ViewHolder中
		 */
		public class ViewHolder
		{
			NetworkImageView cartProudctImag;
			TextView showProductName;
			TextView showPrice;
			TextView showMakertPrice;
			int productId = 0;
		}
	}

	/**
	 * 搜索页面点击事件
	 * 
	 */
	class SearchProductOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Shared by the back, more and cart buttons and by the two popup entries. The popup
			// branches dismiss the popup and clear pop_menu, so showPopMenu builds a new one next
			// time.
			switch (v.getId())
			{
				case R.id.pop_title_home:
					if (pop_menu != null)
					{
						pop_menu.dismiss();
						pop_menu = null;
					}
					Intent homeIntent = new Intent(SearchProductsActivity.this, HomeActivity.class);
					homeIntent.putExtra("home", "home");
					startActivity(homeIntent);
					break;

				case R.id.pop_title_groupbuy:
					if (pop_menu != null)
					{
						pop_menu.dismiss();
						pop_menu = null;
					}
					GroupBuyingDialog dialog = new GroupBuyingDialog(SearchProductsActivity.this);
					dialog.ShowGroupBuyingDialog();
					break;

				case R.id.search_products_back_imgbtn:
					SearchProductsActivity.this.finish();

					break;
				case R.id.search_products_more:

					showPopMenu();
					break;
				case R.id.product_detail_cart:

					startActivity(new Intent(SearchProductsActivity.this, ShopingCartActivity.class));
					overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
					break;
				default:
					break;

			}

		}

	}
}
