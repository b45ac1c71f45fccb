/*
 * Posts the stored user to the checkLogin scope off the UI thread. Back on the UI thread, it uses
 * the reply to decide whether to drop the saved login.
 */
package com.jallero.extern;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.shop.activitys.LoginActivity;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.User;

import org.json.JSONObject;

/**
 * 后台校验本地保存的登录信息（同 pages.CheckLogin 的 scope）。服务器答非 200 时清除登录信息并
 * 打开登录页；网络失败时保持现状。
 */
public class CheckLoginAsync extends AsyncTask<User, Integer, String> {

	private Activity activity;

	public CheckLoginAsync(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(User... users) {
		ServiceRequest request = new ServiceRequest();
		request.setScope("user.user.checkLogin");
		request.setCachable(false);
		// Only users[0] is sent, so execute needs at least one User.
		request.putParams("param", users[0].toString());
		try {
			return HttpRequestIntentService.post(request);
		} catch (Throwable e) {
			Log.i("登录校验失败: " + e);
			// A null result tells onPostExecute that the network step failed.
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// Only a reply that parses and carries a code other than 200 reaches the clearing
			// below; null, non-JSON text and a missing code all end in the catch.
			if (new JSONObject(result).getInt("code") == 200) {
				return;
			}
		} catch (Exception e) {
			return;
		}
		new StoreHelper(activity).clearUserInfo();
		Toast.makeText(activity, "登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
		activity.startActivity(new Intent(activity, LoginActivity.class));
	}
}
