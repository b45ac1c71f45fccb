/*
 * Runs the OAuth login page for the microblog account inside a WebView and returns the outcome to
 * the calling activity. initView sets up the WebView, and initData then loads the authorization
 * URL from the QQWeiboProxy singleton. Each page start shows the progress bar and checks the URL
 * for an access token; on success the proxy parses it, and the activity finishes with result 200
 * and the "openID" extra. The back key finishes it with result 1000 instead.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jallero.conf.QQWeiboProxy;
import com.jallero.shop.R;
import com.jallero.shop.application.ShopApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * @描述：授权腾讯微博
 */
@SuppressLint("SetJavaScriptEnabled")
public class TencentWeiboAuthActivity extends Activity {
	private WebView mWebView;
	private WebViewClient mWebViewClient;
	private View progressBar;
	private QQWeiboProxy mQqWeiboProxy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		
		ShopApplication.getApplicationInstance().addActivity(TencentWeiboAuthActivity.this);
		
		initView();
		initData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TencentWeiboAuthActivity"); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TencentWeiboAuthActivity"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息.
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化布局
	 * */
	private void initView() {
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.requestFocus();
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// Caching is off, so the authorization page is always fetched fresh.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		progressBar = findViewById(R.id.show_request_progress_bar);
	}

	/**
	 * 初始化数据
	 * */
	private void initData() {
		mWebViewClient = new WeiboWebViewClient();
		mWebView.setWebViewClient(mWebViewClient);

		// CookieSyncManager needs createInstance before it can be used, and the WebView's login
		// cookies depend on it.
		CookieSyncManager.createInstance(this);
		
		//是单例
		mQqWeiboProxy = QQWeiboProxy.getInstance();

		String urlStr = mQqWeiboProxy.getAuthoUrl();
		mWebView.requestFocus();
		mWebView.loadUrl(urlStr);
	}

	/**
	 * 展示进度条，即正在加载中
	 * */
	private void showProgress() {
		// Posted to the UI thread so the progress bar is updated on the thread that owns the
		// views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 隐藏进度条，即加载进度条不显示
	 * */
	private void hideProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first key-down, not to auto-repeat while the key
		// is held.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {// 处理返回键
			Intent resultIntent = new Intent();
			setResult(1000, resultIntent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// 证书错误时一律取消加载
		handler.cancel();
	}	

	//网页加载监听事件
	@SuppressLint("ShowToast")
	private class WeiboWebViewClient extends WebViewClient {
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showProgress();
			// A URL such as ".../cb#access_token=abc&x=1" passes "access_token=abc&x=1" to the
			// proxy, which parses it and stores the values it later returns through getOpenID.
			if (url.indexOf("access_token") != -1 ) {
				int start = url.indexOf("access_token=");
				String responseData = url.substring(start);
				boolean ret = mQqWeiboProxy.parseAccessTokenAndOpenId(responseData);
				if(ret){
					String openID = mQqWeiboProxy.getOpenID();
			        Intent resultIntent = new Intent();
			        resultIntent.putExtra("openID", openID);
					setResult(200, resultIntent);
					
					finish();
				}else{
					// On a parse failure only a toast is shown, and the page stays open so the
					// user can retry.
					Toast.makeText(TencentWeiboAuthActivity.this, "授权失败", 2000).show();
				}
				view.destroyDrawingCache();
			} 
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			hideProgress();
			super.onPageFinished(view, url);
		}
	}
	
}
