/*
 * Shows an order management screen with three status tabs (going, completed, closed), where the
 * red2 text colour marks the selected tab, plus a back button and a title-bar popup menu. initView
 * must run after setContentView so that every findViewById resolves. It registers this activity as
 * the one click listener, and onClick dispatches on view id. The popup's two entries are bound to
 * the same listener when the popup is built, so their clicks also reach onClick, and those
 * branches rely on weidian_title_pop having been set by the login_more branch first.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallero.shop.R;

/**
 * @ClassName: WeiDianOrderManageActivity
 * @Description: 微店展示 --- 订单管理界面
 *
 */
public class WeiDianOrderManageActivity extends Activity implements
		View.OnClickListener {
	private ImageButton myweidianBack;
	private TextView weidian_head_title;
	private ImageButton login_more; // title上的 即微店展示

	private Button going;
	private Button completed;
	private Button closed;
	private LinearLayout wait_sendgoods;
	private LinearLayout wait_paymoney;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weidian_order_manage);
		initView();
	}

	/**
	 * Looks up each view and makes this activity its click listener; going starts in red2 so the
	 * first tab reads as selected before any tap.
	 */
	private void initView() {
		weidian_head_title = (TextView) findViewById(R.id.weidian_head_title);
		weidian_head_title.setText("选择背景图");
		myweidianBack = (ImageButton) findViewById(R.id.myweidianBack);
		myweidianBack.setOnClickListener(this);
		login_more = (ImageButton) findViewById(R.id.login_more);
		login_more.setOnClickListener(this);
		going = (Button) findViewById(R.id.going);
		going.setOnClickListener(this);
		going.setTextColor(getResources().getColor(R.color.red2));
		completed = (Button) findViewById(R.id.completed);
		completed.setOnClickListener(this);
		closed = (Button) findViewById(R.id.closed);
		closed.setOnClickListener(this);
		wait_sendgoods = (LinearLayout) findViewById(R.id.wait_sendgoods);
		wait_sendgoods.setOnClickListener(this);
		wait_paymoney = (LinearLayout) findViewById(R.id.wait_paymoney);
		wait_paymoney.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is made per click but only the navigating branches use it.
		Intent intent = new Intent();
		
		switch (v.getId()) {
		// Back starts MyWeiDianActiivty explicitly and then finishes this screen, rather than just
		// popping the back stack.
		case R.id.myweidianBack:
			intent.setClass(this, MyWeiDianActiivty.class);
			startActivity(intent);
			finish();
			break;
		// After any tab tap exactly one of the three buttons is red2; e.g. tapping completed turns
		// going and closed black and completed red2.
		case R.id.going:
			going.setTextColor(getResources().getColor(R.color.red2));
			completed.setTextColor(getResources().getColor(R.color.black));
			closed.setTextColor(getResources().getColor(R.color.black));
			break;
		case R.id.completed:
			going.setTextColor(getResources().getColor(R.color.black));
			completed.setTextColor(getResources().getColor(R.color.red2));
			closed.setTextColor(getResources().getColor(R.color.black));
			break;
		case R.id.closed:
			going.setTextColor(getResources().getColor(R.color.black));
			completed.setTextColor(getResources().getColor(R.color.black));
			closed.setTextColor(getResources().getColor(R.color.red2));
			break;
		
			//微店展示 -----下拉框
			case R.id.login_more: 
				// The popup view is inflated anew on each tap, so its two entries get fresh
				// listeners every time.
				View weidian_title_pop_view = LayoutInflater.from(this).inflate(R.layout.weidian_title_popwindow, null);
				// The true flag makes the popup focusable; with the transparent background and
				// outside-touch flag below, a touch outside it dismisses it.
				weidian_title_pop = new PopupWindow(weidian_title_pop_view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

				smallweidian = (LinearLayout) weidian_title_pop_view.findViewById(R.id.smallweidian);
				smallweidian.setOnClickListener(this);
				liningShopping = (LinearLayout) weidian_title_pop_view.findViewById(R.id.liningShopping);
				liningShopping.setOnClickListener(this);
				
				weidian_title_pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				weidian_title_pop.setOutsideTouchable(true);
				weidian_title_pop.setAnimationStyle(R.style.popupAnimation);
				if(weidian_title_pop.isShowing()){
					weidian_title_pop.dismiss();
				}else{
					weidian_title_pop.showAsDropDown(login_more);
				}
				break;
			// These ids exist only inside the popup view, so this branch runs after login_more has
			// assigned weidian_title_pop.
			case R.id.smallweidian:
				weidian_title_pop.dismiss();
				intent.setClass(this, ShopManagerActivity.class);
				startActivity(intent);
				break;
			case R.id.liningShopping:
				weidian_title_pop.dismiss();
				// HomeActivity receives the extra "shop" with value "shop"; this screen is not
				// finished and stays on the stack.
				Intent intent1 = new Intent(this,HomeActivity.class);
				intent1.putExtra("shop", "shop");
				startActivity(intent1);
				break;
		}
		
	}


	/**
	 * Holds the popup built in onClick so the entry branches can dismiss it.
	 */
	private PopupWindow weidian_title_pop;
	private LinearLayout smallweidian; // 小微店
	private LinearLayout liningShopping; // 返回商城

}
