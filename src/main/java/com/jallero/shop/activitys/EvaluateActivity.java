/*
 * Shows one ordered product so the user can rate it and write a review, then submits that review
 * to the server. onCreate builds the screen from an outer layout plus separate top and bottom
 * layouts, and fills in the product from the intent extras; onResume attaches the input listeners
 * and refreshes the cart badge from the stored "qty" count. Submitting goes through a confirm
 * dialog and a length and rating check, shows a progress dialog, and hands an EvaluatePage to
 * HttpRequestIntentService together with a Messenger around MyHandler, which reports the server's
 * answer. The bottom tab bar, the popup "more" menu and the options menu only navigate elsewhere,
 * checking the stored login expiry first where an account is needed.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.core.StoreHelper;
import com.jallero.pages.EvaluatePage;
import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AsyncCheckLogin;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.ShoppingCart;
import com.jallero.util.ImageHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The inner Handler and listener classes read and change this activity's fields directly, which is
 * what the HandlerLeak suppression covers.
 */
@SuppressLint("HandlerLeak")
public class EvaluateActivity extends Activity implements View.OnClickListener{

    private RatingBar evaluateRatingBar;
    private TextView evaluateRatingTV;
    private EditText evaluateET;
    private TextView evaluateCommit;
    private String orderId;
    private int productId;
    private TextView evaluateProductName;
    private ImageView evaluateProductImg;
    private TextView evaluateProductPrice;
    private TextView evaluateProductNum;
    private TextView evaluateMolecule;
    /**
     * Trimmed length of the comment, kept up to date by MyTextWatcher for the counter; the submit
     * check measures the text again itself.
     */
    private int len;
    /**
     * Last rating progress seen by RatingBarListener.
     */
    private int level;
    private ShoppingCart shoppingCart;
    /**
     * Popup shown by showPopMenu, set back to null once one of its items is picked.
     */
    private PopupWindow pop_menu;
    private ImageButton evaluateBack;
    private ImageButton evaluate_more;
    private LinearLayout evaluateTopViewContainer;
    private LinearLayout evaluateBottomViewContainer;
    private List<Resource> resources;
    /**
     * Created by Loading and dismissed by MyHandler, so a response is only expected after Loading
     * has run.
     */
    private MyProgressDialog progressDialog;
    
    private LayoutInflater inflater;
    private TextView showShoppingCount;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//添加到程序管理器 便于关闭整个程序
		ShopApplication.getApplicationInstance().addActivity(EvaluateActivity.this);
		
		inflater =getLayoutInflater();
		// Inflated with no parent, and so are the top and bottom views; they are added to their
		// containers before setContentView so the whole tree is attached at once.
		View evaluateMain = inflater.inflate(R.layout.evaluate_product, null);
		showShoppingCount = (TextView) evaluateMain.findViewById(R.id.ShoppingCount);
		
        //底部五个按纽的点击事件
        evaluateMain.findViewById(R.id.channel1).setOnClickListener(new MenuOnClickListener());
        evaluateMain.findViewById(R.id.channel2).setOnClickListener(new MenuOnClickListener());
        evaluateMain.findViewById(R.id.channel3).setOnClickListener(new MenuOnClickListener());
        evaluateMain.findViewById(R.id.channel4).setOnClickListener(new MenuOnClickListener());
        evaluateMain.findViewById(R.id.channel5).setOnClickListener(new MenuOnClickListener());


		// Character counter starts at "0" in black to match the empty comment field.
		evaluateMolecule = (TextView) evaluateMain.findViewById(R.id.evaluate_molecule);
		evaluateMolecule.setText("0");
		evaluateMolecule.setTextColor(Color.BLACK);
		evaluateBack = (ImageButton) evaluateMain.findViewById(R.id.evaluate_back);
		evaluate_more=(ImageButton) evaluateMain.findViewById(R.id.evaluate_more);
		evaluateTopViewContainer = (LinearLayout) evaluateMain.findViewById(R.id.evaluate_topview);
		evaluateBottomViewContainer = (LinearLayout) evaluateMain.findViewById(R.id.evaluate_bottomview);
		View evaluateTopView = inflater.inflate(R.layout.evaluate_topview,null);
		View evaluateBottomView =inflater.inflate(R.layout.evaluate_bottomview,null);
		evaluateRatingTV = (TextView) evaluateTopView.findViewById(R.id.evaluate_topview_ratingbartv);
		evaluateCommit = (TextView) evaluateBottomView.findViewById(R.id.evaluate_bottomview_commit);
        evaluateProductName = (TextView) evaluateTopView.findViewById(R.id.evaluate_topview_name);
        evaluateRatingBar = (RatingBar) evaluateTopView.findViewById(R.id.evaluate_topview_ratingbar);
        evaluateProductNum = (TextView) evaluateTopView.findViewById(R.id.evaluate_topview_num);
        evaluateProductPrice = (TextView) evaluateTopView.findViewById(R.id.evaluate_topview_price);
        evaluateProductImg = (ImageView) evaluateTopView.findViewById(R.id.evaluate_topview_img);
        evaluateET = (EditText) evaluateBottomView.findViewById(R.id.evaluate_bottomview_et);
        evaluateTopViewContainer.addView(evaluateTopView);
        evaluateBottomViewContainer.addView(evaluateBottomView);
        setContentView(evaluateMain);
		shoppingCart = ShoppingCart.getShoppingCartInstance(this);
		
        // 键盘弹出时平移窗口内容
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// The launching intent must carry orderId, productId, productImg, productPrice,
		// productName and qty; only orderId and productId are kept for the request, the rest are
		// just displayed.
		Bundle bundle=this.getIntent().getExtras();
		orderId=bundle.getString("orderId");
		productId=bundle.getInt("productId");
		String productImg=bundle.getString("productImg");
		double productPrice=bundle.getDouble("productPrice");
		String productName=bundle.getString("productName");
		int productNum=bundle.getInt("qty");
		ImageHandler img = new ImageHandler(this);
		img.bindImageView(productImg, evaluateProductImg);
		// The price is shown as the plain double followed by the currency unit, e.g. 12.5 becomes
		// "12.5 元".
		evaluateProductPrice.setText(productPrice+" 元");
		evaluateProductName.setText(productName);
		evaluateProductNum.setText(productNum+"");
		// Emptying the text lets the hints set by RatingBarListener show through.
		evaluateRatingTV.setText("");
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("EvaluateActivity");
        MobclickAgent.onResume(this);
        evaluateET.addTextChangedListener(new MyTextWatcher());
        evaluateRatingBar.setOnRatingBarChangeListener(new RatingBarListener());
        evaluateCommit.setOnClickListener(this);
        evaluateBack.setOnClickListener(this);
        evaluate_more.setOnClickListener(this);
        StoreHelper	helper= new StoreHelper(EvaluateActivity.this);
        try {
			// A count from 1 to 99 uses the small badge, 100 or more the wider one, and 0 or below
			// hides it; e.g. 120 shows "120" on num_hundred. A failed read is only printed and
			// leaves the badge as it was.
			if (helper.getInteger("qty") > 0) {
				if (helper.getInteger("qty") < 100) {
					showShoppingCount.setBackgroundResource(R.drawable.cart_num);
				} else {
					showShoppingCount.setBackgroundResource(R.drawable.num_hundred);
				}
				showShoppingCount.setText(helper.getInteger("qty") + "");
				showShoppingCount.setVisibility(View.VISIBLE);
			} else {
				showShoppingCount.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	 @Override
		public void onPause()
		{
		  super.onPause();
		  MobclickAgent.onPageEnd("EvaluateActivity");
		  MobclickAgent.onPause(this);
		}
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.evaluate_bottomview_commit:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示：");
			builder.setMessage("是否确认提交");
			// The positive button is labelled cancel and only closes the dialog; the negative
			// button, labelled confirm, runs the submission.
			builder.setPositiveButton("取消",null);
			builder.setNegativeButton("确认",new DialogInterface.OnClickListener() {
						
				@Override
				public void onClick(DialogInterface dialog, int which) {
					 // The trimmed text must be 5 to 1000 characters and the rating progress
					 // non-zero; e.g. "good" (4) is rejected and "good!" (5) passes. The length is
					 // checked first, so an empty comment with no rating reports only the length
					 // problem.
					 int commentNum=evaluateET.getText().toString().trim().length();
					 int commentLevel = evaluateRatingBar.getProgress();
					if(commentNum>4 && commentNum<1001 ){
						if(commentLevel!=0){
							// Loading must come before req so the dialog exists when MyHandler
							// dismisses it.
							Loading();
							req();
						}else{
							Toast.makeText(EvaluateActivity.this, "请对商品评级", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(EvaluateActivity.this, "评论内容请在5-1000字", Toast.LENGTH_SHORT).show();
					}
				}
			});
			builder.create().show();
			break;
		case R.id.evaluate_back:
			finish();
			break;
			//更多按钮
		case R.id.evaluate_more:
			showPopMenu();
			break;
		case R.id.pop_title_home:
			//菜单界面(更多)中的首页
			if (pop_menu != null) {
				pop_menu.dismiss();
				pop_menu = null;
			}
			Intent homeIntent = new Intent(EvaluateActivity.this, HomeActivity.class);
			homeIntent.putExtra("home", "home");
			startActivity(homeIntent);
			break;
		default:
			break;
		}
	}
	

	/*
	 * 显示更多菜单
	 */  
	public void showPopMenu() {
		// Builds a new focusable popup on each call and replaces pop_menu; the home item goes to
		// this activity's onClick, the group-buy item to MenuOnClickListener, and the other
		// section is hidden.
		View title_menu = LayoutInflater.from(this).inflate(
				R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		// 设置点击弹框外部，弹框消失
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu
				.findViewById(R.id.pop_title_groupbuy);

		pop_title_home.setOnClickListener(this);
		pop_title_groupbuy.setOnClickListener(new MenuOnClickListener());
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(evaluate_more);
	}

	private void Loading(){
		progressDialog= new MyProgressDialog(this, "正在加载中...");
		progressDialog.show();
	}
	private void req() {
		// The untrimmed text is sent, although the check above measured the trimmed text; the
		// rating goes as its integer progress.
		String comment=evaluateET.getText().toString();
		int commentLevel=evaluateRatingBar.getProgress();
		Log.d("commentlevel", commentLevel+"");
		Map<String, Object> map = new HashMap<String, Object>();
		// User id, name and token come from the stored login through LoginPage.
		map.put("userId", LoginPage.getUserid(this));
		map.put("userName", LoginPage.getUsername(this));
		map.put("token", LoginPage.getUserToken(this));
		map.put("orderId", orderId);
		map.put("productId", productId);
		map.put("comment", comment);
		map.put("commentLevel", commentLevel);
		EvaluatePage evaluatePage = new EvaluatePage(EvaluateActivity.this, map);
		Intent intent = new Intent(EvaluateActivity.this,
				HttpRequestIntentService.class);
		intent.putExtra("requestPage", evaluatePage);
		// req runs on the UI thread, so the no-argument MyHandler is bound to the main looper and
		// the service's reply is handled there.
		intent.putExtra("messenger", new Messenger(new MyHandler()));
		startService(intent);
	}

	class MyHandler extends Handler {

		public MyHandler() {
			super();
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// Every incoming message is treated as the reply: the dialog is closed first, then the
			// first "evaluate" resource's "message" property is shown as a toast.
			super.dispatchMessage(msg);

			progressDialog.dismiss();
			EvaluatePage evaluatePage = msg.getData().getParcelable("responsePage");
			resources = evaluatePage.getPageResourceListByType("evaluate");
			String message=(String) resources.get(0).getProperty().getM().get("message");
			Toast.makeText(EvaluateActivity.this,message, Toast.LENGTH_SHORT).show();
			// Only this exact success text closes the screen; any other message leaves the form
			// open to try again.
			if(message.equals("评论成功")){
				finish();
			}
		
		}
	}
	
	class MyTextWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Counts trimmed text, so leading and trailing spaces are ignored; above 1000 the
			// counter turns red, matching the submit limit, e.g. 1001 is red and 1000 stays black.
			len = evaluateET.getText().toString().trim().length();
			evaluateMolecule.setText(len + "");
			if(len>1000){
				evaluateMolecule.setTextColor(Color.RED);
			}else{
				evaluateMolecule.setTextColor(Color.BLACK);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	
	class RatingBarListener implements RatingBar.OnRatingBarChangeListener{

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// Progress 1 to 5 picks the matching hint; any other value, 0 included, leaves the
			// earlier hint in place.
			level = evaluateRatingBar.getProgress();
			switch (level) {
			case 1:
				evaluateRatingTV.setHint("很不满意，产品质量不行");
				break;
			case 2:
				evaluateRatingTV.setHint("不满意，产品质量低于预期");
				break;
			case 3:
				evaluateRatingTV.setHint("一般，产品质量还不错，喜欢");
				break;
			case 4:
				evaluateRatingTV.setHint("满意，产品质量很好，很喜欢");
				break;
			case 5:
				evaluateRatingTV.setHint("十分满意，产品质量非常好，超出预期，非常喜欢");
				break;

			default:
				break;
			}
		}
		
	}
	//菜单键事件
 	@Override
 	public boolean onCreateOptionsMenu(Menu menu) {
 		// The item ids 1 to 6 are the cases handled in onOptionsItemSelected.
 		menu.add(0, 1, 1, "帮助").setIcon(R.drawable.main_menu_help);
 		menu.add(0, 2, 2, "浏览历史").setIcon(R.drawable.main_menu_hositry);
 		menu.add(0, 3, 3, "意见反馈").setIcon(R.drawable.feed_back);
 		menu.add(0, 4, 4, "我的订单").setIcon(R.drawable.my_order);
 		menu.add(0, 5, 5, "我的收藏").setIcon(R.drawable.my_collects);
 		menu.add(0, 6, 6, "退出").setIcon(R.drawable.main_menu_exit);
 		return super.onCreateOptionsMenu(menu);

 	}
    
    //设置菜单项点击响应函数
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent myIntent=new Intent();
        switch (item.getItemId()) {
        // Help opens the help center with catId "0" and its title.
        case 1:
        	myIntent.putExtra("catId", "0");
        	myIntent.putExtra("context", "使用帮助");
			myIntent.setClass(EvaluateActivity.this, HelpCenterActivity.class);
			startActivity(myIntent);
            break;
        case 2:
			myIntent.setClass(EvaluateActivity.this, RecentlyViewedActivity.class);
			startActivity(myIntent);
           break;
        case 3:
			myIntent.setClass(EvaluateActivity.this, FeedBackActivity.class);
			startActivity(myIntent);
          break;
        case 4:
			// The stored expiry is scaled from seconds to milliseconds and compared with the
			// clock; once it is in the past the user is sent to LoginActivity instead of the order
			// list.
			if (LoginPage.getExpire(EvaluateActivity.this)*1000L < System
					.currentTimeMillis()) {
				myIntent.setClass(EvaluateActivity.this,
						LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(EvaluateActivity.this,
						MyOrderActivity.class);
				startActivity(myIntent);
			}
          break;
        case 5:
			// Same expiry check as for orders, guarding the collections screen.
			if (LoginPage.getExpire(EvaluateActivity.this)*1000L < System
					.currentTimeMillis()) {
				myIntent.setClass(EvaluateActivity.this,
						LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(EvaluateActivity.this,
						MyCollectionActivity.class);
				startActivity(myIntent);
			}
          break;
        case 6:
        	ExitDialog();
          break;
        }
        // Falls through to the default handling after any case, including ids not listed.
        return super.onOptionsItemSelected(item);
    }
    
    
    /*
     * 退出系统时的确认对话框
     */
    protected void ExitDialog() {
		// Cancel only closes the dialog; confirm calls the application-wide exit of the manager
		// this activity joined in onCreate.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出程序吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ShopApplication.getApplicationInstance().exit();
					}
				});
		builder.create().show();
	}
    
	/**
	 * Handles the five bottom tabs and the popup's group-buy item.
	 */
	class MenuOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.channel1:
				Intent classifiedIntent = new Intent();
				classifiedIntent.setClass(EvaluateActivity.this, ShopHomeActivity.class);
				startActivity(classifiedIntent);
				// Only the first tab finishes this screen; the other tabs leave it on the back
				// stack.
				EvaluateActivity.this.finish();
				break;
			case R.id.channel2:
				Intent shppingCartIntent = new Intent();
				shppingCartIntent.setClass(EvaluateActivity.this,
						ClassifiedActivity.class);
				startActivity(shppingCartIntent);
				break;
			case R.id.channel3:
				Intent shoppingCartIntent = new Intent();
				try {
					// Either branch opens the cart with the bottom_enter and fade_out animation;
					// if reading the count throws, the error is printed and nothing opens.
					if (new StoreHelper(EvaluateActivity.this).getInteger("qty") == 0) {
						shoppingCartIntent.setClass(EvaluateActivity.this,
								ShopingCartActivity.class);
						startActivity(shoppingCartIntent);
						overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
					} else {
						shoppingCartIntent.setClass(EvaluateActivity.this,
								ShopingCartActivity.class);
						startActivity(shoppingCartIntent);
						overridePendingTransition(R.anim.bottom_enter,
								R.anim.fade_out);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.channel4:
				Intent myAccoutIntent = new Intent();
				// With an expired login the user goes to LoginActivity; otherwise AsyncCheckLogin
				// runs on a new thread while the account screen opens at once, without waiting for
				// it.
				if (LoginPage.getExpire(EvaluateActivity.this)*1000L < System
						.currentTimeMillis()) {
					myAccoutIntent.setClass(EvaluateActivity.this,
							LoginActivity.class);
					startActivity(myAccoutIntent);
				} else {
					new Thread(new AsyncCheckLogin(EvaluateActivity.this)).start();
					myAccoutIntent.setClass(EvaluateActivity.this,
							MyAccountActivity.class);
					startActivity(myAccoutIntent);
				}
				break;
			case R.id.channel5:
				Intent moreIntent = new Intent();
				moreIntent.setClass(EvaluateActivity.this, MoreActivity.class);
				startActivity(moreIntent);
				break;
			case R.id.pop_title_groupbuy:
				// Closes and drops the popup before showing the group-buy dialog.
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				GroupBuyingDialog dialog = new GroupBuyingDialog(
						EvaluateActivity.this);
				dialog.ShowGroupBuyingDialog();
				break;
			}
			// Runs after every case, including the cart case that has just set its own animation,
			// and also for ids that match no case.
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		}
	}
}
