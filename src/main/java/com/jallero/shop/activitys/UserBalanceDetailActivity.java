/*
 * Shows the signed-in user's available and frozen balance, above a paged list of balance
 * transactions that can be filtered by all, income or spending. onCreate builds a UserDetail query
 * and sends two requests: one for the balance totals and one, through loading, for page 1 of the
 * detail list. The three filter buttons replace userDetail with a new object and reload page 1.
 * Each detail handler keeps the userDetail it was built with and drops its response once that
 * object has been replaced. Scrolling to the list footer asks for the next page, and the rows are
 * appended to the list the adapter shares. The screen also handles bottom-bar navigation, a popup
 * menu, an options menu and a hotline dialog.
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
 * 账户余额明细
 */

@SuppressLint("HandlerLeak")
public class UserBalanceDetailActivity extends Activity implements
		View.OnClickListener {

	private Button user_scustomer_service_btn;
	private ImageButton user_balance_details_back_imgbtn;// 返回按钮
	private ImageButton user_balance_details_more;// 更多按钮
	private ShoppingCart shoppingCart;// 购物车全局变量
	private Button bt_all;
	private Button bt_in;
	private Button bt_out;
	/**
	 * Object identity matters here: the detail handlers compare it by reference, so replacing it
	 * (as the filter buttons do) makes pending responses be ignored, while changing it in place
	 * (setPageIndex while paging) keeps them valid.
	 */
	private UserDetail userDetail;// 请求服务器参数
	private DetailPage detailPage;
	private TextView ShoppingCount_userdetail;// 购物车数目
	private PopupWindow pop_menu;// 菜单弹窗
	private LinearLayout channel1_userdatail;// 首页栏目
	private LinearLayout channel2_userdatail;// 分类栏目
	private LinearLayout channel3_userdatail;// 购物车栏目
	private LinearLayout channel4_userdatail;// 空白页面
	private LinearLayout channel5_userdatail;// 更多栏目
	private LinearLayout alter_layout;
	private TextView yue;
	private UserBalanceDetailPage userBalanceDetailPage;
	private TextView dongjie;
	private LinearLayout add_progressbar;
	/**
	 * Holds one Resource whose T map carries either a "message" entry or the pageCount, pageIndex
	 * and records entries of the last first-page response.
	 */
	private List<Resource> detailResourceTitle;
	/**
	 * The rows of the current list; the adapter holds this same list object, so pages appended
	 * here appear after notifyDataSetChanged.
	 */
	private List<Resource> detailResourceContext;
	/**
	 * Number of loaded rows; the footer is added at adapter position listSize, so lastItem ==
	 * listSize means the footer row is on screen.
	 */
	private int listSize;
	private ListView list_show;
	private listviewAdapter adpter;
	private LayoutInflater inflater;
	private TextView user_balance;
	private TextView user_freeze;
	private TextView user_amount;
	private int lastItem;
	/**
	 * The last page requested, counted from 1; it is raised before a next-page request and lowered
	 * again if that request fails.
	 */
	private int pageIndex=1;// 第一页，默认
	private static final int pageSize = 10;// 每页数据数
	/**
	 * Total page count from the last non-message first-page response; a message response leaves it
	 * unchanged.
	 */
	private int pageCount;
	private int records;
	private HttpUtils httpUtils;
	private LinearLayout lookMoreLinear;
	private View viewFooter;
	/**
	 * Whether viewFooter is attached to the current list_show; it is reset when a new ListView is
	 * built, so each new list gets its own footer.
	 */
	private boolean isAddFooterView = false;
	/**
	 * Lets the "all loaded" toast show once per first-page response; set back to true each time
	 * such a response is accepted.
	 */
	private boolean flag = true;
	/**
	 * Used both as the dialog text and in the tel: URI that the call button dials.
	 */
	final static String CustomerServiceHotline = "400-000-0000";// 客服热线

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.touchbalance);
		ShopApplication.getApplicationInstance().addActivity(this);
		shoppingCart = ShoppingCart.getShoppingCartInstance(this);
		bt_all=(Button) findViewById(R.id.all);
		bt_in=(Button) findViewById(R.id.store);
		bt_out=(Button) findViewById(R.id.pay);
		// pp1 marks the selected filter tab and pp2 an unselected one; "all" starts selected to
		// match the initial TransType of "ALL".
		bt_all.setBackgroundResource(R.drawable.pp1);
		yue=(TextView) findViewById(R.id.yue);
		dongjie=(TextView) findViewById(R.id.dongjie);
		alter_layout=(LinearLayout) findViewById(R.id.aa);
		ShoppingCount_userdetail = (TextView) findViewById(R.id.ShoppingCount_userdetail);
		channel1_userdatail = (LinearLayout) findViewById(R.id.channel1_userdetail);
		channel2_userdatail = (LinearLayout) findViewById(R.id.channel2_userdetail);
		channel3_userdatail = (LinearLayout) findViewById(R.id.channel3_userdetail);
		channel4_userdatail = (LinearLayout) findViewById(R.id.channel4_userdetail);
		channel5_userdatail = (LinearLayout) findViewById(R.id.channel5_userdetail);
		user_balance_details_back_imgbtn = (ImageButton) findViewById(R.id.user_balance_details_back_imgbtn);
		user_balance_details_more = (ImageButton) findViewById(R.id.user_balance_details_more);
		user_scustomer_service_btn=(Button) findViewById(R.id.user_scustomer_service_btn);
		// The loading view; the filter buttons put it back into alter_layout until the new page
		// arrives.
		add_progressbar =(LinearLayout)findViewById(R.id.cc);
		// 请求参数
		userDetail=new UserDetail();
		userDetail.setUserId(LoginPage.getUserid(getApplicationContext()));
		userDetail.setUserName(LoginPage.getUsername(getApplicationContext()));
		userDetail.setToken(LoginPage.getUserToken(getApplicationContext()));
		userDetail.setAccount("U_YE");
		userDetail.setPageIndex(pageIndex);// 当前页
		userDetail.setPageSize(pageSize);// 显示数据的个数
		userDetail.setSortOrder("DESC");// 降序查询
		userDetail.setTransType("ALL");// "IN":收入记录,"OUT":支出记录,"ALL":所有交易记录
		channel1_userdatail.setOnClickListener(this);
		channel2_userdatail.setOnClickListener(this);
		channel3_userdatail.setOnClickListener(this);
		channel4_userdatail.setOnClickListener(this);
		channel5_userdatail.setOnClickListener(this);
		user_balance_details_back_imgbtn.setOnClickListener(this);
		user_balance_details_more.setOnClickListener(this);
		user_scustomer_service_btn.setOnClickListener(this);

		// Balance-totals request, handled by MyJsonHttpResponseHandler, which fills yue and
		// dongjie; it is sent only here and runs apart from the detail request below, so the two
		// replies may arrive in either order.
		ServiceRequest request = new ServiceRequest();
		request.setScope("getUserAccount");
		request.setCachable(false);
		request.putParams("param", userDetail.toString());
		httpUtils = new HttpUtils(this);
		httpUtils.setNewWay(request.isNewWay());
		httpUtils.setHttpRequestURL(request.getScope());
		httpUtils.setHttpRequestParams(request);
		httpUtils.get(new MyJsonHttpResponseHandler());
		// Page 1 of the detail list for the query built above.
		loading(new MyDetailsJsonHttpResponseHandler());
		
		// 全部记录
		bt_all.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				bt_all.setBackgroundResource(R.drawable.pp1);
				bt_in.setBackgroundResource(R.drawable.pp2);
				bt_out.setBackgroundResource(R.drawable.pp2);
				alter_layout.removeAllViews();
				alter_layout.addView(add_progressbar);
				// A new object rather than an edit of the old one, so any detail or next-page
				// handler still waiting holds the old instance and discards its reply. For
				// example, tapping income while the "ALL" page 1 is loading makes that reply's
				// requestDetail differ from userDetail, and it returns early.
				userDetail=new UserDetail();
				// Resets paging, so scroll loading for the new filter starts again from page 1.
				pageIndex = 1;// 第一页，默认
				userDetail.setUserId(LoginPage.getUserid(getApplicationContext()));
				userDetail.setUserName(LoginPage.getUsername(getApplicationContext()));
				userDetail.setToken(LoginPage.getUserToken(getApplicationContext()));
				userDetail.setAccount("U_YE");
				userDetail.setPageIndex(pageIndex);// 当前页
				userDetail.setPageSize(pageSize);// 显示数据的个数
				userDetail.setSortOrder("DESC");// 降序查询
				userDetail.setTransType("ALL");// "IN":收入记录,"OUT":支出记录,"ALL":所有交易记录
				loading(new MyDetailsJsonHttpResponseHandler());//把数据放进请求服务器的请求参数里边去
			}
		});
		
		// 收入记录
		bt_in.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				bt_in.setBackgroundResource(R.drawable.pp1);
				bt_all.setBackgroundResource(R.drawable.pp2);
				bt_out.setBackgroundResource(R.drawable.pp2);
				alter_layout.removeAllViews();
				alter_layout.addView(add_progressbar);
				// Same reset as the "all" button, with TransType "IN".
				userDetail=new UserDetail();
				pageIndex = 1;// 第一页，默认
				userDetail.setUserId(LoginPage.getUserid(getApplicationContext()));
				userDetail.setUserName(LoginPage.getUsername(getApplicationContext()));
				userDetail.setToken(LoginPage.getUserToken(getApplicationContext()));
				userDetail.setAccount("U_YE");
				userDetail.setPageIndex(pageIndex);// 当前页
				userDetail.setPageSize(pageSize);// 显示数据的个数
				userDetail.setSortOrder("DESC");// 降序查询
				userDetail.setTransType("IN");// "IN":收入记录,"OUT":支出记录,"ALL":所有交易记录
				loading(new MyDetailsJsonHttpResponseHandler());
			}
		});
		
		// 支出记录
		bt_out.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				bt_out.setBackgroundResource(R.drawable.pp1);
				bt_all.setBackgroundResource(R.drawable.pp2);
				bt_in.setBackgroundResource(R.drawable.pp2);
				alter_layout.removeAllViews();
				alter_layout.addView(add_progressbar);
				// Same reset as the "all" button, with TransType "OUT".
				userDetail=new UserDetail();
				pageIndex = 1;// 第一页，默认
				userDetail.setUserId(LoginPage.getUserid(getApplicationContext()));
				userDetail.setUserName(LoginPage.getUsername(getApplicationContext()));
				userDetail.setToken(LoginPage.getUserToken(getApplicationContext()));
				userDetail.setAccount("U_YE");
				userDetail.setPageIndex(pageIndex);// 当前页
				userDetail.setPageSize(pageSize);// 显示数据的个数
				userDetail.setSortOrder("DESC");// 降序查询
				userDetail.setTransType("OUT");// "IN":收入记录,"OUT":支出记录,"ALL":所有交易记录
				loading(new MyDetailsJsonHttpResponseHandler());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserBalanceDetailActivity");
		MobclickAgent.onResume(this);
		StoreHelper helper = new StoreHelper(this);
		try {
			// Cart badge from the stored "qty": values 1 to 99 use cart_num, 100 and above use
			// num_hundred, and 0 or less hides the badge. If reading it throws, the badge keeps
			// its earlier state.
			if (helper.getInteger("qty") > 0) {
				if (helper.getInteger("qty") < 100)
					ShoppingCount_userdetail
							.setBackgroundResource(R.drawable.cart_num);
				else
					ShoppingCount_userdetail
							.setBackgroundResource(R.drawable.num_hundred);
				ShoppingCount_userdetail.setText(helper.getInteger("qty") + "");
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
		// Closes the analytics page started in onResume; the two calls must stay paired.
		MobclickAgent.onPageEnd("UserBalanceDetailActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * 加载数据(上传页面详情数据到服务器并返回字段)
	 */
	private void loading(JsonHttpResponseHandler jsonHttpResponseHandler) {
		// The current userDetail is serialized at call time, so any page index or filter change
		// must be set before calling. The handler passed in decides whether the reply replaces the
		// list or appends a page. httpUtils is replaced on every call.
		detailPage = new DetailPage(this, userDetail);
		ServiceRequest request = new ServiceRequest();
		request.setScope("getUserAccountDetail");
		request.putParams("param", userDetail.toString());
		httpUtils = new HttpUtils(this);
		httpUtils.setNewWay(request.isNewWay());
		httpUtils.setHttpRequestURL(request.getScope());
		httpUtils.setHttpRequestParams(request);
		httpUtils.get(jsonHttpResponseHandler);

	}
	/**
	 * Inflates the "look more" footer; lookMoreLinear is its loading row, shown while a next page
	 * is in flight. It is called before setAdapter, which addFooterView requires on older Android
	 * versions.
	 */
	private void addPageMore() {
		viewFooter = LayoutInflater.from(this).inflate(
				R.layout.look_more_data, null);
		lookMoreLinear = (LinearLayout) viewFooter
				.findViewById(R.id.loading_layout);
		list_show.addFooterView(viewFooter);
		isAddFooterView = true;

	}

	/**
	 * Fills the available and frozen labels from "data.available" and "data.freezed", read as
	 * strings so they appear as the server formats them.
	 */
	private class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {
		private T t = null;
		@Override
		public void onStart() {
			super.onStart();
		}

		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("++++账户余额信息请求返回参数+++++：" + response);
			boolean has = response.has("data");
			try {
				if (has) {
					JSONObject data = response.getJSONObject("data");
					if (data != null){
						// A one-element list, so the loop leaves t holding that single property. A
						// missing key throws JSONException, which is caught and leaves the labels
						// unchanged.
						List<Resource> userBalanceTitil=new ArrayList<Resource>();
						Resource r=new Resource();
						T t_list_title=new T();
						t_list_title.setT(data.getString("available"));//可用余额
						t_list_title.setL(data.getString("freezed"));//冻结资金
						r.setProperty(t_list_title);
						userBalanceTitil.add(r);
						
						if (userBalanceTitil != null) {
							for (Resource rs : userBalanceTitil) {
								t = rs.getProperty();
							}
							yue.setText(t.getT());
							dongjie.setText(t.getL());

						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}

	}

	// 账户余额明细JsonHttpResponseHandler
	private class MyDetailsJsonHttpResponseHandler extends
			JsonHttpResponseHandler {
		/**
		 * Captured when the handler is constructed; in loading(new ...) that happens before
		 * loading runs, so it is the userDetail this request was built from.
		 */
		private final UserDetail requestDetail = userDetail;

		@Override
		public void onStart() {
			super.onStart();

		}

		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("======账户余额明细请求返回参数=====："
					+ response);
			// A reply to a query that a filter tap has since replaced must not overwrite the newer
			// list.
			if (requestDetail != userDetail) {
				return;
			}
			flag = true;
			// 获取第一层数据节点Data
			boolean has = response.has("data"); // 获取是否有data节点
			try {
				if (has) {
					JSONObject data = response.getJSONObject("data"); // 获取Data节点的所有内容
					if (data != null) {
						// A message response sets records to 0 and leaves pageCount at its earlier
						// value, because only the keys placed in the map are copied below.
						if (data.has("message")) {// 如果Data跟节点有message
							records = 0;
							// 将message字段封装成Map和Resourse
							detailResourceTitle = new ArrayList<Resource>();
							Resource r = new Resource();
							T t = new T();
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("message", data.getString("message"));
							t.setM(map);
							r.setProperty(t);
							detailResourceTitle.add(r);
						} else {
							detailResourceTitle = new ArrayList<Resource>();
							Resource r = new Resource();
							T t = new T();
							Map<String, Object> map = new HashMap<String, Object>();
							// getInt throws JSONException if a key is missing; the catch below
							// then leaves the loading view in place.
							map.put("pageCount", data.getInt("pageCount"));// 返回页数
							map.put("pageIndex", data.getInt("pageIndex"));// 传入页数
							map.put("records", data.getInt("records"));// 记录数
							t.setM(map);
							r.setProperty(t);
							detailResourceTitle.add(r);
						} // 获取第一层数据节点detail
						// Rows are parsed only when records > 0; otherwise detailResourceContext
						// keeps its earlier contents, and the records check below decides what is
						// shown.
						if (data.has("detail")
								&& data.getInt("records") > 0) {

							JSONArray subCats = data
									.getJSONArray("detail");
							// 往detailResourceContext上加数据
							detailResourceContext = new ArrayList<Resource>();
							int len = subCats.length();
							for (int i = 0; i < len; i++) {
								Resource subRes = new Resource();
								JSONObject subCatObj = subCats.getJSONObject(i);
								T t_sub = new T();
								t_sub.setO(subCatObj.getInt("transId"));// 交易编号
								t_sub.setF((float) subCatObj.getDouble("amount"));// 交易金额
								t_sub.setL(subCatObj.getString("datetime"));// 交易时间
								t_sub.setP(subCatObj.getString("description"));// 交易描述
								subRes.setProperty(t_sub);
								detailResourceContext.add(subRes);
							}
						}
					// Copies the map entries into the records and pageCount fields and shows any
					// server message as a toast.
					if (detailResourceTitle != null) {
						// 对返回的数据进行加工处理
						for (Resource r : detailResourceTitle) {
							T t = r.getProperty();	
							Map<String, Object> map = new HashMap<String, Object>();
							Map<String, Object> mapKeys = t.getM();
							Set<String> key=mapKeys.keySet();
							for (Iterator<String> it = key.iterator(); it.hasNext();) {
								String s = it.next();
								
								if ("message".equals(s)) {
									Toast.makeText(
											UserBalanceDetailActivity.this,
											(String) mapKeys.get("message"),
											Toast.LENGTH_SHORT).show();
								}
								if ("records".equals(s)) {
									records = (Integer) mapKeys.get("records");
								}
								if ("pageCount".equals(s)) {
									pageCount = (Integer) mapKeys.get("pageCount");
								}
							}
							
						}
						//还应该对RecordsList数据进行处理和判断总数记录
						if (records == 0) {
							inflater = LayoutInflater.from(UserBalanceDetailActivity.this);
							LinearLayout orderLayout = (LinearLayout) inflater
									.inflate(R.layout.add_not_userdatail, null)
									.findViewById(R.id.bb);
							list_show=(ListView) orderLayout.findViewById(R.id.ll);
							alter_layout.removeAllViews();
							alter_layout.addView(orderLayout);
						}
					
						//给ListView添加数据配置他的适配器
						if (records > 0 && detailResourceContext != null) {
							listSize=detailResourceContext.size();
							inflater = LayoutInflater.from(UserBalanceDetailActivity.this);
							LinearLayout orderLayout = (LinearLayout) inflater
									.inflate(R.layout.show_all_listview, null)
									.findViewById(R.id.hh);
							list_show=(ListView) orderLayout.findViewById(R.id.ll);
							// 新的列表还没有加载更多的底部视图
							isAddFooterView = false;
							// Paging trigger. For example, with 10 rows the footer sits at
							// position 10; when lastItem reaches 10 and pageCount 3 > pageIndex 1,
							// pageIndex becomes 2 and page 2 is requested with the same userDetail
							// object.
							list_show.setOnScrollListener(new AbsListView.OnScrollListener() {
								
								public void onScrollStateChanged(AbsListView view,
										int scrollState) {
									if (listSize == lastItem) {					
										if (pageCount > pageIndex) {										
											lookMoreLinear.setVisibility(View.VISIBLE);												
											pageIndex = pageIndex + 1;
											userDetail.setPageIndex(pageIndex);
											loading(new MoreJsonHttpResponseHandler());
										} else {
											// Once pageIndex reaches pageCount, the toast shows a
											// single time and the footer is removed, because flag
											// turns false.
											if (flag) {
												Toast.makeText(UserBalanceDetailActivity.this, "数据已加载完毕...",2000).show();	
												if (isAddFooterView) {
													list_show.removeFooterView(viewFooter);
													isAddFooterView = false;
												}
												flag = false;
											}
										}
									}									
								}
								
								public void onScroll(AbsListView view, int firstVisibleItem,
										int visibleItemCount, int totalItemCount) {
									// Last visible adapter position, footer included, compared
									// with listSize when scrolling stops.
									lastItem = view.getLastVisiblePosition();

								}
						});
							
							alter_layout.removeAllViews();
							alter_layout.addView(orderLayout);
							// A footer only when there is more than one page; with one page the
							// end-of-data branch never needs it.
							if (pageCount > 1 && !isAddFooterView) {
								addPageMore();
							}
							// The adapter wraps detailResourceContext itself, not a copy, which
							// the next-page handler relies on.
							adpter = new listviewAdapter(
									UserBalanceDetailActivity.this,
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

		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}

	}
	/**
	 * Parses a next page and appends it to the list already shown, without rebuilding the
	 * ListView.
	 */
	private class MoreJsonHttpResponseHandler extends JsonHttpResponseHandler {
		/**
		 * Still equal to userDetail after paging, because paging only changes the page index; a
		 * filter tap replaces the object and voids this reply.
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
			if (requestDetail != userDetail) {
				return;
			}
			try {
				if (response.has("data")) { // 获取Data节点
					JSONObject data = response.getJSONObject("data");
					// A reply without "detail", or with zero records, changes nothing, and the
					// loading row stays visible.
					if (data != null && data.has("detail")
							&& data.getInt("records") > 0) {
						// 获取第二级别数据
						JSONArray subCats = data.getJSONArray("detail");
						List<Resource> balancePageContext = new ArrayList<Resource>();
							int len = subCats.length();
							for (int i = 0; i < len; i++) {
								Resource subRes = new Resource();
								JSONObject subCatObj = subCats
										.getJSONObject(i);
								T t_sub = new T();
								t_sub.setO(subCatObj.getInt("transId"));// 交易编号
								t_sub.setF((float) subCatObj.getDouble("amount"));// 交易金额
								t_sub.setL(subCatObj.getString("datetime"));// 交易时间
								t_sub.setP(subCatObj.getString("description"));// 交易描述
								subRes.setProperty(t_sub);
								balancePageContext.add(subRes);
							}
						// Appends into the shared list and updates listSize, so end detection
						// follows the new count: 10 rows plus 10 more puts the footer at position
						// 20.
						if (balancePageContext != null) {
							for (Resource list : balancePageContext) {
								detailResourceContext.add(list);									
							}
						}
						listSize = detailResourceContext.size();
						adpter.notifyDataSetChanged();
						lookMoreLinear.setVisibility(View.GONE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			if (requestDetail != userDetail) {
				return;
			}
			// Undoes the increment made before the request, so the next scroll to the footer asks
			// for the same page again; for example, failing page 3 returns pageIndex to 2.
			pageIndex--;
			userDetail.setPageIndex(pageIndex);
			lookMoreLinear.setVisibility(View.GONE);
		}

	}
	/**
	 * One listener serves the bottom bar, the header buttons and the popup items. Home finishes
	 * this screen after starting, while the other channels leave it on the back stack. channel4
	 * has no case and does nothing.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.channel1_userdetail:// 首页
			intent.setClass(UserBalanceDetailActivity.this,
					ShopHomeActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.channel2_userdetail:// 分类
			intent.setClass(UserBalanceDetailActivity.this,
					ClassifiedActivity.class);
			startActivity(intent);
			break;
		case R.id.channel3_userdetail:// 购物车
			intent.setClass(UserBalanceDetailActivity.this,
					ShopingCartActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.bottom_enter,
					R.anim.fade_out);
			break;
		case R.id.channel5_userdetail:// 更多
			Intent moreCartIntent = new Intent();
			moreCartIntent.setClass(UserBalanceDetailActivity.this,
					MoreActivity.class);
			startActivity(moreCartIntent);
			break;
		case R.id.user_balance_details_back_imgbtn:
			this.finish();
			break;
		case R.id.user_balance_details_more: {
			// 弹出弹窗菜单层
			showPopMenu();
			break;
		}
		// Popup items first dismiss and clear pop_menu, so a later showPopMenu builds a new one.
		case R.id.pop_title_home: {
			if (pop_menu != null) {
				pop_menu.dismiss();
				pop_menu = null;
			}
			Intent homeIntent = new Intent(UserBalanceDetailActivity.this,
					HomeActivity.class);
			homeIntent.putExtra("home", "home");
			startActivity(homeIntent);
			break;
		}
		
		case R.id.pop_title_groupbuy: {
			if (pop_menu != null) {
				pop_menu.dismiss();
				pop_menu = null;
			}
			GroupBuyingDialog dialog = new GroupBuyingDialog(
					UserBalanceDetailActivity.this);
			dialog.ShowGroupBuyingDialog();
			break;
		}
		// The positive button only closes the dialog; the negative button dials through
		// ACTION_CALL, which needs the CALL_PHONE permission.
		case R.id.user_scustomer_service_btn:// 点击客服热线按钮，弹出联系客服对话框
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(CustomerServiceHotline + "\n" + "每日 9:00-21:00");
			builder.setTitle("客服热线：");
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("拨打", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + CustomerServiceHotline));
					startActivity(intent);
				}
			});
			builder.create().show();
			break;
		default:
			break;
		}
	
	}
	/**
	 * 弹出框
	 */
	public void showPopMenu() {
		// 1.先获得pop_title_menu布局的根视图.
		View title_menu = LayoutInflater.from(this).inflate(
				R.layout.pop_title_menu, null);
		// Focusable, with a background drawable, so that touching outside or pressing back
		// dismisses it on older Android versions.
		pop_menu = new PopupWindow(title_menu, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) title_menu
				.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu
				.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu
				.findViewById(R.id.pop_title_groupbuy);

		// 3.给各按钮添加点击响应事件
		pop_title_home.setOnClickListener(this);
		pop_title_groupbuy.setOnClickListener(this);
		// Only the home and group-buy entries stay visible in this screen's menu.
		pop_other_layout.setVisibility(View.GONE);
		// 4.在pop上使用showDropView,在哪个View来显示
		pop_menu.showAsDropDown(user_balance_details_more);
	}

	@SuppressLint("HandlerLeak")
	private class listviewAdapter extends BaseAdapter {
		private List<Resource> mList;

		@SuppressWarnings("unused")
		public listviewAdapter(Context context, List<Resource> balanceContext) {
			// Keeps the caller's list, not a copy, so appends made elsewhere appear after
			// notifyDataSetChanged.
			mList = balanceContext;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;

			// A new row view is inflated for every position and convertView is not reused; the
			// TextViews are stored in the activity fields, which end up pointing at the last row
			// drawn.
			view = LayoutInflater.from(UserBalanceDetailActivity.this).inflate(
					R.layout.show_text, null);

			user_balance = (TextView) view.findViewById(R.id.tt);
			user_freeze = (TextView) view.findViewById(R.id.tt1);
			user_amount = (TextView) view.findViewById(R.id.tt2);
			// Takes only the first 10 characters of the datetime string, so it needs at least 10
			// characters.
			String datatime=mList.get(position).getProperty().getL().substring(0, 10);
			user_balance.setText(datatime);
			user_freeze.setText(mList.get(position).getProperty().getP());
			// The float amount is shown through string concatenation, with no currency formatting.
			user_amount.setText(mList.get(position).getProperty().getF()+"");
			return view;
		}

	}
	/**
	 * 创建菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids 1 to 6 given here are the cases matched in onOptionsItemSelected.
		menu.add(0, 1, 1, "帮助").setIcon(R.drawable.main_menu_help);
		
		menu.add(0, 2, 2, "浏览历史").setIcon(R.drawable.main_menu_hositry);
		
		menu.add(0, 3, 3, "意见反馈").setIcon(R.drawable.feed_back);

		menu.add(0, 4, 4, "我的订单").setIcon(R.drawable.my_order);
		
		menu.add(0, 5, 5, "我的收藏").setIcon(R.drawable.my_collects);
		
		menu.add(0, 6, 6, "退出").setIcon(R.drawable.main_menu_exit);
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 菜单点击后的反应
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent = new Intent();
		switch (item.getItemId()) {
		
		case 1: {
			//the catid of the help_center_list
			myIntent.putExtra("catId", "0");
			myIntent.putExtra("context", "使用帮助");
			myIntent.setClass(UserBalanceDetailActivity.this, HelpCenterActivity.class);
			startActivity(myIntent);
			break;
		}
		case 2: {

			myIntent.setClass(UserBalanceDetailActivity.this, RecentlyViewedActivity.class);
			startActivity(myIntent);
			break;
		}
		case 3: {

			myIntent.setClass(UserBalanceDetailActivity.this, FeedBackActivity.class);
			startActivity(myIntent);
			break;
		}
		case 4:
		{
			// 判断用户是否已经登录，没登录则跳转到登录界面
			if (LoginPage.getExpire(this) * 1000L < System.currentTimeMillis()) {
				myIntent.setClass(UserBalanceDetailActivity.this, LoginActivity.class);
				startActivity(myIntent);
				break;
			}
			myIntent.setClass(UserBalanceDetailActivity.this, MyOrderActivity.class);
			startActivity(myIntent);
			break;
		}
		
		case 5: {
			// 判断用户是否已经登录，没登录则跳转到登录界面
			if (LoginPage.getExpire(this) * 1000L < System.currentTimeMillis()) {
				myIntent.setClass(UserBalanceDetailActivity.this, LoginActivity.class);
				startActivity(myIntent);
				break;
			}
			myIntent.setClass(UserBalanceDetailActivity.this, MyCollectionActivity.class);
			startActivity(myIntent);
			break;
		}
		case 6: {
			ExitDialog();
			break;
		}

		}

		// The superclass result is returned whether or not an item matched above.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 退出应用程序
	 */
	protected void ExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				UserBalanceDetailActivity.this);
		builder.setMessage("确定要退出程序吗？");
		builder.setTitle("提示");
		// The positive button is the cancel action, and the negative button confirms the exit.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Exit goes through the application object that onCreate registered this activity
				// with.
				ShopApplication.getApplicationInstance().exit();
			}
		});
		builder.create().show();
	}

}
