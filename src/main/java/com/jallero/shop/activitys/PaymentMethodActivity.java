/*
 * Lets the user pick a payment method for an order and then closes the screen. The list shows
 * cash-on-delivery or online payment options, depending on an int extra in the launching intent.
 * Tapping an item marks it as selected in the adapter and finishes the activity. A shared click
 * listener handles the back button, the overflow button and the two entries of the drop-down menu
 * that showPopMenu builds. The popup is kept in pop_menu so that the menu handlers can dismiss it.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallero.conf.SupportedCashPay;
import com.jallero.conf.SupportedOnlinePay;
import com.jallero.core.StoreHelper;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.PaymentMethodAdpter;
import com.jallero.shop.application.ShopApplication;
import com.umeng.analytics.MobclickAgent;

public class PaymentMethodActivity extends Activity {
	private ListView paymentMethodView;
	private ImageButton method_of_payment_back_imgbtn;
	private StoreHelper storeHelper;
	private PaymentMethodAdpter methodAdpter;
	private ImageButton method_of_payment_more;

	/**
	 * Null until showPopMenu runs, and set back to null after a menu entry dismisses it.
	 */
	private PopupWindow pop_menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_method_of_payment);
		// Registers this screen with the application-wide activity list.
		ShopApplication.getApplicationInstance().addActivity(this);
		paymentMethodView = (ListView) findViewById(R.id.paymentMenthodView);
		method_of_payment_back_imgbtn = (ImageButton) findViewById(R.id.method_of_payment_back_imgbtn);
		method_of_payment_more = (ImageButton) findViewById(R.id.method_of_payment_more);
		storeHelper = new StoreHelper(getApplicationContext());
		
		method_of_payment_back_imgbtn.setOnClickListener(new PaymentMethodOnClickListener());
		method_of_payment_more.setOnClickListener(new PaymentMethodOnClickListener());
		// The extra defaults to 0, so a caller that omits it gets the cash list; passing 1 selects
		// the online list.
		if (getIntent().getIntExtra("strShipping_online", 0) == 0) {// 货到付款
			methodAdpter = new PaymentMethodAdpter(getApplicationContext(), SupportedCashPay.getSupportedCashPayments());
		} else if (getIntent().getIntExtra("strShipping_online", 0) == 1) {// 在线支付
			methodAdpter = new PaymentMethodAdpter(getApplicationContext(), SupportedOnlinePay.getSupportedOnlinePayments());
		}
		paymentMethodView.setAdapter(methodAdpter);
		paymentMethodView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is stored in the adapter, and setting the adapter again redraws
				// the rows with it before the screen closes.
				methodAdpter.setSelectedPosition(position);
				paymentMethodView.setAdapter(methodAdpter);
				finish();
			}
		});

	}
	/**
	 * The page-start and resume analytics calls here pair with the page-end and pause calls in
	 * onPause, so time on this page is counted per visit.
	 */
	@Override 
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PaymentMethodActivity");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PaymentMethodActivity");
        MobclickAgent.onPause(this);
    }
	/**
	 * One class serves four views and branches on the clicked view's id, so a new menu entry needs
	 * its own case here.
	 */
	class PaymentMethodOnClickListener implements View.OnClickListener{
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.method_of_payment_back_imgbtn:
				// The back path writes paymentFlag as 1 before closing; the item-selection path
				// does not write it here.
				storeHelper.setInteger("paymentFlag", 1);
				finish();
				break;
			case R.id.method_of_payment_more:
				showPopMenu();
				break;
			case R.id.pop_title_home:
				// The guard covers a click arriving when no popup is tracked, and clearing the
				// field drops the reference to the dismissed popup.
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent homeIntent = new Intent(PaymentMethodActivity.this,HomeActivity.class);
				homeIntent.putExtra("home", "home");
				startActivity(homeIntent);
				break;
			case R.id.pop_title_groupbuy:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				GroupBuyingDialog dialog = new GroupBuyingDialog(PaymentMethodActivity.this);
				dialog.ShowGroupBuyingDialog();
				break;
			}
		}
	}	
	/**
	 * Each call builds a new focusable, wrap-content popup and replaces pop_menu.
	 */
	public void showPopMenu() {
		View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that touching outside the popup can dismiss it.
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		LinearLayout  pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
		
		pop_title_home.setOnClickListener(new PaymentMethodOnClickListener ());
		pop_title_groupbuy.setOnClickListener(new PaymentMethodOnClickListener ());
		// This screen only offers the home and group-buy entries, so the other section of the
		// shared menu layout is hidden.
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(method_of_payment_more);
	}
}
