/*
 * Shows the More menu with the bottom channel bar and a cart badge. One MoreOnClickListener serves
 * every button, including those in the title popup. Each click is either handled directly and
 * returns, or sets a target on a shared intent and falls through to a single startActivity. The
 * badge is refreshed from StoreHelper on each onResume, so changes made in other screens appear on
 * return.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallero.core.StoreHelper;
import com.jallero.core.UpdateApk;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AsyncCheckLogin;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.application.ShopApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 更多：底部菜单第5项，进入设置、消息中心、帮助、反馈、检查更新、服务协议、关于。
 */
public class MoreActivity extends Activity {
	/**
	 * Created anew by each showPopMenu; the popup's own buttons dismiss it, so they can only run
	 * after it exists.
	 */
	private PopupWindow pop_menu;
	private TextView showShoppingCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more);
		ShopApplication.getApplicationInstance().addActivity(this);
		((TextView) findViewById(R.id.act_title)).setText("更多");
		showShoppingCount = (TextView) findViewById(R.id.ShoppingCount);
		MoreOnClickListener listener = new MoreOnClickListener();
		// One listener for all of these; a new button needs its id here and a case in the
		// listener.
		int[] ids = { R.id.act_back, R.id.act_more, R.id.more_setup, R.id.more_message, R.id.more_help,
				R.id.more_feedback, R.id.more_update, R.id.more_agreement, R.id.more_about, R.id.channel1,
				R.id.channel2, R.id.channel3, R.id.channel4, R.id.channel5 };
		for (int id : ids) {
			findViewById(id).setOnClickListener(listener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MoreActivity");
		MobclickAgent.onResume(this);
		// 购物车计数
		int qty = new StoreHelper(this).getInteger("qty");
		// A qty of 0 or less hides the badge; e.g. 5 shows on cart_num, while 100 or more switches
		// to num_hundred.
		if (qty > 0) {
			showShoppingCount.setBackgroundResource(qty < 100 ? R.drawable.cart_num : R.drawable.num_hundred);
			showShoppingCount.setText(qty + "");
			showShoppingCount.setVisibility(View.VISIBLE);
		} else {
			showShoppingCount.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MoreActivity");
		MobclickAgent.onPause(this);
	}

	public void showPopMenu() {
		View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
		// Focusable, so it takes touches while it is shown.
		pop_menu = new PopupWindow(title_menu, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that touches outside close the popup.
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		title_menu.findViewById(R.id.pop_title_home).setOnClickListener(new MoreOnClickListener());
		title_menu.findViewById(R.id.pop_title_groupbuy).setOnClickListener(new MoreOnClickListener());
		title_menu.findViewById(R.id.pop_other_layout).setVisibility(View.GONE);
		pop_menu.showAsDropDown(findViewById(R.id.act_more));
	}

	class MoreOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Cases that return do their own work; cases that break fall through to the shared
			// startActivity below.
			switch (v.getId()) {
			case R.id.act_back:
				finish();
				return;
			case R.id.act_more:
				showPopMenu();
				return;
			case R.id.pop_title_home:
				pop_menu.dismiss();
				intent.setClass(MoreActivity.this, HomeActivity.class);
				intent.putExtra("home", "home");
				break;
			case R.id.pop_title_groupbuy:
				pop_menu.dismiss();
				new GroupBuyingDialog(MoreActivity.this).ShowGroupBuyingDialog();
				return;
			case R.id.more_setup:
				intent.setClass(MoreActivity.this, SetupActivity.class);
				break;
			case R.id.more_message:
				intent.setClass(MoreActivity.this, MessageCenterActivity.class);
				break;
			case R.id.more_help:
				intent.setClass(MoreActivity.this, HelpCenterActivity.class);
				intent.putExtra("catId", "0");
				intent.putExtra("context", "使用帮助");
				break;
			case R.id.more_feedback:
				intent.setClass(MoreActivity.this, FeedBackActivity.class);
				break;
			case R.id.more_update:
				new UpdateApk(MoreActivity.this).startCheckUpdate();
				return;
			case R.id.more_agreement:
				intent.setClass(MoreActivity.this, ServiceAgreenmentsActivity.class);
				break;
			case R.id.more_about:
				intent.setClass(MoreActivity.this, AboutActivity.class);
				break;
			case R.id.channel1:
				intent.setClass(MoreActivity.this, ShopHomeActivity.class);
				// finish runs first, but the intent set above is still started after the switch.
				finish();
				break;
			case R.id.channel2:
				intent.setClass(MoreActivity.this, ClassifiedActivity.class);
				break;
			case R.id.channel3:
				intent.setClass(MoreActivity.this, ShopingCartActivity.class);
				break;
			case R.id.channel4:
				// 登录已过期则先登录
				if (LoginPage.getExpire(MoreActivity.this) * 1000L < System.currentTimeMillis()) {
					intent.setClass(MoreActivity.this, LoginActivity.class);
				} else {
					// The background login check runs alongside opening the account screen and
					// does not hold it up.
					new Thread(new AsyncCheckLogin(MoreActivity.this)).start();
					intent.setClass(MoreActivity.this, MyAccountActivity.class);
				}
				break;
			case R.id.channel5:
				// channel5 is this screen, so the click does nothing.
				return;
			}
			startActivity(intent);
		}
	}
}
