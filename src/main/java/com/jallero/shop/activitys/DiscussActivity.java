/*
 * Lists a product's comments along with rating statistics, fetching them one page at a time
 * through HttpRequestIntentService. onCreate requests page 1 with a Messenger wrapping MyHandler.
 * That handler builds the adapter, adds a "load more" footer when there are more than 10 comments,
 * and fills in the average score and the high, medium and low rating ratios. When the footer
 * scrolls into view, ListViewScrollListener requests the next page with a Messenger wrapping
 * MoreHandler, which appends those comments to the same list. curpage, listSize, lastItem and the
 * flags moreFlag, flag and flag2 are shared by the listener and both handlers, and they decide
 * whether another request may go out.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.pages.ProductCommentsPage;
import com.jallero.pages.Resource;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.DiscusslistListAdpter;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.ProductComment;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.List;

/**
 * 宝贝详情界面----商品评价
 */
@SuppressLint("HandlerLeak")
public class DiscussActivity extends Activity{
	
	private ImageButton discuss_back_imgbtn;
	private ImageButton discuss_more;
	private ProductCommentsPage commentsPage;
	private ProductCommentsPage commentsPageInfo;
	private TextView discussNumber;
	private TextView aveScore;
	private DiscusslistListAdpter discusslistListAdpter;
	private ListView discusslistview;
	private ProductComment productComment;
	private List<Resource> commentResourceContext;
	
	private TextView highCommentScore; //好评率
	private TextView lowCommentScore;	//差评率
	private TextView mediumCommentScore;	//中评率
	private ProgressBar goodDiscussProgress;  //好评率部分的进度条
	private ProgressBar middleDiscussProgress;  //中等评价部分的进度条
	private ProgressBar badDiscussProgress;  //差评部分的进度条
	private View loadMoreView; 
	
	//用于点击全部评价，分页加载
	private MyHandler handler;
	private MoreHandler morehandler;
	private Intent intent;
	/**
	 * Page size sent with each request. The scroll listener and MyHandler compare against a
	 * literal 10, so changing this value alone puts them out of step.
	 */
	private int MaxDateNum=10;		//默认配置加载XX条
	private int curpage=1;    //默认从第一页开始加载
	/**
	 * Last visible position, updated on every onScroll. It can point at the footer row.
	 */
	private int lastItem;  //当前item的最后一项
	/**
	 * Number of comment rows loaded. The footer, when present, sits at this index.
	 */
	private int listSize;	// 列表所加载数据的总条数
	private LinearLayout lookMoreLinear;	//查看更多布局
	/**
	 * Stays true until the first next-page request. Only while it is true does MyHandler add the
	 * footer and set the adapter.
	 */
	private Boolean moreFlag=true;	//判断是否为查看更多时的标志
	/**
	 * Cleared after the end-of-data toast, so that toast appears once.
	 */
	private boolean flag=true;	//只点击加载完成一次
	/**
	 * False while a next-page request is outstanding. MoreHandler sets it back to true.
	 */
	private boolean flag2 = true;// 避免加载数量和总数量相同时重复加载数据
	private int count=0;// 评论总条数
	private LinearLayout loading_view;
	private PopupWindow pop_menu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discuss);
		ShopApplication.getApplicationInstance().addActivity(this);
		discuss_back_imgbtn = (ImageButton) findViewById(R.id.discuss_back_imgbtn);
		discuss_more = (ImageButton) findViewById(R.id.discuss_more);
		discusslistview = (ListView)findViewById(R.id.discusslistview);
		discusslistview.setOnScrollListener(new ListViewScrollListener());
		loadMoreView =getLayoutInflater().inflate(R.layout.look_more_data, null);
		lookMoreLinear =(LinearLayout)loadMoreView.findViewById(R.id.loading_layout);
		
		discussNumber=(TextView)findViewById(R.id.discussNumber);
		aveScore = (TextView)findViewById(R.id.discussScoreOfProduct);
		highCommentScore = (TextView)findViewById(R.id.highCommentScore);
		lowCommentScore = (TextView)findViewById(R.id.lowCommentScore);
		mediumCommentScore =(TextView)findViewById(R.id.mediumCommentScore);
		goodDiscussProgress =(ProgressBar)findViewById(R.id.goodDiscussProgress);
		middleDiscussProgress =(ProgressBar)findViewById(R.id.middleDiscuss);
		badDiscussProgress =(ProgressBar)findViewById(R.id.badDiscut);
		loading_view = (LinearLayout)findViewById(R.id.comm_loading_bar);//进行加载
		// The loading bar stays visible until MyHandler hides it after the first response.
		loading_view.setVisibility(View.VISIBLE);
		discuss_back_imgbtn.setOnClickListener(new DiscussOnClickListener());
		discuss_more.setOnClickListener(new DiscussOnClickListener());
		
		// Must run before the Messenger below is built, because that Messenger wraps the handler
		// created here.
		Loading();
		
		//获取商品评论
		intent = new Intent(DiscussActivity.this, HttpRequestIntentService.class);
		productComment = new ProductComment();
		productComment.setPageIndex(curpage);
		productComment.setPageSize(MaxDateNum);
		// productId must be a numeric string, otherwise parseInt throws.
		productComment.setProductId(Integer.parseInt(getIntent().getStringExtra("productId")));
		productComment.setSortBy("");//排序字段
		productComment.setSortOrder("");//排序顺序
		commentsPage = new ProductCommentsPage(productComment);
		intent.putExtra("requestPage", commentsPage);
		intent.putExtra("messenger", new Messenger(handler));
		startService(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DiscussActivity"); //统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DiscussActivity"); 
		MobclickAgent.onPause(this);
	}
	/**
	 * 创建handler，用于数据的更新
	 */
	private void Loading() {
		handler = new MyHandler();//用于初始化
		morehandler=new MoreHandler();//用于分页加载,查看全部留言
	}
	/**
	 * 计算百分比
	 */
	private float bigDecimal(float f) {
		// Rounds to two decimals, half up. For example, 66.666 gives 66.67.
		BigDecimal b = new BigDecimal(f);
		float ft = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		return ft;
	}
	
	/**
	 * 显示弹出菜单
	 */
	public void showPopMenu() {
		View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
		LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
		pop_title_home.setOnClickListener(new DiscussOnClickListener());
		pop_title_groupbuy.setOnClickListener(new DiscussOnClickListener());
		pop_other_layout.setVisibility(View.GONE); //屏蔽掉活动
		pop_menu.showAsDropDown(discuss_more);
	}
	
	/**
	 * 实现点击事件监听
	 */
	class DiscussOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.discuss_back_imgbtn:
				finish();
				break;
			case R.id.discuss_more:
				showPopMenu();
				break;
			case R.id.pop_title_home:						//主页
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}	
				intent = new Intent(DiscussActivity.this,HomeActivity.class);
				intent.putExtra("home", "home");
				startActivity(intent);
			
				break;
			case R.id.pop_title_groupbuy:					//团购
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}			
				GroupBuyingDialog gb = new GroupBuyingDialog(DiscussActivity.this);
				gb.ShowGroupBuyingDialog();
				break;
			default:
				break;
			}
		}		
	}
	
	 class ListViewScrollListener implements OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
	        // Covers the case where every comment fits on one page. For example, with count 7,
	        // listSize is 7 and the last row has position 6, so the toast is shown once.
	        if (listSize==lastItem+1&& count<=10&& flag==true) {
	        	Toast.makeText(DiscussActivity.this, "\u6570\u636e\u5df2\u52a0\u8f7d\u5b8c\u6bd5...", 2000).show();
				flag=false;
			}else if (lastItem == listSize&&flag2==true) {
				// 查询的数量是每页数量的几倍
					if(Integer.parseInt(getIntent().getStringExtra("commentCount"))/10+1==curpage){
						//加载到底了，不可以再查询了
						if(flag==true){
							Toast.makeText(DiscussActivity.this, "\u6570\u636e\u5df2\u52a0\u8f7d\u5b8c\u6bd5...", 2000).show();
							// 由于第一次的时候才会判断是否此时的条数是否大于十
							if (count > 10) {
								discusslistview.removeFooterView(loadMoreView);
							}
							flag=false;
						}
					}else{
						//此时lookMoreLinear 的显示是：正在加载...
						lookMoreLinear.setVisibility(View.VISIBLE);
						// The page index is advanced before the request is built, so the request
						// asks for the next page.
						curpage+=1;
						moreFlag=false; //判断为查看更多
						intent = new Intent(DiscussActivity.this, HttpRequestIntentService.class);
						productComment = new ProductComment();
						productComment.setPageIndex(curpage);
						productComment.setPageSize(MaxDateNum);
						productComment.setProductId(Integer.parseInt(getIntent().getStringExtra("productId")));
						productComment.setSortBy("");//排序字段
						productComment.setSortOrder("");//排序顺序
						commentsPage = new ProductCommentsPage(productComment);
						intent.putExtra("requestPage", commentsPage);
						intent.putExtra("messenger", new Messenger(morehandler));
						startService(intent);
						// Blocks further requests from scrolling until MoreHandler handles this
						// page.
						flag2 = false;
				}			
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			lastItem = view.getLastVisiblePosition();
		}
	}
	/**
	 * 初始化，处理消息count
	 */
	class MyHandler extends Handler{
		public MyHandler(){
			super();
		}
		
		public MyHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void dispatchMessage(Message msg){
			super.dispatchMessage(msg);
			Bundle bundle=msg.getData();
			commentsPageInfo=bundle.getParcelable("responsePage");
			commentResourceContext=commentsPageInfo.getPageResourceListByType("comments");//评论列表
			if(commentResourceContext!=null){
				// The total shown comes from the commentCount extra, not from the response.
				discussNumber.setText("\u5171"+getIntent().getStringExtra("commentCount")+"\u6761");//显示评论数量
				discusslistListAdpter=new DiscusslistListAdpter(getApplicationContext(),commentResourceContext);
				listSize=commentResourceContext.size();//用于查看更多的下标
				count = Integer.parseInt(getIntent().getStringExtra("commentCount"));
				
				if(moreFlag){
					// The footer is added before setAdapter, since older ListView versions only
					// accept footers before an adapter is set.
					if(count>10){
					discusslistview.addFooterView(loadMoreView);
					}
					discusslistview.setAdapter(discusslistListAdpter);
				}
				List<Resource> aveSoreResourceContext=commentsPageInfo.getPageResourceListByType("aveSore");//平均分
				if(aveSoreResourceContext!=null){//判断是否点评过
					// The average score is read from the link field of the first "aveSore"
					// resource.
					aveScore.setText(aveSoreResourceContext.get(0).getLink()+"\u5206");
				}
				List<Resource> highResourceContext=commentsPageInfo.getPageResourceListByType("high");//好评率
				List<Resource> mediumResourceContext=commentsPageInfo.getPageResourceListByType("medium");//中评率
				List<Resource> lowResourceContext=commentsPageInfo.getPageResourceListByType("low");//差评率
				if(highResourceContext==null){
					highCommentScore.setText("--%");
				}else{
					// The ratio arrives as a fraction. For example, 0.875 times 100 is 87.5, shown
					// as "87.5%", while the int cast sets the bar to 87.
					float highScore = Float.parseFloat(highResourceContext.get(0).getLink())*100;
					highCommentScore.setText(bigDecimal(highScore)+"%");
					goodDiscussProgress.setSecondaryProgress((int) highScore);//好评的进度条
				}
				if(mediumResourceContext==null){
					mediumCommentScore.setText("--%");
				}else{
					float mediumScore=Float.parseFloat(mediumResourceContext.get(0).getLink())*100;
					mediumCommentScore.setText(bigDecimal(mediumScore)+"%");
					middleDiscussProgress.setSecondaryProgress((int) mediumScore);//中等的进度条
				}
				
				if(lowResourceContext==null){
					lowCommentScore.setText("--%");
				}else{
				float lowScore=Float.parseFloat(lowResourceContext.get(0).getLink())*100;
				lowCommentScore.setText(bigDecimal(lowScore)+"%");	
				badDiscussProgress.setSecondaryProgress((int) lowScore);//差评的进度条
				}
			}
			loading_view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 加载更多Handler，处理信息
	 */
	class MoreHandler extends Handler{
		public MoreHandler(){
			super();
		}
		
		public MoreHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void dispatchMessage(Message msg){
			super.dispatchMessage(msg);
			Bundle bundle=msg.getData();
			// Appends into commentResourceContext, the list built by MyHandler, so the first page
			// must have arrived with a non-null comment list.
			commentsPageInfo = bundle.getParcelable("responsePage");
			List<Resource> comment = commentsPageInfo.getPageResourceListByType("comments");
			if(comment!=null){
			for(Resource resource:comment){
				DiscussActivity.this.commentResourceContext.add(resource);
			 }
			}	
			// Allows the next scroll to the footer to request another page.
			flag2 = true;
			lookMoreLinear.setVisibility(View.GONE);
			// listSize is updated so the footer index check in the scroll listener follows the
			// grown list.
			listSize=DiscussActivity.this.commentResourceContext.size();
			discusslistListAdpter.notifyDataSetChanged();		
		}
	}
	
}
