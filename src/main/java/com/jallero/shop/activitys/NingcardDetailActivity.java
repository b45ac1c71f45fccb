/*
 * Shows a member card screen: the name, rank, card number and coupon text come from the launching
 * Intent's extras, and a "memberCard" request fills a list of card rules. onCreate calls initView
 * before requestHttp and before applying the extras, because both write into the views that
 * initView looks up. The response handler's onStart opens a progress dialog that onSuccess or
 * onFailure dismisses. onSuccess appends the parsed rows to infoList, which the inner adapter
 * reads by position, and then fixes the list's height to the summed height of its rows. The
 * top-right button opens a popup menu whose entries go through the same click listener as the back
 * button.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.shop.R;
import com.jallero.shop.activitys.layout.MyListView;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡规则
 */
public class NingcardDetailActivity extends Activity {
	private ImageView ningcard_detail_back;
	private ImageButton ningcard_detail_more;
	/**
	 * Rebuilt on every showPopMenu call and set to null once a menu entry has dismissed it, so the
	 * null checks in onClick skip a popup that is already gone.
	 */
	private PopupWindow pop_menu;
	private TextView ningcard_detail_name,ningcard_detail_rank,ningcard_detail_cardnum,ningcard_detail_info;
	/**
	 * Each row holds exactly the keys "cardTitle" and "cardMessage". Rows are only ever appended,
	 * in onSuccess.
	 */
	private List<Map<String, String>> infoList;
	/**
	 * Created in the handler's onStart, so the dismiss calls in onSuccess and onFailure depend on
	 * onStart having run first.
	 */
	private MyProgressDialog myProgressDialog;
	private MyListView ningcard_detail_listview;
	private FrameLayout ningcard_bg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ningcard_detail);
		
		infoList = new ArrayList<Map<String, String>>();
		
		// Must run before requestHttp and before the extras block, since both write into fields
		// that are assigned here.
		initView();
		requestHttp();
		
		// Only runs when the Intent carries extras; otherwise the four text views keep their
		// layout text.
		if (getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			ningcard_detail_name.setText(bundle.getString("name"));
			ningcard_detail_rank.setText(bundle.getString("rank"));
			ningcard_detail_cardnum.setText(bundle.getString("cardNum"));
			ningcard_detail_info.setText(bundle.getString("couponInfo"));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NingcardDetailActivity"); //统计页面
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NingcardDetailActivity"); 
		MobclickAgent.onPause(this);
	}

	public void initView() {
		ningcard_detail_back = (ImageView) findViewById(R.id.ningcard_detail_back);
		ningcard_detail_more = (ImageButton) findViewById(R.id.ningcard_detail_more);
		
		ningcard_detail_name = (TextView) findViewById(R.id.ningcard_detail_name);
		ningcard_detail_rank = (TextView) findViewById(R.id.ningcard_detail_rank);
		ningcard_detail_cardnum = (TextView) findViewById(R.id.ningcard_detail_cardnum);
		ningcard_detail_info = (TextView) findViewById(R.id.ningcard_detail_info);
		ningcard_detail_listview = (MyListView) findViewById(R.id.ningcard_detail_listview);
		
		ningcard_bg = (FrameLayout) findViewById(R.id.ningcard_bg);
		// updateView resizes the ningcard_bg field, not its parameter, so the field has to be
		// assigned first.
		updateView(ningcard_bg);
		/*设置监听*/
		ningcard_detail_back.setOnClickListener(new MyOnClickListener());
		ningcard_detail_more.setOnClickListener(new MyOnClickListener());
	}	
	
	/**
	 * 自适应背景图片
	 * @param view
	 */
	public void updateView(View view){
		// Fits the background frame to the screen width and scales its height by the bitmap's
		// aspect ratio.
		DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int screen_width = dm.widthPixels;
    	
    	// The bitmap is decoded only to read its width and height.
    	Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.ningcard_bg);
		
		int w = screen_width;  
		// The float cast comes before the division so the ratio keeps its fraction. For a 1080 px
		// screen and a 720x400 bitmap: 1080/720 = 1.5, times 400 gives 600; integer division would
		// give 1 and a height of 400.
		float h =(float) screen_width/bt.getWidth()*bt.getHeight(); 
		
		ViewGroup.LayoutParams para=ningcard_bg.getLayoutParams();
		// The cast drops any fractional pixel.
		para.height=(int)h;
		para.width=w;
		
		ningcard_bg.setLayoutParams(para);
	}
	
	/**
	 * Each call inflates a new popup. Because it is focusable, has a background drawable and
	 * allows outside touches, a tap outside closes it.
	 */
	public void showPopMenu() {
		View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
		pop_title_home.setOnClickListener(new MyOnClickListener());
		pop_title_groupbuy.setOnClickListener(new MyOnClickListener());
		// Hides the extra section of the shared menu layout on this screen.
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(ningcard_detail_more);
	}
	
	/**
	 * A single listener serves the back button, the more button and both popup entries,
	 * dispatching on the clicked view's id.
	 */
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ningcard_detail_back:
				finish();
				break;
			case R.id.ningcard_detail_more:
				showPopMenu();
				break;
			case R.id.pop_title_home:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent homeIntent = new Intent(NingcardDetailActivity.this, HomeActivity.class);
				homeIntent.putExtra("home", "home");
				startActivity(homeIntent);
				break;
			case R.id.pop_title_groupbuy:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				GroupBuyingDialog buyingDialog = new GroupBuyingDialog(NingcardDetailActivity.this);
				buyingDialog.ShowGroupBuyingDialog();
				break;
			}
		}
	}
	
	/**
	 * Posts scope "memberCard" with a "param" entry holding {"lt":0} serialized as JSON. If
	 * serialization throws JSONException, nothing is sent and no progress dialog appears.
	 */
	public void requestHttp(){
		try {
			ServiceRequest sr = new ServiceRequest();
			sr.setNewWay(true);
			sr.setScope("memberCard");
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("lt", 0);
			sr.putParams("param", JsonUtil.MapToJSON(map));
			
			HttpUtils httpUtil = new HttpUtils(this);
			httpUtil.setNewWay(sr.isNewWay());
			httpUtil.setHttpRequestURL(sr.getScope());
			httpUtil.setHttpRequestParams(sr);
			httpUtil.post(new MyResponseHandler());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	class MyResponseHandler extends JsonHttpResponseHandler{
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(NingcardDetailActivity.this);
			myProgressDialog.show();
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			myProgressDialog.dismiss();
			
			Log.i("会员卡优惠列表信息response："+response);
			
			try {
				// A missing "data" or "cardList" key still reaches setAdapter, so the list is
				// shown with whatever rows infoList already holds.
				if (response.has("data")) {
					JSONObject data = response.getJSONObject("data");
					if (data.has("cardList")) {
						JSONArray cardList = data.getJSONArray("cardList");
						if (cardList.length()>0) {
							for (int i = 0; i < cardList.length(); i++) {
								JSONObject cardObject = cardList.getJSONObject(i);
								
								Map<String, String> map = new HashMap<String, String>();
								// getString throws when a key is absent. That jumps to the catch,
								// skipping setAdapter, but rows already added to infoList stay
								// there.
								map.put("cardTitle", cardObject.getString("cardTitle"));
								map.put("cardMessage", cardObject.getString("cardMessage"));
								
								infoList.add(map);
							}
						}
					}
				}
				
				// The adapter has to be set before the height pass, since
				// setListViewHeightBasedOnChildren returns early when the list has no adapter.
				ningcard_detail_listview.setAdapter(new MyAdapter());
				setListViewHeightBasedOnChildren(ningcard_detail_listview);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			myProgressDialog.dismiss();
			Log.i("会员卡优惠列表信息errorResponse："+errorResponse);
			Toast.makeText(NingcardDetailActivity.this,"获取数据失败",Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sums the measured height of every row plus one divider between each pair. For example, three
	 * rows of 60 px with 2 px dividers give 180 + 2*2 = 184 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView){
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// listAdapter.getCount()返回数据项的数目
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			// A null convertView makes the adapter inflate a fresh row for each measurement.
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		
		listView.setLayoutParams(params);
	}
	
	/**
	 * Reads infoList directly, so getCount and getView reflect whatever has been appended to it so
	 * far.
	 */
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return infoList.size();
		}

		@Override
		public Object getItem(int position) {
			return infoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(NingcardDetailActivity.this)
						.inflate(R.layout.ningcard_list_item, null);
				viewHolder.cardContent = (TextView) convertView.findViewById(R.id.cardContent);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Shows the title and message joined by a full-width colon.
			viewHolder.cardContent.
			setText(infoList.get(position).get("cardTitle")+"："+infoList.get(position).get("cardMessage"));
			return convertView;
		}

		class ViewHolder {
			TextView cardContent;
		}
	}
}
