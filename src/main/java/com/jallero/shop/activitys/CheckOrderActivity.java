/*
 * Drives the order confirmation screen: it totals the cart lines passed in the launching Intent,
 * fills in a delivery address, a shipping method and a payment, applies the order promotion, a
 * coupon, account balance and points to a running payable, and sends the built Order through
 * OrderAsync. Most of the work is in MyRunable, which each onResume and each shipping pick start
 * on a new thread. It reads last-order data, the default address and values other screens left in
 * StoreHelper, adjusts the shared amount fields, then posts message 1 to myHandler, which redraws
 * the views on the main thread. StoreHelper keys are the state shared with other screens, and the
 * flags UseCouponFlag, InvoiceFlag and paymentFlag decide whether the next run reloads the
 * address. Balance and points limits arrive separately through AccountInfoHandler, and the text
 * watchers add back the previous deduction before subtracting a new one.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.jallero.conf.Log;
import com.jallero.conf.SupportedCashPay;
import com.jallero.conf.SupportedOnlinePay;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.extern.OrderAsync;
import com.jallero.extern.SessionUtil;
import com.jallero.pages.DefaultAddress;
import com.jallero.pages.GetPayAccount;
import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.pages.UserInvoice;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.ListViewUtility;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.activitys.util.ShippingMethodListAdpter;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.CartSummary;
import com.jallero.trade.LastOrderInfo;
import com.jallero.trade.Order;
import com.jallero.trade.Shipping;
import com.jallero.trade.ShoppingCart;
import com.jallero.trade.ShoppingCartProduct;
import com.jallero.trade.backendReq.SyncGetDefaultDelivery;
import com.jallero.trade.backendReq.SyncOrderRelBackend;
import com.jallero.util.DeviceInfo;
import com.jallero.util.ImageHandler;
import com.jallero.util.ImageLoader;
import com.jallero.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckOrderActivity extends Activity{
	/**
	 * Static handle on the instance, assigned in onCreate.
	 */
	public static CheckOrderActivity activityThis=null;
	public  HttpUtils httpUtils;
	private ImageButton checkOrderBackBtn,checkout_more;
	private Button submitOrderBtn,setUpShippingAddressBtn,choosePaymentMethodBtn,chooseUseVoucherBtn,chooseUseBalancePaymentBtn;
	/**
	 * Shipping rows for the current region, stored by MyRunable from Shipping.getShippingList;
	 * each row is a map read through the keys id, name, fee, online and freeShippingLimit.
	 */
	private  List<Map<String, Object>> hashMap;
	private ListView showOrderProductsListView;
	private TextView  showProductsFare,showShippingMethod,showPayables,showTotalAmountOfGoods,showNeddInvoiceStatus,show_my_balance ,show_my_points,show_use_balance
	,show_use_points;
	private PopupWindow pop_menu;
	private LinearLayout setUpShippingAddressLayout,paymentMethodLayout;
	private TextView paymentMethod;
	private ImageHandler imageHandler;
	private TextView showPromotionInfoTextView,showcouponValue,showpromotionValue,useCoupon;
	private LinearLayout showPromotionInfoView;
	private EditText use_my_balance,use_my_points,orderRemarkText;
	private ArrayList<HashMap<String, Object>> goods ;
	private LayoutInflater inflater ;
	/**
	 * Total quantity over all cart lines, summed once on the first MyRunable run and stored as
	 * totalCount when the order is sent.
	 */
	private  int amount=0;
	/**
	 * sum is the goods total, quantity times purchase price over all lines; sum_coupon starts as
	 * sum less the order promotion, drops by any coupon, and is compared with freeShippingLimit
	 * when a shipping row is picked or a coupon applied.
	 */
	private  float sum =0,sum_coupon = 0;
	/**
	 * shippingFee is the fee counted in the payable, 0 when shipping is free; shippingFee_original
	 * keeps the picked row's fee so that a coupon pushing sum_coupon under the limit can restore
	 * it.
	 */
	private  double shippingFee = 0, shippingFee_original = 0, freeShippingLimit = 0;
	private  float totalAmount = 0;
	private TextView textView1 ;
	private TextView textView2 ;
	private String invoiceTitle=null,invoiceContent=null;
	/**
	 * deliveryId -1 means no delivery loaded yet, so the first default address read always differs
	 * from it. countryID holds the district id and is sent as districtId.
	 */
	private int invoiceTitleId =-1,invoiceTypeId = -1,invoiceID = -1,ClickFlag=0,proID=0,cityID=0,countryID=0,paymentID=0,shippingID=0,deliveryId=-1;
	private String strPayment = null,strShipping = null,consigneeName=null,
			provinceName=null,cityName=null,districtName=null,street=null,e_mail=null,zipCode=null,
			mobliephone=null,tel=null;
	/**
	 * online_flag is true when the chosen shipping row has online 1; fristFlag makes the goods
	 * totals and the last-order read happen on the first MyRunable run alone.
	 */
	private  Boolean online_flag = false,fristFlag = true,lastOrderFlage=false;
	/**
	 * Set to 1 when an incoming default delivery matches the current one and to 0 when the
	 * stored-address branch of MyRunable runs.
	 */
	private  int orderDeliverIdFlag = 0;
	private String orderRemak;
	/**
	 * ImmediaPay_HttpJson.onStart puts a new dialog into this field, so later dismiss and cancel
	 * calls act on the newest dialog.
	 */
	MyProgressDialog myProgressDialog;
	private MyProgressDialog progressDialog;
	private OrderAsync orderTask;
	private StoreHelper storeHelper;
	/**
	 * The payable that is shown and sent as the main payment. Each step changes it by adding or
	 * subtracting, so every amount added must be taken off again by its matching step.
	 */
	private float temptotalAmount = 0;
	private ImageLoader imageLoader;
	private ArrayList<ShoppingCartProduct> arrayList;
	private  myHandler mhandler;
	private CartSummary cart=null;
	/**
	 * promotionPrice is the order promotion discount read from ShoppingCart; getcouponValue is the
	 * value of the coupon now applied, 0 when there is none.
	 */
	private float promotionPrice=0,getcouponValue=0;
	private  String getcouponNumber=null;
	/**
	 * Balance, its limit and rate, set by AccountInfoHandler; until that reply arrives they stay
	 * 0.
	 */
	private float my_balance=0,balance_limit=0;
	private int balance_rate=0;
	private int my_points=0,points_limit=0,points_rate=0;
	private float use_balance=0;
	private int use_points=0;
	/**
	 * True while the typed balance or points amount has been subtracted from the payable; the
	 * watcher adds that amount back before applying new text.
	 */
	private  Boolean flag_use_my_balance=false,flag_use_my_points=false;
	private  int user_edit_points=0;
	private  float user_edit_balance=0;
	/**
	 * pointsId and blanceId are the payment type ids used for the extra balance and points payment
	 * entries; exchangeTotalPoints is the cart's own points total from CartSummary.
	 */
	private int pointsId=0,blanceId=0,exchangeTotalPoints=0;
	/**
	 * Part of the coupon that the payable could not absorb when the coupon was larger; the
	 * watchers and the coupon tap take it back into account.
	 */
	private float couponPoorValue=0;
	private  int onlineID = -1;
	/**
	 * Lets the shipping dialog insert its online-bank row once; reset on each resume, pick and
	 * cancel.
	 */
	private boolean addYeePay=true;
	/**
	 * Resets the StoreHelper keys that carry coupon, payment and address choices between screens,
	 * so values from an earlier checkout are not reused, then binds views and listeners. The
	 * balance and points request goes to HttpRequestIntentService with a Messenger wrapping
	 * AccountInfoHandler. The cart lines come from the cartProductRes extra; MyRunable and the
	 * submit dialog read arrayList, so that extra has to be present. Invoice_null is set to the
	 * text "null", which the invoice code here reads as no invoice.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShopApplication.getApplicationInstance().addActivity(this);
		imageHandler= ImageHandler.getsharedImageHandler(this);
		mhandler=new myHandler();
		setContentView(R.layout.check_order);
		activityThis = this;
		storeHelper = new StoreHelper(getApplicationContext());
		storeHelper.setString("PaymentMethod", null);
		storeHelper.setString("UseCouponFlag", "");
		storeHelper.setString("getcouponNumber", null);
		storeHelper.setString("getcouponName", null);
		storeHelper.setFloat("getcouponValue", 0);
		// With newCreatAdderssFlg at 1 the StoreHelper address branch of MyRunable stays off until
		// another value is stored under that key.
		storeHelper.setInteger("newCreatAdderssFlg",1);
		storeHelper.setString("modify", null);
		setUpShippingAddressLayout=(LinearLayout)findViewById(R.id.myOrderSetUpShippingAddressLayout);
		prepareView();
		imageLoader=new ImageLoader(this);
		setBandingOnClickListener();
		this.cart=new CartSummary(this);
		this.exchangeTotalPoints=this.cart.getCartPoints();
		GetPayAccount userAccount=new GetPayAccount(this);
		Intent intent=new Intent(this,HttpRequestIntentService.class);
		intent.putExtra("requestPage", userAccount);
		intent.putExtra("messenger", new  Messenger(new AccountInfoHandler()));
		this.startService(intent);
		arrayList = this.getIntent().getParcelableArrayListExtra("cartProductRes");
		this.storeHelper.setString("Invoice_null", "null");
		// prepareView already showed this same dialog; myHandler dismisses it once MyRunable posts
		// its message.
		this.myProgressDialog.show();
	}
	/**
	 * Every resume starts a fresh MyRunable thread, so coming back from the address, payment,
	 * coupon or invoice screens recomputes the amounts, and the dialog stays up until myHandler
	 * handles the message. addYeePay is reset so the next shipping dialog may add its online-bank
	 * row again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CheckOrderActivity");
		MobclickAgent.onResume(this); 
		this.myProgressDialog.show();
		addYeePay=true;
		new Thread(new MyRunable()).start();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CheckOrderActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears shippingAddressBackFlag in StoreHelper each time the activity restarts from the
		// stopped state.
		storeHelper.setBoolean("shippingAddressBackFlag",false);
	}

	/**
	 * Creates and shows a second progress dialog held in progressDialog, apart from
	 * myProgressDialog.
	 */
	private void Loading() {
		progressDialog=new MyProgressDialog(this, "正在加载...");
		progressDialog.show();
	}
	/**
	 * Copies the saved last order into the address, shipping and payment fields. Region ids are
	 * stored as strings and parsed, so a value that is not a number throws NumberFormatException.
	 * String.valueOf turns a missing name, street, email, phone or zip into the text "null", so
	 * consigneeName and strShipping are the fields here that can stay null. The online value of
	 * the shipping is kept in StoreHelper under strShipping_online and decides the payment below.
	 */
	private void lastOrderInfo() {
		new LastOrderInfo(this);
		
		if(LastOrderInfo.getLastRelByKey("delivery.provinceId", CheckOrderActivity.this)!=null){
			proID =Integer. parseInt((String) LastOrderInfo.getLastRelByKey("delivery.provinceId", CheckOrderActivity.this));
		}
		if(LastOrderInfo.getLastRelByKey("delivery.cityId", CheckOrderActivity.this)!=null){
			cityID =Integer. parseInt( (String) LastOrderInfo.getLastRelByKey("delivery.cityId", CheckOrderActivity.this));
		}
		// With no last order, consignee and shipping stay null so that submit asks for them.
		consigneeName = (String) LastOrderInfo.getLastRelByKey("delivery.consignee", CheckOrderActivity.this);
		provinceName = new StringBuilder(
				String.valueOf((String) LastOrderInfo.getLastRelByKey("delivery.provinceName",CheckOrderActivity.this))).toString();
		cityName = new StringBuilder(String.valueOf((String) LastOrderInfo.getLastRelByKey("delivery.cityName",CheckOrderActivity.this))).toString();
		if(LastOrderInfo.getLastRelByKey("delivery.districtName", CheckOrderActivity.this)!=null){
			districtName =(String) LastOrderInfo.getLastRelByKey("delivery.districtName", CheckOrderActivity.this);
			if(LastOrderInfo.getLastRelByKey("delivery.districtId", CheckOrderActivity.this)!=null){
				countryID = Integer.parseInt((String) (LastOrderInfo.getLastRelByKey("delivery.districtId", CheckOrderActivity.this)));
			}
		}else{
			districtName ="";
		}
		street =new StringBuilder(String.valueOf((String) LastOrderInfo.getLastRelByKey("delivery.street", CheckOrderActivity.this))).toString();
		e_mail =new StringBuilder(String.valueOf((String) LastOrderInfo.getLastRelByKey("delivery.email", CheckOrderActivity.this))).toString();
		mobliephone =new StringBuilder(String.valueOf((String) LastOrderInfo.getLastRelByKey("delivery.phone", CheckOrderActivity.this))).toString();
		tel =new StringBuilder(String.valueOf((String) LastOrderInfo.getLastRelByKey("delivery.tel", CheckOrderActivity.this))).toString();
		zipCode = new StringBuilder(String.valueOf((String) LastOrderInfo.getLastRelByKey("delivery.zipCode", CheckOrderActivity.this))).toString();

		if(LastOrderInfo.getLastRelByKey("delivery.deliverId", CheckOrderActivity.this)!=null){
			deliveryId=(Integer) LastOrderInfo.getLastRelByKey("delivery.deliverId", CheckOrderActivity.this);
		}
		if(LastOrderInfo.getLastRelByKey("shipping.shippingId", CheckOrderActivity.this)!=null){
			shippingID=(Integer) LastOrderInfo.getLastRelByKey("shipping.shippingId", CheckOrderActivity.this);
		}
		strShipping = (String) LastOrderInfo.getLastRelByKey("shipping.shippingName", CheckOrderActivity.this);
		if(LastOrderInfo.getLastRelByKey("shipping.shippingName", CheckOrderActivity.this)!=null){
			if((Integer) LastOrderInfo.getLastRelByKey("shipping.online", CheckOrderActivity.this)==0){
				storeHelper.setInteger("strShipping_online", 0);
				online_flag=false;
			}else if((Integer) LastOrderInfo.getLastRelByKey("shipping.online", CheckOrderActivity.this)==1){
				storeHelper.setInteger("strShipping_online", 1);
				online_flag=true;
			}
		}
		// strShipping_online selects which supported-payment map is read; any other value, such as
		// the -1 stored when the address changes, leaves mList null and no payment is stored.
		Object [] mList=null;
		if(storeHelper.getInteger("strShipping_online")==0){
			 mList= SupportedCashPay.getSupportedCashPayments().entrySet().toArray(); 
		}else if(storeHelper.getInteger("strShipping_online")==1){
			 mList= SupportedOnlinePay.getSupportedOnlinePayments().entrySet().toArray(); 
		}
		Map.Entry entry;
		// An online row whose name contains the online-bank text gets paymentID 141, another
		// online row gets 5, a cash row gets 1. Reading mList[1] needs the online map to hold at
		// least two entries. paymentFlag 1 makes the address check later in the same MyRunable run
		// skip, until the run resets the flag at its end.
		if(mList!=null){
			if(online_flag){
				if(LastOrderInfo.getLastRelByKey("shipping.shippingName", CheckOrderActivity.this).toString().contains("网上银行")){
					entry = (Map.Entry) mList[0]; 
					storeHelper.setInteger("paymentID", 141);
					storeHelper.setString("PaymentMethod", "网上银行");
					storeHelper.setInteger("paymentFlag", 1);
				}else{
					entry = (Map.Entry) mList[1]; 
					storeHelper.setInteger("paymentID", 5);
					storeHelper.setString("PaymentMethod", "支付宝");
					storeHelper.setInteger("paymentFlag", 1);
				}
			}else{
				entry = (Map.Entry) mList[0]; 
				storeHelper.setInteger("paymentID", 1);
				storeHelper.setString("PaymentMethod", "货到付款");
				storeHelper.setInteger("paymentFlag", 1);
				
			}
		}
		// This field value is replaced by the stored paymentID in myHandler whenever PaymentMethod
		// is set.
		if(LastOrderInfo.getLastRelByKey("payment.paymentId", CheckOrderActivity.this)!=null){
			paymentID =(Integer) LastOrderInfo.getLastRelByKey("payment.paymentId", CheckOrderActivity.this);
		}
		// The fee is read through toString so numeric and text values both parse; when no region
		// is known, MyRunable adds this fee to the payable unchanged.
		if(LastOrderInfo.getLastRelByKey("shipping.shippingFee", CheckOrderActivity.this)!=null){
			shippingFee = Double.parseDouble(LastOrderInfo.getLastRelByKey("shipping.shippingFee", CheckOrderActivity.this).toString());
		}
	}
	

	/**
	 * Takes over the default delivery only when its id differs from the current one. Region,
	 * shipping, payment and fee are then reset, and the payable goes back to the goods sum less
	 * the order promotion. A matching id just sets orderDeliverIdFlag.
	 */
	private void defaultAddr(Order.OrderDelivery deliveryByJson2) {
		if(deliveryId!=deliveryByJson2.getDeliveryId()){
			proID = deliveryByJson2.getProvinceId();
			cityID = deliveryByJson2.getCityId();
			countryID = deliveryByJson2.getDistrictId();
			consigneeName = deliveryByJson2.getConsignee();
			provinceName = deliveryByJson2.getProvinceName();
			cityName = deliveryByJson2.getCityName();
			districtName = deliveryByJson2.getDistrictName();
			street = deliveryByJson2.getStreet();
			e_mail = deliveryByJson2.getEmail();
			mobliephone = deliveryByJson2.getMobile();
			tel = deliveryByJson2.getTel();
			zipCode = deliveryByJson2.getZipCode();
			deliveryId=deliveryByJson2.getDeliveryId();
			strShipping = null;
			strPayment = null;
			shippingFee = 0;
			temptotalAmount=sum - promotionPrice;
			Log.i("============temptotalAmount=12="+temptotalAmount);
			storeHelper.setInteger("strShipping_online", -1);
			storeHelper.setString("PaymentMethod", null);
		}else{
			orderDeliverIdFlag = 1;
		}
	}

	/**
	 * Looks up the views, and also creates and shows myProgressDialog, so it has to run before
	 * onCreate's own show call and before any MyRunable message. The promotion row starts hidden
	 * until MyRunable finds an order promotion.
	 */
	private void prepareView() {
		orderRemarkText = (EditText) findViewById(R.id.orderRemark);
		paymentMethodLayout =(LinearLayout) findViewById(R.id.paymentMethodLay);
		myProgressDialog = new MyProgressDialog(CheckOrderActivity.this, "正在努力加载中...");
		myProgressDialog.show();
		paymentMethod =(TextView) findViewById(R.id.showpayment);
		showShippingMethod =(TextView) findViewById(R.id.showShippingMethod);
		showOrderProductsListView = (ListView) findViewById(R.id.check_order_listView);
		showPromotionInfoTextView =(TextView) findViewById(R.id.showPromotionInfoTextView);
		showPromotionInfoView =(LinearLayout) findViewById(R.id.checkorder_ShowPromotionInfo);
		showPromotionInfoView.setVisibility(View.GONE);
		showpromotionValue = (TextView) findViewById(R.id.showpromotionValue);
		showcouponValue =(TextView) findViewById(R.id.showcouponValue);
		checkOrderBackBtn = (ImageButton) findViewById(R.id.check_order_back_imgbtn);
		checkout_more = (ImageButton) findViewById(R.id.checkout_more);
		submitOrderBtn = (Button) findViewById(R.id.submitOrderBtn);
		setUpShippingAddressBtn = (Button) findViewById(R.id.myOrderSetUpShippingAddressBtn);
		choosePaymentMethodBtn = (Button) findViewById(R.id.myOrderSetUpPaymentMethod);
		chooseUseVoucherBtn = (Button) findViewById(R.id.UseVoucherBtn);
		chooseUseBalancePaymentBtn = (Button) findViewById(R.id.useBalancePaymentBtn);
		showNeddInvoiceStatus = (TextView) findViewById(R.id.showNeedInvoiceStatusTextView);
		showTotalAmountOfGoods =(TextView) findViewById(R.id.showTotalAmountOfGoodsTextView);
		show_my_balance = (TextView) findViewById(R.id.show_my_balance);
		show_my_points =(TextView) findViewById(R.id.show_my_points);
		use_my_balance =(EditText) findViewById(R.id.useBalance);
		use_my_points = (EditText) findViewById(R.id.use_my_points);
		show_use_balance = (TextView) findViewById(R.id.showBalanceValue);
		show_use_points = (TextView) findViewById(R.id.showPointsValue);
		showProductsFare = (TextView) findViewById(R.id.showProductsFare);
		useCoupon =(TextView) findViewById(R.id.couponTextView);

		showPayables = (TextView) findViewById(R.id.showPayables);
	}
	/**
	 * Each view gets its own CheckOrderOnClickListener, which dispatches on the view id; the two
	 * text watchers apply points and balance as the user types.
	 */
	private void setBandingOnClickListener() {
		paymentMethodLayout.setOnClickListener(new CheckOrderOnClickListener());
		showShippingMethod.setOnClickListener(new CheckOrderOnClickListener());
		checkOrderBackBtn.setOnClickListener(new CheckOrderOnClickListener());
		checkout_more.setOnClickListener(new CheckOrderOnClickListener());
		submitOrderBtn.setOnClickListener(new CheckOrderOnClickListener());
		setUpShippingAddressBtn.setOnClickListener(new CheckOrderOnClickListener());
		choosePaymentMethodBtn.setOnClickListener(new CheckOrderOnClickListener());
		chooseUseVoucherBtn.setOnClickListener(new CheckOrderOnClickListener());
		useCoupon.setOnClickListener(new CheckOrderOnClickListener());
		chooseUseBalancePaymentBtn.setOnClickListener(new CheckOrderOnClickListener());
		showNeddInvoiceStatus.setOnClickListener(new CheckOrderOnClickListener());
		use_my_points.addTextChangedListener(new pointsTextWatcher());
		use_my_balance.addTextChangedListener(new balanceTextWatcher());
	}
	
	/**
	 * Routes taps by view id. Before opening the address, payment or invoice screen it clears
	 * UseCouponFlag, so the MyRunable run after the return is not handled as a coupon return and
	 * may reload the address and invoice.
	 */
	class CheckOrderOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.check_order_back_imgbtn:
				finish();
				break;
			case R.id.checkout_more:
				showPopMenu();
				break;
			case R.id.myOrderSetUpShippingAddressBtn:
				storeHelper.setString("UseCouponFlag", "");
				Intent shippingAddressIntent = new Intent();
				shippingAddressIntent.setClass(CheckOrderActivity.this, ShippingAddressActivity.class);
				startActivity(shippingAddressIntent);
				break;
			case R.id.myOrderSetUpPaymentMethod:
				storeHelper.setString("UseCouponFlag", "");
				Intent paymentMethodIntent = new Intent();
				paymentMethodIntent.setClass(CheckOrderActivity.this, PaymentMethodActivity.class);
				startActivity(paymentMethodIntent);
				break;
			case R.id.showShippingMethod:
				// ClickFlag lets only the first tap send the shipping request. It returns to 0
				// when a row is picked, the dialog is cancelled or no list comes back.
				ClickFlag++;
				if(ClickFlag==1){
					   try {
						// The request carries the session, user id, name and token plus the
						// current province, city and district ids, so the listed methods and fees
						// belong to the selected region.
						Map<String, Object> params=new HashMap<String, Object>();
						ServiceRequest shoppingCartRequest = new ServiceRequest();
						shoppingCartRequest.setScope("shipping");  
						shoppingCartRequest.setCachable(false);
						shoppingCartRequest.putParams("api", "YOUR_API_KEY");
		    			shoppingCartRequest.putParams("ver", "1.1");
		    			String deviceinfo=new DeviceInfo(CheckOrderActivity.this).getBaseStr();
						int userid=LoginPage.getUserid(CheckOrderActivity.this);
		    			params.put("qpi", "YOUR_API_KEY");
		    			params.put("ver", "1.1");
		    			params.put("req",SessionUtil.getSessionid(deviceinfo,userid));
		    			params.put("userId",LoginPage.getUserid( CheckOrderActivity.this));
		    			params.put("userName",LoginPage.getUsername( CheckOrderActivity.this));
		    			params.put("token",LoginPage.getUserToken( CheckOrderActivity.this));
			    		params.put("provinceId", proID);
        				params.put("cityId",cityID);
        				params.put("districtId",countryID);
		    			shoppingCartRequest.putParams("param", JsonUtil.MapToJSON(params));
		    			httpUtils = new HttpUtils(CheckOrderActivity.this);
		    	    	httpUtils.setNewWay(shoppingCartRequest.isNewWay());
		    			httpUtils.setHttpRequestURL(shoppingCartRequest.getScope());
		    			httpUtils.setHttpRequestParams(shoppingCartRequest);
		    			httpUtils.get(new ImmediaPay_HttpJson());
					} catch (JSONException e) {
						
					}
					
				}
				break;
				
			case R.id.paymentMethodLay:
				storeHelper.setString("UseCouponFlag", "");
				// Opens the payment screen once a shipping text is shown, passing the online value
				// of the chosen shipping as the strShipping_online extra.
				if(showShippingMethod.getText()!=""){
					if(storeHelper.getInteger("strShipping_online")==0){
						storeHelper.setInteger("strShipping_online", 0);
						online_flag=false; 
					}else if(storeHelper.getInteger("strShipping_online")==1){
						storeHelper.setInteger("strShipping_online", 1);
						online_flag=true;
					}
					Intent intent=new Intent();
					intent.putExtra("strShipping_online", storeHelper.getInteger("strShipping_online"));
					intent.setClass(CheckOrderActivity.this, PaymentMethodActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.showNeedInvoiceStatusTextView:
				storeHelper.setString("UseCouponFlag", "");
				Intent needInvoiceIntent = new Intent();
				// Earlier invoice details are passed along unless Invoice_null holds the text
				// "null".
				if(storeHelper.getString("Invoice_null") == null || !storeHelper.getString("Invoice_null").equals("null")){
					needInvoiceIntent.putExtra("invoiceName", invoiceTitle);
					needInvoiceIntent.putExtra("invoiceTitleId", invoiceTitleId);
					needInvoiceIntent.putExtra("invoiceTypeId", invoiceTypeId);
					needInvoiceIntent.putExtra("invoiceContent", invoiceContent);
					needInvoiceIntent.putExtra("invoiceID", invoiceID);
				}
				needInvoiceIntent.setClass(CheckOrderActivity.this, NeedInvoiceActivity.class);
				startActivity(needInvoiceIntent);
				break;
			case R.id.submitOrderBtn:
				// The button is made unclickable first so that repeated taps can't open more
				// confirmation dialogs; each failed check below turns it back on, and the dialog's
				// buttons and Back key do the same. Checks run in order: consignee, shipping,
				// payment.
				submitOrderBtn.setClickable(false);
				// consigneeName is null only when no address was loaded.
				if(consigneeName==null){
					Toast.makeText(getApplicationContext(), "请填写收货人信息", Toast.LENGTH_SHORT).show();
					submitOrderBtn.setClickable(true);
				}else if(strShipping==null) {
					Toast.makeText(getApplicationContext(), "请选择配送方式", Toast.LENGTH_SHORT).show();
					submitOrderBtn.setClickable(true);
				}else if(strPayment==null||strPayment==""){
					Toast.makeText(getApplicationContext(), "请选择支付方式", Toast.LENGTH_SHORT).show();
					submitOrderBtn.setClickable(true);
				}else{
					dialog();
				}
				break;
			case R.id.pop_title_home:
				// The popup is closed and the field cleared before the menu action, so a later tap
				// finds no open window to dismiss.
				if(pop_menu!=null){
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent intent_home=new Intent(CheckOrderActivity.this,HomeActivity.class);
				intent_home.putExtra("home", "home");
				startActivity(intent_home);
				break;
			case R.id.pop_title_groupbuy:
				if(pop_menu!=null){
					pop_menu.dismiss();
					pop_menu = null;
				}
				GroupBuyingDialog dialog = new GroupBuyingDialog(CheckOrderActivity.this);
				dialog.ShowGroupBuyingDialog();
				break;
			case R.id.couponTextView:
				// Before another coupon is chosen, the current coupon's value less any excess in
				// couponPoorValue goes back into the payable and into sum_coupon. Example: payable
				// 80 under a 20 coupon becomes 100.
				if(getcouponValue>0){
					temptotalAmount =formatDecm( temptotalAmount+ getcouponValue- couponPoorValue);
					Log.i("============temptotalAmount=13="+temptotalAmount);
					sum_coupon = formatDecm(sum_coupon +getcouponValue);
				}
				getcouponValue = 0;
				couponPoorValue=0;
				Intent couponIntent = new Intent();
				couponIntent.setClass(CheckOrderActivity.this, UseCouponActivity.class);
				startActivity(couponIntent);
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Handles the reply to the shipping-method request sent by the shipping tap. Success turns
	 * each item of the data array into a row map and shows ShippingDailog; an empty list, a JSON
	 * error or either failure callback sets ClickFlag back to 0 so the next tap can send again.
	 */
	class ImmediaPay_HttpJson extends JsonHttpResponseHandler{
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(CheckOrderActivity.this);
			myProgressDialog.show();
		}
		@Override
		public void onFinish() {
			super.onFinish();
			myProgressDialog.cancel();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("点击支付方式请求参数==============response========="+response);
			 try {
				 List<Map<String, Object>> shippingList=new ArrayList<Map<String,Object>>();
				 // A missing data key, or a missing field in any item, throws JSONException and
				 // the whole list is dropped.
				 JSONArray ja = response.getJSONArray("data");
				 final int len = ja.length();
		         for (int i = 0; i < len; i++) {
		                JSONObject jo = ja.getJSONObject(i);
		                Map<String, Object> map = new HashMap<String, Object>();
		                map.put("id",jo.getInt("shippingId"));
		 				map.put("name",jo.getString("shippingName"));
		 				map.put("fee",jo.getDouble("shippingFee"));	
		 				map.put("online",jo.getInt("online"));
		 				map.put("freeShippingLimit",jo.getDouble("freeShippingLimit"));
		 				shippingList.add(map);
		                }
		         if(shippingList.size()>0){
		        	 ShippingDailog(shippingList);
		         }else{
		        	 ClickFlag=0;
		         }
				
			} catch (JSONException e) {
				ClickFlag=0;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("获取支付方式=======错误====errorResponse========="+errorResponse);
			ClickFlag=0;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			ClickFlag=0;
		}
	}
	
	/**
	 * Builds an AlertDialog around a ListView of the rows and applies the tapped row to shipping,
	 * payment and the payable. The parameter hides the hashMap field, and the list passed in is
	 * changed in place.
	 */
	private void ShippingDailog(List<Map<String, Object>> hashMap) {
		LayoutInflater inflater = (LayoutInflater) 
				 getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE); 
		View layout = inflater.inflate(R.layout.shipping_address_listview, 
				(ViewGroup)findViewById(R.id.layout_myview)); 
		ListView methodlist = (ListView) layout.findViewById(R.id.mylistview);
		// online methods get an extra online-bank entry; cash on delivery is dropped from 1000 on
		int index=-1;
		// Example: [online A, cash B] with a payable of 1200: at i=0 a bank copy of A goes in at
		// position 1, giving [A, bank, B]; i=1 is the copy and adds nothing; i=2 records B;
		// removing it leaves [A, bank]. When several cash rows exist, the last one seen is
		// removed.
		for(int i=0;i<hashMap.size();i++){
			int id = (Integer) hashMap.get(i).get("online");
			if(id==0){
				if(temptotalAmount>=1000){
						index=i;
				}
			}else if(id==1){
				if(addYeePay){
				    Map<String, Object> map=new HashMap<String, Object>();
					map.put("id",hashMap.get(i).get("id"));
					map.put("name", "网上银行");
					map.put("fee",hashMap.get(i).get("fee"));
					map.put("online", hashMap.get(i).get("online"));
					map.put("freeShippingLimit", hashMap.get(i).get("freeShippingLimit"));
					hashMap.add(1, map);
					// Turning addYeePay off after one insertion also keeps the inserted copy,
					// visited at a later index, from adding another.
					addYeePay=false;
				}
			}
	    }
		if(index!=-1){
			hashMap.remove(index);
		}
		ShippingMethodListAdpter methodListAdpter = new ShippingMethodListAdpter(getApplicationContext(),hashMap);
		methodlist.setAdapter(methodListAdpter);
		AlertDialog.Builder builder = new AlertDialog.Builder(CheckOrderActivity.this); 
		builder.setView(layout); 
		final  AlertDialog alertDialog = builder.create();
		alertDialog.setTitle("请选择配送方式:");
		alertDialog.show(); 
		methodlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A pick clears the stored payment and chooses a new one from the row's online
				// value with the same rules as lastOrderInfo, then shows that payment name as the
				// shipping text.
				addYeePay=true;
				storeHelper.setString("PaymentMethod", null);
				paymentMethod.setText("");
				Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
				if (shippingID != Integer.parseInt(item.get("id").toString())) {
					shippingID = Integer.parseInt(item.get("id").toString());
				}
				strShipping = item.get("name").toString();
				storeHelper.setInteger("strShipping_online", (Integer) item.get("online"));
				
				Object [] mList=null;
				if(storeHelper.getInteger("strShipping_online")==0){
					 mList= SupportedCashPay.getSupportedCashPayments().entrySet().toArray(); 
					online_flag=false;
				}else if(storeHelper.getInteger("strShipping_online")==1){
					 mList= SupportedOnlinePay.getSupportedOnlinePayments().entrySet().toArray(); 
					 online_flag=true;
				}
				Map.Entry entry;
				if(mList!=null){
					if(online_flag){
						if(item.get("name").toString().contains("网上银行")){
								entry = (Map.Entry) mList[0]; 
								storeHelper.setInteger("paymentID", 141);
								storeHelper.setString("PaymentMethod", "网上银行");
								storeHelper.setInteger("paymentFlag", 1);
						}else{
							entry = (Map.Entry) mList[1]; 
							storeHelper.setInteger("paymentID", 5);
							storeHelper.setString("PaymentMethod", "支付宝");
							storeHelper.setInteger("paymentFlag", 1);
						}
					}else{
						entry = (Map.Entry) mList[0]; 
						storeHelper.setInteger("paymentID", 1);
						storeHelper.setString("PaymentMethod", "货到付款");
						storeHelper.setInteger("paymentFlag", 1);
						
					}
					showShippingMethod.setText(storeHelper.getString("PaymentMethod"));	
				}
				// The old fee comes off the payable before the new one goes on, so shipping is
				// counted once. Example: payable 105 holding fee 5, new row fee 8, limit 99,
				// sum_coupon 90: 105 - 5 = 100, 90 is under 99 so the fee stays 8, payable 108.
				// With sum_coupon 120 the fee becomes 0 and the payable 100.
				temptotalAmount=(float)(temptotalAmount- shippingFee);
				Log.i("============temptotalAmount=14="+temptotalAmount);
				shippingFee = (Double) item.get("fee");
				freeShippingLimit = (Double) item.get("freeShippingLimit");
				// Stored before the free-shipping check, so a later coupon that drops sum_coupon
				// under the limit can bring the fee back.
				shippingFee_original = shippingFee;
				if(sum_coupon >= freeShippingLimit){
					shippingFee = 0;
				}	
				showProductsFare.setText("+" + shippingFee+"元");
				temptotalAmount =(float) (temptotalAmount + shippingFee);
				Log.i("============temptotalAmount=15="+temptotalAmount);
				showPayables.setText(temptotalAmount+"元");
				
				alertDialog.dismiss();
				ClickFlag=0;
				// A new MyRunable run redraws the screen from the updated fields.
				new Thread(new MyRunable()).start();
			}
			
		});
		// Cancelling also resets addYeePay, so the next dialog may insert the online-bank row
		// again.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ClickFlag=0;
				addYeePay=true;
			}
		});
		
		return;
	}

	/**
	 * Rounds to two decimals by formatting and parsing back, with DecimalFormat's default
	 * half-even rounding. Locale.US makes the decimal mark a dot, which Float.parseFloat needs.
	 * The pattern has no leading zero, so 0.5f formats as ".50", which still parses to 0.5;
	 * 3.14159f gives 3.14.
	 */
	private float formatDecm(float f){
		DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
		float  df_f=Float.parseFloat(df.format(f));
		return df_f;
	}
	/**
	 * Asks for confirmation before the order is sent. The positive button only closes the dialog
	 * and re-enables submit; the negative button builds the Order and starts OrderAsync.
	 * setCancelable(false) keeps outside taps from closing it, and the key listener re-enables
	 * submit when Back closes it.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CheckOrderActivity.this); 
		builder.setMessage("确定要提交订单吗"); 
		builder.setTitle("提示"); 
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int arg1) { 
				dialog.dismiss(); 
				submitOrderBtn.setClickable(true);
			} 
		}); 
	builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The payable and total quantity are stored as text under totalAmount and totalCount.
			storeHelper.setString("totalAmount", temptotalAmount+"");
			storeHelper.setString("totalCount", amount+"");
			Order.OrderUser orderUser = new Order.OrderUser();
			Order order = new Order();
			orderUser.setUserId(LoginPage.getUserid(getApplicationContext()));
			orderUser.setToken(LoginPage.getUserToken(getApplicationContext()));
			orderUser.setSessionId(LoginPage.getSessionId(getApplicationContext()));
			orderUser.setUserName(LoginPage.getUsername(getApplicationContext()));
			order.setOrderUser(orderUser);
			// One OrderProduct per cart line; a line with needPoints above 0 is marked as a points
			// exchange, and a promotion id is set when it is above 0.
			Order.OrderProduct [] orderProduct = new Order.OrderProduct[arrayList.size()];
			for(int i=0;i<arrayList.size();i++){
				orderProduct[i] = new Order.OrderProduct();
				orderProduct[i].setProductId(arrayList.get(i).getProductID());
				orderProduct[i].setProductName(arrayList.get(i).getProductName().toString());
				orderProduct[i].setSalePrice(arrayList.get(i).getPurchasePrice());
				orderProduct[i].setQty(arrayList.get(i).getAmount());
				orderProduct[i].setSpecLabel(arrayList.get(i).getSpecLabel().toString());
				orderProduct[i].setSkuCode(arrayList.get(i).getSkuCode());
				orderProduct[i].setPurchasePrice(arrayList.get(i).getPurchasePrice());
				if(arrayList.get(i).getNeedPoints()>0){
					orderProduct[i].setNeedPoints(arrayList.get(i).getNeedPoints());
					orderProduct[i].setIsExchangePoint(true);
				}else{
					orderProduct[i].setIsExchangePoint(false);
				}
				if(arrayList.get(i).getPromotionId()>0){
					orderProduct[i].setPromotionId(arrayList.get(i).getPromotionId());
				}
			}
			order.setOrderProducts(orderProduct);
			
			Order.OrderInvoice orderInvoice = new Order.OrderInvoice();
			// With Invoice_null equal to the text "null" an empty OrderInvoice is still attached.
			if(storeHelper.getString("Invoice_null") == null || !storeHelper.getString("Invoice_null").equals("null")){
				orderInvoice.setInvoiceType(invoiceTypeId);
				orderInvoice.setInvoiceTitleID(invoiceTitleId);
				orderInvoice.setTitle(invoiceTitle);
				orderInvoice.setContent(invoiceContent);
				orderInvoice.setInvoiceID(invoiceID);
			}
			order.setOrderInvoice(orderInvoice);
			
			Order.OrderShipping orderShipping = new Order.OrderShipping();
			orderShipping.setShippingId(shippingID);
			orderShipping.setShippingName(strShipping);
			orderShipping.setShippingFee(shippingFee);
			order.setOrderShipping(orderShipping);
			
			// The main payment always carries temptotalAmount, which already has balance and
			// points taken off; balance and points become extra entries when above 0. Example:
			// balance 10 and 200 points give three entries in this order: main payment, balance
			// 10, points 200.
			Order.OrderPayment [] orderPayment;
			if(user_edit_balance>0&&user_edit_points>0){
				orderPayment = new Order.OrderPayment[3];
				orderPayment[0] = new Order.OrderPayment();
				orderPayment[0].setPaymentId(paymentID);
				orderPayment[0].setPaymentName(strPayment);
				orderPayment[0].setPaymentSum(temptotalAmount);
				orderPayment[0].setOnline(online_flag);
				orderPayment[1] = new Order.OrderPayment();
				orderPayment[1].setPaymentId(blanceId);
				orderPayment[1].setPaymentName("余额");
				orderPayment[1].setPaymentSum(user_edit_balance);
				orderPayment[1].setOnline(online_flag);
				orderPayment[2] = new Order.OrderPayment();
				orderPayment[2].setPaymentId(pointsId);
				orderPayment[2].setPaymentName("积分");
				orderPayment[2].setPaymentSum(user_edit_points);
				orderPayment[2].setOnline(online_flag);
			}else if(user_edit_balance>0){
				orderPayment = new Order.OrderPayment[2];
				orderPayment[0] = new Order.OrderPayment();
				orderPayment[0].setPaymentId(paymentID);
				orderPayment[0].setPaymentName(strPayment);
				orderPayment[0].setPaymentSum(temptotalAmount);
				orderPayment[0].setOnline(online_flag);
				orderPayment[1] = new Order.OrderPayment();
				orderPayment[1].setPaymentId(blanceId);
				orderPayment[1].setPaymentName("余额");
				orderPayment[1].setPaymentSum(user_edit_balance);
				orderPayment[1].setOnline(online_flag);
			}else if(user_edit_points>0){
				orderPayment = new Order.OrderPayment[2];
				orderPayment[0] = new Order.OrderPayment();
				orderPayment[0].setPaymentId(paymentID);
				orderPayment[0].setPaymentName(strPayment);
				orderPayment[0].setPaymentSum(temptotalAmount);
				orderPayment[0].setOnline(online_flag);
				orderPayment[1] = new Order.OrderPayment();
				orderPayment[1].setPaymentId(pointsId);
				orderPayment[1].setPaymentName("积分");
				orderPayment[1].setPaymentSum(user_edit_points);
				orderPayment[1].setOnline(online_flag);
			}else{
				orderPayment = new Order.OrderPayment[1];
				orderPayment[0] = new Order.OrderPayment();
				orderPayment[0].setPaymentId(paymentID);
				orderPayment[0].setPaymentName(strPayment);
				orderPayment[0].setPaymentSum(temptotalAmount);
				orderPayment[0].setOnline(online_flag);
			}
			order.setOrderPayments(orderPayment);
			
			orderRemak = orderRemarkText.getText().toString();
			Order.OrderAddition orderAddition = new Order.OrderAddition();
			orderAddition.setOrderRemark(orderRemak);
			// Product sum and order sum are both set to sum, the goods total before promotion,
			// coupon and shipping.
			orderAddition.setOrderProductSum(sum);
			orderAddition.setOrderShippingFee((float) shippingFee);
			orderAddition.setOrderSum(sum);
			order.setOrderAddition(orderAddition);
			
			Order.OrderDelivery orderDelivery = new Order.OrderDelivery();
			orderDelivery.setCityName(cityName);
			orderDelivery.setCityId(cityID);
			orderDelivery.setProvinceName(provinceName);
			orderDelivery.setProvinceId(proID);
			orderDelivery.setDistrictName(districtName);
			orderDelivery.setDistrictId(countryID);
			orderDelivery.setMobile(mobliephone);
			orderDelivery.setZipCode(zipCode);
			orderDelivery.setStreet(street);
			orderDelivery.setConsignee(consigneeName);
			orderDelivery.setTel(tel);
			orderDelivery.setEmail(e_mail);
			orderDelivery.setDeliveryId(deliveryId);
			order.setOrderDelivery(orderDelivery);
			
			// leng counts the order promotion, when ShoppingCart has promotion tips, plus the
			// coupon when its value is above 0, so it is 0, 1 or 2. With 2 the order promotion
			// comes first and the coupon second; with 0 an empty array is sent.
			int leng = 0;
			if(ShoppingCart.getOrderPromotionTips(CheckOrderActivity.this) != null){
				leng++;
				if(getcouponValue>0){
					leng++;
				}
			}else{
				if(getcouponValue>0){
					leng++;
				}
			}
			Order.OrderPromotion [] orderPromotions = new Order.OrderPromotion[leng];
			for(int i = 0; i < leng ; i++){
				orderPromotions[i] = new Order.OrderPromotion();
				if(leng == 0){
					orderPromotions[0].setPromotionId(0);
					orderPromotions[0].setPromotionName("");
					orderPromotions[0].setDiscount(0.0);
				}else if(leng == 1){
					if(ShoppingCart.getOrderPromotionTips(CheckOrderActivity.this) != null){
						orderPromotions[i].setPromotionId(ShoppingCart.getOrderPromotionId(CheckOrderActivity.this));
						orderPromotions[i].setPromotionName(ShoppingCart.getOrderPromotionTips(CheckOrderActivity.this));
						orderPromotions[i].setDiscount(ShoppingCart.getPromotionDiscount(CheckOrderActivity.this));
						orderPromotions[i].setPromotionType("ORDER");
					}else if(getcouponValue>0){
						orderPromotions[i].setPromotionCode(getcouponNumber);
						orderPromotions[i].setPromotionType("COUPON");
						orderPromotions[i].setDiscount(getcouponValue);
					}
				}else if(leng==2){
					if(i==0){
						orderPromotions[i].setPromotionId(ShoppingCart.getOrderPromotionId(CheckOrderActivity.this));
						orderPromotions[i].setPromotionName(ShoppingCart.getOrderPromotionTips(CheckOrderActivity.this));
						orderPromotions[i].setDiscount(ShoppingCart.getPromotionDiscount(CheckOrderActivity.this));
						orderPromotions[i].setPromotionType("ORDER");
					}else if(i==1){
						orderPromotions[i].setPromotionCode(getcouponNumber);
						orderPromotions[i].setPromotionType("COUPON");
						orderPromotions[i].setDiscount(getcouponValue);
					}
				}
			}
			order.setOrderPromotions(orderPromotions);
			
			// Submit is turned back on as soon as the task is started, not when it ends.
			orderTask = new OrderAsync(CheckOrderActivity.this);
			orderTask.execute(order);
			submitOrderBtn.setClickable(true);
		}
	});
	
	builder.setCancelable(false);
	// Back closes the dialog and re-enables submit; returning false leaves the key event to the
	// default handling.
	builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode,	KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			dialog.dismiss(); 
			submitOrderBtn.setClickable(true);
		} 
		return false;
	}
	}); 
	AlertDialog dialog = builder.create(); 
	dialog.show();
	}

	/**
	 * Recomputes the screen state off the main thread and ends by sending message 1 to mhandler.
	 * In order it reads the order promotion, on the first run totals the goods and loads the last
	 * order, reloads the default or stored address, reloads the invoice, applies a returned
	 * coupon, and picks an online shipping row when no payment is set.
	 */
	class MyRunable implements Runnable{
		
		@Override
		public void run() {
			Message msg = new Message();
			// This runs on its own thread, so the views are changed on the main thread.
			if(ShoppingCart.getOrderPromotionTips(CheckOrderActivity.this) != null){
				runOnUiThread(new Runnable() {
					public void run() {
						showPromotionInfoTextView.setText("     " + ShoppingCart.getOrderPromotionTips(CheckOrderActivity.this));
						showPromotionInfoView.setVisibility(View.VISIBLE);
					}
				});
				// promotionPrice is refreshed on every run but taken off the payable only on the
				// first run and in the address resets.
				promotionPrice = ShoppingCart.getPromotionDiscount(CheckOrderActivity.this);
			}else{
				runOnUiThread(new Runnable() {
					public void run() {
						showPromotionInfoView.setVisibility(View.GONE);
					}
				});
			}
			
			if(fristFlag){
				fristFlag = false;
				for(int i = 0; i < arrayList.size(); i++){
					ShoppingCartProduct shoppingCartProduct = arrayList.get(i);
					amount = amount + shoppingCartProduct.getAmount();
					sum = sum + shoppingCartProduct.getAmount() * shoppingCartProduct.getPurchasePrice();
				}
				sum_coupon = sum;
				temptotalAmount=sum;
				Log.i("============temptotalAmount=1="+temptotalAmount);
				if(promotionPrice>0){
					temptotalAmount = temptotalAmount - promotionPrice;
					Log.i("============temptotalAmount=2="+temptotalAmount);
					sum_coupon = sum_coupon - promotionPrice;
				}
				goods = cart.getGoods();
				// The LastOrderRel backend request may already hold the last order: status 3, or
				// status 1 with result OK, loads it through lastOrderInfo. A missing backend,
				// status 2, status 1 with Failed, another result or none, and any other status
				// leave manualSync true, so the last order is read directly below.
				boolean manualSync = true;
			    SyncOrderRelBackend backend = (SyncOrderRelBackend)ShopApplication.getApplicationInstance().getBackendReq("LastOrderRel");
			    if(backend != null){
			    	switch(backend.getStatus()){
			    	case 1:
			    		Object result =  backend.getReqResult();
			    		if(result != null){
			    			if(result.equals("Failed")){
			    				manualSync = true;
			    			}else if(result.equals("OK")){
			    				lastOrderInfo();
			    				manualSync = false;
			    			}
			    		}else{
			    			manualSync = true;
			    		}
			    		break;
			    	case 2:
			    		manualSync = true;
			    		break;
			    	case 3:
			    		lastOrderInfo();
			    		manualSync = false;
			    		break;
			    	default:
			    		break;
			    	}
			    }
			    
			    // The direct read fills the same address and shipping fields as lastOrderInfo plus
			    // strPayment and paymentID, and only when ifExist reports a saved order; it does
			    // not pick a payment from the supported maps.
			    if(manualSync){
			    	 LastOrderInfo lastOrderInfo = new LastOrderInfo(CheckOrderActivity.this);
			    	 lastOrderFlage = lastOrderInfo.ifExist();
			    	 if(lastOrderFlage){
						proID = Integer.parseInt((String) lastOrderInfo.getLastRelByKey("delivery.provinceId"));
						cityID = Integer.parseInt((String) lastOrderInfo.getLastRelByKey("delivery.cityId"));
						if(lastOrderInfo.getLastRelByKey("delivery.districtId")!=null){
							countryID = Integer.parseInt((String) lastOrderInfo.getLastRelByKey("delivery.districtId"));
						}
						consigneeName = (String) lastOrderInfo.getLastRelByKey("delivery.consignee");
						provinceName = (String) lastOrderInfo.getLastRelByKey("delivery.provinceName");
						cityName = (String) lastOrderInfo.getLastRelByKey("delivery.cityName");
						if(lastOrderInfo.getLastRelByKey("delivery.districtName")!=null){
							districtName = (String) lastOrderInfo.getLastRelByKey("delivery.districtName");
						}else{
							districtName ="";
						}
						street = (String) lastOrderInfo.getLastRelByKey("delivery.street");
						e_mail = (String) lastOrderInfo.getLastRelByKey("delivery.email");
						mobliephone = (String) lastOrderInfo.getLastRelByKey("delivery.phone");
						tel = (String) lastOrderInfo.getLastRelByKey("delivery.tel");
						zipCode = (String) lastOrderInfo.getLastRelByKey("delivery.zipCode");
						deliveryId = (Integer) lastOrderInfo.getLastRelByKey("delivery.deliverId");
						shippingID = (Integer) lastOrderInfo.getLastRelByKey("shipping.shippingId");
						strShipping = (String) lastOrderInfo.getLastRelByKey("shipping.shippingName");
						if((Integer) lastOrderInfo.getLastRelByKey("shipping.online")==0){
							storeHelper.setInteger("strShipping_online", 0);
							online_flag=false;
						}else if((Integer) lastOrderInfo.getLastRelByKey("shipping.online")==1){
							storeHelper.setInteger("strShipping_online", 1);
							online_flag=true;
						}
						if(lastOrderInfo.getLastRelByKey("payment.paymentName")!=null){
							strPayment = (String) lastOrderInfo.getLastRelByKey("payment.paymentName");
						}
						if(lastOrderInfo.getLastRelByKey("payment.paymentId")!=null){
							paymentID = (Integer) lastOrderInfo.getLastRelByKey("payment.paymentId");
						}
			      }
			    }
				// With a region set, the region's list is scanned for the row named strShipping,
				// and its fee is added, or 0 once sum reaches that row's free-shipping limit.
				// Example: fee 8, limit 99 and sum 110 add nothing. Without a region the fee left
				// by the last order, or 0, is added as is.
				if(proID !=0 && cityID != 0){
					if(Shipping.getShippingList(CheckOrderActivity.this, proID, cityID, countryID)!=null){
						List<Map<String, Object>> hashMap = Shipping.getShippingList(CheckOrderActivity.this, proID, cityID, countryID);
						if(hashMap.size()!=0 ){
							for(int i=0;i<hashMap.size();i++){
								if(hashMap.get(i).get("name").toString().equals(strShipping)){
									shippingFee = (Float.parseFloat(hashMap.get(i).get("fee").toString()));
									freeShippingLimit = ((Double) hashMap.get(i).get("freeShippingLimit")).doubleValue();
									if(sum >= freeShippingLimit ){
										shippingFee = 0;
									}
									temptotalAmount =(float)( temptotalAmount + shippingFee);
									Log.i("============temptotalAmount=3="+temptotalAmount);
								}
							}
						}
					}
				}else{
					temptotalAmount =(float)( temptotalAmount + shippingFee);
					Log.i("============temptotalAmount=4="+temptotalAmount);
				
				}
			}
			
			// The address is reloaded unless this is a coupon return or InvoiceFlag or paymentFlag
			// is 1; both flags are reset to 0 right after this block.
			if(!storeHelper.getString("UseCouponFlag").equals("UseCouponFlag")&&storeHelper.getInteger("InvoiceFlag")!=1&&storeHelper.getInteger("paymentFlag")!=1){
				
				boolean defaultAddressSync = false;
			    // The getDefaultAddress backend result is used when the status is 1 or 3 and it
			    // holds a delivery. A missing backend, status 2 or a null result set
			    // defaultAddressSync, and DefaultAddress then fetches the address here on this
			    // worker thread; any other status skips both.
			    SyncGetDefaultDelivery backend = (SyncGetDefaultDelivery)ShopApplication.getApplicationInstance().getBackendReq("getDefaultAddress");
			    if(backend != null){
			    	switch(backend.getStatus()){
			    	case 1:
			    		Order.OrderDelivery result =   (Order.OrderDelivery) backend.getReqResult();
			    		if(result != null){
			    			defaultAddr(result);
			    		}else{
			    			defaultAddressSync = true;
			    		}
			    		break;
			    	case 2:
			    		defaultAddressSync = true;
			    		break;
			    	case 3:
			    		Order.OrderDelivery resuOrderDelivery = (Order.OrderDelivery) backend.getReqResult();
			    		if(resuOrderDelivery != null){
			    			defaultAddr(resuOrderDelivery);
			    		}else{
			    			defaultAddressSync = true;
			    		}
			    		break;
			    	default:
			    		break;
			    	}
			    }else{
			    	defaultAddressSync = true;
			    }
			    if(defaultAddressSync){
					try {
						DefaultAddress address = new DefaultAddress(CheckOrderActivity.this);
						// A 200 code applies the same rules as defaultAddr. Any other code clears
						// the address and the region ids, so submit asks for a consignee and the
						// shipping lookups use zero ids.
						if(address.getCode()==200){
							
							Order.OrderDelivery orderDelivery3 = address.getDeliveryByJson();
							if(deliveryId!=orderDelivery3.getDeliveryId()){
								proID = orderDelivery3.getProvinceId();
								cityID = orderDelivery3.getCityId();
								countryID = orderDelivery3.getDistrictId();
								consigneeName = orderDelivery3.getConsignee();
								provinceName = orderDelivery3.getProvinceName();
								cityName = orderDelivery3.getCityName();
								districtName = orderDelivery3.getDistrictName();
								street = orderDelivery3.getStreet();
								e_mail = orderDelivery3.getEmail();
								mobliephone = orderDelivery3.getMobile();
								tel = orderDelivery3.getTel();
								zipCode = orderDelivery3.getZipCode();
								deliveryId=orderDelivery3.getDeliveryId();
								strShipping = null;
								strPayment = null;
								shippingFee = 0;
								temptotalAmount=sum - promotionPrice;
								Log.i("============temptotalAmount=5="+temptotalAmount);
								storeHelper.setInteger("strShipping_online", -1);
								storeHelper.setString("PaymentMethod", null);
								storeHelper.setString("PaymentMethod", null);
							}else{
								orderDeliverIdFlag = 1;
							}
						}else{
							consigneeName = null;
							provinceName = null;
							cityName = null;
							districtName = null;
							street = null;
							e_mail = null;
							zipCode = null;
							mobliephone = null;
							tel = null;
							proID =0;
							cityID = 0;
							countryID =0;
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
			    }
			    // Reads an address left in StoreHelper under provinceId, cityId, countyId and the
			    // named text keys; it runs only when newCreatAdderssFlg is not 1 and a stored
			    // deliveryId is nonzero.
			    if(storeHelper.getInteger("newCreatAdderssFlg")!=1&&storeHelper.getInteger("deliveryId") != 0){
			    	orderDeliverIdFlag = 0;
				    // A different delivery id means a new address. Shipping, payment and the fee
				    // are cleared and the payable goes back to the goods sum less the order
				    // promotion, because the shipping choices depend on the region.
				    if(deliveryId!=storeHelper.getInteger("deliveryId")){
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
						deliveryId=storeHelper.getInteger("deliveryId");
						strShipping = null;
						strPayment = null;
						shippingFee = 0;
						temptotalAmount=sum - promotionPrice;
						Log.i("============temptotalAmount=6="+temptotalAmount);
						storeHelper.setInteger("strShipping_online", -1);
						storeHelper.setString("PaymentMethod", null);
				    }else{
				    	// With the same id but modify set, the stored address replaces the fields
				    	// anyway with the same resets, and the stored paymentID goes back to 0.
				    	if(storeHelper.getString("modify")!=null){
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
							deliveryId=storeHelper.getInteger("deliveryId");
							strShipping = null;
							strPayment = null;
							shippingFee = 0;
							temptotalAmount=sum - promotionPrice;
							Log.i("============temptotalAmount=7="+temptotalAmount);
							storeHelper.setInteger("strShipping_online", -1);
							storeHelper.setString("PaymentMethod", null);
				    		storeHelper.setInteger("paymentID", 0);
				    	}
				    }
			    } 
			}
			// Both flags return to 0 so the next run reloads the address unless something sets
			// them again.
			storeHelper.setInteger("paymentFlag", 0);
			storeHelper.setInteger("InvoiceFlag", 0);
			// The saved invoice is fetched again on each run except a coupon return; a code other
			// than 200 keeps the earlier invoice fields.
			if(!storeHelper.getString("UseCouponFlag").equals("UseCouponFlag")){
				UserInvoice userInvoice;
				try {
					userInvoice = new UserInvoice(CheckOrderActivity.this);
					if(userInvoice.getCode()==200){
						Order.OrderInvoice orderInvoice = userInvoice.getInvoiceByJson();
						invoiceTitle = orderInvoice.getTitle();
						invoiceTitleId = orderInvoice.getInvoiceTitleID();
						invoiceTypeId = orderInvoice.getInvoiceType();
						invoiceContent = orderInvoice.getContent();
						invoiceID = orderInvoice.getInvoiceID();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			// On a coupon return the flag is cleared first so the next run is a normal one. The
			// coupon lowers sum_coupon, which can lose free shipping: a fee of 0 is then restored
			// from shippingFee_original and added. The payable then drops by the coupon or, when
			// the coupon is larger, goes to 0 with the excess kept in couponPoorValue. Example:
			// payable 15 and coupon 20 give 0 and couponPoorValue 5.
			if(storeHelper.getString("UseCouponFlag").equals("UseCouponFlag")){
				storeHelper.setString("UseCouponFlag", "");
				if(storeHelper.getString("getcouponNumber")!=null){
					getcouponNumber = storeHelper.getString("getcouponNumber");
				}
				if(storeHelper.getFloat("getcouponValue")>0){
					getcouponValue = storeHelper.getFloat("getcouponValue");
					sum_coupon = sum_coupon - getcouponValue;
					if(sum_coupon >= freeShippingLimit){
						shippingFee = 0;
					}else{
						if(shippingFee == 0){
							shippingFee = shippingFee_original;
							temptotalAmount = (float) (temptotalAmount + shippingFee);
							Log.i("============temptotalAmount=8="+temptotalAmount);
						}
					}
					if(temptotalAmount >= getcouponValue){
						temptotalAmount = formatDecm(temptotalAmount  - getcouponValue);
						Log.i("============temptotalAmount=9="+temptotalAmount);
					}else{
						couponPoorValue = formatDecm(getcouponValue - temptotalAmount);
						temptotalAmount = 0;
						Log.i("============temptotalAmount=10="+temptotalAmount);
					}
				}
			}
			// When no payment is stored, the first row with online 1 becomes the shipping, its
			// payment is chosen with the dialog's rules, and the loop stops there; rows with
			// online 0 are skipped. Its fee replaces the old one, free once sum reaches the row's
			// limit, and a held coupon is applied again to sum_coupon and the payable.
			if(Shipping.getShippingList(CheckOrderActivity.this, proID, cityID, countryID)!=null){
				hashMap = Shipping.getShippingList(CheckOrderActivity.this, proID, cityID, countryID);
				if(storeHelper.getString("PaymentMethod")==null&&hashMap!=null){
					for(int i=0;i<hashMap.size();i++){
						Integer id = (Integer)hashMap.get(i).get("online");
						if(id==1){
						HashMap<String, Object> payMap=(HashMap<String, Object>) hashMap.get(i);
						if(shippingID != Integer.parseInt(payMap.get("id").toString())){
							shippingID = Integer.parseInt(payMap.get("id").toString());
						}
						strShipping = payMap.get("name").toString();
						storeHelper.setInteger("strShipping_online", (Integer) payMap.get("online"));
						
						Object [] mList=null;
						if(storeHelper.getInteger("strShipping_online")==0){
							 mList= SupportedCashPay.getSupportedCashPayments().entrySet().toArray(); 
							online_flag=false;
						}else if(storeHelper.getInteger("strShipping_online")==1){
							 mList= SupportedOnlinePay.getSupportedOnlinePayments().entrySet().toArray(); 
							 online_flag=true;
						}
						Map.Entry entry;
						if(mList!=null){
							if(online_flag){
								if(payMap.get("name").toString().contains("网上银行")){
										entry = (Map.Entry) mList[0]; 
										storeHelper.setInteger("paymentID", 141);
										storeHelper.setString("PaymentMethod", "网上银行");
										storeHelper.setInteger("paymentFlag", 1);
								}else{
									entry = (Map.Entry) mList[1]; 
									storeHelper.setInteger("paymentID", 5);
									storeHelper.setString("PaymentMethod", "支付宝");
									storeHelper.setInteger("paymentFlag", 1);
								}
							}else{
								entry = (Map.Entry) mList[0]; 
								storeHelper.setInteger("paymentID", 1);
								storeHelper.setString("PaymentMethod", "货到付款");
								storeHelper.setInteger("paymentFlag", 1);
								
							}
						}
						temptotalAmount=(float) (temptotalAmount- shippingFee);
						shippingFee = Float.parseFloat(payMap.get("fee").toString());
						if(sum>=(Double) payMap.get("freeShippingLimit")){
							shippingFee = 0;
						}
						temptotalAmount =(float) (temptotalAmount + shippingFee);
						Log.i("============temptotalAmount=11="+temptotalAmount);	
						if(getcouponValue != 0){
							sum_coupon = sum_coupon - getcouponValue;
							if(sum_coupon >= freeShippingLimit){
								shippingFee = 0;
							}else{
								if(shippingFee == 0){
									shippingFee = shippingFee_original;
									temptotalAmount = (float) (temptotalAmount + shippingFee);
									Log.i("============temptotalAmount=8="+temptotalAmount);
								}
							}
							if(temptotalAmount >= getcouponValue){
								temptotalAmount = formatDecm(temptotalAmount  - getcouponValue);
								Log.i("============temptotalAmount=9="+temptotalAmount);
							}else{
								couponPoorValue = formatDecm(getcouponValue - temptotalAmount);
								temptotalAmount = 0;
								Log.i("============temptotalAmount=10="+temptotalAmount);
							}
						}
						break;
						}
					}
				}
			}
			// myHandler acts on what 1 and dismisses the progress dialog.
			msg.what = 1;
			mhandler.sendMessage(msg);
		}

		/**
		 * Writes the current address fields to the StoreHelper keys that the stored-address branch
		 * of run reads. The ids and deliveryId are written only when the last order holds them,
		 * and districtName is first reloaded from the last order, or set to empty text.
		 */
		private void sroreAddressInformation() {
			if(LastOrderInfo.getLastRelByKey("delivery.provinceId", CheckOrderActivity.this)!=null){
				storeHelper.setInteger("provinceId", proID);
			}
			if(LastOrderInfo.getLastRelByKey("delivery.cityId", CheckOrderActivity.this)!=null){
				storeHelper.setInteger("cityId", cityID);
			}
			if(LastOrderInfo.getLastRelByKey("delivery.districtId", CheckOrderActivity.this)!=null){
				storeHelper.setInteger("countyId", countryID);
			}
			storeHelper.setString("consigneeName", consigneeName);
			storeHelper.setString("Province", provinceName);
			storeHelper.setString("City", cityName);
			if(LastOrderInfo.getLastRelByKey("delivery.districtName", CheckOrderActivity.this)!=null){
				districtName = (String) LastOrderInfo.getLastRelByKey("delivery.districtName", CheckOrderActivity.this);
			}else{
				districtName ="";
			}
			storeHelper.setString("County", districtName);
			storeHelper.setString("address", street);
			storeHelper.setString("mobilePhone", mobliephone);
			storeHelper.setString("phone", tel);
			storeHelper.setString("zipCode", zipCode);
			if(LastOrderInfo.getLastRelByKey("delivery.deliverId", CheckOrderActivity.this)!=null){
				storeHelper.setInteger("deliveryId", deliveryId);
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	/**
	 * Created in onCreate, so it runs on the main thread and can change the views that MyRunable
	 * may not touch. For message 1 it binds the product list, shows the amounts, copies the stored
	 * PaymentMethod into strPayment and paymentID, and redraws the address area; the progress
	 * dialog is dismissed for any message.
	 */
	class myHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				if(arrayList.size()>0){
					OrderProductsAdpter listViewAdapter = new OrderProductsAdpter(CheckOrderActivity.this, arrayList);
					showOrderProductsListView.setAdapter(listViewAdapter);
					new ListViewUtility().setListViewHeightBasedOnChildren(showOrderProductsListView);
				}
				if(getcouponValue>0){
					useCoupon.setText(storeHelper.getString("getcouponName"));
				}
				showcouponValue.setText("-"+getcouponValue+"元");
				showpromotionValue.setText("-"+promotionPrice+"元");
				showTotalAmountOfGoods.setText(sum + "元");
				showProductsFare.setText("+" + shippingFee+"元");
				showPayables.setText(temptotalAmount + "元");
				if(storeHelper.getString("PaymentMethod") != null){
					strPayment = storeHelper.getString("PaymentMethod");
					choosePaymentMethodBtn.setText(strPayment);
					paymentMethod.setText(strPayment);
					paymentID = storeHelper.getInteger("paymentID");
					Log.i("----支付----" + storeHelper.getString("PaymentMethod"));
					// For online shipping the payment name doubles as the shipping text and
					// paymentFlag is reset; for cash a fixed label is shown. With no shipping
					// chosen the text is cleared.
					if(strShipping!=null){
						if(online_flag){
							showShippingMethod.setText(strPayment);
							storeHelper.setInteger("paymentFlag", 0);
						}else{
							showShippingMethod.setText("货到付款");
						}
					}else{
						showShippingMethod.setText(null);
					}
				}else{
					showShippingMethod.setText(null);
				}
				// An address needs consignee, province and city to be shown; the card from
				// receipt_info replaces whatever the address area holds. A districtName equal to
				// the text "null" is left out of the area line, like a real null.
				if(consigneeName != null && provinceName != null && cityName != null){
					inflater = LayoutInflater.from(CheckOrderActivity.this);
					View view = CheckOrderActivity.this.inflater.inflate(R.layout.receipt_info, null);
					LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.setUpShippingAddressLayout);
					textView1 = (TextView) linearLayout.findViewById(R.id.showConsigneeInfo);
					textView2 = (TextView) linearLayout.findViewById(R.id.showAreaInfo);
					textView1.setText(consigneeName + " " + mobliephone + " " + tel);
					if(districtName!=null){
						if(!districtName.equals("null")){
							textView2.setText(provinceName + " " + cityName + " " + districtName + " " + street);
						}else{
							textView2.setText(provinceName + " " + cityName + " " + street);
						}

				    	}else{
				    		textView2.setText(provinceName + " " + cityName + " " + street);
				    	}
					setUpShippingAddressLayout.removeAllViews();
					setUpShippingAddressLayout.addView(linearLayout);
					linearLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping the card opens ChooseAddressActivity with the current
							// deliveryId, or ShippingAddressActivity when consigneeName has become
							// null by then.
							Intent intent = new Intent();
							if(consigneeName != null){
								intent.putExtra("deliveryId", deliveryId);
								intent.setClass(CheckOrderActivity.this, ChooseAddressActivity.class);
							}else{
								intent.setClass(CheckOrderActivity.this, ShippingAddressActivity.class);
							}
							startActivity(intent);
						}
					});
					paymentMethodLayout.setClickable(true);
					showShippingMethod.setClickable(true);
				}else{
					// Without an address the setup button comes back and the shipping and payment
					// rows stop taking taps, so neither can be chosen before an address exists.
					setUpShippingAddressLayout.removeAllViews();
					setUpShippingAddressLayout.addView(setUpShippingAddressBtn);
					paymentMethodLayout.setClickable(false);
					showShippingMethod.setClickable(false);
					showShippingMethod.setText(null);
					paymentMethod.setText(null);
				}
				// Shows the invoice title unless Invoice_null is missing or holds the text "null".
				showNeddInvoiceStatus.setText("否");
				if(storeHelper.getString("Invoice_null") != null){
					if(storeHelper.getString("Invoice_null").equals("null")){
						showNeddInvoiceStatus.setText("否");
					}else{
						showNeddInvoiceStatus.setText(invoiceTitle);
					}
				}
				break;
			default:
				break;
			}
			myProgressDialog.dismiss();
			super.handleMessage(msg);
		}
		
	}
	
	/**
	 * Lists the order's cart lines; a row view is reused through the ViewHolder kept in its tag.
	 */
	public class OrderProductsAdpter extends BaseAdapter{

		private Context context;
		private LayoutInflater inflater = null;
		private ArrayList<ShoppingCartProduct> mList ;
		
		public OrderProductsAdpter(Context context,ArrayList<ShoppingCartProduct> goods2){
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.mList = goods2;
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

		public final class ViewHolder{
			ImageView imageView;
			TextView numberTextView;
			TextView shopingcart_goodsInfo_textview;
			TextView shoppingCart_GoodsNum;
			TextView single_price_textview;
			TextView skuCode;
			TextView showOrderProductPromotionName;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView==null){
				holder=new ViewHolder();  
				convertView = inflater.inflate(R.layout.order_products_list_item, null);
				holder.imageView = (ImageView)convertView.findViewById(R.id.showOrderProductImage);
				holder.single_price_textview = (TextView) convertView.findViewById(R.id.showOrderProductSaleprice);
				holder.shopingcart_goodsInfo_textview = (TextView) convertView.findViewById(R.id.showOrderProductName);
				holder.shoppingCart_GoodsNum = (TextView) convertView.findViewById(R.id.showOrderProductNumber);
				holder.skuCode = (TextView) convertView.findViewById(R.id.showOrderProductSkuCode);
				holder.showOrderProductPromotionName = (TextView) convertView.findViewById(R.id.showOrderProductPromotionName);
				holder.showOrderProductPromotionName.setVisibility(View.GONE);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Every value, including the promotion line's visibility, is set on each call because
			// a reused row still shows the previous line's state. A line with needPoints above 0
			// shows its points after the price.
			imageLoader.DisplayImage(mList.get(position).getProductImg(), holder.imageView);
			holder.single_price_textview.setText(mList.get(position).getPurchasePrice() + "元");
			if(mList.get(position).getNeedPoints()>0){
				holder.single_price_textview.setText(mList.get(position).getPurchasePrice()+"元+"+mList.get(position).getNeedPoints()+"积分");
			}
			holder.shopingcart_goodsInfo_textview.setText(mList.get(position).getProductName());
			holder.shoppingCart_GoodsNum.setText(mList.get(position).getAmount() + "");
			holder.skuCode.setText(mList.get(position).getSpecLabel());
			if(mList.get(position).getPromotionTips() != null && !mList.get(position).getPromotionTips().equals("")){
				holder.showOrderProductPromotionName.setText(mList.get(position).getPromotionTips());
				holder.showOrderProductPromotionName.setVisibility(View.VISIBLE);
			}else{
				holder.showOrderProductPromotionName.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}
	
	
	class ShippingMethodListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
		}
		
	}
	
	/**
	 * Opens LoginActivity for message 1 and ignores other messages.
	 */
	public class TimeOutHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = new Intent();
				intent.setClass(CheckOrderActivity.this, LoginActivity.class);
				startActivity(intent);
				break;
			}
		}
	}
	
	/**
	 * Shows the title menu under checkout_more. The window is focusable and outside-touchable with
	 * a background drawable, so a tap outside closes it; the home and group-buy items reuse
	 * CheckOrderOnClickListener, whose cases close the popup, and the other section is hidden.
	 */
	public void showPopMenu() {
		View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView)title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_title_groupbuy = (LinearLayout)title_menu.findViewById(R.id.pop_title_groupbuy);
		LinearLayout pop_other_layout = (LinearLayout)title_menu.findViewById(R.id.pop_other_layout);
		pop_title_home.setOnClickListener(new CheckOrderOnClickListener());
		pop_title_groupbuy.setOnClickListener(new CheckOrderOnClickListener());
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(checkout_more);
	}
	
	/**
	 * Applies the typed balance to the payable after each edit. It first adds back balance applied
	 * earlier, then uses couponPoorValue against the restored payable, then parses the new text.
	 * An amount above the available balance, above balance_limit or above the payable clears the
	 * field with a toast; text that is not a number sets the amount to 0 and stops.
	 */
	class balanceTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Example: payable 100 and 30 typed give 70 with the flag set; deleting the 0 leaves
			// 3, so 30 goes back to make 100 and then 3 comes off to make 97.
			if(flag_use_my_balance){
				temptotalAmount =temptotalAmount+(user_edit_balance);
				flag_use_my_balance=false;
				user_edit_balance=0;
				// A coupon excess held in couponPoorValue is taken from the restored payable.
				// Example: excess 5 and payable 30 give 25 with no excess left; excess 40 against
				// 30 gives 0 with 10 left.
				if(couponPoorValue>temptotalAmount){
					couponPoorValue = formatDecm(couponPoorValue  - temptotalAmount);
					temptotalAmount = 0;
				}else{
					temptotalAmount = formatDecm(temptotalAmount  - couponPoorValue);
					couponPoorValue = 0;
				}
				show_use_balance.setText("-"+user_edit_balance+"元");
				showPayables.setText(temptotalAmount+"元");
			}
			if(s.toString().equals("")){
			}else{
				try {
					user_edit_balance=Float.parseFloat(s.toString());
				} catch (NumberFormatException e) {
					user_edit_balance=0;
					return;
				}
				if(!(my_balance>=user_edit_balance&&balance_limit>=user_edit_balance)){
					user_edit_balance=0;
					// Clearing the field calls afterTextChanged again with empty text; with the
					// flag already false that call changes nothing.
					use_my_balance.setText("");
					show_use_balance.setText("-0元");
					showPayables.setText(temptotalAmount+"元");
					Toast.makeText(CheckOrderActivity.this, "当前支持可用余额最大为："+balance_limit+"元。", Toast.LENGTH_SHORT).show();
				}else{
					if((temptotalAmount-user_edit_balance)>=0){
						flag_use_my_balance=true;
						show_use_balance.setText("-"+user_edit_balance+"元");
						temptotalAmount = formatDecm(temptotalAmount  - user_edit_balance);
						use_balance=user_edit_balance;
						showPayables.setText(temptotalAmount+"元");
					}else{
						user_edit_balance=0;
						use_my_balance.setText("");
						show_use_balance.setText("-0元");
						showPayables.setText(temptotalAmount+"元");
						Toast.makeText(CheckOrderActivity.this, "输入的金额不能超过商品订单的金额。", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		}
		
	}
	/**
	 * Same flow as the balance watcher, with points turned into money as points divided by
	 * points_rate and rounded by formatDecm. Example: rate 100 and 250 points take 2.5 off the
	 * payable. A count above my_points or points_limit, or one worth more than the payable, clears
	 * the field with a toast.
	 */
	class pointsTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			if(flag_use_my_points){
				temptotalAmount = temptotalAmount + formatDecm((user_edit_points/(float)points_rate));
				flag_use_my_points=false;
				user_edit_points=0;
				if(couponPoorValue>temptotalAmount){
					couponPoorValue = formatDecm(couponPoorValue  - temptotalAmount);
					temptotalAmount = 0;
				}else{
					temptotalAmount = formatDecm(temptotalAmount  - couponPoorValue);
					couponPoorValue = 0;
				}
				Log.i("============temptotalAmount=16="+temptotalAmount);
				show_use_points.setText("-"+user_edit_points+"积分");
				// When the cart itself costs points, exchangeTotalPoints is shown along with, or
				// instead of, the typed points.
				if(exchangeTotalPoints>0){
					show_use_points.setText("-"+exchangeTotalPoints+"积分");
				}
				showPayables.setText(temptotalAmount+"元");
			}
			if(s.toString().equals("")){
			}else{
				user_edit_points=Integer.parseInt(s.toString());
				if(my_points<user_edit_points||points_limit<user_edit_points){
					user_edit_points=0;
					use_my_points.setText("");
					show_use_points.setText("-0元");
					if(exchangeTotalPoints>0){
						show_use_points.setText("-"+exchangeTotalPoints+"积分");
					}
					showPayables.setText(temptotalAmount+"元");
					Toast.makeText(CheckOrderActivity.this, "当前支持可用积分最大为："+points_limit+"分。", Toast.LENGTH_SHORT).show();
				}else{
					float counts=formatDecm((user_edit_points/(float)points_rate));
					if((temptotalAmount- counts)>=0){
						flag_use_my_points=true;
						show_use_points.setText("-"+formatDecm((user_edit_points/(float)points_rate))+"元");
						if(exchangeTotalPoints>0){
							show_use_points.setText("-("+exchangeTotalPoints+"+"+user_edit_points+"("+formatDecm((user_edit_points/(float)points_rate))+"元))积分");
						}
						temptotalAmount = formatDecm(temptotalAmount  - formatDecm(user_edit_points/(float)points_rate));
						use_points=user_edit_points;
						showPayables.setText(temptotalAmount+"元");
					}else{
						user_edit_points=0;
						use_my_points.setText("");
						show_use_points.setText("-0积分");
						if(exchangeTotalPoints>0){
							show_use_points.setText("-"+exchangeTotalPoints+"积分");
						}
						showPayables.setText(temptotalAmount+"元");
						Toast.makeText(CheckOrderActivity.this, "输入的积分抵消金额不能大于订单金额，当前"+points_rate+"积分可兑换1元。", 4000).show();
					}
				}
				
			}
		}
		
	}

	 /**
	  * Receives the account reply that HttpRequestIntentService sends through the Messenger made
	  * in onCreate; built on the main thread, it sets the views directly. The GetPayAccount under
	  * responsePage gives balance resources of type U_YE and points of type U_JF, each setting
	  * available amount, limit, rate and payment type id; with several resources the last one
	  * wins. Until this reply arrives both limits are 0, so the watchers refuse any typed amount.
	  */
	 class AccountInfoHandler extends  Handler{
		    
			public AccountInfoHandler() {
				super();
			}

			public AccountInfoHandler(Looper L) {
				super(L);
			}
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
			GetPayAccount userAccountInfo=(GetPayAccount)msg.getData().getParcelable("responsePage");
			List<Resource> balanceRes=userAccountInfo.getPageResourceListByType("U_YE");
			if(balanceRes!=null){
				for (Resource resource : balanceRes) {
					my_balance=Float.parseFloat(resource.getProperty().getM().get("available").toString());
					balance_limit=Float.parseFloat(resource.getProperty().getM().get("limit").toString());
					balance_rate=Integer.parseInt(resource.getProperty().getM().get("rate").toString());
					blanceId=Integer.parseInt(resource.getProperty().getM().get("payTypeID").toString());
				}
			}
			List<Resource> pointRes=userAccountInfo.getPageResourceListByType("U_JF");
			if(pointRes!=null){
				for (Resource resource : pointRes) {
					my_points=Integer.parseInt(resource.getProperty().getM().get("available").toString());
					points_limit=Integer.parseInt(resource.getProperty().getM().get("limit").toString());
					points_rate=Integer.parseInt(resource.getProperty().getM().get("rate").toString());
					pointsId=Integer.parseInt(resource.getProperty().getM().get("payTypeID").toString());
				}
			}
			show_my_balance.setText(my_balance+"元");
			show_my_points.setText(my_points+"分");
			if(exchangeTotalPoints>0){
				show_use_points.setText("-"+exchangeTotalPoints+"积分");
			}
				
			}
		}
}
