/*
 * Edits the shop's display name and saves it through the modifyName scope. initView pre-fills the
 * field from the storeName extra and keeps the bitmap and userName extras. The complete button
 * checks the text, reads userId from StoreHelper and calls requestNetWork. On a code 200 reply
 * WeiDianName saves the returned name in StoreHelper, reopens StoreFitmentActivity with the kept
 * extras and closes this page; other replies only show the server's message.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.util.JsonUtil;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiDianNameActivity extends Activity implements View.OnClickListener {

	private EditText weidianName;
	private TextView weidian_head_title;
	private PopupWindow weidian_title_pop;
	private LinearLayout smallweidian, liningShopping;
	private View login_more;
	private ImageButton weidianBack;
	private Button completeBtn;
	private TextView weidianComplete;
	private HttpUtils httpUtils;
	private int userId;
	private String modifyName;
	private TextView weidianCha;
	/**
	 * storeName and userID are filled from the data object of a successful save reply.
	 */
	public String storeName;
	/**
	 * bitmap and logoName arrive with the intent and are handed back unchanged to
	 * StoreFitmentActivity after a successful save; logoName holds the userName extra.
	 */
	public String bitmap;
	public String logoName;
	public String userName;
	public String userID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weidian_name);
		initView();
	}

	private void initView() {
		weidianName = (EditText) findViewById(R.id.weidianName);
		// A missing extra or the literal text null both leave the field empty; afterwards the
		// cursor is put after any pre-filled text.
		if(TextUtils.isEmpty(getIntent().getStringExtra("storeName"))||getIntent().getStringExtra("storeName").equals("null")){
			weidianName.setText("");
		}else{
			weidianName.setText(getIntent().getStringExtra("storeName"));
		}
		weidianName.setSelection(weidianName.getText().length());
		weidian_head_title = (TextView) findViewById(R.id.weidian_head_title);
		weidian_head_title.setText("微店名称");
		// Declared as View but bound to an ImageButton, and hidden at start.
		login_more = (ImageButton) findViewById(R.id.login_more);
		login_more.setVisibility(View.GONE);
		login_more.setOnClickListener(this);
        // These extras must be read here, because the success handler forwards them when it
        // reopens StoreFitmentActivity.
        Intent intent = getIntent();
        bitmap = intent.getStringExtra("bitmap");
        logoName = intent.getStringExtra("userName");
		
	    weidianCha = (TextView) findViewById(R.id.weidianCha);
	    weidianCha.setOnClickListener(this);
		weidianComplete = (TextView) findViewById(R.id.weidianComplete);
		weidianComplete.setVisibility(View.VISIBLE);
		weidianComplete.setOnClickListener(this);
		completeBtn = (Button) findViewById(R.id.completeBtn);
		completeBtn.setOnClickListener(this);
		weidianBack = (ImageButton) findViewById(R.id.myweidianBack);
		weidianBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.myweidianBack://上一页
			// Back opens StoreFitmentActivity without the bitmap or userName extras, unlike the
			// path after a successful save.
			startActivity(new Intent(this,StoreFitmentActivity.class));
			finish();
			break;
		case R.id.login_more:
			View weidian_title_pop_view = LayoutInflater.from(this).inflate(
					R.layout.weidian_title_popwindow, null);
			weidian_title_pop = new PopupWindow(weidian_title_pop_view,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					true);
			smallweidian = (LinearLayout) weidian_title_pop_view.findViewById(R.id.smallweidian);
			smallweidian.setOnClickListener(this);
			liningShopping = (LinearLayout) weidian_title_pop_view.findViewById(R.id.liningShopping);
			liningShopping.setOnClickListener(this);
			weidian_title_pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			weidian_title_pop.setOutsideTouchable(true);
			weidian_title_pop.setAnimationStyle(R.style.popupAnimation);
			if (weidian_title_pop.isShowing()) {
				weidian_title_pop.dismiss();
			} else {
				weidian_title_pop.showAsDropDown(login_more);
			}
			break;
		case R.id.weidianComplete://完成
			// Blank or spaces-only names are refused here, but the text sent is untrimmed, so
			// leading or trailing spaces reach the server.
			if (TextUtils.isEmpty(weidianName.getText().toString().trim())) {
				Toast.makeText(this, "微店名称不允许为空", Toast.LENGTH_SHORT).show();
				return;
			}else{
				// userId comes from StoreHelper storage, not from the intent.
				userId = new StoreHelper(this).getInteger("userId");
			    modifyName = weidianName.getText().toString();
			    Log.i("微店名称得到的userI======================"+userId);
			    requestNetWork(userId,modifyName);
			}
			break;
			case R.id.weidianCha:
				// Clears the field only; nothing is sent until the complete button is pressed.
				weidianName.setText("");
				break;
		case R.id.smallweidian://	微店（隐藏）
			weidian_title_pop.dismiss();
			intent.setClass(this, ShopManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.liningShopping://邻购物（隐藏）
			weidian_title_pop.dismiss();
			Intent intent1 = new Intent(this, HomeActivity.class);
			intent1.putExtra("shop", "shop");
			startActivity(intent1);
			break;

		}
	}
	/** 修改微店名称/店铺名称
	 * @param userId
	 * @param modifyName
	 */
	private void requestNetWork(int userId, String modifyName) {
		// Sends userId and the new name as a JSON string under param. A JSONException while
		// building it is only printed and nothing is sent.
		try {
			ServiceRequest serviceRequest = new ServiceRequest();
			serviceRequest.setScope("renovation.customer.modifyName");//修改名称接口
			serviceRequest.setNewWay(true);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", userId);
			map.put("modifyName", modifyName);//店铺名称
			serviceRequest.putParams("param", JsonUtil.MapToJSON(map));
			httpUtils = new HttpUtils(this);
			httpUtils.setNewWay(serviceRequest.isNewWay());
			httpUtils.setHttpRequestURL(serviceRequest.getScope());
			httpUtils.setHttpRequestParams(serviceRequest);
			httpUtils.get(new WeiDianName());
			Log.i("微店微店名称请求参数=============："+serviceRequest.getParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**修改微店名称接口返回的数据
	 *
	 */
	class WeiDianName extends JsonHttpResponseHandler{
		private MyProgressDialog myProgressDialog;
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog =new MyProgressDialog(WeiDianNameActivity.this, "正在加载.....");
			myProgressDialog.show();
		}
		@Override
		public void onFinish() {
			super.onFinish();
			myProgressDialog.cancel();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {
			super.onSuccess(statusCode, headers, response);
            Log.i("=======微店名称返回数据======response====="+response);
            Intent intent = new Intent();
			try {
				// On 200 the name returned in data.userName, not the typed text, is stored under
				// storeName. A missing data key throws before the toast and navigation, and that
				// exception is only printed.
				if(response.getInt("code")==200){
					JSONObject data = response.getJSONObject("data");
					storeName = data.getString("userName");
					StoreHelper storeHelper = new StoreHelper(WeiDianNameActivity.this);
					storeHelper.setString("storeName", storeName);
					userID = data.getString("userId");
					Toast.makeText(WeiDianNameActivity.this, "店铺名称修改成功", Toast.LENGTH_SHORT).show();
					   intent.putExtra("userName", logoName);
					   intent.putExtra("bitmap", bitmap);
					     intent.setClass(WeiDianNameActivity.this, StoreFitmentActivity.class);
					   startActivity(intent);
					   finish();
				}else if(response.has("message")){
					String msg = response.getString("message");
					Toast.makeText(WeiDianNameActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,	Throwable throwable, JSONObject errorResponse) {
			// A failed request is only logged, so the user can edit the name and try again.
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("=======微店名称返回数据======errorResponse====="+errorResponse);
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
