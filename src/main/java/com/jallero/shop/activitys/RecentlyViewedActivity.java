/*
 * Shows the products the user has browsed in a list, along with a cart-count badge, a bottom
 * navigation bar, a title popup menu, an options menu and a dialog that clears the history.
 * onCreate binds views and click listeners once. Each onResume re-reads the badge count from
 * StoreHelper and the products from BrowserHistory, then builds a new RecentlyAdpter wrapped in a
 * ScaleInAnimationAdapter. Row images load through one Volley queue held in recentQueue. The first
 * adapter creates that queue, later adapters reuse it, and onDestroy stops it. Tapping a row opens
 * the product detail screen with that product's id.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AsyncCheckLogin;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.ScaleInAnimationAdapter;
import com.jallero.shop.application.ShopApplication;
import com.jallero.trade.BrowserHistory;
import com.jallero.trade.Product;
import com.jallero.trade.ShoppingCart;
import com.jallero.util.ImageHandler;
import com.jallero.volley.RequestQueue;
import com.jallero.volley.toolbox.BitmapCache;
import com.jallero.volley.toolbox.ImageLoader;
import com.jallero.volley.toolbox.NetworkImageView;
import com.jallero.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;

//最近浏览界面的Activity
/*
 * 本类的主要功能实现最近浏览界面的功能布局
 * 
 * **/
public class RecentlyViewedActivity extends Activity {
	/**
	 * channel is the bottom navigation bar, which is hidden when the screen is opened from the
	 * account page; bar_recently is set visible and then hidden again in both branches of
	 * onResume.
	 */
	private LinearLayout channel, bar_recently, null_RecentlyView_linearlayout; //首页、分类、购物车、我的账户、更多 五个模块
	private ImageHandler imageHandler; //下载图片
	private ListView myRecentlyViewListView; //商品列表控件
	private Button clearRecentViewsBtn; //是否清空浏览记录
	private ShoppingCart shoppingCart; //购物车
	private TextView showShoppingCount; //显示购物车中商品数量
	private ImageButton back_imageBtn, recent_view_more; //最近浏览、更多功能按钮
	private PopupWindow pop_menu;
	/**
	 * Created lazily by the first RecentlyAdpter and reused by the adapters built on later
	 * resumes; onDestroy stops it and sets it to null.
	 */
	private RequestQueue recentQueue; //图片请求队列，所有适配器共用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recently_viewed);
		ShopApplication.getApplicationInstance().addActivity(this);
		// 获取图片资源
		imageHandler = ImageHandler.getsharedImageHandler(this);
		// 获取购物车单例
		shoppingCart = ShoppingCart.getShoppingCartInstance(this);
		// 初始化控件
		back_imageBtn = (ImageButton) findViewById(R.id.recent_view_back_imgbtn);
		recent_view_more = (ImageButton) findViewById(R.id.recent_view_more);
		clearRecentViewsBtn = (Button) findViewById(R.id.deleteRecentViewGoodsbtn);
		showShoppingCount = (TextView) findViewById(R.id.ShoppingCount);
		channel = (LinearLayout) findViewById(R.id.channel);// 底部导航菜单布局
		myRecentlyViewListView = (ListView) findViewById(R.id.recentlyViewListView);
		null_RecentlyView_linearlayout = (LinearLayout) findViewById(R.id.null_recentlyView_linearlayout);
		bar_recently = (LinearLayout) findViewById(R.id.bar_recently);
		// 添加点击事件
		findViewById(R.id.channel1).setOnClickListener(
				new MenuOnClickListener());
		findViewById(R.id.channel2).setOnClickListener(
				new MenuOnClickListener());
		findViewById(R.id.channel3).setOnClickListener(
				new MenuOnClickListener());
		findViewById(R.id.channel4).setOnClickListener(
				new MenuOnClickListener());
		findViewById(R.id.channel5).setOnClickListener(
				new MenuOnClickListener());
		back_imageBtn.setOnClickListener(new RecentlyViewedOnClickListener());
		recent_view_more.setOnClickListener(new RecentlyViewedOnClickListener());
		clearRecentViewsBtn
				.setOnClickListener(new RecentlyViewedOnClickListener());

		// Calling equals on the literal keeps a missing extra (null) from throwing; only the exact
		// value "myInfo" hides the bottom bar.
		String str = getIntent().getStringExtra("myInfo");
		if ("myInfo".equals(str)) {
			channel.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RecentlyViewedActivity");
		MobclickAgent.onResume(this);
		// 设置购物车数量
		StoreHelper car = new StoreHelper(RecentlyViewedActivity.this);
		try {
			if (car.getInteger("qty") > 0) {
				if (car.getInteger("qty") < 100) {
					showShoppingCount.setBackgroundResource(R.drawable.cart_num);
				} else {
					showShoppingCount.setBackgroundResource(R.drawable.num_hundred);
				}
				showShoppingCount.setText(car.getInteger("qty") + "");
				showShoppingCount.setVisibility(View.VISIBLE);
			} else {
				showShoppingCount.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 从数据库中得到浏览商品的集合对象
		BrowserHistory browserHistory = new BrowserHistory(
				getApplicationContext());
		bar_recently.setVisibility(View.VISIBLE);
		// With no history, the list is hidden and the empty-state layout is shown instead.
		if (browserHistory.getBrowserProducts().length == 0) {
			// 当从数据库得到浏览记录为空时，隐藏listview和按钮，显示文本
			myRecentlyViewListView.setVisibility(View.GONE);
			bar_recently.setVisibility(View.GONE);
			null_RecentlyView_linearlayout.setVisibility(View.VISIBLE);
		} else {
			try {
				// 否则显示listview，隐藏文本和按钮
				null_RecentlyView_linearlayout.setVisibility(View.GONE);
				bar_recently.setVisibility(View.GONE);
				myRecentlyViewListView.setVisibility(View.VISIBLE);
				Product[] product = browserHistory.getBrowserProducts();
				// 得到要在listview上显示的商品集合后，为listview初始化数据
				RecentlyAdpter listViewAdapter = new RecentlyAdpter(this,
						product);
				final ScaleInAnimationAdapter animationExapter = new ScaleInAnimationAdapter(
						listViewAdapter);
				animationExapter.setAbsListView(myRecentlyViewListView);
				myRecentlyViewListView.setAdapter(animationExapter);
				// 为lsitview添加点击事件
				myRecentlyViewListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The item comes from the list's adapter, which is the animation
								// wrapper around RecentlyAdpter; the product id is passed to the
								// detail screen as a string extra named productId.
								Product myProduct = (Product) parent
										.getItemAtPosition(position);
								Intent detailsIntent = new Intent();
								detailsIntent.putExtra("productId", myProduct
										.getProductID() + "");
								detailsIntent.setClass(RecentlyViewedActivity.this, Product_detailsActivity.class);
								RecentlyViewedActivity.this.startActivity(detailsIntent);
								
								RecentlyViewedActivity.this.overridePendingTransition(R.anim.unzoom_in, R.anim.fade_out);
							}
						});
			} catch (Exception e) {}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RecentlyViewedActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the image handler's resources, then stops the shared queue and clears the field
		// so that no stopped queue is reused.
		imageHandler.realseRes();
		if (recentQueue != null) {
			recentQueue.stop();
			recentQueue = null;
		}
	}

	/**
	 * Builds a new focusable popup on every call; the listeners on its rows dismiss it and clear
	 * pop_menu. pop_other_layout is hidden, so only the home and group-buy entries are shown,
	 * anchored below the "more" button.
	 */
	public void showPopMenu() {
		View title_menu = LayoutInflater.from(RecentlyViewedActivity.this)
				.inflate(R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// 需要设置一下此参数，点击外边可消失
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		// 设置点击窗口外边窗口消失
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
		pop_title_home.setOnClickListener(new RecentlyViewedOnClickListener());
		pop_title_groupbuy.setOnClickListener(new RecentlyViewedOnClickListener());
		pop_other_layout.setVisibility(View.GONE);
		// 设置好参数之后再show
		pop_menu.showAsDropDown(recent_view_more);
	}

	// 创建对话框
	protected void dialog() {
		// Asks for confirmation before the browsing history is cleared.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("要清空浏览历史吗？");
		// 设置确定按钮
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 点击确定从后台清空浏览记录
						BrowserHistory browserHistory = new BrowserHistory(RecentlyViewedActivity.this);
						// After clearing, this screen starts a fresh copy of itself and finishes,
						// so the new instance shows the empty state. The new intent carries no
						// myInfo extra, so its bottom bar is visible.
						browserHistory.clearBrowserHistory();
						dialog.dismiss();// 点击对话框消失
						// 清空浏览记录后启动本Activity
						Intent RecentlyIntent = new Intent();
						RecentlyIntent.setClass(RecentlyViewedActivity.this,RecentlyViewedActivity.class);
						RecentlyViewedActivity.this.startActivity(RecentlyIntent);
						RecentlyViewedActivity.this.finish();
					}
				});
		// 设置反对按钮
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	// 创建菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 6 are matched in onOptionsItemSelected; id 2 (browse history) falls
		// through to default because this is already the history screen.
		menu.add(0, 1, 1, "帮助").setIcon(R.drawable.main_menu_help);
		menu.add(0, 2, 2, "浏览历史").setIcon(R.drawable.main_menu_hositry);
		menu.add(0, 3, 3, "意见反馈").setIcon(R.drawable.feed_back);
		menu.add(0, 4, 4, "我的订单").setIcon(R.drawable.my_order);
		menu.add(0, 5, 5, "我的收藏").setIcon(R.drawable.my_collects);
		menu.add(0, 6, 6, "退出").setIcon(R.drawable.main_menu_exit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent = new Intent();
		switch (item.getItemId()) {
		case 1:// 帮助
			myIntent.putExtra("catId", "0");
			myIntent.putExtra("context", "使用帮助");
			myIntent.setClass(RecentlyViewedActivity.this, HelpCenterActivity.class);
			startActivity(myIntent);
			break;
		case 3:// 意见反馈
			myIntent.setClass(RecentlyViewedActivity.this, FeedBackActivity.class);
			startActivity(myIntent);
			break;
		case 4:// 我的订单
			// getExpire is multiplied by 1000L so that it can be compared with the millisecond
			// clock in long arithmetic. An expiry earlier than now sends the user to login instead
			// of the orders screen; case 5 applies the same check to favourites.
			if (LoginPage.getExpire(RecentlyViewedActivity.this)*1000L < System.currentTimeMillis()) {
				myIntent.setClass(RecentlyViewedActivity.this, LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(RecentlyViewedActivity.this, MyOrderActivity.class);
				startActivity(myIntent);
			}
			break;
		case 5://我的收藏
			if (LoginPage.getExpire(RecentlyViewedActivity.this)*1000L < System.currentTimeMillis()) {
				myIntent.setClass(RecentlyViewedActivity.this, LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(RecentlyViewedActivity.this, MyCollectionActivity.class);
				startActivity(myIntent);
			}
			break;
		case 6:// 退出
			ExitDialog();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The positive button is labelled cancel and only dismisses the dialog; the negative button,
	 * labelled confirm, asks the application to exit.
	 */
	protected void ExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出程序吗？");
		builder.setTitle("提示");
		// 设置确定按钮
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();// 点击对话框消失
			}
		});
		// 设置反对按钮
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				ShopApplication.getApplicationInstance().exit();
			}
		});
		builder.create().show();
	}

	// 菜单点击事件监听器内部类
	class MenuOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Home finishes this screen; the other tabs leave it on the back stack. Every case
			// except channel5, including unmatched ids, reaches the zoom transition after the
			// switch, so channel3 calls overridePendingTransition a second time after
			// bottom_enter.
			switch (v.getId()) {
			case R.id.channel1:// 首页
				Intent classifiedIntent = new Intent();
				classifiedIntent.setClass(RecentlyViewedActivity.this, ShopHomeActivity.class);
				RecentlyViewedActivity.this.startActivity(classifiedIntent);
				RecentlyViewedActivity.this.finish();// 销毁本Activity
				break;
			case R.id.channel2:// 分类
				Intent shppingCartIntent = new Intent();
				shppingCartIntent.setClass(RecentlyViewedActivity.this, ClassifiedActivity.class);
				RecentlyViewedActivity.this.startActivity(shppingCartIntent);
				break;
			case R.id.channel3:// 购物车
				Intent shoppingCartIntent = new Intent();
				shoppingCartIntent.setClass(RecentlyViewedActivity.this, ShopingCartActivity.class);
				RecentlyViewedActivity.this.startActivity(shoppingCartIntent);
				RecentlyViewedActivity.this.overridePendingTransition(
						R.anim.bottom_enter, R.anim.fade_out);
				break;
			case R.id.channel4:// 我的账户
				Intent myAccoutIntent = new Intent();
				if (LoginPage.getExpire(RecentlyViewedActivity.this)*1000L < System.currentTimeMillis()) {
					myAccoutIntent.setClass(RecentlyViewedActivity.this, LoginActivity.class);
					RecentlyViewedActivity.this.startActivity(myAccoutIntent);
				} else {
					// With a valid login, AsyncCheckLogin runs on a new background thread while
					// the account screen opens at once without waiting for it.
					new Thread(new AsyncCheckLogin(RecentlyViewedActivity.this)).start();
					myAccoutIntent.setClass(RecentlyViewedActivity.this, MyAccountActivity.class);
					RecentlyViewedActivity.this.startActivity(myAccoutIntent);
				}
				break;
			case R.id.channel5:// 更多
				Intent moreCartIntent = new Intent();
				moreCartIntent.setClass(RecentlyViewedActivity.this, MoreActivity.class);
				RecentlyViewedActivity.this.startActivity(moreCartIntent);
				return;
			default:
				break;
			}
			RecentlyViewedActivity.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	}

	/*
	 * 自定义一个存储最近浏览listView控件的adpter
	 */
	public class RecentlyAdpter extends BaseAdapter {
		/**
		 * holder is one field for the whole adapter and is reassigned on each getView call, either
		 * to a new holder or to the one tagged on the recycled row.
		 */
		private LayoutInflater inflater = null;
		private ViewHolder holder = null;
		private Context mcontext;
		private Product[] mList;
		private RequestQueue mQueue;
		private ImageLoader imageLoader;

		/**
		 * Reuses the activity's shared queue and creates it only when it is null. Each adapter
		 * gets its own ImageLoader with a new BitmapCache, so cached bitmaps are not carried over
		 * between resumes.
		 */
		public RecentlyAdpter(Context context, Product[] mList) {
			this.mcontext = context;
			inflater = LayoutInflater.from(context);
			this.mList = mList;
			if (recentQueue == null) {
				recentQueue = Volley.newRequestQueue(RecentlyViewedActivity.this);
			}
			mQueue = recentQueue;
			imageLoader = new ImageLoader(mQueue, new BitmapCache());
		}

		@Override
		public int getCount() {
			return mList.length;
		}

		@Override
		public Object getItem(int position) {
			return mList[position];
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is given; its views are found once
			// and stored in the tag for later reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.recent_view_list_item,
						null);
				holder.cartProudctImag = (NetworkImageView) convertView
						.findViewById(R.id.recentlyViewProudct_imgItem);
				holder.showProductName = (TextView) convertView
						.findViewById(R.id.recentlyViewProudctName_textview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The loading bitmap and default resource are set before any URL, so a recycled row
			// does not keep showing the previous product's picture. Only the first album entry is
			// used, and a null entry skips the network load.
			holder.cartProudctImag
					.setImageBitmap(((ShopApplication) mcontext
							.getApplicationContext()).getLoadingBitmap());
			holder.cartProudctImag.setDefaultImageResId(R.drawable.image_placeholder);
			if(mList[position].getDisplayAlbum()[0]!=null){
				
				holder.cartProudctImag.setImageUrl(
						mList[position].getDisplayAlbum()[0], imageLoader);
			}
			holder.showProductName.setText(mList[position].getProductName());
			return convertView;
		}

		public class ViewHolder {
			NetworkImageView cartProudctImag;
			TextView showProductName;
		}
	}

	// 点击事件监听器内部类
	class RecentlyViewedOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Handles both the title bar buttons and the popup rows. The popup cases dismiss the
			// popup and clear it before acting, and home passes the extra home="home".
			switch (v.getId()) {
			case R.id.pop_title_home:// 首页
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent homeIntent = new Intent(RecentlyViewedActivity.this,HomeActivity.class);
				homeIntent.putExtra("home", "home");
				RecentlyViewedActivity.this.startActivity(homeIntent);
				break;
			case R.id.pop_title_groupbuy:// 一键购
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				GroupBuyingDialog dialog = new GroupBuyingDialog(RecentlyViewedActivity.this);
				dialog.ShowGroupBuyingDialog();
				break;
			// '返回'的点击效果
			case R.id.recent_view_back_imgbtn:
				RecentlyViewedActivity.this.finish();
				break;
			// ‘清空’按钮的点击效果
			case R.id.deleteRecentViewGoodsbtn:
				dialog();
				break;
			case R.id.recent_view_more:
				showPopMenu();
				break;
			default:
				break;
			}
		}
	}
}
