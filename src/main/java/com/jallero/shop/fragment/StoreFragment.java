/*
 * Shows the store's mobile site in a WebView that is built in code and sends tapped links to other
 * activities instead of following them. onCreateView builds and configures the WebView, loads the
 * home page and creates the HomeNext callback that getNext hands out. MyWebViewClient picks the
 * target activity for each link, swaps the WebView for an error text when a load fails and turns
 * on images once a page finishes. This fragment and HomeActivity.instance share the GoodsListState
 * flag: when it is set, the next finished page runs the category script, and the flag is then
 * cleared.
 */
package com.jallero.shop.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.StoreHelper;
import com.jallero.shop.R;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.LoginActivity;
import com.jallero.shop.activitys.WebViewResActivity;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class StoreFragment extends Fragment{
	/**
	 * Set by onReceivedError; tapping the error text reloads this URL.
	 */
	public   String failingUrl;
	/**
	 * Set to false when a load fails; nothing in this class sets it to true.
	 */
	public   boolean isok;
	private WebView webview;
	private WebSettings webSetting;
	private StoreHelper storeHelper;
	private  TextView erro_txt;
	private FrameLayout res_webviewCoat;
	/**
	 * Stays null until onCreateView finishes, so getNext returns null before the view exists.
	 */
	private com.jallero.shop.fragment.StoreFragment.HomeNext next;
	private ProgressBar myProgressBar;
	/**
	 * Points at the fragment whose view was created most recently, so other classes can reach it
	 * without a reference.
	 */
	public static StoreFragment instance;
	private View viwe;
	
	public com.jallero.shop.fragment.StoreFragment.HomeNext getNext() {
		return this.next;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viwe = inflater.inflate(R.layout.fragment_store, container, false);
		instance=this;
		erro_txt=(TextView) viwe.findViewById(R.id.erro_txt);
		res_webviewCoat=(FrameLayout) viwe.findViewById(R.id.res_webviewCoat);
		myProgressBar = (ProgressBar) viwe.findViewById(R.id.pb);
		storeHelper=new StoreHelper(getActivity());
		// Created in code rather than in the layout, then added to res_webviewCoat below, so
		// onDestroyView can destroy it directly.
		webview=new WebView(getActivity(), null);//动态载入WebView
		webview.setHorizontalScrollBarEnabled(false);//水平不显示滚动条
		webview.setVerticalScrollBarEnabled(false);//垂直不显示滚动条
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//安卓3.0以上使用软件渲染
		}

		res_webviewCoat.addView(webview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));//在整个界面中添加WebView组件
		webview.requestFocusFromTouch();
		webview.setOnLongClickListener(new View.OnLongClickListener() {//禁止弹出长按操作菜单
			public boolean onLongClick(View v) {
				return true;
			}
		});
		erro_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				erro_txt.setVisibility(View.GONE);//隐藏提示文本框
				webview.setVisibility(View.VISIBLE);
				webview.loadUrl(failingUrl);
			}
		});

		webSetting = webview.getSettings();//初始化WebView 设置 
		String user_agent = webSetting.getUserAgentString();
		// The tag is added only when it is missing, so the user agent does not grow each time the
		// view is recreated. For example, version 2.1 adds " JalleroClient/2.1", and a null
		// versionName adds the tag with nothing after the slash.
		int Index = user_agent.indexOf("JalleroClient");
		if (Index < 0) {
			try {
				PackageManager packageManager = getActivity().getPackageManager();
				PackageInfo info = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
				String version = info.versionName;
				if (version != null) {
					webSetting.setUserAgentString(user_agent + " " + "JalleroClient/" + version);
				} else {
					webSetting.setUserAgentString(user_agent + " " + "JalleroClient/");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		webSetting.setAllowFileAccess(true);//提升对文件数据的访问权限
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//让网页小列排版
		webSetting.setSupportZoom(true);//启用webview的缩放
		webSetting.setBuiltInZoomControls(true);//支持内置变焦控件
		webSetting.setDisplayZoomControls(false);//隐藏变焦控制按钮
		webSetting.setUseWideViewPort(true);//设置WebView属性,能够适应手机屏幕分辨率
		webSetting.setSupportMultipleWindows(false);//不支持多窗口打开网页
		webSetting.setAppCacheEnabled(true);//开启HTML5 APP CACHE
		webSetting.setDomStorageEnabled(true);//启用H5 DOM缓存
		webSetting.setJavaScriptEnabled(true);//启用js 支持
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);//默认缓存模式
		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高网页渲染的优先级
		// Network images stay blocked until onPageFinished clears this flag, so the page text
		// shows first.
		webSetting.setBlockNetworkImage(true);//停止加载网络上的图片,页面加载完成后再加载
		// On API levels below 19, automatic image loading also starts off and is switched on in
		// onPageFinished.
		if (Build.VERSION.SDK_INT >= 19) {
			webSetting.setLoadsImagesAutomatically(true);
		} else {
			webSetting.setLoadsImagesAutomatically(false);
		}
		webSetting.setGeolocationEnabled(true);
		webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
		webSetting.setAppCachePath(getActivity().getDir("appcache", 0).getPath());//设置app缓存路径
		webSetting.setDatabasePath(getActivity().getDir("databases", 0).getPath());//设置数据库缓存路径 
		webSetting.setGeolocationDatabasePath(getActivity().getDir("geolocation", 0).getPath());//设置地理位置数据库缓存路径
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

		webview.setWebViewClient(new MyWebViewClient());

		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				if (message != null) {

					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
				result.cancel();
				return true;
			}

			public void onProgressChanged(WebView view, int newProgress) {

				// At 100 the bar is hidden. Any lower value makes it visible again and sets its
				// progress, so the bar reappears for the next load.
				if (newProgress == 100) {

					myProgressBar.setVisibility(View.INVISIBLE);

				} else {
					if (View.INVISIBLE == myProgressBar.getVisibility()) {
						myProgressBar.setVisibility(View.VISIBLE);
					}
					myProgressBar.setProgress(newProgress);

				}
				super.onProgressChanged(view, newProgress);
			}

		});
		webview.loadUrl("http://m.brandmall.example/");

		// Built after the first loadUrl call, so getNext returns a live callback only once the
		// view exists.
		next = new com.jallero.shop.fragment.StoreFragment.HomeNext() {
			//在新页面打开目标地址
			public void GoTargetUrl(String targetUrl) {
				Intent intent = new Intent(getActivity(), WebViewResActivity.class);
				intent.putExtra("URL", targetUrl);
				startActivity(intent);
			}

			@Override
			public void showCategory() {
				// Runs the page's category script in place, then clears the shared flag so
				// onPageFinished does not run it a second time.
				webview.loadUrl("javascript:showDiv.category()");
				HomeActivity.instance.GoodsListState=false;
			}
		};
		
		return viwe;
	}
	@Override
	public void onDestroyView() {
		// Stops any pending load before destroy, so callbacks do not reach views that are being
		// torn down.
		webview.stopLoading();
		webview.destroy();
		super.onDestroyView();
	}

	/**
	 * Callback used by the host activity to open a URL in a new screen or to switch the store page
	 * to its category view.
	 */
	public interface HomeNext {
		void GoTargetUrl(String url);

		void showCategory();
	}

	class MyWebViewClient extends WebViewClient {
		

		/**
		 * Always returns true, so this WebView never navigates on a link tap; every link except
		 * the home index opens another activity. A userId below 1 means nobody is logged in, so
		 * those links go to LoginActivity with where="Home" and the target URL, to be opened after
		 * login.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Log.i("--- 商城 ----WebViewResActivity shouldOverrideUrlLoading url----:" + url);

			if (url.contains("e-brandmall")) {
				String targetUrl = url;
				// Removes the "e-" from the marked host before opening the link.
				targetUrl = targetUrl.replace("e-brandmall", "brandmall");
				if (storeHelper.getInteger("userId") < 1) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("where", "Home");
					intent.putExtra("TargetUrl", targetUrl);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), WebViewResActivity.class);
					intent.putExtra("URL", targetUrl);
					startActivity(intent);
				}

			} else if (url.equals("http://m.brandmall.example/wap/index.html")) {
				//首页不做跳转
			} else if (url.contains("html/member_index")) {
				if (storeHelper.getInteger("userId") < 1) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("where", "Home");
					intent.putExtra("TargetUrl", url);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), WebViewResActivity.class);
					intent.putExtra("URL", url);
					startActivity(intent);
				}
			} else {

				String urls = url;
				if (urls.contains("store")) {
					// Replaces every "store" with "m" and then every "shop" with "wap". For
					// example, a path "store/shop/item" becomes "m/wap/item"; a URL without
					// "store" is passed on unchanged.
					urls = urls.replace("store", "m").replace("shop", "wap");

				}
				Intent intent = new Intent(getActivity(), WebViewResActivity.class);
				intent.putExtra("URL", urls);
				startActivity(intent);

			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Stores the URL in the outer field, which the error text's click handler reloads.
			StoreFragment.this.failingUrl = failingUrl;
			erro_txt.setVisibility(View.VISIBLE);//显示提示文本框
			webview.setVisibility(View.GONE);//隐藏WebView

			isok = false;
		}

		@Override
		public void onLoadResource(WebView view, String url) {

			// Only logs resources whose URL contains "logo"; loading itself is left to the
			// superclass.
			if (url.contains("logo")) {
				Log.i("--- 商城 首页 ----StoreFeagment onLoadResource url----:" + url);
				

			}
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			
			// GoodsListState lives on HomeActivity.instance, so that activity must already exist
			// when a page finishes. The flag is cleared whether or not the script ran.
			if(HomeActivity.instance.GoodsListState){
				webview.loadUrl("javascript:showDiv.category()");
			}
			HomeActivity.instance.GoodsListState=false;
			
			// Lifts the image block set in onCreateView, and on older API levels also turns
			// automatic image loading back on.
			webSetting.setBlockNetworkImage(false);
			
			if (!webSetting.getLoadsImagesAutomatically()) {
				webSetting.setLoadsImagesAutomatically(true);
			}
			
			super.onPageFinished(view, url);
		}
	}

}
