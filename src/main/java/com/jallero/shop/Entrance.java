/*
 * Launcher activity that picks between a fast start and a first-run guide. It compares the version
 * code stored under "VersionCode" with the installed one. When they match and are nonzero, it
 * starts the backend service and starts or stops the push service according to the stored
 * "MessageStartting" flag. It also syncs the user when a login token exists, then jumps to
 * HomeActivity. Otherwise it updates local data when the codes differ, stores the new code, runs
 * the same service and sync steps, and shows a three-page guide whose start button leads home.
 */
package com.jallero.shop;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallero.core.LocalData;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.service.BackendReqService;
import com.jallero.trade.UserBackendSync;

import java.util.ArrayList;
import java.util.List;

public class Entrance extends Activity {
	private ViewPager img_ViewPager;
	private Context mContext;
	private ImageView img_mPage0;
	private ImageView img_mPage1;
	private ImageView img_mPage2;
	private TextView entranceText;
	/**
	 * Set to the instance created in onCreate so other code can reach it statically.
	 */
	public static Entrance activityThis = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entrance);
		activityThis = this;
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		StoreHelper helper = new StoreHelper(this);

		// Examples: stored 5 with installed 5 takes this fast path; stored 5 with installed 6, or
		// a stored 0, shows the guide.
		if (helper.getInteger("VersionCode") != 0
				&& helper.getInteger("VersionCode") == getCurrentVersionCode()) {

			Intent it = new Intent(this, BackendReqService.class);
			startService(it);

			// The null check comes first so equals is never called on null. Any value other than
			// "Startting" or "Stopped" leaves the push service as it is.
			if (helper.getString("MessageStartting") != null) {
				if (helper.getString("MessageStartting")
						.equals("Startting")) {
					startService(new Intent(this, JalleroPushService.class));
				} else if (helper.getString("MessageStartting")
						.equals("Stopped")) {
					stopService(new Intent(this, JalleroPushService.class));
				}
			}
			
			// 获取用户token信息，尝试获取
			String token = LoginPage.getUserToken(getApplicationContext());
			// Backend sync runs only for a user with a saved token.
			if (token != null) {
				UserBackendSync backendSync = new UserBackendSync(this);
				backendSync.synBackend();
			}

			Intent Jumpintent = new Intent();
			Jumpintent.setClass(this, HomeActivity.class);
			startActivity(Jumpintent);
			// finish removes this screen, so going back from home does not return to it.
			finish();
		} else {
			// 判断本地数据是否需要更新
			if (helper.getInteger("VersionCode") != getCurrentVersionCode()) {
				doUpdateLocalData(helper.getInteger("VersionCode"));
			}
			// The code is saved after the update so the next launch takes the fast path.
			helper.setInteger("VersionCode", getCurrentVersionCode());
			Intent it = new Intent(this, BackendReqService.class);
			startService(it);

			if (helper.getString("MessageStartting") != null) {
				if (helper.getString("MessageStartting")
						.equals("Startting")) {
					startService(new Intent(this, JalleroPushService.class));
				} else if (helper.getString("MessageStartting")
						.equals("Stopped")) {
					stopService(new Intent(this, JalleroPushService.class));
				}
			}
			
			// 获取用户token信息，尝试获取
			String token = LoginPage.getUserToken(getApplicationContext());
			if (token != null) {
				UserBackendSync backendSync = new UserBackendSync(this);
				backendSync.synBackend();
			}

			mContext = this;
			img_ViewPager = (ViewPager) findViewById(R.id.guideShow_viewpager);
			img_ViewPager
					.setOnPageChangeListener(new SetOnPageChangeListener());

			img_mPage0 = (ImageView) findViewById(R.id.page0);
			img_mPage1 = (ImageView) findViewById(R.id.page1);
			img_mPage2 = (ImageView) findViewById(R.id.page2);

			LayoutInflater mLi = LayoutInflater.from(mContext);
			View view1 = mLi.inflate(R.layout.guide_show1, null);
			View view2 = mLi.inflate(R.layout.guide_show2, null);
			View view3 = mLi.inflate(R.layout.guide_show3, null);
			entranceText = (TextView) view3.findViewById(R.id.entrance_text);
			// The guide text fades from invisible to opaque over one second and back, repeating
			// until the view goes away.
			Animation ani = new AlphaAnimation(0.0f, 1.0f);
			ani.setDuration(1000);
			ani.setRepeatMode(Animation.REVERSE);
			ani.setRepeatCount(Animation.INFINITE);
			entranceText.startAnimation(ani);

			final ArrayList<View> list = new ArrayList<View>();
			list.add(view1);
			list.add(view2);
			list.add(view3);

			// The adapter serves the three prebuilt views. Each position always returns the same
			// view object, so identity comparison is enough to match a page to its key.
			PagerAdapter adapter = new PagerAdapter() {

				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}

				@Override
				public int getCount() {
					return list.size();
				}

				// The pager removes the view for a position it no longer keeps.
				@Override
				public void destroyItem(View container, int position,
						Object object) {
					((ViewPager) container).removeView(list.get(position));
				}

				// Adds the view for the position to the pager and returns that same view as the
				// page's key.
				@Override
				public Object instantiateItem(View container, int position) {
					((ViewPager) container).addView(list.get(position));
					return list.get(position);
				}

			};

			img_ViewPager.setAdapter(adapter);
		}

	}

	// 判断本地数据的版本，并进行更新
	private void doUpdateLocalData(int frontVersionCode) {
		// Passes the previously stored version code to LocalData, which performs the update.
		LocalData ld = new LocalData(frontVersionCode, this);
		ld.updateLocalData();
	}

	// 按下startbutton后跳转
	public void startbutton(View v) {
		// Takes a View so it can serve as a layout click handler. It finishes this activity and
		// then sets the transition animations for the switch to home.
		Intent intent = new Intent();
		intent.setClass(this, HomeActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.out_translate_top,
				R.anim.home_fade_in);
	}

	public class SetOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Marks the selected dot as current and resets its neighbours. For example, selecting
			// page 1 sets dot 1 to page_now and dots 0 and 2 to page.
			switch (arg0) {
			case 0:
				img_mPage0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_now));
				img_mPage1.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				break;

			case 1:
				img_mPage1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_now));
				img_mPage0.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				img_mPage2.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				break;
			case 2:
				img_mPage2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_now));
				img_mPage1.setImageDrawable(getResources().getDrawable(
						R.drawable.page));
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Asks the ActivityManager for all running services and compares each class name exactly, so
	 * className must be fully qualified. An empty list returns false.
	 */
	public boolean isServiceRunning(Context context, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	// 获取当前的VersionCode
	private int getCurrentVersionCode() {
		int currentVersionCode = 0;
		// Looks up the version of the package named literally "com.jallero.shop".
		PackageManager manager = this.getPackageManager();
		try {
			// Stays 0 when the lookup of "com.jallero.shop" fails, which the caller reads as no
			// version.
			currentVersionCode = manager.getPackageInfo("com.jallero.shop", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return currentVersionCode;
	}

}
