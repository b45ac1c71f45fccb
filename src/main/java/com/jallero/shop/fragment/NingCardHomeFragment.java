/*
 * Builds the member-card home screen. Its views are inflated and wired once in onCreate, then
 * filled with member details from the launching intent or from locally stored strings. Server
 * calls refresh the rest: requestHttp shows a progress dialog and posts the news and gift-exchange
 * requests, and each onResume posts the card-home request. The handlers fill the counts, coupon
 * text and points, and keep the parsed lists. Four completion flags shared by the handlers close
 * the dialog only after the last response arrives, whether it succeeded or failed.
 */
package com.jallero.shop.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.shop.R;
import com.jallero.shop.activitys.NingCardExchangeActivity;
import com.jallero.shop.activitys.NingCardNewsActivity;
import com.jallero.shop.activitys.NingCardPersonInfoActivity;
import com.jallero.shop.activitys.NingcardDetailActivity;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.trade.Gifts;
import com.jallero.trade.MemberInfo;
import com.jallero.trade.News;
import com.jallero.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one view tree for the fragment's whole life; onCreateView hands back the tree built in
 * onCreate instead of inflating a new one.
 */
public class NingCardHomeFragment extends Fragment {

	private View view;
	private TextView ningcard_info_detail;// 优惠券信息
	private LinearLayout ningcard_info_detail_layout;// 优惠券布局
	private LinearLayout ningcard_info_news;// 最新通知
	private TextView ningcard_info_news_num;// 通知数量
	private LinearLayout ningcard_info_useponint;// 可用积分
	private TextView ningcard_info_useponint_num;// 可用积分数量
	private LinearLayout ningcard_info_exchange;// 积分兑换
	private TextView ningcard_info_exchange_num;// 兑换数量
	private LinearLayout ningcard_info_person;// 个人信息
	private TextView ningcard_info_name;// 名字
	private TextView ningcard_info_rank;// 等级
	private TextView ningcard_info_cardnum;// 卡号
	private FrameLayout ningcard_bg;// 背景
	/**
	 * Filled in onCreate from the intent or from stored values, and passed to the personal-info
	 * screen on click.
	 */
	private MemberInfo memberInfo;// 个人信息
	/**
	 * Stays null until a news response with a data array is parsed; the news click attaches it
	 * only when it is non-null.
	 */
	private ArrayList<News> newsList;// 最新通知list
	/**
	 * Stays null until an exchange response with a data array is parsed; the exchange click
	 * attaches it only when it is non-null.
	 */
	private ArrayList<Gifts> giftList;// 积分兑换list
	private StoreHelper storeHelper;
	/**
	 * Created and shown by requestHttp, then dismissed by whichever handler finds all four flags
	 * set, or in onDestroy.
	 */
	private MyProgressDialog myProgressDialog;
	/**
	 * Each handler sets its own flag on both success and failure, and the dialog is dismissed only
	 * when all four are true. This one is already set on both branches of onCreate, so the dialog
	 * in practice waits on the card-home, news and exchange responses.
	 */
	private boolean getInfoFlag = false;
	private boolean cardHomeFlag = false;
	private boolean newsFlag = false;
	private boolean exchageFlag = false;
	/**
	 * False until the first onPause; from then on onResume also restores the news and exchange
	 * counts from the store.
	 */
	private boolean firstFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		storeHelper = new StoreHelper(getActivity());
		// Inflated with no parent so the same tree can be returned later from onCreateView; every
		// view lookup below runs here, before anything is on screen.
		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_ning_card_home, null);
		ningcard_info_detail = (TextView) view
				.findViewById(R.id.ningcard_info_detail);
		ningcard_info_detail_layout = (LinearLayout) view
				.findViewById(R.id.ningcard_info_detail_layout);
		ningcard_info_news = (LinearLayout) view
				.findViewById(R.id.ningcard_info_news);
		ningcard_info_news_num = (TextView) view
				.findViewById(R.id.ningcard_info_news_num);
		ningcard_info_useponint = (LinearLayout) view
				.findViewById(R.id.ningcard_info_useponint);
		ningcard_info_useponint_num = (TextView) view
				.findViewById(R.id.ningcard_info_useponint_num);
		ningcard_info_exchange = (LinearLayout) view
				.findViewById(R.id.ningcard_info_exchange);
		ningcard_info_exchange_num = (TextView) view
				.findViewById(R.id.ningcard_info_exchange_num);
		ningcard_info_person = (LinearLayout) view
				.findViewById(R.id.ningcard_info_person);
		ningcard_info_name = (TextView) view
				.findViewById(R.id.ningcard_info_name);
		ningcard_info_rank = (TextView) view
				.findViewById(R.id.ningcard_info_rank);
		ningcard_info_cardnum = (TextView) view
				.findViewById(R.id.ningcard_info_cardnum);
		ningcard_bg = (FrameLayout) view.findViewById(R.id.ningcard_bg);

		// Shows the stored card number at once; both branches below then overwrite it with the
		// member's card number.
		ningcard_info_cardnum.setText(storeHelper
				.getString("ningcardNum"));
		// Must run after ningcard_bg has been looked up, because updateView resizes that field.
		updateView(ningcard_bg);
		ningcard_info_news.setOnClickListener(new MyOnClickListener());
		ningcard_info_useponint.setOnClickListener(new MyOnClickListener());
		ningcard_info_exchange.setOnClickListener(new MyOnClickListener());
		ningcard_info_person.setOnClickListener(new MyOnClickListener());
		ningcard_info_detail_layout.setOnClickListener(new MyOnClickListener());
		// Member details passed in by the previous screen take priority. Otherwise the stored
		// strings are shown, and memberInfo is rebuilt from them so the personal-info screen still
		// receives an object.
		if (getActivity().getIntent().getParcelableExtra("personInfo") != null) {
			// 从上一个页面传来的个人信息，直接使用
			memberInfo = (MemberInfo) getActivity().getIntent()
					.getParcelableExtra("personInfo");
			// Marks member info as done, so the dialog is left waiting only on the network
			// responses.
			getInfoFlag = true;
			ningcard_info_name.setText(memberInfo.getMemberName());
			ningcard_info_rank.setText(memberInfo.getMemberRank());
			ningcard_info_cardnum.setText(memberInfo.getMemberCardNo());
		} else {
			// 使用本地保存的个人信息
			getInfoFlag = true;
			ningcard_info_name.setText(storeHelper
					.getString("ningcardMemberName"));
			ningcard_info_rank.setText(storeHelper
					.getString("ningcardMemberRank"));
			ningcard_info_cardnum.setText(storeHelper
					.getString("ningcardMemberCardNo"));
			memberInfo = new MemberInfo();
			memberInfo.setMemberCardNo(storeHelper
					.getString("ningcardMemberCardNo"));
			memberInfo.setMemberName(storeHelper
					.getString("ningcardMemberName"));
			memberInfo.setMemberIdCardNo(storeHelper
					.getString("ningcardMemberIdCardNo"));
			memberInfo.setIncome(storeHelper.getString("ningcardIncome"));
			memberInfo.setEmail(storeHelper.getString("ningcardEmail"));
			memberInfo.setQQ(storeHelper.getString("ningcardQQ"));
			memberInfo.setPhone(storeHelper.getString("ningcardPhone"));
			memberInfo.setJob(storeHelper.getString("ningcardJob"));
			memberInfo
					.setHobby(storeHelper.getString("ningcardHobby"));
			memberInfo.setAddress(storeHelper
					.getString("ningcardAddress"));
			memberInfo.setMemberIntegration(storeHelper
					.getString("ningcardMemberIntegration"));
			memberInfo.setMemberRank(storeHelper
					.getString("ningcardMemberRank"));
		}
		// Runs before onResume posts the card-home request, so the dialog shown here also covers
		// that request.
		requestHttp();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the tree built in onCreate; container and savedInstanceState are not used.
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NingCardHomeFragment");
		// The card-home request is posted on every resume, so the coupon text and points are
		// refreshed each time the screen comes back.
		try {
			// 会员卡首页请求
			ServiceRequest serviceRequest = new ServiceRequest();
			serviceRequest.setScope("memberHome");
			serviceRequest.setNewWay(true);
			Map<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("memberCardNo",
					storeHelper.getString("ningcardNum"));
			// The server takes a numeric rank ID, which getMemberRank converts from the stored
			// rank label.
			requestMap.put("rankID", getMemberRank(storeHelper
					.getString("ningcardMemberRank")));
			// The map is serialised to JSON and sent under the single key "param".
			serviceRequest.putParams("param", JsonUtil.MapToJSON(requestMap));
			HttpUtils httpUtils = new HttpUtils(getActivity());
			// The scope name also serves as the request URL passed to HttpUtils.
			httpUtils.setNewWay(serviceRequest.isNewWay());
			httpUtils.setHttpRequestURL(serviceRequest.getScope());
			httpUtils.setHttpRequestParams(serviceRequest);
			httpUtils.post(new HomeResponseHandler());
			Log.i("会员首页请求参数：" + serviceRequest.getParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Applies only after a first pause: counts stored under "newsNum" and "exchangeNum"
		// replace the displayed numbers, but a stored 0 leaves the current text unchanged.
		if (firstFlag) {
			int newsNum = storeHelper.getInteger("newsNum");
			if (newsNum != 0) {
				ningcard_info_news_num.setText(newsNum + "");
			}
			int exchangeNum = storeHelper.getInteger("exchangeNum");
			if (exchangeNum != 0) {
				ningcard_info_exchange_num.setText(exchangeNum + "");
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NingCardHomeFragment");
		// Records that the fragment has been paused once, which turns on the count restore in
		// onResume.
		firstFlag = true;
	}

	@Override
	public void onDestroy() {
		// The dialog may still be showing if some response never arrived; the field is null only
		// if requestHttp never ran.
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Sizes ningcard_bg to the full screen width, with a height that keeps the background
	 * drawable's aspect ratio.
	 */
	public void updateView(View view) {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int displayWidth = dm.widthPixels;
		// The drawable is decoded only to read its width and height.
		Bitmap bitmap = BitmapFactory.decodeResource(getActivity()
				.getResources(), R.drawable.ningcard_bg);
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		// Scale factor from bitmap width to screen width. For example, a 1080-pixel screen and a
		// 540×300 bitmap give 2.0, so the block height becomes 600.
		float heightPixels = displayWidth / (float) width;
		float blockHeight = height * heightPixels;
		ViewGroup.LayoutParams params = ningcard_bg.getLayoutParams();
		// The cast truncates toward zero, so for example 600.9 becomes 600.
		params.height = (int) blockHeight;
		params.width = displayWidth;
		ningcard_bg.setLayoutParams(params);
	}

	/**
	 * 获取会员等级
	 * 
	 * @return 等级ID
	 */
	public int getMemberRank(String rank) {
		// Any label other than the four known ones falls through to 0, the same ID as the first
		// label; the third label, for example, gives 2. A null rank throws NullPointerException at
		// equals.
		int id = 0;
		if (rank.equals("普通会员")) {
			id = 0;
		} else if (rank.equals("铜牌会员")) {
			id = 1;
		} else if (rank.equals("银牌会员")) {
			id = 2;
		} else if (rank.equals("金牌会员")) {
			id = 3;
		}
		return id;
	}

	public void requestHttp() {
		// A new dialog is created on each call and kept in the field, where the handlers and
		// onDestroy can reach it.
		myProgressDialog = new MyProgressDialog(getActivity());
		myProgressDialog.show();
		try {
			// 最新通知请求
			ServiceRequest newServiceRequest = new ServiceRequest();
			// Both requests carry only the card number and are posted one after the other without
			// waiting, so their handlers may complete in either order.
			newServiceRequest.setNewWay(true);
			newServiceRequest.setScope("newInform");
			Map<String, Object> newsMap = new HashMap<String, Object>();
			newsMap.put("memberCardNo",
					storeHelper.getString("ningcardNum"));
			newServiceRequest.putParams("param", JsonUtil.MapToJSON(newsMap));
			HttpUtils newHttpUtils = new HttpUtils(getActivity());
			newHttpUtils.setNewWay(newServiceRequest.isNewWay());
			newHttpUtils.setHttpRequestURL(newServiceRequest.getScope());
			newHttpUtils.setHttpRequestParams(newServiceRequest);
			newHttpUtils.post(new NewsResponseHandler());
			Log.i("最新通知请求参数：" + newServiceRequest.getParam());

			// 积分兑换请求
			ServiceRequest exchangeServiceRequest = new ServiceRequest();
			exchangeServiceRequest.setNewWay(true);
			exchangeServiceRequest.setScope("creditsExchangeProductList");
			Map<String, Object> exchangeMap = new HashMap<String, Object>();
			exchangeMap.put("memberCardNo",
					storeHelper.getString("ningcardNum"));
			exchangeServiceRequest.putParams("param",
					JsonUtil.MapToJSON(exchangeMap));
			HttpUtils exchageHttpUtils = new HttpUtils(getActivity());
			exchageHttpUtils.setNewWay(exchangeServiceRequest.isNewWay());
			exchageHttpUtils.setHttpRequestURL(exchangeServiceRequest
					.getScope());
			exchageHttpUtils.setHttpRequestParams(exchangeServiceRequest);
			exchageHttpUtils.post(new ExchangeResponseHandler());
			Log.i("积分兑换请求参数：" + exchangeServiceRequest.getParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class GetInfoResponseHandler extends JsonHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("获取个人信息response：" + response);
			getInfoFlag = true;
			try {
				if (response.has("data")) {
					JSONObject dataObj = response.getJSONObject("data");
					ningcard_info_name.setText(dataObj.getString("memberName"));
					ningcard_info_rank.setText(dataObj.getString("memberRank"));
					ningcard_info_cardnum.setText(dataObj
							.getString("memberCardNo"));
					memberInfo = new MemberInfo();
					memberInfo.setMemberCardNo(dataObj.getString("memberCardNo"));
					memberInfo.setMemberName(dataObj.getString("memberName"));
					memberInfo.setMemberIdCardNo(dataObj
							.getString("memberIdCardNo"));
					memberInfo.setIncome(dataObj.getString("income"));
					memberInfo.setEmail(dataObj.getString("email"));
					memberInfo.setQQ(dataObj.getString("QQ"));
					memberInfo.setPhone(dataObj.getString("phone"));
					memberInfo.setJob(dataObj.getString("job"));
					memberInfo.setHobby(dataObj.getString("hobby"));
					memberInfo.setAddress(dataObj.getString("address"));
					memberInfo.setMemberIntegration(dataObj
							.getString("memberIntegration"));
					memberInfo.setMemberRank(dataObj.getString("memberRank"));
					storeHelper.setString("ningcardAdd",
							memberInfo.getAddress());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (cardHomeFlag && getInfoFlag && newsFlag && exchageFlag)
				myProgressDialog.dismiss();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("获取个人信息errorResponse：" + errorResponse);
			getInfoFlag = true;
			if (cardHomeFlag && getInfoFlag && newsFlag && exchageFlag)
				myProgressDialog.dismiss();
		}
	}

	/**
	 * Handles the card-home response: it fills the coupon text and available points when present
	 * and marks card-home as done.
	 */
	class HomeResponseHandler extends JsonHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("会员卡首页response：" + response);
			// Set before parsing, so even a malformed body still counts toward closing the dialog.
			cardHomeFlag = true;
			try {
				if (response.has("data")) {
					JSONObject dataObj = response.getJSONObject("data");
					// Both keys are optional; a missing one leaves that view's previous text in
					// place.
					if (dataObj.has("memberCoupon")) {
						ningcard_info_detail.setText(dataObj
								.getString("memberCoupon"));
					}
					if (dataObj.has("memberIntegration")) {
						ningcard_info_useponint_num.setText(dataObj
								.getString("memberIntegration"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Closes the dialog only if this was the last flag to be set. For example, if news and
			// exchange are done and card-home arrives last, the dialog closes here.
			if (cardHomeFlag && getInfoFlag && newsFlag && exchageFlag)
				if (myProgressDialog != null)
					myProgressDialog.dismiss();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("会员卡首页errorResponse：" + errorResponse);
			// A failed request still counts as finished, so it cannot keep the dialog open by
			// itself.
			cardHomeFlag = true;
			if (cardHomeFlag && getInfoFlag && newsFlag && exchageFlag)
				if (myProgressDialog != null)
					myProgressDialog.dismiss();
		}
	}

	/**
	 * Parses the latest-notices response into newsList and shows the array size as the notice
	 * count.
	 */
	class NewsResponseHandler extends JsonHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("最新通知返回resposne：" + response);
			newsFlag = true;
			try {
				if (response.has("data") && response.has("data")) {
					JSONArray data = response.getJSONArray("data");
					// The count comes from the array length before any item is parsed. If a later
					// item lacks a field and throws, the count still shows the full length while
					// newsList keeps only the items before it.
					ningcard_info_news_num.setText(data.length() + "");
					// Each response replaces any earlier list with a fresh one.
					newsList = new ArrayList<News>();
					for (int i = 0; i < data.length(); i++) {
						JSONObject newsJson = data.getJSONObject(i);
						News news = new News();
						news.setTitle(newsJson.getString("title"));
						news.setDate(newsJson.getString("date"));
						news.setDescription(newsJson.getString("description"));
						newsList.add(news);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (cardHomeFlag && getInfoFlag && newsFlag && exchageFlag)
				myProgressDialog.dismiss();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("最新通知返回errorResponse：" + errorResponse);
			// Failure also sets the flag, so a failed news request still lets the dialog close.
			newsFlag = true;
			if (cardHomeFlag && getInfoFlag && newsFlag && exchageFlag)
				myProgressDialog.dismiss();
		}
	}

	/**
	 * Parses the points-exchange product list into giftList and shows its size as the exchange
	 * count.
	 */
	class ExchangeResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("积分兑换返回resposne：" + response);
			exchageFlag = true;
			try {
				if (response.has("data")) {
					JSONArray data = response.getJSONArray("data");
					// As with news, the count is set from the array length before parsing, so it
					// can exceed the number of gifts kept if an item throws.
					ningcard_info_exchange_num.setText(data.length() + "");
					giftList = new ArrayList<Gifts>();
					for (int i = 0; i < data.length(); i++) {
						JSONObject giftsJson = data.getJSONObject(i);
						Gifts gifts = new Gifts();
						gifts.setProductName(giftsJson
								.getString("productName"));
						gifts.setProductPicture(giftsJson
								.getString("productPicture"));
						gifts.setProductId(giftsJson.getString("productId"));
						// sizeID and colorID are read with getInt, so a value that cannot be read
						// as a number throws JSONException and stops the list at that item.
						gifts.setSizeID(giftsJson.getInt("sizeID"));
						gifts.setProductSize(giftsJson.getString("productSize"));
						gifts.setColorID(giftsJson.getInt("colorID"));
						gifts.setProductColor(giftsJson
								.getString("productColor"));
						gifts.setInventory(giftsJson.getString("inventory"));
						gifts.setIntegration(giftsJson.getString("integration"));
						giftList.add(gifts);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (cardHomeFlag && getInfoFlag && newsFlag && exchageFlag)
				myProgressDialog.dismiss();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("积分兑换返回errorResponse：" + errorResponse);
			// Failure also sets the flag, so a failed exchange request still lets the dialog
			// close.
			exchageFlag = true;
			if (cardHomeFlag && getInfoFlag && newsFlag && exchageFlag)
				myProgressDialog.dismiss();
		}
	}

	/**
	 * A single listener class serves all five clickable areas and dispatches on the view ID.
	 */
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ningcard_info_news:
				// 最新通知
				Intent intent = new Intent(getActivity(),
						NingCardNewsActivity.class);
				// Until the news response is parsed the list is null, and the news screen opens
				// without the extra.
				if (newsList != null)
					intent.putParcelableArrayListExtra("newsList", newsList);
				startActivity(intent);
				break;
			// The points area has a listener but does nothing when clicked.
			case R.id.ningcard_info_useponint:
				// 可用积分
				break;
			case R.id.ningcard_info_exchange:
				// 积分兑换
				Intent intent2 = new Intent(getActivity(),
						NingCardExchangeActivity.class);
				// Until the exchange response is parsed, the exchange screen opens without the
				// gift list.
				if (giftList != null) {
					intent2.putParcelableArrayListExtra("giftList", giftList);
				}
				startActivity(intent2);
				break;
			case R.id.ningcard_info_person:
				// 个人信息
				Intent intent3 = new Intent(getActivity(),
						NingCardPersonInfoActivity.class);
				// The personal-info screen is always opened with isRegister set to true.
				intent3.putExtra("isRegister", true);
				if (memberInfo != null) {
					intent3.putExtra("personInfo", memberInfo);
				}
				startActivity(intent3);
				break;
			case R.id.ningcard_info_detail_layout:
				// 优惠券详情
				Intent intent4 = new Intent(getActivity(),
						NingcardDetailActivity.class);
				// Passes the texts currently on screen, so the detail screen sees whatever the
				// latest response or stored value put there.
				Bundle bundle = new Bundle();
				bundle.putString("name", ningcard_info_name.getText()
						.toString());
				bundle.putString("rank", ningcard_info_rank.getText()
						.toString());
				bundle.putString("cardNum", ningcard_info_cardnum.getText()
						.toString());
				bundle.putString("couponInfo", ningcard_info_detail.getText()
						.toString());
				intent4.putExtras(bundle);
				startActivity(intent4);
				break;
			}
		}
	}

}
