/*
 * Shows one help-center article. onCreate sets the title from the "context" extra, then Loading
 * shows a progress dialog and starts HttpRequestIntentService with a HelpPage built from the
 * "catId" extra and a Messenger wrapping a MyHandler. A message delivered through that Messenger
 * reaches MyHandler.dispatchMessage, which takes the "helpContent" resources from the returned
 * page, loads their HTML into the WebView and dismisses the dialog. HelpInfoOnClickListener serves
 * the back button, the more button that opens a popup menu, and that menu's home and group-buying
 * entries.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.jallero.pages.HelpPage;
import com.jallero.pages.Resource;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.service.HttpRequestIntentService;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * <strong>Title : ShowHelpInfoActivity.java</strong> <br>
 * <strong>Description : 显示帮助中心信息 </strong> <br>
 */
public class ShowHelpInfoActivity extends Activity {

	/* TextView 帮助大类标题 */
	private TextView tileName;

	/* WebView 帮助信息 */
	private WebView helpInfo;

	private ImageButton helpInfo_back_imgbtn;
	private ImageButton helpInfo_more;

	/**
	 * Built anew by each showPopMenu call and set back to null when a menu entry dismisses it.
	 */
	private PopupWindow pop_menu;

	/* Handler处理类 */
	private MyHandler handler;

	/* 进度条 */
	private MyProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_help_info);
		ShopApplication.getApplicationInstance().addActivity(this);
		tileName = (TextView) findViewById(R.id.helpInfoName);
		helpInfo = (WebView) findViewById(R.id.helpInfoWebview);
		helpInfo_back_imgbtn = (ImageButton) findViewById(R.id.helpInfo_back_imgbtn);
		helpInfo_more = (ImageButton) findViewById(R.id.helpInfo_more);
		helpInfo_back_imgbtn.setOnClickListener(new HelpInfoOnClickListener());
		helpInfo_more.setOnClickListener(new HelpInfoOnClickListener());
		tileName.setText(getIntent().getStringExtra("context"));
		// Must come after the findViewById calls, because the handler later writes into helpInfo.
		Loading();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so the two calls pair
		// up.
		MobclickAgent.onPageStart("ShowHelpInfoActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShowHelpInfoActivity");
		MobclickAgent.onPause(this);
	}

	private void Loading() {
		progressDialog = new MyProgressDialog(this);
		// The no-argument Handler binds to the calling thread's Looper, here the main thread, so
		// dispatchMessage may touch the WebView and dialog directly.
		handler = new MyHandler();
		progressDialog.show();
		Intent intent = new Intent(this, HttpRequestIntentService.class);
		HelpPage helpPage = new HelpPage(getApplicationContext(),
				getIntent().getStringExtra("catId"));
		intent.putExtra("requestPage", helpPage);
		// The service can send its result back through this Messenger into handler.
		intent.putExtra("messenger", new Messenger(handler));
		startService(intent);
	}

	/**
	 * 
	 * @Title: showPopMenu
	 * @Description: 显示菜单
	 */
	public void showPopMenu() {
		View title_menu = LayoutInflater.from(this).inflate(
				R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that touching outside the popup can dismiss it.
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) title_menu
				.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu
				.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu
				.findViewById(R.id.pop_title_groupbuy);

		pop_title_home.setOnClickListener(new HelpInfoOnClickListener());
		pop_title_groupbuy.setOnClickListener(new HelpInfoOnClickListener());
		// Hides the menu's other entries, leaving only home and group buying.
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(helpInfo_more);
	}

	/**
	 * 
	 * <strong>Description : 设置监听事件</strong> <br>
	 */
	class HelpInfoOnClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Any id other than these four falls to default and does nothing.
			switch (v.getId()) {
			case R.id.helpInfo_back_imgbtn:
				finish();
				break;
			case R.id.helpInfo_more:
				showPopMenu();
				break;
			case R.id.pop_title_home:
				// Dismissing and dropping the reference means the next tap on the more button
				// builds a fresh menu.
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent homeIntent = new Intent(ShowHelpInfoActivity.this,
						HomeActivity.class);
				homeIntent.putExtra("home", "home");
				startActivity(homeIntent);
				break;
			case R.id.pop_title_groupbuy:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				GroupBuyingDialog dialog = new GroupBuyingDialog(
						ShowHelpInfoActivity.this);
				dialog.ShowGroupBuyingDialog();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 
	 * <strong>Description : 处理数据处理</strong> <br>
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
	class MyHandler extends Handler {

		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		/**
		 * 接收数据
		 */
		@Override
		public void dispatchMessage(Message msg) {
			// After normal handling, every message is treated as a reply carrying a HelpPage under
			// "responsePage"; no "what" value is checked.
			super.dispatchMessage(msg);

			String strHtml = "";
			List<Resource> productsResourceContext = ((HelpPage) msg.getData()
					.getParcelable("responsePage"))
					.getPageResourceListByType("helpContent");
			WebSettings webSettings = helpInfo.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);

			// Each pass overwrites strHtml, so only the last resource's text is shown: with three
			// resources, the third one's. An empty list leaves "" and a blank page.
			for (Resource res : productsResourceContext) {
				strHtml = res.getText();
			}
			helpInfo.getSettings().setSupportZoom(true);
			helpInfo.getSettings().setBuiltInZoomControls(true);
			ZoomButtonsController zoomButtonsController = new ZoomButtonsController(
					helpInfo);
			// Hides the on-screen zoom buttons while pinch zoom stays enabled.
			zoomButtonsController.getZoomControls().setVisibility(View.GONE);
			helpInfo.getSettings().setDefaultTextEncodingName("UTF-8");
			// The base URL resolves relative links and images in the HTML. Text is loaded as UTF-8
			// to match the default encoding set above.
			helpInfo.loadDataWithBaseURL("http://m.shop.example/", strHtml,
					"text/html", "utf-8", null);
			// Closes the progress dialog opened in Loading once the content has been handed to the
			// WebView.
			progressDialog.dismiss();
		}

	}
}
