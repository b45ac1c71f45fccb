/*
 * Shows a product's HTML description, taken from the intent's "description" extra, in a zoomable
 * WebView, or shows an empty-state text instead when that extra is empty. Before loading,
 * filterImages appends a size suffix to image extensions in the HTML, chosen by display width. The
 * back button, the title "more" button and the home and group-buy entries of its drop-down popup
 * all go through one click listener that switches on view id. The pop_menu field keeps the open
 * popup so those entries can close it. onResume and onPause report page start and end to
 * MobclickAgent.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 宝贝详情界面-----商品描写
 */
public class DescriptionOfGoodsActivity extends Activity{
	
	private ImageButton back_imgbtn;
	private ImageButton description_more;
	private WebView webView;
	private MyProgressDialog progressDialog;  //读取时的进度条
	private TextView description_null;
	private PopupWindow pop_menu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.description_of_goods);
		ShopApplication.getApplicationInstance().addActivity(this);
		
		back_imgbtn = (ImageButton) findViewById(R.id.description_back_imgbtn);
		description_more = (ImageButton) findViewById(R.id.description_more);
		back_imgbtn.setOnClickListener(new DescriptionOnClickListener());
		description_more.setOnClickListener(new DescriptionOnClickListener());

		webView = (WebView) findViewById(R.id.product_details_webview);
		description_null = (TextView) findViewById(R.id.description_null);
		// setInitialScale takes a percentage, so the page opens at 39 percent of its natural size.
		webView.setInitialScale(39);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(false);		
		webView.setVerticalScrollBarEnabled(false);
		//缩放
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		webView.getSettings().setBuiltInZoomControls(true);
		// A ZoomButtonsController is built for the WebView and its zoom controls are set to GONE,
		// so built-in zoom stays enabled while these buttons stay hidden.
		ZoomButtonsController zoomButtonsController = new ZoomButtonsController(webView); 
		zoomButtonsController.getZoomControls().setVisibility(View.GONE); 
        
		// The dialog shown here is dismissed at the end of onCreate, after one of the branches
		// below has run.
		Loading();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setTextSize(WebSettings.TextSize.LARGEST);
        // A wide viewport together with SINGLE_COLUMN layout lets the large-text HTML reflow to
        // the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultFontSize(100);  
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
        // An empty description hides the WebView and shows the description_null text instead.
        if (!getIntent().getStringExtra("description").equals("")) {
			description_null.setVisibility(View.GONE);
			// The base URL lets relative paths in the description resolve. The HTML passes through
			// filterImages first.
			webView.loadDataWithBaseURL("http://m.shop.example/", filterImages(getIntent().getStringExtra("description")), "text/html", "utf-8", null);
		} else {
			description_null.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			
		}
        progressDialog.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DescriptionOfGoodsActivity"); //统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DescriptionOfGoodsActivity"); 
		MobclickAgent.onPause(this);
	}
	/**
	 * 按屏幕宽度给图片地址加上尺寸参数
	 */
	private String filterImages(String detail) {
        WindowManager wm = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);  
        int width = wm.getDefaultDisplay().getWidth();  
        if (width <= 200) {
			detail = detail.replace(".jpg", ".jpg?s").replace(".gif",".gif?s").replace(".png", ".png?s") ;
		}else if (width > 200 && width <= 320) {
			detail = detail.replace(".jpg", ".jpg?m").replace(".gif",".gif?m").replace(".png", ".png?m") ;
		}else if (width > 320 && width <= 480){
			detail = detail.replace(".jpg", ".jpg?l").replace(".gif",".gif?l").replace(".png", ".png?l") ;
		}
		Log.d("HTML",detail);
		return detail;
	}
	
	/**
	 * 显示加载进度框
	 */
	private void Loading() {
		progressDialog = new MyProgressDialog(DescriptionOfGoodsActivity.this, "\u6b63\u5728\u52a0\u8f7d...");
	    progressDialog.show();
	}
	/**
	 * 显示弹出菜单
	 */
	public void showPopMenu() {
		// Each call inflates and shows a new popup and stores it in pop_menu. The background
		// drawable, together with setOutsideTouchable, lets a touch outside close the popup.
		View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
	
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
		pop_title_home.setOnClickListener(new DescriptionOnClickListener());
		pop_title_groupbuy.setOnClickListener(new DescriptionOnClickListener());
		// The other-activities section of the shared menu layout is hidden on this screen.
		pop_other_layout.setVisibility(View.GONE); //屏蔽掉活动
		pop_menu.showAsDropDown(description_more);
	}
	
	/**
	 * 实现点击事件监听
	 */
	class DescriptionOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.description_back_imgbtn:
				finish();
				break;
			case R.id.description_more:
				showPopMenu();
				break;
			case R.id.pop_title_home:						//主页
				// The popup is closed and the field cleared before navigating, so no popup stays
				// attached to this activity.
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}	
				intent = new Intent(DescriptionOfGoodsActivity.this,HomeActivity.class);
				intent.putExtra("home", "home");
				startActivity(intent);
			
				break;
			case R.id.pop_title_groupbuy:					//团购
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}			
				GroupBuyingDialog gb = new GroupBuyingDialog(DescriptionOfGoodsActivity.this);
				gb.ShowGroupBuyingDialog();
				break;
			default:
				break;
			}
		}		
	}
	
}
