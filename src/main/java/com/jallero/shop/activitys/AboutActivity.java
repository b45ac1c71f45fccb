/*
 * About screen that shows the app version and offers the same navigation as other screens: a
 * bottom tab bar, a drop-down popup menu and a six-item options menu. When the launching intent
 * carries rightSlip "right", the bottom bar is hidden. onResume rereads the stored cart quantity
 * "qty" to draw the badge, so changes made on other screens appear on return. Entries that need a
 * signed-in user compare LoginPage's expiry with the current time and open LoginActivity when it
 * has passed.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

/*****************************************************
 * 界面的关于界面 说明
 * 
 *****************************************************
 */
public class AboutActivity extends Activity {
	private ImageButton back_imageBtn;
	private TextView versionNum;
	private ShoppingCart shoppingCart;
	private LinearLayout channel;// 底部菜单
	private TextView showShoppingCount;
	/**
	 * Holds the current popup; set in showPopMenu and reset to null when a popup item dismisses
	 * it.
	 */
	private PopupWindow pop_menu;
	private ImageButton about_more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// Registered with the application so that ShopApplication.exit() can close it along with
		// the other screens.
		ShopApplication.getApplicationInstance().addActivity(this);
		shoppingCart = ShoppingCart.getShoppingCartInstance(this);
		back_imageBtn = (ImageButton) findViewById(R.id.about_back_imgbtn);
		about_more = (ImageButton) findViewById(R.id.about_more);
		showShoppingCount = (TextView) findViewById(R.id.ShoppingCount);// 购物车显示总数量
		versionNum = (TextView) findViewById(R.id.versionNum);
		channel = (LinearLayout) findViewById(R.id.channel);// 底部菜单

		try {
			// If the version lookup throws, the label keeps its layout text.
			String version = "版本v" + getVersionName();
			versionNum.setText(version);
		} catch (Exception e) {
			e.printStackTrace();
		}

		findViewById(R.id.channel1).setOnClickListener(
				new MenuOnClickListener());
		findViewById(R.id.channel2).setOnClickListener(
				new MenuOnClickListener());
		findViewById(R.id.channel3).setOnClickListener(
				new MenuOnClickListener());
		findViewById(R.id.channel4).setOnClickListener(
				new MenuOnClickListener());
		findViewById(R.id.channel5).setOnClickListener(
				new MenuOnClickListener());
		back_imageBtn.setOnClickListener(new MyOnClickListener());
		about_more.setOnClickListener(new MyOnClickListener());
		
		String rightSlip = getIntent().getStringExtra("rightSlip");
		// 右侧菜单栏过来的，没有底部菜单显示
		if ("right".equals(rightSlip)) {
			channel.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		StoreHelper storeHelper = new StoreHelper(this);
		// Paired with onPageEnd/onPause in onPause so the page's visible time is measured.
		MobclickAgent.onPageStart("AboutActivity"); // 统计页面
		MobclickAgent.onResume(this);
		try {
			// A positive quantity shows the badge, with a different background from 100 upward.
			// Example: qty 5 uses cart_num and shows "5"; qty 120 uses num_hundred and shows
			// "120"; 0 or below hides it.
			if (storeHelper.getInteger("qty") > 0) {// 购物车计数呈现
				if (storeHelper.getInteger("qty") < 100) {
					showShoppingCount
							.setBackgroundResource(R.drawable.cart_num);
				} else {
					showShoppingCount
							.setBackgroundResource(R.drawable.num_hundred);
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
	public void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPageEnd("AboutActivity"); // 统计页面结束
		MobclickAgent.onPause(this);
	}

	/**
	 * Looks up the package by a fixed name rather than getPackageName(), and throws if no package
	 * is installed under that name.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// 0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo("com.jallero.shop",
				0);
		String version = packInfo.versionName;
		return version;
	}

	/* 创建菜单 */
	public void showPopMenu() {
		// A new popup is inflated on every call. It is focusable and outside-touchable, so a touch
		// outside closes it. The "other" section is hidden, and the popup is anchored below the
		// more button.
		View title_menu = LayoutInflater.from(this).inflate(
				R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable()); // 点击外面的控件也可以使得PopUpWindow dimiss
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) title_menu
				.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu
				.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu
				.findViewById(R.id.pop_title_groupbuy);
		pop_title_home.setOnClickListener(new MyOnClickListener());
		pop_title_groupbuy.setOnClickListener(new MyOnClickListener());
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(about_more);
	}

	protected void onStop() {
		super.onStop();
	}

	/* 菜单选择事件 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 1-6是自定义的菜单项ID
		menu.add(0, 1, 1, "帮助").setIcon(R.drawable.main_menu_help);
		// Item ids 1 to 6 are the ones matched in onOptionsItemSelected.
		menu.add(0, 2, 2, "浏览历史").setIcon(R.drawable.main_menu_hositry);
		menu.add(0, 3, 3, "意见反馈").setIcon(R.drawable.feed_back);
		menu.add(0, 4, 4, "我的订单").setIcon(R.drawable.my_order);
		menu.add(0, 5, 5, "我的收藏").setIcon(R.drawable.my_collects);
		menu.add(0, 6, 6, "退出").setIcon(R.drawable.main_menu_exit);
		return super.onCreateOptionsMenu(menu);
	}

	/* 选择事件 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent = new Intent();
		// 1-6是自定义的菜单ID
		switch (item.getItemId()) {
		case 1:
			myIntent.putExtra("catId", "0");
			myIntent.putExtra("context", "使用帮助");
			myIntent.setClass(AboutActivity.this, HelpCenterActivity.class);
			startActivity(myIntent);
			break;
		case 2:
			myIntent.setClass(AboutActivity.this, RecentlyViewedActivity.class);
			startActivity(myIntent);
			break;
		case 3:
			myIntent.setClass(AboutActivity.this, FeedBackActivity.class);
			startActivity(myIntent);
			break;
		case 4:
			// The expiry is in seconds, and the long literal makes the conversion to milliseconds
			// happen in long arithmetic. Example: an expiry of 100 becomes 100000 ms, which is
			// earlier than now, so the login screen opens.
			if (LoginPage.getExpire(AboutActivity.this) * 1000L < System
					.currentTimeMillis()) {
				myIntent.setClass(AboutActivity.this, LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(AboutActivity.this, MyOrderActivity.class);
				startActivity(myIntent);
			}
			break;
		case 5:
			if (LoginPage.getExpire(AboutActivity.this) * 1000L < System
					.currentTimeMillis()) {
				myIntent.setClass(AboutActivity.this, LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(AboutActivity.this, MyCollectionActivity.class);
				startActivity(myIntent);
			}
			break;
		case 6:
			ExitDialog();
			break;
		}
		// Returns the superclass result even for handled items.
		return super.onOptionsItemSelected(item);
	}

	// 退出提示框
	protected void ExitDialog() {
		// The positive button is labelled "cancel" and only dismisses; the negative button is
		// labelled "confirm" and closes every registered activity. Any exception while showing the
		// dialog is discarded.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
				// 释放集合中的所有Activity
				ShopApplication.getApplicationInstance().exit();
			}
		});
		try {
			builder.create().show();
		} catch (Exception e) {
		}
	}

	// ==================底部菜单事件===================
	class MenuOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.channel1:
				Intent shopSiteIntent = new Intent();
				shopSiteIntent.setClass(AboutActivity.this,
						ShopHomeActivity.class);
				AboutActivity.this.startActivity(shopSiteIntent);
				AboutActivity.this.finish();
				break;
			case R.id.channel2:
				Intent shppingCartIntent = new Intent();
				shppingCartIntent.setClass(AboutActivity.this,
						ClassifiedActivity.class);
				AboutActivity.this.startActivity(shppingCartIntent);
				break;
			case R.id.channel3:
				try {
					Intent shoppingCartIntent = new Intent();
					StoreHelper storeHelper = new StoreHelper(AboutActivity.this);
					if (storeHelper.getInteger("qty") == 0) { // 如果购物车为空
						shoppingCartIntent.setClass(AboutActivity.this,
								ShopingCartActivity.class);
						AboutActivity.this.startActivity(shoppingCartIntent);
						// The zoom transition after the switch also runs for this case, after this
						// call.
						AboutActivity.this.overridePendingTransition(
								R.anim.bottom_enter, R.anim.fade_out);
					} else {
						shoppingCartIntent.setClass(AboutActivity.this,
								ShopingCartActivity.class);
						AboutActivity.this.startActivity(shoppingCartIntent);
						AboutActivity.this.overridePendingTransition(
								R.anim.bottom_enter, R.anim.fade_out);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.channel4:
				Intent myAccoutIntent = new Intent();
				if (LoginPage.getExpire(AboutActivity.this) * 1000L < System.currentTimeMillis()) {// 判断用户的登录是否已过期
					myAccoutIntent.setClass(AboutActivity.this,
							LoginActivity.class);
					AboutActivity.this.startActivity(myAccoutIntent);
				} else {
					// The login check runs on its own thread while the account screen opens
					// without waiting for it.
					new Thread(new AsyncCheckLogin(AboutActivity.this)).start();// 异步检查用户登录状态
					myAccoutIntent.setClass(AboutActivity.this,
							MyAccountActivity.class);
					AboutActivity.this.startActivity(myAccoutIntent);
				}

				break;
			case R.id.channel5:
				return;
			}
			AboutActivity.this.overridePendingTransition(R.anim.zoom_enter,
					R.anim.zoom_exit);

		}
	}

	/**
	 * Shared by the title buttons and the popup items. Popup items dismiss and clear pop_menu
	 * before acting, so a later click starts from a fresh popup.
	 */
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.about_back_imgbtn:
				AboutActivity.this.finish();
				break;
			case R.id.about_more:
				AboutActivity.this.showPopMenu();
				break;
			case R.id.pop_title_home:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				// The popup's home entry returns by finishing this screen, not by starting a new
				// activity.
				AboutActivity.this.finish();
				break;
			case R.id.pop_title_groupbuy:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				GroupBuyingDialog dialog = new GroupBuyingDialog(
						AboutActivity.this);
				dialog.ShowGroupBuyingDialog();
				break;
			default:
				break;
			}
		}

	}

}
