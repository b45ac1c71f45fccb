/*
 * Shows the signed-in user's product reviews as a paged list whose data comes from
 * HttpRequestIntentService. Each request carries a ReviewsPage built from a shared UserDetail
 * holding login values and paging, plus a Messenger whose handler gets the parsed "responsePage"
 * back. MyHandler handles the first page: it reads the totals, then shows either the empty view or
 * the list, and adds a loading footer when more pages exist. Scrolling to that footer sends the
 * next page request, and MyHandler1 appends its rows to the same list the adapter holds. A popup
 * and an options menu lead to other screens or to the exit dialog.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.pages.ReviewsPage;
import com.jallero.pages.T;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.UserDetail;
import com.jallero.util.ImageHandler;
import com.jallero.util.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("HandlerLeak")
public class ProductReviewsActivity extends Activity {
	private LinearLayout reviews_ll;
	private ListView reviews_listview;
	private ReviewsPage productReviewsPage;
	/**
	 * Set by MyHandler from the first response, held by reference in MyAdapter and extended in
	 * place by MyHandler1, so every page ends up in this one list.
	 */
	private List<Resource> productReviewsPageContext;
	/**
	 * handler serves the first request; handler1 is replaced by a new MyHandler1 on each later
	 * page request.
	 */
	private Handler handler, handler1;
	/**
	 * Last visible adapter position, footer included, refreshed on every onScroll call.
	 */
	private int lastItem;
	/**
	 * Number of review rows loaded so far, which is also the footer's position.
	 */
	private int listSize;
	private String message;
	private MyAdapter adapter;
	/**
	 * records and pageCount come from the response's title entries, and pageSize is sent with each
	 * request. pageIndex is 1-based and names the last page requested.
	 */
	private int records, pageCount, pageSize = 10, pageIndex = 1;
	/**
	 * Set before a later page request and cleared in MyHandler1, so only one extra page is fetched
	 * at a time.
	 */
	private boolean loadingMore;
	/**
	 * Assigned only in addPageMore, so it stays null unless the footer was added.
	 */
	private LinearLayout loadProgressBar;
	private ImageButton reviews_back_imgbtn;
	/**
	 * These row views are reassigned on every getView call, and stars() draws on whichever row was
	 * bound last.
	 */
	private ImageView reviews_star_1, reviews_star_2, reviews_star_3,
			reviews_star_4, reviews_star_5;
	private TextView reviews_productName, reviews_createTime,
			reviews_commentContent, reviews_replyTime, reviews_reply,
			not_reviews;
	private ImageHandler imageHandler;

	private ImageView reviews_productImg;
	private ImageLoader imageLoader;
    private ImageButton reviews_more;
    private UserDetail userDetail;
    /**
     * Holds the open popup; it is set to null once an entry is tapped.
     */
    private PopupWindow pop_menu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_reviews);
		ShopApplication.getApplicationInstance().addActivity(this);
		reviews_listview = (ListView) findViewById(R.id.reviews_listview);
		reviews_back_imgbtn = (ImageButton) findViewById(R.id.reviews_back_imgbtn);
		reviews_more = (ImageButton) findViewById(R.id.reviews_more);
		reviews_ll = (LinearLayout) findViewById(R.id.reviews_ll);
		not_reviews = (TextView) findViewById(R.id.not_reviews);
		
		imageHandler = ImageHandler.getsharedImageHandler(this);
		imageLoader = new ImageLoader(this);
        reviews_more.setOnClickListener(new MyOnClickListener());
        reviews_back_imgbtn.setOnClickListener(new MyOnClickListener());

        // The same UserDetail is reused by the scroll listener, which only changes its pageIndex.
        userDetail = new UserDetail();
        userDetail.setUserId(LoginPage.getUserid(getApplicationContext()));
        userDetail.setUserName(LoginPage.getUsername(getApplicationContext()));
        userDetail.setToken(LoginPage.getUserToken(getApplicationContext()));
        userDetail.setPageSize(pageSize);
        userDetail.setPageIndex(pageIndex);

		// The handler is created here on the UI thread, so its replies are processed on the main
		// thread.
		Intent intent = new Intent(this, HttpRequestIntentService.class);
		handler = new MyHandler();
		ReviewsPage reviewsPage = new ReviewsPage(this ,userDetail);
		intent.putExtra("requestPage", reviewsPage);
		intent.putExtra("messenger", new Messenger(handler));
		startService(intent);
		// pageCount is still 0 at this point, so the test pageIndex 1 < 0 fails and no extra page
		// can load before the first response arrives.
		reviews_listview.setOnScrollListener(new MyOnScrollListener());

	}
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ProductReviewsActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ProductReviewsActivity");
        MobclickAgent.onPause(this);
    }
    /**
     * Builds a new popup on each call and anchors it below the more button. Being focusable with
     * outside touch enabled, it closes when the user taps elsewhere.
     */
    public void showPopMenu() {
        //获取自定义布局文件pop_title_menu.xml的视图
        View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
        pop_menu = new PopupWindow(title_menu,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //设置Popup没有背景
        pop_menu.setBackgroundDrawable(new PaintDrawable());
        //让点击外部区域让Popup消失
        pop_menu.setOutsideTouchable(true);
        TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
        LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
        LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
        pop_title_home.setOnClickListener(new MyOnClickListener());
        pop_title_groupbuy.setOnClickListener(new MyOnClickListener());
        // Only the home and group-buy entries remain visible in this screen's popup.
        pop_other_layout.setVisibility(View.GONE);
        pop_menu.showAsDropDown(reviews_more);
    }

	/**
	 * Adds the "load more" footer that holds the loading indicator. It is called before setAdapter
	 * because older Android versions require footers to be added first.
	 */
	@SuppressLint("WrongViewCast")
	private void addPageMore() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.look_more_data, null);
		loadProgressBar = (LinearLayout) view
				.findViewById(R.id.loading_layout);
		reviews_listview.addFooterView(view);//添加点击更多控件，LISTView  
	}

	/**
	 * Handles the first page response and sets up either the list or the empty view.
	 */
	@SuppressLint({"ShowToast", "HandlerLeak"})
	class MyHandler extends Handler {

		T t = null;

		public MyHandler() {
			super();
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		@SuppressLint("ShowToast")
		public void dispatchMessage(Message msg) {
			// The base call runs any callback or handleMessage, and the parsing below then runs
			// for every message.
			super.dispatchMessage(msg);
			Bundle bundle = msg.getData();
			productReviewsPage = (ReviewsPage) bundle.getParcelable("responsePage");
			List<Resource> productReviewsPageTitle = productReviewsPage
					.getPageResourceListByType("title");
			productReviewsPageContext = productReviewsPage
					.getResourceByType("context");

			// Each title resource carries a key/value map. A "message" key ends the activity and
			// shows its text; "records" and "pageCount" set the totals.
			if (productReviewsPageTitle != null) {
				for (Resource r : productReviewsPageTitle) {
					t = r.getProperty();
					Map<String, Object> map = new HashMap<String, Object>();
					map = t.getM();
					Set<String> key = map.keySet();
					for (Iterator<String> it = key.iterator(); it.hasNext();) {
						String s = (String) it.next();
						if ("message".equals(s)) {
							message = (String) map.get("message");
							finish();
							Toast.makeText(ProductReviewsActivity.this,
									message, 1000).show();
						} else if ("records".equals(s)) {
							records = (Integer) map.get("records");
						} else if ("pageCount".equals(s)) {
							pageCount = (Integer) map.get("pageCount");
						}
					}
				}
			}
			// Nothing is shown unless the response has a context list. A records value of 0 gives
			// the empty view, a positive value gives the list, and a negative value changes
			// nothing.
			if (productReviewsPageContext != null) {
				listSize = productReviewsPageContext.size();
				if (records == 0) {
					not_reviews.setVisibility(View.VISIBLE);
					reviews_ll.setVisibility(View.GONE);
					reviews_listview.setVisibility(View.GONE);
				} else if (records > 0) {
					// The footer appears only when pages remain. For example, pageCount 3 >
					// pageIndex 1 adds it, while pageCount 1 does not.
					if (pageCount > pageIndex) {
						addPageMore();
					}
					// The adapter holds the same list object that MyHandler1 later appends to.
					adapter = new MyAdapter(ProductReviewsActivity.this,
							productReviewsPageContext);

					reviews_ll.setVisibility(View.GONE);
					reviews_listview.setVisibility(View.VISIBLE);
					reviews_listview.setAdapter(adapter);

					// Rows with useFlg 1 and forSale 1 open the product details page. Any other
					// combination shows a not-for-sale toast.
					reviews_listview
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								@SuppressLint("ShowToast")
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {

									Resource resource = (Resource) parent
											.getItemAtPosition(position);
									// The footer carries no data item, so tapping it gives null
									// and the tap is ignored.
									if (resource == null) {
										return;
									}
									int useFlg = (Integer) resource
											.getProperty().getM().get("useFlg");
									int forSale = (Integer) resource
											.getProperty().getM()
											.get("forSale");
									if (useFlg == 1 && forSale == 1) {
										Intent intent = new Intent(
												ProductReviewsActivity.this,
												Product_detailsActivity.class);
										// String.valueOf passes the id as text whatever type the
										// map holds.
										intent.putExtra("productId", String
												.valueOf(resource.getProperty()
														.getM()
														.get("productId")));
										startActivity(intent);
										overridePendingTransition(
												R.anim.unzoom_in,
												R.anim.fade_out);
									}
									if (useFlg == 1 && forSale == 0) {
										Toast.makeText(
												ProductReviewsActivity.this,
												"商品暂不可售", 1000).show();
									}
									if (useFlg == 0) {
										Toast.makeText(
												ProductReviewsActivity.this,
												"商品暂不可售", 1000).show();
									}
								}

							});
				}
			}

		}

	}

	/**
	 * Binds review resources to rows and reads each row's fields from its property map.
	 */
	class MyAdapter extends BaseAdapter {
		private String replyTime, reply, productName, commentContent, createTime,
				productImg;
		private int index;
		private List<Resource> mList; // 适配器中的数据集合

		// 适配器运行无需传递参数。适配器中的数据需要外部传入。
		public MyAdapter(Context context, List<Resource> productReviewsPageContext) {
			this.mList = productReviewsPageContext;
		}

		public int getCount() {
			return mList.size(); // 返回数组的长度
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call and convertView is not reused, so every row
			// starts from the layout's default star images.
			View view = LayoutInflater.from(ProductReviewsActivity.this)
					.inflate(R.layout.reviews_item_listview, null);
			// These assignments point the activity's view fields at this row, which stars() relies
			// on later in this call.
			reviews_productName = (TextView) view
					.findViewById(R.id.reviews_productName);
			reviews_createTime = (TextView) view
					.findViewById(R.id.reviews_createTime);
			reviews_star_1 = (ImageView) view.findViewById(R.id.reviews_star_1);
			reviews_star_2 = (ImageView) view.findViewById(R.id.reviews_star_2);
			reviews_star_3 = (ImageView) view.findViewById(R.id.reviews_star_3);
			reviews_star_4 = (ImageView) view.findViewById(R.id.reviews_star_4);
			reviews_star_5 = (ImageView) view.findViewById(R.id.reviews_star_5);
			reviews_commentContent = (TextView) view
					.findViewById(R.id.reviews_commentContent);
			reviews_replyTime = (TextView) view
					.findViewById(R.id.reviews_replyTime);
			reviews_reply = (TextView) view.findViewById(R.id.reviews_reply);
			reviews_productImg = (ImageView) view
					.findViewById(R.id.reviews_productImg);

			Map<String, Object> map = new HashMap<String, Object>();
			map = mList.get(position).getProperty().getM();
			Set<String> key = map.keySet();
			// Values are matched by key. The literal text "null" is treated as empty, so a
			// createTime of "null" shows a blank field instead of the word.
			for (Iterator<String> it = key.iterator(); it.hasNext();) {
				String s = (String) it.next();
				if("score".equals(s)){
					// Parsing from toString accepts a score stored either as a number or as
					// numeric text.
					index=Integer.parseInt(map.get("score").toString());
				}
				if ("productName".equals(s)) {
					productName = (String) map.get("productName");
				}
				if ("commentContent".equals(s)) {
					commentContent = (String) map.get("commentContent");
					if (commentContent.equals("null")) {
						reviews_commentContent.setText("评论内容:");
					} else{
						reviews_commentContent.setText("评论内容:"+commentContent);
					}
						
				}
				if ("createTime".equals(s)) {
					createTime = (String) map.get("createTime");
					if (createTime.equals("null")) {
						reviews_createTime.setText("");
					} else{
						reviews_createTime.setText(createTime);
					}
						
				}
				if ("replyTime".equals(s)) {
					replyTime = (String) map.get("replyTime");
					if (replyTime.equals("null")) {
						reviews_replyTime.setText("");
					} else{
						reviews_replyTime.setText(replyTime);
					}
				}
				if ("reply".equals(s)) {
					reply = (String) map.get("reply");
					if (reply.equals("null")) {
						reviews_reply.setText("");
					} else{
						reviews_reply.setText(reply);
					}
					
				}
				if ("productImg".equals(s)) {
					productImg = (String) map.get("productImg");
				}

			}
			// The image, name and stars are applied after the loop, using the values collected
			// from the keys.
			imageLoader.DisplayImage(productImg, reviews_productImg);
			reviews_productName.setText(productName);
			stars(index);
			return view;

		}
	}

	/**
	 * A score of n swaps stars n+1 to 5 for activity_7. For example, score 3 changes stars 4 and
	 * 5, score 0 changes all five, and 5 or any other value leaves the row's default images.
	 */
	private void stars(int index) {
		if(index==4){
			reviews_star_5.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
		}
		if(index==3){
			reviews_star_5.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
			reviews_star_4.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
		}	
		if(index==2){
			reviews_star_5.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
			reviews_star_4.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
			reviews_star_3.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
		}
		if(index==1){
			reviews_star_2.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
			reviews_star_3.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
			reviews_star_4.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
		
			reviews_star_5.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
		}
		if(index==0){
			reviews_star_1.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
			reviews_star_2.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
			reviews_star_3.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
			reviews_star_4.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
			reviews_star_5.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
		}
	}
	/**
	 * A single listener type is shared by the popup entries, the more button and the back button,
	 * and it dispatches on the view id.
	 */
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.pop_title_home:
					// The popup is closed and released before leaving the screen.
					if (pop_menu != null) {
						pop_menu.dismiss();
						pop_menu = null;
					}
					
					Intent homeIntent = new Intent(ProductReviewsActivity.this,
							HomeActivity.class);
					homeIntent.putExtra("home", "home");
					startActivity(homeIntent);
					break;
				case R.id.pop_title_groupbuy:
					if (pop_menu != null) {
						pop_menu.dismiss();
						pop_menu = null;
					}
					// Opens the group-buying dialog in place of the popup.
					GroupBuyingDialog dialog = new GroupBuyingDialog(ProductReviewsActivity.this);
					dialog.ShowGroupBuyingDialog();
					break;
				case R.id.reviews_more:
					showPopMenu();
					break;
				case R.id.reviews_back_imgbtn:
					finish();
					break;
			}
		}
	}
	/**
	 * Handles each later page: it appends the rows, refreshes the list, hides the footer progress
	 * and allows the next load.
	 */
	class MyHandler1 extends Handler {

		public MyHandler1() {
			super();
		}

		public MyHandler1(Looper L) {
			super(L);
		}
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			Bundle bundle = msg.getData();
			productReviewsPage = (ReviewsPage) bundle.getParcelable("responsePage");
			List<Resource> productReviewsPageContext_add=productReviewsPage.getResourceByType("context");
			if(productReviewsPageContext_add!=null){
				for(Resource list:productReviewsPageContext_add){
					// The rows are appended to the adapter's own list, so notifyDataSetChanged is
					// enough to display them.
					productReviewsPageContext.add(list);
				}
			}
			// This moves the footer's position. For example, 10 rows become 20, so the footer now
			// sits at position 20 for the next trigger.
			listSize = productReviewsPageContext.size();
			adapter.notifyDataSetChanged();
			loadProgressBar.setVisibility(View.GONE);
			loadingMore = false;
		}
		
	}

	class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires on a scroll-state change while lastItem equals listSize, no page is loading and
			// pages remain. Rows take positions
			// 0 to listSize-1, so the footer sits at position listSize. With 10 rows, the footer
			// being the last visible item (position 10) starts the next request.
			if (listSize == lastItem && !loadingMore && pageIndex < pageCount) {
				loadingMore = true;
				loadProgressBar.setVisibility(View.VISIBLE);
				// pageIndex is raised before the request, for example from 1 to 2, so it names the
				// page being fetched.
				pageIndex++;
				userDetail.setPageIndex(pageIndex);
				Intent intent = new Intent(ProductReviewsActivity.this,
						HttpRequestIntentService.class);
				// A new handler is created per request, and its reply appends rows to the shared
				// list.
				handler1 = new MyHandler1();
				ReviewsPage rp = new ReviewsPage(ProductReviewsActivity.this,userDetail);
				intent.putExtra("requestPage", rp);
				intent.putExtra("messenger", new Messenger(handler1));
				startService(intent);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Because of the footer, this reaches listSize only when the footer is on screen.
			lastItem = view.getLastVisiblePosition();
		}

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids 1 to 6 set here are the cases handled in onOptionsItemSelected.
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
				myIntent.putExtra("catId", "0");
				myIntent.putExtra("context", "使用帮助");
				myIntent.setClass(ProductReviewsActivity.this, HelpCenterActivity.class);
				startActivity(myIntent);
				break;
			case 2:
				myIntent.setClass(ProductReviewsActivity.this, RecentlyViewedActivity.class);
				startActivity(myIntent);
				break;
			case 3:
				myIntent.setClass(ProductReviewsActivity.this, FeedBackActivity.class);
				startActivity(myIntent);
				break;
			case 4:
				// The expiry value is scaled by 1000 and compared with the current time in
				// milliseconds; the long literal keeps the product in long arithmetic. An expired
				// session goes to LoginActivity instead.
				if((LoginPage.getExpire(this)*1000L)<System.currentTimeMillis()){
	    			myIntent.setClass(ProductReviewsActivity.this, LoginActivity.class);
	    			startActivity(myIntent);
				}else {
					myIntent.setClass(ProductReviewsActivity.this, MyOrderActivity.class);
					startActivity(myIntent);
				}
				break;
			case 5:
				if((LoginPage.getExpire(this)*1000L)<System.currentTimeMillis()){
	    			myIntent.setClass(ProductReviewsActivity.this, LoginActivity.class);
	    			startActivity(myIntent);
				}else {
					myIntent.setClass(ProductReviewsActivity.this, MyCollectionActivity.class);
					startActivity(myIntent);
				}
				break;
			case 6:
				ExitDialog();
				break;
		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * The button set through setPositiveButton only closes the dialog, while the one set through
	 * setNegativeButton calls ShopApplication's exit().
	 */
	protected void ExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ProductReviewsActivity.this);
		builder.setMessage("确定要退出程序吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ShopApplication.getApplicationInstance().exit();
					}
				});
		builder.create().show();
	}
}
