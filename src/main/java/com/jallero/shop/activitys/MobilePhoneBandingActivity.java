/*
 * Shows a phone-binding screen with back and more buttons and a verification button that only
 * shows a short toast. One click listener class serves both the screen buttons and the entries of
 * the top-right popup built by showPopMenu. The two share pop_menu, which is set when the popup
 * opens and set back to null after an entry dismisses it. onResume and onPause report the page
 * start and end to MobclickAgent.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.application.ShopApplication;
import com.umeng.analytics.MobclickAgent;

public class MobilePhoneBandingActivity extends Activity {
	
	private ImageButton mobilePhone_back_imgbtn, mobilePhoneBanding_more;
	private Button getVerificationNumBtn;
	
	// 顶部右上角弹出菜单
	private PopupWindow pop_menu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_phone_banding);
		ShopApplication.getApplicationInstance().addActivity(this);
		
		mobilePhone_back_imgbtn =(ImageButton) findViewById(R.id.mobilePhoneBanding_back_imgbtn);
		mobilePhoneBanding_more=(ImageButton)findViewById(R.id.mobilePhoneBanding_more);
		getVerificationNumBtn=(Button)findViewById(R.id.getVerificationNumBtn);
		
		mobilePhone_back_imgbtn.setOnClickListener(new MobilePhoneBandingOnClickListener());
		mobilePhoneBanding_more.setOnClickListener(new MobilePhoneBandingOnClickListener());
		getVerificationNumBtn.setOnClickListener(new MobilePhoneBandingOnClickListener());
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("MobilePhoneBandingActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MobilePhoneBandingActivity");
		MobclickAgent.onPause(this);
	}
	/*
	 * 点击事件
	 */
	class MobilePhoneBandingOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Dispatches by view id. Popup entries dismiss the popup and set pop_menu to null
			// before navigating, and unknown ids do nothing.
			switch (v.getId()) {
			case R.id.mobilePhoneBanding_back_imgbtn:
				finish();
				break;
			case R.id.mobilePhoneBanding_more:
				showPopMenu();
				break;
			case R.id.getVerificationNumBtn:
				Toast.makeText(MobilePhoneBandingActivity.this, "获取验证码", Toast.LENGTH_SHORT).show();
				break;
				
			/*右上角弹出菜单*/
			case R.id.pop_title_home://首页
				if (pop_menu!=null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent homeIntent = new Intent(MobilePhoneBandingActivity.this,HomeActivity.class);
				homeIntent.putExtra("home", "home");
				startActivity(homeIntent);
				break;
			case R.id.pop_title_groupbuy://我要付款
				if (pop_menu!=null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				GroupBuyingDialog dialog = new GroupBuyingDialog(MobilePhoneBandingActivity.this);
				dialog.ShowGroupBuyingDialog();
				break;
				
			default:
				break;
			}
		}
		
	}
	
	/*弹出右上角功能菜单*/
	public void showPopMenu(){
		View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
		// The popup is focusable, with a PaintDrawable background and the outside-touchable
		// setting, so touching outside closes it.
		pop_menu = new PopupWindow(title_menu,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		
		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout=(LinearLayout)title_menu.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
		
		pop_title_home.setOnClickListener(new MobilePhoneBandingOnClickListener());
		pop_title_groupbuy.setOnClickListener(new MobilePhoneBandingOnClickListener());
		// Only the home and group-buy entries stay visible in this popup.
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(mobilePhoneBanding_more);
		
	}

}
