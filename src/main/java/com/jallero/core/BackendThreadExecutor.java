package com.jallero.core;

import com.jallero.shop.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Runs BackendReqs one after another on a worker thread (cart operations keep their order),
 * POSTs each to the gateway and hands the reply to its callBack. The latest request of each
 * serial stays readable until clearAll.
 */
@SuppressWarnings("deprecation")
public class BackendThreadExecutor {

	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	private static HttpClient httpClient;

	private Map<String, BackendReq> reqs = new ConcurrentHashMap<String, BackendReq>();

	public static BackendThreadExecutor creator() {
		return new BackendThreadExecutor();
	}

	public void executeReq(final BackendReq req) {
		reqs.put(req.getSerial(), req);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpRequestInstance http = new HttpRequestInstance();
					Map<String, String> params = new HashMap<String, String>(req.getParam());
					params.put("scope", req.getScope());
					http.setHttpRequestURL(HttpUtils.GATEWAY);
					http.setHttpRequestMethod("POST");
					http.setHttpRequestParams(params);
					http.setUploadFiles(req.getUpFiles());
					HttpResponse response = getHttpClient().execute(http.getHttpRequestInstance());
					http.setHttpResponse(response);
					int code = http.getHttpResponseStatusCode();
					String body = null;
					if (response.getEntity() != null) {
						body = http.getHttpResponseString();
						http.releaseEntity();
					}
					if (body != null) {
						code = new JSONObject(body).optInt("code", code);
					}
					req.callBack(code, body);
					if (req.status == 0) {
						req.status = 1;
					}
				} catch (Throwable e) {
					e.printStackTrace();
					req.status = 2;
				}
			}
		});
	}

	public BackendReq getReqBySerial(String serial) {
		return reqs.get(serial);
	}

	public Object getReqResult(BackendReq req) {
		return req == null ? null : req.getReqResult();
	}

	public void clearAll() {
		reqs.clear();
	}

	/**
	 * Schemes registered by hand: the default registry does not fit the org.apache.http classes
	 * Android ships.
	 */
	private static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			HttpParams params = new BasicHttpParams();
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		}
		return httpClient;
	}
}
