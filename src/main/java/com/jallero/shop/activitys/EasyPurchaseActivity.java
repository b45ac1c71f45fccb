/*
 * Shows the user's simple purchase order (selected delivery address, shipping method and invoice)
 * and opens SetupEasyPurchaseActivity to add or edit it. onCreate binds the views and listeners.
 * Each onResume starts HttpRequestIntentService with a GetEasyPurchase request and a Messenger
 * wrapping a new MyHandler. MyHandler reads the "responsePage" parcel from the reply message and
 * copies the selected entries into the fields and views. The edit button then sends those fields
 * to SetupEasyPurchaseActivity as extras. One listener class handles every button and popup item
 * by view id.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallero.pages.GetEasyPurchase;
import com.jallero.pages.Resource;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.service.HttpRequestIntentService;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * @ClassName: EasyPurchaseActivity
 * @Description: 我的简易采购单界面
 */
@SuppressLint("HandlerLeak")
public class EasyPurchaseActivity extends Activity 
{
	/**
	 * 返回按钮
	 */
	private ImageButton myeasypurchase_back_imgbtn;
	/**
	 * 简单采购单的地址视图
	 */
	private LinearLayout easyConsigneeInfoView;
	/**
	 * 收货人姓名视图
	 */
	private LinearLayout easyConsigneeNameView;
	/**
	 * 收货人地区视图
	 */
	private LinearLayout easyConsigneeAreaView;
	/**
	 * 收货人手机号码
	 */
	private LinearLayout easyConsigneeMoblieView;
	/**
	 * 收货人固定电话视图
	 */
	private LinearLayout easyConsigneePhoneView;
	/**
	 * 发票信息视图
	 */
	private LinearLayout invoiceInfoView;
	
	/**
	 * 修改按钮
	 */
	private TextView editMyEasypurchaseBtn;
	/**
	 * 添加按钮
	 */
	private Button addEasyPurchaseBtn;
	
	/**
	 * 设置是否有简易采购单存在
	 */
	private boolean isHaveAddress = false;
	
	/**
	 * 收货人姓名
	 */
	private TextView easyConsigneeName;
	/**
	 * 收货人地区
	 */
	private TextView easyConsigneeArea;
	/**
	 * 收货人手机
	 */
	private TextView easyConsigneeMoblie;
	/**
	 * 收货人固定电话
	 */
	private TextView easyConsigneePhone;
	/**
	 * 配送方式
	 */
	private TextView easyshippingMethod;
	/**
	 * 发票类型
	 */
	private TextView easyInvoiceType;
	/**
	 * 发票抬头
	 */
	private TextView easyInvoiceTitle;
	
	/**
	 * 无发票视图
	 */
	private TextView null_invoice;
	
	/**
	 * 配送方式名
	 */
	private String shippingName = null;
	/**
	 * 配送方式ID
	 */
	private int shippingId = 0;;
	/**
	 * 发票抬头
	 */
	private String invoiceTitle = null;
	/**
	 * 发票ID
	 */
	private int invoiceId = 0;
	/**
	 * 发票类型
	 */
	private String invoiceType = null;
	
	/**
	 * 消费者姓名
	 */
	private String consigneeName = null;
	/**
	 * 收货人详细地址
	 */
	private String shippingAddress ="";
	/**
	 * 收货人地址ID
	 */
	private int deliveryId = 0;
	/**
	 * 收货人手机
	 */
	private String moblie = null;
	/**
	 * 收货人固定电话
	 */
	private String phone = null;
	/**
	 * 收货人省份ID
	 */
	private int proId = 0;
	/**
	 * 收货人城市ID
	 */
	private int cityId = 0;
	/**
	 * 收货人县ID
	 */
	private int countryId = 0;
	
	/**
	 * 弹出框
	 */
	private PopupWindow pop_menu;
	/**
	 * 标题菜单
	 */
	private ImageButton myeasypurchase_more;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.easypurchase);
		
		//加入Activity容器中进行管理
		ShopApplication.getApplicationInstance().addActivity(this);
		
		myeasypurchase_back_imgbtn = (ImageButton) findViewById(R.id.myeasypurchase_back_imgbtn);
		myeasypurchase_more = (ImageButton) findViewById(R.id.myeasypurchase_more);
		editMyEasypurchaseBtn = (TextView) findViewById(R.id.editMyEasypurchaseBtn);
		easyConsigneeInfoView = (LinearLayout) findViewById(R.id.easyConsigneeInfoView);
		// The address block starts hidden and is shown only by MyHandler, after a response with
		// useFlg true and at least one delivery entry.
		easyConsigneeInfoView.setVisibility(View.GONE);
		
		easyConsigneeNameView = (LinearLayout) findViewById(R.id.easyConsigneeNameView);
		easyConsigneeAreaView = (LinearLayout) findViewById(R.id.easyConsigneeAreaView);
		easyConsigneeMoblieView = (LinearLayout) findViewById(R.id.easyConsigneeMoblieView);
		easyConsigneePhoneView = (LinearLayout) findViewById(R.id.easyConsigneePhoneView);
		
		invoiceInfoView = (LinearLayout) findViewById(R.id.invoiceInfoView);
		
		easyConsigneeName = (TextView) findViewById(R.id.easyConsigneeName);
		easyConsigneeArea = (TextView) findViewById(R.id.easyConsigneeArea);
		easyConsigneeMoblie = (TextView) findViewById(R.id.easyConsigneeMoblie);
		easyConsigneePhone = (TextView) findViewById(R.id.easyConsigneePhone);
		easyshippingMethod = (TextView) findViewById(R.id.easyshippingMethod);
		easyInvoiceType = (TextView) findViewById(R.id.easyInvoiceType);
		easyInvoiceTitle = (TextView) findViewById(R.id.easyInvoiceTitle);
		null_invoice = (TextView) findViewById(R.id.null_invoice);
		
		addEasyPurchaseBtn = (Button) findViewById(R.id.addEasyPurchaseBtn);
		
		// The listener switches on the clicked view's id, so any view given this listener needs a
		// matching case, or its click falls to the default and does nothing.
		myeasypurchase_back_imgbtn.setOnClickListener(new FindPasswordOnClickListener());
		myeasypurchase_more.setOnClickListener(new FindPasswordOnClickListener());
		editMyEasypurchaseBtn.setOnClickListener(new FindPasswordOnClickListener());
		addEasyPurchaseBtn.setOnClickListener(new FindPasswordOnClickListener());
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		//统计页面
		MobclickAgent.onPageStart("EasyPurchaseActivity");
		MobclickAgent.onResume(this);
		
		//获取简易采购单
		Intent intent = new Intent(this, HttpRequestIntentService.class);
		GetEasyPurchase getEasyPurchase = new GetEasyPurchase(this);
		intent.putExtra("requestPage", getEasyPurchase);
		// The no-argument Handler constructor binds to the calling thread's Looper; onResume runs
		// on the main thread, so MyHandler can update views directly.
		intent.putExtra("messenger", new Messenger(new MyHandler()));
		startService(intent);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		//统计页面
		MobclickAgent.onPageEnd("EasyPurchaseActivity");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 显示弹出菜单
	* @Title: showPopMenu
	* @Description: 显示弹出菜单
	* @return void   
	 */
	public void showPopMenu()
	{
		final View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
		// A new popup is built on every call. Because it is focusable and has a non-null
		// background, a touch outside closes it.
		pop_menu = new PopupWindow(title_menu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		
		//首页
		final TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		final LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
		final LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
		
		pop_title_home.setOnClickListener(new FindPasswordOnClickListener());
		pop_title_groupbuy.setOnClickListener(new FindPasswordOnClickListener());
		
		// Only the home and group-buy entries of the shared title menu stay visible on this
		// screen.
		pop_other_layout.setVisibility(View.GONE);
		
		pop_menu.showAsDropDown(myeasypurchase_more);
	}
	
	/**
	 * 按钮点击事件
	 * @ClassName: FindPasswordOnClickListener 
	 */
	class FindPasswordOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			case R.id.myeasypurchase_back_imgbtn:
				EasyPurchaseActivity.this.finish();
				break;
			case R.id.myeasypurchase_more:
				showPopMenu();
				break;
			case R.id.addEasyPurchaseBtn:
				Intent addintent = new Intent();
				// Adding passes only the flag, so SetupEasyPurchaseActivity gets no existing
				// values to prefill.
				addintent.putExtra("isHaveAddress", isHaveAddress);
				addintent.setClass(EasyPurchaseActivity.this, SetupEasyPurchaseActivity.class);
				EasyPurchaseActivity.this.startActivity(addintent);
				break;
			case R.id.editMyEasypurchaseBtn:
				Intent editintent = new Intent();
				editintent.putExtra("isHaveAddress", isHaveAddress);
				
				editintent.putExtra("consigneeName", consigneeName);
				editintent.putExtra("shippingAddress", shippingAddress);
				
				// Mobile and phone are put only when set, so the receiver sees missing keys rather
				// than nulls for them. The other string extras may still carry null.
				if(moblie != null)
				{
					editintent.putExtra("moblie", moblie);
				}
				if(phone != null)
				{
					editintent.putExtra("phone", phone);
				}
				// The ids stay 0 while no selected delivery, shipping or invoice entry has been
				// read.
				editintent.putExtra("deliveryId", deliveryId);
				editintent.putExtra("proId", proId);
				editintent.putExtra("cityId", cityId);
				editintent.putExtra("countryId", countryId);
				editintent.putExtra("invoiceId", invoiceId);
				
				editintent.putExtra("invoiceTitle", invoiceTitle);
				editintent.putExtra("invoiceType", invoiceType);
				editintent.putExtra("shippingId", shippingId);
				
				editintent.putExtra("shippingName", shippingName);
				editintent.setClass(EasyPurchaseActivity.this, SetupEasyPurchaseActivity.class);
				EasyPurchaseActivity.this.startActivity(editintent);
				break;
			case R.id.pop_title_home :
				
				// Clearing the reference stops a second dismiss on the same popup; showPopMenu
				// creates a fresh one anyway.
				if(pop_menu != null)
				{
					pop_menu.dismiss();
					pop_menu = null;
				}
				
				Intent homeIntent = new Intent(EasyPurchaseActivity.this, HomeActivity.class);
				homeIntent.putExtra("home", "home");
				EasyPurchaseActivity.this.startActivity(homeIntent);
				break;
			case R.id.pop_title_groupbuy :
				if(pop_menu != null)
				{
					pop_menu.dismiss();
					pop_menu = null;
				}
				
				GroupBuyingDialog dialog = new GroupBuyingDialog(EasyPurchaseActivity.this);
				dialog.ShowGroupBuyingDialog();
				break;
				
			default:
					break;
			}
		}
	}
	
	class MyHandler extends Handler
	{

		public MyHandler() {
			super();
		}
		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// The default handling runs first; the response is then parsed here, so every message
			// sent to this handler must carry a "responsePage" parcel.
			super.dispatchMessage(msg);
			
			GetEasyPurchase getEasyPurchase = msg.getData().getParcelable("responsePage");
			List<Resource> deliverRes = getEasyPurchase.getPageResourceListByType("delivery");
			List<Resource> shippingRes = getEasyPurchase.getPageResourceListByType("shipping");
			List<Resource> invoiceRes = getEasyPurchase.getPageResourceListByType("invoice");
			
			//有收货地址时标记为已存在地址
			if( deliverRes != null && deliverRes.size() != 0)
			{	
				isHaveAddress = true;
			}
			
			// The first "useFlg" resource gates the whole display. When it is false nothing is
			// updated: the address block stays hidden and the add button stays visible.
			boolean useFlg = getEasyPurchase.getPageResourceListByType("useFlg").get(0).getBoolean();
			if(useFlg){
				
				if (deliverRes != null&& deliverRes.size() != 0)
				{
					
					//显示选中的收货地址
						for (Resource resource : deliverRes)
						{
							// Unboxing requires every entry to carry a non-null isSelect. If
							// several entries are selected, the last one wins. If none is, the
							// fields keep their earlier values.
							boolean delFlag = (Boolean) resource.getMap().get("isSelect");
							if(delFlag)
							{
								deliveryId = (Integer) resource.getMap().get("deliverId");
								proId = (Integer)resource.getMap().get("provinceid");
								cityId = (Integer)resource.getMap().get("cityid");
								countryId = (Integer)resource.getMap().get("districtId");
								
								//收货人姓名
								if(resource.getMap().get("consignee") != null && !resource.getMap().get("consignee").equals(""))
								{
									consigneeName = (String) resource.getMap().get("consignee");
									// Prefixing with "" turns the value into a string before it is
									// shown.
									easyConsigneeName.setText(""+ consigneeName);
								}
								else
								{
									// Unlike the mobile and phone rows, this row is never set back
									// to VISIBLE. Once a response lacks a name, the row stays
									// hidden on later refreshes.
									easyConsigneeNameView.setVisibility(View.GONE);
								}
								//收货人地址
								if(resource.getMap().get("provinceName") != null && !resource.getMap().get("provinceName").equals(""))
								{
									String provinceName = (String) resource.getMap().get("provinceName");
									String cityName = "";
									String districtName = "";
									String street = "";
									
									if(resource.getMap().get("cityName") != null && !resource.getMap().get("cityName").equals(""))
									{
										cityName = (String) resource.getMap().get("cityName");
									}
									if(resource.getMap().get("districtName") != null && !resource.getMap().get("districtName").equals(""))
									{
										districtName = (String) resource.getMap().get("districtName");
									}
									if(resource.getMap().get("street") != null && !resource.getMap().get("street").equals(""))
									{
										street = (String) resource.getMap().get("street");
									}
									
									// The separators are always added. For example, province "A"
									// with no city, district "C" and street "D" gives "A  C D",
									// with a double space.
									shippingAddress = provinceName+" "+cityName+" "+districtName+" "+street;
									// The same string is kept in shippingAddress so the edit
									// button can pass it on.
									easyConsigneeArea.setText(shippingAddress);
								}
								else
								{
									easyConsigneeAreaView.setVisibility(View.GONE);
								}
								
								//收货人手机
								if(resource.getMap().get("mobile") != null && !resource.getMap().get("mobile").equals(""))
								{
									moblie = (String) resource.getMap().get("mobile");
									easyConsigneeMoblie.setText(""+moblie);
									easyConsigneeMoblieView.setVisibility(View.VISIBLE);
								}
								else
								{
									easyConsigneeMoblieView.setVisibility(View.GONE);
								}
								
								//收货人固定电话
								if(resource.getMap().get("phone") != null && !resource.getMap().get("phone").equals(""))
								{
									phone = (String) resource.getMap().get("phone");
									easyConsigneePhone.setText(""+phone);
									easyConsigneePhoneView.setVisibility(View.VISIBLE);
								}
								else
								{
									easyConsigneePhoneView.setVisibility(View.GONE);
								}
							}
							
						}
						// The block is shown and the button becomes "修改" (edit) after the loop,
						// whether or not any entry was selected.
						easyConsigneeInfoView.setVisibility(View.VISIBLE);
						editMyEasypurchaseBtn.setText("修改");
						editMyEasypurchaseBtn.setVisibility(View.VISIBLE);
						// With an address present only editing is offered, so the add button is
						// hidden.
						addEasyPurchaseBtn.setVisibility(View.GONE);
				}
				
				if(shippingRes != null && shippingRes.size() != 0)
				{
					//显示选中的配送方式
						for (Resource resource : shippingRes)
						{
							// The selected shipping entry supplies both the name shown and the id
							// passed on edit. There is no path that hides or clears the shipping
							// view.
							boolean delFlag = (Boolean) resource.getMap().get("isSelect");
							if(delFlag)
							{
								shippingName = (String) resource.getMap().get("shippingName");
								shippingId = (Integer) resource.getMap().get("shippingId");
								easyshippingMethod.setText(""+ shippingName);
							}
						}
				}
				
				if(invoiceRes != null && invoiceRes.size() != 0)
				{
					//显示选中的发票信息
						invoiceInfoView.setVisibility(View.VISIBLE);
						null_invoice.setVisibility(View.GONE);
						for (Resource resource : invoiceRes)
						{
							boolean delFlag = (Boolean) resource.getMap().get("isSelect");
							if(delFlag)
							{
								invoiceTitle = (String) resource.getMap().get("invoiceTitle");
								// The invoice id is unboxed, so a selected invoice entry must
								// carry a non-null invoiceId.
								invoiceId = (Integer) resource.getMap().get("invoiceId");
								invoiceType = (String) resource.getMap().get("invoiceType");
								easyInvoiceType.setText(""+ invoiceType);
								easyInvoiceTitle.setText(""+ invoiceTitle);
							}
						}
				}
				else
				{
					// The else branch runs only when useFlg is true; with useFlg false both
					// invoice views keep their previous visibility.
					null_invoice.setVisibility(View.VISIBLE);
					invoiceInfoView.setVisibility(View.GONE);
				}
			}
				
		}
			
	}
}
