/*
 * Lets the signed-in user pick one of their saved delivery addresses from a paged list, writes the
 * choice into StoreHelper and then finishes. Each page is fetched by starting
 * HttpRequestIntentService with a UserDeliveryListPage request and a Messenger. Replies for page
 * one go to MyHandler, which rebuilds the list, and later pages go to MoreHandler, which appends
 * them. Scrolling to the footer row calls getSecondData, and flag2 blocks another request until
 * the pending page arrives. A refresh broadcast, or a "refreshDada" store flag seen in onResume,
 * reloads page one; an empty reply either opens the address form or clears the stored address.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.pages.UserDeliveryListPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.DeliverListAdpter;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.activitys.util.ScaleInAnimationAdapter;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.UserDelivery;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ChooseAddressActivity extends Activity {
	private View loadMoreView;
	private Button newAddressBtn;
	private ImageButton addressAdmin_back_imgbtn;// 返回按钮
	private ImageButton choose_more;// more
	private LinearLayout bar_shippingAddress,lookMoreLinear;
	/**
	 * Position of the last visible row, refreshed on every scroll; compared with listSize to tell
	 * when the footer row has come into view.
	 */
	private int lastItem = 0;
	private ListView addressAdminListView;
	/**
	 * Number of address rows in deliverResources; because the footer follows them, the footer sits
	 * at exactly this position.
	 */
	private int listSize;
	private int pageSize = 10;
	/**
	 * Page last requested or reported; getSecondData increments it before asking for the next
	 * page, and MyHandler overwrites it from the deliveryCount entry.
	 */
	private int pageIndex = 1;
	private int records = 0;
	/**
	 * Total pages reported by the server, 0 until the first reply arrives.
	 */
	private int pageCount = 0;
	private List<Resource> deliverResources;
	private DeliverListAdpter deliverListAdpter;
	/**
	 * Static handle to the most recently created instance, set in onCreate.
	 */
	public static ChooseAddressActivity activityThis = null;
	private MyHandler handler;
	private MoreHandler morehandler;
	private ReFreshListBroadcast reFreshListBroadcast;
	private MyProgressDialog myProgressDialog;
	private StoreHelper StoreAdress;
	/**
	 * Keeps the "all loaded" toast to one showing; cleared after it appears and set again only
	 * when onResume reloads the list.
	 */
	private boolean flag = true;
	/**
	 * False while a next-page request is pending, so repeated scroll events cannot start a second
	 * one; getSecondData clears it and MoreHandler sets it back.
	 */
	private boolean flag2 = true;
	/**
	 * Tracks whether loadMoreView is attached, so the footer is added at most once and removed
	 * only when present.
	 */
	private boolean isAddFooter = false;
	/**
	 * Extra of the last refresh broadcast; when non-null, an empty reply clears the stored address
	 * keys instead of opening the address form.
	 */
	private  String modify = null;
	/**
	 * The open drop-down menu, or null; menu entries dismiss it and drop the reference before
	 * acting.
	 */
	private PopupWindow pop_menu;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.address_choose);
		activityThis = this;
		ShopApplication.getApplicationInstance().addActivity(this);
		StoreAdress = new StoreHelper(getApplicationContext());
		addressAdmin_back_imgbtn = (ImageButton) findViewById(R.id.addressAdmin_back_imgbtn);
		choose_more = (ImageButton) findViewById(R.id.choose_more);
		newAddressBtn = (Button) findViewById(R.id.NewAddressBtn);
		addressAdminListView = (ListView) findViewById(R.id.addressAdminListView);

		// The "load more" row is inflated once here and attached as footer only when the server
		// reports more than one page.
		loadMoreView = this.getLayoutInflater().inflate(
				R.layout.look_more_data, null);

		lookMoreLinear = (LinearLayout) loadMoreView
				.findViewById(R.id.loading_layout);
		bar_shippingAddress = (LinearLayout) findViewById(R.id.bar_shippingAddress);
		addressAdmin_back_imgbtn
				.setOnClickListener(new AddressAdminOnClickListener());
		choose_more
		.setOnClickListener(new AddressAdminOnClickListener());
		newAddressBtn.setOnClickListener(new AddressAdminOnClickListener());
		addressAdminListView
				.setOnScrollListener(new MyListOnScrollListener());
		// Both handlers use the default constructor on the main thread, so replies sent through
		// their Messengers are handled on the UI thread, where the list view can be changed.
		handler = new MyHandler();
		morehandler = new MoreHandler();
		// The bar stays visible until MyHandler receives a non-empty page and hides it.
		bar_shippingAddress.setVisibility(android.view.View.VISIBLE);
		// Asks for page 1 with 10 rows, newest first by createTime; the reply arrives in
		// MyHandler.
		Intent it = new Intent(this, HttpRequestIntentService.class);
		UserDelivery userdelivery = new UserDelivery();
		userdelivery.setPageIndex(pageIndex);
		userdelivery.setPageSize(pageSize);
		userdelivery.setSearch("");
		userdelivery.setSortBy("createTime");
		userdelivery.setSortOrder("DESC");
		userdelivery.setUserId(LoginPage.getUserid(getApplicationContext())
				+ "");
		userdelivery.setUserName(LoginPage
				.getUsername(getApplicationContext()));

		UserDeliveryListPage dataListPage = new UserDeliveryListPage(this,
				userdelivery);

		it.putExtra("requestPage", dataListPage);
		Messenger messenger = new Messenger(handler);
		it.putExtra("messenger", messenger);
		this.startService(it);

		// Other screens can send this action to make the list reload page one; the receiver is
		// unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter(
				"com.jallero.shop.activitys.ChooseAddressActivity.ReFreshListBroadcast");
		reFreshListBroadcast = new ReFreshListBroadcast();
		this.registerReceiver(reFreshListBroadcast, intentFilter);
	}

	// 点击事件监听
	class AddressAdminOnClickListener implements View.OnClickListener {
		/**
		 * One listener class serves the title buttons and both pop-up menu entries, dispatching on
		 * the clicked view's id.
		 */
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.pop_title_home:
				// Each menu entry closes the popup first and clears the reference, so the next
				// showPopMenu call starts with a new window.
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent it = new Intent(ChooseAddressActivity.this,
						HomeActivity.class);
				it.putExtra("home", "home");
				ChooseAddressActivity.this.startActivity(it);
				break;

			case R.id.pop_title_groupbuy:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				GroupBuyingDialog groupbuy = new GroupBuyingDialog(
						ChooseAddressActivity.this);
				groupbuy.ShowGroupBuyingDialog();
				break;
				
			case R.id.choose_more:
				showPopMenu();
				break;

			// Opens the address form without finishing, so this list stays underneath it.
			case R.id.NewAddressBtn:// 添加地址按钮
				Intent intent = new Intent();
				intent.setClass(ChooseAddressActivity.this,
						ShippingAddressActivity.class);
				ChooseAddressActivity.this.startActivity(intent);

				break;
			case R.id.addressAdmin_back_imgbtn:
				ChooseAddressActivity.this.finish();
				break;
			}
		}
	}

	class MyListOnScrollListener implements AbsListView.OnScrollListener {

		/**
		 * Acts only when the last visible position equals listSize, which is the footer's
		 * position. For example, with 10 rows at positions 0–9 the footer is at 10, so lastItem 10
		 * equals listSize 10. If pages remain and no request is pending, the loading row shows and
		 * the next page is requested; otherwise the toast shows once and the footer is removed.
		 */
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (lastItem == listSize) {
				if (flag2) {
					if (pageCount > pageIndex) {
						lookMoreLinear.setVisibility(View.VISIBLE);
						getSecondData();

					} else {

						if (flag) {
							Toast.makeText(ChooseAddressActivity.this,
									"数据已加载完毕...", 2000).show();
							if (isAddFooter) {
								addressAdminListView
										.removeFooterView(loadMoreView);
								isAddFooter = false;
							}
							flag = false;
						}
					}
				}
			}

		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// onScroll fires throughout scrolling, so lastItem reflects the latest layout when the
			// scroll state changes.
			lastItem = addressAdminListView.getLastVisiblePosition();// 返回目前可见项列表中最后一个项的位置。
		}

	}

	/**
	 * Handles page-one replies, both from the first load and from every reload.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			Bundle bundle = msg.getData();

			// Closes the progress dialog opened by onResume, if there is one.
			if (myProgressDialog != null) {
				myProgressDialog.cancel();
				myProgressDialog = null;
			}
			// Removing the flag stops onResume from reloading again the next time this screen
			// returns.
			StoreAdress.remove("newCreatAdderssBackFlg");

			UserDeliveryListPage dataListPage = bundle
					.getParcelable("responsePage");
			deliverResources = dataListPage
					.getPageResourceListByType("deliveries");
			List<Resource> userDeliveryCountList = dataListPage
					.getPageResourceListByType("deliveryCount");

			// Paging figures come from the first deliveryCount entry; a reply reporting pageIndex
			// 1 and pageCount 3 leaves two more pages for scrolling to load.
			if (userDeliveryCountList != null) {
				pageIndex = Integer.valueOf(userDeliveryCountList.get(0)
						.getMap().get("pageIndex").toString());
				pageCount = Integer.valueOf(userDeliveryCountList.get(0)
						.getMap().get("pageCount").toString());
				records = Integer.valueOf(userDeliveryCountList.get(0).getMap()
						.get("records").toString());
			}
			if (deliverResources != null) {
				// With no addresses the screen always finishes, after taking one of the two
				// branches below.
				if (deliverResources.size() == 0) {
					
					// A reload triggered by a broadcast removes every stored address field and
					// resets newCreatAdderssFlg to 0; otherwise the user is sent to the address
					// form.
					if(modify!=null){
						StoreHelper ModifyAdress = new StoreHelper(
						ChooseAddressActivity.this);
				         ModifyAdress.remove("consigneeName");
				         ModifyAdress.remove("Province");
				         ModifyAdress.remove("provinceId");
				         ModifyAdress.remove("City");
				         ModifyAdress.remove("cityId");
				         ModifyAdress.remove("County");
				         ModifyAdress.remove("countyId");
				         ModifyAdress.remove("address");
				         ModifyAdress.remove("e_mail");
				         ModifyAdress.remove("zipCode");
				         ModifyAdress.remove("area");
				         ModifyAdress.remove("mobilePhone");
				         ModifyAdress.remove("phone");
				         ModifyAdress.setInteger("newCreatAdderssFlg", 0);
				         
			}else{
					Intent intent = new Intent();
					intent.setClass(ChooseAddressActivity.this,
							ShippingAddressActivity.class);
					ChooseAddressActivity.this.startActivity(intent);
			}
					
					ChooseAddressActivity.this.finish();

				} else {
					bar_shippingAddress.setVisibility(android.view.View.GONE);
					// The adapter receives the launching intent's deliveryId extra, or 0 when that
					// extra is absent, and listSize is set from the new rows.
					deliverListAdpter = new DeliverListAdpter(
							getApplicationContext(), deliverResources,getIntent().getIntExtra("deliveryId", 0));
					listSize = deliverResources.size();
					ScaleInAnimationAdapter scalelist = new ScaleInAnimationAdapter(
							deliverListAdpter);
					scalelist.setAbsListView(addressAdminListView);
					addressAdminListView.setAdapter(scalelist);
				}
			}
			// A footer is needed only when more than one page exists; isAddFooter keeps a single
			// copy across reloads.
			if (pageCount > 1) {
				if (!isAddFooter) {
					addressAdminListView.addFooterView(loadMoreView);
					isAddFooter = true;

				}
			}
			
			// The listener is installed again on every reply and reads the deliverListAdpter field
			// at click time.
			addressAdminListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Rows without data, such as the footer added with addFooterView, return null
					// here and are ignored.
					if (parent.getItemAtPosition(position) == null) {
						return;
					}
					deliverListAdpter.setSelectedPosition(position);
					deliverListAdpter.notifyDataSetInvalidated();
					Resource rs = (Resource) parent.getItemAtPosition(position);
					
					
					// The chosen address is copied field by field into StoreHelper, under the keys
					// that the empty-list branch removes; the numeric ids are cast straight to
					// Integer.
					StoreAdress.setString("consigneeName", rs.getMap().get("consignee").toString());
					StoreAdress.setString("Province", rs.getMap().get("provinceName").toString());
					StoreAdress.setInteger("provinceId", (Integer) rs.getMap().get("provinceid"));
					StoreAdress.setString("City", rs.getMap().get("cityName").toString());
					StoreAdress.setInteger("cityId", (Integer) rs.getMap().get("cityid"));
					StoreAdress.setString("County", rs.getMap().get("districtName").toString());
					// A districtId whose text is "null" is stored as countyId 0.
					if(rs.getMap().get("districtId").toString()!=null){
						if(!rs.getMap().get("districtId").toString().equals("null")){
							StoreAdress.setInteger("countyId", (Integer) rs.getMap().get("districtId"));
						}else{
							StoreAdress.setInteger("countyId", 0);
						}
					}else{
						StoreAdress.setInteger("countyId", 0);
					}
					StoreAdress.setString("address", rs.getMap().get("street").toString());
					StoreAdress.setString("zipCode", rs.getMap().get("zipCode").toString());
					StoreAdress.setString("mobilePhone", rs.getMap().get("mobile").toString());
					StoreAdress.setString("phone", rs.getMap().get("tel").toString());
					// deliveryId is read from the "deliverId" key and stored together with
					// newCreatAdderssFlg 0 and modify set to "modify".
					StoreAdress.setInteger("deliveryId", (Integer)rs.getMap().get("deliverId"));
		            StoreAdress.setInteger("newCreatAdderssFlg", 0);
		            StoreAdress.setString("modify", "modify");
		        	Log.i("=================================deliveryId:"+(Integer)rs.getMap().get("deliverId"));
		        	// The "easybuy" marker is stored only when the screen was launched with
		        	// ebchooseaddress set to "ebchooseaddress".
		        	if(getIntent().getStringExtra("ebchooseaddress") != null){
		        		if(getIntent().getStringExtra("ebchooseaddress").equals("ebchooseaddress")){
		        			StoreAdress.setString("ebchooseaddress", "easybuy");
		        		}
		        	}
					// Finishing returns to the previous screen, leaving the selection in the
					// store.
					ChooseAddressActivity.this.finish();
				}
			});

		}
	}

	/**
	 * Handles replies for the pages after the first, requested by getSecondData.
	 */
	class MoreHandler extends Handler {
		public MoreHandler() {
		}

		public MoreHandler(Looper L) {
			super(L);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			Bundle bundle = msg.getData();
			UserDeliveryListPage dataListPage = bundle
					.getParcelable("responsePage");
			List<Resource> moredeliverResources = dataListPage
					.getPageResourceListByType("deliveries");
			// New rows are appended to deliverResources, listSize moves to the new footer position
			// and the adapter is notified. Resetting flag2 lets the next scroll to the footer load
			// another page.
			if (moredeliverResources != null) {

				for (Resource list : moredeliverResources) {
					deliverResources.add(list);
				}
				flag2 = true;
				listSize = deliverResources.size();
				deliverListAdpter.notifyDataSetChanged();
				lookMoreLinear.setVisibility(View.GONE);

			}

		}
	}

	/**
	 * Reloads page one when the refresh action arrives and keeps its "modify" extra for
	 * MyHandler's empty-list branch.
	 */
	class ReFreshListBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			modify = arg1.getStringExtra("modify");
			bar_shippingAddress.setVisibility(android.view.View.VISIBLE);
			Intent it = new Intent(ChooseAddressActivity.this,
					HttpRequestIntentService.class);
			UserDelivery userdelivery = new UserDelivery();
			// Unlike the reload in onResume, this one shows no progress dialog and leaves flag
			// unchanged; pageIndex is reset from the reply.
			userdelivery.setPageIndex(1);
			userdelivery.setPageSize(pageSize);
			userdelivery.setSearch("");
			userdelivery.setSortBy("createTime");
			userdelivery.setSortOrder("DESC");
			userdelivery.setUserId(LoginPage
					.getUserid(getApplicationContext()) + "");
			userdelivery.setUserName(LoginPage
					.getUsername(getApplicationContext()));

			UserDeliveryListPage dataListPage = new UserDeliveryListPage(
					ChooseAddressActivity.this, userdelivery);

			it.putExtra("requestPage", dataListPage);
			Messenger messenger = new Messenger(handler);
			it.putExtra("messenger", messenger);
			ChooseAddressActivity.this.startService(it);
		}

	}

	

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChooseAddressActivity"); // 统计页面
		MobclickAgent.onResume(this);
		
		// Another screen leaves "refreshDada" under newCreatAdderssBackFlg to ask for a reload;
		// MyHandler removes it when the reply arrives, so each flag causes one reload.
		if (this.StoreAdress.getString("newCreatAdderssBackFlg") != null) {

			if (this.StoreAdress.getString("newCreatAdderssBackFlg").equals("refreshDada")) {

				myProgressDialog = new MyProgressDialog(
						ChooseAddressActivity.this, "正在更新列表...");
				myProgressDialog.show();
				// Resetting flag lets the "all loaded" toast show again for the reloaded list.
				flag = true;
				Intent it = new Intent(this, HttpRequestIntentService.class);
				UserDelivery userdelivery = new UserDelivery();
				userdelivery.setPageIndex(1);
				userdelivery.setPageSize(pageSize);
				userdelivery.setSearch("");
				userdelivery.setSortBy("createTime");
				userdelivery.setSortOrder("DESC");
				userdelivery.setUserId(LoginPage
						.getUserid(getApplicationContext()) + "");
				userdelivery.setUserName(LoginPage
						.getUsername(getApplicationContext()));

				UserDeliveryListPage dataListPage = new UserDeliveryListPage(
						this, userdelivery);

				it.putExtra("requestPage", dataListPage);
				Messenger messenger = new Messenger(handler);
				it.putExtra("messenger", messenger);
				this.startService(it);

			}
		}
	}

	// 友盟回调
	public void onPause() {
		super.onPause();
		// Ends the analytics page session that onResume started.
		MobclickAgent.onPageEnd("ChooseAddressActivity");
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, which must happen first for this call to find
		// the receiver.
		this.unregisterReceiver(reFreshListBroadcast);// 注销注册广播
	}

	/**
	 * Requests the page after pageIndex and routes the reply to MoreHandler instead of MyHandler.
	 */
	public void getSecondData() {

		// 获取下一页数据
		Intent it = new Intent(this, HttpRequestIntentService.class);

		// Incremented before the request, so from page 1 the request asks for page 2, and
		// pageIndex then reads 2.
		pageIndex++;

		// Blocks further requests from the scroll listener until MoreHandler sets it back to true.
		flag2 = false;

		UserDelivery userdelivery = new UserDelivery();
		userdelivery.setPageIndex(pageIndex);
		userdelivery.setPageSize(pageSize);
		userdelivery.setSearch("");
		userdelivery.setSortBy("createTime");
		userdelivery.setSortOrder("DESC");
		userdelivery.setUserId(LoginPage.getUserid(getApplicationContext())
				+ "");
		userdelivery.setUserName(LoginPage
				.getUsername(getApplicationContext()));

		UserDeliveryListPage dataListPage = new UserDeliveryListPage(this,
				userdelivery);

		it.putExtra("requestPage", dataListPage);
		Messenger messenger = new Messenger(morehandler);
		it.putExtra("messenger", messenger);
		this.startService(it);

	}
	
	/**
	 * Builds a new popup on each call and anchors it under the more button.
	 */
	public void showPopMenu() {
		View title_menu = LayoutInflater.from(this).inflate(
				R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// The background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it.
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);

		TextView pop_title_home = (TextView) title_menu
				.findViewById(R.id.pop_title_home);

		LinearLayout pop_other_layout = (LinearLayout) title_menu
				.findViewById(R.id.pop_other_layout);

		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu
				.findViewById(R.id.pop_title_groupbuy);

		pop_title_home.setOnClickListener(new AddressAdminOnClickListener());

		pop_title_groupbuy.setOnClickListener(new AddressAdminOnClickListener());

		// The extra section of the shared menu layout is hidden on this screen.
		pop_other_layout.setVisibility(android.view.View.GONE);
		pop_menu.showAsDropDown(choose_more);
	}

}
