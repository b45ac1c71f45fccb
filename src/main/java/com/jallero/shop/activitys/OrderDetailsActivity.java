/*
 * Shows one order's details and lets the user pay, cancel, or change how an unpaid order is paid
 * online. onCreate binds the views and starts HttpRequestIntentService with a UserOrderDetail
 * request and a Messenger that wraps MyHandler. The service's reply fills every view and sets the
 * fields that the click handlers read later: order, payMethod, paymentId, payMethodFlag,
 * temppaymentMethod and payCode. The pay, cancel and change-method actions therefore only have
 * real data once that reply has been handled. Cancelling posts through HttpUtils to
 * CancelOrderHttpResponse, and payment results come back through mHandler or onActivityResult.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.alipay.PayResult;
import com.jallero.conf.Log;
import com.jallero.conf.SupportedOnlinePay;
import com.jallero.core.ServiceRequest;
import com.jallero.extern.SessionUtil;
import com.jallero.pages.ChangePayMethod;
import com.jallero.pages.LoginPage;
import com.jallero.pages.UserOrderDetail;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.ListViewUtility;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.activitys.util.OrderDatailsPayInfoAdpter;
import com.jallero.shop.activitys.util.OrderDatailsTrajectoryAdpter;
import com.jallero.shop.activitys.util.PayUtil;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.Order;
import com.jallero.trade.Product;
import com.jallero.util.DeviceInfo;
import com.jallero.util.ImageHandler;
import com.jallero.util.ImageLoader;
import com.jallero.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情界面
 */


public class OrderDetailsActivity extends Activity{
	/**
	 * Replaced with a new instance on every cancelOrderRequest call, so each cancel request gets
	 * its own HttpUtils.
	 */
	private HttpUtils httpUtils;
	//提示信息
	private LinearLayout bar_order_detail;

	/**
	 * Used by OrderDatailsProductListAdpter.getView to load each product's image into its row.
	 */
	private ImageLoader imageLoader;

	private  final static String PROCESSING="处理中";//订单状态为1的时候显示(处理中)
	private  final static String CANCELED="已取消";//订单状态为2的时候显示(已取消)
	private  final static String COMPLETED="已完成";//订单状态为3的时候显示(已完成)
	private static final int RQF_LOGIN = 2;
	private static final int RQF_PAY = 1;
	/**
	 * SDK_PAY_FLAG and SDK_CHECK_FLAG are the what values that mHandler switches on; the RQF_
	 * constants share the same numbers but are separate names.
	 */
	private static final int SDK_CHECK_FLAG = 2;
	private static final int SDK_PAY_FLAG = 1;
	public String aliPay_signStr;
	private String mMode = "01";
	private Button cancelOrderBtn;//取消订单
	private Button ordersOnlinePayment;//在线支付
	private Button alipay_success;//支付宝支付成功提示
	private Button changeOnlinePayMentodBtn;//修改在线支付方式
	
	private ListView orderDetailsListView; //订单内的商品列表
	private ImageHandler imageHandler; //图片处理
	private TextView detail_orderNumber; //订单号
	private TextView detail_ProductsFare; // 商品的运费
	private TextView detail_Payables;//商品金额合计
	private TextView ConsigneeName; //收货人姓名
	private TextView ConsigneeArea; //收货人地区
	private TextView ConsigneeMobliePhone; //收货人移动电话
	private TextView ConsigneePhone; //电话
	private TextView ConsigneeEmail; //E-mail
	private TextView ConsigneeZipCode; //邮编  ConsigneeZipCode
	private TextView OrderMethodOfPayment; // 支付方式
	private TextView OrdershippingMethod; //配送方式
	private ListView orderpayInfoListView;//订单支付信息
	private TextView onlinePaymentMethod;//在线支付方式
	private ImageButton back_imageBtn,OrderDetails_more;
	
	private LinearLayout orderDetails_mobilePhoneLayout,orderDetails_telLayout,orderDetails_emailLayout,
	orderDetails_zipCodeLayout;
	private LinearLayout PaymentOfInOrderLayout,onlinePaymenthodView;
	private  TextView orderStatusText;//订单状态

	/**
	 * Wrapped in the Messenger that onCreate hands to the service, so the service's reply is
	 * delivered to this handler.
	 */
	private MyHandler handler ;
	/**
	 * A new dialog is created by cancelLoading when the cancel request starts; the success and
	 * failure callbacks dismiss it.
	 */
	private MyProgressDialog progressDialog;
	/**
	 * Set from the detail reply. The online-pay button passes it to PayUtil, and
	 * cancelOrderRequest reads its id.
	 */
	private Order order; //定一个Orider 得到订单实体类
	private ListView orderTrajectoryView; //订单追踪
	/**
	 * Payment entries from the reply. ChangePayMethodDailog edits these entries in place and then
	 * tells datailsPayInfoAdpter to redraw.
	 */
	private Order.OrderPayment[] payMethod;
	private OrderDatailsPayInfoAdpter datailsPayInfoAdpter;

	//支付宝支付结果处理
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(OrderDetailsActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					// On success the pay button is swapped for the success button, so this screen
					// no longer offers payment.
					ordersOnlinePayment.setVisibility(View.GONE);
					alipay_success.setVisibility(View.VISIBLE);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// “8000”代表支付结果还在等待确认
					Toast.makeText(OrderDetailsActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrderDetailsActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case SDK_CHECK_FLAG:
				// The check result is shown as is, taken from msg.obj.
				Toast.makeText(OrderDetailsActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_details);
		// Registers this activity with the application object, which keeps a collection of
		// activities.
		ShopApplication.getApplicationInstance().addActivity(this);

		imageHandler = ImageHandler.getsharedImageHandler(this); //图片处理器


		imageLoader=new ImageLoader(this);

		bar_order_detail = (LinearLayout)this.findViewById(R.id.bar_order_detail);
		bar_order_detail.setVisibility(View.VISIBLE);

		back_imageBtn=(ImageButton) findViewById(R.id.OrderDetails_back_imgbtn);  	//返回 
		// Every button here gets a new OrderDetailsOnCilckListener, which picks its action from
		// the clicked view's id.
		back_imageBtn.setOnClickListener(new OrderDetailsOnCilckListener());
		OrderDetails_more=(ImageButton)findViewById(R.id.OrderDetails_more); //更多
		OrderDetails_more.setOnClickListener(new OrderDetailsOnCilckListener());
		cancelOrderBtn=(Button) findViewById(R.id.cancelOrderBtn);//取消订单option
		cancelOrderBtn.setOnClickListener(new OrderDetailsOnCilckListener());
		ordersOnlinePayment=(Button) findViewById(R.id.ordersOnlinePaymentBtn);//网上支付
		ordersOnlinePayment.setOnClickListener(new OrderDetailsOnCilckListener());
		alipay_success=(Button) findViewById(R.id.alipay_success);//支付宝支付成功提示
		alipay_success.setOnClickListener(new OrderDetailsOnCilckListener());
		changeOnlinePayMentodBtn=(Button) findViewById(R.id.changeOnlinePayMentodBtn);//修改在线支付方式
		changeOnlinePayMentodBtn.setOnClickListener(new OrderDetailsOnCilckListener());

		detail_orderNumber=(TextView)findViewById(R.id.detail_orderNumber); //得到订单号
		detail_ProductsFare=(TextView)findViewById(R.id.detail_ProductsFare);//商品运费
		detail_Payables=(TextView)findViewById(R.id.detail_Payables); //商品金额合计
		orderDetailsListView=(ListView)findViewById(R.id.orderDetailsListView); //订单内的商品列表
		onlinePaymentMethod=(TextView)findViewById(R.id.onlinePaymentMethod);//在线支付方式
		ConsigneeName=(TextView)findViewById(R.id.ConsigneeName); //收货人姓名
		ConsigneeArea=(TextView)findViewById(R.id.ConsigneeArea); //收货人地区
		ConsigneeMobliePhone=(TextView)findViewById(R.id.ConsigneeMobliePhone); //收货人移动电话
		ConsigneePhone=(TextView)findViewById(R.id.ConsigneePhone); //电话
		ConsigneeEmail=(TextView)findViewById(R.id.ConsigneeEmail); //E-mail
		ConsigneeZipCode=(TextView)findViewById(R.id.ConsigneeZipCode); //邮编  ConsigneeZipCode
		orderStatusText=(TextView)findViewById(R.id.orderStatusText);//订单状态
		
		orderDetails_mobilePhoneLayout=(LinearLayout)findViewById(R.id.orderDetails_mobilePhoneLayout);//是否显示手机
		onlinePaymenthodView=(LinearLayout)findViewById(R.id.onlinePaymenthodView);
		// Hidden from the start; the detail reply below does not make it visible.
		onlinePaymenthodView.setVisibility(View.GONE);
		orderDetails_telLayout=(LinearLayout)findViewById(R.id.orderDetails_telLayout);//是否显示电话
		orderDetails_emailLayout=(LinearLayout)findViewById(R.id.orderDetails_emailLayout);//是否显示Email
		orderDetails_zipCodeLayout=(LinearLayout)findViewById(R.id.orderDetails_zipCodeLayout);//是否显示邮编
		
		PaymentOfInOrderLayout=(LinearLayout)findViewById(R.id.PaymentOfInOrderLayout);//是否在线支付
		
		//物流信息
		OrderMethodOfPayment=(TextView)findViewById(R.id.OrderMethodOfPayment); // 支付方式
		OrdershippingMethod=(TextView)findViewById(R.id.OrdershippingMethod); //配送方式
		orderTrajectoryView=(ListView)findViewById(R.id.orderTrajectory); //订单追踪
		
		orderpayInfoListView=(ListView)findViewById(R.id.orderpayInfoListView);//订单支付信息

	
		// The handler must exist before the Messenger on the next lines is built around it.
		handler=new MyHandler();
		Intent orderdetailsheandler=new Intent(this,HttpRequestIntentService.class);
		// The order id comes from the "orderId" extra of the launching intent; CancelOrderDialog's
		// flow and the comment and change-method requests read the same extra again.
		UserOrderDetail request = new UserOrderDetail(this,getIntent().getStringExtra("orderId"));
		orderdetailsheandler.putExtra("requestPage", request);
		orderdetailsheandler.putExtra("messenger", new Messenger(handler));
		// The service runs the request off the main thread. It replies through the Messenger with
		// what 2 and a "responsePage" parcelable, which MyHandler reads.
		startService(orderdetailsheandler);
		
	}


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OrderDetailsActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {   
		super.onPause();
		MobclickAgent.onPageEnd("OrderDetailsActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Created in onCreate with the no-argument constructor, so its messages run on the main thread
	 * and it may update views directly.
	 */
	@SuppressLint("HandlerLeak")
	public class MyHandler extends Handler {
		Product product;
		/**
		 * A field, so each reply adds its product quantities to whatever total earlier replies
		 * left.
		 */
		int productNum=0;//订单商品总数量

		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}
		// 接收订单详情数据
		@Override
		public void dispatchMessage(Message msg) {
			// super.dispatchMessage runs the normal Handler dispatch first. handleMessage is not
			// overridden, so the view updates below run after a dispatch that does nothing.
			super.dispatchMessage(msg);

			// Any exception inside this block, for example a null field in the reply, is caught
			// and ignored. The remaining views then stay unset and bar_order_detail stays visible,
			// because hiding it is the last statement in the try.
			try{
				// 此处可以更新UI
				switch (msg.what) {

				// 2 is the what value of a completed detail reply. Other values skip straight to
				// hiding the bar.
				case 2:
					UserOrderDetail userOrderInfo=msg.getData().getParcelable("responsePage");
					// Null when the reply bundle has no "responsePage" parcelable; then only the
					// bar is hidden.
					if(userOrderInfo!=null){

						//获取订单
						order=userOrderInfo.getOrder();

						//订单号 order.getOrderId().toString()
						detail_orderNumber.setText(userOrderInfo.getOrder().getOrderId().toString());
						//商品总金额
						detail_Payables.setText(userOrderInfo.getOrder().getOrderTotalMoney()+"元");

						//得到订单动力流 获取所有商品追踪
						OrderDatailsTrajectoryAdpter datailsTrajectoryAdpter=new OrderDatailsTrajectoryAdpter(OrderDetailsActivity.this, userOrderInfo.getOrder().getOrderTrace());
						// Each list below gets its adapter first and is then passed to
						// ListViewUtility. The same pair of calls is repeated for the product list
						// and the payment list.
						orderTrajectoryView.setAdapter(datailsTrajectoryAdpter);
						new ListViewUtility().setListViewHeightBasedOnChildren(orderTrajectoryView);

						// Example: two products with qty 2 and 3 add 5 to productNum.
						for (int i = 0; i < userOrderInfo.getOrder().getOrderProducts().length; i++) {
							productNum+=userOrderInfo.getOrder().getOrderProducts()[i].getQty();
						}

						//订单商品列表
						OrderDatailsProductListAdpter datailsProductListAdpter=new OrderDatailsProductListAdpter(OrderDetailsActivity.this, userOrderInfo.getOrder().getOrderProducts());
						orderDetailsListView.setAdapter(datailsProductListAdpter);
						new ListViewUtility().setListViewHeightBasedOnChildren(orderDetailsListView);
						
						orderDetailsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
							@Override
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								// The adapter's getItem returns the OrderProduct array element, so
								// the cast matches what OrderDatailsProductListAdpter holds.
								Order.OrderProduct product =(Order.OrderProduct) parent.getItemAtPosition(position);
								
								//得到商品id productId传到详情页面
								Intent detailsIntent=new Intent();
								// Concatenating with an empty string sends the product id as a
								// String extra. The picture screen below receives it as an int
								// instead.
								detailsIntent.putExtra("productId",product.getProductId()+"");
								detailsIntent.setClass(OrderDetailsActivity.this,
										Product_detailsActivity.class);
								OrderDetailsActivity.this.startActivity(detailsIntent);
								// Swaps in custom enter and exit animations for this transition.
								OrderDetailsActivity.this.overridePendingTransition(R.anim.unzoom_in,
										R.anim.fade_out);
							}
						});

						//商品的运费
						detail_ProductsFare.setText(userOrderInfo.getOrder().getOrderShipping().getShippingFee()+"元");

						// With no delivery record, this whole block is skipped and the consignee
						// views keep their layout defaults.
						if (userOrderInfo.getOrder().getOrderDelivery()!=null) {
							if (userOrderInfo.getOrder().getOrderDelivery().getConsignee()!=null) {
								ConsigneeName.setText(userOrderInfo.getOrder().getOrderDelivery().getConsignee());//收货人姓名
							}
							// The district is compared with the text "null", not with a null
							// reference. Example: province P, city C, district "null", street S
							// gives "P C S"; any other district gives "P C D S".
							if (!"null".equals(userOrderInfo.getOrder().getOrderDelivery().getDistrictName())) {
								ConsigneeArea.setText(userOrderInfo.getOrder().getOrderDelivery().getProvinceName()
										+" "+userOrderInfo.getOrder().getOrderDelivery().getCityName()+" "+userOrderInfo.getOrder().getOrderDelivery().getDistrictName()+" "+userOrderInfo.getOrder().getOrderDelivery().getStreet());//收货人地区
							}else {
								ConsigneeArea.setText(userOrderInfo.getOrder().getOrderDelivery().getProvinceName()
										+" "+userOrderInfo.getOrder().getOrderDelivery().getCityName()+" "+userOrderInfo.getOrder().getOrderDelivery().getStreet());//收货人地区
							}
							// Each contact field follows the same rule: an empty string hides its
							// row, and any other value shows the row and the text. A null value
							// would throw and end the update through the catch above.
							if (userOrderInfo.getOrder().getOrderDelivery().getMobile().equals("")) {
								orderDetails_mobilePhoneLayout.setVisibility(View.GONE);//手机
							}else {
								orderDetails_mobilePhoneLayout.setVisibility(View.VISIBLE);
								ConsigneeMobliePhone.setText(userOrderInfo.getOrder().getOrderDelivery().getMobile());//收货人手机
							}
							if (userOrderInfo.getOrder().getOrderDelivery().getTel().equals("")) {
								orderDetails_telLayout.setVisibility(View.GONE);//电话
							}else {
								orderDetails_telLayout.setVisibility(View.VISIBLE);//电话
								ConsigneePhone.setText(userOrderInfo.getOrder().getOrderDelivery().getTel());//收货人电话
							}
							if (userOrderInfo.getOrder().getOrderDelivery().getEmail().equals("")) {
								orderDetails_emailLayout.setVisibility(View.GONE); //Email
							}else {
								orderDetails_emailLayout.setVisibility(View.VISIBLE);
								ConsigneeEmail.setText(userOrderInfo.getOrder().getOrderDelivery().getEmail());//收货人Email
							}
							if (userOrderInfo.getOrder().getOrderDelivery().getZipCode().equals("")) {
								orderDetails_zipCodeLayout.setVisibility(View.GONE);  //邮编
							}else {
								orderDetails_zipCodeLayout.setVisibility(View.VISIBLE);
								ConsigneeZipCode.setText(userOrderInfo.getOrder().getOrderDelivery().getZipCode());//收货人邮编
							}
						}
						// Kept so that ChangePayMethodDailog can patch the entries later.
						payMethod=userOrderInfo.getOrder().getOrderPayments();
						//订单支付信息
						datailsPayInfoAdpter=new OrderDatailsPayInfoAdpter(OrderDetailsActivity.this, userOrderInfo.getOrder().getOrderPayments());
						orderpayInfoListView.setAdapter(datailsPayInfoAdpter);
						new ListViewUtility().setListViewHeightBasedOnChildren(orderpayInfoListView);

						//支付方式
						for (int i = 0; i < userOrderInfo.getOrder().getOrderPayments().length; i++) {
							if (userOrderInfo.getOrder().getOrderPayments()[i].getOnline()){//是否线上支付：false 货到付款，true 预付款支付
								payMethodFlag=true;  //存在在线支付方式
								temppaymentMethod=userOrderInfo.getOrder().getOrderPayments()[i].getPaymentName();
								paymentId=userOrderInfo.getOrder().getOrderPayments()[i].getPaymentId();
								Log.i("===============paymentId="+paymentId);
								if (paymentId==167) {
									payCode=userOrderInfo.getOrder().getOrderPayments()[i].getPayCode();
								}
							}
						}
						
						// Example: an online name containing the checked literal shows "网上银行",
						// another online name is shown as is, and no online entry shows "货到付款".
						if (payMethodFlag) {
							//在线支付方式
							Log.i("======temppaymentMethod===="+temppaymentMethod);
							if (temppaymentMethod.contains("易宝")) {
							    OrderMethodOfPayment.setText("网上银行");
							    OrderMethodOfPayment.setVisibility(View.VISIBLE);
							}else {
								OrderMethodOfPayment.setText(temppaymentMethod);
								OrderMethodOfPayment.setVisibility(View.VISIBLE);
							}
						}else {
							OrderMethodOfPayment.setText("货到付款");
							OrderMethodOfPayment.setVisibility(View.VISIBLE);
						}
						
						// Order status 1, 2 and 3 map to the same texts as the PROCESSING,
						// CANCELED and COMPLETED constants; any other value leaves orderStatusText
						// unchanged.
						OrdershippingMethod.setText(userOrderInfo.getOrder().getOrderShipping().getShippingName());
 						// 订单状态、货运状态、支付状态
						int tempStatus=userOrderInfo.getOrder().getOrderStatus().getOrderStatus();
						if (tempStatus==1) {
							orderStatusText.setText("处理中");//订单状态
						}else if (tempStatus==2) {
							orderStatusText.setText("已取消");//订单状态
						}else if (tempStatus==3) {
							orderStatusText.setText("已完成");//订单状态
						}
						
						
						// The cancel button shows only for order status 1 with delivery status 1,
						// and pay status 3 then hides it again. The pay layout needs an online
						// payment, pay status 1 or 2, and a method name containing one of the two
						// literals. Example: status 1, delivery 1, pay status 2 and an online name
						// containing the first literal leaves both visible.
						if (tempStatus==1 && userOrderInfo.getOrder().getOrderStatus().getDeliveryStatus()==1) {
							cancelOrderBtn.setVisibility(View.VISIBLE); //显示取消订单按钮
							if (payMethodFlag) {
								if (userOrderInfo.getOrder().getOrderStatus().getPayStatus()==1) {
									// Setting VISIBLE here is immediately overridden by the name
									// check below, so the method name alone decides the result.
									PaymentOfInOrderLayout.setVisibility(View.VISIBLE); // 显示立即支付布局
									// 不是支付宝或易宝支付，则隐藏立即支付布局
									if (temppaymentMethod.contains("支付宝")||temppaymentMethod.contains("易宝")) {
										PaymentOfInOrderLayout.setVisibility(View.VISIBLE);
									}else {
										PaymentOfInOrderLayout.setVisibility(View.GONE);
									}

									
								}else if (userOrderInfo.getOrder().getOrderStatus().getPayStatus()==2) {
									PaymentOfInOrderLayout.setVisibility(View.VISIBLE); // 显示立即支付布局
									// 不是支付宝或易宝支付，则隐藏立即支付布局
									if (temppaymentMethod.contains("支付宝")||temppaymentMethod.contains("易宝")) {
										PaymentOfInOrderLayout.setVisibility(View.VISIBLE);
									}else {
										PaymentOfInOrderLayout.setVisibility(View.GONE);
									}
								}else if (userOrderInfo.getOrder().getOrderStatus().getPayStatus()==3) {
									// Pay status 3 hides both the pay layout and the cancel
									// button, even while the order is still processing.
									PaymentOfInOrderLayout.setVisibility(View.GONE);
									cancelOrderBtn.setVisibility(View.GONE); //隐藏取消订单按钮
								}else {
									PaymentOfInOrderLayout.setVisibility(View.GONE);
								}
							}else {
								if (userOrderInfo.getOrder().getOrderStatus().getPayStatus()==3) {
									cancelOrderBtn.setVisibility(View.GONE); //隐藏取消订单按钮
								}
								PaymentOfInOrderLayout.setVisibility(View.GONE);
							}
						}else {
							PaymentOfInOrderLayout.setVisibility(View.GONE);
							cancelOrderBtn.setVisibility(View.GONE);
						}
						
						// A final guard: without an online payment the pay layout ends up hidden,
						// whatever the branches above set.
						if (!payMethodFlag) {
							PaymentOfInOrderLayout.setVisibility(View.GONE);
						}
						
					}

				}
				// Runs for every message that reaches this handler, but only when no exception was
				// thrown earlier in the try.
				bar_order_detail.setVisibility(View.GONE);
			}catch(Exception e){
			}
		}
	}

	//提示信息
	private void cancelLoading(){

		// A new dialog is made on each call and stored in progressDialog. The response callbacks
		// dismiss whichever instance is stored there.
		progressDialog=new MyProgressDialog(OrderDetailsActivity.this, "正在取消订单...");
		progressDialog.show();

	}
	//标题上加载popmenu
	private PopupWindow pop_menu;

	/**
	 * 点击更多--列表下拉框
	 */
	public void showPopMenu() {
		// 加载popupwindow的布局文件

		View title_menu = LayoutInflater.from(this).inflate(
				R.layout.pop_title_menu, null);
		// The last argument makes the popup focusable. Together with a background drawable and
		// outside touch, a tap outside the popup dismisses it.
		pop_menu = new PopupWindow(title_menu, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);

		TextView pop_title_home = (TextView) title_menu
				.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout=(LinearLayout)title_menu
				.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy=(LinearLayout)title_menu
				.findViewById(R.id.pop_title_groupbuy);
		pop_title_home.setOnClickListener(new OrderDetailsOnCilckListener());
		pop_title_groupbuy.setOnClickListener(new OrderDetailsOnCilckListener());

		// This screen's menu hides pop_other_layout, leaving the home and group-buy entries.
		pop_other_layout.setVisibility(View.GONE);
		
		pop_menu.showAsDropDown(OrderDetails_more);
	}
	
	//点击事件
	class OrderDetailsOnCilckListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.OrderDetails_back_imgbtn:
				OrderDetailsActivity.this.finish(); //返回 
				break;
				
			case R.id.OrderDetails_more:
				showPopMenu(); //更多信息
				break;
				
			case R.id.changeOnlinePayMentodBtn:
				ChangePayMethodDailog(); // 修改在线支付方式
				 break;
				
			case R.id.ordersOnlinePaymentBtn:
				// Uses order, paymentId and payCode exactly as the last detail reply or the last
				// payment-method change left them.
				new PayUtil(OrderDetailsActivity.this).orderPayMethods(order, paymentId, payCode);
				break;

			case R.id.cancelOrderBtn:
				
				CancelOrderDialog();
				break;
			
				//更多下pop
			case R.id.pop_title_home:
				// Dismissing and clearing pop_menu means the next showPopMenu builds a fresh
				// popup.
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent homeIntent = new Intent(OrderDetailsActivity.this,
						HomeActivity.class);
				// Sends the extra "home" with value "home" to HomeActivity.
				homeIntent.putExtra("home", "home");
				startActivity(homeIntent);

				break;

			case R.id.pop_title_groupbuy:
				//团购对话框
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				GroupBuyingDialog dialog=new GroupBuyingDialog(OrderDetailsActivity.this);
				dialog.ShowGroupBuyingDialog();
				
				break;
				
			default:
				break;
			}
		}
		
	}
	
	//在线支付方式Id
	private int paymentId=0;
	//是否在线支付
	private boolean payMethodFlag=false;
	/**
	 * Null until an online payment is found. It is only dereferenced in branches where
	 * payMethodFlag is true, which the same loop sets at the same time.
	 */
	private String temppaymentMethod=null;
	/**
	 * 修改在线支付方式
	 */
	private String payCode=null;
	/**
	 * Lists SupportedOnlinePay's entries in a dialog. Picking one builds a ChangePayMethod for
	 * this order from the current paymentId to the chosen key. Only a code of 200 updates the
	 * local state, and the dialog is dismissed in every case.
	 */
	void ChangePayMethodDailog() {
		//显示对话框
		LayoutInflater inflater=(LayoutInflater)getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout=inflater.inflate(R.layout.shipping_address_listview,(ViewGroup) findViewById(R.id.layout_myview));
		ListView methodlist=(ListView) layout.findViewById(R.id.mylistview);

		// Each row is a Map.Entry whose key is the payment id and whose value is the display name.
		ChangePaymentMethodAdpter adpter=new ChangePaymentMethodAdpter(OrderDetailsActivity.this, SupportedOnlinePay.getSupportedOnlinePayments());

		methodlist.setAdapter(adpter);

		AlertDialog.Builder builder=new AlertDialog.Builder(OrderDetailsActivity.this);
		builder.setView(layout);
		final AlertDialog alertDialog=builder.create();
		alertDialog.setTitle("请选择 支付方式:");
		alertDialog.show();
		//lisView的点击事件
		methodlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				@SuppressWarnings("unchecked")
				Map.Entry<Integer, String> entry=(Map.Entry<Integer, String>) parent.getItemAtPosition(position);

				try {
					//修改订单的支付方式
					ChangePayMethod changePayMethod=new ChangePayMethod(OrderDetailsActivity.this,
							getIntent().getStringExtra("orderId"), paymentId, entry.getKey());
					if (changePayMethod.getCode()==200) {

						// The matching uses the old paymentId, so it has to run before paymentId
						// is reassigned below. Example: entries with ids 12 and 30, current id 30,
						// chosen key 45 turn entry 30 into id 45 with the new name, and paymentId
						// becomes 45.
						for (int i = 0; i < payMethod.length; i++) {
							if (payMethod[i].getPaymentId()==paymentId) {
								payMethod[i].setPaymentId(entry.getKey()); //修改订单支付方式id
								
								payMethod[i].setPaymentName(entry.getValue());//修改订单支付方式名称
							}
						}

						// Makes the payment list redraw with the patched entries.
						datailsPayInfoAdpter.notifyDataSetChanged();
						paymentId=entry.getKey();
						//修改在线支付方式为：entry.getValue()
						onlinePaymentMethod.setText(""+entry.getValue());
					}
				} catch (JSONException e) {
					// A JSONException leaves all local state unchanged; the dialog is still
					// dismissed below.
					e.printStackTrace();
				}

				alertDialog.dismiss();
			}


		});


		// Cancelling the dialog does nothing beyond closing it.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {//取消

			}
		});

	}
	
	/**
	 * Rows follow the HashMap's iteration order, not the order of the keys.
	 */
	public class ChangePaymentMethodAdpter extends BaseAdapter{

		private LayoutInflater inflater=null;
		/**
		 * A single holder field that getView reassigns on every call; it holds no state between
		 * rows.
		 */
		private ViewHolder holder=null;
		private Context mcontext;//上下文
		private Object[] mList;//数据集合

		//向外提供的构造函数
		public ChangePaymentMethodAdpter(Context context,HashMap<Integer, String> hashMap){ 
			mcontext=context;
			inflater=LayoutInflater.from(mcontext);
			// An empty map leaves mList null. getCount then returns 0, so getItem and getView are
			// never asked for a row.
			if (hashMap.entrySet().toArray().length!=0) {
				mList=hashMap.entrySet().toArray();
			}
		}

		//返回多少条数据
		@Override
		public int getCount() {
			return mList == null ? 0 : mList.length;
		}

		//返回指定索引处的数据
		@Override
		public Object getItem(int position) {
			return mList[position];

		}

		//指定索引指向的数据ID
		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			TextView textView=null;		
		}



		//获取指定位置的View对象
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled: a new view is inflated only when none is offered, and its holder
			// is stored in the view's tag for reuse.
			if(convertView==null){

				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.shipping_address_items,
						null);
				holder.textView=(TextView) convertView.findViewById(R.id.shipping_address_name);
				convertView.setTag(holder);


			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			@SuppressWarnings("unchecked")
			java.util.Map.Entry<Integer, String> entry=(Map.Entry<Integer, String>) mList[position];
			holder.textView.setText(entry.getValue().toString());
			return convertView;
		}

	}
	
	/**
	 * 订单内商品列表适配器
	 */
	public class OrderDatailsProductListAdpter extends BaseAdapter{

		private LayoutInflater inflater=null;
		private ViewHolder holder=null;
		private Context context;//上下文
		private Order.OrderProduct[] mList;//数据集合

		//向外提供的构造函数
		public OrderDatailsProductListAdpter(Context context,Order.OrderProduct[] productsResourcecontext){ 
			this.context=context;
			inflater=LayoutInflater.from(this.context);
			mList=productsResourcecontext;  //此参数获取所有详细订单数据
		}

		//返回多少条数据
		@Override
		public int getCount() {
			return mList.length;
		}

		//返回指定索引处的数据
		@Override
		public Object getItem(int position) {
			return mList[position];

		}

		//指定索引指向的数据ID
		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			TextView showProductName,showProductCode;//产品名称,商品货号
			TextView OrderDetailProudctPrice;		//商品价格
			TextView OrderDetailProudctNumber;	 //商品数量
			ImageView orde_detailProduct_img;	//商品图片
			TextView productsCommentBtn ; //商品评论
			TextView issueProductTv; //晒图	
			ImageView order_detailList_arrow;//图片向右
		}

		//获取指定位置的View对象
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if(convertView==null){

				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.order_details_listview_item,
						null);
                //产品名称
				holder.showProductName=(TextView) convertView.findViewById(R.id.OrderDetailProudctInfo);
				//商品价格
				holder.OrderDetailProudctPrice=(TextView) convertView.findViewById(R.id.OrderDetailProudctPrice);
				//商品数量
				holder.OrderDetailProudctNumber=(TextView) convertView.findViewById(R.id.OrderDetailProudctNumber);
				//商品货号
				holder.showProductCode=(TextView)convertView.findViewById(R.id.OrderDetailProudctCode);
				//评论
				holder.productsCommentBtn=(TextView)convertView.findViewById(R.id.productsCommentBtn);
				// 晒图
				holder.issueProductTv =(TextView)convertView.findViewById(R.id.issueProductTv);
				//默认隐藏这2个按钮
				holder.productsCommentBtn.setVisibility(View.GONE);
				// Both buttons start hidden when a row is first inflated. getView then sets the
				// comment button per item.
				holder.issueProductTv.setVisibility(View.GONE);
				//向右的箭头
				holder.order_detailList_arrow=(ImageView)convertView.findViewById(R.id.order_detailList_arrow);
				holder.order_detailList_arrow.setVisibility(View.VISIBLE);
				holder.orde_detailProduct_img=(ImageView)convertView.findViewById(R.id.orde_detailProduct_img);//商品图片
				
				convertView.setTag(holder);
			}else {
			
			// A recycled row keeps its old views and visibility, which is why getView sets every
			// field and visibility again below.
			holder=(ViewHolder) convertView.getTag();
			}
	
			//产品名称
			holder.showProductName.setText(mList[position].getProductName());
			//商品价格
			holder.OrderDetailProudctPrice.setText("价格:"+mList[position].getPurchasePrice()+"元 ");

			holder.OrderDetailProudctNumber.setText("数量: "+mList[position].getQty());
			//商品货号
			holder.showProductCode.setText(mList[position].getSkuCode()+mList[position].getSpecLabel());
			//评论，晒图
			holder.productsCommentBtn.setOnClickListener(new CommentOnClickListener(position));
			holder.issueProductTv.setOnClickListener(new CommentOnClickListener(position));

			//加载商品图片
			imageLoader.DisplayImage(mList[position].getProductImg(), holder.orde_detailProduct_img);

			// Every branch sets both the comment button and the arrow, which clears any state left
			// over from a recycled row. A commentable item shows the button and hides the arrow;
			// otherwise sunSingle alone decides the arrow.
			if (mList[position].getCommentable()) {
				//如果是是否可评论为true 。则显示评论按钮
				holder.productsCommentBtn.setVisibility(View.VISIBLE);
				//隐藏箭头
				holder.order_detailList_arrow.setVisibility(View.GONE);
			}else {//不能评论，则隐藏评论按钮
				
				holder.productsCommentBtn.setVisibility(View.GONE);
				if (mList[position].getSunSingle()) {
					//sunSingle为true 隐藏箭头
					holder.order_detailList_arrow.setVisibility(View.GONE);
				} else {
					//否则显示箭头
					holder.order_detailList_arrow.setVisibility(View.VISIBLE);
				}
			}


			return convertView;
		}

		/*评论按钮 重写单击事件事件*/
		class CommentOnClickListener implements View.OnClickListener{

			int position=0;

			public CommentOnClickListener(int position){
				this.position=position;
			}

			@Override
			public void onClick(View v) {

				// Shared by the comment and picture buttons; the clicked view's id picks the
				// target screen.
				switch (v.getId()) {

				
				case R.id.productsCommentBtn:
					Intent intent=new  Intent();
					// The order id is read from the launching intent again, not from the loaded
					// order.
					intent.putExtra("orderId", getIntent().getStringExtra("orderId"));
					intent.putExtra("productId",mList[position].getProductId());
					intent.putExtra("productImg", mList[position].getProductImg());
					// The sale price is sent here, while the row shows the purchase price.
					intent.putExtra("productPrice", (double) mList[position].getSalePrice());
					intent.putExtra("productName", mList[position].getProductName());
					intent.putExtra("qty", mList[position].getQty());
					intent.setClass(context, EvaluateActivity.class);
					context.startActivity(intent);
					break;

				case R.id.issueProductTv:  //单独评论 晒图
					Intent issueProductIntent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putInt("productId", mList[position].getProductId());
					bundle.putString("productName", mList[position].getProductName());
					// The order id is taken from the order-number text set by the detail reply.
					bundle.putString("orderID", detail_orderNumber.getText().toString());
					issueProductIntent.putExtras(bundle);
					issueProductIntent.setClass(context, IssueProductPictureActivity.class);
					startActivity(issueProductIntent);
					break;

				default:
					break;
				}
			}
		}
	}
	
	//取消订单dialog
	
	public void CancelOrderDialog(){
		// The positive button, labelled "取消", only closes the dialog. The negative button, "确认",
		// starts cancelOrderRequest.
		AlertDialog.Builder builder=new AlertDialog.Builder(OrderDetailsActivity.this);
		builder.setMessage("确定要取消订单吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelOrderRequest();
			}
		});
		builder.create().show();
	}

	
	//取消订单请求
	
	public void cancelOrderRequest() {
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("ordercancel");
			request.setCachable(false);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("orderId", order.getOrderId());
			DeviceInfo info = new DeviceInfo(this);
			String deviceStr = info.getBaseStr();
			// The user id is read once here for the session id and read again on the next line for
			// the userId parameter.
			int userid=LoginPage.getUserid(this);
			params.put("userId",LoginPage.getUserid(this)+"");
			params.put("userName", LoginPage.getUsername(this));
			params.put("token",LoginPage.getUserToken(this));
			
			request.putParams("req", SessionUtil.getSessionid(deviceStr, userid));
			request.putParams("param", JsonUtil.MapToJSON(params));
			
			Log.i("====================="+"取消订单请求："+
					request.getScope());

			// The request URL is taken from the request's scope, and whether to use the new
			// request format comes from the request itself.
			httpUtils =new HttpUtils(this);
			httpUtils.setNewWay(request.isNewWay());
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.post(new CancelOrderHttpResponse());

		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * onStart shows the waiting dialog, and both onSuccess and onFailure dismiss it before showing
	 * a result toast.
	 */
	class CancelOrderHttpResponse extends JsonHttpResponseHandler{

		@Override
		public void onStart() {
			super.onStart();
			cancelLoading();


		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("===================取消订单response："+response);
			
			// The dialog is dismissed before the body's code is checked, so it also closes when
			// the server refuses the cancel.
			progressDialog.dismiss(); //取消等待对话框

			// Only code 200 in the body counts as a cancelled order.
			if (response.optInt("code") != 200) {
				Toast.makeText(getApplicationContext(), "取消订单失败！", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(getApplicationContext(), "取消订单成功！", Toast.LENGTH_SHORT).show();
			//通知订单列表刷新
			sendBroadcast(new Intent("com.jallero.shop.activitys.MyOrderActivity.RefreshOrderBroadcast"));
			
			OrderDetailsActivity.this.finish();

			
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("===================取消订单errorResponse:"+errorResponse);
			progressDialog.dismiss(); //取消等待对话框
			Toast.makeText(getApplicationContext(), "取消订单失败！", Toast.LENGTH_SHORT).show();
		}




	}
  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// With no data intent, nothing is shown. getExtras and the "pay_result" string are then
		// read without null checks.
		if (data == null) {
			return;
		}
		String msg = "";
		/**
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getExtras().getString("pay_result");
		// "success", "fail" and "cancel" are matched ignoring case. Any other value leaves msg
		// empty, and the dialog is still shown.
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
		 builder.setTitle("支付结果通知");
		 builder.setMessage(msg);  
		 builder.setInverseBackgroundForced(true);  
		 builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {  
		  @Override
		  public void onClick(DialogInterface dialog, int which) {  
		   dialog.dismiss();
		   // Confirming the result dialog also closes this activity.
		   finish();
		  }  
		 });  
		 builder.create().show();

	}

    
}
