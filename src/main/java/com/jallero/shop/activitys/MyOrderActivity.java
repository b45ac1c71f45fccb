/*
 * Shows the signed-in user's orders as a paged list that can be filtered by status: all, process,
 * cancel or finish. Each page is requested from the "userorderlist" scope, with a UserOrder object
 * serialized as the request parameter. A first-page load comes from creation, a status button or
 * the refresh broadcast, and goes through MyJsonHttpResponseHandler. That handler replaces the
 * list, reads pageIndex, pageCount and records from the response, and adds a load-more footer when
 * there is more than one page. Scrolling the footer into view calls getSecondData, whose
 * MoreJsonHttpResponseHandler appends rows to the same myOrderList; flag2 blocks a second page
 * request while one is pending. Tabs, the title popup and the options menu only open other
 * activities or exit the app.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.pages.T;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AsyncCheckLogin;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.OrderDetailsListViewAdpter;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.ShoppingCart;
import com.jallero.trade.UserOrder;
import com.jallero.util.JsonUtil;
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
 * Activity that holds all list and paging state in its fields. The receiver registered in onCreate
 * is unregistered in onDestroy, so each instance holds one registration for as long as it lives.
 */
@SuppressLint("HandlerLeak")
public class MyOrderActivity extends Activity{
	private ImageButton back_imageBtn;// 返回键
	/**
	 * The selected filter button gets the order_status_choose_btn_press background and the other
	 * three get the normal one. Every request builder below repeats this step.
	 */
	private Button allOrderBtn,processingBtn,canceledBtn,completedBtn;//全部订单,待付款,已取消,已完成
	private LinearLayout linearLayout;
	private FrameLayout FrameLay;//显示没有订单的部局
	/**
	 * Placeholders inside FrameLay; an empty result shows exactly one of them, and processingLay
	 * serves both the all and the process filter.
	 */
	private LinearLayout processingLay,canceledLinearlay,completedLinearLay;//显示的布局
	/**
	 * Filter flags, tested in the order all, process, cancel, finish by every request builder; all
	 * starts true. A status button sets exactly one true, while an empty first page clears the
	 * active one, after which none is true.
	 */
	private Boolean allOrder_flag = true,processing_flag=false, canceled_flag = false, completed_flag =false;
	/**
	 * Rows for OrderDetailsListViewAdpter with keys ItemText1 (order ID), ItemText2 (sum with the
	 * 元 suffix), ItemText3 (create time), ItemText4 (consignee) and ItemText5 (status). A
	 * first-page load replaces the list and a load-more appends to it.
	 */
	private ArrayList<HashMap<String, Object>> myOrderList;
	private OrderDetailsListViewAdpter adpter;
	private ListView myOrderListView;
	private LinearLayout bar_order;
	private View loadMoreView;//加载更多
	private LinearLayout lookMoreLinear;
	private List<Resource> orderListResource;
	/**
	 * Number of orders asked for per page; sent with every request.
	 */
	private int pageSize = 10;
	/**
	 * Last visible adapter position, updated by onScroll and compared with listSize to detect that
	 * the footer is on screen.
	 */
	private int lastItem;
	/**
	 * Count of order rows in myOrderList; because rows sit at positions 0 to listSize-1, the
	 * footer sits at position listSize.
	 */
	private int listSize;
	private Boolean overFlag = false;
	/**
	 * 1-based page to request. The scroll listener raises it before a load-more, a first-page
	 * response overwrites it with the server's value, and a failed load-more steps it back.
	 */
	private int pageIndex = 1;
	private int records = 0;
	private Intent intent;
	/**
	 * Total pages as reported by the latest first-page response; load-more stops when pageIndex
	 * reaches it.
	 */
	private int pageCount;
	/**
	 * True until the "all loaded" toast has been shown for the current list; each first-page
	 * response sets it true again.
	 */
	private boolean flag = true;
	/**
	 * True when no load-more request is pending; the scroll listener only starts a page while it
	 * is true.
	 */
	private boolean flag2 = true;
	/**
	 * Tracks whether loadMoreView is attached, so it is added at most once and removed only when
	 * present.
	 */
	private boolean isAddFooterView = false;
	private HttpUtils httpUtils;
	private UserOrder userOrder;
	private ShoppingCart shoppingCart;
	private TextView showShoppingCount;
	private RefreshOrderBroadcast refreshOrderBroadcast;
	private LinearLayout channel;
	/**
	 * Current title popup; a new one is built on each Order_more click and set to null after a
	 * popup item handles a click.
	 */
	private PopupWindow pop_menu;
	private ImageButton Order_more;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_isempty);
		// Registers this activity with the application instance, which ExitDialog later asks to
		// exit.
		ShopApplication.getApplicationInstance().addActivity(this);
		// Must run before the listener setup and the requests below, because those use the view
		// fields set in prepareView.
		prepareView();
		setMyEmptyOrderOnClickListener();
		// The scroll listener is what triggers load-more; without it only the first page is ever
		// shown.
		myOrderListView.setOnScrollListener(new myOnScrollListener());
		userOrder = new UserOrder();
		pageIndex = 1;
		overFlag = false;
		// Any broadcast with this action reloads page 1 of the current filter while this activity
		// exists.
		IntentFilter intentFilter = new IntentFilter("com.jallero.shop.activitys.MyOrderActivity.RefreshOrderBroadcast");
		refreshOrderBroadcast = new RefreshOrderBroadcast();
		registerReceiver(refreshOrderBroadcast, intentFilter);
		intent = new Intent(MyOrderActivity.this,HttpRequestIntentService.class);
		bar_order.setVisibility(View.VISIBLE);
		// allOrder_flag starts true and nothing can change it before this point, so only this
		// first branch runs here; the other branches mirror the status buttons.
		if(allOrder_flag){
			userOrder.setSortOrder("desc");
			userOrder.setOrderStatus("all");
			userOrder.setPageIndex(pageIndex);
			userOrder.setPageSize(pageSize);
			userOrder.setSearch(null);
			userOrder.setSortBy("createTime");
			// User id (turned into text by appending ""), user name and token all come from
			// LoginPage and go into the serialized request parameter.
			userOrder.setUserId(LoginPage.getUserid(getApplicationContext())+"");
			userOrder.setUserName(LoginPage.getUsername(getApplicationContext()));
			userOrder.setToken(LoginPage.getUserToken(getApplicationContext()));
			// MyJsonHttpResponseHandler treats the result as a first page and replaces the list.
			httpRequestGet(new MyJsonHttpResponseHandler());
			allOrderBtn.setBackgroundResource(R.drawable.order_status_choose_btn_press);
			processingBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
			canceledBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
			completedBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
		}else if(processing_flag){
			userOrder.setSortOrder("desc");
			userOrder.setOrderStatus("process");
			userOrder.setPageIndex(pageIndex);
			userOrder.setPageSize(pageSize);
			userOrder.setSearch(null);
			userOrder.setSortBy("createTime");
			userOrder.setUserId(LoginPage.getUserid(getApplicationContext())+"");
			userOrder.setUserName(LoginPage.getUsername(getApplicationContext()));
			userOrder.setToken(LoginPage.getUserToken(getApplicationContext()));
			httpRequestGet(new MyJsonHttpResponseHandler());
			allOrderBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
			processingBtn.setBackgroundResource(R.drawable.order_status_choose_btn_press);
			canceledBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
			completedBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
		}else if(canceled_flag){
			userOrder.setSortOrder("desc");
			userOrder.setOrderStatus("cancel");
			userOrder.setPageIndex(pageIndex);
			userOrder.setPageSize(pageSize);
			userOrder.setSearch(null);
			userOrder.setSortBy("createTime");
			userOrder.setUserId(LoginPage.getUserid(getApplicationContext())+"");
			userOrder.setUserName(LoginPage.getUsername(getApplicationContext()));
			userOrder.setToken(LoginPage.getUserToken(getApplicationContext()));
			httpRequestGet(new MyJsonHttpResponseHandler());
			allOrderBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
			processingBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
			canceledBtn.setBackgroundResource(R.drawable.order_status_choose_btn_press);
			completedBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
		}else if(completed_flag){
			userOrder.setSortOrder("desc");
			userOrder.setOrderStatus("finish");
			userOrder.setPageIndex(pageIndex);
			userOrder.setPageSize(pageSize);
			userOrder.setSearch(null);
			userOrder.setSortBy("createTime");
			userOrder.setUserId(LoginPage.getUserid(getApplicationContext())+"");
			userOrder.setUserName(LoginPage.getUsername(getApplicationContext()));
			userOrder.setToken(LoginPage.getUserToken(getApplicationContext()));
			httpRequestGet(new MyJsonHttpResponseHandler());
			allOrderBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
			processingBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
			canceledBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
			completedBtn.setBackgroundResource(R.drawable.order_status_choose_btn_press);
		}
		// The channel bar is hidden only when the starting intent carries the extra "myInfo" with
		// the value "myInfo"; a missing extra gives null and leaves the bar visible.
		if("myInfo".equals(getIntent().getStringExtra("myInfo"))){
			channel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sends one GET for the current userOrder; the handler passed in decides whether the result
	 * replaces or extends the list. userOrder must be fully set before the call, because its
	 * toString() is put into the "param" value here. A new HttpUtils is created for each call and
	 * kept in httpUtils.
	 */
	private void httpRequestGet(JsonHttpResponseHandler jsonHttpResponseHandler) {
		ServiceRequest request = new ServiceRequest();
		request.setScope("userorderlist");
		request.setCachable(false);
		request.putParams("param", userOrder.toString());
		httpUtils = new HttpUtils(this);
		httpUtils.setNewWay(request.isNewWay());
		httpUtils.setHttpRequestURL(request.getScope());
		httpUtils.setHttpRequestParams(request);
		httpUtils.get(jsonHttpResponseHandler);
	}

	
	/**
	 * Binds the layout's views and builds the load-more footer. The footer is inflated without a
	 * parent and is only attached to the list once a response reports more than one page.
	 */
	private void prepareView() {
		LayoutInflater.from(this);
		// Cart instance fetched with this activity as context.
		shoppingCart = ShoppingCart.getShoppingCartInstance(this);
		back_imageBtn = (ImageButton) findViewById(R.id.EmptyOrder_back_imgbtn);
		Order_more = (ImageButton)findViewById(R.id.Order_more);
		processingBtn = (Button) findViewById(R.id.processingBtn);
		canceledBtn = (Button) findViewById(R.id.CanceledBtn);
		completedBtn = (Button) findViewById(R.id.competedBtn);
		allOrderBtn = (Button) findViewById(R.id.allOrderBtn);
		bar_order = (LinearLayout)findViewById(R.id.bar_order);
		bar_order.setVisibility(View.VISIBLE);
		showShoppingCount = (TextView)findViewById(R.id.ShoppingCount);
		
		FrameLay = (FrameLayout) findViewById(R.id.FrameLay);
		// The empty-order layout stays hidden until a first-page response comes back with no
		// orders.
		FrameLay.setVisibility(View.GONE);
		
		processingLay = (LinearLayout) findViewById(R.id.processingLiearoutID);
		canceledLinearlay = (LinearLayout) findViewById(R.id.canceledLinearlayout);
		completedLinearLay = (LinearLayout) findViewById(R.id.completedLinearLayout);
		
		myOrderListView = (ListView) findViewById(R.id.MyOrderListView);
		loadMoreView = getLayoutInflater().inflate(R.layout.look_more_data,
				null);
		// Loading indicator inside the footer; getSecondData shows it and both response handlers
		// hide it.
		lookMoreLinear = (LinearLayout)loadMoreView.findViewById(R.id.loading_layout);
		
		channel = (LinearLayout)findViewById(R.id.channel);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyOrderActivity");
		MobclickAgent.onResume(this);
		StoreHelper helper = new StoreHelper(this);
		try {
			// Reads the stored "qty" count. For 5 the badge uses cart_num and shows "5"; for 120
			// it uses the wider num_hundred; 0 or less hides the badge. Any exception from the
			// store is printed and the badge is left as it was.
			if(helper.getInteger("qty")>0){
				if(helper.getInteger("qty")<100){
					showShoppingCount.setBackgroundResource(R.drawable.cart_num);
				}else{
					showShoppingCount.setBackgroundResource(R.drawable.num_hundred);
				}
				showShoppingCount.setText(helper.getInteger("qty")+"");
				showShoppingCount.setVisibility(View.VISIBLE);
			}else{
				showShoppingCount.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyOrderActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(refreshOrderBroadcast);
	}

	/**
	 * Views of the same role share one listener class that switches on the view id.
	 */
	private void setMyEmptyOrderOnClickListener() {
		findViewById(R.id.channel1).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel2).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel3).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel4).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel5).setOnClickListener(new MenuOnClickListener());
		back_imageBtn.setOnClickListener(new BackOnClickListener());
		// Order_more shares BackOnClickListener, whose Order_more case opens the popup.
		Order_more.setOnClickListener(new BackOnClickListener());
		processingBtn.setOnClickListener(new OrderStatusOnCilckListener());
		canceledBtn.setOnClickListener(new OrderStatusOnCilckListener());
		completedBtn.setOnClickListener(new OrderStatusOnCilckListener());
		allOrderBtn.setOnClickListener(new OrderStatusOnCilckListener());
	}
	
	/**
	 * Requests page pageIndex for the active filter and hands the result to
	 * MoreJsonHttpResponseHandler, which appends it. The scroll listener raises pageIndex before
	 * calling this, so the request asks for the next page.
	 */
	public void getSecondData() {
		// Shows the footer's loading indicator until a response arrives.
		lookMoreLinear.setVisibility(View.VISIBLE);
		// MoreJsonHttpResponseHandler sets flag2 back to true when the page response is handled.
		// A failed or unreadable page also steps pageIndex back.
		flag2 = false;
		if(allOrder_flag){
			userOrder.setSortOrder("desc");
			userOrder.setOrderStatus("all");
			userOrder.setPageIndex(pageIndex);
			userOrder.setPageSize(pageSize);
			userOrder.setSearch(null);
			userOrder.setSortBy("createTime");
			userOrder.setUserId(LoginPage.getUserid(getApplicationContext())+"");
			userOrder.setUserName(LoginPage.getUsername(getApplicationContext()));
			userOrder.setToken(LoginPage.getUserToken(getApplicationContext()));
			// Unlike the first-page paths, this sends the list-appending handler.
			httpRequestGet(new MoreJsonHttpResponseHandler());
			allOrderBtn.setBackgroundResource(R.drawable.order_status_choose_btn_press);
			processingBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
			canceledBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
			completedBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
		}else if(processing_flag){
			userOrder.setSortOrder("desc");
			userOrder.setOrderStatus("process");
			userOrder.setPageIndex(pageIndex);
			userOrder.setPageSize(pageSize);
			userOrder.setSearch(null);
			userOrder.setSortBy("createTime");
			userOrder.setUserId(LoginPage.getUserid(getApplicationContext())+"");
			userOrder.setUserName(LoginPage.getUsername(getApplicationContext()));
			userOrder.setToken(LoginPage.getUserToken(getApplicationContext()));
			httpRequestGet(new MoreJsonHttpResponseHandler());
			allOrderBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
			processingBtn.setBackgroundResource(R.drawable.order_status_choose_btn_press);
			canceledBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
			completedBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
		}else if(canceled_flag){
			userOrder.setSortOrder("desc");
			userOrder.setOrderStatus("cancel");
			userOrder.setPageIndex(pageIndex);
			userOrder.setPageSize(pageSize);
			userOrder.setSearch(null);
			userOrder.setSortBy("createTime");
			userOrder.setUserId(LoginPage.getUserid(getApplicationContext())+"");
			userOrder.setUserName(LoginPage.getUsername(getApplicationContext()));
			userOrder.setToken(LoginPage.getUserToken(getApplicationContext()));
			httpRequestGet(new MoreJsonHttpResponseHandler());
			allOrderBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
			processingBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
			canceledBtn.setBackgroundResource(R.drawable.order_status_choose_btn_press);
			completedBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
		}else if(completed_flag){
			userOrder.setSortOrder("desc");
			userOrder.setOrderStatus("finish");
			userOrder.setPageIndex(pageIndex);
			userOrder.setPageSize(pageSize);
			userOrder.setSearch(null);
			userOrder.setSortBy("createTime");
			userOrder.setUserId(LoginPage.getUserid(getApplicationContext())+"");
			userOrder.setUserName(LoginPage.getUsername(getApplicationContext()));
			userOrder.setToken(LoginPage.getUserToken(getApplicationContext()));
			httpRequestGet(new MoreJsonHttpResponseHandler());
			allOrderBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
			processingBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
			canceledBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
			completedBtn.setBackgroundResource(R.drawable.order_status_choose_btn_press);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}
	
	/**
	 * Builds a new focusable drop-down popup under Order_more on each call. A background drawable
	 * is set together with outside-touchable so that a touch outside can dismiss it. Only the home
	 * and group-buy items are wired, and pop_other_layout is hidden.
	 */
	public void showPopMenu(){
		View title_menu = LayoutInflater.from(MyOrderActivity.this).inflate(R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView)title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout)title_menu.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout)title_menu.findViewById(R.id.pop_title_groupbuy);
		pop_title_home.setOnClickListener(new BackOnClickListener());
		pop_title_groupbuy.setOnClickListener(new BackOnClickListener());
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(Order_more);
	
	}
	
	/**
	 * 创建选项菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 6 match the cases in onOptionsItemSelected; id 4 (my orders) has no case
		// there, so picking it does nothing on this page.
		menu.add(0, 1, 1,"帮助").setIcon(R.drawable.main_menu_help);
		menu.add(0, 2, 2,"浏览历史").setIcon(R.drawable.main_menu_hositry);
		menu.add(0, 3, 3,"意见反馈").setIcon(R.drawable.feed_back);
		menu.add(0, 4, 4,"我的订单").setIcon(R.drawable.my_order);
		menu.add(0, 5, 5,"我的收藏").setIcon(R.drawable.my_collects);
		menu.add(0, 6, 6,"退出").setIcon(R.drawable.main_menu_exit);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * 菜单点击事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent = new Intent();
		switch (item.getItemId()) {
		case 1:
			// Help center opens with category "0" and a title text.
			myIntent.putExtra("catId", "0");
			myIntent.putExtra("context", "使用帮助");
			myIntent.setClass(MyOrderActivity.this, HelpCenterActivity.class);
			startActivity(myIntent);
			break;
		case 2:
			myIntent.setClass(MyOrderActivity.this, RecentlyViewedActivity.class);
			startActivity(myIntent);
			break;
		case 3:
			myIntent.setClass(MyOrderActivity.this, FeedBackActivity.class);
			startActivity(myIntent);
			break;
		case 5:
			// The expiry is multiplied by 1000L, treating it as seconds, so it can be compared
			// with System.currentTimeMillis() in milliseconds using long arithmetic. An expired
			// session opens the login page instead of the collection.
			if(LoginPage.getExpire(MyOrderActivity.this)*1000L < System.currentTimeMillis()){
				myIntent.setClass(MyOrderActivity.this, LoginActivity.class);
				startActivity(myIntent);
			}
			else
			{
				myIntent.setClass(MyOrderActivity.this, MyCollectionActivity.class);
				startActivity(myIntent);
			}
			break;
		case 6:
			ExitDialog();
			break;
		default:
			break;
		}
		// Menu handling always defers to the base class for the return value.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 退出
	 */
	protected void ExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MyOrderActivity.this);
		 builder.setMessage("确定要退出程序吗？");
		 builder.setTitle("提示");
		 // This positive button, labelled 取消, only closes the dialog.
		 builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int arg1) {
			 dialog.dismiss();
			 }
			 });
		 // This negative button, labelled 确认, is the one that exits the application and finishes
		 // this activity.
		 builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {			 
				ShopApplication.getApplicationInstance().exit(); 
				MyOrderActivity.this.finish();
			 }
			 });
		 builder.create().show();	
	}
	
	/**
	 * Receiver registered in onCreate; on each broadcast it reloads the current filter from
	 * scratch through MyJsonHttpResponseHandler. Receivers registered this way run onReceive on
	 * the main thread, so it can update views directly.
	 */
	class RefreshOrderBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Intent intent2 = new Intent(MyOrderActivity.this,HttpRequestIntentService.class);
			bar_order.setVisibility(View.VISIBLE);
			// The page number sent is 1; the first-page handler then overwrites pageIndex with the
			// server's value.
			pageIndex = 1;
			// If an earlier empty result cleared every filter flag, no branch matches and no
			// request is sent.
			if(allOrder_flag){
				userOrder.setSortOrder("desc");
				userOrder.setOrderStatus("all");
				// The refresh keeps the current filter and starts again from page 1.
				userOrder.setPageIndex(pageIndex);
				userOrder.setPageSize(pageSize);
				userOrder.setSearch(null);
				userOrder.setSortBy("createTime");
				userOrder.setUserId(LoginPage.getUserid(getApplicationContext())+"");
				userOrder.setUserName(LoginPage.getUsername(getApplicationContext()));
				userOrder.setToken(LoginPage.getUserToken(getApplicationContext()));
				httpRequestGet(new MyJsonHttpResponseHandler());
				allOrderBtn.setBackgroundResource(R.drawable.order_status_choose_btn_press);
				processingBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
				canceledBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
				completedBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
			}else if(processing_flag){
				userOrder.setSortOrder("desc");
				userOrder.setOrderStatus("process");
				userOrder.setPageIndex(pageIndex);
				userOrder.setPageSize(pageSize);
				userOrder.setSearch(null);
				userOrder.setSortBy("createTime");
				userOrder.setUserId(LoginPage.getUserid(getApplicationContext())+"");
				userOrder.setUserName(LoginPage.getUsername(getApplicationContext()));
				userOrder.setToken(LoginPage.getUserToken(getApplicationContext()));
				httpRequestGet(new MyJsonHttpResponseHandler());
				allOrderBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
				processingBtn.setBackgroundResource(R.drawable.order_status_choose_btn_press);
				canceledBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
				completedBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
			}else if(canceled_flag){
				userOrder.setSortOrder("desc");
				userOrder.setOrderStatus("cancel");
				userOrder.setPageIndex(pageIndex);
				userOrder.setPageSize(pageSize);
				userOrder.setSearch(null);
				userOrder.setSortBy("createTime");
				userOrder.setUserId(LoginPage.getUserid(getApplicationContext())+"");
				userOrder.setUserName(LoginPage.getUsername(getApplicationContext()));
				userOrder.setToken(LoginPage.getUserToken(getApplicationContext()));
				httpRequestGet(new MyJsonHttpResponseHandler());
				allOrderBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
				processingBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
				canceledBtn.setBackgroundResource(R.drawable.order_status_choose_btn_press);
				completedBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
			}else if(completed_flag){
				userOrder.setSortOrder("desc");
				userOrder.setOrderStatus("finish");
				userOrder.setPageIndex(pageIndex);
				userOrder.setPageSize(pageSize);
				userOrder.setSearch(null);
				userOrder.setSortBy("createTime");
				userOrder.setUserId(LoginPage.getUserid(getApplicationContext())+"");
				userOrder.setUserName(LoginPage.getUsername(getApplicationContext()));
				userOrder.setToken(LoginPage.getUserToken(getApplicationContext()));
				httpRequestGet(new MyJsonHttpResponseHandler());
				allOrderBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
				processingBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
				canceledBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
				completedBtn.setBackgroundResource(R.drawable.order_status_choose_btn_press);
			}
		}
		
	}

	// 实现OnScrollListener接口中两个抽象方法
		class myOnScrollListener implements AbsListView.OnScrollListener {

			// 滑动的时候会调用此方法
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// getLastVisiblePosition counts the footer, so it equals listSize when the footer
				// is on screen.
				lastItem = view.getLastVisiblePosition();
			}

			// 滚动状态改变时调用，到底部时加载下一页
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: after a first page of 10 rows with pageCount 3, scrolling to the footer
				// gives lastItem 10, which equals listSize. pageIndex 1 becomes 2 and page 2 is
				// requested. With no footer, the last position is listSize-1, so this never
				// matches. flag2 keeps a second request from starting while one is pending.
				if (lastItem == listSize && flag2) {
					if (pageIndex < pageCount) {
						pageIndex++;
						getSecondData();
					} else if (flag) {
						// After the last page, the toast shows once; flag blocks repeats until a
						// first-page response sets it true again.
						Toast.makeText(MyOrderActivity.this, "数据已加载完毕...", 2000).show();
						// 数据加载完毕后移除底部加载布局
						if (isAddFooterView) {
							// Removing the footer also stops this check from matching again,
							// because no row sits at position listSize any more.
							myOrderListView.removeFooterView(loadMoreView);
							isAddFooterView = false;
						}
						flag = false;
					}
				}
			}
		}
		
		class MenuOnClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				// Tab ids map to destinations; every case except channel5 reaches the zoom
				// transition after the switch.
				switch (v.getId()) {
				case R.id.channel1:
					Intent classifiedIntent = new Intent();
					classifiedIntent.setClass(MyOrderActivity.this, ShopHomeActivity.class);
					startActivity(classifiedIntent);
					// Only the home tab finishes this activity after starting the next one.
					finish();
					break;
				case R.id.channel2:
					Intent shppingCartIntent = new Intent();
					shppingCartIntent.setClass(MyOrderActivity.this, ClassifiedActivity.class);
					startActivity(shppingCartIntent);
					break;
				case R.id.channel3:
					Intent shoppingCartIntent = new Intent();
					shoppingCartIntent.setClass(MyOrderActivity.this, ShopingCartActivity.class);
					startActivity(shoppingCartIntent);
					// channel3 first sets its own enter/exit pair, then break leads to the zoom
					// transition call below as well.
					overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
					break;
				case R.id.channel4:
					Intent myAccoutIntent = new Intent();
					// An expired session sends the user to login; otherwise a login check is
					// started on a background thread and the account page opens without waiting
					// for it.
					if(LoginPage.getExpire(MyOrderActivity.this)*1000L < System.currentTimeMillis())
					{
						myAccoutIntent.setClass(MyOrderActivity.this, LoginActivity.class);
						startActivity(myAccoutIntent);
					}
					else
					{
						new Thread(new AsyncCheckLogin(MyOrderActivity.this)).start();
						myAccoutIntent.setClass(MyOrderActivity.this, MyAccountActivity.class);
						startActivity(myAccoutIntent);
					}
					break;
				case R.id.channel5:
					Intent moreIntent = new Intent();
					moreIntent.setClass(MyOrderActivity.this, MoreActivity.class);
					startActivity(moreIntent);
					// return skips the zoom transition below, so channel5 opens without it.
					return;
				default:
					break;
				}
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		}
		
		//返回键及弹出菜单点击监听
		class BackOnClickListener implements View.OnClickListener{
			/**
			 * Handles the back button, the more button and the two popup items by view id.
			 */
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.EmptyOrder_back_imgbtn:
					finish();
					break;
				case R.id.Order_more:
					showPopMenu();
					break;
				case R.id.pop_title_home:
					// The popup is dismissed and its reference dropped before navigating; the next
					// Order_more click builds a new one.
					if(pop_menu!=null){
						pop_menu.dismiss();
						pop_menu = null;
					}
					Intent homeIntent = new Intent(MyOrderActivity.this,HomeActivity.class);
					// HomeActivity is started with the "home" extra set to "home".
					homeIntent.putExtra("home", "home");
					startActivity(homeIntent);
					break;
				case R.id.pop_title_groupbuy:
					if(pop_menu!=null){
						pop_menu.dismiss();
						pop_menu = null;
					}
					// Group buying opens as a dialog over this page instead of a new activity.
					GroupBuyingDialog dialog = new GroupBuyingDialog(MyOrderActivity.this);
					dialog.ShowGroupBuyingDialog();
					break;
				default:
					break;
				}
			}
			
		}
		
		class OrderStatusOnCilckListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				// Each click starts from a new UserOrder and resets pageIndex to 1. It then sets
				// all four flags so exactly one is true, which also restores a flag that an empty
				// earlier result cleared.
				userOrder = new UserOrder();
				switch (v.getId()) {
				case R.id.allOrderBtn:
					pageIndex = 1;
					overFlag = false;
					allOrder_flag = true;
					processing_flag = false;
					completed_flag = false;
					canceled_flag = false;
					bar_order.setVisibility(View.VISIBLE);
					// The empty placeholder is hidden and the bar shown until the new response
					// decides which one to show.
					FrameLay.setVisibility(View.GONE);
					userOrder.setSortOrder("desc");
					userOrder.setOrderStatus("all");
					userOrder.setPageIndex(pageIndex);
					userOrder.setPageSize(pageSize);
					userOrder.setSearch(null);
					userOrder.setSortBy("createTime");
					userOrder.setUserId(LoginPage.getUserid(getApplicationContext())+"");
					userOrder.setUserName(LoginPage.getUsername(getApplicationContext()));
					userOrder.setToken(LoginPage.getUserToken(getApplicationContext()));
					httpRequestGet(new MyJsonHttpResponseHandler());
					allOrderBtn.setBackgroundResource(R.drawable.order_status_choose_btn_press);
					processingBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
					canceledBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
					completedBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
					break;
				case R.id.processingBtn:
					overFlag = false;
					pageIndex = 1;
					processing_flag = true;
					allOrder_flag = false;
					completed_flag = false;
					canceled_flag = false;
					bar_order.setVisibility(View.VISIBLE);
					FrameLay.setVisibility(View.GONE);
					userOrder.setSortOrder("desc");
					userOrder.setOrderStatus("process");
					userOrder.setPageIndex(pageIndex);
					userOrder.setPageSize(pageSize);
					userOrder.setSearch(null);
					userOrder.setSortBy("createTime");
					userOrder.setUserId(LoginPage.getUserid(getApplicationContext())+"");
					userOrder.setUserName(LoginPage.getUsername(getApplicationContext()));
					userOrder.setToken(LoginPage.getUserToken(getApplicationContext()));
					httpRequestGet(new MyJsonHttpResponseHandler());
					allOrderBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
					processingBtn.setBackgroundResource(R.drawable.order_status_choose_btn_press);
					canceledBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
					completedBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
					break;
				case R.id.CanceledBtn:
					overFlag = false;
					pageIndex = 1;
					allOrder_flag = false;
					processing_flag = false;
					completed_flag = false;
					canceled_flag = true;
					bar_order.setVisibility(View.VISIBLE);
					FrameLay.setVisibility(View.GONE);
					userOrder.setSortOrder("desc");
					userOrder.setOrderStatus("cancel");
					userOrder.setPageIndex(pageIndex);
					userOrder.setPageSize(pageSize);
					userOrder.setSearch(null);
					userOrder.setSortBy("createTime");
					userOrder.setUserId(LoginPage.getUserid(getApplicationContext())+"");
					userOrder.setUserName(LoginPage.getUsername(getApplicationContext()));
					userOrder.setToken(LoginPage.getUserToken(getApplicationContext()));
					httpRequestGet(new MyJsonHttpResponseHandler());
					allOrderBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
					processingBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
					canceledBtn.setBackgroundResource(R.drawable.order_status_choose_btn_press);
					completedBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
					break;
				case R.id.competedBtn:
					overFlag = false;
					pageIndex = 1;
					allOrder_flag = false;
					processing_flag = false;
					canceled_flag = false;
					completed_flag =true;
					bar_order.setVisibility(View.VISIBLE);
					FrameLay.setVisibility(View.GONE);
					userOrder.setSortOrder("desc");
					userOrder.setOrderStatus("finish");
					userOrder.setPageIndex(pageIndex);
					userOrder.setPageSize(pageSize);
					userOrder.setSearch(null);
					userOrder.setSortBy("createTime");
					userOrder.setUserId(LoginPage.getUserid(getApplicationContext())+"");
					userOrder.setUserName(LoginPage.getUsername(getApplicationContext()));
					userOrder.setToken(LoginPage.getUserToken(getApplicationContext()));
					httpRequestGet(new MyJsonHttpResponseHandler());
					allOrderBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
					processingBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
					canceledBtn.setBackgroundResource(R.drawable.order_status_choose_btn_normal);
					completedBtn.setBackgroundResource(R.drawable.order_status_choose_btn_press);
					break;
				default:
					break;
				}
			}

		}
		
		/**
		 * Handles a first-page response: it either rebuilds myOrderList and the adapter or shows
		 * the empty-state layout, and it resets the paging state from the server's counters.
		 */
		private class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("我的订单页面返回json======="+response);
				// Hides the footer's loading indicator whatever the response holds.
				lookMoreLinear.setVisibility(View.GONE);
				// A response without a "data" key changes nothing else, so bar_order stays visible
				// and the old list remains.
				boolean has = response.has("data");
				JSONObject data = null;
				try {
					if (has) {
						data = response.getJSONObject("data");
						if (data == null) {
							return;
						} else {
							orderListResource = new ArrayList<Resource>();

							T t_order;
							Resource orderRes;
							Map<String, Object> orderMap;
							// "orders" may be JSON null, which reads back as the text "null"; then
							// no rows are parsed and the empty state is shown below.
							if (!(data.getString("orders").equals("null"))) {
								JSONArray orders = data.getJSONArray("orders");
								int orderLen = orders.length();
								for (int i = 0; i < orderLen; i++) {
									orderRes = new Resource();
									t_order = new T();
									// Each order object becomes a map wrapped in a T inside a
									// Resource; getMap later reads its fields by name.
									orderMap = JsonUtil
											.JSONObjectToMap(orders
													.getJSONObject(i));
									t_order.setM(orderMap);
									orderRes.setProperty(t_order);
									orderListResource.add(orderRes);
								}
							}
							
							List<Resource> orderCountResource = new ArrayList<Resource>();
							T t_ordercount = new T();
							Map<String, Object> orderCounts = new HashMap<String, Object>();
							// getInt throws JSONException if any of the three counters is missing;
							// the catch below prints it, leaves the view as it was and does not
							// reset flag or flag2.
							orderCounts.put("pageIndex", data.getInt("pageIndex"));
							orderCounts.put("pageCount", data.getInt("pageCount"));
							orderCounts.put("records", data.getInt("records"));
							t_ordercount.setM(orderCounts);
							Resource orderCountRes = new Resource();
							orderCountRes.setProperty(t_ordercount);
							orderCountResource.add(orderCountRes);
								
							// A fresh list may show the "all loaded" toast again, and any
							// load-more still marked as pending is cleared.
							flag = true;
							flag2 = true;
							if (orderCountResource != null) {
								// Counters round-trip through the map and back to ints. With
								// pageCount 3, the footer is added below and the scroll listener
								// can load pages 2 and 3.
								pageIndex=Integer.valueOf(orderCountResource.get(0).getMap().get("pageIndex").toString());
								pageCount=Integer.valueOf(orderCountResource.get(0).getMap().get("pageCount").toString());
								records=Integer.valueOf(orderCountResource.get(0).getMap().get("records").toString());
								// The footer is added at most once across loads; isAddFooterView
								// stays true until the scroll listener removes it.
								if (pageCount > 1 && !isAddFooterView) {
									myOrderListView.addFooterView(loadMoreView);
									isAddFooterView = true;
								}
							}
							if (orderListResource != null) {
								try {
									if(orderListResource.size()!=0){
										bar_order.setVisibility(View.GONE);
										FrameLay.setVisibility(View.GONE);
										// A new list and adapter are built, so rows from the
										// previous filter or earlier pages are dropped.
										myOrderList = new ArrayList<HashMap<String,Object>>();
										HashMap<String, Object> map = null;
										for (Resource res : orderListResource) {
											map = new HashMap<String, Object>();
											map.put("ItemText1", res.getMap().get("orderID"));
											// The sum text is concatenated with 元; a missing sum
											// therefore shows as "null元".
											map.put("ItemText2", res.getMap().get("sum")+"元");
											map.put("ItemText3", res.getMap().get("createTime"));
											map.put("ItemText4", res.getMap().get("consignee"));
											map.put("ItemText5", res.getMap().get("status"));
											myOrderList.add(map);
										}
										adpter = new OrderDetailsListViewAdpter(MyOrderActivity.this, myOrderList);
										myOrderListView.setAdapter(adpter);
										
										// The listener is attached again on each load and opens
										// order details with ItemText1 as orderId. The footer row
										// was added without data, so getItemAtPosition returns
										// null for it and the null check skips the click.
										myOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position, 
													long id) {
												HashMap<String, Object> item = (HashMap<String, Object>)parent.getItemAtPosition(position);
												if(item!=null){
													Intent intent = new Intent();
													intent.putExtra("orderId", item.get("ItemText1").toString());
													intent.setClass(MyOrderActivity.this, OrderDetailsActivity.class);
													startActivity(intent);
												}
											}
										});
									} else {
										bar_order.setVisibility(View.GONE);
										FrameLay.setVisibility(View.VISIBLE);
										// The all and process filters share processingLay as their
										// placeholder. Clearing the active flag means a later
										// refresh or load-more finds no filter until a status
										// button is tapped.
										if (allOrder_flag) {
											processingLay.setVisibility(View.VISIBLE);
											canceledLinearlay.setVisibility(View.GONE);
											completedLinearLay.setVisibility(View.GONE);
											allOrder_flag = false;
										} else if (processing_flag) {
											processingLay.setVisibility(View.VISIBLE);
											canceledLinearlay.setVisibility(View.GONE);
											completedLinearLay.setVisibility(View.GONE);
											processing_flag = false;
										} else if (canceled_flag) {
											processingLay.setVisibility(View.GONE);
											canceledLinearlay.setVisibility(View.VISIBLE);
											completedLinearLay.setVisibility(View.GONE);
											canceled_flag = false;
										} else if (completed_flag) {
											processingLay.setVisibility(View.GONE);
											canceledLinearlay.setVisibility(View.GONE);
											completedLinearLay.setVisibility(View.VISIBLE);
											completed_flag = false;
										}
									}
									// listSize sets where the scroll listener expects the footer;
									// any exception in this block is caught and ignored, leaving
									// listSize unchanged.
									listSize = myOrderList.size();
								} catch (Exception e) {
								}	
							}
						}bar_order.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					// A parse error is only printed; the screen keeps its previous state.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// On failure only the footer indicator is hidden; the list and paging state stay
				// as they were.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				lookMoreLinear.setVisibility(View.GONE);
			}

		}

		/**
		 * Handles a load-more response by appending rows to myOrderList and notifying the existing
		 * adapter. It never reads the page counters, so pageIndex keeps the value the scroll
		 * listener set.
		 */
		private class MoreJsonHttpResponseHandler extends JsonHttpResponseHandler {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("我的订单加载跟多返回============"+response);
				// Hides the footer's loading indicator before parsing.
				lookMoreLinear.setVisibility(View.GONE);
				boolean has = response.has("data");
				JSONObject data = null;
				try {
					if (has) {
						data = response.getJSONObject("data");
						if (data == null) {
							return;
						} else {
							List<Resource> productsResour = new ArrayList<Resource>();

							T t_product;
							Resource productRes;
							Map<String, Object> productMap;
							// Same JSON-null check as the first-page handler; a null "orders"
							// appends nothing but still counts as handled.
							if (!(data.getString("orders").equals("null"))) {
								JSONArray products = data.getJSONArray("orders");
								int productLen = products.length();
								for (int i = 0; i < productLen; i++) {
									productRes = new Resource();
									t_product = new T();
									productMap = JsonUtil
											.JSONObjectToMap(products
													.getJSONObject(i));
									t_product.setM(productMap);
									productRes.setProperty(t_product);
									productsResour.add(productRes);
								}
							}

							// Appending assumes a first-page response has already created
							// myOrderList and the adapter.
							if (productsResour != null) {
								for (Resource list:productsResour) {
									HashMap<String, Object> map = null;
									map = new HashMap<String, Object>();
									map.put("ItemText1", list.getMap().get(
											"orderID"));
									map.put("ItemText2", list.getMap().get(
											"sum")+"元");
									map.put("ItemText3", list.getMap().get(
											"createTime"));
									map.put("ItemText4", list.getMap().get(
											"consignee"));
									map.put("ItemText5", list.getMap().get(
											"status"));
									myOrderList.add(map);
								}flag2 = true;
								adpter.notifyDataSetChanged();
								// listSize grows with the list, moving the footer position; for
								// example from 10 to 20 after page 2.
								listSize = myOrderList.size();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Example: the scroll listener raised pageIndex from 2 to 3, but the response held
				// no usable data; pageIndex goes back to 2, so the next scroll to the footer asks
				// for page 3 again.
				if (!flag2) {
					pageIndex--;
					flag2 = true;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				lookMoreLinear.setVisibility(View.GONE);
				// A transport failure gets the same treatment as unusable data: the page number is
				// stepped back and a new load-more is allowed.
				if (!flag2) {
					pageIndex--;
					flag2 = true;
				}
			}
		}
	
}
