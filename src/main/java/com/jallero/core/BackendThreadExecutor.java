/*
 * Queues each BackendReq on one static single-thread executor shared by every instance, so
 * requests from all instances run one at a time in submission order. Each instance keeps its own
 * serial-to-request map. The map is filled before the task is queued, so getReqBySerial finds a
 * request while it is still pending.
 */
package com.jallero.core;

import com.jallero.shop.service.HttpRequestIntentService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Runs BackendReqs one after another on a worker thread (cart operations keep their order),
 * POSTs each to the gateway and hands the reply to its callBack. The latest request of each
 * serial stays readable until clearAll.
 */
public class BackendThreadExecutor {

	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	private Map<String, BackendReq> reqs = new ConcurrentHashMap<String, BackendReq>();

	public static BackendThreadExecutor creator() {
		return new BackendThreadExecutor();
	}

	public void executeReq(final BackendReq req) {
		// A later request with the same serial replaces the earlier one in the map; a null serial
		// makes ConcurrentHashMap throw before anything is queued.
		reqs.put(req.getSerial(), req);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpRequestInstance http = new HttpRequestInstance();
					HttpResponse response = HttpRequestIntentService.execute(req);
					http.setHttpResponse(response);
					int code = http.getHttpResponseStatusCode();
					String body = null;
					if (response.getEntity() != null) {
						body = http.getHttpResponseString();
						http.releaseEntity();
					}
					if (body != null) {
						// A JSON "code" in the body overrides the HTTP status; a body that is not
						// JSON throws, so callBack is skipped and status becomes 2.
						code = new JSONObject(body).optInt("code", code);
					}
					req.callBack(code, body);
					// Only a status still at 0 is promoted, so a value that callBack set itself is
					// kept.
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

}
