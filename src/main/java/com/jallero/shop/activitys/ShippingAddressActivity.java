/*
 * Collects a new shipping address from a form, lets the user pick province, city and district from
 * list dialogs that open one after another, checks the input and posts it to the server. Province
 * data is parsed on a background thread at creation; choosing a province supplies cityList, and
 * choosing a city supplies areaList, so each dialog depends on the one before it. On submit, the
 * click listener runs the checks, commitDelivery sends the fields, and CommitHttpResponse copies
 * the saved address into StoreHelper and closes the screen. The chosen names and ids sit in
 * activity fields shared by the dialogs, the submit checks and the response handler.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.extern.SessionUtil;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.shop.parser.Area;
import com.jallero.shop.parser.AreaParser;
import com.jallero.util.DeviceInfo;
import com.jallero.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingAddressActivity extends Activity {
	/**
	 * Stays null until the background parser in onCreate assigns it; until then the province
	 * button does nothing. Each entry is read through the keys provinceName, provinceId and
	 * cities.
	 */
	private List<Map<String, Object>> provinceList;
	/**
	 * Cities of the province picked last, taken from that province's "cities" entry; each map is
	 * read through cityName, cityId and areas.
	 */
	private List<Map<String, Object>> cityList;
	/**
	 * Districts of the city picked last; may be empty, in which case no district dialog is opened
	 * and the district stays unset.
	 */
	private List<Area> areaList;
	private Button btn_province_Spinner, btn_city_Spinner, btn_county_Spinner;
	private EditText consigneeNameEdit, addressEdit, e_mailEdit, zipCodeEdit,
			mobilePhoneEdit, phoneEdit;
	private Button submitConsigneeInfoBtn;
	private ImageButton shippingAddress_back_imgbtn, alertAdd_more;
	/**
	 * Null means not chosen. Submit requires province and city but not the district, and picking a
	 * higher level resets the lower names to null.
	 */
	private String strProvince = null, strCity = null, strCounty = null;
	/**
	 * Numeric ids sent next to the names in commitDelivery and stored after a successful save;
	 * they start at 0.
	 */
	private int provinceId = 0, cityId = 0, countyId = 0;
	private int provinceFlag = 0, cityFlag = 0;
	private List<Map<String, Object>> data;

	private HttpUtils httpUtils;
	private MyProgressDialog myProgressDialog;
	/**
	 * Holds the popup menu while it is open so the menu item handlers can dismiss it and clear the
	 * reference.
	 */
	private PopupWindow pop_menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipping_address);
		// 加入队列
		ShopApplication.getApplicationInstance().addActivity(this);
		btn_city_Spinner = (Button) findViewById(R.id.city_Spinner);
		btn_county_Spinner = (Button) findViewById(R.id.county_Spinner);
		btn_province_Spinner = (Button) findViewById(R.id.province_Spinner);
		consigneeNameEdit = (EditText) findViewById(R.id.consigneeNameEdit);
		addressEdit = (EditText) findViewById(R.id.addressEdit);
		e_mailEdit = (EditText) findViewById(R.id.e_mailEdit);
		zipCodeEdit = (EditText) findViewById(R.id.zipCodeEdit);
		mobilePhoneEdit = (EditText) findViewById(R.id.mobileEdit);
		phoneEdit = (EditText) findViewById(R.id.phoneEdit);
		submitConsigneeInfoBtn = (Button) findViewById(R.id.submitConsigneeInfoBtn);
		/*
		 * 若用户名是手机号码，则手机输入框默认用户名；若用户名是email地址，则邮箱输入框默认用户名；
		 * 否则两个输入框都是空
		 */
		if (isMobileNO(LoginPage.getUsername(getApplicationContext()))) {
			mobilePhoneEdit.setText(LoginPage
					.getUsername(getApplicationContext()));
		} else if (JugeEmail(LoginPage.getUsername(getApplicationContext()))) {
			e_mailEdit.setText(LoginPage.getUsername(getApplicationContext()));
		}
		shippingAddress_back_imgbtn = (ImageButton) findViewById(R.id.shippingAddress_back_imgbtn);

		//加号
		alertAdd_more = (ImageButton) findViewById(R.id.alertAdd_more);

		// A single listener class dispatches every click by view id, so all buttons and popup menu
		// items share one switch.
		btn_city_Spinner.setOnClickListener(new ShippingAddressOnClickListener());
		btn_county_Spinner
				.setOnClickListener(new ShippingAddressOnClickListener());
		btn_province_Spinner
				.setOnClickListener(new ShippingAddressOnClickListener());
		submitConsigneeInfoBtn
				.setOnClickListener(new ShippingAddressOnClickListener());
		shippingAddress_back_imgbtn
				.setOnClickListener(new ShippingAddressOnClickListener());

		alertAdd_more
		.setOnClickListener(new ShippingAddressOnClickListener());

		// 活动加载初始化省市区数组
		new Thread() {
			public void run() {
				AreaParser parser = new AreaParser(ShippingAddressActivity.this);
				provinceList = parser.parser();
			};
		}.start();

	}

	
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so analytics count the time this screen is in the
		// foreground under the same page name.
		MobclickAgent.onPageStart("ShippingAddressActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShippingAddressActivity");
		MobclickAgent.onPause(this);
	}	
	
	
	
	
	  /**
	   * Builds a fresh popup each time the plus button is tapped; only the home and group-buy
	   * items are active, since the other section is hidden.
	   */
	  public void showPopMenu()
	   {
	    //加载pop_title_menu布局
	    View title_menu=((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_title_menu, null);
	    // The last argument makes the popup focusable, so it takes key and touch input while
	    // shown.
	    pop_menu=new PopupWindow(title_menu,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);//popuwindow形势设置
	    // A non-null background is what lets outside touches and the back key dismiss the popup,
	    // together with setOutsideTouchable.
	    pop_menu.setBackgroundDrawable(new PaintDrawable());//设置背景
	    pop_menu.setOutsideTouchable(true);//设置外部可触
	    
	    TextView pop_title_home=(TextView)title_menu.findViewById(R.id.pop_title_home);
	    LinearLayout pop_other_layout=(LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
	    LinearLayout pop_title_groupbuy=(LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
	    
	    pop_title_home.setOnClickListener(new ShippingAddressOnClickListener());
	    pop_title_groupbuy.setOnClickListener(new ShippingAddressOnClickListener());
	
	    pop_other_layout.setVisibility(View.GONE);//不显示其他layout的内容
	
	    // Anchored just below the plus button in the title bar.
	    pop_menu.showAsDropDown(alertAdd_more);
	   } 

	// 提交配送地址
	private void commitDelivery() {
		// Sends the form as one request: the field map becomes JSON under "param", and a session
		// id built from device info and user id goes under "req".
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("custdeliver");
			Map<String, Object> params = new HashMap<String, Object>();
			// Both the numeric ids and the display names of province, city and district are sent;
			// district values are 0 and null when no district was chosen.
			params.put("cityId", cityId);
			params.put("cityName", strCity);
			params.put("consignee", consigneeNameEdit.getText().toString());
			params.put("districtId", countyId);
			params.put("districtName", strCounty);
			params.put("email", e_mailEdit.getText().toString());
			params.put("mobile", mobilePhoneEdit.getText().toString());
			params.put("provinceId", provinceId);
			params.put("provinceName", strProvince);
			params.put("street", addressEdit.getText().toString());
			params.put("tel", phoneEdit.getText().toString());
			params.put("zipCode", zipCodeEdit.getText().toString());
			// Login identity from LoginPage is added to the body, alongside the session id below.
			params.put("userId", LoginPage.getUserid(this));
			params.put("userName", LoginPage.getUsername(this));
			params.put("token", LoginPage.getUserToken(this));

			String deviceinfo = new DeviceInfo(this).getBaseStr();
			int userid = LoginPage.getUserid(this);
			request.putParams("req",
					SessionUtil.getSessionid(deviceinfo, userid));
			request.putParams("param", JsonUtil.MapToJSON(params));

			// The request scope doubles as the URL key passed to HttpUtils; a new HttpUtils is
			// made for each submit.
			httpUtils = new HttpUtils(this);
			httpUtils.setNewWay(request.isNewWay());
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			// The outcome is handled asynchronously by CommitHttpResponse, which shows progress,
			// stores the result and finishes the activity.
			httpUtils.post(new CommitHttpResponse());

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Response handler for the save request; on success it writes the whole address to StoreHelper
	 * before closing the screen.
	 */
	class CommitHttpResponse extends JsonHttpResponseHandler {
		/**
		 * Falls back to 1 when the response has no data object or that object has no deliverId.
		 */
		private int deliverId = 1;

		@Override
		public void onStart() {
			super.onStart();
			// Shown when the request starts; both onSuccess and onFailure cancel it, so every path
			// that reaches a callback closes it.
			myProgressDialog = new MyProgressDialog(ShippingAddressActivity.this, "正在保存地址");
			myProgressDialog.show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("===============response:" + response);
			// Only data.deliverId is read from the response; a parse error is printed and the
			// default id is kept, so the address is still stored.
			if (response.has("data")) {
				JSONObject data;
				try {
					data = response.getJSONObject("data");
					if (data != null && data.has("deliverId")) {
						deliverId = data.getInt("deliverId");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			myProgressDialog.cancel();
			StoreHelper storeHelper = new StoreHelper(getApplicationContext());
			// When the activity was opened with the extra easybuy set to "easybuy", an extra
			// marker is stored as well.
			if (getIntent().getStringExtra("easybuy") != null && getIntent().getStringExtra("easybuy").equals("easybuy")) {
				storeHelper.setString("easybuy", "easybuyaddress");
			}
			// Every field is written under a fixed key before finish, so the values are in the
			// store by the time this activity closes.
			storeHelper.setString("newCreatAdderssBackFlg", "refreshDada");
			storeHelper.setString("consigneeName",
					consigneeNameEdit.getText().toString());
			storeHelper.setString("Province", strProvince);
			storeHelper.setInteger("provinceId", provinceId);
			storeHelper.setString("City", strCity);
			storeHelper.setInteger("cityId", cityId);
			storeHelper.setString("County", strCounty);
			storeHelper.setInteger("countyId", countyId);
			storeHelper.setString("address", addressEdit.getText().toString());
			storeHelper.setString("e_mail", e_mailEdit.getText().toString());
			storeHelper.setString("zipCode", zipCodeEdit.getText().toString());
			// Joined with two spaces between parts, for example province A, city B, district C
			// gives "A  B  C".
			storeHelper.setString("area", strProvince + "  " + strCity + "  "
					+ strCounty);
			storeHelper.setString("mobilePhone", mobilePhoneEdit.getText().toString());
			storeHelper.setString("phone", phoneEdit.getText().toString());
			storeHelper.setInteger("deliveryId", deliverId);
			storeHelper.setInteger("newCreatAdderssFlg", 0);
			storeHelper.setBoolean("shippingAddressBackFlag", true);
			ShippingAddressActivity.this.finish();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("===============errorResponse:" + errorResponse);
			// On failure the form is left filled in so the user can try again after the toast.
			myProgressDialog.cancel();
			Toast.makeText(ShippingAddressActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
		}

	}

	class ShippingAddressOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			
            // Closes the popup first, then opens the home screen with the extra home=home.
            case R.id.pop_title_home:
        	   if(pop_menu!=null)
               {
                pop_menu.dismiss();
                pop_menu=null;
               }
        	   Intent homeIntent =new Intent(ShippingAddressActivity.this,HomeActivity.class);
               homeIntent.putExtra("home", "home");
               startActivity(homeIntent);//跳转到主页
                   break;

                 // Closes the popup and opens the group-buying dialog over this screen.
                 case R.id.pop_title_groupbuy:
                	   if(pop_menu!=null)
                       {
                        pop_menu.dismiss();
                        pop_menu=null;
                       }
                	   GroupBuyingDialog dialog=new GroupBuyingDialog(ShippingAddressActivity.this);
                        dialog.ShowGroupBuyingDialog();
                 
                   break;
			case R.id.shippingAddress_back_imgbtn:
				ShippingAddressActivity.this.finish();
				break;
            case R.id.alertAdd_more:
            	showPopMenu();
            	break;
			// Opening the province picker clears the street field because the region is about to
			// change.
			case R.id.province_Spinner:
				if (provinceList != null) {
					provinceAlertDialog();
					addressEdit.setText("");
				}
				break;
			// A null cityList means no province was picked yet; an empty list opens nothing and
			// shows no message.
			case R.id.city_Spinner:
				if (cityList != null) {
					if(cityList.size()>0){
						cityAlertDialog();
						addressEdit.setText("");
					}
				} else {
					Toast.makeText(ShippingAddressActivity.this, "请选择省份",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// A null areaList means no city was picked yet; an empty list means the chosen city
			// has no districts.
			case R.id.county_Spinner:
				// 县区对话框
				if (areaList != null) {
					if(areaList.size()>0){
						countryAlertDialog();
						addressEdit.setText("");
					} else {
						Toast.makeText(ShippingAddressActivity.this, "无地区信息",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ShippingAddressActivity.this, "请选择省份",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Checks run in order: name, province, city, street, then at least one of mobile or
			// landline. Each failure shows one toast and stops, so only the first problem is
			// reported.
			case R.id.submitConsigneeInfoBtn:
				if (TextUtils.isEmpty(consigneeNameEdit.getText().toString()
						.trim())) {
					Toast.makeText(ShippingAddressActivity.this, "请填写收货人姓名",
							Toast.LENGTH_SHORT).show();
				} else if (strProvince == null) {
					Toast.makeText(ShippingAddressActivity.this, "请选择省",
							Toast.LENGTH_SHORT).show();
					
				} else if (strCity == null) {
					Toast.makeText(ShippingAddressActivity.this, "请选市",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(addressEdit.getText().toString()
						.trim())) {
					Toast.makeText(ShippingAddressActivity.this, "请填写详细收货地址！",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(mobilePhoneEdit.getText()
						.toString().trim())
						&& TextUtils.isEmpty(phoneEdit.getText().toString()
								.trim())) {
					Toast.makeText(ShippingAddressActivity.this, "请填写联系方式！",
							Toast.LENGTH_SHORT).show();
				} else {
					// Past the contact check, the mobile number is still required and must pass
					// isMobileNO. Email, zip code and landline are optional, but each one that is
					// filled must pass its own format check before commitDelivery runs. For
					// example, mobile empty and landline "0755-1234567" passes the check above but
					// is rejected here with the mobile prompt.
					if (!TextUtils.isEmpty(mobilePhoneEdit.getText()
							.toString().trim())) {
						if (isMobileNO(mobilePhoneEdit.getText().toString())) {
							if (!TextUtils.isEmpty(e_mailEdit.getText()
									.toString().trim())) {
								// A filled email must match JugeEmail; the zip and landline checks
								// below repeat the same optional rule as the branch without an
								// email.
								if (JugeEmail(e_mailEdit.getText().toString())) {
									if (!TextUtils.isEmpty(zipCodeEdit
											.getText().toString().trim())) {
										if (checkPost(zipCodeEdit.getText()
												.toString())) {
											if (!TextUtils
													.isEmpty(phoneEdit
															.getText()
															.toString().trim())) {
												if (checkPhone(phoneEdit
														.getText().toString())) {
													commitDelivery();
												} else {
													Toast.makeText(
															ShippingAddressActivity.this,
															"请填写正确的电话号码！",
															Toast.LENGTH_SHORT)
															.show();
												}
											} else {
												commitDelivery();
											}
										} else {
											Toast.makeText(
													ShippingAddressActivity.this,
													"请填写正确的邮编号！",
													Toast.LENGTH_SHORT).show();
										}
									} else {
										// Zip left empty: only the landline remains to check, and
										// an empty landline goes straight to submit.
										if (!phoneEdit.getText().toString().equals("")) {
											if (checkPhone(phoneEdit
													.getText().toString())) {
												commitDelivery();
											} else {
												Toast.makeText(
														ShippingAddressActivity.this,
														"请填写正确的电话号码！",
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											commitDelivery();
										}
									}
								} else {
									Toast.makeText(ShippingAddressActivity.this,
											"请填写正确的邮箱！", Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								// No email: the zip code is checked next if present, then the
								// landline.
								if (!zipCodeEdit.getText().toString()
										.equals("")) {
									if (checkPost(zipCodeEdit.getText()
											.toString())) {
										if (!phoneEdit.getText().toString()
												.equals("")) {
											if (checkPhone(phoneEdit.getText()
													.toString())) {
												commitDelivery();
											} else {
												Toast.makeText(
														ShippingAddressActivity.this,
														"请填写正确的电话号码！",
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											commitDelivery();
										}
									} else {
										Toast.makeText(
												ShippingAddressActivity.this,
												"请填写正确的邮编号！",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									// Neither email nor zip given: the landline is the last
									// optional field to check.
									if (!phoneEdit.getText().toString().equals("")) {
										if (checkPhone(phoneEdit
												.getText().toString())) {
											commitDelivery();
										} else {
											Toast.makeText(
													ShippingAddressActivity.this,
													"请填写正确的电话号码！",
													Toast.LENGTH_SHORT)
													.show();
										}
									} else {
										commitDelivery();
									}
								}
							}
						} else {
							Toast.makeText(ShippingAddressActivity.this,
									"请填写正确的手机号！", Toast.LENGTH_SHORT).show();
						}
					} else{
						Toast.makeText(ShippingAddressActivity.this,
									"请填写手机号！", Toast.LENGTH_SHORT).show();
					}

				}
				break;
			}
		}
	}

	// 动态生成省份对话框
	protected void provinceAlertDialog() {
		// The button is disabled while its dialog is open, so repeated taps cannot stack dialogs;
		// picking an item or cancelling turns it back on.
		btn_province_Spinner.setClickable(false);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(
				R.layout.shipping_address_listview,
				(ViewGroup) findViewById(R.id.layout_myview));
		ListView myListView = (ListView) layout.findViewById(R.id.mylistview);

		data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < provinceList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("provinceName", provinceList.get(i)
					.get("provinceName").toString());
			map.put("provinceId", provinceList.get(i)
					.get("provinceId").toString());
			map.put("cities", provinceList.get(i).get("cities"));
			data.add(map);
		}
		// The adapter is backed by provinceList itself, so a clicked item is the parser's own
		// province map.
		ProvinceAdapter myAdapter = new ProvinceAdapter(this, provinceList);
		myListView.setAdapter(myAdapter);

		// 创建一个对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 给对话框设置视图
		builder.setView(layout);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setTitle("请选择省:");

		alertDialog.show();

		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				provinceFlag = 1;
				cityFlag = 0;
				// The clicked province's "cities" list becomes cityList for the next dialog.
				HashMap<String, Object> map = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				cityList = (List<Map<String, Object>>) map.get("cities");
				provinceId = Integer
						.valueOf(map.get("provinceId").toString());
				strProvince = map.get("provinceName").toString();
				// Changing province resets the city and district labels and names, so submit
				// demands a new city even if one was picked before.
				btn_city_Spinner.setText("");
				btn_county_Spinner.setText("");
				btn_province_Spinner.setText(strProvince);
				strCity = null;
				strCounty = null;

				btn_province_Spinner.setClickable(true);
				// 关闭省份对话框
				alertDialog.dismiss();
				// 弹出城市对话框
				cityAlertDialog();
			}
		});

		// Back key or outside touch cancels without a choice; only the button state is restored.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				btn_province_Spinner.setClickable(true);
			}

		});
	}

	// 动态生成城市对话框
	protected void cityAlertDialog() {
		// Same pattern as the province picker, driven by cityList from the chosen province.
		btn_city_Spinner.setClickable(false);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(
				R.layout.shipping_address_listview,
				(ViewGroup) findViewById(R.id.layout_myview));
		ListView myListView = (ListView) layout.findViewById(R.id.mylistview);

		CityAdapter myAdapter = new CityAdapter(this, cityList);
		myListView.setAdapter(myAdapter);

		// 创建一个对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 给对话框设置视图
		builder.setView(layout);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setTitle("请选择市:");

		alertDialog.show();

		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				cityFlag = 1;
				HashMap<String, Object> map = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				// The clicked city's "areas" list becomes areaList, and any district chosen before
				// is cleared.
				areaList = (List<Area>) map.get("areas");
				cityId = Integer.valueOf(map.get("cityId").toString());
				strCity = map.get("cityName").toString();
				btn_county_Spinner.setText("");
				btn_city_Spinner.setText(strCity);
				strCounty = null;

				btn_city_Spinner.setClickable(true);
				alertDialog.dismiss();
				// The district dialog opens only when the city has districts; otherwise the
				// district stays null, which submit allows.
				if(areaList.size()>0){
					// 弹出县区对话框
					countryAlertDialog();
				}
			}
		});

		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				btn_city_Spinner.setClickable(true);
			}

		});
	}

	// 生成县区对话框
	@SuppressLint("InflateParams")
	protected void countryAlertDialog() {
		// Last step of the chain; items are Area objects rather than maps.
		btn_county_Spinner.setClickable(false);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(
				R.layout.shipping_address_listview,
				(ViewGroup) findViewById(R.id.layout_myview));
		ListView myListView = (ListView) layout.findViewById(R.id.mylistview);

		AreaAdapter myAdapter = new AreaAdapter(this, areaList);
		myListView.setAdapter(myAdapter);

		// 创建一个对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 给对话框设置视图
		builder.setView(layout);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setTitle("请选择区:");

		alertDialog.show();

		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Area map = (Area) parent.getItemAtPosition(position);
				// The district id is turned into an int through Integer.valueOf and stored with
				// the display name.
				countyId = Integer.valueOf(map.getAreaId());
				strCounty = map.getArea();
				btn_county_Spinner.setText(strCounty);
				btn_county_Spinner.setClickable(true);
				alertDialog.dismiss();
			}
		});
		
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				btn_county_Spinner.setClickable(true);
			}

		});
	}

	// 省份Adapter
	class ProvinceAdapter extends BaseAdapter {
		Context context;
		private LayoutInflater inflater;
		private List<Map<String, Object>> mList;

		@SuppressWarnings("unchecked")
		public ProvinceAdapter(Context context, List<Map<String, Object>> list) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
			mList = list;
		}

		public class Holder {
			TextView name;
		}

		@Override
		public Object getItem(int position) {
			// Returns the raw entry, which the item click handlers read through getItemAtPosition.
			return mList.get(position);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Row views are reused: a new row is inflated and its holder tagged only when
			// convertView is null; otherwise the tagged holder is reused.
			if (null == convertView) {
				holder = new Holder();
				convertView = inflater.inflate(
						R.layout.shipping_address_items, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.shipping_address_name);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Rows show only the province name; the other entries in the map stay in the list for
			// the click handler.
			holder.name.setText(mList.get(position).get("provinceName")
					.toString());
			return convertView;
		}
	}

	// 城市Adapter
	class CityAdapter extends BaseAdapter {
		Context context;
		private LayoutInflater inflater;
		private List<Map<String, Object>> mList;

		@SuppressWarnings("unchecked")
		public CityAdapter(Context context, List<Map<String, Object>> list) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
			mList = list;
		}

		public class Holder {
			TextView name;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (null == convertView) {
				holder = new Holder();
				convertView = inflater.inflate(
						R.layout.shipping_address_items, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.shipping_address_name);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// City rows display cityName from each map.
			holder.name.setText(mList.get(position).get("cityName").toString());
			return convertView;
		}
	}

	// 县区Adapter
	class AreaAdapter extends BaseAdapter {
		Context context;
		private LayoutInflater inflater;
		private List<Area> mList;

		public AreaAdapter(Context context, List<Area> list) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
			mList = list;
		}

		public class Holder {
			TextView name;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (null == convertView) {
				holder = new Holder();
				convertView = inflater.inflate(
						R.layout.shipping_address_items, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.shipping_address_name);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// District rows display the Area's name text.
			holder.name.setText(mList.get(position).getArea());
			return convertView;
		}
	}

	// 验证邮箱地址是否正确
	private boolean JugeEmail(String e_mail) {
		String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(e_mail);
		boolean isMatched = matcher.matches();
		return isMatched;
	}

	// 验证手机号码是否正确
	public boolean isMobileNO(String mobiles) {
		// Eleven digits starting with 1 and then 3, 4, 5 or 8. Example: "13800000000" matches;
		// "17000000000" fails on its second digit, and a 10-digit number fails on length.
		String check = "^(1[3458][0-9]{1})[0-9]{8}$";
		Pattern p = Pattern.compile(check);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	// 验证电话号码是否正确
	public boolean checkPhone(String phone) {

		// Accepts area code and number joined by a hyphen: 4 digits and 8 or 7, or 3 digits and 8.
		// Example: "0755-1234567" matches; "010-1234567" fails, since a 3-digit code needs 8
		// digits.
		return phone.matches("\\d{4}-\\d{8}|\\d{4}-\\d{7}|\\d{3}-\\d{8}");
	}

	// 验证邮编是否正确
	public boolean checkPost(String post) {

		// With matches the whole string must be six digits whose first is not zero, so "100000"
		// passes and "012345" or "1000000" fail.
		return post.matches("[1-9]\\d{5}(?!\\d)");
	}
}
