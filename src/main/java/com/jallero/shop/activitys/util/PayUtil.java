/*
 * Starts payment for one order. For payment id 141, orderPayMethods hands the order id to
 * YeePayActivity. For any other id, it asks the gateway's onlinePay.onlinePay.doPay scope for a
 * signed order string and passes that string to the Alipay PayTask on a worker thread. The raw
 * result is posted to mHandler on the main thread, which shows a toast and, on success, broadcasts
 * a refresh to the order list.
 */
package com.jallero.shop.activitys.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.jallero.alipay.PayResult;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.shop.activitys.YeePayActivity;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.trade.Order;
import com.jallero.util.JsonUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单在线支付：网上银行（易宝，支付方式141）打开易宝支付页；其余（支付宝）先向服务器取签名后的
 * 订单串，再交给支付宝客户端，结果以Toast提示。订单是否已付款只以服务器为准。
 */
public class PayUtil {
	/**
	 * The what code of the message that carries the SDK result from the worker thread to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private Activity activity;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SDK_PAY_FLAG) {
				String resultStatus = new PayResult((String) msg.obj).getResultStatus();
				// 9000 counts as paid and sends the refresh broadcast. 8000 only reports that the
				// result is pending. Anything else, a null status included, is shown as failure.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
					activity.sendBroadcast(new Intent("com.jallero.shop.activitys.MyOrderActivity.RefreshOrderBroadcast"));
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	public PayUtil(Activity activity) {
		this.activity = activity;
	}

	public void orderPayMethods(Order order, int paymentId, String payCode) {
		if (paymentId == 141) {
			Intent intent = new Intent(activity, YeePayActivity.class);
			intent.putExtra("orderId", order.getOrderId());
			activity.startActivity(intent);
			return;
		}
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("onlinePay.onlinePay.doPay");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("pcustID", LoginPage.getUserid(activity) + "");
			params.put("billNo", order.getOrderId());
			params.put("payName", "alipay");
			// payCode is optional; when it is null the key is left out of the request rather than
			// sent empty.
			if (payCode != null) {
				params.put("payCode", payCode);
			}
			params.put("platform", "android");
			params.put("SESSIONID", new StoreHelper(activity).getString("sessionId"));
			request.putParams("param", JsonUtil.MapToJSON(params));
			HttpUtils httpUtils = new HttpUtils(activity);
			httpUtils.setHttpsRequestURL("https://store.brand.example/api/app/gateway.php");
			httpUtils.setHttpRequestParams1(request);
			httpUtils.httpsget(new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						// Any code other than 200 stops here and shows the server's message, or a
						// default text when the reply has none.
						if (response.getInt("code") != 200) {
							Toast.makeText(activity, response.optString("message", "支付请求失败"), Toast.LENGTH_SHORT).show();
							return;
						}
						final String orderInfo = response.getString("data");
						// PayTask.pay blocks until the payment client returns, so it runs off the
						// main thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								String result = new PayTask(activity).pay(orderInfo, true);
								mHandler.sendMessage(mHandler.obtainMessage(SDK_PAY_FLAG, result));
							}
						}).start();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Toast.makeText(activity, "支付请求失败", Toast.LENGTH_SHORT).show();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
