/*
 * Runs a shake-to-win screen: an accelerometer listener watches for a hard shake, then shows a
 * progress dialog, vibrates and sends a ShakePage request to HttpRequestIntentService, whose reply
 * comes back through a Messenger to MyHandler on the main thread. MyHandler reads the first
 * "shake_content" resource into a Shake, saves it to ShakeHistory when the login check returned
 * 200, and swaps the welcome view for the result view. bREQ, stopped and the sensor registration
 * together make sure one shake causes one request and that listening resumes 500 ms after the
 * reply. The fields filled from that reply drive the claim and detail screens opened from onClick.
 * A three-page rules pager shares the frame with the goods panel, and bbb records which of the two
 * is showing.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallero.pages.CheckLogin;
import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.pages.ShakePage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AsyncCheckLogin;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.activitys.util.TipiUtil;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.Shake;
import com.jallero.trade.ShakeHistory;
import com.jallero.util.ImageHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Silences the lint check for non-static Handler subclasses, which applies to MyHandler below.
 */
@SuppressLint("HandlerLeak")
public class ShakeGoodsActivity extends Activity implements SensorEventListener,
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private SensorManager mSensorManager;// 声明一个传感器管理对象

	private ImageButton mBack,shake_goods_more;

	/**
	 * Only the sensor path sets it; it stays true from a detected shake until the delayed
	 * re-register has run.
	 */
	private boolean bREQ = false;// 是否发送请求
	// Set from onStop until the next onResume, so the delayed re-register leaves a stopped screen alone.
	private boolean stopped = false;

	private Sensor mSensor;// 声明一个传感器对象

	private LinearLayout mLinear;

	private LinearLayout mRuleLinear;

	private FrameLayout mFrame;

	private ImageView mImg;

	private TextView mTitle;

	private TextView mPrice;

	private TextView mName;

	private LinearLayout mTwoBtn;

	private TextView mClaimBtn;

	private LinearLayout mClickImg;

	private ImageView mGiftBtn;

	private ImageView mRuleBtn;

	private ArrayList<View> ruless;

	private ImageView point1;

	private ImageView point2;

	private ImageView point3;

	/**
	 * True while the rules panel is showing instead of the goods panel; both the back button and
	 * the back key read it to decide between returning to the goods panel and finishing.
	 */
	private boolean bbb = false;

	private ViewPager rules;

	private MyProgressDialog progressDialog;

	private LayoutInflater inflater;

	private View infoThings;

	private View infoWelcome;

	private FrameLayout info;

	private ImageHandler mImageHandler; // 异步加载图片

	private List<Resource> resources;

	private Shake shake;

	/**
	 * Receives every result fetched while logged in, and supplies the createTime passed to the
	 * claim screen.
	 */
	private ShakeHistory shakeHistory = new ShakeHistory(this);

	/**
	 * Login check result from the last sendReq; it is set before the service starts, so MyHandler
	 * sees the value for the same request when deciding whether to save history.
	 */
	private int code;

	private CheckLogin check;

	/**
	 * These fields hold the latest response and are read by onClick; the claim and image views
	 * live inside infoThings, which stays hidden until the first response fills them.
	 */
	private int showId;
	private String showText;
	private double showAmount;
	private String type;
	private String description;
	private String applyId;

   /**
    * Tapping it runs the same request path as a detected shake.
    */
   private ImageView mClickShake;
    /**
     * Set by showPopMenu and cleared when one of its items is handled.
     */
    private PopupWindow pop_menu;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();

	}

	/**
	 * Builds two full-size vertical panels, mLinear holding the goods view and mRuleLinear holding
	 * the rules view, stacks both in mFrame and shows one at a time.
	 */
	private void initView() {
		inflater = getLayoutInflater();
		View main = inflater.inflate(R.layout.shake_main, null);
		mClickShake = (ImageView) main
				.findViewById(R.id.shake_goods_clickshake);
		ShopApplication.getApplicationInstance().addActivity(this);
		mBack = (ImageButton) main.findViewById(R.id.shake_goods_back);
		shake_goods_more=(ImageButton) main.findViewById(R.id.shake_goods_more);
		View view = inflater.inflate(R.layout.shake_goods_view, null);
		info = (FrameLayout) view.findViewById(R.id.shake_img_view);
		mGiftBtn = (ImageView) view.findViewById(R.id.shake_goods_giftbtn);
		mRuleBtn = (ImageView) view.findViewById(R.id.shake_goods_rulebtn);
		infoWelcome = inflater.inflate(R.layout.shake_goods_welcome, null);
		infoThings = inflater.inflate(R.layout.shake_goods_things, null);
		mImg = (ImageView) infoThings.findViewById(R.id.shake_goods_things_img);
		mTitle = (TextView) infoThings
				.findViewById(R.id.shake_goods_things_title);
		mPrice = (TextView) infoThings
				.findViewById(R.id.shake_goods_things_price);
		mName = (TextView) infoThings
				.findViewById(R.id.shake_goods_things_name);
		mTwoBtn = (LinearLayout) infoThings
				.findViewById(R.id.shake_goods_things_btnlinear);
		mClaimBtn = (TextView) infoThings
				.findViewById(R.id.shake_goods_things_claim);
		mClickImg=(LinearLayout) infoThings.findViewById(R.id.shake_goods_things_clickimg);
		// Welcome and result views share one FrameLayout; visibility alone picks which is shown.
		info.addView(infoWelcome);
		info.addView(infoThings);

		View rule = inflater.inflate(R.layout.shake_rule_view, null);
		point1 = (ImageView) rule.findViewById(R.id.shake_rule_viewpoint_1);
		point2 = (ImageView) rule.findViewById(R.id.shake_rule_viewpoint_2);
		point3 = (ImageView) rule.findViewById(R.id.shake_rule_viewpoint_3);
		rules = (ViewPager) rule.findViewById(R.id.shake_rule_viewpager);
		View ruleContent1 = inflater.inflate(R.layout.shake_rule_content1, null);
		View ruleContent2 = inflater.inflate(R.layout.shake_rule_content2, null);
		View ruleContent3 = inflater.inflate(R.layout.shake_rule_content3, null);
		ruless = new ArrayList<View>();
		ruless.add(ruleContent1);
		ruless.add(ruleContent2);
		ruless.add(ruleContent3);

		// One params object with a 40 px top margin is shared by the goods view and the rules
		// view.
		LinearLayout.LayoutParams paramMargin = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		paramMargin.setMargins(0, 40, 0, 0);
		view.setLayoutParams(paramMargin);
		rule.setLayoutParams(paramMargin);

		mRuleLinear = new LinearLayout(this);
		mRuleLinear.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mRuleLinear.setOrientation(LinearLayout.VERTICAL);

		mRuleLinear.addView(rule);

		mLinear = new LinearLayout(this);
		mLinear.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mLinear.setOrientation(LinearLayout.VERTICAL);

		mLinear.addView(view);

		mFrame = (FrameLayout) main.findViewById(R.id.shake_goods_main_frame);
		mFrame.addView(mLinear);
		mFrame.addView(mRuleLinear);
		setContentView(main);
		infoWelcome.setVisibility(View.VISIBLE);
		infoThings.setVisibility(View.GONE);

	
		// The pager gets the three prebuilt rule pages in order, so positions 0 to 2 match point1
		// to point3.
		rules.setAdapter(new GuideAdapter(this, ruless));
		rules.setCurrentItem(0);

		mLinear.setVisibility(View.VISIBLE);
		mRuleLinear.setVisibility(View.GONE);

		// 加速度感应
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);// 获取传感器管理服务

		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);// 加速度传感器

		// Created once and reused: shown by Loading, dismissed by MyHandler, the JSONException
		// path and the back button.
		progressDialog = new MyProgressDialog(this);

	}

	protected void onResume() {

		super.onResume();
		MobclickAgent.onPageStart("ShakeGoodsActivity");
		MobclickAgent.onResume(this);
		// Cleared before registering so a delayed re-register still pending from MyHandler treats
		// the screen as active again.
		stopped = false;
		mSensorManager.registerListener(// 注册监听器
				this,
				mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);

	

		// Listeners are attached on each resume; attaching the same listener again just replaces
		// it.
		mClaimBtn.setOnClickListener(this);

		mBack.setOnClickListener(this);

		mClickImg.setOnClickListener(this);

		mGiftBtn.setOnClickListener(this);

		rules.setOnPageChangeListener(this);

		mRuleBtn.setOnClickListener(this);

		mClickShake.setOnClickListener(this);

		shake_goods_more.setOnClickListener(this);
	}

	

	/**
	 * Only analytics here; the sensor stays registered until onStop.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShakeGoodsActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Values are accelerations in m/s² per axis, gravity included, so a device at rest reads
		// about 9.8 on one axis and stays below the threshold of 18.
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		// Fires when any single axis exceeds 18, for example (2, 19.5, 8) passes on y; bREQ drops
		// events already queued before the unregister takes effect.
		if ((Math.abs(x) > 18 || Math.abs(y) > 18 || Math.abs(z) > 18)
				&& !bREQ) {

			bREQ = true;

			mSensorManager.unregisterListener(this);

			sendReq();

		}

	}

	private void sendReq() {
		Loading();
		TipiUtil.Vibrate(this,
						new long[] { 1, 1000, 0 }, false);
		try {

			// CheckLogin's code picks the page variant: 200 builds ShakePage mode 1, anything else
			// mode 2.
			check = new CheckLogin(this);
			code = check.getCode();

			ShakePage shakePage = null;

			if (code == 200) {
				shakePage = new ShakePage(this, 1);
			} else {
				shakePage = new ShakePage(this, 2);
			}

			Intent intent = new Intent(this, HttpRequestIntentService.class);

			intent.putExtra("requestPage", shakePage); // 封装请求页面

			// MyHandler is created with no Looper argument, so it binds to the calling thread;
			// both callers, the sensor callback registered without a Handler and onClick, run on
			// the main thread.
			intent.putExtra("messenger", new Messenger(new MyHandler()));

			startService(intent); // 启动IntentService

		} catch (JSONException e) {
			e.printStackTrace();
			progressDialog.dismiss();
		}

	}

	private void Loading() {
			progressDialog.show();
	}

	class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		/**
		 * Overriding dispatchMessage runs this for every message after the normal handling, so
		 * each reply is parsed once.
		 */
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			progressDialog.dismiss();
			Bundle data = msg.getData();

			// Expects the service to return the parcel under "responsePage" and uses only the
			// first resource of type "shake_content".
			ShakePage shakePage = (ShakePage) data
					.getParcelable("responsePage"); // 取得页面数据

			resources = shakePage.getPageResourceListByType("shake_content");

			// The map values must already have these types: Integer for userId and showId, Double
			// for showAmount, String for the rest; any other type throws ClassCastException here.
			int userId = (Integer) resources.get(0).getProperty().getM()
					.get("userId");

			shake = new Shake();

			type = (String) resources.get(0).getProperty().getM()
					.get("type");
			showId = (Integer) resources.get(0).getProperty().getM()
					.get("showId");
			
			Log.d("showId", showId+"");
			
			showText = (String) resources.get(0).getProperty().getM()
					.get("showText");
			showAmount = (Double) resources.get(0).getProperty().getM()
					.get("showAmount");
			String showImg = (String) resources.get(0).getProperty().getM()
					.get("showImg");
			description = (String) resources.get(0).getProperty().getM()
					.get("description");
			
			applyId = (String) resources.get(0).getProperty().getM()
					.get("applyId");
			
			shake.setUserId(userId);
			shake.setShowAmount(showAmount);
			shake.setShowImg(showImg);
			shake.setShowId(showId);
			shake.setShowText(showText);
			shake.setShowType(type);
			shake.setDescription(description);
			shake.setApplyId(applyId);
			

			// History is written only when the login check in sendReq returned 200.
			if (code == 200) {
				shakeHistory.addShakeHistory(shake);
			}
			

			// A new ImageHandler is made for each reply and loads showImg into the result image.
			mImageHandler = new ImageHandler(ShakeGoodsActivity.this);
			mImageHandler.bindImageView(showImg, mImg);

			mName.setText(showText);

			// A type matching none of the three keeps the title, price and button visibility from
			// the previous result. Product prints the double as is (59.0 gives "￥59.0"); coupon
			// and points cast to int, which truncates, so 20.9 becomes 20.
			if (type.equals("SHAKE_PRODUCT")) {
				mTitle.setText("单价：");
				mPrice.setText("￥"+showAmount);
				mTwoBtn.setVisibility(View.VISIBLE);
				mClaimBtn.setVisibility(View.GONE);
			} else if (type.equals("SHAKE_COUPON")) {
				mTitle.setText("恭喜您摇到：");
				mPrice.setText("￥" + (int) showAmount + "  "+"优惠券");
				mTwoBtn.setVisibility(View.GONE);
				mClaimBtn.setVisibility(View.VISIBLE);
			} else if (type.equals("SHAKE_PONITS")) {
				mTitle.setText("恭喜你摇到：");
				mPrice.setText((int) showAmount + "  积分");
				mTwoBtn.setVisibility(View.GONE);
				mClaimBtn.setVisibility(View.VISIBLE);
			}

			infoWelcome.setVisibility(View.GONE);
			infoThings.setVisibility(View.VISIBLE);
			// Waits 500 ms before listening again so the end of the same shake is not read as a
			// new one. It re-registers at SENSOR_DELAY_GAME, a faster rate than the
			// SENSOR_DELAY_NORMAL used in onResume. bREQ is cleared only after the listener is
			// back. Both happen on the main thread, and a screen stopped meanwhile is not
			// registered again; its onResume registers it.
			new Thread() {
				public void run() {
					super.run();
					try {
						sleep(500);
						runOnUiThread(new Runnable() {
							public void run() {
								if (!stopped) {
									mSensorManager.registerListener(// 注册监听器
											ShakeGoodsActivity.this,
											mSensor,
											SensorManager.SENSOR_DELAY_GAME);
								}
								bREQ = false;
							}
						});
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				};

			}.start();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onClick(View v) {

		// Read before the switch because both claim paths pass it on as createTime.
		long createTime = shakeHistory.getCreateTime();
		switch (v.getId()) {
		case R.id.shake_goods_back:

			// 返回
			progressDialog.dismiss();

			// With the rules panel open, back returns to the goods panel instead of finishing.
			if (bbb == true) {
				mLinear.setVisibility(View.VISIBLE);
				mRuleLinear.setVisibility(View.GONE);
				bbb = false;
				break;
			}
			finish();
			break;
			
			

		case R.id.shake_goods_rulebtn:

			// 摇一摇规则
			bbb = true;
			mLinear.setVisibility(View.GONE);
			mRuleLinear.setVisibility(View.VISIBLE);

			break;

		case R.id.shake_goods_giftbtn:

			// 礼物记录

			if (LoginPage.getExpire(this) * 1000L < System.currentTimeMillis()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("您还未登录，是否需要登录?");
				// The positive slot carries the cancel label and does nothing; the negative slot
				// carries the confirm label and opens LoginActivity, then finishes this screen.
				builder.setPositiveButton("取消", null);
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Intent intent = new Intent(
										ShakeGoodsActivity.this,
										LoginActivity.class);
								startActivity(intent);
								finish();
							}
						});
				builder.create().show();

				break;
			}
			 // The login refresh runs on its own thread while the history screen opens at once,
			 // without waiting for it.
			 new Thread(new AsyncCheckLogin(this)).start();
			Intent intent = new Intent(this, ShakeHistoryActivity.class);
			startActivity(intent);
			break;

		case R.id.shake_goods_things_claim:

			// 商品领取
			Intent intent1 = new Intent(this,
					ShakeClaimActivity.class);
			// The claim screen gets the latest result plus description and applyId.
			intent1.putExtra("showType", type);
			intent1.putExtra("showId", showId);
			intent1.putExtra("showText", showText);
			intent1.putExtra("showAmount", showAmount);
			intent1.putExtra("createTime", createTime);
			intent1.putExtra("description", description);
			intent1.putExtra("applyId", applyId);
			startActivity(intent1);

			break;

		case R.id.shake_goods_things_clickimg:

			// 商品图片点击
			if (type.equals("SHAKE_PRODUCT")){
				
							Intent intent2 = new Intent(this,
									Product_detailsActivity.class);
		
							intent2.putExtra("productId", showId+"");
							startActivity(intent2);
							overridePendingTransition(R.anim.unzoom_in,
									R.anim.fade_out);
			}else if (type.equals("SHAKE_COUPON")){
				
					
					
					Intent intent2 = new Intent(this,
							ShakeClaimActivity.class);
					intent2.putExtra("showType", type);
					intent2.putExtra("showId", showId);
					intent2.putExtra("showText", showText);
					intent2.putExtra("showAmount", showAmount);
					intent2.putExtra("createTime", createTime);
					intent2.putExtra("applyId", applyId);
					startActivity(intent2);
					
			}else if (type.equals("SHAKE_PONITS")){
				
				Intent intent2 = new Intent(this,
						ShakeClaimActivity.class);
				intent2.putExtra("showType", type);
				intent2.putExtra("showId", showId);
				intent2.putExtra("showText", showText);
				intent2.putExtra("showAmount", showAmount);
				intent2.putExtra("createTime", createTime);
				intent2.putExtra("applyId", applyId);
				startActivity(intent2);
				
			}

			break;

		case R.id.shake_goods_clickshake:
			sendReq();
			break;
			
		case R.id.shake_goods_more:
			showPopMenu();
			break;

		case R.id.pop_title_groupbuy:
			// Closes the popup before acting so pop_menu does not refer to a dismissed window.
			if (pop_menu != null) {
				pop_menu.dismiss();

				pop_menu = null;
			}
			GroupBuyingDialog dialog = new GroupBuyingDialog(this);
			dialog.ShowGroupBuyingDialog();
			break;
			
		case R.id.pop_title_home:

			if (pop_menu != null) {
				pop_menu.dismiss();

				pop_menu = null;
			}
			Intent intent2 = new Intent(ShakeGoodsActivity.this, HomeActivity.class);
			// HomeActivity receives the extra "home" with value "home".
			intent2.putExtra("home", "home");

			startActivity(intent2);
			break;
			
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Highlights the dot for the selected page and clears the other two; only positions 0 to 2
		// exist.
		switch (arg0) {
		case 0:
			point1.setBackgroundResource(R.drawable.shake_rule_viewpoint_bg);
			point2.setBackgroundResource(R.drawable.shake_rule_viewpoint_unbg);
			point3.setBackgroundResource(R.drawable.shake_rule_viewpoint_unbg);
			break;

		case 1:
			point1.setBackgroundResource(R.drawable.shake_rule_viewpoint_unbg);
			point2.setBackgroundResource(R.drawable.shake_rule_viewpoint_bg);
			point3.setBackgroundResource(R.drawable.shake_rule_viewpoint_unbg);
			break;

		case 2:
			point1.setBackgroundResource(R.drawable.shake_rule_viewpoint_unbg);

			point2.setBackgroundResource(R.drawable.shake_rule_viewpoint_unbg);

			point3.setBackgroundResource(R.drawable.shake_rule_viewpoint_bg);
			break;
		}
	}

	/**
	 * Serves the prebuilt views from the list instead of inflating pages.
	 */
	class GuideAdapter extends PagerAdapter {
		private ArrayList<View> mViewPages;

		public GuideAdapter(Context paramContext, ArrayList<View> mViewPages) {
			this.mViewPages = mViewPages;
		}

		@Override
		public int getCount() {
			return this.mViewPages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// its key.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {

			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewPages.get(position));

		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViewPages.get(position));

			// The returned view is the key later passed to isViewFromObject and destroyItem.
			return mViewPages.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {

			// Nothing is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			// Back with the rules panel open restores the goods panel and returns false without
			// the default handling.
			if (bbb == true) {
				mLinear.setVisibility(View.VISIBLE);
				mRuleLinear.setVisibility(View.GONE);
				bbb = false;
				return false;
			}
			// Otherwise finish is called before the default back handling runs; keys other than
			// back return false.
			finish();
			return super.onKeyDown(keyCode, event);
		}

		return false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Set before unregistering so a re-register already posted by MyHandler's thread skips
		// this stopped screen.
		stopped = true;
		mSensorManager.unregisterListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters again in case the listener was added after onStop.
		mSensorManager.unregisterListener(this);
	}
	
	/**
	 * 设置弹窗
	 * 
	 */
	public void showPopMenu() {
		// Each call builds a new popup and replaces pop_menu.
		View title_menu = LayoutInflater.from(this).inflate(
				R.layout.pop_title_menu, null);
		// -2 is WRAP_CONTENT for both sizes; the popup is focusable.
		pop_menu = new PopupWindow(title_menu, -2, -2, true);
		// A background is set together with outside-touchable so taps outside close the popup.
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		
		TextView pop_title_home=(TextView) title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout=(LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
		
		
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu
				.findViewById(R.id.pop_title_groupbuy);
		
		// Both menu items route to this activity's onClick, which dismisses the popup before
		// acting.
		pop_title_home.setOnClickListener(this);
		pop_title_groupbuy.setOnClickListener(this);
		// The other section of the menu layout is hidden on this screen, leaving home and
		// group-buy.
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(shake_goods_more); 
	}
	

}
