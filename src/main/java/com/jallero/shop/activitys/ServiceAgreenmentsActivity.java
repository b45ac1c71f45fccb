/*
 * Screen that shows the service agreement layout, with the app's bottom channel bar, a cart count
 * badge, a top-right popup menu and an options menu. onCreate registers the activity with
 * ShopApplication, binds the views and attaches listeners. onResume refreshes the cart badge from
 * the stored "qty" value each time the screen returns. The channel buttons, the back and more
 * buttons and the popup items each go to a shared listener class that routes by view id. Orders
 * and collections, in both the options menu and the account channel, first check the stored login
 * expiry and send the user to login when it has passed.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

/**
 * showShoppingCount is bound in prepareView, so onResume, which runs after onCreate, can use it
 * safely.
 */
public class ServiceAgreenmentsActivity extends Activity {
	private ShoppingCart shoppingCart;
	private TextView showShoppingCount;
	private ImageButton back_imageBtn;
	private ImageButton serviceAgreenment_more;//更多
	private PopupWindow pop_menu;// 右上角菜单

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_service_agreenments);
		// 将当前Activity加入管理
		ShopApplication.getApplicationInstance().addActivity(this);
		shoppingCart = ShoppingCart.getShoppingCartInstance(this);
		prepareView();
		setServiceAgreenmentsOnClickListener();
	}
	/*
	 * 更新购物车数量
	 */
	protected void onResume() {
		super.onResume();
		// Page and session tracking must be paired with the onPageEnd and onPause calls in
		// onPause.
		MobclickAgent.onPageStart("ServiceAgreenmentsActivity");
		MobclickAgent.onResume(this);
		StoreHelper store = new StoreHelper(this);
		try {
			// The badge uses a wider background once the count reaches three digits: 5 gets
			// cart_num and 150 gets num_hundred, while 0 or less hides the badge.
			if (store.getInteger("qty") > 0) {
				if (store.getInteger("qty") < 100) {
					showShoppingCount
							.setBackgroundResource(R.drawable.cart_num);
				} else {
					showShoppingCount
							.setBackgroundResource(R.drawable.num_hundred);
				}
				// The count is read a third time here, not cached, and is shown as plain digits.
				showShoppingCount.setText(new StringBuilder(String.valueOf(store
						.getInteger("qty"))).toString());
				showShoppingCount.setVisibility(View.VISIBLE);
			} else {
				showShoppingCount.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Any error while reading the store leaves the badge as it was.
			e.printStackTrace();
		}
	};
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ServiceAgreenmentsActivity");
		MobclickAgent.onPause(this);
	}
	/**
	 * 初始化控件
	 */
	private void prepareView() {
		// These ids belong to this layout, and both listeners in
		// setServiceAgreenmentsOnClickListener need these fields to be set first.
		back_imageBtn = (ImageButton) findViewById(R.id.serviceAgreenment_back_imgbtn);
		serviceAgreenment_more=(ImageButton) findViewById(R.id.serviceAgreenment_more);
		showShoppingCount=(TextView) findViewById(R.id.ShoppingCount);
	}

	/**
	 * 按钮监听事件 方法
	 */
	private void setServiceAgreenmentsOnClickListener() {
		// A new listener instance for each channel; MenuOnClickListener holds no state, so the
		// instances behave the same.
		findViewById(R.id.channel1).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel2).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel3).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel4).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel5).setOnClickListener(new MenuOnClickListener());
		// The back and more buttons share one listener class that tells them apart by view id.
		back_imageBtn.setOnClickListener(new BackOnClickListener());
		serviceAgreenment_more.setOnClickListener(new BackOnClickListener());
		
	}
	
	/**
	 * 右上方弹出菜单
	 */
	public void showPopMenu() {
		// 一个自定义的布局，作为显示的内容
		View title_menu = LayoutInflater.from(this).inflate(
				R.layout.pop_title_menu, null);
		// 声明 弹出框
		pop_menu = new PopupWindow(title_menu,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// 设置背景
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		// 设置点击窗口外边窗口消失
		pop_menu.setOutsideTouchable(true);
		// The listeners on the popup items go to BackOnClickListener, which dismisses the popup
		// and clears pop_menu before it acts.
		TextView pop_title_home=(TextView)title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout=(LinearLayout)title_menu.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy=(LinearLayout)title_menu.findViewById(R.id.pop_title_groupbuy);
		pop_title_home.setOnClickListener(new BackOnClickListener());
		pop_title_groupbuy.setOnClickListener(new BackOnClickListener());
		// Only the home and group-buy items stay visible in the popup on this screen.
		pop_other_layout.setVisibility(View.GONE);
		// Each tap on the more button inflates and shows a new popup and overwrites the pop_menu
		// reference.
		pop_menu.showAsDropDown(serviceAgreenment_more);
	}
	

	// for option menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids 1 to 6 given here are the cases matched in onOptionsItemSelected.
		menu.add(0, 1, 1, "帮助").setIcon(R.drawable.main_menu_help);
		menu.add(0, 2, 2, "浏览历史").setIcon(R.drawable.main_menu_hositry);
		menu.add(0, 3, 3, "意见反馈").setIcon(R.drawable.feed_back);
		menu.add(0, 4, 4, "我的订单").setIcon(R.drawable.my_order);
		menu.add(0, 5, 5, "我的收藏").setIcon(R.drawable.my_collects);
		menu.add(0, 6, 6, "退出").setIcon(R.drawable.main_menu_exit);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent = new Intent();
		switch (item.getItemId()) {
		case 1:
			myIntent.putExtra("catId", "0");
			myIntent.putExtra("context", "使用帮助");
			myIntent.setClass(this, HelpCenterActivity.class);
			startActivity(myIntent); // 帮助
			break;
		case 2:
			myIntent.setClass(this, RecentlyViewedActivity.class);
			startActivity(myIntent);// 历史记录
			break;
		case 3:
			myIntent.setClass(this, FeedBackActivity.class);
			startActivity(myIntent);// 意见反馈
			break;
		case 4:
			// getExpire is multiplied by 1000 and compared with epoch milliseconds, so it is
			// treated as seconds; an expiry of 1000 seconds, for example, becomes 1,000,000 ms,
			// and any later current time means the login has expired.
			if (LoginPage.getExpire(this) * 1000L < System.currentTimeMillis()) {
				myIntent.setClass(this, LoginActivity.class);
				this.startActivity(myIntent);
			} else {
				myIntent.setClass(this, MyOrderActivity.class);
				this.startActivity(myIntent);
			}// 我的订单
			break;
		case 5:
			// 判断是否登录
			if (LoginPage.getExpire(this) * 1000L < System.currentTimeMillis()) {
				myIntent.setClass(this, LoginActivity.class);
				this.startActivity(myIntent);
			} else {
				myIntent.setClass(this, MyCollectionActivity.class);
				this.startActivity(myIntent);
			}// 我的收藏
			break;
		case 6:
			ExitDialog();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	protected void ExitDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出程序吗？");
		builder.setTitle("提示");
		// The labels are crossed over: the positive button reads "取消" and only closes the dialog,
		// while the negative button reads "确认" and exits.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("确认",  new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				// Exit goes through ShopApplication, which received this activity in onCreate
				// through addActivity.
				ShopApplication.getApplicationInstance().exit();
			}
		});
		
		builder.create().show();
	}
	
	// 按钮监听事件
	class MenuOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only channel1 finishes this screen, and channel5 returns early so that it skips the
			// zoom transition below.
			switch (v.getId()) {
			case R.id.channel1:
				Intent classifiedIntent = new Intent();
				classifiedIntent.setClass(ServiceAgreenmentsActivity.this,
						ShopHomeActivity.class);
				startActivity(classifiedIntent);
				finish();
				break;
			case R.id.channel2:
				Intent shppingCartIntent = new Intent();
				shppingCartIntent.setClass(ServiceAgreenmentsActivity.this,
						ClassifiedActivity.class);
				startActivity(shppingCartIntent);
				break;
			case R.id.channel3:
				Intent shoppingCartIntent = new Intent();
				shoppingCartIntent.setClass(ServiceAgreenmentsActivity.this,
						ShopingCartActivity.class);
				startActivity(shoppingCartIntent);
				// 动画
				overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
				break;
			case R.id.channel4:
				Intent myAccoutIntent = new Intent();
				if (LoginPage.getExpire(ServiceAgreenmentsActivity.this) * 1000L < System
						.currentTimeMillis()) {
					myAccoutIntent.setClass(ServiceAgreenmentsActivity.this,
							LoginActivity.class);
					startActivity(myAccoutIntent);
				} else {
					// 异步查询服务器登录状态
					new Thread(
							new AsyncCheckLogin(ServiceAgreenmentsActivity.this))
							.start();
					myAccoutIntent.setClass(ServiceAgreenmentsActivity.this,
							MyAccountActivity.class);
					startActivity(myAccoutIntent);
				}
				break;
			case R.id.channel5:
				Intent moreIntent = new Intent();
				moreIntent.setClass(ServiceAgreenmentsActivity.this,
						MoreActivity.class);
				startActivity(moreIntent);
				return;
			}
			// 动画效果
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}

	}

	// 按钮监听事件
	class BackOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.serviceAgreenment_back_imgbtn:
				finish();
				break;
			case R.id.serviceAgreenment_more:
				showPopMenu();
				break;
			case R.id.pop_title_home:
				// Clearing pop_menu marks the popup as closed, and a later tap on the more button
				// builds a new one.
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent homeIntent=new Intent(ServiceAgreenmentsActivity.this, HomeActivity.class);
				// The "home" extra is passed to HomeActivity with the value "home".
				homeIntent.putExtra("home", "home");
				startActivity(homeIntent);
				break;
			case R.id.pop_title_groupbuy:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				//弹出团购信息窗口
				GroupBuyingDialog groupBuyingDialog=new GroupBuyingDialog(ServiceAgreenmentsActivity.this);
				groupBuyingDialog.ShowGroupBuyingDialog();
				break;
			}
		}
	}

}
