/*
 * Screen where the user decides whether an order needs an invoice and, if so, picks its title
 * (personal or unit), its type and its content, then saves it. onCreate binds the views, prefills
 * them from intent extras when an "invoiceName" extra is present, and registers radio-group
 * listeners that show or hide sections and write flags through StoreHelper. The content is picked
 * from a dialog list backed by InvoiceAdapter and kept in strInvoiceContent. The OK and keep
 * buttons both go through MyOnClickListener, which validates the input, builds an
 * Order.OrderInvoice, hands it to InvoicePage and finishes on code 200. A bottom channel bar, a
 * drop-down popup and the options menu navigate to other screens, and Umeng page tracking is
 * paired between onResume and onPause.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.core.StoreHelper;
import com.jallero.pages.InvoicePage;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AsyncCheckLogin;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.trade.Order;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

public class NeedInvoiceActivity extends Activity {
	private ImageButton back_imageBtn; // 退回箭头按钮

	private Button InvoiceContentSpinner; // 发票内容Spinner下拉
	private LinearLayout InvoiceSpinnerLayout; // 发票内容下拉框的布局

	private ImageButton needInvoice_more;// 右上角
	/**
	 * Holds the popup only while it is showing: showPopMenu creates a new one on each call, and
	 * the home and group-buy handlers dismiss it and set it back to null.
	 */
	private PopupWindow pop_menu = null; // 弹出菜单

	/**
	 * Stays null until the user picks an item in the content dialog or the intent prefills it;
	 * saving refuses to go on while it is null.
	 */
	private String strInvoiceContent = null; // Spinner选择后的存储的发票内容
	private LinearLayout InvoiceTitleLayout; // 发票抬头的布局
	private RadioGroup RadioGroup_Invoice; // 是否使用发票
	private RadioGroup RadioGroup_Title; // 发票抬头RadioGroup

	private RadioGroup RadioGroup_Invoicetype; // 发票类型RadioGroup
	private RadioButton RadioGroup_InvoiceType_general; // 普通发票RadioButton
	private LinearLayout RadioGroup_Invoicetype_Layout;

	private RadioButton radioNO; // 单选
	private RadioButton radioYES;
	private RadioButton radioPerson;
	private RadioButton radioUnit;

	private Button OkBtn; // 确定和保存
	private Button keepBtn;

	/**
	 * Starts at 1 (general). Only the intent prefill can set it to 2, because the type radio
	 * listener only ever writes 1.
	 */
	private int invoiceTypeId = 1; // 发票类型id
	private LinearLayout unitInvoiceLayout;
	private StoreHelper storeHelper;
	private EditText unitNameEditText;
	// 发票抬头的id
	private static final int TTlEID_PERSON = 1;
	private static final int TTlEID_UNIT = 2;
	/**
	 * -1 when nothing is being edited. With a prefill it comes from the "invoiceID" extra,
	 * defaulting to 0, and is passed unchanged into the saved OrderInvoice.
	 */
	private int invoiceID = -1;
	private String invoiceName;
	/**
	 * Chooses the unit branch when saving. It is set by the title radio listener or by a prefill
	 * whose title id is 2, and it is cleared when the personal title is picked.
	 */
	private Boolean unitInvoiceFlag = false;// 发票抬头是否为单位

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_need_invoice);
		ShopApplication.getApplicationInstance().addActivity(this);
		storeHelper = new StoreHelper(getApplicationContext());
		// Written on every creation of this screen, before anything else is decided.
		storeHelper.setInteger("InvoiceFlag", 1);
		back_imageBtn = (ImageButton) findViewById(R.id.NeedInvoice_back_imgbtn);
		needInvoice_more = (ImageButton) findViewById(R.id.needInvoice_more);
		unitNameEditText = (EditText) findViewById(R.id.unitNameEditText);
		unitInvoiceLayout = (LinearLayout) findViewById(R.id.unitInvoiceLayout);
		InvoiceTitleLayout = (LinearLayout) findViewById(R.id.InvoiceTitleLayout);
		InvoiceSpinnerLayout = (LinearLayout) findViewById(R.id.InvoiceSpinnerLayout);
		RadioGroup_Invoicetype_Layout = (LinearLayout) findViewById(R.id.RadioGroup_Invoicetype_Layout);
		RadioGroup_Invoice = (RadioGroup) findViewById(R.id.RadioGroup_Invoice); // 是否使用发票
		RadioGroup_Title = (RadioGroup) findViewById(R.id.RadioGroup_title); // 发票抬头RadioGroup
		RadioGroup_Invoicetype = (RadioGroup) findViewById(R.id.RadioGroup_Invoicetype); // 发票类型RadioGroup
		RadioGroup_InvoiceType_general = (RadioButton) findViewById(R.id.InvoiceType_general); // 普通发票RadioButton
		radioNO = (RadioButton) findViewById(R.id.Radio_no);
		radioYES = (RadioButton) findViewById(R.id.Radio_yes);
		radioPerson = (RadioButton) findViewById(R.id.personalRadio);
		radioUnit = (RadioButton) findViewById(R.id.unitRadio);
		OkBtn = (Button) findViewById(R.id.OkBtn);
		keepBtn = (Button) findViewById(R.id.keepBtn);
		InvoiceContentSpinner = (Button) findViewById(R.id.InvoiceContentSpinner);
		// An "invoiceName" extra means an existing invoice is being edited, so every section is
		// shown and filled from the other extras. The radio listeners are registered only after
		// this block, so the setChecked calls here do not fire them; that is why unitInvoiceFlag
		// is set by hand.
		if (this.getIntent().getStringExtra("invoiceName") != null) {
			radioYES.setChecked(true);
			radioNO.setChecked(false);
			InvoiceTitleLayout.setVisibility(View.VISIBLE);
			RadioGroup_Invoicetype_Layout.setVisibility(View.VISIBLE);
			strInvoiceContent = this.getIntent().getStringExtra(
					"invoiceContent");
			InvoiceSpinnerLayout.setVisibility(View.VISIBLE);
			// The unit name row is hidden first and shown again only if the title id turns out to
			// be 2.
			unitInvoiceLayout.setVisibility(View.GONE);
			invoiceID = this.getIntent().getIntExtra("invoiceID", 0);
			InvoiceContentSpinner.setText(strInvoiceContent);
			invoiceName = this.getIntent().getStringExtra("invoiceName");
			// Title id 1 selects personal and 2 selects unit. Any other value, including a missing
			// extra (default 0), leaves both radios as the layout defines them and unitInvoiceFlag
			// false.
			if (this.getIntent().getIntExtra("invoiceTitleId", 0) == TTlEID_PERSON) {
				radioPerson.setChecked(true);
				radioUnit.setChecked(false);
			} else if (this.getIntent().getIntExtra("invoiceTitleId", 0) == TTlEID_UNIT) {
				radioPerson.setChecked(false);
				radioUnit.setChecked(true);
				unitInvoiceFlag = true;
				unitNameEditText.setText(invoiceName);
				unitInvoiceLayout.setVisibility(View.VISIBLE);
			}

			// A type id of 2 unchecks the general button and keeps 2. Any other value leaves
			// invoiceTypeId at its default of 1.
			if (this.getIntent().getIntExtra("invoiceTypeId", 0) == 1) {
				RadioGroup_InvoiceType_general.setChecked(true);
				invoiceTypeId = 1;
			} else if (this.getIntent().getIntExtra("invoiceTypeId", 0) == 2) {
				invoiceTypeId = 2;
				RadioGroup_InvoiceType_general.setChecked(false);
			}
		} else {
			// Without a prefill strInvoiceContent stays null, so the user must choose content
			// before the save succeeds.
			InvoiceContentSpinner.setText("选择发票内容");
		}
		setMyOnClickListener();
		RadioGroup_Invoice
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == radioNO.getId()) {
							radioYES.setChecked(false);
							InvoiceTitleLayout.setVisibility(View.GONE);
							unitInvoiceLayout.setVisibility(View.GONE);
							InvoiceSpinnerLayout.setVisibility(View.GONE);
							RadioGroup_Invoicetype_Layout
									.setVisibility(View.GONE);
							// "Invoice_null" records "null" when no invoice is wanted and "full"
							// when one is. The save handler writes the same flag again.
							storeHelper.setString("Invoice_null", "null");

						} else if (checkedId == radioYES.getId()) {
							radioNO.setChecked(false);
							storeHelper.setString("Invoice_null", "full");
							InvoiceTitleLayout.setVisibility(View.VISIBLE);
							RadioGroup_Invoicetype_Layout
									.setVisibility(View.VISIBLE);
							unitInvoiceLayout.setVisibility(View.GONE);
							// Choosing yes always resets the title to personal. Because setChecked
							// on a group's child button fires RadioGroup_Title's listener,
							// invoiceName also becomes "个人" and unitInvoiceFlag becomes false.
							radioPerson.setChecked(true);
							if (radioPerson.isChecked()) {
								InvoiceSpinnerLayout.setVisibility(View.VISIBLE);
							}

						}
					}
				});
		RadioGroup_Title
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						if (checkedId == radioPerson.getId()) {
							unitInvoiceFlag = false;
							// Picking one title clears the stored string that belongs to the other
							// title.
							storeHelper.setString("unitInvoice", null);
							invoiceName = "个人";
							unitInvoiceLayout.setVisibility(View.GONE);
							InvoiceSpinnerLayout.setVisibility(View.VISIBLE);
						} else if (checkedId == radioUnit.getId()) {
							unitInvoiceFlag = true;
							storeHelper.setString("personalInvoice", null);
							unitInvoiceLayout.setVisibility(View.VISIBLE);
							InvoiceSpinnerLayout.setVisibility(View.VISIBLE);
						}
					}
				});

		RadioGroup_Invoicetype
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						// Only the general button is handled here, so no change in this group can
						// set invoiceTypeId to anything other than 1.
						if (checkId == RadioGroup_InvoiceType_general.getId()) {
							invoiceTypeId = 1;
						}
					}
				});
		InvoiceContentSpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InvoiceDailog();

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts page tracking under this screen's name. onPause ends it under the same name, so
		// the two strings must stay equal.
		MobclickAgent.onPageStart("NeedInvoiceActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NeedInvoiceActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * 发票内容listview
	 */
	void InvoiceDailog() {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.order_invoice_listview,
				(ViewGroup) findViewById(R.id.layout_myview));
		final ListView myListView = (ListView) layout
				.findViewById(R.id.mylistview);
		InvoiceAdapter adapter = new InvoiceAdapter(this);
		myListView.setAdapter(adapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setTitle("请选择发票内容:");
		alertDialog.show();
		// The listener is attached after show. A tap stores the adapter's string for that row,
		// puts it on the content button and closes the dialog.
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				strInvoiceContent = (String) arg0.getItemAtPosition(position);
				InvoiceContentSpinner.setText(strInvoiceContent);
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * All five channels share the MenuOnClickListener class, and the remaining buttons share
	 * MyOnClickListener, each given a new instance. Both classes dispatch on the view id.
	 */
	private void setMyOnClickListener() {
		this.findViewById(R.id.channel1).setOnClickListener(
				new MenuOnClickListener());
		this.findViewById(R.id.channel2).setOnClickListener(
				new MenuOnClickListener());
		this.findViewById(R.id.channel3).setOnClickListener(
				new MenuOnClickListener());
		this.findViewById(R.id.channel4).setOnClickListener(
				new MenuOnClickListener());
		this.findViewById(R.id.channel5).setOnClickListener(
				new MenuOnClickListener());
		back_imageBtn.setOnClickListener(new MyOnClickListener());
		needInvoice_more.setOnClickListener(new MyOnClickListener());
		unitInvoiceLayout.setOnClickListener(new MyOnClickListener());
		OkBtn.setOnClickListener(new MyOnClickListener());
		keepBtn.setOnClickListener(new MyOnClickListener());
	}

	/**
	 * 显示Popupwindow
	 */
	public void showPopMenu() {
		// Each call inflates and shows a new popup. Its width and height wrap the content, and it
		// is focusable. Setting a background drawable together with outside touchable lets a touch
		// outside the popup close it.
		View title_menu = LayoutInflater.from(this).inflate(
				R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);

		TextView pop_title_home = (TextView) title_menu
				.findViewById(R.id.pop_title_home); // 我的家
		LinearLayout pop_other_layout = (LinearLayout) title_menu
				.findViewById(R.id.pop_other_layout); // 其他
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu
				.findViewById(R.id.pop_title_groupbuy); // 团购
		pop_title_home.setOnClickListener(new MyOnClickListener());
		pop_title_groupbuy.setOnClickListener(new MyOnClickListener());
		// The "other" section of the shared popup layout is hidden here, so only home and group
		// buy stay reachable.
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(needInvoice_more);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids run from Menu.FIRST to Menu.FIRST + 5 and must match the cases in
		// onOptionsItemSelected. The third argument is the display order.
		menu.add(0, Menu.FIRST, 1, "帮助").setIcon(R.drawable.main_menu_help);
		menu.add(0, Menu.FIRST + 1, 2, "浏览历史").setIcon(
				R.drawable.main_menu_hositry);
		menu.add(0, Menu.FIRST + 2, 3, "意见反馈").setIcon(R.drawable.feed_back);
		menu.add(0, Menu.FIRST + 3, 4, "我的订单").setIcon(R.drawable.my_order);
		menu.add(0, Menu.FIRST + 4, 5, "我的收藏").setIcon(R.drawable.my_collects);
		menu.add(0, Menu.FIRST + 5, 6, "退出").setIcon(R.drawable.main_menu_exit);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent = new Intent();
		switch (item.getItemId()) {
		case Menu.FIRST:
			// 使用帮助
			myIntent.putExtra("catId", "0");
			myIntent.putExtra("context", "使用帮助");
			myIntent.setClass(NeedInvoiceActivity.this, HelpCenterActivity.class);
			startActivity(myIntent);
			break;
		case Menu.FIRST + 1:
			// 浏览历史
			myIntent.setClass(NeedInvoiceActivity.this,
					RecentlyViewedActivity.class);
			startActivity(myIntent);
			break;
		case Menu.FIRST + 2:
			// 意见反馈
			myIntent.setClass(NeedInvoiceActivity.this, FeedBackActivity.class);
			startActivity(myIntent);
			break;
		case Menu.FIRST + 3:
			// "我的订单"
			if (LoginPage.getExpire(NeedInvoiceActivity.this)* (long) 1000<System.currentTimeMillis()) {
				// 没有登录，跳转到登录页面
				myIntent.setClass(NeedInvoiceActivity.this, LoginActivity.class);
				startActivity(myIntent);
				break; // 登录界面
			} else {
				myIntent.setClass(NeedInvoiceActivity.this,
						MyOrderActivity.class);
				startActivity(myIntent);
				break;
			}
		case Menu.FIRST + 4:
			// 我的收藏
			if (LoginPage.getExpire(NeedInvoiceActivity.this)* (long) 1000<System.currentTimeMillis()) {
				// 没有登陆，跳转到登陆页面
				myIntent.setClass(NeedInvoiceActivity.this, LoginActivity.class);
				startActivity(myIntent);
				break;
			} else {
				myIntent.setClass(NeedInvoiceActivity.this,
						MyCollectionActivity.class);
				startActivity(myIntent);
				break;
			}
		case Menu.FIRST + 5:
			// 退出
			ExitDialog();
			break;
		}
		// Every case breaks rather than returning, so the superclass handler always runs after the
		// item's own action.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 退出按钮
	 */
	protected void ExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出程序吗？");
		builder.setTitle("提示");
		// The positive button is labelled cancel and only closes the dialog. The negative button,
		// labelled confirm, calls ShopApplication.exit.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ShopApplication.getApplicationInstance().exit();
			}
		});
		builder.create().show();
	}

	/*
	 * 点击事件
	 */
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Any open popup is closed and dropped before the group-buy dialog opens.
			case R.id.pop_title_groupbuy:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				GroupBuyingDialog dialog = new GroupBuyingDialog(
						NeedInvoiceActivity.this);
				dialog.ShowGroupBuyingDialog();
				break;
			// 返回imgbtn
			case R.id.NeedInvoice_back_imgbtn:
				NeedInvoiceActivity.this.finish();
				break;
			// OkBtn has no statements of its own and falls through to keepBtn, so both buttons
			// save in exactly the same way.
			case R.id.OkBtn:

			case R.id.keepBtn:
				// Both buttons are disabled while the save runs to block repeated taps. Every path
				// that keeps this screen open turns them back on.
				OkBtn.setClickable(false);
				keepBtn.setClickable(false);

				// Anything other than an explicit no counts as wanting an invoice, even when
				// neither yes nor no is checked.
				if (!radioNO.isChecked()) { // 需要发票
					storeHelper.setString("Invoice_null", "full");
					// 发票抬头是否为单位
					if (unitInvoiceFlag) {
						// A unit title with an empty name stops here with a toast, and no invoice
						// is built.
						if (unitNameEditText.getText().toString().equals("")) { // 单位为空
							Toast.makeText(getApplicationContext(), "单位名称不能为空!",
									Toast.LENGTH_SHORT).show();
							OkBtn.setClickable(true);
							keepBtn.setClickable(true);
						} else {
							if (strInvoiceContent != null) {
								invoiceName = unitNameEditText.getText()
										.toString();
								Order.OrderInvoice orderInvoice = new Order.OrderInvoice(); // 确定按钮存取发票信息
								orderInvoice.setTitle(invoiceName);
								orderInvoice.setContent(strInvoiceContent);
								orderInvoice.setInvoiceType(invoiceTypeId);
								orderInvoice.setInvoiceTitleID(TTlEID_UNIT);
								orderInvoice.setInvoiceID(invoiceID);
								try {
									// Building InvoicePage with the invoice is the save step.
									// getCodeId 200 means success, any other code means failure,
									// and a JSONException is reported to the user with the same
									// failure toast.
									InvoicePage invoicePage = new InvoicePage(
											NeedInvoiceActivity.this,
											orderInvoice);
									if (invoicePage.getCodeId() == 200) {
										Toast.makeText(
												NeedInvoiceActivity.this,
												"发票保存成功！", Toast.LENGTH_SHORT).show();
										// The buttons are re-enabled after finish as well, which
										// has no visible effect once the screen closes.
										NeedInvoiceActivity.this.finish();
										OkBtn.setClickable(true);
										keepBtn.setClickable(true);
									} else {
										Toast.makeText(
												NeedInvoiceActivity.this,
												"保存发票失败！", Toast.LENGTH_SHORT).show();
										OkBtn.setClickable(true);
										keepBtn.setClickable(true);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(NeedInvoiceActivity.this,
											"保存发票失败！", Toast.LENGTH_SHORT).show();
									OkBtn.setClickable(true);
									keepBtn.setClickable(true);
								}
							} else {
								Toast.makeText(NeedInvoiceActivity.this,
										"请选择发票内容!", Toast.LENGTH_SHORT).show();
								OkBtn.setClickable(true);
								keepBtn.setClickable(true);
							}
						}
					} else {
						if (strInvoiceContent != null) {
							// The personal path always saves the title "个人" with title id 1,
							// whatever invoiceName held before.
							invoiceName = "个人";
							Order.OrderInvoice orderInvoice = new Order.OrderInvoice(); // 确定按钮存取发票信息
							orderInvoice.setContent(strInvoiceContent);
							orderInvoice.setTitle(invoiceName);
							orderInvoice.setInvoiceType(invoiceTypeId);
							orderInvoice.setInvoiceTitleID(TTlEID_PERSON);
							orderInvoice.setInvoiceID(invoiceID);
							try {
								InvoicePage invoicePage = new InvoicePage(
										NeedInvoiceActivity.this, orderInvoice);
								if (invoicePage.getCodeId() == 200) {
									// The "easybuyInvoice" marker is copied into StoreHelper only
									// when the extra carries exactly that text. This happens on a
									// successful personal save and on the no-invoice path, but not
									// on the unit path.
									if (getIntent().getStringExtra(
											"easybuyInvoice") != null
											&& getIntent()
													.getStringExtra(
															"easybuyInvoice")
													.equals("easybuyInvoice")) {
										storeHelper.setString("easybuyInvoice",
												"easybuyInvoice");
									}
									Toast.makeText(getApplicationContext(),
											"发票保存成功！", Toast.LENGTH_SHORT).show();
									NeedInvoiceActivity.this.finish();
									OkBtn.setClickable(true);
									keepBtn.setClickable(true);
								} else {
									Toast.makeText(getApplicationContext(),
											"保存发票失败！", Toast.LENGTH_SHORT).show();
									OkBtn.setClickable(true);
									keepBtn.setClickable(true);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(),
										"保存发票失败！", Toast.LENGTH_SHORT).show();
								OkBtn.setClickable(true);
								keepBtn.setClickable(true);
							}
						} else {
							Toast.makeText(getApplicationContext(), "请选择发票内容!", Toast.LENGTH_SHORT)
									.show();
							OkBtn.setClickable(true);
							keepBtn.setClickable(true);
						}
					}
				} else {
					// Choosing no invoice saves nothing through InvoicePage. It only writes flags
					// and closes the screen, so the buttons are not re-enabled.
					if (getIntent().getStringExtra("easybuyInvoice") != null
							&& getIntent().getStringExtra("easybuyInvoice")
									.equals("easybuyInvoice")) {
						storeHelper.setString("easybuyInvoice", "easybuyInvoice");
					}
					storeHelper.setString("Invoice_null", "null");
					NeedInvoiceActivity.this.finish();
				}
				break;
			case R.id.pop_title_home:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				// The "home" extra goes with the intent to HomeActivity; the popup is dismissed
				// first.
				Intent homeIntent = new Intent(NeedInvoiceActivity.this,
						HomeActivity.class);
				homeIntent.putExtra("home", "home");
				startActivity(homeIntent);
				break;
			case R.id.needInvoice_more:
				showPopMenu();
				break;

			}
		}
	}

	class InvoiceAdapter extends BaseAdapter {
		Context context;
		/**
		 * Four fixed content choices. getItem returns the string itself, and the dialog stores
		 * that string as the invoice content.
		 */
		String[] invoiceList = { "体育用品", "运动服装", "运动鞋", "运动配件" };
		private LayoutInflater inflater;

		public InvoiceAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public Object getItem(int positon) {
			return invoiceList[positon];
		}

		@Override
		public int getCount() {
			return invoiceList.length;
		}

		@Override
		public long getItemId(int positon) {
			return positon;
		}

		@Override
		public View getView(int positon, View convertView, ViewGroup parent) {
			Holder holder;
			// A new row inflates the item layout and caches its TextView in a Holder tag. A
			// recycled row reuses the cached view, so only the text changes.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.order_invoice_item,
						null);
				holder.name = (TextView) convertView
						.findViewById(R.id.item_name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Concatenating "" turns the array entry into the text that is shown.
			holder.name.setText(invoiceList[positon] + "");
			return convertView;
		}

		public class Holder {
			TextView name;
		}
	}

	/**
	 * Channel 1 also finishes this screen. Channel 5 returns early, which skips the zoom
	 * transition applied after the switch; channels 1 to 4 all reach it.
	 */
	class MenuOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.channel1:
				Intent classifiedIntent = new Intent();
				classifiedIntent.setClass(NeedInvoiceActivity.this,
						ShopHomeActivity.class);
				startActivity(classifiedIntent);
				NeedInvoiceActivity.this.finish();
				break;

			case R.id.channel2:
				Intent shppingCartIntent = new Intent();
				shppingCartIntent.setClass(NeedInvoiceActivity.this,
						ClassifiedActivity.class);
				startActivity(shppingCartIntent);
				break;

			case R.id.channel3:
				Intent shoppingCartIntent = new Intent();
				shoppingCartIntent.setClass(NeedInvoiceActivity.this,
						ShopingCartActivity.class);
				startActivity(shoppingCartIntent);
				NeedInvoiceActivity.this.overridePendingTransition(
						R.anim.bottom_enter, R.anim.fade_out);
				break;

			case R.id.channel4:
				Intent myAccoutIntent = new Intent();
				// The same expiry check as the options menu. With a valid login, AsyncCheckLogin
				// starts on a new thread and the account screen opens at once, without waiting for
				// that thread to finish.
				if (LoginPage.getExpire(NeedInvoiceActivity.this)* (long) 1000<System.currentTimeMillis()) {
					myAccoutIntent
							.setClass(NeedInvoiceActivity.this, LoginActivity.class);
					startActivity(myAccoutIntent);
					break;
				} else {
					new Thread(new AsyncCheckLogin(NeedInvoiceActivity.this))
							.start();
					myAccoutIntent.setClass(NeedInvoiceActivity.this,
							MyAccountActivity.class);
					startActivity(myAccoutIntent);
				}
				break;

			case R.id.channel5:
				Intent moreIntent = new Intent();
				moreIntent.setClass(NeedInvoiceActivity.this, MoreActivity.class);
				startActivity(moreIntent);
				return;
			}
			NeedInvoiceActivity.this.overridePendingTransition(
					R.anim.zoom_enter, R.anim.zoom_exit);
		}
	}

}
