/*
 * Runs the account registration screen: it checks the form fields locally, asks the gateway for an
 * SMS code, and submits the registration with the device MAC and stored session id. Clicks from
 * the toolbar, the form and the popup menu all go through one listener class, and each request
 * gets its own response handler. The countdown on the code button is kept by a Handler looping on
 * message 0x101 and by the shared lastTime field, which the SMS failure path also resets. After a
 * successful registration the user id and name are stored, the caller chosen by the "where" extra
 * is sent to TargetUrl, and the screen closes.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.activitys.util.SessionCookiesUtil;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.fragment.StoreFragment;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.trade.User;
import com.jallero.util.GetAddress;
import com.jallero.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends Activity {
	
	private ImageButton registration_back_imgbtn, registration_more;

	private EditText regis_edit_name, regis_edit_passwd, regis_edit_passwd_again, regis_edit_phone,
	                                                 regis_edit_security, regis_edit_email;

	private Button getCode, regis_login_btn, regis_btn;

	private LinearLayout regis_login_alipay, regis_login_qq, regis_login_weixin, pwd_safety_revel;// 支付宝，QQ、微信账户登录，密码强度显示

	private TextView regis_login_other, pwd_safety_txt;// 密码强度

	private ImageView pwd_safety_img1, pwd_safety_img2, pwd_safety_img3;

	private WebView webview;

	private StoreHelper storeHelper;

	private HttpUtils httpUtils;

	private MyProgressDialog myProgressDialog;

	private PopupWindow pop_menu;

	/**
	 * Seconds left on the SMS-code countdown; it is reset to 120 whenever the countdown ends or
	 * the code request fails with an error body.
	 */
	private int lastTime = 120;

	/**
	 * Both default to the literal text "null" rather than a null reference, so the
	 * where.equals(...) checks in the register handler never dereference null when the extras are
	 * absent.
	 */
	private String TargetUrl = "null", where = "null";

	/**
	 * Each 0x101 message shows the current lastTime, lowers it by one and posts itself again after
	 * 1000 ms while time remains. Starting at 120, the first tick runs at once and shows 120s; the
	 * tick that shows 1s drops lastTime to 0 and takes the reset branch, so the button comes back
	 * after about 119 seconds.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0x101:
				updateTime();
				if (lastTime > 0) {
					getCode.setClickable(false);
					myHandler.sendEmptyMessageDelayed(0x101, 1000);
				} else {
					getCode.setText("获取验证码");
					getCode.setTextSize(14f);
					lastTime = 120;
					getCode.setClickable(true);
					// Drops any 0x101 tick still queued so a stray message cannot restart the
					// countdown from the fresh 120.
					myHandler.removeMessages(0x101);
				}
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		ShopApplication.getApplicationInstance().addActivity(this);
		// An intent extra replaces its default only when it is present and non-empty, so an empty
		// extra leaves the "null" default in place.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("where"))) {
			where = getIntent().getStringExtra("where");
		}
		if (!TextUtils.isEmpty(getIntent().getStringExtra("TargetUrl"))) {
			TargetUrl = getIntent().getStringExtra("TargetUrl");
		}
		storeHelper = new StoreHelper(this);
		initView();
		// The strength meter is attached after initView because it writes to the pwd_safety views
		// looked up there.
		regis_edit_passwd.addTextChangedListener(new MyTextWatcher());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the page start and resume to the analytics agent; onPause ends both so every
		// visible period is counted once.
		MobclickAgent.onPageStart("RegistrationActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegistrationActivity");
		MobclickAgent.onPause(this);
	}

	public void initView() {

		registration_back_imgbtn = (ImageButton) this.findViewById(R.id.registration_back_imgbtn);
		registration_more = (ImageButton) this.findViewById(R.id.registration_more);
		regis_edit_name = (EditText) this.findViewById(R.id.regis_edit_name);// 用户名
		regis_edit_passwd = (EditText) this.findViewById(R.id.regis_edit_passwd);// 密码
		regis_edit_passwd_again = (EditText) this.findViewById(R.id.regis_edit_passwd_again);// 确认密码
		regis_edit_phone = (EditText) this.findViewById(R.id.regis_edit_phone);// 电话
		regis_edit_security = (EditText) this.findViewById(R.id.regis_edit_security);// 验证码
		regis_edit_email = (EditText) this.findViewById(R.id.regis_edit_email);// 邮箱
		getCode = (Button) this.findViewById(R.id.getCode);// 获取验证码
		regis_login_btn = (Button) this.findViewById(R.id.regis_login_btn);// 登录
		regis_btn = (Button) this.findViewById(R.id.regis_btn);// 注册
		regis_login_alipay = (LinearLayout) this.findViewById(R.id.regis_login_alipay);// 支付宝
		regis_login_qq = (LinearLayout) this.findViewById(R.id.regis_login_qq);// QQ
		regis_login_weixin = (LinearLayout) this.findViewById(R.id.regis_login_weixin);// 微信
		regis_login_other = (TextView) this.findViewById(R.id.regis_login_other);// 其他登录方式
		pwd_safety_revel = (LinearLayout) this.findViewById(R.id.pwd_safety_revel);// 显示密码强度
		pwd_safety_txt = (TextView) this.findViewById(R.id.pwd_safety_txt);// 密码强度
		pwd_safety_img1 = (ImageView) this.findViewById(R.id.pwd_safety_img1);// 密码强度显示
		pwd_safety_img2 = (ImageView) this.findViewById(R.id.pwd_safety_img2);// 密码强度显示
		pwd_safety_img3 = (ImageView) this.findViewById(R.id.pwd_safety_img3);// 密码强度显示
		webview = (WebView) this.findViewById(R.id.webview);

		// A WebViewClient that defers to the default keeps links opening inside this WebView
		// instead of going to an outside browser.
		webview.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

		});

		// Each view gets its own listener instance; all of them share the same switch on view id
		// in MyOnClickListener.
		registration_back_imgbtn.setOnClickListener(new MyOnClickListener());
		registration_more.setOnClickListener(new MyOnClickListener());
		getCode.setOnClickListener(new MyOnClickListener());
		regis_btn.setOnClickListener(new MyOnClickListener());
		regis_login_btn.setOnClickListener(new MyOnClickListener());
		regis_login_alipay.setOnClickListener(new MyOnClickListener());
		regis_login_qq.setOnClickListener(new MyOnClickListener());
		regis_login_weixin.setOnClickListener(new MyOnClickListener());
		regis_login_other.setOnClickListener(new MyOnClickListener());

	}

	/**
	 * Handles clicks for the screen's views and for the popup menu rows built in showPopMenu,
	 * which is why the popup ids appear in the same switch.
	 */
	class MyOnClickListener implements OnClickListener {
		User user = new User();
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.registration_back_imgbtn:
				// An unLogin extra of 7 makes back go to HomeActivity with the "home" extra before
				// closing; any other value just closes this screen.
				if (getIntent().getIntExtra("unLogin", 0) == 7) {
					Intent intent = new Intent(RegistrationActivity.this, HomeActivity.class);
					intent.putExtra("home", "home");
					startActivity(intent);
					finish();
				} else {
					finish();
				}
				break;
			case R.id.registration_more:
				showPopMenu();
				break;
			case R.id.getCode:
				Log.i("============" + regis_edit_phone.getText().toString());
				// Only a blank phone number is rejected here; the number's format is left to the
				// server.
				if (TextUtils.isEmpty(regis_edit_phone.getText().toString().trim())) {
					Toast.makeText(RegistrationActivity.this, "请输入手机号码",
							Toast.LENGTH_SHORT).show();
					regis_edit_phone.setText("");
				} else {
					// The countdown starts before the SMS request goes out, so the button is
					// disabled at once; MessageResponseHandler.onFailure undoes it when the server
					// returns an error body.
					Message msg = Message.obtain();
					msg.what = 0x101;
					myHandler.sendMessage(msg);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(regis_edit_phone.getWindowToken(), 0);// 隐藏键盘
					sendMessage(regis_edit_phone.getText().toString());
				}
				break;
			case R.id.regis_login_btn:
				finish();
				break;
			case R.id.regis_btn:
				// Checks run in order and stop at the first failing field, which gets a toast and,
				// in most branches, is cleared: name, name format, password, password format,
				// confirmation, match, phone, SMS code, then email.
				if (TextUtils.isEmpty(regis_edit_name.getText().toString().trim())) {
					Toast.makeText(RegistrationActivity.this, "请输入用户名",
							Toast.LENGTH_SHORT).show();
					regis_edit_name.setText("");
				} else if (!isUsername(regis_edit_name.getText().toString().trim())) {// 判断用户名
					Toast.makeText(RegistrationActivity.this,
							"用户名只能是4-20位字符，支持汉字、字母、数字及“－”、“_”组合", Toast.LENGTH_SHORT).show();
				} else if (TextUtils
						.isEmpty(regis_edit_passwd.getText().toString().trim())) {
					Toast.makeText(RegistrationActivity.this, "请输入密码",
							Toast.LENGTH_SHORT).show();
					regis_edit_passwd.setText("");
				} else if (!isPassword(regis_edit_passwd.getText().toString())) {
					Toast.makeText(RegistrationActivity.this,
							"密码只能是6-20位英文、数字组成", Toast.LENGTH_SHORT).show();
					regis_edit_passwd.setText("");
					regis_edit_passwd_again.setText("");
				} else if (TextUtils.isEmpty(regis_edit_passwd_again.getText().toString().trim())) {
					Toast.makeText(RegistrationActivity.this, "请输入确认密码",
							Toast.LENGTH_SHORT).show();
					regis_edit_passwd_again.setText("");
				} else if (!TextUtils.equals(regis_edit_passwd.getText(),
						regis_edit_passwd_again.getText())) {
					Toast.makeText(RegistrationActivity.this, "两次密码输入不一致",
							Toast.LENGTH_SHORT).show();
					regis_edit_passwd_again.setText("");
				} else if (TextUtils.isEmpty(regis_edit_phone.getText().toString().trim())) {
					Toast.makeText(RegistrationActivity.this, "请输入手机号码",
							Toast.LENGTH_SHORT).show();
					regis_edit_phone.setText("");
				} else if (TextUtils
						.isEmpty(regis_edit_security.getText().toString().trim())) {
					Toast.makeText(RegistrationActivity.this, "请输入短信验证码",
							Toast.LENGTH_SHORT).show();
					regis_edit_security.setText("");
				} else if (TextUtils
						.isEmpty(regis_edit_email.getText().toString().trim())) {
					// A blank email is optional: the field is cleared of any spaces and
					// registration goes ahead without running JugeEmail.
					regis_edit_email.setText("");
					registration();
				} else if (!JugeEmail(regis_edit_email.getText().toString())) {
					Toast.makeText(RegistrationActivity.this, "请输入正确的邮箱地址",
							Toast.LENGTH_SHORT).show();
				} else {
					registration();
				}
				break;
			case R.id.regis_login_alipay:
				Toast.makeText(RegistrationActivity.this, "支付宝登录",
						Toast.LENGTH_SHORT).show();
				break;
			case R.id.regis_login_qq:
				Toast.makeText(RegistrationActivity.this, "QQ登录", Toast.LENGTH_SHORT)
						.show();
				break;
			case R.id.regis_login_weixin:
				Toast.makeText(RegistrationActivity.this, "微信登录",
						Toast.LENGTH_SHORT).show();
				break;
			case R.id.regis_login_other:
				Toast.makeText(RegistrationActivity.this, "其他方式登录",
						Toast.LENGTH_SHORT).show();
				break;
			case R.id.pop_title_home:
				// Closes and releases the popup before leaving so a later showPopMenu builds a
				// fresh one.
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent homeIntent = new Intent(RegistrationActivity.this, HomeActivity.class);
				homeIntent.putExtra("home", "home");
				startActivity(homeIntent);
				break;
			case R.id.pop_title_groupbuy:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				GroupBuyingDialog dialog = new GroupBuyingDialog(RegistrationActivity.this);
				dialog.ShowGroupBuyingDialog();
				break;
			default:
				break;
			}

		}

	}

	/* 正则表达式，判断邮箱是否合法 */
	private boolean JugeEmail(String e_mail) {
		String check = "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*"
				+ "@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(e_mail);
		boolean isMatched = matcher.matches();
		return isMatched;
	}

	// 判断密码
	public boolean isPassword(String password) {

		// Accepts only 6 to 20 ASCII letters or digits, so "abc12" (five characters) and "abc_123"
		// (underscore) both fail.
		String check = "[a-zA-Z0-9]{6,20}";
		Pattern p = Pattern.compile(check);
		Matcher m = p.matcher(password);
		return m.matches();
	}

	// 判断用户名
	public boolean isUsername(String username) {

		// Allows 4 to 40 characters drawn from the CJK ideograph range, ASCII letters, digits and
		// "@", ".", "_", "-".
		String check1 = "[\u4e00-\u9fa5a-zA-Z0-9@._-]{4,40}";
		// Matches whole strings that are integers without a leading zero, optionally negative,
		// such as "12345" or "-12".
		String check2 = "^-?[1-9]\\d*$";
		Pattern p1 = Pattern.compile(check1);
		Pattern p2 = Pattern.compile(check2);
		Matcher m1 = p1.matcher(username);
		Matcher m2 = p2.matcher(username);
		// A name must fit check1 and must not be a bare integer: "12345" is rejected, while
		// "user1" and "01234" pass because the leading zero keeps check2 from matching.
		return m1.matches() && !m2.matches();
	}

	/**
	 * Asks the gateway to text a code to phoneNum; the parameter map is serialized to JSON under
	 * the single "param" key and the reply goes to MessageResponseHandler.
	 */
	public void sendMessage(String phoneNum) {
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("unionLogin.unionLogin.mobileMessage");
			request.setNewWay(false);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("phoneNum", phoneNum);
			params.put("dxFlg", 1);// 1：短信验证码
			// Sends the session id held by StoreHelper so the server can tie the code to this
			// session for the later register call.
			params.put("SESSIONID", storeHelper.getString("sessionId"));
			request.putParams("param", JsonUtil.MapToJSON(params));
			httpUtils = new HttpUtils(RegistrationActivity.this);
			httpUtils.setHttpsRequestURL("https://store.example/api/app/gateway.php");
			httpUtils.setHttpRequestParams1(request);
			httpUtils.httpsget(new MessageResponseHandler());

			Log.i("获取短信验证码请求参数：" + request.getParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Submits the validated form fields together with the Wi-Fi MAC address and stored session id;
	 * the result is handled by RegisterResponseHandler.
	 */
	public void registration() {
		try {
			String mac = GetAddress.getLocalMacAddressFromWifiInfo(this);
			ServiceRequest request = new ServiceRequest();
			request.setScope("unionLogin.unionLogin.register");
			request.setNewWay(false);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("username", regis_edit_name.getText().toString());
			params.put("password", regis_edit_passwd.getText().toString());
			params.put("macAddress", mac);
			params.put("phoneNum", regis_edit_phone.getText().toString());
			params.put("verifyCode", regis_edit_security.getText().toString());
			params.put("SESSIONID", storeHelper.getString("sessionId"));
			// Same request shape as sendMessage: scope selects the gateway action and the fields
			// travel as one JSON string.
			request.putParams("param", JsonUtil.MapToJSON(params));
			httpUtils = new HttpUtils(RegistrationActivity.this);
			httpUtils.setHttpsRequestURL("https://store.example/api/app/gateway.php");
			httpUtils.setHttpRequestParams1(request);
			httpUtils.httpsget(new RegisterResponseHandler());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取验证码返回
	 */

	class MessageResponseHandler extends JsonHttpResponseHandler {

		/**
		 * The dialog goes into the shared myProgressDialog field, which onFinish then cancels.
		 */
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(RegistrationActivity.this);
			myProgressDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			myProgressDialog.cancel();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("====短信验证码=" + statusCode + "===" + response.toString());
			try {
				// The HTTP call can succeed while the body's own code reports failure; anything
				// other than 200 shows the server's message when present.
				if (response.getInt("code") == 200) {// 200为状态码，请求成功
					Toast.makeText(RegistrationActivity.this, "短信发送成功",
							Toast.LENGTH_SHORT).show();
				} else {
					if (response.has("message")) {
						Toast.makeText(RegistrationActivity.this,
								response.getString("message"),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(RegistrationActivity.this, "获取验证码失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("===000000000000=短信验证码失败=" + errorResponse + "===" + errorResponse);
			// With no error body nothing is shown and the countdown keeps running; with one, the
			// button text, size, counter and pending ticks are reset so the user can ask again at
			// once.
			if (errorResponse != null) {
				if (errorResponse.has("message")) {
					try {
						Toast.makeText(RegistrationActivity.this,
								errorResponse.getString("message"),
								Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(RegistrationActivity.this, "获取验证码失败",
							Toast.LENGTH_SHORT).show();
				}
				getCode.setText("获取验证码");
				getCode.setTextSize(14f);
				lastTime = 120;
				getCode.setClickable(true);
				myHandler.removeMessages(0x101);
			}
		}
	}

	/**
	 * 注册接口返回
	 */

	class RegisterResponseHandler extends JsonHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
			// Uses the same shared dialog field as the SMS handler.
			myProgressDialog = new MyProgressDialog(RegistrationActivity.this);
			myProgressDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			myProgressDialog.cancel();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("注册接口=response==" + statusCode + "==" + response.toString());
			try {
				if (response.getInt("code") == 200) {// 200为状态码，请求成功

					// pcustID is read as a string and parsed to an int; a non-numeric value
					// throws, and the broad catch below swallows it before the success toast and
					// finish.
					JSONObject data = response.getJSONObject("data");
					if (data.has("pcustID")) {
						storeHelper.setInteger("userId",Integer.parseInt(data.getString("pcustID")));
					}
					if(data.has("custID")){
					    storeHelper.setString("userName", data.getString("custID"));
					}
					// Calls back into whichever screen opened registration: the web page activity
					// for "Web", the store fragment for "Home" when it still exists, so that
					// screen can go on to TargetUrl.
					if (where.equals("Web") && !TextUtils.isEmpty(TargetUrl)) {
						WebViewResActivity.instance.getNext().GoTargetUrl(
								TargetUrl);
					} else if (where.equals("Home") && StoreFragment.instance != null) {
						StoreFragment.instance.getNext().GoTargetUrl(TargetUrl);
					}
	 				// Syncs cookies and refreshes the session id after registration so later web
	 				// and API calls use the new login state.
	 				SessionCookiesUtil.syncCookie(RegistrationActivity.this);
					SessionCookiesUtil.GetSessionId(RegistrationActivity.this);
					// Records which tab to show next: 2 when the caller was "Home", 4 for "tab4",
					// left as it was otherwise.
					if (where.equals("Home")) {
						storeHelper.setInteger("tab", 2);
					} else if (where.equals("tab4")) {
						storeHelper.setInteger("tab", 4);
					}
					// Closes the login screen as well, when one is still open, so back does not
					// return to it after registering.
					if (LoginActivity.instance != null) {
						LoginActivity.instance.finish();
					}
					Toast.makeText(RegistrationActivity.this, "注册成功",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					if (response.has("message")) {
						Toast.makeText(RegistrationActivity.this,
								response.getString("message"),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(RegistrationActivity.this, "注册失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Without an error body the failure is silent apart from the progress dialog closing
			// in onFinish.
			if (errorResponse != null) {
				if (errorResponse.has("message")) {
					try {
						Toast.makeText(RegistrationActivity.this,
								errorResponse.getString("message"),
								Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(RegistrationActivity.this, "注册失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Shows the seconds before decrementing, so a value of 120 displays "120s" and leaves 119 for
	 * the next tick.
	 */
	public void updateTime() {
		getCode.setText("(重新获取" + lastTime + "s)");
		getCode.setTextSize(12f);
		lastTime--;
	}

	public void showPopMenu() {
		View title_menu = LayoutInflater.from(this).inflate(
				R.layout.pop_title_menu, null);
		// The popup is focusable, and a fresh window and views are built on every call.
		pop_menu = new PopupWindow(title_menu,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that outside touches, enabled on the next line, dismiss
		// the popup.
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);

		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);

		pop_title_home.setOnClickListener(new MyOnClickListener());
		pop_title_groupbuy.setOnClickListener(new MyOnClickListener());

		// Only the home and group-buying rows are used here, so the extra row is hidden.
		pop_other_layout.setVisibility(View.GONE);

		pop_menu.showAsDropDown(registration_more);
	}

	/**
	 * Recolours the three bars and the label on every change of the password field; only
	 * afterTextChanged does any work.
	 */
	class MyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}

		@Override
		public void afterTextChanged(Editable edit) {
			if (!TextUtils.isEmpty(edit.toString().trim())) {
			
				 // Six to ten letters only, or six to ten digits only, is weak: "abcdef" or
				 // "123456".
				 if (edit.toString().matches("[A-Za-z]{6,10}") ||// 判断密码强度，弱中强
				edit.toString().matches("[0-9]{6,10}")) { 
				pwd_safety_txt.setText("弱"); 
				pwd_safety_img1.setBackgroundColor(getResources().getColor(R.color.pwd_safety_red));
				pwd_safety_img2.setBackgroundColor(getResources().getColor(R.color.pwd_safety_null));
				pwd_safety_img3.setBackgroundColor(getResources().getColor(R.color.pwd_safety_null)); 
				}else if(edit.toString().
				  matches("[A-Za-z]{11,20}") ||//密码强度中
				  edit.toString().matches("[0-9]{11,20}") || 
				  edit.toString().matches("[A-Za-z0-9]{6,10}")){
				  pwd_safety_txt.setText("中");
				  pwd_safety_img1.setBackgroundColor(getResources().getColor(R.color.pwd_safety_green));
				  pwd_safety_img2.setBackgroundColor(getResources().getColor(R.color.pwd_safety_green)); pwd_safety_img3.setBackgroundColor(getResources().getColor(R.color.pwd_safety_null));
				  }else if(edit.toString().matches("[A-Za-z0-9]{11,20}")){//密码强度强
				  pwd_safety_txt.setText("强");
				  pwd_safety_img1.setBackgroundColor(getResources().getColor(R.color.pwd_safety_green));
				  pwd_safety_img2.setBackgroundColor(getResources().getColor(R.color.pwd_safety_green));
				  pwd_safety_img3.setBackgroundColor(getResources().getColor(R.color.pwd_safety_green)); 
				  }else{ 
				  // Anything else, such as fewer than six characters, more than twenty, or any
				  // other symbol, is shown as weak.
				  pwd_safety_txt.setText("弱");
				  pwd_safety_img1.setBackgroundColor(getResources().getColor(R.color.pwd_safety_red));
				  pwd_safety_img2.setBackgroundColor(getResources().getColor(R.color.pwd_safety_null));
				  pwd_safety_img3.setBackgroundColor(getResources().getColor(R.color.pwd_safety_null)); 
				  }
				 
				 
			} else {
				// Empty or whitespace-only text also shows the weak state rather than clearing the
				// meter.
				pwd_safety_txt.setText("弱");
				pwd_safety_img1.setBackgroundColor(getResources().getColor(R.color.pwd_safety_red));
				pwd_safety_img2.setBackgroundColor(getResources().getColor(R.color.pwd_safety_null));
				pwd_safety_img3.setBackgroundColor(getResources().getColor(R.color.pwd_safety_null));
			}
		}
	}
}
