/*
 * Shows a paged, sortable list of points-mall products and sends each list request to
 * HttpRequestIntentService. onCreate builds a ProductList query (category "0", page 1, ten items,
 * sorted by points) and sends it with a Messenger wrapping MyHandler. MyHandler fills the list
 * from the reply, and on the first reply it builds the category and points-range spinners.
 * Choosing a spinner entry edits the shared query and reloads page 1 through a fresh MyHandler.
 * Scrolling to the footer requests the next page through MoreHandler, which appends to the shared
 * product list; the flag fields keep these paths from firing twice or adding a second footer.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.core.StoreHelper;
import com.jallero.pages.IntegralMallListPage;
import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AsyncCheckLogin;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.ProductList;
import com.jallero.trade.ShoppingCart;
import com.jallero.util.ImageHandler;
import com.jallero.util.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分商场页面
 */
@SuppressLint("HandlerLeak")
public class IntegralMallActivity extends Activity {
	/**
	 * 获取商品列表返回的数据资源。
	 */
	private IntegralMallListPage listPageInfo;

	/*----------------任务调度相关属性-----------------------*/
	private IntegralMallListPage listPage;
	/**
	 * One Intent is reused for every service request; each send overwrites its "requestPage" and
	 * "messenger" extras.
	 */
	private Intent intent;
	/**
	 * Recreated by Loading before each first-page request, so every reload's Messenger wraps a new
	 * MyHandler.
	 */
	private MyHandler handler;
	/**
	 * Receives only next-page replies, which append rows instead of replacing the list.
	 */
	private MoreHandler morehandler;

	/*-------------------UI控件定义------------------------*/
	private ImageLoader imageLoader;
	/**
	 * Rebuilt on every MyHandler reply and only notified by MoreHandler.
	 */
	private ClassifiedProductListAdpter listAdapter;
	private ShoppingCart shoppingCart;
	/**
	 * The same list object is held by the adapter, so MoreHandler's in-place appends appear after
	 * notifyDataSetChanged.
	 */
	private List<Resource> productsResourcecontext;
	private ImageButton imgbtn;
	private ImageButton integral_mall_more;
	private TextView showShoppingCount;
	private ListView integral_mallproducts_list_item;
	private PopupWindow pop_menu;
	/**
	 * 商品列表查询控件
	 */
	private Spinner integral_mallProdutcNameSpinner;
	private ArrayAdapter<String> productsTypeContentAdapter;
	/**
	 * 商品排序控件
	 */
	private Spinner integral_mallProuctsSortSpinner;
	private ArrayAdapter<String> sortContentAdapter;

	private View loadMoreView;
	private ImageHandler imageHandler;
	private StoreHelper storeHelper;
	private LinearLayout bar_productsDetails;
	private MyProgressDialog progressDialog;
	/**
	 * 显示加载条
	 */
	private LinearLayout lookMoreLinear;

	/*--------------------功能控制属性---------------------------*/
	/**
	 * 显示当前页面
	 */
	private int curpage = 1;
	/**
	 * 显示商品列表数量
	 */
	private int productsNumber = 10;
	/**
	 * 判断商品选择的标志
	 */
	int temp = 0;
	/**
	 * Counts points-spinner callbacks so the automatic first selection, fired when the adapter is
	 * set, does not trigger a reload.
	 */
	int temp_points = 0;
	/**
	 * 当前列表的数据数量
	 */
	private int listSize;
	/**
	 * 商品列表排序类型
	 */
	private String sortType = "POINTS";
	/**
	 * 商品排序方式
	 */
	private String sortOrder = "ASC";
	/**
	 * 商品分类标识
	 */
	private String CategoryType = null;
	/**
	 * -1 means no points range chosen; the category spinner and the scroll path add an interval
	 * only when it is not -1.
	 */
	private int pointsSortId = -1;
	/**
	 * Item 底部显示位置
	 */
	private int lastItem;
	/**
	 * Edited in place by the spinner reloads but replaced with a new instance for each next-page
	 * request.
	 */
	private ProductList pl;
	/**
	 * Filled from the "pageCount" resource, so it holds a page count compared against curpage, not
	 * an item count.
	 */
	private int productTotalCount = 0;
	/**
	 * True only until a spinner reload; while true, MyHandler adds the footer and builds the
	 * spinners.
	 */
	private Boolean sortFlag = true;
	private List<Resource> countResourcecontext;
	private List<Resource> pageCountResourcecontext;
	/**
	 * 获取动态数据类表
	 */
	private List<Resource> subCatsResourcecontext; // 获取动态商品分类列表
	private List<Resource> pointsListResourcecontext; // 获取动态商品分类积分列表
	/**
	 * False after the footer has been removed at the end of the data; MyHandler then adds it back
	 * on the next full reload.
	 */
	private boolean flag = true;
	/**
	 * Blocks further next-page requests while one is in flight; MoreHandler sets it back to true.
	 */
	private boolean flag2 = true;
	private LinearLayout product_null_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_mall_list);
		imageHandler = ImageHandler.getLocalImageHandler(this);
		ShopApplication.getApplicationInstance().addActivity(this);
		shoppingCart = ShoppingCart.getShoppingCartInstance(this);
		integral_mallproducts_list_item = (ListView) findViewById(R.id.integral_mallproducts_list_item);
		integral_mallproducts_list_item.setOnScrollListener(new MyOnScrollListener());
		imageLoader = new ImageLoader(IntegralMallActivity.this);
		loadMoreView = getLayoutInflater().inflate(R.layout.look_more_data, null);
		lookMoreLinear = (LinearLayout) loadMoreView.findViewById(R.id.loading_layout);
		imgbtn = (ImageButton) findViewById(R.id.integral_mall_back_imgbtn);
		integral_mall_more = (ImageButton) findViewById(R.id.integral_mall_more);
		integral_mallProdutcNameSpinner = (Spinner) findViewById(R.id.integral_mallProductsSpinner);
		integral_mallProuctsSortSpinner = (Spinner) findViewById(R.id.integral_mallProductsSortSpinner);
		showShoppingCount = (TextView) findViewById(R.id.ShoppingCount);
		bar_productsDetails = (LinearLayout) findViewById(R.id.bar_integral_mall);
		product_null_view = (LinearLayout) findViewById(R.id.product_null_view);
		product_null_view.setVisibility(View.GONE);
		/*---------------设置底部菜单点击事件------------------*/
		findViewById(R.id.channel1).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel2).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel3).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel4).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel5).setOnClickListener(new MenuOnClickListener());
		imgbtn.setOnClickListener(new ClassifiedDetailsproductsOnClickListener());
		integral_mall_more.setOnClickListener(new ClassifiedDetailsproductsOnClickListener());
		// Loading creates handler, and the Messenger built below wraps it, so this call has to
		// come before the request is sent.
		Loading();
		/*---------------------启动服务------------------*/
		intent = new Intent(IntegralMallActivity.this, HttpRequestIntentService.class);
		pl = new ProductList();
		pl.setCategoryId("0");
		pl.setPageIndex(curpage);
		pl.setPageSize(productsNumber);
		pl.setSortBy("POINTS");
		pl.setSortOrder(sortOrder);
		// Caller-supplied sort settings replace the defaults; sortOrder is read only when sortType
		// is present.
		if (getIntent().getStringExtra("sortType") != null) {
			sortType = getIntent().getStringExtra("sortType");
			sortOrder = getIntent().getStringExtra("sortOrder");
			pl.setSortBy(sortType);
			pl.setSortOrder(sortOrder);
		}
		// 如果用户已登录则设置用户信息
		if (LoginPage.getUserid(IntegralMallActivity.this) != 0) {
			pl.setToken(LoginPage.getUserToken(IntegralMallActivity.this));
			pl.setUserId(LoginPage.getUserid(IntegralMallActivity.this));
			pl.setUserName(LoginPage.getUsername(IntegralMallActivity.this));
		}
		// The page object is put in the intent as a Parcelable; the service's reply comes back to
		// MyHandler as "responsePage".
		listPage = new IntegralMallListPage(getApplicationContext(), pl);
		intent.putExtra("requestPage", listPage);
		intent.putExtra("messenger", new Messenger(handler));
		startService(intent);
	}

	/*--------------------重写Activity生命周期-------------------------*/
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("IntegralMallActivity"); // 统计页面
		MobclickAgent.onResume(this);
		// The cart badge is read again on each resume so it reflects changes made on other
		// screens.
		StoreHelper storeHelper = new StoreHelper(this);
		try {
			// For example qty 5 shows "5" on the cart_num background, qty 120 uses num_hundred,
			// and qty 0 hides the badge.
			if (storeHelper.getInteger("qty") > 0) {
				if (storeHelper.getInteger("qty") < 100) {
					showShoppingCount.setBackgroundResource(R.drawable.cart_num);
				} else {
					showShoppingCount.setBackgroundResource(R.drawable.num_hundred);
				}
				showShoppingCount.setText(storeHelper.getInteger("qty") + "");
				showShoppingCount.setVisibility(View.VISIBLE);
			} else {
				showShoppingCount.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IntegralMallActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the image resources held by the handler obtained in onCreate.
		imageHandler.realseRes();
	}

	/**
	 * dialog加载进度条显示效果
	 */
	private void Loading() {
		// Called again before every spinner reload, so the loading bar reappears until MyHandler
		// hides it.
		progressDialog = new MyProgressDialog(this);
		handler = new MyHandler();
		morehandler = new MoreHandler();
		bar_productsDetails.setVisibility(View.VISIBLE);

	}

	/**
	 * 初始化spinner控件
	 */
	private void LoadingSpinner() {
		/*----------------设置积分商品排序下拉控件-----------------*/
		integral_mallProuctsSortSpinner.setPrompt("请选择查看方式");
		// Kept as a field because the scroll listener reads the saved category position from it
		// for next-page requests.
		storeHelper = new StoreHelper(
				getApplicationContext());
		// If the reply has no "pointInterval" resources, the points spinner gets no adapter or
		// listener.
		pointsListResourcecontext = listPageInfo.getPageResourceListByType("pointInterval");
		if (pointsListResourcecontext != null) {
			String typleName = "积分范围";
			List<String> strarry = new ArrayList<String>();
			// The header label takes position 0, so resource i appears at spinner position i + 1.
			strarry.add(typleName);
			for (int i = 0; i < pointsListResourcecontext.size(); i++) {
				strarry.add(pointsListResourcecontext.get(i).getText());
			}
			sortContentAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, strarry);
			sortContentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			integral_mallProuctsSortSpinner.setAdapter(sortContentAdapter);
			integral_mallProuctsSortSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position,
								long id) {
							// 第一次获取默认值
							temp_points++;
							// The scroll path never reads this key; it reuses pointsSortId for
							// later pages instead.
							storeHelper.setString("spinnerStauts",
									position + "");
							// 不是第一就执行点击事件操作，否则不操作
							if (temp_points > 1) {
								// The spinner fires once when its adapter is set, so only the
								// second and later callbacks reload the list.
								Loading();
								// Keeps whatever category the other spinner last chose, so both
								// filters apply together.
								if (CategoryType == null) {
									pl.setCategoryId("0");
								} else {
									pl.setCategoryId(CategoryType);
								}
								// Position 0 is the header and sets no interval; position 2, for
								// example, takes the value from getProperty().getO() of resource
								// 1.
								if (position > 0) {
									pointsSortId = pointsListResourcecontext.get(position - 1).getProperty()
											.getO();
									pl.setPointIntervalId(pointsSortId);
								}
								// Clearing sortFlag stops the coming MyHandler reply from
								// rebuilding the spinners and resetting their selections.
								sortFlag = false;
								if (sortType != "") {
									pl.setSortBy(sortType);
									pl.setSortOrder(sortOrder);
								}
								pl.setPageSize(productsNumber);
								// A filter change always restarts paging at page 1, and curpage is
								// reset to match.
								pl.setPageIndex(1);
								curpage = 1;
								listPage = new IntegralMallListPage(IntegralMallActivity.this, pl);
								intent.putExtra("requestPage", listPage);
								// handler here is the instance Loading has just created.
								intent.putExtra("messenger", new Messenger(handler));
								startService(intent);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
		}
		/*--------------------设置积分商品分类下拉控件------------------*/
		integral_mallProdutcNameSpinner.setPrompt("请选择商品类型");
		// If the reply has no "subCats" resources, the category spinner stays empty.
		subCatsResourcecontext = listPageInfo.getPageResourceListByType("subCats");
		if (subCatsResourcecontext != null) {
			String typleName = "全部分类";
			List<String> strarry = new ArrayList<String>();
			strarry.add(typleName);
			for (int i = 0; i < subCatsResourcecontext.size(); i++) {
				strarry.add(subCatsResourcecontext.get(i).getText());
			}
			productsTypeContentAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, strarry);
			productsTypeContentAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			integral_mallProdutcNameSpinner.setAdapter(productsTypeContentAdapter);
			// 动态获取spinner值
			storeHelper.getString("spinnerNameStauts");
			// 动态商品分类Spinner 事件操作
			integral_mallProdutcNameSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position,
								long id) {
							// 第一次获取默认值
							temp++;
							// The scroll listener parses this stored position to rebuild the
							// category for next pages.
							storeHelper.setString("spinnerNameStauts",
									position + "");
							// 不是第一就执行点击事件操作，否则不操作
							if (temp > 1) {
								Loading();
								// "全部分类" clears CategoryType, so a later points-range reload also
								// sends category "0".
								if (position == 0) {
									pl.setCategoryId("0");
									CategoryType = null;
								} else {
									// A category's link value is used as the category id sent to
									// the server.
									pl.setCategoryId(subCatsResourcecontext.get(position - 1)
											.getLink());
									CategoryType = subCatsResourcecontext.get(position - 1).getLink();
								}
								sortFlag = false;
								if (sortType != "") {
									pl.setSortBy(sortType);
									pl.setSortOrder(sortOrder);
								}
								// Carries the current points range over into the category reload.
								if (pointsSortId != -1) {
									pl.setPointIntervalId(pointsSortId);
								}
								pl.setPageSize(productsNumber);
								pl.setPageIndex(1);
								curpage = 1;
								listPage = new IntegralMallListPage(IntegralMallActivity.this, pl);
								intent.putExtra("requestPage", listPage);
								intent.putExtra("messenger", new Messenger(handler));
								startService(intent);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
		}
	}

	/**
	 * 显示popMenu
	 */
	public void showPopMenu() {
		// A new popup is inflated on each tap of the more button.
		View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that outside touches can dismiss the popup.
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu
				.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu
				.findViewById(R.id.pop_title_groupbuy);
		pop_title_home.setOnClickListener(new ClassifiedDetailsproductsOnClickListener());
		pop_title_groupbuy.setOnClickListener(new ClassifiedDetailsproductsOnClickListener());
		// Only the home and group-buy entries stay visible in this screen's popup.
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(integral_mall_more);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/*----------------创建菜单Menu--------------------*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids run from Menu.FIRST to Menu.FIRST + 5, matching the cases in
		// onOptionsItemSelected.
		menu.add(Menu.NONE, Menu.FIRST, 1, "帮助").setIcon(R.drawable.main_menu_help);
		menu.add(Menu.NONE, Menu.FIRST + 1, 2, "浏览历史").setIcon(R.drawable.main_menu_hositry);
		menu.add(Menu.NONE, Menu.FIRST + 2, 3, "意见反馈").setIcon(R.drawable.feed_back);
		menu.add(Menu.NONE, Menu.FIRST + 3, 4, "我的订单").setIcon(R.drawable.my_order);
		menu.add(Menu.NONE, Menu.FIRST + 4, 5, "我的收藏").setIcon(R.drawable.my_collects);
		menu.add(Menu.NONE, Menu.FIRST + 5, 6, "退出").setIcon(R.drawable.main_menu_exit);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 实现item点击事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent = new Intent();
		switch (item.getItemId()) {
		case Menu.FIRST: {
			myIntent.putExtra("catId", "0");
			myIntent.putExtra("context", "使用帮助");
			myIntent.setClass(IntegralMallActivity.this, HelpCenterActivity.class);
			startActivity(myIntent);
		}
			break;
		case Menu.FIRST + 1: {
			myIntent.setClass(IntegralMallActivity.this, RecentlyViewedActivity.class);
			startActivity(myIntent);
		}
			break;
		case Menu.FIRST + 2: {
			myIntent.setClass(IntegralMallActivity.this, FeedBackActivity.class);
			startActivity(myIntent);
		}
			break;
		case Menu.FIRST + 3: {
			// The expiry is scaled by 1000L to milliseconds in long arithmetic; a past expiry
			// sends the user to login instead of the orders screen.
			if (LoginPage.getExpire(IntegralMallActivity.this) * 1000L < System
					.currentTimeMillis()) {
				myIntent.setClass(IntegralMallActivity.this, LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(IntegralMallActivity.this, MyOrderActivity.class);
				startActivity(myIntent);
			}
		}
			break;
		case Menu.FIRST + 4: {
			if (LoginPage.getExpire(IntegralMallActivity.this) * 1000L < System
					.currentTimeMillis()) {
				myIntent.setClass(IntegralMallActivity.this, LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(IntegralMallActivity.this, MyCollectionActivity.class);
				startActivity(myIntent);
			}
		}
			break;
		case Menu.FIRST + 5: {
			// The app exits only if the user confirms in ExitDialog.
			ExitDialog();
		}
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 退出系统时弹出提示选择框
	 */
	protected void ExitDialog() {
		// The positive button carries the "取消" label and only closes the dialog; the negative
		// button carries "确认" and exits.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出程序吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Hands the exit to the application object, which this activity registered with in
				// onCreate.
				ShopApplication.getApplicationInstance().exit();
			}
		});
		builder.create().show();
	}

	/*-----------------菜单监听事件---------------*/
	class MenuOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Bottom-bar tabs; home and category replace this screen, while the others open on top
			// of it.
			switch (v.getId()) {
			case R.id.channel1:
				Intent homeIntent = new Intent();
				homeIntent.setClass(IntegralMallActivity.this, ShopHomeActivity.class);
				startActivity(homeIntent);
				IntegralMallActivity.this.finish();
				break;
			case R.id.channel2:
				Intent classifiedIntent = new Intent();
				classifiedIntent.setClass(IntegralMallActivity.this, ClassifiedActivity.class);
				startActivity(classifiedIntent);
				IntegralMallActivity.this.finish();
				// Returning here skips the zoom transition applied after the switch.
				return;
			case R.id.channel3:
				Intent shoppingCartIntent = new Intent();
				shoppingCartIntent.setClass(IntegralMallActivity.this, ShopingCartActivity.class);
				startActivity(shoppingCartIntent);
				// The cart tab sets its own transition and then also reaches the zoom call after
				// the switch.
				IntegralMallActivity.this.overridePendingTransition(R.anim.bottom_enter,
						R.anim.fade_out);
				break;
			case R.id.channel4:
				Intent myAccoutIntent = new Intent();
				if (LoginPage.getExpire(IntegralMallActivity.this) * 1000L < System
						.currentTimeMillis()) {
					myAccoutIntent.setClass(IntegralMallActivity.this, LoginActivity.class);
					startActivity(myAccoutIntent);
				} else {
					// 有效期内请求自动登录
					new Thread(new AsyncCheckLogin(IntegralMallActivity.this)).start();
					// The account screen opens at once; the login check thread runs alongside it
					// without being awaited.
					myAccoutIntent.setClass(IntegralMallActivity.this, MyAccountActivity.class);
					startActivity(myAccoutIntent);
				}
				break;
			case R.id.channel5:
				Intent moreIntent = new Intent();
				moreIntent.setClass(IntegralMallActivity.this, MoreActivity.class);
				startActivity(moreIntent);
				break;
			}
			// Runs for every tab except category, which returns early.
			IntegralMallActivity.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	}

	/*----------------------设置ListView中Item的ViewHold----------------------*/
	class ViewHolder {
		/**
		 * Child views of one row, cached in the row's tag so a recycled row skips findViewById.
		 */
		public ImageView cartProudctImag;
		public TextView showPrice;
		public TextView showProductName;
		public TextView showMarketPrice;
		public int position;
	}

	/*--------------------设置ListView适配器---------------------*/
	public class ClassifiedProductListAdpter extends BaseAdapter {
		/**
		 * The list is kept by reference, not copied, so changes made by the activity show after a
		 * notify.
		 */
		private Context mcontext;
		private List<Resource> mList;
		private ViewHolder viewHolder;

		public ClassifiedProductListAdpter(Context context, List<Resource> list) {
			mcontext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			// Counts data rows only; ListView places the footer after these positions.
			return this.mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, not product ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates and tags a row only when ListView offers no recycled view.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.integral_mall_list_item, null);
				viewHolder.cartProudctImag = (ImageView) convertView
						.findViewById(R.id.integral_mallProducts_imgItem);
				viewHolder.showPrice = (TextView) convertView
						.findViewById(R.id.integral_mallProductsPrice);
				viewHolder.showProductName = (TextView) convertView
						.findViewById(R.id.integral_mallProdutcsInfo_textview);
				viewHolder.showMarketPrice = (TextView) convertView
						.findViewById(R.id.integral_mallProductsMakertPrice);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Images load through the shared ImageLoader into the row's image view.
			imageLoader
					.DisplayImage(mList.get(position).getImageURL(), viewHolder.cartProudctImag);
			// For example, getFloat 9.9 and getProperty().getO() 200 display "9.9元+200积分".
			viewHolder.showPrice.setText(mList.get(position).getFloat() + "元" + "+"
					+ mList.get(position).getProperty().getO() + "积分");
			viewHolder.showProductName.setText(mList.get(position).getText());
			viewHolder.showMarketPrice.setText(mList.get(position).getProperty().getK() + "元");
			return convertView;
		}

		public void addItem(Resource it) {
			// Appends to the shared list; the caller must call notifyDataSetChanged.
			mList.add(it);
		}
	}

	/*---------------------标题栏及弹出菜单按钮监听事件--------------------*/
	class ClassifiedDetailsproductsOnClickListener implements View.OnClickListener {
		Intent pageTurnIntent = new Intent();
		int page;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回按钮
			case R.id.integral_mall_back_imgbtn:
				// Closes this screen and returns to whatever started it.
				IntegralMallActivity.this.finish();
				break;
			// 更多按钮
			case R.id.integral_mall_more:
				showPopMenu();
				break;
			// 弹出菜单里的首页按钮
			case R.id.pop_title_home:
				// Dismissing and nulling the popup lets the next more tap start from a new one.
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent homeIntent = new Intent(IntegralMallActivity.this, HomeActivity.class);
				homeIntent.putExtra("home", "home");
				startActivity(homeIntent);
				break;
			// 弹出菜单里移动到团购按钮
			case R.id.pop_title_groupbuy:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				// 激活对话框
				GroupBuyingDialog dialog = new GroupBuyingDialog(IntegralMallActivity.this);
				// Group buying is shown in a dialog over this screen rather than in a new
				// activity.
				dialog.ShowGroupBuyingDialog();
				break;
			}
		}
	}

	/*---------------------设置handler异步通信动态刷新界面-------------------------*/

	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 接收数据
		@Override
		public void dispatchMessage(Message msg) {
			// Overriding dispatchMessage means the reply is processed for every message after the
			// default dispatch, without relying on handleMessage.
			super.dispatchMessage(msg);
			Bundle bundle = msg.getData();
			// 获得商品列表内容
			listPageInfo = (IntegralMallListPage) bundle.getParcelable("responsePage");
			// 获取动态的商品
			productsResourcecontext = listPageInfo.getPageResourceListByType("products");
			// A reply without a "products" resource leaves the list, adapter and loading bar
			// unchanged.
			if (productsResourcecontext != null) {
				// listSize is the row count the scroll listener compares with the last visible
				// position.
				listSize = productsResourcecontext.size();
				// An empty product list shows the empty-state view; any rows hide it again.
				if (productsResourcecontext.size() == 0) {
					product_null_view.setVisibility(View.VISIBLE);
				} else {
					product_null_view.setVisibility(View.GONE);
				}
				bar_productsDetails.setVisibility(View.GONE);// 关闭该进度条显示
				// Each full reload gets a new adapter over the fresh list, dropping rows that
				// earlier pages added.
				listAdapter = new ClassifiedProductListAdpter(IntegralMallActivity.this,
						productsResourcecontext);
				// The footer is added while sortFlag is true or after it was removed at the end of
				// data, and before setAdapter, since older ListView versions accept footers only
				// before an adapter is set.
				// Spinner-driven reloads clear sortFlag so no second footer is added.
				if (sortFlag || !flag) {
					integral_mallproducts_list_item.addFooterView(loadMoreView);// 设置列表底部视图
					// Marks the footer as present again so the end-of-data branch can remove it
					// once more.
					flag = true;
				}
				integral_mallproducts_list_item.setAdapter(listAdapter);
				// The null check skips rows that carry no Resource, such as the load-more footer,
				// whose data is null.
				integral_mallproducts_list_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Resource productItemLink = (Resource) parent.getItemAtPosition(position);
						Intent ClassifiedDetailsntent = new Intent();
						if (productItemLink != null) {
							ClassifiedDetailsntent.putExtra("productId", productItemLink.getLink()
									.toString());
							ClassifiedDetailsntent.setClass(IntegralMallActivity.this,
									Product_detailsActivity.class);
							startActivity(ClassifiedDetailsntent);
							IntegralMallActivity.this
									.overridePendingTransition(R.anim.unzoom_in, R.anim.fade_out);
						}
					}
				});

			}
			// The page count is read only when a "count" resource is also present; otherwise the
			// previous value stays.
			countResourcecontext = listPageInfo.getPageResourceListByType("count"); // 动态赋值商品的数量
			if (countResourcecontext != null) {
				pageCountResourcecontext = listPageInfo.getPageResourceListByType("pageCount");
				// The link of the first "pageCount" resource is parsed as an int; a non-numeric
				// value throws NumberFormatException.
				productTotalCount = Integer
						.parseInt(pageCountResourcecontext.get(0).getLink());
			}
			/*--------------------服务器获取 获取动态下拉控件----------------*/
			if (sortFlag) {
				// Spinners are built from the first reply only, since spinner reloads clear
				// sortFlag.
				LoadingSpinner();
			}
		}
	}

	//----------------------------------异步获取更多数据------------------------------------
	@SuppressLint("HandlerLeak")
	class MoreHandler extends Handler {
		public MoreHandler() {
		}

		public MoreHandler(Looper L) {
			super(L);
		}

		// 接收数据
		@Override
		public void dispatchMessage(Message msg) {
			// Unlike MyHandler, this keeps the current adapter and adds the new page's rows to it.
			super.dispatchMessage(msg);
			Bundle bundle = msg.getData();
			listPageInfo = (IntegralMallListPage) bundle.getParcelable("responsePage");
			// 获取动态的商品
			List<Resource> productsResour = listPageInfo.getPageResourceListByType("products");
			if (productsResour != null) {
				for (Resource list : productsResour) {
					// Rows are appended to the list the adapter already holds, so no new adapter
					// is needed.
					productsResourcecontext.add(list);
				}
			}
			// Reopens the scroll trigger once this page has arrived.
			flag2 = true;
			listSize = productsResourcecontext.size();
			// listSize is updated first so the next end-of-list check uses the new row count.
			listAdapter.notifyDataSetChanged();
			// Hides the footer's loading row shown when the request was sent.
			lookMoreLinear.setVisibility(View.GONE);
		}
	}

	/*--------------------------------设置事件监听（listener）的OnScrollListener---------------------*/
	class MyOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// With 10 rows the footer sits at position 10, so lastItem 10 equal to listSize 10
			// means the footer is visible.
			if (listSize == lastItem && flag2) {
				// With 3 pages, curpage 1 and then 2 request pages 2 and 3; at curpage 3 the else
				// branch ends loading.
				if (productTotalCount > curpage) {
					curpage++;
					pl = new ProductList();
					// The saved category spinner position maps back to a subCats entry; position 0
					// is the header.
					int storeParam = Integer.parseInt(storeHelper
							.getString("spinnerNameStauts"));
					if (storeParam == 0) {
						// With "全部分类" selected, later pages use "0" like the first page.
						pl.setCategoryId("0");
					} else {
						pl.setCategoryId(subCatsResourcecontext
								.get(Integer.parseInt(storeHelper
										.getString("spinnerNameStauts")) - 1)
								.getLink());
						CategoryType = subCatsResourcecontext
								.get(Integer.parseInt(storeHelper
										.getString("spinnerNameStauts")) - 1)
								.getLink();
					}
					// Uses the same page size of ten as the first page so page indexes line up.
					pl.setPageSize(10);
					pl.setPageIndex(curpage);
					// Keeps the sort and points range of the current filter on every later page.
					pl.setSortBy(sortType);
					pl.setSortOrder(sortOrder);
					if (pointsSortId != -1) {
						pl.setPointIntervalId(pointsSortId);
					}
					if (LoginPage.getUserid(IntegralMallActivity.this) != 0) {
						pl.setToken(LoginPage.getUserToken(IntegralMallActivity.this));
						pl.setUserId(LoginPage.getUserid(IntegralMallActivity.this));
						pl.setUserName(LoginPage.getUsername(IntegralMallActivity.this));
					}
					listPage = new IntegralMallListPage(getApplicationContext(), pl);
					intent.putExtra("requestPage", listPage);
					// Routes this reply to MoreHandler so it is appended instead of replacing the
					// list.
					intent.putExtra("messenger", new Messenger(morehandler));
					startService(intent);
					lookMoreLinear.setVisibility(View.VISIBLE);
					// Blocks repeat requests from further scroll events until MoreHandler answers.
					flag2 = false;
				} else {
					// flag ensures the toast and footer removal happen once per full load.
					if (flag) {
						Toast.makeText(IntegralMallActivity.this, "数据已加载完毕...", 2000)
								.show();
						// MyHandler adds the footer back on the next full reload because flag is
						// now false.
						integral_mallproducts_list_item.removeFooterView(loadMoreView);// 移除列表底部视图
						flag = false;
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// Updated on every scroll so onScrollStateChanged compares against the latest visible
			// position.
			lastItem = view.getLastVisiblePosition();
		}
	}

}
