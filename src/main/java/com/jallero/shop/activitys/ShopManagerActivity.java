/*
 * Shows the shop management menu and, on creation, asks the "wdz.apply.apply" scope for the
 * logged-in user's shop. A successful reply is kept in the shop field, its storeId is saved in
 * StoreHelper and its name is shown. The menu buttons open the shop, goods, categories, orders and
 * decoration screens, the last one fed from the saved reply. Until the reply arrives, decoration
 * gets empty strings.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微店管理：取当前用户的微店（StoreHelper "storeId"，各微店页面都用它），进入微店各管理页面。
 */
public class ShopManagerActivity extends Activity implements View.OnClickListener {
	/**
	 * Points at the most recently created instance.
	 */
	public static ShopManagerActivity instance;
	private JSONObject shop = new JSONObject();// wdz.apply.apply 返回的微店，店铺装修用它的预览和分享链接

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shop_manager);
		instance = this;
		ShopApplication.getApplicationInstance().addActivity(this);
		((TextView) findViewById(R.id.act_title)).setText("微店管理");
		findViewById(R.id.act_more).setVisibility(View.GONE);
		// Back and the five menu entries share onClick, which tells them apart by view id.
		int[] ids = { R.id.act_back, R.id.shop_manager_myweidian, R.id.shop_manager_goods, R.id.shop_manager_sort,
				R.id.shop_manager_order, R.id.shop_manager_fitment };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("wdz.apply.apply");
			// The user id goes in as "shopId" inside the JSON string sent as "param".
			request.putParams("param", new JSONObject().put("shopId", LoginPage.getUserid(this)).toString());
			HttpUtils httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.post(new StoreResponseHandler());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// One intent serves every menu case; the back case returns before it is started.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.act_back:
			finish();
			return;
		case R.id.shop_manager_myweidian:
			intent.setClass(this, MyWeiDianActiivty.class);
			break;
		case R.id.shop_manager_goods:
			intent.setClass(this, WeidianGoodsActivity.class);
			break;
		case R.id.shop_manager_sort:
			// WeidianGoodsActivity reads this extra and opens on its categories tab; the goods
			// case sends no extra and so opens the on-shelf tab.
			intent.putExtra("WhichFragmrnt", "SortFragment");
			intent.setClass(this, WeidianGoodsActivity.class);
			break;
		case R.id.shop_manager_order:
			intent.setClass(this, WeiDianOrderManageActivity.class);
			break;
		case R.id.shop_manager_fitment:// 同我的微店
			// optString gives an empty string for a key the reply lacks, and so for every key
			// before the reply arrives, while shop is still the empty object.
			for (String key : new String[] { "preview", "shareLink", "shareLogo", "shareTitle", "shareContent", "shareImage" }) {
				intent.putExtra(key, shop.optString(key));
			}
			// The share logo URL is also sent under "bitmap".
			intent.putExtra("bitmap", shop.optString("shareLogo"));
			intent.setClass(this, StoreFitmentActivity.class);
			break;
		}
		startActivity(intent);
	}

	// 微店信息返回 data{storeId, storeName, preview, shareLink, shareLogo, shareTitle, shareContent, shareImage, ...}
	class StoreResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				// getInt and getJSONObject throw on a missing field; the catch then only prints
				// it, so no toast appears.
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					// shop is replaced before storeId is read, so a reply lacking storeId still
					// feeds the decoration screen but saves no id and shows no name.
					shop = data;
					// The saved storeId is the one WeiDianHeadPhotoActivity sends with its upload.
					new StoreHelper(ShopManagerActivity.this).setInteger("storeId", data.getInt("storeId"));
					((TextView) findViewById(R.id.shop_manager_name)).setText(data.getString("storeName"));
				} else {
					Toast.makeText(ShopManagerActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Toast.makeText(ShopManagerActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
		}
	}
}
