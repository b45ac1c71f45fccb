/*
 * Splash screen that prepares app state, then hands off to HomeActivity after three seconds.
 * onCreate migrates local data when the installed version code changes, starts the background
 * request service and starts or stops the push service according to the stored setting. It also
 * fires an asynchronous login check, loads the autologin page in the WebView, shows a cached
 * welcome image and starts location updates. The login check, the location listener and the token
 * thread run independently of the timer and write their results into the shared StoreHelper keys.
 * Because of this, they may finish after this activity has already closed.
 */
package com.jallero.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jallero.conf.Log;
import com.jallero.core.LocalData;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.pages.SavaDeviceToken;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.util.SessionCookiesUtil;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.shop.service.BackendReqService;
import com.jallero.shop.service.UpdateService;
import com.jallero.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*****************************************************
 * 界面的欢迎界面 说明
 * 
 *****************************************************
 */
public class Welcome extends Activity {

	private WebView webview;
	private HttpUtils httpUtils;
	private StoreHelper storeHelper;
	/**
	 * Static reference to the latest instance, assigned in onCreate; it keeps pointing at this
	 * activity until another instance replaces it.
	 */
	public static Welcome activityThis;
	private int userId;
	private Bitmap bitmap;
	private ImageView welcomeImg;
	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * Written by MyLocationListener; a value of 0 is treated there as "no fix yet".
	 */
	private double latitude;// 纬度
	private double longitude;// 经度
	/**
	 * Passed to LocationClientOption in InitLocation together with tempcoor.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	private static final String NOTE = "有最新的软件包，赶紧下载吧~";

	/**************************** Activit 生命循环方法 ********************************/
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		activityThis = this;
		storeHelper = new StoreHelper(this);
		SessionCookiesUtil.syncCookie(activityThis);
		SessionCookiesUtil.GetSessionId(activityThis);
		Log.i("====================欢迎页=获取到的 sessionID");
		welcomeImg = (ImageView) findViewById(R.id.welcome);
		webview = (WebView) findViewById(R.id.webview);
		storeHelper.setInteger("tab", 1);
		// 同 Entrance: 首次运行或升级后更新本地数据, 开启后台请求服务, 按设置开启或停止消息推送
		try {
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			// LocalData is given the previously stored code so it can update from that version;
			// the new code is stored afterwards so the update runs once per version change.
			if (storeHelper.getInteger("VersionCode") != versionCode) {
				new LocalData(storeHelper.getInteger("VersionCode"), this).updateLocalData();
				storeHelper.setInteger("VersionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		startService(new Intent(this, BackendReqService.class));
		// The constant is compared first, so a missing setting matches neither branch and the push
		// service is left as it is.
		if ("Startting".equals(storeHelper.getString("MessageStartting"))) {
			startService(new Intent(this, JalleroPushService.class));
		} else if ("Stopped".equals(storeHelper.getString("MessageStartting"))) {
			stopService(new Intent(this, JalleroPushService.class));
		}
		// 检查用户登录状态
		checkLoginState();
		// Setting any WebViewClient makes page navigation stay inside this WebView; the override
		// just returns the default answer.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		webview.loadUrl("http://wdz.shop.example/wap/weidian/autologin.php?subsite=wap&userID="
				+ LoginPage.getUserid(this));
		// 友盟SDK
		// 开启统计调试功能
		MobclickAgent.setDebugMode(true);
		// 关闭默认的Activity页面统计
		MobclickAgent.openActivityDurationTrack(false);
		// 更新在线参数
		MobclickAgent.updateOnlineConfig(this);
		try {
			// With external storage mounted, the image is read from the external cache path;
			// otherwise it is read from the app's private files. If the file is absent, the
			// layout's default image stays.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {// 判断sd卡是否存在
				String cacheImageString = Environment
						.getExternalStorageDirectory().toString()
						+ "/jallero/cache/images/welcome.png";
				File imageFile = new File(cacheImageString);
				if (imageFile.exists()) {
					FileInputStream isfile = new FileInputStream(imageFile);
					bitmap = BitmapFactory.decodeStream(isfile);
					welcomeImg.setImageBitmap(bitmap);
					Log.i("=======================================内存卡");
				}
			} else {
				File imageFile = new File(getFilesDir().getAbsolutePath()
						+ "/welcome.png");
				if (imageFile.exists()) {
					FileInputStream isfile = openFileInput("welcome.png");
					bitmap = BitmapFactory.decodeStream(isfile);
					welcomeImg.setImageBitmap(bitmap);
					Log.i("=======================================文件");
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// 开启百度定位
		InitLocation();
		// TimerTask.run executes on the timer's background thread, 3000 ms after scheduling.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				startService(new Intent(Welcome.this, UpdateService.class));
					Intent intent = new Intent();
					intent.setClass(Welcome.this, HomeActivity.class);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					// Finishing removes the splash from the back stack, so Back from HomeActivity
					// does not return here.
					finish();
			}
		}, 3000);
	}

	// 检查用户登录状态
	private void checkLoginState() {
		try {
			Log.i("欢迎页=====welcome======检查用户登录=====stateKey=======");
			ServiceRequest request = new ServiceRequest();
			request.setScope("unionLogin.unionLogin.checkLoginState");
			request.setNewWay(false);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("liningApp", storeHelper.getString("stateKey"));
			params.put("SESSIONID", storeHelper.getString("sessionId"));
			request.putParams("param", JsonUtil.MapToJSON(params));
			httpUtils = new HttpUtils(getApplicationContext());
			httpUtils
					.setHttpsRequestURL("https://store.shop.example/api/app/gateway.php");
			httpUtils.setHttpRequestParams1(request);
			httpUtils.httpsget(new checkLoginJson());
			Log.i("检查用户登录状态params=======：");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For code 200 it copies each field present in "data" into the store and leaves absent fields
	 * untouched. Any other code, or a transport failure, clears the stored user info. Example:
	 * {"code":200,"data":{"pcustID":"42"}} stores userId 42 and keeps the old userName.
	 */
	class checkLoginJson extends JsonHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("欢迎页====welcome===检查用户登录状态请求成功====response=====");
			try {
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					if (data.has("pcustID")) {
						// pcustID arrives as a string; a non-numeric value throws, which the catch
						// below absorbs, so the later fields are then not stored.
						storeHelper.setInteger("userId",
								Integer.parseInt(data.getString("pcustID")));
					}
					if (data.has("custID")) {
						storeHelper.setString("userName",
								data.getString("custID"));
					}
					if (data.has("integral")) {
						storeHelper
								.setInteger("integral", data.getInt("integral"));
					}
					if (data.has("stateKey")) {
						storeHelper.setString("stateKey",
								data.getString("stateKey"));
					}
				} else {
					storeHelper.clearUserInfo();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			Log.i("Welcome-==检查用户登录状态请求失败====responseString=====" + responseString);
			storeHelper.clearUserInfo();
		}
	}

	/*************************** 百度定位 **************************/
	// 屏蔽返回键
	@Override
	public void onBackPressed() {
	}

	/**
	 * Requests high-accuracy fixes in gcj02 coordinates with an address every 1000 ms. Updates
	 * keep coming until the listener stops the client after the first usable fix.
	 */
	private void InitLocation() {
		mLocationClient = new LocationClient(this.getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setCoorType(tempcoor);
		int span = 1000;
		option.setScanSpan(span);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client may already be stopped by the listener; isStarted guards against stopping it
		// twice.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		// Recycling frees the decoded image, so welcomeImg must not draw it after this point.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	// 获取IMEI作为deviceID并保存
	public String getDeviceId_2() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		storeHelper.setString("deviceId", imei);
		return imei;
	}

	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only a fix with both coordinates non-zero counts. The client is stopped before
			// storing, so later updates do not repeat the save.
			if (location != null) {
				longitude = location.getLongitude();// 经度
				latitude = location.getLatitude();// 纬度
				if (longitude != 0 && latitude != 0) {
					if (mLocationClient != null) {
						mLocationClient.stop();
					}
					storeHelper.setString("longitude", longitude + "");
					storeHelper.setString("latitude", latitude + "");
					// Runs before the token thread starts, so "deviceId" is already in the store
					// when SavaDeviceToken is built.
					getDeviceId_2();
					new Thread(new TokenRunable()).start();
				}
			}
		}
	}

	// 保存当前设备的token
	class TokenRunable implements Runnable {
		/**
		 * Runs off the main thread; only a code of 200 is logged, and any other result is silently
		 * ignored.
		 */
		@Override
		public void run() {
			try {
				SavaDeviceToken savadeveToken = new SavaDeviceToken(Welcome.this);
				if (savadeveToken.getCode() == 200) {
					Log.d("=保存token成功===");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
