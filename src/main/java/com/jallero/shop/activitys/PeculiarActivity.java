/*
 * Shows one topic's products as a paged grid with sort tabs, a category popup and a title-bar
 * menu. onCreate fills the shared Topic_tool query (topic id from the intent, page 1, 10 per page,
 * sort field and order) and sends it through HttpUtils. MyJsonHttpResponseHandler builds
 * peculiarTopicContext from the reply, reads title, pageIndex, pageCount and detail, and binds a
 * new MyAdapter to the grid. Scrolling to the last cell makes MyOnScrollListener request the next
 * page, which MoreJsonHttpResponseHandler appends. A trailing null in the list marks the loading
 * footer, and the adapter's footerViewEnable must stay in step with it.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.pages.T;
import com.jallero.pages.TopicPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.layout.FooterView;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.contentprovider.CartHelper;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.trade.Topic_tool;
import com.jallero.util.ImageHandler;
import com.jallero.volley.RequestQueue;
import com.jallero.volley.toolbox.BitmapCache;
import com.jallero.volley.toolbox.ImageLoader;
import com.jallero.volley.toolbox.NetworkImageView;
import com.jallero.volley.toolbox.Volley;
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

public class PeculiarActivity extends Activity {

	/**标题栏的返回键*/
	private ImageButton activity_back_imgbtn;
	/**标题栏的菜单键*/
	private ImageButton activity_more;
	/**
	 * Title-bar cart button; MyOnClickListener opens the shopping cart screen from it.
	 */
	private ImageButton productDetailCart;
	/**标题栏的标题*/
	private TextView topic_title;
	
	/**
	 * The four tabs are made unclickable when a sort request is sent and made clickable again by
	 * MyJsonHttpResponseHandler on success or failure.
	 */
	private TextView sort_new;
	private TextView sort_sales;
	private TextView sort_price;
	private TextView sort_classified;
	
	/**
	 * Replaced on every first-page response; its Volley queue is stopped before replacement and in
	 * onDestroy.
	 */
	private MyAdapter myAdapter;
	
	/**数据加载提示布局*/
	private LinearLayout activity_ll;
	/**
	 * Shared image handler instance whose resources are released in onDestroy.
	 */
	private ImageHandler imageHandler;
	
	private Handler handler;
	private Handler handler2;
	
	private WebView webView;
	
	private ImageView  activity_star_1;
	private ImageView  activity_star_2;
	private ImageView  activity_star_3;
	private ImageView  activity_star_4;
	private ImageView  activity_star_5;
	private TextView activity_comment;
	private LinearLayout lookMoreLinear;
	
	/**
	 * Backing list for MyAdapter. A new list is built on each first-page response, and a pending
	 * next-page handler compares it by identity to spot a reload. When more pages remain, its last
	 * element is null and stands for the footer cell.
	 */
	private List<Resource> peculiarTopicContext;
	/**专题商品列表*/
	private GridView classifiedProductsList;
	/**
	 * Refreshed from CartHelper each time the screen resumes.
	 */
	private TextView cartNum;
	
	/**热门推荐页面对象*/
	private TopicPage topicPage;
	
	private TopicPage top;
	
	/**
	 * A new HttpUtils is created for every request, so this holds only the most recent one.
	 */
	private HttpUtils httpUtils;
	
	private LayoutInflater inflater;
	
	/**
	 * Query state shared by the first-page, sort and scroll paths; sort clicks change its sort
	 * fields and screen, scrolling changes only its page index.
	 */
	private Topic_tool tool;
	
	/**
	 * Total page count from the last first-page response; compared with pageIndex to decide
	 * whether more pages and the footer exist.
	 */
	private int pageCount=0;
	
	/**
	 * Makes the "all loaded" toast show once per listing; every sort-tab or category click sets it
	 * back to true.
	 */
	private boolean flag=true;
	
	/**
	 * False while a next-page request is in flight, so repeated scroll stops at the bottom do not
	 * send duplicate requests. The next-page response, success or failure, sets it back to true.
	 */
	private boolean flag2=true;
	
	/**
	 * Size of peculiarTopicContext including the trailing null footer; the scroll listener treats
	 * position listSize-1 as the bottom.
	 */
	private int listSize;
	
    /**
     * Last visible grid position, updated on every onScroll callback.
     */
    private int lastItem;
    
    /**
     * Page most recently requested or loaded. It is set from the response, raised before each
     * next-page request, and lowered again if that page fails.
     */
    private int pageIndex;
	
	private boolean isAddFooter = false;
	
	/**新品上市*/
	private boolean newFlag = true;
	/**销量*/
	private boolean saleFlag = false;
	/**价格*/
	private boolean priceFlag = false;
	
	/**
	 * Defaults to "update" with "DESC", matching newFlag starting true, so the first listing is
	 * the newest-first order.
	 */
	private String sortBy = "update"; 
	
	private String sortOrder = "DESC";
	
	/**
	 * Null until a category is chosen in the popup; after that the same value goes out with every
	 * later sort request.
	 */
	private String screen;
	
	/**弹出菜单*/
	private PopupWindow pop_menu;
	
	private int count=0;
	
	/**
	 * HTML detail text from the first-page response; passed through filterImages before being
	 * loaded into the WebView.
	 */
	private String detail;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.peculiar_activity);
		// Registers this activity with the application object, which the exit dialog's confirm
		// button calls exit on.
		ShopApplication.getApplicationInstance().addActivity(this);//添加退出
		
		imageHandler = ImageHandler.getsharedImageHandler(this);
		
		topic_title = (TextView)findViewById(R.id.topic_title);
		activity_ll = (LinearLayout)findViewById(R.id.activity_ll);
		
		classifiedProductsList = (GridView)findViewById(R.id.gridview_product_list);
		cartNum = (TextView)findViewById(R.id.cart_num);
		
		activity_back_imgbtn = (ImageButton)findViewById(R.id.activity_back_imgbtn);
		
		productDetailCart = (ImageButton)findViewById(R.id.product_detail_cart);
		activity_more = (ImageButton)findViewById(R.id.activity_more);

		sort_new = (TextView)findViewById(R.id.sort_new);
		sort_sales = (TextView)findViewById(R.id.sort_sales);
		sort_price = (TextView)findViewById(R.id.sort_price);
		sort_classified = (TextView)findViewById(R.id.sort_classified);
		
		classifiedProductsList.setOnScrollListener(new MyOnScrollListener());
		activity_back_imgbtn.setOnClickListener(new MyOnClickListener());
		productDetailCart.setOnClickListener(new MyOnClickListener());
		activity_more.setOnClickListener(new MyOnClickListener());
		
		sort_new.setOnClickListener(new SortOnClickListener());
		sort_sales.setOnClickListener(new SortOnClickListener());
		sort_price.setOnClickListener(new SortOnClickListener());
		sort_classified.setOnClickListener(new SortOnClickListener());
		
		tool = new Topic_tool();
		// A missing or empty topicId extra falls back to 0; a non-numeric value would make
		// Integer.parseInt throw NumberFormatException.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("topicId"))){
			tool.setTopicId(Integer.parseInt(getIntent().getStringExtra("topicId")));//专题ID
		}else{
			tool.setTopicId(0);
		}
		tool.setPageIndex(1);//页数
		tool.setPageSize(10);//每页条数
		tool.setSortBy(sortBy);//排序字段
		tool.setSortOrder(sortOrder);//排序顺序
		
		// The request scope "topic" also serves as the request URL, and the whole query travels as
		// one "param" value built by tool.toString().
		ServiceRequest request = new ServiceRequest();
		request.setScope("topic");
		request.setNewWay(true);
		request.putParams("param", tool.toString());
		Log.i("=======热门推荐请求参数：="+request.getParam());
		//起动网络请求
		httpUtils = new HttpUtils(this);
		httpUtils.setNewWay(request.isNewWay());
		httpUtils.setHttpRequestURL(request.getScope());
		httpUtils.setHttpRequestParams(request);
		// Runs asynchronously; MyJsonHttpResponseHandler hides activity_ll and fills the grid when
		// the reply arrives.
		httpUtils.get(new MyJsonHttpResponseHandler());
		
		// The loading layout stays visible until a successful response hides it; a failure leaves
		// it showing.
		activity_ll.setVisibility(View.VISIBLE);
	}
	
	public void onResume() {
		super.onResume();
		//友盟自定义页面统计
		MobclickAgent.onPageStart("PeculiarActivity"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
		// Runs on every resume so the cart badge reflects items added on other screens.
		new CartHelper(PeculiarActivity.this).showCartNumbers(this, cartNum);
	}
	
	public void onPause() {
		super.onPause();
		//友盟自定义页面统计
		MobclickAgent.onPageEnd("PeculiarActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both resources are released here. myAdapter exists only after a successful first-page
		// response, hence the null check.
		imageHandler.realseRes();
		if(myAdapter!=null){
			myAdapter.mQueue.stop();
		}
	}
	
	//弹出分类菜单
	public void showClassifiedPop(){
		//初始化
		View classified = LayoutInflater.from(PeculiarActivity.this).inflate(R.layout.pop_classified, null);
		// The popup is as wide as the classified tab so it drops down flush beneath it; the true
		// argument makes it focusable.
		pop_menu = new PopupWindow(classified, sort_classified.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that touches outside the popup can dismiss it.
		pop_menu.setBackgroundDrawable(new PaintDrawable());  
		pop_menu.setOutsideTouchable(true);
		//分类菜单
		LinearLayout layout = (LinearLayout) classified.findViewById(R.id.classified_layout);
		TextView pop_classified_cloth = (TextView) classified.findViewById(R.id.pop_classified_cloth);
		TextView pop_classified_shoes = (TextView) classified.findViewById(R.id.pop_classified_shoes);
		TextView pop_classified_equip = (TextView) classified.findViewById(R.id.pop_classified_equip);
		// All three items share SortOnClickListener, which tells them apart by view id and sets
		// screen accordingly.
		pop_classified_cloth.setOnClickListener(new SortOnClickListener());
		pop_classified_shoes.setOnClickListener(new SortOnClickListener());
		pop_classified_equip.setOnClickListener(new SortOnClickListener());
		
		
		pop_menu.showAsDropDown(sort_classified);
	}
	/**
	 * Resets to page 1 with the current sortBy, sortOrder and screen. The reply goes to
	 * MyJsonHttpResponseHandler, which replaces the whole list instead of appending.
	 */
	public void sortHttpRequest(){
		tool.setPageIndex(1);//页数
		tool.setPageSize(10);//每页条数
		tool.setSortBy(sortBy);//排序字段
		tool.setSortOrder(sortOrder);//排序顺序
		tool.setScreen(screen);//筛选热门推荐
		ServiceRequest request = new ServiceRequest();
		request.setScope("topic");
		request.setNewWay(true);
		request.putParams("param", tool.toString());
		Log.i("热门推荐请求参数："+request.getParam());
		//起动网络请求
		httpUtils = new HttpUtils(this);
		httpUtils.setNewWay(request.isNewWay());
		httpUtils.setHttpRequestURL(request.getScope());
		httpUtils.setHttpRequestParams(request);
		httpUtils.get(new MyJsonHttpResponseHandler());
		
		activity_ll.setVisibility(View.VISIBLE);
	}
	
	//弹出标题栏菜单
    public void showPopMenu(){
    	View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
    	// Both popups are kept in pop_menu; MyOnClickListener dismisses this one and sets the
    	// field to null when a menu item is tapped.
    	pop_menu = new PopupWindow(title_menu,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
    	pop_menu.setBackgroundDrawable(new PaintDrawable());  
    	pop_menu.setOutsideTouchable(true);
    	TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
    	LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
    	LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
    	pop_title_home.setOnClickListener(new MyOnClickListener());
    	pop_title_groupbuy.setOnClickListener(new MyOnClickListener());
    	// Only the home and group-buy entries are offered from this screen.
    	pop_other_layout.setVisibility(View.GONE);
    	pop_menu.showAsDropDown(activity_more);
    }
    
    private void addPageHead() {
		// The inflated header layout is used only to obtain the WebView reference kept in webView.
		View view = LayoutInflater.from(this).inflate(R.layout.list_page_load_activity_head, null);
		webView = (WebView) view.findViewById(R.id.webView);
	}
    private void addPageMore() {
		// Inflates the "look more" layout and keeps only its loading_layout child.
		View view = LayoutInflater.from(this).inflate(R.layout.look_more_data, null);
		lookMoreLinear = (LinearLayout) view.findViewById(R.id.loading_layout);
	}

	/**
	 * Turns trailing stars to the activity_7 drawable by rating: 4 changes star 5, 3 changes stars
	 * 4–5, 2 stars 3–5, 1 stars 2–5, 0 all five. Any other value leaves every star untouched.
	 */
	private void stars(int i){
    	if(i==4){
    		activity_star_5.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
    	}
    	if(i==3){
    		activity_star_5.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
    		activity_star_4.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
    	}
    	if(i==2){
    		activity_star_5.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
    		activity_star_4.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
    		activity_star_3.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
    	}
    	if(i==1){
    		activity_star_2.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
    		activity_star_3.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
    		activity_star_4.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
    		activity_star_5.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
    	}
    	if(i==0){
    		activity_star_1.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
    		activity_star_2.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
    		activity_star_3.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
    		activity_star_4.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
    		activity_star_5.setImageDrawable(getResources().getDrawable(R.drawable.activity_7));
    	}
    	
    }
	
	/**
	 * 创建菜单选项
	 */
    public boolean onCreateOptionsMenu(Menu menu) {
    	//添加菜单选项    	
    	menu.add(Menu.NONE, Menu.FIRST, 1, "帮助")
        .setIcon(R.drawable.main_menu_help); 
    	menu.add(Menu.NONE, Menu.FIRST+1, 2, "浏览历史")
        .setIcon(R.drawable.main_menu_hositry); 
    	menu.add(Menu.NONE, Menu.FIRST+2, 3, "意见反馈")
        .setIcon(R.drawable.feed_back); 
    	menu.add(Menu.NONE, Menu.FIRST+3, 4, "我的订单")
        .setIcon(R.drawable.my_order);
    	menu.add(Menu.NONE, Menu.FIRST+4, 5, "我的收藏")
        .setIcon(R.drawable.my_collects);
        menu.add(Menu.NONE, Menu.FIRST+5, 6, "退出")
        .setIcon(R.drawable.main_menu_exit); 
     
        // The six item ids, Menu.FIRST through Menu.FIRST+5, are matched one-for-one in
        // onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
    	Intent myIntent =new Intent();
    	switch(item.getItemId()){
    		case Menu.FIRST:
    			myIntent.putExtra("catId","0");
    			myIntent.putExtra("context","使用帮助");
    			myIntent.setClass(PeculiarActivity.this, HelpCenterActivity.class);
    			startActivity(myIntent);
    		break;
    		case Menu.FIRST+1:
    			myIntent.setClass(PeculiarActivity.this, RecentlyViewedActivity.class);
    			startActivity(myIntent);
    		break;
    		case Menu.FIRST+2:
    			myIntent.setClass(PeculiarActivity.this, FeedBackActivity.class);
    			startActivity(myIntent);
    		break;
    		case Menu.FIRST+3:
    			// The stored expiry is in seconds, so it is multiplied by 1000 to compare with
    			// currentTimeMillis. For example, an expiry of 1,000 s becomes 1,000,000 ms. An
    			// expired session opens the login screen instead of the orders screen.
    			if(LoginPage.getExpire(PeculiarActivity.this) * 1000l < System.currentTimeMillis()){
    				myIntent.setClass(PeculiarActivity.this, LoginActivity.class);
        			startActivity(myIntent);
    			}else{
    				myIntent.setClass(PeculiarActivity.this, MyOrderActivity.class);
        			startActivity(myIntent);
    			}
    		break;
    		case Menu.FIRST+4:
    			// Same expiry check as the orders entry, guarding the collections screen.
    			if(LoginPage.getExpire(PeculiarActivity.this) * 1000l < System.currentTimeMillis()){
    				myIntent.setClass(PeculiarActivity.this, LoginActivity.class);
        			startActivity(myIntent);
    			}else{
    				myIntent.setClass(PeculiarActivity.this, MyCollectionActivity.class);
    				startActivity(myIntent);
    			}
    		break;
    		case Menu.FIRST+5:
    			ExitDialog();
    		break;
    	}
    	return super.onOptionsItemSelected(item);
    }
	/**
	 * 退出弹出框
	 */
	protected void ExitDialog() {
        //创建退出对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要退出程序吗？");
        builder.setTitle("提示");
        // The positive slot carries the cancel label and only dismisses the dialog.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener(){  
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }     
        });
        // The negative slot carries the confirm label and calls exit on the application instance.
        builder.setNegativeButton("确认", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	ShopApplication.getApplicationInstance().exit();
            }     
        });
        builder.create().show();
	}
	
	class MyOnScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			System.out.println("========lastItem========"+lastItem);
			System.out.println("========listSize========"+listSize);
			System.out.println("========flag2========"+flag2);
			// Runs on every scroll-state change. Example: 10 products plus the footer null give
			// listSize 11, so it fires once position 10 is the last visible one and no page load
			// is pending.
			if(lastItem==listSize-1 && flag2){//判断是否滚动到底部
				// Only pages below pageCount are fetched; pageIndex is raised first so the query
				// asks for the next page.
				if(pageIndex<pageCount){ 
					pageIndex++;
					tool.setPageIndex(pageIndex);//页数
					ServiceRequest request = new ServiceRequest();
					request.setScope("topic");
					request.setNewWay(true);
					request.putParams("param", tool.toString());
					Log.i("热门推荐滚动加载请求参数："+request.getParam());
					//起动网络请求
					httpUtils = new HttpUtils(PeculiarActivity.this);
					httpUtils.setNewWay(request.isNewWay());
					httpUtils.setHttpRequestURL(request.getScope());
					httpUtils.setHttpRequestParams(request);
					// The handler is created here, so it captures the list that is current at this
					// moment.
					httpUtils.get(new MoreJsonHttpResponseHandler());
					
					// Blocks further loads until MoreJsonHttpResponseHandler finishes.
					flag2 = false;
					
					if(myAdapter!=null){
						myAdapter.setFooterViewStatus(FooterView.LOADING);//footerView显示加载中
					}
				}else{
					// On the last page, reaching the bottom shows the toast only once until a sort
					// click resets flag.
					if(flag){
						Toast.makeText(PeculiarActivity.this, "已加载完毕，看看其它商品吧...", 2000).show();
						flag = false;
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Stores only the last visible position; onScrollStateChanged reads it when the scroll
			// state changes.
			lastItem=view.getLastVisiblePosition();
		}
	}
	
	class MoreJsonHttpResponseHandler extends JsonHttpResponseHandler{
		/**
		 * Captured at construction so a reply can tell whether a sort reload replaced the list
		 * while this page was loading.
		 */
		private final List<Resource> target = peculiarTopicContext;
		
    	@Override
    	public void onStart() {
    		super.onStart();
    	}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=====热门推荐滚动加载=====response="+response);
			// A sort reload has replaced the list, so this page belongs to the old listing and is
			// dropped; only the load gate is released.
			if(target != peculiarTopicContext){
				flag2 = true;
				return;
			}
	        boolean has = response.has("data");
	        try {
				if(has){
					JSONObject data = response.getJSONObject("data");
					if(data!=null){
						//删除最后一个item
						if(myAdapter.isFooterViewEnable()){
							peculiarTopicContext.remove(peculiarTopicContext.get(peculiarTopicContext.size()-1));
						}
						
		                if(data.has("products")){
			                JSONArray subCats = data.getJSONArray("products");
			                List<Resource> balancePageContext = new ArrayList<Resource>();
			                int len = subCats.length();
			                for(int i=0;i<len;i++) {
			                	Resource subRes = new Resource();
			                	JSONObject subCatObj = subCats.getJSONObject(i);
			    				T t_sub = new T();
			    				Map<String, Object> map_list = new HashMap<String,Object>();
			    				map_list.put("productId", subCatObj.getInt("productId"));//商品ID
			    				map_list.put("productName", subCatObj.getString("productName"));//商品名称
			    				map_list.put("productImg", subCatObj.getString("productImg"));//商品图片
			    				map_list.put("salePrice", subCatObj.getString("salePrice"));//促销价格
			    				map_list.put("marketPrice", subCatObj.getString("marketPrice"));//市场价格
				    			map_list.put("stars", subCatObj.getInt("stars"));
			    				map_list.put("comments", subCatObj.getInt("comments"));//评论数
			    				t_sub.setM(map_list);
			    				subRes.setProperty(t_sub);
			    				
			    				balancePageContext.add(subRes);
			                }
			                //将滚动加载的数据添加到集合中
			    			if(balancePageContext!=null){
			    				for(Resource list : balancePageContext){
			    					peculiarTopicContext.add(list);
			    				}
			    			}
			                
			                // Released here only when a products array was processed; otherwise
			                // the check below rolls the page back.
			                flag2 = true;
			                
			    			// Example: pageCount 3, pageIndex 2 after this load, so a null footer
			    			// is appended again; at pageIndex 3 the footer is turned off.
			    			if(pageCount>pageIndex){
								peculiarTopicContext.add(null);//末尾加一个null，用FooterView显示
								myAdapter.setFootreViewEnable(true);
							}else{
								myAdapter.setFootreViewEnable(false);
							}
			    			
			    			// Updated so the scroll listener's bottom check uses the new length,
			    			// footer included.
			    			listSize = peculiarTopicContext.size();
							myAdapter.notifyDataSetChanged();
		                }
					}
				}
	        } catch (JSONException e) {
				e.printStackTrace();
	        }
			// Still false means no data or products were processed or parsing threw. Lowering
			// pageIndex makes the next bottom scroll ask for the same page again.
			if(!flag2){
				pageIndex--;
				flag2 = true;
			}
		}

      @Override
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	      super.onFailure(statusCode, headers, throwable, errorResponse);
	      Log.i("=====热门推荐滚动加载=====errorResponse="+errorResponse);
	      // Rollback and footer status apply only if the list is still the one this request was
	      // made for.
	      if(target == peculiarTopicContext){
	    	  pageIndex--;
	    	  myAdapter.setFooterViewStatus(FooterView.BADNETWORK);
	      }
	      flag2 = true;
	    }
    }

	private class MyJsonHttpResponseHandler extends JsonHttpResponseHandler{//热门推荐网络请求消息回调处理对象
    	/**
    	 * Holds the header entry's T from the last successful parse.
    	 */
    	T t = null;
    	
    	@Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=====response======"+response.toString());
			
			// Re-enables the sort tabs that a sort click disabled while this request was pending.
			sort_new.setClickable(true);
        	sort_sales.setClickable(true);
        	sort_price.setClickable(true);
        	sort_classified.setClickable(true);
			boolean has = response.has("data");
			try {
				if(has){
					JSONObject data = response.getJSONObject("data");
					if(data!=null){
						activity_ll.setVisibility(View.GONE);

		                // Holds a single header entry whose map is copied into title, pageIndex,
		                // pageCount and detail below. A missing key makes getString or getInt
		                // throw JSONException, which skips the rest of the update.
		                List<Resource> userTopic = new ArrayList<Resource>();
		                Resource titleRes = new Resource();
		                T t_title = new T();
		                Map<String, Object> map = new HashMap<String,Object>();
		                map.put("subject", data.getString("subject"));//专题标题
		                map.put("tags", data.getString("subject"));
		                map.put("pageIndex", data.getInt("pageIndex"));//页数
		                map.put("pageCount", data.getInt("pageCount"));
		                map.put("detail", data.getString("detail"));
		                t_title.setM(map);
		                titleRes.setProperty(t_title);
		                userTopic.add(titleRes);
		                
		                // Without a products array the list, adapter, title and page fields all
		                // stay as they were, though the loading layout is already hidden.
		                if(data.has("products")){
			                JSONArray subCats = data.getJSONArray("products");
			                // A fresh list makes any pending MoreJsonHttpResponseHandler discard
			                // its reply, because its captured target no longer matches.
			                peculiarTopicContext = new ArrayList<Resource>();
			                int len = subCats.length();
			                for(int i=0;i<len;i++) {
			                	Resource subRes = new Resource();
			                	JSONObject subCatObj = subCats.getJSONObject(i);
			    				T t_sub = new T();
			    				Map<String, Object> map_list = new HashMap<String,Object>();
			    				map_list.put("productId", subCatObj.getInt("productId"));//商品ID
			    				map_list.put("productName", subCatObj.getString("productName"));//商品名称
			    				map_list.put("productImg", subCatObj.getString("productImg"));//商品图片
			    				map_list.put("salePrice", subCatObj.getString("salePrice"));//促销价格
			    				map_list.put("marketPrice", subCatObj.getString("marketPrice"));//市场价格
				    			map_list.put("stars", subCatObj.getInt("stars"));
			    				map_list.put("comments", subCatObj.getInt("comments"));//评论数
			    				t_sub.setM(map_list);
			    				subRes.setProperty(t_sub);
		                		
		                		peculiarTopicContext.add(subRes);
			                }
			                			                
			    			Iterator<Resource> iterator = userTopic.iterator();
			    			while (iterator.hasNext()) {
			    				Resource element = (Resource) iterator.next();
			    				t = element.getProperty();
			    				
			    				Map<String, Object> mapData = new HashMap<String,Object>();
			    				mapData = t.getM();
			    				
			    				// Copies the header values into activity fields; pageIndex and
			    				// pageCount drive later paging.
			    				for (Iterator iterator2 = mapData.keySet().iterator(); iterator2.hasNext();) {
			    					String key = (String)iterator2.next();
			    					if("subject".equals(key)){
			    						topic_title.setText((String) mapData.get("subject"));
			    					}
			    					if("pageIndex".equals(key)){
			    						pageIndex = ((Integer) mapData.get("pageIndex"));
			    					}
			    					if("pageCount".equals(key)){
			    						pageCount = ((Integer) mapData.get("pageCount"));
			    					}
			    					if("detail".equals(key)){
			    						detail = ((String) mapData.get("detail"));
			    					}
			    				}
			    			}
			    			addPageHead();//初始化头部WebView
			    			WebSettings ws = webView.getSettings(); //设置网站支持的功能 
			    			ws.setJavaScriptEnabled(true);
			    			webView.getSettings().setSupportZoom(true);
			    			webView.getSettings().setBuiltInZoomControls(true);
			    			if(peculiarTopicContext!=null){
			    				// Stops the previous adapter's Volley queue before a new adapter
			    				// with its own queue is created.
			    				if(myAdapter!=null){
			    					myAdapter.mQueue.stop();
			    				}
			    				// The adapter keeps this same list object, so the null footer
			    				// added next is visible to it.
			    				myAdapter = new MyAdapter(PeculiarActivity.this, peculiarTopicContext);
			    				// Example: pageCount 1 adds no footer; pageCount 2 or more appends
			    				// null and enables the footer cell.
			    				if(pageCount>1){
		    						peculiarTopicContext.add(null);//末尾加一个null，用FooterView显示
		    						myAdapter.setFootreViewEnable(true);
		    					}else{
		    						myAdapter.setFootreViewEnable(false);
		    					}
			    				classifiedProductsList.setAdapter(myAdapter);
			    				// Includes the footer null when present, matching the bottom check
			    				// in the scroll listener.
			    				listSize = peculiarTopicContext.size();
			    			}
			    			//去除缩放按钮
			    			ZoomButtonsController zoombutton = new ZoomButtonsController(webView);
			    			ViewGroup zoomTestL = (ViewGroup) zoombutton.getZoomControls();
			    			zoomTestL.setVisibility(View.GONE);
			    			// The base URL lets relative links and image paths in the detail HTML
			    			// resolve against the shop site.
			    			webView.loadDataWithBaseURL("http://m.shop.example/", filterImages(detail), "text/html", "utf-8", null); 
			    			
			    			classifiedProductsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    				@Override
					            public void onItemClick(AdapterView<?> parent, View v,
										int position, long id) {
					            	Resource resource = (Resource) parent.getItemAtPosition(position);
					            	//底部FooterView没有对应商品
					            	if(resource == null){
					            		return;
					            	}
					            	Intent intent = new Intent(PeculiarActivity.this, WebViewResActivity.class);
									// The product page URL is built from the clicked row's
									// productId.
									String url = "http://m.shop.example/" + "wap/goods-"+ resource.getProperty().getM().get("productId")+ ".html";
									intent.putExtra("URL", url);
									startActivity(intent);	
									overridePendingTransition(R.anim.unzoom_in,R.anim.fade_out);
			    				}
							});
			    			webView.setVisibility(View.GONE);
		                }
					}
		        }
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
        }

		/**
		 * Adds a size suffix to every ".jpg", ".gif" and ".png" occurrence according to screen
		 * width in pixels. Up to 200 gives "?s", 201–320 "?m", 321–480 "?l", and wider screens get
		 * no suffix. Example: width 320 turns "a.png" into "a.png?m".
		 */
		private String  filterImages (String data) {
			//按屏幕宽度给图片地址加缩放参数
			WindowManager wm = (WindowManager) PeculiarActivity.this.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
		    //s缩放
		    if(width<=200){
		    	data=	data.replace(".jpg", ".jpg?s")
					.replace(".gif", ".gif?s")
					.replace(".png", ".png?s");
			//m缩放	320
		    }else if(width>200&&width<=320){
				data=	data.replace(".jpg", ".jpg?m")
					.replace(".gif", ".gif?m")
					.replace(".png", ".png?m");
			//l缩放   480	
		    }else if(width>320&&width<=480){
				data=	data.replace(".jpg", ".jpg?l")
					.replace(".gif", ".gif?l")
					.replace(".png", ".png?l");
		    }
			    
		    Log.d(data.toString());
			return data.toString();
			}
		
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        	// Re-enables the sort tabs; the list and loading layout are left as they were.
        	super.onFailure(statusCode, headers, throwable, errorResponse);
        	Log.i("=========热门推荐errorResponse="+errorResponse);
        	sort_new.setClickable(true);
        	sort_sales.setClickable(true);
        	sort_price.setClickable(true);
        	sort_classified.setClickable(true);
        }

    }
	
	/**
	 * 专题商品列表适配器
	 */
	class MyAdapter extends BaseAdapter {
		/** Remember our context so we can use it when constructing views. */
        private Context mcontext;
        
        /**
         * Scratch values for the row being bound; getView overwrites them from each row's map.
         */
        private String productName;
        
        private List<Resource> mList;
        
		private int productId;
	
		private int comments;
		
		private String marketPrice;
		
		private String salePrice;
		
		private String productImg;
		
		private int index;
		
		/**
		 * Created once on first need and returned for the last position whenever the footer is
		 * enabled.
		 */
		private FooterView footerView;
		
		/**
		 * Must be true exactly when the list's last element is the null footer entry, or getView
		 * would try to read a product map from null.
		 */
		private boolean footerViewEnable = false;
		/**volley网络调用请求对象*/
		private RequestQueue mQueue = null;
		/**volley获取网络图片对象*/
		private ImageLoader imageLoader;
		
        public MyAdapter(Context context, List<Resource> balanceContext) {
        	mcontext = context;
        	mList = balanceContext;
        	//volley
    		mQueue = Volley.newRequestQueue(PeculiarActivity.this);
    		imageLoader = new ImageLoader(mQueue, new BitmapCache());
        }
        
        public boolean isFooterViewEnable() {
			return footerViewEnable;
		}

		public void setFootreViewEnable(boolean footreViewEnable) {
			this.footerViewEnable = footreViewEnable;
		}
        
        /**
         * 获得当前屏幕的宽度
         */
        private int getDisplayWidth(Activity context) {
    		Display display = context.getWindowManager().getDefaultDisplay();
    		int displayWidth = display.getWidth();
    		return displayWidth;
    	}
        
        public FooterView getFooterView(){
    		return footerView;
    	}
    	
    	/** 设置footerView状态 */
    	public void setFooterViewStatus(int status){
    		if(footerView != null){
    			footerView.setStatus(status);
    		}
    	}
		
        /**
         * Counts the trailing null footer entry when present.
         */
        public int getCount() {
            return mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        /**
         * Uses the resource's hashCode for product rows and the position for the null footer row.
         */
        public long getItemId(int position) {
            Resource res = mList.get(position);
            //底部FooterView对应的项为null
            return res != null ? res.hashCode() : position;
        }
        
        private ViewHolder viewHolder = null;
        
        class ViewHolder{
			NetworkImageView activity_background;
			TextView activity_price;
			TextView activity_title;
			TextView activity_comment;
		}

        public View getView(int position, View convertView, ViewGroup parent) {
        	/** 加载底部的loading */
			if(!footerViewEnable || position != mList.size() - 1) {
            	// A recycled footer view has no ViewHolder tag, so a fresh item layout is inflated
            	// in that case too.
            	if(convertView == null || convertView == footerView) {
            		viewHolder = new ViewHolder();
                	convertView = LayoutInflater.from(PeculiarActivity.this).inflate(R.layout.fragment_shop_grid_item,null);
                	viewHolder.activity_background = (NetworkImageView) convertView.findViewById(R.id.fragment_shop_item_productImg);
                	viewHolder.activity_price = (TextView)convertView.findViewById(R.id.fragment_shop_item_productPrice);
                	viewHolder.activity_title = (TextView)convertView.findViewById(R.id.fragment_shop_item_productName);
                	convertView.setTag(viewHolder);
            	}else {
            		viewHolder = (ViewHolder) convertView.getTag();
            	}
            	
            	Map<String, Object> map = new HashMap<String,Object>();
            	Resource res = mList.get(position);
            	map = res.getProperty().getM();
            	
            	Set<String> key = map.keySet();  
                Iterator<String> it = key.iterator();
                while(it.hasNext()){
                    String s = it.next();
                    if("productId".equals(s)){
                    	productId = (Integer)map.get("productId");
                    }
                    if("productName".equals(s)){
                    	productName = (String) map.get("productName");
                    }
                    if("productImg".equals(s)){
                    	productImg = (String) map.get("productImg");
                    }
                    if("salePrice".equals(s)){
    	            	salePrice = (String) map.get("salePrice");
    	            }
                } 
                
     			// The placeholder shows while the image loads; a URL is set only when productImg
     			// is non-empty.
     			viewHolder.activity_background.setDefaultImageResId(R.drawable.image_placeholder);
                if(!TextUtils.isEmpty(productImg)){
         		   viewHolder.activity_background.setImageUrl(productImg, imageLoader); 
                }
         		//设置加载错误显示的默认图片
         		viewHolder.activity_background.setErrorImageResId(R.drawable.image_placeholder);
         		viewHolder.activity_title.setText(productName);
        		// Shows the sale price string prefixed with the yuan sign.
        		viewHolder.activity_price.setText("¥"+salePrice);
			}else {
				// Its width comes from the mcontext Activity's display, so mcontext must be an
				// Activity.
				if(footerView == null){
					footerView = new FooterView(parent.getContext());
					AbsListView.LayoutParams pl = new AbsListView.LayoutParams(getDisplayWidth((Activity)mcontext),ViewGroup.LayoutParams.WRAP_CONTENT); 
					footerView.setLayoutParams(pl);
				}
				
				return footerView;
			}
			
            return convertView;
        }
	}
	
	class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Shared by the title-bar buttons and the title popup items, telling them apart by
			// view id.
			switch(v.getId()){
				case R.id.activity_back_imgbtn:{
					PeculiarActivity.this.finish();
					break;
				}
				case R.id.activity_more:{
					showPopMenu();
					break;
				}
				case R.id.pop_title_home:
					// Dismisses the title popup and drops the reference before leaving this
					// screen.
					if(pop_menu!=null){
						pop_menu.dismiss();
						pop_menu = null;
					}
					PeculiarActivity.this.finish();
					break;
				case R.id.pop_title_groupbuy:
					if(pop_menu!=null){
						pop_menu.dismiss();
						pop_menu = null;
					}
					// Dismisses the popup first, then opens the group-buying dialog.
					GroupBuyingDialog dialog = new GroupBuyingDialog(PeculiarActivity.this);
					dialog.ShowGroupBuyingDialog();
					break;
				case R.id.product_detail_cart:
					Intent intent = new Intent(PeculiarActivity.this, ShopingCartActivity.class);
					startActivity(intent);
					// Opens the cart with a bottom-enter animation.
					overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
					break;
					
				default: break;
			}
		}
		
	}
	
	class SortOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Drawable uparrow = getResources().getDrawable(R.drawable.productlist_uparrow);   
			// Bounds are set because setCompoundDrawables draws a drawable only within its bounds.
			uparrow.setBounds(0, 0, uparrow.getMinimumWidth(), uparrow.getMinimumHeight());
			Drawable blowarrow = getResources().getDrawable(R.drawable.productlist_blowarrow);   
			blowarrow.setBounds(0, 0, blowarrow.getMinimumWidth(), blowarrow.getMinimumHeight());
			// Lets the "all loaded" toast show again for the new listing.
			flag = true;
			switch(v.getId()){
			case R.id.sort_new:{
				flag = true;
				sort_new.setBackgroundResource(R.drawable.sort_checked);
				sort_sales.setBackgroundResource(R.drawable.sort_no_checked);
				sort_price.setBackgroundResource(R.drawable.sort_no_checked);
				sort_classified.setBackgroundResource(R.drawable.sort_no_checked);
				sort_sales.setCompoundDrawables(null, null, blowarrow, null);
				sort_price.setCompoundDrawables(null, null, blowarrow, null);
				saleFlag = false;
				priceFlag = false;
				// All tabs stay unclickable until MyJsonHttpResponseHandler answers, which keeps a
				// second sort from being sent while one is pending.
				sort_new.setClickable(false);
				sort_sales.setClickable(false);
				sort_price.setClickable(false);
				sort_classified.setClickable(false);
				sortBy = "update";
				// newFlag starts true with the initial DESC listing, so the first tap sorts ASC
				// and the next DESC. Other tabs set newFlag false, so coming back from them starts
				// at DESC.
				if (newFlag == true) {
					newFlag = false;
					sort_new.setCompoundDrawables(null, null, uparrow, null);
					sortOrder = "ASC";
				}else{
					newFlag = true;
					sort_new.setCompoundDrawables(null, null, blowarrow, null);
					sortOrder = "DESC";
				}
				sortHttpRequest();
				break;}
			case R.id.sort_sales:{
				flag = true;
				sort_new.setBackgroundResource(R.drawable.sort_no_checked);
				sort_sales.setBackgroundResource(R.drawable.sort_checked);
				sort_price.setBackgroundResource(R.drawable.sort_no_checked);
				sort_classified.setBackgroundResource(R.drawable.sort_no_checked);
				sort_new.setCompoundDrawables(null, null, blowarrow, null);
				sort_price.setCompoundDrawables(null, null, blowarrow, null);
				// Clearing the other direction flags means a first tap on sales after another tab
				// sets saleFlag true and sorts DESC.
				newFlag = false;
				priceFlag = false;
				sort_new.setClickable(false);
				sort_sales.setClickable(false);
				sort_price.setClickable(false);
				sort_classified.setClickable(false);
				sortBy = "sale";
				if (saleFlag == true) {
					saleFlag = false;
					sort_sales.setCompoundDrawables(null, null, uparrow, null);
					sortOrder = "ASC";
				}else {
					saleFlag = true;
					sort_sales.setCompoundDrawables(null, null, blowarrow, null);
					sortOrder = "DESC";
				}
				sortHttpRequest();
				break;}
			case R.id.sort_price:{
				flag = true;
				sort_new.setBackgroundResource(R.drawable.sort_no_checked);
				sort_sales.setBackgroundResource(R.drawable.sort_no_checked);
				sort_price.setBackgroundResource(R.drawable.sort_checked);
				sort_classified.setBackgroundResource(R.drawable.sort_no_checked);
				sort_new.setCompoundDrawables(null, null, blowarrow, null);
				sort_sales.setCompoundDrawables(null, null, blowarrow, null);
				newFlag = false;
				saleFlag = false;
				sort_new.setClickable(false);
				sort_sales.setClickable(false);
				sort_price.setClickable(false);
				sort_classified.setClickable(false);
				sortBy = "price";
				// Same toggle as the other tabs: a true priceFlag gives ASC and clears the flag;
				// otherwise the flag is set and the order is DESC.
				if (priceFlag == true) {
					priceFlag = false;
					sort_price.setCompoundDrawables(null, null, uparrow, null);
					sortOrder = "ASC";
				}else {
					priceFlag = true;
					sort_price.setCompoundDrawables(null, null, blowarrow, null);
					sortOrder = "DESC";
				}
				sortHttpRequest();
				break;}
			case R.id.sort_classified:{
				// Only opens the category popup; no request is sent until a category is picked.
				showClassifiedPop();
				break;}
			//分类弹出菜单点击
			case R.id.pop_classified_cloth:{
				// Dismisses the popup and keeps the current sortBy and sortOrder; only screen
				// changes before the page-1 reload.
				if(pop_menu!=null){
					pop_menu.dismiss();
				}
				screen = "clothes";
				sortHttpRequest();
				break;}
			case R.id.pop_classified_shoes:{
				if(pop_menu!=null){
					pop_menu.dismiss();
				}
				// Same as the clothes entry but filters with "shoes".
				screen = "shoes";
				sortHttpRequest();
				break;}
			case R.id.pop_classified_equip:{
				if(pop_menu!=null){
					pop_menu.dismiss();
				}
				// Same as the clothes entry but filters with "equip".
				screen = "equip";
				sortHttpRequest();
				break;}
					
			default: break;
			}
		}
		
	}
	
}
