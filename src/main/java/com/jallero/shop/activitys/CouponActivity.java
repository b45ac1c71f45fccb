/*
 * Shows the user's coupons in three tabs (unused, expired and used), each with its own ListView,
 * coupon list, page counter and record total, keyed by the state codes 1, 2 and 3. Each page is
 * fetched by starting HttpRequestIntentService with a CouponPage and a Messenger. The reply
 * reaches MyHandler for a first page, which fills the tab's list, or MoreHandler for a later page,
 * which appends to it. The selected tab is kept both in the state field and in shared preferences
 * under "state", and the handlers and scroll listeners read it back from there. The unused tab
 * loads on create, the other two on their first click, and a long press copies a coupon's code to
 * the clipboard.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.pages.CouponPage;
import com.jallero.pages.Resource;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.CouponSharedpreferences;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.service.HttpRequestIntentService;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

/** 
 * 用户优惠券
 */

public class CouponActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener {
	private ImageButton couponBack;
	private ImageButton coupon_more;
	private TextView couponUnused;
	private TextView couponUsed;
	private TextView couponExpired;
	private ListView couponListUnused;
	private ListView couponListUsed;
	private ListView couponListExpired;
	private RelativeLayout nocoupon;
	private TextView nocouponTV;

	/**
	 * Holds the adapter most recently built by MyHandler, whichever tab it belongs to;
	 * onItemLongClick invalidates this one.
	 */
	private CouponAdapter couponAdapter;
	private PopupWindow pop_menu;
	public static final int PAGE_SIZE = 8;

	/**
	 * Footer for the unused list. All three footers are inflated from coupon_page_list but are
	 * attached only by MyHandler, when a tab's record total exceeds 10.
	 */
	private View couponMore;
	// A view can sit in one list only, so the used and expired lists each get their own footer.
	private View couponMoreUsed;
	private View couponMoreExpired;
	/**
	 * One loading indicator shared by all three tabs.
	 */
	private LinearLayout couponLoading;
	/**
	 * These rows sit inside each footer and show loading more. The scroll listeners make them
	 * visible when a request starts, and MoreHandler hides them when the reply arrives.
	 */
	private LinearLayout unusedMoreHidden;
	private LinearLayout usedMoreHidden;
	private LinearLayout expiredMoreHidden;
	/**
	 * Per-tab footer frames; onClick shows only the chosen tab's frame.
	 */
	private FrameLayout unusedMore;
	private FrameLayout usedMore;
	private FrameLayout expiredMore;
	/**
	 * Last page of coupons received by MoreHandler, kept here before it is appended.
	 */
	private List<Resource> resources;
	/**
	 * Page counters: page for unused (state 1), page1 for used (state 3), page2 for expired (state
	 * 2). Each starts at 1 because the first page is always requested as page 1, and each
	 * load-more request increments its counter first.
	 */
	int page = 1;
	int page1 = 1;
	int page2 = 1;

	/**
	 * lastItem numbers follow the list order (1 unused, 2 used, 3 expired), while listSize and
	 * records follow the state codes (1 unused, 2 expired, 3 used). So the used list pairs
	 * lastItem2 with listSize3, and the expired list pairs lastItem3 with listSize2.
	 */
	private int lastItem1;
	private int listSize1;
	private int lastItem2;
	private int listSize2;
	private int lastItem3;
	private int listSize3;
	public static final int NO_VALUE = 0;
	/**
	 * Set to 1 once the used tab (flag2) or expired tab (flag3) has requested its first page, so
	 * later clicks do not fetch again.
	 */
	int flag2 = NO_VALUE;
	int flag3 = NO_VALUE;
	/**
	 * Server totals by state code, read from the "records" entry of the coupon_title resource.
	 */
	int records1 = NO_VALUE;
	int records2 = NO_VALUE;
	int records3 = NO_VALUE;
	/**
	 * By state code, set to 1 once a reply carried a non-null coupon list; onClick uses them to
	 * choose between the list and the empty message.
	 */
	int f1 = NO_VALUE;
	int f2 = NO_VALUE;
	int f3 = NO_VALUE;
	/* prepare view data */
	private List<Resource> couponResources1;
	private List<Resource> couponResources2;
	private List<Resource> couponResources3;

	// 1:unused;2:expired;3:used
	int state = NO_VALUE;

	/**
	 * prepareView must run first, because the handlers and listeners use the views it looks up.
	 * State 1, page 1 is then requested and saved as the shown tab.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.coupon);
		ShopApplication.getApplicationInstance().addActivity(this);

		this.prepareView();
		this.invokeCouponPage(1, 1);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page and duration tracking start here and end in onPause, so the two must stay paired.
		MobclickAgent.onPageStart("CouponActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CouponActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * The state is saved before start runs, because start reads it back from preferences to tag
	 * the handler; reversing the steps would route the reply by the previous tab.
	 */
	private void invokeCouponPage(int state, int page) {
		CouponSharedpreferences couponSharedpreferences = new CouponSharedpreferences(
				this, "state");
		couponSharedpreferences.saveState(state);
		CouponPage couponPage = new CouponPage(this, state, page);
		this.start(couponPage);
	}

	/**
	 * The handler is created on the calling (UI) thread, so replies delivered through the
	 * Messenger run there and can touch views.
	 */
	private void start(CouponPage couponPage) {
		Intent intent = new Intent(CouponActivity.this,
				HttpRequestIntentService.class);
		intent.putExtra("requestPage", couponPage);
		MyHandler handler = new MyHandler();
		handler.requestState = new CouponSharedpreferences(this, "state").getState();
		Messenger messenger = new Messenger(handler);
		intent.putExtra("messenger", messenger);
		startService(intent);

	}

	/**
	 * Looks up the controls and registers this activity as their click listener, inflates the
	 * three footers and attaches a scroll listener to each list, which drives load-more.
	 */
	private void prepareView() {
		couponMore = getLayoutInflater().inflate(R.layout.coupon_page_list,null);
		unusedMore = (FrameLayout) couponMore.findViewById(R.id.unused_fl);
		unusedMoreHidden = (LinearLayout) couponMore.findViewById(R.id.coupon_list_load_unused);
		couponMoreUsed = getLayoutInflater().inflate(R.layout.coupon_page_list,null);
		usedMore = (FrameLayout) couponMoreUsed.findViewById(R.id.used_fl);
		usedMoreHidden = (LinearLayout) couponMoreUsed.findViewById(R.id.coupon_list_load_used);
		couponMoreExpired = getLayoutInflater().inflate(R.layout.coupon_page_list,null);
		expiredMore = (FrameLayout) couponMoreExpired.findViewById(R.id.expired_fl);
		expiredMoreHidden = (LinearLayout) couponMoreExpired.findViewById(R.id.coupon_list_load_expired);
		couponLoading = (LinearLayout) this.findViewById(R.id.coupon_loading);
		couponBack = (ImageButton) this.findViewById(R.id.coupon_back);
		couponBack.setOnClickListener(this);
		coupon_more = (ImageButton) this.findViewById(R.id.coupon_more);
		coupon_more.setOnClickListener(this);

		couponUnused = (TextView) this.findViewById(R.id.coupon_unused);
		couponUnused.setOnClickListener(this);
		couponUsed = (TextView) this.findViewById(R.id.coupon_used);
		couponUsed.setOnClickListener(this);
		couponExpired = (TextView) this.findViewById(R.id.coupon_expired);
		couponExpired.setOnClickListener(this);

		couponListUnused = (ListView) this.findViewById(R.id.coupon_listview_unused);
		couponListUnused.setOnItemLongClickListener(this);
		couponListUnused.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				lastItem1 = view.getLastVisiblePosition();
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load more fires only once scrolling settles, while fewer coupons are held than
				// records exist, and when the last visible position equals the number of coupons
				// held, which is the footer's position. With 8 coupons at positions 0 to 7, the
				// footer sits at 8. Without the footer, the last position is listSize1 - 1 and
				// this never matches.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItem1 == listSize1 && listSize1 < records1) {
					unusedMoreHidden.setVisibility(View.VISIBLE);
					// The counter is raised before the request, so the first load-more asks for
					// page 2.
					page++;
					CouponActivity couponActivity = CouponActivity.this;
					// The request is tagged with the saved tab state; only the visible list can
					// scroll, so that is the tab being scrolled.
					state = new CouponSharedpreferences(CouponActivity.this,
							"state").getState();
					couponActivity.state = state;

					CouponPage couponPage = new CouponPage(
							CouponActivity.this, CouponActivity.this.state,
							page);

					Intent intent = new Intent(CouponActivity.this,
							HttpRequestIntentService.class);
					intent.putExtra("requestPage", couponPage);
					// MoreHandler appends the reply instead of replacing the list.
					MoreHandler myHandler = new MoreHandler();
					myHandler.requestState = state;
					Messenger messenger = new Messenger(myHandler);
					intent.putExtra("messenger", messenger);
					startService(intent);
				}
			}
		});
		couponListUsed = (ListView) this.findViewById(R.id.coupon_listview_used);
		couponListUsed.setOnItemLongClickListener(this);
		couponListUsed.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem2 = view.getLastVisiblePosition();
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same check for the used list: lastItem2 against the state 3 size and total.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItem2 == listSize3 && listSize3 < records3) {
					usedMoreHidden.setVisibility(View.VISIBLE);
					page1++;

					CouponActivity couponActivity = CouponActivity.this;
					state = new CouponSharedpreferences(CouponActivity.this,"state").getState();
					couponActivity.state = state;

					CouponPage couponPage = new CouponPage(
							CouponActivity.this, CouponActivity.this.state,
							page1);

					Intent intent = new Intent(CouponActivity.this,
							HttpRequestIntentService.class);
					intent.putExtra("requestPage", couponPage);
					MoreHandler myHandler = new MoreHandler();
					myHandler.requestState = state;
					Messenger messenger = new Messenger(myHandler);
					intent.putExtra("messenger", messenger);
					startService(intent);
				}
			}
		});
		couponListExpired = (ListView) this.findViewById(R.id.coupon_listview_expired);
		couponListExpired.setOnItemLongClickListener(this);
		couponListExpired.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem3 = view.getLastVisiblePosition();
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same check for the expired list: lastItem3 against the state 2 size and total.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItem3 == listSize2 && listSize2 < records2) {
					expiredMoreHidden.setVisibility(View.VISIBLE);
					page2++;
					CouponActivity couponActivity = CouponActivity.this;
					state = new CouponSharedpreferences(CouponActivity.this,"state").getState();
					couponActivity.state = state;

					CouponPage couponPage = new CouponPage(CouponActivity.this,CouponActivity.this.state, page2);

					Intent intent = new Intent(CouponActivity.this,HttpRequestIntentService.class);
					intent.putExtra("requestPage", couponPage);
					MoreHandler myHandler = new MoreHandler();
					myHandler.requestState = state;
					Messenger messenger = new Messenger(myHandler);
					intent.putExtra("messenger", messenger);
					startService(intent);
				}
			}
		});

		// The empty panel is shared; each tab sets its own text before showing it.
		nocoupon = (RelativeLayout) this.findViewById(R.id.coupon_nocoupon);
		nocouponTV = (TextView) this.findViewById(R.id.coupon_nocoupon_tv);
	}

	/******************************************************************** Handler******************************************************************************/

	/**
	 * 首页handler
	 * */
	class MyHandler extends Handler {

		/**
		 * Set by start before the Messenger is sent. The default NO_VALUE (0) matches no branch,
		 * so such a reply fills nothing.
		 */
		int requestState = NO_VALUE;

		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// Overriding dispatchMessage runs this code for every message after the default
			// dispatch.
			super.dispatchMessage(msg);

			// The reply is routed by the state the request was sent with, which start reads from
			// preferences and records on this handler. invokeCouponPage saves it before sending.
			int state = requestState;
			// Only the tab on screen is shown or hidden here; a list filled while another tab is
			// shown appears when its tab is clicked.
			boolean shown = state == new CouponSharedpreferences(CouponActivity.this, "state").getState();
			Bundle bundle = msg.getData();
			// The service returns the filled page under "responsePage".
			CouponPage couponPage = (CouponPage) bundle.getParcelable("responsePage");
			if (state == 1) {
				couponResources1 = couponPage.getPageResourceListByType("coupon_content");
				// The first coupon_title resource is expected to exist, and its "records" value is
				// cast to Integer.
				Resource resource1 = couponPage.getPageResourceListByType("coupon_title").get(0);
				Map map1 = resource1.getProperty().getM();
				records1 = (Integer) map1.get("records");

				// A null coupon list means this state has no coupons; f1 then stays 0 and the
				// empty text may show.
				if (couponResources1 != null) {
					f1 = 1;
					couponAdapter = new CouponAdapter(CouponActivity.this,couponResources1);
					// The footer is added before setAdapter, which older Android versions require.
					// With records1 = 25 the footer is added, so the scroll check can request page
					// 2.
					if (records1 > 10) {
						couponListUnused.addFooterView(couponMore);
					}
					couponListUnused.setAdapter(couponAdapter);
					couponLoading.setVisibility(View.GONE);
					if (shown) {
						nocoupon.setVisibility(View.GONE);
						couponListUnused.setVisibility(View.VISIBLE);
					}
					// Feeds the scroll check in prepareView.
					listSize1 = couponResources1.size();
				} else if (shown) {
					couponLoading.setVisibility(View.GONE);
					nocouponTV.setText("暂无可使用优惠券");
					nocoupon.setVisibility(View.VISIBLE);
				}
			} else if (state == 2) {
				// State 2 is the expired tab, so it fills couponListExpired and its footer.
				couponResources2 = couponPage.getPageResourceListByType("coupon_content");
				Resource resource2 = couponPage.getPageResourceListByType("coupon_title").get(0);
				Map map2 = resource2.getProperty().getM();
				records2 = (Integer) map2.get("records");
				if (couponResources2 != null) {
					f2 = 1;
					couponAdapter = new CouponAdapter(CouponActivity.this,couponResources2);
					if (records2 > 10) {
						couponListExpired.addFooterView(couponMoreExpired);
					}
					couponListExpired.setAdapter(couponAdapter);
					couponLoading.setVisibility(View.GONE);
					if (shown) {
						nocoupon.setVisibility(View.GONE);
						couponListExpired.setVisibility(View.VISIBLE);
					}
					listSize2 = couponResources2.size();
				} else if (shown) {
					couponLoading.setVisibility(View.GONE);
					nocouponTV.setText("暂无已过期优惠券");
					nocoupon.setVisibility(View.VISIBLE);
				}
			} else if (state == 3) {
				// State 3 is the used tab, so it fills couponListUsed and its footer.
				couponResources3 = couponPage.getPageResourceListByType("coupon_content");
				Resource resource3 = couponPage.getPageResourceListByType("coupon_title").get(0);
				Map map3 = resource3.getProperty().getM();
				records3 = (Integer) map3.get("records");
				if (couponResources3 != null) {
					f3 = 1;
					couponAdapter = new CouponAdapter(CouponActivity.this,couponResources3);
					if (records3 > 10) {
						couponListUsed.addFooterView(couponMoreUsed);
					}
					couponListUsed.setAdapter(couponAdapter);
					couponLoading.setVisibility(View.GONE);
					if (shown) {
						nocoupon.setVisibility(View.GONE);
						couponListUsed.setVisibility(View.VISIBLE);
					}
					listSize3 = couponResources3.size();
				} else if (shown) {
					couponLoading.setVisibility(View.GONE);
					nocouponTV.setText("暂无已使用优惠券");
					nocoupon.setVisibility(View.VISIBLE);
				}
			}
			// Hides the loading indicator after a reply for any state, including a null list for a
			// tab that is not on screen.
			couponLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * load more
	 * */
	class MoreHandler extends Handler {

		/**
		 * Set by the scroll listener to the saved state at request time.
		 */
		int requestState = NO_VALUE;

		public MoreHandler() {
		}

		public MoreHandler(Looper L) {
			super(L);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			Bundle bundle = msg.getData();
			CouponPage couponPage = (CouponPage) bundle.getParcelable("responsePage");
			// Read before branching; null means the page brought no coupons.
			resources = couponPage.getPageResourceListByType("coupon_content");

			int state = requestState;
			if (state == 1) {
				if (resources != null) {
					for (Resource org : resources) {
						// The list is the one the adapter holds, so after the notification the new
						// rows are drawn.
						couponResources1.add(org);
					}
					// The notification goes to the adapter shown by this tab's list.
					notifyListChanged(couponListUnused);
					if (couponResources1.size() < records1) {
						unusedMoreHidden.setVisibility(View.GONE);
					} else {
						unusedMoreHidden.setVisibility(View.GONE);
					}
					// Keeps the scroll check current. If each page brings 8 and records1 is 20,
					// sizes go 8, 16, 20, and then listSize1 < records1 fails and requests stop.
					listSize1 = couponResources1.size();
				} else {
					// The loading row is hidden even when nothing came back, so it does not stay
					// on screen.
					unusedMoreHidden.setVisibility(View.GONE);
				}
			} else if (state == 2) {
				if (resources != null) {
					for (Resource org : resources) {
						couponResources2.add(org);
					}
					notifyListChanged(couponListExpired);
					if (couponResources2.size() < records2) {
						expiredMoreHidden.setVisibility(View.GONE);
					} else {
						expiredMoreHidden.setVisibility(View.GONE);
					}
					listSize2 = couponResources2.size();
				} else {
					expiredMoreHidden.setVisibility(View.GONE);
				}
			} else if (state == 3) {
				if (resources != null) {
					for (Resource org : resources) {
						couponResources3.add(org);
					}
					notifyListChanged(couponListUsed);
					if (couponResources3.size() < records3) {
						usedMoreHidden.setVisibility(View.GONE);
					} else {
						usedMoreHidden.setVisibility(View.GONE);
					}
					listSize3 = couponResources3.size();
				} else {
					usedMoreHidden.setVisibility(View.GONE);
				}
			}
		}
	}

	public void onClick(View v) {
		// press marks the selected tab's background and unpress the other two.
		Drawable press = getResources().getDrawable(R.drawable.press);
		Drawable unpress = getResources().getDrawable(R.drawable.unpress);
		switch (v.getId()) {
		case R.id.coupon_back:
			this.finish();
			break;
		case R.id.coupon_more:
			showPopMenu();
			break;
		case R.id.coupon_unused:

			// The loading indicator is hidden again within the same branch, or by MyHandler when
			// the branch starts a fetch.
			couponLoading.setVisibility(View.VISIBLE);
			this.nocoupon.setVisibility(View.GONE);
			// Only the chosen tab's list stays visible.
			buttonUI(press, unpress, unpress, View.VISIBLE, View.GONE, View.GONE);
			// The field and the preference are both updated, because the handlers and scroll
			// listeners read the preference.
			state = 1;
			CouponSharedpreferences cp = new CouponSharedpreferences(
					CouponActivity.this, "state");
			cp.saveState(state);
			unusedMore.setVisibility(View.VISIBLE);
			usedMore.setVisibility(View.GONE);
			expiredMore.setVisibility(View.GONE);
			// The unused tab never fetches on click, since its first page comes from onCreate; f1
			// decides between the list and the empty text.
			if (f1 == 1) {
				this.nocoupon.setVisibility(View.GONE);
				couponLoading.setVisibility(View.GONE);
			} else {
				couponLoading.setVisibility(View.GONE);
				this.nocouponTV.setText("暂无未使用优惠券");
				this.nocoupon.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.coupon_used:
			couponLoading.setVisibility(View.VISIBLE);
			this.nocoupon.setVisibility(View.GONE);
			buttonUI(unpress, press, unpress, View.GONE, View.VISIBLE, View.GONE);
			state = 3;
			new CouponSharedpreferences(CouponActivity.this, "state").saveState(state);
			unusedMore.setVisibility(View.GONE);
			usedMore.setVisibility(View.VISIBLE);
			expiredMore.setVisibility(View.GONE);
			// The first click fetches page 1 of state 3 and leaves loading visible until MyHandler
			// replies; later clicks use f3.
			if (flag2 == NO_VALUE) {
				invokeCouponPage(3, 1);
				flag2 = 1;
			} else if (f3 == 1) {
				this.nocoupon.setVisibility(View.GONE);
				couponLoading.setVisibility(View.GONE);
			} else {
				couponLoading.setVisibility(View.GONE);
				this.nocouponTV.setText("暂无已使用优惠券");
				this.nocoupon.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.coupon_expired:
			couponLoading.setVisibility(View.VISIBLE);
			this.nocoupon.setVisibility(View.GONE);
			buttonUI(unpress, unpress, press, View.GONE, View.GONE, View.VISIBLE);
			state = 2;
			new CouponSharedpreferences(CouponActivity.this, "state")
					.saveState(state);
			unusedMore.setVisibility(View.GONE);
			usedMore.setVisibility(View.GONE);
			expiredMore.setVisibility(View.VISIBLE);
			// Same pattern for the expired tab, with state 2, flag3 and f2.
			if (flag3 == NO_VALUE) {
				invokeCouponPage(2, 1);
				flag3 = 1;
			} else if (f2 == 1) {
				this.nocoupon.setVisibility(View.GONE);
				couponLoading.setVisibility(View.GONE);
			} else {
				couponLoading.setVisibility(View.GONE);
				this.nocouponTV.setText("暂无已过期优惠券");
				this.nocoupon.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.pop_title_home:
			// The popup is dismissed and its reference cleared before navigating.
			if (pop_menu != null) {
				pop_menu.dismiss();
				pop_menu = null;
			}
			Intent i = new Intent(CouponActivity.this, HomeActivity.class);
			// Tells HomeActivity through the "home" extra that it was opened from here.
			i.putExtra("home", "home");
			startActivity(i);
			break;
		case R.id.pop_title_groupbuy:
			if (pop_menu != null) {
				pop_menu.dismiss();
				pop_menu = null;
			}
			GroupBuyingDialog groupBuyingDialog = new GroupBuyingDialog(
					CouponActivity.this);
			groupBuyingDialog.ShowGroupBuyingDialog();
			break;
		}
	}

	/**
	 * Builds a new focusable popup on each call. A background drawable together with
	 * setOutsideTouchable lets a touch outside dismiss it, and the extra section is hidden.
	 */
	public void showPopMenu() {
		View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu,null);
		pop_menu = new PopupWindow(title_menu, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);

		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);

		pop_title_home.setOnClickListener(this);
		pop_title_groupbuy.setOnClickListener(this);
		pop_other_layout.setVisibility(View.GONE);

		pop_menu.showAsDropDown(coupon_more);
	}

	/**
	 * Arguments go in tab order (unused, used, expired): three backgrounds, then three list
	 * visibilities.
	 */
	private void buttonUI(Drawable form, Drawable factory, Drawable company,int vis1, int vis2, int vis3) {

		couponUnused.setBackgroundDrawable(form);
		couponUsed.setBackgroundDrawable(factory);
		couponExpired.setBackgroundDrawable(company);

		couponListUnused.setVisibility(vis1);
		couponListUsed.setVisibility(vis2);
		couponListExpired.setVisibility(vis3);
	}

	/**
	 * Once a footer is added, ListView.getAdapter returns a HeaderViewListAdapter wrapper, which
	 * is not a BaseAdapter, so the wrapped CouponAdapter is unwrapped before notifying. Without a
	 * footer, the CouponAdapter comes back directly.
	 */
	private static void notifyListChanged(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		((BaseAdapter) adapter).notifyDataSetChanged();
	}

	/**
	 * Returns true to consume the long press after copying the code shown in the row's
	 * content_second view.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

		// Acts on the adapter most recently built by MyHandler, not necessarily the one behind
		// parent.
		couponAdapter.notifyDataSetInvalidated();

		TextView t = (TextView) view.findViewById(R.id.content_second);
		// A row without content_second returns false, leaving the press unconsumed.
		if (t == null) {
			return false;
		}
		// skip the 5-character "编　　号：" prefix
		cbm.setText(t.getText().toString().substring(5).trim());
		Toast.makeText(CouponActivity.this, "优惠券编号已经复制，可以粘贴使用了", Toast.LENGTH_SHORT).show();
		return true;

	}

	/**
	 * Shows a list of coupon resources, holding the caller's list object without copying it.
	 * getView ignores convertView and inflates a new row for each call.
	 */
	public class CouponAdapter extends BaseAdapter {
		private List<Resource> mlist;
		private Context mContext;

		public CouponAdapter(Context c, List<Resource> list) {
			mContext = c;
			mlist = list;
		}

		/**
		 * Appends to the shared list; the caller must notify afterwards.
		 */
		public void add(Resource rso) {
			mlist.add(rso);
		}

		public int getCount() {
			return mlist.size();
		}

		public Object getItem(int position) {
			return mlist.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the id, since rows have no separate key.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view = inflater.inflate(R.layout.coupon_list, null);

			TextView couponLabel = (TextView) view.findViewById(R.id.saver_ticket_price);
			TextView couponName = (TextView) view.findViewById(R.id.content_first);
			TextView couponCode = (TextView) view.findViewById(R.id.content_second);
			TextView couponUseDate = (TextView) view.findViewById(R.id.content_third);
			TextView endDate = (TextView) view.findViewById(R.id.content_fourth);

			// Values come from each resource's property map through string concatenation, so a
			// missing key shows as "null".
			couponLabel.setText(mlist.get(position).getProperty().getM().get("couponMoney") + "元");
			couponName.setText(mlist.get(position).getProperty().getM().get("couponName") + "");
			// This prefix has 5 characters, and onItemLongClick strips exactly that many, so
			// changing the label means changing that count too.
			couponCode.setText("编　　号：" + mlist.get(position).getProperty().getM().get("couponCode"));
			couponUseDate.setText("开始时间：" + mlist.get(position).getProperty().getM().get("startUseTime"));
			endDate.setText("截止时间：" + mlist.get(position).getProperty().getM().get("endUseTime"));

			return view;
		}
	}
}
