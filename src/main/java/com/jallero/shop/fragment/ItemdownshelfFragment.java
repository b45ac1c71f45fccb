/*
 * Lists goods requested from the goods.list.search scope with goodState 0, lets each row be put on
 * sale or deleted through goods.list.edit, and reports vertical flings to the host activity as
 * broadcasts. onCreateView builds the views and asks for page 1, and MyHttpResponseHandler fills
 * goodsListAll from that answer. Later pages are asked for by the scroll listener and by
 * HandlerGoodsHandler, and MoreDataResponse appends them. The handlers share goodsListAll, count,
 * pageIndex, pageCount and sortState, and MyGoodsAdapter reads goodsListAll directly, so each
 * change to that list is followed by notifyDataSetChanged. Broadcasts caught by MyRecriver clear
 * the list and restart paging from page 1 in the chosen sort.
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
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.AddGoodsActivity;
import com.jallero.shop.activitys.WeidianGoodsActivity;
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
 * 
 * 已下架商品页面
 *
 */
public class ItemdownshelfFragment extends Fragment implements View.OnClickListener,View.OnTouchListener,GestureDetector.OnGestureListener{

	/**
	 * Root view inflated in onCreateView; used for lookups and as the source of the view1 anchor
	 * passed to the share helper.
	 */
	private View view;
	/**
	 * Set in onCreate by casting the host, so hosting this fragment in any other activity type
	 * throws ClassCastException there.
	 */
	private WeidianGoodsActivity activity;
	private ListView itemdownshelf_listview;

	/**
	 * Stays null until the first page succeeds, which is why every notify call checks it first.
	 */
	private MyGoodsAdapter adapter;

	

	private LinearLayout add_goods_ll;
	private TextView nothave_goods;
	
	/**
	 * Registered in onCreateView and unregistered in onDestroy; the null check there covers a
	 * fragment whose view was never created.
	 */
	private MyRecriver myRecriver;
	
	
	/**
	 * Footer row added to the list once more than one page exists; MoreDataResponse makes it
	 * visible only while a load-more request is running.
	 */
	private View loadMoreView; 
	private LinearLayout  lookMoreLinear;

	/**
	 * Each paging branch maps this back to the same sortBy/sortName pair: 1 is desc/createTime, 2
	 * is asc/createTime, 3 is desc/sale.
	 */
	protected int sortState = 1;//1：创建时间降序  2：创建时间升序 3：按销量排序 
	
	/**
	 * One-based page number; overwritten by the server's "page" on every successful answer and
	 * stepped back by one on a failed load-more.
	 */
	private int pageIndex = 1 ;
	
	
	//分页
		private int count;
		/**
		 * Page size, also sent as the rp parameter; the scroll listener's literal 10 assumes this
		 * value.
		 */
		private int rp = 10;
	
	//所有的商品集合
	private List<MyGoodsEntity> goodsList;
	
	//把以前的数据加进来
	private List<MyGoodsEntity> goodsListAll;
	
	
	/**
	 * Replaced by a new instance on every request, so it only refers to the latest one.
	 */
	private HttpUtils httpUtils;
	
	//手势
	private GestureDetector mGestureDetector;
	
	
	private StoreHelper storeHelper;
	
	private View nothave_data;
	
	/**
	 * Set by the Update broadcast and cleared in onResume; while it is true the first-page handler
	 * does not show the progress dialog.
	 */
	public boolean isItemdownshelfBroadcast = false;
	
	
	private MyProgressDialog myProgressDialog;
	
	private float downy;
	
	/**
	 * Vertical fling distance in pixels summed across flings, negative for upward; reset to 0
	 * whenever a hide or show broadcast is sent.
	 */
	private float fabs = 0;
	/**
	 * These two flags alternate so hide and show broadcasts strictly take turns, starting with
	 * hide.
	 */
	private  boolean isdownfirst = false;
	private boolean isupfirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (WeidianGoodsActivity) getActivity();
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_itemdownshelf, null);
		
		// Must run before the request below, because building the request reads storeHelper and
		// its handler touches the views, which are all created here.
		prepareViews();
		
		// goodState 0 with descending creation time matches the default sortState of 1.
		SendGetGoodsRequest(0, "desc", "createTime", pageIndex, rp);
		
		myRecriver = new MyRecriver();
		//注册广播接收者
		IntentFilter filter = new IntentFilter();
		filter.addAction("ItemdownshelfFragment.Update");
		filter.addAction("itemdownshelf.use.sell.sort");
		filter.addAction("itemdownshelf.use.time.asc.sort");
		filter.addAction("itemdownshelf.use.time.desc.sort");
		// Registered on the activity, so the receiver stays live until onDestroy, not just while
		// the fragment is visible.
		activity.registerReceiver(myRecriver, filter);
		
		return view;
	}
	
	
	@Override
	public void onDestroy() {
		if(myRecriver != null){
			activity.unregisterReceiver(myRecriver);
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		// Cleared so the next page-1 request, if not started by the Update broadcast, shows the
		// dialog again.
		isItemdownshelfBroadcast = false;
		super.onResume();
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void prepareViews() {
		//发送请求时出现的进度条
		myProgressDialog = new MyProgressDialog(activity, "正在加载.....");
		
		//这是加载更多时显示的布局
		loadMoreView = activity.getLayoutInflater().inflate(R.layout.look_more_data, null);
		// Only the footer's own view is added to the list; this inner layout is looked up but not
		// toggled in the shown code.
		lookMoreLinear = (LinearLayout) loadMoreView.findViewById(R.id.loading_layout);
		
		//如果没有商品时，显示这个布局
		nothave_data = activity.getLayoutInflater().inflate(R.layout.nothave_data,null);
		
		//手势识别关联
		mGestureDetector = new GestureDetector(this);
		
		// Created once here and only cleared or appended to afterwards, so every adapter instance
		// sees the same list object.
		goodsListAll = new ArrayList<MyGoodsEntity>();
		
		// Source of storeId for every request and of userId for edit requests.
		storeHelper = new StoreHelper(activity);
		//当没有数据时，显示的文字
		nothave_goods = (TextView) view.findViewById(R.id.nothave_goods);
		
		add_goods_ll = (LinearLayout) view.findViewById(R.id.add_goods_ll);
		add_goods_ll.setOnClickListener(this);
		itemdownshelf_listview = (ListView) view.findViewById(R.id.itemdownshelf_listview);
		itemdownshelf_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			//记录下屏幕上的最后一个可见条目的下标，看是否和totalItemCount比较是否相等
			int ShowItem;
			//所有的加载完毕之后的总条目
			int totalItemCount;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// ShowItem equals totalItemCount only when the last row, footer included, is on
				// screen; testing on idle keeps a fling from sending a request on each scroll
				// callback.
				if (ShowItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					//如果集合长度小于总数量才可以加载更多
					if(goodsListAll.size() < count){
						//看当前的 滑动状态是什么排序
						if(sortState == 1){
							// Fewer than 10 loaded rows means less than one full page is held, so
							// the list is cleared and reloaded from page 1 rather than asking for
							// a page after a partial one. Otherwise the page that follows the
							// whole pages held is asked for: after a removal, the page in which
							// the held rows end, since later rows have moved up into it.
							if(goodsListAll.size() < 10){
								goodsListAll.clear();
								if(adapter != null){
									adapter.notifyDataSetChanged();
								}
								pageIndex = 1;
								GetMoreResquest(0, "desc", "createTime", pageIndex, rp);
							}else{
								// Example: 25 rows held gives 25 / 10 + 1 = 3, so page 3 is asked
								// for; 19 held after a removal gives page 2, and MoreDataResponse
								// skips the rows of it already shown.
								pageIndex = goodsListAll.size() / rp + 1;
								GetMoreResquest(0, "desc", "createTime", pageIndex, rp);
							}
							//如果是升序排列
						}else if(sortState == 2){
							if(goodsListAll.size() < 10){
								goodsListAll.clear();
								if(adapter != null){
									adapter.notifyDataSetChanged();
								}
								pageIndex = 1;
								GetMoreResquest(0, "asc", "createTime", pageIndex, rp);
							}else{
								pageIndex = goodsListAll.size() / rp + 1;
								GetMoreResquest(0, "asc", "createTime", pageIndex, rp);
							}
							//如果按销量排序
						}else if(sortState == 3){
							if(goodsListAll.size() < 10){
								goodsListAll.clear();
								if(adapter != null){
									adapter.notifyDataSetChanged();
								}
								pageIndex = 1;
								GetMoreResquest(0, "desc", "sale",pageIndex, rp);
							}else{
								pageIndex = goodsListAll.size() / rp + 1;
								GetMoreResquest(0, "desc", "sale", pageIndex, rp);
							}
						}
					}else{
						// Everything the server counted is loaded, so the footer is removed and no
						// request is sent.
						if(itemdownshelf_listview.getFooterViewsCount() > 0){
							itemdownshelf_listview.removeFooterView(loadMoreView);
						}
						// bottomFlag is never set back to true, so this toast appears at most once
						// per fragment instance.
						if(bottomFlag){
						Toast.makeText(activity, "没有更多商品", Toast.LENGTH_SHORT).show();
						bottomFlag = false;
						}
					}
				}
			
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Number of positions up to and including the last visible one, e.g. first 5 with
				// 6 visible gives 11.
				ShowItem = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});
		
	}
	
	private boolean bottomFlag = true;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens AddGoodsActivity with extra "key" set to "itemdownshelf".
		case R.id.add_goods_ll:
			Intent intent = new Intent();
			intent.putExtra("key", "itemdownshelf");
			intent.setClass(activity, AddGoodsActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 发送请求拿到店铺的所有商品
	 */
	private void SendGetGoodsRequest(int goodState ,String sortBy,String sortName,int page,int rp){
		// Parameters are turned into JSON under "param" and posted to the URL named by the scope;
		// the answer goes to MyHttpResponseHandler, which appends to goodsListAll, so callers
		// clear the list first when restarting. On a JSONException nothing is sent and the stack
		// trace is only printed.
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("goods.list.search");
			Map<String,Object> params = new HashMap<String,Object>();
			// userId here comes from LoginPage, while the edit request reads it from storeHelper.
			params.put("userId",LoginPage.getUserid(activity));
			params.put("goodState",goodState);
			params.put("sortBy",sortBy);
			params.put("sortName",sortName);
			params.put("page",page);
			params.put("rp",rp);
			params.put("storeId",storeHelper.getInteger("storeId"));
			
          request.putParams("param", JsonUtil.MapToJSON(params));
          Log.i("=============获取为我的微点商品列表================" + request.getParam());	
          httpUtils = new HttpUtils(activity);
          httpUtils.setHttpRequestURL(request.getScope());
          httpUtils.setHttpRequestParams(request);
          httpUtils.post(new MyHttpResponseHandler());
          Log.i("=============获取为我的微点商品列表请求地址："+"================" + httpUtils.getHttpRequestURL());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
	
	
	/**
	 * 发送请求加载更多商品
	 */
	private void GetMoreResquest(int goodState ,String sortBy,String sortName,int page,int rp){
		// Builds the same request as SendGetGoodsRequest; only the handler differs, so the answer
		// is appended by MoreDataResponse with the footer as progress instead of the dialog.
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("goods.list.search");
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("userId",LoginPage.getUserid(activity));
			params.put("goodState",goodState);
			params.put("sortBy",sortBy);
			params.put("sortName",sortName);
			params.put("page",page);
			params.put("rp",rp);
			params.put("storeId",storeHelper.getInteger("storeId"));
			
          request.putParams("param", JsonUtil.MapToJSON(params));
          Log.i("=============获取为我的微点商品列表================" + request.getParam());	
          httpUtils = new HttpUtils(activity);
          httpUtils.setHttpRequestURL(request.getScope());
          httpUtils.setHttpRequestParams(request);
          httpUtils.post(new MoreDataResponse());
          Log.i("=============获取为我的微点商品列表请求地址："+"================" + httpUtils.getHttpRequestURL());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * 广播接收者
	 *
	 */
	  public class MyRecriver extends  BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Restores the default descending creation-time order and suppresses the dialog for
			// the reload.
			if(action.equals("ItemdownshelfFragment.Update")){
				
				// Cleared before the request so the first-page handler's addAll starts from empty;
				// the notify keeps the ListView from holding an item count larger than the list,
				// which it reports as an error on the next layout.
				goodsListAll.clear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				isItemdownshelfBroadcast = true;
				//一上来是降序排列
				pageIndex = 1;
				sortState = 1;
				SendGetGoodsRequest(0, "desc", "createTime", pageIndex, rp);
			}else if(action.equals("itemdownshelf.use.sell.sort")){
				// Each sort action repeats the same reset: page 1, new sortState, empty list, then
				// a first-page request.
				pageIndex = 1;
				sortState = 3;
				goodsListAll.clear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				SendGetGoodsRequest(0, "desc", "sale", pageIndex, rp);
			}else if(action.equals("itemdownshelf.use.time.asc.sort")){
				pageIndex = 1;
				sortState = 2;
				goodsListAll.clear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				SendGetGoodsRequest(0, "asc", "createTime", pageIndex, rp);
			}else if(action.equals("itemdownshelf.use.time.desc.sort")){
				pageIndex = 1;
				sortState = 1;
				goodsListAll.clear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				SendGetGoodsRequest(0, "desc", "createTime", pageIndex, rp);
			}
		
		}
		  
	  }
	  /**
	   * Adapter
	   *
	   */
	class MyGoodsAdapter extends BaseAdapter{

		/**
		 * The adapter keeps no copy of the rows; datas and context are stored or declared but
		 * every row is read from goodsListAll.
		 */
		private LayoutInflater inflater ;
		private Context context;
		private List<MyGoodsEntity> datas;

		 private  RequestQueue mQueue=null;   
		private ImageLoader imageLoader;
		public MyGoodsAdapter(Context context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
			 // A new request queue and bitmap cache are built per adapter, and a new adapter is
			 // made on each first-page success.
			 mQueue = Volley.newRequestQueue(activity);
			 imageLoader = new ImageLoader(mQueue, new BitmapCache());
		}

		@Override
		public int getCount() {
			// Size of the shared fragment list, so it changes as soon as that list is cleared or
			// appended.
			return goodsListAll.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsListAll.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder ;
			// Recycled rows reuse the holder stored in the tag, so only the bind steps below run
			// for them.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.weidian_goods_item, null);
				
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
				
				//获取图片宽高
				ViewGroup.LayoutParams params = holder.GoodsImg.getLayoutParams();
				holder.GoodsImg.setLayoutParams(params);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// setImageUrl on a recycled view replaces the image request of the row it showed
			// before.
			holder.GoodsImg.setImageUrl(goodsListAll.get(position).getGoodsImg(), imageLoader);
			holder.GoodsName.setText(goodsListAll.get(position).getGoodsName());
			holder.GoodsModel.setText(goodsListAll.get(position).getGoodsModel());
			holder.GoodsPrice.setText("￥ " + goodsListAll.get(position).getGoodsPrice());
			holder.GoodsSellNumber.setText("销售  " + goodsListAll.get(position).getGoodsSellNumber());
			holder.GoodsCollectNumber.setText("收藏 " + goodsListAll.get(position).getGoodsCollectNumber());
			holder.GoddsAddTime.setText("添加时间  " +goodsListAll.get(position).getGoddsAddTime());
			
			// The action button of this list is labelled for putting a product back on sale; its
			// click sends editId 1.
			holder.itemdownshelf.setText("上架");
			
			//条目按钮的点击事件
			holder.itemdownshelf.setOnClickListener(new MyonClickListener(position));
			holder.delete.setOnClickListener(new MyonClickListener(position));
			holder.weidianCopyLink.setOnClickListener(new MyonClickListener(position));
			holder.weidianShare.setOnClickListener(new MyonClickListener(position));
			
			
			return convertView;
		}
		
	}
	/**
	 * listView的点击事件
	 *
	 */
	  class MyonClickListener implements View.OnClickListener{

		/**
		 * Row index captured when the row was bound; used to read goodsListAll when a button is
		 * clicked.
		 */
		private int position;
		 
		 public MyonClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
			public void onClick(View v) {
				switch (v.getId()) {
				//分享链接
				case R.id.weidianCopyLink:
					// Builds the share helper from the row's image, name, share image and
					// productId, anchored on view1, and asks it for the share URL with argument 7.
					new WeidianGoodsShare(activity, goodsListAll.get(position).getGoodsImg(), goodsListAll.get(position).getGoodsName(),
							"我在示例微点发现了好东西！快来看看吧！", view.findViewById(R.id.view1),goodsListAll.get(position).getShareImage(),goodsListAll.get(position).getProductId(),"ItemdownshelfFragment").getShareUrlRequest(7);
					break;
				//直接分享
				case R.id.weidianShare:
					// Same helper built from the same row data, but it opens the share popup
					// instead.
					WeidianGoodsShare weidianGoodsShare = new WeidianGoodsShare(activity, goodsListAll.get(position).getGoodsImg(), goodsListAll.get(position).getGoodsName(),
							"我在示例微点发现了好东西！快来看看吧！", view.findViewById(R.id.view1),goodsListAll.get(position).getShareImage().toString(),goodsListAll.get(position).getProductId(),"ItemdownshelfFragment");
					weidianGoodsShare.showSharePopWindow();
					break;
				//点击上架 
				case R.id.itemdownshelf:
					// Guard against a click arriving after the list was cleared by a broadcast.
					if(goodsListAll.size() > 0)
							HandlerGoodsRequest(1, position);
							
					break;
				//点击删除
				case R.id.delete:
					if(goodsListAll.size() > 0)
						HandlerGoodsRequest(2, position);
						break;

				default:
					break;
				}
				
			}
			
		
		/**
		 * 上架或删除商品
		 * @param editId
		 * @param position
		 */
		private void HandlerGoodsRequest(int editId,int position){
			// Posts productId and editId to the goods.list.edit scope; the handler gets the same
			// position so it removes that row from goodsListAll on success.
			try {
				ServiceRequest request = new ServiceRequest();
				request.setScope("goods.list.edit");
				Map<String,Object> params = new HashMap<String,Object>();
				params.put("userId",storeHelper.getInteger("userId"));
				params.put("storeId",storeHelper.getInteger("storeId"));
				params.put("productId",goodsListAll.get(position).getProductId());
				//editId (1表示上架  2表示删除)
				params.put("editId",editId);
				
				request.putParams("param", JsonUtil.MapToJSON(params));
				Log.i("==========下架或删除在售中商品参数===============" + request.getParam());	
				
				httpUtils = new HttpUtils(activity);
				httpUtils.setHttpRequestURL(request.getScope());
				httpUtils.setHttpRequestParams(request);
				httpUtils.post(new HandlerGoodsHandler(position));
				Log.i("==========下架或删除在售中商品请求地址：==============="+ httpUtils.getHttpRequestURL());	
				
			}catch (JSONException e) {
				e.printStackTrace();
				
			}
			
		}
		  
	  }
	  /**
	   * 上架或删除
	   *
	   */

	  class HandlerGoodsHandler extends JsonHttpResponseHandler{
          private int position ;
		public HandlerGoodsHandler(int position) {
			super();
			this.position = position;
		}

		@Override
          public void onStart() {
        	  super.onStart();
        	  // Shown for every edit, unlike the first-page handler, which can suppress it.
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
        	  Log.i("==========上架架或删除已下架商品成功返回参数：===============" + response);
        	  try {
				// Anything but 200 in the body, or a missing "code", leaves the list untouched.
				if(response.getInt("code") == 200){
					
					// Keeps count equal to the server total so the scroll listener's size check
					// still holds; pageCount keeps its last value until the next successful page
					// answer.
					count--;
					//通知在售中商品页面刷新
					activity.sendBroadcast(new Intent("OnofferFragment.update"));
					
					goodsListAll.remove(position);
					if(goodsListAll.size() > 0){
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
					}else{
						// Once the last loaded row is gone while more pages remain, page 1 is
						// fetched: the rows after the removed ones have moved up into it.
						if(pageCount > pageIndex){
							pageIndex = 1;
							if(sortState == 1){
								GetMoreResquest(0, "desc", "createTime", pageIndex, rp);
							}else if(sortState == 2){
								GetMoreResquest(0, "asc", "createTime", pageIndex, rp);
							}else if(sortState == 3){
								GetMoreResquest(0, "desc", "sale", pageIndex, rp);
							}
						}else {
							
							// Last row removed and no further page known: the empty layout
							// replaces the list.
							ShowNotHaveGoodsLayout();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
          }
          
          @Override
          public void onFailure(int statusCode, Header[] headers,
        		Throwable throwable, JSONObject errorResponse) {
        	  super.onFailure(statusCode, headers, throwable, errorResponse);
        	  Log.i("==========上架或删除已下架商品失败返回参数：===============" + errorResponse);
        	  // With no JSON body only the log line above is written.
        	  if(errorResponse == null){
        		  return;
        	  }
        	  try {
        		  // The toast appears only for a non-empty message; a missing "message" key throws
        		  // and is caught below.
        		  if(!"".equals(errorResponse.getString("message"))){
					Toast.makeText(activity, errorResponse.getString("message"), Toast.LENGTH_SHORT)
					.show();
        	  }
			} catch (JSONException e) {
				e.printStackTrace();
			}
          }
		
	}
	  /**
	   * 获取商品的网络请求
	   *
	   */
	class MyHttpResponseHandler extends JsonHttpResponseHandler{
          
          @Override
          public void onStart() {
        	  super.onStart();
        	  // Skipped while the reload comes from the Update broadcast.
        	  if(!isItemdownshelfBroadcast){
        	  myProgressDialog.show();
          }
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
        	  Log.i("==========获取微点商品成功==============" + response);
        	  
        	  
        	  try {
				if(response.getInt("code") == 200){
					 // Undoes ShowNotHaveGoodsLayout in case an earlier answer was empty.
					 nothave_goods.setVisibility(View.GONE);
					 itemdownshelf_listview.setVisibility(View.VISIBLE);
					 add_goods_ll.setVisibility(View.VISIBLE);
					
					
					 JSONObject data = response.getJSONObject("data");
					 if (data.has("count")) {
							count = data.getInt("count");
							pageIndex = data.getInt("page");
							// pageCount is count divided by rp rounded up: count 23 gives 23 / 10
							// = 2, remainder 3 > 0, so 3 pages.
							pageCount = count/ rp;
							if(count%rp > 0){
								pageCount += 1;
							}
						}
					 if (data.has("list")) {
							if(data.getJSONArray("list") != null){
								 
								  JSONArray goodslists = data.getJSONArray("list");
								  
								  goodsList = new ArrayList<MyGoodsEntity>();
								 for(int i = 0 ; i < goodslists.length() ; i++){
									 MyGoodsEntity MyGoods = new MyGoodsEntity();
									 JSONObject object = goodslists.getJSONObject(i);
                                            
									 // Each entry must carry productImage, time, productName,
									 // sale, salesVolume, productId and shareImage; one missing
									 // key throws JSONException before addAll, so none of the page
									 // is shown.
									 MyGoods.setGoodsImg(object.getString("productImage"));
									 MyGoods.setGoddsAddTime(object.getString("time"));
									 // Collect count and model are set to constants, not read from
									 // the response.
									 MyGoods.setGoodsCollectNumber(5);
									 MyGoods.setGoodsModel("ALCJ015-2");
									 MyGoods.setGoodsName(object.getString("productName"));
									 MyGoods.setGoodsPrice(object.getString("sale"));
									 MyGoods.setGoodsSellNumber(object.getInt("salesVolume"));
									 MyGoods.setProductId(object.getInt("productId"));
									 MyGoods.setShareImage(object.getString("shareImage"));
									 MyGoods.setIsChecked(false);
									 goodsList.add(MyGoods);
								 }
								 
								 goodsListAll.addAll(goodsList);
								
								 if(goodsListAll.size() > 0){
									 
									 // The footer is added at most once, and only when more than
									 // one page exists.
									 if(pageCount > 1 && itemdownshelf_listview.getFooterViewsCount() == 0){
										 itemdownshelf_listview.addFooterView(loadMoreView);
									 }
									 loadMoreView.setVisibility(View.GONE);
									  // A fresh adapter is set on every first-page success; it
									  // reads goodsListAll, so it shows all rows held, not only
									  // this page.
									  adapter = new MyGoodsAdapter(activity);
									  itemdownshelf_listview.setAdapter(adapter);
									 
									}else{
										// An empty list, whether the server sent no rows or none
										// were held, shows the empty layout.
										ShowNotHaveGoodsLayout();
									}
								 
							}
						}
					 
					 
				}else{
					// Non-200 codes on the first page show the empty layout.
					ShowNotHaveGoodsLayout();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
          }
          
          @Override
          public void onFailure(int statusCode, Header[] headers,
        		Throwable throwable, JSONObject errorConnecting) {
        	  super.onFailure(statusCode, headers, throwable, errorConnecting);
        	  Log.i("==========获取微点商品失败==============" + errorConnecting);
          }
		
	}
	/**
	 * 加载更多时
	 *
	 */
	class MoreDataResponse extends JsonHttpResponseHandler{
		
		@Override
		public void onStart() {
			super.onStart();
			// The footer acts as the progress indicator for load-more requests.
			loadMoreView.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			loadMoreView.setVisibility(View.GONE);
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("==========获取微点商品成功==============" + response);
			
			try {
				if(response.getInt("code") == 200){
					nothave_goods.setVisibility(View.GONE);
					itemdownshelf_listview.setVisibility(View.VISIBLE);
					add_goods_ll.setVisibility(View.VISIBLE);
					
					
					JSONObject data = response.getJSONObject("data");
					if (data.has("count")) {
						count = data.getInt("count");
						// pageIndex is replaced by the server's page before the skip below, so the
						// skip is computed from the page actually returned.
						pageIndex = data.getInt("page");
						pageCount = count/ rp;
						if(count%rp > 0){
							pageCount += 1;
						}
					}
					if (data.has("list")) {
						if(data.getJSONArray("list") != null){
							
							JSONArray goodslists = data.getJSONArray("list");
							
							goodsList = new ArrayList<MyGoodsEntity>();
							// Rows of this page that are already held are skipped.
							for(int i = Math.max(0, goodsListAll.size() - (pageIndex - 1) * rp) ; i < goodslists.length() ; i++){
								MyGoodsEntity MyGoods = new MyGoodsEntity();
								JSONObject object = goodslists.getJSONObject(i);
								
								MyGoods.setGoodsImg(object.getString("productImage"));
								MyGoods.setGoddsAddTime(object.getString("time"));
								MyGoods.setGoodsCollectNumber(5);
								MyGoods.setGoodsModel("ALCJ015-2");
								MyGoods.setGoodsName(object.getString("productName"));
								MyGoods.setGoodsPrice(object.getString("sale"));
								MyGoods.setGoodsSellNumber(object.getInt("salesVolume"));
								MyGoods.setProductId(object.getInt("productId"));
								MyGoods.setShareImage(object.getString("shareImage"));
								MyGoods.setIsChecked(false);
								goodsList.add(MyGoods);
							}
							
							goodsListAll.addAll(goodsList);
							
							if(goodsListAll.size() > 0){
								
								if(adapter != null){
									adapter.notifyDataSetChanged();
								}
								
							}else{
								// Nothing held and nothing added: the same page is asked for again
								// if the server reported more pages.
								if(pageCount > pageIndex){
									if(sortState == 1){
										GetMoreResquest(0, "desc", "createTime", pageIndex, rp);
									}else if(sortState == 2){
										GetMoreResquest(0, "asc", "createTime", pageIndex, rp);
									}else if(sortState == 3){
										GetMoreResquest(0, "desc", "sale", pageIndex, rp);
									}
								}else {
									
									ShowNotHaveGoodsLayout();
								}
							}
							
						}
					}
					
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorConnecting) {
			super.onFailure(statusCode, headers, throwable, errorConnecting);
			Log.i("==========获取微点商品失败==============" + errorConnecting);
			// Steps back so the next attempt asks for the earlier page number; page 1 is never
			// stepped below.
			if(pageIndex > 1){
				pageIndex--;
			}
			// With no JSON body only the log line and the page step happen.
			if(errorConnecting != null){
				try {
					if(goodsListAll.isEmpty()){
						ShowNotHaveGoodsLayout();
					}
					Log.i("==========获取微点商品失败==============" + errorConnecting);
					// A missing "message" key throws here and is caught below; the empty layout
					// has already been applied.
					Toast.makeText(activity,errorConnecting.getString("message"),Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	  /**
	   * Holds a row's child views so recycled rows skip findViewById.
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
        	private RadioButton weidianCopyLink;
        	private RadioButton weidianShare;
        }
	  
	  /**
	   * Hides both the list and the add-goods row; each success handler makes them visible again.
	   */
	  private void ShowNotHaveGoodsLayout(){
		  //没有商品
			nothave_goods.setVisibility(View.VISIBLE);
			
			itemdownshelf_listview.setVisibility(View.GONE);

			add_goods_ll.setVisibility(View.GONE);
	  }
	  
		/**
		 * Number of pages, count / rp rounded up; set only by the two success handlers.
		 */
		private int pageCount;

		/**
		 * onDown  按下
		 * 一旦离开不再执行了
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			
			// Stores the press height in downy and returns false, so the detector does not consume
			// the touch.
			float y = e.getY();
			downy = y;
			Log.i("================onDown    按下=====================");
			Log.i("onDown:::_------------------:"+y);
			return false;
		}

		/**
		 * 按住
		 * 一直触发
		 */
		@Override
		public void onShowPress(MotionEvent e) {
			Log.i("================onShowPress  onShowPress=====================");
			Log.i("onDown:::_------------------:"+e.getY());
		}

		/**
		 * onSingleTapUp 松开
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.i("================onSingleTapUp  onSingleTapUp=====================");
			Log.i("onDown:::_------------------:"+e.getY());
			return false;
		}

		/**
		 * onScroll 按住滑动
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// Drag scrolling is not tracked; only flings change the title state.
			return false;
		}

		/**
		 * MotionEvent e  长按
		 */
		@Override
		public void onLongPress(MotionEvent e) {
			Log.i("================onLongPress  MotionEvent e=====================");
			Log.i(" MotionEvent e:::_------------------:"+e.getY());
		}

		/**
		 * onFling 手指离开屏幕快速滑动
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Log.i("================onFling  MotionEvent e1 e2=====================");
			Log.i(" MotionEvent e1:::_------------------:"+e1.getY());
			Log.i(" MotionEvent e2:::_------------------:"+e2.getY());
			
			Log.i(" velocityY:::_------------------:"+velocityY);
			
			
			//上滑
			float e2Y = e2.getY();
			float e1Y = e1.getY();
			// Distances add up across flings: two upward flings of -120 each give -240, below
			// -200, so the title is hidden and fabs resets.
			fabs += e2Y - e1Y ;
			// A fast upward fling, velocity under -1000, hides the title even when the summed
			// distance is small.
			if((fabs < -200 && isupfirst )||( velocityY < -1000 && isupfirst)){
				fabs = 0 ;
				Intent intent = new Intent();
				intent.setAction("title.view.hide");
				activity.sendBroadcast(intent);
				isupfirst = false;
				isdownfirst = true;
			}
			//下滑
			if ((fabs > 200  && isdownfirst )|| (velocityY > 1000 && isdownfirst )){
				fabs = 0;
				Intent intent = new Intent();
				intent.setAction("title.view.show");
				activity.sendBroadcast(intent);
				isdownfirst = false;
				isupfirst = true;
			}
			return false;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The detector's result is returned as the touch result; with these callbacks
			// returning false the event falls through to the view's own handling.
			return mGestureDetector.onTouchEvent(event);
		}
}
