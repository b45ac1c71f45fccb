/*
 * Shows a screen for a failed network connection; its back and retry buttons both just close it,
 * and its more button drops down a small menu. One inner listener class handles every button, on
 * the screen and in the menu, by switching on the view id. showPopMenu builds the menu and stores
 * it in pop_menu. The menu entries dismiss and clear that field before opening the home screen or
 * the group-buying dialog. onResume and onPause report page start and end to the analytics agent
 * in matching pairs.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.application.ShopApplication;
import com.umeng.analytics.MobclickAgent;

public class LinkNetworkFaill extends Activity {

	private ImageButton link_network_faill_backBtn;
	private TextView relink_networkBtn;
	/**
	 * Set by each showPopMenu call. Menu entry clicks dismiss it and reset it to null, but closing
	 * it with an outside touch leaves the old reference in place.
	 */
	private PopupWindow pop_menu;
	private ImageButton link_network_failed_more;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.link_network_failed);
		ShopApplication.getApplicationInstance().addActivity(this);
		relink_networkBtn = (TextView) findViewById(R.id.relink_networkBtn);
		link_network_faill_backBtn = (ImageButton) findViewById(R.id.link_network_failed_imgbtn);
		link_network_failed_more = (ImageButton) findViewById(R.id.link_network_failed_more);

		link_network_faill_backBtn.setOnClickListener(new CommOnClickListener());
		link_network_failed_more.setOnClickListener(new CommOnClickListener());
		relink_networkBtn.setOnClickListener(new CommOnClickListener());
	}
	
	@Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LinkNetworkFaill");
        MobclickAgent.onResume(this);
    }
     
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LinkNetworkFaill");
        MobclickAgent.onPause(this);
    }

	class CommOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.link_network_failed_more:
				showPopMenu();
				break;
			// Retry does the same as back here: both just finish this activity.
			case R.id.relink_networkBtn:
			case R.id.link_network_failed_imgbtn:
				finish();
				break;
			case R.id.pop_title_home:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent homeIntent = new Intent(LinkNetworkFaill.this,
						HomeActivity.class);
				// This is the same marker extra that MainActivity puts on its home tab intent.
				homeIntent.putExtra("home", "home");
				startActivity(homeIntent);
				break;
			case R.id.pop_title_groupbuy:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				GroupBuyingDialog dialog = new GroupBuyingDialog(LinkNetworkFaill.this);
				dialog.ShowGroupBuyingDialog();
				break;
			default:
				break;
			}
		}

	}
	
	public void showPopMenu() {
		View title_menu = LayoutInflater.from(LinkNetworkFaill.this).inflate(
				R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// With a background drawable set, the outside-touchable flag lets a tap elsewhere close
		// the popup; the constructor already made the popup focusable.
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView)title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout)title_menu.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout)title_menu.findViewById(R.id.pop_title_groupbuy);
		
		pop_title_home.setOnClickListener(new CommOnClickListener());
		pop_title_groupbuy.setOnClickListener(new CommOnClickListener());
		// Only the home and group-buy entries stay visible; the rest of the shared menu layout is
		// hidden.
		pop_other_layout.setVisibility(View.GONE);
		
		pop_menu.showAsDropDown(link_network_failed_more);
	}
}
