/*
 * Lists the help topics for the catId in the starting intent, under a title taken from its
 * "context" extra. onCreate sends one helpList request. HelpListHandler fills two parallel lists,
 * catIds and titles, and the ArrayAdapter shows titles. Tapping an item opens ShowHelpInfoActivity
 * with that topic's id and title. The header popup offers home and group-buy shortcuts.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.core.ServiceRequest;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助中心：列出帮助大类 catId 下的帮助主题，点击进入 ShowHelpInfoActivity。
 */
public class HelpCenterActivity extends Activity {
	/**
	 * catIds and titles are kept in the same order, so list position i maps to catIds.get(i) and
	 * titles.get(i).
	 */
	private List<String> catIds = new ArrayList<String>();
	private List<String> titles = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private MyProgressDialog progressDialog;
	private PopupWindow pop_menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_help_center);
		ShopApplication.getApplicationInstance().addActivity(this);
		((TextView) findViewById(R.id.act_title)).setText(getIntent().getStringExtra("context"));
		HelpOnClickListener listener = new HelpOnClickListener();
		findViewById(R.id.act_back).setOnClickListener(listener);
		findViewById(R.id.act_more).setOnClickListener(listener);
		ListView listView = (ListView) findViewById(R.id.help_center_list);
		// The adapter is built over the titles list itself, so adding to titles and then notifying
		// is enough to show the new rows.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("catId", catIds.get(position));
				intent.putExtra("context", titles.get(position));
				intent.setClass(HelpCenterActivity.this, ShowHelpInfoActivity.class);
				startActivity(intent);
			}
		});
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("helpList");
			// The param is a JSON string holding only catId. org.json drops a key whose value is
			// null, so a missing extra sends an empty object.
			request.putParams("param", new JSONObject().put("catId", getIntent().getStringExtra("catId")).toString());
			HttpUtils httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new HelpListHandler());
		} catch (JSONException e) {
			// If the JSON cannot be built, no request is made and the list stays empty.
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HelpCenterActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HelpCenterActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Builds a new popup on each press. pop_menu keeps the latest one so its home and group-buy
	 * clicks can dismiss it.
	 */
	public void showPopMenu() {
		View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		title_menu.findViewById(R.id.pop_title_home).setOnClickListener(new HelpOnClickListener());
		title_menu.findViewById(R.id.pop_title_groupbuy).setOnClickListener(new HelpOnClickListener());
		title_menu.findViewById(R.id.pop_other_layout).setVisibility(View.GONE);
		pop_menu.showAsDropDown(findViewById(R.id.act_more));
	}

	/**
	 * One listener class serves the header buttons and the popup rows, dispatching on the view id.
	 */
	class HelpOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.act_back:
				finish();
				break;
			case R.id.act_more:
				showPopMenu();
				break;
			case R.id.pop_title_home:
				pop_menu.dismiss();
				startActivity(new Intent(HelpCenterActivity.this, HomeActivity.class).putExtra("home", "home"));
				break;
			case R.id.pop_title_groupbuy:
				pop_menu.dismiss();
				new GroupBuyingDialog(HelpCenterActivity.this).ShowGroupBuyingDialog();
				break;
			}
		}
	}

	// 帮助主题列表返回 data.helpList[]{catId, title}
	class HelpListHandler extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			progressDialog = new MyProgressDialog(HelpCenterActivity.this);
			progressDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Dismissed whether the request succeeded or failed.
			progressDialog.dismiss();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				if (response.getInt("code") == 200) {
					JSONArray list = response.getJSONObject("data").getJSONArray("helpList");
					// Rows are appended and never cleared. The request runs once per onCreate, so
					// the list is not filled twice.
					for (int i = 0; i < list.length(); i++) {
						catIds.add(list.getJSONObject(i).getString("catId"));
						titles.add(list.getJSONObject(i).getString("title"));
					}
					// Notified once, after the whole array has been added.
					adapter.notifyDataSetChanged();
				} else {
					// On a non-200 code, the server message is shown and the list stays empty.
					Toast.makeText(HelpCenterActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// A failed request only shows a toast; nothing retries it.
			Toast.makeText(HelpCenterActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
		}
	}
}
