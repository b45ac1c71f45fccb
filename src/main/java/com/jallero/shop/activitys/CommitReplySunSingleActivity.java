/*
 * A reply-entry screen: the id of the post being answered comes from the launching intent's
 * "sunSingleId" extra, and the user's text and that id are sent together through
 * CommitReplySunSingle. The outcome is judged by its response code. onResume refreshes a
 * shopping-cart count badge from the stored "qty" value each time the screen returns. A bottom
 * channel bar, a drop-down title popup and the options menu lead to other screens. Destinations
 * that need a login compare LoginPage.getExpire, scaled from seconds to milliseconds, against the
 * current time, and open LoginActivity once it has passed.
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
import com.jallero.pages.CommitReplySunSingle;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AsyncCheckLogin;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.trade.ShoppingCart;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

public class CommitReplySunSingleActivity extends Activity {
	private ImageButton back_imageBtn, commitReplySunSingle_more;
	private EditText replySunSingleEditText;
	private Button commitReply;
	private MyProgressDialog progressDialog;
	/**
	 * Stays 0 when the launching intent carries no "sunSingleId" extra, and that 0 is then passed
	 * on with the reply unchanged.
	 */
	private int sunSingleId = 0;
	/**
	 * Holds the title popup while it is shown; showPopMenu creates a new one on each call, and the
	 * home and group-buy handlers dismiss it and set it back to null.
	 */
	private PopupWindow pop_menu;
	private ShoppingCart shoppingCart;
	private TextView showShoppingCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.commit_replysunsingle);
		// Registers this screen with the application instance, the same object whose exit() the
		// exit dialog calls.
		ShopApplication.getApplicationInstance().addActivity(this);
		shoppingCart = ShoppingCart.getShoppingCartInstance(this);
		sunSingleId = this.getIntent().getIntExtra("sunSingleId", 0);
		back_imageBtn = (ImageButton) this
				.findViewById(R.id.commitReplySunSingle_back_imgbtn);
		commitReplySunSingle_more = (ImageButton) this
				.findViewById(R.id.commitReplySunSingle_more);
		replySunSingleEditText = (EditText) this
				.findViewById(R.id.commitReplySunSingleEditText);
		showShoppingCount = (TextView) findViewById(R.id.ShoppingCount);
		commitReply = (Button) this.findViewById(R.id.commitReplySunSingleBtn);
		this.findViewById(R.id.channel1).setOnClickListener(
				new MenuOnClickListener());
		this.findViewById(R.id.channel2).setOnClickListener(
				new MenuOnClickListener());
		this.findViewById(R.id.channel3).setOnClickListener(
				new MenuOnClickListener());
		this.findViewById(R.id.channel4).setOnClickListener(
				new MenuOnClickListener());
		this.findViewById(R.id.channel5).setOnClickListener(
				new MenuOnClickListener());
		back_imageBtn.setOnClickListener(new CommOnClickListener());
		commitReplySunSingle_more.setOnClickListener(new CommOnClickListener());
		commitReply.setOnClickListener(new CommOnClickListener());

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CommitReplySunSingleActivity");
		MobclickAgent.onResume(this);
		StoreHelper helper = new StoreHelper(this);
		try {
			// The badge shows only when qty is above 0: 1 to 99 use the cart_num background and
			// 100 or more use num_hundred, so a qty of 120 shows "120" on num_hundred. A value of
			// 0 or less hides it. Any exception from StoreHelper is printed and leaves the badge
			// as it was.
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
		MobclickAgent.onPageEnd("CommitReplySunSingleActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen, and false is returned for every key, including keys that
		// are not handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}

	/**
	 * A new dialog replaces the field on each call, and the submit handler dismisses the one
	 * stored here on success, failure or JSONException.
	 */
	private void Loading() {
		progressDialog = new MyProgressDialog(this, "正在提交，请稍等...");
		progressDialog.show();
	}

	/**
	 * A single listener class serves the top bar buttons and both popup entries, and it chooses
	 * the action from the clicked view's id.
	 */
	class CommOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.commitReplySunSingle_back_imgbtn:
				CommitReplySunSingleActivity.this.finish();
				break;
			case R.id.commitReplySunSingleBtn:
				// Only an exactly empty string is refused, so text made only of spaces is still
				// sent.
				if (replySunSingleEditText.getText().toString().equals("")) {
					Toast.makeText(CommitReplySunSingleActivity.this,
							"回复内容不能为空！", Toast.LENGTH_SHORT).show();
				} else {
					try {
						CommitReplySunSingleActivity.this.Loading();
						// Building this object with the text and id yields the response code
						// checked below, and a JSONException from it falls into the catch, which
						// shows the failure toast.
						CommitReplySunSingle commitReplyContent = new CommitReplySunSingle(
								CommitReplySunSingleActivity.this,
								replySunSingleEditText.getText().toString(),
								sunSingleId);
						// A code of 200 confirms the reply and closes the screen. Any other code
						// only removes the progress dialog, leaving the text in place so the user
						// can submit again.
						if (commitReplyContent.getCode() == 200) {
							progressDialog.dismiss();
							Toast.makeText(CommitReplySunSingleActivity.this,
									"您已成功回复!", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							progressDialog.dismiss();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						progressDialog.dismiss();
						Toast.makeText(CommitReplySunSingleActivity.this,
								"回复失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.commitReplySunSingle_more:
				CommitReplySunSingleActivity.this.showPopMenu();
				break;
			// The popup is dismissed and cleared before HomeActivity starts, with the "home" extra
			// set to "home".
			case R.id.pop_title_home:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent homeIntent = new Intent(
						CommitReplySunSingleActivity.this, HomeActivity.class);
				homeIntent.putExtra("home", "home");
				CommitReplySunSingleActivity.this.startActivity(homeIntent);
				break;
			case R.id.pop_title_groupbuy:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				GroupBuyingDialog dialog = new GroupBuyingDialog(
						CommitReplySunSingleActivity.this);
				dialog.ShowGroupBuyingDialog();
				break;
			}

		}

	}

	/**
	 * Focusable is set to true, and with a background drawable and outside touch enabled, a tap
	 * outside the popup closes it. pop_other_layout is hidden, so only the home and group-buy
	 * entries appear, dropped down below the "more" button.
	 */
	public void showPopMenu() {
		/* 加载popupWindow的布局文件 */
		final View title_menu = LayoutInflater.from(this).inflate(
				R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		/* 设置点击popupWindow外面时，消除popupWindow */
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) title_menu
				.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu
				.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu
				.findViewById(R.id.pop_title_groupbuy);
		pop_title_home.setOnClickListener(new CommOnClickListener());
		pop_title_groupbuy.setOnClickListener(new CommOnClickListener());
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(commitReplySunSingle_more);
	}

	/**
	 * Handles the five bottom channel tabs. Only channel1 also finishes this screen, while the
	 * other tabs leave it on the back stack.
	 */
	class MenuOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.channel1:
				Intent homeIntent = new Intent();
				homeIntent.setClass(CommitReplySunSingleActivity.this,
						ShopHomeActivity.class);
				CommitReplySunSingleActivity.this.startActivity(homeIntent);
				CommitReplySunSingleActivity.this.finish();
				break;
			case R.id.channel2:
				Intent shppingCartIntent = new Intent();
				shppingCartIntent.setClass(CommitReplySunSingleActivity.this,
						ClassifiedActivity.class);
				CommitReplySunSingleActivity.this.startActivity(shppingCartIntent);
				break;
			case R.id.channel3:
				Intent shoppingCartIntent = new Intent();
				try {
					// The stored cart quantity is read here, and an exception from StoreHelper is
					// printed without opening the cart.
					if (new StoreHelper(CommitReplySunSingleActivity.this)
							.getInteger("qty") == 0) {
						shoppingCartIntent.setClass(
								CommitReplySunSingleActivity.this,
								ShopingCartActivity.class);
						CommitReplySunSingleActivity.this.startActivity(shoppingCartIntent);
						CommitReplySunSingleActivity.this.overridePendingTransition(
								R.anim.bottom_enter, R.anim.fade_out);
					} else {
						shoppingCartIntent
								.setClass(CommitReplySunSingleActivity.this,
										ShopingCartActivity.class);
						CommitReplySunSingleActivity.this.startActivity(shoppingCartIntent);
						CommitReplySunSingleActivity.this.overridePendingTransition(
								R.anim.bottom_enter, R.anim.fade_out);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.channel4:
				Intent myAccoutIntent = new Intent();
				// The expiry is multiplied by 1000L in long arithmetic to compare with
				// System.currentTimeMillis(), so an expiry of 100 becomes 100000 ms. When it is
				// not yet past, AsyncCheckLogin runs on a new thread and MyAccountActivity opens
				// at once, without waiting for that check.
				if (LoginPage.getExpire(CommitReplySunSingleActivity.this) * 1000L < System
						.currentTimeMillis()) {
					myAccoutIntent.setClass(CommitReplySunSingleActivity.this,
							LoginActivity.class);
					CommitReplySunSingleActivity.this.startActivity(myAccoutIntent);
				} else {
					new Thread(new AsyncCheckLogin(
							CommitReplySunSingleActivity.this)).start();
					myAccoutIntent.setClass(CommitReplySunSingleActivity.this,
							MyAccountActivity.class);
					CommitReplySunSingleActivity.this.startActivity(myAccoutIntent);
				}
				break;
			case R.id.channel5:
				Intent moreCartIntent = new Intent();
				moreCartIntent.setClass(CommitReplySunSingleActivity.this,
						MoreActivity.class);
				CommitReplySunSingleActivity.this.startActivity(moreCartIntent);
				// Returning here skips the zoom transition below, so only channel5 keeps the
				// default launch animation.
				return;
			}
			// Every channel except channel5 reaches this transition after its own switch case.
			CommitReplySunSingleActivity.this.overridePendingTransition(
					R.anim.zoom_enter, R.anim.zoom_exit);

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The ids 1 to 6 given here are the values that onOptionsItemSelected switches on.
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
			// The help screen receives category "0" and its title through the "catId" and
			// "context" extras.
			myIntent.putExtra("catId", "0");
			myIntent.putExtra("context", "使用帮助");
			myIntent.setClass(CommitReplySunSingleActivity.this,
					HelpCenterActivity.class);
			startActivity(myIntent);
			break;
		case 2:
			myIntent.setClass(CommitReplySunSingleActivity.this,
					RecentlyViewedActivity.class);
			startActivity(myIntent);
			break;
		case 3:
			break;
		case 4:
			// Orders and, in case 5, collections use the same seconds-to-milliseconds expiry test
			// as the account tab, sending an expired session to LoginActivity instead.
			if (LoginPage.getExpire(this) * 1000L < System.currentTimeMillis()) {
				myIntent.setClass(CommitReplySunSingleActivity.this,
						LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(CommitReplySunSingleActivity.this,
						MyOrderActivity.class);
				startActivity(myIntent);
			}
			break;
		case 5:
			if (LoginPage.getExpire(this) * 1000L < System.currentTimeMillis()) {
				myIntent.setClass(CommitReplySunSingleActivity.this,
						LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(CommitReplySunSingleActivity.this,
						MyCollectionActivity.class);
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
	 * Builds a confirmation dialog: the "取消" button, set as the positive button, only dismisses
	 * it, while the "确认" button, set as the negative button, calls the application instance's
	 * exit().
	 */
	protected void ExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CommitReplySunSingleActivity.this);
		builder.setMessage("确定要退出程序吗？");

		builder.setTitle("提示");

		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("确认",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						ShopApplication.getApplicationInstance().exit();
					}
				});

		builder.create().show();

	}
}
