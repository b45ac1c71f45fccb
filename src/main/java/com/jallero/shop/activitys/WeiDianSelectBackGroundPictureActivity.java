/*
 * Pages through three background-picture fragments in a ViewPager sized from the screen width,
 * with the same back button and title-bar popup menu as the other shop screens. onCreate must call
 * initView before the sizing code, since that code reads the pager found there. fs must be filled
 * before the adapter is set, because MyPageAdapter reads it for both page count and pages. Clicks
 * on the back button, the menu button and the popup entries all go through onClick by view id.
 */
package com.jallero.shop.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallero.shop.R;
import com.jallero.shop.fragment.WeiDianViewPage_oneFragment;
import com.jallero.shop.fragment.WeiDianViewPage_twoFragment;
import com.jallero.shop.fragment.WeiDianViewPager_threeFragment;

import java.util.ArrayList;

/** 
 * @ClassName: WeiDianSelectBackGroundPictureActivity 
 * @Description: 微店展示  --选择背景图片
 */
public class WeiDianSelectBackGroundPictureActivity extends FragmentActivity implements View.OnClickListener{

	private ImageButton myweidianBack;
	private TextView weidian_head_title;
	private ImageButton login_more; //微店展示
	private ViewPager weidian_picture_viewPage;

 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weidian_select_backgroud_picture);
		initView();
		// The adapter serves these same instances, so page order is the order they are added here.
		fs = new ArrayList<Fragment>();
		fs.add(new WeiDianViewPage_oneFragment());
		fs.add(new WeiDianViewPage_twoFragment());
		fs.add(new WeiDianViewPager_threeFragment());
		FragmentManager fm = getSupportFragmentManager();
		
		/**获取屏幕的宽高  然后控制viewpager*/
		 DisplayMetrics dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);
		 int screenWidthPX = dm.widthPixels;
		 // The pager is 40 px narrower than the screen and 4:3 tall; e.g. on a 720 px screen the
		 // width is 680 and the height is 680*4/3 = 906, because the multiply happens before the
		 // integer divide.
		 int fragmentWidthPX = screenWidthPX-40;
		 int fragmentHeightPX = fragmentWidthPX * 4/3;
		 // Reuses the pager's existing layout params so the layout's other settings are kept and
		 // only width and height change.
		 ViewGroup.LayoutParams layoutParams = weidian_picture_viewPage.getLayoutParams();
		 layoutParams.width = fragmentWidthPX;
		 layoutParams.height = fragmentHeightPX;
		 weidian_picture_viewPage.setLayoutParams(layoutParams);
		 /**获取屏幕的宽高  然后控制viewpager*/
		
		weidian_picture_viewPage.setAdapter(new MyPageAdapter(fm));
	}

	private void initView() {
		weidian_head_title = (TextView) findViewById(R.id.weidian_head_title);
		weidian_head_title.setText("选择背景图");
		myweidianBack = (ImageButton) findViewById(R.id.myweidianBack);
		myweidianBack.setOnClickListener(this);
		login_more = (ImageButton) findViewById(R.id.login_more);
		login_more.setOnClickListener(this);
		weidian_picture_viewPage = (ViewPager)findViewById(R.id.weidian_picture_viewPage);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		
		switch (v.getId()) {
		// Back only finishes, returning to whichever screen started this one.
		case R.id.myweidianBack:
			finish();
			break;
			//微店展示 -----下拉框
			case R.id.login_more: 
				// A new popup view is inflated on each tap and its two entries are bound to this
				// listener.
				View weidian_title_pop_view = LayoutInflater.from(this).inflate(R.layout.weidian_title_popwindow, null);
				// The true flag makes the popup focusable; with the transparent background and
				// outside-touch flag, touching outside dismisses it.
				weidian_title_pop = new PopupWindow(weidian_title_pop_view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

				smallweidian = (LinearLayout) weidian_title_pop_view.findViewById(R.id.smallweidian);
				smallweidian.setOnClickListener(this);
				liningShopping = (LinearLayout) weidian_title_pop_view.findViewById(R.id.liningShopping);
				liningShopping.setOnClickListener(this);
				
				weidian_title_pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				weidian_title_pop.setOutsideTouchable(true);
				weidian_title_pop.setAnimationStyle(R.style.popupAnimation);
				if(weidian_title_pop.isShowing()){
					weidian_title_pop.dismiss();
				}else{
					weidian_title_pop.showAsDropDown(login_more);
				}
				break;
			// Reachable only from the popup, so weidian_title_pop was already assigned by the
			// login_more branch.
			case R.id.smallweidian:
				weidian_title_pop.dismiss();
				intent.setClass(this, ShopManagerActivity.class);
				startActivity(intent);
				break;
			case R.id.liningShopping:
				weidian_title_pop.dismiss();
				// HomeActivity gets the extra "shop" set to "shop", and this screen stays on the
				// stack.
				Intent intent1 = new Intent(this,HomeActivity.class);
				intent1.putExtra("shop", "shop");
				startActivity(intent1);
				break;	
		}
	}
	
	/**
	 * Serves pages straight from the enclosing activity's fs list by position; selectedPosition
	 * uses -1 for no selection.
	 */
	class MyPageAdapter extends FragmentPagerAdapter{
		private int selectedPosition = -1;
		
		
		public int getSelectedPosition() {
			return selectedPosition;
		}

		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}

		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}
		
		/**
		 * The pager asks only for positions 0 to getCount()-1, so position always indexes within
		 * fs.
		 */
		@Override
		public Fragment getItem(int position) {
			return fs.get(position);
		}
		
		@Override
		public int getCount() {
			return fs.size();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	private PopupWindow weidian_title_pop;
	private LinearLayout smallweidian; //小微店
	private LinearLayout liningShopping; //返回商城
	/**
	 * Filled in onCreate and read by MyPageAdapter through the enclosing instance.
	 */
	private ArrayList<Fragment>fs;
	
}
