/*
 * Looks up an anti-counterfeit code that an earlier screen passes in as the "securityCode" extra,
 * and shows what the server returns. onCreate binds the views and then calls requestHttp, which
 * posts the code to the "securityCode" scope. MyHttpResponseHandler shows a progress dialog while
 * the request runs and parses the reply into securityList and the product fields. It then fills
 * the twelve code cells and the product detail labels. The look button later reads productId,
 * which only a successful reply sets, to open the product detail screen.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防伪码查询
 */
public class SecurityActivity extends Activity implements View.OnClickListener {
	//定义申明全局的变量
	//返回按钮
	private ImageButton security_back_imgbtn;
	//显示防伪码一至十二位的变量Textview
	private TextView code_1, code_2, code_3, code_4, code_5, code_6, code_7,
			code_8, code_9, code_10, code_11, code_12;
	//显示产品名称、年度、类别等变量
	private TextView security_year, security_class, security_series,
			security_subclass, security_sku, security_size, security_sex,
			security_color;
	//查看商品的button
	private Button security_look_btn;
	//加载对话框
	private MyProgressDialog myProgressDialog;
	//接收从上个页面传来的序列号参数
	private String securityCode;
	//请求服务器的工具
	private HttpUtils httpUtils;
	//保存防伪码参数的集合
	private List<Map<String, Object>> securityList;

	/**
	 * Set only from the "product" object of a successful reply; onClick relies on it staying null
	 * until then, and shows a failure toast instead of opening the details.
	 */
	private String productId;//商品id
	private String productSize;//商品大小
	private String productColor;//商品颜色
	private String prodcutName;//商品名称
	private String listgoods;//商品sku
	private String productSeries;//商品系列
	private String productSex;//商品性别
	private String productSale;//商品年度
	private String bigcategory;//商品大分类（类别）
	private String smallcategory;//商品小分类（子类）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because initView looks up every view in it.
		setContentView(R.layout.activity_security);
		
		//初始化控件
		initView();
		//接收上个页面传回来的序列号字符串
		Intent intent = getIntent();
		// A missing extra gives null, which TextUtils.isEmpty treats like an empty string, so both
		// cases show the failure toast and no request is sent.
		securityCode = intent.getStringExtra("securityCode");
		//判断如果商品序列号不为空，进行校验操作
		if (!TextUtils.isEmpty(securityCode)) {
			requestHttp(securityCode);
		} else {
			Toast.makeText(this, "查询失败", Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 初始化相关控件
	 */
	public void initView() {
		security_back_imgbtn = (ImageButton) findViewById(R.id.security_back_imgbtn);
		code_1 = (TextView) findViewById(R.id.code_1);
		code_2 = (TextView) findViewById(R.id.code_2);
		code_3 = (TextView) findViewById(R.id.code_3);
		code_4 = (TextView) findViewById(R.id.code_4);
		code_5 = (TextView) findViewById(R.id.code_5);
		code_6 = (TextView) findViewById(R.id.code_6);
		code_7 = (TextView) findViewById(R.id.code_7);
		code_8 = (TextView) findViewById(R.id.code_8);
		code_9 = (TextView) findViewById(R.id.code_9);
		code_10 = (TextView) findViewById(R.id.code_10);
		code_11 = (TextView) findViewById(R.id.code_11);
		code_12 = (TextView) findViewById(R.id.code_12);
		security_year = (TextView) findViewById(R.id.security_year);
		security_class = (TextView) findViewById(R.id.security_class);
		security_series = (TextView) findViewById(R.id.security_series);
		security_subclass = (TextView) findViewById(R.id.security_subclass);
		security_sku = (TextView) findViewById(R.id.security_sku);
		security_size = (TextView) findViewById(R.id.security_size);
		security_sex = (TextView) findViewById(R.id.security_sex);
		security_color = (TextView) findViewById(R.id.security_color);
		security_look_btn = (Button) findViewById(R.id.security_look_btn);
		// The activity is the listener for both buttons, and onClick tells them apart by view id.
		security_back_imgbtn.setOnClickListener(this);
		security_look_btn.setOnClickListener(this);
	}

	/**
	 * <P>
	 * 方法description: 请求网络
	 * </p>
	 */
	public void requestHttp(String codeUrl) {
		try {
			// The code travels as a JSON object under the "param" key; for example, code "ABC" is
			// sent as a map {"codeUrl": "ABC"} turned into JSON.
			ServiceRequest serviceRequest = new ServiceRequest();
			serviceRequest.setNewWay(true);
			serviceRequest.setScope("securityCode");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("codeUrl", codeUrl);
			serviceRequest.putParams("param",
					JsonUtil.MapToJSON(params));
			Log.i("防伪码查询请求参数：" + serviceRequest.getParam());
			HttpUtils httpUtils = new HttpUtils(this);
			httpUtils.setNewWay(serviceRequest.isNewWay());
			httpUtils.setHttpRequestURL(serviceRequest.getScope());
			httpUtils.setHttpRequestParams(serviceRequest);
			// The post is asynchronous, so this method returns at once and every screen update
			// happens in MyHttpResponseHandler's callbacks.
			httpUtils.post(new MyHttpResponseHandler());
		} catch (JSONException e) {
			// Only a failure to build the JSON parameter lands here; in that case no request is
			// sent, nothing is shown and no toast appears.
			e.printStackTrace();
		}
	}

	/**
	 * Inner class so that its callbacks can write the activity's views and fields directly.
	 */
	class MyHttpResponseHandler extends JsonHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
			// The dialog is kept in a field so that onFinish can cancel the same instance that was
			// shown here.
			myProgressDialog = new MyProgressDialog(SecurityActivity.this,
					"正在查询...");
			myProgressDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			myProgressDialog.cancel();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("====防伪码查询=====statusCode==" + statusCode + "==" + response);
			JSONObject data;
			// A fresh list for each reply, so codes from an earlier reply never mix with new ones.
			securityList=new ArrayList<Map<String,Object>>();
			try {
				// When "data" or one of its parts is absent, that part is skipped and the matching
				// fields keep their earlier values.
				if (response.has("data")) {
					data = response.getJSONObject("data");
					//防伪码
					if (data.has("securityArray")) {
						JSONArray SecurityJsonArray = data
								.getJSONArray("securityArray");
						Map<String, Object> security;
						int securityLength = SecurityJsonArray.length();
						// Each array element must carry both "code" and "color"; getString throws
						// JSONException if either is missing, which jumps to the catch and skips
						// every later view update.
						for (int i = 0; i < securityLength; i++) {
							security = new HashMap<String, Object>();
							JSONObject securityData = SecurityJsonArray
									.getJSONObject(i);
							security.put("code",
									securityData.getString("code"));
							security.put("color",
									securityData.getString("color"));
							securityList.add(security);
						}
					}
					//产品类
					if(data.has("product")){
						// All ten keys are read with getString, so one missing key aborts the rest
						// of this method through the catch block.
						JSONObject productDate=data.getJSONObject("product");
						productId=productDate.getString("productID");
						productSize=productDate.getString("productSize");
						productColor=productDate.getString("productColor");
						prodcutName=productDate.getString("prodcutName");
						listgoods=productDate.getString("listgoods");
						productSeries=productDate.getString("productSeries");
						productSex=productDate.getString("productSex");
						productSale=productDate.getString("productSale");
						bigcategory=productDate.getString("bigcategory");
						smallcategory=productDate.getString("smallcategory");
					}
				}
				// The twelve cells are filled only when exactly twelve entries came back; with 11
				// or 13 entries every cell keeps its previous text and color.
				if (securityList.size() == 12) {
					code_1.setText(securityList.get(0).get("code").toString());
					// The color string is parsed by Color.parseColor, so it must be in a form that
					// method accepts, such as "#FF0000".
					code_1.setTextColor(Color.parseColor(securityList.get(0).get("color").toString()));
					code_2.setText(securityList.get(1).get("code").toString());
					code_2.setTextColor(Color.parseColor(securityList.get(1).get("color").toString()));
					code_3.setText(securityList.get(2).get("code").toString());
					code_3.setTextColor(Color.parseColor(securityList.get(2).get("color").toString()));
					code_4.setText(securityList.get(3).get("code").toString());
					code_4.setTextColor(Color.parseColor(securityList.get(3).get("color").toString()));
					code_5.setText(securityList.get(4).get("code").toString());
					code_5.setTextColor(Color.parseColor(securityList.get(4).get("color").toString()));
					code_6.setText(securityList.get(5).get("code").toString());
					code_6.setTextColor(Color.parseColor(securityList.get(5).get("color").toString()));
					code_7.setText(securityList.get(6).get("code").toString());
					code_7.setTextColor(Color.parseColor(securityList.get(6).get("color").toString()));
					code_8.setText(securityList.get(7).get("code").toString());
					code_8.setTextColor(Color.parseColor(securityList.get(7).get("color").toString()));
					code_9.setText(securityList.get(8).get("code").toString());
					code_9.setTextColor(Color.parseColor(securityList.get(8).get("color").toString()));
					code_10.setText(securityList.get(9).get("code").toString());
					code_10.setTextColor(Color.parseColor(securityList.get(9).get("color").toString()));
					code_11.setText(securityList.get(10).get("code").toString());
					code_11.setTextColor(Color.parseColor(securityList.get(10).get("color").toString()));
					code_12.setText(securityList.get(11).get("code").toString());
					code_12.setTextColor(Color.parseColor(securityList.get(11).get("color").toString()));
				}
				//设置商品信息
				security_year.setText(productSale);
				// The product labels are set even when the reply held no "product" object, in
				// which case they show whatever the fields already hold.
				security_class.setText(bigcategory);
				security_series.setText(productSeries);
				security_subclass.setText(smallcategory);
				security_sku.setText(listgoods);
				security_size.setText(productSize);
				security_sex.setText(productSex);
				security_color.setText(productColor);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
				JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("====防伪码查询=====statusCode==" + statusCode + "==" + errorResponse);
			// Failure only shows a toast; productId is left unchanged, so the look button still
			// reports failure if no earlier reply succeeded.
			Toast.makeText(SecurityActivity.this, "查询失败", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.security_back_imgbtn:
			finish();
			break;
		case R.id.security_look_btn:
			// An empty or null productId means no reply with a "product" object has arrived yet.
			if(!TextUtils.isEmpty(productId)){
				Intent intent=new Intent(this,Product_detailsActivity.class);
				intent.putExtra("productId", productId);
				startActivity(intent);
			}else{
				Toast.makeText(this, "查询失败", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}
}
