/*
 * Shows the shop's first-level product categories. onCreate builds a Volley image loader, looks up
 * the header and list views, and then calls sendRequest, which sends a GET for the "shopHome"
 * scope. MyHttpResponseHandler shows a progress dialog while the request runs, parses
 * data.detail.classified into classifiedData, and installs ShopSortAdapter on the list. Tapping a
 * row opens WeidianTwoGradeShopActivity with that row's catId and catName as extras.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AnimationAdapter;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.activitys.util.SwingLeftInAnimationAdapter;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.volley.RequestQueue;
import com.jallero.volley.toolbox.BitmapCache;
import com.jallero.volley.toolbox.ImageLoader;
import com.jallero.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微店-商品分类
 */
public class WeidianShopSortActivity extends Activity implements View.OnClickListener{

	private ListView shopSortListview;								//商品分类
	private TextView weidian_head_title;							//标题
	private ImageButton login_more;									//更多
	private ImageButton myweidianBack;								//返回
	/**
	 * Null until a successful response fills it; each map holds listProduct (Boolean), catId
	 * (Integer), catName and imgSrc (String).
	 */
	public  List<Map<String,Object>> classifiedData;				//分类
	public   ShopSortAdapter shopSortAdapter;					
	private  HttpUtils httpUtils;									//网络请求
	private RequestQueue mQueue = null;
	private ImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weidian_shopsort);
		
		//初始化Volley网络加载图片
		mQueue = Volley.newRequestQueue(this);
		imageLoader=new ImageLoader(mQueue,new BitmapCache());
		
		// initView must run before sendRequest, because the response handler writes to
		// shopSortListview, which initView looks up.
		initView();
		sendRequest();			//发送请求
	}
	
	/**
	 * 发送请求
	*/
	public void sendRequest(){
		ServiceRequest request = new ServiceRequest();
		request.setScope("shopHome");
		request.setNewWay(true);
		request.putParams("lt", "0");
		request.putParams("param","{\"lt\":\"1300000000\"}");
		// A new HttpUtils is built on every call, so each call sends its own request with its own
		// handler.
		httpUtils = new HttpUtils(this);
		httpUtils.setNewWay(request.isNewWay());
		httpUtils.setHttpRequestURL(request.getScope());
		httpUtils.setHttpRequestParams(request);
		httpUtils.get(new MyHttpResponseHandler());
	}

	/**
	 * Only the back button gets a click listener; the "more" button is hidden on this screen.
	 */
	private void initView() {
		weidian_head_title = (TextView)findViewById(R.id.weidian_head_title);
		weidian_head_title.setText("商品分类");
		
		login_more = (ImageButton)findViewById(R.id.login_more);
		login_more.setVisibility(View.GONE);
		
		myweidianBack = (ImageButton)findViewById(R.id.myweidianBack);
		myweidianBack.setOnClickListener(this);
		
		shopSortListview = (ListView)findViewById(R.id.shopSortListview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myweidianBack:
			finish();
			break;

		default:
			break;
		}
	}
	
	
	//获取一级分类
	class MyHttpResponseHandler extends JsonHttpResponseHandler{
		/**
		 * Created in onStart and cancelled in onFinish, so onFinish depends on onStart having run
		 * first.
		 */
		private MyProgressDialog myProgressDialog;
		
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(WeidianShopSortActivity.this, "正在加载...");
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
			Log.i("商品分类返回数据================================"+response);
			
			try {
				//判断返回数据是否包含data
				if (response.has("data")) {
					JSONObject dataobj = response.getJSONObject("data");
					if (dataobj.has("detail")) {
						JSONObject detailobj = dataobj.getJSONObject("detail");
						if (detailobj.has("classified")) {
							JSONArray classifiedAry = detailobj.getJSONArray("classified");
							// A fresh list on each success replaces the previous one rather than
							// appending to it.
							classifiedData = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < classifiedAry.length(); i++) {
								JSONObject classifiedObj = classifiedAry.getJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("listProduct", classifiedObj.getBoolean("listProduct"));
								// getInt also converts a numeric string, so both 12 and "12" store
								// the Integer 12.
								map.put("catId", classifiedObj.getInt("catId"));				//分类ID
								map.put("catName", classifiedObj.getString("catName"));			//分类名称
								map.put("imgSrc", classifiedObj.getString("imgSrc"));			//图片
								classifiedData.add(map);
							}
							shopSortAdapter = new ShopSortAdapter(WeidianShopSortActivity.this, classifiedData);
							AnimationAdapter animationAdapter = new SwingLeftInAnimationAdapter(shopSortAdapter);
							animationAdapter.setAbsListView(shopSortListview);
							shopSortListview.setAdapter(shopSortAdapter);
							shopSortListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
									// Returns the map from ShopSortAdapter.getItem for the tapped
									// row.
									Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
									if (map != null) {
										Intent intent = new Intent();
										// The Integer catId is sent as text, e.g. 12 becomes "12",
										// because the next screen reads it with getStringExtra;
										// catName goes under "context" and becomes that screen's
										// title.
										intent.putExtra("catId", map.get("catId").toString());
										intent.putExtra("context", map.get("catName").toString());
										intent.setClass(WeidianShopSortActivity.this, WeidianTwoGradeShopActivity.class);
										startActivity(intent);
									}
								}
							});
						}
					}
				}
				
			} catch (JSONException e) {
				// Parse errors are only printed, and the list keeps whatever it showed before.
				e.printStackTrace();
			}
		}
	}
	
	
	//商品分类适配
	class ShopSortAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, Object>> mList;

		public ShopSortAdapter(Context context, List<Map<String, Object>> mList) {
			this.context = context;
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is passed in; the holder kept in the
			// tag avoids repeated findViewById calls on reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(WeidianShopSortActivity.this).inflate(R.layout.weidianshopsort_listview_item, null);
				holder.shopSortName = (TextView) convertView.findViewById(R.id.shopSortName);//分类名称
				holder.right_arrows = (ImageView) convertView.findViewById(R.id.right_arrows);//右箭头
				holder.fengexian= (TextView) convertView.findViewById(R.id.fengexian);
				
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the name is bound; the arrow and divider keep their layout defaults.
			holder.shopSortName.setText(mList.get(position).get("catName").toString());
			return convertView;
		}

		class ViewHolder {
			TextView shopSortName;                  //名称
			ImageView right_arrows;                 //右箭头图标
			TextView fengexian;		//分隔线
		}
	}
}
