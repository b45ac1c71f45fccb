/*
 * Confirms a quick-buy order from the orderId and count extras. The detail button opens
 * OrderDetailsActivity for that order, continue opens HomeActivity with its "home" extra, and
 * every click this screen handles ends it.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jallero.shop.R;
import com.jallero.shop.application.ShopApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 轻松购一键下单成功：extras orderId (String), count (int)。
 */
public class EasyBuyOrderActivity extends Activity implements View.OnClickListener {
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_easy_buy_order);
		ShopApplication.getApplicationInstance().addActivity(this);
		orderId = getIntent().getStringExtra("orderId");
		((TextView) findViewById(R.id.act_title)).setText("轻松购");
		findViewById(R.id.act_more).setVisibility(View.GONE);
		((TextView) findViewById(R.id.easy_buy_order_id)).setText("订单号：" + orderId);
		((TextView) findViewById(R.id.easy_buy_count)).setText("商品数量：" + getIntent().getIntExtra("count", 1));
		findViewById(R.id.act_back).setOnClickListener(this);
		findViewById(R.id.easy_buy_detail).setOnClickListener(this);
		findViewById(R.id.easy_buy_continue).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("EasyBuyOrderActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("EasyBuyOrderActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.easy_buy_detail:
			startActivity(new Intent(this, OrderDetailsActivity.class).putExtra("orderId", orderId));
			break;
		case R.id.easy_buy_continue:
			startActivity(new Intent(this, HomeActivity.class).putExtra("home", "home"));
			break;
		}
		// Runs after the switch for every click, so the back button, which has no case of its own,
		// simply closes the screen.
		finish();
	}
}
