/*
 * Edits the shop's greeting text (寄语) and its colour, and posts both to the
 * customer.weidian.setRemark scope. intiview fills the text box and checks a colour radio from the
 * launching intent's "wishes" and "wishesColor" extras. Radio clicks only change the color field,
 * and the submit button calls SubmitWisheshandler, which sends userId and storeId from StoreHelper
 * with the text and colour through HttpUtils. SubmitWishesJson handles the reply.
 * submitSucceedWishes holds the last saved text so BackJudge can ask before edits are discarded.
 * ColorGridAdapter is a grid adapter that highlights one chosen colour entry.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.util.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户留言
 */
public class ClientWishesActivity extends Activity implements
		View.OnClickListener {

	private TextView weidian_head_title;
	private ImageButton login_more;
	private ImageButton myweidianBack;// 微店标题返回
	private EditText wishes_edittext; // 填写留言文本框
	private Button submit_wishes_btn; // 提交
	private TextView onlyCount;
	/**
	 * Supplies the stored userId and storeId that every submit sends.
	 */
	private StoreHelper helper;
	/**
	 * Each request's onStart replaces this with a new dialog, and onFinish dismisses it.
	 */
	public MyProgressDialog myProgressDialog;
	private HttpUtils httpUtils;
	private String remark;// 客户留言
	/**
	 * Baseline for change detection: it starts as the "wishes" extra and is reset to the sent text
	 * after a 200 reply.
	 */
	private String submitSucceedWishes = "";
	private Map<String, Object> colorMap;
	/**
	 * This is sent as the color parameter: the shop's colour as the checked radio shows it, and
	 * onClick changes it to one of seven fixed hex values.
	 */
	private String color = "#ffffff";
	/**
	 * Written by BackJudge on each back attempt, which reads it only within that call.
	 */
	private String modifiedWishes = "";
	// 寄语颜色选择
	private RadioButton white_radio;
	private RadioButton black_radio;
	private RadioButton red_radio;
	private RadioButton green_radio;
	private RadioButton blue_radio;
	private RadioButton yellow_radio;
	private RadioButton purple_radio;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clientwishes);
		helper = new StoreHelper(this);

		intiview();
	}

	private void intiview() {
		white_radio = (RadioButton) findViewById(R.id.white_radio);
		white_radio.setOnClickListener(this);
		black_radio = (RadioButton) findViewById(R.id.black_radio);
		black_radio.setOnClickListener(this);
		red_radio = (RadioButton) findViewById(R.id.red_radio);
		red_radio.setOnClickListener(this);
		green_radio = (RadioButton) findViewById(R.id.green_radio);
		green_radio.setOnClickListener(this);
		blue_radio = (RadioButton) findViewById(R.id.blue_radio);
		blue_radio.setOnClickListener(this);
		yellow_radio = (RadioButton) findViewById(R.id.yellow_radio);
		yellow_radio.setOnClickListener(this);
		purple_radio = (RadioButton) findViewById(R.id.purple_radio);
		purple_radio.setOnClickListener(this);
		// Requires the wishesColor extra, and any value other than the six listed checks purple.
		if (getIntent().getStringExtra("wishesColor").equals("#ffffff")) {
			white_radio.setChecked(true);
		} else if (getIntent().getStringExtra("wishesColor").equals("#000000")) {
			black_radio.setChecked(true);
		} else if (getIntent().getStringExtra("wishesColor").equals("#ff0000")) {
			red_radio.setChecked(true);
		} else if (getIntent().getStringExtra("wishesColor").equals("#00ff00")) {
			green_radio.setChecked(true);
		} else if (getIntent().getStringExtra("wishesColor").equals("#0000ff")) {
			blue_radio.setChecked(true);
		} else if (getIntent().getStringExtra("wishesColor").equals("#ffff00")) {
			yellow_radio.setChecked(true);
		} else {
			purple_radio.setChecked(true);
		}
		// An unlisted extra such as "#123456" checks purple, so color becomes "#800080" rather
		// than the raw extra, and later submits send a value that matches the checked radio.
		color = purple_radio.isChecked() ? "#800080" : getIntent().getStringExtra("wishesColor");

		login_more = (ImageButton) findViewById(R.id.login_more);
		login_more.setVisibility(View.GONE);
		weidian_head_title = (TextView) findViewById(R.id.weidian_head_title);
		weidian_head_title.setText("微店寄语");
		myweidianBack = (ImageButton) findViewById(R.id.myweidianBack);
		myweidianBack.setOnClickListener(this);

		submit_wishes_btn = (Button) findViewById(R.id.submit_wishes_btn);
		submit_wishes_btn.setOnClickListener(this);
		onlyCount = (TextView) findViewById(R.id.onlyCount);
		// The "wishes" value seeds both the text box and the baseline, so an unedited text does
		// not trigger the discard prompt.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			remark = extras.get("wishes").toString();
			submitSucceedWishes = remark;
		}
		wishes_edittext = (EditText) findViewById(R.id.wishes_edittext);
		// The literal string "null" is treated like an empty text, so it is never shown in the
		// box.
		if (!TextUtils.isEmpty(remark) && !remark.equals("null")) {
			wishes_edittext.setText(remark);
		} else {
			wishes_edittext.setText("");
		}
		// Puts the cursor after any prefilled text.
		wishes_edittext.setSelection(wishes_edittext.getText().length());
		int onceComein = wishes_edittext.getText().length();
		// The limit is 70 characters, so a prefilled text of 12 characters shows 还可以输入58个字.
		onlyCount.setText("还可以输入" + String.valueOf(70 - onceComein) + "个字");
		wishes_edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The remaining count is 70 minus the length modulo 70: 30 characters shows 40, 75
				// characters shows 65, and exactly 70 shows 70.
				int jiyulength = wishes_edittext.getText().length() % 70;
				onlyCount.setText("还可以输入" + String.valueOf(70 - jiyulength) + "个字");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 返回
	 */
	@Override
	public void onBackPressed() {
		// System back goes through the same check as the title-bar back button.
		BackJudge();
	}

	@Override
	public void onClick(View v) {
		// Colour radios only record the choice, and nothing reaches the server until the submit
		// button is pressed.
		switch (v.getId()) {
		case R.id.white_radio:
			color = "#ffffff";
			break;
		case R.id.black_radio:
			color = "#000000";
			break;
		case R.id.red_radio:
			color = "#ff0000";
			break;
		case R.id.green_radio:
			color = "#00ff00";
			break;
		case R.id.blue_radio:
			color = "#0000ff";
			break;
		case R.id.yellow_radio:
			color = "#ffff00";
			break;
		case R.id.purple_radio:
			color = "#800080";
			break;
		case R.id.submit_wishes_btn:
			SubmitWisheshandler();
			break;
		case R.id.myweidianBack:
			BackJudge();
			break;
		default:
			break;
		}
	}

	/**
	 * 判断是否有修改留言
	 */
	private void BackJudge() {
		modifiedWishes = wishes_edittext.getText().toString();
		// An empty box exits at once without a prompt, even if the baseline text was not empty.
		if (wishes_edittext.getText().toString().length() > 0) {
			// Compares against the last saved text, not the text the screen opened with, once a
			// submit has succeeded.
			if (!modifiedWishes.equals(submitSucceedWishes)) {
				new AlertDialog.Builder(ClientWishesActivity.this)
						.setTitle("提示")
						.setMessage("您的寄语有改动,确定要放弃吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The activity closes only on 确定, while 取消 has no listener
										// and leaves the editor open.
										finish();
									}
								}).setNegativeButton("取消", null).create()
						.show();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * 提交客户留言
	 */
	private void SubmitWisheshandler() {
		// 判断留言是否为空
		if (wishes_edittext.getText().toString().length() > 0) {
			// 提交客户留言请求参数 requestParams
			try {
				ServiceRequest request = new ServiceRequest();
				// The scope becomes the URL suffix through setHttpRequestURL below.
				request.setScope("customer.weidian.setRemark");// 要提交客户留言的request.setScope接口
				request.setNewWay(true);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userId", helper.getInteger("userId"));
				params.put("storeId", helper.getInteger("storeId"));
				// Sends the text as typed, including any length past 70, because nothing here
				// enforces the limit.
				params.put("remark", wishes_edittext.getText().toString());
				params.put("color", color);
				// 上面是request参数
				request.putParams("param", JsonUtil.MapToJSON(params));
				Log.i("提交客户寄语请求参数：" + request.getParam());
				// 提交客户留言请求
				httpUtils = new HttpUtils(this);
				httpUtils.setNewWay(request.isNewWay());
				// URL后缀 配置
				httpUtils.setHttpRequestURL(request.getScope());
				// 参数配置
				httpUtils.setHttpRequestParams(request);
				// Post请求发起+回调处理
				httpUtils.post(new SubmitWishesJson());
			} catch (JSONException e1) {
				// If MapToJSON throws, no request is sent and the user sees no message.
				e1.printStackTrace();
			}
		} else {
			// An empty box blocks the submit, so the server never receives an empty remark from
			// here.
			Toast.makeText(this, "寄语不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	// 上传寄语的回调-读取返回的json
	class SubmitWishesJson extends JsonHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
			// The dialog is shown as the request starts and dismissed in onFinish.
			myProgressDialog = new MyProgressDialog(ClientWishesActivity.this,
					"正在加载.....");
			myProgressDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			myProgressDialog.dismiss();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("================================提交客户寄语 返回成功响应：："
					+ response);
			try {
				// Only a body code of 200 counts as saved, and any other code leaves the screen
				// open with no toast. A missing "code" key throws and is caught below.
				if (response.getInt("code") == 200) {
					Toast.makeText(ClientWishesActivity.this, "提交成功",
							Toast.LENGTH_SHORT).show();
					// The baseline is updated before finish so that it always holds the text the
					// server accepted.
					submitSucceedWishes = wishes_edittext.getText().toString();
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("================================提交客户寄语 返回失败响应：："
					+ errorResponse);
			try {
				// The failure toast shows only when there is an error body with a non-empty
				// "message". A body without that key throws and is only logged.
				if (errorResponse != null
						&& !"".equals(errorResponse.getString("message"))) {
					Toast.makeText(ClientWishesActivity.this, "提交失败",
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each row shows the "color" entry of its map as text, and the row at selected gets the
	 * color_selected background.
	 */
	class ColorGridAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, Object>> mList;
		/**
		 * -1 matches no position, so no row is highlighted until setSelected is called.
		 */
		private int selected = -1;

		public void setSelected(int selected) {
			this.selected = selected;
		}

		public int getSelected() {
			return this.selected;
		}

		public ColorGridAdapter(Context context,
				List<Map<String, Object>> mlist2) {
			super();
			this.context = context;
			this.mList = mlist2;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index rather than the row's map, so callers must index mList themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows inflate the item layout and keep a ViewHolder in the tag, and recycled rows
			// reuse that holder so findViewById is not repeated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ClientWishesActivity.this)
						.inflate(R.layout.zd_clientiwish_gvitem, null);
				holder.wish_gv_item = (TextView) convertView
						.findViewById(R.id.wish_gv_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.wish_gv_item.setText(mList.get(position).get("color")
					.toString());
			// Both branches set a background, so a recycled row never keeps a stale highlight.
			if (selected == position) {
				holder.wish_gv_item.setBackgroundResource(R.drawable.color_selected);
			} else {
				holder.wish_gv_item.setBackgroundResource(R.drawable.color_selecte_false);
			}
			return convertView;
		}

		class ViewHolder {
			TextView wish_gv_item;
		}
	}
}
