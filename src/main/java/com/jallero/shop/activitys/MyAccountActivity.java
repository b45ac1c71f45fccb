/*
 * Runs the account center screen: onCreate finds the views, shows the stored nickname or username
 * and wires each button it finds to one of two listeners that switch on view id. Each onResume
 * asks the getUserAccount service twice, once for the balance and once for the points. Each reply
 * is parsed by its own handler into its own text view. onResume also starts a worker thread that
 * reads the cart and posts to a main-thread Handler, which draws the cart badge from the stored
 * qty value. A popup menu, an options menu and two confirmation dialogs lead to other screens,
 * logout and app exit.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LogOut;
import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.pages.T;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.trade.ShoppingCart;
import com.jallero.trade.UserDetail;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 我的用户中心页面
 */
@SuppressLint({ "HandlerLeak", "ShowToast" })
public class MyAccountActivity extends Activity {

	// Popup opened from the more button; set in showPopMenu and set back to null when a popup item
	// is clicked, so the null check there tells whether one is still held.
	private PopupWindow pop_menu;

	// Cart from getShoppingCartInstance; the worker thread reads its counts and logout clears it.
	private ShoppingCart shoppingCart;
	
	/*退出登录*/
	private Button exitLoginBtn;
	
	/*返回*/
	private ImageButton backImageButton;
	/*设置按钮*/
	private ImageButton myaccout_more;
	/*个人名称*/
	private TextView myaccountNumberTextview;
	//购物车数量
	private TextView showShoppingCount;
	/*用户积分*/
	private TextView myAccoutScoreTextView;
	
	// Gets the balance with a 元 suffix once the U_YE reply parses; on failure or a bad reply its
	// text is left as it was.
	private TextView myAccount_balance;
	
	/*我的订单列表*/
	private Button myOrderBtn;
	/*我的收藏*/
	private Button my_storeUpBtn;
	/*地址管理*/
	private Button addressAdminBtn;
	/*我的优惠券*/
	private Button myCoupon;
	
	/*余额明细*/
	private Button myAccount_balance_detailBtn;
	
	/*积分明细*/
	private Button myAccount_integral_detailBtn;
	
	private Button myProductComments;
	
	private Button myProductConsult;
	
	private Button easyPurchaseBtn;
	
	// Written by MyThread off the main thread from the cart list size and total count; the badge
	// itself is drawn from the stored "qty" value, not from these.
	private int len = 0,count = 0;
	
	// Created in onCreate on the main thread, so messages posted to it from MyThread are handled
	// on the UI thread, where views may be changed.
	private myHandler mhandler;

	// Replaced on every getHttpResponse call, so after onResume it holds the points request, the
	// later of the two.
	private HttpUtils httpUtils;
	
	// Store the badge handler reads "qty" from; it is set at the end of onCreate, which runs
	// before onResume starts the thread whose message leads to that read.
	private StoreHelper helper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myaccout);
		ShopApplication.getApplicationInstance().addActivity(this);
		//获得购物车实例
		this.shoppingCart = ShoppingCart.getShoppingCartInstance(this);
		mhandler = new myHandler();
		/*退出登录*/
		exitLoginBtn = (Button) findViewById(R.id.exitLoginBtn);
		/*后退按钮*/
		backImageButton = (ImageButton) findViewById(R.id.myaccout_back_imgbtn);
		/*设置按钮*/
		myaccout_more = (ImageButton) findViewById(R.id.myaccout_more);
		/*个人名称*/
		myaccountNumberTextview = (TextView) findViewById(R.id.myaccountNumber);
		// Falls back to the username when the stored nickname is the empty string.
		if(LoginPage.getNickname(this).equals("")){
			myaccountNumberTextview.setText(LoginPage.getUsername(this.getApplicationContext()));
		}else{
			myaccountNumberTextview.setText(LoginPage.getNickname(this));
		}
		/*购物车数量*/
		showShoppingCount = (TextView) findViewById(R.id.ShoppingCount);
		/*用户积分*/
		myAccoutScoreTextView = (TextView) findViewById(R.id.myAccoutScore);
		
		myAccount_balance = (TextView) findViewById(R.id.myAccount_balance);
		
		/*我的订单列表*/
		myOrderBtn = (Button) findViewById(R.id.myOrderBtn);
		/*我的收藏*/
		my_storeUpBtn = (Button) findViewById(R.id.myStoreUpBtn);
		/*地址管理*/
		addressAdminBtn = (Button) findViewById(R.id.addressAdminBtn);
		
		myAccount_balance_detailBtn = (Button) findViewById(R.id.myAccount_balance_detailBtn);
		
		myAccount_integral_detailBtn = (Button) findViewById(R.id.myAccount_integral_detailBtn);
		
		myCoupon = (Button) findViewById(R.id.myCoupon);
		
		myProductComments = (Button) findViewById(R.id.myProductComments);
		
		myProductConsult = (Button) findViewById(R.id.myProductConsult);
		
		easyPurchaseBtn = (Button) findViewById(R.id.easyPurchaseBtn);
		
		/**
		 * 下部按钮
		 */
		findViewById(R.id.channel1).setOnClickListener(new MenuOnClickListener());
		// All five bottom-bar views go through the id switch in MenuOnClickListener, which keeps
		// no state, so separate instances behave the same.
		findViewById(R.id.channel2).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel3).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel4).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel5).setOnClickListener(new MenuOnClickListener());
		
		// Each page button goes through the id switch in MyAccountOnClickListener; a new button
		// needs a matching case there, or its click falls to the default and does nothing.
		exitLoginBtn.setOnClickListener(new MyAccountOnClickListener());
		backImageButton.setOnClickListener(new MyAccountOnClickListener());
		myaccout_more.setOnClickListener(new MyAccountOnClickListener());
		myOrderBtn.setOnClickListener(new MyAccountOnClickListener());
		my_storeUpBtn.setOnClickListener(new MyAccountOnClickListener());
		addressAdminBtn.setOnClickListener(new MyAccountOnClickListener());
		
		myAccount_balance_detailBtn.setOnClickListener(new MyAccountOnClickListener());
		myAccount_integral_detailBtn.setOnClickListener(new MyAccountOnClickListener());
		myCoupon.setOnClickListener(new MyAccountOnClickListener());
		
		myProductComments.setOnClickListener(new MyAccountOnClickListener());
		
		myProductConsult.setOnClickListener(new MyAccountOnClickListener());
		
		easyPurchaseBtn.setOnClickListener(new MyAccountOnClickListener());
		
		helper = new StoreHelper(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		/***友盟用来计算时间**/
		MobclickAgent.onPageStart("MyAccountActivity"); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
	    // One UserDetail is sent twice with only the account code changed; getHttpResponse turns
	    // it into a string with toString when it builds each request, so the second setAccount
	    // does not alter the first request's parameter.
	    UserDetail user = new UserDetail();
		user.setUserId(LoginPage.getUserid(this.getApplicationContext()));
		user.setUserName(LoginPage.getUsername(this.getApplicationContext()));
		user.setToken(LoginPage.getUserToken(this.getApplicationContext()));
		user.setAccount("U_YE");
		// U_YE fills the balance and U_JF the points; each reply goes to its own handler, which
		// writes only its own text view, so the order in which they arrive does not matter.
		getHttpResponse(user,new YEJsonHttpResponseHandler());
		user.setAccount("U_JF");
		getHttpResponse(user,new JFJsonHttpResponseHandler());
		// The cart count is read on every resume, so the badge reflects changes made on other
		// screens.
		new Thread(new MyThread()).start();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		/***友盟用来计算时间**/
	    MobclickAgent.onPageEnd("MyAccountActivity"); 
	    MobclickAgent.onPause(this);
	}
	
	/**
	 * 请求用户账户信息
	 *
	 * @param user
	 * @param handler
	 */
	private void getHttpResponse(UserDetail user,JsonHttpResponseHandler handler){
		// The getUserAccount scope also serves as the request address through setHttpRequestURL,
		// and caching is set off for this request.
		ServiceRequest request = new ServiceRequest();
        request.setScope("getUserAccount");
        request.setCachable(false);
        //将参数放入请求地址中
        request.putParams("param", user.toString());
		httpUtils = new HttpUtils(this);
		httpUtils.setNewWay(request.isNewWay());
		httpUtils.setHttpRequestURL(request.getScope());
		httpUtils.setHttpRequestParams(request);
		httpUtils.get(handler);
	
	}
	
	// Handles the balance reply (U_YE) and writes only myAccount_balance.
	private class YEJsonHttpResponseHandler extends JsonHttpResponseHandler{
		
		@Override
		public void onStart() {		
			super.onStart();
					
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=========我的用户中心余额========="+response);
			// Without a "data" key nothing changes on screen; getString throws JSONException when
			// available or freezed is missing, which is caught below and also leaves the old text
			// shown.
			boolean has = response.has("data");
			try {
				if(has){
					JSONObject object = response.getJSONObject("data");
					if(object != null){
						//有返回数据说明成功
						List<Resource> listResources = new ArrayList<Resource>();
						if(object != null){
							// Puts available into T and freezed into L of one T, wrapped in a
							// Resource; the list holds exactly this one entry, so the loop sets
							// the text at most once.
							Resource resource = new Resource();
								T t_title = new T();
								t_title.setT(object.getString("available"));
								t_title.setL(object.getString("freezed"));
							//将属性设置到title控件上面
							resource.setProperty(t_title);
							//将图文也设置的解析器中
							listResources.add(resource);
						}
						if(listResources!=null){
							for (Resource resources : listResources) {
								if(resources.getText() != null){
									// Writes the Resource's text followed by 元; nothing is written
									// when that text is null.
									myAccount_balance.setText(resources.getText()+"元");
								}
							}
						}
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
		}
	}
	
	// Handles the points reply (U_JF) with the same parsing as the balance handler, but writes
	// myAccoutScoreTextView with a 分 suffix.
	private class JFJsonHttpResponseHandler extends JsonHttpResponseHandler{
		
		@Override
		public void onStart() {		
			super.onStart();
					
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=========我的用户中心积分========="+response);
			// As with the balance, a missing data key or field leaves the old points text shown.
			boolean has = response.has("data");
			try {
				if(has){
					JSONObject object = response.getJSONObject("data");
					if(object != null){
						//有返回数据说明成功
						List<Resource> listResources = new ArrayList<Resource>();
						if(object != null){
							Resource resource = new Resource();
								T t_title = new T();
								t_title.setT(object.getString("available"));
								t_title.setL(object.getString("freezed"));
							//将属性设置到title控件上面
							resource.setProperty(t_title);
							//将图文也设置的解析器中
							listResources.add(resource);
						}
						if(listResources!=null){
							for (Resource resources : listResources) {
								if(resources.getText() != null){
									myAccoutScoreTextView.setText(resources.getText()+"分");
								}
							}
						}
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
			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen; false is returned for every key, back included, so no key is
		// reported as consumed here.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
		}
		return false;
	}
	
	public void showPopMenu(){
		View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
		// Focusable and sized to its content; with a background set and outside touch on, a tap
		// outside the window closes it.
		pop_menu = new PopupWindow(title_menu,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		// The other-items block is hidden, leaving home and group buying; their clicks go to
		// MyAccountOnClickListener, which closes this popup through pop_menu.
		LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
		pop_title_home.setOnClickListener(new MyAccountOnClickListener());
		pop_title_groupbuy.setOnClickListener(new MyAccountOnClickListener());
		pop_other_layout.setVisibility(View.GONE);
		// Anchored just below the more button; each call builds a new window and overwrites
		// pop_menu.
		pop_menu.showAsDropDown(myaccout_more);
	}
	
	/**
	 * 退出登录对话框
	 *
	 */
	protected void ExitLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出登录吗？");
		builder.setTitle("提示");
		// The positive slot carries the 取消 label and only dismisses; logout runs from the negative
		// slot labeled 确认.
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Building LogOut yields a code id, and only 200 counts as success; any other
					// code shows the failure toast and the screen stays, while a JSONException is
					// printed with no toast.
					LogOut logout = new LogOut(MyAccountActivity.this);
					if(logout.getCodeId() == 200){
						Toast.makeText(MyAccountActivity.this, "退出登录成功！", Toast.LENGTH_LONG).show();
						Intent myIntent = new Intent();
						// This local helper hides the field of the same name; flush empties the
						// cart store and qty is written back as 0, so reads of qty give 0 after
						// logout.
						StoreHelper helper = new StoreHelper(getApplicationContext());
						//清空车文件
						helper.flush();
						//重新为车文件付初值
						helper.setInteger("qty",0);
						//清除本地购物车里面的数量
						shoppingCart.clear();
						//清除个人中心缓存
						ShopApplication.getApplicationInstance()
								.clearBackendReqResult();
						//跳转到登录页面
						myIntent.setClass(MyAccountActivity.this,LoginActivity.class);
						// Login is started before this screen finishes, so whatever lay under this
						// screen stays in the back stack.
						startActivity(myIntent);
						finish();
					}else{
						Toast.makeText(MyAccountActivity.this, "退出登录失败！", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		builder.create().show();
	}
	
	/**
	 * onStop 后台记着它
	 */
	protected void onStop() {
		// The lifecycle overrides here only call through to the superclass.
		super.onStop();
	}

	/**
	 * onStart 重新显示到最前端
	 */
	protected void onStart() {
		super.onStart();
	}

	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 6 are the cases matched in onOptionsItemSelected, and each order number
		// equals its id.
		menu.add(0, 1, 1, "帮助").setIcon(R.drawable.main_menu_help);
		menu.add(0, 2, 2, "浏览历史").setIcon(R.drawable.main_menu_hositry);
		menu.add(0, 3, 3, "意见反馈").setIcon(R.drawable.feed_back);
		menu.add(0, 4, 4, "我的订单").setIcon(R.drawable.my_order);
		menu.add(0, 5, 5, "我的收藏").setIcon(R.drawable.my_collects);
		menu.add(0, 6, 6, "退出").setIcon(R.drawable.main_menu_exit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent = new Intent();
		switch (item.getItemId()) {
			// 使用帮助	
		case 1:
			myIntent.putExtra("catId", "0");
			myIntent.putExtra("context", "使用帮助");
			myIntent.setClass(MyAccountActivity.this,
					HelpCenterActivity.class);
			startActivity(myIntent);
			break;
			// 浏览历史
		case 2:
			myIntent
					.setClass(MyAccountActivity.this, RecentlyViewedActivity.class);
			startActivity(myIntent);
			break;
		case 3:
			myIntent.setClass(MyAccountActivity.this,FeedBackActivity.class);
			startActivity(myIntent);
			break;
		case 4:
			// Expiry is stored in seconds and compared in milliseconds: an expire of 100 gives a
			// limit of 100000 ms, and once the current time is past it, login opens instead of the
			// order list. The long literal makes the product a long.
			if (LoginPage.getExpire(this) * 1000L < System.currentTimeMillis()) {
				myIntent.setClass(this, LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(MyAccountActivity.this, MyOrderActivity.class);
				startActivity(myIntent);
			}
			break;
		case 5:
			
			// Same expiry test as for orders, guarding the collection screen.
			if (LoginPage.getExpire(this) * 1000L < System.currentTimeMillis()) {
				myIntent.setClass(this, LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(this, MyCollectionActivity.class);
				startActivity(myIntent);
			}
			break;
		case 6:
			// Asks first; only the confirm button of that dialog calls exit on the application
			// object.
			ExitDialog();
			break;
		default:
			break;
		}
		// Every branch, unknown ids included, then hands the item to the superclass and returns
		// its result.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 退出对话框
	 *
	 */
	protected void ExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出程序吗？");
		builder.setTitle("提示");
		// Same layout as the logout dialog: 取消 on the positive slot only dismisses.
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//退出程序
				ShopApplication.getApplicationInstance().exit();
			}
		});
		builder.create().show();
	}
	
	
	// One click handler for the page buttons and the two popup items, choosing by view id; each
	// case that opens a screen builds a fresh Intent and leaves this screen open beneath it.
	class MyAccountOnClickListener implements View.OnClickListener{
		public void onClick(View v) {
			Intent myIntent ;
			switch (v.getId()) {
			
			//后退
			case R.id.myaccout_back_imgbtn:
				MyAccountActivity.this.finish();
				break;
			
			//退出登录
			case R.id.exitLoginBtn:
				ExitLoginDialog();
				break;
			
			//更多
			case R.id.myaccout_more:
				showPopMenu();
				break;
			
			//我的订单
			case R.id.myOrderBtn:
				myIntent = new Intent();
				myIntent.setClass(MyAccountActivity.this, MyOrderActivity.class);
				startActivity(myIntent);
				break;
			
			//余额明细
			case R.id.myAccount_balance_detailBtn:
				myIntent = new Intent();
				myIntent.setClass(MyAccountActivity.this, UserBalanceDetailActivity.class);
				startActivity(myIntent);
				break;
				
			//积分明细
			case R.id.myAccount_integral_detailBtn:
				myIntent = new Intent();
				myIntent.setClass(MyAccountActivity.this, UserIntegralDetailActivity.class);
				startActivity(myIntent);
				break;
			case R.id.easyPurchaseBtn:
				myIntent = new Intent();
				myIntent.setClass(MyAccountActivity.this, EasyPurchaseActivity.class);
				startActivity(myIntent);
				break;
				
			//我的优惠券
			case R.id.myCoupon:
				myIntent = new Intent();
				myIntent.setClass(MyAccountActivity.this, CouponActivity.class);
				startActivity(myIntent);
				break;
				
			case R.id.myProductComments:
				myIntent = new Intent();
				myIntent.setClass(MyAccountActivity.this, ProductReviewsActivity.class);
				startActivity(myIntent);
				break;
			
			case R.id.myProductConsult:
				myIntent = new Intent();
				myIntent.setClass(MyAccountActivity.this, MyConsultActivity.class);
				startActivity(myIntent);
				break;
			//我的收藏
			case R.id.myStoreUpBtn:
				myIntent = new Intent();
				myIntent.setClass(MyAccountActivity.this, MyCollectionActivity.class);
				startActivity(myIntent);
				break;
			//地址管理
			case R.id.addressAdminBtn:
				myIntent = new Intent();
				myIntent.setClass(MyAccountActivity.this, MyAddressAdminActivity.class);
				startActivity(myIntent);
				break;
			//主页	
			case R.id.pop_title_home:
				// The popup is closed and cleared before leaving, so it does not stay over the
				// next screen; the null check covers a click after it was already cleared.
				if(pop_menu!=null){
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent homeIntent =  new Intent(MyAccountActivity.this, HomeActivity.class);
				// The home screen receives the extra home set to "home".
				homeIntent.putExtra("home", "home");
				startActivity(homeIntent);
				break;
				
			case R.id.pop_title_groupbuy:
				if(pop_menu!=null){
					pop_menu.dismiss();
					pop_menu = null;
				}
				// Group buying opens as a dialog over this screen, not as a new activity.
				GroupBuyingDialog groupBuyingDialog = new GroupBuyingDialog(MyAccountActivity.this);
				groupBuyingDialog.ShowGroupBuyingDialog();
				break;
				
			default:
				break;
			}
		}
	}
	
	/**
	 * 下部栏目按钮监听
	 *
	 */
	class MenuOnClickListener implements View.OnClickListener {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//跳转到首页
			case R.id.channel1:
					// Only this tab finishes this screen after starting its target; the other tabs
					// keep it in the back stack.
					Intent classifiedIntent = new Intent();
					classifiedIntent.setClass(MyAccountActivity.this,ShopHomeActivity.class);
					startActivity(classifiedIntent);
					finish();
				break;
			//跳转到分类页面
			case R.id.channel2:
					Intent shppingCartIntent = new Intent();
					shppingCartIntent.setClass(MyAccountActivity.this,ClassifiedActivity.class);
					startActivity(shppingCartIntent);
				break;
			//跳转到购物车
			case R.id.channel3:
					Intent shoppingCartIntent = new Intent();
					shoppingCartIntent.setClass(MyAccountActivity.this,ShopingCartActivity.class);
					startActivity(shoppingCartIntent);
					// This slide-in transition is requested right after the cart starts; the zoom
					// transition after the switch is then requested too.
					overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
				break;
			//当前页面，不做处理
			case R.id.channel4:
				// Returning here skips both starting a screen and the zoom transition, since this
				// tab is the current page.
				return;
				
				//跳转到更多
			case R.id.channel5:
				Intent moreIntent = new Intent();
				moreIntent.setClass(MyAccountActivity.this,MoreActivity.class);
				startActivity(moreIntent);
				break;
			}
			// Reached by every case but channel4, including an unmatched id.
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	}
	
	/***
	 * 购物车数量
	 */
	class MyThread implements Runnable {
		public void run() {
				try {
					// Any exception here is printed and no message is sent, so the badge keeps its
					// last state.
					len = shoppingCart.getCartList().length;
					count = shoppingCart.getTotalCount(0);
					//发送信息
					Message msg = new Message();
					// 1 is the only code the handler acts on.
					msg.what = 1;
					mhandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * 刷新购物车数量显示
	 */
	@SuppressLint("HandlerLeak")
	class myHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// The badge uses the stored qty, not len or count: for qty 7 the cart_num
					// background shows "7", for 120 the num_hundred background shows "120", and 0
					// or less hides it.
					if (helper.getInteger("qty") > 0) {
						//如果购物车数量小于三位那么采用一种样式
						if(helper.getInteger("qty") < 100){
							showShoppingCount.setBackgroundResource(R.drawable.cart_num);
						}else{
							showShoppingCount.setBackgroundResource(R.drawable.num_hundred);
						}
						showShoppingCount.setText(helper.getInteger("qty") + "");
						showShoppingCount.setVisibility(View.VISIBLE);
					} else {
						showShoppingCount.setVisibility(View.GONE);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			// Passes the message on to the base Handler after the switch.
			super.handleMessage(msg);
		}
	}
	
}
