/*
 * Edits or deletes one saved delivery address. The form is filled from values kept in StoreHelper,
 * and the user picks province, city and district through chained list dialogs. The fields are then
 * validated and a ModifyDelivery request is sent through HttpRequestIntentService. AreaParser
 * builds the region tree on a worker thread. Picking a province exposes its cities, and picking a
 * city exposes its areas, so the dialogs only work in that order. Each request carries a Messenger
 * for myHandler, which writes a saved address back to StoreHelper, closes the screen and
 * broadcasts list refreshes.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.pages.ModifyDeliveryPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.parser.Area;
import com.jallero.shop.parser.AreaParser;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.ModifyDelivery;
import com.jallero.trade.Region;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>Description: 修改或删除地址</p>
 * @title ModifyAddressActivity.java
 */
@SuppressLint("HandlerLeak")
public class ModifyAddressActivity extends Activity implements OnClickListener{
	private TextView provinceTV, cityTV, districtTV, saveTV;
	private ImageButton back,modify_more;
	private LinearLayout provinceBtn, cityBtn, districtBtn, save, delete; 
	
	/**
	 * Ids of the selected regions, sent with a save. The reset paths set them to 0 when no region
	 * of that level is chosen.
	 */
	private int provinceId, cityId, districtId;
	
	/**
	 * Region names shown and sent with a save. district is "" when the stored county was blank,
	 * and null after a province or city change until a district is picked.
	 */
	private String province, city, district;
	
	private EditText consigneeET, streetET, zipET, mobileET, telET, emailET;
	
	private StoreHelper store;
	
	/**
	 * Taken from the intent extra "deliverId". On a successful reply it is parsed back to an int,
	 * so it must be a decimal number string.
	 */
	private String deliveryId;
	
	/**
	 * Created with the "deleting" text and shown only by the delete path, but myHandler dismisses
	 * it on every reply.
	 */
	private MyProgressDialog myProgressDialog;
	
	/**
	 * Read only by the runnable r to decide whether to finish; nothing shown here writes it.
	 */
	private String message;
	
	/**
	 * Set by showPopMenu and set back to null when one of the popup entries dismisses it.
	 */
	private PopupWindow pop_menu;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_address);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Registers with the application instance whose exit() the quit dialog calls, so that exit
		// can reach this screen.
		ShopApplication.getApplicationInstance().addActivity(this);
		// Must run before obtainAddressAndInit, which writes into the views that prepare looks up.
		prepare();	
		obtainAddressAndInit();
		// The region tree is parsed off the main thread. provinceList stays null until it
		// finishes, and in that window a tap on the province row does nothing.
		new Thread(){
			public void run() {
				AreaParser parser = new AreaParser(ModifyAddressActivity.this);
				provinceList = parser.parser();
			}
		}.start();
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The page-start/resume calls here pair with the page-end/pause calls in onPause for Umeng
		// page statistics.
		MobclickAgent.onPageStart("ModifyAddressActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ModifyAddressActivity");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * <p>Description: 初始化地址</p>
	 */
	private void obtainAddressAndInit(){
		// Reads back the keys that myHandler writes after a successful save, so the form opens
		// with the last saved values.
		store = new StoreHelper(this);
		consigneeET.setText(store.getString("consigneeName"));
		provinceTV.setText(store.getString("Province"));
		cityTV.setText(store.getString("City"));
		// A county that is blank or the literal text "null" counts as absent: the hint is shown,
		// district becomes "" and districtId 0.
		if(!store.getString("County").trim().equals("") && !store.getString("County").trim().equals("null") && store.getString("County").trim() != null ){
			districtTV.setText(store.getString("County"));
			districtId = store.getInteger("countyId");
			district = store.getString("County");
		}else{
			districtTV.setText("");
			districtTV.setHint("请选择县");
			district = "";
			districtId = 0;
		}
		streetET.setText(store.getString("address"));
		// Zip, phone and e-mail use the same blank-or-"null" rule and leave an empty field instead
		// of showing the text "null".
		if(!store.getString("zipCode").trim().equals("")&&!store.getString("zipCode").trim().equals("null") && store.getString("zipCode").trim() != null){
			zipET.setText(store.getString("zipCode"));
		}else{
			zipET.setText("");
		}
		
		mobileET.setText(store.getString("mobilePhone"));
		if(!store.getString("phone").trim().equals("")&&!store.getString("phone").trim().equals("null") && store.getString("phone").trim() != null){
			telET.setText(store.getString("phone"));
		}else{
			telET.setText("");
		}
		
		if(!store.getString("e_mail").trim().equals("")&&!store.getString("e_mail").trim().equals("null")&& store.getString("e_mail").trim() != null){
			emailET.setText(store.getString("e_mail"));
		}else{
			emailET.setText("");
		}
		
		deliveryId = getIntent().getStringExtra("deliverId");
		
		
		// Ids and names are copied into the fields so that a save without touching the region
		// dialogs resends the stored regions.
		cityId = store.getInteger("cityId");
		provinceId = store.getInteger("provinceId");
		province = store.getString("Province");
		city = store.getString("City");
		
	}
	
	/**
	 * <p>Description: 界面初始变量化</p>
	 */
	private void prepare(){
		// Looks up every view and attaches listeners. The activity itself handles the header
		// buttons, rows and save/delete; the five channel tabs get MenuOnClickListener.
		back = (ImageButton)findViewById(R.id.modify_back);
		modify_more = (ImageButton)findViewById(R.id.modify_more);
		back.setOnClickListener(this);
		modify_more.setOnClickListener(this);
		myProgressDialog = new MyProgressDialog(this,"正在删除地址...");
		provinceBtn = (LinearLayout)findViewById(R.id.modify_province);
		provinceBtn.setOnClickListener(this);
		cityBtn = (LinearLayout)findViewById(R.id.modify_city);
		cityBtn.setOnClickListener(this);
		districtBtn = (LinearLayout)findViewById(R.id.modify_district);
		districtBtn.setOnClickListener(this);
		consigneeET = (EditText)findViewById(R.id.modify_consignee);
		streetET = (EditText)findViewById(R.id.modify_street);
		zipET = (EditText)findViewById(R.id.modify_zip);
		mobileET = (EditText)findViewById(R.id.modify_mobile);
		telET = (EditText)findViewById(R.id.modify_tel);
		emailET = (EditText)findViewById(R.id.modify_email);
		saveTV = (TextView)findViewById(R.id.modify_save);
		saveTV.setOnClickListener(this);
		delete = (LinearLayout)findViewById(R.id.modify_delete);
		delete.setOnClickListener(this);
		
		provinceTV = (TextView)findViewById(R.id.modify_province_tv);
		cityTV = (TextView)findViewById(R.id.modify_city_tv);
		districtTV = (TextView)findViewById(R.id.modify_district_tv);
		
		save = (LinearLayout)findViewById(R.id.modify_save1);
		save.setOnClickListener(this);
		
		findViewById(R.id.channel1).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel2).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel3).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel4).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel5).setOnClickListener(new MenuOnClickListener());
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.modify_back:
			this.finish();
			break;
		// Both save controls (modify_save and modify_save1) lead to the same confirmation and
		// saveInfo.
		case R.id.modify_save:
			AlertDialog.Builder builder = new AlertDialog.Builder(ModifyAddressActivity.this);
			builder.setTitle("提示");
			builder.setMessage("是否确认保存");
			// The confirming "确定" action sits in the negative-button slot and "取消" in the positive
			// one, which decides their placement in the dialog.
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveInfo();
				}
			});
			builder.setPositiveButton("取消", null);
			builder.create().show();
			break;
		case R.id.modify_more:
			showPopMenu();
			break;
		case R.id.modify_province:
			// Guards against the window before the background parse has filled provinceList.
			if(this.provinceList!=null){
				provinceAlertDialog();
				// Any region change makes the old street text stale, so it is cleared as soon as a
				// region dialog opens.
				streetET.setText("");//清空详细地址信息
			}
			break;
		case R.id.modify_city:
			// cityList is only set after a province is picked in provinceAlertDialog; before that
			// the user is asked to choose a province. An empty list does nothing.
			if(this.cityList != null){
				if(cityList.size() >0){
					cityAlertDialog();
					streetET.setText("");//清空详细地址信息
				}
			}else{
				Toast.makeText(this,"请选择省份",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.modify_district:
			// areaList is null until a city is picked (prompt for a province), and empty when that
			// city has no areas (the "no area info" toast).
			if(this.areaList != null){
				if(areaList.size()>0){
					countryAlertDialog();
					streetET.setText("");//清空详细地址信息
				}else{
					Toast.makeText(this,"无地区信息",Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this,"请选择省份",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.modify_delete:
			AlertDialog.Builder deledeBuilder = new AlertDialog.Builder(ModifyAddressActivity.this);
			deledeBuilder.setTitle("提示");
			deledeBuilder.setMessage("是否确认删除");
			deledeBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ModifyDelivery delivery = new ModifyDelivery();
					delivery.setUserId(LoginPage.getUserid(ModifyAddressActivity.this));
					delivery.setUserName(LoginPage.getUsername(ModifyAddressActivity.this));
					delivery.setToken(LoginPage.getUserToken(ModifyAddressActivity.this));
					delivery.setDeliverId(deliveryId+"");
					// Flag 2 marks a delete; info() sends flag 1 for a save. The request carries
					// only the user credentials and the delivery id.
					delivery.setModifyFlg(2);
					ModifyDeliveryPage modifyPage = new ModifyDeliveryPage(ModifyAddressActivity.this, delivery);
					Intent intent = new Intent(ModifyAddressActivity.this,HttpRequestIntentService.class);
					intent.putExtra("requestPage", modifyPage);
					// Each request gets its own Messenger. The service replies through it, and
					// myHandler runs on the main thread that created it.
					intent.putExtra("messenger", new Messenger(new myHandler()));
					startService(intent);
					myProgressDialog.show();
				}
			});
			deledeBuilder.setPositiveButton("取消", null);
			deledeBuilder.create().show();
			break;
		case R.id.modify_save1:
			AlertDialog.Builder alBuilder = new AlertDialog.Builder(ModifyAddressActivity.this);
			alBuilder.setTitle("提示");
			alBuilder.setMessage("是否确认保存");
			alBuilder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveInfo();
				}
			});
			alBuilder.setPositiveButton("取消", null);
			alBuilder.create().show();
			break;
		// Reached from the popup, because showPopMenu registers this activity as the click
		// listener for its entries.
		case R.id.pop_title_home:
			if (pop_menu != null) {
				pop_menu.dismiss();
				pop_menu = null;
			}
			Intent  homeIntent  = new Intent(this, HomeActivity.class);
			homeIntent.putExtra("home", "home");
			startActivity(homeIntent);
			break;
	    case R.id.pop_title_groupbuy:
	    	if (pop_menu != null) {
				pop_menu.dismiss();
				pop_menu = null;
			}
	    	GroupBuyingDialog dialog = new GroupBuyingDialog(this);
			dialog.ShowGroupBuyingDialog();
			break;
		}

	}
	/** 
	 * 弹出菜单 
	 * */
	public void showPopMenu() {
		// Builds a new popup on every tap of modify_more and keeps it in pop_menu so the entry
		// handlers can dismiss it.
		View title_menu = LayoutInflater.from(this).inflate(
				R.layout.pop_title_menu, null);
		// 参数依次是，视图，宽，高
		pop_menu = new PopupWindow(title_menu,
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
		// The background drawable together with setOutsideTouchable lets a touch outside the popup
		// close it.
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);

		TextView pop_title_home = (TextView) title_menu
				.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu
				.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu
				.findViewById(R.id.pop_title_groupbuy);
		pop_title_home.setOnClickListener(this);
		pop_title_groupbuy.setOnClickListener(this);
		// 活动窗去掉
		pop_other_layout.setVisibility(View.GONE);

		// Anchors the popup just below the "more" button.
		pop_menu.showAsDropDown(modify_more);

	}
	/**
	 * <p>Description: 判断消费者修改信息</p>
	 */
	private void saveInfo(){
		// Checks, in order, consignee, province text, city text, street, mobile not empty, then
		// formats. Only the first failure shows a toast. District, telephone and zip are never
		// checked.
		if(!TextUtils.isEmpty(consigneeET.getText().toString().trim())){
			if(!TextUtils.isEmpty(provinceTV.getText().toString().trim())){
				if(!TextUtils.isEmpty(cityTV.getText().toString().trim())){
					if(!TextUtils.isEmpty(streetET.getText().toString().trim())){
						if(!TextUtils.isEmpty(mobileET.getText().toString().trim())){
							// E-mail is optional. When it is filled it must also pass JugeEmail;
							// when empty only the mobile format is checked.
							if(!TextUtils.isEmpty(emailET.getText().toString().trim())){
									// Mobile is checked before e-mail, so when both are malformed
									// only the mobile toast appears.
									if(isMobileNO(mobileET.getText().toString())){
										if(JugeEmail(emailET.getText().toString())){
											info();
										}else{
											Toast.makeText(ModifyAddressActivity.this, "电子邮件格式错误", Toast.LENGTH_SHORT).show();
										}
									}else{
										Toast.makeText(ModifyAddressActivity.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
									}
								}else{
									if(isMobileNO(mobileET.getText().toString())){
										info();
									}else{
										Toast.makeText(ModifyAddressActivity.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
									}
								}
							}else{
								Toast.makeText(ModifyAddressActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(ModifyAddressActivity.this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(ModifyAddressActivity.this, "市级不能为空", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(ModifyAddressActivity.this, "省级不能为空", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(ModifyAddressActivity.this, "收货人不能为空", Toast.LENGTH_SHORT).show();
			}
	}
	private void info(){
		// Builds the save request (flag 1) from the region fields and the current form text.
		// Unlike delete, it shows no progress dialog.
		ModifyDelivery delivery = new ModifyDelivery();
		delivery.setUserId(LoginPage.getUserid(ModifyAddressActivity.this));
		delivery.setUserName(LoginPage.getUsername(ModifyAddressActivity.this));
		delivery.setToken(LoginPage.getUserToken(ModifyAddressActivity.this));
		delivery.setDeliverId(deliveryId+"");
		delivery.setModifyFlg(1);
		delivery.setProvinceId(provinceId);
		delivery.setProvinceName(province);
		delivery.setCityId(cityId);
		delivery.setCityName(city);
		// District is left out when it is null after a province or city change without a district
		// pick. The "" set at load time is still sent, with id 0.
		if(district!=null){
			delivery.setDistrictId(districtId);
			delivery.setDistrictName(district);
		}
		delivery.setStreet(streetET.getText().toString());
		delivery.setConsignee(consigneeET.getText().toString());
		delivery.setTel(telET.getText().toString());
		delivery.setMobile(mobileET.getText().toString());
		delivery.setEmail(emailET.getText().toString());
		delivery.setZipCode(zipET.getText().toString());
		
		ModifyDeliveryPage modify = new ModifyDeliveryPage(ModifyAddressActivity.this, delivery);
		Intent intent = new Intent(ModifyAddressActivity.this,HttpRequestIntentService.class);
		intent.putExtra("requestPage", modify);
		intent.putExtra("messenger", new Messenger(new myHandler()));
		startService(intent);
	}
	
	/**
	 * <p>Description: 区域页面</p>
	 */
	private void districtUI(){
		// Disabled while the dialog is open so a second tap cannot stack another dialog. The item
		// click and the cancel listener both re-enable it.
		districtBtn.setClickable(false);
		LayoutInflater inflater =  (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		/* 提取alert dialg上listview用的layout */
		View mView = inflater.inflate(R.layout.shipping_address_listview, (ViewGroup) findViewById(R.id.layout_myview));
		ListView mListView = (ListView) mView.findViewById(R.id.mylistview);
		// Region.getSubRegionList is given the current cityId and level 3. It returns an
		// id-to-name map whose entries ModifyAddressAdapter lists.
		ModifyAddressAdapter adapter =  new ModifyAddressAdapter(ModifyAddressActivity.this, Region.getSubRegionList(ModifyAddressActivity.this, cityId,3));
		mListView.setAdapter(adapter);
		/* 构造出来dialog用于显示地区列表 */
		AlertDialog.Builder builder = new AlertDialog.Builder(ModifyAddressActivity.this);
		builder.setView(mView);
		builder.setTitle("请选择县区");
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();// 开启dialog 
		
		//将dialog上的listview的点击事件上加上相应的动作
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, 
					View v, int position, long id) {
				//设置对应的类的值 
				Entry<Integer, String> tempMap = (Map.Entry<Integer, String>)adapterView.getItemAtPosition(position);   
				district = tempMap.getValue();
				districtId = tempMap.getKey();
				districtTV.setHint("");
				districtTV.setText(district);
				alertDialog.dismiss();// 关闭dialog  
				// dismiss() does not fire the cancel listener, so the row must be re-enabled here
				// as well.
				districtBtn.setClickable(true);
			}
		});
		// Fires on back or an outside touch, the only way to leave without picking.
		alertDialog.setOnCancelListener(new OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				districtBtn.setClickable(true);
			}
		});
	}
	/**
	 * <p>Description: 市级页面</p>
	 */
	private void cityUI(){
		cityBtn.setClickable(false);
		LayoutInflater inflater =  (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		/* 提取alert dialg上listview用的layout */
		View mView = inflater.inflate(R.layout.shipping_address_listview, (ViewGroup) findViewById(R.id.layout_myview));
		ListView mListView = (ListView) mView.findViewById(R.id.mylistview);
		// Cities come from the selected provinceId at level 2.
		ModifyAddressAdapter adapter =  new ModifyAddressAdapter(ModifyAddressActivity.this, Region.getSubRegionList(ModifyAddressActivity.this, provinceId,2));
		mListView.setAdapter(adapter);
		/* 构造出来dialog用于显示地区列表 */
		AlertDialog.Builder builder = new AlertDialog.Builder(ModifyAddressActivity.this);
		builder.setView(mView);
		builder.setTitle("请选择市");
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();// 开启dialog 
		
		//将dialog上的listview的点击事件上加上相应的动作
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> adapterView, 
					View v,
					int position, 
					long id) {
				//设置对应的类的值 
				Entry<Integer, String> tempMap = (Map.Entry<Integer, String>)adapterView.getItemAtPosition(position);   
				cityId = tempMap.getKey();
				city = tempMap.getValue();
				cityTV.setHint("");
				cityTV.setText(city);
				// A new city invalidates the district, so the district is reset to null/0 and its
				// hint shown again.
				districtTV.setText("");
				districtTV.setHint("请选择县");
				district = null;
				districtId = 0;
				cityBtn.setClickable(true);
				alertDialog.dismiss();// 关闭dialog  
			}
		});
		alertDialog.setOnCancelListener(new OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				cityBtn.setClickable(true);
			}
		});
	}
	
	/**
	 * <p>Description: 省级页面</p>
	 */
	private void provinceUI(){
		provinceBtn.setClickable(false);
		LayoutInflater infalter =  (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		/* 提取alert dialg上listview用的layout */
		View mView = infalter.inflate(R.layout.shipping_address_listview, (ViewGroup) findViewById(R.id.layout_myview));
		ListView mListView = (ListView) mView.findViewById(R.id.mylistview);
		// Provinces are requested with parent 0 at level 1.
		ModifyAddressAdapter adapter =  new ModifyAddressAdapter(ModifyAddressActivity.this, Region.getSubRegionList(ModifyAddressActivity.this, 0,1));
		mListView.setAdapter(adapter);
		/* 构造出来dialog用于显示地区列表 */
		AlertDialog.Builder builder = new AlertDialog.Builder(ModifyAddressActivity.this);
		builder.setView(mView);
		builder.setTitle("请选择省:");
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();// 开启dialog 
		
		//将dialog上的listview的点击事件上加上相应的动作
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> adapterView, 
					View v,
					int position, 
					long id) {
				//设置对应的类的值 
				Entry<Integer, String> tempMap = (Map.Entry<Integer, String>)adapterView.getItemAtPosition(position);   
				provinceId = tempMap.getKey();
				province = tempMap.getValue();
				provinceTV.setText(province);
				// A new province invalidates both lower levels, so city and district names, ids
				// and hints are reset.
				cityTV.setText("");
				districtTV.setText("");
				cityTV.setHint("请选择市");
				districtTV.setHint("请选择县");
				city = null;
				cityId = 0;
				districtId = 0;
				district = null;
				provinceBtn.setClickable(true);
				alertDialog.dismiss();// 关闭dialog  
			}
		});
		alertDialog.setOnCancelListener(new OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				provinceBtn.setClickable(true);
			}
		});
	}
	// 帮助等选项
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item ids 1 to 6 are the ids onOptionsItemSelected switches on.
        menu.add(Menu.NONE, 1, 1, "帮助").setIcon(R.drawable.main_menu_help);
        menu.add(Menu.NONE, 2, 2, "浏览历史").setIcon(R.drawable.main_menu_hositry);
        menu.add(Menu.NONE, 3, 3, "意见反馈").setIcon(R.drawable.feed_back);
        menu.add(Menu.NONE, 4, 4, "我的订单").setIcon(R.drawable.my_order);
        menu.add(Menu.NONE, 5, 5, "我的收藏").setIcon(R.drawable.my_collects);
        menu.add(Menu.NONE, 6, 6, "退出").setIcon(R.drawable.main_menu_exit);
        return super.onCreateOptionsMenu(menu);
    }
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent myIntent=new Intent();
        switch (item.getItemId()) {
            case 1:
            	myIntent.putExtra("catId", "0");
				myIntent.putExtra("context", "使用帮助");
				myIntent.setClass(ModifyAddressActivity.this, HelpCenterActivity.class);
				startActivity(myIntent);
				break;
            case 2:
            	myIntent.setClass(this, RecentlyViewedActivity.class);
	            startActivity(myIntent);
	            break;
            case 3:
				myIntent.setClass(this, FeedBackActivity.class);
				startActivity(myIntent);
            	break;
            case 4:
               // The stored expiry is in seconds and is scaled to milliseconds to compare with the
               // clock. An expiry of 0 gives 0 < now, so the user is sent to LoginActivity instead
               // of the orders page.
               long userExpire = LoginPage.getExpire(ModifyAddressActivity.this)*1000L;
               if(userExpire<System.currentTimeMillis()){
   	            myIntent.setClass(ModifyAddressActivity.this, LoginActivity.class);
   	            startActivity(myIntent);
               }else{
   	            myIntent.setClass(ModifyAddressActivity.this, MyOrderActivity.class);
   	            startActivity(myIntent);
               }
                break;
            case 5:
                long endTime = LoginPage.getExpire(ModifyAddressActivity.this);
                // Same expiry check as case 4, guarding the collections page.
                if(endTime*1000<System.currentTimeMillis()){
 	            myIntent.setClass(ModifyAddressActivity.this, LoginActivity.class);
 	            startActivity(myIntent);
                }else{
 	            myIntent.setClass(ModifyAddressActivity.this, MyCollectionActivity.class);
 	           startActivity(myIntent);
                }
                break;
            case 6:
            	ExitDialog();
            	break;
        }
        return super.onOptionsItemSelected(item);
    } 
	    /**提示退出程序**/
	    protected void ExitDialog() {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setMessage("确定要退出程序吗？");
        	builder.setTitle("提示");
        	builder.setPositiveButton("取消",null);
        	// The confirming action is again in the negative slot. It calls exit() on the
        	// application that onCreate registered this activity with.
        	builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
        			@Override
        		public void onClick(DialogInterface dialog, int which) {
		    		ShopApplication.getApplicationInstance().exit();
					}
        		});
	        builder.create().show();
	    	}
	    
	    /**
	     * Filled by the background AreaParser thread. Each map holds "provinceName", "provinceId"
	     * and "cities".
	     */
	    private List<Map<String,Object>> provinceList;
	    /**
	     * The "cities" list of the last picked province. Each map holds "cityName", "cityId" and
	     * "areas".
	     */
	    private List<Map<String,Object>> cityList;
	    /**
	     * The "areas" list of the last picked city, shown by countryAlertDialog.
	     */
	    private List<Area> areaList;
	    /**
	     * Rebuilt each time the province dialog opens, as a copy of provinceList with name and id
	     * turned into strings; the adapter itself is given provinceList.
	     */
	    private List<Map<String,Object>> data;
	    /**
	     * Handles the bottom channel tabs. Each tab except channel4 starts its screen and then
	     * applies the zoom transition.
	     */
	    class MenuOnClickListener implements OnClickListener {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.channel1:
					Intent  modifyAddressIntent = new Intent();
					modifyAddressIntent.setClass(ModifyAddressActivity.this, ShopHomeActivity.class);
					ModifyAddressActivity.this.startActivity(modifyAddressIntent);
					// Only the home tab also closes this screen; the other tabs leave it on the
					// back stack.
					ModifyAddressActivity.this.finish();
					break;

				case R.id.channel2:
					modifyAddressIntent = new Intent();
					modifyAddressIntent.setClass(ModifyAddressActivity.this, ClassifiedActivity.class);
					ModifyAddressActivity.this.startActivity(modifyAddressIntent);
					break;

				case R.id.channel3:
					 modifyAddressIntent = new Intent();
					 modifyAddressIntent.setClass(ModifyAddressActivity.this, ShopingCartActivity.class);
					ModifyAddressActivity.this.startActivity(modifyAddressIntent);
					// This tab sets its own transition, but the common zoom call after the switch
					// runs last.
					ModifyAddressActivity.this.overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);    
					break;

				case R.id.channel4:
					// Returns early, so no activity starts and no transition is applied.
					return;

				case R.id.channel5:
					modifyAddressIntent = new Intent();
					modifyAddressIntent.setClass(ModifyAddressActivity.this, MoreActivity.class);
					ModifyAddressActivity.this.startActivity(modifyAddressIntent);
					break;
				}
				ModifyAddressActivity.this.overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit);
			}
		}
	/**
	 * <p>Description: 省级dialog</p>
	 */
	protected void provinceAlertDialog() {
		// Builds the province list dialog from provinceList. A pick stores the province and its
		// cities, then opens the city dialog straight away.
		provinceBtn.setClickable(false); 
		LayoutInflater inflater =  (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		 
		View layout = inflater.inflate(R.layout.shipping_address_listview, (ViewGroup) findViewById(R.id.layout_myview));
		ListView myListView = (ListView)layout.findViewById(R.id.mylistview);
		data = new ArrayList<Map<String,Object>>();
		for(int i = 0;i<provinceList.size(); i++){
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("provinceName", provinceList.get(i).get("provinceName").toString());
			map.put("provinceId", provinceList.get(i).get("provinceId").toString());
			map.put("cities", provinceList.get(i).get("cities"));
			data.add(map);
		}
		// Rows come from provinceList itself, so the clicked item is one of those maps. The cast
		// below requires them to be HashMap instances.
		ProvinceAdapter myAdapter = new ProvinceAdapter(ModifyAddressActivity.this, provinceList);
		myListView.setAdapter(myAdapter);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ModifyAddressActivity.this);
		builder.setView(layout);
		
		final AlertDialog alertDialog = builder.create();
		alertDialog.setTitle("请选择省:");
		alertDialog.show();
		  
		myListView.setOnItemClickListener(new OnItemClickListener(){
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(
					AdapterView<?> parent,
					View view, 
					int position,
					long id) {
				
				HashMap<String,Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);  
				cityList = (List<Map<String,Object>>)item.get("cities");
				// The id is read as text and parsed, so each "provinceId" value must be numeric.
				provinceId = Integer.valueOf(item.get("provinceId").toString());
				province = item.get("provinceName").toString();
				cityTV.setText("");
				districtTV.setText("");
				provinceTV.setText(province);
				city = null;
				district = null;
				provinceBtn.setClickable(true);
				alertDialog.dismiss();
				// Chains straight into the city picker, which reads the cityList set just above.
				cityAlertDialog();
			}
			
		});
		alertDialog.setOnCancelListener(new OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				provinceBtn.setClickable(true);
			}
			
		});
	}
	/**
	 *  <p>Description: 城市dialog</p>
	 */
	protected void cityAlertDialog() {
		// Shows the cities of the last picked province. A pick stores the city and its areas, then
		// opens the district dialog when there are any.
		cityBtn.setClickable(false);
		LayoutInflater inflater =  (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		 
		View layout = inflater.inflate(R.layout.shipping_address_listview, (ViewGroup) findViewById(R.id.layout_myview));
		ListView myListView = (ListView)layout.findViewById(R.id.mylistview);
		CityAdapter myAdapter = new CityAdapter(ModifyAddressActivity.this, cityList);
		myListView.setAdapter(myAdapter);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ModifyAddressActivity.this);
		builder.setView(layout);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setTitle("请选择市:");
		alertDialog.show();
		myListView.setOnItemClickListener(new OnItemClickListener(){

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				HashMap<String,Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);  
				areaList = (List<Area>) item.get("areas");
				// As with the province, the id is parsed from its text form.
				cityId = Integer.valueOf(item.get("cityId").toString());
				city = item.get("cityName").toString();
				districtTV.setText("");
				cityTV.setText(city);
				district = null;
				cityBtn.setClickable(true);
				alertDialog.dismiss();
				// A city with no areas stops the chain here and leaves district null.
				if(areaList.size() > 0){
					countryAlertDialog();
				}
			}
			
		});
		alertDialog.setOnCancelListener(new OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				cityBtn.setClickable(true);
			}
			
		});
	}
	/**
	 *  <p>Description: 区级dialog</p>
	 */
	protected void countryAlertDialog() {
		// Shows the areas of the last picked city. A pick sets the district name and id.
		districtBtn.setClickable(false);
		LayoutInflater inflater =  (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		 
		View layout = inflater.inflate(R.layout.shipping_address_listview, (ViewGroup) findViewById(R.id.layout_myview));
		ListView myListView = (ListView)layout.findViewById(R.id.mylistview);
		AreaAdapter myAdapter = new AreaAdapter(ModifyAddressActivity.this, areaList);
		myListView.setAdapter(myAdapter);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ModifyAddressActivity.this);
		builder.setView(layout);
		
		final AlertDialog alertDialog = builder.create();
		alertDialog.setTitle("请选择区:");
		alertDialog.show();
		
		myListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Area item = (Area) parent.getItemAtPosition(position); 
				// The area id is converted with Integer.valueOf, so its value must be numeric.
				districtId = Integer.valueOf(item.getAreaId());
				district = item.getArea();
				districtTV.setText(district);
				districtBtn.setClickable(true);
				alertDialog.dismiss();
			}
			
		});
		alertDialog.setOnCancelListener(new OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				districtBtn.setClickable(true);
			}
			
		});
	}
	
	private boolean JugeEmail(String e_mail){//判断email的格式是否正确
	    String  check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
	    Pattern regex = Pattern.compile(check);
	    Matcher matcher = regex.matcher(e_mail);
	    boolean isMatched = matcher.matches();
	    return isMatched;
	}
	
	public boolean isMobileNO(String mobiles) {
	    // Accepts exactly 11 digits that start with 13, 14, 15 or 18. For example "13812345678"
	    // passes, while "17012345678" and the 10-digit "1381234567" fail.
	    String check = "^(1[3458][0-9]{1})[0-9]{8}$";
	    Pattern p = Pattern.compile(check);
	    Matcher m = p.matcher(mobiles);
	   return m.matches();
	}
	
	/**
	 * Receives the service reply for both save and delete. Built with no arguments, it uses the
	 * Looper of the main thread that creates it.
	 */
	class myHandler extends Handler {
	
		public myHandler() {
		}

		public myHandler(Looper L) {
			super(L);
		}
		
		/**
		 * Overrides dispatchMessage rather than handleMessage, so this runs for every message
		 * after the default dispatch.
		 */
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			StoreHelper storeHelper = new StoreHelper(ModifyAddressActivity.this);
			// Dismissed on every reply, including save replies for which it was never shown.
			myProgressDialog.dismiss();
			Bundle bundle = msg.getData();
			// The service returns the request page under "responsePage", and its message text
			// decides the outcome.
			ModifyDeliveryPage modifyPage = (ModifyDeliveryPage)bundle.getParcelable("responsePage");
			// Only the two success texts close the screen and send both refresh broadcasts. Any
			// other message, or none, keeps the screen open with the failure toast.
			if (modifyPage.getMessage() != null) {
				if(modifyPage.getMessage().equals("修改成功")){
					// Saves the form under the same keys obtainAddressAndInit reads, so reopening
					// the screen shows the saved values.
					storeHelper.setString("consigneeName",consigneeET.getText().toString() );
					storeHelper.setString("Province",province);
					storeHelper.setInteger("provinceId",provinceId);
					storeHelper.setString("City",city);
					storeHelper.setInteger("cityId",cityId);
					storeHelper.setString("County",district);
					storeHelper.setInteger("countyId",districtId);
					storeHelper.setString("address",streetET.getText().toString() );
					storeHelper.setString("e_mail",emailET.getText().toString() );
					storeHelper.setString("zipCode",zipET.getText().toString() );
					// The display line joins the three names with two spaces each; for example
					// province A, city B and district C give "A  B  C".
					storeHelper.setString("area",province+"  "+city+"  "+district );
					storeHelper.setString("mobilePhone",mobileET.getText().toString() );
					storeHelper.setString("phone",telET.getText().toString() );
					// 0 after an edit, and 1 after a delete in the branch below, together with the
					// id of the affected delivery.
					storeHelper.setInteger("newCreatAdderssFlg", 0);
					// Integer.valueOf throws on a null or non-numeric deliveryId, so the extra
					// must carry a number.
					storeHelper.setInteger("deliveryId",Integer.valueOf(deliveryId));
					storeHelper.setString("modify", "modify");
					
				}else if(modifyPage.getMessage().equals("删除成功")){
					storeHelper.setInteger("deliveryId",Integer.valueOf(deliveryId));
					storeHelper.setInteger("newCreatAdderssFlg",1);
				}else{
					Toast.makeText(ModifyAddressActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// Both success paths close the screen first, then send the two refresh broadcasts.
				// The first carries the "modify" extra and the second has no extras.
				ModifyAddressActivity.this.finish();
				Intent intent = new Intent("com.jallero.shop.activitys.ChooseAddressActivity.ReFreshListBroadcast");
				intent.putExtra("modify", "modify");
				ModifyAddressActivity.this.sendBroadcast(intent);
				//发送广播，刷新地址管理页面
				ModifyAddressActivity.this.sendBroadcast(new Intent("com.jallero.shop.activitys.MyAddressAdminActivity.RefreshListBroadcast"));
			} else {
				Toast.makeText(ModifyAddressActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	
	/**
	 * Finishes on either success text and otherwise posts 0x10001; a null message does nothing.
	 */
	Runnable r = new Runnable() {
		public void run() {
			if(message != null && (message.equals("修改成功") || message.equals("删除成功"))){
				ModifyAddressActivity.this.finish();
			}else if(message != null){
				mHandler.sendEmptyMessage(0x10001);
			}
		}
	};
	
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x10001:
				// Removes any pending post of r from this handler's queue.
				mHandler.removeCallbacks(r);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Lists provinces from the parsed maps by "provinceName". getItem returns the whole map, so
	 * the click handler can read its id and cities.
	 */
	class ProvinceAdapter extends BaseAdapter{
		Context context;
		private List<Map<String,Object>> mList;
	    private LayoutInflater inflater;

		public ProvinceAdapter(Context context, List<Map<String,Object>> list) {

			this.context = context;
			inflater = LayoutInflater.from(context);
			mList = list;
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
			// Reuses a recycled row and its cached Holder, inflating and tagging a new row only
			// when none is given.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(
						R.layout.shipping_address_items, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.shipping_address_name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.name.setText(mList.get(position).get("provinceName").toString());
			return convertView;
		}

		/**
		 * Holds the row's TextView, stored as the view tag, so recycled rows skip findViewById.
		 */
		public class Holder {
			TextView name;
		}
	}
	
	/**
	 * Same pattern as ProvinceAdapter, showing each city map's "cityName".
	 */
	class CityAdapter extends BaseAdapter{
		Context context;
		private List<Map<String,Object>> mList;
	    private LayoutInflater inflater;

		public CityAdapter(Context context, List<Map<String,Object>> list) {

			this.context = context;
			inflater = LayoutInflater.from(context);
			mList = list;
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
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(
						R.layout.shipping_address_items, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.shipping_address_name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.name.setText(mList.get(position).get("cityName").toString());
			return convertView;
		}

		public class Holder {
			TextView name;
		}
	}
	
	/**
	 * Lists Area objects by getArea(). getItem returns the Area, which the district click handler
	 * reads for its id.
	 */
	class AreaAdapter extends BaseAdapter{
		Context context;
		private List<Area> mList;
	    private LayoutInflater inflater;

		public AreaAdapter(Context context, List<Area> list) {

			this.context = context;
			inflater = LayoutInflater.from(context);
			mList = list;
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
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(
						R.layout.shipping_address_items, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.shipping_address_name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.name.setText(mList.get(position).getArea());
			return convertView;
		}

		public class Holder {
			TextView name;
		}
	}
	
	/**
	 * Lists the entries of an id-to-name region map. Each item is a Map.Entry, which districtUI,
	 * cityUI and provinceUI cast back to read the key as id and the value as name.
	 */
	class ModifyAddressAdapter extends BaseAdapter{

		private Object[] mlist;				// 列表信息
	    private LayoutInflater inflater;	// 用于初始化列表用的容器 
		/* 构造函数 */
		public ModifyAddressAdapter(Context context, Map<Integer, String> map) {
			inflater = LayoutInflater.from(context);
			// The array is filled only when the map has entries; its order is the map's iteration
			// order.
			if(map.entrySet().toArray().length != 0){
				mlist = (Object[]) map.entrySet().toArray();
			}
		}

		@Override
		public int getCount() {
			return mlist.length;
		}

		@Override
		public Object getItem(int position) {
			return mlist[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			Holder holder;
			if(convertView == null){
				holder = new Holder();
				//加载选择地址用的列表样式
				v = inflater.inflate(R.layout.shipping_address_items, null);
				holder.name = (TextView) v.findViewById(R.id.shipping_address_name);
				v.setTag(holder);
			}else{
				v = convertView;
				holder = (Holder) v.getTag();
			}
			// Rows show only the entry value, the region name; the key stays available through
			// getItem.
			Map.Entry<Integer, String> tempMap = (Map.Entry<Integer, String>)mlist[position];
			String regionName = tempMap.getValue();
			holder.name.setText(regionName);
			return v;
		}
	
		final class Holder{
			TextView name;
		}
	}

}
