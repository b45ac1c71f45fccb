/*
 * Shows the signed-in user's shop page and runs its requests. onResume reads the user id and posts
 * wdz.apply.apply with it. On code 200, ShopHandler stores storeId, keeps the preview, share,
 * order and statistics links in fields, and swaps the apply message for the shop view. It then
 * chains renovation.customer.home, whose HomeHandler fills the remark box and the two images. The
 * buttons hand the kept links to the next screens as extras. Saving the remark and syncing reuse
 * request() with the userId and storeId held at that moment.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.util.JsonUtil;
import com.jallero.util.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的微店（微店长首页）：取当前用户的微店（wdz.apply.apply，没有微店时显示提示），显示店名、招牌、
 * 头像和留言（renovation.customer.home），进入店铺装修、订单、统计和预览，保存留言、同步数据。
 * 店铺装修、订单、统计页面都带上微店的预览和分享链接；它们通过instance关闭本页面。
 */
public class MyWeiDianActiivty extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this object, so
	 * destroying an older page cannot null out a newer one.
	 */
	public static MyWeiDianActiivty instance;
	/**
	 * userId is re-read on each resume. storeId changes only when ShopHandler sees code 200, and
	 * until then it keeps the Java default of 0 or the last value received.
	 */
	private int userId, storeId;
	/** wdz.apply.apply返回的预览、分享和页面链接 **/
	private String preview, shareLink, shareLogo, shareTitle, shareContent, shareImage, orderUrl, otatisticsUrl;
	/**
	 * The shop view and the apply message are switched together by ShopHandler, one shown and the
	 * other gone.
	 */
	private View myweidian_shop;
	private TextView myweidian_apply, myweidian_name;
	private ImageView myweidian_signboard;
	private RoundImageView myweidian_logo;
	private EditText myweidian_remark;
	/**
	 * ImageLoader singleton, used only by HomeHandler to fill the sign board and head image.
	 */
	private ImageLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_weidian);
		instance = this;
		ShopApplication.getApplicationInstance().addActivity(this);
		loader = ImageLoader.getInstance();
		((TextView) findViewById(R.id.weidian_head_title)).setText("我的微店");
		findViewById(R.id.login_more).setVisibility(View.GONE);
		myweidian_shop = findViewById(R.id.myweidian_shop);
		myweidian_apply = (TextView) findViewById(R.id.myweidian_apply);
		myweidian_name = (TextView) findViewById(R.id.myweidian_name);
		myweidian_signboard = (ImageView) findViewById(R.id.myweidian_signboard);
		myweidian_logo = (RoundImageView) findViewById(R.id.myweidian_logo);
		myweidian_remark = (EditText) findViewById(R.id.myweidian_remark);
		// Each of these views is routed to onClick. One added here also needs a case there, or the
		// default branch just returns.
		int[] ids = { R.id.myweidianBack, R.id.myweidian_fitment, R.id.myweidian_orders, R.id.myweidian_statistics,
				R.id.myweidian_preview, R.id.myweidian_remark_save, R.id.myweidian_sync };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return, so a name, sign board or head photo changed in the screens
		// opened from here shows again.
		userId = LoginPage.getUserid(this);
		requestShop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Another instance may have been created and stored since this one, and clearing the field
		// then would drop that newer page.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Cases that open a screen break out to startActivity below. Back, save and sync return
		// early, so no screen starts for them.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.myweidianBack:
			finish();
			return;
		case R.id.myweidian_fitment:// 店铺装修
			intent.putExtra("preview", preview);
			intent.putExtra("shareLink", shareLink);
			intent.putExtra("shareLogo", shareLogo);
			intent.putExtra("shareTitle", shareTitle);
			intent.putExtra("shareContent", shareContent);
			// The fitment screen gets the logo link twice, under "shareLogo" and "bitmap", whereas
			// putShare sends it as "shareImageLink".
			intent.putExtra("bitmap", shareLogo);
			intent.putExtra("shareImage", shareImage);
			intent.setClass(this, StoreFitmentActivity.class);
			break;
		case R.id.myweidian_orders:// 微店订单
			putShare(intent);
			intent.putExtra("orderUrl", orderUrl);
			intent.setClass(this, WeiDianOrderActivity.class);
			break;
		case R.id.myweidian_statistics:// 微店统计
			putShare(intent);
			intent.putExtra("otatisticsUrl", otatisticsUrl);
			intent.setClass(this, WeiDianStatisticsActivity.class);
			break;
		case R.id.myweidian_preview:// 预览
			// The preview screen receives only the preview link, under the key "previewLink".
			intent.putExtra("previewLink", preview);
			intent.setClass(this, WeiDianPreviewActivity.class);
			break;
		case R.id.myweidian_remark_save:// 保存留言
			// Posts the box text as remark. An empty box still sends "", because
			// getText().toString() does not give null and so the remark != null check passes.
			request("customer.weidian.setRemark", true, myweidian_remark.getText().toString(), new RemarkHandler());
			return;
		case R.id.myweidian_sync:// 同步数据
			// A GET whose param holds only userId and storeId, because remark is null.
			request("customer.weidian.sync", false, null, new SyncHandler());
			return;
		default:
			return;
		}
		startActivity(intent);
	}

	/**
	 * Share extras shared by the orders and statistics screens. The same values use partly
	 * different keys from the fitment case above.
	 */
	private void putShare(Intent intent) {
		intent.putExtra("shareImage", shareImage);
		intent.putExtra("shareTitle", shareTitle);
		intent.putExtra("shareContent", shareContent);
		intent.putExtra("shareImageLink", shareLogo);
		intent.putExtra("shareLink", shareLink);
	}

	/**
	 * 取当前用户的微店：data{storeId, storeName, preview, shareLink, shareLogo, shareTitle,
	 * shareContent, shareImage, orderUrl, otatisticsUrl}
	 */
	private void requestShop() {
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("wdz.apply.apply");
			// Unlike request(), the param is a JSON string built directly, e.g. userId 12 gives
			// {"shopId":12}, and the new-way flag is left unset.
			request.putParams("param", new JSONObject().put("shopId", userId).toString());
			HttpUtils httpUtils = new HttpUtils(this);
			// The request URL is taken from the scope name.
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.post(new ShopHandler());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 留言（post，带remark）、同步数据和微店首页（get）的请求，参数{userId, storeId}
	 */
	private void request(String scope, boolean post, String remark, JsonHttpResponseHandler handler) {
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope(scope);
			// Marked new-way, and the same flag is handed to HttpUtils below. requestShop does
			// neither.
			request.setNewWay(true);
			// Example: userId 12, storeId 5 and remark "hi" give a map of those three entries,
			// turned into the param by JsonUtil.MapToJSON.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", userId);
			params.put("storeId", storeId);
			if (remark != null) {
				params.put("remark", remark);
			}
			request.putParams("param", JsonUtil.MapToJSON(params));
			HttpUtils httpUtils = new HttpUtils(this);
			httpUtils.setNewWay(request.isNewWay());
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			if (post) {
				httpUtils.post(handler);
			} else {
				httpUtils.get(handler);
			}
			// Logged after the call was made, with the param as the request holds it.
			Log.i(scope + "请求参数：" + request.getParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** "null"和缺少的字段都当作空 **/
	private static String text(JSONObject data, String key) {
		// With org.json, a key set to JSON null yields the text "null" here and a missing key
		// yields "". So {"storeName":null} becomes "", as does a real value of "null".
		String value = data.optString(key);
		return "null".equals(value) ? "" : value;
	}

	class ShopHandler extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("我的微店返回数据=======================" + response);
			try {
				// A missing "code" throws JSONException, which is printed, and nothing on screen
				// changes.
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					// getInt throws if storeId is absent, before any field or view is touched. It
					// is also read first so the chained home request below sends the new id.
					storeId = data.getInt("storeId");
					// Also kept through StoreHelper under the key "storeId".
					new StoreHelper(MyWeiDianActiivty.this).setInteger("storeId", storeId);
					myweidian_name.setText(text(data, "storeName"));
					preview = text(data, "preview");
					shareLink = text(data, "shareLink");
					shareLogo = text(data, "shareLogo");
					shareTitle = text(data, "shareTitle");
					shareContent = text(data, "shareContent");
					shareImage = text(data, "shareImage");
					orderUrl = text(data, "orderUrl");
					otatisticsUrl = text(data, "otatisticsUrl");
					myweidian_apply.setVisibility(View.GONE);
					myweidian_shop.setVisibility(View.VISIBLE);
					// 微店首页的数据（同店铺装修）：data{storeName, brandUrl, userImage, remark}
					request("renovation.customer.home", false, null, new HomeHandler());
				} else {
					// No shop yet: the message (e.g. 未申请微店) replaces the shop.
					myweidian_apply.setText(response.getString("message"));
					myweidian_apply.setVisibility(View.VISIBLE);
					myweidian_shop.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Only a toast; the views and the kept links keep their last values.
			Toast.makeText(MyWeiDianActiivty.this, "请求失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Has no onFailure of its own, unlike the other handlers.
	 */
	class HomeHandler extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("微店首页返回数据=======================" + response);
			try {
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					String storeName = text(data, "storeName");
					// An empty name leaves the one set from wdz.apply.apply.
					if (!TextUtils.isEmpty(storeName)) {
						myweidian_name.setText(storeName);
					}
					// Set even when empty, so each resume replaces the text in the box with the
					// server's copy.
					myweidian_remark.setText(text(data, "remark"));
					String brandUrl = text(data, "brandUrl");
					// Without a link the loader is not called and the view keeps whatever image it
					// had.
					if (!TextUtils.isEmpty(brandUrl)) {
						loader.displayImage(brandUrl, myweidian_signboard);
					}
					String userImage = text(data, "userImage");
					if (!TextUtils.isEmpty(userImage)) {
						loader.displayImage(userImage, myweidian_logo);
					}
				} else {
					Toast.makeText(MyWeiDianActiivty.this, response.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class RemarkHandler extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				if (response.getInt("code") == 200) {
					// Success shows a fixed text, while any other code shows the server's message.
					Toast.makeText(MyWeiDianActiivty.this, "留言已保存", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyWeiDianActiivty.this, response.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Toast.makeText(MyWeiDianActiivty.this, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}

	/** 同步数据返回 {code, data{message}}，同店铺装修的同步按钮 **/
	class SyncHandler extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				if (response.getInt("code") == 200) {
					// On success the text sits under data.message; other codes carry it at the top
					// level.
					Toast.makeText(MyWeiDianActiivty.this, response.getJSONObject("data").getString("message"),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyWeiDianActiivty.this, response.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Toast.makeText(MyWeiDianActiivty.this, "同步失败", Toast.LENGTH_SHORT).show();
		}
	}
}
