/*
 * Shows a paged list of clubs from the server, either all clubs or one of four channels, with a
 * bottom tab bar and a right-side sliding menu. onCreate looks up views, sets up the menu and
 * listeners, then requests page 1 through getHttpRequest with MyJsonHttpResponseHandler. Channel
 * buttons reset pageIndex and call getHttpRequestChannel with ChannelJsonHttpResponseHandler. Both
 * first-page handlers replace clubListResourcecontext and install a fresh MyAdapter, while
 * scrolling to the footer sends the matching request with MoreJsonHttpResponseHandler, which
 * appends to that same list. pageIndex, CHANNELTAG, listSize and flag2 are shared by the handlers
 * and the scroll listener.
 */
package com.jallero.shop.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.pages.T;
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
import com.jallero.util.LinkedUri;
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
 * app俱乐部频道
 */
public class ClubActivity extends BaseSlidingFragmentActivity {
	private ListView mListView;
	/**
	 * Backing list of the current adapter; load-more appends to it in place, so it must remain the
	 * very object passed to myAdapter until the next first-page load replaces both.
	 */
	private List<Resource> clubListResourcecontext = new ArrayList<Resource>();// 俱乐部信息集合
	private ImageHandler imageHandler;
	private LinearLayout mProgressBar;// 进度条
	private MyAdapter myAdapter;
	private RadioGroup radioGroup;// 实现底部导航menu
	private RadioButton tab_btn_home;// 首页菜单
	private RadioButton tab_btn_brand;// 品牌菜单
	private RadioButton tab_btn_shop;// 商城菜单
	private RadioButton tab_btn_ning;// 宁团菜单
	private RadioButton tab_btn_my;// 我的菜单
	private ImageButton home_title_menu;// 头部侧滑menu
	private SlidingMenu mSlidingMenu;// 侧滑menu
	private RightSideslippingFragment right;// 右边侧拉menu
	private ImageButton clubBasketball;// 篮球频道按钮
	private ImageButton clubRun;// 跑步频道按钮
	private ImageButton clubBadminton;// 羽毛球频道按钮
	private ImageButton clubSport;// 运动频道按钮
	private ImageButton clubAll; //全部频道
	private ImageButton club_back_imgbtn;// 退出俱乐部

	private StoreHelper storeHelper;// 存储对象
	private HttpUtils httpUtils;// httpUtils对象
	/**
	 * Page last requested or reported by the server, shared by the all-clubs and channel lists;
	 * reset to 1 by every channel button and decremented when a load-more request fails.
	 */
	private int pageIndex = 1;// 请求页码
	/**
	 * Total pages of the all-clubs list; the scroll listener compares pageIndex with it only while
	 * CHANNELTAG is 0.
	 */
	private int pageCount = 0; // 返回页总数
	private LinearLayout dataRequestError; // 请求服务器数据失败
	private LinearLayout notDataReturn;// 该频道无团队
	/**
	 * Position of the last visible row, refreshed on every scroll callback and compared with
	 * listSize when scrolling stops.
	 */
	private int lastItem;
	private View loadMoreView; // 加载提示view
	private LinearLayout lookMoreLinear;
	/**
	 * Number of club rows in the list; when the footer is attached it sits at exactly this
	 * position.
	 */
	private int listSize;
	private int count = 0; // 符合条件俱乐部数
	/**
	 * Gates the end-of-data toast and footer removal; it is only ever set to false in this class,
	 * so that branch runs once per activity instance.
	 */
	private boolean flag = true;
	/**
	 * True while no load-more request is in flight; the scroll listener sends a new page request
	 * only when it is true.
	 */
	private boolean flag2 = true;
	/**
	 * Tracks whether loadMoreView is attached as the list footer, so it is never added or removed
	 * twice.
	 */
	private boolean isAddFooter = false;
	private TextView home_hongdian;// 活动提示红点

	/**
	 * Selected channel: 0 is all clubs, 1 to 4 are the channel buttons; sent as the type of
	 * channel requests and used by the scroll listener to pick the request and page count.
	 */
	private int CHANNELTAG = 0;// 频道标签
	// 频道变量
	private int channelCount = 1;
	/**
	 * Total pages of the selected channel, taken from the channel response.
	 */
	private int channelPageCount = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.club);
		ShopApplication.getApplicationInstance().addActivity(this);

		// Views are looked up before listeners are attached, and the first request goes out last
		// with CHANNELTAG still 0, so the all-clubs list loads first.
		initView();
		initSlidingMenu();
		viewClickListener();
		getHttpRequest(pageIndex, new MyJsonHttpResponseHandler());
	}

	/**
	 * Wires scrolling, the bottom tabs and the header and channel buttons; each button gets its
	 * own MyOnClickLister, which dispatches on the view id.
	 */
	private void viewClickListener() {
		// 设置滚动监听
		mListView.setOnScrollListener(new MyListOnScrollListener());

		// radioButton 点击时间
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			// 点击效果实现
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Intent intent = new Intent();
				// Each tab opens HomeActivity with an extra whose key and value name the tab to
				// show.
				switch (checkedId) {
				case R.id.tab_btn_home:
					intent.setClass(ClubActivity.this, HomeActivity.class);
					intent.putExtra("home", "home");
					startActivity(intent);
					break;
				case R.id.tab_btn_brand:
					intent.setClass(ClubActivity.this, HomeActivity.class);
					intent.putExtra("brand", "brand");
					startActivity(intent);
					break;
				case R.id.tab_btn_shop:
					intent.setClass(ClubActivity.this, HomeActivity.class);
					intent.putExtra("shop", "shop");
					startActivity(intent);
					break;
				case R.id.tab_btn_ning:
					intent.setClass(ClubActivity.this, HomeActivity.class);
					intent.putExtra("ning", "ning");
					startActivity(intent);
					break;
				case R.id.tab_btn_my:
					// The stored expiry is multiplied by 1000L so the comparison runs in long
					// milliseconds against the current time; an expiry in the past sends the user
					// to LoginActivity instead of the personal tab.
					boolean bool1 = (LoginPage.getExpire(ClubActivity.this) * 1000L) < System
							.currentTimeMillis();
					if (bool1) {// 登录失效
						intent = new Intent(ClubActivity.this,
								LoginActivity.class);
						intent.putExtra("unLogin", 7);
						startActivity(intent);
					} else {
						intent.setClass(ClubActivity.this, HomeActivity.class);
						intent.putExtra("my", "my");
						startActivity(intent);
					}
					break;
				default:
					break;
				}
				// Clearing the check with the listener detached keeps clearCheck from re-entering
				// this method, and leaves no tab checked so the same tab can be tapped again.
				group.setOnCheckedChangeListener(null);
				group.clearCheck();
				group.setOnCheckedChangeListener(this);
			}
		});

		home_title_menu.setOnClickListener(new MyOnClickLister());
		club_back_imgbtn.setOnClickListener(new MyOnClickLister());
		clubBasketball.setOnClickListener(new MyOnClickLister());
		clubRun.setOnClickListener(new MyOnClickLister());
		clubBadminton.setOnClickListener(new MyOnClickLister());
		clubSport.setOnClickListener(new MyOnClickLister());
		clubAll.setOnClickListener(new MyOnClickLister());
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.club_listview);
		// The footer view is inflated once and reused; it is attached to the list only when a
		// response reports more than one page.
		loadMoreView = getLayoutInflater().inflate(R.layout.look_more_data,
				null);// 加载更多
		lookMoreLinear = (LinearLayout) loadMoreView
				.findViewById(R.id.loading_layout);

		imageHandler = ImageHandler.getsharedImageHandler(this);// 单例模式实现图片异步加载
		mProgressBar = (LinearLayout) findViewById(R.id.club_progressBar);// 进度条

		radioGroup = (RadioGroup) findViewById(R.id.rg_tab);// 实现底部导航menu
		tab_btn_home = (RadioButton) findViewById(R.id.tab_btn_home);// 首页菜单
		tab_btn_brand = (RadioButton) findViewById(R.id.tab_btn_brand);// 品牌菜单
		tab_btn_my = (RadioButton) findViewById(R.id.tab_btn_my);// 我的菜单
		tab_btn_ning = (RadioButton) findViewById(R.id.tab_btn_ning);// 宁团菜单
		tab_btn_shop = (RadioButton) findViewById(R.id.tab_btn_shop);// 商城菜单
		home_title_menu = (ImageButton) findViewById(R.id.club_title_menu);// 头部侧滑menu
		club_back_imgbtn = (ImageButton) findViewById(R.id.club_back_imgbtn);// 退出俱乐部

		clubBasketball = (ImageButton) findViewById(R.id.club_basketball);// 篮球频道按钮
		clubRun = (ImageButton) findViewById(R.id.club_run);// 跑步频道按钮
		clubBadminton = (ImageButton) findViewById(R.id.club_badminton);// 羽毛球频道按钮
		clubSport = (ImageButton) findViewById(R.id.club_sport);// 运动频道按钮
		clubAll = (ImageButton) findViewById(R.id.all_channel);//全部频道按钮

		dataRequestError = (LinearLayout) findViewById(R.id.load_error);
		notDataReturn = (LinearLayout) findViewById(R.id.not_data_return);

		home_hongdian = (TextView) findViewById(R.id.home_hongdian);
		// Kept as a field because onResume reads the red-dot flag from it.
		storeHelper = new StoreHelper(ClubActivity.this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The red dot follows the stored pushPoint flag each time the activity comes back to the
		// foreground.
		if (storeHelper.getBoolean("pushPoint")) {// 活动提示红点
			home_hongdian.setVisibility(View.VISIBLE);
		} else {
			home_hongdian.setVisibility(View.GONE);
		}

		// U-mob
		MobclickAgent.onPageStart("ClubActivity");
		// Page tracking started here is paired with the end calls in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// U-mob
		MobclickAgent.onPageEnd("ClubActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化右边侧拉
	 */
	private void initSlidingMenu() {
		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		// Screen width in pixels; a quarter of it becomes the behind offset, e.g. a width of 1080
		// gives 270.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;

		// 设置右边(二级侧滑菜单)
		setBehindContentView(R.layout.right);
		// The right fragment is placed into the behind layout before the sliding menu itself is
		// configured.
		FragmentTransaction mFragementTransaction = getSupportFragmentManager()
				.beginTransaction();
		right = new RightSideslippingFragment();
		mFragementTransaction.replace(R.id.main_right_fragment, right);
		mFragementTransaction.commit();

		// 获取滑动菜单
		mSlidingMenu = getSlidingMenu();
		// 设置右侧滑栏
		mSlidingMenu.setMode(1);
		// 设置显示宽度
		// 屏幕偏移量
		mSlidingMenu.setBehindOffset(mScreenWidth / 4);
		// 渐变效果
		mSlidingMenu.setFadeDegree(1.0f);

		// 设置触摸模式
		mSlidingMenu.setTouchModeAbove(2);
		// 设置阴影图片
		mSlidingMenu.setSecondaryShadowDrawable(R.drawable.right_shadow);
		// 启用渐变
		mSlidingMenu.setFadeEnabled(true);
		// 缩放比例
		mSlidingMenu.setBehindScrollScale(0.001f);

	}

	/**
	 * 服务器请求
	 * 
	 * @param pageIndex
	 * @param jsonHttpResponseHandler
	 */
	private void getHttpRequest(int pageIndex,
			JsonHttpResponseHandler jsonHttpResponseHandler) {
		// Builds a clubList request for one page of ten clubs; the page values travel as a JSON
		// object under param, the rest as separate parameters, and the handler passed in decides
		// whether the page replaces or extends the list.
		ServiceRequest request = new ServiceRequest();
		try {
			request.setScope("clubList");// 请求数据服务名称
			request.setCachable(false);// 设置是否可缓存
			request.putParams("api", "YOUR_API_KEY");
			request.putParams("ver", "1.1");// 设定版本号 Number 针对版本提供不同的输出
			request.setNewWay(true);
			Map<String, Object> params = new HashMap<>();
			params.put("userId", 0);
			params.put("pageSize", 10);
			params.put("index", pageIndex);
			params.put("userName", "aa");
			params.put("token", "aa");

			request.putParams("param", JsonUtil.MapToJSON(params));// param参数

			// A new HttpUtils is made on each call and stored in the field, so the field always
			// refers to the latest request.
			httpUtils = new HttpUtils(ClubActivity.this);
			httpUtils.setNewWay(request.isNewWay());
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);

			httpUtils.get(jsonHttpResponseHandler);

		} catch (JSONException e) {
			// A JSONException while building the parameters only prints the trace, so no request
			// is sent and the handler is never called.
			e.printStackTrace();
		}
	}

	/**
	 * 频道团队服务器请求
	 * 
	 * @param channelPageIndex
	 * @param jsonHttpResponseHandler
	 */
	private void getHttpRequestChannel(int channelPageIndex,
			JsonHttpResponseHandler jsonHttpResponseHandler) {
		// Same shape as getHttpRequest but for the clubClassifyList scope, with CHANNELTAG as
		// type, so CHANNELTAG must already hold the chosen channel before this runs.
		ServiceRequest request = new ServiceRequest();
		try {
			request.setScope("clubClassifyList");// 请求数据服务名称
			request.setCachable(false);// 设置是否可缓存
			request.setNewWay(true);
			Map<String, Object> params = new HashMap<>();
			params.put("pageSize", 10);
			params.put("index", channelPageIndex);
			params.put("type", CHANNELTAG);

			request.putParams("param", JsonUtil.MapToJSON(params));// param参数

			httpUtils = new HttpUtils(ClubActivity.this);
			httpUtils.setNewWay(request.isNewWay());
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);

			httpUtils.get(jsonHttpResponseHandler);

			// Error and no-data views are hidden here because the channel handler's onStart,
			// unlike MyJsonHttpResponseHandler's, leaves them as they are.
			dataRequestError.setVisibility(View.GONE);
			notDataReturn.setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 返回键监听
	@Override
	public void onBackPressed() {
		// super finishes this activity, then HomeActivity is opened on its home tab.
		super.onBackPressed();
		Intent intent = new Intent(ClubActivity.this, HomeActivity.class);
		intent.putExtra("home", "home");
		startActivity(intent);
	}

	/**
	 * Handles page 1 of the all-clubs list, both at start and when the all-channels button is
	 * pressed; it replaces the list rather than appending.
	 */
	private class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			mProgressBar.setVisibility(View.VISIBLE);
			// Channel buttons stay disabled while the request runs, so another channel cannot be
			// loaded over it; both onSuccess and onFailure enable them again.
			channelClickunable();
			// 点击刷新时，网络状态变化
			dataRequestError.setVisibility(View.GONE);
			notDataReturn.setVisibility(View.GONE);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("==============俱乐部返回json==========" + response);
			boolean has = response.has("data");
			// The progress bar and channel buttons are reset before this check, as the channel
			// handler does, so a response without "data" still ends the loading state.
			mProgressBar.setVisibility(View.GONE);
			channelClickable();
			if (has) {
				try {
					// getJSONObject throws if data is not an object, which lands in the catch
					// below and shows the no-data view.
					JSONObject data = response.getJSONObject("data");
					if (data == null) {
						return;
					}
					channelClickable();
					if (data.has("pageIndex")) {
						// The server's page index overwrites pageIndex, so the scroll listener
						// continues from the page the server reports.
						pageIndex = data.getInt("pageIndex");
					}
					if (data.has("count")) {
						count = data.getInt("count");
					}
					if (data.has("pageCount")) {
						pageCount = data.getInt("pageCount");
						if (pageCount > 1) {// 显示"加载更多"提示
							if (!isAddFooter) {
								mListView.addFooterView(loadMoreView); // 设置列表底部视图
								isAddFooter = true;
							}
						}
					}
					if (data.has("clubList")) {
						JSONArray clubs = data.getJSONArray("clubList");
						// A new list object is created here, so the adapter built below gets it
						// and later load-more appends go into it.
						clubListResourcecontext = new ArrayList<Resource>();
						for (int i = 0; i < clubs.length(); i++) {
							Resource res = new Resource();
							T t = new T();
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject club = clubs.getJSONObject(i);

							// getString and getInt throw when a key is missing, so one incomplete
							// club sends the whole page to the catch block.
							map.put("clubName", club.getString("clubName"));
							map.put("clubTitle", club.getString("clubTitle"));
							map.put("clubContent",
									club.getString("clubContent"));
							map.put("targetURL", club.getString("targetURL"));
							map.put("targetType", club.getInt("targetType"));
							map.put("clubImg", club.getString("clubImg"));
							map.put("clubShowTime",
									club.getString("clubShowTime"));
							t.setM(map);
							res.setProperty(t);
							clubListResourcecontext.add(res);
						}
					}

					mProgressBar.setVisibility(View.GONE);
					// Only a non-empty list gets the scale-in animation wrapper and the item click
					// listener; an empty one clears the screen and shows the no-data view.
					if (clubListResourcecontext != null
							&& clubListResourcecontext.size() != 0) {
						myAdapter = new MyAdapter(ClubActivity.this,
								clubListResourcecontext);
						// listSize must equal the adapter's row count for the footer check in the
						// scroll listener to work.
						listSize = clubListResourcecontext.size();
						
						ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(myAdapter);
						scaleInAnimationAdapter.setAbsListView(mListView);
						
						mListView.setAdapter(scaleInAnimationAdapter);
						mListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// 获取跳转URl
										Resource item = (Resource) parent
												.getItemAtPosition(position);
										// A null item ends the click without navigating, so such a
										// row never reaches getMap.
										if (item == null) {
											return;
										}
										String url = (String) item.getMap()
												.get("targetURL");
										if (url != null) {
											LinkedUri.forward(
													ClubActivity.this, url, 0);
										}
									}
								});
					} else {// 返回空数据
						// Setting a plain adapter over the cleared list empties the screen before
						// the no-data view appears.
						clubListResourcecontext.clear();
						myAdapter = new MyAdapter(ClubActivity.this,
								clubListResourcecontext);
						mListView.setAdapter(myAdapter);
						notDataReturn.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The list may already hold some parsed clubs at this point; clearing it drops
					// the partial page.
					clubListResourcecontext.clear();
					myAdapter = new MyAdapter(ClubActivity.this,
							clubListResourcecontext);
					mListView.setAdapter(myAdapter);
					notDataReturn.setVisibility(View.VISIBLE);
				}

			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// A failed request keeps whatever list is on screen and only swaps the progress bar
			// for the error view.
			channelClickable();
			mProgressBar.setVisibility(View.GONE);
			dataRequestError.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles load-more pages. It appends to the current list instead of replacing it, and its
	 * onStart changes nothing on screen.
	 */
	private class MoreJsonHttpResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=========加载更多返回json=========" + response);
			// flag2 is restored first, so even a response without data or without clubList lets
			// the next scroll request again.
			flag2 = true;
			lookMoreLinear.setVisibility(View.GONE);
			boolean has = response.has("data");
			try {
				List<Resource> clubListResource;
				if (has) {

					JSONObject data = response.getJSONObject("data");

					if (data == null) {
						return;
					}
					boolean hasData = data.has("clubList");
					if (!hasData) {
						return;
					}
					JSONArray clubListJson = data.getJSONArray("clubList");
					clubListResource = new ArrayList<Resource>();

					for (int i = 0; i < clubListJson.length(); i++) {
						Resource res = new Resource();
						T t = new T();
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject club = clubListJson.getJSONObject(i);

						map.put("clubName",
								club.getString("clubName"));
						map.put("clubTitle",
								club.getString("clubTitle"));
						map.put("clubContent",
								club.getString("clubContent"));
						map.put("targetURL",
								club.getString("targetURL"));
						map.put("targetType", club.getInt("targetType"));
						map.put("clubImg",
								club.getString("clubImg"));
						map.put("clubShowTime",
								club.getString("clubShowTime"));

						t.setM(map);
						res.setProperty(t);
						clubListResource.add(res);
					}

					// 重新计算数据集合
					if (clubListResource != null) {
						for (Resource list : clubListResource) {
							// Appending to clubListResourcecontext changes the list held by
							// myAdapter, since both refer to the same object; notifyDataSetChanged
							// then redraws that adapter.
							clubListResourcecontext.add(list);
						}

					}
					flag2 = true;
					// listSize grows with each appended page, e.g. 10 rows become 20 after page
					// two, which moves the footer position the scroll listener waits for.
					listSize = clubListResourcecontext.size();
					myAdapter.notifyDataSetChanged();// 刷新适配器
					lookMoreLinear.setVisibility(View.GONE);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			flag2 = true;
			// Undoes the increment made before the request, so the next scroll to the bottom asks
			// for the same page again.
			pageIndex--;
			lookMoreLinear.setVisibility(View.GONE);
		}
	}

	/*
	 * 自定义适配器（俱乐部）
	 */
	public class MyAdapter extends BaseAdapter {

		private List<Resource> mList;// 封装列表项的容器
		private Context mContext;// 上下文对象
		/**
		 * Holder of the row most recently bound; getView reassigns it on every call.
		 */
		private Holder mHolder = null;// 封装控件的容器
		private LayoutInflater layoutInflater;

		// 构造方法（用于传递上下文environment，和集合）
		public MyAdapter(Context context, List<Resource> mList) {
			this.mContext = context;
			this.mList = mList;// 实例化集合和上下文
			layoutInflater = LayoutInflater.from(context);
		}

		/**
		 * 获取列表项的个数
		 */
		public int getCount() {
			return mList.size();
		}

		/**
		 * 获取列表项中的数据项
		 */
		public Object getItem(int position) {
			return mList.get(position);
		}

		/**
		 * 获取列表项中的数据项id
		 */
		public long getItemId(int position) {
			// Item ids come from the Resource's hashCode rather than from the position.
			return mList.get(position).hashCode();
		}

		/**
		 * 获取列表项的视图
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// 判断视图是否为空（是否存在）
			if (convertView == null) {
				// New rows inflate the item layout once and cache their child views in a Holder
				// stored as the view's tag; recycled rows reuse that Holder.
				mHolder = new Holder(); // 实例化容器
				convertView = layoutInflater
						.inflate(R.layout.club_list_item, null);// 获取列表项的布局实例

				mHolder.clubName = (TextView) convertView
						.findViewById(R.id.club_name);//俱乐部昵称
				mHolder.clubTitle = (TextView) convertView
						.findViewById(R.id.club_title);// 俱乐部标题
				mHolder.clubContent = (TextView) convertView
						.findViewById(R.id.club_content);// 俱乐部内容
				mHolder.releaseTime = (TextView) convertView
						.findViewById(R.id.release_time);// 发布时间
				mHolder.clubImg = (ImageView) convertView
						.findViewById(R.id.club_imageView);// 俱乐部图片
				convertView.setTag(mHolder);// 将容器封装到convertView视图中
			} else {
				mHolder = (Holder) convertView.getTag();
			}
			String time = (String) mList.get(position).getMap()
					.get("clubShowTime");
			String data = time;
			// 处理时间格式
			if (time.contains(" ")) {
				data = time.substring(0, time.indexOf(" ")).replace("-", ".");
			}
			mHolder.clubName.setText((String) mList.get(position).getMap().get(
					"clubName"));//俱乐部昵称
			mHolder.releaseTime.setText(data);

			mHolder.clubTitle.setText((String) mList.get(position).getMap()
					.get("clubTitle"));// 俱乐部标题

			mHolder.clubContent.setText((String) mList.get(position).getMap()
					.get("clubContent"));// 俱乐部内容

			// 给图片赋值
			imageHandler.bindImageView((String) mList.get(position).getMap()
					.get("clubImg"), mHolder.clubImg);

			return convertView;
		}
	}

	/*
	 * 布局容器
	 */
	public class Holder {
		private TextView clubName;//俱乐部昵称
		private TextView clubTitle;// 俱乐部标题
		private TextView clubContent;// 俱乐部内容
		private TextView releaseTime;// 发布时间
		private ImageView clubImg;// 俱乐部图片
	}

	/**
	 * Loads the next page when scrolling stops with the footer as the last visible row.
	 */
	class MyListOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

				System.out.println("=============CHANNELTAG==============" + CHANNELTAG);
				// With the footer attached it sits at position listSize, so lastItem equals
				// listSize only when the footer is visible, e.g. 10 clubs put the footer at 10;
				// without the footer the last position is listSize minus one and nothing loads.
				if (listSize == lastItem && flag2) {
					// A channel pages by its own count, the all-channels list by pageCount.
					if (pageIndex < (CHANNELTAG == 0 ? pageCount : channelPageCount)) {
						// Example: with pageCount 3 and pageIndex 1, two scrolls to the bottom
						// request pages 2 and 3; once pageIndex is 3 the else branch runs instead.
						loadMoreView.setVisibility(View.VISIBLE);
						lookMoreLinear.setVisibility(View.VISIBLE);
						// Cleared before the request and set back to true when the load-more
						// response arrives or the request fails.
						flag2 = false;
						pageIndex++;
						
						// Channel 0 uses the all-clubs request; 1 to 4 share the channel request,
						// which reads CHANNELTAG for its type.
						switch(CHANNELTAG){
						case 0:// 全部频道
							getHttpRequest(pageIndex, new MoreJsonHttpResponseHandler());
							break;
						case 1:// 篮球频道
							getHttpRequestChannel(pageIndex, new MoreJsonHttpResponseHandler());
							break;
						case 2:// 跑步频道
							getHttpRequestChannel(pageIndex, new MoreJsonHttpResponseHandler());
							break;
						case 3:// 羽毛球频道
							getHttpRequestChannel(pageIndex, new MoreJsonHttpResponseHandler());
							break;
						case 4:// 运动频道
							getHttpRequestChannel(pageIndex, new MoreJsonHttpResponseHandler());
							break;
						}

					} else {
						// The toast and footer removal run only while flag is true, and it is set
						// false right after.
						if (flag) {
							Toast.makeText(ClubActivity.this, "数据已加载完毕...",
									2000).show();
							if (isAddFooter) {
								mListView.removeFooterView(loadMoreView);
								isAddFooter = false;
							}
							flag = false;
						}

					}
				}
				break;

			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Recorded on every scroll so the idle check above sees the latest last visible
			// position.
			lastItem = view.getLastVisiblePosition();
		}

	}
	
	// 菜单点击监听
	class MyOnClickLister implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each channel button sets CHANNELTAG, resets pageIndex to 1 and swaps icons so only
			// the chosen one shows its checked drawable, then requests page 1.
			switch (v.getId()) {
			case R.id.club_back_imgbtn:// 退出俱乐部
				Intent intent = new Intent(ClubActivity.this,
						HomeActivity.class);
				intent.putExtra("home", "home");
				startActivity(intent);
				// finish after starting HomeActivity takes this screen off the back stack.
				finish();
				break;
			case R.id.club_title_menu:// 右侧拉

				// Opens the right-hand secondary menu with animation.
				mSlidingMenu.showSecondaryMenu(true);

				break;
			case R.id.all_channel:// 全部频道
				CHANNELTAG = 0;
				pageIndex = 1;
				clubSport.setImageResource(R.drawable.club_title_sport);
				clubRun.setImageResource(R.drawable.club_title_run);
                clubBadminton.setImageResource(R.drawable.club_title_badminton);
				clubBasketball
						.setImageResource(R.drawable.club_title_basketball);

				// Returning to all clubs uses MyJsonHttpResponseHandler, whose onStart also hides
				// the error and no-data views.
				getHttpRequest(pageIndex, new MyJsonHttpResponseHandler());
				break;
			case R.id.club_basketball:// 篮球频道
				CHANNELTAG = 1;
				pageIndex = 1;
				clubBasketball
						.setImageResource(R.drawable.club_title_basketball_checked);
				 clubRun.setImageResource(R.drawable.club_title_run);
                 clubBadminton.setImageResource(R.drawable.club_title_badminton);
				clubSport.setImageResource(R.drawable.club_title_sport);

				getHttpRequestChannel(pageIndex, new ChannelJsonHttpResponseHandler());
				break;
			case R.id.club_run:// 跑步频道
				CHANNELTAG = 2;
				pageIndex = 1;
				clubRun.setImageResource(R.drawable.club_title_run_checked);
				clubBasketball
						.setImageResource(R.drawable.club_title_basketball);
				 clubBadminton.setImageResource(R.drawable.club_title_badminton);
				clubSport.setImageResource(R.drawable.club_title_sport);

				getHttpRequestChannel(pageIndex, new ChannelJsonHttpResponseHandler());
				break;
			case R.id.club_badminton:// 羽毛球频道
				CHANNELTAG = 3;
				pageIndex = 1;
				clubBadminton.setImageResource(R.drawable.club_title_badminton_checked);
				clubRun.setImageResource(R.drawable.club_title_run);
				clubBasketball
						.setImageResource(R.drawable.club_title_basketball);
				clubSport.setImageResource(R.drawable.club_title_sport);

				getHttpRequestChannel(pageIndex, new ChannelJsonHttpResponseHandler());
				break;
			case R.id.club_sport:// 运动频道
				CHANNELTAG = 4;
				pageIndex = 1;
				clubSport.setImageResource(R.drawable.club_title_sport_checked);
				clubRun.setImageResource(R.drawable.club_title_run);
				clubBadminton.setImageResource(R.drawable.club_title_badminton);
				clubBasketball
						.setImageResource(R.drawable.club_title_basketball);

				getHttpRequestChannel(pageIndex, new ChannelJsonHttpResponseHandler());
				break;

			}
		}

	}
	
	/**
	 * 频道网络请求
	 *
	 */
	class ChannelJsonHttpResponseHandler extends JsonHttpResponseHandler{
		/**
		 * Handles page 1 of a channel; like MyJsonHttpResponseHandler it replaces the list, but
		 * stores its totals in channelCount and channelPageCount.
		 */
		@Override
		public void onStart() {
			super.onStart();
			mProgressBar.setVisibility(View.VISIBLE);
			channelClickunable();
        }

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("============俱乐部频道请求返回参数============="+response);
			
			mProgressBar.setVisibility(View.GONE);
			channelClickable();
			
			if(response.has("data")){
				try {
					JSONObject data = response.getJSONObject("data");
					if(data != null){
						if(data.has("pageIndex")){
							// The all-clubs and channel lists share pageIndex, so this also sets
							// where load-more continues for the channel.
							pageIndex = data.getInt("pageIndex");
						}
						if(data.has("count")) {
							channelCount = data.getInt("count");
						}
						if(data.has("pageCount")) {
							channelPageCount = data.getInt("pageCount");
							// Uses the same isAddFooter flag as the all-clubs list, so switching
							// lists never attaches the footer twice.
							if(channelPageCount>1){//显示"加载更多"提示
								if(!isAddFooter){
								mListView.addFooterView(loadMoreView); // 设置列表底部视图	
								isAddFooter=true;
								}
							}
						}
						if(data.has("clubList")) {
							JSONArray clubListJson = data.getJSONArray("clubList");
							// A fresh list per channel page, so the adapter made below owns it and
							// load-more appends land there.
							clubListResourcecontext = new ArrayList<Resource>();
							for(int i = 0; i < clubListJson.length();i++){
								Resource res = new Resource();
								T t = new T();
								Map<String, Object> map = new HashMap<String, Object>();
								JSONObject club = clubListJson.getJSONObject(i);
								map.put("clubName", club.getString("clubName"));
								map.put("clubTitle", club.getString("clubTitle"));
								map.put("clubContent",club.getString("clubContent"));
								map.put("targetURL", club.getString("targetURL"));
								map.put("targetType", club.getInt("targetType"));
								map.put("clubImg", club.getString("clubImg"));
								map.put("clubShowTime",club.getString("clubShowTime"));
								t.setM(map);
								res.setProperty(t);
								clubListResourcecontext.add(res);
							}
						}
						mProgressBar.setVisibility(View.GONE);
						// Same rule as the all-clubs handler: only a non-empty list gets the
						// animated adapter and click handling.
						if(clubListResourcecontext != null && clubListResourcecontext.size()!=0){
						myAdapter = new MyAdapter(ClubActivity.this,clubListResourcecontext);
						listSize = clubListResourcecontext.size();
						
						ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(myAdapter);
						scaleInAnimationAdapter.setAbsListView(mListView);
						
						mListView.setAdapter(scaleInAnimationAdapter);
						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// 获取跳转URl
								Resource item = (Resource) parent
										.getItemAtPosition(position);
								if (item == null) {
									return;
								}
								String url = (String) item.getMap().get("targetURL");
								if (url != null) {
									LinkedUri.forward(ClubActivity.this, url, 0);
								}
							}
						});
						}else{//返回空数据
							clubListResourcecontext.clear();
							myAdapter = new MyAdapter(ClubActivity.this,clubListResourcecontext);
							mListView.setAdapter(myAdapter);
							notDataReturn.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// One bad club record empties the whole screen and shows the no-data view.
					clubListResourcecontext.clear();
					myAdapter = new MyAdapter(ClubActivity.this,clubListResourcecontext);
					mListView.setAdapter(myAdapter);
					notDataReturn.setVisibility(View.VISIBLE);
				}
				
			}
			
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("============俱乐部频道请求返回参数errorResponse============="+errorResponse);
			// On failure the current list stays visible; only the progress bar gives way to the
			// error view.
			channelClickable();
			mProgressBar.setVisibility(View.GONE);
			dataRequestError.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Re-enables all five channel buttons; both first-page handlers call it on success and on
	 * failure.
	 */
	public void channelClickable(){
		clubBasketball.setClickable(true);
		clubRun.setClickable(true);
		clubBadminton.setClickable(true);
		clubSport.setClickable(true);
		clubAll.setClickable(true);
	}
	/**
	 * Disables the five channel buttons while a first-page request is in flight.
	 */
	public void channelClickunable(){
		clubBasketball.setClickable(false);
		clubRun.setClickable(false);
		clubBadminton.setClickable(false);
		clubSport.setClickable(false);
		clubAll.setClickable(false);
	}
}
