/*
 * Shows the signed-in user's product consultations as a paged list, loading pages through
 * HttpRequestIntentService and getting each reply back through a Messenger. onCreate requests page
 * 1, and MyHandler builds the adapter from the reply's "detail" resources and reads the total
 * count from "records". ListViewScrollListener asks for the next page when the user has scrolled
 * to the footer. MoreHandler appends that page to the same list the adapter holds and redraws it.
 * The handlers and the listener share the paging fields listSize, lastItem, totalCount, pageIndex,
 * flag and flag2, which keep one request in flight and stop paging after the last page.
 */
package com.jallero.shop.activitys;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.pages.GetProductConsult;
import com.jallero.pages.Resource;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.util.ImageHandler;
import com.jallero.util.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 我的咨询-商品
 * @pageName MyConsultActivity 
 * @packageName com.jallero.shop.activitys
 */
public class MyConsultActivity extends Activity {
	private ImageButton back_imgbtn,consult_more;
	private TextView  consultBtn,consultNull;
	private MyConsultListAdpter consultListAdpter;
	private ListView consultListview;
	private ImageLoader imageLoader;
	private GetProductConsult consultInfo;
	private List<Resource> consultResourceContext;
	private LinearLayout consultLayout,lookMoreLinear,loading_view;
	private TextView consultLayoutView;
	private PopupWindow pop_menu;
	private ImageHandler imageHandler;
	private View loadMoreView;
	/**
	 * pageIndex is the last page requested and starts at 1. listSize is the number of loaded rows
	 * and lastItem the last visible list position; the two are compared to detect that the footer
	 * row is on screen. totalCount is set from the server's "records" reply.
	 */
	private int productId = 0, pageIndex = 1, pageSize = 10,lastItem,listSize,totalCount=0;
	/**
	 * flag2 is false while a next-page request is in flight, which blocks duplicate requests. flag
	 * makes the "no more data" toast and the footer removal happen only once.
	 */
	private boolean flag = true, flag2 = true ;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_goods);

		imageHandler = ImageHandler.getsharedImageHandler(this);
		ShopApplication.getApplicationInstance().addActivity(this);
		
		consultListview = (ListView)findViewById(R.id.consultlistview);
		consultListview.setOnScrollListener(new ListViewScrollListener());
		imageLoader = new ImageLoader(this);

		loading_view = (LinearLayout) findViewById(R.id.comm_loading_bar);
		loading_view.setVisibility(View.VISIBLE);
		loadMoreView = getLayoutInflater().inflate(R.layout.look_more_data,
				null);
		lookMoreLinear = (LinearLayout) loadMoreView
				.findViewById(R.id.loading_layout);
		
		consultNull = (TextView)findViewById(R.id.consultNull);
		
		back_imgbtn = (ImageButton)findViewById(R.id.consult_back_imgbtn);
		consult_more = (ImageButton)findViewById(R.id.consult_more);
		consultBtn = (TextView)findViewById(R.id.consultBtn);
		back_imgbtn.setOnClickListener(new CommOnClickListener());
		consult_more.setOnClickListener(new CommOnClickListener());
		consultBtn.setOnClickListener(new CommOnClickListener());

		// The request object carries the product id, page 1 and a page size of 10, and travels to
		// the service as the "requestPage" extra.
		Intent intent = new Intent(MyConsultActivity.this, HttpRequestIntentService.class);
		GetProductConsult mproductConsult = new GetProductConsult(this,productId,pageIndex,pageSize);
		intent.putExtra("requestPage", mproductConsult);
		
		// Built with the no-argument constructor on the main thread, the handler runs its replies
		// on the UI thread, so it can touch views directly.
		MyHandler handler = new MyHandler();
		intent.putExtra("messenger", new Messenger(handler));
		startService(intent);
	}

	/**
	 * Page and duration tracking here is paired with the matching calls in onPause.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyConsultActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyConsultActivity");
		MobclickAgent.onPause(this);
	}
	public void showPopMenu() {
		// 加载popupWindow的布局文件
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
		// A new popup is built on each tap; focusable is true so it takes input while shown.
		pop_menu = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that setOutsideTouchable lets a touch outside the popup
		// dismiss it.
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) contentView.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) contentView.findViewById(R.id.pop_other_layout);
		// 商品群购
		LinearLayout pop_title_groupbuy = (LinearLayout) contentView.findViewById(R.id.pop_title_groupbuy);
		pop_title_home.setOnClickListener(new CommOnClickListener());
		pop_title_groupbuy.setOnClickListener(new CommOnClickListener());
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(consult_more);
	}
	/**
	 * One listener handles the title-bar buttons and the popup items by view id. The popup
	 * branches dismiss the popup and clear pop_menu before they move on.
	 */
	class CommOnClickListener implements View.OnClickListener{
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.consult_back_imgbtn:
					MyConsultActivity.this.finish();
					break;
				case R.id.consultBtn:
					startActivity(new Intent(MyConsultActivity.this,CommitProductConsultActivity.class));
					break;
				case R.id.consult_more:
					showPopMenu();
					break;
				case R.id.pop_title_home:
					if (pop_menu != null) {
						pop_menu.dismiss();
						pop_menu = null;
					}
					Intent homeIntent = new Intent(MyConsultActivity.this, HomeActivity.class);
					homeIntent.putExtra("home", "home");
					startActivity(homeIntent);
					break;
				case R.id.pop_title_groupbuy:
					if (pop_menu != null) {
						pop_menu.dismiss();
						pop_menu = null;
					}
					GroupBuyingDialog gDialog=new GroupBuyingDialog(MyConsultActivity.this);
					gDialog.ShowGroupBuyingDialog();
					break;
			}
		}
	}
	class ListViewScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The footer sits at position listSize, one past the last data row, so equality means
			// the footer is visible. flag2 must be true, so no other page request may be pending.
			if (lastItem == listSize && flag2) {
				// Whether another page exists is worked out with integer division by 10. For
				// example, totalCount 25 gives 25/10+1 = 3, so pages 2 and 3 are fetched and the
				// next scroll to the end reaches the else branch.
				if (totalCount / 10 + 1 > pageIndex) {
					pageIndex++;
					Intent intent = new Intent(MyConsultActivity.this, HttpRequestIntentService.class);
					GetProductConsult page = new GetProductConsult(MyConsultActivity.this,productId,pageIndex,pageSize);
					intent.putExtra("requestPage", page);
					MoreHandler handler = new MoreHandler();
					intent.putExtra("messenger", new Messenger(handler));
					startService(intent);
					lookMoreLinear.setVisibility(View.VISIBLE);
					flag2 = false;
				} else {
					// Shown only once; removing the footer also means lastItem can no longer reach
					// listSize through the footer row.
					if (flag) {
						Toast.makeText(MyConsultActivity.this, "没有更多数据...", 2000).show();
						consultListview.removeFooterView(loadMoreView);
						flag = false;
					}
				}
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Each scroll event records the last visible position for the next scroll-state change
			// to check.
			lastItem = view.getLastVisiblePosition();
		}
	}
	/**
	 * Wraps the caller's list by reference without copying it, so items that MoreHandler adds to
	 * that list appear after notifyDataSetChanged.
	 */
	public class MyConsultListAdpter extends BaseAdapter{
		private LayoutInflater inflater = null;
		private ViewHolder holder = null;
		private Context mcontext;
		float setGradeScore = 0;
		private List<Resource> mList;

		public MyConsultListAdpter(Context context,List<Resource> resourcsList) {
			this.mcontext = context;
			this.inflater = LayoutInflater.from(context);
			mList = resourcsList;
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
		/**
		 * Reuses recycled rows through the ViewHolder stored in the view tag, so findViewById runs
		 * only when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.myconsult_item, null);
				holder.consultProductName = (TextView)convertView.findViewById(R.id.consultProductName);
				holder.productImg = (ImageView)convertView.findViewById(R.id.consultProductImg);
				holder.consult_question = (TextView)convertView.findViewById(R.id.consult_question);
				holder.consult_answer = (TextView)convertView.findViewById(R.id.consult_answer);
				holder.answer_time = (TextView)convertView.findViewById(R.id.answer_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Each field is read from the resource map by key and converted with toString, so
			// every row's map must hold all five keys.
			holder.consultProductName.setText(mList.get(position).getMap().get("productName").toString());
			imageLoader.DisplayImage(mList.get(position).getMap().get("productImg").toString(), holder.productImg);
			holder.consult_question.setText(mList.get(position).getMap().get("comment").toString());
			holder.consult_answer.setText(mList.get(position).getMap().get("answerComment").toString()); 
			holder.answer_time.setText(mList.get(position).getMap().get("answerTime").toString());
			
			return convertView;
		}
		public void addItems(Resource resource) {
			this.mList.add(resource);
		}
		public class ViewHolder{
			TextView consultProductName;
			ImageView productImg;
			TextView consult_question;
			TextView consult_answer;
			TextView answer_time;
		}
		
	}
	class MyHandler  extends Handler{
		public MyHandler() {}
		public MyHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			Bundle bl = msg.getData();
			consultInfo = (GetProductConsult) bl.getParcelable("responsePage");
			consultResourceContext = consultInfo.getPageResourceListByType("detail");
			if(consultResourceContext != null) {
				// Stored so the scroll listener can tell when the footer position has been
				// reached.
				listSize = consultResourceContext.size();
				if(consultResourceContext.size() != 0) {
					consultNull.setVisibility(View.GONE);
					consultListAdpter = new MyConsultListAdpter(MyConsultActivity.this,consultResourceContext);
					// The footer is added before setAdapter, which older ListView versions require
					// for footers to be shown.
					consultListview.addFooterView(loadMoreView);
					consultListview.setAdapter(consultListAdpter);
					consultListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// The footer row has no data item, so a tap on it yields null and is
							// ignored here.
							Resource consult = (Resource) parent.getItemAtPosition(position);
							if (consult == null) {
								return;
							}
							Intent it = new Intent();
							// The product id is sent as a string built from the map value.
							it.putExtra("productId", "" + consult.getMap().get("productId"));
							it.setClass(MyConsultActivity.this, Product_detailsActivity.class);
							startActivity(it);
							overridePendingTransition( R.anim.unzoom_in,  R.anim.fade_out);
						}
					});
				}else {
					consultNull.setVisibility(View.VISIBLE);
				}
				
			}else {
				consultNull.setVisibility(View.VISIBLE);
			}
			
			// The total consultation count is taken from the first "records" resource and drives
			// the page-count check in the scroll listener.
			List<Resource> conslutCountContext = consultInfo.getPageResourceListByType("records");
			if(conslutCountContext != null) {
				totalCount = conslutCountContext.get(0).getProperty().getO();
			}
			loading_view.setVisibility(View.GONE);
		}
	}
	
	class MoreHandler extends Handler {
		public MoreHandler() {
		}
		public MoreHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			Bundle bl = msg.getData();
			consultInfo = (GetProductConsult) bl.getParcelable("responsePage");
			// Handles a next-page reply by appending its "detail" resources to
			// consultResourceContext, the list the adapter already displays.
			List<Resource> moreConsult = consultInfo.getPageResourceListByType("detail");
			if(moreConsult != null) {
				for (Resource resource : moreConsult) {
					consultResourceContext.add(resource);
				}
			}
			// Re-enabling flag2 and refreshing listSize let the next scroll to the new footer
			// position request the following page.
			flag2 = true;
			listSize = consultResourceContext.size();
			consultListAdpter.notifyDataSetChanged();
			lookMoreLinear.setVisibility(View.GONE);
		}
	}
	
}
