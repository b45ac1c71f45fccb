/*
 * Shows the signed-in user's shopping cart and lets them delete items, change quantities and go to
 * checkout. Each onResume posts a "getCartView" request through HttpUtils, and
 * MyJsonHttpResponseHandler turns the JSON "data" into product and summary Resource lists.
 * Deleting or re-quantifying an item first updates the local ShoppingCart, then starts
 * HttpRequestIntentService with a Messenger around a CommHandler. CommHandler.dispatchMessage
 * applies the returned GetShoppingCarPage the same way as the JSON handler. Both paths rebuild the
 * adapter, the parcelable arrayList, the computed sum and the badge and footer views, which
 * checkout and the quantity dialog read later. A CartChangeBroadcast receiver, registered in
 * onCreate and unregistered in onDestroy, refreshes only the promotion part of the footer.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.GetShoppingCarPage;
import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.pages.T;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AsyncCheckLogin;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.ShoppingCart;
import com.jallero.trade.ShoppingCartProduct;
import com.jallero.util.ImageHandler;
import com.jallero.util.ImageLoader;
import com.jallero.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车页面
 * 
 */
public class ShopingCartActivity extends Activity {
	public static final String GENERAL = "general";
	private ImageHandler imageHandler;
	/**
	 * Layout shown instead of the list when a response has no products or the summary qty is zero.
	 */
	private LinearLayout llEmptyShopingcart;
	/**
	 * Item-count badge, filled from the summary "qty". Its background switches once the count
	 * reaches 100.
	 */
	private TextView showShoppingCount;
	/**
	 * Checkout button in the layout. It is made clickable or not each time a response decides
	 * whether the cart is empty.
	 */
	private Button checkoutBtn;
	private Button myViewBtn;// 去逛逛
	private Button myCollectionBtn;// 我的囤货
	private ListView listView;
	/**
	 * A new adapter instance is built and set on every response rather than refreshed in place.
	 */
	ShoppingCartListViewAdpter adpter;
	/**
	 * Footer inflated once in prepareView; holds the totals, promotion text and the second
	 * checkout button referenced through holderView.
	 */
	private View footView;
	/**
	 * Holds only the most recent dialog from LoadingDelete. Response handling dismisses whichever
	 * one is stored here.
	 */
	private MyProgressDialog progressDialog;
	private ImageButton shoping_cart_back_btn;
	/**
	 * Empty until the first non-empty product list arrives.
	 */
	private ArrayList<ShoppingCartProduct> arrayList = new ArrayList<ShoppingCartProduct>();
	/**
	 * Product rows from the latest response, replaced as a whole each time. The context menu and
	 * quantity dialog index it by list position, so it must match what the adapter shows.
	 */
	private List<Resource> cartProductRes;
	/**
	 * Written only by the JSON handler. CommHandler declares a local variable with the same name
	 * and never touches this field.
	 */
	private List<Resource> summaryRes;
	/**
	 * Loading bar: shown while a cart request is pending and hidden once a response has been
	 * applied.
	 */
	private LinearLayout bar_shoppingCart;
	private ImageButton shop_cart_more;
	/**
	 * Current popup from showPopMenu. The popup entries dismiss it and reset it to null before
	 * navigating.
	 */
	private PopupWindow pop_menu;
	/**
	 * Bottom navigation row, hidden in onCreate when the activity was opened with the "myInfo"
	 * extra.
	 */
	private LinearLayout channel;
	private Boolean promotionFlag = false;
	private float promotionPrice = 0;
	/**
	 * Groups the footer and check-info views that the response handlers and the broadcast receiver
	 * update.
	 */
	private HolderView holderView;
	private ImageLoader imageLoader;
	private HttpUtils httpUtils;
	// 订单积分兑换
	private int cartPoints;
	/**
	 * Total passed to CheckOrderActivity. It is recomputed as the sum of purchasePrice × amount
	 * over the products, not taken from the summary "price", and is only written when the summary
	 * has a "price" key.
	 */
	private float sum;
	/**
	 * Last item count read from a summary "qty". It keeps its previous value when a summary lacks
	 * that key, and the badge and empty-state logic read it afterwards.
	 */
	private int amount;
	/**
	 * Local store that the handlers write the "qty" count into for other screens to read.
	 */
	private StoreHelper helper;
	/**
	 * Single receiver instance so that onDestroy can unregister the same object registered in
	 * onCreate.
	 */
	private CartChangeBroadcast cartNotify = new CartChangeBroadcast();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// prepareView must run before setOnClicks, because the listeners are attached to views
		// that prepareView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoping_cart_activity2);
		ShopApplication.getApplicationInstance().addActivity(this);
		imageHandler = ImageHandler.getsharedImageHandler(this);
		helper = new StoreHelper(this);
		prepareView();
		setOnClicks();

		// Only the cart-changed action is delivered to cartNotify.
		IntentFilter intentf = new IntentFilter();
		intentf.addAction(CartChangeBroadcast.CART_CHANGED_NOTIFY);
		registerReceiver(cartNotify, intentf);
		// The loading bar stays visible until the first response hides it.
		bar_shoppingCart.setVisibility(View.VISIBLE);
		// Registering the list makes a long press on a row open the context menu built in
		// onCreateContextMenu.
		registerForContextMenu(listView);

		// Only the exact value "myInfo" hides the navigation row. The back handlers react to any
		// non-null value of this extra.
		String tag = getIntent().getStringExtra("myInfo");
		if ("myInfo".equals(tag)) {
			channel.setVisibility(View.GONE);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ShopingCartActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长

		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("getCartView");
			request.setCachable(false);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("since", "");
			params.put("userId", LoginPage.getUserid(this));
			params.put("userName", LoginPage.getUsername(this));
			params.put("token", LoginPage.getUserToken(this));
			request.putParams("param", JsonUtil.MapToJSON(params));
			Log.i("===========getCartView:" + request.getParam());

			// A fresh HttpUtils is made per resume. The response arrives in
			// MyJsonHttpResponseHandler, which updates the list and footer.
			httpUtils = new HttpUtils(this);
			httpUtils.setNewWay(request.isNewWay());
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.post(new MyJsonHttpResponseHandler());

		} catch (JSONException e) {
			// If the params cannot be turned into JSON, no request is sent and the screen keeps
			// its previous contents.
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		// Ends the analytics page and session that onResume started, keeping the calls paired.
		super.onPause();
		MobclickAgent.onPageEnd("ShopingCartActivity");
		MobclickAgent.onPause(this);
	}

	// 返回键监听事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first BACK event of a press (repeat count 0), finishing with the
		// slide-out animation. Held-key repeats are ignored.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.bottom_exit);
		}
		// Returns false for every key, so no key event is reported as handled here.
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The menu has a single delete entry, so onContextItemSelected treats any selection as a
		// delete.
		menu.setHeaderTitle(" 购物车商品管理");

		menu.add("删除");

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The cast works because the menu was registered on a ListView, which supplies
		// AdapterContextMenuInfo.
		ContextMenu.ContextMenuInfo info = item.getMenuInfo();
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) info;
		int position = contextMenuInfo.position;
		// Rejects presses on the footer row. The footer sits after the products, so with 3
		// products its position is 3, which is >= size() and returns here.
		if (cartProductRes == null || position >= cartProductRes.size()) {
			return false;
		}
		Intent intent = new Intent();
		ShoppingCart shoppingCart = ShoppingCart.getShoppingCartInstance(this);
		// Removes the product from the local cart by its productId, parsed as an int. The stored
		// id must be a numeric string.
		shoppingCart.remove(Integer.parseInt((String) cartProductRes.get(position).getMap().get("productId")), 1);
		try {
			Log.i("=========购物车商品数量========" + cartProductRes.size());

			if (cartProductRes != null && cartProductRes.size() == 0) {

				helper.setInteger("qty", 0);
				llEmptyShopingcart.setVisibility(View.VISIBLE);
				showShoppingCount.setVisibility(View.GONE);
				checkoutBtn.setClickable(false);
			} else {

				// Asks the background service for a fresh cart page. Its reply comes back through
				// the Messenger to a new CommHandler, which is built on the UI thread here, so
				// dispatchMessage runs on the main looper and can touch views.
				intent = new Intent(this, HttpRequestIntentService.class);
				GetShoppingCarPage carPage = new GetShoppingCarPage(this);
				intent.putExtra("requestPage", carPage);
				intent.putExtra("messenger", new Messenger(new CommHandler()));
				intent.putExtra("lastActivity", getClass().getName());
				startService(intent);
				llEmptyShopingcart.setVisibility(View.GONE);
				showShoppingCount.setVisibility(View.VISIBLE);
				// This progress dialog is dismissed by CommHandler once the refreshed page has
				// been applied.
				LoadingDelete("正在删除，请稍后...");
				checkoutBtn.setClickable(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	private void prepareView() {
		// Footer views are looked up on footView, not the activity, because the footer is not part
		// of the content layout.
		holderView = new HolderView();
		LayoutInflater infla = LayoutInflater.from(this);
		this.listView = (ListView) findViewById(R.id.shoping_cart_listView);
		this.footView = infla.inflate(R.layout.shopingcart_list_footview, null);
		holderView.total_priceText = (TextView) footView.findViewById(R.id.total_priceText);
		holderView.promotion_priceText = (TextView) footView.findViewById(R.id.promotion_priceText);
		this.showShoppingCount = (TextView) findViewById(R.id.ShoppingCount);
		holderView.check_outButton = (Button) footView.findViewById(R.id.check_out_btn);
		holderView.shopingcart_promotionInfo = (TextView) footView.findViewById(R.id.shopingcart_promotionInfo);

		holderView.exchangePointslayout = (LinearLayout) footView.findViewById(R.id.exchangePointslayout);
		holderView.totalpointsTextView = (TextView) footView.findViewById(R.id.totalpointsTextView);
		// The points block starts hidden, and nothing in this class shows it again.
		holderView.exchangePointslayout.setVisibility(View.GONE);
		// The footer is added before any adapter is set, which older ListView versions require.
		// With null data, getItemAtPosition returns null for this row.
		this.listView.addFooterView(footView, null, true);
		this.showShoppingCount.setVisibility(View.VISIBLE);
		this.bar_shoppingCart = (LinearLayout) findViewById(R.id.bar_shoppingCart);
		bar_shoppingCart.setVisibility(View.VISIBLE);
		this.checkoutBtn = (Button) findViewById(R.id.checkoutBtn);
		this.shoping_cart_back_btn = (ImageButton) findViewById(R.id.shoping_cart_back_imgbtn);
		this.shop_cart_more = (ImageButton) findViewById(R.id.shop_cart_more);

		// 初始化购物信息布局
		holderView.cart_checkInfo_footView = (LinearLayout) findViewById(R.id.cart_checkInfo_layout);
		// The check-info area starts hidden with its loading placeholder shown; the response
		// handlers swap the two once a summary arrives.
		holderView.cart_checkInfo_footView.setVisibility(View.GONE);
		holderView.cart_checkInfo_footView_loading = (LinearLayout) findViewById(R.id.cart_checkInfo_layout_loading);
		holderView.cart_checkInfo_footView_loading.setVisibility(View.VISIBLE);

		llEmptyShopingcart = (LinearLayout) findViewById(R.id.ll_empty_shopingcart);
		myViewBtn = (Button) findViewById(R.id.my_view_btn);
		myCollectionBtn = (Button) findViewById(R.id.my_collection_btn);
		// Used by the adapter's getView to load product images into the rows.
		imageLoader = new ImageLoader(this);
		channel = (LinearLayout) findViewById(R.id.channel);
	}

	private void setOnClicks() {
		// The back button and both checkout buttons share one listener class, which branches on
		// the view id.
		shoping_cart_back_btn.setOnClickListener(new ShopingCartBackOnClickListener());
		holderView.check_outButton.setOnClickListener(new ShopingCartBackOnClickListener());
		checkoutBtn.setOnClickListener(new ShopingCartBackOnClickListener());
		myViewBtn.setOnClickListener(new ShoppingCartOnClickListener());
		myCollectionBtn.setOnClickListener(new ShoppingCartOnClickListener());
		shop_cart_more.setOnClickListener(new ShoppingCartOnClickListener());
		// 为配置菜单设置监听
		findViewById(R.id.channel1).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel2).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel3).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel4).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel5).setOnClickListener(new MenuOnClickListener());

	}

	public void showPopMenu() {
		// A new PopupWindow is built on every call. The previous one is not reused.
		View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it.
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
		pop_title_home.setOnClickListener(new ShoppingCartOnClickListener());
		pop_title_groupbuy.setOnClickListener(new ShoppingCartOnClickListener());
		// Only the home and group-buy entries stay visible in this screen's popup.
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(shop_cart_more);
	}

	// 监听手动点击事件
	class MenuOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			// Starts the screen for the tapped navigation entry, then applies the zoom transition.
			switch (v.getId()) {
			case R.id.channel1:

				Intent classifiedIntent = new Intent();
				classifiedIntent.setClass(ShopingCartActivity.this, ShopHomeActivity.class);
				startActivity(classifiedIntent);
				break;
			case R.id.channel2:
				Intent shppingCartIntent = new Intent();
				shppingCartIntent.setClass(ShopingCartActivity.this, ClassifiedActivity.class);
				startActivity(shppingCartIntent);
				break;
			case R.id.channel3:
				// Returns before the transition, so tapping channel3 does nothing.
				return;
			case R.id.channel4:
				Intent myAccoutIntent = new Intent();
				// getExpire is compared as seconds × 1000 against the current millis. For example,
				// an expiry of 1,700,000,000 becomes 1,700,000,000,000 ms. The long literal 1000L
				// keeps the multiplication from overflowing an int.
				if (LoginPage.getExpire(ShopingCartActivity.this) * 1000L < System.currentTimeMillis()) {
					myAccoutIntent.setClass(ShopingCartActivity.this, LoginActivity.class);
					startActivity(myAccoutIntent);
				} else {
					// 检查登录信息是否过期，过期则重新登录
					new Thread(new AsyncCheckLogin(ShopingCartActivity.this)).start();
					myAccoutIntent.setClass(ShopingCartActivity.this, MyAccountActivity.class);
					startActivity(myAccoutIntent);
				}

				break;
			case R.id.channel5:
				Intent moreIntent = new Intent();
				moreIntent.setClass(ShopingCartActivity.this, MoreActivity.class);
				startActivity(moreIntent);
				break;

			}
			// Runs after every case that breaks out of the switch, including ids matched by no
			// case.
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids 1 to 6 given here are the values that onOptionsItemSelected switches on.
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
		// One Intent is shared by all cases. Each case sets its own target class and extras.
		Intent myIntent = new Intent();
		switch (item.getItemId()) {
		case 1:// 帮助
			myIntent.putExtra("catId", "0");
			myIntent.putExtra("context", "使用帮助");
			myIntent.setClass(ShopingCartActivity.this, HelpCenterActivity.class);
			startActivity(myIntent);
			break;
		case 2:
			myIntent.setClass(ShopingCartActivity.this, RecentlyViewedActivity.class);
			startActivity(myIntent);
			break;
		case 3:
			myIntent.setClass(ShopingCartActivity.this, FeedBackActivity.class);
			startActivity(myIntent);
			break;
		case 4:// 我定单
			// Orders and collections (ids 4 and 5) open the login screen instead when the stored
			// expiry has passed, using the same seconds-to-millis test as elsewhere.
			if (LoginPage.getExpire(ShopingCartActivity.this) * 1000L < System.currentTimeMillis()) {
				myIntent.setClass(ShopingCartActivity.this, LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(ShopingCartActivity.this, MyOrderActivity.class);
				startActivity(myIntent);
			}
			break;
		case 5:
			if (LoginPage.getExpire(ShopingCartActivity.this) * 1000L < System.currentTimeMillis()) {
				myIntent.setClass(ShopingCartActivity.this, LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(ShopingCartActivity.this, MyCollectionActivity.class);
				startActivity(myIntent);
			}
			break;
		case 6:
			ExitDialog();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate. Each create has exactly one matching
		// unregister.
		unregisterReceiver(cartNotify);
	}

	// 关闭程序对话框
	protected void ExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ShopingCartActivity.this);
		builder.setMessage("确定要退出程序吗？");
		builder.setTitle("提示");
		// The positive button is labelled "取消" and only dismisses. The negative button, labelled
		// "确认", exits the whole application through ShopApplication.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ShopApplication.getApplicationInstance().exit();
			}
		});
		builder.create().show();
	}

	private void LoadingDelete(String content) {
		// A new dialog is created and stored on each call, replacing the reference to any earlier
		// one.
		progressDialog = new MyProgressDialog(ShopingCartActivity.this, content);
		progressDialog.show();
	}

	class HolderView {
		private TextView total_priceText;
		private TextView promotion_priceText;
		private Button check_outButton;
		private LinearLayout cart_checkInfo_footView;
		private LinearLayout cart_checkInfo_footView_loading;
		private TextView shopingcart_promotionInfo;
		private LinearLayout exchangePointslayout;
		private TextView totalpointsTextView;

	}

	class ShoppingCartOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shop_cart_more:
				showPopMenu();
				break;
			case R.id.my_view_btn:
				Intent myViewIntent = new Intent();
				myViewIntent.setClass(ShopingCartActivity.this, HomeActivity.class);
				myViewIntent.putExtra("shop", "shop");
				startActivity(myViewIntent);

				break;
			case R.id.my_collection_btn:
				Intent myCollectionIntent = new Intent();
				// Collections open the login screen instead when the stored expiry has passed.
				if (LoginPage.getExpire(ShopingCartActivity.this) * 1000L < System.currentTimeMillis()) {
					myCollectionIntent.setClass(ShopingCartActivity.this, LoginActivity.class);
					startActivity(myCollectionIntent);
				} else {
					myCollectionIntent.setClass(ShopingCartActivity.this, MyCollectionActivity.class);
					startActivity(myCollectionIntent);
				}
				break;
			case R.id.pop_title_home:
				// The popup is dismissed and cleared before navigating, so a later showPopMenu
				// builds a new one.
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent homeIntent = new Intent(ShopingCartActivity.this, HomeActivity.class);
				homeIntent.putExtra("home", "home");
				startActivity(homeIntent);
				break;
			case R.id.pop_title_groupbuy:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				GroupBuyingDialog dialog = new GroupBuyingDialog(ShopingCartActivity.this);
				dialog.ShowGroupBuyingDialog();
				break;
			}

		}

	}

	class ShopingCartBackOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.shoping_cart_back_imgbtn) {
				// When the screen was opened with a "myInfo" extra, going back reopens
				// HomeActivity with the "my" extra instead of only finishing.
				String tag = getIntent().getStringExtra("myInfo");
				if (tag != null) {
					finish();
					Intent intent = new Intent(ShopingCartActivity.this, HomeActivity.class);
					intent.putExtra("my", "my");
					startActivity(intent);
				} else {
					finish();
				}

				overridePendingTransition(R.anim.fade_in, R.anim.bottom_exit);
			} else if (v.getId() == R.id.check_out_btn || v.getId() == R.id.checkoutBtn) {
				// Disabled and re-enabled within the same synchronous call, so the button is never
				// left unclickable after this handler returns.
				holderView.check_outButton.setClickable(false);// 设置按钮不可点击
				Intent checkOrderIntent = new Intent();

				if (LoginPage.getExpire(ShopingCartActivity.this) * 1000L < System.currentTimeMillis()) {
					Toast.makeText(ShopingCartActivity.this, "您还没登录呢", 2000).show();
					// The "unLogin" flag tells LoginActivity that it was opened from checkout.
					checkOrderIntent.putExtra("unLogin", 1);
					checkOrderIntent.setClass(ShopingCartActivity.this, LoginActivity.class);
					startActivity(checkOrderIntent);
				} else {
					// 检查登录信息是否过期，过期则重新登录
					new Thread(new AsyncCheckLogin(ShopingCartActivity.this)).start();
					// arrayList stays empty until a non-empty product list arrives, so checking out
					// needs at least one such response first.
					if (arrayList.size() > 0) {

						// Hands the parcelable product list and the computed total to the order
						// screen.
						checkOrderIntent.putParcelableArrayListExtra("cartProductRes", arrayList);
						checkOrderIntent.putExtra("sum", sum);
						checkOrderIntent.setClass(ShopingCartActivity.this, CheckOrderActivity.class);
						startActivity(checkOrderIntent);
					}
				}
				holderView.check_outButton.setClickable(true);// 设置按钮可点击

			}
		}
	}

	/**
	 * 购物车listview适配器
	 * 
	 * 
	 */
	public class ShoppingCartListViewAdpter extends BaseAdapter {
		/**
		 * Binds product Resources to cart rows and opens the quantity dialog for each row.
		 */
		private Context context;
		private LayoutInflater inflater = null;
		private List<Resource> mList;
		/**
		 * editText, subBtn and tempNum are shared by every dialog this adapter opens, so they
		 * always refer to the most recently opened dialog.
		 */
		private EditText editText;
		private Button subBtn;
		private int tempNum = 0; // 临时商品个数

		public ShoppingCartListViewAdpter(Context context, List<Resource> productRes) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			mList = productRes;
		}

		/**
		 * Only swaps the list reference. The caller must call notifyDataSetChanged for the list to
		 * redraw.
		 */
		public void dataChange(List<Resource> productRes) {
			mList = productRes;
		}

		public int getCount() {

			// Counts products only. The ListView adds the footer row on top of this count.
			return mList.size();
		}

		public Object getItem(int position) {

			return mList.get(position);
		}

		public long getItemId(int position) {

			// Row ids are list positions, not product ids.
			return position;
		}

		/**
		 * Reuses row views through a ViewHolder kept in the view tag. Every field set below must
		 * be reset on each bind, because a recycled row still holds the previous product's values.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.shoping_cart_list, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.shopingcart_imgItem);
				holder.single_price_textview = (TextView) convertView.findViewById(R.id.single_price_textview);
				holder.shopingcart_goodsInfo_textview = (TextView) convertView
						.findViewById(R.id.shopingcart_goodsInfo_textview);
				holder.alter_num_edittext = (EditText) convertView.findViewById(R.id.alter_num_edittext);
				holder.skuCode = (TextView) convertView.findViewById(R.id.shopingcart_GoosLabe_textview);
				holder.promotionName = (TextView) convertView.findViewById(R.id.shopingcart_promotionName);
				holder.promotionName.setVisibility(View.GONE);// 默认隐藏"优惠品"标志

				holder.show_priting_sevice_info_view = (LinearLayout) convertView
						.findViewById(R.id.show_priting_sevice_view);
				holder.show_priting_sevice_info_view.setVisibility(View.GONE);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				// A placeholder from assets is decoded on every bind so that a recycled row never
				// briefly shows another product's image while imageLoader fetches this one.
				holder.imageView.setImageBitmap(BitmapFactory.decodeStream(context.getAssets().open(
						"image_placeholder.png")));
			} catch (IOException e) {
				e.printStackTrace();
			}

			imageLoader.DisplayImage((String) mList.get(position).getMap().get("productImg"), holder.imageView);
			// Price text, for example "12.5元". When needPoints parses to more than zero, such as
			// 30, it becomes "12.5元+30积分". needPoints is stored as text, so it must be an integer
			// string.
			holder.single_price_textview.setText(mList.get(position).getMap().get("purchasePrice") + "元");
			if (mList.get(position).getMap().get("needPoints") != null) {
				if (Integer.parseInt(mList.get(position).getMap().get("needPoints").toString()) > 0) {
					holder.single_price_textview.setText(mList.get(position).getMap().get("purchasePrice") + "元+"
							+ mList.get(position).getMap().get("needPoints") + "积分");
				}
			}
			holder.shopingcart_goodsInfo_textview.setText((String) mList.get(position).getMap().get("productName"));
			holder.alter_num_edittext.setText(mList.get(position).getMap().get("amount") + "");
			holder.skuCode.setText((String) mList.get(position).getMap().get("specLabel"));
			// A new listener is attached on each bind, so a recycled row always opens the dialog
			// for its current position.
			holder.alter_num_edittext.setOnClickListener(new AlterOnClickListener(position));

			// 初始化促销品标志
			if (!TextUtils.isEmpty(mList.get(position).getMap().get("promotionTips").toString())) {
				holder.promotionName.setText((String) mList.get(position).getMap().get("promotionTips"));
				holder.promotionName.setVisibility(View.VISIBLE);
			} else {
				holder.promotionName.setVisibility(View.GONE);
			}
			return convertView;
		}

		public class ViewHolder {
			/**
			 * Holds the views of one cart row so they are looked up once per inflated row.
			 */
			ImageView imageView; // 商品图片
			TextView single_price_textview; // 商品单价
			TextView shopingcart_goodsInfo_textview; // 商品描述信息
			TextView numberTextView;// 商品数量
			EditText alter_num_edittext;// 修改商品的数量
			TextView skuCode;// 商品标签
			TextView promotionName;// 商品促销标志
			LinearLayout show_priting_sevice_info_view;// 印刷服务显示
		}

		/**
		 * Opens the quantity dialog for one row, fixed to the position captured at bind time. It
		 * reads the activity's cartProductRes, which is the same list the adapter was built from.
		 */
		class AlterOnClickListener implements View.OnClickListener {
			private int position;
			/**
			 * Set to false only for points items, which suppresses showing the dialog at the end
			 * of onClick.
			 */
			private boolean showFlag = true;

			public AlterOnClickListener(int p) {
				position = p;
			}

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				View DialogView = inflater.inflate(R.layout.alter_product_number_dialog, null); // 得到加载的view
				switch (v.getId()) {
				case R.id.alter_num_edittext:
					// Items with needPoints > 0 only show a toast, so their quantity cannot be
					// changed here. Other items with a needPoints value get the dialog below. Rows
					// without the key fall to the second dialog variant.
					if (cartProductRes.get(position).getMap().get("needPoints") != null) {

						if (Integer.parseInt(cartProductRes.get(position).getMap().get("needPoints").toString()) > 0) {
							showFlag = false;
							Toast.makeText(ShopingCartActivity.this, "使用积分兑换的商品不能修改数量!", Toast.LENGTH_SHORT).show();
						} else {
							showFlag = true;
							builder.setTitle("请输入商品数量:");
							builder.setView(DialogView);
							editText = (EditText) DialogView.findViewById(R.id.number_edit);
							final Button addBtn = (Button) DialogView.findViewById(R.id.addNum);
							subBtn = (Button) DialogView.findViewById(R.id.subNum);
							editText.setText(cartProductRes.get(position).getMap().get("amount") + "");
							tempNum = Integer.parseInt(editText.getText().toString());
							// A starting amount of 1 starts with the minus button disabled.
							if (tempNum < 2) {
								subBtn.setEnabled(false);
								subBtn.setBackgroundResource(R.drawable.sub_btn_disable);
							}
							// Keeps the buttons in step with the typed value. Empty text or 1
							// disables minus, 100 disables plus, and anything above 100 is
							// rewritten to "100". For example, typing 150 sets the text to "100",
							// which fires this callback again and takes the == 100 branch.
							editText.addTextChangedListener(new TextWatcher() {
								public void onTextChanged(CharSequence s, int start, int before, int count) {
									if ("".equals(editText.getText().toString())
											|| Integer.parseInt(editText.getText().toString()) == 1) {
										subBtn.setEnabled(false);
										addBtn.setEnabled(true);
										subBtn.setBackgroundResource(R.drawable.sub_btn_disable);
									} else {
										if (Integer.parseInt(editText.getText().toString()) == 100) {
											subBtn.setEnabled(true);
											addBtn.setEnabled(false);
											subBtn.setBackgroundResource(R.drawable.sub_btn_normal);
											addBtn.setBackgroundResource(R.drawable.add_btn_disable);
										} else if (Integer.parseInt(editText.getText().toString()) > 1) {
											subBtn.setEnabled(true);
											addBtn.setEnabled(true);
											addBtn.setBackgroundResource(R.drawable.add_btn_pressed);
											subBtn.setBackgroundResource(R.drawable.sub_btn_normal);
											if (Integer.parseInt(editText.getText().toString()) > 100) {
												editText.setText("100");
												addBtn.setEnabled(false);
											}
										}
									}
								}

								public void beforeTextChanged(CharSequence s, int start, int count, int after) {
								}

								public void afterTextChanged(Editable s) {
								}
							});
							addBtn.setOnClickListener(new View.OnClickListener() { // 加号

										@Override
										public void onClick(View v) {
											// Re-reads the field before adding, so manual edits
											// are respected. For example, "5" becomes 6.
											tempNum = Integer.parseInt(editText.getText().toString());
											tempNum++; // 点一次加1
											if (tempNum > 1) {
												subBtn.setBackgroundResource(R.drawable.sub_btn_normal);
												addBtn.setEnabled(true);
											}

											editText.setText(tempNum + "");
										}

									});
							subBtn.setOnClickListener(new View.OnClickListener() { // 减号

										@Override
										public void onClick(View v) {
											// Re-reads the field. A value of 1 stays 1 and minus
											// is disabled, while 2 becomes 1 and disables minus.
											tempNum = Integer.parseInt(editText.getText().toString());

											if (tempNum < 2) { // 如果商品个数小于2即商品个数为1
												subBtn.setEnabled(false);
												subBtn.setBackgroundResource(R.drawable.sub_btn_disable);
											} else {
												tempNum--; // 一次减1
												if (tempNum < 2) {
													subBtn.setEnabled(false);
													subBtn.setBackgroundResource(R.drawable.sub_btn_disable);
												}
											}
											editText.setText(tempNum + "");
										}

									});
							// As in ExitDialog, the positive button cancels and the negative
							// button, labelled "确定", applies the change.
							builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									// Accepts only non-empty, non-zero text. It updates the local
									// cart, re-requests the cart page from the service (whose
									// reply reaches a new CommHandler) and shows a progress dialog
									// that CommHandler dismisses.
									if (!TextUtils.isEmpty(editText.getText().toString())
											&& Integer.parseInt(editText.getText().toString()) != 0) {

										// 修改购物车商品件数
										ShoppingCart shoppingCart = ShoppingCart
												.getShoppingCartInstance(ShoppingCartListViewAdpter.this.context);

										shoppingCart.changeAmount(Integer.parseInt((String) cartProductRes.get(position)
												.getMap().get("productId")), Integer.parseInt(editText.getText()
												.toString()), 1);

										// 重新请求购物车数据
										Intent intent = new Intent(ShopingCartActivity.this,
												HttpRequestIntentService.class);
										GetShoppingCarPage carPage = new GetShoppingCarPage(ShopingCartActivity.this);
										intent.putExtra("requestPage", carPage);
										intent.putExtra("messenger", new Messenger(new CommHandler()));
										intent.putExtra("lastActivity", ShopingCartActivity.this.getClass().getName());
										startService(intent);
										LoadingDelete("正在修改");
									} else {
										Toast.makeText(getApplicationContext(), "购买商品数不能少于1件哦！", Toast.LENGTH_SHORT)
												.show();
									}
								}
							});
						}
					} else {
						// Same dialog for rows without a needPoints key. Here the plus and minus
						// buttons step the shared tempNum directly instead of re-reading the text.
						builder.setTitle("请输入商品数量:");
						builder.setView(DialogView);
						editText = (EditText) DialogView.findViewById(R.id.number_edit);
						final Button addBtn = (Button) DialogView.findViewById(R.id.addNum);
						subBtn = (Button) DialogView.findViewById(R.id.subNum);
						editText.setText(cartProductRes.get(position).getMap().get("amount") + "");
						tempNum = Integer.parseInt(editText.getText().toString());
						if (tempNum < 2) {
							subBtn.setEnabled(false);
							subBtn.setBackgroundResource(R.drawable.sub_btn_disable);
						}
						// Only the before and after callbacks act: empty text disables minus, and
						// a value above 1 enables it.
						editText.addTextChangedListener(new TextWatcher() {
							public void onTextChanged(CharSequence s, int start, int before, int count) {

							}

							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
								if ("".equals(editText.getText().toString())) {
									subBtn.setEnabled(false);
									subBtn.setBackgroundResource(R.drawable.sub_btn_disable);
								}

							}

							public void afterTextChanged(Editable s) {
								if ("".equals(editText.getText().toString())) {
									subBtn.setEnabled(false);
									subBtn.setBackgroundResource(R.drawable.sub_btn_disable);
								}
								if (!"".equals(editText.getText().toString())
										&& Integer.parseInt(editText.getText().toString()) > 1) {
									subBtn.setEnabled(true);
									subBtn.setBackgroundResource(R.drawable.sub_btn_normal);
								}

							}
						});
						addBtn.setOnClickListener(new View.OnClickListener() { // 加号

									@Override
									public void onClick(View v) {
										// Starts from tempNum as set when the dialog opened or by
										// earlier taps. For example, with an initial amount of 3,
										// two taps show 5.
										tempNum++; // 点一次加1
										if (tempNum > 1) {
											subBtn.setBackgroundResource(R.drawable.sub_btn_normal);
											subBtn.setEnabled(true);
										}

										editText.setText(tempNum + "");
									}

								});
						subBtn.setOnClickListener(new View.OnClickListener() { // 减号

									@Override
									public void onClick(View v) {
										// tempNum is never taken below 1. Going from 2 to 1
										// disables minus.
										if (tempNum < 2) { // 如果商品个数小于2即商品个数为1
											subBtn.setEnabled(false);
											subBtn.setBackgroundResource(R.drawable.sub_btn_disable);
										} else {
											tempNum--; // 一次减1
											if (tempNum < 2) {
												subBtn.setEnabled(false);
												subBtn.setBackgroundResource(R.drawable.sub_btn_disable);
											}
										}
										editText.setText(tempNum + "");
									}

								});
						builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

							// Empty or non-positive input only shows a toast. A positive value
							// updates the local cart and then restarts this activity, and the new
							// instance's onResume fetches the updated cart.
							public void onClick(DialogInterface dialog, int which) {
								if ("".equals(editText.getText().toString())) {
									Toast.makeText(getApplicationContext(), "购买商品数不能少于1件哦！", Toast.LENGTH_SHORT).show();
								} else if (Integer.parseInt(editText.getText().toString()) > 0) {

									// 修改购物车商品件数
									ShoppingCart shoppingCart = ShoppingCart
											.getShoppingCartInstance(ShoppingCartListViewAdpter.this.context);

									shoppingCart.changeAmount(Integer.parseInt((String) cartProductRes.get(position)
											.getMap().get("productId")), Integer.parseInt(editText.getText()
											.toString()), 1);
									Intent intent = new Intent();
									intent.setClass(ShoppingCartListViewAdpter.this.context, ShopingCartActivity.class);
									ShoppingCartListViewAdpter.this.context.startActivity(intent);
									overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
									finish();
								} else {
									Toast.makeText(getApplicationContext(), "购买商品数不能少于1件哦！", Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
					}

					break;
				}
				// No dialog is shown for points items. An exception from show() is swallowed,
				// leaving the screen unchanged.
				if (showFlag) {
					try {
						builder.create().show(); // 显示对话框
					} catch (Exception e) {

					}
				}
			}

		}
	}

	/**
	 * Receives the cart page that HttpRequestIntentService sends back through the Messenger.
	 * Created with the no-argument constructor on the UI thread, it runs on the main looper.
	 */
	class CommHandler extends Handler {

		public CommHandler() {
		}

		public CommHandler(Looper L) {
			super(L);
		}

		// 接收服务返回的购物车数据
		@Override
		public void dispatchMessage(Message msg) {
			// Overrides dispatchMessage rather than handleMessage. The super call runs normal
			// dispatch first, then the page in the "responsePage" parcelable is applied to the
			// screen.
			super.dispatchMessage(msg);
			Bundle bundle = msg.getData();

			float total = 0;
			GetShoppingCarPage carPage = (GetShoppingCarPage) bundle.getParcelable("responsePage");
			// A null product list is replaced by an empty one below, so the adapter and the
			// context-menu checks never see null.
			cartProductRes = carPage.getPageResourceListByType("products");
			// Local list that shadows the summaryRes field; the field is not updated on this path.
			List<Resource> summaryRes = carPage.getPageResourceListByType("summary");

			if (cartProductRes == null || cartProductRes.size() == 0) {
				if (cartProductRes == null) {
					cartProductRes = new ArrayList<Resource>();
				}
				adpter = new ShoppingCartListViewAdpter(ShopingCartActivity.this, cartProductRes);
				listView.setAdapter(adpter);
				// Clearing arrayList stops checkout from sending products that are no longer in
				// the cart.
				arrayList = new ArrayList<ShoppingCartProduct>();
				llEmptyShopingcart.setVisibility(View.VISIBLE);
				showShoppingCount.setVisibility(View.GONE);
				checkoutBtn.setClickable(false);
			} else {
				adpter = new ShoppingCartListViewAdpter(ShopingCartActivity.this, cartProductRes);
				adpter.dataChange(cartProductRes);
				adpter.notifyDataSetChanged();
				listView.setAdapter(adpter);
				arrayList = new ArrayList<ShoppingCartProduct>();
				// Converts each row into a parcelable ShoppingCartProduct for checkout. Prices
				// must be Float and amount Integer objects in the map. needPoints and promotionId
				// are parsed from their text form, so each must be an integer string.
				for (Resource resource : cartProductRes) {
					ShoppingCartProduct cartproduct = new ShoppingCartProduct();
					cartproduct.setProductID((String) resource.getMap().get("productId"));
					cartproduct.setProductName((String) resource.getMap().get("productName"));
					cartproduct.setProductImg((String) resource.getMap().get("productImg"));
					cartproduct.setMarketPrice((Float) resource.getMap().get("marketPrice"));
					cartproduct.setPurchasePrice((Float) resource.getMap().get("purchasePrice"));
					cartproduct.setAmount((Integer) resource.getMap().get("amount"));
					cartproduct.setNeedPoints(Integer.parseInt(resource.getMap().get("needPoints") + ""));
					cartproduct.setSpecLabel((String) resource.getMap().get("specLabel"));
					cartproduct.setPromotionId(Integer.parseInt(resource.getMap().get("promotionId") + ""));
					cartproduct.setPromotionTips((String) resource.getMap().get("promotionTips"));
					cartproduct.setSkuCode(resource.getMap().get("skuCode").toString());
					arrayList.add(cartproduct);
					// Running total. For example, 10.0 × 2 plus 5.5 × 1 gives 25.5.
					total += cartproduct.getPurchasePrice() * cartproduct.getAmount();
				}
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The footer row yields null here because it was added with null data, so
						// tapping it does nothing.
						Resource item = (Resource) parent.getItemAtPosition(position);
						if (item == null) {
							return;
						}
						Intent productsDetailsIntent = new Intent();
						productsDetailsIntent.putExtra("productId", (String) item.getMap().get("productId"));
						productsDetailsIntent.setClass(ShopingCartActivity.this, Product_detailsActivity.class);
						startActivity(productsDetailsIntent);
						overridePendingTransition(R.anim.unzoom_in, R.anim.fade_out);
					}
				});
				llEmptyShopingcart.setVisibility(View.GONE);
				showShoppingCount.setVisibility(View.VISIBLE);
				checkoutBtn.setClickable(true);
			}

			// Each summary resource updates the promotion line, the total and the badge in turn.
			if (summaryRes != null) {
				for (Resource resource : summaryRes) {
					// "discount" is added only when the JSON summary has that key. A missing one is
					// treated as no discount.
					if (resource.getMap().get("discount") != null
							&& (Float) resource.getMap().get("discount") > 0) {
						// A positive discount such as 3.0 shows the tips text and "-3.0元".
						// Otherwise both promotion views are hidden, but the check-info block is
						// revealed either way.
						holderView.shopingcart_promotionInfo.setText(resource.getMap().get("tips") + "");
						holderView.promotion_priceText.setText("-" + resource.getMap().get("discount") + "元");
						holderView.shopingcart_promotionInfo.setVisibility(View.VISIBLE);
						holderView.promotion_priceText.setVisibility(View.VISIBLE);
						holderView.cart_checkInfo_footView.setVisibility(View.VISIBLE);
						holderView.cart_checkInfo_footView_loading.setVisibility(View.GONE);
					} else {
						holderView.shopingcart_promotionInfo.setVisibility(View.GONE);
						holderView.promotion_priceText.setVisibility(View.GONE);
						holderView.cart_checkInfo_footView.setVisibility(View.VISIBLE);
						holderView.cart_checkInfo_footView_loading.setVisibility(View.GONE);
					}
					// The summary "price" key only triggers the update. The displayed value is the
					// total computed from the product rows.
					if (resource.getMap().get("price") != null) {
						sum = total;
						holderView.total_priceText.setText(sum + "元");
					}
					if (resource.getMap().get("qty") != null) {
						amount = (Integer) resource.getMap().get("qty");
						// Stores the count so other screens can read the cart size.
						helper.setInteger("qty", amount);
					}
					// A count of zero shows the empty-cart layout even if products were listed.
					// Below 100 the badge uses the normal background, so 99 uses cart_num and 100
					// uses num_hundred.
					if (amount == 0) {
						llEmptyShopingcart.setVisibility(View.VISIBLE);
						showShoppingCount.setVisibility(View.GONE);
						checkoutBtn.setClickable(false);
					} else {
						if (amount < 100) {
							showShoppingCount.setBackgroundResource(R.drawable.cart_num);
						} else {
							showShoppingCount.setBackgroundResource(R.drawable.num_hundred);
						}
						showShoppingCount.setText(amount + "");
						llEmptyShopingcart.setVisibility(View.GONE);
						showShoppingCount.setVisibility(View.VISIBLE);
						checkoutBtn.setClickable(true);
					}
				}
			} else {
				// Without a summary the promotion line is hidden, but the check-info block still
				// replaces its loading placeholder.
				holderView.shopingcart_promotionInfo.setVisibility(View.GONE);
				holderView.promotion_priceText.setVisibility(View.GONE);
				holderView.cart_checkInfo_footView.setVisibility(View.VISIBLE);
				holderView.cart_checkInfo_footView_loading.setVisibility(View.GONE);
			}
			// Closes any dialog from a delete or quantity change, re-enables the footer checkout
			// and hides the loading bar. This runs only after the response has been fully applied.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			holderView.check_outButton.setClickable(true);
			bar_shoppingCart.setVisibility(View.GONE);
		}
	}

	private class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {
		/**
		 * Parses the getCartView JSON response and applies it to the screen, mirroring what
		 * CommHandler does with a service page.
		 */
		@Override
		public void onStart() {
			super.onStart();
			// Shows the loading bar when the request starts. It is hidden again only when a
			// response with a "data" object is applied.
			bar_shoppingCart.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
			super.onSuccess(statusCode, headers, json);
			Log.i("====success===" + json);

			float total = 0;
			boolean has = json.has("data");
			try {
				// Without a "data" object nothing on screen changes and the loading bar stays
				// visible.
				if (has) {
					JSONObject data = json.getJSONObject("data");
					if (data != null) {
						if (data.has("products")) {
							JSONArray products = data.getJSONArray("products");
							// Every key read below is required. A missing one throws
							// JSONException, which the catch at the end takes, skipping the rest
							// of this response including the dialog dismissal.
							cartProductRes = new ArrayList<Resource>();

							for (int i = 0, len = products.length(); i < len; i++) {
								Resource prodListRes = new Resource();

								JSONObject prod = products.getJSONObject(i);
								T t_prodlist = new T();
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("productImg", prod.getString("productImg"));
								// Doubles are narrowed to float so that the later (Float) casts on
								// these map values succeed.
								map.put("salePrice", (float) prod.getDouble("salePrice"));
								map.put("marketPrice", (float) prod.getDouble("marketPrice"));
								map.put("purchasePrice", (float) prod.getDouble("purchasePrice"));
								map.put("productName", prod.getString("productName"));
								map.put("productId", prod.getString("productId"));
								map.put("skuCode", prod.getString("skuCode"));
								map.put("specLabel", prod.getString("specLabel"));
								map.put("createTime", prod.getString("createTime"));
								map.put("promotionId", prod.getString("promotionId"));
								map.put("promotionTips", prod.getString("promotionTips"));

								// needPoints and promotionId are stored as strings and parsed to
								// int later, in getView and when building arrayList.
								map.put("needPoints", prod.getString("needPoints"));
								map.put("isPoint", prod.getBoolean("isPoint"));
								map.put("amount", prod.getInt("amount"));
								t_prodlist.setM(map);
								prodListRes.setProperty(t_prodlist);
								cartProductRes.add(prodListRes);
							}

							// An empty products array shows the empty-cart state and clears
							// arrayList.
							if (cartProductRes == null || cartProductRes.size() == 0) {
								adpter = new ShoppingCartListViewAdpter(ShopingCartActivity.this, cartProductRes);
								listView.setAdapter(adpter);
								arrayList = new ArrayList<ShoppingCartProduct>();
								llEmptyShopingcart.setVisibility(View.VISIBLE);
								showShoppingCount.setVisibility(View.GONE);
								checkoutBtn.setClickable(false);
							} else {
								adpter = new ShoppingCartListViewAdpter(ShopingCartActivity.this, cartProductRes);
								adpter.dataChange(cartProductRes);
								adpter.notifyDataSetChanged();
								listView.setAdapter(adpter);
								arrayList = new ArrayList<ShoppingCartProduct>();
								// Builds the checkout list and the computed total, the same way
								// CommHandler does. For example, rows of 10.0 × 2 and 5.5 × 1 give
								// a total of 25.5.
								for (Resource resource : cartProductRes) {
									ShoppingCartProduct cartproduct = new ShoppingCartProduct();
									cartproduct.setProductID((String) resource.getMap().get("productId"));
									cartproduct.setProductName((String) resource.getMap().get("productName"));
									cartproduct.setProductImg((String) resource.getMap().get("productImg"));
									cartproduct.setMarketPrice((Float) resource.getMap().get("marketPrice"));
									cartproduct.setPurchasePrice((Float) resource.getMap().get("purchasePrice"));
									cartproduct.setAmount((Integer) resource.getMap().get("amount"));
									cartproduct.setNeedPoints(Integer.parseInt(resource.getMap().get("needPoints")
											+ ""));
									cartproduct.setSpecLabel((String) resource.getMap().get("specLabel"));
									cartproduct.setPromotionId(Integer.parseInt(resource.getMap().get("promotionId")
											+ ""));
									cartproduct.setPromotionTips((String) resource.getMap().get("promotionTips"));
									cartproduct.setSkuCode(resource.getMap().get("skuCode").toString());
									arrayList.add(cartproduct);
									total += cartproduct.getPurchasePrice() * cartproduct.getAmount();
								}
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										// Returns null for the footer row, which was added without
										// data, so footer taps are ignored.
										Resource item = (Resource) parent.getItemAtPosition(position);
										if (item == null) {
											return;
										}
										Intent productsDetailsIntent = new Intent();
										productsDetailsIntent
												.putExtra("productId", (String) item.getMap().get("productId"));
										productsDetailsIntent.setClass(ShopingCartActivity.this,
												Product_detailsActivity.class);
										startActivity(productsDetailsIntent);
										overridePendingTransition(R.anim.unzoom_in, R.anim.fade_out);
									}
								});
								llEmptyShopingcart.setVisibility(View.GONE);
								showShoppingCount.setVisibility(View.VISIBLE);
								checkoutBtn.setClickable(true);
							}
						}
						// Each summary key is optional and copied into the map only if present. A
						// missing "discount" or "price" simply skips that part of the footer
						// update.
						if (data.has("summary")) {
							StoreHelper storeHelper = new StoreHelper(ShopApplication.getApplicationInstance()
									.getApplicationContext());
							JSONObject cartSummary = data.getJSONObject("summary");
							if (cartSummary != null) {
								summaryRes = new ArrayList<Resource>();
								Resource orderPromotiontRes = new Resource();
								T t_orderPromotion = new T();
								Map<String, Object> map = new HashMap<String, Object>();

								if (cartSummary.has("timestamp")) {
									map.put("timestamp", cartSummary.getString("timestamp"));
								}
								if (cartSummary.has("orderPromotionId")) {
									map.put("orderPromotionId", cartSummary.getInt("orderPromotionId"));
								}
								if (cartSummary.has("tips")) {
									map.put("tips", cartSummary.getString("tips"));
								}
								if (cartSummary.has("discount")) {
									map.put("discount", (float) cartSummary.getDouble("discount"));
								}
								if (cartSummary.has("price")) {
									map.put("price", (float) cartSummary.getDouble("price"));
								}
								// The count is stored through an application-context StoreHelper,
								// with 0 when "qty" is missing, and again through helper in the
								// loop below when present.
								if (cartSummary.has("qty")) {
									map.put("qty", cartSummary.getInt("qty"));
									final int qty = cartSummary.getInt("qty");
									storeHelper.setInteger("qty", qty);
								} else {
									storeHelper.setInteger("qty", 0);
								}

								t_orderPromotion.setM(map);
								orderPromotiontRes.setProperty(t_orderPromotion);
								summaryRes.add(orderPromotiontRes);

								if (summaryRes != null) {
									// The list holds exactly the one summary resource built above.
									for (Resource resource : summaryRes) {
										// "discount" is added only when the JSON summary has that
										// key. A missing one is treated as no discount.
										if (resource.getMap().get("discount") != null
												&& (Float) resource.getMap().get("discount") > 0) {
											holderView.shopingcart_promotionInfo.setText(resource.getMap().get("tips")
													+ "");
											holderView.promotion_priceText.setText("-"
													+ resource.getMap().get("discount") + "元");
											holderView.shopingcart_promotionInfo.setVisibility(View.VISIBLE);
											holderView.promotion_priceText.setVisibility(View.VISIBLE);
											holderView.cart_checkInfo_footView.setVisibility(View.VISIBLE);
											holderView.cart_checkInfo_footView_loading.setVisibility(View.GONE);
										} else {
											holderView.shopingcart_promotionInfo.setVisibility(View.GONE);
											holderView.promotion_priceText.setVisibility(View.GONE);
											holderView.cart_checkInfo_footView.setVisibility(View.VISIBLE);
											holderView.cart_checkInfo_footView_loading.setVisibility(View.GONE);
										}
										// As in CommHandler, "price" only triggers the update. The
										// displayed sum is the computed product total.
										if (resource.getMap().get("price") != null) {
											sum = total;
											holderView.total_priceText.setText(sum + "元");
										}
										if (resource.getMap().get("qty") != null) {
											amount = (Integer) resource.getMap().get("qty");
											helper.setInteger("qty", amount);
										}
										// Zero shows the empty state. Otherwise the badge
										// background switches at 100, as in CommHandler.
										if (amount == 0) {
											llEmptyShopingcart.setVisibility(View.VISIBLE);
											showShoppingCount.setVisibility(View.GONE);
											checkoutBtn.setClickable(false);
										} else {
											if (amount < 100) {
												showShoppingCount.setBackgroundResource(R.drawable.cart_num);
											} else {
												showShoppingCount.setBackgroundResource(R.drawable.num_hundred);
											}
											showShoppingCount.setText(amount + "");
											llEmptyShopingcart.setVisibility(View.GONE);
											showShoppingCount.setVisibility(View.VISIBLE);
											checkoutBtn.setClickable(true);
										}
									}
								} else {
									holderView.shopingcart_promotionInfo.setVisibility(View.GONE);
									holderView.promotion_priceText.setVisibility(View.GONE);
									holderView.cart_checkInfo_footView.setVisibility(View.VISIBLE);
									holderView.cart_checkInfo_footView_loading.setVisibility(View.GONE);
								}
							}
						}

						// Runs whenever "data" was present, whether or not it had products or a
						// summary.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						holderView.check_outButton.setClickable(true);
						bar_shoppingCart.setVisibility(View.GONE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
			super.onFailure(statusCode, headers, throwable, response);
			Log.i("====statusCode===" + statusCode);
			Log.i("====fail===" + response);
		}
	}

	@Override
	public void onBackPressed() {
		String tag = getIntent().getStringExtra("myInfo");
		if (tag != null) {
			super.onBackPressed();
			Intent intent = new Intent(ShopingCartActivity.this, HomeActivity.class);
			intent.putExtra("my", "my");
			startActivity(intent);
		} else {
			super.onBackPressed();
		}
	}

  /**
   * Refreshes only the promotion lines and check-info visibility from ShoppingCart's stored
   * promotion data. The list, total and badge are left unchanged.
   */
  public class CartChangeBroadcast extends BroadcastReceiver {
    /**
     * Senders must use this exact action string, because onCreate's filter matches only this
     * action.
     */
    public static final String CART_CHANGED_NOTIFY = "com.jallero.cart.notify";
    @Override
    public void onReceive(Context context, Intent intent) {
      if(intent.getAction().equals(CART_CHANGED_NOTIFY)){
        Log.i("get broadcast reciever");
        // A non-null stored tip shows the tip and "-discount元", for example "-3.0元". Otherwise
        // both promotion views are hidden, and the check-info block is revealed in both cases.
        if(ShoppingCart.getOrderPromotionTips(ShopingCartActivity.this) != null){
          holderView.shopingcart_promotionInfo.setText(ShoppingCart.getOrderPromotionTips(ShopingCartActivity.this));
          holderView.promotion_priceText.setText("-" + ShoppingCart.getPromotionDiscount(ShopingCartActivity.this) + "元");
          holderView.shopingcart_promotionInfo.setVisibility(View.VISIBLE);
          holderView.promotion_priceText.setVisibility(View.VISIBLE);
          holderView.cart_checkInfo_footView.setVisibility(View.VISIBLE);
          holderView.cart_checkInfo_footView_loading.setVisibility(View.GONE);
        }else{
          holderView.cart_checkInfo_footView.setVisibility(View.VISIBLE);
          holderView.cart_checkInfo_footView_loading.setVisibility(View.GONE);
          holderView.shopingcart_promotionInfo.setVisibility(View.GONE);
          holderView.promotion_priceText.setVisibility(View.GONE);
        }
      }

    }

  }

}
