/*
 * Builds a shop account screen from a layout inflated once in onCreate and reused each time the
 * view is requested. If the stored login has not expired it asks a background service for the
 * points balance, and PointsHandler writes the reply into the view. onResume refreshes points,
 * cart count and user name from local storage, and also checks the shop application status over
 * HTTP. Login runs through a dialog that sends a LoginPage to HttpRequestIntentService; MyHandler
 * receives the result through a Messenger. Tile clicks open web pages or activities.
 */
package com.jallero.shop.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.pages.SavaDeviceToken;
import com.jallero.pages.UserBalanceDetailPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.MipcaActivityCapture;
import com.jallero.shop.activitys.ShopManagerActivity;
import com.jallero.shop.activitys.WebViewResActivity;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.User;
import com.jallero.trade.UserBackendSync;
import com.jallero.trade.UserDetail;
import com.jallero.util.DeviceInfo;
import com.jallero.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoFragment extends Fragment {
	/**
	 * Login accepts a user name only if it matches this pattern; the dialog rejects names that do
	 * not match before it checks the password.
	 */
	public static String mailReg = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
	private HomeActivity activity;
	private FragmentManager fragmentManager;
	private View view;
	private TextView myning_name_txt;
	private TextView myning_point_txt; 
	private TextView cart_num; 
	private LinearLayout myning_mycart, myning_mycoupon,myning_myrecord,
	myning_weidian,myning_zxing,myning_help, addressAdmin,myAccountBalance;
	private LinearLayout myning_recommend;
	private ImageView  apple_for;
	private MyProgressDialog myProgressDialog;
	private StoreHelper helper;
	/**
	 * Nothing in the class reads or writes this flag.
	 */
	private boolean flag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = (HomeActivity) this.getActivity();
		fragmentManager = activity.getSupportFragmentManager();
		// The view is inflated here rather than in onCreateView, so the same widgets and listeners
		// persist across view re-creation; every later method depends on these fields being set.
		view = LayoutInflater.from(activity).inflate(
				R.layout.fragment_myinfo, null);
		myAccountBalance = (LinearLayout) view.findViewById(R.id.myAccount_balance_detail);
		addressAdmin = (LinearLayout) view.findViewById(R.id.addressAdmin);
		myning_name_txt = (TextView) view.findViewById(R.id.myning_name_txt);
		myning_point_txt = (TextView) view.findViewById(R.id.myning_point_txt);
		myning_mycart = (LinearLayout) view.findViewById(R.id.myning_mycart);
		myning_mycoupon = (LinearLayout) view.findViewById(R.id.myning_mycoupon);
		myning_myrecord = (LinearLayout) view.findViewById(R.id.myning_myrecord);
		apple_for = (ImageView) view.findViewById(R.id.apple_for);
		myning_weidian=(LinearLayout) view.findViewById(R.id.myning_weidian);
		myning_zxing = (LinearLayout) view.findViewById(R.id.myning_zxing);
		myning_help = (LinearLayout) view.findViewById(R.id.myning_help);
		myning_recommend = (LinearLayout) view.findViewById(R.id.myning_recommend);
		cart_num = (TextView) view.findViewById(R.id.cart_num);
		// Each tile gets its own listener instance, but all of them share one switch on the
		// clicked view's id.
		myning_mycart.setOnClickListener(new MyOnClickListener());
		myning_mycoupon.setOnClickListener(new MyOnClickListener());
		myning_myrecord.setOnClickListener(new MyOnClickListener());
		myning_weidian.setOnClickListener(new MyOnClickListener());
		myning_zxing.setOnClickListener(new MyOnClickListener());
		myning_help.setOnClickListener(new MyOnClickListener());
		myning_recommend.setOnClickListener(new MyOnClickListener());
		myAccountBalance.setOnClickListener(new MyOnClickListener());
		addressAdmin.setOnClickListener(new MyOnClickListener());
		//用户登录过,直接获取个人积分信息
		if (LoginPage.getExpire(activity) * 1000L >= System
				.currentTimeMillis()) {
			UserDetail userDetail = new UserDetail();
			userDetail.setUserId(LoginPage.getUserid(activity.getApplicationContext()));
			userDetail.setUserName(LoginPage.getUsername(activity.getApplicationContext()));
			userDetail.setToken(LoginPage.getUserToken(activity.getApplicationContext()));
			userDetail.setAccount("U_JF");
			// 启动请求服务
			Intent serviceIntent = new Intent(activity,
					HttpRequestIntentService.class);
			UserBalanceDetailPage pointsDetailPage = new UserBalanceDetailPage(activity,
					userDetail);
			serviceIntent.putExtra("requestPage", pointsDetailPage);
			// The handler is created on the main thread, so the service's reply is handled there
			// and PointsHandler can update myning_point_txt directly.
			Messenger messenger = new Messenger(new PointsHandler());
			serviceIntent.putExtra("messenger", messenger);
			activity.startService(serviceIntent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// helper is first assigned here, and onResume and the help tile use it. Those run after
		// onCreateView in the fragment lifecycle.
		helper = new StoreHelper(activity);
		ViewGroup p = (ViewGroup) view.getParent();
		// The reused view may still be attached to the container from the previous onCreateView.
		// Returning it while it has a parent would make the framework throw, so the old parent's
		// children are detached first.
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		ViewTreeObserver vto = myning_mycart.getViewTreeObserver(); 
		vto.addOnPreDrawListener(new OnPreDrawListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onPreDraw() {
				// The listener removes itself at once, so the resizing runs on the first draw
				// only.
				myning_mycart.getViewTreeObserver().removeOnPreDrawListener(this);
				int height = myning_mycart.getMeasuredHeight(); 
				// The width of myning_zxing is read before that tile's own params are replaced
				// below. The cart tile's height and this width are then copied onto the four
				// tiles.
				int width = myning_zxing.getWidth();
				LayoutParams params = new LayoutParams(width, height);
				myning_myrecord.setLayoutParams(params);
				myning_weidian.setLayoutParams(params);
				myning_zxing.setLayoutParams(params);
				myning_help.setLayoutParams(params);
				return true;
			}
		});
		return view;
	}

	public void onResume() {
		super.onResume();
		// 用户积分
		myning_point_txt.setText(helper.getInteger("integral")+"分");
		MobclickAgent.onPageStart("MyInfoFragment");
		// The badge appears only for a positive quantity; zero or a negative count hides it.
		if(helper.getInteger("qty")>0){
			cart_num.setText(helper.getInteger("qty")+"");
			cart_num.setVisibility(View.VISIBLE);
		}else{
			cart_num.setVisibility(View.GONE);
		}
		//用户名
		myning_name_txt.setText(LoginPage.getUsername(activity));
		
		// The shop application status is requested again on every resume.
		applyForRequest();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyInfoFragment");
	}
		//前往登录
	private void showLoginDialog() {
		// The dialog cannot be cancelled by back press or outside touch, so the user has to leave
		// it through one of its two buttons.
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		LayoutInflater inflater = activity.getLayoutInflater();
		final View loginView = inflater.inflate(R.layout.dialog_ning_login,
				null);
		dialog.setView(loginView);
		dialog.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// Replacing the content after show() means the widgets must be found on the dialog and not
		// on loginView, which is no longer what is displayed.
		dialog.setContentView(R.layout.dialog_ning_login);
		TextView title = (TextView) dialog.findViewById(R.id.title);// 提示标题
		final EditText name_edit = (EditText) dialog.findViewById(R.id.name_edit);// 用户名
		final EditText passwd_edit = (EditText) dialog.findViewById(R.id.passwd_edit);// 用户密码
		Button down_btn = (Button) dialog.findViewById(R.id.login_btn);
		Button wait_btn = (Button) dialog.findViewById(R.id.cancel_btn);
		title.setText("登录");
		down_btn.setText("登录");
		down_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: empty name, then the mailReg match, then empty password.
				// Only input that passes all three builds a request.
				if ("".equals(name_edit.getText().toString())) {
					Toast.makeText(activity, "账号不能为空！", Toast.LENGTH_LONG).show();
				} else if (name_edit.getText().toString().matches(mailReg)) {
					if ("".equals(passwd_edit.getText().toString())) {
						Toast.makeText(activity, "密码不能为空！", Toast.LENGTH_LONG)
								.show();
					} else {
						User user = new User();
						DeviceInfo deviceInfo = new DeviceInfo(activity.getApplicationContext());
						user.setUserName(name_edit.getText().toString());
						user.setPassword(passwd_edit.getText().toString());
						user.setPhoneModel(DeviceInfo.getMODEL()); // 设置手机型号
						user.setImei(deviceInfo.getIMEI()); // 设置imei
						user.setMode("login");
						// 设置经纬度
						user.setCurrentPosition("position");
						// 设置网络状态
						user.setNetType(deviceInfo.getAPN());
						user.setIsMd5(false);
						Intent intent = new Intent(activity,
								HttpRequestIntentService.class);
						// If the LoginPage constructor throws, the dialog stays open and no
						// progress dialog is shown.
						try {
							LoginPage loginPage = new LoginPage(
									activity.getBaseContext(), user);
							intent.putExtra("requestPage", loginPage);
							Messenger messenger = new Messenger(new MyHandler());
							intent.putExtra("messenger", messenger);
							activity.startService(intent);

							// 显示等待消息
							myProgressDialog = new MyProgressDialog(activity,
									"正在登录...");
							myProgressDialog.show();
							// The login dialog closes only once the service has been started.
							dialog.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(
							activity,
							"请输入正确的邮箱地址",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		wait_btn.setText("取消");
		wait_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancel does not dismiss the dialog; it only starts HomeActivity with the "home"
				// extra.
				Intent intent = new Intent(activity, HomeActivity.class);
				intent.putExtra("home", "home");
				startActivity(intent);
			}
		});
	}
	//个人中心点击事件
	class MyOnClickListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			// Ids not matched below fall through to default and do nothing.
			switch (arg0.getId()) { 
			case R.id.myning_mycart:// 购物车
				intent.setClass(activity, WebViewResActivity.class);
				intent.putExtra("URL", "http://m.store.example/wap/showcart.html");
				startActivity(intent);
				// Only the cart page uses this custom enter/exit animation.
				activity.overridePendingTransition(R.anim.bottom_enter,R.anim.fade_out);
				break;
			case R.id.myning_mycoupon://我的优惠券
				intent.setClass(activity, WebViewResActivity.class);
				intent.putExtra("URL",
						"http://m.store.example/wap/store/theme/xth2/html/member_index_discount.html");
				startActivity(intent);
				break;
			case R.id.myning_myrecord:// 交易记录
				intent.setClass(activity, WebViewResActivity.class);
				intent.putExtra("URL",	"http://m.store.example/wap/member_order.php?orderflg=1");
				startActivity(intent);
				break;
			case R.id.myning_weidian:
				intent.setClass(activity, ShopManagerActivity.class);
				intent.putExtra("myInfo", "myInfo");
				startActivity(intent);
				break;
			case R.id.myning_zxing://扫二维码
				intent.setClass(activity, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.myning_help://购物帮助
				// This tab index is written to shared storage before HomeActivity switches its
				// view through the static instance, so HomeActivity.instance must be set at this
				// point.
				helper.setInteger("tab", 2);
				HomeActivity.instance.getShppingAid().ShppingAidF();
				HomeActivity.instance.GoodsListState = true;
				break;
			case R.id.addressAdmin:
				intent.setClass(activity, WebViewResActivity.class);
				intent.putExtra("URL", "http://m.store.example/wap/member_consignee.php");
				startActivity(intent);
				break;
			case R.id.myAccount_balance_detail://账户明细
				intent.setClass(activity, WebViewResActivity.class);
				intent.putExtra("URL",
						"http://m.store.example/wap/store/theme/xth2/html/member_index_balance.html");
				startActivity(intent);
				break;
			case R.id.myning_recommend:
				intent.setClass(activity, WebViewResActivity.class);
				intent.putExtra("URL",
						"http://m.store.example/wap/store/theme/xth2/html/goodsComments/goodsComments.html");
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	// 接收处理从服务器返回的消息
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		/**
		 * dispatchMessage is overridden, so this logic runs for every message whatever its what
		 * code. super.dispatchMessage only reaches the default, empty handleMessage.
		 */
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			Bundle data = msg.getData();
			// 获取服务器返回的消息对象
			LoginPage loginPage = data.getParcelable("responsePage");
			// 获取用户对象信息
			User myUser = loginPage.getUserInfo();
			// 判断是否登录成功
			if (myUser != null && myUser.getToken() != null) {
				// The device token is saved on a separate thread so that the network work stays
				// off the main thread.
				new Thread(new TokenRunable()).start();
				// 把用户信息保存到首选项中
				loginPage.setUserId(activity.getApplicationContext());
				loginPage.setUsername(activity.getApplicationContext());
				loginPage.setToken(activity.getApplicationContext());
				loginPage.setExpire(activity.getApplicationContext());
				UserBackendSync backendSync = new UserBackendSync(activity);
				backendSync.synBackend();
				
				// 返回到个人中心页面
				Intent intent = new Intent(activity, HomeActivity.class);
				intent.putExtra("my", "my");
				startActivity(intent);
			} else {
				Toast.makeText(activity, "登录失败:" + loginPage.getMessage(),
						Toast.LENGTH_SHORT).show();
				// On failure the message is shown and the dialog is opened again, so the user can
				// retry.
				showLoginDialog();
			}
		}
	}
	
	// 接收处理从服务器返回的个人积分信息
		class PointsHandler extends Handler {
			public PointsHandler() {
			}

			public PointsHandler(Looper L) {
				super(L);
			}

			/**
			 * This runs on the main thread because the handler was created in onCreate.
			 */
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				Bundle data = msg.getData();
				// 获取服务器返回的消息对象
				UserBalanceDetailPage userAccountInfo = (UserBalanceDetailPage) data
						.getParcelable("responsePage");
				// Every resource of type "title" with non-null text is written to the same view,
				// so the last such resource wins. A null list leaves the text unchanged.
				List<Resource> accountInfoRes = userAccountInfo
						.getPageResourceListByType("title");
				Log.i("99999999999999999999999999999 + : " + accountInfoRes);
				if (accountInfoRes != null) {
					for (Resource resource : accountInfoRes) {
						if(resource.getText() != null) {
							myning_point_txt.setText(resource.getText() + "分");
						}
					}
				}
				// A non-null message is taken as a failed points request, even when points were
				// set above.
				if (userAccountInfo.getMessage() != null) {
					Toast.makeText(activity, "获取积分失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	

	class TokenRunable implements Runnable {

		@Override
		public void run() {
			try {
				// This runs off the main thread; a JSONException is only printed.
				SavaDeviceToken deviceToken = new SavaDeviceToken(activity);
				deviceToken.getCode();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * 微店申请请求
	 */
	public void applyForRequest() {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("shopId",  LoginPage.getUserid(getActivity()));

			ServiceRequest httpRequest = new ServiceRequest();
			httpRequest.setScope("wdz.apply.apply");
			// The map is serialised to JSON and sent as the single "param" parameter.
			httpRequest.putParams("param", JsonUtil.MapToJSON(params));

			HttpUtils httpUtils = new HttpUtils(getActivity());
			httpUtils.setHttpRequestURL(httpRequest.getScope());
			httpUtils.setHttpRequestParams(httpRequest);
			httpUtils.post(new AllayForResponseHandler());
			Log.i("==用户是否申请微店长请求参数=" + httpUtils.getHttpRequestParams());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 微店申请返回数据
	 */
	class AllayForResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("==用户是否申请微店长response=" + response);
			try {
				// A code of 200 hides the apple_for image and any other code shows it. If the code
				// field is missing, the JSONException is only printed and the image keeps its
				// current visibility.
				if (response.getInt("code") == 200) {
					apple_for.setVisibility(ImageView.GONE);
				} else {
					apple_for.setVisibility(ImageView.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("==用户是否申请微店长errorResponse=" + errorResponse);
			// A failed request hides the image, just as a 200 reply does.
			apple_for.setVisibility(ImageView.GONE);
		}

	}
}
