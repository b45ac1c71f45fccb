/*
 * Turns link strings into Intents and starts them. ActivitytoActivity handles activity links whose
 * authority is a full class name. forward handles links whose authority is a short page name: it
 * maps that name through pageMap to a class in ACTIVITY_PACKAGE, copies query pairs into string
 * extras and passes the intent to start. start then launches an activity for the page scheme or a
 * service for the service scheme.
 */
package com.jallero.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jallero.conf.Log;

import java.net.URI;
import java.util.HashMap;

public class LinkedUri {
	// 在java中解析 页面URI
	private URI uri;

	public static final String SERVICE_SCHEME = "service";
	// responding to broadcast
	public static final String BROADCAST_SCHEME = "message";
	// responding to parses content
	public static final String CONTENT_SCHEME = "content";
	// responding to parses activity
	public static final String ACTIVITY_SCHEME = "activity";
	// responding to browser
	public static final String BROWSER_SCHEME = "http";

	public static final String ACTIVITY_PACKAGE = "com.jallero.shop.activitys.";
	
	//后台url对应名称与Android 包接身、名称转换
	public static HashMap<String, String> pageMap = new HashMap<String, String>();
	static {
		pageMap.put("home", "HomeActivity");// 首页 
		pageMap.put("product", "Product_detailsActivity");// 详情页
		pageMap.put("category", "ClassifiedProductsListActivity");// 分类页
		pageMap.put("list", "ClassifiedDetailsProductsListActivity");// 列表页
		pageMap.put("search", "SearchProductsActivity");// 搜索页
		pageMap.put("topic", "PeculiarActivity");// 专题页
		pageMap.put("channel", "ChannelProductsActivity");// 渠道页
		pageMap.put("webView", "InformationActivity");// 资讯页
	}

	/**
	 * URI.create throws IllegalArgumentException for a string that is not valid URI syntax.
	 */
	public LinkedUri(String uriString) {
		this.uri = URI.create(uriString);
	}

	public void ActivitytoActivity(Activity fromActivity) throws Exception {
		if (this.uri.getScheme().equals(ACTIVITY_SCHEME)) {
			String authority = this.uri.getAuthority();
			Intent intent = new Intent();
			intent.setClass(fromActivity, Class.forName(authority));

			String queryString = this.uri.getQuery();

			String[] queryStringArr = queryString == null ? new String[0]
					: queryString.split("&");
			String[] kvPair;
			for (String query : queryStringArr) {
				kvPair = query.split("=");

				intent.putExtra(kvPair[0], kvPair.length > 1 ? kvPair[1] : "");
			}

			fromActivity.startActivity(intent);
		} else {
			throw new Exception("bad scheme for activity forword");
		}
	}

	public static void forward(Context packageContext, String url,
			int close_finish) {
		// Links longer than 80 characters are split by hand rather than through URI, and their
		// values are cut differently, as described below.
		if (url.length() > 80) {
			String scheme = url.substring(0, url.indexOf("://"));
			int queryIndex = url.indexOf("?");
			String ath = url.substring(url.indexOf("://") + 3,
					queryIndex < 0 ? url.length() : queryIndex);
			// An unknown page name gives null here, so Class.forName is asked for a name ending in
			// null. The exception is caught and printed, and nothing starts.
			String activity = pageMap.get(ath);
			String authority = ACTIVITY_PACKAGE + activity;
			String queryString = queryIndex < 0 ? "" : url.substring(queryIndex + 1);

			/**
			 * 测试打印语句
			 */
			Log.i("---------------------scheme:" + scheme);
			Log.i("---------------------ath:" + ath);
			Log.i("---------------------activity:" + activity);
			Log.i("---------------------authority:" + authority);
			Log.i("---------------------queryString:" + queryString);

			Intent intent = new Intent();
			try {
				intent.setClass(packageContext, Class.forName(authority));
				String[] queryStringArr = queryString.length() == 0 ? new String[0]
						: queryString.split("&");
				String[] kvPair;
				// With no query the intent always starts. With a query it starts only if at least
				// one pair has a non-empty value.
				boolean start = queryStringArr.length == 0;
				for (String query : queryStringArr) {
					// A pair with an empty value shows the toast and adds no extra.
					if (query.endsWith("=")) {
						Toast.makeText(packageContext, "暂无最新资讯",
								Toast.LENGTH_SHORT).show();
					} else {
						kvPair = query.split("=");
						// The value is everything after the key's first occurrence plus its =, so
						// later pairs are included: for id=5&u=a=b, id gets 5&u=a=b and u gets
						// a=b.
						intent.putExtra(
								kvPair[0],
								queryString.substring(queryString
										.indexOf(kvPair[0])
										+ kvPair[0].length() + 1));
						start = true;
					}
				}
				if (start) {
					start(packageContext, intent, scheme, close_finish);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			URI uri = URI.create(url);
			String scheme = uri.getScheme();
			String ath = uri.getAuthority();
			String activity = pageMap.get(ath);
			String authority = ACTIVITY_PACKAGE + activity;
			String queryString = uri.getQuery();

			Log.i("============scheme:" + scheme);
			Log.i("============ath:" + ath);
			Log.i("============activity:" + activity);
			Log.i("============authority:" + authority);
			Log.i("============queryString:" + queryString);

			Intent intent = new Intent();
			try {
				intent.setClass(packageContext, Class.forName(authority));
				String[] queryStringArr = queryString == null ? new String[0]
						: queryString.split("&");
				String[] kvPair;
				boolean start = queryStringArr.length == 0;
				for (String query : queryStringArr) {
					if (query.endsWith("=")) {
						Toast.makeText(packageContext, "暂无最新资讯",
								Toast.LENGTH_SHORT).show();
					} else {
						kvPair = query.split("=");
						// Here the value stops at the next =, so u=a=b gives u=a, and a bare key
						// gets an empty string.
						intent.putExtra(kvPair[0], kvPair.length > 1 ? kvPair[1] : "");
						start = true;
					}
				}
				if (start) {
					start(packageContext, intent, scheme, close_finish);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/** Starts the page or service that the link names, once its extras are all in the intent. */
	private static void start(Context packageContext, Intent intent, String scheme,
			int close_finish) throws ClassNotFoundException {
		// FLAG_ACTIVITY_NEW_TASK lets the activity start from a Context that is not an Activity,
		// and close_finish 1 adds the store extra. Schemes other than page and service throw,
		// which forward catches and prints.
		if (scheme.equals("page")) {
			if (close_finish == 1) {
				intent.putExtra("store", "store");
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			packageContext.startActivity(intent);
		} else if (scheme.equals(SERVICE_SCHEME)) {

			packageContext.startService(intent);
		} else {
			throw new ClassNotFoundException("invalid "
					+ scheme + " scheme for uri");
		}
	}

}
