/*
 * Opens the payment page for one order inside an embedded WebView. onCreate binds the views,
 * configures the WebView and reads its user agent, then requestHttp posts the order id, the
 * logged-in user's id, name and token, the Wi-Fi IPv4 address and that user agent as one JSON
 * parameter under the "yeePay" scope. MyResponseHandler then either loads the returned gateUrl
 * into the WebView or replaces the WebView with the no-data or load-error layout. A single
 * listener class handles the back button, the more button and the entries of the popup menu that
 * the more button opens.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.MyAndroid;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 易宝手机支付订单页面
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class YeePayActivity extends Activity{
	
	private ImageButton yeepay_back_imgbtn,yeepay_more;
	private TextView yeepay_title;
	private PopupWindow pop_menu;
	private WebView webview;
	/**
	 * Placeholder layouts: yeepay_progressBar shows while the request runs, load_error after a
	 * failed request, and not_data_return when the reply has an empty gateUrl.
	 */
	private LinearLayout not_data_return,load_error,yeepay_progressBar;
	private HttpUtils httpUtils;
	
	/**
	 * Read in onCreate from the WebView settings and sent with the request, so it has to be set
	 * before requestHttp runs.
	 */
	private String userAgentString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yee_pay);
		// Has to run first, because it looks up webview and the other views that every later step
		// uses.
		initView();
		
		// Hides the on-screen zoom buttons while built-in zoom stays enabled below, so pinch zoom
		// still works.
		ZoomButtonsController zbc = new ZoomButtonsController(webview); //如果不需要控制缩放可以不写    
        zbc.getZoomControls().setVisibility(View.GONE); 
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true); //支持js	
		settings.setSupportZoom(true); //支持缩放    
        settings.setBuiltInZoomControls(true); //如果不设置，则WebView不支持缩放    
        // Wide viewport together with overview mode lays the page out at its own width, then zooms
        // out until it fits the screen.
        settings.setUseWideViewPort(true);     
        settings.setLoadWithOverviewMode(true);  
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setDefaultTextEncodingName("UTF-8"); // 设置文本编码  
		settings.setJavaScriptCanOpenWindowsAutomatically(true); 
		
		// 获取UA请求
		userAgentString = settings.getUserAgentString();
		Log.i("=====================UA:"+userAgentString);
		
		webview.setHorizontalScrollBarEnabled(false);// 水平不显示滚动条 
		webview.setVerticalScrollBarEnabled(false);// 垂直不显示滚动条 
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// This call replaces the style set on the line above, so inside overlay is the style in
		// effect.
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webview.setWebChromeClient(new WebChromeClient());
		// MyWebViewClient keeps every followed link in this WebView instead of passing it to
		// another app.
		webview.setWebViewClient(new MyWebViewClient());
		//注册一个android 和js 交互的接口
		webview.addJavascriptInterface(new MyAndroid(YeePayActivity.this), "android"); 
		//初始化加载数据
		requestHttp();
	}
	
	
	  @Override
	    public void onPause() {
	        super.onPause();
	        // The page-level analytics events come in pairs: onPageEnd here matches onPageStart in
	        // onResume under the same page name.
	        MobclickAgent.onPageEnd("YeePayActivity");
	        MobclickAgent.onPause(this);
	    }
	   
	    @Override
	    public void onResume() {
	        super.onResume();
	        MobclickAgent.onPageStart("YeePayActivity");
	        MobclickAgent.onResume(this);
	    }
	    
	    
	    /**
	     * 发送请求
	     */
	    public void requestHttp(){
	    	try {
	    		// Shown before the post; both response callbacks hide it again.
	    		yeepay_progressBar.setVisibility(View.VISIBLE);
	    		ServiceRequest request = new ServiceRequest();
	    		request.setScope("yeePay");
	    		//访问json格式的新接口
	    		request.setNewWay(true);
	    		Map<String, Object> valMap = new HashMap<String, Object>();
	    		// The order id comes from the intent extra "orderId", and null goes into the map
	    		// if that extra is absent.
	    		valMap.put("bill_no", getIntent().getStringExtra("orderId"));
	    		valMap.put("userId", LoginPage.getUserid(YeePayActivity.this) + "");
	    		valMap.put("userName", LoginPage.getUsername(YeePayActivity.this));
	    		valMap.put("token", LoginPage.getUserToken(YeePayActivity.this));
	    		// Can be null when there is no Wi-Fi address; see getlocalip.
	    		valMap.put("userIP",getlocalip());
	    		valMap.put("userAgent", userAgentString);
	    		// All values are packed into one JSON string sent as the single request parameter
	    		// "param".
	    		request.putParams("param", JsonUtil.MapToJSON(valMap));
	    		Log.i("易宝支付请求参数："+request.getParam());
	    		// A new HttpUtils is created on every call, and it replaces any earlier instance
	    		// held in the field.
	    		httpUtils = new HttpUtils(YeePayActivity.this);
	    		httpUtils.setNewWay(request.isNewWay());
	    		httpUtils.setHttpRequestURL(request.getScope());
	    		Log.i("=====url="+httpUtils.getHttpRequestURL());
	    		httpUtils.setHttpRequestParams(request);
	    		// The reply goes to MyResponseHandler, which updates the views.
	    		httpUtils.post(new MyResponseHandler());
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	    
	    /**
	     * 获取本机Ip地址
	     */
	    private String getlocalip(){
			// Reads only the Wi-Fi connection, so a device that is not on Wi-Fi reports no
			// address.
			WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);  
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
			int ipAddress = wifiInfo.getIpAddress();   
			Log.i("int ip "+ipAddress);
			if (ipAddress==0){
				return null;
			}
			// The int holds the first octet in its lowest byte, so bytes are read from low to
			// high: 0x0100A8C0 gives 192.168.0.1.
			return ((ipAddress & 0xff)+"."+(ipAddress>>8 & 0xff)+"."+(ipAddress>>16 & 0xff)+"."+(ipAddress>>24 & 0xff));  
	    }
	    
	    //初始化视图
		public void initView(){
			yeepay_back_imgbtn = (ImageButton) findViewById(R.id.yeepay_back_imgbtn);
			yeepay_title = (TextView) findViewById(R.id.yeepay_title);
			yeepay_more = (ImageButton) findViewById(R.id.yeepay_more);
			webview = (WebView) findViewById(R.id.webview);
			yeepay_progressBar = (LinearLayout) findViewById(R.id.yeepay_progressBar);
			//加载数据错误
			load_error = (LinearLayout) findViewById(R.id.load_error);
			//无数据
			not_data_return = (LinearLayout) findViewById(R.id.not_data_return);
			
			// Both buttons share MyOnClickListener, which tells them apart by view id.
			yeepay_back_imgbtn.setOnClickListener(new MyOnClickListener());
			yeepay_more.setOnClickListener(new MyOnClickListener());
		}
	
		//显示更多选项
		public void showPopMenu(){
			// A new popup is inflated on every tap of the more button and kept in pop_menu, so the
			// click listener can dismiss it later.
			View view = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
			// The popup is focusable, and with the background drawable set below, a touch outside
			// it dismisses it.
			pop_menu = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true); 
			pop_menu.setBackgroundDrawable(new PaintDrawable());
			pop_menu.setOutsideTouchable(true);
			
			TextView pop_title_home = (TextView) view.findViewById(R.id.pop_title_home);
			LinearLayout pop_other_layout = (LinearLayout) view.findViewById(R.id.pop_other_layout);
			LinearLayout pop_title_groupbuy = (LinearLayout) view.findViewById(R.id.pop_title_groupbuy);
			
			
			pop_title_home.setOnClickListener(new MyOnClickListener());
			
			pop_title_groupbuy.setOnClickListener(new MyOnClickListener());
			
			// Hides the pop_other_layout section of the shared menu layout on this page.
			pop_other_layout.setVisibility(View.GONE);
			
			pop_menu.showAsDropDown(yeepay_more);
		}
		
		/**
		 * 加载数据监听
		 *
		 */
		class MyResponseHandler extends JsonHttpResponseHandler{

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("易宝支付返回=response="+response);
				// The progress layout is hidden before parsing, so it goes away whatever the reply
				// contains.
				yeepay_progressBar.setVisibility(View.GONE);
				try {
					// A reply without "data" leaves the WebView and the placeholders as they are.
					if(response.has("data")){
						JSONObject data = response.getJSONObject("data");
						// getString throws when gateUrl is missing; the catch below then leaves
						// the views unchanged. An empty value shows the no-data layout instead.
						if (!TextUtils.isEmpty(data.getString("gateUrl"))) {
							Log.i("==============================="+data.getString("gateUrl"));
							webview.loadUrl(data.getString("gateUrl"));	
							webview.setVisibility(View.VISIBLE);
						}else{
							webview.setVisibility(View.GONE);
							not_data_return.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.i("易宝支付返回=errorResponse="+errorResponse);
				yeepay_progressBar.setVisibility(View.GONE);
				// Any failed request hides the WebView and shows load_error; nothing here sends
				// the request again.
				webview.setVisibility(View.GONE);
				load_error.setVisibility(View.VISIBLE);
			}
			
		}
		
		class MyWebViewClient extends WebViewClient{
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
			/**
			 * Loads every link into the same view, and returning true tells the WebView that this
			 * method has already handled the load.
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		}
		
		class MyOnClickListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				// The title buttons and the popup entries all use this listener class and are told
				// apart by view id.
				switch (v.getId()) {
					case R.id.yeepay_back_imgbtn:
						YeePayActivity.this.finish();
						break;
						
					case R.id.yeepay_more:
						showPopMenu();
						break;

					// The popup is dismissed and cleared before leaving, so it does not stay
					// attached to this activity.
					case R.id.pop_title_home:
						if(pop_menu!=null){
							pop_menu.dismiss();
							pop_menu = null;
						}
						Intent intent = new Intent(YeePayActivity.this, HomeActivity.class);
			            intent.putExtra("home", "home");
			            startActivity(intent);
						break;

					case R.id.pop_title_groupbuy:
						if(pop_menu!=null){
							pop_menu.dismiss();
							pop_menu = null;
						}
						// Opens the group-buying dialog over this page after the popup is
						// dismissed.
						GroupBuyingDialog dialog = new GroupBuyingDialog(YeePayActivity.this);
						dialog.ShowGroupBuyingDialog();
						break;
				}
			}
		}
		
		 @Override  
		    public void onBackPressed() {  
		        // Back first steps through the WebView's page history and closes the activity only
		        // when no earlier page is left.
		        if(webview.canGoBack()){
		        	webview.goBack();
		        }else{
			        super.onBackPressed();
		        }
		    }   
}
