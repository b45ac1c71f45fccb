/*
 * Shows the gifts a member card's points can be exchanged for, as a list whose rows open the
 * product detail page. The gifts come either ready-made in the starting intent or from a POST to
 * the "creditsExchangeProductList" scope with the card number kept in StoreHelper. Both paths end
 * in showGifts, which stores the count under "exchangeNum" and binds MyAdapter.
 * ExchangeResponseHandler shows a progress dialog from the request's start until a success or
 * failure callback, and rebuilds giftList from the response's "data" array. MyAdapter reuses row
 * views through a ViewHolder and loads each picture with the activity's ImageLoader.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.trade.Gifts;
import com.jallero.util.ImageLoader;
import com.jallero.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分兑换：会员卡积分可兑换的礼品列表
 */
public class NingCardExchangeActivity extends Activity {

	private ImageButton ningcard_exchange_back;
	private ListView ningcard_exchange_listview;
	private TextView ningcard_exchange_empty;
	private ArrayList<Gifts> giftList;// 积分兑换list
	private ImageLoader imageLoader;
	/**
	 * Made in ExchangeResponseHandler.onStart and dismissed in its onSuccess or onFailure; it
	 * stays null when the gifts come from the intent, since no request is sent then.
	 */
	private MyProgressDialog myProgressDialog;
	/**
	 * Built in onCreate before initView and the data load, because showGifts and requestHttp both
	 * go through it.
	 */
	private StoreHelper storeHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ning_card_exchange);
		ShopApplication.getApplicationInstance().addActivity(this);
		storeHelper = new StoreHelper(this);
		// Created before any data is shown, because MyAdapter.getView uses this loader for every
		// row picture.
		imageLoader = new ImageLoader(this);
		initView();

		// The gifts passed in by NingCardHomeFragment are shown directly; without them the list is
		// fetched from the "creditsExchangeProductList" scope.
		if (getIntent().getParcelableArrayListExtra("giftList") != null) {
			giftList = getIntent().getParcelableArrayListExtra("giftList");
			showGifts();
		} else {
			requestHttp();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Opens the analytics page and session timing; onPause closes both under the same page
		// name, so the two strings must stay equal.
		MobclickAgent.onPageStart("NingCardExchangeActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NingCardExchangeActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Binds the views and their listeners; it must run before showGifts or requestHttp, since both
	 * paths end by using the list view.
	 */
	public void initView() {
		ningcard_exchange_back = (ImageButton) findViewById(R.id.ningcard_exchange_back);
		ningcard_exchange_listview = (ListView) findViewById(R.id.ningcard_exchange_listview);
		ningcard_exchange_empty = (TextView) findViewById(R.id.ningcard_exchange_empty);
		ningcard_exchange_back.setOnClickListener(new MyOnClickListener());
		ningcard_exchange_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 礼品详情
						Gifts gifts = (Gifts) parent.getItemAtPosition(position);
						// The row's Gifts comes from MyAdapter.getItem through the list view; only
						// its productId is passed on, under the "productId" extra.
						Intent intent = new Intent(NingCardExchangeActivity.this,
								Product_detailsActivity.class);
						intent.putExtra("productId", gifts.getProductId());
						startActivity(intent);
					}
				});
	}

	/**
	 * 显示礼品列表，并保存礼品数量
	 */
	public void showGifts() {
		// The home page shows this count when it comes back to the front.
		storeHelper.setInteger("exchangeNum", giftList.size());
		// The empty view is attached only now, so it does not show while the list is loading.
		ningcard_exchange_listview.setEmptyView(ningcard_exchange_empty);
		// A new adapter is set each time over the current giftList, so a later response replaces
		// the rows rather than adding to them.
		ningcard_exchange_listview.setAdapter(new MyAdapter(this, giftList));
	}

	/**
	 * 积分兑换请求
	 */
	public void requestHttp() {
		// A JSONException while building the parameters skips the post, so no dialog appears and
		// the list stays empty.
		try {
			ServiceRequest exchangeServiceRequest = new ServiceRequest();
			exchangeServiceRequest.setNewWay(true);
			exchangeServiceRequest.setScope("creditsExchangeProductList");
			Map<String, Object> exchangeMap = new HashMap<String, Object>();
			// The card number is read from the "ningcardNum" entry of StoreHelper and sent as
			// memberCardNo inside the JSON string given as the "param" parameter.
			exchangeMap.put("memberCardNo",
					storeHelper.getString("ningcardNum"));
			exchangeServiceRequest.putParams("param",
					JsonUtil.MapToJSON(exchangeMap));
			HttpUtils exchageHttpUtils = new HttpUtils(this);
			exchageHttpUtils.setNewWay(exchangeServiceRequest.isNewWay());
			exchageHttpUtils.setHttpRequestURL(exchangeServiceRequest
					.getScope());
			exchageHttpUtils.setHttpRequestParams(exchangeServiceRequest);
			// Results arrive in the ExchangeResponseHandler callbacks, whose onStart opens the
			// progress dialog.
			exchageHttpUtils.post(new ExchangeResponseHandler());
			Log.i("积分兑换请求参数：" + exchangeServiceRequest.getParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class ExchangeResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(NingCardExchangeActivity.this);
			myProgressDialog.show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("积分兑换返回resposne：" + response);
			myProgressDialog.dismiss();
			try {
				// A response without "data" leaves giftList and the list view untouched, and no
				// empty text is attached.
				if (response.has("data")) {
					JSONArray data = response.getJSONArray("data");
					// A fresh list is built each time, and showGifts runs only after every element
					// parsed. If element 2 of 5 lacks "sizeID", getInt throws, the catch ends the
					// method and nothing is shown.
					giftList = new ArrayList<Gifts>();
					for (int i = 0; i < data.length(); i++) {
						JSONObject giftsJson = data.getJSONObject(i);
						Gifts gifts = new Gifts();
						gifts.setProductName(giftsJson
								.getString("productName"));
						gifts.setProductPicture(giftsJson
								.getString("productPicture"));
						gifts.setProductId(giftsJson.getString("productId"));
						gifts.setSizeID(giftsJson.getInt("sizeID"));
						gifts.setProductSize(giftsJson.getString("productSize"));
						gifts.setColorID(giftsJson.getInt("colorID"));
						gifts.setProductColor(giftsJson
								.getString("productColor"));
						// Inventory and points are kept as the strings the server sent and shown
						// unchanged by the adapter.
						gifts.setInventory(giftsJson.getString("inventory"));
						gifts.setIntegration(giftsJson.getString("integration"));
						giftList.add(gifts);
					}
					showGifts();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("积分兑换返回errorResponse：" + errorResponse);
			// Dismisses the dialog opened in onStart, as onSuccess does; the list is left as it
			// was.
			myProgressDialog.dismiss();
			Toast.makeText(NingCardExchangeActivity.this, "获取数据失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ningcard_exchange_back:
				finish();
				break;
			}
		}
	}

	/**
	 * Keeps the list reference it is given, so it shows the giftList object that was current when
	 * showGifts ran.
	 */
	class MyAdapter extends BaseAdapter {
		private Context mContext;
		private List<Gifts> mList;

		public MyAdapter(Context ctx, List<Gifts> mList) {
			mContext = ctx;
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions; no stable id comes from the gift.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row already holds its ViewHolder in its tag, so the findViewById lookups
			// happen once per inflated row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.ning_card_exchange_item, null);
				viewHolder.giftImg = (ImageView) convertView
						.findViewById(R.id.ningcard_exchange_item_img);
				viewHolder.giftName = (TextView) convertView
						.findViewById(R.id.ningcard_exchange_item_name);
				viewHolder.giftSize = (TextView) convertView
						.findViewById(R.id.ningcard_exchange_item_size);
				viewHolder.giftColor = (TextView) convertView
						.findViewById(R.id.ningcard_exchange_item_color);
				viewHolder.giftIntegration = (TextView) convertView
						.findViewById(R.id.ningcard_exchange_item_integration);
				viewHolder.giftInventory = (TextView) convertView
						.findViewById(R.id.ningcard_exchange_item_inventory);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Gifts gifts = mList.get(position);
			// Every field is set on each call, because a recycled row still shows the previous
			// gift's texts and picture until they are overwritten.
			imageLoader.DisplayImage(gifts.getProductPicture(), viewHolder.giftImg);
			viewHolder.giftName.setText(gifts.getProductName());
			viewHolder.giftSize.setText("尺码：" + gifts.getProductSize());
			viewHolder.giftColor.setText("颜色：" + gifts.getProductColor());
			viewHolder.giftIntegration.setText("所需积分：" + gifts.getIntegration());
			viewHolder.giftInventory.setText("库存：" + gifts.getInventory());
			return convertView;
		}

		class ViewHolder {
			ImageView giftImg;
			TextView giftName;
			TextView giftSize;
			TextView giftColor;
			TextView giftIntegration;
			TextView giftInventory;
		}
	}
}
