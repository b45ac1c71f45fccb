/*
 * Signs the user in. login checks the two fields, builds a User with device details, and hands a
 * LoginPage request plus a Messenger to HttpRequestIntentService. The reply comes back through
 * LoginHandler on the main thread. On code 200 it applies the session from the response and runs
 * the backend and cookie syncs. goBack then picks where to continue from the intent extras and
 * finishes. The progress dialog opens after the service starts and closes as the first step of
 * handling the reply.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.activitys.util.SessionCookiesUtil;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.fragment.StoreFragment;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.User;
import com.jallero.trade.UserBackendSync;
import com.jallero.util.DeviceInfo;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

/**
 * 登录。After a login it goes back to where it was asked from: extras where ("Web"/"Home") with
 * TargetUrl, unLogin 7 (the "my" tab); otherwise the screen below it.
 */
public class LoginActivity extends Activity {
	/**
	 * Set in onCreate to the most recently created LoginActivity.
	 */
	public static LoginActivity instance;
	private EditText login_name;
	private EditText login_passwd;
	private MyProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		instance = this;
		ShopApplication.getApplicationInstance().addActivity(this);
		((TextView) findViewById(R.id.act_title)).setText("登录");
		findViewById(R.id.act_more).setVisibility(View.GONE);
		login_name = (EditText) findViewById(R.id.login_name);
		login_passwd = (EditText) findViewById(R.id.login_passwd);
		LoginOnClickListener listener = new LoginOnClickListener();
		findViewById(R.id.act_back).setOnClickListener(listener);
		findViewById(R.id.login_btn).setOnClickListener(listener);
		findViewById(R.id.login_register).setOnClickListener(listener);
		findViewById(R.id.login_find_passwd).setOnClickListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}

	class LoginOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A fresh intent for each click; only the register and find-password branches use it.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.act_back:
				finish();
				break;
			case R.id.login_btn:
				login();
				break;
			case R.id.login_register:
				// RegistrationActivity reads where, TargetUrl and unLogin too.
				intent.putExtras(getIntent());
				intent.setClass(LoginActivity.this, RegistrationActivity.class);
				startActivity(intent);
				break;
			case R.id.login_find_passwd:
				intent.setClass(LoginActivity.this, FindPasswordActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	private void login() {
		String name = login_name.getText().toString().trim();
		// The name is trimmed but the password is not, so spaces in a password are sent as typed.
		String passwd = login_passwd.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(passwd)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		DeviceInfo deviceInfo = new DeviceInfo(this);
		User user = new User();
		user.setUserName(name);
		user.setPassword(passwd);
		user.setMode("login");
		// Device details travel with the credentials inside the same User.
		user.setImei(deviceInfo.getIMEI());
		user.setPhoneModel(DeviceInfo.getMODEL());
		user.setNetType(deviceInfo.getAPN());
		// Flag stays false, matching the raw password text set above.
		user.setIsMd5(false);
		try {
			Intent intent = new Intent(this, HttpRequestIntentService.class);
			intent.putExtra("requestPage", new LoginPage(this, user));
			// The Messenger wraps a Handler created on this thread, so the reply is handled on the
			// main thread and can touch views.
			intent.putExtra("messenger", new Messenger(new LoginHandler()));
			startService(intent);
			// The dialog appears only after the service has started; if building the LoginPage
			// throws, neither happens.
			progressDialog = new MyProgressDialog(this, "正在登录...");
			progressDialog.show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 接收登录结果
	class LoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first, so it closes whatever the result.
			progressDialog.dismiss();
			LoginPage loginPage = (LoginPage) msg.getData().getParcelable("responsePage");
			// Only 200 counts as success; any other code shows the server message, or 登录失败 when
			// the message is null.
			if (loginPage.getCode() == 200) {
				Context ctx = getApplicationContext();
				// The session fields are applied with the application context before the syncs and
				// goBack run.
				loginPage.setUserId(ctx);
				loginPage.setUsername(ctx);
				loginPage.setToken(ctx);
				loginPage.setExpire(ctx);
				loginPage.setNickname(ctx);
				new UserBackendSync(LoginActivity.this).synBackend();
				SessionCookiesUtil.syncCookie(LoginActivity.this);
				goBack();
			} else {
				Toast.makeText(LoginActivity.this,
						loginPage.getMessage() == null ? "登录失败" : loginPage.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void goBack() {
		String where = getIntent().getStringExtra("where");
		String targetUrl = getIntent().getStringExtra("TargetUrl");
		// Both conditions must hold. For example, where "Web" with an empty TargetUrl skips this
		// branch and fails the Home test, so it reaches the unLogin check.
		if ("Web".equals(where) && !TextUtils.isEmpty(targetUrl)) {
			WebViewResActivity.instance.getNext().GoTargetUrl(targetUrl);
		} else if ("Home".equals(where)) {
			// Back to the brand mall tab, which asked for the login; it opens the target.
			new StoreHelper(this).setInteger("tab", 2);
			if (!TextUtils.isEmpty(targetUrl)) {
				StoreFragment.instance.getNext().GoTargetUrl(targetUrl);
			}
		} else if (getIntent().getIntExtra("unLogin", 0) == 7) {
			startActivity(new Intent(this, HomeActivity.class).putExtra("my", "my"));
		}
		// Every branch finishes, so the login screen does not remain after a successful login.
		finish();
	}
}
