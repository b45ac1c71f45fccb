/*
 * Lists the GetSunSingle entries for one product, page by page, in a ListView with a "load more"
 * footer. onCreate sends the first page request to HttpRequestIntentService with a Messenger
 * wrapping MyHandler, which installs the adapter and reads the total count. Scrolling down to the
 * footer sends the next page request with a MoreHandler, which appends to the same list the
 * adapter holds and refreshes it. flag2 keeps at most one page request outstanding, and flag makes
 * the "all loaded" toast and footer removal happen once. A popup menu offers home and group-buy
 * actions.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.pages.GetSunSingle;
import com.jallero.pages.Resource;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.service.HttpRequestIntentService;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@SuppressLint("HandlerLeak") 
public class SunSingleActivity extends Activity {
	
	private ImageButton back_imgbtn,sunSingle_more;
	private ListView sunSinglelistview;
	private LinearLayout lookMoreLinear;// 查看下拉更多
	private GetSunSingle sunSingleInfo;// 晒单信息
	private SunSingleAdpter singleAdpter;// 晒单适配器
	private List<Resource> sunSingleResourceContext;// 晒单信息
	private PopupWindow pop_menu;// 弹出框
	/**
	 * Read from the "productId" intent extra, defaulting to 0, and sent with every page request.
	 */
	private int productId=0;
	private int pageIndex = 1;//PAGEINDEX：分页索引,初始化为1
	private int pageSize = 10;//PAGESIZE： 每页显示条数
	private int totalCount = 0;// 晒单总数,初始化为0
	/**
	 * Updated on every onScroll; because it counts the footer row, it can reach listSize.
	 */
	private int lastItem;// 记录最后一个item,初始化为0
	private int listSize;// 已加载的晒单条数
	private boolean flag = true;// 是否尚未提示数据加载完毕
	/**
	 * Set to false when a next-page request goes out and back to true in MoreHandler.
	 */
	private boolean flag2 = true;// 是否可以请求下一页数据
	private View loadMoreView;
	private LinearLayout loading_view;// 数据加载正在加载视图
	private TextView sunsingle_null_view;// 没有晒单
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sunsingle);
		ShopApplication.getApplicationInstance().addActivity(this);
		back_imgbtn = (ImageButton)findViewById(R.id.sunSingle_back_imgbtn);
		sunSingle_more = (ImageButton)findViewById(R.id.sunSingle_more);
		back_imgbtn.setOnClickListener(new CommOnClickListener());
		sunSingle_more.setOnClickListener(new CommOnClickListener());
		sunSinglelistview = (ListView)findViewById(R.id.sunSinglelistview);
		loadMoreView = getLayoutInflater().inflate(R.layout.look_more_data, null);
		lookMoreLinear = (LinearLayout)loadMoreView.findViewById(R.id.loading_layout);
		// The footer is added here, before MyHandler calls setAdapter.
		sunSinglelistview.addFooterView(loadMoreView);
		// 滚动事件
		sunSinglelistview.setOnScrollListener(new MyOnScrollListener());
		// 数据加载正在加载视图
		loading_view = (LinearLayout)findViewById(R.id.comm_loading_bar);
		// Stays visible until MyHandler hides it after the first response.
		loading_view.setVisibility(View.VISIBLE);
		// 没有晒单
		sunsingle_null_view = (TextView)findViewById(R.id.sunsingle_null_view);
		sunsingle_null_view.setVisibility(View.GONE);
		productId=getIntent().getIntExtra("productId", 0);

		// 获取晒单列表
		Intent intent = new Intent(SunSingleActivity.this, HttpRequestIntentService.class);
		// The first request uses pageIndex 1 and pageSize 10 and travels in the intent under
		// "requestPage".
		GetSunSingle sunSingle = new GetSunSingle(SunSingleActivity.this, productId, pageIndex, pageSize);
		intent.putExtra("requestPage", sunSingle);
		// The service replies through this Messenger; the Handler is created on the main thread,
		// so MyHandler runs there and can touch views.
		intent.putExtra("messenger", new Messenger(new MyHandler()));
		startService(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SunSingleActivity"); //统计页面
		MobclickAgent.onResume(this); //统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SunSingleActivity"); //统计页面
		MobclickAgent.onPause(this);
	}
	
	public void showPopMenu(){
		View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
		// Focusable true plus a background drawable and outside touch let a tap outside close the
		// popup.
		pop_menu = new PopupWindow(title_menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView)title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout)title_menu.findViewById(R.id.pop_other_layout);
		// 团购
		LinearLayout pop_title_groupbuy = (LinearLayout)title_menu.findViewById(R.id.pop_title_groupbuy);
		pop_title_home.setOnClickListener(new CommOnClickListener());
		pop_title_groupbuy.setOnClickListener(new CommOnClickListener());
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(sunSingle_more);
	}
	
	class CommOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			// One listener class serves both title buttons and both popup entries, dispatching on
			// view id.
			switch (view.getId()) {
			case R.id.sunSingle_back_imgbtn:
				SunSingleActivity.this.finish();
				break;
			case R.id.sunSingle_more:
				SunSingleActivity.this.showPopMenu();
				break;
			case R.id.pop_title_home:
				// pop_menu is null until showPopMenu runs; it is dismissed and cleared before
				// leaving for another screen.
				if(pop_menu != null){
					pop_menu.dismiss();
					pop_menu = null;
				}
				// 首页
				Intent intent_home = new Intent(SunSingleActivity.this, HomeActivity.class);
				intent_home.putExtra("home", "home");
				SunSingleActivity.this.startActivity(intent_home);
				break;
			case R.id.pop_title_groupbuy:
				if(pop_menu != null){
					pop_menu.dismiss();
					pop_menu = null;
				}
				// 团购
				GroupBuyingDialog buyingDialog = new GroupBuyingDialog(SunSingleActivity.this);
				buyingDialog.ShowGroupBuyingDialog();
				break;
			}
		}
	}
	
	class MyHandler extends Handler{
		public MyHandler(){}
		
		public MyHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void dispatchMessage(Message msg) {
			// dispatchMessage is overridden instead of handleMessage; the response Bundle is read
			// after the default dispatch.
			super.dispatchMessage(msg);
			Bundle bundle = msg.getData();
			sunSingleInfo = bundle.getParcelable("responsePage");
			
			// 晒单信息
			sunSingleResourceContext = sunSingleInfo.getPageResourceListByType("detail");
			if (sunSingleResourceContext != null) {
				listSize = sunSingleResourceContext.size();
				if(sunSingleResourceContext.size()!= 0){
					singleAdpter = new SunSingleAdpter(SunSingleActivity.this, sunSingleResourceContext);
					sunSinglelistview.setAdapter(singleAdpter);
					// 设置监听
					sunSinglelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
							// 获取Item
							Resource res = (Resource)adapterView.getItemAtPosition(position);
							// Tapping the footer, which was added without data, gives null here.
							if (res == null) {
								return;
							}
							Intent intent = new Intent();
							// The "sunSingleId" map value is parsed as an int and passed to the
							// detail screen.
							intent.putExtra("sunSingleId", Integer.parseInt(res.getMap().get("sunSingleId").toString()));
							intent.setClass(SunSingleActivity.this, SunSingleDetailActivity.class);
							SunSingleActivity.this.startActivity(intent);	
						}
					});
				}else{
					sunsingle_null_view.setVisibility(View.VISIBLE);
				}
			}else{
				sunsingle_null_view.setVisibility(View.VISIBLE);
			}
			// The first resource of "records" supplies totalCount, which the scroll listener uses
			// as the page limit.
			List<Resource> sunsingleCountContext = sunSingleInfo.getPageResourceListByType("records");
			if (sunsingleCountContext != null) {
				totalCount = sunsingleCountContext.get(0).getProperty().getO();
			}
			
			// Hidden whether or not any entries came back.
			loading_view.setVisibility(View.GONE);
		}
	}
	
	@SuppressLint("HandlerLeak")
	class MoreHandler extends Handler{
		
		public MoreHandler(){}
		
		public MoreHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			Bundle bundle = msg.getData();
			sunSingleInfo = bundle.getParcelable("responsePage");
			List<Resource> sunsingleRes = sunSingleInfo.getPageResourceListByType("detail");
			if(sunsingleRes != null){
				for(Resource resource : sunsingleRes){
					// These land in sunSingleResourceContext, which is singleAdpter's mList, so
					// notifyDataSetChanged below shows them.
					sunSingleResourceContext.add(resource);
				}
			}
			flag2 = true;
			// listSize again equals the footer position, e.g. 20 after a second page of ten
			// entries.
			listSize = sunSingleResourceContext.size();
			// 更新列表
			singleAdpter.notifyDataSetChanged();
			lookMoreLinear.setVisibility(View.GONE);
		}
	}
	
	// 滚动事件
	class MyOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Example: with 10 entries the footer sits at position 10; when it is the last visible
			// row lastItem is 10, equal to listSize, and flag2 confirms no request is pending.
			if (listSize == lastItem && flag2 == true) {
				// Page count is totalCount/10+1 with integer division: totalCount 25 gives 3, so
				// more pages are requested while pageIndex is 1 or 2.
				if((totalCount/10+1)>pageIndex){
					// 调整页码
					pageIndex = pageIndex+1;
					
					// 获取晒单列表
					Intent intent = new Intent(SunSingleActivity.this, HttpRequestIntentService.class);
					GetSunSingle sunSingle = new GetSunSingle(SunSingleActivity.this, productId, pageIndex, pageSize);
					intent.putExtra("requestPage", sunSingle);
					intent.putExtra("messenger", new Messenger(new MoreHandler()));
					startService(intent);
					
					// Blocks further requests until MoreHandler sets it back.
					flag2 = false;
					lookMoreLinear.setVisibility(View.VISIBLE);
				}else{
					// flag makes the toast and footer removal run only on the first scroll past
					// the last page.
					if (flag) {
						Toast.makeText(SunSingleActivity.this, "数据已加载完毕...",
								2000).show();
						// 数据加载完毕不显示查看下拉更多
						sunSinglelistview.removeFooterView(loadMoreView);
						flag = false;
					}
				}
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Adapter positions count the footer, which sits one past the last entry.
			lastItem = view.getLastVisiblePosition();
		}
	}
	
	// 晒单适配器
	public class SunSingleAdpter extends BaseAdapter {

		private LayoutInflater inflater = null;
		/**
		 * Shared by getView and reassigned for each row being bound.
		 */
		private ViewHolder holder = null;
		private Context mcontext;
		private List<Resource> mList;
		float setGradeScore = 0;// 记录点评分

		public SunSingleAdpter(Context context, List<Resource> res) {
			this.mcontext = context;
			this.inflater = LayoutInflater.from(context);
			this.mList = res;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows carry their ViewHolder in the tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.sunsingle_item, null);
				// 标题
				holder.sunSingleName = (TextView) convertView.findViewById(R.id.sunsingle_name);
				// 时间
				holder.sunSingleTime = (TextView) convertView.findViewById(R.id.sunsingle_time);
				// 回复数目
				holder.sunSingleReplyCount = (TextView) convertView.findViewById(R.id.sunsingle_answer);
				
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// 标题
			holder.sunSingleName.setText(mList.get(position).getMap().get("title").toString());
			// 时间
			holder.sunSingleTime.setText(mList.get(position).getMap().get("createTime").toString());
			// 回复数目
			holder.sunSingleReplyCount.setText(mList.get(position).getMap().get("relayCount")+"回复");
			return convertView;
		}
		
		public void addItems(Resource item){  
	        this.mList.add(item);  
	    }  


		public class ViewHolder {
			// 标题
			TextView sunSingleName;
			// 时间
			TextView sunSingleTime;
			// 回复数目
			TextView sunSingleReplyCount;
		}
	}
}
