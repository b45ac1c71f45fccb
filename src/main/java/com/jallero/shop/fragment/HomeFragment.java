/*
 * Builds the home screen. It inflates its layout once in onCreate, sizes two promo images to the
 * screen, and requests home data whose banner list feeds a looping image carousel with a sliding
 * cursor strip. The carousel holds two padding pages, a copy of the last banner at position 0 and
 * a copy of the first at the end, so pageIndex runs from 0 to n+1 and setCurrentItem folds the
 * ends back onto real pages. A Timer advances pageIndex every 3 s and posts to mHandler, which
 * moves the pager; dragging stops the timer, and idling or onResume restarts it. The stored
 * pushPoint flag, set from the response's version and read by a broadcast receiver, drives the
 * activity's static red-dot view.
 */
package com.jallero.shop.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.Resource;
import com.jallero.pages.T;
import com.jallero.shop.R;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.InformationActivity;
import com.jallero.shop.activitys.MipcaActivityCapture;
import com.jallero.shop.activitys.StoreListActivity;
import com.jallero.shop.activitys.WebViewResActivity;
import com.jallero.shop.activitys.util.DensityUtil;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.util.JsonUtil;
import com.jallero.util.LinkedUri;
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
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//首页
public class HomeFragment extends Fragment {
	// 热线
	static final String Hotline = "400-555-0123";
	private FragmentManager fragmentManager;
	/**
	 * Holds the showText of the last banner parsed, since each loop pass overwrites it.
	 */
	public String showText;
	private HomeActivity activity;
	private View view;
	private ViewPager viewPager;// 广告滚动
	private LinearLayout cursor, progressBanner;// 滚动条
	private List<View> viewPagerList;
	/**
	 * Real page (1..n) the cursor animation last moved to; it is the start offset of the next
	 * animation.
	 */
	private int currIndex = 0;// 当前页
	/**
	 * Banner count from the last response; banner clicks are ignored while it is zero.
	 */
	private int counts = 0;
	private int width;
	/**
	 * Equals 2 * width / n, about the full screen width over the banner count: a 1080 px screen
	 * (width 540) with 4 banners gives 270 px.
	 */
	private int cursorWidth;
	private List<Resource> bannerResource = null;// 服务器数据
	private List<Resource> categoryResource; 
	/**
	 * Pager position including the padding pages; the timer thread, handler, page listener and
	 * click handler all read or change it.
	 */
	private int pageIndex = 1;
	private ImageView home_store_img, home_security_img;
	private PushBroadCast pushBroadCast;
	private RequestQueue mQueue = null;
	private ImageLoader imageLoader;
	private HttpUtils httpUtils;
	private StoreHelper storeHelper;
	private Timer mTimer; // 计时器
	private TimerTask mTask; // timerTask
	/**
	 * True between startTask and stopTask, so the page listener neither restarts a running timer
	 * nor stops a stopped one.
	 */
	private boolean isTaskRun; // sendMessage()标记
	private static final int SCROLL_ACTION = 1;// 不停跳转

	/**
	 * The layout is inflated here rather than in onCreateView, so prepareView must run before
	 * layoutDimen, which reads the image views, and before requestNetWork, whose callback touches
	 * the pager and cursor.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (HomeActivity) getActivity();
		// One request queue and bitmap cache per fragment, shared by every banner image.
		mQueue = Volley.newRequestQueue(activity);
		imageLoader = new ImageLoader(mQueue, new BitmapCache());

		viewPagerList = new ArrayList<View>();
		storeHelper = new StoreHelper(activity);
		fragmentManager = activity.getSupportFragmentManager();
		// 导入布局
		view = LayoutInflater.from(activity).inflate(R.layout.fragment_home,null);
		prepareView();// 初始化
		layoutDimen();//计算宽高
		requestNetWork();// 请求网络数据
		// 推送集合
		IntentFilter myIntent = new IntentFilter("redPush");
		pushBroadCast = new PushBroadCast();
		getActivity().registerReceiver(pushBroadCast, myIntent);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HomeFragment");	//统计页面
		// Before banners arrive, setCurrentItem does nothing, but the timer still ticks; a
		// successful response resets pageIndex to 1.
		setCurrentItem();
		startTask();
	}

	
	/**
	 * Shows the red dot when the stored pushPoint flag is true; it never hides it.
	 */
	class PushBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(storeHelper.getBoolean("pushPoint")){
				HomeActivity.home_hongdian.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(pushBroadCast);
	}
	
	//首页服务器接口
	private void requestNetWork() {
		try {
			// The scope also serves as the request URL, and the param JSON carries the stored user
			// id and device token; a JSONException while building it is swallowed, so no request
			// is sent and the progress view stays visible.
			ServiceRequest serviceRequest = new ServiceRequest();
			serviceRequest.setScope("attention.attentionHome.attentionHome");
			serviceRequest.setNewWay(true);
			// 上送参数
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("userId", storeHelper.getInteger("userId"));
			param.put("app_token", storeHelper.getString("device_token"));
			serviceRequest.putParams("param", JsonUtil.MapToJSON(param));
			httpUtils = new HttpUtils(activity);
			httpUtils.setNewWay(serviceRequest.isNewWay());
			httpUtils.setHttpRequestURL(serviceRequest.getScope());
			httpUtils.setHttpRequestParams(serviceRequest);
			httpUtils.get(new MyJsonHttpResponseHandler());
			Log.i("我的关注请求参数："+serviceRequest.getParam());
		} catch (JSONException e) {
		}
	}

	/**
	 * Reads banner, categoryName, showPrivilege and version from the data object, each only if its
	 * key exists. One JSONException ends all later parsing, so a banner without imgSrc also skips
	 * the category and version handling.
	 */
	class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("我的关注界面=======response====="+response);
			boolean hasData = response.has("data");
			try {
				if (hasData) {
					JSONObject data = response.getJSONObject("data");
					if (data != null) {
						// Hidden as soon as a data object arrives, even if it has no banners.
						progressBanner.setVisibility(View.GONE); 	// 隐藏进度条
						//获取banner轮播图	
						if (data.has("banner") && data.getJSONArray("banner").length() > 0) {	
							bannerResource = new ArrayList<Resource>();
							JSONArray bannerArray = data.getJSONArray("banner");
							for (int i = 0; i < bannerArray.length(); i++) {
								JSONObject bannerObject = bannerArray.getJSONObject(i);
								Resource resource = new Resource();
								T t = new T();
								Map<String, Object> maps = new HashMap<String, Object>();
								maps.put("imgSrc", bannerObject.getString("imgSrc"));
								maps.put("showText", bannerObject.getString("showText"));
								showText = bannerObject.getString("showText");
								maps.put("targetURL", bannerObject.getString("targetURL"));
								// A missing activityLink becomes the sentinel "noactivityLink",
								// which the click handler uses to choose between the web view and
								// targetURL.
								String activityLink = "";
								if (bannerObject.has("activityLink")) { // 广告链接
									activityLink = bannerObject.getString("activityLink");
									maps.put("activityLink", activityLink);
								} else {
									activityLink = "noactivityLink";
									maps.put("activityLink", activityLink);
								}
								// targetType is optional; when absent, the key is left out of the
								// map.
								if (bannerObject.has("targetType")) { // targetType点击标识
									int targetType = bannerObject.getInt("targetType");
									maps.put("targetType", targetType);
								}
								t.setM(maps);
								resource.setProperty(t);
								bannerResource.add(resource);
							}
							
							counts = bannerResource.size();
							// Integer division, so with 1080 px and 7 banners the cursor is 154 px
							// and the strip falls a few pixels short.
							cursorWidth = 2 * width / bannerResource.size();
							// 滚动条的布局
							ViewGroup.LayoutParams cursor_params = cursor.getLayoutParams();
							cursor_params.width = cursorWidth;
							cursor.setLayoutParams(cursor_params);
							cursor.setVisibility(View.VISIBLE);
							// 首尾各多放一张图片，用于循环滚动
							for (int i = 0; i < bannerResource.size() + 2; i++) {
								NetworkImageView networkImageView = new NetworkImageView(activity);
								networkImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
								networkImageView.setScaleType(ImageView.ScaleType.FIT_XY);
								networkImageView.setDefaultImageResId(R.drawable.image_placeholder);
								networkImageView.setErrorImageResId(R.drawable.image_placeholder);
								if (i == 0) {
									networkImageView.setImageUrl((String) bannerResource.get(
											bannerResource.size() - 1).getMap().get("imgSrc"), imageLoader);
								} else if(i == bannerResource.size()+1){
									networkImageView.setImageUrl((String) bannerResource.get(0)
											.getMap().get("imgSrc"),imageLoader);	
								} else {
									networkImageView.setImageUrl((String) bannerResource.get(i - 1).getMap().get("imgSrc"), imageLoader); 
								}
								// Appended in position order, so the adapter's position equals the
								// list index.
								viewPagerList.add(networkImageView);
							}
							ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(activity, viewPagerList, bannerResource);
							viewPager.setAdapter(viewPagerAdapter);
							// Starts on the first real banner without animation, with pageIndex
							// matched so the timer continues from there.
							viewPager.setCurrentItem(1, false);
							pageIndex = 1;
							// 监听图片改变事件
							viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
								// Last cursor offset in pixels; the animation runs only when the
								// target offset differs.
								int len = 0;
								@Override
								public void onPageScrolled(int i, float v, int j) {
								}
								@Override
								public void onPageSelected(int i) {
									// pageIndex keeps the raw position, and i is folded for the
									// cursor: n+1 becomes 1 and 0 becomes n. The pager itself
									// leaves a padding page on the next timer tick or idle state.
									pageIndex = i;
									if(i == bannerResource.size()+1){
										i=1;
									}
									if(i==0)
										i=bannerResource.size();
									if(len != cursorWidth * (i-1)){
										// 偏移量,一个页面的宽度 Animation方式效果
										Animation animation = new TranslateAnimation(cursorWidth* currIndex, cursorWidth* (i - 1), 0, 0);
										// 记录当前的页面被选中
										currIndex = i;
										// 动画结束后出于当前位置
										animation.setFillAfter(true);
										animation.setDuration(300);
										cursor.startAnimation(animation);
										len = cursorWidth * (i-1);
									}
								}
								@Override
								public void onPageScrollStateChanged(int arg0) {
									// 0 is the idle state: snap off any padding page and restart
									// auto-scrolling. 1 is dragging: stop the timer so it doesn't
									// fight the finger. Settling (2) is ignored.
									if(arg0 == 0){
										if(!isTaskRun)
										{
											setCurrentItem();
											startTask();
										}
									}else if(arg0 == 1){
										if(isTaskRun)
										{
											stopTask();
										}
									}
								}
							});
						}
						
						// 获取分类名称categoryName
						if (data.has("categoryName")) {	
							// Same map shape as banners but with no activityLink.
							categoryResource = new ArrayList<Resource>();
							JSONArray categoryArray = data.getJSONArray("categoryName");
							for (int i = 0; i < categoryArray.length(); i++) {
								JSONObject categoryObject = categoryArray.getJSONObject(i);
								Resource resource = new Resource();
								T t = new T();
								Map<String, Object> maps = new HashMap<String, Object>();
								maps.put("imgSrc", categoryObject.getString("imgSrc"));
								maps.put("showText", categoryObject.getString("showText"));
								maps.put("targetURL", categoryObject.getString("targetURL"));
								if (categoryObject.has("targetType")) { // targetType点击标识
									int targetType = categoryObject.getInt("targetType");
									maps.put("targetType", targetType);
								}
								t.setM(maps);
								resource.setProperty(t);
								categoryResource.add(resource);
							}
						}
						
						//获取showPrivilege是否展示
						if (data.has("showPrivilege")) {
							String showPrivilege = data.getString("showPrivilege");
							storeHelper.setString("showPrivilege", showPrivilege);
						}
						// 获取版本号version并保存。
						if (data.has("version")) { 
							// If the server version exceeds the stored pushVersion, the new
							// version is stored and the dot shown; otherwise the flag is cleared
							// and the dot hidden. Stored 5 and server 6 show it; a later response
							// with 6 hides it.
							int versionCode = data.getInt("version");
							//判断是否需要显示推送小红点
							if (versionCode > storeHelper.getInteger("pushVersion")) {
								storeHelper.setInteger("pushVersion", versionCode); 
								storeHelper.setBoolean("pushPoint",true);
								if(HomeActivity.home_hongdian!=null){
									HomeActivity.home_hongdian.setVisibility(View.VISIBLE);
								}
							} else {storeHelper.setBoolean("pushPoint",false);
							if(HomeActivity.home_hongdian!=null){
								HomeActivity.home_hongdian.setVisibility(View.GONE);
							}
						}
					}
				}
			}
			} catch (JSONException e) {
				// Only logged; fields parsed before the error keep their values.
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Only logged, so the progress view stays visible and no banners appear.
			Log.d("我的关注界面失败=====" + errorResponse);
		}
	}

	// 宽高
		private void layoutDimen() {
			// 左边距右边距分开
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Half the screen width, doubled again when cursorWidth is computed.
			width = metrics.widthPixels / 2;
			// Decoded only to read the drawable's size for the aspect ratio.
			Bitmap store = BitmapFactory.decodeResource(activity.getResources(),R.drawable.home_store);
			ViewGroup.LayoutParams lp_store = home_store_img.getLayoutParams();
			int cTargetLength = metrics.widthPixels - DensityUtil.dip2px(activity, 20);
			// Target width is the screen minus 20 dp, and height keeps the drawable's ratio: a
			// 600x300 image on 1080 px with 20 dp = 60 px gives 1020x510.
			int iTargetHeight = (int) (((float)store.getHeight() / (float)store.getWidth()) * cTargetLength);
			lp_store.width = cTargetLength;
			lp_store.height = iTargetHeight;
			home_store_img.setLayoutParams(lp_store);

			// Same sizing for the security image.
			Bitmap security = BitmapFactory.decodeResource(activity.getResources(),R.drawable.home_security);
			ViewGroup.LayoutParams lp_security = home_security_img.getLayoutParams();
			int cTargetLength_1 = metrics.widthPixels - DensityUtil.dip2px(activity, 20);
			int iTargetHeight_1 = (int) (((float)security.getHeight() / (float)security.getWidth()) * cTargetLength_1);
			lp_security.width = cTargetLength_1;
			lp_security.height = iTargetHeight_1;
			home_security_img.setLayoutParams(lp_security);
		}
	// 返回onCreate中加载的布局
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Returns the single view built in onCreate; container is ignored.
		return view;
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HomeFragment");     //统计页面
		// The timer stops while the page is hidden; onResume starts it again.
		stopTask();
	}

	/**
	 * 定义对view的初始化 
	 */
	private void prepareView() {
		 // Must run after inflation; both images share one listener class that dispatches on view
		 // id.
		 viewPager = (ViewPager) view.findViewById(R.id.guideShow_viewpager);
		 cursor = (LinearLayout) view.findViewById(R.id.cursor_fragment_home);
		 progressBanner = (LinearLayout) view.findViewById(R.id.banner_fragment_home);//进度条
		 home_store_img = (ImageView) view.findViewById(R.id.home_store_img);//地址
		 home_security_img = (ImageView) view.findViewById(R.id.home_security_img);//二维码扫描
		 home_store_img.setOnClickListener(new MyOnclick());
		 home_security_img.setOnClickListener(new MyOnclick());
	}

	/***
	 * 门店与防伪扫描点击事件
	 */
	class MyOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The store image opens the store list; the security image opens the capture screen
			// with the security extra set to true.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.home_store_img:
				intent.setClass(activity, StoreListActivity.class);
				startActivity(intent);
				break;
			case R.id.home_security_img:
				intent.setClass(activity, MipcaActivityCapture.class);
				intent.putExtra("security", true);
				startActivity(intent);
				break;
			}
		}
	}


	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	private String getVersionName() {
		// Stays empty if the package lookup throws.
		String version = "";
		try {
			PackageManager manager = activity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(activity.getPackageName(),0);
			version = info.versionName;
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * 防伪查询弹框
	 */
	public void dialog() {
		// The "取消" button only dismisses. "拨打" sends ACTION_CALL to the hotline, which Android
		// allows only with the CALL_PHONE permission.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("查询电话：" + HomeFragment.Hotline);
		builder.setTitle("防伪查询");
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();// 取消dialog
					}
				});
		builder.setNegativeButton("拨打",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent dialIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + HomeFragment.Hotline));
						getActivity().startActivity(dialIntent);
					}
				});
		builder.create().show();
	}

	/**
	 * 定时器方法 每3000ms执行一次，切换到下一页
	 */
	private void startTask() {
		// Cancels any old timer and task first, so repeated calls from onResume or the idle state
		// leave a single schedule.
		isTaskRun = true;
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();

		if (mTask != null) {
			mTask.cancel();
		}
		mTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread; the pager is moved only through the handler on the
				// thread that created mHandler.
				pageIndex++;
				mHandler.sendEmptyMessage(SCROLL_ACTION);
			}
		};
		// The task repeats every 3000 ms, advancing one page each time.
		mTimer.schedule(mTask, 3000, 3000);
	}

	/**
	 * 设置ViewPager 当前ITEM项
	 */
	private void setCurrentItem() {
		// Does nothing until banners exist. With n = 3, a tick from 3 makes pageIndex 4 = n+1,
		// which folds to 1, and the pager jumps there without animation.
		if (null != bannerResource) {
			if (pageIndex == 0) {
				pageIndex = bannerResource.size();
			} else if (pageIndex == bannerResource.size() + 1) {
				pageIndex = 1;
			}
			viewPager.setCurrentItem(pageIndex, false);
		}

	}

	/**
	 * 停止定时器
	 */
	private void stopTask() {
		isTaskRun = false;
		// A cancelled Timer cannot schedule again, which is why startTask always creates a new
		// one.
		mTimer.cancel();
	}
	
	/**
	 * Built with the default constructor on the thread creating the fragment; only SCROLL_ACTION
	 * has an effect.
	 */
	Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCROLL_ACTION:
				setCurrentItem();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Serves the prebuilt banner views by position, n+2 in all, and routes their clicks.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		private List<View> views;
		private Context mContext;
		private List<Resource> list;

		public ViewPagerAdapter(Context context, List<View> views,List<Resource> list) {
			this.views = views;
			this.mContext = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			// A fresh click listener is attached each time a page is instantiated.
			ImageView imageView = (ImageView) views.get(position);
			/**
			 * 点击banner
			 */
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (counts == 0) {
						return;
					}
					// Maps the current page to its banner: position 2 opens the second banner,
					// index 1.
					Resource resource = list.get(pageIndex-1);
					String showText = resource.getMap().get("showText").toString(); 
					String activityLink = resource.getMap().get("activityLink").toString();//取活动链接
					// With a real link, it is stored and opened in the web view; "store" becomes
					// "m", and "shop" becomes "wap" only when the link contains "store".
					if (!resource.getMap().get("activityLink").equals("noactivityLink")) {
						//存储点击的活动链接
						storeHelper.setString("click_activityLink", activityLink);
						Intent intent = new Intent(getActivity(),WebViewResActivity.class);
						if (activityLink.contains("store")) {
							activityLink = activityLink.replace("store", "m") .replace("shop", "wap");
						}
					
						intent.putExtra("URL", activityLink);  
						startActivity(intent);
					} else {
						//保存显示内容
						String shareImageLink = resource.getMap().get("imgSrc").toString();
						storeHelper.setString("shareImageLink", shareImageLink);
						//存储点击的显示文字
						storeHelper.setString("click_showText", showText);
						String url = (String) resource.getMap().get("targetURL");
						if (url != null) {								
							storeHelper.setBoolean("pushPoint",false);
							if(url.startsWith("page://webView?webViewId=")) {
								
								Intent intent = new Intent(getActivity(), InformationActivity.class);
								intent.putExtra("webViewId", url.substring(url.indexOf("=")+1, url.length()));
								getActivity().startActivity(intent);
							}else {
								LinkedUri.forward(activity, url, 0);	
							}	
						}
					}
				}
			});
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public Parcelable saveState() {
			// Keeps the default state handling; the views themselves come from the fragment's
			// list.
			return super.saveState();
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			super.restoreState(arg0, arg1);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}
	}
}
