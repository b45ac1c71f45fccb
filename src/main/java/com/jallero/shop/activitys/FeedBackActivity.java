/*
 * Runs a feedback screen where the user types a suggestion and a mobile number. Both fields are
 * checked on submit, then posted as an "addSuggest" request along with device and app details. The
 * user id, name and token are added only while the stored login has not expired. A progress dialog
 * covers the request; success closes the screen and failure keeps it open for a retry. On resume
 * the screen also shows the cart count badge, and it offers bottom channel navigation, a dropdown
 * title menu and an options menu whose last item asks before exiting the app.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.extern.SessionUtil;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AsyncCheckLogin;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.trade.ShoppingCart;
import com.jallero.util.DeviceInfo;
import com.jallero.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends Activity {
	private ImageButton back_imageBtn,feedBack_more;
	private LinearLayout channel;
	private EditText feedBackContentEditText,submitFeedBackPhone;
	private Button submitFeedBackBtn;
	private TextView showShoppingCount;
	/**
	 * Rebuilt on every showPopMenu call; the home and group-buy handlers dismiss it and set it
	 * back to null.
	 */
	private PopupWindow pop_menu;
	private HttpUtils httpUtils;
	/**
	 * Created by Loading() from the handler's onStart, so onSuccess and onFailure depend on
	 * onStart having run before they dismiss it.
	 */
	private  MyProgressDialog progressDialog;
	private ShoppingCart shoppingCart;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);
		// Registers this activity with the application instance, whose exit() is what the exit
		// dialog's confirm button calls.
		ShopApplication.getApplicationInstance().addActivity(this);
		shoppingCart = ShoppingCart.getShoppingCartInstance(this);
		back_imageBtn = (ImageButton) findViewById(R.id.feedBack_back_imgbtn);
		feedBack_more = (ImageButton) findViewById(R.id.feedBack_more);
		feedBackContentEditText = (EditText) findViewById(R.id.feedBackContentEditText);
		submitFeedBackPhone = (EditText) findViewById(R.id.FeedBackPhone);
		showShoppingCount = (TextView) findViewById(R.id.ShoppingCount);
		submitFeedBackBtn = (Button) findViewById(R.id.submitFeedBackBtn);
		channel = (LinearLayout) findViewById(R.id.channel);

		findViewById(R.id.channel1).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel2).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel3).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel4).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel5).setOnClickListener(new MenuOnClickListener());

		back_imageBtn.setOnClickListener(new FeedBackOnClickListener());
		feedBack_more.setOnClickListener(new FeedBackOnClickListener());
		submitFeedBackBtn.setOnClickListener(new FeedBackOnClickListener());

		// When the launching intent carries extra "myInfo" with the value "myInfo", the bottom
		// channel bar is hidden.
		if ("myInfo".equals(getIntent().getStringExtra("myInfo"))) {
			channel.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FeedBackActivity"); 
		MobclickAgent.onResume(this);
		// 获取购物车商品数量
		StoreHelper portalStore = new StoreHelper(FeedBackActivity.this);
		try {
			// The badge style switches at 100: a qty of 5 gets cart_num, 120 gets num_hundred, and
			// 0 or less hides the badge. Any exception while reading leaves the badge as it was.
			if (portalStore.getInteger("qty") > 0) {
				if (portalStore.getInteger("qty") < 100) {
					showShoppingCount.setBackgroundResource(R.drawable.cart_num);
				} else {
					showShoppingCount.setBackgroundResource(R.drawable.num_hundred);
				}
				showShoppingCount.setText(portalStore.getInteger("qty") + "");
				showShoppingCount.setVisibility(View.VISIBLE);
			} else {
				showShoppingCount.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FeedBackActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back finishes the activity, but false is returned for every key, so the event is not
		// reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	};

	private void Loading() {
		progressDialog = new MyProgressDialog(this,"正在提交，请稍等...");
		progressDialog.show();
	}

	public boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits: a 1, then 3, 4, 5 or 8, then nine more digits. For example,
		// 13812345678 passes, 17012345678 fails on the second digit, and the 10-digit 1381234567
		// fails on length.
		String check = "^(1[3458][0-9]{1})[0-9]{8}$";
		Pattern p = Pattern.compile(check);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	public void showPopMenu() {
		View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
		// The last argument makes the popup focusable. A background drawable is set so that,
		// together with outside-touchable, a tap outside the popup dismisses it.
		pop_menu = new PopupWindow(title_menu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
		pop_title_home.setOnClickListener(new FeedBackOnClickListener());
		pop_title_groupbuy.setOnClickListener(new FeedBackOnClickListener());
		// Hides the other section so only the home and group-buy entries stay visible.
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(feedBack_more);
	}

	/**
	 * Gathers the text fields, build properties, network type and app version into one map. That
	 * map is sent as JSON under "param", and a session id goes under "req".
	 */
	public void CommitFeedbackRequest() {
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("addSuggest");
			request.setNewWay(true);
			DeviceInfo device = new DeviceInfo(this);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("content", feedBackContentEditText.getText().toString());
			params.put("suggestType", 1);
			params.put("brand", android.os.Build.BRAND);
			params.put("cpu_abi", android.os.Build.CPU_ABI);
			params.put("model", android.os.Build.MODEL);
			params.put("netType", device.getAPN());
			params.put("sdkVer", android.os.Build.VERSION.RELEASE);
			params.put("verName", getCurrentVersionName());
			params.put("verCode", getCurrentVersionCode());
			params.put("mobile", submitFeedBackPhone.getText().toString());
			params.put("platform", "android");
			// The stored expiry is in seconds, so it is multiplied by 1000L to compare with
			// milliseconds. The long operand keeps a value like 1,700,000,000 from overflowing
			// int.
			if (LoginPage.getExpire(this)*1000L > System.currentTimeMillis()) {
				params.put("userId", LoginPage.getUserid(this));
				params.put("userName", LoginPage.getUsername(this));
				params.put("token", LoginPage.getUserToken(this));
			}
			String deviceinfo = new DeviceInfo(this).getBaseStr();
			// The user id is read for the session id even when the login has expired, unlike the
			// identity fields above.
			int userid = LoginPage.getUserid(this);
			request.putParams("req", SessionUtil.getSessionid(deviceinfo, userid));
			request.putParams("param", JsonUtil.MapToJSON(params));
			Log.i("========================="+"意见反馈请求参数："+request.getScope());
			httpUtils = new HttpUtils(this);
			httpUtils.setNewWay(request.isNewWay());
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.post(new CommitFeedbackResponse());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tied to the request lifecycle: onStart shows the dialog, then exactly one of success or
	 * failure dismisses it.
	 */
	class CommitFeedbackResponse extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			Loading();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("==================="+"意见反馈response："+response);
			progressDialog.dismiss();
			Toast.makeText(FeedBackActivity.this, "意见提交成功，感谢您对我们的支持!", Toast.LENGTH_SHORT).show();
			// Closing on success stops the same text from being submitted twice.
			FeedBackActivity.this.finish();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("==================="+"意见反馈errorResponse:"+errorResponse);
			progressDialog.dismiss();
			// The activity stays open with the typed text intact so the user can resubmit.
			Toast.makeText(FeedBackActivity.this, "提交意见反馈失败,请重试!", Toast.LENGTH_SHORT).show();
		}
	}

	class FeedBackOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.feedBack_back_imgbtn:
				FeedBackActivity.this.finish();
				break;
			case R.id.feedBack_more:
				showPopMenu();
				break;
			case R.id.submitFeedBackBtn:
				// The checks run in order: empty content, then empty phone, then phone format, and
				// only the first failing one shows a toast. Content made only of spaces is not
				// empty by equals(""), so it passes.
				if (feedBackContentEditText.getText().toString().equals("")) {
					Toast.makeText(FeedBackActivity.this, "提交意见不能为空！",Toast.LENGTH_SHORT).show();
				} else if (submitFeedBackPhone.getText().toString().equals("")) {
					Toast.makeText(FeedBackActivity.this, "联系方式不能为空！", Toast.LENGTH_SHORT).show();
				} else if (!isMobileNO(submitFeedBackPhone.getText().toString())) {
					Toast.makeText(FeedBackActivity.this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
				} else {
					CommitFeedbackRequest();
				}
				break;
			case R.id.pop_title_home:
				// The null check keeps a stale reference from being dismissed twice.
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent homeIntent = new Intent(FeedBackActivity.this, HomeActivity.class);
				homeIntent.putExtra("home", "home");
				startActivity(homeIntent);
				break;
			case R.id.pop_title_groupbuy:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				GroupBuyingDialog dialog = new GroupBuyingDialog(FeedBackActivity.this);
				dialog.ShowGroupBuyingDialog();
				break;
			}
		}
	}

	private String getCurrentVersionName() {
		String verName = null;
		try {
			// Looks the version up by a fixed package name; if that package is not found, verName
			// is sent as null.
			verName = getPackageManager().getPackageInfo("com.jallero.shop", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}

	private int getCurrentVersionCode() {
		int verCode = 0;
		try {
			// If the package is not found, verCode is sent as 0.
			verCode = getPackageManager().getPackageInfo("com.jallero.shop", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	/**
	 * Handles the bottom channel bar. Channel1 also finishes this screen, and channel5 returns
	 * early so it skips the zoom transition. Every other case, including channel3 after setting
	 * its own transition, reaches the zoom call after the switch.
	 */
	class MenuOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.channel1:
				Intent classifiedIntent = new Intent();
				classifiedIntent.setClass(FeedBackActivity.this, ShopHomeActivity.class);
				startActivity(classifiedIntent);
				finish();
				break;
			case R.id.channel2:
				Intent shppingCartIntent = new Intent();
				shppingCartIntent.setClass(FeedBackActivity.this, ClassifiedActivity.class);
				startActivity(shppingCartIntent);
				break;
			case R.id.channel3:
				Intent shoppingCartIntent = new Intent();
				shoppingCartIntent.setClass(FeedBackActivity.this, ShopingCartActivity.class);
				startActivity(shoppingCartIntent);
				overridePendingTransition(R.anim.bottom_enter,R.anim.fade_out);
				break;
			case R.id.channel4:
				Intent myAccoutIntent = new Intent();
				// 判断用户是否处于登录状态
				if (LoginPage.getExpire(FeedBackActivity.this)*1000L < System.currentTimeMillis()) {
					myAccoutIntent.setClass(FeedBackActivity.this, LoginActivity.class);
					startActivity(myAccoutIntent);
				} else {
					// 后台检查登录状态
					new Thread(new AsyncCheckLogin(FeedBackActivity.this)).start();
					myAccoutIntent.setClass(FeedBackActivity.this, MyAccountActivity.class);
					startActivity(myAccoutIntent);
				}
				break;
			case R.id.channel5:
				Intent moreCartIntent = new Intent();
				moreCartIntent.setClass(FeedBackActivity.this, MoreActivity.class);
				startActivity(moreCartIntent);
				return;
			}
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids 1 to 6 set here are the values onOptionsItemSelected switches on, so the
		// two must change together.
		menu.add(0, 1, 1, "帮助").setIcon(R.drawable.main_menu_help);
		menu.add(0, 2, 2, "浏览历史").setIcon(R.drawable.main_menu_hositry);
		menu.add(0, 3, 3, "意见反馈").setIcon(R.drawable.feed_back);
		menu.add(0, 4, 4, "我的订单").setIcon(R.drawable.my_order);
		menu.add(0, 5, 5, "我的收藏").setIcon(R.drawable.my_collects);
		menu.add(0, 6, 6, "退出").setIcon(R.drawable.main_menu_exit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent = new Intent();
		switch (item.getItemId()) {
		case 1:
			myIntent.putExtra("catId", "0");
			myIntent.putExtra("context", "使用帮助");
			myIntent.setClass(FeedBackActivity.this, HelpCenterActivity.class);
			startActivity(myIntent);
			break;
		case 2:
			myIntent.setClass(FeedBackActivity.this, RecentlyViewedActivity.class);
			startActivity(myIntent);
			break;
		// Item 3 is this feedback screen, so selecting it does nothing.
		case 3:
			break;
		case 4:
			// Orders and favorites use the same expiry test as channel4, sending users with an
			// expired login to the login screen.
			if (LoginPage.getExpire(FeedBackActivity.this)*1000L < System.currentTimeMillis()) {
				myIntent.setClass(FeedBackActivity.this, LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(FeedBackActivity.this, MyOrderActivity.class);
				startActivity(myIntent);
			}
			break;
		case 5:
			if (LoginPage.getExpire(FeedBackActivity.this)*1000L < System.currentTimeMillis()) {
				myIntent.setClass(FeedBackActivity.this, LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(FeedBackActivity.this, MyCollectionActivity.class);
				startActivity(myIntent);
			}
			break;
		case 6:
			ExitDialog();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void ExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出程序吗？");
		builder.setTitle("提示");

		// The positive button is labelled cancel and only closes the dialog, while the negative
		// button, labelled confirm, exits the app.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ShopApplication.getApplicationInstance().exit();
			}
		});
		builder.create().show();
	}
}
