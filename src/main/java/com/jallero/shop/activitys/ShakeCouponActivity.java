/*
 * Shows a coupon screen titled by the "showText" extra of the launching intent, registers itself
 * with the application instance, and reports page start and end to Umeng analytics on each resume
 * and pause. One onClick handles both the screen's buttons and the rows of a dropdown menu built
 * by showPopMenu. Both methods share the pop_menu field: a menu click dismisses and clears it
 * before opening the group-buying dialog or the home screen.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.application.ShopApplication;
import com.umeng.analytics.MobclickAgent;

public class ShakeCouponActivity extends Activity implements View.OnClickListener{
	private TextView mCouponTitle,mCouponShake;
	private ImageButton mCouponBack,shake_coupon_more;
	/**
	 * Holds the menu popup built by showPopMenu, or null once a menu row has dismissed it.
	 */
	private PopupWindow pop_menu;
	@Override
	protected void onCreate(Bundle savedInstanceStata) {
		super.onCreate(savedInstanceStata);
		setContentView(R.layout.shake_coupon);
		ShopApplication.getApplicationInstance().addActivity(this);
		mCouponTitle=(TextView) findViewById(R.id.shake_coupon_title);
		mCouponBack=(ImageButton)findViewById(R.id.shake_coupon_back);
		shake_coupon_more=(ImageButton) findViewById(R.id.shake_coupon_more);
		mCouponShake=(TextView) findViewById(R.id.shake_coupon_shake);
		
		// getExtras returns null when the intent has no extras, so this screen must be started
		// with "showText" set.
		Bundle ob = getIntent().getExtras();
		String showText = ob.getString("showText");
		mCouponTitle.setText(showText);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ShakeCouponActivity");
		MobclickAgent.onResume(this);  
		// Listeners are set again on every resume, and each call simply replaces the same
		// listener.
		mCouponBack.setOnClickListener(this);
		mCouponShake.setOnClickListener(this);
		shake_coupon_more.setOnClickListener(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShakeCouponActivity");
		MobclickAgent.onPause(this);

	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shake_coupon_back:
			finish();
			break;
		case R.id.shake_coupon_more:
			showPopMenu();
			break;
		case R.id.shake_coupon_shake:
			Intent intent = new Intent(ShakeCouponActivity.this, ShakeGoodsActivity.class);
			startActivity(intent);
			break;
		// These ids are rows inside the popup layout, and they reach this handler because
		// showPopMenu registers this activity as their listener.
		case R.id.pop_title_groupbuy:
			if (pop_menu != null) {
				pop_menu.dismiss();
				pop_menu = null;
			}
			GroupBuyingDialog groupBuyingDialog = new GroupBuyingDialog(ShakeCouponActivity.this);
			groupBuyingDialog.ShowGroupBuyingDialog();
			break;
		case R.id.pop_title_home:
			if (pop_menu != null) {
				pop_menu.dismiss();
				pop_menu = null;
			}
			intent = new Intent(ShakeCouponActivity.this,HomeActivity.class);
			intent.putExtra("home", "home");
			startActivity(intent);
			break;
		}
	}
	
public void showPopMenu (){
		
		View title_menu = LayoutInflater.from(ShakeCouponActivity.this).inflate(R.layout.pop_title_menu,null);
		// The last argument makes the popup focusable, and with the background drawable and the
		// outside-touchable flag a tap outside the menu dismisses it.
		pop_menu = new PopupWindow(title_menu, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		
		TextView		pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout =  (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
		pop_title_home.setOnClickListener(this);
		pop_title_groupbuy.setOnClickListener(this);
		
		// This screen hides the extra section of the shared menu layout.
		pop_other_layout.setVisibility(View.GONE);

		// Anchors the new popup just below the more button.
		pop_menu.showAsDropDown(shake_coupon_more);
		
	}

}
