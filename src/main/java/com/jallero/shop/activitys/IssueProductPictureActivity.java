/*
 * Lets the user post a review with one picture for a product from an order. The product and order
 * arrive as extras, the picture is picked from the gallery and turned into a file path, and submit
 * sends the form and the file as one upload. The picture field is set only in onActivityResult, so
 * submit will not send anything until a pick has succeeded. IssueResponseHandler owns the progress
 * dialog while the upload runs. It closes the screen only when the server answers code 200.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.core.ServiceRequest;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 晒单：为订单里的一件商品发表带图片的晒单。Bundle extras productId (int), productName, orderID.
 */
public class IssueProductPictureActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code checked in onActivityResult, so only the gallery pick can set the picture.
	 */
	private static final int REQUEST_PICTURE = 1;
	private int productId;
	private String productName;
	private String orderID;
	/**
	 * The gallery file chosen last: null until a pick returns a row, and a later pick replaces it.
	 */
	private File picture;
	private EditText titleEdit;
	private EditText commentEdit;
	private MyProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_issue_picture);
		ShopApplication.getApplicationInstance().addActivity(this);
		// The three extras are read once; a missing productId reads as 0 through getInt.
		Bundle bundle = getIntent().getExtras();
		productId = bundle.getInt("productId");
		productName = bundle.getString("productName");
		orderID = bundle.getString("orderID");
		((TextView) findViewById(R.id.act_title)).setText("晒单");
		findViewById(R.id.act_more).setVisibility(View.GONE);
		((TextView) findViewById(R.id.issue_product_name)).setText(productName);
		titleEdit = (EditText) findViewById(R.id.issue_title);
		commentEdit = (EditText) findViewById(R.id.issue_comment);
		findViewById(R.id.act_back).setOnClickListener(this);
		findViewById(R.id.issue_picture).setOnClickListener(this);
		findViewById(R.id.issue_submit).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("IssueProductPictureActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IssueProductPictureActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_back:
			finish();
			break;
		case R.id.issue_picture:// 从相册选图
			// ACTION_PICK on the external image store; the chosen item comes back to
			// onActivityResult as a content URI.
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					REQUEST_PICTURE);
			break;
		case R.id.issue_submit:
			submit();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK) {
			// Only the DATA column is queried, because the upload needs a File path rather than
			// the content URI.
			Cursor cursor = getContentResolver().query(data.getData(),
					new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			// An empty cursor leaves both picture and the preview unchanged; the cursor is closed
			// either way.
			if (cursor.moveToFirst()) {
				picture = new File(cursor.getString(0));
				((ImageView) findViewById(R.id.issue_picture)).setImageURI(data.getData());
			}
			cursor.close();
		}
	}

	private void submit() {
		String comment = commentEdit.getText().toString().trim();
		// The comment is required after trimming, so whitespace alone counts as empty; the title
		// is optional.
		if (TextUtils.isEmpty(comment)) {
			Toast.makeText(this, "请输入晒单内容", Toast.LENGTH_SHORT).show();
			return;
		}
		if (picture == null) {
			Toast.makeText(this, "请选择晒单图片", Toast.LENGTH_SHORT).show();
			return;
		}
		String title = titleEdit.getText().toString().trim();
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", LoginPage.getUserid(this));
			params.put("userName", LoginPage.getUsername(this));
			params.put("token", LoginPage.getUserToken(this));
			params.put("productId", productId);
			params.put("orderId", orderID);
			// An empty title falls back to the product name, e.g. a title of "  " trims to "" and
			// productName is sent instead.
			params.put("title", TextUtils.isEmpty(title) ? productName : title);
			params.put("comment", comment);
			Map<String, File> upFiles = new HashMap<String, File>();
			// The upload map is keyed by the file's own name, so the part name follows whatever
			// the gallery file is called.
			upFiles.put(picture.getName(), picture);
			ServiceRequest request = new ServiceRequest();
			request.setScope("issueSunSingle");
			// All text fields travel as one JSON string under param, separate from the file parts.
			request.putParams("param", JsonUtil.MapToJSON(params));
			request.setUpFiles(upFiles);
			HttpUtils httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.setUploadFiles(request.getUpFiles());
			httpUtils.post(new IssueResponseHandler());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works on the activity's state: onStart shows the dialog, onFinish closes it, and the result
	 * decides whether the screen closes.
	 */
	class IssueResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			progressDialog = new MyProgressDialog(IssueProductPictureActivity.this, "正在提交，请稍等...");
			progressDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			progressDialog.dismiss();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				// code is read from the body, so an HTTP success carrying another code keeps the
				// screen open and shows the server's message.
				if (response.getInt("code") == 200) {
					Toast.makeText(IssueProductPictureActivity.this, "晒单成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(IssueProductPictureActivity.this, response.getString("message"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// A transport failure leaves the form filled, so the user can submit again.
			Toast.makeText(IssueProductPictureActivity.this, "晒单失败", Toast.LENGTH_SHORT).show();
		}
	}
}
