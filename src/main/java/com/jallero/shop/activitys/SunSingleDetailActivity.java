/*
 * Shows one order-sharing post ("晒单") with its title, author, time, text, an image gallery and a
 * paged list of replies. onCreate sends page 1 to HttpRequestIntentService with a Messenger for
 * MyHandler, and MyHandler fills every view from the parcelable "responsePage" it gets back.
 * Scrolling the reply list onto its footer makes MyOnScrollListener request the next page through
 * a new MoreHandler, which appends to the same reply list the adapter holds. pageIndex,
 * totalCount, listSize, lastItem and the two flags are shared by the handlers and the scroll
 * listener and keep at most one page request in flight.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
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
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.pages.GetSunSingleDetails;
import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AsyncCheckLogin;
import com.jallero.shop.activitys.util.FlowIndicator;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.ListViewUtility;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.util.ImageHandler;
import com.jallero.util.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 功能描述：晒单详情<br>
 */
@SuppressLint({"HandlerLeak", "UseSparseArrays"})
public class SunSingleDetailActivity extends Activity {
	private ImageButton back_imgbtn, sunSingleDetail_more;	
	private TextView sunSingleDetail_title, sunSingleDetail_userName, sunSingleDetail_Time, 
					 sunSingleDetail_Content, replySunSingle;
	private Gallery productImgGallery;
	private ListView sunSinglelistview;
	private LinearLayout loading_view,lookMoreLinear;
	
	// Read from the "sunSingleId" intent extra; stays 0 when the extra is missing, and that 0 is
	// still sent to the service.
	private int sunSingleId = 0;
	// 1-based page number of the last reply page requested; raised before each further request is
	// sent.
	private int pageIndex = 1;
	private int pageSize = 10;
	// Total reply count parsed from the "records" field of the post info; the scroll listener uses
	// it to decide whether another page exists.
	private int totalCount = 0;
	// Last visible list position, refreshed on every onScroll and checked when the scroll state
	// changes.
	private int lastItem;
	// Number of replies loaded so far, which is also the list position of the footer row, because
	// the footer comes after all reply rows.
	private int listSize;
	
	private ImageHandler imageHandler;
	private ImageLoader imageLoader;
	private FrameLayout pic_view;
	private View loadMoreView;
	private FlowIndicator mMyView = null;
	private GetSunSingleDetails sunSingleDatailInfo;
	private SunSingleReplyAdpter sunSingleReplyAdpter;
	private List<Resource> sunSingleResourceContext;
	private PopupWindow pop_menu;
	// Once false, the "all loaded" toast has been shown and the footer removed, so neither is done
	// again.
	private boolean flag = true;
	// False while a next-page request is in flight, so further scroll events cannot start a second
	// request for the same page.
	private boolean flag2 = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sunsingle_detail);
		
		// Registers this screen with the application-wide activity tracker.
		ShopApplication.getApplicationInstance().addActivity(SunSingleDetailActivity.this);
		
		imageHandler = ImageHandler.getsharedImageHandler(SunSingleDetailActivity.this);
		
		back_imgbtn = (ImageButton)findViewById(R.id.sunSingleDetail_back_imgbtn);
		sunSingleDetail_more = (ImageButton)findViewById(R.id.sunSingleDetail_more);
		back_imgbtn.setOnClickListener(new CommOnClickListener());
		sunSingleDetail_more.setOnClickListener(new CommOnClickListener());
		replySunSingle = (TextView)findViewById(R.id.replySunSingle);
		replySunSingle.setOnClickListener(new CommOnClickListener());
		sunSinglelistview = (ListView)findViewById(R.id.sunSingleDetailReplyList);
		sunSinglelistview.setOnScrollListener(new MyOnScrollListener());
		sunSingleDetail_title = (TextView)findViewById(R.id.sunSingleDetail_title);
		sunSingleDetail_userName = (TextView)findViewById(R.id.sunSingleDetail_userName);
		sunSingleDetail_Time = (TextView)findViewById(R.id.sunSingleDetail_Time);
		sunSingleDetail_Content = (TextView)findViewById(R.id.sunSingleDetail_Content);
		productImgGallery = (Gallery)findViewById(R.id.sunSingleProductImg_gallery);
		mMyView = (FlowIndicator)findViewById(R.id.sunSingleView);
		pic_view = (FrameLayout)findViewById(R.id.pic_view);
		loading_view = (LinearLayout)findViewById(R.id.comm_loading_bar);
		// The loading bar stays visible until MyHandler has handled the first response.
		loading_view.setVisibility(View.VISIBLE);
		// Footer row for the reply list; it is only attached once a first page with replies
		// arrives.
		loadMoreView = getLayoutInflater().inflate(R.layout.look_more_data, null);
		lookMoreLinear = (LinearLayout)loadMoreView.findViewById(R.id.loading_layout);
		
		sunSingleId = getIntent().getIntExtra("sunSingleId", 0);
		
		Intent serviceIntent = new Intent(SunSingleDetailActivity.this, HttpRequestIntentService.class);
		// The request carries the post id and page 1 with a page size of 10; the response comes
		// back through the Messenger as a Message handled by MyHandler.
		GetSunSingleDetails sunSingleDetail = new GetSunSingleDetails(SunSingleDetailActivity.this, sunSingleId, pageIndex, pageSize);
		serviceIntent.putExtra("requestPage",sunSingleDetail);
		serviceIntent.putExtra("messenger", new Messenger(new MyHandler()));
		startService(serviceIntent);
		imageLoader = new ImageLoader(SunSingleDetailActivity.this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SunSingleDetailActivity"); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SunSingleDetailActivity"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息.
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 显示选项菜单
	 */
	public void showPopMenu(){

		View title_menu = LayoutInflater.from(SunSingleDetailActivity.this).inflate(R.layout.pop_title_menu, null);
		
		// The popup is focusable, and a background drawable is needed for touches outside it to
		// dismiss it on older platform versions.
		pop_menu = new PopupWindow(title_menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView)title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout)title_menu.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout)title_menu.findViewById(R.id.pop_title_groupbuy);
		pop_title_home.setOnClickListener(new CommOnClickListener()); //绑定首页点击事件
		pop_title_groupbuy.setOnClickListener(new CommOnClickListener());  //绑定团购点击事件
		// Only the home and group-buy entries are offered on this screen.
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(sunSingleDetail_more);
	}
	
	// One listener type serves the title bar buttons, the reply link and the popup menu entries,
	// and the view id picks the action.
	class CommOnClickListener implements View.OnClickListener{
		@SuppressLint("ShowToast")
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.sunSingleDetail_back_imgbtn:
					finish();
					break;
				case R.id.replySunSingle:
					// The stored expiry is scaled by 1000 so it can be compared with
					// currentTimeMillis; the long literal makes the product a long.
					long expireTime = LoginPage.getExpire(SunSingleDetailActivity.this) * 1000L;//登陆返回过期时间
					if(expireTime<System.currentTimeMillis()){
						Toast.makeText(SunSingleDetailActivity.this, "您还没登录呢", 2000).show();
						Intent myIntent = new Intent();
						// The flag 2 tells LoginActivity where the login request came from.
						myIntent.putExtra("unLogin", 2);
						myIntent.setClass(SunSingleDetailActivity.this, LoginActivity.class);
						startActivity(myIntent);
					}else{
						// The session is rechecked on a background thread while the reply screen
						// opens, without waiting for that check.
						new Thread(new AsyncCheckLogin(SunSingleDetailActivity.this)).start();
				    
						Intent detailsIntent = new Intent();
						detailsIntent.putExtra("sunSingleId",getIntent().getIntExtra("sunSingleId", 0));
						detailsIntent.setClass(SunSingleDetailActivity.this, CommitReplySunSingleActivity.class);
						startActivity(detailsIntent);
					}
					break;
				case R.id.sunSingleDetail_more:
					showPopMenu();
					break;
				case R.id.pop_title_home:
					// The popup is dismissed and dropped before navigating, so it does not outlive
					// this screen's window; the null check covers a popup that was never shown.
					if (pop_menu != null){
						pop_menu.dismiss(); //隐藏
						pop_menu = null;
					}
					Intent homeIntent = new Intent(SunSingleDetailActivity.this, HomeActivity.class);
					homeIntent.putExtra("home", "home");
					startActivity(homeIntent);
					break;				
				case R.id.pop_title_groupbuy:
					if (pop_menu != null){
						pop_menu.dismiss(); //隐藏
						pop_menu = null;
					}
					GroupBuyingDialog dialog = new GroupBuyingDialog(SunSingleDetailActivity.this);
					dialog.ShowGroupBuyingDialog();
					break;
				default:
					break;
			}
		}
	}

	
	// Handles the first-page response. dispatchMessage runs the base dispatch first and then reads
	// the bundle, so the parcelable "responsePage" must be present.
	class MyHandler extends Handler {

		public MyHandler(){}
		
		public MyHandler(Looper looper){ super(looper);}

		public void dispatchMessage(Message msg){
			
			super.dispatchMessage(msg);
			
			Bundle bundle = msg.getData();
			sunSingleDatailInfo = bundle.getParcelable("responsePage");
			
			// The reply adapter gets this very list object, so MoreHandler can later append to it
			// and only notify the adapter.
			sunSingleResourceContext = sunSingleDatailInfo.getPageResourceListByType("detail");
			if(sunSingleResourceContext != null){
				listSize = sunSingleResourceContext.size();
				if(sunSingleResourceContext.size() != 0){
					sunSingleReplyAdpter = new SunSingleReplyAdpter(SunSingleDetailActivity.this, sunSingleResourceContext);
					// The footer is added before setAdapter, which older ListView versions
					// require. With no replies, no footer or adapter is set at all.
					sunSinglelistview.addFooterView(loadMoreView);
					sunSinglelistview.setAdapter(sunSingleReplyAdpter);
					new ListViewUtility().setListViewHeightBasedOnChildren(sunSinglelistview);
				}
			}
			
			List<Resource> sunSingleRes = sunSingleDatailInfo.getPageResourceListByType("sunSingleInfo");
			if(sunSingleRes != null){
				// Only the first "sunSingleInfo" resource is read, and each field is set only when
				// its key is present.
				if(sunSingleRes.get(0).getMap().get("title") != null){
					sunSingleDetail_title.setText(sunSingleRes.get(0).getMap().get("title").toString());
				}
				if(sunSingleRes.get(0).getMap().get("userName") != null){
					sunSingleDetail_userName.setText(sunSingleRes.get(0).getMap().get("userName").toString());
				}
				if(sunSingleRes.get(0).getMap().get("createTime") != null){
					sunSingleDetail_Time.setText(sunSingleRes.get(0).getMap().get("createTime").toString());
				}
				if(sunSingleRes.get(0).getMap().get("comment") != null){
					sunSingleDetail_Content.setText(sunSingleRes.get(0).getMap().get("comment").toString());
				}
				if(sunSingleRes.get(0).getMap().get("records") != null){
					// Integer.parseInt throws NumberFormatException if "records" is not a plain
					// integer string.
					totalCount = Integer.parseInt(sunSingleRes.get(0).getMap().get("records").toString());
				}
			}
			
			List<Resource> imgRes = sunSingleDatailInfo.getPageResourceListByType("img");
			if(imgRes != null){
				if(imgRes.size() != 0){
					SunSingleGalleryAdpter GalleryAdpter = new SunSingleGalleryAdpter(SunSingleDetailActivity.this, imgRes);
					// The flow indicator shows one dot per image and follows the gallery's
					// selected position.
					mMyView.setCount(imgRes.size());
					productImgGallery.setAdapter(GalleryAdpter);
					productImgGallery.setSelection(0);
					productImgGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) //选中当前图片时触发
						{
							mMyView.setSeletion(position);
						}
						
						public void onNothingSelected(AdapterView<?> parent)
						{
						}
					});
				}else{
					// An empty image list shows a placeholder background instead. A missing "img"
					// list leaves the picture area untouched.
					pic_view.setBackgroundResource(R.drawable.pic_null);
				}
				
			}
			loading_view.setVisibility(View.GONE);
		}
		
	}
	
	// Handles a next-page response. It needs MyHandler to have created sunSingleResourceContext
	// and the reply adapter first.
	class MoreHandler extends Handler {

		public MoreHandler(){}
		
		public MoreHandler(Looper looper){ super(looper);}

		public void dispatchMessage(Message msg){
			
			super.dispatchMessage(msg);
			
			Bundle bundle = msg.getData();
			sunSingleDatailInfo = bundle.getParcelable("responsePage");
			
			List<Resource> sunsingleRes = sunSingleDatailInfo.getPageResourceListByType("detail");
			if(sunsingleRes != null){
				for(Resource list:sunsingleRes){
					sunSingleResourceContext.add(list);
				}
			}
			// Clearing the in-flight flag here lets the next scroll to the footer ask for the page
			// after this one.
			flag2 = true;
			// listSize moves to the new footer position; for example, 10 replies plus 10 appended
			// puts the footer at position 20.
			listSize = sunSingleResourceContext.size();
			sunSingleReplyAdpter.notifyDataSetChanged();
			lookMoreLinear.setVisibility(View.GONE);
		}
	}
	
	// Binds each reply's "userName", "createTime" and "comment" map values to a row; every reply
	// map needs all three keys, because toString is called on each value.
	public class SunSingleReplyAdpter extends BaseAdapter{
		        
		private LayoutInflater inflater = null;
		private ViewHolder holder = null; 
		public class ViewHolder {
			TextView replyUserName,replySunSingleTime, sunSingleReplyInfo;
			
		}

		float setGradeScore = 0;
		private Context mcontext;			
		private List<Resource> mList;

	public SunSingleReplyAdpter(Context context,List<Resource> Res){
			this.mcontext = context;
			this.inflater = LayoutInflater.from(context);
			this.mList = Res;	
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
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			// New rows are inflated with a ViewHolder stored in their tag, and recycled rows reuse
			// that holder to skip findViewById.
			if (convertView == null) 
			{				
				holder=new ViewHolder();
				convertView = inflater.inflate(R.layout.reply_sunsingleitem, null);
				holder.replyUserName = (TextView) convertView.findViewById(R.id.replyUserName);
				holder.replySunSingleTime = (TextView) convertView.findViewById(R.id.replyTime);
				holder.sunSingleReplyInfo = (TextView) convertView.findViewById(R.id.replyInfo);
				
				convertView.setTag(holder);
			} else {
				holder=(ViewHolder) convertView.getTag();
			}
			holder.replyUserName.setText(mList.get(position).getMap().get("userName").toString());
			holder.replySunSingleTime.setText(mList.get(position).getMap().get("createTime").toString());
			holder.sunSingleReplyInfo.setText(mList.get(position).getMap().get("comment").toString());
			
			return convertView;
		}
		
		public void addItems(Resource item) { 

			mList.add(item); 

		}
	}
	
	// Builds one ImageView per gallery position and keeps it in imageViewList for the adapter's
	// lifetime, so convertView is never used and each image is requested only once.
	public class SunSingleGalleryAdpter extends BaseAdapter{
		
		
		 @SuppressLint("UseSparseArrays")
		private HashMap<Integer, ImageView> imageViewList =new HashMap<Integer, ImageView>();    
		
		private Context mcontext;
		private List<Resource> mList;
		
		class ViewHolder {
			ImageView imageView;
		}

		@SuppressLint("UseSparseArrays")
		public SunSingleGalleryAdpter(Context context, List<Resource> Url){
			this.mcontext = context;
			this.mList = Url;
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

		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageView imageView=null;
			if(!imageViewList.containsKey(position)){
				
				imageView = new ImageView(mcontext);    
		        imageView.setLayoutParams(new Gallery.LayoutParams(
		        		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));    
				try {
					// A bundled placeholder is shown first; if the asset cannot be opened, the
					// stack trace is printed and the view stays blank until the loader sets the
					// image.
					imageView.setImageBitmap(BitmapFactory.decodeStream(mcontext.getAssets().open("image_placeholder.png")));
				} catch (IOException e) {
					e.printStackTrace();
				}
		        // ImageLoader fills the view from the resource's "img" value.
		        imageLoader.DisplayImage(mList.get(position).getMap().get("img").toString(), imageView);
		        imageViewList.put(position, imageView);
		      }else{
		    	  imageView=imageViewList.get(position);
		      }
			return imageView;
			
		}
	}	
	
	// Requests the next reply page when scrolling stops with the footer as the last visible row.
	class MyOnScrollListener implements AbsListView.OnScrollListener { 

		@Override

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastItem = view.getLastVisiblePosition();
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 判断滚动到底部
			if (lastItem ==  listSize && flag2) {
				// More pages exist while totalCount/10 + 1 exceeds pageIndex: with 25 replies,
				// 25/10 + 1 = 3, so pages 2 and 3 are fetched, and at pageIndex 3 the else branch
				// runs.
				if((totalCount/10)+1 > pageIndex){
					pageIndex = pageIndex + 1;
					Intent serviceIntent = new Intent(SunSingleDetailActivity.this, HttpRequestIntentService.class);
					GetSunSingleDetails sunSingleDetail = new GetSunSingleDetails(SunSingleDetailActivity.this, sunSingleId, pageIndex, pageSize);
					serviceIntent.putExtra("requestPage",sunSingleDetail);
					MoreHandler moreHandler = new MoreHandler();
					serviceIntent.putExtra("messenger", new Messenger(moreHandler));
					startService(serviceIntent);
					
					flag2 = false;
					lookMoreLinear.setVisibility(View.VISIBLE);
				}else {
					// On the first check with no more pages, a toast is shown and the footer
					// removed; removing the footer also ends later footer matches.
					if(flag){
						Toast.makeText(SunSingleDetailActivity.this, "数据已加载完毕...", 2000).show();
						sunSinglelistview.removeFooterView(loadMoreView);
						flag = false;
					}
		        }
			}
	  }
	}
}
