/*
 * Shows a paged list of nearby stores once the device location is known. onCreate wires the views,
 * the right-hand sliding menu and the bottom tab bar, then starts a location client that reports
 * every 1000 ms. The first fix with non-zero coordinates stops the client and requests page data;
 * MyJsonHttpResponseHandler builds storeList, the adapter and the item clicks from that response.
 * When scrolling stops with the footer as the last visible row, the scroll listener requests the
 * next page, and MoreJsonHttpResponseHandler appends to the same storeList. The fields pageIndex,
 * pageCount, listSize, lastItem and flag2 are shared by the scroll listener and both handlers to
 * page through results one request at a time.
 */
package com.jallero.shop.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.ScaleInAnimationAdapter;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.fragment.RightSideslippingFragment;
import com.jallero.shop.fragment.sideslipping.BaseSlidingFragmentActivity;
import com.jallero.shop.fragment.sideslipping.SlidingMenu;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.util.ImageHandler;
import com.jallero.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**===========================================================
 * 门店列表
 ============================================================*/
public class StoreListActivity extends BaseSlidingFragmentActivity {
	
	private ImageButton home_title_menu,store_back_imgbtn;
	private RightSideslippingFragment right;	//menu右边部分
	private View loadMoreView;
	private SlidingMenu mSlidingMenu;
	private HttpUtils httpUtils;
	private MyAdapter myAdapter;
	private ListView mListView;
	private TextView markWords,home_hongdian;
	private LinearLayout lookMoreLinear,mProgressBar;
	private List<Map<String, Object>> storeList;
	private StoreHelper storeHelper;
	
	/**
	 * Total record count read from the server's data object; only written here.
	 */
	private int count;
	/**
	 * Set on every scroll from getLastVisiblePosition. Store rows take positions 0 to listSize-1
	 * and the footer sits at listSize, so listSize == lastItem means the footer is the last
	 * visible row; for example, 10 rows put the footer at position 10.
	 */
	private int lastItem; //ListView最后一个位置
	/**
	 * Count of rows in storeList, refreshed by both response handlers so the end-of-list check
	 * follows the growing list.
	 */
	private int listSize;
	/**
	 * Sent as the request index. The first response overwrites it with the server's pageIndex,
	 * load-more increments it before each request, and a failed load-more decrements it again.
	 */
	private int pageIndex = 1; //第几页
	/**
	 * Stays 0 until the first response, so pageIndex < pageCount is false and no load-more can
	 * start before then.
	 */
	private int pageCount = 0; //总页数
	/**
	 * Switched to 1 by the location listener once a usable fix arrives, and sent with every later
	 * request.
	 */
	private int isAllowGet = 0; //是否取定位位置，0是不取1是取定位位置，默认不取
	
	/**
	 * 0.0 in either coordinate is treated by the location listener as no usable fix.
	 */
	private double longitude = 0.0;	//经度
	private double latitude = 0.0;		//纬度
	
	/**
	 * Ensures the end-of-data toast and footer removal happen at most once.
	 */
	private boolean flag = true;
	/**
	 * True while no load-more request is pending; cleared when one is sent and set again on
	 * success or failure.
	 */
	private boolean flag2 = true;
	/**
	 * Keeps the footer from being added twice across responses and guards its removal.
	 */
	private boolean isAddFooter = false;
	
	private RadioGroup radioGroup;
	
	private ImageHandler imageHandler;
	/**
	 * Mode and coordinate type are applied to the location options in InitLocation.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String tempcoor = "gcj02";
	private LocationClient mLocationClient;	//定位服务的客户端
	public MyLocationListener mMyLocationListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exclusive_shop);
		
		ShopApplication.getApplicationInstance().addActivity(this);
		
		//初始化控件
		home_title_menu = (ImageButton)findViewById(R.id.store_title_menu);
		store_back_imgbtn = (ImageButton)findViewById(R.id.store_back_imgbtn);
		mListView = (ListView)findViewById(R.id.exexclusive_shop_listview);
		markWords = (TextView)findViewById(R.id.description_null_location);
		
        // Inflated once and reused; it is attached to the list only when the server reports more
        // than one page.
        loadMoreView = getLayoutInflater().inflate(R.layout.look_more_data, null);
        lookMoreLinear = (LinearLayout)loadMoreView.findViewById(R.id.loading_layout);
		
		//右侧划出menu布局
		initSlidingMenu();
		
		//底部下标监听
		radioGroup = (RadioGroup)findViewById(R.id.rg_tab);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Intent intent = new Intent();
				switch (checkedId) {
					case R.id.tab_btn_home: //推荐
						intent.setClass(StoreListActivity.this, HomeActivity.class);
						intent.putExtra("home", "home");
						startActivity(intent);
						break;
					case R.id.tab_btn_brand:	//品牌
						intent.setClass(StoreListActivity.this, HomeActivity.class);
						intent.putExtra("brand", "brand");
						startActivity(intent);
						break;
					case R.id.tab_btn_shop: //商城
						intent.setClass(StoreListActivity.this, HomeActivity.class);
						intent.putExtra("shop", "shop");
						startActivity(intent);
						break;
					case R.id.tab_btn_ning: //随心宁
						intent.setClass(StoreListActivity.this, HomeActivity.class);
						intent.putExtra("ning", "ning");
						startActivity(intent);
						break;
					case R.id.tab_btn_my: //我的
						// The stored expiry is multiplied by 1000 to compare it as seconds against
						// the millisecond clock; an expired login sends the user to LoginActivity
						// with unLogin set to 7 instead of the personal tab.
						if(LoginPage.getExpire(StoreListActivity.this)*1000L < System.currentTimeMillis()){
							intent = new Intent(StoreListActivity.this, LoginActivity.class);
							intent.putExtra("unLogin", 7);
							startActivity(intent);
						}else{
							intent.setClass(StoreListActivity.this, HomeActivity.class);
							intent.putExtra("my", "my");
							startActivity(intent);
						}
						break;
				}
				// Detaching the listener while clearing keeps clearCheck from calling back into
				// this method; with no tab left checked, the same tab can be tapped again on
				// return.
				group.setOnCheckedChangeListener(null);
				group.clearCheck();
				group.setOnCheckedChangeListener(this);
			}
		});
		mListView.setOnScrollListener(new MyListOnScrollListener()); //列表加载更多业务实现
		
		// Both title buttons share MyOnClick, which picks its action by view id.
		home_title_menu.setOnClickListener(new MyOnClick());
		store_back_imgbtn.setOnClickListener(new MyOnClick());
		
		mProgressBar = (LinearLayout)findViewById(R.id.store_progressBar);
		// Stays visible until the first page arrives or a fix comes back with zero coordinates.
		mProgressBar.setVisibility(View.VISIBLE);
		
		imageHandler = ImageHandler.getsharedImageHandler(this);
		InitLocation();	//定位初始化
		
		home_hongdian = (TextView)findViewById(R.id.home_hongdian);
		storeHelper = new StoreHelper(this);
		
	}
	
    /*====================================
     * 门店列表及详细信息
     *====================================*/
	private void getHttpRequest(double longitude,double latitude,int isAllowGet,int index,JsonHttpResponseHandler jsonHttpResponseHandler){
		// Builds a non-cached storeList request whose param value is a JSON object of the
		// coordinates, the page index with 10 records per page, isAllowGet, the stored deviceId
		// and nearby set to 1, then sends it by GET; the result arrives later in the given
		// handler. A JSONException thrown before the get call is only printed, so no request goes
		// out and the handler never runs.
		StoreHelper storeHelper = new StoreHelper(this);
		ServiceRequest request = new ServiceRequest();
		try {
			request.setScope("storeList"); //请求的key
			request.setCachable(false); //当前这个请求不要做缓存，返回的内容不要缓存下来
			request.putParams("api", "71589902cfead1f1df3a92217c9964e1");
			request.putParams("ver", "1.1");
			request.setNewWay(true);
			
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("longitude",longitude);
			params.put("pageSize",10);	//每页显示记录数
			params.put("index",index); //第几页
			params.put("latitude",latitude);
			params.put("isAllowGet",isAllowGet); //是否取定位位置，0是不取1是取定位位置
			params.put("deviceId",storeHelper.getString("deviceId")); //手机deviceId
			params.put("nearby","1");	//是否获取附近门店
			
			request.putParams("param", JsonUtil.MapToJSON(params));	//构建param的json数据
			
			// A new HttpUtils replaces the field on each request.
			httpUtils = new HttpUtils(this);
			httpUtils.setNewWay(request.isNewWay());
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(jsonHttpResponseHandler);
			Log.i("门店列表请求参数==="+request.getParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    /*====================================
     * 百度地图定位
     ====================================*/
	private void InitLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
    	mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		
		option.setLocationMode(tempMode);//设置定位模式	高精度定位
		option.setCoorType(tempcoor);//返回的定位结果坐标类型为gcj02
		// A 1000 ms span makes the client keep reporting fixes until the listener or onDestroy
		// stops it.
		int span = 1000;
		option.setScanSpan(span);//设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		
	}
	
    /*====================================
     * 初始化右侧划出menu
     ====================================*/
	private void initSlidingMenu() {
		// 获得屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;		// 真实的像素分辨率

		setBehindContentView(R.layout.right); // 侧滑菜单
		FragmentTransaction mFragementTransaction = getSupportFragmentManager().beginTransaction();
		right = new RightSideslippingFragment();
		mFragementTransaction.replace(R.id.main_right_fragment, right);
		// Puts the menu fragment into the behind view's container set just above.
		mFragementTransaction.commit();
		// customize the SlidingMenu
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(1); // 设置是左滑还是右滑，还是左右都可以滑，这里只要右滑
		// Leaves a quarter of the screen width showing; on a 1080-pixel-wide screen, 270 pixels of
		// content stay visible beside the menu.
		mSlidingMenu.setBehindOffset(mScreenWidth / 4); // 设置预留屏幕的宽度
		mSlidingMenu.setFadeDegree(1f); // 设置淡入淡出的比例
		mSlidingMenu.setTouchModeAbove(2); // 设置手势模式
		mSlidingMenu.setSecondaryShadowDrawable(R.drawable.right_shadow); // 设置阴影图片
		mSlidingMenu.setFadeEnabled(true); // 设置滑动时菜单的是否淡入淡出
		mSlidingMenu.setBehindScrollScale(0.001f); // 设置滑动时拖拽效果
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The red dot follows the stored pushPoint boolean each time the screen comes back.
		if(storeHelper.getBoolean("pushPoint")){
			home_hongdian.setVisibility(View.VISIBLE);
		}else{
			home_hongdian.setVisibility(View.GONE);
		}
	    // Page tracking started here is ended by onPageEnd in onPause.
	    MobclickAgent.onPageStart("StoreActivity"); //友盟统计SDK
	    MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
	    MobclickAgent.onPageEnd("StoreActivity");
	    MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时销毁定位
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
    		mLocationClient = null;
		}
	}
	
	/**========================
	 * 门店详细信息业务实现方法
	 ========================*/
	private class MyJsonHttpResponseHandler extends JsonHttpResponseHandler{

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("========门店返回json==========" + response);
			// The first page hides the progress bar whether or not it carries data.
			mProgressBar.setVisibility(View.GONE);
			// A fresh list replaces any earlier one; the adapter built below wraps it, and the
			// load-more handler appends to this same instance.
			storeList = new ArrayList<Map<String,Object>>();
			boolean hasData = response.has("data");
			try {
				if (hasData) {
					JSONObject jsonObject = response.getJSONObject("data");
					if(jsonObject != null){
						if(jsonObject.has("pageIndex")){
							// The server's page number replaces the local one, and the scroll
							// listener counts up from it.
							pageIndex = jsonObject.getInt("pageIndex"); //获取第几页数据
						}
						if(jsonObject.has("count")){
							count = jsonObject.getInt("count"); //获取总记录数
						}
						if(jsonObject.has("pageCount")){
							pageCount = jsonObject.getInt("pageCount"); //获取总页数
							// The footer is needed only when there is a next page; for example,
							// pageCount 3 adds it once, and later responses skip it through
							// isAddFooter.
							if(pageCount > 1 && !isAddFooter){
								mListView.addFooterView(loadMoreView);	//添加加载更多界面
								isAddFooter = true;
							}
						}
						if(jsonObject.has("storeList")){ 
							JSONArray jsonArray = jsonObject.getJSONArray("storeList");
							// getString and getInt throw JSONException when a key is missing,
							// which ends the loop and skips the adapter setup below.
							for (int i = 0; i < jsonArray.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								JSONObject jsonObject2 = jsonArray.getJSONObject(i);
								
								map.put("distance", jsonObject2.getString("distance"));
								map.put("storeName", jsonObject2.getString("storeName"));
								map.put("storeImg", jsonObject2.getString("storeImg"));
								map.put("targetURL", jsonObject2.getString("targetURL"));
								map.put("storeTitle", jsonObject2.getString("storeTitle"));
								map.put("storeShowTime", jsonObject2.getString("storeShowTime"));
								map.put("storeContent", jsonObject2.getString("storeContent"));
								map.put("longitude", jsonObject2.getString("longitude"));
								map.put("latitude", jsonObject2.getString("latitude"));
								map.put("mobile", jsonObject2.getString("mobile"));
								map.put("targetType", jsonObject2.getInt("targetType"));
								
								storeList.add(map);
							}
						}
						if(storeList != null){
							listSize = storeList.size();
							myAdapter = new MyAdapter(StoreListActivity.this, storeList);
							
							//条目出来动画
							ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(myAdapter);
							scaleInAnimationAdapter.setAbsListView(mListView);
							
							mListView.setAdapter(scaleInAnimationAdapter);
							
							//门店listView条目点击事件
							mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
									// The footer was added without item data, so tapping it yields
									// null and is ignored.
									Map<String,Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
									if(map == null) return;
									// Opens the map only when both coordinates are non-empty,
									// passing them on as strings.
									if(!TextUtils.isEmpty(map.get("longitude").toString()) && 
											!TextUtils.isEmpty(map.get("latitude").toString())){
										Intent intent = new Intent(StoreListActivity.this,StoreMapActivity.class);
										intent.putExtra("longitude", map.get("longitude").toString());
										intent.putExtra("latitude", map.get("latitude").toString());
										startActivity(intent);
									}
								}
							});
							
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}
	}
	
	/**========================
	 * 门店加载更多详细信息业务实现方法
	 ========================*/
	private class MoreJsonHttpResponseHandler extends JsonHttpResponseHandler{

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=======门店加载更多=========" + response);
			boolean hasData = response.has("data");
			try {
				if (hasData) {
					JSONObject jsonObject = response.getJSONObject("data");
					if(jsonObject != null){
						// Appends to the list and adapter made by the first response; load-more
						// runs only after that response has set pageCount above 1, so both exist
						// by then.
						if(jsonObject.has("storeList")){
							JSONArray jsonArray = jsonObject.getJSONArray("storeList");
							for (int i = 0; i < jsonArray.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								JSONObject jsonObject2 = jsonArray.getJSONObject(i);
								
								map.put("distance", jsonObject2.getString("distance"));
								map.put("storeName", jsonObject2.getString("storeName"));
								map.put("storeImg", jsonObject2.getString("storeImg"));
								map.put("targetURL", jsonObject2.getString("targetURL"));
								map.put("storeTitle", jsonObject2.getString("storeTitle"));
								map.put("storeShowTime", jsonObject2.getString("storeShowTime"));
								map.put("storeContent", jsonObject2.getString("storeContent"));
								map.put("longitude", jsonObject2.getString("longitude"));
								map.put("latitude", jsonObject2.getString("latitude"));
								map.put("mobile", jsonObject2.getString("mobile"));
								map.put("targetType", jsonObject2.getInt("targetType"));
								
								storeList.add(map);
							}
							// Moving listSize shifts the expected footer position, so the next
							// end-of-list check targets the new last row.
							listSize = storeList.size();
							myAdapter.notifyDataSetChanged();
							// Re-enables load-more. This path and onFailure set flag2 back after
							// the scroll listener clears it.
							flag2 = true;
							lookMoreLinear.setVisibility(View.GONE);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			restoreLoadMore();
		}

		private void restoreLoadMore(){
			// Undoing the increment makes the next idle stop at the end ask for the same page
			// again; for example, a failed request for page 3 puts pageIndex back to 2, and the
			// retry asks for 3.
			pageIndex -= 1;
			flag2 = true;
			lookMoreLinear.setVisibility(View.GONE);
		}
	}
	
	/**=================================
	 * 百度地图定位
	 =================================*/
	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are ignored and the client keeps reporting.
			if (location != null) {
				
				longitude = location.getLongitude(); //经度
				latitude = location.getLatitude(); //纬度
				
				//接收到经纬度后关闭定位并向网络请求数据，否则直接显示定位失败信息
				if(longitude != 0.0 && latitude !=0.0){
					mLocationClient.stop();
					isAllowGet = 1; //取定位位置
					markWords.setVisibility(View.GONE);
					getHttpRequest(longitude, latitude, isAllowGet, pageIndex,new MyJsonHttpResponseHandler());
				}else{
					markWords.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**=====================================
	 * 标题栏按钮点击事件
	 =====================================*/
	class MyOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.home_title_menu:
					// Opens the secondary menu, which holds the right-hand fragment set up in
					// initSlidingMenu.
					mSlidingMenu.showSecondaryMenu(true);
					break;
				case R.id.store_title_menu:
					mSlidingMenu.showSecondaryMenu(true);
					break;
				case R.id.store_back_imgbtn:
					Intent intent = new Intent(StoreListActivity.this, HomeActivity.class);
					intent.putExtra("home", "home");
					startActivity(intent);
					// Finishing after starting HomeActivity removes this screen from the back
					// stack.
					StoreListActivity.this.finish();
					break;
				default:
					break;
			}
		}
	}
	
	/**================================
	 * 门店列表listview滑动监听
	 =================================*/
	class MyListOnScrollListener implements AbsListView.OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch(scrollState){
	            // Paging is checked only when scrolling stops, not on every scroll event.
	            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:   
	            	System.out.println("=======listSize=======" + listSize);
	    			System.out.println("=======lastItem=======" + lastItem);
	    			// Requires the footer to be the last visible row and no load-more request to
	    			// be pending.
	    			if(listSize == lastItem && flag2){
	    				if(pageIndex < pageCount){
	    					loadMoreView.setVisibility(View.VISIBLE);
	    					// Incremented before the request so the handler and restoreLoadMore
	    					// both see the page in flight.
	    					pageIndex += 1; //每刷新一次依次加1
	    					getHttpRequest(longitude,latitude,isAllowGet,pageIndex,new MoreJsonHttpResponseHandler());
	    					// Blocks further load-more requests until a handler sets flag2 back.
	    					flag2 = false;
	    					lookMoreLinear.setVisibility(View.VISIBLE);
	    				}else{
	    					// With all pages loaded, the toast and footer removal run once; flag
	    					// stays false afterwards.
	    					if(flag){
	    						Toast.makeText(StoreListActivity.this, "数据已加载完毕...", 2000).show(); 
	    						if(isAddFooter){
	    							mListView.removeFooterView(loadMoreView);  //移除加载更多界面
	    						}
	    						flag = false;
	    					}
	    				}
	    			}
	                break;
            }
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
            //已显示列表中的最后一个可见项目编号
			lastItem = view.getLastVisiblePosition(); 
		}
		
	}

	
	
	public class MyAdapter extends BaseAdapter {
		
		/**
		 * The same list object as storeList, so appending there plus notifyDataSetChanged shows
		 * new rows.
		 */
		private List<Map<String, Object>> mList;
		private LayoutInflater layoutInflater;
		/**
		 * Reused for each row; getView points it at the holder of the view being filled.
		 */
		private Holder holder=null;
		
		public MyAdapter(Context context, List<Map<String, Object>> mList) {
			this.mList = mList;
			this.layoutInflater = LayoutInflater.from(context);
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
			// The row's map hashCode serves as its id.
			return mList.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// New rows inflate the item layout and cache their views in a Holder tag; recycled
			// rows reuse that holder.
			if(convertView == null){ 
				holder=new Holder();
				convertView = layoutInflater.inflate(R.layout.exclusive_shop_list_item, null);
				holder.storeName = (TextView)convertView.findViewById(R.id.store_item_name);
				holder.storeDistance = (TextView)convertView.findViewById(R.id.store_item_distance);
				holder.storeArea = (TextView)convertView.findViewById(R.id.store_item_area);
				holder.storeAddress = (TextView)convertView.findViewById(R.id.store_item_address);
				holder.storePhone = (TextView)convertView.findViewById(R.id.store_item_phone);
				holder.phoneLayout = (TableRow)convertView.findViewById(R.id.item_phone_layout);
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}
			
			holder.storeName.setText(mList.get(position).get("storeName").toString());
			
			String area = "";
			String address = "";
			// Splits storeContent into lines and keeps the text after a three-character prefix;
			// for example, a line "地区：X" sets area to "X". Lines with neither prefix are ignored,
			// and a later matching line overwrites an earlier one.
			if(!TextUtils.isEmpty(mList.get(position).get("storeContent").toString())){
				String[] arr = mList.get(position).get("storeContent").toString().split("\n");
				for (int i = 0; i < arr.length; i++) {
					if(arr[i].startsWith("地区：")){
						area = arr[i].substring(3);
					}else if(arr[i].startsWith("地址：")){
						address = arr[i].substring(3);
					}
				}
			}
			holder.storeArea.setText(area);
			holder.storeAddress.setText(address);
			// An empty distance shows as 0km.
			if(TextUtils.isEmpty(mList.get(position).get("distance").toString())){
				holder.storeDistance.setText("0km");
			}else{
				// Float.valueOf throws NumberFormatException on non-numeric text; for example,
				// "1.234" is shown as "约1.23km".
				holder.storeDistance.setText("约"+formatDecm(Float.valueOf(mList.get(position).get("distance").toString()))+"km");
			}
			// The phone row is hidden when no mobile number is given.
			if(!TextUtils.isEmpty(mList.get(position).get("mobile").toString())){
				holder.storePhone.setText(mList.get(position).get("mobile").toString());
				holder.phoneLayout.setVisibility(View.VISIBLE);
			}else{
				holder.phoneLayout.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		class Holder{
			TextView storeName;
			TextView storeDistance;
			TextView storeArea;
			TextView storeAddress;
			TextView storePhone;
			TableRow phoneLayout;
		}

	}
	
    /*====================================
     *格式化小数2位
     *====================================*/
	private float formatDecm(float f){ 
		// US symbols force a '.' separator so parseFloat can read the text back under any default
		// locale. For example, 3.456 formats to "3.46" and returns 3.46, while 0.5 formats to
		// ".50" and returns 0.5.
		DecimalFormat df = new DecimalFormat( "#.00", new DecimalFormatSymbols(Locale.US)); 
		float df_f = Float.parseFloat(df.format(f)); 
		return df_f;
	}
	 
    /*==========================
     * 重写返回方法
     ==========================*/
	@Override
	public void onBackPressed() {
		// After the default back handling, HomeActivity is started with the home extra, as the
		// title bar back button does.
		super.onBackPressed();
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("home", "home");
		startActivity(intent);
		
	}
	
}
