/*
 * Shows a paged list of group-purchase products in two switchable views, a Gallery and a ListView,
 * both backed by one shared product list. onCreate builds a GroupPurchase request for page 1,
 * sends it through HttpRequestIntentService with a Messenger for MyHandler, and shows a progress
 * dialog. MyHandler reads the reply, works out the page count, sets up the countdown from the
 * sale's start and end times, and creates both adapters. Later pages are requested when the list
 * footer scrolls into view or a gallery item at index n is selected. MoreHandler appends those
 * pages to the shared list and refreshes both views, so it needs MyHandler to have built the list
 * and adapters first.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.core.StoreHelper;
import com.jallero.pages.GroupPurchasePage;
import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.pages.T;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AsyncCheckLogin;
import com.jallero.shop.activitys.util.CustomDigitalClock;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.GroupPurchase;
import com.jallero.trade.ShoppingCart;
import com.jallero.util.ImageHandler;
import com.jallero.util.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@SuppressLint("HandlerLeak")
public class GroupPurchaseActivity extends Activity {

	private LinearLayout lookMoreLinear;
	private ViewHolder viewHolder;

	/**
	 * Total number of pages, computed in MyHandler from the record count and compared with
	 * pageIndex before asking for another page.
	 */
	private int count;
	private View loadMoreView;
	/**
	 * Last visible list position, updated on every scroll. The footer sits at position listSize,
	 * so equality means the footer is showing.
	 */
	private int lastItem;
	/** 接受消息的handlerjson */
	private MyHandler handler;
	/** 接受消息的handlerjson */
	private MoreHandler morehandler;

	private ShoppingCart shoppingCart;
	private ImageHandler imageHandler;
	private TextView ShoppingCount;
	/** 底层服务 */
	private Intent intent;
	/** 等待进度条 */
	private MyProgressDialog progressDialog;
	private ImageLoader imageLoader;
	private Gallery gallery;
	private ListView listing;
	/**
	 * pageIndex only grows. The scroll listener and the gallery selection listener both advance it
	 * and send it on gp for the next request.
	 */
	private int pageSize = 10;// 每页记录条数
	private int pageIndex = 1;// 当前页码
	private CustomDigitalClock timeClock;
	/** 记录下拉 */
	private int listSize;
	/** 切换listing和gallery */
	private ImageButton group_gallery, group_listing;
	/** groupPurchase对象 */
	private GroupPurchase gp;
	private GroupPurchasePage group, groupInfo;
	/** gallery（展示view）adapter */
	private MyGalleryAdapter adapter;
	/** listing（展示view） */
	private MyListingAdapter listingAdapter;
	/** 返回数组 */
	private List<Resource> groupList, groupProductList;
	/** Gallery */
	private int n = 4, width, height;
	/** 活动说明 */
	private TextView explain;
	private TextView time_end;
	/** 下拉事件控制开关 */
	private boolean flag = true;
	/** 判断一次下拉只执行一遍 */
	private boolean flag2 = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grouplayout);
		ShopApplication.getApplicationInstance().addActivity(this);
		shoppingCart = ShoppingCart.getShoppingCartInstance(this);
		imageHandler = ImageHandler.getLocalImageHandler(this);
		// The display size is kept so gallery items can be sized from it in MyGalleryAdapter.
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();

		/** 底部菜单 */

		LinearLayout group_channel1 = (LinearLayout) findViewById(R.id.group_channel1);// 首页
		LinearLayout group_channel2 = (LinearLayout) findViewById(R.id.group_channel2);// 分类
		LinearLayout group_channel3 = (LinearLayout) findViewById(R.id.group_channel3);// 购物车
		LinearLayout group_channel4 = (LinearLayout) findViewById(R.id.group_channel4);// 我的账户
		LinearLayout group_channel5 = (LinearLayout) findViewById(R.id.group_channel5);// 更多

		/** 实例化id */
		ShoppingCount = (TextView) findViewById(R.id.ShoppingCount);
		timeClock = (CustomDigitalClock) findViewById(R.id.time);
		listing = (ListView) findViewById(R.id.listing);

		time_end = (TextView) findViewById(R.id.time_end);// 团购结束

		imageLoader = new ImageLoader(this);
		gallery = (Gallery) findViewById(R.id.gallery);
		group_gallery = (ImageButton) findViewById(R.id.group_gallery);
		group_listing = (ImageButton) findViewById(R.id.group_listing);
		explain = (TextView) findViewById(R.id.explain);

		// 更多数据
		loadMoreView = getLayoutInflater().inflate(R.layout.look_more_data,
				null);
		lookMoreLinear = (LinearLayout) loadMoreView
				.findViewById(R.id.loading_layout);
		// The footer is added before any adapter is set, which older ListView implementations
		// require; its inner loading layout is shown while a page is loading.
		listing.addFooterView(loadMoreView);
		listing.setOnScrollListener(new MyListOnScrollListener());

		/** 点击底部菜单跳转 */
		group_channel1.setOnClickListener(new MyOnclickListener());// 首页
		group_channel2.setOnClickListener(new MyOnclickListener());// 分类
		group_channel3.setOnClickListener(new MyOnclickListener());// 购物车
		group_channel4.setOnClickListener(new MyOnclickListener());// 我的账户
		group_channel5.setOnClickListener(new MyOnclickListener());// 更多
		group_gallery.setOnClickListener(new MyOnclickListener());
		group_listing.setOnClickListener(new MyOnclickListener());

		/** 团购 */
		// 团购对象
		gp = new GroupPurchase();
		// 团购对象属性
		gp.setPageSize(pageSize);
		gp.setPageIndex(pageIndex);
		gp.setGrouponId(1);
		gp.setToken("");
		gp.setUserId(0);
		gp.setUserName("");

		// This one intent is reused for every later request; each time its requestPage and
		// messenger extras are overwritten before startService.
		intent = new Intent(GroupPurchaseActivity.this,
				HttpRequestIntentService.class);
		group = new GroupPurchasePage(getApplicationContext(), gp);
		handler = new MyHandler();
		morehandler = new MoreHandler();

		intent.putExtra("requestPage", group);
		intent.putExtra("messenger", new Messenger(handler));
		startService(intent);
		// The dialog is dismissed in MyHandler only when the reply carries a product list.
		Loading();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GroupPurchaseActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * The adapter wraps the groupProductList reference itself, so pages MoreHandler appends appear
	 * after notifyDataSetChanged.
	 */
	private void showGallery() {
		/** gallery */
		adapter = new MyGalleryAdapter(GroupPurchaseActivity.this,
				groupProductList);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Selecting the item at index n requests the next page early, before the user
				// reaches the end of what is loaded.
				if (position == n) {
					n = n + 10;
					pageIndex++;
					gp.setPageIndex(pageIndex);
					group = new GroupPurchasePage(getApplicationContext(), gp);
					intent.putExtra("requestPage", group);
					intent.putExtra("messenger", new Messenger(morehandler));
					startService(intent);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// 传递productid
				intent.putExtra("productId", groupProductList.get(position)
						.getProperty().getM().get("productId").toString());
				intent.setClass(GroupPurchaseActivity.this,
						Product_detailsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.unzoom_in, R.anim.fade_out);
			}
		});
	}

	private void showListing() {
		/** listing */
		listingAdapter = new MyListingAdapter(GroupPurchaseActivity.this,
				groupProductList);
		// Uses the same shared list as the gallery, so both views always show the same products.
		listing.setAdapter(listingAdapter);

		listing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("productId", groupProductList.get(position)
						.getProperty().getM().get("productId").toString());
				intent.setClass(GroupPurchaseActivity.this,
						Product_detailsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.unzoom_in, R.anim.fade_out);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GroupPurchaseActivity");
		MobclickAgent.onResume(this);
		// The cart badge is refreshed on every resume from the stored "qty" count. For example, 5
		// gives the normal badge showing "5", 120 gives the wider hundreds badge, and 0 or less
		// hides the badge. Errors reading the store are only logged.
		StoreHelper store = new StoreHelper(this);
		try {
			// 从本地存储中获取qty的值（即在购物车中那张被购买的商品图片上显示的数字）
			if (store.getInteger("qty") > 0) {
				// 如果买了一个，在购物车中那张被购买的商品图片上显示数字
				if (store.getInteger("qty") < 100) {
					ShoppingCount.setBackgroundResource(R.drawable.cart_num);
				} else {
					ShoppingCount.setBackgroundResource(R.drawable.num_hundred);
				}
				ShoppingCount.setText(store.getInteger("qty") + "");
				ShoppingCount.setVisibility(View.VISIBLE);
			} else {
				ShoppingCount.setVisibility(View.GONE);// 不显示图片
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 底部点击跳转 */
	private class MyOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// The two view buttons swap places as well as swapping the visible view, so only the
			// button for the other mode is shown. Only the home channel finishes this activity;
			// the others leave it on the back stack.
			switch (v.getId()) {
			case R.id.group_gallery:
				group_listing.setVisibility(View.VISIBLE);
				group_gallery.setVisibility(View.GONE);
				gallery.setVisibility(View.GONE);
				listing.setVisibility(View.VISIBLE);
				break;
			case R.id.group_listing:
				group_listing.setVisibility(View.GONE);
				group_gallery.setVisibility(View.VISIBLE);
				gallery.setVisibility(View.VISIBLE);
				listing.setVisibility(View.GONE);
				break;
			case R.id.group_channel1:
				// 跳转到首页
				intent.setClass(GroupPurchaseActivity.this,
						ShopHomeActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.group_channel2:
				// 跳转到分类
				intent.setClass(GroupPurchaseActivity.this,
						ClassifiedActivity.class);
				startActivity(intent);
				break;
			case R.id.group_channel3:
				// 跳转到购物车
				intent.setClass(GroupPurchaseActivity.this,
						ShopingCartActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
				break;
			case R.id.group_channel4:
				// 跳转到我的账户
				Intent myAccoutIntent = new Intent();
				// 判断令牌是否过期
				if (LoginPage.getExpire(GroupPurchaseActivity.this) * 1000L < System
						.currentTimeMillis()) {
					// 过期情况下跳转到登录页面
					myAccoutIntent.setClass(GroupPurchaseActivity.this,
							LoginActivity.class);
					startActivity(myAccoutIntent);
					break;
				}
				// 没过期情况下跳转到用户中心
				new Thread(new AsyncCheckLogin(GroupPurchaseActivity.this))
						.start();
				myAccoutIntent.setClass(GroupPurchaseActivity.this,
						MyAccountActivity.class);
				startActivity(myAccoutIntent);
				break;
			case R.id.group_channel5:
				// 跳转到更多
				Intent moreCartIntent = new Intent();
				moreCartIntent.setClass(GroupPurchaseActivity.this,
						MoreActivity.class);
				startActivity(moreCartIntent);
				break;

			}
		}
	}

	/** 更多数据(下拉) */
	class MoreHandler extends Handler {

		public MoreHandler() {
		}

		public MoreHandler(Looper L) {
			super(L);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// dispatchMessage is overridden, so the page is processed here after the normal
			// dispatch, for every message sent to this handler.
			super.dispatchMessage(msg);
			Bundle bundle = msg.getData();
			groupInfo = (GroupPurchasePage) bundle.getParcelable("responsePage");
			List<Resource> list = groupInfo
					.getPageResourceListByType("productList");
			// A reply without a product list appends nothing, but the loading state is still
			// cleared below.
			if (null != list) {
				for (Resource r : list) {
					groupProductList.add(r);
				}
			}
			// Clearing flag2 lets the scroll listener request again. listSize must track the new
			// size so the footer position check matches after the append.
			flag2 = true;
			listSize = groupProductList.size();
			// Both adapters must already exist, which MyHandler guarantees only after a first
			// reply with products.
			listingAdapter.notifyDataSetChanged();
			adapter.notifyDataSetChanged();
			lookMoreLinear.setVisibility(View.GONE);

		}

	}

	/** 获取返回（json）值 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			Bundle bundle = msg.getData();
			groupInfo = (GroupPurchasePage) bundle.getParcelable("responsePage");
			groupList = groupInfo.getPageResourceListByType("title");
			// 获取数据
			int records = 0;
			// If several title resources arrive, the last one's record count wins.
			for (Resource r : groupList) {
				T t_groupTitle = r.getProperty();
				records = (Integer) t_groupTitle.getM().get("records");
			}// 共多少条
			// Page count is records divided by pageSize, rounded up, with a minimum of 1. With 23
			// records: 23/10 = 2, remainder 3, giving 3 pages. With 20 records: 2 pages. With 0
			// records: 1 page.
			count = records / pageSize;
			if (count == 0) {
				count = 1;
			} else {
				// 取第二部分余数
				int b = records % pageSize;

				if (b > 0) {
					count = count + 1;
				}
			}
			groupProductList = groupInfo
					.getPageResourceListByType("productList");

			if (null != groupProductList) {
				// 获取listSize的长度
				listSize = groupProductList.size();
				progressDialog.dismiss();
				// 活动时间
				String start = null;
				String end = null;
				// Like records, the start and end times come from the last title resource.
				for (Resource r : groupList) {
					T t_groupTitle = r.getProperty();
					start = t_groupTitle.getM().get("startTime").toString();
					end = t_groupTitle.getM().get("endTime").toString();
				}
				// 计算时间(毫秒数)
				long mStart = toMillisecond(start);
				long mEnd = toMillisecond(end);
				/** 判断活动是否开始 */
				if (mStart > System.currentTimeMillis()) {
					timeClock.setVisibility(View.GONE);
					time_end.setVisibility(View.VISIBLE);
					time_end.setText("团购时间" + start);
					time_end.setTextSize(16);

				} else if (System.currentTimeMillis() > mEnd) {
					// 团购结束了。
					gallery.setVisibility(View.GONE);
					listing.setVisibility(View.GONE);
					group_gallery.setVisibility(View.GONE);
					group_listing.setVisibility(View.GONE);
					explain.setVisibility(View.GONE);
					timeClock.setVisibility(View.GONE);
					time_end.setVisibility(View.VISIBLE);
				} else {
					// 设置时间
					timeClock.setEndTime(mEnd);

				}
				// When a running countdown reaches zero, this hides the same product views as the
				// ended case above, without needing a reload.
				timeClock.setClockListener(new CustomDigitalClock.ClockListener() {

					@Override
					public void timeEnd() {
						gallery.setVisibility(View.GONE);
						listing.setVisibility(View.GONE);
						group_gallery.setVisibility(View.GONE);
						group_listing.setVisibility(View.GONE);
						explain.setVisibility(View.GONE);

					}

					@Override
					public void remainFiveMinutes() {

					}
				});

				// Adapters are created only here, and only when the first reply had products.
				showGallery();
				showListing();

			}
		}

	}

	/** 转为毫秒 */
	@SuppressLint("SimpleDateFormat")
	private long toMillisecond(String time) {
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long s = c.getTimeInMillis();
		return s;
	}

	/** 显示加载进度框 */
	private void Loading() {
		progressDialog = new MyProgressDialog(this, "正在加载...");
		progressDialog.show();
	}

	/**
	 * One holder class serves both item layouts; each adapter fills only its own group of fields.
	 * The activity's viewHolder field is reassigned on every getView call, so it is valid only
	 * within that call.
	 */
	class ViewHolder {

		/** Gallery （展示） */
		public TextView group_salePrice;
		public TextView group_tv;
		public ImageView gallery_iv;
		public TextView group_grouponPrice;

		/** listing （展示） */
		public ImageView groupProducts_imgItem;
		public TextView groupProdutcsInfo_textview;
		public TextView showGroupProductsMakertPrice;
		public TextView showGroupProductsPrice;
	}

	/** listing控件 */
	class MyListingAdapter extends BaseAdapter {
		/**
		 * Holds the same list object as groupProductList rather than a copy.
		 */
		private List<Resource> mList;

		public MyListingAdapter(Context context, List<Resource> list) {
			mList = list;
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

			// Rows are inflated and their views looked up once; recycled rows reuse the holder
			// stored in their tag.
			if (null == convertView) {
				convertView = LayoutInflater.from(GroupPurchaseActivity.this)
						.inflate(R.layout.grouplaout_listing_item, null);
				viewHolder = new ViewHolder();
				viewHolder.groupProducts_imgItem = (ImageView) convertView
						.findViewById(R.id.groupProducts_imgItem);
				viewHolder.groupProdutcsInfo_textview = (TextView) convertView
						.findViewById(R.id.groupProdutcsInfo_textview);
				viewHolder.showGroupProductsMakertPrice = (TextView) convertView
						.findViewById(R.id.showGroupProductsMakertPrice);
				viewHolder.showGroupProductsPrice = (TextView) convertView
						.findViewById(R.id.showGroupProductsPrice);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			imageLoader.DisplayImage(
					mList.get(position).getProperty().getM().get("productImg")
							.toString(), viewHolder.groupProducts_imgItem);
			viewHolder.groupProdutcsInfo_textview.setText(""
					+ mList.get(position).getProperty().getM()
							.get("productName"));
			// The sale price goes in the market-price field and the group-buy price in the price
			// field, each with the 元 suffix.
			viewHolder.showGroupProductsMakertPrice.setText(mList
					.get(position).getProperty().getM().get("salePrice")
					+ "元");
			viewHolder.showGroupProductsPrice.setText(mList.get(position)
					.getProperty().getM().get("grouponPrice")
					+ "元");
			return convertView;
		}
	}

	/** Gallery控件 */
	class MyGalleryAdapter extends BaseAdapter {
		private List<Resource> mList;

		public MyGalleryAdapter(Context context, List<Resource> list) {
			mList = list;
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

			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(GroupPurchaseActivity.this)
						.inflate(R.layout.grouplayout_gallary_item, null);
				// Each gallery item is five sixths of the screen width and the full display
				// height. For example, a 720 px wide screen gives 600 px items.
				convertView.setLayoutParams(new Gallery.LayoutParams(width * 5
						/ 6, height));
				viewHolder.gallery_iv = (ImageView) convertView
						.findViewById(R.id.gallery_iv);
				viewHolder.group_tv = (TextView) convertView
						.findViewById(R.id.group_tv);
				viewHolder.group_salePrice = (TextView) convertView
						.findViewById(R.id.group_salePrice);
				viewHolder.group_grouponPrice = (TextView) convertView
						.findViewById(R.id.group_grouponPrice);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Name, image and both prices are bound on every call, since a recycled view still
			// shows another product's data.
			viewHolder.group_tv.setText(""
					+ mList.get(position).getProperty().getM()
							.get("productName"));
			imageLoader.DisplayImage(
					mList.get(position).getProperty().getM().get("productImg")
							.toString(), viewHolder.gallery_iv);

			viewHolder.group_grouponPrice.setText(mList.get(position)
					.getProperty().getM().get("grouponPrice")
					+ "元");

			viewHolder.group_salePrice.setText(mList.get(position)
					.getProperty().getM().get("salePrice")
					+ "元");

			return convertView;
		}
	}

	class MyListOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Acts on any scroll state change while the footer is the last visible row and no page
			// request is pending.
			if (lastItem == listSize && flag2) {
				// More pages left: request the next one, show the loading row, and block further
				// requests until MoreHandler clears flag2.
				if (count > pageIndex) {
					pageIndex++;
					gp.setPageIndex(pageIndex);
					group = new GroupPurchasePage(getApplicationContext(), gp);
					intent.putExtra("requestPage", group);
					intent.putExtra("messenger", new Messenger(morehandler));
					startService(intent);
					lookMoreLinear.setVisibility(View.VISIBLE);
					flag2 = false;
				} else if (flag) {
					Toast.makeText(GroupPurchaseActivity.this, "没有更多数据...", 2000)
							.show();
					listing.removeFooterView(loadMoreView);
					flag = false;
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Recorded here because onScrollStateChanged gets no positions of its own.
			lastItem = view.getLastVisiblePosition();
		}
	}
}
