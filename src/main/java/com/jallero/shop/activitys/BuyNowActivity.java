/*
 * Runs a one-product checkout screen. It takes the product id, count and price from the launching
 * intent and asks HttpRequestIntentService for the user's balance and for product and order
 * promotions. A background MyRunable then restores the last order's address, shipping and payment,
 * or else the default address, plus the default invoice, and myHandler draws the result on the
 * main thread. The payable total lives in temptotalAmount and each step changes it in place, so
 * every step removes its old share before adding the new one. Choices made in other screens come
 * back through shared StoreHelper keys, and submitting hands the assembled Order to OrderAsync.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.conf.SupportedCashPay;
import com.jallero.conf.SupportedOnlinePay;
import com.jallero.core.StoreHelper;
import com.jallero.extern.OrderAsync;
import com.jallero.pages.BuyNowPage;
import com.jallero.pages.DefaultAddress;
import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.pages.UserBalanceDetailPage;
import com.jallero.pages.UserInvoice;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.activitys.util.ShippingMethodListAdpter;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.LastOrderInfo;
import com.jallero.trade.Order;
import com.jallero.trade.Order.OrderAddition;
import com.jallero.trade.Order.OrderDelivery;
import com.jallero.trade.Order.OrderInvoice;
import com.jallero.trade.Order.OrderPayment;
import com.jallero.trade.Order.OrderProduct;
import com.jallero.trade.Order.OrderPromotion;
import com.jallero.trade.Order.OrderShipping;
import com.jallero.trade.Order.OrderUser;
import com.jallero.trade.Shipping;
import com.jallero.trade.ShoppingCart;
import com.jallero.trade.UserDetail;
import com.jallero.trade.backendReq.SyncGetDefaultDelivery;
import com.jallero.trade.backendReq.SyncOrderRelBackend;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;

public class BuyNowActivity extends Activity {
	/**
	 * Set to the newest instance in onCreate so other code can reach the live screen; only one
	 * instance is held at a time.
	 */
	public static BuyNowActivity activityThis = null;

	/**
	 * Field where the user types how much balance to spend; balanceTextWatcher reacts to each edit
	 * and moves temptotalAmount.
	 */
	private EditText use_my_balance;
	
	private TextView quick_buyProductPromotionName;
	private TextView quick_buyProductSaleprice;
	private TextView quick_buyProductNumber;
	private TextView quick_buyProductSkuCode;
	private TextView quick_buyProductName;
	private TextView paymentMethod;
	private TextView showShippingMethod;
	private TextView showProductsFare;
	private TextView showcouponValue;
	private TextView show_my_balance;
	private TextView show_use_balance;
	private TextView useCoupon;
	private TextView showPayables;
	private TextView showNeddInvoiceStatus;
	private TextView showPromotionInfoTextView;
	private TextView showpromotionValue;
	private TextView showTotalAmountOfGoods;
	private TextView textView1;
	private TextView textView2;
	private Button submitOrderBtn;
	private Button setUpShippingAddressBtn;
	private Button choosePaymentMethodBtn;
	private Button chooseUseVoucherBtn;
	private Button chooseUseBalancePaymentBtn;
	private ImageView quick_buyProductImage;
	private ImageButton BuyNowBackBtn;
	private ImageButton buynow_more; // 右边添加
	private LinearLayout setUpShippingAddressLayout;
	private LinearLayout paymentMethodLayout;
	private LinearLayout bar_checkorder;
	private LinearLayout showPromotionInfoView;// 显示优惠信息的布局
	
	private EditText orderRemarkText;
	private String orderRemak;
	private StoreHelper storeHelper;
	private Dialog shippingMethodDialog;
	private LayoutInflater inflater;
	private Order order;

	private List<Map<String, Object>> hashMap;
	private ShippingMethodListAdpter methodListAdpter;

	/**
	 * Starts as the intent's "productPrice" extra. GoodsInfoHandler may replace it with a positive
	 * promotion purchasePrice before sum is recomputed.
	 */
	private float productPrice = 0;
	private int amount = 0;
	/**
	 * sum is always amount * productPrice, with no discount, shipping, coupon or balance;
	 * free-shipping limits are compared against it.
	 */
	private float sum = 0;
	/**
	 * The fee currently counted inside temptotalAmount. Code that changes the shipping rule
	 * subtracts this value first, then adds the new fee.
	 */
	private float shippingFee = 0;
	private float totalAmount = 0;
	private String invoiceTitle = null;
	private String invoiceContent = null;
	private int invoiceTitleId = -1;
	private int invoiceTypeId = -1;
	private int invoiceID = -1;
	/**
	 * Counts taps on the shipping-method label. Only a count of exactly 1 builds the dialog, and
	 * the count goes back to 0 when the dialog is cancelled, a rule is picked or the list is null.
	 */
	private int ClickFlag = 0;
	private int proID = 0;
	private int cityID = 0;
	private int countryID = 0;
	private int paymentID = 0;
	private String strPayment = null;
	private String strShipping = null;
	private int shippingID = 0;
	private String consigneeName = null;
	private String provinceName = null;
	private String cityName = null;
	private String districtName = null;
	private String street = null;
	private String e_mail = null;
	private String zipCode = null;
	private String mobliephone = null;
	private String tel = null;
	private int deliveryId = -1;

	/**
	 * Running payable total. For example, sum 200 with a 10 order discount gives 190; a shipping
	 * fee of 8 gives 198; a 20 coupon gives 178; spending 50 of balance gives 128, which is the
	 * amount sent for the main payment entry.
	 */
	private float temptotalAmount = 0;

	private MyProgressDialog progressDialog;
	private myHandler mhandler;
	/**
	 * True when the chosen shipping rule has "online" == 1. It picks which payment list to read
	 * and is copied onto every OrderPayment.
	 */
	private Boolean online_flag = false;
	/**
	 * True until MyRunable first runs. That first run restores the last order and adds the
	 * shipping fee once; onResume starts MyRunable only after this turns false.
	 */
	private Boolean fristFlag = true;
	private Boolean lastOrderFlage = false;
	private float promotionPrice = 0;
	private String getcouponNumber = null;
	private float getcouponValue = 0;
	// 余额支付
	private float my_balance = 0;// 我的可用余额
	/**
	 * Assigned from user_edit_balance whenever a valid balance amount is subtracted from the
	 * total.
	 */
	private float use_balance = 0;// 使用余额的金额
	/**
	 * True while user_edit_balance is subtracted from temptotalAmount, so the next edit adds it
	 * back before applying the new amount.
	 */
	private Boolean flag_use_my_balance = false;
	private Boolean flag_use_my_points = false;

	/**
	 * The balance amount currently applied. When positive, the order gets a second payment entry
	 * for it.
	 */
	private float user_edit_balance = 0;// 用户输入的金额
	/**
	 * Payment id written on the balance entry of the two-entry payment array built in dialog().
	 */
	private int blanceId = 7;// 余额支付的标识

	/**
	 * The part of a coupon larger than the total when it was applied. For example, total 100 with
	 * a 150 coupon leaves total 0 and this at 50, still to be taken off if the total grows again.
	 */
	private float couponPoorValue = 0;// coupon使用超值退余额
	/**
	 * Downloaded once by MyRunable and reused on every later redraw.
	 */
	private Bitmap productBitmap = null;
	// 添加易付宝
	private boolean addYeePay = true;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers with the application's activity list before anything else is set up.
		ShopApplication.getApplicationInstance().addActivity(this);
		order = new Order();

		mhandler = new myHandler();

		setContentView(R.layout.quick_buy);
		// 获取activity的引用
		activityThis = this;

		storeHelper = new StoreHelper(getApplicationContext());
		// Clears the StoreHelper keys that the payment, coupon and address screens write, so
		// values left from an earlier checkout are not picked up by MyRunable or myHandler.
		storeHelper.setString("PaymentMethod", null);
		storeHelper.setInteger("paymentID", 0);
		storeHelper.setString("UseCouponFlag", "");// 初始化使用优惠券的标识
		storeHelper.setString("getcouponNumber", null);
		storeHelper.setString("getcouponName", null);
		storeHelper.setFloat("getcouponValue", 0);
		// A value of 1 makes MyRunable skip its branch that adopts an address saved by the address
		// screens; that branch runs only after another screen changes this key.
		storeHelper.setInteger("newCreatAdderssFlg", 1);// 新添加地址的标识

		storeHelper.setString("modify", null);

		setUpShippingAddressLayout = (LinearLayout) this.findViewById(R.id.quick_buySetUpShippingAddressLayout);
		prepareView();
		setBandingOnClickListener();
		// First estimate of sum from the intent. GoodsInfoHandler recomputes it once the promotion
		// price is known.
		amount = getIntent().getIntExtra("count", 0);
		productPrice = getIntent().getFloatExtra("productPrice", 0);
		sum = amount * productPrice;
		// The total starts as the bare product sum; the discount, shipping and coupon are applied
		// later by the handlers and MyRunable.
		temptotalAmount = sum;
		// 获取我的余额
		UserDetail userDetail = new UserDetail();
		userDetail.setUserId(LoginPage.getUserid(getApplicationContext()));
		userDetail.setUserName(LoginPage.getUsername(getApplicationContext()));
		userDetail.setToken(LoginPage.getUserToken(getApplicationContext()));
		userDetail.setAccount("U_YE");// 我的余额的标识
		Intent myIntent = new Intent(BuyNowActivity.this, HttpRequestIntentService.class);// 获取我的信息，传值到page
		UserBalanceDetailPage myInfoPage = new UserBalanceDetailPage(BuyNowActivity.this, userDetail);
		myIntent.putExtra("requestPage", myInfoPage);
		myIntent.putExtra("messenger", new Messenger(new AccountInfoHandler()));
		startService(myIntent);
		// 获取优惠信息
		BuyNowPage buyNow = new BuyNowPage(BuyNowActivity.this, getIntent().getIntExtra("productsId", 0),
				getIntent().getIntExtra("count", 0));
		// The same Intent is reused for the promotion request with its extras replaced.
		// GoodsInfoHandler's reply starts the first MyRunable run.
		myIntent.putExtra("requestPage", buyNow);
		myIntent.putExtra("messenger", new Messenger(new GoodsInfoHandler()));
		startService(myIntent);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BuyNowActivity");
		MobclickAgent.onResume(this);
		// Shows the progress dialog that myHandler dismisses when MyRunable posts its message. On
		// the first resume that run is started by GoodsInfoHandler rather than here.
		Loading();
		addYeePay = true;// 从其他地方返回后，让易付宝多加一次
		// On later resumes, after the address, payment, coupon or invoice screens, MyRunable runs
		// again to read what they stored.
		if (fristFlag == false) {
			new Thread(new MyRunable()).start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BuyNowActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears the "shippingAddressBackFlag" key every time the screen comes back from being
		// stopped.
		storeHelper.setBoolean("shippingAddressBackFlag", false);
	}

	private void Loading() {
		// Each call creates a new dialog and replaces the field, so later dismiss() calls act only
		// on the newest one.
		progressDialog = new MyProgressDialog(this, "正在努力加载...");
		progressDialog.show();
	}

	/** 根据网上图片url返回Bitmap */
	private Bitmap returnBitmap(String url) {
		// Returns null when the URL is null or malformed, the connection fails or the stream
		// cannot be decoded; the exception is only printed.
		URL fileUrl = null;
		Bitmap bitmap = null;

		// Lifts StrictMode limits on the calling thread so the network read is not rejected there.
		// MyRunable calls this from its worker thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		try {
			fileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	private void lastOrderInfo() {
		// Copies the last order's address, shipping and payment from the static LastOrderInfo
		// lookup. Region ids are stored as strings and parsed, while deliverId, shippingId,
		// paymentId and online are read as Integer.
		if (LastOrderInfo.getLastRelByKey("delivery.provinceId", BuyNowActivity.this) != null)
			proID = Integer.parseInt((String)LastOrderInfo.getLastRelByKey("delivery.provinceId", BuyNowActivity.this));
		if (LastOrderInfo.getLastRelByKey("delivery.cityId", BuyNowActivity.this) != null)
			cityID = Integer.parseInt((String)LastOrderInfo.getLastRelByKey("delivery.cityId", BuyNowActivity.this));
		consigneeName = (String)LastOrderInfo.getLastRelByKey("delivery.consignee", BuyNowActivity.this);
		// Appending "" turns a missing value into the text "null"; myHandler checks districtName
		// for that text.
		provinceName = (String)LastOrderInfo.getLastRelByKey("delivery.provinceName", BuyNowActivity.this) + "";
		cityName = (String)LastOrderInfo.getLastRelByKey("delivery.cityName", BuyNowActivity.this) + "";
		if (LastOrderInfo.getLastRelByKey("delivery.districtName", BuyNowActivity.this) != null) {
			districtName = (String)LastOrderInfo.getLastRelByKey("delivery.districtName", BuyNowActivity.this);
			if (LastOrderInfo.getLastRelByKey("delivery.districtId", BuyNowActivity.this) != null) {
				countryID = Integer.parseInt((String)LastOrderInfo.getLastRelByKey("delivery.districtId", BuyNowActivity.this));
			}
		} else {
			districtName = "";
		}
		street = (String)LastOrderInfo.getLastRelByKey("delivery.street", BuyNowActivity.this) + "";
		e_mail = (String)LastOrderInfo.getLastRelByKey("delivery.email", BuyNowActivity.this) + "";
		mobliephone = (String)LastOrderInfo.getLastRelByKey("delivery.phone", BuyNowActivity.this) + "";
		tel = (String)LastOrderInfo.getLastRelByKey("delivery.tel", BuyNowActivity.this) + "";
		zipCode = (String)LastOrderInfo.getLastRelByKey("delivery.zipCode", BuyNowActivity.this) + "";
		if (LastOrderInfo.getLastRelByKey("delivery.deliverId", BuyNowActivity.this) != null) {
			deliveryId = (Integer)LastOrderInfo.getLastRelByKey("delivery.deliverId", BuyNowActivity.this);
		}

		if (LastOrderInfo.getLastRelByKey("shipping.shippingId", BuyNowActivity.this) != null)
			shippingID = (Integer)LastOrderInfo.getLastRelByKey("shipping.shippingId", BuyNowActivity.this);
		strShipping = (String)LastOrderInfo.getLastRelByKey("shipping.shippingName", BuyNowActivity.this);
		if (LastOrderInfo.getLastRelByKey("shipping.shippingName", BuyNowActivity.this) != null) {
			// Stored "online" 0 means the shipping rule is cash on delivery only; 1 means online
			// payments are offered.
			if ((Integer)LastOrderInfo.getLastRelByKey("shipping.online", BuyNowActivity.this) == 0) {
				storeHelper.setInteger("strShipping_online", 0);// 0表示配送方式为货到付款，只展示货到付款
				online_flag = false;
			} else if ((Integer)LastOrderInfo.getLastRelByKey("shipping.online", BuyNowActivity.this) == 1) {
				storeHelper.setInteger("strShipping_online", 1); // 1表示就可对多种在线支付
				online_flag = true;
			}
		}

		strPayment = (String)LastOrderInfo.getLastRelByKey("payment.paymentName", BuyNowActivity.this);
		Object[] mList = null;
		// Chooses the cash or online payment table from the stored flag; with any other value
		// mList stays null and no default payment is written.
		if (storeHelper.getInteger("strShipping_online") == 0) {
			mList = SupportedCashPay.getSupportedCashPayments().entrySet().toArray();
		} else if (storeHelper.getInteger("strShipping_online") == 1) {
			mList = SupportedOnlinePay.getSupportedOnlinePayments().entrySet().toArray();
		}
		if (mList != null) {
			// The default payment comes from the shipping name. A name containing the
			// online-banking text gets that label, other online rules get the other online label
			// and cash rules get the cash-on-delivery label. paymentFlag 1 makes the next
			// MyRunable skip one address reload.
			if (online_flag) {
				if (LastOrderInfo.getLastRelByKey("shipping.shippingName", BuyNowActivity.this).toString().contains("网上银行")) {
					Entry<Integer, String> entry = (Entry<Integer, String>)mList[0];
					storeHelper.setInteger("paymentID", 141);
					storeHelper.setString("PaymentMethod", "网上银行");
					storeHelper.setInteger("paymentFlag", 1);
				} else {
					Entry<Integer, String> entry = (Entry<Integer, String>)mList[1];
					storeHelper.setInteger("paymentID", 5);
					storeHelper.setString("PaymentMethod", "支付宝");
					storeHelper.setInteger("paymentFlag", 1);
				}
			} else {
				Entry<Integer, String> entry = (Entry<Integer, String>)mList[0];
				storeHelper.setInteger("paymentID", 1);
				storeHelper.setString("PaymentMethod", "货到付款");
				storeHelper.setInteger("paymentFlag", 1);
			}
		}
		// paymentID and shippingFee are then taken from the stored last order, replacing the
		// defaults above.
		if (LastOrderInfo.getLastRelByKey("payment.paymentId", BuyNowActivity.this) != null)
			paymentID = (Integer)LastOrderInfo.getLastRelByKey("payment.paymentId", BuyNowActivity.this);
		if (LastOrderInfo.getLastRelByKey("shipping.shippingFee", BuyNowActivity.this) != null)
			shippingFee = Float.parseFloat(LastOrderInfo.getLastRelByKey("shipping.shippingFee", BuyNowActivity.this).toString());
		if (LastOrderInfo.getLastRelByKey("payment.paymentId", BuyNowActivity.this) != null)
			paymentID = (Integer)LastOrderInfo.getLastRelByKey("payment.paymentId", BuyNowActivity.this);
		if (LastOrderInfo.getLastRelByKey("shipping.shippingFee", BuyNowActivity.this) != null)
			shippingFee = Float.valueOf(LastOrderInfo.getLastRelByKey("shipping.shippingFee", BuyNowActivity.this).toString());

	}

	private void defaultAddr(OrderDelivery addr) {
		// 判断此id和存入的id是否相等，若相等说明默认地址信息没有改
		// 若此id和存入的id不相等说明默认地址信息有改变
		if (deliveryId != addr.getDeliveryId()) {
			proID = addr.getProvinceId();
			cityID = addr.getCityId();
			countryID = addr.getDistrictId();
			consigneeName = addr.getConsignee();
			provinceName = addr.getProvinceName();
			cityName = addr.getCityName();
			districtName = addr.getDistrictName();
			street = addr.getStreet();
			e_mail = addr.getEmail();
			mobliephone = addr.getMobile();
			tel = addr.getTel();
			zipCode = addr.getZipCode();
			deliveryId = addr.getDeliveryId();
			// 默认地址和默认支付方式的显示清空掉

			strShipping = null;
			strPayment = null;
			shippingFee = 0;
			temptotalAmount = sum;
			// 初始化配送方式标识为-1
			storeHelper.setInteger("strShipping_online", -1);
			storeHelper.setString("PaymentMethod", null);
		}

	}

	private void prepareView() {
		quick_buyProductPromotionName = (TextView)this.findViewById(R.id.showQuick_buyProductPromotionName);
		quick_buyProductSaleprice = (TextView)this.findViewById(R.id.showQuick_buyProductSaleprice);
		quick_buyProductNumber = (TextView)this.findViewById(R.id.showQuick_buyProductNumber);
		quick_buyProductSkuCode = (TextView)this.findViewById(R.id.showQuick_buyProductSkuCode);
		quick_buyProductName = (TextView)this.findViewById(R.id.showQuick_buyProductName);
		quick_buyProductImage = (ImageView)this.findViewById(R.id.quick_buyProductImage);
		BuyNowBackBtn = (ImageButton)this.findViewById(R.id.quick_buy_back_imgbtn);
		buynow_more = (ImageButton)this.findViewById(R.id.buynow_more);// 右边添加
		
		orderRemarkText = (EditText)this.findViewById(R.id.quick_buy_orderRemark);
		paymentMethodLayout = (LinearLayout)this.findViewById(R.id.paymentMethodLay_quick_buy);
		bar_checkorder = (LinearLayout)this.findViewById(R.id.bar_quick_buy);
		
		paymentMethod = (TextView)this.findViewById(R.id.showpayment_quick_buy);
		showShippingMethod = (TextView)this.findViewById(R.id.showShippingMethod_quick_buy);
		showPromotionInfoTextView = (TextView)this.findViewById(R.id.showPromotionInfor_quick_buy);
		showPromotionInfoView = (LinearLayout)this.findViewById(R.id.quick_buy_ShowPromotionInfo);
		// Stays hidden until GoodsInfoHandler finds order-promotion tips to show.
		showPromotionInfoView.setVisibility(View.GONE);// 初始化时让布局不显示
		showpromotionValue = (TextView)this.findViewById(R.id.showpromotionValue_quick_buy);
		submitOrderBtn = (Button)this.findViewById(R.id.submitOrderBtn_quick_buy);
		setUpShippingAddressBtn = (Button)this.findViewById(R.id.quick_buySetUpShippingAddressBtn);
		choosePaymentMethodBtn = (Button)this.findViewById(R.id.quick_buySetUpPaymentMethod);
		chooseUseVoucherBtn = (Button)this.findViewById(R.id.quick_buyUseVoucherBtn);
		chooseUseBalancePaymentBtn = (Button)this.findViewById(R.id.quick_buyuseBalancePaymentBtn);
		showNeddInvoiceStatus = (TextView)this.findViewById(R.id.showNeedInvoiceStatus_quick_buy);

		showTotalAmountOfGoods = (TextView)this.findViewById(R.id.quick_buy_TotalAmountOfGoods);
		// 优惠券的值
		showcouponValue = (TextView)this.findViewById(R.id.quick_buy_showcouponValue);
		// 我的余额，使用的余额，以及输入的余额
		show_my_balance = (TextView)this.findViewById(R.id.quick_buy_show_my_balance);
		use_my_balance = (EditText)this.findViewById(R.id.quick_buy_useBalance);
		show_use_balance = (TextView)this.findViewById(R.id.quick_buy_showBalanceValue);
		showProductsFare = (TextView)this.findViewById(R.id.quick_buy_ProductsFare);
		useCoupon = (TextView)this.findViewById(R.id.quick_buy_couponTextView);// 优惠券选择优惠券
		showPayables = (TextView)this.findViewById(R.id.quick_buy_showPayables);

	}

	private void setBandingOnClickListener() {
		// Every clickable view, including the popup menu items, shares one listener class that
		// branches on view id.
		paymentMethodLayout.setOnClickListener(new CheckOrderOnClickListener());
		showShippingMethod.setOnClickListener(new CheckOrderOnClickListener());
		BuyNowBackBtn.setOnClickListener(new CheckOrderOnClickListener());
		submitOrderBtn.setOnClickListener(new CheckOrderOnClickListener());
		setUpShippingAddressBtn.setOnClickListener(new CheckOrderOnClickListener());
		choosePaymentMethodBtn.setOnClickListener(new CheckOrderOnClickListener());
		chooseUseVoucherBtn.setOnClickListener(new CheckOrderOnClickListener());
		useCoupon.setOnClickListener(new CheckOrderOnClickListener());
		chooseUseBalancePaymentBtn.setOnClickListener(new CheckOrderOnClickListener());
		showNeddInvoiceStatus.setOnClickListener(new CheckOrderOnClickListener());
		buynow_more.setOnClickListener(new CheckOrderOnClickListener());
		// Typing in the balance field runs balanceTextWatcher, which changes temptotalAmount
		// directly.
		use_my_balance.addTextChangedListener(new balanceTextWatcher());
	}

	class CheckOrderOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Popup menu ids and screen ids are handled in one switch; the popup cases dismiss the
			// menu and clear pop_menu before acting.
			switch (v.getId()) {
				case R.id.pop_title_home : // 回到首页
					if (pop_menu != null) {
						pop_menu.dismiss();
						pop_menu = null;
					}
					Intent homeIntent = new Intent(BuyNowActivity.this, HomeActivity.class);
					homeIntent.putExtra("home", "home");
					startActivity(homeIntent);
					break;
				case R.id.pop_title_groupbuy : // 团购
					if (pop_menu != null) {
						pop_menu.dismiss();
						pop_menu = null;
					}
					new GroupBuyingDialog(BuyNowActivity.this).ShowGroupBuyingDialog();
					break;
				case R.id.submitOrderBtn_quick_buy : // 提交订单
					// Disabled before validation. Each failed check turns it back on, and on
					// success it stays off until a button in the confirm dialog, or the back key,
					// turns it on.
					submitOrderBtn.setClickable(false); // 让后再次点击不起作用，防止重复提交订单
					if (consigneeName == null) {
						Toast.makeText(getApplicationContext(), "请填写收货人信息", Toast.LENGTH_SHORT).show();
						submitOrderBtn.setClickable(true);
					} else if (strShipping == null) {
						Toast.makeText(getApplicationContext(), "请选择配送方式", Toast.LENGTH_SHORT).show();
						submitOrderBtn.setClickable(true);
					} else if (strPayment == null) {
						Toast.makeText(getApplicationContext(), "请选择支付方式", Toast.LENGTH_SHORT).show();
						submitOrderBtn.setClickable(true);
					} else {
						// 弹出提交提示
						dialog();
					}
					break;
				case R.id.quick_buy_back_imgbtn :// 返回
					finish();
					break;
				case R.id.buynow_more:// 第一行右边的图标
					showPopMenu();
					break;

				case R.id.quick_buySetUpShippingAddressBtn : // 填写配送地址
					storeHelper.setString("UseCouponFlag", "");
					Intent showShippingAddress = new Intent();
					showShippingAddress.setClass(BuyNowActivity.this, ShippingAddressActivity.class);
					startActivity(showShippingAddress);
					break;
				case R.id.showShippingMethod_quick_buy : // 配送方式
					// Shows progress while the shipping list loads; ClickFlag stops a second tap
					// from building another dialog while one is open.
					Loading();
					ClickFlag += 1;
					if (ClickFlag == 1) {
						// Shipping rules depend on the province, city and district ids currently
						// held; each row has id, name, fee, online and freeShippingLimit.
						hashMap = Shipping.getShippingList(BuyNowActivity.this, proID, cityID, countryID);

						if (hashMap != null) {
							// Cash rows are marked for removal when the total is at least 1000;
							// only the last marked index is kept. For [cash, online] at total
							// 1200, the cash row is marked at 0, the online-banking copy is
							// inserted at 1, and removing index 0 leaves [copy, online].
							int hashMapIndex = -1;// 金额不低于1000时要去掉的货到付款项
							for (int i = 0; i < hashMap.size(); i++) {
								// 配送规则编号
								int id = (Integer)hashMap.get(i).get("online");
								if (id == 0) {
									// 总金额大于等于1000元时不显示货到付款
									if (temptotalAmount >= 1000) {
										hashMapIndex = i;
									}
								} else if (id == 1) {
									// 加入到List中的id，name，fee，online，freeShippingLimit

									if (addYeePay) { // true的时候加入易付宝-网上银行，然后将标识置为false
										Map<String, Object> yeePay = new HashMap<String, Object>();
										yeePay.put("id", hashMap.get(i).get("id"));
										yeePay.put("name", "网上银行");
										yeePay.put("fee", hashMap.get(i).get("fee"));
										yeePay.put("online", hashMap.get(i).get("online"));
										yeePay.put("freeShippingLimit", hashMap.get(i).get("freeShippingLimit"));
										hashMap.add(1, yeePay);
										addYeePay = false;
									}

								}
							}
							if (hashMapIndex != -1) {
								hashMap.remove(hashMapIndex);
							}
							// The adapter wraps the edited list; ShippingMethodListener reads the
							// picked row back through the AdapterView.
							methodListAdpter = new ShippingMethodListAdpter(getApplicationContext(), hashMap);
							LayoutInflater inflater = (LayoutInflater)BuyNowActivity.this.getApplicationContext()
									.getSystemService(LAYOUT_INFLATER_SERVICE);
							View myview = inflater.inflate(R.layout.shipping_address_listview,
									(ViewGroup)findViewById(R.id.layout_myview));

							shippingMethodDialog = new Dialog(BuyNowActivity.this);
							ListView methodlist = (ListView)myview.findViewById(R.id.mylistview);
							methodlist.setAdapter(methodListAdpter);
							methodlist.setOnItemClickListener(new ShippingMethodListener());
							shippingMethodDialog.setContentView(myview);
							shippingMethodDialog.setTitle("请选择配送方式:");
							// Cancelling resets both guards so the next tap rebuilds the list with
							// one fresh online-banking row.
							shippingMethodDialog.setOnCancelListener(new OnCancelListener() {
								@Override
								public void onCancel(DialogInterface arg0) {
									ClickFlag = 0;
									addYeePay = true;
								}
							});
							progressDialog.dismiss();
							shippingMethodDialog.show();

						} else {
							progressDialog.dismiss();
							ClickFlag = 0;
						}
					} else {
						// A repeat tap while the dialog is open only closes the progress dialog
						// that this tap just opened.
						progressDialog.dismiss();
					}
					break;
				case R.id.paymentMethodLay_quick_buy : // 支付方式
					storeHelper.setString("UseCouponFlag", "");

					// The payment screen opens only once a shipping or payment label is shown.
					// Rewriting the stored flag keeps online_flag in step with it, and the flag is
					// passed on so that screen can pick its list.
					if (!showShippingMethod.getText().toString().equals("")) {
						if (storeHelper.getInteger("strShipping_online") == 0) {
							storeHelper.setInteger("strShipping_online", 0);
							online_flag = false;
						} else if (storeHelper.getInteger("strShipping_online") == 1) {
							storeHelper.setInteger("strShipping_online", 1);
							online_flag = true;
						}
						Intent choosePaymentMethod = new Intent();
						choosePaymentMethod.putExtra("strShipping_online", storeHelper.getInteger("strShipping_online"));
						choosePaymentMethod.setClass(BuyNowActivity.this, PaymentMethodActivity.class);
						startActivity(choosePaymentMethod);
					}
					break;
				case R.id.quick_buySetUpPaymentMethod : // 选择支付方式
					// Clearing UseCouponFlag makes the next MyRunable treat the return as a normal
					// refresh instead of a coupon return.
					storeHelper.setString("UseCouponFlag", "");

					Intent choosePaymentMethod = new Intent();
					choosePaymentMethod.setClass(BuyNowActivity.this, PaymentMethodActivity.class);
					startActivity(choosePaymentMethod);
					break;
				case R.id.quick_buy_couponTextView:// 优惠券
					// getcouponValue减去之前把金额加上
					if (getcouponValue > 0) {
						temptotalAmount = formatDecm(temptotalAmount + getcouponValue - couponPoorValue);// 把优惠券减去的金额加上以后清空优惠券
					}
					getcouponValue = 0;
					couponPoorValue = 0;
					Intent useCoupon = new Intent();
					useCoupon.setClass(BuyNowActivity.this, UseCouponActivity.class);
					startActivity(useCoupon);
					break;
				case R.id.showNeedInvoiceStatus_quick_buy : // 是否需要发票
					storeHelper.setString("UseCouponFlag", "");
					Intent needInvoice = new Intent();
					// The value "null" in Invoice_null marks that no invoice is wanted; otherwise
					// the current invoice fields are passed on for editing.
					if (storeHelper.getString("Invoice_null") == null || !storeHelper.getString("Invoice_null").equals("null")) {
						needInvoice.putExtra("invoiceName", invoiceTitle);
						needInvoice.putExtra("invoiceTitleId", invoiceTitleId);
						needInvoice.putExtra("invoiceTypeId", invoiceTypeId);
						needInvoice.putExtra("invoiceContent", invoiceContent);
						needInvoice.putExtra("invoiceID", invoiceID);
					}
					needInvoice.setClass(BuyNowActivity.this, NeedInvoiceActivity.class);
					startActivity(needInvoice);
					break;
				default :
					break;
			}
		}

	}

	// 右边点击添加
	public void showPopMenu() {
		// 一个自定义的布局，作为显示的内容
		View m_menuView = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
		// 创建并显示popWindow
		pop_menu = new PopupWindow(m_menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// The popup's home and group-buy items are wired to CheckOrderOnClickListener, which
		// dismisses the popup and clears pop_menu.
		pop_menu.setBackgroundDrawable(new PaintDrawable()); // 设置PopupWindow背景
		pop_menu.setOutsideTouchable(true); // 设置PopupWindow之外可点击
		final TextView pop_title_home = (TextView)m_menuView.findViewById(R.id.pop_title_home);
		final LinearLayout pop_title_groupbuy = (LinearLayout)m_menuView.findViewById(R.id.pop_title_groupbuy);
		final LinearLayout pop_other_layout = (LinearLayout)m_menuView.findViewById(R.id.pop_other_layout);
		pop_title_home.setOnClickListener(new CheckOrderOnClickListener());
		pop_title_groupbuy.setOnClickListener(new CheckOrderOnClickListener());
		// This menu shows only the home and group-buy entries.
		pop_other_layout.setVisibility(View.GONE);

		pop_menu.showAsDropDown(buynow_more);
	}

	/**
	 * Set by showPopMenu and cleared by the menu-item cases; null when no popup is showing.
	 */
	private PopupWindow pop_menu;

	private float formatDecm(float g) {
		// Rounds to two decimals. US symbols keep '.' as the separator so Float.parseFloat can
		// read the text on any device locale; 198.456 becomes "198.46" and 0.5 becomes ".50",
		// which parses as 0.5.
		DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));

		float df_f = Float.parseFloat(df.format(g));
		return df_f;
	}

	protected void dialog() {
		// The positive slot carries the cancel label and the negative slot carries the confirm
		// label; only the confirm handler builds and sends the order.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要提交订单吗");
		builder.setTitle("提示");

		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				submitOrderBtn.setClickable(true);// 取消后，按钮可点
			}
		});

		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Saves the total and item count as strings in StoreHelper at submit time.
				storeHelper.setString("totalAmount", temptotalAmount + "");
				storeHelper.setString("totalCount", amount + "");

				// 构造用户信息

				OrderUser user = new OrderUser();
				user.setUserId(LoginPage.getUserid(getApplicationContext()));
				user.setToken(LoginPage.getUserToken(getApplicationContext()));
				user.setSessionId(LoginPage.getSessionId(getApplicationContext()));
				user.setUserName(LoginPage.getUsername(getApplicationContext()));
				order.setOrderUser(user);

				// 构建商品信息

				OrderProduct[] products = new OrderProduct[1];
				for (int i = 0; i < products.length; i++) {
					products[i] = new OrderProduct();
					products[i].setProductId(getIntent().getIntExtra("productsId", 0));
					products[i].setProductName(getIntent().getStringExtra("productName"));
					products[i].setSalePrice(getIntent().getFloatExtra("productPrice", 0));
					products[i].setQty(getIntent().getIntExtra("count", 0));
					products[i].setSpecLabel(getIntent().getStringExtra("specLabel"));
					products[i].setSkuCode(getIntent().getStringExtra("skuCode"));
					products[i].setPurchasePrice(getIntent().getFloatExtra("productPrice", 0)); // 采购价取销售价
					products[i].setIsExchangePoint(false);
				}
				order.setOrderProducts(products);

				// 构建发票信息
				OrderInvoice address = new OrderInvoice();
				if (storeHelper.getString("Invoice_null") == null || !storeHelper.getString("Invoice_null").equals("null")) {
					address.setInvoiceType(invoiceTypeId);
					address.setInvoiceTitleID(invoiceTitleId);
					address.setTitle(invoiceTitle);
					address.setContent(invoiceContent);
					address.setInvoiceID(invoiceID);
				}

				order.setOrderInvoice(address);

				// 构建送货方式信息
				OrderShipping shipping = new OrderShipping();
				shipping.setShippingId(shippingID);
				shipping.setShippingName(strShipping);
				shipping.setShippingFee(shippingFee);
				order.setOrderShipping(shipping);

				// 构建商品支付信息
				OrderPayment[] payment = null;// 支付时的长度
				if (user_edit_balance > 0) {
					payment = new OrderPayment[2];
					payment[0] = new OrderPayment();
					payment[0].setPaymentId(paymentID);// 在线支付的id
					payment[0].setPaymentName(strPayment);// 在线的名字
					payment[0].setPaymentSum(temptotalAmount);// 在线支付的金额
					payment[0].setOnline(online_flag);

					payment[1] = new OrderPayment();
					payment[1].setPaymentId(blanceId); // 余额支付的id
					payment[1].setPaymentName("余额");// 余额的名字
					payment[1].setPaymentSum(user_edit_balance);// 余额支付的金额
					payment[1].setOnline(online_flag);
				} else {
					payment = new OrderPayment[1];
					payment[0] = new OrderPayment();
					payment[0].setPaymentId(paymentID);
					payment[0].setPaymentName(strPayment);
					payment[0].setPaymentSum(temptotalAmount);
					payment[0].setOnline(online_flag);
				}
				order.setOrderPayments(payment);
				// 购买时留言部分
				orderRemak = orderRemarkText.getText().toString();
				// 构建订单备注和订单折扣价格及运费
				OrderAddition addition = new OrderAddition();
				addition.setOrderRemark(orderRemak);
				// Both the product sum and the order sum are sent as sum, the pre-discount,
				// pre-shipping amount; the fee travels separately.
				addition.setOrderProductSum(sum);// 订单产品折扣总价
				addition.setOrderShippingFee(shippingFee);
				addition.setOrderSum(sum);
				order.setOrderAddition(addition);

				// 构建目的地信息
				OrderDelivery delivery = new OrderDelivery();
				delivery.setCityName(cityName);
				delivery.setCityId(cityID);
				delivery.setProvinceName(provinceName);
				delivery.setProvinceId(proID);
				delivery.setDistrictName(districtName);
				delivery.setDistrictId(countryID);
				delivery.setMobile(mobliephone);
				delivery.setZipCode(zipCode);
				delivery.setStreet(street);
				delivery.setConsignee(consigneeName);
				delivery.setTel(tel);
				delivery.setEmail(e_mail);
				delivery.setDeliveryId(deliveryId);

				order.setOrderDelivery(delivery);
				// 构建促销信息
				int leng = 0;// 数组的长度
				if (ShoppingCart.getOrderPromotionTips(BuyNowActivity.this) != null) {
					leng = 1;
					if (getcouponValue > 0) {
						leng = 2;
					}
				} else if (getcouponValue > 0) {
					leng = 1;
				}
				OrderPromotion[] promotion = new OrderPromotion[leng];
				for (int i = 0; i < leng; i++) {
					promotion[i] = new OrderPromotion();
					if (leng == 0) {
						promotion[0].setPromotionId(0);
						promotion[0].setPromotionName("");
						promotion[0].setDiscount(0.0);
					} else if (leng == 1) {
						if (ShoppingCart.getOrderPromotionTips(BuyNowActivity.this) != null) {
							promotion[i].setPromotionId(ShoppingCart.getOrderPromotionId(BuyNowActivity.this));
							promotion[i].setPromotionName(ShoppingCart.getOrderPromotionTips(BuyNowActivity.this));
							promotion[i].setDiscount(ShoppingCart.getPromotionDiscount(BuyNowActivity.this));
							promotion[i].setPromotionType("ORDER");
						} else if (getcouponValue > 0) {
							promotion[i].setPromotionCode(getcouponNumber);
							promotion[i].setPromotionType("COUPON");
							promotion[i].setDiscount(getcouponValue);
						}
					} else if (leng == 2) {
						if (i == 0) {
							promotion[i].setPromotionId(ShoppingCart.getOrderPromotionId(BuyNowActivity.this));
							promotion[i].setPromotionName(ShoppingCart.getOrderPromotionTips(BuyNowActivity.this));
							promotion[i].setDiscount(ShoppingCart.getPromotionDiscount(BuyNowActivity.this));
							promotion[i].setPromotionType("ORDER");
						} else if (i == 1) {
							promotion[i].setPromotionCode(getcouponNumber);
							promotion[i].setPromotionType("COUPON");
							promotion[i].setDiscount(getcouponValue);

						}

					}
				}
				order.setOrderPromotions(promotion);
				OrderAsync orderTask = new OrderAsync(BuyNowActivity.this);
				// OrderAsync sends the order in the background, and the button turns back on as
				// soon as execute() returns.
				orderTask.execute(order);
				submitOrderBtn.setClickable(true);

			}

		});
		try {
			// The dialog cannot be cancelled by touch, so the key listener handles the back key to
			// close it and turn the submit button back on.
			builder.setCancelable(false);
			builder.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

					switch (keyCode) {
						case KeyEvent.KEYCODE_BACK : // 返回键关闭提示
							dialog.dismiss();
							submitOrderBtn.setClickable(true);// 取消后，按钮可点
							break;

					}

					// Returning false leaves the key event to the dialog's normal handling after
					// the listener runs.
					return false;
				}

			});
			builder.create().show();
		} catch (Exception e) {

		}
	}

	/**
	 * Message what == 1 opens the login screen; other codes do nothing.
	 */
	public class TimeOutHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1 :
					Intent intent = new Intent();
					intent.setClass(BuyNowActivity.this, LoginActivity.class);
					startActivity(intent);
					break;
			}
		}
	}

	class ShippingMethodListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Picking a rule clears the shown payment, because the payment default is derived
			// again from the new rule below.
			addYeePay = true;
			storeHelper.setString("PaymentMethod", null);
			paymentMethod.setText("");// 选择新的配送方式，支付方式是清空的
			Map<String, Object> hashMap = (Map<String, Object>)arg0.getItemAtPosition(arg2);

			// The row id may come as any type, so it is parsed from its text form.
			if (shippingID != Integer.parseInt(hashMap.get("id").toString())) {
				shippingID = Integer.parseInt(hashMap.get("id").toString());
			}
			strShipping = hashMap.get("name").toString();

			// The row's "online" value must be an Integer; it decides below whether the cash or
			// online payment table applies.
			storeHelper.setInteger("strShipping_online", (Integer)hashMap.get("online"));

			Object[] mList = null;
			if (storeHelper.getInteger("strShipping_online") == 0) {
				mList = SupportedCashPay.getSupportedCashPayments().entrySet().toArray();
				online_flag = false;
			} else if (storeHelper.getInteger("strShipping_online") == 1) {
				mList = SupportedOnlinePay.getSupportedOnlinePayments().entrySet().toArray();
				online_flag = true;
			}
			if (mList != null) {
				// Same default-payment rule as lastOrderInfo: online-banking name, other online,
				// or cash on delivery, each with paymentFlag 1 so the next MyRunable skips one
				// address reload.
				if (online_flag) {
					if (hashMap.get("name").toString().contains("网上银行")) {
						Entry<Integer, String> entry = (Entry<Integer, String>)mList[0];
						storeHelper.setInteger("paymentID", 141);
						storeHelper.setString("PaymentMethod", "网上银行");
						storeHelper.setInteger("paymentFlag", 1);
					} else {
						Entry<Integer, String> entry = (Entry<Integer, String>)mList[1];
						storeHelper.setInteger("paymentID", 5);
						storeHelper.setString("PaymentMethod", "支付宝");
						storeHelper.setInteger("paymentFlag", 1);
					}
				} else {
					Entry<Integer, String> entry = (Entry<Integer, String>)mList[0];
					storeHelper.setInteger("paymentID", 1);
					storeHelper.setString("PaymentMethod", "货到付款");
					storeHelper.setInteger("paymentFlag", 1);
				}
				// The shipping label shows the chosen payment name rather than the rule name.
				showShippingMethod.setText(storeHelper.getString("PaymentMethod"));// 默认显示选中的支付方式
			}
			// Swaps the fee. Total 198 with an old fee of 8 and a new fee of 12 gives 190 + 12 =
			// 202; if sum reaches the row's freeShippingLimit, which must be a Double, the fee is
			// 0 and the total is 190.
			temptotalAmount = temptotalAmount - shippingFee;
			shippingFee = Float.parseFloat(hashMap.get("fee").toString());
			if (sum >= (Double)hashMap.get("freeShippingLimit")) {
				shippingFee = 0;
			}
			showProductsFare.setText("+" + shippingFee + "元");
			temptotalAmount = temptotalAmount + shippingFee;// 加上运费以后一定要重新计算的总金额
			showPayables.setText(temptotalAmount + "元");
			shippingMethodDialog.dismiss();
			// Resets the tap guard and reruns MyRunable. Its first-run block is skipped, and
			// paymentFlag 1 makes it skip the address reload this time.
			ClickFlag = 0;
			// 执行另一个线程
			new Thread(new MyRunable()).start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Receives the promotion reply. It runs in dispatchMessage on the main thread, where it was
	 * created in onCreate.
	 */
	class GoodsInfoHandler extends Handler {
		public GoodsInfoHandler() {
			super();
		}

		public GoodsInfoHandler(Looper L) {
			super(L);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			BuyNowPage page = msg.getData().getParcelable("responsePage");

			List<Resource> orderPromotionInfoRes = page.getPageResourceListByType("orderPromotion");
			float discount = 0;
			productPrice = getIntent().getFloatExtra("productPrice", 0);// 先取传入的商品价格
			// Only the first order-promotion resource counts, and only when its tips are
			// non-empty; its discount is shown and later taken off the total.
			if (orderPromotionInfoRes != null && !TextUtils.isEmpty(orderPromotionInfoRes.get(0).getMap().get("tips").toString())) {
				discount = Float.parseFloat(orderPromotionInfoRes.get(0).getMap().get("discount").toString());
				showPromotionInfoTextView.setText("     " + orderPromotionInfoRes.get(0).getMap().get("tips"));
				showPromotionInfoView.setVisibility(View.VISIBLE);
				showpromotionValue.setText("-" + discount + "元");
			}

			List<Resource> goodsPromotionInfoRes = page.getPageResourceListByType("goodsPromotion");
			if (goodsPromotionInfoRes != null && goodsPromotionInfoRes.size() != 0) {
				for (int i = 0; i < goodsPromotionInfoRes.size(); i++) {
					// 存在品牌促销信息
					if (goodsPromotionInfoRes.get(i).getMap().get("promotionInfo") != null && !goodsPromotionInfoRes.get(i).getMap().get("promotionInfo").equals("")) {
						quick_buyProductPromotionName.setText(goodsPromotionInfoRes.get(i).getMap().get("promotionInfo").toString());
						quick_buyProductPromotionName.setVisibility(View.VISIBLE);
					}
					// A positive promotion purchasePrice replaces productPrice; if several
					// resources have one, the last wins.
					if (goodsPromotionInfoRes.get(i).getMap().get("purchasePrice") != null && Float.parseFloat(goodsPromotionInfoRes.get(i).getMap().get("purchasePrice").toString()) > 0) {
						productPrice = Float.parseFloat(goodsPromotionInfoRes.get(i).getMap().get("purchasePrice").toString());
					}
				}
			}

			// 对优惠信息的处理
			// 获取订单优惠信息
			if (orderPromotionInfoRes != null && !orderPromotionInfoRes.get(0).getMap().get("tips").equals("")) {
				int leng = goodsPromotionInfoRes.size();
				leng += 1;
				OrderPromotion[] orderPromotionsInfo = new OrderPromotion[leng];

				for (int i = 0; i < leng; i++) {
					orderPromotionsInfo[i] = new OrderPromotion();
					if (i == 0) {
						orderPromotionsInfo[i].setPromotionId(Integer.parseInt(orderPromotionInfoRes.get(0).getMap().get("orderPromotionId").toString()));
						orderPromotionsInfo[i].setPromotionName("" + orderPromotionInfoRes.get(0).getMap().get("tips"));
						orderPromotionsInfo[i].setDiscount(Float.parseFloat(orderPromotionInfoRes.get(0).getMap().get("discount").toString()));
					} else {
						orderPromotionsInfo[i].setPromotionId((Integer)goodsPromotionInfoRes.get(i - 1).getMap().get("promotionId"));
						orderPromotionsInfo[i].setPromotionName("" + goodsPromotionInfoRes.get(i - 1).getMap().get("promotionInfo"));
						orderPromotionsInfo[i].setDiscount(Float.parseFloat(goodsPromotionInfoRes.get(i - 1).getMap().get("purchasePrice").toString()));
					}
				}
				order.setOrderPromotions(orderPromotionsInfo);
			} else if (goodsPromotionInfoRes != null && goodsPromotionInfoRes.size() != 0) {
				int leng = goodsPromotionInfoRes.size();
				OrderPromotion[] orderPromotionsInfo = new OrderPromotion[leng];
				for (int i = 0; i < leng; i++) {
					orderPromotionsInfo[i] = new OrderPromotion();
					orderPromotionsInfo[i].setPromotionId((Integer)goodsPromotionInfoRes.get(i).getMap().get("promotionId"));
					orderPromotionsInfo[i].setPromotionName("" + goodsPromotionInfoRes.get(i).getMap().get("promotionInfo"));
					orderPromotionsInfo[i].setDiscount(Float.parseFloat(goodsPromotionInfoRes.get(i).getMap().get("purchasePrice").toString()));
				}
				order.setOrderPromotions(orderPromotionsInfo);
			}

			// For example, amount 2 at a promotion price of 100 gives sum 200; with a discount of
			// 10 the total becomes 190, and MyRunable adds shipping later.
			sum = amount * productPrice;// 重新计算产品折扣总价

			if (discount != 0) {
				temptotalAmount = sum - discount;
			} else {
				temptotalAmount = sum;
			}
			// 执行另一个线程
			new Thread(new MyRunable()).start();
		}

	}

	// 获取余额
	class AccountInfoHandler extends Handler {
		public AccountInfoHandler() {
			super();
		}

		public AccountInfoHandler(Looper L) {
			super(L);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			// Every "title" resource with text is parsed as a float, and the last one sets
			// my_balance. Text that is not a number throws NumberFormatException here.
			UserBalanceDetailPage page = msg.getData().getParcelable("responsePage");
			// 给“我的钱包"的余额赋值
			List<Resource> accountInfoRes = page.getPageResourceListByType("title");
			for (Resource r : accountInfoRes) {
				if (r.getText() != null) {
					my_balance = Float.parseFloat(r.getText().toString());
					show_my_balance.setText(my_balance + "元");
				}
			}

		}
	}

	// 多线程操作
	class MyRunable implements Runnable {
		@Override
		public void run() {
			// A single message with what == 1 is posted at the end, whatever path the run takes.
			Message msg = new Message();

			// The first run restores earlier choices and adds the shipping fee once; later runs
			// only react to what other screens stored.
			if (fristFlag == true) {
				fristFlag = false;
				if (promotionPrice > 0) {
					temptotalAmount = temptotalAmount - promotionPrice;// 重新计算的总金额
				}

				boolean needManuallySync = true;
				// Reads the state of the background "LastOrderRel" request. Status 1 with "OK", or
				// status 3, uses the cached values through lastOrderInfo(); status 2, "Failed",
				// null or a missing request falls back to loading them directly.
				SyncOrderRelBackend testRel = (SyncOrderRelBackend)ShopApplication.getApplicationInstance().getBackendReq("LastOrderRel");

				if (testRel != null) {
					switch (testRel.getStatus()) {
						case 1 :
							Object res = testRel.getReqResult();
							if (res != null) {
								if (res.equals("Failed")) {
									needManuallySync = true;
								} else if (res.equals("OK")) {
									lastOrderInfo();
									needManuallySync = false;
								}
							} else {
								needManuallySync = true;
							}
							break;
						case 2 :
							needManuallySync = true;
							break;
						case 3 :
							lastOrderInfo();
							needManuallySync = false;
							break;
					}
				} else {
					needManuallySync = true;
				}

				if (needManuallySync) {
					// Direct load. It runs only if a stored last order exists; province and city
					// ids must then be present, since they are parsed without a null check.
					LastOrderInfo lastOrderInfo = new LastOrderInfo(BuyNowActivity.this);
					lastOrderFlage = lastOrderInfo.ifExist();

					if (lastOrderFlage == true) {
						proID = Integer.parseInt((String)lastOrderInfo.getLastRelByKey("delivery.provinceId"));
						cityID = Integer.parseInt((String)lastOrderInfo.getLastRelByKey("delivery.cityId"));
						if (lastOrderInfo.getLastRelByKey("delivery.districtId") != null) {
							countryID = Integer.parseInt((String)lastOrderInfo.getLastRelByKey("delivery.districtId"));
						}
						consigneeName = (String)lastOrderInfo.getLastRelByKey("delivery.consignee");
						provinceName = (String)lastOrderInfo.getLastRelByKey("delivery.provinceName");
						cityName = (String)lastOrderInfo.getLastRelByKey("delivery.cityName");
						if (lastOrderInfo.getLastRelByKey("delivery.districtName") != null) {
							districtName = (String)lastOrderInfo.getLastRelByKey("delivery.districtName");
						} else {
							districtName = "";
						}
						street = (String)lastOrderInfo.getLastRelByKey("delivery.street");
						e_mail = (String)lastOrderInfo.getLastRelByKey("delivery.email");
						mobliephone = (String)lastOrderInfo.getLastRelByKey("delivery.phone");
						tel = (String)lastOrderInfo.getLastRelByKey("delivery.tel");
						zipCode = (String)lastOrderInfo.getLastRelByKey("delivery.zipCode");
						deliveryId = (Integer)lastOrderInfo.getLastRelByKey("delivery.deliverId");
						shippingID = (Integer)lastOrderInfo.getLastRelByKey("shipping.shippingId");
						strShipping = (String)lastOrderInfo.getLastRelByKey("shipping.shippingName");
						if ((Integer)lastOrderInfo.getLastRelByKey("shipping.online") == 0) {
							storeHelper.setInteger("strShipping_online", 0);// 0表示配送方式为货到付款，只展示货到付款
							online_flag = false;
						} else if ((Integer)lastOrderInfo.getLastRelByKey("shipping.online") == 1) {
							storeHelper.setInteger("strShipping_online", 1); // 1表示就可对多种在线支付
							online_flag = true;
						}

						if (lastOrderInfo.getLastRelByKey("payment.paymentName") != null) {
							strPayment = (String)lastOrderInfo.getLastRelByKey("payment.paymentName");
							storeHelper.setString("PaymentMethod", (String)lastOrderInfo.getLastRelByKey("payment.paymentName"));
						}

						if (lastOrderInfo.getLastRelByKey("payment.paymentId") != null) {
							paymentID = (Integer)lastOrderInfo.getLastRelByKey("payment.paymentId");
							storeHelper.setInteger("paymentID", (Integer)lastOrderInfo.getLastRelByKey("payment.paymentId"));
						}

					}
				}

				// With a province and city known, only the rule whose name equals strShipping sets
				// the fee, and that fee is added to the total. For example, a fee of 8 with a
				// limit of 300 and sum 200 adds 8; sum 300 adds 0.
				if (proID != 0 && cityID != 0) {
					if (Shipping.getShippingList(BuyNowActivity.this, proID, cityID, countryID) != null) {
						List<Map<String, Object>> hashMap = Shipping.getShippingList(BuyNowActivity.this, proID, cityID, countryID);
						if (hashMap.size() != 0) {
							for (int i = 0; i < hashMap.size(); i++) {

								if (hashMap.get(i).get("name").toString().equals(strShipping)) {
									shippingFee = Float.parseFloat(hashMap.get(i).get("fee").toString());
									if (sum >= (Double)hashMap.get(i).get("freeShippingLimit")) {
										shippingFee = 0;
									}
									temptotalAmount += shippingFee;
								}
							}
						}
					}
				} else {
					// Without a region the restored shippingFee, 0 unless lastOrderInfo set it, is
					// added instead.
					temptotalAmount += shippingFee;
				}
			}
			// UseCouponFlag equal to "UseCouponFlag" means the user came back from the coupon
			// screen; then the address and invoice reloads are skipped.
			if (!storeHelper.getString("UseCouponFlag").equals("UseCouponFlag")) {
				// 支付方式和发票标识都不为1时才重新获取地址
				if (storeHelper.getInteger("paymentFlag") != 1) {
					if (storeHelper.getInteger("InvoiceFlag") != 1) {
						boolean needToLoadFromBackend = false;
						// Same status handling as the last-order request: statuses 1 and 3 use a
						// cached address if there is one, and anything else loads it directly.
						SyncGetDefaultDelivery defaultAddress = (SyncGetDefaultDelivery)ShopApplication.getApplicationInstance().getBackendReq(
								"getDefaultAddress");
						if (defaultAddress != null) {
							switch (defaultAddress.getStatus()) {
								case 1 :
									OrderDelivery res = (OrderDelivery)defaultAddress.getReqResult();
									if (res != null) {
										defaultAddr(res);
									} else {
										needToLoadFromBackend = true;
									}
									break;
								case 2 :
									needToLoadFromBackend = true;
									break;
								case 3 :
									res = (OrderDelivery)defaultAddress.getReqResult();
									if (res != null) {
										defaultAddr(res);
									} else {
										needToLoadFromBackend = true;
									}
									break;
							}
						} else {
							needToLoadFromBackend = true;
						}

						if (needToLoadFromBackend) {
							// 直接调接口

							try {

								DefaultAddress addr = new DefaultAddress(BuyNowActivity.this);
								// Only a 200 reply is used. A changed delivery id replaces the
								// address and clears shipping, payment and the added fees; any
								// other code clears the address so myHandler shows the add-address
								// button.
								if (addr.getCode() == 200) {
									OrderDelivery delivery = addr.getDeliveryByJson();

									if (deliveryId == delivery.getDeliveryId()) {
										// 说明默认地址没有变
									} else {
										proID = delivery.getProvinceId();
										cityID = delivery.getCityId();
										countryID = delivery.getDistrictId();
										consigneeName = delivery.getConsignee();
										provinceName = delivery.getProvinceName();
										cityName = delivery.getCityName();
										districtName = delivery.getDistrictName();
										street = delivery.getStreet();
										e_mail = delivery.getEmail();
										mobliephone = delivery.getMobile();
										tel = delivery.getTel();
										zipCode = delivery.getZipCode();
										deliveryId = delivery.getDeliveryId();
										// 修改默认地址之后把其他都清掉
										strShipping = null;
										strPayment = null;
										shippingFee = 0;
										temptotalAmount = sum;
										// 初始化配送方式标识为-1
										storeHelper.setInteger("strShipping_online", -1);
										// 初始化支付方式为空
										storeHelper.setString("PaymentMethod", null);
										storeHelper.setInteger("paymentID", 0);
									}
								} else {

									consigneeName = null;
									provinceName = null;
									cityName = null;
									districtName = null;
									street = null;
									e_mail = null;
									zipCode = null;
									mobliephone = null;
									tel = null;
									proID = 0;
									cityID = 0;
									countryID = 0;

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// After the address screens saved an address (newCreatAdderssFlg no longer
						// 1 and a stored deliveryId), it is adopted if its id differs from the
						// current one, or if the id matches and "modify" is set. Shipping and
						// payment are cleared either way.
						if (storeHelper.getInteger("newCreatAdderssFlg") != 1 && storeHelper.getInteger("deliveryId") != 0) {
							// 首先判断新添加的配送地址的deliveryid和存入本地的deliveryid是否相等
							// 不相等说明不是修改的默认地址而是在地址列表里新添加的地址
							if (deliveryId != storeHelper.getInteger("deliveryId")) {

								proID = storeHelper.getInteger("provinceId");
								cityID = storeHelper.getInteger("cityId");
								countryID = storeHelper.getInteger("countyId");
								consigneeName = storeHelper.getString("consigneeName");
								provinceName = storeHelper.getString("Province");
								cityName = storeHelper.getString("City");
								districtName = storeHelper.getString("County");
								street = storeHelper.getString("address");

								mobliephone = storeHelper.getString("mobilePhone");
								tel = storeHelper.getString("phone");
								zipCode = storeHelper.getString("zipCode");
								deliveryId = storeHelper.getInteger("deliveryId");
								strShipping = null;
								strPayment = null;
								shippingFee = 0;
								temptotalAmount = sum;
								// 初始化配送方式标识为-1
								storeHelper.setInteger("strShipping_online", -1);
								// 初始化支付方式为空
								storeHelper.setString("PaymentMethod", null);
								storeHelper.setInteger("paymentID", 0);
							} else {
								if (storeHelper.getString("modify") != null) {

									proID = storeHelper.getInteger("provinceId");
									cityID = storeHelper.getInteger("cityId");
									countryID = storeHelper.getInteger("countyId");
									consigneeName = storeHelper.getString("consigneeName");
									provinceName = storeHelper.getString("Province");
									cityName = storeHelper.getString("City");
									districtName = storeHelper.getString("County");
									street = storeHelper.getString("address");

									mobliephone = storeHelper.getString("mobilePhone");
									tel = storeHelper.getString("phone");
									zipCode = storeHelper.getString("zipCode");
									deliveryId = storeHelper.getInteger("deliveryId");
									strShipping = null;
									strPayment = null;
									shippingFee = 0;
									temptotalAmount = sum;
									// 初始化配送方式标识为-1
									storeHelper.setInteger("strShipping_online", -1);
									// 初始化支付方式为空
									storeHelper.setString("PaymentMethod", null);
									storeHelper.setInteger("paymentID", 0);
								}
							}
						}
					} else {
						storeHelper.setInteger("InvoiceFlag", 0);
					}
				} else {
					storeHelper.setInteger("paymentFlag", 0);
				}

			}
			// Both flags are cleared on every run, so each one skips at most one address reload.
			storeHelper.setInteger("paymentFlag", 0);
			storeHelper.setInteger("InvoiceFlag", 0);
			// The default invoice is fetched on every refresh except a coupon return; only a 200
			// reply replaces the fields.
			if (!storeHelper.getString("UseCouponFlag").equals("UseCouponFlag")) {
				// 获取默认发票
				try {
					UserInvoice invoice = new UserInvoice(BuyNowActivity.this);
					if (invoice.getCode() == 200) {
						OrderInvoice in = invoice.getInvoiceByJson();
						invoiceTitle = in.getTitle();
						invoiceTitleId = in.getInvoiceTitleID();
						invoiceTypeId = in.getInvoiceType();
						invoiceContent = in.getContent();
						invoiceID = in.getInvoiceID();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 获取优惠券value
			if (storeHelper.getString("UseCouponFlag").equals("UseCouponFlag")) {
				// The flag is cleared so the coupon is applied only once.
				storeHelper.setString("UseCouponFlag", "");
				if (storeHelper.getString("getcouponNumber") != null) {
					getcouponNumber = storeHelper.getString("getcouponNumber");
				}

				if (storeHelper.getFloat("getcouponValue") > 0) {
					getcouponValue = storeHelper.getFloat("getcouponValue");
					// For example, total 150 with a 20 coupon gives 130; total 100 with a 150
					// coupon sets couponPoorValue to 50 and the total to 0.
					if (temptotalAmount >= getcouponValue) {
						// 比如150-20>0
						temptotalAmount = formatDecm(temptotalAmount - getcouponValue);
					} else {
						// 给定的优惠券的值大于总的金额时

						// 比如100减去150时
						couponPoorValue = formatDecm(getcouponValue - temptotalAmount);// 比如50
																						// 还要让此优惠券把另外的50减去
						temptotalAmount = 0;// 不能为负数，让总金额归于0；
					}
				}

			}
			// If no payment is chosen yet, the first online rule in the region's list is picked.
			// Its payment default is derived, the fee swapped and the coupon taken off again from
			// the new total; the loop stops at that rule.
			if (Shipping.getShippingList(BuyNowActivity.this, proID, cityID, countryID) != null) {
				hashMap = Shipping.getShippingList(BuyNowActivity.this, proID, cityID, countryID);
				// 给支付方式赋值
				if (storeHelper.getString("PaymentMethod") == null) {
					if (hashMap != null) {
						for (int i = 0; i < hashMap.size(); i++) {
							// 判断配送方式是否是在线支付还是货到付款，货币付款的话只显示货到付款。否则显示多种在线支付的方式开客户选择。这个用一个标识即可
							// 配送规则编号

							Integer id = (Integer)hashMap.get(i).get("online");
							if (id == 1) {
								HashMap<String, Object> map = (HashMap<String, Object>)hashMap.get(i);
								if (shippingID != Integer.parseInt(map.get("id").toString())) {
									shippingID = Integer.parseInt(map.get("id").toString());
								}
								strShipping = map.get("name").toString();
								storeHelper.setInteger("strShipping_online", (Integer)map.get("online"));
								Object[] mList = null;
								if (storeHelper.getInteger("strShipping_online") == 0) {
									mList = SupportedCashPay.getSupportedCashPayments().entrySet().toArray();
									online_flag = false;
								} else if (storeHelper.getInteger("strShipping_online") == 1) {
									mList = SupportedOnlinePay.getSupportedOnlinePayments().entrySet().toArray();
									online_flag = true;
								}
								if (mList != null) {
									if (online_flag) {
										if (map.get("name").toString().contains("网上银行")) {
											Entry<Integer, String> entry = (Entry<Integer, String>)mList[0];
											storeHelper.setInteger("paymentID", 141);
											storeHelper.setString("PaymentMethod", "网上银行");
											storeHelper.setInteger("paymentFlag", 1);
										} else {
											Entry<Integer, String> entry = (Entry<Integer, String>)mList[1];
											storeHelper.setInteger("paymentID", 5);
											storeHelper.setString("PaymentMethod", "支付宝");
											storeHelper.setInteger("paymentFlag", 1);
										}
									} else {
										Entry<Integer, String> entry = (Entry<Integer, String>)mList[0];
										storeHelper.setInteger("paymentID", 1);
										storeHelper.setString("PaymentMethod", "货到付款");
										storeHelper.setInteger("paymentFlag", 1);
									}
								}
								temptotalAmount = temptotalAmount - shippingFee;
								shippingFee = Float.parseFloat(map.get("fee").toString());
								if (sum >= (Double)map.get("freeShippingLimit")) {
									shippingFee = 0;
								}
								temptotalAmount = temptotalAmount + shippingFee;
								if (getcouponValue != 0) {
									// 运费改变后重新减去优惠券
									if (temptotalAmount >= getcouponValue) {
										// 比如150-20>0
										temptotalAmount = formatDecm(temptotalAmount - getcouponValue);
									} else {
										// 给定的优惠券的值大于总的金额时

										// 比如100减去150时
										couponPoorValue = formatDecm(getcouponValue - temptotalAmount);// 比如50
																										// 还要让此优惠券把另外的50减去
										temptotalAmount = 0;// 不能为负数，让总金额归于0；
									}
								}
								break;
							}

						}
					}
				}
			}
			// The image is downloaded on this worker thread, and only while no bitmap is held yet.
			if (productBitmap == null) {
				productBitmap = returnBitmap(getIntent().getStringExtra("productImg"));
			}
			msg.what = 1;
			// mhandler was created on the main thread, so all views are updated there.
			mhandler.sendMessage(msg);

		}

		// 把当前地址信息存入本地
		private void storeAddressInformation() {
			// Writes the current address into the same StoreHelper keys the address-adoption
			// branch above reads; ids are written only when the last order holds them.
			if (LastOrderInfo.getLastRelByKey("delivery.provinceId", BuyNowActivity.this) != null) {
				storeHelper.setInteger("provinceId", proID);
			}
			if (LastOrderInfo.getLastRelByKey("delivery.cityId", BuyNowActivity.this) != null) {
				storeHelper.setInteger("cityId", cityID);
			}
			if (LastOrderInfo.getLastRelByKey("delivery.districtId", BuyNowActivity.this) != null) {
				storeHelper.setInteger("countyId", countryID);
			}
			storeHelper.setString("consigneeName", consigneeName);
			storeHelper.setString("Province", provinceName);
			storeHelper.setString("City", cityName);
			if (LastOrderInfo.getLastRelByKey("delivery.districtName", BuyNowActivity.this) != null) {
				districtName = (String)LastOrderInfo.getLastRelByKey("delivery.districtName", BuyNowActivity.this);
			} else {
				districtName = "";
			}
			storeHelper.setString("County", districtName);
			storeHelper.setString("address", street);
			storeHelper.setString("mobilePhone", mobliephone);
			storeHelper.setString("phone", tel);
			storeHelper.setString("zipCode", zipCode);
			if (LastOrderInfo.getLastRelByKey("delivery.deliverId", BuyNowActivity.this) != null) {
				storeHelper.setInteger("deliveryId", deliveryId);
			}
		}
	}

	class myHandler extends Handler {
		/**
		 * Draws the product, price lines, payment and address from the fields MyRunable filled.
		 * The progress dialog is dismissed for every message.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1 :
					quick_buyProductSaleprice.setText(productPrice + "元");
					quick_buyProductNumber.setText(amount + "");
					quick_buyProductSkuCode.setText(getIntent().getStringExtra("skuCode"));
					quick_buyProductName.setText(getIntent().getStringExtra("productName"));
					Log.i("提交订单时的图片链接====================================" + getIntent().getStringExtra("productImg"));
					quick_buyProductImage.setImageBitmap(productBitmap);
					// 优惠券的名字和金额
					if (getcouponValue > 0) {
						useCoupon.setText(storeHelper.getString("getcouponName"));
					}

					// 在选择优惠券之后会显示优惠券的金额
					showcouponValue.setText("-" + getcouponValue + "元");
					// 总金额
					showTotalAmountOfGoods.setText(sum + "元");
					// 运费

					showProductsFare.setText("+" + shippingFee + "元");

					// The total is rounded to two decimals only for display; the stored value is
					// left as it is.
					showPayables.setText(formatDecm(temptotalAmount) + "元");

					// A stored payment becomes strPayment and paymentID. Online rules show the
					// payment name on the shipping label and clear paymentFlag; cash rules show
					// the cash-on-delivery label.
					if (storeHelper.getString("PaymentMethod") != null) {
						strPayment = storeHelper.getString("PaymentMethod");

						choosePaymentMethodBtn.setText(strPayment);
						paymentMethod.setText(strPayment);
						paymentID = storeHelper.getInteger("paymentID");

						if (strShipping != null) {

							if (online_flag) {
								showShippingMethod.setText(strPayment);
								storeHelper.setInteger("paymentFlag", 0);
							} else {
								showShippingMethod.setText("货到付款");
							}
						} else {
							showShippingMethod.setText(null);
						}

					} else {
						showShippingMethod.setText(null);
					}
					// With an address known, a receipt card replaces the add-address button. The
					// text "null" in districtName, left by lastOrderInfo when no district was
					// stored, is hidden.
					if (consigneeName != null && provinceName != null && cityName != null) {

						// 如果收货人等信息不为空的情况下默认填写信息
						inflater = LayoutInflater.from(BuyNowActivity.this);
						LinearLayout layout1 = (LinearLayout)inflater.inflate(R.layout.receipt_info, null).findViewById(R.id.setUpShippingAddressLayout);
						textView1 = (TextView)layout1.findViewById(R.id.showConsigneeInfo);
						textView2 = (TextView)layout1.findViewById(R.id.showAreaInfo);

						textView1.setText(consigneeName + " " + mobliephone + " " + tel);
						if (districtName != null) {
							if (!districtName.equals("null")) {
								textView2.setText(provinceName + " " + cityName + " " + districtName + " " + street);
							} else {
								textView2.setText(provinceName + " " + cityName + " " + street);
							}
						} else {
							textView2.setText(provinceName + " " + cityName + " " + street);
						}
						setUpShippingAddressLayout.removeAllViews();
						setUpShippingAddressLayout.addView(layout1);
						// Tapping the card opens the address chooser with the current deliveryId.
						layout1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent chooseNewAddress = new Intent();
								if (consigneeName != null) {
									chooseNewAddress.putExtra("deliveryId", deliveryId);
									chooseNewAddress.setClass(BuyNowActivity.this, ChooseAddressActivity.class);
									startActivity(chooseNewAddress);
								} else {
									chooseNewAddress.setClass(BuyNowActivity.this, ShippingAddressActivity.class);
									startActivity(chooseNewAddress);
								}

							}
						});

						paymentMethodLayout.setClickable(true);
						showShippingMethod.setClickable(true);
					} else {
						// With no address, shipping and payment cannot be opened and their labels
						// are cleared.
						setUpShippingAddressLayout.removeAllViews();
						setUpShippingAddressLayout.addView(setUpShippingAddressBtn);
						paymentMethodLayout.setClickable(false);
						showShippingMethod.setClickable(false);
						showShippingMethod.setText(null);
						paymentMethod.setText(null);
					}
					// 发票
					showNeddInvoiceStatus.setText(invoiceTitle);
					// 处理后台发票返回空处理
					if (storeHelper.getString("Invoice_null") == null) {

					} else {
						if (storeHelper.getString("Invoice_null").equals("null")) {
							showNeddInvoiceStatus.setText("否");
						} else {
							showNeddInvoiceStatus.setText(invoiceTitle);
						}
					}

					break;

			}
			progressDialog.dismiss();
			super.handleMessage(msg);
		}
	}

	class balanceTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {// 获取变化后的值

			if (flag_use_my_balance == true) {
				temptotalAmount += user_edit_balance;
				// 让标识等于false，防止多次修改会使得总金额会改变
				flag_use_my_balance = false;
				user_edit_balance = 0;
				if (couponPoorValue > temptotalAmount) {
					couponPoorValue = formatDecm(couponPoorValue - temptotalAmount);
					temptotalAmount = 0;
				} else {
					temptotalAmount = formatDecm(temptotalAmount - couponPoorValue);
					couponPoorValue = 0;
				}
				show_use_balance.setText("-" + user_edit_balance + "元");
				showPayables.setText(temptotalAmount + "元");

			}

			// Empty text leaves no balance applied, after the undo above.
			if (s.toString().equals("")) {

			} else {

				try {
					// Text that is not a number sets the balance to 0 and stops without touching
					// the total.
					user_edit_balance = Float.parseFloat(s.toString());
				} catch (NumberFormatException e) {
					user_edit_balance = 0;
					return;
				}

				// The amount must fit both the available balance and the current total. For
				// example, balance 80, total 178 and input 50 gives a total of 128.
				if (my_balance >= user_edit_balance) {// 我的余额如果大于输入的金额
					if ((temptotalAmount - user_edit_balance >= 0)) {
						flag_use_my_balance = true;// 点击之后让标识改为true
						show_use_balance.setText("-" + user_edit_balance + "元");
						temptotalAmount = formatDecm(temptotalAmount - user_edit_balance);
						use_balance = user_edit_balance;
						showPayables.setText(temptotalAmount + "元");
					} else {
						user_edit_balance = 0;
						// Setting "0.0" calls this watcher again; that pass parses 0, passes both
						// checks and records a zero balance, leaving the total as it was.
						use_my_balance.setText("0.0");
						show_use_balance.setText("-" + 0 + "元");
						showPayables.setText(temptotalAmount + "元");
						Toast.makeText(BuyNowActivity.this, "输入的金额不能超过商品订单的金额。", Toast.LENGTH_SHORT).show();
					}
				} else {
					// 输入金额超过可用余额
					show_use_balance.setText("-" + 0 + "元");
					user_edit_balance = 0;
					showPayables.setText(temptotalAmount + "元");
					Toast.makeText(BuyNowActivity.this, "当前支持可用余额最大为：" + my_balance + "元。", Toast.LENGTH_SHORT).show();
					// Clearing the field calls the watcher again with empty text, which changes
					// nothing because no balance is applied at that point.
					use_my_balance.setText("");
				}

			}
		}
	}
}
