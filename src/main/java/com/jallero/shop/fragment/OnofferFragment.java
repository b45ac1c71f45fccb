/*
 * Shows the user's store goods that are on the shelf (goodState 1) in a paged list, fetched from
 * the goods.list.search service, and lets each row be taken off the shelf, deleted, link-copied or
 * shared. onCreateView builds the views and requests page 1, newest first, through
 * SendGetGoodsRequest. Its handler fills goodsListAll and installs a fresh adapter. Scrolling to
 * the bottom calls GetMoreResquest, whose handler appends to the same list, and sort broadcasts
 * clear the list and reload page 1 in the new order. goodsListAll, count, pageIndex, pageCount and
 * sortState are shared by the receiver, the scroll listener and all response handlers. onCreate
 * must set activity before onCreateView runs, since views, the receiver and requests all use it.
 */
package com.jallero.shop.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.shop.R;
import com.jallero.shop.activitys.WeidianGoodsActivity;
import com.jallero.shop.activitys.WeidianShopSortActivity;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.activitys.util.WeidianGoodsShare;
import com.jallero.shop.entity.MyGoodsEntity;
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

/**
 * Rows and footers are inflated with a null root, which is why that lint check is suppressed. The
 * class also handles its own clicks and gestures; the gesture callbacks broadcast title show and
 * hide actions to the activity.
 */
@SuppressLint("InflateParams")
public class OnofferFragment extends Fragment implements View.OnClickListener,GestureDetector.OnGestureListener{
	private ListView goods_listview;
	private HttpUtils httpUtils;
	
	private LinearLayout add_goods_ll;
	private LinearLayout addgoods_img;
	private MyGoodsAdapter adapter;
	private StoreHelper storeHelper;
	private MyProgressDialog myProgressDialog;
	private View view;
	private View nothave_data;
	/**
	 * Holds only the rows parsed from the latest response, before they are appended to
	 * goodsListAll.
	 */
	private List<MyGoodsEntity> goodsList;
	/**
	 * Backs the adapter: getCount and getView read it directly, so every clear or append must be
	 * followed by notifyDataSetChanged or a new adapter.
	 */
	private List<MyGoodsEntity> goodsListAll;
	private LinearLayout nothave_goods_layout;
	/**
	 * 1 means createTime descending, 2 createTime ascending and 3 sale descending; the scroll
	 * listener and the removal handler rebuild requests from it.
	 */
	protected int sortState = 1;
	/**
	 * Set locally before each request and then overwritten with the server's "page" value when a
	 * response carries "count".
	 */
	private int pageIndex = 1;
	private int count;					// 微店商品总数量
	private int rp = 10;                   // 微店每页显示数量
	private int pageCount;				// 微店总页数
	private LinearLayout lookMoreLinear;
	private View loadMoreView;
	/**
	 * Starts true and is only ever set false, so the "no more goods" toast appears at most once
	 * per fragment instance.
	 */
	private boolean bottomFlag = true;
	private WeidianGoodsActivity activity;
	//是否是上架回调
	public  boolean isPutawayBroadcast = false;
	
	/**
	 * Maps each of the four registered actions to a sort order and reloads page 1 from an empty
	 * list through SendGetGoodsRequest, so the reload gets a new adapter and footer check.
	 */
	public class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every action restarts paging, so pageIndex is reset before the branch is chosen.
			pageIndex = 1;
			if(action.equals("OnofferFragment.update")){
				// Marks the reload as coming from the update broadcast, so
				// MyHttpResponseHandler.onStart skips the progress dialog; onResume clears the
				// mark.
				isPutawayBroadcast = true;
				goodsListAll.clear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				SendGetGoodsRequest(1,"desc","createTime", pageIndex, rp);
				sortState = 1;
			}else if(action.equals("onoffer.use.sell.sort")){
				// Sale descending is sortState 3; the scroll listener must later page with the
				// same "desc"/"sale" pair.
				SendGetGoodsRequest(1,"desc","sale", pageIndex, rp);
				goodsListAll.clear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				sortState = 3;
			}else if(action.equals("onoffer.use.time.asc.sort")){
				goodsListAll.clear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				// Ascending creation time is sortState 2.
				SendGetGoodsRequest(1,"asc","createTime", pageIndex, rp);
				sortState = 2;
			}else if(action.equals("onoffer.use.time.desc.sort")){
				goodsListAll.clear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				SendGetGoodsRequest(1,"desc","createTime", pageIndex, rp);
				sortState = 1;
			}
		}
	}
	protected boolean is_divPage;
	private MyReceiver receiver;
	private GestureDetector mGestureDetector;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast fails with ClassCastException unless the host is a WeidianGoodsActivity; every
		// later use of activity relies on this field.
		activity = (WeidianGoodsActivity) getActivity();
	
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root layout is kept in the view field because the share listeners later look up
		// R.id.view1 in it as their anchor.
		view = inflater.inflate(R.layout.fragment_onoffer, null);

		// 初始化控价
		prepareViews();
		// 获取上架的初始化商品
		SendGetGoodsRequest(1, "desc", "createTime", pageIndex, rp);
		/***********接收广播信息*********/
		// 接受标识
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();

		// 添加接收者为OnofferFragment
		filter.addAction("OnofferFragment.update");
		filter.addAction("onoffer.use.sell.sort");
		filter.addAction("onoffer.use.time.asc.sort");
		filter.addAction("onoffer.use.time.desc.sort");

		//在OnofferFragment 类中注册接收者
		activity.registerReceiver(receiver, filter);
		return view;
	}
	
	public void onDestroy() {
		if(receiver != null){
			// The null check covers a destroy that comes before onCreateView has created the
			// receiver.
			activity.unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	public void onResume() {
		// Clears the update-broadcast mark, so later full reloads show the progress dialog again.
		isPutawayBroadcast = false;
		super.onResume();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_goods_ll:
			skipActivity();				//添加微店商品
			break;
		case R.id.addgoods_img:
			skipActivity();				//添加微店商品
			break;
		default:
			break;
		}
	}
	/**
	 * 初始化控件
	 */
	private void prepareViews() {
		// Shared by the full-reload and the off-shelf/delete handlers; both dismiss it in
		// onFinish.
		myProgressDialog = new MyProgressDialog(activity,"正在加载.....");
		
		mGestureDetector = new GestureDetector(this);
		// Created once here; later reloads clear and refill this same list rather than replacing
		// it.
		goodsListAll=new ArrayList<MyGoodsEntity>();
		storeHelper = new StoreHelper(activity);
		// The load-more footer is inflated now but attached only by MyHttpResponseHandler when
		// more than one page exists.
		loadMoreView = activity.getLayoutInflater().inflate(R.layout.look_more_data, null);
	    lookMoreLinear = (LinearLayout) loadMoreView.findViewById(R.id.loading_layout);
		nothave_data = activity.getLayoutInflater().inflate(R.layout.nothave_data, null);
		nothave_goods_layout = (LinearLayout) view.findViewById(R.id.nothave_goods_layout);
		addgoods_img = (LinearLayout) view.findViewById(R.id.addgoods_img);
		addgoods_img.setOnClickListener(this);
		
		goods_listview = (ListView) view.findViewById(R.id.goods_listview);
		add_goods_ll = (LinearLayout) view.findViewById(R.id.add_goods_ll);
		add_goods_ll.setOnClickListener(this);
		/**
		 * 实现滑动事件，加载更多数据
		 */
		goods_listview.setOnScrollListener(new AbsListView.OnScrollListener(){
			// ShowItem and totalItemCount are cached from onScroll so onScrollStateChanged can
			// tell that the last row is visible. totalItemCount counts the footer, so with 10 rows
			// and a footer the bottom is reached when ShowItem is 11.
			int ShowItem;	
			int totalItemCount;
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				/**上拉加载更多*/
				if(ShowItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					// Another page is fetched only while fewer items are held than the server's
					// count. With fewer than 10 items held, the list is cleared and page 1 is
					// fetched again instead of the next page. Otherwise the page that follows the
					// whole pages held is fetched: after a removal, the page in which the held
					// items end, since later items have moved up into it. Each sortState branch must send the
					// same sortBy and sortName as the request that filled the list, or pages from
					// two orders get mixed.
					if(goodsListAll.size() < count){
						if(sortState == 1){
							if(goodsListAll.size() < 10){
								goodsListAll.clear();
								if(adapter != null){
									adapter.notifyDataSetChanged();
								}
								OnofferFragment.this.pageIndex = 1;
								GetMoreResquest(1,"desc","createTime", pageIndex, rp);
							}else{
								//下一页
								OnofferFragment.this.pageIndex = goodsListAll.size() / rp + 1;
								GetMoreResquest(1,"desc","createTime", pageIndex, rp);
							}
						}else if(sortState == 2){
							if(goodsListAll.size() < 10){
								goodsListAll.clear();
								if(adapter != null){
									adapter.notifyDataSetChanged();
								}
								OnofferFragment.this.pageIndex = 1;
								GetMoreResquest(1,"asc","createTime", pageIndex, rp);
							}else{
								//下一页
								OnofferFragment.this.pageIndex = goodsListAll.size() / rp + 1;
								GetMoreResquest(1,"asc","createTime", pageIndex, rp);
							}
						}else if(sortState == 3){
							if(goodsListAll.size() < 10){
								goodsListAll.clear();
								if(adapter != null){
									adapter.notifyDataSetChanged();
								}
								OnofferFragment.this.pageIndex = 1;
								GetMoreResquest(1,"desc","sale", pageIndex, rp);
							}else{
								//下一页
								OnofferFragment.this.pageIndex = goodsListAll.size() / rp + 1;
								GetMoreResquest(1,"desc","sale", pageIndex, rp);
							}
						}
						
					}else{
						// Once every counted item is held, the footer is dropped so the list no
						// longer shows a loading row.
						if(goods_listview.getFooterViewsCount() > 0){
							goods_listview.removeFooterView(loadMoreView);
						}
						if(bottomFlag){
							Toast.makeText(activity, "没有更多商品",Toast.LENGTH_SHORT).show();
							bottomFlag = false;
						}
					}	
				}
				
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
					ShowItem = firstVisibleItem +visibleItemCount;
					this.totalItemCount = totalItemCount;
			}
		});
	}
	
	/**
	 * 跳转微店分类商品添加页面
	 */
	private void skipActivity() {
		Intent intent = new Intent(activity, WeidianShopSortActivity.class);
		startActivity(intent);
	}

	
	/**
	 * 获取我的微店商品列表
	 * @param sortName （排序字段 createTime, sale）
	 * @param sortBy (asc,desc)
	 */
	private void SendGetGoodsRequest(int goodState ,String sortBy,String sortName, int page, int rp){
		// Every caller passes goodState 1. The userId and storeId come from StoreHelper, and the
		// reply goes to MyHttpResponseHandler, which appends to goodsListAll and replaces the
		// adapter.
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("goods.list.search");		// 请求接口
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId",storeHelper.getInteger("userId"));
			params.put("goodState",goodState); 
			params.put("sortBy",sortBy); 	
			params.put("sortName",sortName); 	
			params.put("page",page);
			params.put("rp",rp);
			params.put("storeId",storeHelper.getInteger("storeId"));
			request.putParams("param",JsonUtil.MapToJSON(params));
			Log.i("============="+"获取为我的微点商品列表"+"================"+request.getParam());
			httpUtils = new HttpUtils(activity);
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);		// 设置请求内容
			httpUtils.post(new MyHttpResponseHandler());
			Log.i("============="+"获取为我的微点商品列表请求地址："+"================"+httpUtils.getHttpRequestURL());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取我的微店商品列表的更多数据
	 * @param sortName （排序字段 createTime, sale）
	 * @param sortBy (asc,desc)
	 */
	private void GetMoreResquest(int goodState ,String sortBy,String sortName, int page, int rp){
		// Sends the same parameters as SendGetGoodsRequest but routes the reply to
		// MoreDataResponse, which appends rows and only notifies the existing adapter.
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("goods.list.search");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId",storeHelper.getInteger("userId"));
			params.put("goodState",goodState); 
			params.put("sortBy",sortBy); 	
			params.put("sortName",sortName); 	
			params.put("page",page);
			params.put("rp",rp);
			params.put("storeId",storeHelper.getInteger("storeId"));
			request.putParams("param",JsonUtil.MapToJSON(params));
			httpUtils = new HttpUtils(activity);
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);		// 设置请求内容
			httpUtils.post(new MoreDataResponse());
			Log.i("微点商品列表获取更多数据请求参数==="+httpUtils.getHttpRequestParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the footer while a page is loading and hides it when the request finishes. A reply
	 * whose code is not 200 changes nothing on screen.
	 */
	class MoreDataResponse extends JsonHttpResponseHandler{
		public void onStart() {
			super.onStart();
			loadMoreView.setVisibility(View.VISIBLE);
		};
		
		public void onFinish() {
			super.onFinish();
			loadMoreView.setVisibility(View.GONE);
			
		};
		
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("==========获取微点商品成功=============="+response);
			try {
				if (response.getInt("code") == 200) {
					//有商品时显示列表和添加商品按钮，隐藏空页面
					nothave_goods_layout.setVisibility(View.GONE);
					goods_listview.setVisibility(View.VISIBLE);
					add_goods_ll.setVisibility(View.VISIBLE);
					JSONObject data = response.getJSONObject("data");
					if(data.has("count")){
						count = data.getInt("count");
						pageIndex = data.getInt("page");
						// Example: count 23 with rp 10 gives 23/10 = 2 pages, and 23 % 10 = 3 > 0
						// adds a third.
						pageCount = count / rp;
						if(count % rp > 0){
							//最后页数不到rp的数量  +1
							pageCount = pageCount + 1;
						}
					}
					if(data.has("list") && data.getJSONArray("list")!= null){
						goodsList = new ArrayList<MyGoodsEntity>();
						JSONArray goodslists = data.getJSONArray("list");
						// Items of this page that are already held are skipped.
						for (int i = Math.max(0, goodsListAll.size() - (pageIndex - 1) * rp); i < goodslists.length(); i++) {
							MyGoodsEntity MyGoods = new MyGoodsEntity();
							JSONObject object = goodslists.getJSONObject(i);
							/** 封装模型 start*/
							MyGoods.setGoodsImg(object.getString("productImage"));
							MyGoods.setGoddsAddTime(object.getString("time"));
							MyGoods.setGoodsCollectNumber(5);
							MyGoods.setGoodsName(object.getString("productName"));
							MyGoods.setGoodsPrice(object.getString("sale"));
							MyGoods.setGoodsSellNumber(object.getInt("salesVolume"));
							MyGoods.setProductId(object.getInt("productId"));
							MyGoods.setShareImage(object.getString("shareImage"));
							MyGoods.setIsChecked(false);
							/** 封装模型 end*/
							goodsList.add(MyGoods);
						}
					
						goodsListAll.addAll(goodsList);
						// The adapter is null until a full reload has succeeded; in that case the
						// list is updated without a notification.
						if(goodsListAll.size() > 0){
							if(adapter != null){
								adapter.notifyDataSetChanged();
							}
						}else{
							/**商品为空时显示添加商品的那一个副页*/
							ShowNotHaveGoodsLayout();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// A failure steps pageIndex back. One with a body shows the empty-store layout only
			// when nothing is listed yet, and toasts its message.
			if(pageIndex > 1){
				pageIndex--;
			}
			if(errorResponse != null){
				try {
					if(goodsListAll.isEmpty()){
						ShowNotHaveGoodsLayout();
					}
					Log.i("==========获取微点商品失败=============="+errorResponse);
					Toast.makeText(activity, errorResponse.getString("message"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
			
		}
	}

	/**
	 * 如果没有商品时隐藏添加商品按钮以及显示有一个添加商品的按钮
	 */
	private void ShowNotHaveGoodsLayout() {
		// Swaps the list and the add-goods bar for the empty-store layout.
		nothave_goods_layout.setVisibility(View.VISIBLE);
		goods_listview.setVisibility(View.GONE);
		add_goods_ll.setVisibility(View.GONE);
	}
	
	/**
	 * Handles full reloads: the initial load and every sort broadcast. The progress dialog is
	 * skipped while isPutawayBroadcast is set.
	 */
	class MyHttpResponseHandler extends JsonHttpResponseHandler{
		public void onStart() {
			super.onStart();
			if(!isPutawayBroadcast){
				myProgressDialog.show();
			}
		};
		
		public void onFinish() {
			super.onFinish();
			myProgressDialog.dismiss();
		};
		
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("==========获取微点商品成功=============="+response);
			try {
				if (response.getInt("code") == 200) {
					//有商品时显示列表和添加商品按钮，隐藏空页面
					nothave_goods_layout.setVisibility(View.GONE);
					goods_listview.setVisibility(View.VISIBLE);
					add_goods_ll.setVisibility(View.VISIBLE);
					JSONObject data = response.getJSONObject("data");
					if(data.has("count")){
						count = data.getInt("count");
						pageIndex = data.getInt("page");
						pageCount = count / rp;
						if(count % rp > 0){
							//最后页数不到rp的数量  +1
							pageCount = pageCount + 1;
						}
					}
					
					if(data.has("list") && data.getJSONArray("list")!= null){
						goodsList = new ArrayList<MyGoodsEntity>();
						JSONArray goodslists = data.getJSONArray("list");
						// Unlike MoreDataResponse, every row is taken, because each caller starts
						// from an empty goodsListAll.
						for (int i = 0; i < goodslists.length(); i++) {
							MyGoodsEntity MyGoods = new MyGoodsEntity();
							JSONObject object = goodslists.getJSONObject(i);
							/** 封装模型 start*/
							MyGoods.setGoodsImg(object.getString("productImage"));
							MyGoods.setGoddsAddTime(object.getString("time"));
							MyGoods.setGoodsCollectNumber(5);
							MyGoods.setGoodsName(object.getString("productName"));
							MyGoods.setGoodsPrice(object.getString("sale"));
							MyGoods.setGoodsSellNumber(object.getInt("salesVolume"));
							MyGoods.setProductId(object.getInt("productId"));
							MyGoods.setShareImage(object.getString("shareImage"));
							MyGoods.setIsChecked(false);
							/** 封装模型 end*/
							goodsList.add(MyGoods);
						}
						goodsListAll.addAll(goodsList);
						if(goodsListAll.size() > 0){
							//判断是否有更多页数
							if(pageCount > 1 && goods_listview.getFooterViewsCount() == 0){
								goods_listview.addFooterView(loadMoreView);
							}
							// The footer stays hidden until MoreDataResponse.onStart shows it
							// during a page load.
							loadMoreView.setVisibility(View.GONE);
							// A new adapter, and with it a new image request queue, is built on
							// every successful full reload.
							adapter = new MyGoodsAdapter(activity);
							goods_listview.setAdapter(adapter);
						}else{
							/**商品为空时显示添加商品的那一个副页*/
							ShowNotHaveGoodsLayout();
						}
					}
				}else{
					/**请求未成功时显示添加商品的那一个副页*/
					ShowNotHaveGoodsLayout();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// A failure without a body only runs the superclass handling; neither the layout nor
			// paging state changes.
			if(errorResponse != null){
				try {
					Log.i("==========获取微点商品失败=============="+errorResponse);
					Toast.makeText(activity, errorResponse.getString("message"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
			
		}
	}
	/**
	 * 上架的Adatper
	 */
	class MyGoodsAdapter extends BaseAdapter{
		/**
		 * Rows are read from the outer goodsListAll rather than from a list of the adapter's own,
		 * so clears and appends done elsewhere are seen on the next notify.
		 */
		private LayoutInflater inflater;
		private Context context;
		private List<MyGoodsEntity> datas;
		private RequestQueue mQueue = null;
		private ImageLoader imageLoader;
	    
		public MyGoodsAdapter(Context context){
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
			//初始化图片加载框架
			mQueue = Volley.newRequestQueue(activity);
			imageLoader = new ImageLoader(mQueue, new BitmapCache());
		}
		
		public int getCount() {
			return goodsListAll.size();
		}

		public Object getItem(int position) {
			return goodsListAll.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows keep their ViewHolder in the view tag, so lookups by id happen only
			// when a row is first inflated.
			if ( convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.weidian_goods_item, null);
				// 初始化ViewHolder
				holder.GoodsImg = (NetworkImageView) convertView.findViewById(R.id.GoodsImg);
				holder.GoodsName = (TextView) convertView.findViewById(R.id.GoodsName);
				holder.GoodsModel = (TextView) convertView.findViewById(R.id.GoodsModel);
				holder.GoodsPrice = (TextView) convertView.findViewById(R.id.GoodsPrice);
				holder.GoodsSellNumber = (TextView) convertView.findViewById(R.id.GoodsSellNumber);
				holder.GoodsCollectNumber = (TextView) convertView.findViewById(R.id.GoodsCollectNumber);
				holder.GoddsAddTime = (TextView) convertView.findViewById(R.id.GoddsAddTime);
				holder.itemdownshelf = (Button) convertView.findViewById(R.id.itemdownshelf);
				holder.delete = (Button) convertView.findViewById(R.id.delete);
				holder.weidianCopyLink = (RadioButton) convertView.findViewById(R.id.weidianCopyLink);
				holder.weidianShare = (RadioButton) convertView.findViewById(R.id.weidianShare);
				
				ViewGroup.LayoutParams params = holder.GoodsImg.getLayoutParams();
				holder.GoodsImg.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.GoodsName.setText(goodsListAll.get(position).getGoodsName());
			holder.GoodsModel.setText(goodsListAll.get(position).getGoodsModel());
			holder.GoodsPrice.setText("￥ "+goodsListAll.get(position).getGoodsPrice());
			holder.GoodsSellNumber.setText("销售  "+goodsListAll.get(position).getGoodsSellNumber());
			holder.GoodsCollectNumber.setText("收藏 "+goodsListAll.get(position).getGoodsCollectNumber());
			holder.GoddsAddTime.setText("添加时间  "+goodsListAll.get(position).getGoddsAddTime());
			holder.GoodsImg.setImageUrl(goodsListAll.get(position).getGoodsImg(), imageLoader);
			// New listeners are bound on every getView because a recycled row may now show a
			// different position.
			holder.itemdownshelf.setOnClickListener(new MyonClickListener(position));
			holder.delete.setOnClickListener(new MyonClickListener(position));
			holder.weidianCopyLink.setOnClickListener(new MyonClickListener(position));
			holder.weidianShare.setOnClickListener(new MyonClickListener(position));
			
			return convertView;
		}
	}
	
	/**
	 * Keeps the position from the time of binding; the action requests index goodsListAll with it,
	 * so it must still point at the same item when the reply arrives.
	 */
	class MyonClickListener implements View.OnClickListener{
		private int position;
		public MyonClickListener(int position){
			this.position = position;
		}
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.itemdownshelf:							// 下架
				// The size check keeps HandlerGoodsRequest from indexing an empty list.
				if(goodsListAll.size() > 0){
					/**0：下架   2：删除*/
					HandlerGoodsRequest(0,position);
				}
				break;
			case R.id.delete:									// 删除
				if(goodsListAll.size() > 0){
					/**0：下架   2：删除*/
					HandlerGoodsRequest(2,position);
				}
				break;
			case R.id.weidianCopyLink:							// 复制链接
				// Copy-link and share build the same share helper from the row's image, name,
				// share image and product id, with R.id.view1 of the fragment layout as the anchor
				// view. Copy-link then requests the share URL, and share opens the popup.
				WeidianGoodsShare weidianCopy = new WeidianGoodsShare(activity, 
						goodsListAll.get(position).getGoodsImg(),goodsListAll.get(position).getGoodsName() , 
						 "我在星光微点发现了好东西！快来看看吧！",view.findViewById(R.id.view1), 
						 goodsListAll.get(position).getShareImage(),
						 goodsListAll.get(position).getProductId(),
						 "OnofferFragmet");
				weidianCopy.getShareUrlRequest(7);
				break;
			case R.id.weidianShare:								// 分享
				WeidianGoodsShare weidianGoodsShares = new WeidianGoodsShare(activity, 
						goodsListAll.get(position).getGoodsImg(),goodsListAll.get(position).getGoodsName() , 
						 "我在星光微点发现了好东西！快来看看吧！",view.findViewById(R.id.view1), 
						 goodsListAll.get(position).getShareImage(),
						 goodsListAll.get(position).getProductId(),
						 "OnofferFragmet");
				weidianGoodsShares.showSharePopWindow();
				break;

			default:
				break;
			}
		}
		/**
		 * 操作商品
		 * @param editId 0：下架   2：删除
		 */
		private void HandlerGoodsRequest(int editId,int position){
			// Sends the store, the product and the edit code to goods.list.edit.
			// HandlerGoodsHandler receives the same position, so it can remove that row on
			// success.
			try {
				ServiceRequest request = new ServiceRequest();
				request.setScope("goods.list.edit");
				//创建请求参数
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userId", storeHelper.getInteger("userId"));
				params.put("storeId",storeHelper.getInteger("storeId"));
				params.put("productId", goodsListAll.get(position).getProductId());
				params.put("editId",editId);
				// 转换成JSON
				request.putParams("param",JsonUtil.MapToJSON(params));
				Log.i("==========下架或删除在售中商品参数==============="+request.getParam());
				//发送请求
				httpUtils = new HttpUtils(activity);
				httpUtils.setHttpRequestURL(request.getScope());
				httpUtils.setHttpRequestParams(request);
				httpUtils.post(new HandlerGoodsHandler(position));
				Log.i("==========下架或删除在售中商品请求地址："+"==============="+httpUtils.getHttpRequestURL());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Handles the off-shelf and delete replies: on code 200 it updates count and the list, and it
	 * reloads page 1 when the list becomes empty while later pages exist.
	 */
	class HandlerGoodsHandler extends JsonHttpResponseHandler{
	
		int position;
		public HandlerGoodsHandler(int pos){
			this.position = pos;
		}

		public void onStart() {
			super.onStart();
			myProgressDialog.show();
		}
		
		public void onFinish() {
			super.onFinish();
			myProgressDialog.dismiss();
		};
		
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("==========下架或删除在售中商品成功返回参数："+"==============="+response);
			try {
				if(response.getInt("code") == 200){
					// count drops by one so the scroll listener's goodsListAll.size() < count test
					// stays in step with the removal. Example: 20 held of 23 becomes 19 held of
					// 22.
					count -- ;
					//发送广播,更新仓库中的数量
					Intent intent = new Intent("ItemdownshelfFragment.Update");
					// The broadcast goes out on every successful off-shelf or delete, before the
					// row is removed here.
					activity.sendBroadcast(intent);
					
					goodsListAll.remove(position);
					if(goodsListAll.size() > 0){
						if(adapter!=null){
							adapter.notifyDataSetChanged();
						}
					}else{
						// When the last held item is removed and the server reported more pages
						// than the current one, page 1 is requested in the current sort order: the
						// items after the removed ones have moved up into it. pageCount is not
						// recomputed after the removal.
						if(pageCount > pageIndex){
							pageIndex = 1;
							if(sortState==1){				
								GetMoreResquest(1,"desc","createTime", pageIndex, rp);
							}else if(sortState == 2){
								GetMoreResquest(1,"asc","createTime", pageIndex, rp);
							}else if(sortState ==3){
								GetMoreResquest(1,"desc","sale", pageIndex, rp);
							}
						}else{
							ShowNotHaveGoodsLayout();
						}	
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("==========下架或删除在售中商品失败返回参数："+"==============="+errorResponse);
			try {
				// The toast is shown only for a body with a non-empty message; a body without
				// "message" throws JSONException, which is caught below.
				if(errorResponse != null && !"".equals(errorResponse.getString("message"))){
					Toast.makeText(activity, errorResponse.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Caches one row's views so getView can rebind without id lookups.
	 */
	class ViewHolder{
		private NetworkImageView GoodsImg;
	    private TextView GoodsName;
	    private TextView GoodsModel;
	    private TextView GoodsPrice;
	    private TextView GoodsSellNumber;
	    private TextView GoodsCollectNumber;
	    private TextView GoddsAddTime;
		private Button itemdownshelf;
		private Button delete;
		private RadioButton  weidianCopyLink;
		private RadioButton weidianShare;
	}
	

	public boolean onDown(MotionEvent e) {
		// Stores the press position; none of the other gesture callbacks read downy.
		downy=e.getY();
		return false;
	}

	
	/**
	 * Downward moves between 0 and 200 are added to fabs1 and upward ones to fabs2, for onScroll
	 * to use. A fling faster than 800 broadcasts hide for upward and show for downward, and clears
	 * both sums. isupfirst and isdownfirst swap after each broadcast, so the same action is not
	 * sent twice in a row.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		//累计小幅度滑动的距离，快速滑动时隐藏或显示标题栏
		float y2=e2.getY();
		float y1=e1.getY();
		if(y2-y1<200&&y2-y1>0){
			fabs1+=y2-y1;
		}
		if(y2-y1>-200&&y2-y1<0){
			fabs2+=y2-y1;
		}
		if(velocityY<-800&&isupfirst){
			fabs1=0;
			fabs2=0;
			Intent intent=new Intent();
			intent.setAction("title.view.hide");
			activity.sendBroadcast(intent);	
			/**上划发送隐藏广播*/
			isupfirst=false;
			isdownfirst=true;
			Log.i("onFling隐藏");	
		}
		if (velocityY>800&&isdownfirst) {
			fabs2=0;
			fabs1=0;
			Intent intent=new Intent();
			intent.setAction("title.view.show");
			activity.sendBroadcast(intent);
			/**下划发送显示广播*/
			isdownfirst=false;
			isupfirst=true;
			Log.i("onFling显示");
		}
		return false;
	}

	
	public void onLongPress(MotionEvent e) {
		e.recycle();
	}

	
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		//滑动距离加上累计距离超过200时隐藏或显示标题栏
		float y2=e2.getY();
		float y1=e1.getY();
		// The upward drag is added to the upward sum. Example: fabs2 of -120 plus a drag of -80
		// reaches -200 and sends hide, but only while isupfirst is set.
		if(y2-y1+fabs2<=-200&&isupfirst){
			fabs1=0;
			fabs2=0;
			Intent intent=new Intent();
			intent.setAction("title.view.hide");
			activity.sendBroadcast(intent);
			isupfirst=false;
			isdownfirst=true;
			Log.i("onScroll隐藏");
		}
		// The show test mirrors the hide test, using fabs1 and the 200 threshold, and sends show
		// only while isdownfirst is set.
		if(y2-y1+fabs1>=200&&isdownfirst){
			fabs1=0;
			fabs2=0;
			Intent intent=new Intent();
			intent.setAction("title.view.show");
			activity.sendBroadcast(intent);			
			isdownfirst=false;
			isupfirst=true;
			Log.i("onScroll显示");
		}
		return false;
	}

	
	public void onShowPress(MotionEvent e) {
		
	}

	
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	/**
	 * downy is written only by onDown.
	 */
	private float downy;
	private boolean isdownfirst =false;
	/**
	 * isupfirst starts true and isdownfirst false, so the first title broadcast can only be a
	 * hide.
	 */
	private boolean isupfirst =true;
	/**
	 * fabs1 holds small downward moves and fabs2 small upward ones, in pixels; both are reset to
	 * zero whenever a show or hide broadcast is sent.
	 */
	private float fabs1 =0;
	private float fabs2 =0;

	
}
