/*
 * Fetches the stored user's favorites from the "getUserFavorite" service and shows them as a list;
 * tapping a row opens that product's details screen. onCreate wires the views and sends the
 * request through HttpUtils. Its handler builds collectionResourceContext and wraps a
 * CollectionAdpter in a scale-in animation adapter. The first adapter built creates the Volley
 * queue that loads row images, and onDestroy stops it. onResume refreshes the cart count badge
 * from the stored "qty" value, while a title popup, an options menu and a bottom channel bar lead
 * to other screens.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.pages.T;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AsyncCheckLogin;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.ScaleInAnimationAdapter;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.trade.ShoppingCart;
import com.jallero.util.ImageHandler;
import com.jallero.util.JsonUtil;
import com.jallero.volley.RequestQueue;
import com.jallero.volley.toolbox.BitmapCache;
import com.jallero.volley.toolbox.ImageLoader;
import com.jallero.volley.toolbox.NetworkImageView;
import com.jallero.volley.toolbox.Volley;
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
 * 我的收藏
 */
public class MyCollectionActivity extends Activity {
	private ShoppingCart shoppingCart;
	private ImageHandler imageHandler;
	private HttpUtils httpUtils;

	private LinearLayout comm_loading_bar;
	private LinearLayout null_collection_linearlayout;
	private ImageButton back_imageBtn, myCollection_more;
	private ListView myCollectionListView;
	/**
	 * Null until a response carrying a favorites array arrives; each such response replaces it
	 * with a new list rather than appending.
	 */
	private List<Resource> collectionResourceContext;
	private TextView showShoppingCount;
	/**
	 * Set by showPopMenu and cleared to null when one of the popup's entries is clicked, so a null
	 * value means no popup is showing.
	 */
	private PopupWindow pop_menu;
	private LinearLayout channel;
	/**
	 * Stays null until the first CollectionAdpter is built, which is why onDestroy checks it
	 * before stopping it.
	 */
	private RequestQueue collectionQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collection_products);
		ShopApplication.getApplicationInstance().addActivity(this);
		imageHandler = ImageHandler.getsharedImageHandler(this);
		shoppingCart = ShoppingCart.getShoppingCartInstance(this);

		back_imageBtn = (ImageButton) findViewById(R.id.myCollection_back_imgbtn);
		myCollection_more = (ImageButton) findViewById(R.id.myCollection_more);
		showShoppingCount = (TextView) findViewById(R.id.ShoppingCount);
		channel = (LinearLayout) findViewById(R.id.channel);
		myCollectionListView = (ListView) findViewById(R.id.myCollectionListView);
		null_collection_linearlayout = (LinearLayout) findViewById(R.id.null_collection_linearlayout);
		comm_loading_bar = (LinearLayout) findViewById(R.id.comm_loading_bar);
		// The loading bar is hidden at the end of a response whose data carries a favorites
		// array, or when the request fails; any other response leaves it showing.
		comm_loading_bar.setVisibility(View.VISIBLE);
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

		back_imageBtn.setOnClickListener(new MyCollectionOnClickListener());
		myCollection_more.setOnClickListener(new MyCollectionOnClickListener());

		// If building the request throws JSONException, the catch only prints the trace; the send
		// is the last step of the block, so no request goes out.
		try {
			ServiceRequest request = new ServiceRequest();
			// 我的收藏列表
			request.setScope("getUserFavorite");
			request.setCachable(false);
			// Only "ver" and "param" are top-level parameters; the user id, name and token travel
			// together as one JSON string under "param".
			request.putParams("ver", "1.1");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", LoginPage.getUserid(MyCollectionActivity.this));
			params.put("userName",
					LoginPage.getUsername(MyCollectionActivity.this));
			params.put("token",
					LoginPage.getUserToken(MyCollectionActivity.this));
			request.putParams("param", JsonUtil.MapToJSON(params));
			httpUtils = new HttpUtils(MyCollectionActivity.this);
			// The new-way flag and the URL are taken from the request before the parameters are
			// attached and the GET is sent with the response handler.
			httpUtils.setNewWay(request.isNewWay());
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new MyJsonHttpResponseHandler());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Comparing against the literal keeps this null-safe: with no "myInfo" extra the bottom
		// channel bar stays visible.
		if ("myInfo".equals(getIntent().getStringExtra("myInfo"))) {
			channel.setVisibility(View.GONE);
		}
	}

	// 我的收藏网络请求handler
	private class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("我的收藏返回的数据==========" + response);
			try {
				if (response.has("data")) {
					JSONObject data = response.getJSONObject("data");
					if (data != null && data.has("favorites")) {
						JSONArray favoritesArray = data
								.getJSONArray("favorites");
						// If any favorite lacks one of the five fields or has a non-numeric price,
						// getString or getDouble throws, the loop is abandoned and the views keep
						// their previous state.
						collectionResourceContext = new ArrayList<Resource>();
						for (int i = 0, len = favoritesArray.length(); i < len; i++) {
							Resource favoritesRes = new Resource();
							JSONObject prod = favoritesArray.getJSONObject(i);
							T t_favoriteslist = new T();
							// Fields are stored as image URL, sale price, market price, name and
							// product id; the adapter and the item click read them back through
							// the Resource getters.
							t_favoriteslist.setURL(prod
									.getString("productImg"));// 图片
							t_favoriteslist.setF((float) prod
									.getDouble("salePrice"));// 销售价
							t_favoriteslist.setK((float) prod
									.getDouble("marketPrice"));// 市场价
							t_favoriteslist.setT(prod.getString("productName"));// 名称
							t_favoriteslist.setL(prod.getString("productId"));// 商品id
							favoritesRes.setProperty(t_favoriteslist);
							collectionResourceContext.add(favoritesRes);
						}
						if (collectionResourceContext != null) {
							// An empty favorites array hides the list and shows the
							// empty-collection layout instead.
							if ((collectionResourceContext.size()) != 0) {
								myCollectionListView.setVisibility(View.VISIBLE);
								null_collection_linearlayout
										.setVisibility(View.GONE);
								CollectionAdpter listViewAdapter = new CollectionAdpter(
										MyCollectionActivity.this,
										collectionResourceContext);
								// The animation wrapper is given the list view before it is set as
								// the list's adapter.
								ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(
										listViewAdapter);
								scaleInAnimationAdapter
										.setAbsListView(myCollectionListView);
								myCollectionListView
										.setAdapter(scaleInAnimationAdapter);
								myCollectionListView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// The cast requires the wrapping adapter to return
												// the Resource objects built above for each
												// position.
												Resource item = (Resource) parent
														.getItemAtPosition(position);
												Intent detailsIntent = new Intent();
												// The link is turned into text with String.valueOf,
												// so a null link is sent as the string "null".
												detailsIntent
														.putExtra(
																"productId",
																new StringBuilder(
																		String.valueOf(item
																				.getLink()))
																		.toString());
												detailsIntent
														.setClass(
																MyCollectionActivity.this,
																Product_detailsActivity.class);
												startActivity(detailsIntent);
												// The transition is set right after startActivity so
												// it applies to the details screen opening.
												overridePendingTransition(
														R.anim.unzoom_in,
														R.anim.fade_out);
											}
										});

							} else {
								myCollectionListView.setVisibility(View.GONE);
								null_collection_linearlayout
										.setVisibility(View.VISIBLE);
							}

						} else {
							myCollectionListView.setVisibility(View.GONE);
							null_collection_linearlayout
									.setVisibility(View.VISIBLE);
						}
						comm_loading_bar.setVisibility(View.GONE);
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
			// Any failure shows the empty-collection layout, even if an earlier response had
			// filled the list.
			myCollectionListView.setVisibility(View.GONE);
			null_collection_linearlayout.setVisibility(View.VISIBLE);
			comm_loading_bar.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyCollectionActivity"); // 统计页面
		MobclickAgent.onResume(this); // 友盟
		StoreHelper helper = new StoreHelper(this);
		try {
			// A positive count shows the badge: 1 to 99 uses the cart_num background, 100 or more
			// uses num_hundred, so a qty of 120 shows "120" on num_hundred. Zero or negative hides
			// it. An exception from the store is only printed, leaving the badge as it was.
			if (helper.getInteger("qty") > 0) {
				if (helper.getInteger("qty") < 100) {
					showShoppingCount
							.setBackgroundResource(R.drawable.cart_num);
				} else {
					showShoppingCount
							.setBackgroundResource(R.drawable.num_hundred);
				}
				showShoppingCount.setText(""
						+ helper.getInteger("qty"));
				showShoppingCount.setVisibility(View.VISIBLE);
			} else {
				showShoppingCount.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the page record opened by onPageStart in onResume.
		MobclickAgent.onPageEnd("MyCollectionActivity"); // 保证 onPageEnd
		MobclickAgent.onPause(this); // 友盟
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The image handler obtained in onCreate is released here.
		imageHandler.realseRes();
		if (collectionQueue != null) {
			collectionQueue.stop();
		}
	}

	class MyCollectionOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// One listener class serves the back and more buttons as well as both popup entries;
			// the popup entries dismiss and clear pop_menu before navigating.
			switch (v.getId()) {
			case R.id.myCollection_back_imgbtn:
				finish();
				break;
			case R.id.myCollection_more:
				showPopMenu();
				break;
			case R.id.pop_title_home:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent homeIntent = new Intent(MyCollectionActivity.this,
						HomeActivity.class);
				homeIntent.putExtra("home", "home");
				startActivity(homeIntent);
				break;
			case R.id.pop_title_groupbuy:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				GroupBuyingDialog dialog = new GroupBuyingDialog(
						MyCollectionActivity.this);
				dialog.ShowGroupBuyingDialog();
				break;
			}
		}
	}

	/***
	 * 自定义listview适配器adpter
	 */
	public class CollectionAdpter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private ViewHolder holder = null;
		private List<Resource> mList;
		private Context mcontext;
		private RequestQueue mQueue;
		private ImageLoader imageLoader;

		public CollectionAdpter(Context context, List<Resource> collectionProducts) {
			this.mcontext = context;
			this.inflater = LayoutInflater.from(context);
			this.mList = collectionProducts;
			// Adapters share one Volley queue per activity, stopped in onDestroy; each adapter has
			// its own memory cache, and a new adapter is built on every successful response.
			if (collectionQueue == null) {
				collectionQueue = Volley.newRequestQueue(MyCollectionActivity.this);
			}
			mQueue = collectionQueue;
			imageLoader = new ImageLoader(mQueue, new BitmapCache());
		}

		@Override
		public int getCount() {
			// The adapter holds the list it was given, so its size is read live on each call.
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when none is recycled; its views are cached in a
			// ViewHolder on the tag so recycled rows skip the lookups. The holder field just holds
			// whichever row was bound last.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.my_collection_list_item,
						null);
				holder.cartProudctImag = (NetworkImageView) convertView
						.findViewById(R.id.collectionProducts_imgItem);
				holder.showProductName = (TextView) convertView
						.findViewById(R.id.collectionProdutcsInfo_textview);
				holder.showcollectionProductsPrice = (TextView) convertView
						.findViewById(R.id.showcollectionProductsPrice);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The shared loading bitmap is shown first, then the URL is bound, so a recycled row
			// does not keep the previous product's image while the new one loads.
			holder.cartProudctImag
					.setImageBitmap((((ShopApplication) mcontext.getApplicationContext())
							.getLoadingBitmap()));
			holder.cartProudctImag.setDefaultImageResId(R.drawable.image_placeholder);
			holder.cartProudctImag.setImageUrl(
					mList.get(position).getImageURL(), imageLoader);
			holder.showProductName.setText(mList.get(position).getText());
			// The price shown is the Resource's float value followed by 元; for example 59.9
			// becomes "59.9元".
			holder.showcollectionProductsPrice
					.setText(new StringBuilder(String.valueOf(mList.get(
							position).getFloat())).append("元").toString());
			return convertView;
		}

		public class ViewHolder {
			NetworkImageView cartProudctImag;
			TextView showProductName;
			TextView showcollectionProductsPrice;
		}
	}

	/**
	 * Each call builds a new popup. The focusable flag, a background drawable and
	 * outside-touchable together let a tap outside the popup dismiss it.
	 */
	public void showPopMenu() {
		View title_menu = LayoutInflater.from(MyCollectionActivity.this)
				.inflate(R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);

		TextView pop_title_home = (TextView) title_menu
				.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu
				.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu
				.findViewById(R.id.pop_title_groupbuy);
		pop_title_home.setOnClickListener(new MyCollectionOnClickListener());
		pop_title_groupbuy.setOnClickListener(new MyCollectionOnClickListener());
		// The other section is hidden, so only the home and group-buy entries show.
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(myCollection_more);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 6 are the values switched on in onOptionsItemSelected.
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
		case 1:
			myIntent.putExtra("catId", "0");// 帮助
			myIntent.putExtra("context", "使用帮助");
			myIntent.setClass(this, HelpCenterActivity.class);
			startActivity(myIntent);
			break;
		case 2:
			myIntent.setClass(this, RecentlyViewedActivity.class);
			startActivity(myIntent);
			break;
		case 3:
			myIntent.setClass(this, FeedBackActivity.class);
			startActivity(myIntent);
			break;
		case 4:
			// The stored expiry is multiplied by 1000L to compare with milliseconds; an expiry of
			// 1,000,000 becomes 1,000,000,000 ms. A past expiry sends the user to the login screen
			// instead of the orders screen.
			if ((LoginPage.getExpire(this)) * 1000L < System.currentTimeMillis()) {
				myIntent.setClass(this, LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(this, MyOrderActivity.class);
				startActivity(myIntent);
			}
			break;
		// Choosing 我的收藏 does nothing.
		case 5:
			break;
		case 6:
			ExitDialog();
			break;
		}
		// Every item, handled or not, still returns the superclass result.
		return super.onOptionsItemSelected(item);
	}

	protected void ExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出程序吗？");
		builder.setTitle("提示");
		// The positive button is labeled 取消 and only closes the dialog; the negative button,
		// labeled 确认, performs the exit.
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The application-wide exit runs first, then this activity finishes.
						ShopApplication.getApplicationInstance().exit();
						finish();
					}
				});
		builder.create().show();
	}

	/**
	 * ButtomMenu监听事件
	 * 
	 */
	class MenuOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Cases that end in break fall through to the zoom transition below; channel5 returns
			// early and skips it. channel3 calls its own transition before reaching it too.
			switch (v.getId()) {
			case R.id.channel1: // 首页
				Intent classifiedIntent = new Intent();
				classifiedIntent.setClass(MyCollectionActivity.this,
						ShopHomeActivity.class);
				startActivity(classifiedIntent);
				// Only the home channel finishes this screen after starting the next one.
				finish();
				break;
			case R.id.channel2: // 分类
				Intent shppingCartIntent = new Intent();
				shppingCartIntent.setClass(MyCollectionActivity.this,
						ClassifiedActivity.class);
				startActivity(shppingCartIntent);
				break;
			case R.id.channel3: // 购物车
				Intent shoppingCartIntent = new Intent();
				shoppingCartIntent.setClass(MyCollectionActivity.this,
						ShopingCartActivity.class);
				startActivity(shoppingCartIntent);
				overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
				break;
			case R.id.channel4: // 我的账户
				Intent myAccoutIntent = new Intent();
				if ((LoginPage
						.getExpire(MyCollectionActivity.this)) * 1000L < System
						.currentTimeMillis()) {
					myAccoutIntent.setClass(MyCollectionActivity.this,
							LoginActivity.class);
					startActivity(myAccoutIntent);
				} else {
					// The login check runs on its own thread while the account screen starts at
					// once, without waiting for it.
					new Thread(new AsyncCheckLogin(MyCollectionActivity.this))
							.start();
					myAccoutIntent.setClass(MyCollectionActivity.this,
							MyAccountActivity.class);
					startActivity(myAccoutIntent);
				}
				break;
			case R.id.channel5: //更多

				Intent moreCartIntent = new Intent();
				moreCartIntent.setClass(MyCollectionActivity.this,
						MoreActivity.class);
				startActivity(moreCartIntent);
				return;
			}
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

		}
	}
}
