/*
 * Shows one level of a category tree. On creation it reads a category id from the launching intent
 * and requests the "categorypage" scope, and the response handler fills an animated list with the
 * subcategory names. Tapping a subcategory either reopens this same activity one level deeper or
 * opens the product list screen, chosen by that subcategory's listProduct flag. A bottom channel
 * bar, a popup under the "more" button and an options menu route to other screens, and onResume
 * refreshes the cart badge from the stored "qty" count. The response handler fills
 * productsResourceContext before it sets the list adapter, so the item click handler always finds
 * it filled.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.pages.T;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AnimationAdapter;
import com.jallero.shop.activitys.util.AsyncCheckLogin;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.SwingLeftInAnimationAdapter;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.trade.ShoppingCart;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassifiedProductsListActivity extends Activity {

	private ListView classified_list_item;
	private ImageButton imgbtn, classified_more;
	private TextView showClassifiedName, showShoppingCount,
			viewAllClassifiedProductsText;
	private ShoppingCart shoppingCart;
	/**
	 * strCatId is the id received from the intent and is reused by the "view all" action;
	 * strcontext receives the category name from the response and becomes the header title.
	 */
	private String strCatId,strcontext;
	private PopupWindow pop_menu;
	private HttpUtils httpUtils;
	/**
	 * Made visible as soon as a "data" object arrives and hidden again once the subcategory list
	 * is built; if the response has no "subCategories" it stays visible.
	 */
	private LinearLayout bar_classifiedList;
	/**
	 * Subcategory entries in server order; the item click handler searches it by displayed name to
	 * recover each entry's id and listProduct flag.
	 */
	private List<Resource> productsResourceContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classified_list);
		ShopApplication.getApplicationInstance().addActivity(this);
		shoppingCart = ShoppingCart
				.getShoppingCartInstance(ClassifiedProductsListActivity.this);

		classified_list_item = (ListView) this
				.findViewById(R.id.classified_products_listView);
		imgbtn = (ImageButton) findViewById(R.id.classified_back_imgbtn);
		classified_more = (ImageButton) findViewById(R.id.classified_more);
		showClassifiedName = (TextView) findViewById(R.id.classifiedNameTextView);
		showShoppingCount = (TextView) findViewById(R.id.ShoppingCount);
		viewAllClassifiedProductsText = (TextView) findViewById(R.id.viewAllClassifiedProductsText);
		bar_classifiedList = (LinearLayout) ClassifiedProductsListActivity.this
				.findViewById(R.id.bar_classifiedList);
		// Each of the five channel views gets its own MenuOnClickListener instance, which works
		// out the target from the clicked view's id.
		ClassifiedProductsListActivity.this
				.findViewById(R.id.channel1)
				.setOnClickListener(
						new ClassifiedProductsListActivity.MenuOnClickListener());
		ClassifiedProductsListActivity.this
				.findViewById(R.id.channel2)
				.setOnClickListener(
						new ClassifiedProductsListActivity.MenuOnClickListener());
		ClassifiedProductsListActivity.this
				.findViewById(R.id.channel3)
				.setOnClickListener(
						new ClassifiedProductsListActivity.MenuOnClickListener());
		ClassifiedProductsListActivity.this
				.findViewById(R.id.channel4)
				.setOnClickListener(
						new ClassifiedProductsListActivity.MenuOnClickListener());
		ClassifiedProductsListActivity.this
				.findViewById(R.id.channel5)
				.setOnClickListener(
						new ClassifiedProductsListActivity.MenuOnClickListener());

		imgbtn.setOnClickListener(new ClassifiedOnClickListener());
		classified_more.setOnClickListener(new ClassifiedOnClickListener());
		// 查看全部该分类下的商品
		viewAllClassifiedProductsText
				.setOnClickListener(new ClassifiedOnClickListener());
		// Sends the request only when the intent carries "catId"; without it the list stays empty
		// and the title stays unset.
		Loading();
	}

	@Override
	protected void onResume() {
		super.onResume();

		/** 友盟统计代码 **/
		MobclickAgent.onPageStart("ClassifiedProductsListActivity");
		MobclickAgent.onResume(this);
		/** 友盟统计代码 **/

		StoreHelper helper = new StoreHelper(this);
		// Badge rule: a positive count is shown, using the cart_num background for 1 to 99 and
		// num_hundred from 100 upward, so 150 shows "150" on num_hundred; zero or less hides the
		// badge. Any exception from StoreHelper is only printed, which leaves the badge as it was.
		try {
			if (helper.getInteger("qty") > 0) {
				if (helper.getInteger("qty") < 100) {
					showShoppingCount.setBackgroundResource(R.drawable.cart_num);
				} else {
					showShoppingCount
							.setBackgroundResource(R.drawable.num_hundred);
				}
				showShoppingCount.setText(new StringBuilder()
						.append(helper.getInteger("qty")).toString());
				showShoppingCount.setVisibility(View.VISIBLE);
			} else {
				showShoppingCount.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 友盟统计代码 **/
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ClassifiedProductsListActivity");
		MobclickAgent.onPause(this);
	}

	private void Loading() {
		if (getIntent().getStringExtra("catId") != null) {
			/* 得到点击上一层 分类得到的id */
			strCatId = getIntent().getStringExtra("catId");
			ServiceRequest request = new ServiceRequest();

			request.setScope("categorypage");
			// JSONObject.quote escapes the id and wraps it in quotes, so an id of 12 is sent as
			// {"categoryId":"12"} and quotes inside an id cannot break the JSON.
			request.putParams("param", "{\"categoryId\":" + JSONObject.quote(strCatId) + "}");
			Log.i("分类请求参数：" + request.getParam());
			httpUtils = new HttpUtils(ClassifiedProductsListActivity.this);
			// The HTTP helper is configured from the same ServiceRequest, and its scope also
			// serves as the URL key.
			httpUtils.setNewWay(request.isNewWay());
			httpUtils.setHttpRequestParams(request);
			httpUtils.setHttpRequestURL(request.getScope());

			// The call returns before the response arrives; all list and title updates happen
			// later, in MyJsonHttpResponseHandler.onSuccess.
			httpUtils.get(new MyJsonHttpResponseHandler());

		}
	}

	private class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("分类返回json:" + response);
			// A response without "data" leaves the screen unchanged. A "data" value that is not an
			// object throws JSONException, which is caught at the end.
			boolean has = response.has("data");
			try {
				if (has) {
					JSONObject data = response.getJSONObject("data");
					if (data != null) {
						bar_classifiedList.setVisibility(View.VISIBLE);
						// The list holds exactly one entry built from categoryName and categoryId,
						// so the loop sets strcontext from that single entry.
						List<Resource> title = new ArrayList<Resource>();
						Resource titleRes = new Resource();
						T t_title = new T();
						t_title.setT(data.getString("categoryName"));
						t_title.setL(data.getString("categoryId"));
						titleRes.setProperty(t_title);
						title.add(titleRes);
						if (title != null) {
							for (Resource res : title) {
								strcontext = res.getText();
							}
						}

						// The title is still set below even when "subCategories" is missing; only
						// list building is skipped.
						boolean has1 = data.has("subCategories");
						boolean bl = false;
						if (has1) {
							JSONArray subCats = data
									.getJSONArray("subCategories");
							productsResourceContext = new ArrayList<Resource>();
							int len = subCats.length();
							if (len != 0) {
								// Each subcategory needs catName, catId and a boolean listProduct.
								// A missing key throws JSONException, which abandons the rest of
								// onSuccess, including the title update.
								for (int i = 0; i < len; i++) {
									Resource subRes = new Resource();
									JSONObject subCat = subCats.getJSONObject(i);

									T t = new T();
									t.setT(subCat.getString("catName"));
									t.setL(subCat.getString("catId"));
									bl = subCat.getBoolean("listProduct");
									t.setBL(bl);
									subRes.setProperty(t);

									productsResourceContext.add(subRes);

								}
							}
							// Each row map holds one "ItemText" entry, which SimpleAdapter binds
							// to the classified_list_item text view.
							ArrayList<HashMap<String, Object>> classified_listItem = new ArrayList<HashMap<String, Object>>();
							//调用商品列表列表
							if (productsResourceContext != null) {
								bar_classifiedList.setVisibility(View.GONE);
								for (Resource res : productsResourceContext) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("ItemText", res.getText());
									classified_listItem.add(map);
								}
								SimpleAdapter classified_listItemAdapter = new SimpleAdapter(
										ClassifiedProductsListActivity.this,
										classified_listItem,
										R.layout.classified_list_item,
										new String[] { "ItemText" },
										new int[] { R.id.classified_list_item });

								// The animation adapter wraps the plain adapter and is given the
								// list view before it is installed as that view's adapter.
								AnimationAdapter mAnimAdapter = new SwingLeftInAnimationAdapter(
										classified_listItemAdapter);
								mAnimAdapter.setAbsListView(classified_list_item);
								classified_list_item.setAdapter(mAnimAdapter);
								// 添加点击
								classified_list_item
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// Defaults to true, so a clicked name that matches
												// no entry still opens the product list screen,
												// without a "catId" extra.
												Boolean baoolen = true;
												Intent addshoppingcar = new Intent();
												@SuppressWarnings("unchecked")
												HashMap<String, Object> map = (HashMap<String, Object>) parent
														.getItemAtPosition(position);
												// "productID" carries only the row position, not a
												// product or category id.
												addshoppingcar.putExtra(
														"productID",
														(int) position);
												
												// 根据字段"listProduct"决定跳转到子分类页还是商品列表页
												for (Resource resss : productsResourceContext) {
													if (resss.getText()
															.toString()
															.equals(map.get(
																	"ItemText")
																	.toString())) {
														addshoppingcar.putExtra(
																"catId", resss
																		.getLink());
														baoolen = resss
																.getBoolean();
														

													}
												}
												// A false listProduct pushes another instance of
												// this activity with the child id, which opens the
												// next level down the tree.
												if (baoolen == false) {
													// 如果点击商品分类列表中不是商品,那么传商品分类id到同个页面
													addshoppingcar
															.setClass(
																	ClassifiedProductsListActivity.this,
																	ClassifiedProductsListActivity.class);
													startActivity(addshoppingcar);

												} else {
													// 如果点击商品分类列表中有商品 ，那么带商品分类id到商品列表页
													addshoppingcar
															.setClass(
																	ClassifiedProductsListActivity.this,
																	ClassifiedDetailsProductsListActivity.class);
													startActivity(addshoppingcar);
												}
											}
										});
							}
						}
						showClassifiedName.setText(strcontext);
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

	// 监听方法
	class ClassifiedOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// One listener class serves the back and more buttons, the "view all" text and both
			// popup entries, and dispatches on the clicked view's id.
			switch (v.getId()) {
			case R.id.classified_more:
				showPopMenu();

				break;
			case R.id.classified_back_imgbtn:
				finish();// 返回上一页

				break;
			case R.id.viewAllClassifiedProductsText:
				Intent newIntent = new Intent();
				// Passes this page's own category id, so the product list shows the whole category
				// rather than one subcategory.
				newIntent.putExtra("catId", strCatId);
				newIntent.setClass(ClassifiedProductsListActivity.this,
						ClassifiedDetailsProductsListActivity.class);
				startActivity(newIntent);
				break;

			case R.id.pop_title_home:
				// The popup is dismissed and the field cleared before navigating, so it does not
				// stay shown over this activity.
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent groupIntent = new Intent(
						ClassifiedProductsListActivity.this, HomeActivity.class);
				groupIntent.putExtra("home", "home");
				startActivity(groupIntent);

				break;
			case R.id.pop_title_groupbuy:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				GroupBuyingDialog dialog = new GroupBuyingDialog(
						ClassifiedProductsListActivity.this);
				dialog.ShowGroupBuyingDialog();

				break;
			default:
				break;
			}
		}
	}

	// 监听下方公共栏目
	class MenuOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Returns before the zoom transition at the end of onClick, so tapping this channel
			// has no effect at all.
			switch (v.getId()) {
			case R.id.channel1:// 首页
				intent.setClass(ClassifiedProductsListActivity.this,
						ShopHomeActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.channel2:
				return;
			case R.id.channel3:// 购物车
				Intent shoppingIntent = new Intent();
				// The cart screen opens with the same animation whatever the stored count is; if
				// reading the count throws, nothing opens and the exception is only printed.
				try {
					if (new StoreHelper(ClassifiedProductsListActivity.this)
							.getInteger("qty") == 0) {
						shoppingIntent.setClass(
								ClassifiedProductsListActivity.this,
								ShopingCartActivity.class);
						startActivity(shoppingIntent);
						overridePendingTransition(R.anim.bottom_enter,
								R.anim.fade_out);
					} else {
						shoppingIntent.setClass(
								ClassifiedProductsListActivity.this,
								ShopingCartActivity.class);
						startActivity(shoppingIntent);
						overridePendingTransition(R.anim.bottom_enter,
								R.anim.fade_out);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case R.id.channel4:// 我的账户
				Intent loginIntent = new Intent();
				// The expiry is multiplied by 1000 before it is compared with currentTimeMillis,
				// so it is treated as seconds; the 1000L literal makes the product a long. An
				// expired session goes to the login screen.
				if ((LoginPage
						.getExpire(ClassifiedProductsListActivity.this) * 1000L) < System
						.currentTimeMillis()) {
					loginIntent.setClass(ClassifiedProductsListActivity.this,
							LoginActivity.class);
					startActivity(loginIntent);
				} else {
					// The AsyncCheckLogin thread is started and the account screen opens at once,
					// without waiting for that check.
					new Thread(
							new AsyncCheckLogin(
									ClassifiedProductsListActivity.this))
							.start();
					loginIntent.setClass(ClassifiedProductsListActivity.this,
							MyAccountActivity.class);
					startActivity(loginIntent);
				}
				break;
			case R.id.channel5:// 更多
				Intent intentsecond = new Intent();
				intentsecond.setClass(ClassifiedProductsListActivity.this,
						MoreActivity.class);
				startActivity(intentsecond);
				break;
			default:
				break;
			}
			// Runs for every case except channel2, including after the bottom_enter animation was
			// set for the cart.
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

		}
	}

	public void showPopMenu() {
		View layout = LayoutInflater.from(ClassifiedProductsListActivity.this)
				.inflate(R.layout.pop_title_menu, null);
		// The true argument makes the popup focusable. Together with a background drawable and
		// setOutsideTouchable, this lets a touch outside the popup dismiss it.
		pop_menu = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) layout
				.findViewById(R.id.pop_title_home);
		LinearLayout pop_title_groupbuy = (LinearLayout) layout
				.findViewById(R.id.pop_title_groupbuy);
		LinearLayout pop_other_layout = (LinearLayout) layout
				.findViewById(R.id.pop_other_layout);
		pop_title_home
				.setOnClickListener(new ClassifiedOnClickListener());
		pop_title_groupbuy
				.setOnClickListener(new ClassifiedOnClickListener());
		// Only the home and group-buy entries stay visible; the other section of the shared popup
		// layout is hidden on this screen.
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(classified_more);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item ids Menu.FIRST+0 to +5 must match the cases in onOptionsItemSelected; the third
		// argument sets the display order, from 1 to 6.
		menu.add(Menu.NONE, Menu.FIRST + 0, 1, "帮助").setIcon(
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
		case Menu.FIRST + 0: // 帮助
			// The help screen receives a fixed "catId" of "0" and the title text to show.
			myIntent.putExtra("catId", "0");
			myIntent.putExtra("context", "使用帮助");
			myIntent.setClass(ClassifiedProductsListActivity.this, HelpCenterActivity.class);
			startActivity(myIntent);
			break;

		case Menu.FIRST + 1: // 浏览历史
			myIntent.setClass(ClassifiedProductsListActivity.this, RecentlyViewedActivity.class);
			startActivity(myIntent);
			break;

		case Menu.FIRST + 2: // 意见反馈
			myIntent.setClass(ClassifiedProductsListActivity.this, FeedBackActivity.class);
			startActivity(myIntent);
			break;

		case Menu.FIRST + 3: // 我的订单

			// Uses the same seconds-based expiry check as the account channel: an expired session
			// opens login instead of the orders screen.
			if ((LoginPage.getExpire(ClassifiedProductsListActivity.this) * 1000L) < System
					.currentTimeMillis()) {
				myIntent.setClass(ClassifiedProductsListActivity.this, LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(ClassifiedProductsListActivity.this, MyOrderActivity.class);
				startActivity(myIntent);
			}
			break;

		case Menu.FIRST + 4: // 我的收藏
			if ((LoginPage.getExpire(ClassifiedProductsListActivity.this) * 1000L) < System
					.currentTimeMillis()) {
				myIntent.setClass(ClassifiedProductsListActivity.this, LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(ClassifiedProductsListActivity.this, MyCollectionActivity.class);
				startActivity(myIntent);
			}
			break;

		case Menu.FIRST + 5: // 退出
			ExitDialog();
			break;
		}

		// The result of the superclass is returned even for items handled above.
		return super.onOptionsItemSelected(item);
	}

	// 退出对话框
	protected void ExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ClassifiedProductsListActivity.this);
		builder.setMessage("确定要退出程序吗？");
		builder.setTitle("提示");
		// The positive button is labelled "cancel" and only dismisses; the negative button,
		// labelled "confirm", calls the application's exit.
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
		builder.setNegativeButton("确认",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ShopApplication.getApplicationInstance().exit();
					}
				});
		builder.create().show();
	}
}
