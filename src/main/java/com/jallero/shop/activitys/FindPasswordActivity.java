/*
 * Sends a password-reset request to the server for the username the user typed, and shows the
 * result. One click listener class handles every button by the clicked view's id: back, the
 * top-right menu, that menu's home and group-buy entries, and the get-password button. The
 * get-password tap builds a ServiceRequest from the username and the stored session id, turns it
 * into JSON and sends it as an HTTPS GET. GetPasswdResponseHandler shows a progress dialog between
 * onStart and onFinish, and turns the reply into a toast. pop_menu and myProgressDialog are shared
 * between the activity and its inner classes.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class FindPasswordActivity extends Activity{
	private ImageButton findPassword_back_imgbtn;	//返回键
	private ImageButton findPassword_more;//右上角按键
	private EditText username_edit;
	private Button getPasswordBtn;	//获取密码按钮
	private MyProgressDialog myProgressDialog;	//不确定旋转的进度框
	private PopupWindow pop_menu; // 右上角点击显示的弹窗菜单
	/**
	 * A new instance is created on each get-password tap, so this field holds only the latest
	 * request.
	 */
	private HttpUtils httpUtils;	//网络通信模块

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		ShopApplication.getApplicationInstance().addActivity(this);

		findPassword_back_imgbtn=(ImageButton)this.findViewById(R.id.findPassword_back_imgbtn);
		findPassword_more=(ImageButton)this.findViewById(R.id.findPassword_more);
		username_edit=(EditText)this.findViewById(R.id.username_edit);
		getPasswordBtn=(Button)this.findViewById(R.id.getPasswordBtn);
		// The listener keeps no state and only switches on the view id, so separate instances act
		// the same as one shared instance.
		findPassword_back_imgbtn.setOnClickListener(new FindPasswordOnClickListener());
		findPassword_more.setOnClickListener(new FindPasswordOnClickListener());
		getPasswordBtn.setOnClickListener(new FindPasswordOnClickListener());
	}

	/**
	 *  友盟统计
	 *  页面做统计信息收集，自定页面名称。
	 */
	@Override
	public void onResume() {
		super .onResume();
		// The same fixed page name is used here and in onPause, so each page end is paired with
		// its page start.
		MobclickAgent.onPageStart("FindPasswordActivity");
		MobclickAgent.onResume(this);
	}

	/**
	 *  友盟统计
	 *  在页面结束时调用。
	 */
	@Override
	public void onPause() {
		super .onPause();
		MobclickAgent.onPageEnd("FindPasswordActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * 点击显示首页和团购菜单栏
	 */
	public void showPopMenu() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View title_menu = inflater.inflate(R.layout.pop_title_menu, null);
		// Passing true makes the popup focusable. With a background drawable and outside touches
		// enabled, a tap outside the popup dismisses it.
		pop_menu = new PopupWindow(title_menu, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);

		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) title_menu
				.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
		pop_title_home.setOnClickListener(new FindPasswordOnClickListener());
		pop_title_groupbuy.setOnClickListener(new FindPasswordOnClickListener());
		// Only the home and group-buy entries are offered on this screen.
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(findPassword_more);
	}
	
	
	class FindPasswordOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.findPassword_back_imgbtn://返回上一页
				FindPasswordActivity.this.finish();
				break;
			case R.id.findPassword_more:
				showPopMenu();
				break;
				//点击右上角更多，弹出菜单中的首页按钮
			case R.id.pop_title_home:
				// pop_menu is only set after showPopMenu has run, so it may still be null here.
				// Setting it to null after dismissing means the next tap on more builds a fresh
				// popup.
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent homeIntent = new Intent(FindPasswordActivity.this, HomeActivity.class);
				homeIntent.putExtra("home", "home");
				startActivity(homeIntent);
				break;
				//点击右上角更多，弹出菜单中的团购按钮
			case R.id.pop_title_groupbuy:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				GroupBuyingDialog dialog = new GroupBuyingDialog(FindPasswordActivity.this);
				dialog.ShowGroupBuyingDialog();
				break;
			case R.id.getPasswordBtn:
				
				// If MapToJSON throws, the stack trace is printed and nothing is sent. The user
				// sees no toast.
				try {
					ServiceRequest request = new ServiceRequest();
					request.setScope("unionLogin.unionLogin.getPwd");
					request.setNewWay(false);
					Map<String,Object> params = new HashMap<String,Object>();
					// The text is sent exactly as typed. An empty username is not checked here and
					// goes to the server.
					params.put("username", username_edit.getText().toString());
					StoreHelper storeHelper = new StoreHelper(FindPasswordActivity.this);

					// The session id is read from the store under the key "sessionId" and sent
					// alongside the username.
					params.put("SESSIONID", storeHelper.getString("sessionId"));

					request.putParams("param", JsonUtil.MapToJSON(params));
					httpUtils = new HttpUtils(FindPasswordActivity.this);
					httpUtils.setHttpsRequestURL("https://shop.example/api/app/gateway.php");
					httpUtils.setHttpRequestParams1(request);
					httpUtils.httpsget(new GetPasswdResponseHandler());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			default:
				break;
			}
			
		}
	}
	
	class GetPasswdResponseHandler extends JsonHttpResponseHandler{

		@Override
		public void onStart() {
			super.onStart();
			// The dialog is created in onStart and dismissed in onFinish. onFinish depends on
			// onStart having run first, because until then myProgressDialog is null.
			myProgressDialog = new MyProgressDialog(FindPasswordActivity.this);
			myProgressDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			myProgressDialog.dismiss();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("找回密码返回=="+statusCode+"=="+response.toString());
			try {
				// Success is decided by the "code" field in the JSON body, not by the HTTP status.
				// For example, HTTP 200 with code 500 takes the else branch. A missing "code"
				// field throws JSONException, which is caught, so no toast appears.
				if(response.getInt("code")==200){
					Toast.makeText(FindPasswordActivity.this, "短信正飞往您的手机", Toast.LENGTH_SHORT).show();
				}else{
					// The server's own message is shown when the body has one. Otherwise a generic
					// reset-failed text is used.
					if(response.has("message")){
						Toast.makeText(FindPasswordActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(FindPasswordActivity.this, "重置密码失败", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// String.valueOf logs "null" when the failure has no JSON body, instead of throwing.
			Log.i("找回密码返回=="+statusCode+"=="+String.valueOf(errorResponse));
			// A null body, or a body without "message", falls back to the generic request-failed
			// toast.
			if(errorResponse != null && errorResponse.has("message")){
				try {
					Toast.makeText(FindPasswordActivity.this, errorResponse.getString("message"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(FindPasswordActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
			}
		}
		
		
	}
	
	
	
	
	
}
