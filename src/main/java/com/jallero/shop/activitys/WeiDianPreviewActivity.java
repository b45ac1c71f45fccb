/*
 * Loads a preview page into a WebView from the "previewLink" intent extra and intercepts the links
 * the page follows. initView sets zoom, caching and viewport, tags the user agent with the app's
 * version, then loads the page and installs a WebViewClient. Its shouldOverrideUrlLoading either
 * closes the screen, opens a goods page in WebViewResActivity, jumps to ShopManagerActivity, or
 * loads the URL in place. Back walks the WebView history before finishing.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ZoomButtonsController;

import com.jallero.conf.Log;
import com.jallero.shop.R;

import java.lang.reflect.Method;

/** 
 * @ClassName: WeiDianPreviewActivity 
 * @Description: 微店展示预览界面
 */
@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class WeiDianPreviewActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weidian_preview);
		initView();
	}
	
	private void initView() {
		preview_webview = (WebView)findViewById(R.id.preview);
		WebSettings webSettings =  preview_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		preview_webview.setVerticalScrollbarOverlay(true);
		preview_webview.getSettings().setJavaScriptEnabled(true);
		// LOAD_NO_CACHE ignores cached copies, so each load goes to the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// API 11 and later have setDisplayZoomControls to hide the on-screen zoom buttons while
		// pinch zoom stays on; older releases go through setZoomControlHide.
		if(Build.VERSION.SDK_INT>=11){
			preview_webview.getSettings().setDisplayZoomControls(false);
		}else{
			setZoomControlHide(preview_webview);
		}
		String user_agent = webSettings.getUserAgentString();
		int index = user_agent.indexOf("JalleroClient");
		// Wide viewport plus overview mode lays the page out at its declared width and then zooms
		// out to fit the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// The marker is appended only when the agent lacks it, giving for example "...
		// JalleroClient/1.2" for versionName "1.2". If the package lookup fails, the agent is left
		// as it was.
		if (index < 0) {
			try {
				PackageManager pm = getPackageManager();
				PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
				String versionName = pi.versionName;
				if (versionName != null) {
					webSettings.setUserAgentString(user_agent + " JalleroClient/" + versionName);
				} else {
					webSettings.setUserAgentString(user_agent+ " JalleroClient/");
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		Log.i("UA信息==============="+ webSettings.getUserAgentString());
		// Kept final because the anonymous client below reuses this same intent for goods pages.
		final Intent intent = getIntent();
		previewLink = intent.getStringExtra("previewLink");
		preview_webview.loadUrl(previewLink);
		preview_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("=================预览页面点击商品链接=============="+url);
				
				if (url.contains("http://goback/")) {//返回我的微店
					WeiDianPreviewActivity.this.finish();
					
				} else if(url.contains("wap/goods-")){
					// Goods links are rewritten to the mobile goods page: for a URL ending in
					// wap/goods-123.html, splitting on "-" gives "123.html" as the second piece,
					// splitting that on the dot gives "123", and the new URL ends in
					// goods-123.html.
					String StrUrl=url;
					String[] splitStr=StrUrl.split("-");
					String[] twoData=splitStr[1].split("\\.");
					// The activity's own launch intent is redirected, so WebViewResActivity gets
					// the new URL extra and still carries previewLink.
					intent.setClass(WeiDianPreviewActivity.this, WebViewResActivity.class);
					String URL="http://m.shop.example/wap/goods-"+twoData[0]+".html";
					intent.putExtra("URL", URL);
					startActivity(intent);
				}else if(url.equals("http://wdz.shop.example/wap/weidian/index.php?subsite=wap")){
					Intent intent = new Intent(WeiDianPreviewActivity.this, ShopManagerActivity.class);
					startActivity(intent);				
				    finish();
					new MyWeiDianActiivty();
					if (MyWeiDianActiivty.instance != null) {
						MyWeiDianActiivty.instance.finish();
					}
					new StoreFitmentActivity();
					if (StoreFitmentActivity.instance != null) {
						StoreFitmentActivity.instance.finish();
					}
					
				} else {					
					view.loadUrl(url);
				}
				// Returning true tells the WebView the app handled the URL, which is why the last
				// branch must load it itself.
				return true;
			}
		});

		
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// Back steps through the page history first and only closes the screen once no history is
		// left.
		if(preview_webview.canGoBack()){
			preview_webview.goBack();
		}else{
			finish();
		}
	}
	
	private WebView preview_webview;
	private String previewLink;
	
	public void setZoomControlHide(View view){
		try {
			Class<?> webview = Class.forName("android.webkit.WebView");
			Method method1 = webview.getMethod("getZoomButtonsController");
			ZoomButtonsController zoom = (ZoomButtonsController) method1.invoke(this, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
