/*
 * Shows the logged-in user's points account, with account code "U_JF": the available and frozen
 * totals sit above a paged list of transactions. onCreate sends two requests at once:
 * getUserAccount fills the two totals, and getUserAccountDetail, through loading, fetches page 1
 * of the detail list. The All, In and Out tabs each build a fresh userDetail with transType ALL,
 * IN or OUT and reload page 1. Scrolling to the footer requests the next page and appends it to
 * the same list. The userDetail field drives every detail request and also tells handlers whether
 * their response is still current. The bottom channel bar, the popup menu and the options menu
 * only start other activities or show dialogs.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.DetailPage;
import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.pages.T;
import com.jallero.pages.UserBalanceDetailPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.ShoppingCart;
import com.jallero.trade.UserDetail;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single onClick below serves the back button, the hotline button, the "more" button, the
 * popup menu items and the bottom channels; the three tabs use their own anonymous listeners
 * instead.
 */
@SuppressLint("HandlerLeak")
public class UserIntegralDetailActivity extends Activity implements
		View.OnClickListener {

	private ImageButton user_balance_details_back_imgbtn;
	private ImageButton user_balance_details_more;
	private PopupWindow pop_menu;
	private Button user_scustomer_service_btn;
	private TextView user_freeze;
	private TextView user_amount;
	private TextView user_balance;
	private LayoutInflater inflater;
	/**
	 * Rows asked for per detail request; every userDetail built here gets this value.
	 */
	private static final int pageSize = 10;
	/**
	 * Page of the detail list last requested. It starts at 1, goes back to 1 on each tab click,
	 * goes up by one for each "more" request and goes back down by one if that request fails.
	 */
	private int pageIndex = 1;
	/**
	 * Page total from the last first-page response; the scroll listener compares it with pageIndex
	 * to decide whether another page exists.
	 */
	private int pageCount;
	/**
	 * Record total from the last first-page response. Zero shows the empty layout and a positive
	 * value builds the list.
	 */
	private int records;
	/**
	 * Number of rows held in detailResourceContext; it is updated after the first page and after
	 * each appended page.
	 */
	private int listSize;
	/**
	 * Last visible adapter position, written by onScroll and read in onScrollStateChanged.
	 */
	private int lastItem;
	private ListView list_show;
	private LinearLayout lookMoreLinear;
	private View viewFooter;
	/**
	 * Tracks whether viewFooter is attached to the current list_show, so the footer is not added
	 * twice or removed when absent.
	 */
	private boolean isAddFooterView = false;
	private Button bt_all;
	private Button bt_in;
	private Button bt_out;
	private TextView yue;
	private TextView dongjie;
	private LinearLayout channel1_userdatail;
	private LinearLayout channel2_userdatail;
	private LinearLayout channel3_userdatail;
	private LinearLayout channel4_userdatail;
	private LinearLayout channel5_userdatail;

	/**
	 * Replaced with a new instance for every request, so each request has its own URL and
	 * parameters.
	 */
	private HttpUtils httpUtils;
	static final String CustomerServiceHotline = "400-555-0100";

	/**
	 * Holds one Resource whose map carries either "message" or the paging fields of the last
	 * first-page response.
	 */
	private List<Resource> detailResourceTitle;

	private UserBalanceDetailPage userBalanceDetailPage;

	/**
	 * Request state for the detail list. Tabs replace the object, and paging only changes its
	 * pageIndex, so object identity marks which list a response belongs to.
	 */
	private UserDetail userDetail;
	private listviewAdapter adpter;
	private LinearLayout alter_layout;
	private LinearLayout add_progressbar;
	/**
	 * Rows of the current list. The adapter holds this same list object, so rows appended to it
	 * appear after notifyDataSetChanged.
	 */
	private List<Resource> detailResourceContext;
	private TextView ShoppingCount_userdetail;
	private ShoppingCart shoppingCart;

	private DetailPage detailPage;

	/**
	 * Lets the end-of-data toast show once per list. It is set true by each first-page response
	 * and false once the toast has shown.
	 */
	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity must be added to the ShopApplication list only after the layout is set; the
		// views looked up below all come from show_integral.
		setContentView(R.layout.show_integral);
		ShopApplication.getApplicationInstance().addActivity(this);
		shoppingCart = ShoppingCart.getShoppingCartInstance(this);
		bt_all = (Button) findViewById(R.id.all);
		bt_in = (Button) findViewById(R.id.store);
		bt_out = (Button) findViewById(R.id.pay);
		// The All tab starts highlighted (pp1) to match the initial request, whose transType is
		// ALL.
		bt_all.setBackgroundResource(R.drawable.pp1);
		yue = (TextView) findViewById(R.id.yue);
		dongjie = (TextView) findViewById(R.id.dongjie);
		alter_layout = (LinearLayout) findViewById(R.id.aa);
		ShoppingCount_userdetail = (TextView) findViewById(R.id.ShoppingCount_userdetail);
		channel1_userdatail = (LinearLayout) findViewById(R.id.channel1_userdetail);
		channel2_userdatail = (LinearLayout) findViewById(R.id.channel2_userdetail);
		channel3_userdatail = (LinearLayout) findViewById(R.id.channel3_userdetail);
		channel4_userdatail = (LinearLayout) findViewById(R.id.channel4_userdetail);
		channel5_userdatail = (LinearLayout) findViewById(R.id.channel5_userdetail);
		user_balance_details_back_imgbtn = (ImageButton) this
				.findViewById(R.id.user_balance_details_back_imgbtn);
		user_balance_details_more = (ImageButton) this
				.findViewById(R.id.user_balance_details_more);
		user_scustomer_service_btn = (Button) this
				.findViewById(R.id.user_scustomer_service_btn);

		add_progressbar = (LinearLayout) findViewById(R.id.cc);
		Intent intent = new Intent(this, HttpRequestIntentService.class);
		// The first detail request asks for page 1, 10 rows, newest first (DESC), all transaction
		// types, using the stored user id, name and token.
		userDetail = new UserDetail();
		userDetail.setUserId(LoginPage.getUserid(getApplicationContext()));
		userDetail.setUserName(LoginPage.getUsername(getApplicationContext()));
		userDetail.setToken(LoginPage.getUserToken(getApplicationContext()));
		userDetail.setAccount("U_JF");
		userDetail.setPageIndex(pageIndex);
		userDetail.setPageSize(pageSize);
		userDetail.setSortOrder("DESC");
		userDetail.setTransType("ALL");

		channel1_userdatail.setOnClickListener(this);
		channel2_userdatail.setOnClickListener(this);
		channel3_userdatail.setOnClickListener(this);
		channel4_userdatail.setOnClickListener(this);
		channel5_userdatail.setOnClickListener(this);

		user_balance_details_back_imgbtn.setOnClickListener(this);
		user_scustomer_service_btn.setOnClickListener(this);
		user_balance_details_more.setOnClickListener(this);
		// The account summary request turns caching off. The detail requests in loading leave the
		// cachable flag at its ServiceRequest default.
		ServiceRequest r = new ServiceRequest();

		r.setScope("getUserAccount");
		r.setCachable(false);

		r.putParams("param", userDetail.toString());

		httpUtils = new HttpUtils(this);
		httpUtils.setNewWay(r.isNewWay());
		httpUtils.setHttpRequestURL(r.getScope());
		httpUtils.setHttpRequestParams(r);
		// The summary and detail requests run side by side. Their handlers write to different
		// views, so the order in which they finish does not matter.
		httpUtils.get(new MyJsonHttpResponseHandler());
		// The handler is created after userDetail is set, so it captures the request object that
		// is current now.
		loading(new MyDetailsJsonHttpResponseHandler());

		// Each tab highlights itself, shows the progress view in place of the list, and reloads
		// page 1 with its own transType.
		bt_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bt_all.setBackgroundResource(R.drawable.pp1);
				bt_in.setBackgroundResource(R.drawable.pp2);
				bt_out.setBackgroundResource(R.drawable.pp2);
				alter_layout.removeAllViews();
				alter_layout.addView(add_progressbar);
				// A new object is made, not the old one changed, so handlers still pending for the
				// previous tab or page see a different userDetail and drop their responses.
				userDetail = new UserDetail();
				// pageIndex must be reset before setPageIndex so the new request asks for page 1.
				// Without this, a tab switch after paging would start mid-list.
				pageIndex = 1;
				userDetail.setUserId(LoginPage
						.getUserid(getApplicationContext()));
				userDetail.setUserName(LoginPage
						.getUsername(getApplicationContext()));
				userDetail.setToken(LoginPage
						.getUserToken(getApplicationContext()));
				userDetail.setAccount("U_JF");
				userDetail.setPageIndex(pageIndex);
				userDetail.setPageSize(pageSize);
				userDetail.setSortOrder("DESC");
				userDetail.setTransType("ALL");
				// userDetail is assigned before the handler is constructed; the other order would
				// let the new handler capture the old object and discard its own response.
				loading(new MyDetailsJsonHttpResponseHandler());
			}
		});
		bt_in.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bt_in.setBackgroundResource(R.drawable.pp1);
				bt_all.setBackgroundResource(R.drawable.pp2);
				bt_out.setBackgroundResource(R.drawable.pp2);
				alter_layout.removeAllViews();
				alter_layout.addView(add_progressbar);
				userDetail = new UserDetail();
				pageIndex = 1;
				userDetail.setUserId(LoginPage
						.getUserid(getApplicationContext()));
				userDetail.setUserName(LoginPage
						.getUsername(getApplicationContext()));
				userDetail.setToken(LoginPage
						.getUserToken(getApplicationContext()));
				userDetail.setAccount("U_JF");
				userDetail.setPageIndex(pageIndex);
				userDetail.setPageSize(pageSize);
				userDetail.setSortOrder("DESC");
				userDetail.setTransType("IN");
				loading(new MyDetailsJsonHttpResponseHandler());
			}
		});
		bt_out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bt_out.setBackgroundResource(R.drawable.pp1);
				bt_all.setBackgroundResource(R.drawable.pp2);
				bt_in.setBackgroundResource(R.drawable.pp2);
				alter_layout.removeAllViews();
				alter_layout.addView(add_progressbar);
				userDetail = new UserDetail();
				pageIndex = 1;
				userDetail.setUserId(LoginPage
						.getUserid(getApplicationContext()));
				userDetail.setUserName(LoginPage
						.getUsername(getApplicationContext()));
				userDetail.setToken(LoginPage
						.getUserToken(getApplicationContext()));
				userDetail.setAccount("U_JF");
				userDetail.setPageIndex(pageIndex);
				userDetail.setPageSize(pageSize);
				userDetail.setSortOrder("DESC");
				userDetail.setTransType("OUT");
				loading(new MyDetailsJsonHttpResponseHandler());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserIntegralDetailActivity");
		MobclickAgent.onResume(this);
		// Updates the cart badge on each resume, so changes made in other screens show when
		// returning here.
		StoreHelper helper = new StoreHelper(UserIntegralDetailActivity.this);
		try {
			// A qty of 1 to 99 uses the cart_num background and 100 or more uses num_hundred; for
			// example 5 shows "5" on cart_num. Zero or less hides the badge.
			if (helper.getInteger("qty") > 0) {
				if (helper.getInteger("qty") < 100) {
					ShoppingCount_userdetail
							.setBackgroundResource(R.drawable.cart_num);
				} else {
					ShoppingCount_userdetail
							.setBackgroundResource(R.drawable.num_hundred);
				}
				ShoppingCount_userdetail
						.setText(String.valueOf(helper.getInteger("qty")));
				ShoppingCount_userdetail.setVisibility(View.VISIBLE);
			} else {
				ShoppingCount_userdetail.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserIntegralDetailActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Sends getUserAccountDetail with userDetail as it stands at call time. The handler passed in
	 * decides whether the result replaces the list (first page) or is appended to it (more).
	 */
	private void loading(JsonHttpResponseHandler jsonHttpResponseHandler) {

		ServiceRequest r = new ServiceRequest();

		r.setScope("getUserAccountDetail");
		r.putParams("param", userDetail.toString());

		httpUtils = new HttpUtils(this);
		httpUtils.setNewWay(r.isNewWay());
		httpUtils.setHttpRequestURL(r.getScope());
		httpUtils.setHttpRequestParams(r);
		httpUtils.get(jsonHttpResponseHandler);
	}

	/**
	 * The footer goes on the current list_show. isAddFooterView records that it is there, so it is
	 * added at most once until the scroll listener removes it or a new first page builds a new
	 * list. lookMoreLinear is set only here, and both the scroll listener and
	 * MoreJsonHttpResponseHandler use it.
	 */
	private void addPageMore() {
		// The footer row holds the loading_layout view. The scroll listener shows it while a page
		// loads, and MoreJsonHttpResponseHandler hides it again.
		viewFooter = LayoutInflater.from(UserIntegralDetailActivity.this)
				.inflate(R.layout.look_more_data, null);
		lookMoreLinear = (LinearLayout) viewFooter
				.findViewById(R.id.loading_layout);
		list_show.addFooterView(viewFooter);
		isAddFooterView = true;
	}

	@Override
	public void onClick(View v) {
		// Used only by the channel cases; the other cases either build their own intent or need
		// none.
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.user_balance_details_back_imgbtn:
			this.finish();
			break;

		// Shows the hotline number with service hours. Any exception from showing the dialog is
		// swallowed and the click then has no effect.
		case R.id.user_scustomer_service_btn:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(CustomerServiceHotline + "\n每日 9:00-21:00");
			builder.setTitle("客服热线：");
			// The positive button, labelled as cancel, only closes the dialog.
			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// The negative button starts a CALL intent with a tel: URI built from
			// CustomerServiceHotline.
			builder.setNegativeButton("拨打",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent("android.intent.action.CALL",
									Uri.parse("tel:" + CustomerServiceHotline));
							startActivity(intent);
						}
					});
			try {
				builder.create().show();
			} catch (Exception e1) {
			}
			break;

		case R.id.user_balance_details_more:
			showPopMenu();
			break;
		// The popup items call back into this onClick. The popup is dismissed and cleared first so
		// no stale reference stays in pop_menu.
		case R.id.pop_title_home:
			if (pop_menu != null) {
				pop_menu.dismiss();
				pop_menu = null;
			}
			Intent intent_home = new Intent(UserIntegralDetailActivity.this,
					HomeActivity.class);
			intent_home.putExtra("home", "home");
			startActivity(intent_home);
			break;
		case R.id.pop_title_groupbuy:
			if (pop_menu != null) {
				pop_menu.dismiss();
				pop_menu = null;
			}
			GroupBuyingDialog dialog = new GroupBuyingDialog(
					UserIntegralDetailActivity.this);
			dialog.ShowGroupBuyingDialog();
			break;

		// Channel 1 also finishes this activity, so back navigation does not return here; the
		// other channels keep it on the stack.
		case R.id.channel1_userdetail:
			intent.setClass(UserIntegralDetailActivity.this,
					ShopHomeActivity.class);
			startActivity(intent);
			this.finish();
			break;
		case R.id.channel2_userdetail:
			intent.setClass(UserIntegralDetailActivity.this,
					ClassifiedActivity.class);
			startActivity(intent);
			break;
		case R.id.channel3_userdetail:
			intent.setClass(UserIntegralDetailActivity.this,
					ShopingCartActivity.class);
			startActivity(intent);
			// Opens the cart with a bottom-enter animation while this screen fades out.
			overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
			break;

		case R.id.channel5_userdetail:
			Intent moreCartIntent = new Intent();
			moreCartIntent.setClass(UserIntegralDetailActivity.this,
					MoreActivity.class);
			startActivity(moreCartIntent);
			break;
		}
	}

	/**
	 * Builds a new PopupWindow on each call and stores it in pop_menu; onClick dismisses it when
	 * an item is chosen.
	 */
	public void showPopMenu() {
		View title_menu = LayoutInflater.from(UserIntegralDetailActivity.this)
				.inflate(R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable together with setOutsideTouchable lets a touch outside the popup
		// dismiss it.
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) title_menu
				.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu
				.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu
				.findViewById(R.id.pop_title_groupbuy);
		pop_title_home.setOnClickListener(this);
		pop_title_groupbuy.setOnClickListener(this);
		// Only the home and group-buy entries are offered here; the other section of the shared
		// menu layout is hidden.
		pop_other_layout.setVisibility(View.GONE);
		// show the popup at bottom of the anchor view
		pop_menu.showAsDropDown(user_balance_details_more);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids run from Menu.FIRST to Menu.FIRST + 5 in display order 1 to 6, and
		// onOptionsItemSelected matches on those same ids.
		menu.add(Menu.NONE, Menu.FIRST, 1, "帮助").setIcon(
				R.drawable.main_menu_help);
		menu.add(Menu.NONE, Menu.FIRST + 1, 2, "浏览历史").setIcon(
				R.drawable.main_menu_hositry);
		menu.add(Menu.NONE, Menu.FIRST + 2, 3, "意见反馈").setIcon(
				R.drawable.feed_back);
		menu.add(Menu.NONE, Menu.FIRST + 3, 4, "我的订单").setIcon(
				R.drawable.my_order);
		menu.add(Menu.NONE, Menu.FIRST + 4, 5, "我的收藏").setIcon(
				R.drawable.my_collects);
		menu.add(Menu.NONE, Menu.FIRST + 5, 6, "退出").setIcon(
				R.drawable.main_menu_exit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent = new Intent();
		switch (item.getItemId()) {
		case Menu.FIRST:
			myIntent.putExtra("catId", "0");
			myIntent.putExtra("context", "使用帮助");
			myIntent.setClass(UserIntegralDetailActivity.this,
					HelpCenterActivity.class);
			startActivity(myIntent);
			break;

		case Menu.FIRST + 1:
			myIntent.setClass(UserIntegralDetailActivity.this,
					RecentlyViewedActivity.class);
			startActivity(myIntent);
			break;
		case Menu.FIRST + 2:
			myIntent.setClass(UserIntegralDetailActivity.this,
					FeedBackActivity.class);
			startActivity(myIntent);
			break;
		case Menu.FIRST + 3:

			// The stored expiry is multiplied by 1000, so it is compared in seconds against the
			// millisecond clock. An expired session opens LoginActivity instead of the orders
			// screen; the collections item uses the same test.
			if (LoginPage.getExpire(UserIntegralDetailActivity.this) * 1000L < System
					.currentTimeMillis()) {
				myIntent.setClass(UserIntegralDetailActivity.this,
						LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(UserIntegralDetailActivity.this,
						MyOrderActivity.class);
				startActivity(myIntent);
			}
			break;
		case Menu.FIRST + 4:
			if (LoginPage.getExpire(UserIntegralDetailActivity.this) * 1000L < System
					.currentTimeMillis()) {
				myIntent.setClass(UserIntegralDetailActivity.this,
						LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(UserIntegralDetailActivity.this,
						MyCollectionActivity.class);
				startActivity(myIntent);
			}
			break;
		case Menu.FIRST + 5:
			ExitDialog();
			break;
		}
		// Every case has already acted, so the return value comes from the superclass in all
		// cases.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 退出提示
	 */
	protected void ExitDialog() {
		// The positive button only dismisses; the negative button confirms and calls
		// ShopApplication exit().
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出程序吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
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

	// 查询明细接口请求成功，处理数据源
	private class MyDetailsJsonHttpResponseHandler extends
			JsonHttpResponseHandler {
		/**
		 * Captures userDetail when the handler is created; the check in onSuccess compares it with
		 * the current field to spot stale responses.
		 */
		private final UserDetail requestDetail = userDetail;

		@Override
		public void onStart() {
			super.onStart();

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=======积分明细:========" + response);
			// A tab click after this request was sent has replaced userDetail, so this response
			// belongs to an old list and is dropped before any state changes.
			if (requestDetail != userDetail) {
				return;
			}

			boolean has;
			JSONObject subCatObj;
			// Each first-page response resets the end-of-data toast for the list it builds.
			flag = true;
			try {
				has = response.has("data");

				if (has) {
					JSONObject data = response.getJSONObject("data");
					if (data != null) {

						// A response with "message" has no paging fields, so the empty layout is
						// shown and its text is toasted.
						if (data.has("message")) {
							records = 0;
							detailResourceTitle = new ArrayList<Resource>();
							Resource r = new Resource();
							T t_title = new T();
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("message", data.getString("message"));
							t_title.setM(map);
							r.setProperty(t_title);

							// The title list always holds exactly one Resource, built from either
							// the message branch or the paging branch.
							detailResourceTitle.add(r);
						} else {
							// In the paging branch, rows are parsed only when "detail" exists and
							// records is positive. Otherwise detailResourceContext keeps its
							// earlier contents, but the records > 0 check below keeps them from
							// being shown.
							detailResourceTitle = new ArrayList<Resource>();
							Resource r = new Resource();
							T t_title = new T();
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("pageCount", data.getInt("pageCount"));
							map.put("pageIndex", data.getInt("pageIndex"));
							map.put("records", data.getInt("records"));
							t_title.setM(map);
							r.setProperty(t_title);

							detailResourceTitle.add(r);
							if (data.has("detail") && data.getInt("records") > 0) {
								JSONArray subCats = data.getJSONArray("detail");
								detailResourceContext = new ArrayList<Resource>();
								int len = subCats.length();
								for (int i = 0; i < len; i++) {
									Resource subRes = new Resource();
									subCatObj = subCats.getJSONObject(i);
									T t_sub = new T();
									// Each row keeps transId in O, amount in F, datetime in L and
									// description in P; getView reads L, P and F.
									t_sub.setO(subCatObj.getInt("transId"));
									t_sub.setF(subCatObj.getInt("amount"));
									t_sub.setL(subCatObj.getString("datetime"));
									t_sub.setP(subCatObj
											.getString("description"));
									subRes.setProperty(t_sub);
									detailResourceContext.add(subRes);
								}
							}
						}

						if (detailResourceTitle != null) {
							// Copies the map values back into fields. "message" is toasted and
							// records and pageCount are stored, so a message response leaves
							// records at 0.
							for (Resource resource : detailResourceTitle) {

								T t = resource.getProperty();
								Map<String, Object> map = new HashMap<String, Object>();
								map = t.getM();
								Set<String> key = map.keySet();
								for (Iterator<String> it = key.iterator(); it
										.hasNext();) {
									String s = (String) it.next();

									if ("message".equals(s)) {
										Toast.makeText(
												UserIntegralDetailActivity.this,
												(String) map.get("message"),
												Toast.LENGTH_SHORT).show();
									}

									if ("records".equals(s)) {
										records = (Integer) map.get("records");
									}
									if ("pageCount".equals(s)) {
										pageCount = (Integer) map
												.get("pageCount");
									}

								}

							}

							// For zero records, the empty layout replaces the progress view;
							// list_show then points at the ListView inside that layout.
							if (records == 0) {
								inflater = LayoutInflater
										.from(UserIntegralDetailActivity.this);
								LinearLayout orderLayout = (LinearLayout) inflater
										.inflate(
												R.layout.add_not_integraldatail,
												null).findViewById(R.id.bb);
								list_show = (ListView) orderLayout
										.findViewById(R.id.ll);
								alter_layout.removeAllViews();
								alter_layout.addView(orderLayout);
							}

							// Builds a new list view for every first-page response, so its footer
							// and scroll listener start fresh.
							if (records > 0 && detailResourceContext != null) {
								listSize = detailResourceContext.size();
								inflater = LayoutInflater
										.from(UserIntegralDetailActivity.this);
								LinearLayout orderLayout = (LinearLayout) inflater
										.inflate(R.layout.show_all_listview,
												null)
										.findViewById(R.id.hh);
								list_show = (ListView) orderLayout
										.findViewById(R.id.ll);
								list_show
										.setOnScrollListener(new AbsListView.OnScrollListener() {

											@Override
											public void onScrollStateChanged(
													AbsListView view,
													int scrollState) {
												// Positions count from zero, so with the footer at
												// position listSize this holds when the footer row
												// is visible; with 12 rows the footer sits at
												// position 12.
												if (listSize == lastItem) {
													// Another page exists. For example, with pageCount 3
													// and pageIndex 1, page 2 is requested and the
													// loading view is shown until the response arrives.
													if (pageCount > pageIndex) {
														lookMoreLinear
																.setVisibility(View.VISIBLE);
														// pageIndex is raised before the request and copied
														// into the same userDetail object, so the More
														// handler's identity check still matches.
														pageIndex++;
														userDetail
																.setPageIndex(pageIndex);
														loading(new MoreJsonHttpResponseHandler());
													} else if (flag) {

														// On the last page this runs once: it toasts, drops
														// the footer if it is attached, and clears flag so
														// later scroll stops stay silent.
														Toast.makeText(
																UserIntegralDetailActivity.this,
																"数据已加载完毕...",
																2000).show();
														if (isAddFooterView) {
															list_show
																	.removeFooterView(viewFooter);
															isAddFooterView = false;
														}
														flag = false;
													}
												}
											}

											@Override
											public void onScroll(
													AbsListView view,
													int firstVisibleItem,
													int visibleItemCount,
													int totalItemCount) {
												// Only the last visible position is recorded; the
												// decision is made when the scroll state changes.
												lastItem = view
														.getLastVisiblePosition();
											}
										});
								alter_layout.removeAllViews();
								alter_layout.addView(orderLayout);

								// The "more" footer is added only when the server reports more
								// than one page. The new list has no footer yet.
								isAddFooterView = false;
								if (pageCount > 1 && !isAddFooterView) {
									addPageMore();
								}
								// The adapter is given detailResourceContext itself, not a copy,
								// which is what lets appended pages show.
								adpter = new listviewAdapter(
										UserIntegralDetailActivity.this,
										detailResourceContext);
								list_show.setAdapter(adpter);
							}
						}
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
		}
	}

	// 查询接口请求成功，处理数据源
	private class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {
		/**
		 * Reused across the parse: first set to the new T, then reassigned in the loop to the last
		 * (here only) resource's T.
		 */
		private T t;

		@Override
		public void onStart() {
			super.onStart();

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=======积分账户:========" + response);

			List<Resource> userBalanceTitil;
			boolean has;

			try {
				has = response.has("data");

				if (has) {
					JSONObject data = response.getJSONObject("data");
					if (data != null) {

						try {
							userBalanceTitil = new ArrayList<Resource>();
							Resource r = new Resource();
							t = new T();

							// "available" goes into T and "freezed" into L; they fill the yue and
							// dongjie views. A missing key throws JSONException, the error is
							// logged and both texts stay unchanged.
							t.setT(data.getString("available"));
							t.setL(data.getString("freezed"));
							r.setProperty(t);

							userBalanceTitil.add(r);

							if (userBalanceTitil != null) {
								for (Resource resource : userBalanceTitil) {
									t = resource.getProperty();
								}
								yue.setText(t.getT());
								dongjie.setText(t.getL());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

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
		}
	}

	@SuppressLint("HandlerLeak")
	private class listviewAdapter extends BaseAdapter {

		/**
		 * The same list as detailResourceContext, so its size grows as pages are appended.
		 */
		private List<Resource> mList;

		public listviewAdapter(Context context, List<Resource> balanceContext) {

			this.mList = balanceContext;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not used.
			View view = LayoutInflater.from(UserIntegralDetailActivity.this)
					.inflate(R.layout.show_text, null);
			user_balance = (TextView) view.findViewById(R.id.tt);
			user_freeze = (TextView) view.findViewById(R.id.tt1);
			user_amount = (TextView) view.findViewById(R.id.tt2);

			// Shows the first ten characters of datetime, so each datetime string needs at least
			// ten characters or substring throws.
			String datatime = mList.get(position).getProperty().getL()
					.substring(0, 10);
			user_balance.setText(datatime);
			user_freeze.setText(mList.get(position).getProperty().getP());
			user_amount.setText(String.valueOf(mList.get(position)
					.getProperty().getF()));
			return view;
		}

	}

	// 加载更多接口请求成功，处理数据源
	private class MoreJsonHttpResponseHandler extends JsonHttpResponseHandler {
		/**
		 * Made with the same userDetail object that the scroll listener just changed, so it
		 * matches unless a tab click replaces the object before the reply arrives.
		 */
		private final UserDetail requestDetail = userDetail;

		@Override
		public void onStart() {
			super.onStart();

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			// A reply that arrives after a tab switch is ignored, so old-tab rows never land in
			// the new list.
			if (requestDetail != userDetail) {
				return;
			}
			JSONObject subCatObj;
			try {
				if (response.has("data")) {
					JSONObject data = response.getJSONObject("data");
					if (data != null && data.has("detail")
							&& data.getInt("records") > 0) {
						JSONArray subCats = data.getJSONArray("detail");
						List<Resource> balancePageContext = new ArrayList<Resource>();
						int len = subCats.length();
						for (int i = 0; i < len; i++) {
							Resource subRes = new Resource();
							subCatObj = subCats.getJSONObject(i);
							T t_sub = new T();
							t_sub.setO(subCatObj.getInt("transId"));
							t_sub.setF(subCatObj.getInt("amount"));
							t_sub.setL(subCatObj.getString("datetime"));
							t_sub.setP(subCatObj.getString("description"));
							subRes.setProperty(t_sub);
							balancePageContext.add(subRes);
						}
						if (balancePageContext != null) {
							for (Resource list : balancePageContext) {
								// Appends to the list the adapter shows, so rows are added after
								// the first page instead of replacing it.
								detailResourceContext.add(list);
							}
						}

						// listSize must match the new row count, or the scroll listener's footer
						// test uses the old end of the list.
						listSize = detailResourceContext.size();

						adpter.notifyDataSetChanged();
						// Hides the loading view shown by the scroll listener. If the page arrives
						// with no detail rows, this branch is skipped and the view stays visible.
						lookMoreLinear.setVisibility(View.GONE);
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
			// A failure for an old list must not touch pageIndex, which a tab click has already
			// reset to 1.
			if (requestDetail != userDetail) {
				return;
			}
			// Rolls the page back so the next scroll to the footer asks for the same page again;
			// for example a failed page 3 sets pageIndex back to 2.
			pageIndex--;
			userDetail.setPageIndex(pageIndex);
			lookMoreLinear.setVisibility(View.GONE);
		}
	}
}
