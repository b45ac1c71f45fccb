/*
 * Shows a paged list of consult entries for one product, fetched through HttpRequestIntentService.
 * onCreate reads the productId extra and sends a GetProductConsult request for page 1 with a
 * Messenger wrapping MyHandler, which builds the adapter, adds the load-more footer and records
 * the page count. ListViewScrollListener watches for the footer row becoming visible when
 * scrolling stops, then asks for the next page with a MoreHandler, which appends rows to the same
 * list the adapter holds. flag2 blocks a second page request while one is pending, and flag makes
 * the end-of-data toast and footer removal happen once.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.pages.GetProductConsult;
import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AsyncCheckLogin;
import com.jallero.shop.activitys.util.ConsultListAdpter;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.service.HttpRequestIntentService;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 商品咨询
 */
public class ConsultProductActivity extends Activity {

	private View loadMoreView;
	private ImageButton back_imgbtn,consult_more;
	/**
	 * Falls back to 0 when the starting Intent has no productId extra.
	 */
	private int productId = 0;
	/**
	 * One-based page number; raised by one just before each load-more request, so it always names
	 * the last page requested.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * pageCount comes from the "pageCount" resource and bounds paging; totalCount from "records"
	 * is stored but not read elsewhere in this class.
	 */
	private int pageCount =0,totalCount=0;
	private TextView consultNull,consultBtn;
	private LinearLayout loading_view,lookMoreLinear;
	private ListView consultListview;
	private List<Resource> consultResourceContext,pageCountResourceContext;
	private GetProductConsult consultInfo;
	/**
	 * Last visible adapter position from onScroll; it counts the footer, so it can reach listSize.
	 */
	private int lastItem;
	/**
	 * Number of loaded rows, which is also the footer's position, since the footer follows the
	 * last row.
	 */
	private int listSize;
	private ConsultListAdpter consultListAdpter;
	/**
	 * flag stays true until the end-of-data toast is shown; flag2 is false while a page request is
	 * in flight.
	 */
	private boolean flag=true,flag2=true;
	private PopupWindow pop_menu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.consult_goods);
		ShopApplication.getApplicationInstance().addActivity(this);
		consultListview = (ListView) findViewById(R.id.consultlistview);
		consultListview.setOnScrollListener(new ListViewScrollListener());
		
		loadMoreView=getLayoutInflater().inflate(R.layout.look_more_data, null);
		lookMoreLinear = (LinearLayout) loadMoreView.findViewById(R.id.loading_layout);
		loading_view = (LinearLayout) findViewById(R.id.comm_loading_bar);
		loading_view.setVisibility(View.VISIBLE);
		
		consultNull = (TextView) findViewById(R.id.consultNull);
		back_imgbtn = (ImageButton) findViewById(R.id.consult_back_imgbtn);
		consult_more = (ImageButton) findViewById(R.id.consult_more);	
		back_imgbtn.setOnClickListener(new CommOnClickListener());
		consult_more.setOnClickListener(new CommOnClickListener());

		consultBtn = (TextView)findViewById(R.id.consultBtn);
		consultBtn.setOnClickListener(new CommOnClickListener());
		
		// The same productId is used for the first request and for every later page request.
		productId = getIntent().getIntExtra("productId", 0);
		Intent intent = new Intent(this, HttpRequestIntentService.class);
		GetProductConsult consult = new GetProductConsult(this,productId,pageIndex,pageSize);
		intent.putExtra("requestPage",consult);
		MyHandler handler = new MyHandler();
		// The Messenger lets the service post its reply to MyHandler, which was created on the UI
		// thread, so the handler may touch views.
		intent.putExtra("messenger",new Messenger(handler));
		startService(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ConsultProductActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ConsultProductActivity");
		MobclickAgent.onPause(this);
	}
	
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// Every message reaching this handler is treated as the page-1 response and unpacked
			// from its "responsePage" entry.
			super.dispatchMessage(msg);
			// 此处可以更新UI
			Bundle bundle = msg.getData();
			consultInfo = bundle.getParcelable("responsePage");
			consultResourceContext = consultInfo.getPageResourceListByType("detail");
			pageCountResourceContext = consultInfo.getPageResourceListByType("pageCount");//总页数
			if (pageCountResourceContext != null)
				pageCount = pageCountResourceContext.get(0).getType();
			if(consultResourceContext!=null){
				if(consultResourceContext.size()!=0){
					consultNull.setVisibility(View.GONE);
					consultListAdpter = new ConsultListAdpter(ConsultProductActivity.this,consultResourceContext);
					// The footer is added before setAdapter and only when rows exist, so an empty
					// result shows the empty-text view with no footer.
					consultListview.addFooterView(loadMoreView);
					consultListview.setAdapter(consultListAdpter);
				}else{
					consultNull.setVisibility(View.VISIBLE);
				}
				// Paging compares lastItem to this; with 10 rows the footer sits at position 10,
				// so reaching it triggers the next load.
				listSize = consultResourceContext.size();
			}else{
				consultNull.setVisibility(View.VISIBLE);
			}
			List<Resource> conslutCountContext = consultInfo.getPageResourceListByType("records");
			if(conslutCountContext != null){
				totalCount = conslutCountContext.get(0).getProperty().getO();
			}
			// The full-screen loading bar is hidden in every case, even with no data.
			loading_view.setVisibility(View.GONE);
		}
	}
	
	public void showPopMenu() {  
		View title_menu = LayoutInflater.from(ConsultProductActivity.this).inflate(R.layout.pop_title_menu, null);//解析  
		// A new focusable PopupWindow is built on each call; the background drawable is what lets
		// an outside touch close it.
		pop_menu = new PopupWindow(title_menu,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);  
		pop_menu.setBackgroundDrawable(new PaintDrawable());  
		pop_menu.setOutsideTouchable(true);
		
		TextView pop_title_home = (TextView)title_menu.findViewById(R.id.pop_title_home);//首页  
		LinearLayout pop_other_layout = (LinearLayout)title_menu.findViewById(R.id.pop_other_layout);//其他
		LinearLayout pop_title_groupbuy = (LinearLayout)title_menu.findViewById(R.id.pop_title_groupbuy);//团购
		
		pop_title_home.setOnClickListener(new CommOnClickListener()); 
		pop_title_groupbuy.setOnClickListener(new CommOnClickListener());
		pop_other_layout.setVisibility(View.GONE);
		
		pop_menu.showAsDropDown(consult_more);  
	}  

    
	/**监听器*/
	class CommOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent ;
			switch (v.getId()) {
			case R.id.consult_back_imgbtn://返回
				finish();
				break;
			case R.id.consult_more://更多下拉菜单
				showPopMenu();
				break;
				
			case R.id.consultBtn://商品咨询按钮
				Intent intent1 = new Intent();
				// The stored expiry is multiplied by 1000 to compare with milliseconds; the long
				// literal keeps the product from overflowing int.
				long expireDate = LoginPage.getExpire(ConsultProductActivity.this) * 1000L;
				if (expireDate < System.currentTimeMillis()) {
					LoginDialog();
					return;
				}
				// The login check runs on its own thread and is not awaited before the consult
				// screen opens.
				new Thread(new AsyncCheckLogin(ConsultProductActivity.this)).start();
				intent1.putExtra("productId", ConsultProductActivity.this.getIntent().getIntExtra("productId", 0));
				intent1.setClass(ConsultProductActivity.this,
						CommitProductConsultActivity.class);
				startActivity(intent1);
				break;
				
			case R.id.pop_title_home://首页
				// Dismissing and clearing the field means the next menu tap builds a fresh popup.
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				intent = new Intent(ConsultProductActivity.this,HomeActivity.class);
				intent.putExtra("home","home");
				startActivity(intent);
				break;
			case R.id.pop_title_groupbuy://团购优惠大全
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				GroupBuyingDialog dialog = new GroupBuyingDialog(ConsultProductActivity.this);
				dialog.ShowGroupBuyingDialog();
			break;
			default:
				break;
			}
		}
	}

	class ListViewScrollListener implements OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires on any scroll-state change while the footer is the last visible row and no
				// request is pending.
				if ((lastItem == listSize) && flag2) {
					// With pageCount 3: page 1 loaded requests page 2, then page 3, then pageIndex
					// 3 is not below 3, so the else branch runs.
					if (pageCount > pageIndex) {
						pageIndex = pageIndex + 1;
						Intent intent = new Intent(ConsultProductActivity.this, HttpRequestIntentService.class);
						GetProductConsult resourcePage = new GetProductConsult(ConsultProductActivity.this,productId,pageIndex, pageSize);
						intent.putExtra("requestPage", resourcePage);
						MoreHandler handler = new MoreHandler();
						intent.putExtra("messenger", new Messenger(handler));
						startService(intent);
						lookMoreLinear.setVisibility(View.VISIBLE);
						// Cleared here and set back in MoreHandler, so repeated scroll events
						// cannot queue duplicate pages.
						flag2 = false;
					} else {
						if (flag) {
							Toast.makeText(ConsultProductActivity.this,"数据已加载完毕...",2000).show();
							// Removing the footer also stops lastItem from reaching listSize again
							// through the footer.
							consultListview.removeFooterView(loadMoreView);
							flag = false;
						}
					}

				}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// Only the position is kept; paging is decided in onScrollStateChanged, not on every
			// scroll frame.
			lastItem = view.getLastVisiblePosition();
		}
		
	}
	
	/** 更多（加载更多） **/
	class MoreHandler extends Handler {
		public MoreHandler() {
		}

		public MoreHandler(Looper L) {
			super(L);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// 此处可以更新UI
			Bundle bundle = msg.getData();
			// Reuses the shared consultInfo field for this reply's data.
			consultInfo = bundle.getParcelable("responsePage");
			List<Resource> commentResourceContext = consultInfo.getPageResourceListByType("detail");
			if (commentResourceContext != null) {
				for (Resource resource : commentResourceContext) {
					// Rows go into the list the adapter already wraps, so notifyDataSetChanged is
					// enough to show them.
					consultResourceContext.add(resource);
				}
			}
			// Cleared even when no rows arrived; listSize then stays the same, so the next scroll
			// stop asks for the following page.
			flag2 = true;
			// Moves the trigger point to the footer's new position, e.g. from 10 to 20 after a
			// full second page.
			listSize = consultResourceContext.size();
			consultListAdpter.notifyDataSetChanged();
			lookMoreLinear.setVisibility(View.GONE);
		}
	}

	/**
	 * 提示登录
	 */
	protected void LoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("您还没登录呢！");
		// The positive button only closes the dialog.
		builder.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("登录",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent myAccoutIntent = new Intent();
						// LoginActivity receives unLogin set to 4; this screen does not wait for
						// the login result.
						myAccoutIntent.putExtra("unLogin", 4);
						myAccoutIntent.setClass(ConsultProductActivity.this,
								LoginActivity.class);
						startActivity(myAccoutIntent);

					}
				});
		builder.create().show();
	}
	
}
