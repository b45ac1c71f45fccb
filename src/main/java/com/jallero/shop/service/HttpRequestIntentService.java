/*
 * Handles each intent on the IntentService worker thread, one at a time. onHandleIntent rebuilds
 * the page object and attaches the stored session as a cookie. It then gets the reply body through
 * request, which falls back to the cache. If the page implements Page.BindResource, it binds the
 * body, and the page is sent back. post and execute are static and share one lazily built client.
 */
package com.jallero.shop.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.jallero.conf.Log;
import com.jallero.core.HttpRequestInstance;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.core.ToolsHelper;
import com.jallero.pages.Page;
import com.jallero.util.CacheJson;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Sends the ServiceRequest of the "requestPage" extra to the gateway, binds the reply into a new
 * instance of the page's own class and hands it back through the "messenger" extra: what = 2,
 * data "responsePage".
 */
public class HttpRequestIntentService extends IntentService {

	public static final String GATEWAY = "http://m.shop.example/api/app/gateway.php";
	/**
	 * Built once by getClient and shared by every call; its cookie store keeps what earlier
	 * requests added.
	 */
	private static HttpClient client;

	public HttpRequestIntentService() {
		super("HttpRequestIntentService");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent(Intent intent) {
		Page request = intent.getParcelableExtra("requestPage");
		Messenger messenger = intent.getParcelableExtra("messenger");
		Page page;
		try {
			// The parcel rebuilds a plain Page; the subclass is rebuilt from its class name.
			page = (Page) Class.forName(request.getCurrentClassName()).newInstance();
		} catch (Exception e) {
			// An unknown or non-instantiable class falls back to a plain Page, so a reply is still
			// sent.
			page = new Page();
		}
		// Copies the identifying fields from the request so the caller can match the reply to what
		// it sent.
		page.setPageID(request.getPageID());
		page.setPageIdentifer(request.getPageIdentifer());
		page.setCurrentClassName(request.getCurrentClassName());
		page.setContext(getApplicationContext());
		// The request carries the PHP session that SessionCookiesUtil keeps, as the web view does.
		String session = new StoreHelper(this).getString("sessionId");
		// With no stored session no cookie is added, though a cookie from an earlier request may
		// still be in the shared store.
		if (session != null) {
			BasicClientCookie cookie = new BasicClientCookie("PHPSESSID", session);
			cookie.setDomain("m.shop.example");
			((DefaultHttpClient) getClient()).getCookieStore().addCookie(cookie);
		}
		// json is null when the call failed and no cached body exists; the page is still bound
		// with it and sent.
		String json = request(request.getRequestInstance());
		if (page instanceof Page.BindResource) {
			try {
				((Page.BindResource<String>) page).bindPageResource(json);
			} catch (Exception e) {
				Log.i(request.getCurrentClassName() + " bind failed: " + e);
			}
		}
		Message msg = Message.obtain();
		// what is 2 for this reply, and the receiver reads the page from the responsePage key.
		msg.what = 2;
		Bundle data = new Bundle();
		data.putParcelable("responsePage", page);
		msg.setData(data);
		try {
			messenger.send(msg);
		} catch (RemoteException e) {
			Log.i("reply not delivered: " + e);
		}
	}

	/**
	 * A cachable request stores each reply body; when the server gives none (no network, 304),
	 * the last stored body is used.
	 */
	private String request(ServiceRequest sr) {
		String json = null;
		try {
			json = post(sr);
		} catch (Throwable e) {
			Log.i(sr.getScope() + " failed: " + e);
		}
		// Only a cachable request with a scope uses the cache. A body is stored under its MD5
		// checksum, and that checksum is kept with the request. When there is no body, the stored
		// checksum finds the last one.
		if (sr.isCachable() && sr.getScope() != null) {
			try {
				if (json != null) {
					String checkSum = ToolsHelper.md5(json);
					CacheJson.writeCache(sr.getTransReq(), checkSum, json);
					sr.writeCache(this, checkSum);
				} else {
					String checkSum = sr.getCheckSum(this);
					if (checkSum != null) {
						json = CacheJson.getCacheContext(sr.getTransReq(), checkSum);
					}
				}
			} catch (Exception e) {
				Log.i(sr.getScope() + " cache: " + e);
			}
		}
		return json;
	}

	/**
	 * POSTs scope, the request's params and sign to the gateway (multipart when it has files).
	 * Returns the body of a 200 reply, null for any other status or content type.
	 */
	public static String post(ServiceRequest sr) throws Throwable {
		HttpResponse response = execute(sr);
		HttpRequestInstance hri = new HttpRequestInstance();
		hri.setHttpResponse(response);
		try {
			// Any status other than 200 yields null, which request treats like a failed call.
			return hri.getHttpResponseStatusCode() == 200 ? hri.getHttpResponseString() : null;
		} finally {
			// Gives the pooled connection back whatever was read.
			if (response.getEntity() != null) {
				hri.releaseEntity();
			}
		}
	}

	/**
	 * Sends the request as post() does and hands back the raw reply, whose entity the caller
	 * must release.
	 */
	public static HttpResponse execute(ServiceRequest sr) throws Exception {
		Map<String, String> params = new HashMap<String, String>(sr.getParam());
		// Copies the params so that adding scope leaves the request's own map unchanged.
		params.put("scope", sr.getScope());
		HttpRequestInstance hri = new HttpRequestInstance();
		hri.setHttpRequestURL(GATEWAY);
		hri.setHttpRequestMethod("POST");
		hri.setHttpRequestParams(params);
		hri.setUploadFiles(sr.getUpFiles());
		return getClient().execute(hri.getHttpRequestInstance());
	}

	private static synchronized HttpClient getClient() {
		if (client == null) {
			SchemeRegistry registry = new SchemeRegistry();
			// Only http on port 80 is registered, so this client serves the plain-http gateway.
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			HttpParams params = new BasicHttpParams();
			// Allows 15 s to connect and 30 s between reads before the call throws.
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 30000);
			client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		}
		return client;
	}
}
