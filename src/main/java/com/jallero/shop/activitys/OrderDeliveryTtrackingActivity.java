/*
 * Runs a screen with a back button, a popup title menu, a five-channel bottom bar, an options menu
 * and a shopping-cart count badge; the shown code loads no tracking data. onCreate registers the
 * activity with ShopApplication, then prepareView, then setMyEmptyOrderOnClickListener. That order
 * matters, because the listener setup uses back_imageBtn and order_delivery_tracking_more, which
 * prepareView assigns. Each onResume refreshes the badge from the "qty" integer in StoreHelper.
 * The account, order and collection entries multiply LoginPage.getExpire by 1000 and compare the
 * result with the current millisecond clock, routing to LoginActivity once that time has passed.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AsyncCheckLogin;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.trade.ShoppingCart;
import com.umeng.analytics.MobclickAgent;

public class OrderDeliveryTtrackingActivity extends Activity {
	private PopupWindow pop_menu;
	private ImageButton back_imageBtn,order_delivery_tracking_more;
	private TextView showShoppingCount;
	private ShoppingCart shoppingCart;
	private StoreHelper helper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_delivery_tracking);
		// Registers the activity with the application instance; the exit dialog's confirm button
		// later calls exit() on that same instance.
		ShopApplication.getApplicationInstance().addActivity(this);
		prepareView();
		setMyEmptyOrderOnClickListener();
		helper = new StoreHelper(getApplicationContext());
	}
	
	private void prepareView() {	
		LayoutInflater.from(this);
		shoppingCart = ShoppingCart.getShoppingCartInstance(this);
		back_imageBtn = (ImageButton) findViewById(R.id.order_delivery_tracking_backbtn);
		order_delivery_tracking_more = (ImageButton) findViewById(R.id.order_delivery_tracking_more);
		showShoppingCount = (TextView) findViewById(R.id.ShoppingCount);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OrderDeliveryTtrackingActivity"); //统计页面
		MobclickAgent.onResume(this); 
		
		StoreHelper helper = new StoreHelper(this);
		try {
			// A qty from 1 to 99 uses the cart_num background, 100 or more uses num_hundred, and 0
			// or below hides the badge. For example, qty 150 shows "150" on num_hundred. Any
			// exception leaves the badge as it was.
			if (helper.getInteger("qty") > 0) {
				if (helper.getInteger("qty") < 100) {
					showShoppingCount.setBackgroundResource(R.drawable.cart_num);
				} else {
					showShoppingCount.setBackgroundResource(R.drawable.num_hundred);
				}
				showShoppingCount.setText(helper.getInteger("qty") + "");
				showShoppingCount.setVisibility(View.VISIBLE);
			} else {
				showShoppingCount.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderDeliveryTtrackingActivity"); 
		MobclickAgent.onPause(this); 
	}
	
	private void setMyEmptyOrderOnClickListener() {
		// Each of the five channel views gets its own MenuOnClickListener, and all of them share
		// one switch.
		findViewById(R.id.channel1).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel2).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel3).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel4).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel5).setOnClickListener(new MenuOnClickListener());
		back_imageBtn.setOnClickListener(new BackOnClickListener());
		order_delivery_tracking_more.setOnClickListener(new BackOnClickListener());
	}
	
	/**
	 * Back finishes the screen. Every key returns false, and no key is passed on to
	 * super.onKeyDown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	
	/**
	 * Each call inflates a new focusable popup below the more button, with the extra section of
	 * the shared menu layout hidden.
	 */
	public void showPopMenu() {
		View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
		pop_title_home.setOnClickListener(new BackOnClickListener());
		pop_title_groupbuy.setOnClickListener(new BackOnClickListener());
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(order_delivery_tracking_more);
	}
	
	/**
	 * Handles the back button, the more button and both popup entries. The popup entries dismiss
	 * the popup and null it out before navigating.
	 */
	class BackOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.order_delivery_tracking_backbtn:
				finish();
				break;
			case R.id.order_delivery_tracking_more:
				showPopMenu();
				break;
			case R.id.pop_title_home:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent homeIntent = new Intent(OrderDeliveryTtrackingActivity.this, HomeActivity.class);
				homeIntent.putExtra("home", "home");
				startActivity(homeIntent);
				break;
			case R.id.pop_title_groupbuy:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				GroupBuyingDialog buyingDialog = new GroupBuyingDialog(OrderDeliveryTtrackingActivity.this);
				buyingDialog.ShowGroupBuyingDialog();
				break;
			}
		}
	}
	
	/**
	 * Menu Click Control Region
	 */
	class MenuOnClickListener implements View.OnClickListener {

		/**
		 * Channel 1 opens ShopHomeActivity and finishes this screen, and channel 2 opens
		 * ClassifiedActivity. Channel 3 opens the cart with a bottom_enter/fade_out transition.
		 * Channel 5 opens MoreActivity and returns early.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.channel1: {
				Intent classifiedIntent = new Intent();
				classifiedIntent.setClass(OrderDeliveryTtrackingActivity.this, ShopHomeActivity.class);
				OrderDeliveryTtrackingActivity.this.startActivity(classifiedIntent);
				OrderDeliveryTtrackingActivity.this.finish();
			}
				break;
			case R.id.channel2: {
				Intent shppingCartIntent = new Intent();
				shppingCartIntent.setClass(OrderDeliveryTtrackingActivity.this, ClassifiedActivity.class);
				OrderDeliveryTtrackingActivity.this.startActivity(shppingCartIntent);
			}
				break;
			case R.id.channel3: {
				Intent shoppingCartIntent = new Intent();
				shoppingCartIntent.setClass(OrderDeliveryTtrackingActivity.this, ShopingCartActivity.class);
				OrderDeliveryTtrackingActivity.this.startActivity(shoppingCartIntent);
				overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
			}
				break;
			case R.id.channel4: {
				Intent myAccoutIntent = new Intent();
				// The 1000L literal makes the product a long, so converting the expiry from
				// seconds to milliseconds is done in long arithmetic.
				if (LoginPage.getExpire(OrderDeliveryTtrackingActivity.this) * 1000L < System.currentTimeMillis()) {
					// open login page.
					myAccoutIntent.setClass(OrderDeliveryTtrackingActivity.this, LoginActivity.class);
					OrderDeliveryTtrackingActivity.this.startActivity(myAccoutIntent);
				} else {
					// open my account page.
					new Thread(new AsyncCheckLogin(OrderDeliveryTtrackingActivity.this)).start();

					myAccoutIntent.setClass(OrderDeliveryTtrackingActivity.this, MyAccountActivity.class);
					OrderDeliveryTtrackingActivity.this.startActivity(myAccoutIntent);
				}
			}
				break;
			case R.id.channel5: {
				Intent moreIntent = new Intent();
				moreIntent.setClass(OrderDeliveryTtrackingActivity.this, MoreActivity.class);
				OrderDeliveryTtrackingActivity.this.startActivity(moreIntent);
				return;
			}
			}
			// Applies the zoom transition after channels 1 to 4 and after any unmatched id;
			// channel 5 returns before reaching it.
			OrderDeliveryTtrackingActivity.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}

	}
	
	/**
	 * Adds six items with ids Menu.FIRST+0 through +5 and display orders 1 to 6.
	 * onOptionsItemSelected matches on those same ids.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, Menu.FIRST + 0, 1, "帮助").setIcon(R.drawable.main_menu_help);
		menu.add(Menu.NONE, Menu.FIRST + 1, 2, "浏览历史").setIcon(R.drawable.main_menu_hositry);
		menu.add(Menu.NONE, Menu.FIRST + 2, 3, "意见反馈").setIcon(R.drawable.feed_back);
		menu.add(Menu.NONE, Menu.FIRST + 3, 4, "我的订单").setIcon(R.drawable.my_order);
		menu.add(Menu.NONE, Menu.FIRST + 4, 5, "我的收藏").setIcon(R.drawable.my_collects);
		menu.add(Menu.NONE, Menu.FIRST + 5, 6, "退出").setIcon(R.drawable.main_menu_exit);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * One Intent is reused, and each branch sets its target class. Orders and collections go
	 * through the same login-expiry check as channel 4. The superclass result is returned after
	 * the item is handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent = new Intent();
		switch (item.getItemId()) {
		case Menu.FIRST + 0:
			myIntent.putExtra("catId", "0");
			myIntent.putExtra("context", "使用帮助");
			myIntent.setClass(OrderDeliveryTtrackingActivity.this, HelpCenterActivity.class);
			startActivity(myIntent);
			break;
		case Menu.FIRST + 1:
			myIntent.setClass(OrderDeliveryTtrackingActivity.this, RecentlyViewedActivity.class);
			startActivity(myIntent);
			break;

		case Menu.FIRST + 2:
			myIntent.setClass(OrderDeliveryTtrackingActivity.this, FeedBackActivity.class);
			startActivity(myIntent);
			break;
		case Menu.FIRST + 3:
			if (LoginPage.getExpire(OrderDeliveryTtrackingActivity.this) * 1000L < System.currentTimeMillis()) {
				myIntent.setClass(OrderDeliveryTtrackingActivity.this, LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(OrderDeliveryTtrackingActivity.this, MyOrderActivity.class);
				startActivity(myIntent);
			}
			break;

		case Menu.FIRST + 4:
			if (LoginPage.getExpire(OrderDeliveryTtrackingActivity.this) * 1000L < System.currentTimeMillis()) {
				myIntent.setClass(OrderDeliveryTtrackingActivity.this, LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(OrderDeliveryTtrackingActivity.this, MyCollectionActivity.class);
				startActivity(myIntent);
			}
			break;
		case Menu.FIRST + 5: {
			ExitDialog();
		}
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	

	// 主菜单事件结束
	protected void ExitDialog() {

		// The positive button is labelled cancel and only dismisses the dialog. The negative
		// button is labelled confirm and calls exit() on the application instance before finishing
		// this activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(OrderDeliveryTtrackingActivity.this);
		builder.setMessage("确定要退出程序吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ShopApplication.getApplicationInstance().exit();
				OrderDeliveryTtrackingActivity.this.finish();
			}
		});
		builder.create().show();

	}
	
	/**
	 * The no-argument constructor binds to the creating thread's Looper. The other takes an
	 * explicit Looper. dispatchMessage only delegates to Handler.
	 */
	class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);

		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
		}

	}

}
