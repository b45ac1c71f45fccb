/*
 * Collects a member card holder's personal details in a scrolling form, validates them and posts
 * them to one of two server scopes, chosen by the boolean "isRegister" intent extra. The fields
 * start from a MemberInfo parcel in the intent. In edit mode without that parcel, they come
 * instead from a getPersonInformation GET keyed by the card number kept in StoreHelper. Address
 * entry chains province, city, area and free-text dialogs that share the strProvince, strCity and
 * strArea fields and the lists each level picks from; the province data is parsed on a background
 * thread during creation. Sport choices live in sportData maps whose "checked" flags the grid
 * adapter reads and writes and the grid's OK button joins with commas. After a successful post the
 * form text is cached in StoreHelper and HomeActivity is started.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.shop.parser.Area;
import com.jallero.shop.parser.AreaParser;
import com.jallero.trade.MemberInfo;
import com.jallero.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in instance fields shared by the click listener, the dialogs and the HTTP
 * callbacks, so every listener instance sees and changes the same form data.
 */
public class NingCardPersonInfoActivity extends Activity {
	// 控件
	private ImageView ningcard_person_back_img;
	private ImageButton ningcard_person_more;
	private TextView ningcard_person_cardnum;
	private EditText ningcard_person_edit_name;
	private EditText ningcard_person_edit_idcard;
	private EditText ningcard_person_edit_email;
	private EditText ningcard_person_edit_qq;
	private TextView ningcard_person_edit_add;
	private TextView ningcard_person_edit_job;
	private TextView ningcard_person_edit_income;
	private TextView ningcard_person_edit_sport;
	private Button ningcard_person_pass;
	private Button ningcard_person_submit;
	private ScrollView ningcard_person_scrollview;
	private LinearLayout ningcard_person_linearlayout;
	/**
	 * Assigned by editDetailAdd; the province-label and OK click cases dismiss it, so they rely on
	 * editDetailAdd having run first.
	 */
	private AlertDialog detailDialog;
	/**
	 * Bound inside the detail-address dialog, not the activity layout; its non-empty text is what
	 * the OK case treats as "a province has been chosen".
	 */
	private TextView alert_detail_province;
	private EditText alert_detail_edit;
	private TextView alert_detail_ok;
	private ListView income_listview;
	private ListView job_listview;
	/**
	 * Re-bound each time the sport dialog opens; the OK case tests sportDialog for null before
	 * dismissing it.
	 */
	private TextView alert_gridview_ok;
	private AlertDialog sportDialog;

	private GridView alert_gridview;
	// 讯息
	private MyProgressDialog myProgressDialog;
	/**
	 * Comes from the intent parcel or the getInfo response, or is created at submit time. When it
	 * already exists it is updated in place, so properties the form never sets keep whatever
	 * values they already had.
	 */
	private MemberInfo memberInfo;
	// 正则验证
	private String IdCardReg = "^(\\d{6})(\\d{4})(\\d{2})(\\d{2})(\\d{3})([0-9]|X)$";
	private String EmailReg = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
	/**
	 * Digits only, the first one nonzero, at least five in total: "10000" matches, while "01234"
	 * and "1234" do not.
	 */
	private String QQReg = "[1-9][0-9]{4,}";
	// 收入
	private String[] incomes = new String[] { "2000元以下", "2000-4000", "4000-6000",
			"6000-8000", "8000-10000", "10000元以上" };
	/**
	 * One map per incomes entry under the key "income", filled once in onCreate and shown by the
	 * income dialog's SimpleAdapter.
	 */
	private List<Map<String, String>> incomeData = new ArrayList<Map<String, String>>();
	// 职业
	private String[] jobs = new String[] { "学生", "教师", "服务业人员",
			"合资/外资企业人员", "银行或金融投资企业人员", "国营企业人员", "私营企业人员", "机关/事业单位人员",
			"新闻媒体人员", "IT人员", "医护人员", "军人", "文娱/体育业人员", "离退休人员", "其他" };
	/**
	 * One map per jobs entry under the key "job", filled once in onCreate and shown by the job
	 * dialog's SimpleAdapter.
	 */
	private List<Map<String, String>> jobData = new ArrayList<Map<String, String>>();
	// 兴趣
	private String[] sports = new String[] { "篮球", "跑步", "健身", "羽毛球", "网球",
			"乒乓球", "足球", "排球", "体操", "轮滑", "舞蹈", "游泳", "滑板", "自行车", "武术", "高尔夫",
			"户外登山", "极限运动", "其他" };
	/**
	 * One map per sport, holding the name under "sport" and a Boolean under "checked". The list is
	 * replaced each time the sport dialog opens and rebuilt from the sport text view, so flags set
	 * earlier only matter until then.
	 */
	private List<Map<String, Object>> sportData = new ArrayList<Map<String, Object>>();
	/**
	 * Rebuilt on every OK press of the sport dialog from the currently checked entries.
	 */
	private StringBuilder sportString;
	// 地址
	private String strProvince = null;
	private String strCity = null;
	private String strArea = null;
	private List<Map<String, Object>> data;
	/**
	 * Written by the parser thread started in onCreate and null until that parse finishes; address
	 * clicks do nothing while it is null.
	 */
	private List<Map<String, Object>> provinceList;
	private List<Map<String, Object>> cityList;
	private List<Area> areaList;
	private Integer provinceId;
	private Integer cityId;
	private Integer areaId;
	/**
	 * Reused for two different strings: the separated label in editDetailAdd and the stored
	 * address built by the detail OK case.
	 */
	private StringBuilder addString;
	// pop_menu
	private PopupWindow pop_menu;
	private StoreHelper storeHelper;

	/**
	 * Created on the UI thread; posting to it defers the scroll runnables until the current click
	 * handler has returned.
	 */
	private Handler handler = new Handler();
	/**
	 * Recomputed on every submit before it is read, and an empty email counts as valid.
	 */
	private boolean emailFlag = true;
	/**
	 * Same rule as emailFlag: an empty QQ field counts as valid, a filled one must match QQReg.
	 */
	private boolean qqFlag = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById looks views up in it.
		setContentView(R.layout.activity_ning_card_person_info);
		initView();
		storeHelper = new StoreHelper(NingCardPersonInfoActivity.this);
		// Shows the stored card number first; the intent parcel or the server response below may
		// overwrite it.
		ningcard_person_cardnum.setText(storeHelper.getString("ningcardNum"));
		// The area data is parsed off the UI thread and its result is stored in provinceList when
		// done; the address click checks for null rather than waiting for it.
		new Thread() {
			public void run() {
				AreaParser parser = new AreaParser(
						NingCardPersonInfoActivity.this);
				provinceList = parser.parser();
			};
		}.start();

		// Wraps each array entry in a map so SimpleAdapter and MyGridAdapter can bind it by key.
		for (int i = 0; i < incomes.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("income", incomes[i]);
			incomeData.add(map);
		}
		for (int i = 0; i < jobs.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("job", jobs[i]);
			jobData.add(map);
		}
		// Every sport starts unchecked; the hobby text below may tick some of them.
		for (int i = 0; i < sports.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("sport", sports[i]);
			map.put("checked", false);
			sportData.add(map);
		}
		// When isRegister is true the skip button is hidden and the form is prefilled from the
		// parcel or the server; when false it is a blank form with the skip button visible.
		if (getIntent().getBooleanExtra("isRegister", false)) {
			if (getIntent().getParcelableExtra("personInfo") != null) {
				memberInfo = getIntent().getParcelableExtra("personInfo");
				ningcard_person_cardnum.setText(memberInfo.getMemberCardNo());
				ningcard_person_edit_name.setText(memberInfo.getMemberName());
				ningcard_person_edit_idcard.setText(memberInfo
						.getMemberIdCardNo());
				ningcard_person_edit_email.setText(memberInfo.getEmail());
				ningcard_person_edit_qq.setText(memberInfo.getQQ());
				ningcard_person_edit_add.setText(memberInfo.getAddress());
				ningcard_person_edit_job.setText(memberInfo.getJob());
				ningcard_person_edit_income.setText(memberInfo.getIncome());
				ningcard_person_edit_sport.setText(memberInfo.getHobby());
				// Only a comma-separated hobby string is split here, and each piece must equal a
				// sport name exactly: "篮球,游泳" ticks entries 0 and 11.
				if (memberInfo.getHobby().contains(",")) {
					String[] split = memberInfo.getHobby().split(",");
					for (int i = 0; i < split.length; i++) {
						for (int j = 0; j < sportData.size(); j++) {
							if (split[i].equals(sportData.get(j).get("sport")
									.toString())) {
								Map<String, Object> map = sportData.get(j);
								map.put("checked", true);
							}
						}
					}
				}
			} else {
				// With no parcel the fields are filled later by GetInfoResponseHandler, once the
				// GET completes.
				getInfoRequestHttp();
			}
			ningcard_person_pass.setVisibility(View.GONE);
		} else {
			ningcard_person_pass.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Umeng page and session tracking: each onPageStart/onResume here is paired with the
	 * onPageEnd/onPause in onPause under the same page name.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NingCardPersonInfoActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NingCardPersonInfoActivity");
		MobclickAgent.onPause(this);
	}

	// ////////////////////////////////////////////初始化//////////////////////////////////////////////////////////////////////
	public void initView() {
		// Must run after setContentView and before any field is read. Each clickable view gets its
		// own MyOnClickListener instance, and all of them dispatch through the same switch.
		ningcard_person_back_img = (ImageView) findViewById(R.id.ningcard_person_back_img);
		ningcard_person_more = (ImageButton) findViewById(R.id.ningcard_person_more);
		ningcard_person_cardnum = (TextView) findViewById(R.id.ningcard_person_cardnum);
		ningcard_person_edit_name = (EditText) findViewById(R.id.ningcard_person_edit_name);
		ningcard_person_edit_idcard = (EditText) findViewById(R.id.ningcard_person_edit_idcard);
		ningcard_person_edit_email = (EditText) findViewById(R.id.ningcard_person_edit_email);
		ningcard_person_edit_qq = (EditText) findViewById(R.id.ningcard_person_edit_qq);
		ningcard_person_edit_add = (TextView) findViewById(R.id.ningcard_person_edit_add);
		ningcard_person_edit_job = (TextView) findViewById(R.id.ningcard_person_edit_job);
		ningcard_person_edit_income = (TextView) findViewById(R.id.ningcard_person_edit_income);
		ningcard_person_edit_sport = (TextView) findViewById(R.id.ningcard_person_edit_sport);

		ningcard_person_pass = (Button) findViewById(R.id.ningcard_person_pass);
		ningcard_person_submit = (Button) findViewById(R.id.ningcard_person_submit);
		ningcard_person_scrollview = (ScrollView) findViewById(R.id.ningcard_person_scrollview);
		ningcard_person_linearlayout = (LinearLayout) findViewById(R.id.ningcard_person_linearlayout);

		ningcard_person_back_img.setOnClickListener(new MyOnClickListener());
		ningcard_person_more.setOnClickListener(new MyOnClickListener());
		ningcard_person_edit_income.setOnClickListener(new MyOnClickListener());
		ningcard_person_submit.setOnClickListener(new MyOnClickListener());
		ningcard_person_edit_add.setOnClickListener(new MyOnClickListener());
		ningcard_person_pass.setOnClickListener(new MyOnClickListener());
		ningcard_person_edit_job.setOnClickListener(new MyOnClickListener());
		ningcard_person_edit_sport.setOnClickListener(new MyOnClickListener());
	}

	// ///////////////////////////////////////////监听器//////////////////////////////////////////////////////////////////////
	class MyOnClickListener implements View.OnClickListener {

		/**
		 * Dispatches by view id, so one class serves the form, the sport dialog's OK, the
		 * detail-address dialog and the popup menu items. Each of those registers its own
		 * instance.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ningcard_person_back_img:
				finish();// 返回
				break;
			case R.id.ningcard_person_more:
				// 显示popmenu
				showPopMenu();
				break;
			case R.id.ningcard_person_edit_add:
				// 点击地址
				handler.post(new Runnable() {
					@Override
					public void run() {
						int scrollviewHeight = ningcard_person_scrollview
								.getHeight();
						int linearlayoutHeight = ningcard_person_linearlayout
								.getMeasuredHeight();
						if (linearlayoutHeight > scrollviewHeight) {
							ningcard_person_scrollview.smoothScrollTo(0,
									linearlayoutHeight - scrollviewHeight);
						}
					}
				});
				// Province data may still be parsing; in that case the click only scrolls and
				// opens no dialog.
				if (provinceList != null) {
					provinceAlertDialog();
				}
				break;
			case R.id.ningcard_person_edit_job:
				// 点击职业
				View jobView = LayoutInflater.from(NingCardPersonInfoActivity.this).inflate(R.layout.ningcard_person_alert_listview, null);
				job_listview = (ListView) jobView.findViewById(R.id.alert_listview);
				job_listview.setAdapter(new SimpleAdapter(NingCardPersonInfoActivity.this, jobData,
								R.layout.ningcard_person_alert_listview_item,
								new String[] { "job" },
								new int[] { R.id.alert_listview_item }));
				AlertDialog.Builder jobBuilder = new AlertDialog.Builder(NingCardPersonInfoActivity.this);
				jobBuilder.setView(jobView);
				jobBuilder.setTitle("请选择职业：");
				final AlertDialog jobDialog = jobBuilder.create();
				jobDialog.show();
				job_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						jobDialog.dismiss();
						ningcard_person_edit_job.setText(jobData.get(position)
								.get("job"));
					}
				});
				break;
			// Same pattern as the job picker, backed by incomeData; the chosen bracket text
			// becomes the income field's value.
			case R.id.ningcard_person_edit_income:
				// 点击月收入
				View incomeView = LayoutInflater.from(
						NingCardPersonInfoActivity.this).inflate(
						R.layout.ningcard_person_alert_listview, null);
				income_listview = (ListView) incomeView
						.findViewById(R.id.alert_listview);
				income_listview.setAdapter(new SimpleAdapter(
						NingCardPersonInfoActivity.this,
						incomeData,
						R.layout.ningcard_person_alert_listview_item,
						new String[] { "income" },
						new int[] { R.id.alert_listview_item }));
				AlertDialog.Builder incomeBuilder = new AlertDialog.Builder(
						NingCardPersonInfoActivity.this);
				incomeBuilder.setView(incomeView);
				incomeBuilder.setTitle("请选择月收入：");
				final AlertDialog incomeDialog = incomeBuilder.create();
				incomeDialog.show();
				income_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						incomeDialog.dismiss();
						ningcard_person_edit_income
								.setText(incomeData.get(position).get("income"));
					}
				});
				break;
			// Reached from the OK view inside the sport dialog, which registers a
			// MyOnClickListener on that view when it opens.
			case R.id.alert_gridview_ok:
				// 运动确定
				if (sportDialog != null) {
					sportDialog.dismiss();
				}
				// Joins the checked names in list order with a trailing comma: ticking 篮球 and 游泳
				// gives "篮球,游泳," before the last comma is cut.
				sportString = new StringBuilder();
				for (int i = 0; i < sportData.size(); i++) {
					Map<String, Object> map = sportData.get(i);
					boolean b = (Boolean) map.get("checked");
					if (b) {
						sportString.append(map.get("sport")).append(",");
					}
				}
				if (sportString != null) {
					// The length check keeps deleteCharAt from running on an empty builder when
					// nothing is ticked; in that case the sport field becomes empty.
					if (sportString.length() > 0) {
						sportString.deleteCharAt(sportString.length() - 1);
					}
					ningcard_person_edit_sport.setText(sportString);
				}
				break;
			case R.id.ningcard_person_edit_sport:
				// 运动选择
				handler.post(new Runnable() {
					@Override
					public void run() {
						int scrollviewHeight = ningcard_person_scrollview
								.getHeight();
						int linearlayoutHeight = ningcard_person_linearlayout
								.getMeasuredHeight();
						if (linearlayoutHeight > scrollviewHeight) {
							ningcard_person_scrollview.smoothScrollTo(0,
									linearlayoutHeight - scrollviewHeight);
						}
					}
				});
				View sportView = LayoutInflater.from(NingCardPersonInfoActivity.this).inflate(R.layout.ningcard_person_alert_gridview,null);
				alert_gridview_ok = (TextView) sportView.findViewById(R.id.alert_gridview_ok);
				alert_gridview = (GridView) sportView.findViewById(R.id.alert_gridview);
				// Starts from all-unchecked maps, so ticks left in a dialog that was closed
				// without OK are dropped. The flags are then restored from the sport text that was
				// last confirmed.
				sportData = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < sports.length; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("sport", sports[i]);
					map.put("checked", false);
					sportData.add(map);
				}
				// A comma in the text means several sports and each piece is matched; otherwise
				// the whole text is compared against each name, so a single sport is ticked too.
				if (!TextUtils.isEmpty(ningcard_person_edit_sport.getText().toString())) {
					if (ningcard_person_edit_sport.getText().toString().contains(",")) {
						String[] split = ningcard_person_edit_sport.getText().toString().split(",");
						for (int i = 0; i < split.length; i++) {
							for (int j = 0; j < sportData.size(); j++) {
								if (split[i].equals(sportData.get(j).get("sport").toString())) {
									Map<String, Object> map = sportData.get(j);
									map.put("checked", true);
									Log.i("========================" + j);
								}
							}
						}
					} else {
						for (int j = 0; j < sportData.size(); j++) {
							if (ningcard_person_edit_sport.getText().toString().equals(sportData.get(j).get("sport").toString())) {
								Map<String, Object> map = sportData.get(j);
								map.put("checked", true);
								Log.i("------------------------" + j);
							}
						}
					}
				}
				// The adapter reads the sportData field each time, so it must be set after the
				// list above has been rebuilt.
				alert_gridview.setAdapter(new MyGridAdapter());
				AlertDialog.Builder sportBuilder = new AlertDialog.Builder(NingCardPersonInfoActivity.this);
				sportBuilder.setView(sportView);
				sportBuilder.setTitle("请选择您喜爱的运动（可多选）");
				sportDialog = sportBuilder.create();
				sportDialog.show();
				// The OK view lives in the dialog's layout, so its listener is attached here each
				// time the dialog opens.
				alert_gridview_ok.setOnClickListener(new MyOnClickListener());
				break;
			// The checks run in order: name, then ID number (present and matching), then email and
			// QQ (each optional but validated when filled), then address and job. The first
			// failure shows a toast and stops. Email and QQ are both checked before the flags are
			// read, so both toasts can appear together. Income and sports are never required.
			case R.id.ningcard_person_submit:
				// 提交
				if (!TextUtils.isEmpty(ningcard_person_edit_name.getText()
						.toString())) {
					if (!TextUtils.isEmpty(ningcard_person_edit_idcard
							.getText().toString())) {
						if (ningcard_person_edit_idcard.getText().toString()
								.matches(IdCardReg)) {
							if (!TextUtils.isEmpty(ningcard_person_edit_email
									.getText().toString())) {
								if (!ningcard_person_edit_email.getText()
										.toString().matches(EmailReg)) {
									emailFlag = false;
									Toast.makeText(
											NingCardPersonInfoActivity.this,
											"请输入正确的E-mail", Toast.LENGTH_SHORT)
											.show();
								} else {
									emailFlag = true;
								}
							} else {
								emailFlag = true;
							}
							if (!TextUtils.isEmpty(ningcard_person_edit_qq
									.getText().toString())) {
								if (!ningcard_person_edit_qq.getText()
										.toString().matches(QQReg)) {
									qqFlag = false;
									Toast.makeText(
											NingCardPersonInfoActivity.this,
											"请输入正确的QQ", Toast.LENGTH_SHORT).show();
								} else {
									qqFlag = true;
								}
							} else {
								qqFlag = true;
							}
							if (emailFlag && qqFlag) {
								if (!TextUtils
										.isEmpty(ningcard_person_edit_add
												.getText().toString())) {
									if (!TextUtils
											.isEmpty(ningcard_person_edit_job
													.getText().toString())) {
										// Created only when neither the intent nor the server
										// supplied one.
										if (memberInfo == null) {
											memberInfo = new MemberInfo();
										}
										memberInfo
												.setMemberName(ningcard_person_edit_name
														.getText().toString());
										memberInfo
												.setMemberIdCardNo(ningcard_person_edit_idcard
														.getText().toString());
										memberInfo
												.setEmail(ningcard_person_edit_email
														.getText().toString());
										memberInfo
												.setQQ(ningcard_person_edit_qq
														.getText().toString());
										memberInfo
												.setAddress(ningcard_person_edit_add
														.getText().toString());
										memberInfo
												.setJob(ningcard_person_edit_job
														.getText().toString());
										memberInfo
												.setIncome(ningcard_person_edit_income
														.getText().toString());
										memberInfo
												.setHobby(ningcard_person_edit_sport
														.getText().toString());
										// The card number is taken from the label, which shows the
										// stored value, the parcel's value or the server's value,
										// whichever was set last.
										memberInfo
												.setMemberCardNo(ningcard_person_cardnum
														.getText().toString());
										// isRegister true means an existing member is editing, and
										// the data is POSTed to postInformation. Otherwise it is
										// POSTed to memberRegister.
										if (getIntent().getBooleanExtra(
												"isRegister", false)) {
											submitRequestHttp(memberInfo);
										} else {
											registerRequestHttp(memberInfo);
										}
									} else {
										Toast.makeText(
												NingCardPersonInfoActivity.this,
												"请选择职业", Toast.LENGTH_SHORT)
												.show();
									}
								} else {
									Toast.makeText(
											NingCardPersonInfoActivity.this,
											"请输入详细地址", Toast.LENGTH_SHORT)
											.show();
								}
							}
						} else {
							Toast.makeText(NingCardPersonInfoActivity.this,
									"请输入合法的身份证号", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(NingCardPersonInfoActivity.this,
								"请输入身份证号", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(NingCardPersonInfoActivity.this, "请输入姓名",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Tapping the region label in the detail dialog restarts the chain from the province
			// list and clears the typed street text.
			case R.id.alert_detail_province:
				// 详细地址对话框点击省份
				if (provinceList != null) {
					detailDialog.dismiss();
					provinceAlertDialog();
					alert_detail_edit.setText("");
				}
				break;
			// Stores province, city, area and the typed detail joined with no separators, unlike
			// the label, which shows the same parts separated by full-width spaces. With parts A,
			// B, C and text D, the address field becomes "ABCD".
			case R.id.alert_detail_ok:
				// 详细地址对话框确定
				if (!TextUtils.isEmpty(alert_detail_province.getText()
						.toString())) {
					if (!TextUtils.isEmpty(alert_detail_edit.getText()
							.toString())) {
						addString = new StringBuilder();
						addString.append(strProvince).append(strCity)
								.append(strArea)
								.append(alert_detail_edit.getText().toString());
						ningcard_person_edit_add.setText(addString.toString());
						detailDialog.dismiss();
					} else {
						Toast.makeText(NingCardPersonInfoActivity.this,
								"请输入详细地址", Toast.LENGTH_SHORT).show();
					}
				} else {
					// An empty region label restarts the chain from the province picker, when
					// province data is loaded, and clears both dialog fields.
					Toast.makeText(NingCardPersonInfoActivity.this, "请选择省份",
							Toast.LENGTH_SHORT).show();
					if (provinceList != null) {
						detailDialog.dismiss();
						provinceAlertDialog();
						alert_detail_province.setText("");
						alert_detail_edit.setText("");
					}
				}
				break;
			// Skips the form: opens HomeActivity with the "ning" extra and finishes, so Back does
			// not return here.
			case R.id.ningcard_person_pass:
				// 跳过
				Intent intent = new Intent(NingCardPersonInfoActivity.this,HomeActivity.class);
				intent.putExtra("ning", "ning");
				startActivity(intent);
				finish();
				break;
			// Closes the menu before navigating; this activity is not finished, so it remains on
			// the back stack.
			case R.id.pop_title_home:
				// pop_menu的首页
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent pop_menu_Intent = new Intent(NingCardPersonInfoActivity.this, HomeActivity.class);
				pop_menu_Intent.putExtra("home", "home");
				startActivity(pop_menu_Intent);
				break;
			// Closes the menu, then shows the group-buying dialog over this activity.
			case R.id.pop_title_groupbuy:
				// pop_menu的团购
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				new GroupBuyingDialog(NingCardPersonInfoActivity.this)
						.ShowGroupBuyingDialog();
				break;
			}
		}
	}

	// //////////////////////////////////////////网络请求//////////////////////////////////////
	/**
	 * 获取会员卡用户个人资料
	 */
	public void getInfoRequestHttp() {
		// Sends a GET to the getPersonInformation scope, with a JSON "param" holding the stored
		// card number. If building the JSON throws, the stack trace is printed and no request is
		// sent.
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("getPersonInformation");
			request.setNewWay(true);
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("memberCardNo",
					storeHelper.getString("ningcardNum"));
			request.putParams("param", JsonUtil.MapToJSON(param));
			Log.i("获取会员卡个人资料请求参数：" + request.getParam());
			HttpUtils he = new HttpUtils(NingCardPersonInfoActivity.this);
			he.setNewWay(request.isNewWay());
			he.setHttpRequestURL(request.getScope());
			he.setHttpRequestParams(request);
			he.get(new GetInfoResponseHandler());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交会员信息
	 */
	public void submitRequestHttp(MemberInfo memberInfo) {
		// Posts the whole MemberInfo, serialized as JSON under "param", to the postInformation
		// scope. A JSON failure prints the trace and sends nothing.
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("postInformation");
			request.setNewWay(true);
			request.putParams("param", JsonUtil.BeanToJSON(memberInfo));
			HttpUtils he = new HttpUtils(NingCardPersonInfoActivity.this);
			he.setNewWay(request.isNewWay());
			he.setHttpRequestURL(request.getScope());
			he.setHttpRequestParams(request);
			Log.i("提交信息请求参数：" + he.getHttpRequestParams());
			he.post(new SubmitResponseHandler());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册会员信息
	 */
	public void registerRequestHttp(MemberInfo memberInfo) {
		// Same request shape as submitRequestHttp, but sent to the memberRegister scope and
		// handled by RegisterResponseHandler.
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("memberRegister");
			request.setNewWay(true);
			request.putParams("param", JsonUtil.BeanToJSON(memberInfo));
			HttpUtils he = new HttpUtils(NingCardPersonInfoActivity.this);
			he.setNewWay(request.isNewWay());
			he.setHttpRequestURL(request.getScope());
			he.setHttpRequestParams(request);
			Log.i("注册信息请求参数：" + he.getHttpRequestParams());
			he.post(new RegisterResponseHandler());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// //////////////////////////////////////////请求返回//////////////////////////////////////////////////////////////////////
	// 提交信息返回监听
	class SubmitResponseHandler extends JsonHttpResponseHandler {
		/**
		 * Creates and shows a new progress dialog in the shared field; onSuccess and onFailure
		 * dismiss whatever that field holds, so they rely on onStart having run first.
		 */
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(
					NingCardPersonInfoActivity.this);
			myProgressDialog.show();
		}

		/**
		 * The response body is only logged; reaching this callback counts as success. The cached
		 * values are read from the form's text views, not from the server, and then HomeActivity
		 * is started with memberInfo attached and this activity finishes.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("提交信息返回response：" + response);
			myProgressDialog.dismiss();
			storeHelper.setString("ningcardMemberCardNo",
					ningcard_person_cardnum.getText().toString());
			storeHelper
					.setString("ningcardMemberName",
							ningcard_person_edit_name.getText().toString());
			storeHelper.setString("ningcardMemberIdCardNo",
					ningcard_person_edit_idcard.getText().toString());
			storeHelper.setString("ningcardIncome",
					ningcard_person_edit_income.getText().toString());
			storeHelper.setString("ningcardEmail",
					ningcard_person_edit_email.getText().toString());
			storeHelper.setString("ningcardQQ", ningcard_person_edit_qq
					.getText().toString());
			storeHelper.setString("ningcardJob", ningcard_person_edit_job
					.getText().toString());
			storeHelper.setString("ningcardHobby", ningcard_person_edit_sport
					.getText().toString());
			storeHelper.setString("ningcardAddress", ningcard_person_edit_add
					.getText().toString());
			Intent intent = new Intent(NingCardPersonInfoActivity.this, HomeActivity.class);
			intent.putExtra("ning", "ning");
			if (memberInfo != null) {
				intent.putExtra("personInfo", memberInfo);
			}
			startActivity(intent);
			NingCardPersonInfoActivity.this.finish();
		}

		/**
		 * The form stays open with its contents intact, so the user can press submit again.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("提交信息返回errorResponse:" + errorResponse);
			myProgressDialog.dismiss();
			Toast.makeText(NingCardPersonInfoActivity.this, "提交信息失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 注册会员信息返回监听
	class RegisterResponseHandler extends JsonHttpResponseHandler {
		/**
		 * Identical to SubmitResponseHandler except for its log tags and failure text; any change
		 * to the caching or navigation belongs in both handlers.
		 */
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(
					NingCardPersonInfoActivity.this);
			myProgressDialog.show();
		}

		/**
		 * Caches the same ningcard* keys from the form as a submit does, then moves to
		 * HomeActivity and finishes.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("注册信息返回response：" + response);
			myProgressDialog.dismiss();
			storeHelper.setString("ningcardMemberCardNo",
					ningcard_person_cardnum.getText().toString());
			storeHelper
					.setString("ningcardMemberName",
							ningcard_person_edit_name.getText().toString());
			storeHelper.setString("ningcardMemberIdCardNo",
					ningcard_person_edit_idcard.getText().toString());
			storeHelper.setString("ningcardIncome",
					ningcard_person_edit_income.getText().toString());
			storeHelper.setString("ningcardEmail",
					ningcard_person_edit_email.getText().toString());
			storeHelper.setString("ningcardQQ", ningcard_person_edit_qq
					.getText().toString());
			storeHelper.setString("ningcardJob", ningcard_person_edit_job
					.getText().toString());
			storeHelper.setString("ningcardHobby", ningcard_person_edit_sport
					.getText().toString());
			storeHelper.setString("ningcardAddress", ningcard_person_edit_add
					.getText().toString());
			Intent intent = new Intent(NingCardPersonInfoActivity.this, HomeActivity.class);
			intent.putExtra("ning", "ning");
			if (memberInfo != null) {
				intent.putExtra("personInfo", memberInfo);
			}
			startActivity(intent);
			NingCardPersonInfoActivity.this.finish();
		}

		/**
		 * Leaves the form as it is and shows a failure toast.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("注册信息返回errorResponse:" + errorResponse);
			myProgressDialog.dismiss();
			Toast.makeText(NingCardPersonInfoActivity.this, "注册信息失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	// 获取会员个人资料返回监听
	class GetInfoResponseHandler extends JsonHttpResponseHandler {
		/**
		 * Same progress-dialog handling as the other two handlers, through the shared
		 * myProgressDialog field.
		 */
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(
					NingCardPersonInfoActivity.this);
			myProgressDialog.show();
		}

		/**
		 * Nothing happens unless the response has a "data" object. getString throws when a key is
		 * missing, which skips every step after it, so memberInfo, the cache and the form can end
		 * up partly updated.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("获取会员个人资料response：" + response);
			myProgressDialog.dismiss();
			try {
				if (response.has("data")) {
					JSONObject data = response.getJSONObject("data");
					// Phone, memberIntegration and memberRank are stored on the object and in the
					// cache but have no form field; the later submit sends them back through
					// memberInfo.
					memberInfo = new MemberInfo();
					memberInfo.setPhone(data.getString("phone"));
					memberInfo.setAddress(data.getString("address"));
					memberInfo.setEmail(data.getString("email"));
					memberInfo.setMemberCardNo(data.getString("memberCardNo"));
					memberInfo.setQQ(data.getString("QQ"));
					memberInfo.setIncome(data.getString("income"));
					memberInfo.setMemberIntegration(data
							.getString("memberIntegration"));
					memberInfo.setHobby(data.getString("hobby"));
					memberInfo.setJob(data.getString("job"));
					memberInfo.setMemberIdCardNo(data
							.getString("memberIdCardNo"));
					memberInfo.setMemberName(data.getString("memberName"));
					memberInfo.setMemberRank(data.getString("memberRank"));
					storeHelper.setString("ningcardMemberCardNo",
							data.getString("memberCardNo"));
					storeHelper.setString("ningcardMemberName",
							data.getString("memberName"));
					storeHelper.setString("ningcardMemberIdCardNo",
							data.getString("memberIdCardNo"));
					storeHelper.setString("ningcardIncome",
							data.getString("income"));
					storeHelper.setString("ningcardEmail",
							data.getString("email"));
					storeHelper.setString("ningcardQQ", data.getString("QQ"));
					storeHelper.setString("ningcardPhone",
							data.getString("phone"));
					storeHelper.setString("ningcardJob", data.getString("job"));
					storeHelper.setString("ningcardHobby",
							data.getString("hobby"));
					storeHelper.setString("ningcardAddress",
							data.getString("address"));
					storeHelper.setString("ningcardMemberIntegration",
							data.getString("memberIntegration"));
					storeHelper.setString("ningcardMemberRank",
							data.getString("memberRank"));
					ningcard_person_cardnum.setText(data
							.getString("memberCardNo"));
					ningcard_person_edit_name.setText(data
							.getString("memberName"));
					ningcard_person_edit_idcard.setText(data
							.getString("memberIdCardNo"));
					ningcard_person_edit_email.setText(data
							.getString("email"));
					ningcard_person_edit_qq.setText(data.getString("QQ"));
					ningcard_person_edit_add
							.setText(data.getString("address"));
					ningcard_person_edit_job.setText(data.getString("job"));
					ningcard_person_edit_income.setText(data
							.getString("income"));
					ningcard_person_edit_sport.setText(data.getString("hobby"));
					// Same comma-only split as in onCreate. These flags are rebuilt from the sport
					// text when the sport dialog opens, so the text view is what counts.
					if (data.getString("hobby").contains(",")) {
						String[] split = data.getString("hobby").split(",");
						for (int i = 0; i < split.length; i++) {
							for (int j = 0; j < sportData.size(); j++) {
								if (split[i].equals(sportData.get(j).get(
										"sport").toString())) {
									Map<String, Object> map = sportData.get(j);
									map.put("checked", true);
								}
							}
						}
					}
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Leaves the fields as set in onCreate and reports the failure in a toast.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("获取会员个人资料errorResponse" + errorResponse);
			myProgressDialog.dismiss();
			Toast.makeText(NingCardPersonInfoActivity.this, "个人资料获取失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	// //////////////////////////////////////pop_menu///////////////////////////////////////////////////////////////////////////////////////

	/**
	 * pop_menu
	 */
	public void showPopMenu() {
		// Inflates a new menu on every press. The final true argument makes the popup focusable;
		// with setOutsideTouchable and a non-null background, touches outside it can dismiss it.
		View title_menu = LayoutInflater.from(NingCardPersonInfoActivity.this)
				.inflate(R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);// 返回首页
		LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);// 其他商城
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);// 团购
		pop_title_home.setOnClickListener(new MyOnClickListener());
		pop_title_groupbuy.setOnClickListener(new MyOnClickListener());
		// The "other malls" row is hidden here, so only the home and group-buy entries can be
		// chosen.
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(ningcard_person_more);
	}

	// ///////////////////////////////////////地址///////////////////////////////////////////////////////////////////////////////////

	/**
	 * 省份对话框
	 */
	protected void provinceAlertDialog() {
		LayoutInflater factory = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = factory.inflate(R.layout.shipping_address_listview,
				(ViewGroup) findViewById(R.id.layout_myview));
		ListView myListView = (ListView) layout.findViewById(R.id.mylistview);
		data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < provinceList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("provinceName", provinceList.get(i).get("provinceName")
					.toString());
			map.put("provinceId", provinceList.get(i).get("provinceId")
					.toString());
			map.put("cities", provinceList.get(i).get("cities"));
			data.add(map);
		}
		// Rows are bound straight from provinceList; each map supplies provinceName for display
		// plus provinceId and cities for the click handler.
		ProvinceAdapter myAdapter = new ProvinceAdapter(
				NingCardPersonInfoActivity.this, provinceList);
		myListView.setAdapter(myAdapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				NingCardPersonInfoActivity.this);
		builder.setView(layout);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setTitle("请选择省:");
		alertDialog.show();
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast requires the parser to have produced HashMap instances; getItem returns
				// the map from provinceList unchanged.
				HashMap<String, Object> item = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				cityList = (List<Map<String, Object>>) item.get("cities");
				provinceId = Integer.valueOf(item.get("provinceId").toString());
				strProvince = item.get("provinceName").toString();
				// Clearing the lower levels means a half-finished chain can never mix a new
				// province with the old city or area.
				strCity = null;
				strArea = null;
				alertDialog.dismiss();
				cityAlertDialog();
			}
		});
		// Cancelling only ends the chain; the address field keeps its previous text, because the
		// field is only written by the detail dialog's OK.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
	}

	/**
	 * 市对话框
	 */
	protected void cityAlertDialog() {
		// Lists the cities of the province just picked; each map supplies cityName, cityId and
		// areas.
		LayoutInflater factory = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = factory.inflate(R.layout.shipping_address_listview,
				(ViewGroup) findViewById(R.id.layout_myview));
		ListView myListView = (ListView) layout.findViewById(R.id.mylistview);
		CityAdapter myAdapter = new CityAdapter(
				NingCardPersonInfoActivity.this, cityList);
		myListView.setAdapter(myAdapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				NingCardPersonInfoActivity.this);
		builder.setView(layout);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setTitle("请选择市:");
		alertDialog.show();
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				areaList = (List<Area>) item.get("areas");
				cityId = Integer.valueOf(item.get("cityId").toString());
				strCity = item.get("cityName").toString();
				strArea = null;
				alertDialog.dismiss();
				// For a city with an empty area list the chain stops after this dialog and no
				// detail dialog opens, so the address field is left unchanged.
				if (areaList.size() > 0) {
					areaAlertDialog();
				}
			}
		});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
	}

	/**
	 * 区对话框
	 */
	protected void areaAlertDialog() {
		// Lists Area objects for the picked city; choosing one stores its id and name, then opens
		// the detail-address dialog.
		LayoutInflater factory = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = factory.inflate(R.layout.shipping_address_listview,
				(ViewGroup) findViewById(R.id.layout_myview));
		ListView myListView = (ListView) layout.findViewById(R.id.mylistview);
		AreaAdapter myAdapter = new AreaAdapter(NingCardPersonInfoActivity.this, areaList);
		myListView.setAdapter(myAdapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(NingCardPersonInfoActivity.this);
		builder.setView(layout);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setTitle("请选择区:");
		alertDialog.show();
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Area item = (Area) parent.getItemAtPosition(position);
				areaId = item.getAreaId();
				strArea = item.getArea();
				alertDialog.dismiss();
				editDetailAdd();
			}
		});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
	}

	/**
	 * 详细地址对话框
	 */
	public void editDetailAdd() {
		View view = LayoutInflater.from(NingCardPersonInfoActivity.this).inflate(R.layout.ningcard_person_alert_detail_add, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(NingCardPersonInfoActivity.this);
		alert_detail_province = (TextView) view
				.findViewById(R.id.alert_detail_province);
		alert_detail_edit = (EditText) view
				.findViewById(R.id.alert_detail_edit);
		alert_detail_ok = (TextView) view.findViewById(R.id.alert_detail_ok);
		addString = new StringBuilder();
		addString.append(strProvince).append("\u3000").append(strCity).append("\u3000").append(strArea);
		alert_detail_province.setText(addString.toString());
		alert_detail_province.setOnClickListener(new MyOnClickListener());
		alert_detail_ok.setOnClickListener(new MyOnClickListener());
		builder.setView(view);
		builder.setTitle("请输入详细地址：");
		detailDialog = builder.create();
		detailDialog.show();
	}

	/**
	 * Adapter over the province maps; getItem returns the raw map, which the province click
	 * handler reads by key.
	 */
	class ProvinceAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		Context context;
		private List<Map<String, Object>> mList;

		public ProvinceAdapter(Context context,
				List<Map<String, Object>> mList) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.mList = mList;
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

		/**
		 * Reuses a recycled row view and its Holder when one is offered, so only new rows are
		 * inflated and looked up.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.shipping_address_items,
						null);
				holder.name = (TextView) convertView
						.findViewById(R.id.shipping_address_name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.name.setText(mList.get(position).get("provinceName")
					.toString());
			return convertView;
		}

		public class Holder {
			TextView name;
		}
	}

	/**
	 * Same structure as ProvinceAdapter, bound to a province's city maps and displaying their
	 * cityName.
	 */
	class CityAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		Context context;
		private List<Map<String, Object>> mList;

		public CityAdapter(Context context, List<Map<String, Object>> mList) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.mList = mList;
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
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.shipping_address_items,
						null);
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
	 * Same structure again, over Area objects, showing getArea() and handing the Area itself to
	 * the click handler.
	 */
	class AreaAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		Context context;
		private List<Area> mList;

		public AreaAdapter(Context context, List<Area> mList) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.mList = mList;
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
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.shipping_address_items, null);
				holder.name = (TextView) convertView.findViewById(R.id.shipping_address_name);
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
	 * Reads the sportData field on every call rather than keeping a copy, so it always shows the
	 * list most recently built by the sport click case.
	 */
	class MyGridAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return sportData.size();
		}

		@Override
		public Object getItem(int position) {
			return sportData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new item view is inflated for every position, so no checkbox carries a state or
		 * listener over from another position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// 始终新建条目视图，不复用 convertView
			if (true) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(NingCardPersonInfoActivity.this).inflate(R.layout.ningcard_person_alert_gridview_item, null);
				holder.sportCheck = (CheckBox) convertView.findViewById(R.id.alert_gridview_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Map<String, Object> map = sportData.get(position);
			holder.sportCheck.setText(map.get("sport").toString());
			// A new checkbox takes its initial state from the layout; only true flags are applied,
			// before the listener is attached, so this call does not write back to the map.
			if ((Boolean) map.get("checked")) {
				holder.sportCheck.setChecked(true);
				Log.i("`````````````````````````````" + position);
			}
			// The listener keeps a reference to this position's map and stores every toggle in
			// "checked", which the OK case later reads to build the sport text.
			holder.sportCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						map.put("checked", isChecked);
					} else {
						map.put("checked", isChecked);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			CheckBox sportCheck;

		}
	}
}
