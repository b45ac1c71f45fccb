/*
 * Lets the shop owner pick one of two goods sort rules and send it to the server. The two grid
 * cells show "by listing time" and "by goods category". The selection is kept in the field
 * timeOrSort: 0 means nothing is chosen, and 1 or 2 is the chosen cell's position plus one.
 * Tapping a cell updates the entity flags, and the redraw that follows makes the adapter's getView
 * write timeOrSort. Only after that can the confirm button send the value as ruleId through
 * requestNetWork. A response with code 200 closes the screen.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.entity.WeiDianChoiceSortEntity;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.util.JsonUtil;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微店选择排序规则
 * **/
public class WeiDianChoiceSortRularActivity extends Activity implements View.OnClickListener{
	private GridView sortGridView;
	private List<WeiDianChoiceSortEntity> sortList=new ArrayList<WeiDianChoiceSortEntity>();
	private PopupWindow weidian_title_pop;
	private PopupWindow pop_menu;
	private HttpUtils httpUtils;
	private LinearLayout smallweidian;
	private TextView weidian_head_title;
	private ImageView myweidianBack;
	private ImageButton login_more;	
	private LinearLayout liningShopping;
	private Button shoppingShow_btn;
	private int userId;
	private int storeId;
	/**
	 * Holds 0 when no rule is selected, or the selected grid position plus one. It is written only
	 * inside SortAdapter.getView, not in the click handler, so it always reflects the last redraw.
	 */
	private int timeOrSort;
	private StoreHelper storeHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weidian_choice_sort_rular);
		// Each new screen starts with no rule, so pressing confirm straight away only shows the
		// "please choose" toast.
		timeOrSort=0;
		storeHelper=new StoreHelper(this);
		userId = LoginPage.getUserid(this);
		storeId=storeHelper.getInteger("storeId");
		initView();
		setGridViewData();
	}
	
	/**
	 * 数据绑定
	 * **/
	private void setGridViewData(){
		sortGridView=(GridView)findViewById(R.id.sortGriView);
		//准备数据
		sortList.add(new WeiDianChoiceSortEntity(R.drawable.up_jia_time,"按上架时间",R.drawable.weidianmodehonggou));
		sortList.add(new WeiDianChoiceSortEntity(R.drawable.an_shopping_sort,"商品分类",R.drawable.weidianmodehonggou));
		//实例化适配器类
		final SortAdapter sortAdapter=new SortAdapter(this,sortList);
		//为GridView设置适配器
		sortGridView.setAdapter(sortAdapter);
		sortGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Acts like a toggle radio group. Tapping an unselected cell sets its flag and
				// clears every other flag. Tapping the already selected cell clears its own flag,
				// so nothing is selected.
				for (int i = 0; i < sortList.size(); i++) {
					WeiDianChoiceSortEntity  sortEntity=sortList.get(i);
					if (i==position) {
						if (sortEntity.isFlag()) {
							sortEntity.setFlag(false);
						} else {
							sortEntity.setFlag(true);
						}
					} else {
						sortEntity.setFlag(false);
					}
				}
				// The redraw triggered here makes getView run for the selected position, and that
				// is where timeOrSort becomes position+1, or 0 when the flag was just cleared.
				sortAdapter.setSelectedPosition(position);
				sortAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 按指定宽高缩放图片
	 * **/
	public static Bitmap CutPicture(Bitmap bg, float x, float y) {
		Bitmap bit=null;
		if (bg != null) {
			System.out.println("原始图片的高：" + bg.getHeight() + "原始图片的宽："+ bg.getWidth());
			// Scale factors are target size over source size, so a 200x100 bitmap with x=100,
			// y=100 gets factors 0.5 and 1.0 and comes out as 100x100. A null input returns null.
			float scaleWidth = x / bg.getWidth();
			float scaleHeight = y / bg.getHeight();
			Matrix m = new Matrix();
			m.postScale(scaleWidth, scaleHeight);
			// Uses filtering (true) so the resized image is smoothed rather than pixelated.
			bit=Bitmap.createBitmap(bg, 0, 0, bg.getWidth(), bg.getHeight(), m,true);
			System.out.println("新的图片高：" + bit.getHeight() + "新图片的宽："+ bit.getWidth());
		} 
		return bit;
	}
	
	/**
	 * 初始化控件
	 * **/
	private void initView(){
		myweidianBack=(ImageView)findViewById(R.id.myweidianBack);
		myweidianBack.setOnClickListener(this);
		weidian_head_title=(TextView)findViewById(R.id.weidian_head_title);
		weidian_head_title.setText("选择排序规则");
		login_more=(ImageButton)findViewById(R.id.login_more);
		login_more.setOnClickListener(this);
		shoppingShow_btn=(Button)findViewById(R.id.shoppingShow_btn);
		shoppingShow_btn.setOnClickListener(this);
	}
	
	/**
	 * 网络请求
	 * **/
	private void requestNetWork(int userId,int storeId,int timeOrSort){
		// Builds a request to goods.list.setGoodsSort with userId, storeId and the rule as a JSON
		// string under "param". The result arrives asynchronously in ChoiceSortRule. If the JSON
		// cannot be built, the exception is only printed and no request is sent.
		try {
			ServiceRequest serviceRequest = new ServiceRequest();
			serviceRequest.setScope("goods.list.setGoodsSort");
			serviceRequest.setNewWay(true);
			Map<String, Object> serviceRequestParams = new HashMap<String, Object>();
			serviceRequestParams.put("userId", userId);
			serviceRequestParams.put("storeId", storeId);
			serviceRequestParams.put("ruleId", timeOrSort);
			serviceRequest.putParams("param", JsonUtil.MapToJSON(serviceRequestParams));
			// A fresh HttpUtils is created for every confirm press and replaces the one in the
			// field.
			httpUtils=new HttpUtils(WeiDianChoiceSortRularActivity.this);
			httpUtils.setNewWay(serviceRequest.isNewWay());
			httpUtils.setHttpRequestURL(serviceRequest.getScope());
			httpUtils.setHttpRequestParams(serviceRequest);
			httpUtils.get(new ChoiceSortRule());
			Log.i("选择排序规则请求参数："+serviceRequest.getParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.myweidianBack:
			finish();
			break;
			//更多
		case R.id.login_more:
			// The popup is inflated and built anew on every tap of the more button. A background
			// plus setOutsideTouchable lets a tap outside close it.
			View sort_manage_popup_menu = LayoutInflater.from(this).inflate(
					R.layout.sort_manage_popup_menu , null);
			pop_menu = new PopupWindow(sort_manage_popup_menu, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
			pop_menu.setBackgroundDrawable(new BitmapDrawable());
			pop_menu.setOutsideTouchable(true);
			TextView pop_batch_handle = (TextView) sort_manage_popup_menu.findViewById(R.id.pop_batch_handle);
			pop_batch_handle.getBackground().setAlpha(240);
			pop_batch_handle.setText("微店长");
			TextView pop_goods_sort_tv = (TextView) sort_manage_popup_menu.findViewById(R.id.pop_goods_sort_tv);
			pop_goods_sort_tv.getBackground().setAlpha(240);
			pop_goods_sort_tv.setText("示例网店");
			pop_goods_sort_tv.setVisibility(View.VISIBLE);
			// Both popup entries route back to this onClick, which is why their ids are handled as
			// cases below.
			pop_batch_handle.setOnClickListener(this);
			pop_goods_sort_tv.setOnClickListener(this);
			pop_menu.showAsDropDown(login_more, 0, 0);
			break;
		case R.id.pop_batch_handle:
			// Closes the other store screens through their static instance references, skipping
			// any that are not alive, and then this one.
			if(StoreFitmentActivity.instance!=null){
				StoreFitmentActivity.instance.finish();
			}
			if(MyWeiDianActiivty.instance!=null){
				MyWeiDianActiivty.instance.finish();
			}
			finish();
			break;
		case R.id.pop_goods_sort_tv:

			if(ShopManagerActivity.instance!=null){
				ShopManagerActivity.instance.finish();
			}
			if(StoreFitmentActivity.instance!=null){
				StoreFitmentActivity.instance.finish();
			}
			if(MyWeiDianActiivty.instance!=null){
				MyWeiDianActiivty.instance.finish();
			}
			// finish() does not stop this method, so the "tab" value 2 is still stored after the
			// screens are asked to close.
			finish();
			storeHelper.setInteger("tab", 2);
			break;
			//确定按钮点击事件
		case R.id.shoppingShow_btn:
			Log.i("点击的时候timeOrSort===================="+timeOrSort);
			// Zero means either nothing was ever chosen or the last tap unselected the cell. In
			// both cases no request is made.
			if(timeOrSort==0){
				Toast.makeText(WeiDianChoiceSortRularActivity.this, "请选择排序规则", Toast.LENGTH_SHORT).show();
			}else{
				requestNetWork(userId, storeId, timeOrSort);
			}
			break;
		}
	}
	
	//按下后退键
	@Override
	public void onBackPressed() {
		// The superclass already finishes the activity; the extra finish() call has no further
		// visible effect.
		super.onBackPressed();
		this.finish();
	}


	/**
	 * 选择排序规则请求回调
	 * **/
	class ChoiceSortRule extends JsonHttpResponseHandler{
		/**
		 * The dialog is created in onStart and dismissed in onFinish, so onStart must run before
		 * onFinish touches it.
		 */
		private MyProgressDialog myProgressDialog;
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog=new MyProgressDialog(WeiDianChoiceSortRularActivity.this, "正在加载...");
			myProgressDialog.show();
		}
		@Override
		public void onFinish() {
			//加载框消除
			super.onFinish();
			myProgressDialog.cancel();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("选择排序规则返回数据================" + response);
			try {
				// Both outcomes show the server's "data" text. Only code 200 closes the screen, so
				// the user can retry with another rule after a failure code. A missing field lands
				// in the catch and shows nothing.
				if(response.getInt("code")==200){
					Toast.makeText(WeiDianChoiceSortRularActivity.this, response.getString("data"), Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(WeiDianChoiceSortRularActivity.this, response.getString("data"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Transport failures are only logged; the user sees the progress dialog disappear and
			// nothing else.
			Log.i("选择排序规则返回错误数据================" + errorResponse);
		}
	}
	
	
	
	
	
	/**
	 * gridview适配器
	 * */
	class SortAdapter extends BaseAdapter{
		private List<WeiDianChoiceSortEntity> mList;
		private Context context;
		/**
		 * -1 means no cell has been tapped yet, so getView hides every check mark.
		 */
		int selectedPosition=-1;
		
	
		
		//适配器构造方法
		public SortAdapter(Context context,List<WeiDianChoiceSortEntity> mList){
			this.context=context;
			this.mList=mList;
		}
		
		public int getSelectedPosition() {
			return selectedPosition;
		}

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.weidian_choice_sort_gridview_item, null);
				holder = new ViewHolder();
				//初始化控件
				holder.timeImag = (ImageView)convertView.findViewById(R.id.gridview_image);
				holder.sortTypeTV = (TextView)convertView.findViewById(R.id.sortType);
				holder.checkGouTV = (TextView)convertView.findViewById(R.id.checkGou);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final WeiDianChoiceSortEntity entity = mList.get(position);
			//图片大小
			DisplayMetrics dm = new DisplayMetrics();
			WeiDianChoiceSortRularActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// 屏幕宽度（像素）
			int srceenWidthPX = dm.widthPixels ;
			// Each cell is half the screen width minus 40 px in total, with a 3:4 width-to-height
			// ratio. For a 1080 px screen, (1080-40)/2 = 520 px wide and 520*4/3 = 693 px high.
			int imageWidthPX=(srceenWidthPX-40)/2;
			int imageHeihgtPX=imageWidthPX*4/3;
			ViewGroup.LayoutParams layoutParams= holder.timeImag.getLayoutParams();
			layoutParams.width=imageWidthPX;
			layoutParams.height=imageHeihgtPX;
			holder.timeImag.setLayoutParams(layoutParams);
			// The resource is decoded again on every getView call; the recycled holder does not
			// keep the bitmap.
			Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), entity.getTimeImage());
			//设置图片
			holder.timeImag.setImageBitmap(bitmap2);
			//设置排序规则
			holder.sortTypeTV.setText(entity.getSortType());
			//设置是否选中图片
			holder.checkGouTV.setBackgroundResource(entity.getCheckGou());
			// Besides showing or hiding the check mark, this branch is the only place that writes
			// the activity's selected rule. Example: tapping position 1 once sets its flag and
			// timeOrSort becomes 2; tapping it again clears the flag and timeOrSort returns to 0.
			if(selectedPosition==position){
				if(mList.get(position).isFlag()){
					holder.checkGouTV.setVisibility(View.VISIBLE);
					timeOrSort=position+1;
				}else{
					holder.checkGouTV.setVisibility(View.GONE);
					timeOrSort=0;
				}
			}else{
				holder.checkGouTV.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	/**
	 * Keeps the three child views of a cell, stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		ImageView timeImag;
		TextView sortTypeTV;
		TextView checkGouTV;
	}
	
}
