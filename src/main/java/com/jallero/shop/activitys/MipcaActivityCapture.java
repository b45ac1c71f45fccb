package com.jallero.shop.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jallero.shop.R;
import com.jallero.shop.application.ShopApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 扫一扫（extra security=true：防伪查询）。The camera scanner is not rebuilt: the screen shows the
 * scan frame and back returns without a result.
 */
public class MipcaActivityCapture extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_capture);
		ShopApplication.getApplicationInstance().addActivity(this);
		((TextView) findViewById(R.id.act_title))
				.setText(getIntent().getBooleanExtra("security", false) ? "防伪查询" : "扫一扫");
		findViewById(R.id.act_more).setVisibility(View.GONE);
		findViewById(R.id.act_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MipcaActivityCapture");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MipcaActivityCapture");
		MobclickAgent.onPause(this);
	}
}
