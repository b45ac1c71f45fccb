/*
 * Keeps the app's server session in step with a WebView cookie store. GetSessionId loads the
 * gateway page in a hidden WebView, pulls the PHPSESSID value out of its cookies and saves it in
 * StoreHelper under "sessionId". syncCookie writes a login identifier cookie built from the stored
 * userName and then reloads the gateway. LogOutHttpRequest sends the stored session id to the
 * logout scope and then flushes StoreHelper. The gateway URL is the shared key for every cookie
 * read and write here.
 */
package com.jallero.shop.activitys.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.util.JsonUtil;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionCookiesUtil {

	//从Cookie中取出PHPSESSID并保存为sessionId
	public static void GetSessionId(final Context context){
		 // The WebView is kept hidden and never added to a layout; it exists only so the page load
		 // fills the cookie store.
		 WebView	session = new WebView(context,null);  
		 session.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  
		 session.setVisibility(View.GONE);  
		 session.setWebViewClient(new WebViewClient(){  
		       
		        // Follows redirects inside the same hidden view, so cookies set along the way land
		        // in the same store.
		        @Override  
               public boolean shouldOverrideUrlLoading(WebView view, String url){    
                  view.loadUrl(url);    
                  return true;    
               }    
		        @Override
		        public void onPageFinished(WebView view, String url){
		          super.onPageFinished(view, url);
		          // Runs after the page finishes, by which point any new session cookie has been
		          // stored.
		          saveSessionId(context);
		        }
		    });  
		 session.loadUrl("http://m.shop.example/api/app/gateway.php");
		 // A cookie kept from an earlier load is read at once; a new one once the page has loaded.
		 saveSessionId(context);
	}

	/**
	 * Parses the cookie form "name=value; name=value". For example, "a=1; PHPSESSID=abc" splits
	 * into "a=1" and " PHPSESSID=abc"; the second name has its space stripped, and "abc" is saved.
	 * Nothing is saved when the cookie string is empty or has no PHPSESSID entry.
	 */
	private static void saveSessionId(Context context){
	        /**  CookieManager认为所有的cookie是以String为组合的东东：  
            *{"name1=value1;"}，所有要想直接取出name=id的value，通过String.split(";")  
            *的方法缩小范围，保证取出来的String的value的正确取出。  
            */  
	       CookieManager cookieManager = CookieManager.getInstance();
	         
          String cook = cookieManager.getCookie("http://m.shop.example/api/app/gateway.php");
	         if(!TextUtils.isEmpty(cook)){  
	             String sessionID  = "";  
	             if(cook.contains(";")){ 
	                 String[] sessionIDs = cook.split(";");  
	                 for (int i = 0; i < sessionIDs.length; i++) {  
	                   if (sessionIDs[i].contains("=")) {  
	                       String[] temp = sessionIDs[i].split("=");
	                       if (temp[0].replace(" ", "").equals("PHPSESSID")) {
	                           sessionID = temp[1];
	                           StoreHelper storeHelper = new StoreHelper(context);
	           				     storeHelper.setString("sessionId",sessionID);
	                           // Stops at the first PHPSESSID match.
	                           return;
                          }  
                      }  
	                 }  
	             }else{  
	                // A single cookie with no semicolon is checked the same way.
	                if(cook.contains("=")){  
	                   String[] temp = cook.split("=");  
	                   sessionID = temp[0];  
	                   if (temp[0].replace(" ", "").equals("PHPSESSID")) {
	                       sessionID = temp[1];
	                       StoreHelper storeHelper = new StoreHelper(context);
	       				   storeHelper.setString("sessionId",sessionID);
	                   }  
	                }  
	           }  
		}
	}
	
	/**
	 * 同步登陆时的cookic
	 * 
	 * @param context
	 */
	public static void syncCookie(Context context) {
		try {
			// createInstance must run before the CookieSyncManager.getInstance call used for the
			// sync below.
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.getCookie("http://m.shop.example/api/app/gateway.php");
			StoreHelper  storeHelper  = new StoreHelper(context);
			// With a stored userName of "bob", the value is WANSONSHOP_IDENTIFIER=bob followed by
			// domain and path attributes. Path "/" makes it cover every page on the host.
			String cookieValue = String.format("WANSONSHOP_IDENTIFIER=%s", storeHelper.getString("userName")) + String.format(";domain=%s", "m.shop.example")
					+ String.format(";path=%s", "/");
			cookieManager.setCookie("http://m.shop.example/api/app/gateway.php", cookieValue);
			// Pushes the cookie to storage before the hidden page is requested, so that request
			// carries it.
			CookieSyncManager.getInstance().sync();
			/**
			 * 当COOKIC设置成功后  在请求一次接口 然后再获取Cookic
			 */
		       WebView	session = new WebView(context,null);  
				 session.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  
				 session.setVisibility(View.GONE);  
				 session.setWebViewClient(new WebViewClient(){  
				       
				        @Override  
		               public boolean shouldOverrideUrlLoading(WebView view, String url){    
		                  view.loadUrl(url);    
		                  return true;    
		               }    
				    });  
				 // loadUrl returns before the page has loaded, so the cookie read just after it
				 // reflects only what was already stored.
				 session.loadUrl("http://m.shop.example/api/app/gateway.php");
			
			String newCookie = cookieManager.getCookie("http://m.shop.example/api/app/gateway.php");
			// Logs only whether a cookie exists, not its value.
			Log.i("==========================网商城里设置了COOKIC的得到的cookie ： " + !TextUtils.isEmpty(newCookie));
		} catch (Exception e) {
			
			// Any failure, including WebView creation, is only printed; the method never throws.
			e.printStackTrace();
		}
	}
	/**
	 * 清除服务器端的Session，然后清空本地存储
	 */
	
	public static void LogOutHttpRequest(Context context){
		try {
			ServiceRequest request=new ServiceRequest();
			request.setScope("unionLogin.unionLogin.logout");
			StoreHelper  storeHelper  = new StoreHelper(context);
			Map<String, Object> maps = new HashMap<String, Object>();
		    // Read before the flush below, so the request carries the session id that is about to
		    // be cleared locally.
		    maps.put("SESSIONID", storeHelper.getString("sessionId"));
			request.putParams("param", JsonUtil.MapToJSON(maps));
			HttpUtils httpUtils = new HttpUtils(context);
			httpUtils.setHttpsRequestURL("https://store.shop.example/api/app/gateway.php");
			httpUtils.setHttpRequestParams1(request);
			httpUtils.httpsget(new LogOutHttpResponse());
			// Runs straight after the request is handed to HttpUtils, without waiting for the
			// response. A JSONException while building the params skips it.
			new StoreHelper(context).flush();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The callbacks only log; neither success nor failure changes stored state.
	 */
	public static class LogOutHttpResponse extends JsonHttpResponseHandler{

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			
			com.jallero.conf.Log.i("=========退出程序  或重启程序=============response : " + response);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			com.jallero.conf.Log.i("=========退出程序  或重启程序=============errorResponse : " + errorResponse);
		}
		
	}
}
