/*
 * Shows the account-balance page, with a back button and a "more" button that opens a drop-down
 * menu. One listener class handles the title buttons and the menu entries by switching on the
 * clicked view's id. Menu entries dismiss and clear pop_menu before going to the home screen or
 * opening the group-buying dialog.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.application.ShopApplication;
import com.umeng.analytics.MobclickAgent;

public class UseAccountBalanceActivity extends Activity{
	private ImageButton UseAccountBalance_back_imgbtn,UseAccountBalance_more;
	/**
	 * Holds the open menu; set to null once an entry is chosen, so a later showPopMenu builds a
	 * new one.
	 */
	private PopupWindow pop_menu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_use_account_balance);
		ShopApplication.getApplicationInstance().addActivity(this);
		this.UseAccountBalance_back_imgbtn=(ImageButton)findViewById(R.id.UseAccountBalance_back_imgbtn);
		this.UseAccountBalance_more=(ImageButton)findViewById(R.id.UseAccountBalance_more);
		this.UseAccountBalance_back_imgbtn.setOnClickListener(new UseAccountBalanceOnClickListener());
		this.UseAccountBalance_more.setOnClickListener(new UseAccountBalanceOnClickListener());
	}
	 @Override
	 public void onResume() {
	     super.onResume();     
	     MobclickAgent.onPageStart("UseAccountBalanceActivity"); 
	     MobclickAgent.onResume(this);       
	 }
	 @Override
	 public void onPause() {
	    super.onPause();       
	    MobclickAgent.onPageEnd("UseAccountBalanceActivity");
	    MobclickAgent.onPause(this);
	 }
	class UseAccountBalanceOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Both the title bar views and the inflated menu views use this instance type, so all
			// their ids are listed here.
			switch (v.getId()) {
			case R.id.UseAccountBalance_back_imgbtn:
				finish();
				break;
			case R.id.UseAccountBalance_more:
				showPopMenu();
				break;
			case R.id.pop_title_home:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
					}
				// Opens HomeActivity with the "home" extra without finishing this page, so Back
				// can return here.
				Intent intent =new Intent(UseAccountBalanceActivity.this,HomeActivity.class);
				intent.putExtra("home", "home");
				startActivity(intent);
				break;
			case R.id.pop_title_groupbuy:
                if (pop_menu != null) {
                    pop_menu.dismiss();
                    pop_menu = null;
                }
				// Menu choice that opens the group-buying dialog for this activity.
				GroupBuyingDialog groupBuying=new GroupBuyingDialog(UseAccountBalanceActivity.this);
                groupBuying.ShowGroupBuyingDialog();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Each call inflates a new menu and overwrites pop_menu, without dismissing any window already
	 * open.
	 */
	public void showPopMenu() {
        View title_menu = LayoutInflater.from(this).inflate(
                R.layout.pop_title_menu, null);

        // The last argument makes the window focusable so it receives touches.
        pop_menu = new PopupWindow(title_menu, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set alongside outside-touchable, so that a touch outside the
        // window dismisses it.
        pop_menu.setBackgroundDrawable(new PaintDrawable());
        pop_menu.setOutsideTouchable(true);
        TextView pop_title_home = (TextView) title_menu
                .findViewById(R.id.pop_title_home);
        LinearLayout pop_other_layout=(LinearLayout)title_menu.findViewById(R.id.pop_other_layout);
        LinearLayout pop_title_groupbuy=(LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
        pop_title_home.setOnClickListener(new UseAccountBalanceOnClickListener());
        pop_title_groupbuy.setOnClickListener(new UseAccountBalanceOnClickListener());
        // The extra section of the shared menu layout is hidden on this page.
        pop_other_layout.setVisibility(View.GONE);
        pop_menu.showAsDropDown(UseAccountBalance_more);
	}
}
