/*
 * Shows the top-level product category list. onCreate wires the bottom channel bar and the back
 * and more buttons, then Loading sends a categorypage request. MyJsonHttpResponseHandler turns the
 * JSON reply into Resource entries shown in an animated ListView, and tapping a row opens
 * ClassifiedProductsListActivity for the matching entry. onResume refreshes the cart badge from
 * the stored qty count, while the options menu and popup route to other screens. A second path,
 * started by a what=1 message to UserLoginHandler, gets a page from HttpRequestIntentService and
 * rebuilds the same list in MyHandler; both paths share productsResourceContext with their row
 * click listeners.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.CategoryPage;
import com.jallero.pages.CheckLogin;
import com.jallero.pages.HomePage;
import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.pages.T;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AnimationAdapter;
import com.jallero.shop.activitys.util.AsyncCheckLogin;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.SwingLeftInAnimationAdapter;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.ShoppingCart;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassifiedActivity extends Activity {
	private ListView classified_list_item;
	/**
	 * Category entries behind the list rows; replaced on each response and read again by the row
	 * click listener, so it must hold the same entries the current adapter shows.
	 */
	private List<Resource> productsResourceContext;
	private ImageButton imgbtn,classified_more;
	private TextView showShoppingCount;
	private ShoppingCart shoppingCart;
	/**
	 * Popup from showPopMenu; a popup item dismisses it and sets it back to null.
	 */
	private PopupWindow pop_menu;
	/**
	 * Built in onCreate on the main thread, so its messages are handled there and it may touch
	 * views.
	 */
	private UserLoginHandler userLoginHandler;
	private LinearLayout bar_classified;
	private HttpUtils httpUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classified);
		// Registers this screen with the application object before any other setup.
		ShopApplication.getApplicationInstance().addActivity(this);
		shoppingCart = ShoppingCart.getShoppingCartInstance(this);
		userLoginHandler = new UserLoginHandler();
		
		classified_list_item = (ListView) findViewById(R.id.classified_listView);
		imgbtn = (ImageButton) findViewById(R.id.classified_back_imgbtn);
		classified_more = (ImageButton)findViewById(R.id.classified_more);
		showShoppingCount = (TextView) findViewById(R.id.ShoppingCount);
		bar_classified = (LinearLayout) findViewById(R.id.bar_classified);
		findViewById(R.id.channel1).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel2).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel3).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel4).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel5).setOnClickListener(new MenuOnClickListener());
		imgbtn.setOnClickListener(new ClassifiedOnClickListener());
		classified_more.setOnClickListener(new ClassifiedOnClickListener());
		// Runs last in onCreate because the response handler writes to bar_classified and
		// classified_list_item, which must already be looked up.
		Loading();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ClassifiedActivity");
		MobclickAgent.onResume(this);
		StoreHelper helper = new StoreHelper(this);
		try {
			// Badge rule: 0 or less hides the badge, 1 to 99 uses cart_num, 100 or more uses
			// num_hundred; for example qty 120 shows "120" on the hundred background.
			if(helper.getInteger("qty") > 0){
				if(helper.getInteger("qty") < 100){
				showShoppingCount.setBackgroundResource(R.drawable.cart_num);
				}else{
					showShoppingCount.setBackgroundResource(R.drawable.num_hundred);
				}
				// The count is turned into a String first, because TextView.setText with a plain
				// int would treat it as a string resource id.
				showShoppingCount.setText(new StringBuilder().append(helper.getInteger("qty")).toString());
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
		MobclickAgent.onPageEnd("ClassifiedActivity");
		MobclickAgent.onPause(this);
	}
	
	private void Loading(){
		ServiceRequest request = new ServiceRequest();
		String categoryId = "0";
		request.setScope("categorypage");
		// The parameter is built by string concatenation, so with categoryId "0" it is
		// {"categoryId":"0"}.
		request.putParams("param", "{\"categoryId\":\""+categoryId+"\"}");
		Log.i("分类categorypage请求参数:"+request.getParam());
		// 初始化HttpUtils
		httpUtils = new HttpUtils(this);
		// HttpUtils is fully configured before get, which takes the handler that receives onStart,
		// onSuccess and onFailure.
		httpUtils.setNewWay(request.isNewWay());
		httpUtils.setHttpRequestParams(request);
		httpUtils.setHttpRequestURL(request.getScope());
		httpUtils.get(new MyJsonHttpResponseHandler());
		
	}
	
	/**
	 * POP菜单
	 */
	@SuppressWarnings("deprecation")
	public void showPopMenu(){
		View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
		// The last argument makes the popup focusable, so it takes touches and the back key while
		// shown.
		pop_menu = new PopupWindow(title_menu, 
                ViewGroup.LayoutParams.WRAP_CONTENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT, 
                true); 
		// A background drawable is set so that the outside-touch setting can dismiss the popup
		// when the user taps elsewhere.
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
		pop_title_home.setOnClickListener(new ClassifiedOnClickListener());//主页
		pop_title_groupbuy.setOnClickListener(new ClassifiedOnClickListener());//团购
		// Only the home and group-buy entries stay visible in this screen's copy of the popup.
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(classified_more);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu.FIRST is 1, so the six items get ids 1 to 6, which are the values
		// onOptionsItemSelected switches on.
		int base = Menu.FIRST;
		MenuItem help = menu.add(0,base,Menu.FIRST,"帮助");
		help.setIcon(R.drawable.main_menu_help);
		
		MenuItem message = menu.add(0,base + 1,Menu.FIRST + 1,"浏览历史");
		message.setIcon(R.drawable.main_menu_hositry);
		
		MenuItem feedback = menu.add(0,base + 2,Menu.FIRST + 2,"意见反馈");
		feedback.setIcon(R.drawable.feed_back);
		
		MenuItem order = menu.add(0,base + 3,Menu.FIRST + 3,"我的订单");
		order.setIcon(R.drawable.my_order);
		
		MenuItem collect = menu.add(0,base + 4,Menu.FIRST + 4,"我的收藏");
		collect.setIcon(R.drawable.my_collects);
		
		MenuItem EXIT = menu.add(0,base + 5,Menu.FIRST + 5, "退出");
		EXIT.setIcon(R.drawable.main_menu_exit);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent = new Intent();
		switch (item.getItemId()) {
		// 帮助
		case 1:
			myIntent.putExtra("catId", "0");
			myIntent.putExtra("context", "使用帮助");
			myIntent.setClass(this, HelpCenterActivity.class);
			startActivity(myIntent);
			break;
		// 浏览历史
		case 2:
			myIntent.setClass(this, RecentlyViewedActivity.class);
			startActivity(myIntent);
			break;
		// 意见反馈
		case 3:
			myIntent.setClass(this, FeedBackActivity.class);
			startActivity(myIntent);
			break;
		//我的订单
		case 4:
			// The stored expiry is in seconds; multiplying by 1000L as a long gives milliseconds
			// without int overflow. If it is earlier than now, the login screen opens instead.
			if (LoginPage.getExpire(this) * 1000L < System.currentTimeMillis()) {
				myIntent.setClass(this, LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(this, MyOrderActivity.class);
				startActivity(myIntent);
			}
			break;
		//我的收藏
		case 5:
			if (LoginPage.getExpire(this) * 1000L < System.currentTimeMillis()) {
				myIntent.setClass(this, LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(this, MyCollectionActivity.class);
				startActivity(myIntent);
			}
			break;
		// 退出
		case 6:
			ExitDialog();
			break;
		default:
			break;
		}
		// Each handled case still returns the superclass result.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 退出Diaog选择
	 */
	protected void ExitDialog(){
		// The positive button, labelled cancel, only dismisses; the negative button, labelled
		// confirm, calls the application exit.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出程序吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确认",new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ShopApplication.getApplicationInstance().exit();
			}
		});
		builder.create().show();
	}
	
	/**
	 * One listener class serves the back button, the more button and the popup entries, choosing
	 * the action by view id.
	 */
	class ClassifiedOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.classified_more:
				showPopMenu();
				break;
			case R.id.classified_back_imgbtn:
				finish();
				break;
			case R.id.pop_title_home:
				// The popup is dismissed and the field cleared before leaving, so a later tap on
				// more builds a fresh popup.
				if(null != pop_menu){
					pop_menu.dismiss();//退出主菜单窗口
					pop_menu = null;
				}
				Intent homeIntent = new Intent(ClassifiedActivity.this,HomeActivity.class);
				homeIntent.putExtra("home", "home");
				startActivity(homeIntent);
				break;

			case R.id.pop_title_groupbuy:
				if(null != pop_menu){
					pop_menu.dismiss();//退出主菜单窗口
					pop_menu = null;
				}
				//进入团购
				GroupBuyingDialog dialog = new GroupBuyingDialog(ClassifiedActivity.this);
				dialog.ShowGroupBuyingDialog();
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Handles the bottom channel bar; each case starts a screen, and the zoom transition after the
	 * switch applies to every case that breaks.
	 */
	class MenuOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {	
			
			switch (v.getId()) {
			case R.id.channel1://跳转首页
				
				Intent classifiedIntent = new Intent();
				classifiedIntent.setClass(ClassifiedActivity.this,ShopHomeActivity.class);
				startActivity(classifiedIntent);
				finish();
				break;
			case R.id.channel2://跳转分类
				// Returns at once because this screen is the category channel, which also skips
				// the zoom transition below.
				return;
			case R.id.channel3://跳转购物车
				Intent shoppingCartIntent = new Intent();
				try {
					// Both branches open the cart the same way; if reading qty throws, the
					// exception is caught and no screen opens.
					if (new StoreHelper(ClassifiedActivity.this).getInteger("qty") == 0) {
						shoppingCartIntent.setClass(ClassifiedActivity.this, ShopingCartActivity.class);
						startActivity(shoppingCartIntent);
						ClassifiedActivity.this.overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
					} else {
						shoppingCartIntent.setClass(ClassifiedActivity.this, ShopingCartActivity.class);
						startActivity(shoppingCartIntent);
						ClassifiedActivity.this.overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.channel4://跳转我的账户
				Intent myAccoutIntent = new Intent();
				// Same expiry test as the options menu: an expired login opens LoginActivity.
				if(LoginPage.getExpire(ClassifiedActivity.this) * 1000L < System.currentTimeMillis()){
					myAccoutIntent.setClass(ClassifiedActivity.this, LoginActivity.class);
					startActivity(myAccoutIntent);
				}else{
					// The login check runs on its own thread while MyAccountActivity opens
					// straight away without waiting for it.
					Thread t1 = new Thread(new AsyncCheckLogin(ClassifiedActivity.this));
					t1.start();
					myAccoutIntent.setClass(ClassifiedActivity.this, MyAccountActivity.class);
					startActivity(myAccoutIntent);
				}
				break;
			case R.id.channel5://跳转更多
				Intent moreIntent = new Intent();
				moreIntent.setClass(ClassifiedActivity.this, MoreActivity.class);
				startActivity(moreIntent);
				break;
			default:
				break;
			}
			ClassifiedActivity.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	}
	
	/**
	 * Reacts only to what == 1: it re-enables the account channel and asks
	 * HttpRequestIntentService to load a HomePage request.
	 */
	class UserLoginHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				findViewById(R.id.channel4).setClickable(true);
				Intent intent = new Intent(ClassifiedActivity.this,HttpRequestIntentService.class);
				HomePage homepage = new HomePage(getBaseContext());
				intent.putExtra("requestPage", homepage);
				// The Messenger wraps a MyHandler created on this thread, so the service's reply
				// is delivered back here, where views can be changed.
				intent.putExtra("messenger", new Messenger(new MyHandler()));
		        startService(intent);
				break;
			}
			super.handleMessage(msg);
		}
		
	}
	
	/**
	 * The no-argument constructor binds to the looper of the creating thread; the other binds to
	 * the given looper.
	 */
	class MyHandler extends Handler{
		
		public MyHandler(){}
		
		public MyHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void dispatchMessage(Message msg) {
			// The superclass dispatch runs first, then the reply is read. It must carry a
			// CategoryPage under "responsePage" whose "context" resources become the rows.
			super.dispatchMessage(msg);
			CategoryPage categoryPage = msg.getData().getParcelable("responsePage");
			productsResourceContext = categoryPage.getPageResourceListByType("context");
			if(productsResourceContext != null){
				bar_classified.setVisibility(View.GONE);
			}
			// Each row is a map with one key, ItemText, which the SimpleAdapter binds to the
			// classified_list_item TextView.
			ArrayList<HashMap<String, Object>> classified_listItem = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map=null;
			for (Resource res : productsResourceContext) {
				map = new  HashMap<String, Object>();
				map.put("ItemText", res.getText());
				classified_listItem.add(map);
			}
			
			SimpleAdapter listAdapter = new SimpleAdapter(ClassifiedActivity.this, classified_listItem, R.layout.classified_list_item, new String[] {"ItemText" },
					new int[] {R.id.classified_list_item});
			
			//listitem的动画加载
			AnimationAdapter animAdapter = new SwingLeftInAnimationAdapter(listAdapter);
			// The animation wrapper is given the ListView before it is set as that list's adapter.
			animAdapter.setAbsListView(classified_list_item);
			
			classified_list_item.setAdapter(animAdapter);
			//listview的点击事件监听
			classified_list_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent classifiedIntent = new Intent();
					@SuppressWarnings("unchecked")
					HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
					// Matches rows by text, not position, and does not stop at the first hit. With
					// two entries of the same text, the last one's link is sent; with no match,
					// the intent carries no catId or context.
					for (Resource res : productsResourceContext) {
						if(res.getText().toString().equals(item.get("ItemText").toString())){
							classifiedIntent.putExtra("catId", res.getLink());
							classifiedIntent.putExtra("context", res.getText());
						}
					}
					classifiedIntent.setClass(ClassifiedActivity.this, ClassifiedProductsListActivity.class);
					ClassifiedActivity.this.startActivity(classifiedIntent);
				}
			});
		}
	}
	
	@SuppressWarnings("deprecation")
	private class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			// The loading bar is shown when the request starts and is hidden only after a reply
			// containing subCategories is parsed.
			bar_classified.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("分类categorypage返回json："+response);
			// A reply without "data", or data without "subCategories", leaves the list and the
			// loading bar as they were.
			boolean has = response.has("data");
			try {
				if(has){
					JSONObject	data = response.getJSONObject("data");
					if(data != null){
						if(data.has("subCategories")){ // 有子分类信息
							JSONArray subCats = data.getJSONArray("subCategories");
							// A new list replaces the old one, so rows from an earlier reply are
							// not kept.
							productsResourceContext = new ArrayList<Resource>();
							Resource subRes;
							JSONObject subCatObj;
							T t_sub;
							int len = subCats.length();
							// An empty array gives an empty list: the bar is hidden and the
							// ListView gets an adapter with no rows.
							if(len != 0){
								for (int i = 0; i < len; i++) {
									subRes = new Resource();
									subCatObj = subCats.getJSONObject(i);
									t_sub = new T();
									// Each element must have catName, catId and listProduct; a
									// missing key or wrong type throws JSONException, which ends
									// parsing before the adapter is rebuilt.
									t_sub.setT(subCatObj.getString("catName"));
									t_sub.setL(subCatObj.getString("catId"));
									t_sub.setBL(subCatObj.getBoolean("listProduct"));
									subRes.setProperty(t_sub);
									productsResourceContext.add(subRes);
								}
							}
							if(productsResourceContext != null){
								bar_classified.setVisibility(View.GONE);
							}
							ArrayList<HashMap<String, Object>> classified_listItem = new ArrayList<HashMap<String, Object>>();
							HashMap<String, Object> map=null;
							for (Resource res : productsResourceContext) {
								map = new  HashMap<String, Object>();
								map.put("ItemText", res.getText());
								classified_listItem.add(map);
							}
							
							SimpleAdapter listAdapter = new SimpleAdapter(ClassifiedActivity.this, classified_listItem, R.layout.classified_list_item, new String[] {"ItemText" },
									new int[] {R.id.classified_list_item});
							//listitem的动画加载
							AnimationAdapter animAdapter = new SwingLeftInAnimationAdapter(listAdapter);
							animAdapter.setAbsListView(classified_list_item);
							classified_list_item.setAdapter(animAdapter);
							//listview的点击事件监听
							classified_list_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position,
										long id) {
									Intent classifiedIntent = new Intent();
									@SuppressWarnings("unchecked")
									HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
									// Same text lookup as the MyHandler listener: the last entry
									// whose text matches supplies catId and context.
									for (Resource res : productsResourceContext) {
										if(res.getText().toString().equals(item.get("ItemText").toString())){
											classifiedIntent.putExtra("catId", res.getLink());
											classifiedIntent.putExtra("context", res.getText());
										}
									}
									classifiedIntent.setClass(ClassifiedActivity.this, ClassifiedProductsListActivity.class);
									ClassifiedActivity.this.startActivity(classifiedIntent);
								}
							});
						}
						
					}
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
			// Only delegates, so nothing here hides the loading bar that onStart showed.
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}
	}
	
	/**
	 * Rechecks a stored login on a background thread, then hands control back to the main thread.
	 */
	class MyThread implements Runnable{
		@Override
		public void run() {
			if (LoginPage.getUserToken(getApplicationContext()) != null){
				try {
					CheckLogin checkLogin = new CheckLogin(ClassifiedActivity.this);
					// A code other than 200 or 0 removes the stored userId, username and token, so
					// later expiry and token checks see no login.
					if (checkLogin.getCode() != 200 && checkLogin.getCode() != 0) {
						StoreHelper helper = new StoreHelper(getApplicationContext());
						helper.remove("userId");
						helper.remove("username");
						helper.remove("token");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			Message message = new Message();
			message.what = 1;
			// Sent whether or not a token existed, so UserLoginHandler always gets what=1 on its
			// own thread after the check.
			userLoginHandler.sendMessage(message);
		}
		
	}
}
