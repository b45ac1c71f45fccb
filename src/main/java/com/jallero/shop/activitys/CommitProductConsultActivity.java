/*
 * Shows a form where the user types a question about the product named by the "productId" intent
 * extra and submits it. onCreate binds the views and attaches the two click listeners, and
 * onResume refreshes the cart-count badge from the stored "qty" value. ConsultOnClickListener
 * handles the back button, the title-bar popup and the submit button, dispatching by view id.
 * MenuOnClickListener handles the five bottom navigation channels. The popup and the progress
 * dialog are held in fields so that the listener clicked later can dismiss them.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.core.StoreHelper;
import com.jallero.pages.CommitProductConsult;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AsyncCheckLogin;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.trade.ShoppingCart;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

/**
 * 提交商品咨询页面
 */
public class CommitProductConsultActivity extends Activity {
	private ShoppingCart shoppingCart;
	/**
	 * Set by showPopMenu and cleared to null when a popup item is chosen, so that item clicks can
	 * dismiss it.
	 */
	private PopupWindow pop_menu;
	// 初始化控件
	private ImageButton back_imageBtn, commitConsult_more;
	private EditText commitConsultContentEditText;
	private TextView showShoppingCount;
	private Button commitConsultBtn;
	/**
	 * Stays 0 when the intent carries no "productId" extra; it is sent unchanged with the
	 * consultation.
	 */
	private int productId = 0;

	/**
	 * A new instance is made by Loading on each submit, and every outcome of the submit branch
	 * dismisses it.
	 */
	private MyProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commit_consult);
		// Registers this activity with the same application instance whose exit() the exit dialog
		// calls.
		ShopApplication.getApplicationInstance().addActivity(this);
		shoppingCart = ShoppingCart.getShoppingCartInstance(this);
		// 加载数据
		productId = this.getIntent().getIntExtra("productId", 0);
		// 获得页面对象
		this.back_imageBtn = (ImageButton) this
				.findViewById(R.id.commitConsult_back_imgbtn);
		this.commitConsult_more = (ImageButton) this
				.findViewById(R.id.commitConsult_more);
		this.commitConsultContentEditText = (EditText) this
				.findViewById(R.id.commitConsultContentEditText);
		this.showShoppingCount = (TextView) this.findViewById(R.id.ShoppingCount);
		this.commitConsultBtn = (Button) findViewById(R.id.commitConsultBtn);

		// MenuOnClickListener keeps no state, so each channel can get its own instance and be told
		// apart by view id.
		this.findViewById(R.id.channel1).setOnClickListener(new MenuOnClickListener());
		this.findViewById(R.id.channel2).setOnClickListener(new MenuOnClickListener());
		this.findViewById(R.id.channel3).setOnClickListener(new MenuOnClickListener());
		this.findViewById(R.id.channel4).setOnClickListener(new MenuOnClickListener());
		this.findViewById(R.id.channel5).setOnClickListener(new MenuOnClickListener());

		// 设置事件
		this.back_imageBtn.setOnClickListener(new ConsultOnClickListener());
		this.commitConsult_more.setOnClickListener(new ConsultOnClickListener());
		this.commitConsultBtn.setOnClickListener(new ConsultOnClickListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CommitProductConsultActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		StoreHelper helper = new StoreHelper(this);
		try {
			// 判断购物车中商品数量是否大于0
			if (helper.getInteger("qty") > 0) {
				if (helper.getInteger("qty") < 100) {
					showShoppingCount.setBackgroundResource(R.drawable.cart_num);
				} else {
					showShoppingCount
							.setBackgroundResource(R.drawable.num_hundred);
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

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CommitProductConsultActivity");
		MobclickAgent.onPause(this); // 结束统计时长
	}

	/**
	 * Back finishes the activity, and super is not called. Every key returns false, so all key
	 * presses are reported as unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * Opened just before the synchronous submit call, so the user sees a waiting message while the
	 * click handler runs.
	 */
	private void Loading() {
		progressDialog = new MyProgressDialog(CommitProductConsultActivity.this, "正在提交，请稍等...");
		progressDialog.show(); // 打开进度条
	}

	/**
	 * Builds a fresh focusable popup on every call and anchors it below the "more" button. The
	 * extra section is hidden, and its two items route through ConsultOnClickListener.
	 */
	public void showPopMenu() {
		View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable()); // 当按menu键和空白键 点击空白处时 自动消失。
		pop_menu.setOutsideTouchable(true); // 设置外面可以点击。
		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
		LinearLayout pop_other_layout = (LinearLayout) title_menu
				.findViewById(R.id.pop_other_layout);
		pop_title_home.setOnClickListener(new ConsultOnClickListener());
		pop_title_groupbuy.setOnClickListener(new ConsultOnClickListener());
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(commitConsult_more);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// These item ids (1–6) must stay in step with the cases in onOptionsItemSelected.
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
		case 1:
			myIntent.putExtra("catId", "0");
			myIntent.putExtra("context", "使用帮助");
			myIntent.setClass(this, HelpCenterActivity.class);
			startActivity(myIntent);
			break;
		case 2:
			myIntent.setClass(this, RecentlyViewedActivity.class);
			startActivity(myIntent);
			break;
		case 4:
			// The stored expiry is treated as seconds and scaled to milliseconds. The 1000L keeps
			// the product in long arithmetic: an expiry of 1,700,000,000 becomes 1,700,000,000,000
			// ms, which would overflow an int. Past expiry sends the user to login instead.
			if (((LoginPage.getExpire(this) * 1000L) < System
					.currentTimeMillis())) {
				myIntent.setClass(this, LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(this, MyOrderActivity.class);
				startActivity(myIntent);
			}
			break;
		case 5:
			// Same expiry test as the order item; a still-valid login goes to collections.
			if (((LoginPage.getExpire(this) * 1000L) < System
					.currentTimeMillis())) {
				myIntent.setClass(this, LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(this, MyCollectionActivity.class);
				startActivity(myIntent);
			}
			break;
		case 6:
			ExitDialog();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Button roles run against their labels. The positive button reads "取消" and only dismisses the
	 * dialog, while the negative button reads "确认" and calls the application's exit().
	 */
	protected void ExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出程序吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ShopApplication.getApplicationInstance().exit();
					}
				});
		builder.create().show();
	}

	// 提交咨询页面点击监听器
	class ConsultOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Handles both the activity's own buttons and the popup items, which share this
			// listener.
			switch (v.getId()) {
			case R.id.commitConsult_back_imgbtn:
				finish();
				break;
			case R.id.commitConsult_more:
				showPopMenu();
				break;
			case R.id.commitConsultBtn: {
				// 判断 咨询内容是否为空
				if (commitConsultContentEditText.getText().toString()
						.equals("")) {
					Toast.makeText(CommitProductConsultActivity.this, "提交咨询内容不能为空！", Toast.LENGTH_SHORT).show();
				} else {
					// 调用后台服务
					try {
						//打开进度条
						Loading();
						// Building CommitProductConsult performs the submission inside the click
						// handler and may throw JSONException. The result is then read from
						// getCode().
						CommitProductConsult commitConsult = new CommitProductConsult(CommitProductConsultActivity.this,
								commitConsultContentEditText.getText().toString(), productId);

						//判断 如果提交咨询成功
						if(commitConsult.getCode() == 200 ){
							progressDialog.dismiss();
							Toast.makeText(CommitProductConsultActivity.this, "咨询提交成功，感谢您对我们的支持!", Toast.LENGTH_SHORT).show();
							finish();
						}else {
							// Any other code only closes the dialog, with no message, and leaves
							// the typed text in place for another attempt.
							progressDialog.dismiss();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// On a parse failure the dialog is still dismissed before the failure
						// toast is shown, so it cannot stay on screen.
						progressDialog.dismiss();
						Toast.makeText(CommitProductConsultActivity.this, "咨询提交失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					}

				}
			}
				break;
			case R.id.pop_title_home: {
				// The null check lets this run safely after a previous dismissal. Resetting the
				// field means the next showPopMenu starts from a fresh popup.
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent homeIntent = new Intent(CommitProductConsultActivity.this, HomeActivity.class);
				// HomeActivity receives a "home" extra with the value "home".
				homeIntent.putExtra("home", "home");
				startActivity(homeIntent);
			}
				break;
			case R.id.pop_title_groupbuy: {
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				// Group buying opens as a dialog over this activity rather than as a new screen.
				GroupBuyingDialog dialog =new GroupBuyingDialog(CommitProductConsultActivity.this);
				dialog.ShowGroupBuyingDialog();
		}
			break;
			}
		}
	}
	/*
	 * 主导航点击监听器
	 */
	class MenuOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Cases that end in break fall through to the zoom transition at the end of this
			// method, so channel3 also reaches it after setting its own transition.
			switch (v.getId()) {
			case R.id.channel1: {
				Intent classifiedIntent = new Intent();
				classifiedIntent.setClass(CommitProductConsultActivity.this, ShopHomeActivity.class);
				CommitProductConsultActivity.this.startActivity(classifiedIntent);
				// Only channel1 finishes this activity after starting the next one; the other
				// channels leave it on the back stack.
				finish();
			}
			break;
			case R.id.channel2: {
				Intent shppingCartIntent = new Intent();
				shppingCartIntent.setClass(CommitProductConsultActivity.this, ClassifiedActivity.class);
				CommitProductConsultActivity.this.startActivity(shppingCartIntent);
			}
			break;
			case R.id.channel3: {
				Intent shoppingCartIntent = new Intent();
				try {

					StoreHelper helper = new StoreHelper(CommitProductConsultActivity.this);
					// The stored cart quantity decides which branch below runs.
					int length = helper.getInteger("qty");

					if (length == 0) {

						shoppingCartIntent.setClass(CommitProductConsultActivity.this, ShopingCartActivity.class);
						CommitProductConsultActivity.this.startActivity(shoppingCartIntent);
						overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);

					} else {

						shoppingCartIntent.setClass(CommitProductConsultActivity.this, ShopingCartActivity.class);
						CommitProductConsultActivity.this.startActivity(shoppingCartIntent);
						overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
			case R.id.channel4: {
				Intent myAccoutIntent = new Intent();
				// Same seconds-to-milliseconds expiry test as the options menu.
				if (((LoginPage.getExpire(CommitProductConsultActivity.this) * 1000L) < System
						.currentTimeMillis())) {
					myAccoutIntent.setClass(CommitProductConsultActivity.this,
							LoginActivity.class);
					CommitProductConsultActivity.this.startActivity(myAccoutIntent);
				} else {
					//加载个人数据
					new Thread(new AsyncCheckLogin(CommitProductConsultActivity.this)).start(); 
					
					// AsyncCheckLogin runs on its own thread and is not awaited, so
					// MyAccountActivity starts while that thread is still running.
					myAccoutIntent.setClass(CommitProductConsultActivity.this, MyAccountActivity.class);
					CommitProductConsultActivity.this.startActivity(myAccoutIntent);
				}

			}
			break;
			case R.id.channel5:
				Intent moreCartIntent = new Intent();
				moreCartIntent.setClass(CommitProductConsultActivity.this, MoreActivity.class);
				CommitProductConsultActivity.this.startActivity(moreCartIntent);
				// Returning here skips the zoom transition below.
				return;
			}
			// Applied after channels 1 to 4, once each case's activity has started.
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	}
	
}
