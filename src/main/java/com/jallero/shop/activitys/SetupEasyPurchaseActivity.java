/*
 * Lets the user pick a default consignee address, shipping method and invoice for one-step
 * purchase, then save them. onCreate fills the three sections from Intent extras. onResume then
 * reads flag strings kept in StoreHelper, clears most of them once handled, and redraws the
 * matching section from the helper or from a page object. The fields deliveryId, shippingId,
 * invoiceId and the three region ids are shared by these paths and by the click listener, which
 * sends the region ids to the shipping method screen and the three ids to EasyPurchase on save.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.core.StoreHelper;
import com.jallero.pages.DefaultAddress;
import com.jallero.pages.EasyPurchase;
import com.jallero.pages.UserInvoice;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.trade.Order;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

/**
 * 轻松购设置页面
 */

public class SetupEasyPurchaseActivity extends Activity {

	private ImageButton easypurchase_back_imgbtn;
	private ImageButton easypurchase_more;
	/** 收货人信息标题View */
	private TextView consignee_info_tiltle;
	/** 配送方式标题View */
	private TextView shipping_method_tiltle;
	/** 发票信息标题View */
	private TextView invoice_info_tiltle;

	/**
	 * Tappable rows. Each opens the screen that chooses that section's value.
	 */
	private LinearLayout consignee_info_btn;
	private LinearLayout shipping_method_btn;
	private LinearLayout invoice_info_btn;

	/**
	 * Section headings, shown once their section has a value. While the section is empty, the
	 * matching *_tiltle prompt is shown in their place.
	 */
	private TextView consigneeInfoTextview;
	private TextView shippingMethodTextView;
	private TextView invoiceTextView;
	/** 要是轻松需要设置的收档信息 */
	private LinearLayout setupEasyConsigneeView;

	/**
	 * Row containers for the consignee fields. An empty field hides its row, so it leaves no blank
	 * line.
	 */
	private LinearLayout setupConsigneeNameView;
	private LinearLayout setupConsigneeAreaView;
	private LinearLayout setupConsigneeMoblieView;
	private LinearLayout setupConsigneePhoneView;
	private LinearLayout setupConsigneeEmailView;
	private LinearLayout setupConsigneeZipCodeView;

	/**
	 * Value holders inside the rows above. The text of setupConsigneeName is also the save check
	 * for "a consignee is chosen".
	 */
	private TextView setupConsigneeName;
	private TextView setupConsigneeArea;
	private TextView setupConsigneeMoblie;
	private TextView setupConsigneePhone;
	private TextView setupConsigneeEmail;
	private TextView setupConsigneeZipCode;

	/** 配送方式View */
	private LinearLayout setupEasyShipingMethodView;

	/**
	 * Its text being empty blocks saving. Picking a new address through the chooser empties it.
	 */
	private TextView setupshippingMethod;

	/** 无发票信息View */
	private TextView noinvoice;

	/** 发票信息View */
	private LinearLayout invoiceInfoView;

	/**
	 * Filled only when an invoice is loaded in onResume or its title arrives as an extra.
	 */
	private TextView setupInvoiceTitle;
	private TextView setupInvoiceContent;

	private Button keepEasyPurchaseBtn;

	/**
	 * Key-value store used to receive the selections made on the screens this activity opens.
	 */
	private StoreHelper helper;
	// 默认收货地址ID
	private int deliveryId = 0;
	// 省份id
	private int proID = 0;
	// 城镇id
	private int cityID = 0;
	// 区县id
	private int countryID = 0;
	// 收件人
	private String consigneeName = null;

	// 省份名字
	private String provinceName = null;
	// 城市名字
	private String cityName = null;
	// 区县名字
	private String districtName = null;
	// 街道
	private String street = null;
	// e_mail
	private String e_mail = null;
	// 手机号码
	private String mobliephone = null;
	// 电话号码
	private String tel = null;
	// 邮编
	private String zipCode = null;
	/**
	 * Created by showPopMenu and set back to null when a menu item is handled.
	 */
	private PopupWindow pop_menu;
	/**
	 * Becomes true once an address is known, from the extras or from onResume. It gates the
	 * shipping method button, and in onCreate it picks between the "no invoice" text and the bare
	 * invoice prompt.
	 */
	boolean ishaveAdderss = false;

	/**
	 * Stays 0 until a shipping method arrives; it is sent unchanged to EasyPurchase.
	 */
	private int shippingId = 0;

	/**
	 * 0 when no invoice is loaded or "no invoice" was picked.
	 */
	private int invoiceId = 0;

	/**
	 * setContentView must run before prepareView, because findViewById needs the inflated layout.
	 * prepareView must run before the listeners are attached, or the fields are still null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setupeasypurchase);
		ShopApplication.getApplicationInstance().addActivity(this);
		helper = new StoreHelper(this);
		prepareView();

		// Each view gets its own listener, and each listener holds its own commIntent. Repeated
		// clicks on one view reuse that Intent, so extras put earlier stay on it.
		easypurchase_back_imgbtn
				.setOnClickListener(new EasyPurchaseOnClickListener());
		easypurchase_more.setOnClickListener(new EasyPurchaseOnClickListener());
		consignee_info_btn
				.setOnClickListener(new EasyPurchaseOnClickListener());
		shipping_method_btn
				.setOnClickListener(new EasyPurchaseOnClickListener());

		invoice_info_btn.setOnClickListener(new EasyPurchaseOnClickListener());

		keepEasyPurchaseBtn
				.setOnClickListener(new EasyPurchaseOnClickListener());

		// A non-empty consigneeName extra means the caller already has an address. The ids then
		// come from the extras, defaulting to 0 when absent.
		if (getIntent().getStringExtra("consigneeName") != null
				&& !getIntent().getStringExtra("consigneeName").equals("")) {
			consigneeInfoTextview.setVisibility(View.VISIBLE);
			setupConsigneeName.setText(getIntent().getStringExtra(
					"consigneeName"));
			ishaveAdderss = true;
			deliveryId=getIntent().getIntExtra("deliveryId", 0);
			proID=getIntent().getIntExtra("proId", 0);
			cityID=getIntent().getIntExtra("cityId", 0);
			countryID=getIntent().getIntExtra("countryId", 0);

			// 收货人信息
			setupConsigneeNameView.setVisibility(View.VISIBLE);
			consignee_info_tiltle.setVisibility(View.GONE);
			setupEasyConsigneeView.setVisibility(View.VISIBLE);
		} else {
			consigneeInfoTextview.setVisibility(View.GONE);
			setupConsigneeNameView.setVisibility(View.GONE);
			consignee_info_tiltle.setVisibility(View.VISIBLE);
		}
		// The area, mobile and phone rows are shown or hidden on their own, whatever the name
		// check decided.
		if (getIntent().getStringExtra("shippingAddress") != null
				&& !getIntent().getStringExtra("shippingAddress").equals("")) {
			setupConsigneeArea.setText(getIntent().getStringExtra(
					"shippingAddress"));
			setupConsigneeAreaView.setVisibility(View.VISIBLE);
		} else {
			setupConsigneeAreaView.setVisibility(View.GONE);
		}

		// The extra key is spelled "moblie" and must match what the caller puts.
		if (getIntent().getStringExtra("moblie") != null
				&& !getIntent().getStringExtra("moblie").equals("")) {
			setupConsigneeMoblie.setText(getIntent().getStringExtra("moblie")
					+ "");
			setupConsigneeMoblieView.setVisibility(View.VISIBLE);
		} else {
			setupConsigneeMoblieView.setVisibility(View.GONE);
		}
		if (getIntent().getStringExtra("phone") != null
				&& !getIntent().getStringExtra("phone").equals("")) {
			setupConsigneePhone.setText(getIntent().getStringExtra("phone")
					+ "");
			setupConsigneePhoneView.setVisibility(View.VISIBLE);
		} else {
			setupConsigneePhoneView.setVisibility(View.GONE);
		}
		// A shipping name shows the method section. shippingId comes from the extras, or 0 if
		// missing.
		if (getIntent().getStringExtra("shippingName") != null
				&& !getIntent().getStringExtra("shippingName").equals("")) {
			setupshippingMethod.setText(""
					+ getIntent().getStringExtra("shippingName"));
			shippingMethodTextView.setVisibility(View.VISIBLE);
			shippingId=getIntent().getIntExtra("shippingId", 0);
			shipping_method_tiltle.setVisibility(View.GONE);
			setupEasyShipingMethodView.setVisibility(View.VISIBLE);
		} else {
			shippingMethodTextView.setVisibility(View.GONE);
			setupEasyShipingMethodView.setVisibility(View.GONE);
			shipping_method_tiltle.setVisibility(View.VISIBLE);
		}

		// Example without an invoice title: when an address came in, "no invoice" is shown under
		// the heading; when none came in, only the invoice prompt is shown.
		if (getIntent().getStringExtra("invoiceTitle") != null
				&& !getIntent().getStringExtra("invoiceTitle").equals("")) {
			setupInvoiceTitle.setText(""
					+ getIntent().getStringExtra("invoiceTitle"));
			invoiceTextView.setVisibility(View.VISIBLE);
			invoiceId=getIntent().getIntExtra("invoiceId", 0);
			invoice_info_tiltle.setVisibility(View.GONE);
			invoiceInfoView.setVisibility(View.VISIBLE);
			noinvoice.setVisibility(View.GONE);
		} else {
			if (ishaveAdderss) {
				invoiceInfoView.setVisibility(View.GONE);
				invoiceTextView.setVisibility(View.VISIBLE);
				invoice_info_tiltle.setVisibility(View.GONE);
				noinvoice.setVisibility(View.VISIBLE);
			} else {
				invoice_info_tiltle.setVisibility(View.VISIBLE);
				noinvoice.setVisibility(View.GONE);
				invoiceInfoView.setVisibility(View.GONE);
				invoiceTextView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Runs after onCreate and on each return from a launched screen. Its four checks run in order.
	 * The address chooser branch hides the shipping method, and a shipping flag handled later in
	 * the same pass shows it again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SetupEasyPurchaseActivity");
		MobclickAgent.onResume(this);
		// The "easybuy" key holding "easybuyaddress" asks for the default address. The key is
		// cleared before loading so a later resume does not load it again.
		if (helper.getString("easybuy") != null
				&& helper.getString("easybuy").equals("easybuyaddress")) {
			helper.setString("easybuy", null);
			try {

				DefaultAddress address = new DefaultAddress(this);
				// Any code other than 200 leaves every field and view as it was. A JSONException
				// is only printed.
				if (address.getCode() == 200) {
					Order.OrderDelivery delivery = address.getDeliveryByJson();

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
					ishaveAdderss = true;

					if (consigneeName != null && !consigneeName.equals("")) {
						consigneeInfoTextview.setVisibility(View.VISIBLE);
						setupConsigneeName.setText(consigneeName);
						setupConsigneeNameView.setVisibility(View.VISIBLE);
					} else {
						consigneeInfoTextview.setVisibility(View.GONE);
						setupConsigneeNameView.setVisibility(View.GONE);
					}

					// The area text joins province, city, district and street with single spaces.
					// It is gated only on the province name.
					if (provinceName != null && !provinceName.equals("")) {
						setupConsigneeArea.setText(provinceName + " "
								+ cityName + " " + districtName + " " + street);
						setupConsigneeAreaView.setVisibility(View.VISIBLE);
					} else {
						setupConsigneeAreaView.setVisibility(View.GONE);
					}

					if (mobliephone != null && !mobliephone.equals("")) {
						setupConsigneeMoblie.setText(mobliephone + "");
						setupConsigneeMoblieView.setVisibility(View.VISIBLE);
					} else {
						setupConsigneeMoblieView.setVisibility(View.GONE);
					}

					if (e_mail != null && !e_mail.equals("")) {
						setupConsigneeEmail.setText(e_mail + "");
						setupConsigneeEmailView.setVisibility(View.VISIBLE);
					} else {
						setupConsigneeEmailView.setVisibility(View.GONE);
					}

					if (tel != null && !tel.equals("")) {
						setupConsigneePhone.setText(tel + "");
						setupConsigneePhoneView.setVisibility(View.VISIBLE);
					} else {
						setupConsigneePhoneView.setVisibility(View.GONE);
					}

					if (zipCode != null && !zipCode.equals("")) {
						setupConsigneeZipCode.setText(zipCode + "");
						setupConsigneeZipCodeView.setVisibility(View.VISIBLE);
					} else {
						setupConsigneeZipCodeView.setVisibility(View.GONE);
					}

					// 收货人信息
					consignee_info_tiltle.setVisibility(View.GONE);
					setupEasyConsigneeView.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The chooser's result is read key by key from the helper, not through a page object. The
		// region ids come from "provinceId", "cityId" and "countyId".
		if (helper.getString("ebchooseaddress") != null
				&& helper.getString("ebchooseaddress").equals("easybuy")) {
			helper.setString("ebchooseaddress", null);
			proID = helper.getInteger("provinceId");
			cityID = helper.getInteger("cityId");
			countryID = helper.getInteger("countyId");
			consigneeName = helper.getString("consigneeName");
			provinceName = helper.getString("Province");
			cityName = helper.getString("City");
			districtName = helper.getString("County");
			street = helper.getString("address");
			e_mail = helper.getString("e_mail");
			mobliephone = helper.getString("mobilePhone");
			tel = helper.getString("phone");
			zipCode = helper.getString("zipCode");
			deliveryId = helper.getInteger("deliveryId");
			ishaveAdderss = true;

			if (consigneeName != null && !consigneeName.equals("")) {
				consigneeInfoTextview.setVisibility(View.VISIBLE);
				setupConsigneeName.setText(consigneeName);
				setupConsigneeNameView.setVisibility(View.VISIBLE);
			} else {
				consigneeInfoTextview.setVisibility(View.GONE);
				setupConsigneeNameView.setVisibility(View.GONE);
			}

			if (provinceName != null && !provinceName.equals("")) {
				setupConsigneeArea.setText(provinceName + " " + cityName + " "
						+ districtName + " " + street);
				setupConsigneeAreaView.setVisibility(View.VISIBLE);
			} else {
				setupConsigneeAreaView.setVisibility(View.GONE);
			}

			if (mobliephone != null && !mobliephone.equals("")) {
				setupConsigneeMoblie.setText(mobliephone + "");
				setupConsigneeMoblieView.setVisibility(View.VISIBLE);
			} else {
				setupConsigneeMoblieView.setVisibility(View.GONE);
			}

			if (e_mail != null && !e_mail.equals("")) {
				setupConsigneeEmail.setText(e_mail + "");
				setupConsigneeEmailView.setVisibility(View.VISIBLE);
			} else {
				setupConsigneeEmailView.setVisibility(View.GONE);
			}

			if (tel != null && !tel.equals("")) {
				setupConsigneePhone.setText(tel + "");
				setupConsigneePhoneView.setVisibility(View.VISIBLE);
			} else {
				setupConsigneePhoneView.setVisibility(View.GONE);
			}

			if (zipCode != null && !zipCode.equals("")) {
				setupConsigneeZipCode.setText(zipCode + "");
				setupConsigneeZipCodeView.setVisibility(View.VISIBLE);
			} else {
				setupConsigneeZipCodeView.setVisibility(View.GONE);
			}

			// 收货人信息
			consignee_info_tiltle.setVisibility(View.GONE);
			setupEasyConsigneeView.setVisibility(View.VISIBLE);
			// The shipping text is emptied here because the method depends on the region. The save
			// check then requires a new choice.
			setupshippingMethod.setText("");
			setupEasyShipingMethodView.setVisibility(View.GONE);
			shipping_method_tiltle.setVisibility(View.VISIBLE);
		}

		// The flag is cleared first. After that, "ebShippingName" alone decides whether the method
		// section shows a name or falls back to its prompt.
		if (helper.getString("ebShippingMethod") != null
				&& !helper.getString("ebShippingMethod").equals("")) {
			helper.setString("ebShippingMethod", null);
			if (helper.getString("ebShippingName") != null) {
				String shippingName = null;
				shippingName = helper.getString("ebShippingName");
				shippingId=helper.getInteger("ebShippingId");
				shippingMethodTextView.setVisibility(View.VISIBLE);
				setupshippingMethod.setText("" + shippingName);
				shipping_method_tiltle.setVisibility(View.GONE);
				setupEasyShipingMethodView.setVisibility(View.VISIBLE);
			} else {
				shippingMethodTextView.setVisibility(View.GONE);
				setupEasyShipingMethodView.setVisibility(View.GONE);
				shipping_method_tiltle.setVisibility(View.VISIBLE);
			}

		}

		// "Invoice_null" equal to "null" means the user chose no invoice. invoiceId drops to 0 and
		// the "no invoice" text is shown.
		if (helper.getString("easybuyInvoice") != null
				&& !helper.getString("easybuyInvoice").equals("")) {
			if (helper.getString("Invoice_null").equals("null")) {
				invoiceId=0;
				invoice_info_tiltle.setVisibility(View.GONE);
				invoiceInfoView.setVisibility(View.GONE);
				noinvoice.setVisibility(View.VISIBLE);
				invoiceTextView.setVisibility(View.VISIBLE);
			} else {
				// Only the value "easybuyInvoice" loads the user's invoice and clears the flag.
				// Any other non-empty value resets the section to its prompt.
				if (helper.getString("easybuyInvoice").equals("easybuyInvoice")) {
					helper.setString("easybuyInvoice", null);

					try {
						UserInvoice userInvoice = new UserInvoice(this);
						// On 200, the title, content and id come from the loaded invoice. Any
						// other code hides the invoice views and shows the prompt.
						if (userInvoice.getCode() == 200) {
							String invoiceTitle = null;
							String invoiceContent = null;
							Order.OrderInvoice invoice = userInvoice
									.getInvoiceByJson();
							invoiceTitle = invoice.getTitle();
							invoiceContent = invoice.getContent();
							invoiceId=invoice.getInvoiceID();
							setupInvoiceTitle.setText("" + invoiceTitle);
							setupInvoiceContent.setText("" + invoiceContent);
							
							invoiceTextView.setVisibility(View.VISIBLE);
							invoice_info_tiltle.setVisibility(View.GONE);
							invoiceInfoView.setVisibility(View.VISIBLE);

						} else {
							invoiceTextView.setVisibility(View.GONE);
							invoice_info_tiltle.setVisibility(View.VISIBLE);
							noinvoice.setVisibility(View.GONE);
							invoiceInfoView.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					invoiceInfoView.setVisibility(View.GONE);
					invoice_info_tiltle.setVisibility(View.VISIBLE);
					invoiceTextView.setVisibility(View.GONE);
					noinvoice.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Closes the analytics page and session opened in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SetupEasyPurchaseActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Binds every view field from the layout. Callers must run it after setContentView.
	 */
	private void prepareView() {

		easypurchase_back_imgbtn = (ImageButton) findViewById(R.id.easypurchase_back_imgbtn);
		easypurchase_more = (ImageButton) findViewById(R.id.easypurchase_more);
		consignee_info_tiltle = (TextView) findViewById(R.id.consignee_info_tiltle);
		shipping_method_tiltle = (TextView) findViewById(R.id.shipping_method_tiltle);
		invoice_info_tiltle = (TextView) findViewById(R.id.invoice_info_tiltle);
		consignee_info_btn = (LinearLayout) findViewById(R.id.consignee_info_btn);
		shipping_method_btn = (LinearLayout) findViewById(R.id.shipping_method_btn);
		invoice_info_btn = (LinearLayout) findViewById(R.id.invoice_info_btn);
		consigneeInfoTextview = (TextView) findViewById(R.id.consigneeInfoTextview);
		shippingMethodTextView = (TextView) findViewById(R.id.shippingMethodTextView);
		invoiceTextView = (TextView) findViewById(R.id.invoiceTextView);
		setupEasyConsigneeView = (LinearLayout) findViewById(R.id.setupEasyConsigneeView);

		setupConsigneeNameView = (LinearLayout) findViewById(R.id.setupConsigneeNameView);
		setupConsigneeAreaView = (LinearLayout) findViewById(R.id.setupConsigneeAreaView);
		setupConsigneeMoblieView = (LinearLayout) findViewById(R.id.setupConsigneeMoblieView);
		setupConsigneePhoneView = (LinearLayout) findViewById(R.id.setupConsigneePhoneView);
		setupConsigneeEmailView = (LinearLayout) findViewById(R.id.setupConsigneeEmailView);
		setupConsigneeZipCodeView = (LinearLayout) findViewById(R.id.setupConsigneeZipCodeView);

		setupConsigneeName = (TextView) findViewById(R.id.setupConsigneeName);
		setupConsigneeArea = (TextView) findViewById(R.id.setupConsigneeArea);
		setupConsigneeMoblie = (TextView) findViewById(R.id.setupConsigneeMoblie);
		setupConsigneePhone = (TextView) findViewById(R.id.setupConsigneePhone);
		setupConsigneeEmail = (TextView) findViewById(R.id.setupConsigneeEmail);
		setupConsigneeZipCode = (TextView) findViewById(R.id.setupConsigneeZipCode);

		setupEasyShipingMethodView = (LinearLayout) findViewById(R.id.setupEasyShipingMethodView);

		setupshippingMethod = (TextView) findViewById(R.id.setupshippingMethod);

		invoiceInfoView = (LinearLayout) findViewById(R.id.invoiceInfoView);

		noinvoice = (TextView) findViewById(R.id.noinvoice);

		setupInvoiceTitle = (TextView) findViewById(R.id.setupInvoiceTitle);
		setupInvoiceContent = (TextView) findViewById(R.id.setupInvoiceContent);

		keepEasyPurchaseBtn = (Button) findViewById(R.id.keepEasyPurchaseBtn);
	}

	/**
	 * Each call builds a new popup from pop_title_menu and drops it under the "more" button. The
	 * popup is focusable, and its background drawable plus outside touch make a tap outside
	 * dismiss it. pop_other_layout is hidden, leaving the home and group-buy items.
	 */
	public void showPopMenu() {
		View title_menu = LayoutInflater.from(this).inflate(
				R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);

		TextView pop_title_home = (TextView) title_menu
				.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu
				.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu
				.findViewById(R.id.pop_title_groupbuy);

		pop_title_home.setOnClickListener(new EasyPurchaseOnClickListener());
		pop_title_groupbuy
				.setOnClickListener(new EasyPurchaseOnClickListener());

		pop_other_layout.setVisibility(View.GONE);

		pop_menu.showAsDropDown(easypurchase_more);
	}

	/**
	 * Handles every click on this screen with one switch over view ids, including the two popup
	 * items.
	 */
	class EasyPurchaseOnClickListener implements View.OnClickListener {

		Intent commIntent = new Intent();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Both popup items dismiss and drop pop_menu before acting, so the popup does not stay
			// over the next screen or dialog.
			case R.id.pop_title_home:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent homeIntent = new Intent(SetupEasyPurchaseActivity.this,
						HomeActivity.class);
				homeIntent.putExtra("home", "home");
				startActivity(homeIntent);
				break;
			case R.id.pop_title_groupbuy:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				GroupBuyingDialog dialog = new GroupBuyingDialog(
						SetupEasyPurchaseActivity.this);
				dialog.ShowGroupBuyingDialog();
				break;
			case R.id.easypurchase_back_imgbtn:
				finish();
				break;
			case R.id.easypurchase_more:
				showPopMenu();
				break;
			// Reads the "isHaveAddress" extra, not the ishaveAdderss field. When it is false,
			// ShippingAddressActivity opens with the "easybuy" extra; when it is true,
			// ChooseAddressActivity opens with the current deliveryId.
			case R.id.consignee_info_btn:
				boolean isHaveAddress = getIntent().getBooleanExtra(
						"isHaveAddress", false);
				if (!isHaveAddress) {
					commIntent.putExtra("easybuy", "easybuy");
					commIntent.setClass(SetupEasyPurchaseActivity.this,
							ShippingAddressActivity.class);
					startActivity(commIntent);
				} else {
					commIntent.putExtra("deliveryId", deliveryId);
					commIntent.putExtra("ebchooseaddress", "ebchooseaddress");
					commIntent.setClass(SetupEasyPurchaseActivity.this,
							ChooseAddressActivity.class);
					startActivity(commIntent);
				}
				break;
			case R.id.shipping_method_btn:
				// ShippingMethodActivity needs the region ids, so without a known address only a
				// toast asking for the consignee first is shown.
				if (ishaveAdderss) {
					commIntent.putExtra("proID", proID);
					commIntent.putExtra("cityID", cityID);
					commIntent.putExtra("countryID", countryID);
					commIntent.setClass(SetupEasyPurchaseActivity.this,
							ShippingMethodActivity.class);
					startActivity(commIntent);
				} else {
					Toast.makeText(SetupEasyPurchaseActivity.this, "请先选择收货信息。",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.invoice_info_btn:
				commIntent.putExtra("easybuyInvoice", "easybuyInvoice");
				commIntent.setClass(SetupEasyPurchaseActivity.this,
						NeedInvoiceActivity.class);
				startActivity(commIntent);
				break;
			case R.id.keepEasyPurchaseBtn:

				// Saving needs a consignee name and a shipping method; each missing one shows its
				// own toast and stops the save.
				if (setupConsigneeName.getText().equals("")) {
					Toast.makeText(SetupEasyPurchaseActivity.this, "选择收货人信息。",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (setupshippingMethod.getText().equals("")) {
					Toast.makeText(SetupEasyPurchaseActivity.this, "选择配送方式。",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// Sends deliveryId, shippingId and invoiceId, with true, to EasyPurchase. Code 200
				// shows success and closes the screen; any other code shows failure and stays. A
				// JSONException is printed with no toast.
				try {
					EasyPurchase getEasyPurchase = new EasyPurchase(
							SetupEasyPurchaseActivity.this, deliveryId,
							shippingId, invoiceId, true);
					if (getEasyPurchase.getCode() == 200) {
						Toast.makeText(SetupEasyPurchaseActivity.this,
								"保存轻松设置购成功！", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(SetupEasyPurchaseActivity.this,
								"保存轻松购设置失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
		}

	}
}
