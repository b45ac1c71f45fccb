/*
 * Lets a shop owner pick a storefront template from a grid and saves each pick on the server
 * straight away. onCreate reads the user id and asks the getMould scope for the templates.
 * WeiDianModeBoard turns the reply into modeList1 and a GridViewAdapter. A tap on a template whose
 * code differs from clickCode calls requestSetMode and moves the tick at once. SixSetModeFaction
 * puts clickCode and the adapter's selected position back if the save fails. clickCode is first
 * filled by getView from the default entry, so rows must be drawn before taps compare against it.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.layout.MyGridView;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.util.JsonUtil;
import com.jallero.volley.RequestQueue;
import com.jallero.volley.toolbox.BitmapCache;
import com.jallero.volley.toolbox.ImageLoader;
import com.jallero.volley.toolbox.NetworkImageView;
import com.jallero.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//选择模板的页面
public class WeiDianModeBoardActivity extends Activity implements View.OnClickListener {

	private TextView weidian_head_title;
	private ImageView myweidianBack;
	private PopupWindow weidian_title_pop;
	private LinearLayout smallweidian, liningShopping;
	private ImageButton login_more;
	private MyGridView weidianmode_gridView;
	private com.nostra13.universalimageloader.core.ImageLoader loader;
	private ImageLoader imageLoader;
	private RequestQueue mQueue;
	private int userId;
	private HttpUtils httpUtils;
	/**
	 * One map per template with keys mouldCode, mouldUrl, default and flag; replaced on every
	 * getMould reply and handed to the adapter as its backing list.
	 */
	public List<Map<String, Object>> modeList1;
	private TextView showExplain;
	private GridViewAdapter adapter;
	private TextView weidianComplete;
	/**
	 * Code of the template taken as chosen; it stays 0 until getView meets the default entry, then
	 * follows accepted taps and is reset by restoreMode.
	 */
	protected int clickCode;
	/**
	 * Snapshot taken just before a tap so a refused save can be undone; -1 means no tapped choice
	 * yet.
	 */
	private int prevClickCode;
	private int prevSelectedPosition=-1;
	private Button weidian_next;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weidianmodeboard);
		loader=com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		mQueue=Volley.newRequestQueue(this);//联网加载图片，请求队列
		// The loader must exist before the adapter draws, because getView passes it to every
		// NetworkImageView.
		imageLoader=new ImageLoader(mQueue,new BitmapCache());
		initView();
		userId = LoginPage.getUserid(WeiDianModeBoardActivity.this);//从本地值获取userId
		Log.i("=========微店模板userId============"+userId);
		requestNetWork(userId);//调用网络请求
		setGridViewOnClick();//选择模板
		
	}
	/** 模板GridView的点击事件
	 */
	private void setGridViewOnClick() {
		weidianmode_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Map<String, Object> map=new HashMap<String, Object>();
				Map<String, Object> map0 = (Map<String, Object>) parent.getItemAtPosition(position);//获取选项的map
				// Taps on the template already chosen do nothing: no request and no tick change.
				// Example: if default code 3 is drawn, a tap on code 3 returns, while a tap on
				// code 5 goes on.
				if(clickCode!=((Integer)map0.get("mouldCode")).intValue()){
					// Both snapshots are taken before clickCode and selectedPosition change, so
					// restoreMode can undo exactly this tap.
					prevClickCode=clickCode;
					prevSelectedPosition=adapter.getSelectedPosition();
					clickCode=(Integer)map0.get("mouldCode");//所选中的模板Code
					// The ticks below change at once; the handler puts back the previous choice
					// if the request is rejected or fails.
					requestSetMode(userId,clickCode);//调用第6个接口
					// flag on the tapped row flips and every other row's flag is cleared; the tick
					// on screen is drawn from selectedPosition, not from flag.
					for (int i = 0; i < modeList1.size(); i++) {//点击的选项切换勾选，其它选项都设置为不勾选
						Map<String, Object> map1 = modeList1.get(i);
						if(i==position){
						   if(((Boolean)map1.get("flag"))){
							   map1.put("flag", false);
							}else{
							   map1.put("flag", true);
							}
						}else{
							map1.put("flag", false);
						}
				   }
					// selectedPosition goes back to -1 only when a first choice is refused
					// (restoreMode). While it is -1, getView follows "default" and writes clickCode.
					adapter.setSelectedPosition(position);
                      //根据所选修改选中状态
					adapter.notifyDataSetChanged();
					
		  }else{
			  return;
		  }
		}
	});
	}
	/** 获取模板的接口
	 * @param userId
	 */
	private void requestNetWork(int userId) {
		// Packs userId into a JSON string under param and sends it to the getMould scope, with
		// WeiDianModeBoard as the reply handler. A JSONException while building the params is only
		// printed, so nothing is sent and the grid stays empty.
		try {
			ServiceRequest serviceRequest = new ServiceRequest();
			serviceRequest.setScope("renovation.mould.getMould");//获取模板接口
			serviceRequest.setNewWay(true);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", userId);
			serviceRequest.putParams("param", JsonUtil.MapToJSON(map));
			httpUtils = new HttpUtils(this);
			httpUtils.setNewWay(serviceRequest.isNewWay());
			httpUtils.setHttpRequestURL(serviceRequest.getScope());
			httpUtils.setHttpRequestParams(serviceRequest);
			httpUtils.get(new WeiDianModeBoard());
			Log.i("微店获取模板接口的请求参数=============："+serviceRequest.getParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**设置模板的请求接口
	 * @param userId
	 * @param clickCode
	 */
	public void requestSetMode(int userId, int clickCode) {
		// Same request shape as requestNetWork with mouldCode added; httpUtils is replaced on each
		// call, so it refers to the latest request.
		try {
			ServiceRequest serviceRequest = new ServiceRequest();
			serviceRequest.setScope("renovation.mould.setMould");//设置模板接口
			serviceRequest.setNewWay(true);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", userId);
			map.put("mouldCode", clickCode);
			serviceRequest.putParams("param", JsonUtil.MapToJSON(map));
			httpUtils = new HttpUtils(this);
			httpUtils.setNewWay(serviceRequest.isNewWay());
			httpUtils.setHttpRequestURL(serviceRequest.getScope());
			httpUtils.setHttpRequestParams(serviceRequest);
			httpUtils.get(new SixSetModeFaction());
			Log.i("微店获取模板调用第6个接口的请求参数=============："+serviceRequest.getParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/** 第六个接口的返回数据
	 */
	class SixSetModeFaction extends JsonHttpResponseHandler{
		private MyProgressDialog myProgressDialog;
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog =new MyProgressDialog(WeiDianModeBoardActivity.this, "正在加载.....");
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
            Log.i("========微店模板调用第6个接口返回数据=============="+response);
			// A null body or a missing code counts as refusal, because optInt yields 0; a
			// non-empty server message is shown, otherwise a fixed text.
			if(response==null||response.optInt("code")!=200){
				String msg = response==null?"":response.optString("message");
				restoreMode(TextUtils.isEmpty(msg)?"设置模板失败":msg);
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("微店模板调用第6个接口=========errorResponse=========="+errorResponse);
			restoreMode("设置模板失败");
		}
		/**
		 * Undoes only one step, back to the state saved by the latest tap, then tells the user
		 * why. The adapter check covers a reply arriving when no grid was built.
		 */
		private void restoreMode(String msg) {
			clickCode=prevClickCode;
			if(adapter!=null){
				adapter.setSelectedPosition(prevSelectedPosition);
				adapter.notifyDataSetChanged();
			}
			Toast.makeText(WeiDianModeBoardActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	/** 微店模板接口返回的数据
	 *
	 */
	class WeiDianModeBoard extends JsonHttpResponseHandler{
		private MyProgressDialog myProgressDialog;
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog =new MyProgressDialog(WeiDianModeBoardActivity.this, "正在加载中.....");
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
            Log.i("微店获取模板接口的返回数据=========response=========="+response);
            // The list is replaced before parsing, even when the reply then turns out to be a
            // failure.
            modeList1 = new ArrayList<Map<String,Object>>();
			try {
				// getInt, getString and the other strict getters throw JSONException on a missing
				// or mistyped key. That aborts the whole parse and is only printed. Since the
				// adapter is set after the loop, one bad entry means the new list is never shown.
				if(response.getInt("code")==200){//调用接口成功
					JSONObject data = response.getJSONObject("data");
					String mouldExplain = data.getString("mouldExplain");//获取模板说明
					showExplain.setText(mouldExplain);
					JSONArray mouldAry = data.getJSONArray("mouldArray");//获取这个数组的引用
					for (int i = 0; i < mouldAry.length(); i++) {//遍历模板数组
						Map<String,Object>map1 = new HashMap<String, Object>();
						JSONObject mouldObj = mouldAry.getJSONObject(i);//遍历得到的json对象
						map1.put("mouldCode", mouldObj.getInt("mouldCode"));//模块代码
						map1.put("mouldUrl", mouldObj.getString("mouldUrl"));//模块图片路径
						map1.put("default", mouldObj.getInt("default"));//模块是否是默认的
						map1.put("flag", false);//缺省为不勾选
						modeList1.add(map1);
					}
					// An empty mouldArray installs no adapter.
					if(modeList1.size()>0){//有数据的情况下
						adapter = new GridViewAdapter(WeiDianModeBoardActivity.this, modeList1);
						weidianmode_gridView.setAdapter(adapter);
					}
				}else{
					String msg = response.getString("message");//失败的情况下
					Toast.makeText(WeiDianModeBoardActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			// A failed request is only logged: no toast is shown and the grid stays as it was.
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("微店模板返回数据=========errorResponse=========="+errorResponse);
		}
	}
	
	/**
	 * Draws each template as a network image with a tick overlay; which tick shows depends only on
	 * selectedPosition and the default values.
	 */
	class GridViewAdapter extends BaseAdapter{

		private Context context;
		private List<Map<String, Object>> mList;
		private int selectedPosition=-1;//设置选中的position为-1
		public GridViewAdapter(Context context, List<Map<String, Object>> mList) {
			super();
			this.context = context;
			this.mList = mList;
		}
         /**获取选中的position值
		 * @return
		 */
		public int getSelectedPosition() {
			return selectedPosition;
		}


		/**根据选中的position值设置position
		 * @param selectedPosition
		 */
		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(
						WeiDianModeBoardActivity.this).inflate(R.layout.weidianmode_gridview_item, null);
				holder = new ViewHolder();
				holder.smallPhotoTV =(TextView) convertView.findViewById(R.id.smallPhoto);
				
				holder.bigPhotoIV =(NetworkImageView) convertView.findViewById(R.id.bigPhoto);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		
			//根据屏幕计算每个图片显示的大小
		    DisplayMetrics DM = new DisplayMetrics();
		 	getWindowManager().getDefaultDisplay().getMetrics(DM);
			int screenWidthPX = DM.widthPixels;//手机屏幕像素值
			// Two columns with 40 px taken off the screen width, at a 3:4 ratio. Example: a 1080
			// px screen gives (1080-40)/2 = 520 px wide and 520*4/3 = 693 px high after integer
			// division.
			int imageWidthPX = (screenWidthPX-40)/2;//每张图片的宽度
			int imageHeightPX = (imageWidthPX*4)/3;//每张图片的高度
			ViewGroup.LayoutParams layoutParams = holder.bigPhotoIV.getLayoutParams();
			layoutParams.width = imageWidthPX;
			layoutParams.height = imageHeightPX;
			holder.bigPhotoIV.setLayoutParams(layoutParams);
			
			
			// mouldUrl must be present, because toString is called on it; an empty URL skips
			// setImageUrl.
			if(!TextUtils.isEmpty(mList.get(position).get("mouldUrl").toString())){
				holder.bigPhotoIV.setImageUrl(mList.get(position).get("mouldUrl").toString(), imageLoader);
			}
		
		// In default mode every row with default 1 is ticked and copies its code into clickCode,
		// so if several rows are marked default, the last one drawn wins.
		if(selectedPosition==-1){//刚开始点击页面，默认情况下
			if(((int)mList.get(position).get("default"))==1){
				holder.smallPhotoTV.setVisibility(View.VISIBLE);
				clickCode=(Integer)mList.get(position).get("mouldCode");
			}else{
				holder.smallPhotoTV.setVisibility(View.GONE);
			}
		}else{
			//选中的位置，显示选中状态，其它位置不显示
			if(selectedPosition==position){//如果选中的position就是点击的position
				holder.smallPhotoTV.setVisibility(View.VISIBLE);
			}else{
				holder.smallPhotoTV.setVisibility(View.GONE);
			}
		}
			return convertView;
		}
		
	}
	/**
	 * Holds the views found once per inflated cell and is reused through the view tag.
	 */
	class ViewHolder {
		NetworkImageView bigPhotoIV;
		TextView modeTitle;
		TextView smallPhotoTV;
	}
    
	/**
	 * Binds the header and buttons; the more button is hidden at start, and both the 封面 text and
	 * the next button open WeiDianCoverSetActivity.
	 */
	private void initView() {
		weidian_head_title = (TextView) findViewById(R.id.weidian_head_title);
		weidian_head_title.setText("微店模板");
		myweidianBack = (ImageView) findViewById(R.id.myweidianBack);
		myweidianBack.setOnClickListener(this);
		login_more = (ImageButton) findViewById(R.id.login_more);
		login_more.setVisibility(View.GONE);
		login_more.setOnClickListener(this);
		weidian_next = (Button) findViewById(R.id.weidian_next);
		weidian_next.setOnClickListener(this);
		showExplain = (TextView) findViewById(R.id.showExplain);
		weidianComplete = (TextView) findViewById(R.id.weidianComplete);
		weidianComplete.setVisibility(View.VISIBLE);
		weidianComplete.setText("封面");
		weidianComplete.setOnClickListener(this);
		weidianmode_gridView = (MyGridView) findViewById(R.id.weidianmode_gridView);
		
		// A transparent selector removes the grid's own press highlight, so only the tick marks a
		// choice.
		weidianmode_gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.myweidianBack://上一页
			finish();
			break;
		case R.id.login_more://更多（隐藏）
			// A new popup is inflated on each tap; its two rows send their clicks back into this
			// same method.
			View weidian_title_pop_view = LayoutInflater.from(this).inflate(
					R.layout.weidian_title_popwindow, null);
			weidian_title_pop = new PopupWindow(weidian_title_pop_view,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					true);
			smallweidian = (LinearLayout) weidian_title_pop_view
					.findViewById(R.id.smallweidian);
			smallweidian.setOnClickListener(this);
			liningShopping = (LinearLayout) weidian_title_pop_view
					.findViewById(R.id.liningShopping);
			liningShopping.setOnClickListener(this);
			weidian_title_pop.setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			weidian_title_pop.setOutsideTouchable(true);
			weidian_title_pop.setAnimationStyle(R.style.popupAnimation);
			if (weidian_title_pop.isShowing()) {
				weidian_title_pop.dismiss();
			} else {
				weidian_title_pop.showAsDropDown(login_more);
			}
			break;
			
		case R.id.weidianComplete://封面
			intent.setClass(this, WeiDianCoverSetActivity.class);
			startActivity(intent);
			break;

		// Reachable only from the popup's row, so weidian_title_pop has been set before this
		// dismiss.
		case R.id.smallweidian://去我的店铺
			weidian_title_pop.dismiss();
			intent.setClass(this, ShopManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.liningShopping://去邻购物(隐藏)
			weidian_title_pop.dismiss();
			Intent intent1 = new Intent(this, HomeActivity.class);
			intent1.putExtra("shop", "shop");
			startActivity(intent1);
			break;
		case R.id.weidian_next://微店模板下一页
			intent.setClass(this, WeiDianCoverSetActivity.class);
			startActivity(intent);
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
