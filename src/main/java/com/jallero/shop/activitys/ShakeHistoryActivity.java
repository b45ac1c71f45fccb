/*
 * Shows a history of shake records as four swipeable list pages: SHAKE_PRODUCT, SHAKE_COUPON,
 * SHAKE_PONITS and all records. An indicator image slides under the selected tab title. onCreate
 * inflates every view, works out the indicator offset, then posts a load message. The handler for
 * that message reads the records through ShakeHistory, binds one ShakeHistoryAdapter per list, and
 * only then gives the ViewPager its GuideAdapter. Each list first shows ten rows, and scrolling to
 * its end adds ten more after a one-second wait. Tapping a row reads back the values getView wrote
 * into it and opens a claim screen or a product detail screen.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallero.shop.R;
import com.jallero.shop.application.ShopApplication;
import com.jallero.trade.Shake;
import com.jallero.trade.ShakeHistory;
import com.jallero.util.ImageHandler;
import com.jallero.util.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 点击页卡切换
 * 
 * @package com.jallero.shop
 * @class ShakeHistoryActivity
 */
@SuppressLint("SimpleDateFormat")
public class ShakeHistoryActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	/** 动画图片 */
	private ImageView mMove;
	/** 动画图片宽度 */
	private int mBmpW;
	/** 动画图片偏移量 */
	private int offset = 0;
	/** 装载的页面 */
	private ArrayList<View> mViewPages;
	/** 装载的ListView */
	private ListView mListViewGoods, mListViewCoupon, mListViewIntegral, mListViewAll;
	/** 定义Views */
	private ViewPager mViewPage;
	/** 当前页卡标号 */
	private int mCurrentPage = 0;
	/** 定义适配器 */
	private ShakeHistoryAdapter adapterGoods, adapterCoupon, adapterIntegral, adapterAll;
	/** 定义滚动状态 */
	private int mScrollState;
	/** 标志 */
	private int mFlag = 1;
	/** 标志 */
	private boolean bGoods = true, bCoupon = true, bIntegral = true, bAll = true, bFinish = true, bF = false, bT = true;
	/** 四个标题 */
	private TextView mGoods, mCoupon, mIntegral, mAll;
	/** 上拉加载更多 */
	private View mFooterView;
	/** 加载数据 */
	private MyHandler myHandler;
	/** 数据类的存放 */
	Shake[] shakesGoods, shakesCoupon, shakesIntegral, shakesAll;
	/** 定义转换器 */
	private LayoutInflater inflater;
	/** 页面 */
	private ViewGroup mShakeHistory;
	/** 返回按钮、更多按钮 */
	private ImageButton mBack, shake_history_more;
	/** 底部加载更多 */
	private LinearLayout mFooter;
	/** 摇一摇集合所有商品 */
	private List<Shake> paramListGoods, paramListCoupon, paramListIntegral, paramListAll;
	/**
	 * Title menu opened by the more button; showPopMenu replaces it with a new window on each
	 * call, and the home case in onClick dismisses and clears it.
	 */
	private PopupWindow pop_menu;
	/**
	 * Created once in onCreate and shared by every ShakeHistoryAdapter to load each row's image
	 * into its ImageView.
	 */
	private ImageLoader imageLoader;

	/**
	 * prepare must run before calculate, because calculate moves mMove, which prepare finds in the
	 * inflated layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShopApplication.getApplicationInstance().addActivity(this);
		imageLoader = new ImageLoader(this);
		prepare();
		calculate();
	}

	/**
	 * Ends the analytics page and session that onResume opens, using the same page name so the
	 * Umeng agent can pair the two calls.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShakeHistoryActivity");
		MobclickAgent.onPause(this);
	}

	/** 准备 */
	private void prepare() {
		// bT is never cleared, so this block always runs. It inflates the four list pages in tab
		// order, so indexes 0 to 3 match the pager positions used by onClick and onPageSelected,
		// installs the main layout, and sets bF so the load below starts.
		if (bT) {
			inflater = getLayoutInflater();
			View viewGoods = inflater.inflate(R.layout.shake_history_listview, null);
			View viewCoupon = inflater.inflate(R.layout.shake_history_listview1, null);
			View viewIntegral = inflater.inflate(R.layout.shake_history_listview2, null);
			View viewAll = inflater.inflate(R.layout.shake_history_listview3, null);
			mViewPages = new ArrayList<View>();
			mViewPages.add(viewGoods);
			mViewPages.add(viewCoupon);
			mViewPages.add(viewIntegral);
			mViewPages.add(viewAll);
			mShakeHistory = (ViewGroup) inflater.inflate(R.layout.shake_history, null);
			mViewPage = (ViewPager) mShakeHistory.findViewById(R.id.shake_history_guide);
			mBack = (ImageButton) mShakeHistory.findViewById(R.id.shake_history_back);
			shake_history_more = (ImageButton) mShakeHistory.findViewById(R.id.shake_history_more);
			mListViewGoods = (ListView) viewGoods.findViewById(R.id.shake_history_listview);
			mListViewCoupon = (ListView) viewCoupon.findViewById(R.id.shake_history_listview1);
			mListViewIntegral = (ListView) viewIntegral.findViewById(R.id.shake_history_listview2);
			mListViewAll = (ListView) viewAll.findViewById(R.id.shake_history_listview3);
			mGoods = (TextView) mShakeHistory.findViewById(R.id.shake_history_goods);
			mCoupon = (TextView) mShakeHistory.findViewById(R.id.shake_history_coupon);
			mIntegral = (TextView) mShakeHistory.findViewById(R.id.shake_history_integral);
			mAll = (TextView) mShakeHistory.findViewById(R.id.shake_history_all);
			mMove = (ImageView) mShakeHistory.findViewById(R.id.shake_history_move);
			setContentView(mShakeHistory);
			mFooterView = inflater.inflate(R.layout.shake_history_item_footer, null);
			mFooter = (LinearLayout) mFooterView.findViewById(R.id.shake_history_item_footer);
			bF = true;
		}
		if (bF) {
			// MyHandler is built here on the UI thread, so it is bound to the main looper. The
			// worker only posts message 65536; the record reading and adapter binding in
			// handleMessage run on the UI thread when the queue reaches that message.
			myHandler = new MyHandler();
			new Thread() {
				public void run() {
					myHandler.sendEmptyMessage(65536);
				}
			}.start();
		}
	}

	/** 计算偏移量 */
	private void calculate() {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.shake_history_move);
		mBmpW = bmp.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the indicator in one quarter of the screen, with offset being half the space
		// left beside the image. Example: a 720 px screen and a 100 px image give ((720 / 4) -
		// 100) / 2 = 40, so the image starts 40 px in.
		offset = ((screenW / 4) - mBmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		mMove.setImageMatrix(matrix);
	}

	/**
	 * Listeners are attached on every resume; setting the same listener again just replaces it.
	 * Page-change callbacks arrive only after the first resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ShakeHistoryActivity");
		MobclickAgent.onResume(this);
		mBack.setOnClickListener(this);
		mViewPage.setOnPageChangeListener(this);
		mGoods.setOnClickListener(this);
		mCoupon.setOnClickListener(this);
		mIntegral.setOnClickListener(this);
		mAll.setOnClickListener(this);
		mListViewGoods.setOnItemClickListener(this);
		mListViewCoupon.setOnItemClickListener(this);
		mListViewIntegral.setOnItemClickListener(this);
		mListViewAll.setOnItemClickListener(this);
		shake_history_more.setOnClickListener(this);
	}

	/**
	 * Tab titles only move the pager; the highlight and the indicator move follow in
	 * onPageSelected. The home case comes from the popup entry that showPopMenu wires to this
	 * activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_title_home://点击了首页
			if (pop_menu != null) {
				pop_menu.dismiss();
				pop_menu = null;
			}
			Intent home = new Intent(ShakeHistoryActivity.this, HomeActivity.class);
			home.putExtra("home", "home");
			startActivity(home);
			break;
		case R.id.shake_history_back:// 点击返回
			finish();
			break;
		case R.id.shake_history_more:
			showPopMenu();
			break;
		case R.id.shake_history_goods:// 点击礼物
			mViewPage.setCurrentItem(0);
			break;
		case R.id.shake_history_coupon:// 点击优惠券
			mViewPage.setCurrentItem(1);
			break;
		case R.id.shake_history_integral:// 点击积分
			mViewPage.setCurrentItem(2);
			break;
		case R.id.shake_history_all:// 点击所有
			mViewPage.setCurrentItem(3);
			break;
		}
	}

	/**
	 * Builds a new focusable popup below the more button, with pop_other_layout hidden so only the
	 * home entry remains; its click goes to onClick.
	 */
	public void showPopMenu() {
		// 初始化够菜单
		View title_menu = LayoutInflater.from(ShakeHistoryActivity.this).inflate(R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
				true);
		// 对不为自定义的popwindow，下面这句是点击后自动消失，及返回键后，自动消失
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		// 设置允许在外点击消失
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
		pop_title_home.setOnClickListener(this);
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(shake_history_more);
	}

	/** 注册监听事件 */
	public void onListener(ListView listView) {
		// Only lists passed here get onScroll, which drives the load-more step; MyHandler passes
		// each of the four after setting its adapter.
		listView.setOnScrollListener(ShakeHistoryActivity.this);
	}

	private void hideFooter(ListView listView) {
		// findViewById searches the list's current child views, so the footer is found only while
		// it is laid out as a child; otherwise nothing is hidden.
		View footer = listView.findViewById(R.id.shake_history_item_footer);
		if (footer != null)
			footer.setVisibility(View.GONE);
	}

	/**
	 * Scroll-state and scroll-progress callbacks are unused; all tab updates happen in
	 * onPageSelected.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		Animation mAnimation = null;
		// one is a full tab width, the image plus its margin on each side. Continuing the 720 px
		// example: one = 40 * 2 + 100 = 180, two = 360, three = 540, and tab 0 sits at offset =
		// 40. Each case animates from the x of mCurrentPage to the x of the new page and sets
		// mFlag to the page index plus one for onScroll.
		int one = offset * 2 + mBmpW;
		int two = one * 2;
		int three = one * 3;
		switch (arg0) {
		case 0:
			mFlag = 1;
			// Each list has its own footer, which hideFooter hides once that list is exhausted.
			// mFooter, inflated in onCreate, is in no list, so these calls change nothing shown.
			if (bGoods)
				mFooter.setVisibility(View.VISIBLE);
			if (mCurrentPage == 1)
				mAnimation = new TranslateAnimation(one, offset, 0, 0);
			else if (mCurrentPage == 2)
				mAnimation = new TranslateAnimation(two, offset, 0, 0);
			else if (mCurrentPage == 3)
				mAnimation = new TranslateAnimation(three, offset, 0, 0);
			// Exactly one title gets the pressed background and the other three get the unpressed
			// one.
			press(mGoods);
			unpress(mCoupon);
			unpress(mIntegral);
			unpress(mAll);
			break;
		case 1:
			mFlag = 2;
			if (bCoupon)
				mFooter.setVisibility(View.VISIBLE);
			if (mCurrentPage == 0)
				mAnimation = new TranslateAnimation(offset, one, 0, 0);
			else if (mCurrentPage == 2)
				mAnimation = new TranslateAnimation(two, one, 0, 0);
			else if (mCurrentPage == 3)
				mAnimation = new TranslateAnimation(three, one, 0, 0);
			unpress(mGoods);
			press(mCoupon);
			unpress(mIntegral);
			unpress(mAll);
			break;
		case 2:
			mFlag = 3;
			if (bIntegral)
				mFooter.setVisibility(View.VISIBLE);
			if (mCurrentPage == 1)
				mAnimation = new TranslateAnimation(one, two, 0, 0);
			else if (mCurrentPage == 3)
				mAnimation = new TranslateAnimation(three, two, 0, 0);
			else if (mCurrentPage == 0)
				mAnimation = new TranslateAnimation(offset, two, 0, 0);
			unpress(mGoods);
			unpress(mCoupon);
			press(mIntegral);
			unpress(mAll);
			break;
		case 3:
			mFlag = 4;
			if (bAll)
				mFooter.setVisibility(View.VISIBLE);
			if (mCurrentPage == 2)
				mAnimation = new TranslateAnimation(two, three, 0, 0);
			else if (mCurrentPage == 1)
				mAnimation = new TranslateAnimation(one, three, 0, 0);
			else if (mCurrentPage == 0)
				mAnimation = new TranslateAnimation(offset, three, 0, 0);
			unpress(mGoods);
			unpress(mCoupon);
			unpress(mIntegral);
			press(mAll);
			break;
		}
		// Updated only after the switch, because every case reads mCurrentPage as the page the
		// indicator is leaving.
		mCurrentPage = arg0;
		mAnimation.setFillAfter(true);// True:图片停在动画结束位置
		mAnimation.setDuration(200);
		mMove.startAnimation(mAnimation);
	}

	/** 四个按钮未选中 */
	public void unpress(TextView tv) {
		tv.setBackgroundResource(R.drawable.shake_history_btn_unpress);
	}

	/** 四个按钮被选中 */
	public void press(TextView tv) {
		tv.setBackgroundResource(R.drawable.shake_history_btn_press);
	}

	/** 滚动监听 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Kept so that onScroll ignores calls made while the list is idle, such as those that
		// follow an adapter change.
		mScrollState = scrollState;
	}

	/** 滚动监听 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// lastItem is the index of the last visible item, counting the footer, and stays 0 while a
		// load is pending. Example: first visible 5, 6 visible, 11 items (10 rows and a footer)
		// gives 5 + 6 - 1 = 10 = 11 - 1, so a load starts.
		int lastItem = 0;
		if (bFinish)
			lastItem = firstVisibleItem + visibleItemCount - 1;
		if (mScrollState != SCROLL_STATE_IDLE) {
			if (lastItem == totalItemCount - 1) {
				// Cleared before the worker starts so further scroll events start no second load;
				// each message case sets it back.
				bFinish = false;
				new Thread() {
					// Created in the thread object's initializer, which runs on the UI thread
					// calling onScroll. The handler is therefore bound to the main looper, and its
					// cases may touch adapters and views.
					private Handler mHandler = new Handler() {
						public void handleMessage(android.os.Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case 65537:
								bFinish = true;
								// Adds ten rows and caps count at the list size. Example with 25
								// records: count goes from 10 to 20, then to 30, which is above
								// 25, so it becomes 25, bGoods turns false and the footer is
								// hidden. With exactly 20 records, 20 is not above 20, so the
								// footer is hidden only on the next load.
								adapterGoods.count = adapterGoods.count + 10;
								if (adapterGoods.count > paramListGoods.size()) {
									bGoods = false;
									adapterGoods.count = paramListGoods.size();
									hideFooter(mListViewGoods);
								}
								adapterGoods.notifyDataSetChanged();
								break;
							case 65538:
								bFinish = true;
								// Same steps as the first case, for the coupon list and bCoupon;
								// the next two cases do the same for their lists.
								adapterCoupon.count = adapterCoupon.count + 10;
								if (adapterCoupon.count > paramListCoupon.size()) {
									bCoupon = false;
									adapterCoupon.count = paramListCoupon.size();
									hideFooter(mListViewCoupon);
								}
								adapterCoupon.notifyDataSetChanged();
								break;
							case 65539:
								bFinish = true;
								adapterIntegral.count = adapterIntegral.count + 10;
								if (adapterIntegral.count > paramListIntegral.size()) {
									bIntegral = false;
									adapterIntegral.count = paramListIntegral.size();
									hideFooter(mListViewIntegral);
								}
								adapterIntegral.notifyDataSetChanged();
								break;
							case 65540:
								bFinish = true;
								adapterAll.count = adapterAll.count + 10;
								if (adapterAll.count > paramListAll.size()) {
									bAll = false;
									adapterAll.count = paramListAll.size();
									hideFooter(mListViewAll);
								}
								adapterAll.notifyDataSetChanged();
								break;
							}
						}
					};

					@SuppressLint("HandlerLeak")
					public void run() {
						try {
							// The pause runs off the UI thread. mFlag is read after it, so the
							// list extended is the one on the page shown when the pause ends.
							sleep(1000);
							switch (mFlag) {
							case 1:
								mHandler.sendEmptyMessage(65537);
								break;
							case 2:
								mHandler.sendEmptyMessage(65538);
								break;
							case 3:
								mHandler.sendEmptyMessage(65539);
								break;
							case 4:
								mHandler.sendEmptyMessage(65540);
								break;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	}

	/** ListView的点击事件 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d("applyId11111111111111111111111111111111", "11111111111111111111111");
		// The footer view is added without a data item, so tapping it returns here.
		if (parent.getItemAtPosition(position) == null)
			return;
		// The values used below are read back from text views that getView filled from the row's
		// Shake record.
		TextView mPrice = (TextView) view.findViewById(R.id.shake_history_price);
		TextView mId = (TextView) view.findViewById(R.id.shake_history_showid);
		TextView mCreateTime = (TextView) view.findViewById(R.id.shake_history_createtime);
		TextView mText = (TextView) view.findViewById(R.id.shake_history_text);
		TextView mType = (TextView) view.findViewById(R.id.shake_history_showtype);
		TextView mDescription = (TextView) view.findViewById(R.id.shake_history_description);
		TextView mApplyId = (TextView) view.findViewById(R.id.shake_history_applyid);
		String applyId=mApplyId.getText().toString();
		Log.d("applyId2=================",applyId);
		String type = mType.getText().toString();
		String text = mText.getText().toString();
		int showId = Integer.parseInt(mId.getText().toString().trim()); 
		Log.d("showID1", showId + "");
		// Same pattern getView used to write the time, so the round trip keeps only whole seconds:
		// 12:30:45.750 comes back as 12:30:45.000.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			String date1 = mCreateTime.getText().toString();
			date = sdf.parse(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long createTime = date.getTime();
		Log.d("createtime4=====",createTime+"");
		// The price text marks the kind: getView appends ' 元' for SHAKE_COUPON, puts '￥' before
		// other types, and appends ' 积分' for SHAKE_PONITS, which falls to the last branch.
		if (mPrice.getText().toString().contains("元")) {
			String description = mDescription.getText().toString();
			String mPrice1 = mPrice.getText().toString();
			// Cutting the last two characters drops ' 元': '5 元' has length 3, so substring(0, 1)
			// leaves '5' and amount is 5.0.
			double amount = Double.parseDouble(mPrice1.trim().substring(0, mPrice1.length() - 2));
			Intent i = new Intent(ShakeHistoryActivity.this, ShakeClaimActivity.class);
			i.putExtra("showType", type);
			i.putExtra("showId", showId);
			i.putExtra("showText", text);
			i.putExtra("showAmount", amount);
			i.putExtra("createTime", createTime);
			i.putExtra("description", description);
			i.putExtra("applyId", applyId);
			startActivity(i);
		} else if (mPrice.getText().toString().contains("￥")) {
			// Only this branch passes showId as a string, under the key productId.
			Intent intent = new Intent(ShakeHistoryActivity.this, Product_detailsActivity.class);
			intent.putExtra("productId", showId + "");
			startActivity(intent);
			overridePendingTransition(R.anim.unzoom_in, R.anim.fade_out);
		} else {
			String description = mDescription.getText().toString();
			String mPrice1 = mPrice.getText().toString();
			// ' 积分' is three characters, so cutting two leaves a trailing space. '100 积分' has
			// length 6 and substring(0, 4) is '100 ', which Double.parseDouble accepts because it
			// ignores surrounding whitespace, giving 100.0.
			double amount = Double.parseDouble(mPrice1.trim().substring(0, mPrice1.length() - 2));
			Log.d("showAmount==========",amount+"");
			Intent i = new Intent(ShakeHistoryActivity.this, ShakeClaimActivity.class);
			i.putExtra("showType", type);
			i.putExtra("showId", showId);
			i.putExtra("showText", text);
			i.putExtra("showAmount", amount);
			i.putExtra("createTime", createTime);
			i.putExtra("description", description);
			i
			.putExtra("applyId", applyId);
			startActivity(i);
		}
	}

	/** ListView数据适配器 */
	class ShakeHistoryAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Shake> mlist;
		private Context context;
		/**
		 * Rows shown so far. It starts at ten, and onScroll's handler raises it by ten and caps it
		 * at the list size.
		 */
		private int count = 10;

		public ShakeHistoryAdapter(Context context, List<Shake> list) {
			this.context = context;
			this.mlist = list;
			inflater = LayoutInflater.from(this.context);
		}

		/** 判断是否超负荷 */
		@Override
		public int getCount() {
			// Shows the smaller of list size and count: 25 records with count 10 give 10 rows.
			return mlist.size() > count ? count : mlist.size();
		}

		/** 取list中的项 */
		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		/** 取ItemId */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/** 设置数据 */
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			Holder holder;
			// A view is inflated and its Holder stored as the tag only when none is passed in; a
			// recycled view returns its looked-up views through the tag.
			if (view == null) {
				view = inflater.inflate(R.layout.shake_history_item, null);
				holder = new Holder();
				holder.text = (TextView) view.findViewById(R.id.shake_history_text);
				holder.price = (TextView) view.findViewById(R.id.shake_history_price);
				holder.type = (TextView) view.findViewById(R.id.shake_history_showtype);
				holder.img = (ImageView) view.findViewById(R.id.shake_history_img);
				holder.deal = (TextView) view.findViewById(R.id.shake_history_deal);
				holder.createTime = (TextView) view.findViewById(R.id.shake_history_createtime);
				holder.id = (TextView) view.findViewById(R.id.shake_history_showid);
				holder.applyId = (TextView) view.findViewById(R.id.shake_history_applyid);
				holder.description = (TextView) view.findViewById(R.id.shake_history_description);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			String type = mlist.get(position).getShowType();
			int deal = mlist.get(position).getDeal();
			String applyId = mlist.get(position).getApplyId();
			Log.d("applyId1=================",applyId);
			holder.text.setText(mlist.get(position).getShowText());
			holder.description.setText(mlist.get(position).getDescription());
			// The int cast drops the fraction for points and coupons (12.9 becomes '12 积分'); other
			// types keep it after '￥' ('￥12.9'). onItemClick later parses this text.
			if (type.equals("SHAKE_PONITS")) {
				holder.price.setText(String.valueOf((int) mlist.get(position).getShowAmount()) + " 积分");
				holder.applyId.setText(applyId);
			} else if (type.equals("SHAKE_COUPON")) {
				holder.price.setText(String.valueOf((int) mlist.get(position).getShowAmount()) + " 元");
				holder.applyId.setText(applyId);
			} else {
				holder.price.setText("￥" + mlist.get(position).getShowAmount());
				holder.applyId.setText(applyId);
			}
			// Same pattern onItemClick parses back.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateTime = format.format(mlist.get(position).getCreateTime());
			holder.createTime.setText(dateTime);
			// Any non-zero deal shows the '已领取' label; the else branch clears a label left over in
			// a recycled view.
			if (deal != 0) {
				holder.deal.setText("已领取");
			} else {
				holder.deal.setText("");
			}
			Log.d("showID============", mlist.get(position).getShowId() + "");
			// type and id are written so that onItemClick can read them back from the tapped row.
			holder.type.setText(type);
			holder.id.setText(mlist.get(position).getShowId() + "");
			new ImageHandler(ShakeHistoryActivity.this);
			imageLoader.DisplayImage(mlist.get(position).getShowImg(), holder.img);
			return view;
		}

		/**
		 * Views looked up once per inflated row and kept as its tag.
		 */
		final class Holder {
			TextView text, price, type, deal, createTime, id, applyId,description;
			ImageView img;
		}
	}

	/** Guide适配器 */
	class GuideAdapter extends PagerAdapter {
		/**
		 * The list prepare filled, in tab order; its views are only added to the pager and removed
		 * from it.
		 */
		private ArrayList<View> mViewPages;

		public GuideAdapter(Context context, ArrayList<View> views) {
			mViewPages = views;
		}

		/** 判断是否由对象生成界面 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so a key matches only the
			// same object.
			return arg0 == arg1;
		}

		/** 获得当前界面数 */
		@Override
		public int getCount() {
			return mViewPages.size();
		}

		/** 销毁Item */
		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(mViewPages.get(position));
		}

		/** 实例化Item */
		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(mViewPages.get(position));
			return mViewPages.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * restoreState ignores its input and saveState returns null, so no pager state is kept.
		 */
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	/** 加载摇一摇记录并绑定列表 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Message 65536 comes from the worker started in prepare.
			if (msg.what == 65536) {
				// b is true on entry, so both blocks run on every message: first the records are
				// read and wrapped, then the adapters are bound.
				boolean b = true;
				if (b) {
					b = false;
					// The three typed lists are fetched by type string, and getShake with no
					// argument fills the fourth page. Arrays.asList wraps each array in a
					// fixed-size list backed by it.
					ShakeHistory sh = new ShakeHistory(ShakeHistoryActivity.this);
					shakesGoods = sh.getShake("SHAKE_PRODUCT");
					shakesCoupon = sh.getShake("SHAKE_COUPON");
					shakesIntegral = sh.getShake("SHAKE_PONITS");
					shakesAll = sh.getShake();
					paramListGoods = Arrays.asList(shakesGoods);
					paramListCoupon = Arrays.asList(shakesCoupon);
					paramListIntegral = Arrays.asList(shakesIntegral);
					paramListAll = Arrays.asList(shakesAll);
				}
				if (!b) {
					adapterGoods = new ShakeHistoryAdapter(ShakeHistoryActivity.this, paramListGoods);
					adapterCoupon = new ShakeHistoryAdapter(ShakeHistoryActivity.this, paramListCoupon);
					adapterIntegral = new ShakeHistoryAdapter(ShakeHistoryActivity.this, paramListIntegral);
					adapterAll = new ShakeHistoryAdapter(ShakeHistoryActivity.this, paramListAll);
					mListViewGoods.setAdapter(adapterGoods);
					mListViewCoupon.setAdapter(adapterCoupon);
					mListViewIntegral.setAdapter(adapterIntegral);
					mListViewAll.setAdapter(adapterAll);
					// Only lists with more than the ten rows shown first get a footer, so a list
					// of ten or fewer records has no load-more row.
					if (shakesGoods.length > 10)
						mListViewGoods.addFooterView(inflater.inflate(R.layout.shake_history_item_footer, null));
					if (shakesCoupon.length > 10)
						mListViewCoupon.addFooterView(inflater.inflate(R.layout.shake_history_item_footer, null));
					if (shakesIntegral.length > 10)
						mListViewIntegral.addFooterView(inflater.inflate(R.layout.shake_history_item_footer, null));
					if (shakesAll.length > 10)
						mListViewAll.addFooterView(inflater.inflate(R.layout.shake_history_item_footer, null));
					onListener(mListViewGoods);
					onListener(mListViewCoupon);
					onListener(mListViewIntegral);
					onListener(mListViewAll);
					// The pager receives its pages only here, after every list has an adapter.
					mViewPage.setAdapter(new GuideAdapter(ShakeHistoryActivity.this, mViewPages));
					mViewPage.setCurrentItem(0);
				}
			}
		};
	}
}
