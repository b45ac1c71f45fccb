/*
 * Shows the signed-in user's delivery addresses in a paged list, fetched from the "deliver"
 * service, and loads the next page when the list is scrolled to its end. Page 1 is requested by
 * onCreate, by onResume when the stored flag "newCreatAdderssBackFlg" equals "refreshDada", and by
 * RefreshListBroadcast; MyJsonHttpResponseHandler takes that reply and rebuilds the rows, adapter
 * and footer. MyListOnScrollListener calls getSecondData, and MoreJsonHttpResponseHandler appends
 * that reply to the same row list. The fields pageIndex, pageCount, listSize, lastItem, flag and
 * flag2 are shared by these paths and keep paging in step. Tapping a row copies its fields into
 * StoreHelper and opens ModifyAddressActivity.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.pages.T;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AdminAdressAdpter;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.activitys.util.ScaleInAnimationAdapter;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.trade.UserDelivery;
import com.jallero.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressAdminActivity extends Activity {
	
	/**
	 * Loading row inside the footer view; made visible while a next page is requested and hidden
	 * again when that request ends.
	 */
	private LinearLayout lookMoreLinear;
	private LinearLayout bar_shippingAddress;
	/**
	 * Empty-state layout, shown only when a page-1 reply has an empty deliveries array.
	 */
	private LinearLayout adressIsNull;
	private ImageButton addressAdmin_back_imgbtn;
	private ImageButton address_more;
	private Button newAddressBtn;
	private Button newAddressBtn2;
	private ListView addressAdminListView;
	private HttpUtils httpUtils;
	private AdminAdressAdpter deliverListAdpter;
	/**
	 * Rows of the list: replaced by each page-1 reply and appended to by each next-page reply; the
	 * same list object is handed to the adapter, so appends are followed by notifyDataSetChanged.
	 */
	private List<Resource> deliverResources;
	/**
	 * One-element list holding pageIndex, pageCount and records from the latest page-1 reply; once
	 * set it is never cleared.
	 */
	private List<Resource> deliverCount;
	private StoreHelper StoreAdress;
	private PopupWindow pop_menu;
	private RefreshListBroadcast refreshListBroadcast;
	private View loadMoreView;
	private MyProgressDialog myProgressDialog;
	/**
	 * Number of loaded rows. Compared with lastItem to detect that the list is scrolled to its
	 * end.
	 */
	private int listSize;
	/**
	 * Position of the last visible list item, refreshed on every onScroll.
	 */
	private int lastItem;
	/**
	 * Passed to AdminAdressAdpter; nothing here changes it from 0.
	 */
	private int deliveryId = 0;
	private int pageSize = 10;
	/**
	 * Page last requested. getSecondData raises it before asking, the more-handler lowers it back
	 * on failure, and a page-1 reply overwrites it with the server's value.
	 */
	private int pageIndex = 1;
	/**
	 * Total pages as reported by the latest page-1 reply; never updated by next-page replies.
	 */
	private int pageCount;
	private int records = 0;
	private boolean flag = true;  //加载更多数据是否已完成标志，默认为true
	private boolean flag2 = true; //加载更多方法调用次数标志，默认为true
	/**
	 * Whether loadMoreView is attached, so the footer is added at most once and removed only when
	 * present.
	 */
	private boolean isAddFooter = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_admin);
		ShopApplication.getApplicationInstance().addActivity(this);
		
		// Preference-style store shared with other screens: it carries the reload flag and
		// receives the chosen address fields.
		StoreAdress = new StoreHelper(getApplicationContext());
		
		addressAdmin_back_imgbtn = (ImageButton) this.findViewById(R.id.addressAdmin_back_imgbtn);
		address_more = (ImageButton)this.findViewById(R.id.address_more);
		newAddressBtn = (Button)this.findViewById(R.id.NewAddressBtn);
		newAddressBtn2 = (Button)this.findViewById(R.id.addAdressBtn);
		addressAdminListView = (ListView) this.findViewById(R.id.addressAdminListView);
		// Inflated without a parent; it is attached as the list footer only once the server
		// reports more than one page.
		loadMoreView = getLayoutInflater().inflate(R.layout.look_more_data, null);
		lookMoreLinear = (LinearLayout)loadMoreView.findViewById(R.id.loading_layout);
		bar_shippingAddress = (LinearLayout) this.findViewById(R.id.bar_shippingAddress);
		adressIsNull = (LinearLayout) this.findViewById(R.id.addressIsNull);
		
		addressAdmin_back_imgbtn.setOnClickListener(new AddressAdminOnClickListener());
		address_more.setOnClickListener(new AddressAdminOnClickListener());
		newAddressBtn.setOnClickListener(new AddressAdminOnClickListener());
		newAddressBtn2.setOnClickListener(new AddressAdminOnClickListener());
		// Initial visibility before any data arrives; the first page-1 reply hides
		// bar_shippingAddress in both the empty and non-empty case.
		bar_shippingAddress.setVisibility(View.VISIBLE);
		adressIsNull.setVisibility(View.GONE);
		addressAdminListView.setOnScrollListener(new MyListOnScrollListener());
		
		
		// First request, for pageIndex 1.
		httpRsponseHandler();
		
		// The receiver stays registered until onDestroy, so a broadcast with this action reloads
		// page 1 even while the screen is in the background.
		IntentFilter intentFilter = new IntentFilter(
				"com.jallero.shop.activitys.MyAddressAdminActivity.RefreshListBroadcast");
		refreshListBroadcast = new RefreshListBroadcast();
		registerReceiver(refreshListBroadcast, intentFilter);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyAddressAdminActivity");
	    MobclickAgent.onResume(this); 	
		
	    // The flag is removed by MyJsonHttpResponseHandler on success, so each setting of it
	    // causes one reload.
	    if(StoreAdress.getString("newCreatAdderssBackFlg")!=null && 
	    		StoreAdress.getString("newCreatAdderssBackFlg").equals("refreshDada")){
	    	
	    	// Back to page 1, and flag re-armed so the end-of-list toast and footer removal can
	    	// happen again.
	    	pageIndex = 1;
	    	flag = true;
	    	// This dialog is dismissed and set to null in MyJsonHttpResponseHandler.onSuccess or onFailure.
	    	myProgressDialog = new MyProgressDialog(this, "正在更新列表...");
    		myProgressDialog.show();	
    		httpRsponseHandler();
	    }
	}
	
	/**
	 * Builds the query for the current pageIndex, newest first by createTime, for the logged-in
	 * user, and sends the reply to MyJsonHttpResponseHandler. getSecondData and
	 * RefreshListBroadcast build the same query and differ only in page and handler, so a change
	 * to the query must be made in all three.
	 */
	private void httpRsponseHandler(){
		
		UserDelivery userDelivery = new UserDelivery();
		userDelivery.setPageIndex(this.pageIndex);   //当前页码
		userDelivery.setPageSize(this.pageSize);		// 每页显示数量
		userDelivery.setSearch("");				// 搜索内容
		userDelivery.setSortBy("createTime");  //排序内容
		userDelivery.setSortOrder("DESC");     //排序顺序
        userDelivery.setUserId(String.valueOf(LoginPage.getUserid(getApplicationContext())));
        userDelivery.setUserName(LoginPage.getUsername(getApplicationContext()));
        
        ServiceRequest srq = new ServiceRequest();
		srq.setScope("deliver"); // 服务名
		srq.setCachable(false);
		srq.putParams("api", "71589902cfead1f1df3a92217c9964e1");
		srq.putParams("ver", "1.1");
		srq.putParams("param", userDelivery.toString());
		
		Log.i("我的地址管理请求参数："+srq.getParam());
		
	    // A new HttpUtils is made per request; the field only keeps the latest one.
	    httpUtils = new HttpUtils(this);
		httpUtils.setNewWay(srq.isNewWay());
		httpUtils.setHttpRequestURL(srq.getScope());
		httpUtils.setHttpRequestParams(srq);
		
		httpUtils.get(new MyJsonHttpResponseHandler());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyAddressAdminActivity");
	    MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(refreshListBroadcast);
	}
	
	/**
	 * Called by the scroll listener only when pageIndex < pageCount and flag2 is true. pageIndex
	 * is raised first so the request names the next page; for example pageIndex 1 with pageCount 3
	 * asks for page 2, and a failed or empty reply puts it back to 1.
	 */
	public void getSecondData(){
		pageIndex++;
		
		UserDelivery userDelivery = new UserDelivery();
		userDelivery.setPageIndex(this.pageIndex);   //当前页码
		userDelivery.setPageSize(this.pageSize);		// 每页显示数量
		userDelivery.setSearch("");				// 搜索内容
		userDelivery.setSortBy("createTime");  //排序内容
		userDelivery.setSortOrder("DESC");     //排序顺序
        userDelivery.setUserId(String.valueOf(LoginPage.getUserid(getApplicationContext())));
        userDelivery.setUserName(LoginPage.getUsername(getApplicationContext()));
        
        ServiceRequest srq = new ServiceRequest();
		srq.setScope("deliver"); // 服务名
		srq.setCachable(false);
		srq.putParams("api", "71589902cfead1f1df3a92217c9964e1");
		srq.putParams("ver", "1.1");
		srq.putParams("param", userDelivery.toString());
		
	    httpUtils = new HttpUtils(this);
		httpUtils.setNewWay(srq.isNewWay());
		httpUtils.setHttpRequestURL(srq.getScope());
		httpUtils.setHttpRequestParams(srq);
		
		httpUtils.get(new MoreJsonHttpResponseHandler());
		// Shows the loading row in the footer until the more-handler hides it.
		lookMoreLinear.setVisibility(View.VISIBLE);
		// flag2 is cleared here and set back to true in
		// MoreJsonHttpResponseHandler.onSuccess or onFailure, so scrolling cannot start another load until a
		// response has arrived.
		flag2 = false;
	}
	
	/**
	 * Shared by the header buttons and the pop menu entries; it keeps no state, so each view gets
	 * its own instance and dispatches on the view id.
	 */
	class AddressAdminOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.addressAdmin_back_imgbtn:
				MyAddressAdminActivity.this.finish();
				break;
			case R.id.NewAddressBtn:
			// Both new-address buttons open the same form.
			case R.id.addAdressBtn:
				Intent intent = new Intent();
				intent.setClass(MyAddressAdminActivity.this, ShippingAddressActivity.class);
				MyAddressAdminActivity.this.startActivity(intent);
				break;
			case R.id.address_more:
				showPopMenu();
				break;
			case R.id.pop_title_home:
				if (pop_menu != null) { // 跳转后收回POP菜单
					pop_menu.dismiss();
					pop_menu = null;
				}

				// Goes to HomeActivity with the "home" extra.
				Intent in = new Intent(MyAddressAdminActivity.this, HomeActivity.class);
				in.putExtra("home", "home");
				MyAddressAdminActivity.this.startActivity(in);
				break;
			case R.id.pop_title_groupbuy:
				if (pop_menu != null) { // 跳转后收回POP菜单
					pop_menu.dismiss();
					pop_menu = null;
				}

				GroupBuyingDialog groupBuyingDialog = new GroupBuyingDialog(MyAddressAdminActivity.this);
				groupBuyingDialog.ShowGroupBuyingDialog();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 生成POP窗体的函数
	 */
	public void showPopMenu() {

		// 获取下拉布局并转换为View对象
		View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
		// 获取PopupWindow对象 并设置值
		pop_menu = new PopupWindow(title_menu, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// A background drawable together with outside-touchable lets a touch outside the window
		// dismiss the menu.
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
		pop_title_home.setOnClickListener(new AddressAdminOnClickListener());
		pop_title_groupbuy.setOnClickListener(new AddressAdminOnClickListener());
		// Only the home and group-buying entries stay visible.
		pop_other_layout.setVisibility(View.GONE);
		// 设置下拉菜单的位置
		pop_menu.showAsDropDown(address_more);
	}
	
	
	/**
	 * Handles page-1 replies from all three entry points, replacing rows, adapter and item
	 * listener each time.
	 */
	private class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
				
			Log.i("====我的地址管理返回json======" + response);
			
			// Closes the dialog opened by onResume, if any.
			if(myProgressDialog!=null){
				myProgressDialog.dismiss();
				myProgressDialog = null;
			}
			
			// Cleared on every successful reply so the next onResume does not reload again.
			StoreAdress.remove("newCreatAdderssBackFlg");
			
			if (true == response.has("data")) {
				try {
					JSONObject json = response.getJSONObject("data");

					if (null != json) {
						if (json.has("deliveries")) {
							JSONArray childArray = json.getJSONArray("deliveries");
							int len = childArray.length();
							// A fresh list, so rows from earlier pages are dropped on a page-1
							// reload.
							deliverResources = new ArrayList<Resource>();
							
							for (int i = 0; i < len; i++) {
								Resource res = new Resource();
								T t = new T();
								Map<String, Object> map = JsonUtil.JSONObjectToMap(childArray.getJSONObject(i));
								t.setM(map);
								res.setProperty(t);
								deliverResources.add(res);
							}
						}
						
						// The paging numbers go through a map in deliverCount and are read back
						// below; pageCount and records are required whenever pageIndex is present,
						// or getInt throws and the rest of the reply is skipped.
						if (json.has("pageIndex")) {
							deliverCount = new ArrayList<Resource>();
							T t = new T();
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("pageIndex", json.getInt("pageIndex"));
							map.put("pageCount", json.getInt("pageCount"));
							map.put("records", json.getInt("records"));
							t.setM(map);
							Resource res = new Resource();
					        res.setProperty(t );
							deliverCount.add(res);
						}
						
						if(deliverCount != null){
							pageIndex = Integer.valueOf(deliverCount.get(0).getMap().get("pageIndex").toString());
							pageCount = Integer.valueOf(deliverCount.get(0).getMap().get("pageCount").toString());
							records = Integer.valueOf(deliverCount.get(0).getMap().get("records").toString());
							
							// The footer is what makes the end-of-list check fire, so it is added
							// only when there is more than one page to load.
							if(pageCount > 1 && !isAddFooter){  //当数据量记录大于1页时显示loadmoreView
								addressAdminListView.addFooterView(loadMoreView);
								isAddFooter = true;
							}
						}
						
						if (deliverResources != null) {
							if (deliverResources.size() == 0) {
								adressIsNull.setVisibility(View.VISIBLE);
								bar_shippingAddress.setVisibility(View.GONE);
							} else {
								bar_shippingAddress.setVisibility(View.GONE);
								adressIsNull.setVisibility(View.GONE);
								// A new adapter, wrapped for the scale-in animation, is set on
								// every page-1 reply.
								deliverListAdpter = new AdminAdressAdpter(
										getApplicationContext(), deliverResources, deliveryId);
								
								ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(deliverListAdpter);
								animationAdapter.setAbsListView(addressAdminListView);
								addressAdminListView.setAdapter(animationAdapter);
							}
							listSize = deliverResources.size();
						}
						
						// Set again on every reply; it reads deliverListAdpter at tap time, so it
						// uses the newest adapter.
						addressAdminListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> adapterView,
									View view, int i, long l) {
								// The footer row carries no data.
								if (adapterView.getItemAtPosition(i) == null) {
									return;
								}
								// Stores the tapped row position, as text, not the server's
								// delivery id.
								StoreAdress.setString("defaultAddressID",
										String.valueOf(i));
								deliverListAdpter.setSelectedPosition(i);
								deliverListAdpter.notifyDataSetInvalidated();

								// Each key read below is expected in the row map, and provinceid,
								// cityid and districtId are cast to Integer, so they must have
								// been parsed as integers.
								Resource resource = (Resource) adapterView
										.getItemAtPosition(i);

								StoreAdress.setString("consigneeName", resource
										.getMap().get("consignee").toString());
								StoreAdress.setString("Province", resource
										.getMap().get("provinceName").toString());
								StoreAdress
										.setInteger("provinceId",
												(Integer) resource.getMap()
														.get("provinceid"));
								StoreAdress.setString("City", resource.getMap()
										.get("cityName").toString());
								StoreAdress.setInteger("cityId",
										(Integer) resource.getMap().get("cityid"));
								// A districtName whose text is "null" means no district. With
								// provinceName "A", cityName "B" and districtName "C" area becomes
								// "A  B  C"; without a district, County is "", countyId 0 and area
								// "A  B".
								if (!"null".equals(resource.getMap().get("districtName")
										.toString())) {
									StoreAdress.setString("County", resource
											.getMap().get("districtName")
											.toString());
									StoreAdress.setInteger("countyId",
											(Integer) resource.getMap().get(
													"districtId"));
									StoreAdress.setString("area",
											resource.getMap()
													.get("provinceName")
													.toString()
													+ "  "
													+ resource.getMap()
															.get("cityName")
															.toString()
													+ "  "
													+ resource.getMap()
															.get("districtName")
															.toString());
								} else {
									StoreAdress.setString("County", "");
									StoreAdress.setInteger("countyId", 0);
									StoreAdress.setString("area", resource
											.getMap().get("provinceName")
											.toString()
											+ "  "
											+ resource.getMap().get("cityName")
													.toString());
								}

								StoreAdress.setString("address", resource
										.getMap().get("street").toString());
								// No e-mail comes from the row, so it is always stored empty.
								StoreAdress.setString("e_mail", "");
								StoreAdress.setString("zipCode", resource.getMap()
										.get("zipCode").toString());
								StoreAdress.setString("mobilePhone", resource
										.getMap().get("mobile").toString());
								StoreAdress.setString("phone", resource.getMap()
										.get("tel").toString());

								// The edit screen gets the delivery id as text.
								Intent intent = new Intent();
								intent.putExtra("deliverId", resource.getMap().get("deliverId").toString());
								intent.setClass(MyAddressAdminActivity.this,
										ModifyAddressActivity.class);
								MyAddressAdminActivity.this.startActivity(intent);
							}
						});
					}
				} catch (JSONException e) {
					// A parse error only prints; the dialog is already closed and the list keeps
					// its old contents.
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, org.apache.http.Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// On failure only the dialog is closed; the reload flag stays set, so the next
			// onResume tries again.
			if(myProgressDialog!=null){
				myProgressDialog.dismiss();
				myProgressDialog = null;
			}

		}
	}
	
	/**
	 * onScroll records the last visible position and onScrollStateChanged decides on each
	 * scroll-state change whether to load more.
	 */
	class MyListOnScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// With 10 rows at positions 0–9 the footer sits at 10, so lastItem 10 equals listSize
			// 10 only when the footer is in view. Without a footer the last position is listSize -
			// 1, so nothing fires when all rows fit in one page. flag2 blocks a second load while
			// one is pending.
			if (lastItem == listSize && flag2) {
				if (pageIndex < pageCount) {
					getSecondData();
				} else {
					// flag makes the toast and footer removal happen once, until onResume re-arms
					// it.
					if (flag) {
						Toast.makeText(MyAddressAdminActivity.this,
								"数据已加载完毕...", 2000).show();
						
						if(isAddFooter){
							addressAdminListView.removeFooterView(loadMoreView);
							isAddFooter = false;
						}
						flag = false;
					} 
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastItem = view.getLastVisiblePosition();
		}
	}
	
	/**
	 * Appends the next page to deliverResources, which a page-1 reply must already have created.
	 */
	private class MoreJsonHttpResponseHandler extends JsonHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
				
			Log.i("==========加载更多数据返回的JSON=========" + response);
			
			if (true == response.has("data")) {
				try {
					JSONObject json = response.getJSONObject("data");
					if (null != json) {
					if (json.has("deliveries")) {
						JSONArray childArray = json.getJSONArray("deliveries");
						int len = childArray.length();
						// Rows are parsed into a temporary list first, so a parse error leaves
						// deliverResources unchanged.
						List<Resource> resources = new ArrayList<Resource>();
						
						for (int i = 0; i < len; i++) {
							Resource res = new Resource();
							T t = new T();
							Map<String, Object> map = JsonUtil.JSONObjectToMap(childArray.getJSONObject(i));
							t.setM(map);
							res.setProperty(t);
							resources.add(res);
						}
						
						if(resources!=null){
							for(Resource list : resources){
								deliverResources.add(list);
 							}
						}
						
						// Success re-arms loading; listSize grows, for example from 10 to 20, so
						// the end check moves to the new last row.
						flag2 = true;
						deliverListAdpter.notifyDataSetChanged();
						listSize = deliverResources.size();
						lookMoreLinear.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Reached with flag2 still false when the reply lacked data or deliveries or failed to
			// parse; the page step is undone so the same page is asked for again.
			if (!flag2) {
				pageIndex--;
				flag2 = true;
				lookMoreLinear.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFailure(int statusCode, org.apache.http.Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Undoes the page step from getSecondData and re-arms loading.
			pageIndex--;
			flag2 = true;
			lookMoreLinear.setVisibility(View.GONE);

		}
	}
	
	/**
	 * Builds the same query as httpRsponseHandler but always for page 1; pageIndex is not reset
	 * here, and MyJsonHttpResponseHandler sets it from the reply.
	 */
	class RefreshListBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			UserDelivery userDelivery = new UserDelivery();
			userDelivery.setPageIndex(1);   //当前页码
			userDelivery.setPageSize(pageSize);		// 每页显示数量
			userDelivery.setSearch("");				// 搜索内容
			userDelivery.setSortBy("createTime");  //排序内容
			userDelivery.setSortOrder("DESC");     //排序顺序
	        userDelivery.setUserId(String.valueOf(LoginPage.getUserid(getApplicationContext())));
	        userDelivery.setUserName(LoginPage.getUsername(getApplicationContext()));
	        
	        ServiceRequest srq = new ServiceRequest();
			srq.setScope("deliver"); // 服务名
			srq.setCachable(false);
			srq.putParams("api", "71589902cfead1f1df3a92217c9964e1");
			srq.putParams("ver", "1.1");
			srq.putParams("param", userDelivery.toString());
			
			Log.i("我的地址管理请求参数："+srq.getParam());
			
		    httpUtils = new HttpUtils(MyAddressAdminActivity.this);
			httpUtils.setNewWay(srq.isNewWay());
			httpUtils.setHttpRequestURL(srq.getScope());
			httpUtils.setHttpRequestParams(srq);
			
			httpUtils.get(new MyJsonHttpResponseHandler());
		}
	}
}
