/*
 * Hosts five bottom tabs. Each tab's fragment is added once to home_content and afterwards only
 * shown or hidden. onCreate and onNewIntent pass the intent to chooseTab, which records a
 * requested tab, a share id and a scan result. onResume shows the requested tab or the stored one
 * through showTab, and overlays a ZxingFragment when a scan result is pending. showTab is the
 * single place that switches fragments and writes "tab"; choosing 我的 with an expired login opens
 * LoginActivity instead. Weibo share replies arrive through onResponse and are reported by
 * shareResult.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.fragment.HomeFragment;
import com.jallero.shop.fragment.MyInfoFragment;
import com.jallero.shop.fragment.NingCardHomeFragment;
import com.jallero.shop.fragment.NingCardLoginFragment;
import com.jallero.shop.fragment.StoreFragment;
import com.jallero.shop.fragment.ZxingFragment;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.util.JsonUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * 首页：底部五个标签（推荐/品牌/商城/随心宁/我的），各标签的碎片在同一容器里显示/隐藏。
 * StoreHelper "tab" holds the shown tab (1-5, bar order); screens set it to choose the tab shown
 * when this screen comes back. Also receives the Weibo share result (extra share_id).
 */
public class HomeActivity extends FragmentActivity implements IWeiboHandler.Response {
	/**
	 * Set on every onResume and never cleared.
	 */
	public static HomeActivity instance;
	/**
	 * Looked up again on every onResume.
	 */
	public static TextView home_hongdian;// 推荐标签上的活动提示红点
	public boolean GoodsListState = false;// 商城页加载完后展开商品分类

	/**
	 * Keys are in the same order as TABS, and tab number i + 1 belongs to index i. An intent extra
	 * whose value equals its own key, such as "home" set to "home", requests that tab.
	 */
	private static final String[] TAB_KEYS = { "home", "brand", "shop", "ning", "my" };
	private static final int[] TABS = { R.id.tab_btn_home, R.id.tab_btn_brand, R.id.tab_btn_shop,
			R.id.tab_btn_ning, R.id.tab_btn_my };
	private RadioGroup radioGroup;
	private StoreHelper storeHelper;
	private Fragment current;
	private HomeFragment homeFragment;
	private StoreFragment storeFragment;
	private MyInfoFragment myInfoFragment;
	private Fragment ningFragment;
	/**
	 * The radio id that showTab last displayed, or 0 when none. Repeat calls for the same id are
	 * skipped.
	 */
	private int checkedTab;
	private int requestTab;// tab named by the starting intent, shown in onResume
	/**
	 * Keeps a login screen from being opened more than once for the same 我的 selection; onResume
	 * resets it.
	 */
	private boolean loginAsked;
	/**
	 * chooseTab reads the extra with the current value as its default, so an intent without
	 * share_id keeps the earlier id.
	 */
	private int share_id;
	private Bundle scan;// 扫一扫的结果（result, bitmap），在 onResume 中显示
	private IWeiboShareAPI mWeiboShareAPI;

	public interface ShppingAid {
		public void ShppingAidF();
	}

	// 购物帮助：切到品牌商城标签
	private ShppingAid shppingAid = new ShppingAid() {
		@Override
		public void ShppingAidF() {
			// Checking the button fires the group's listener, which switches the tab through
			// showTab.
			radioGroup.check(R.id.tab_btn_brand);
		}
	};

	public ShppingAid getShppingAid() {
		return shppingAid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home);
		ShopApplication.getApplicationInstance().addActivity(this);
		storeHelper = new StoreHelper(this);
		radioGroup = (RadioGroup) findViewById(R.id.rg_tab);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTab(checkedId);
			}
		});
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		chooseTab(getIntent());
		// On a fresh start, Weibo replies are handled in onNewIntent; here the starting intent is
		// checked only after recreation from saved state.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		chooseTab(intent);
		mWeiboShareAPI.handleWeiboResponse(intent, this);
		// Later getIntent calls, such as the "where" check in onResponse, see this intent.
		setIntent(intent);
	}

	/**
	 * Example: extras with "brand" set to "brand" give requestTab 2. When several keys match, the
	 * last in TAB_KEYS order wins. When "result" is present, all the extras are kept as the scan
	 * arguments.
	 */
	private void chooseTab(Intent intent) {
		for (int i = 0; i < TAB_KEYS.length; i++) {
			if (TAB_KEYS[i].equals(intent.getStringExtra(TAB_KEYS[i]))) {
				requestTab = i + 1;
			}
		}
		share_id = intent.getIntExtra("share_id", share_id);
		if (intent.hasExtra("result")) {
			scan = intent.getExtras();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		instance = this;
		home_hongdian = (TextView) findViewById(R.id.home_hongdian);
		home_hongdian.setVisibility(storeHelper.getBoolean("pushPoint") ? View.VISIBLE : View.GONE);
		// Example: with no requested tab and a stored 4, the 随心宁 button is checked. A stored 0 or
		// a value above 5 falls back to TABS[0].
		int tab = requestTab > 0 ? requestTab : storeHelper.getInteger("tab");
		requestTab = 0;
		loginAsked = false;
		// check() reports nothing when the button is already checked, so show the tab as well
		int id = TABS[tab > 0 && tab <= TABS.length ? tab - 1 : 0];
		radioGroup.check(id);
		checkedTab = 0;// the tab's content may have changed while away (a member card stored)
		showTab(id);
		// The scan result is shown once: a new ZxingFragment is placed over the tab, scan is
		// cleared, and the fragment becomes current so the next tab switch hides it.
		if (scan != null) {
			ZxingFragment zxing = new ZxingFragment();
			zxing.setArguments(scan);
			scan = null;
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (current != null) {
				transaction.hide(current);
			}
			transaction.add(R.id.home_content, zxing).commit();
			current = zxing;
		}
		MobclickAgent.onPageStart("HomeActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HomeActivity");
		MobclickAgent.onPause(this);
	}

	private void showTab(int checkedId) {
		// RadioGroup also reports the button being unchecked; only a checked, new tab switches.
		if (checkedId == checkedTab || !((RadioButton) findViewById(checkedId)).isChecked()) {
			return;
		}
		// 我的：登录已过期则先登录；回到本页时 onResume 重新选中已存的标签
		if (checkedId == R.id.tab_btn_my
				&& LoginPage.getExpire(this) * 1000L < System.currentTimeMillis()) {
			if (!loginAsked) {
				loginAsked = true;
				// Stores the tab that was showing before the press. Example: pressing 我的 from 品牌
				// stores 2, and after login onResume checks 品牌 again.
				storeHelper.setInteger("tab", tabNumber(checkedTab));
				startActivity(new Intent(this, LoginActivity.class).putExtra("unLogin", 7));
			}
			// The old fragment stays visible until onResume selects the stored tab again.
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (current != null) {
			transaction.hide(current);
		}
		// Reset so that a tab with no fragment, 商城, shows nothing once the previous tab is hidden.
		current = null;
		switch (checkedId) {
		case R.id.tab_btn_home:
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				transaction.add(R.id.home_content, homeFragment);
			}
			current = homeFragment;
			break;
		case R.id.tab_btn_brand:
			if (storeFragment == null) {
				storeFragment = new StoreFragment();
				transaction.add(R.id.home_content, storeFragment);
			}
			current = storeFragment;
			break;
		case R.id.tab_btn_shop:
			// No fragment of the first commit belongs to this tab.
			break;
		case R.id.tab_btn_ning:
			// 已存会员卡号时显示会员卡首页，否则显示会员卡登录
			boolean card = storeHelper.getString("ningcardNum") != null;
			// Example: a card number saved while NingCardLoginFragment was showing gives card true
			// against a non-home fragment, so the login fragment is removed and
			// NingCardHomeFragment is added.
			if (ningFragment == null || (ningFragment instanceof NingCardHomeFragment) != card) {
				if (ningFragment != null) {
					transaction.remove(ningFragment);
				}
				ningFragment = card ? new NingCardHomeFragment() : new NingCardLoginFragment();
				transaction.add(R.id.home_content, ningFragment);
			}
			current = ningFragment;
			break;
		case R.id.tab_btn_my:
			if (myInfoFragment == null) {
				myInfoFragment = new MyInfoFragment();
				transaction.add(R.id.home_content, myInfoFragment);
			}
			current = myInfoFragment;
			break;
		}
		if (current != null) {
			transaction.show(current);
		}
		transaction.commit();
		checkedTab = checkedId;
		// Keeps this tab's number, 1-5, for the next onResume.
		storeHelper.setInteger("tab", tabNumber(checkedId));
	}

	// 1-5 in bar order; 1 (推荐) for no tab
	private int tabNumber(int id) {
		for (int i = 0; i < TABS.length; i++) {
			if (TABS[i] == id) {
				return i + 1;
			}
		}
		return 1;
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		shareResult(this, baseResp, share_id);
		// A share started from another screen goes back to it.
		if (getIntent().getStringExtra("where") != null) {
			finish();
		}
	}

	// 微博分享返回：提示并上报 share_id 的分享结果
	public static void shareResult(Activity activity, BaseResponse baseResp, int share_id) {
		// Every failure, including a cancel, is reported as 2; a cancel changes only the toast
		// text.
		int result = 2;
		String text = "分享失败";
		if (baseResp.errCode == WBConstants.ErrorCode.ERR_OK) {
			result = 1;
			text = "分享成功";
		} else if (baseResp.errCode == WBConstants.ErrorCode.ERR_CANCEL) {
			text = "取消分享";
		}
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("wdz.shareresult.handleshare");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("result", result);
			map.put("share_id", share_id);
			request.putParams("param", JsonUtil.MapToJSON(map));
			HttpUtils httpUtils = new HttpUtils(activity);
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			// Posted with a plain handler, so the reply is not read.
			httpUtils.post(new JsonHttpResponseHandler());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check means holding the back key opens only one dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 退出提示框
	protected void ExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出程序吗？");
		builder.setTitle("提示");
		// The positive button is labelled 取消 and only dismisses the dialog; the negative 确认 button
		// exits through ShopApplication.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ShopApplication.getApplicationInstance().exit();
			}
		});
		builder.create().show();
	}
}
