/*
 * Shows one of four bundled HTML recommendation pages from the app assets in a WebView, chosen by
 * the "recommend" intent extra. JavaScript is enabled, and a MyAndroid object is exposed to the
 * page under the name "android". The title bar has a back button and a "more" button that opens a
 * popup with home and group-buy entries.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.MyAndroid;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("SetJavaScriptEnabled")
public class RecommendActivity extends Activity {
	private TextView recommend_title; // 标题
	private PopupWindow pop_menu;
	private ImageButton recommend_back_imgbtn, recommend_more; // 返回按钮,更多按钮
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);

		// initView assigns webview, so it must run before the settings below use it.
		initView();
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);
		// 设置内置的缩放控件
		webSettings.setBuiltInZoomControls(false);
		// A wide viewport with overview mode scales the page to the screen width; zoom is turned
		// off above.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setTextSize(WebSettings.TextSize.LARGEST);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(false);
		// The second setScrollBarStyle call replaces the first, leaving the inside-overlay style
		// in effect.
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.setWebChromeClient(new WebChromeClient());

		// 我们的对象叫"android",作用域是整个WebView控件
		webview.addJavascriptInterface(new MyAndroid(this), "android");
		// "1" to "4" load recommend1 to recommend4. A missing extra or any other value, such as
		// "7", falls back to recommend1.
		if (getIntent().getStringExtra("recommend") != null) {
			if (getIntent().getStringExtra("recommend").equals("1")) {
				
				webview.loadUrl("file:///android_asset/recommend/recommend1.html");
			} else if (getIntent().getStringExtra("recommend").equals("2")) {
				webview.loadUrl("file:///android_asset/recommend/recommend2.html");
			} else if (getIntent().getStringExtra("recommend").equals("3")) {
				webview.loadUrl("file:///android_asset/recommend/recommend3.html");
			} else if (getIntent().getStringExtra("recommend").equals("4")) {
				webview.loadUrl("file:///android_asset/recommend/recommend4.html");
			} else {
				webview.loadUrl("file:///android_asset/recommend/recommend1.html");
			}
		} else {
			webview.loadUrl("file:///android_asset/recommend/recommend1.html");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RecommendActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RecommendActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Binds the title bar views, sets the fixed title and attaches the shared click listener to
	 * both buttons.
	 */
	public void initView() {
		recommend_back_imgbtn = (ImageButton) findViewById(R.id.recommend_back_imgbtn);
		recommend_title = (TextView) findViewById(R.id.recommend_title);
		recommend_more = (ImageButton) findViewById(R.id.recommend_more);
		webview = (WebView) findViewById(R.id.webview);

		recommend_title.setText("球星推荐");
		recommend_back_imgbtn.setOnClickListener(new MyOnClickListener());
		recommend_more.setOnClickListener(new MyOnClickListener());
	}

	/**
	 * Builds a new focusable popup on every call, with only home and group-buy visible, anchored
	 * below the "more" button.
	 */
	public void showPopMenu() {
		View title_menu = LayoutInflater.from(RecommendActivity.this).inflate(R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// 需要设置一下此参数，点击外边可消失
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		// 设置点击窗口外边窗口消失
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);

		pop_title_home.setOnClickListener(new MyOnClickListener());
		pop_title_groupbuy.setOnClickListener(new MyOnClickListener());
		pop_other_layout.setVisibility(View.GONE);
		// 设置好参数之后再show
		pop_menu.showAsDropDown(recommend_more);

	}

	// 点击事件监听器内部类
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The popup cases dismiss the popup and clear pop_menu before opening the home screen
			// or the group-buy dialog.
			switch (v.getId()) {
			case R.id.recommend_back_imgbtn:
				RecommendActivity.this.finish();
				break;
			case R.id.recommend_more:
				showPopMenu();
				break;
			case R.id.pop_title_home:// 首页
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent homeIntent = new Intent(RecommendActivity.this, HomeActivity.class);
				homeIntent.putExtra("home", "home");
				RecommendActivity.this.startActivity(homeIntent);
				break;
			case R.id.pop_title_groupbuy:// 一键购
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}

				GroupBuyingDialog dialog = new GroupBuyingDialog(RecommendActivity.this);
				dialog.ShowGroupBuyingDialog();
				break;
			default:
				break;
			}
		}
	}
}
