/*
 * Shows the subcategories of the category whose id arrives in the "catId" extra, under a title
 * taken from the "context" extra. initView sets up the header and list and then calls Loading,
 * which sends a GET for the "categorypage" scope with that id inside a JSON param.
 * MyJsonHttpResponseHandler parses data.subCategories into subDataList and installs
 * TwoGradeAdapter. Tapping a row reopens this same activity one level deeper when its listProduct
 * is "false", or opens AddGoodsActivity when it is "true", so the screens nest as deep as the
 * category tree returned by the server.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微店   商品分类子界面用户点击一级分类进入的二级界面
 */
public class WeidianTwoGradeShopActivity extends Activity implements View.OnClickListener{

	private TextView weidian_head_title;
	private ImageButton login_more;								//更多选项
	private ImageButton myweidianBack;							//返回
	private ListView twograde_listview;							//二级分类
	public  TwoGradeAdapter adapter;
	/**
	 * Each map holds catName, catId and listProduct, all stored as Strings; the list is rebuilt on
	 * each successful response.
	 */
	public ArrayList<Map<String,Object>> subDataList;
	private  HttpUtils httpUtils;																//网络请求
	private String strCatId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weidian_twograde_shopsort);
		initView();
	}

	private void initView() {
		weidian_head_title = (TextView)findViewById(R.id.weidian_head_title);
		// Shows null text if the extra is absent.
		weidian_head_title.setText(getIntent().getStringExtra("context"));
		
		login_more = (ImageButton)findViewById(R.id.login_more);
		login_more.setVisibility(View.GONE);
		
		myweidianBack = (ImageButton)findViewById(R.id.myweidianBack);
		myweidianBack.setOnClickListener(this);
		
		twograde_listview = (ListView)findViewById(R.id.twograde_listview);

		// Runs last, after twograde_listview has been found, because the response handler uses it.
		Loading();					//请求网络
	}

	//二级请求
	private void Loading() {
		//网络请求
		if(getIntent().getStringExtra("catId") != null){
			strCatId = getIntent().getStringExtra("catId");
			
			ServiceRequest request = new ServiceRequest();
			request.setScope("categorypage");
			// The id is placed inside the JSON text, e.g. catId "12" gives {"categoryId":"12"}.
			request.putParams("param", "{\"categoryId\":\""+strCatId+"\"}");
			Log.i("分类请求参数："+request.getParam());
			httpUtils = new HttpUtils(this);
			httpUtils.setNewWay(request.isNewWay());
			httpUtils.setHttpRequestParams(request);
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.get(new MyJsonHttpResponseHandler());
		}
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

	
		//加载商品分类数据监听事件
		class MyJsonHttpResponseHandler extends JsonHttpResponseHandler{
				/**
				 * Shown in onStart and cancelled in onFinish; onFinish assumes onStart created it.
				 */
				private MyProgressDialog myProgressDialog;
				
				@Override
				public void onStart() {
					super.onStart();
					myProgressDialog = new MyProgressDialog(WeidianTwoGradeShopActivity.this, "正在加载...");
					myProgressDialog.show();
				}
				@Override
				public void onFinish() {
					super.onFinish();
					myProgressDialog.cancel();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i("商品分类二级分类================================"+response);
					
					try {
						//解析二级分类数据
						if (response.has("data")) {
							JSONObject responobj = response.getJSONObject("data");
							
							if (responobj.has("subCategories")) {
								JSONArray subAry = responobj.getJSONArray("subCategories");
								subDataList = new ArrayList<Map<String,Object>>();
								for (int i = 0; i < subAry.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									JSONObject subObj = subAry.getJSONObject(i);
									map.put("catName", subObj.getString("catName"));				//分类名称
									// getString turns numbers and booleans into text, e.g. true
									// becomes "true"; the click handler compares these strings.
									map.put("catId", subObj.getString("catId"));					//分类ID
									map.put("listProduct", subObj.getString("listProduct"));		//true:进入商品列表，false:进入下级分类
									subDataList.add(map);
								}
								// An empty subCategories array installs no adapter, so the list
								// keeps its earlier content.
								if(subDataList.size() > 0){
									adapter = new TwoGradeAdapter(WeidianTwoGradeShopActivity.this, subDataList);
									AnimationAdapter animationAdapter = new SwingLeftInAnimationAdapter(adapter);
									animationAdapter.setAbsListView(twograde_listview);
									twograde_listview.setAdapter(adapter);
									twograde_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent,View view, int position,long id) {
											Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
											Intent intent = new Intent();
											// The row position is passed under "productId".
											intent.putExtra("productId", position);
											// Defaults to "true", so a row whose name matches no
											// entry goes to the goods screen.
											String listCat = "true";
											// Scans every entry by name, so when two subcategories
											// share a name the last one's catId and listProduct
											// win.
											for (int i = 0; i < subDataList.size(); i++) {
																//按名称找到对应分类，决定进入下级分类还是商品列表
												if (subDataList.get(i).get("catName").equals(map.get("catName").toString())) {
													intent.putExtra("catId", subDataList.get(i).get("catId").toString());
													listCat = subDataList.get(i).get("listProduct").toString();		//true/false
												}
											}
											// A listProduct value other than "false" or "true"
											// starts no screen.
											if (listCat.equals("false")) {
												intent.putExtra("context",map.get("catName").toString());
												// Reopens this activity with the chosen catId, so
												// the next level loads in the same way.
												intent.setClass(WeidianTwoGradeShopActivity.this,WeidianTwoGradeShopActivity.class);
												startActivity(intent);
											}else if(listCat.equals("true")){
												intent.putExtra("context",map.get("catName").toString());
												// Overwrites catId with the tapped row's own id
												// before the goods screen opens.
												intent.putExtra("catId", map.get("catId").toString());
												intent.setClass(WeidianTwoGradeShopActivity.this,AddGoodsActivity.class);
												startActivity(intent);
											}
										}
									});
								}
							}
						}
						
					} catch (JSONException e) {
						// Parse errors are only printed; no adapter is set if the loop aborts.
						e.printStackTrace();
					}
				}
			}
	
	
	
	/**
	 *二级分类适配
	 */
	class TwoGradeAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, Object>> mList;

		public TwoGradeAdapter(Context context, List<Map<String, Object>> mList) {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when no recycled view is supplied, and reuses the tagged holder
			// otherwise.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(WeidianTwoGradeShopActivity.this).inflate(R.layout.weidianshopsort_listview_item, null);
				holder.shopSortName = (TextView) convertView.findViewById(R.id.shopSortName);//分类名称
				holder.right_arrows = (ImageView) convertView.findViewById(R.id.right_arrows);//右箭头
				holder.fengexian= (TextView) convertView.findViewById(R.id.fengexian);
				
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the category name is bound; the arrow and divider keep their layout defaults.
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
