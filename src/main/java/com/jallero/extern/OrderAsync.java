/*
 * Shows a progress dialog, then posts the order on a background thread with its user's session id
 * as "req". Back on the UI thread, it closes the dialog and either opens the new order's details
 * or shows an error toast.
 */
package com.jallero.extern;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.shop.activitys.CheckOrderActivity;
import com.jallero.shop.activitys.OrderDetailsActivity;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.Order;
import com.jallero.trade.ShoppingCart;

import org.json.JSONObject;

/**
 * 提交订单。成功后（购物车结算时清空购物车）打开订单详情页并关闭结算页，失败时提示服务器消息。
 */
public class OrderAsync extends AsyncTask<Order, Integer, String> {

	private Activity activity;
	private MyProgressDialog progressDialog;

	public OrderAsync(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new MyProgressDialog(activity, "正在提交订单...");
		progressDialog.show();
	}

	@Override
	protected String doInBackground(Order... orders) {
		ServiceRequest request = new ServiceRequest();
		request.setScope("order.order.submit");
		request.setCachable(false);
		// Uses orders[0] only, and its getOrderUser() must not be null.
		request.putParams("req", orders[0].getOrderUser().getSessionId());
		request.putParams("param", orders[0].toString());
		try {
			return HttpRequestIntentService.post(request);
		} catch (Throwable e) {
			Log.i("提交订单失败: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		progressDialog.dismiss();
		// This default text is shown when the request failed, the reply is not JSON, or the server
		// gives no message.
		String message = "订单提交失败，请稍后重试";
		try {
			JSONObject jo = new JSONObject(result);
			if (jo.getInt("code") == 200) {
				// Only a checkout from CheckOrderActivity empties the local cart and resets the
				// stored "qty" count; orders placed elsewhere leave the cart alone.
				if (activity instanceof CheckOrderActivity) {
					ShoppingCart.getShoppingCartInstance(activity).clear();
					new StoreHelper(activity).setInteger("qty", 0);
				}
				Toast.makeText(activity, "订单提交成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(activity, OrderDetailsActivity.class);
				intent.putExtra("orderId", jo.getJSONObject("data").getString("orderId"));
				activity.startActivity(intent);
				// finish() closes the submitting page, so pressing back does not return to the
				// submitted form.
				activity.finish();
				return;
			}
			message = jo.optString("message", message);
		} catch (Exception e) {
		}
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}
}
