/*
 * Hosts the shop's five main screens as tabs and switches between them from a custom bottom bar of
 * channel views. onCreate builds the intents before the tabs that use them, then wires the five
 * channel views to onClick. onClick dims every bar item, highlights the chosen one and switches to
 * the matching tab. mCurTabId remembers the highlighted channel, so a repeated click does nothing.
 * The TabHost is kept in a static field so setCurrentTabByTag can switch tabs from elsewhere, and
 * the back key becomes a click on the home channel.
 */
package com.jallero.shop.activitys;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.jallero.shop.R;
import com.jallero.shop.application.ShopApplication;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends TabActivity implements View.OnClickListener {
	ImageView imgBut1;
	ImageView imgBut2;
	ImageView imgBut3;
	ImageView imgBut4;
	ImageView imgBut5;
	static private TabHost tabHost;
	TextView imgText1;
	TextView imgText2;
	TextView imgText3;
	TextView imgText4;
	TextView imgText5;
	/**
	 * Grey text for unselected bar items; COLOR2 is the near-white used for the selected one.
	 */
	static final int COLOR1=Color.parseColor("#787878");
	static final int COLOR2=Color.parseColor("#FAFAFA");
	Intent HomeItent;
	Intent ClassifiedIntent;
	Intent GridViewImgIntent;
	Intent ShopingCartIntent;
	Intent MyAccountIntent;
	Intent MoreIntent;
	private ProgressBar progress;
	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ShopApplication.getApplicationInstance().addActivity(this);
		// Order matters: setIntent reads the intent fields that prepareIntent fills, and
		// prepareView can only find views after setContentView.
		prepareIntent();
		setIntent();
		prepareView();
		
		progress = (ProgressBar)findViewById(R.id.loading_pro);
		progress.setVisibility(View.GONE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainActivity");
		MobclickAgent.onPause(this);
	}

	private void prepareView() {
		imgBut1 = (ImageView) findViewById(R.id.imageView1);
		imgBut2 = (ImageView) findViewById(R.id.imageView2);
		imgBut3 = (ImageView) findViewById(R.id.imageView3);
		imgBut4 = (ImageView) findViewById(R.id.imageView4);
		imgBut5 = (ImageView) findViewById(R.id.imageView5);
		findViewById(R.id.channel1).setOnClickListener(this);
		findViewById(R.id.channel2).setOnClickListener(this);
		findViewById(R.id.channel3).setOnClickListener(this);
		findViewById(R.id.channel4).setOnClickListener(this);
		findViewById(R.id.channel5).setOnClickListener(this);
		imgText1 = (TextView) findViewById(R.id.textView1);
		imgText2 = (TextView) findViewById(R.id.textView2);
		imgText3 = (TextView) findViewById(R.id.textView3);
		imgText4 = (TextView) findViewById(R.id.textView4);
		imgText5 = (TextView) findViewById(R.id.textView5);
	}

	private void prepareIntent() {
		HomeItent = new Intent(this, HomeActivity.class);
		HomeItent.putExtra("home", "home");
		ClassifiedIntent = new Intent(this, ClassifiedActivity.class);
		ShopingCartIntent = new Intent(this, ShopingCartActivity.class);
		MyAccountIntent = new Intent(this, LoginActivity.class);
		MoreIntent = new Intent(this, MoreActivity.class);
	}

	private void setIntent() {
		tabHost = getTabHost();
		tabHost.addTab(buildTabSpec("homepage", R.string.homepage,
				R.drawable.img1_n, HomeItent));
		tabHost.addTab(buildTabSpec("classified", R.string.classified,
				R.drawable.img2_n, ClassifiedIntent));
		tabHost.addTab(buildTabSpec("shopingCart", R.string.shopingcart,
				R.drawable.img3_n, ShopingCartIntent));
		tabHost.addTab(buildTabSpec("myAccout", R.string.myaccout,
				R.drawable.img4_n, MyAccountIntent));
		tabHost.addTab(buildTabSpec("more", R.string.more,
				R.drawable.img5_n, MoreIntent));

	}

	/**
	 * Each tab gets its label and icon from resources, while the bar's visible selection is
	 * handled separately by onClick.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return tabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	/**
	 * Needs a MainActivity that has already run onCreate, because tabHost is assigned only in
	 * setIntent; the static field refers to the most recently created one.
	 */
	static public void setCurrentTabByTag(String tab) {
		tabHost.setCurrentTabByTag(tab);
		// Keeps the bottom bar and mCurTabId in step with the tab now shown.
		MainActivity main = (MainActivity) tabHost.getContext();
		// Indexes follow the order in which setIntent added the tabs. For example, "shopingCart"
		// is tab 2, which maps to channel3; if channel1 was current, onClick then dims all five
		// items and highlights item 3.
		int[] channels = { R.id.channel1, R.id.channel2, R.id.channel3,
				R.id.channel4, R.id.channel5 };
		main.onClick(main.findViewById(channels[tabHost.getCurrentTab()]));
	}

	/**
	 * Starts at channel1 because homepage, the first tab added, is the one shown when the host is
	 * created.
	 */
	int mCurTabId = R.id.channel1;

	@Override
	public void onClick(View view) {
		// Clicking the channel that is already highlighted returns without touching the bar or the
		// tab.
		if (mCurTabId != view.getId()) {
			imgBut1.setImageResource(R.drawable.img1_c);
			imgBut2.setImageResource(R.drawable.img2_c);
			imgBut3.setImageResource(R.drawable.img3_c);
			imgBut4.setImageResource(R.drawable.img4_c);
			imgBut5.setImageResource(R.drawable.img5_c);
			imgText1.setTextColor(COLOR1);
			imgText2.setTextColor(COLOR1);
			imgText3.setTextColor(COLOR1);
			imgText4.setTextColor(COLOR1);
			imgText5.setTextColor(COLOR1);
			// An id that is none of the five channels leaves every item dimmed and still becomes
			// mCurTabId.
			int ID = view.getId();

			switch (ID) {

			case R.id.channel1:
				tabHost.setCurrentTabByTag("homepage");
				imgBut1.setImageResource(R.drawable.img1_n);
				imgText1.setTextColor(COLOR2);
				break;
			case R.id.channel2:
				tabHost.setCurrentTabByTag("classified");
				imgBut2.setImageResource(R.drawable.img2_n);
				imgText2.setTextColor(COLOR2);
				break;
			case R.id.channel3:
				tabHost.setCurrentTabByTag("shopingCart");
				imgBut3.setImageResource(R.drawable.img3_n);
				imgText3.setTextColor(COLOR2);
				break;
			case R.id.channel4:
				tabHost.setCurrentTabByTag("myAccout");
				imgBut4.setImageResource(R.drawable.img4_n);
				imgText4.setTextColor(COLOR2);
				break;
			case R.id.channel5:
				tabHost.setCurrentTabByTag("more");
				imgBut5.setImageResource(R.drawable.img5_n);
				imgText5.setTextColor(COLOR2);
				break;
			}
			mCurTabId = ID;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			/* 直接触发首个按钮 */
			findViewById(R.id.channel1).performClick();
			// Returning true consumes the first back press, so it switches to home instead of
			// leaving. On the home tab the click does nothing, since mCurTabId already equals
			// channel1.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
