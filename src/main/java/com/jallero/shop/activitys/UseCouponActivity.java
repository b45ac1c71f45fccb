/*
 * Shows the user's coupons in a paged list and lets them type or pick a coupon code to apply. Each
 * request goes to HttpRequestIntentService as a page object plus a Messenger, and the reply comes
 * back to one of three handlers. CouponHandler fills the first page, MoreHandler appends later
 * pages when the scroll listener sees the footer row, and MyHandler takes the result of applying a
 * code, stores it through StoreHelper and closes the screen. The list, its size and the record
 * total are shared fields that the scroll listener and handlers read and update, so the first page
 * must arrive before paging or row taps can work.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.core.StoreHelper;
import com.jallero.pages.CouponPage;
import com.jallero.pages.Resource;
import com.jallero.pages.UseCoupon;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.service.HttpRequestIntentService;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@SuppressLint("ShowToast")
public class UseCouponActivity extends Activity{
	private ImageButton back_imageBtn,coupon_more;
	private ListView orderCouponList;
	private LinearLayout orderCouponNullView,bar_orderCoupon;
	private Button useCouponBtn;
	private EditText couponNumber;
	private View moreView ;
	private LinearLayout lookMoreLinear;
	private PopupWindow pop_menu;
	private UseCouponAdapter couponAdapter;
	/**
	 * Sent with every coupon-list request and never changed in this class.
	 */
	private int couponStatus = 1;
	private String couponCode;
	private List<Resource> couponResources;
	private CouponHandler couponHandler;
	private MyHandler handler;
	private MoreHandler moreHandler ;
	/**
	 * indexPage is the last page requested: it starts at 1 and goes up once per load-more.
	 * listSize mirrors the size of couponResources so the scroll listener can compare it with
	 * lastItem. records is the server's total; it stays 0 until a reply reports one, and while it
	 * is 0 no further page is requested.
	 */
	private int indexPage = 1, listSize, lastItem , records = 0;
	/**
	 * True from sending a next-page request until MoreHandler gets the reply, so at most one such
	 * request is pending.
	 */
	private boolean loadingMore = false;
	/**
	 * These three are filled from the apply-code reply and then written to StoreHelper.
	 */
	private String getcouponNumber=null ;
	private float getcouponValue=0 ;
	private String getcouponName=null;
	private MyProgressDialog myProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_coupon);
		ShopApplication.getApplicationInstance().addActivity(this);	
		handler = new MyHandler();
		couponHandler=new CouponHandler();
		moreHandler = new MoreHandler();
		back_imageBtn=(ImageButton) findViewById(R.id.coupon_back_imgbtn);
		coupon_more = (ImageButton) findViewById(R.id.coupon_more);
		useCouponBtn=(Button) findViewById(R.id.useCouponBtn);
		couponNumber=(EditText) findViewById(R.id.couponNumber);
		orderCouponList=(ListView) findViewById(R.id.orderCouponList);
		orderCouponList.setOnScrollListener(new MyOnScrollListener());
		orderCouponNullView=(LinearLayout) findViewById(R.id.orderCouponNull);
		bar_orderCoupon=(LinearLayout) findViewById(R.id.bar_orderCoupon);
		bar_orderCoupon.setVisibility(View.VISIBLE);
		// The footer is a real list row at index listSize, which the scroll check relies on; it is
		// added before any adapter is set, as older Android versions require for footers.
		moreView = getLayoutInflater().inflate(R.layout.look_more_data, null);
		lookMoreLinear = (LinearLayout) moreView.findViewById(R.id.loading_layout);
		orderCouponList.addFooterView(moreView);
		StoreHelper couponflagHelper=new StoreHelper(getApplicationContext());
		// Writes a flag under the key UseCouponFlag; nothing in this class reads it back.
		couponflagHelper.setString("UseCouponFlag", "UseCouponFlag");
		setMyOnClickListener();
		// Requests the first page, whose reply goes to CouponHandler.
		CouponPage couponPage = new CouponPage(this, couponStatus, indexPage);
		Intent serviceIntent1 = new Intent(this, HttpRequestIntentService.class);
		serviceIntent1.putExtra("requestPage", couponPage);
		serviceIntent1.putExtra("messenger", new Messenger(couponHandler));
		this.startService(serviceIntent1);
		
	}
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("UseCouponActivity"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UseCouponActivity");
		MobclickAgent.onPause(this);
	}
	/**
	 * Each button gets its own listener instance, but they all share the single id switch in
	 * MyOnClickListener.
	 */
	private void setMyOnClickListener() {
		back_imageBtn.setOnClickListener(new MyOnClickListener());
		coupon_more.setOnClickListener(new MyOnClickListener());
		useCouponBtn.setOnClickListener(new MyOnClickListener());
	}
	/**
	 * A new popup is built on every tap. Being focusable and having a background drawable lets a
	 * touch outside the popup dismiss it. The popup's home and group-buy entries reuse
	 * MyOnClickListener, and its other section is hidden.
	 */
	public void showPopMenu() {
		View title_menu = LayoutInflater.from(UseCouponActivity.this).inflate(R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		
		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
		
		pop_title_home.setOnClickListener(new MyOnClickListener());
		pop_title_groupbuy.setOnClickListener(new MyOnClickListener());
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(coupon_more);
	}
	class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Dispatches on the view id, covering both the title-bar buttons and the popup
			// entries.
			switch (v.getId()) {
			case R.id.coupon_more:
				showPopMenu();
				break;
			case R.id.coupon_back_imgbtn:
				finish();
				break;
			case R.id.useCouponBtn:{
				// The progress dialog created here is the one MyHandler cancels, so MyHandler
				// relies on it being set before any reply arrives.
				if(!TextUtils.isEmpty(couponNumber.getText())){
					couponCode=couponNumber.getText().toString();
					Intent serviceIntent = new Intent(UseCouponActivity.this, HttpRequestIntentService.class);
					UseCoupon useCoupon = new UseCoupon(UseCouponActivity.this, couponCode);
					serviceIntent.putExtra("requestPage", useCoupon);
					serviceIntent.putExtra("messenger", new Messenger(handler));
					UseCouponActivity.this.startService(serviceIntent);
					myProgressDialog = new MyProgressDialog(UseCouponActivity.this,"正在查询");
					myProgressDialog.show();
				}else{
					Toast.makeText(UseCouponActivity.this, "请输入优惠券码", Toast.LENGTH_SHORT).show();
				}
				break;
				}
			case R.id.pop_title_home:
			{
				// The popup is dismissed and cleared before navigating, so a later tap builds a
				// fresh one.
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent intent1 = new Intent(UseCouponActivity.this, HomeActivity.class);
				intent1.putExtra("home", "home");
				startActivity(intent1);
				break;	
			}
			case R.id.pop_title_groupbuy:
			{
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				GroupBuyingDialog groupBuyingDialog = new GroupBuyingDialog(UseCouponActivity.this);
				groupBuyingDialog.ShowGroupBuyingDialog();
				break;	
			}
			default:
				break;
			}
		}
		
	}
	@SuppressLint("HandlerLeak")
	class CouponHandler extends Handler {
		public CouponHandler() {
			super();
		}
		public CouponHandler(Looper looper) {
			super(looper);
		}
		@SuppressLint("HandlerLeak")
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			CouponPage couponPage = ((CouponPage) msg.getData().getParcelable("responsePage"));
			couponResources = couponPage.getPageResourceListByType("coupon_content");
			// records changes only when the title carries the key, so a reply without it leaves
			// the total at 0 and paging stays off.
			if (couponPage.getPageResourceListByType("coupon_title").get(0).getProperty().getM().get("records")!=null) {
				records = (Integer)couponPage.getPageResourceListByType("coupon_title").get(0).getProperty().getM().get("records");
			}
			// The adapter wraps the same list object that MoreHandler later appends to, so new
			// pages appear with only a notifyDataSetChanged call.
			if (couponResources != null) {
				bar_orderCoupon.setVisibility(View.GONE);
				orderCouponNullView.setVisibility(View.GONE);
				listSize = couponResources.size();
				couponAdapter = new UseCouponAdapter(UseCouponActivity.this, couponResources);
				orderCouponList.setAdapter(couponAdapter);
			}else{
				orderCouponNullView.setVisibility(View.VISIBLE);
				bar_orderCoupon.setVisibility(View.GONE);
			}
			// After the first-page reply, tapping a row marks it selected and redraws the list so
			// the check image moves. It also copies that coupon's code into the input box, but
			// applying the code still takes the button.
			orderCouponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					couponAdapter.setSelectedPosition(position);
					couponAdapter.notifyDataSetInvalidated();
					// getItemAtPosition returns null for the footer row, and this check skips it.
					Resource resCoupon=(Resource)parent.getItemAtPosition(position);
					if(resCoupon!=null){
						couponCode=resCoupon.getMap().get("couponCode").toString();
						couponNumber.setText(couponCode);  //点击对应查看优惠券上面的对应的输入框内容编辑框
					}
				}
				
			});
		}
	}
	@SuppressLint({ "ShowToast", "HandlerLeak" })
	class MoreHandler extends Handler {
		public MoreHandler() {
			super();
		}
		public MoreHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// The flag is cleared first, so another page can be requested even when this reply
			// carries no items.
			loadingMore = false;
			CouponPage couponPage = ((CouponPage) msg.getData().getParcelable("responsePage"));
			List<Resource> moreResource = couponPage.getPageResourceListByType("coupon_content");
			if(moreResource != null){
				// For example, with records 25 and a 10-item first page, a second page of 10
				// brings listSize to 20. Because 20 is below 25, the scroll listener may still ask
				// for page 3.
				for(Resource res : moreResource){
					couponResources.add(res);
				}
				listSize = couponResources.size();
				couponAdapter.notifyDataSetChanged();
				if (couponResources.size() < records) {
					lookMoreLinear.setVisibility(View.GONE);
				}else{
					lookMoreLinear.setVisibility(View.GONE);
				}
			}else{ 
				return ;
			}
		}
	}
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		public MyHandler() {
			super();
		}
		public MyHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Closes the "正在查询" dialog opened by the apply button.
			myProgressDialog.cancel();
			UseCoupon useCoupon = ((UseCoupon) msg.getData().getParcelable("responsePage"));
			List<Resource> couponResource = useCoupon.getPageResourceListByType("coupon");
			StoreHelper getcouponshelper=new StoreHelper(getApplicationContext());
			if (couponResource!=null) {
				// Each entry overwrites the three fields and the stored values, so when there are
				// several entries the last one is the one kept. The text becomes the number, the
				// float becomes the value and the link becomes the name.
				for (Resource couponRes : couponResource) {
					getcouponNumber=couponRes.getText();
					getcouponValue=couponRes.getFloat();
					getcouponName=couponRes.getLink();
					getcouponshelper.setString("getcouponName", getcouponName);
					getcouponshelper.setString("getcouponNumber", getcouponNumber);
					getcouponshelper.setFloat("getcouponValue", getcouponValue);
				}
				// On success the screen closes. When no coupon list comes back, a toast is shown
				// and the screen stays open.
				UseCouponActivity.this.finish();
			} else {
				Toast.makeText(UseCouponActivity.this, "获取优惠券信息失败！", 3000).show();
			}
		}
	}
	public class UseCouponAdapter extends BaseAdapter{
		private Context mContext;
		private List<Resource> mlist;
		/**
		 * Reassigned on every getView call and meaningful only within that call.
		 */
		private ViewHolder holder = null;
		/**
		 * -1 means no row is chosen; an item tap sets it.
		 */
		private int selectedPosition = -1;
		public UseCouponAdapter(Context context,List<Resource> list) {
			mContext=context;
			mlist=list;
		}
		public void add(Resource res){
			mlist.add(res);
		}
		
		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return  mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's position doubles as its id.
			return position;
		}
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}
		public class ViewHolder{
			TextView showCouponValue;
			TextView couponName;
			TextView showCouponTime;
			ImageView checkedCouponImage;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater=LayoutInflater.from(mContext);
			// A row is inflated only when there is no recycled view; recycled rows carry their
			// ViewHolder as their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.order_coupon_list, null);
				holder.showCouponValue=(TextView) convertView.findViewById(R.id.showCouponValue);
				holder.couponName=(TextView) convertView.findViewById(R.id.showCouponName);
				holder.showCouponTime=(TextView) convertView.findViewById(R.id.showCouponTime);
				holder.checkedCouponImage=(ImageView) convertView.findViewById(R.id.checkedCouponImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Concatenating with "" makes a missing map key print as the text "null" rather than
			// throw.
			holder.showCouponValue.setText(""+mlist.get(position).getProperty().getM().get("couponMoney")+"元");
			holder.couponName.setText(""+mlist.get(position).getProperty().getM().get("couponName"));
			// The validity period is shown as start and end joined by "-".
			holder.showCouponTime.setText(""+mlist.get(position).getProperty().getM().get("startUseTime")+"-"+mlist.get(position).getProperty().getM().get("endUseTime"));
			// Both branches set a background, so a recycled row never keeps the previous row's
			// check state.
			if (selectedPosition == position) {
				holder.checkedCouponImage.setBackgroundResource(R.drawable.choose_true_bg);
			} else {
				holder.checkedCouponImage.setBackgroundResource(R.drawable.choose_flase_bg);
			}
			return convertView;
		}
	}
	class MyOnScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// This holds when the footer is the last visible row. One page is requested at a
			// time, and only while fewer than records coupons are loaded.
			if (listSize == lastItem && !loadingMore && listSize < records) {
				loadingMore = true;
				lookMoreLinear.setVisibility(View.VISIBLE);
				// The page number is raised before the request is built. The loading footer shows
				// while MoreHandler waits for the reply.
				indexPage++; 
				CouponPage couponPage = new CouponPage(UseCouponActivity.this, couponStatus, indexPage);
				Intent serviceIntent = new Intent(UseCouponActivity.this, HttpRequestIntentService.class);
				serviceIntent.putExtra("requestPage", couponPage);
				serviceIntent.putExtra("messenger", new Messenger(moreHandler));
				startService(serviceIntent);
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// This is an adapter position that counts the footer. For example, with 10 coupons the
			// footer sits at 10, so lastItem equals listSize once the footer is visible.
			lastItem = view.getLastVisiblePosition();
		}
	}
}
