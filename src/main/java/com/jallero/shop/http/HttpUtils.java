/*
 * Collects a URL and string params, then sends them with one static loopj client shared by all
 * instances. Callers set the URL with setHttpRequestURL (main gateway plus a scope param) or
 * setHttpsRequestURL (an absolute URL) and add params from a ServiceRequest. They may then switch
 * on signing or attach files before calling get, post or httpsget. buildParams runs at send time.
 */
package com.jallero.shop.http;

import android.content.Context;

import com.jallero.core.ServiceRequest;
import com.jallero.core.ToolsHelper;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sends a ServiceRequest to the app gateway through loopj: the scope and the request's own
 * params, plus "sign" for the new way. Files go as multipart parts named "file_" + key.
 */
public class HttpUtils {

	public static final String GATEWAY = "http://m.shop.example/api/app/gateway.php";

	private static AsyncHttpClient client = new AsyncHttpClient();

	private Context context;
	private boolean newWay = false;
	private String httpRequestURL;
	private Map<String, String> httpRequestParams = new HashMap<String, String>();
	private Map<String, File> uploadFiles;

	public HttpUtils(Context context) {
		this.context = context;
	}

	public void setNewWay(boolean newWay) {
		this.newWay = newWay;
	}

	/**
	 * The scope names the service on the main gateway.
	 */
	public void setHttpRequestURL(String scope) {
		httpRequestURL = GATEWAY;
		httpRequestParams.put("scope", scope);
	}

	public void setHttpsRequestURL(String url) {
		httpRequestURL = url;
	}

	public String getHttpRequestURL() {
		return httpRequestURL;
	}

	public void setHttpRequestParams(ServiceRequest request) {
		// Adds to any earlier params; a key that is already present is overwritten.
		httpRequestParams.putAll(request.getParam());
	}

	/**
	 * For an absolute URL: the scope travels with the params.
	 */
	public void setHttpRequestParams1(ServiceRequest request) {
		setHttpRequestParams(request);
		httpRequestParams.put("scope", request.getScope());
	}

	public Map<String, String> getHttpRequestParams() {
		return httpRequestParams;
	}

	public void setUploadFiles(Map<String, File> uploadFiles) {
		this.uploadFiles = uploadFiles;
	}

	public void get(ResponseHandlerInterface handler) {
		client.get(context, httpRequestURL, buildParams(), handler);
	}

	public void post(ResponseHandlerInterface handler) {
		client.post(context, httpRequestURL, buildParams(), handler);
	}

	/**
	 * Same as get; the scheme comes from the URL that was set.
	 */
	public void httpsget(ResponseHandlerInterface handler) {
		get(handler);
	}

	private RequestParams buildParams() {
		RequestParams params = new RequestParams();
		StringBuilder sign = new StringBuilder();
		// The TreeMap sorts entries by key so that the signed string is stable: params {b=2, a=1}
		// give "a1b2" before the fixed key is appended.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(httpRequestParams).entrySet()) {
			params.put(e.getKey(), e.getValue());
			// A sign already among the params is left out of the string, so a new signature never
			// covers an old one.
			if (!e.getKey().equals("sign")) {
				sign.append(e.getKey()).append(e.getValue());
			}
		}
		if (newWay) {
			params.put("sign", ToolsHelper.md5(sign.append("YOUR_SIGNATURE_KEY").toString()));
		}
		if (uploadFiles != null) {
			for (Map.Entry<String, File> e : uploadFiles.entrySet()) {
				try {
					// A file that cannot be opened is logged and left out, and the request is
					// still sent.
					params.put("file_" + e.getKey(), e.getValue());
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				}
			}
		}
		return params;
	}
}
