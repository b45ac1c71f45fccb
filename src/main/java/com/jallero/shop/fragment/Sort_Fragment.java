/*
 * A fragment that shows a store's goods categories in a list and lets the user create, rename and
 * delete them through dialogs. Every server call follows one pattern: build a ServiceRequest with
 * a scope, put a JSON-encoded map of storeId, userId and operation fields under "param", and send
 * it with a fresh HttpUtils and a JsonHttpResponseHandler subclass. Loading, renaming and deleting
 * all use the "goods.category.edit" scope with type 3, 1 and 2; creating uses
 * "goods.category.add". After a successful create, rename or delete, the handler reloads the list
 * and sets appearTwoProgress, so the reload does not show the shared progress dialog a second
 * time. The editsortshow flag switches rows between plain and edit mode, and the adapter reads it
 * on every redraw.
 */
package com.jallero.shop.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.shop.R;
import com.jallero.shop.activitys.SortShowActivity;
import com.jallero.shop.activitys.WeidianGoodsActivity;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.entity.MySortGoodsEntity;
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
 * The fragment handles the three header buttons itself through onClick. List rows and network
 * replies are handled by inner classes that read and write this fragment's fields.
 */
public class Sort_Fragment extends Fragment implements View.OnClickListener{
	private View view;
	private LinearLayout sort_compile_btn;//分类管理-编辑-按钮
	private LinearLayout new_sort_btn;//新建分类
	private LinearLayout edit_isOK;
	private TextView sort_list_null;//分类列表为空提示文字
	private TextView edit_textview;//编辑---显示文字*
	private LinearLayout edit_sort_layout;//编辑布局
	private ListView sort_listview;//分类列表
	private MySortAdapter adapter;
	private HttpUtils httputils;
	private StoreHelper sortHelper;//获得用户信息的helper
	/**
	 * Rebuilt from scratch by each successful load. The adapter and the rename and delete requests
	 * index into it by row position, so positions always refer to the most recently loaded order.
	 */
	private List<MySortGoodsEntity> sortlist;
	/**
	 * Reassigned by the adapter for every row it draws, so it holds the views of whichever row was
	 * bound last.
	 */
	public ViewHolder holder;
	/**
	 * True while in edit mode. getView shows each row's edit and delete controls only when this is
	 * set, so every change to it must be followed by notifyDataSetChanged.
	 */
	private boolean editsortshow = false;
	public MyProgressDialog myProgressDialog;// 转圈圈的进度条
	/**
	 * When true, the load handler skips showing the progress dialog because a create, rename or
	 * delete handler has already shown it. onResume clears it so a plain reload shows its own
	 * dialog.
	 */
	private boolean appearTwoProgress = false;//是否存在两个进度条
	private WeidianGoodsActivity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a WeidianGoodsActivity, otherwise this cast throws ClassCastException.
		activity=(WeidianGoodsActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_sort, null);
		intiView();
		return view;
	}
	@Override
	public void onResume() {
		appearTwoProgress = false;//默认只有一个进度条
		// Reloads the categories each time the fragment returns to the foreground. The flag is
		// reset just before this so the load shows the progress dialog.
		HandleGetSortRequest(3);
		super.onResume();
	}
	/**
	 * Looks up the views and wires their listeners. It also creates sortHelper, which the request
	 * in onResume depends on; that works because onCreateView runs before onResume.
	 */
	private void intiView() {
		sort_list_null = (TextView) view.findViewById(R.id.sort_list_null);
		myProgressDialog = new MyProgressDialog(activity); //转圈圈的进度条
		edit_sort_layout = (LinearLayout) view.findViewById(R.id.edit_sort_layout);
		sort_compile_btn = (LinearLayout) view.findViewById(R.id.sort_compile_btn);//编辑
		sort_compile_btn.setOnClickListener(this);
		new_sort_btn = (LinearLayout) view.findViewById(R.id.new_sort_btn);//新建分类
		new_sort_btn.setOnClickListener(this);
		edit_isOK = (LinearLayout) view.findViewById(R.id.edit_isOK);//完成
		edit_isOK.setOnClickListener(this);
		sort_listview = (ListView) view.findViewById(R.id.sort_listview);//分类列表
		sort_listview.setOnItemClickListener(new MyOnItemClickListener());
		edit_textview = (TextView) view.findViewById(R.id.edit_textview);//编辑显示
		sortHelper=new StoreHelper(activity);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Entering edit mode hides the edit and new-category bar, shows the Done button, and
		// redraws the rows so each one shows its edit and delete controls.
		case R.id.sort_compile_btn://进入编辑
			editsortshow = true;//代表是否是编辑状态
			edit_sort_layout.setVisibility(View.GONE);
			edit_isOK.setVisibility(View.VISIBLE);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.edit_isOK://完成
			editsortshow = false;//代表是否是编辑状态
			edit_sort_layout.setVisibility(View.VISIBLE);
			edit_isOK.setVisibility(View.GONE);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		// Inflates a fresh dialog view each time and stores its EditText in a field, because the
		// positive-button listener reads the text from that field when it is pressed.
		case R.id.new_sort_btn://新建分类
			LayoutInflater layoutInflater = LayoutInflater.from(activity);
			myLoginView = layoutInflater.inflate(R.layout.edit_sort_dailog, null);
			edit_sort_edittext = (EditText) myLoginView.findViewById(R.id.edit_sort_edittext);
			edit_sort_edittext.setHint("输入分类名");
			AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("新建分类"); 
			builder.setView(myLoginView).setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// An empty name sends nothing and simply closes the dialog. A whitespace-only
					// name is still sent.
					if (edit_sort_edittext.getText().toString().length() != 0) {
						NewSortRequest(edit_sort_edittext.getText().toString());
					}
					dialog.cancel();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		}
	}
	/**
	 * Shared by the new-category and rename dialogs. Each time one of them opens it overwrites
	 * these, so a listener reads whichever dialog was inflated last.
	 */
	private EditText edit_sort_edittext;
	private View myLoginView;
	/**
	 * Tapping a row opens SortShowActivity, passing that row's category name and id as the extras
	 * "sortname" and "categoryId".
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MySortGoodsEntity mySortentity = (MySortGoodsEntity) parent.getItemAtPosition(position);
			Intent intent = new Intent();
			intent.putExtra("sortname", mySortentity.getSortName());
			intent.putExtra("categoryId", mySortentity.getCategoryId());
			intent.setClass(activity, SortShowActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * Reads sortlist live, so changes to that list appear after notifyDataSetChanged. A new
	 * adapter is built after every successful load that returns rows.
	 */
	class MySortAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public MySortAdapter() {
			inflater = LayoutInflater.from(activity);
		}
		@Override
		public int getCount() {
			return sortlist.size();
		}
		@Override
		public Object getItem(int position) {
			return sortlist.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {// 显示内容
			Log.i("=======MySortAdapter========");
			holder = null;
			// Recycles row views: a new row is inflated and its child views cached only when no
			// old view is offered.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.weidian_sort_item, null);
				holder.sortName = (TextView) convertView.findViewById(R.id.sortName);
				holder.sortNumber = (TextView) convertView.findViewById(R.id.sortNumber);
				holder.sort_compile_layout = (LinearLayout) convertView.findViewById(R.id.sort_compile_layout);
				holder.edit_img = (LinearLayout) convertView.findViewById(R.id.edit_img);
				holder.delect_img = (LinearLayout) convertView.findViewById(R.id.delect_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.sortName.setText(sortlist.get(position).getSortName());
			holder.sortNumber.setText("共" + sortlist.get(position).getSortGoodsNumber()+ "件商品");
			// New listeners are attached on every bind because a recycled row may now show a
			// different position. Each listener captures its own row's position.
			holder.edit_img.setOnClickListener(new HandleSortOnClickListener(position));
			holder.delect_img.setOnClickListener(new HandleSortOnClickListener(position));
			if(editsortshow){//如果是编辑状态
				holder.sort_compile_layout.setVisibility(View.VISIBLE);
			}else {
				holder.sort_compile_layout.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	/**
	 * Caches a row's child views in the row's tag so recycled rows can skip findViewById.
	 */
	class ViewHolder {
		TextView sortName;
		TextView sortNumber;
		LinearLayout edit_img;
		LinearLayout delect_img;
		LinearLayout sort_compile_layout;

	}
	//编辑，删除点击事件
	class HandleSortOnClickListener implements View.OnClickListener{
		/**
		 * The row index captured when the row was bound. It is used to index sortlist as that list
		 * stands when a dialog button is pressed.
		 */
		private int position;
		public HandleSortOnClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.edit_img://编辑
				LayoutInflater layoutInflater = LayoutInflater.from(activity);
				myLoginView = layoutInflater.inflate(R.layout.edit_sort_dailog, null);
				edit_sort_edittext = (EditText) myLoginView.findViewById(R.id.edit_sort_edittext);
				// Fills in the current name and places the cursor at its end.
				edit_sort_edittext.setText(sortlist.get(position).getSortName().toString());
				edit_sort_edittext.setSelection(sortlist.get(position).getSortName().toString().length());
				new AlertDialog.Builder(activity).setTitle("编辑分类").setView(myLoginView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (edit_sort_edittext.getText().toString().length() != 0) {
							// Type 1 selects the rename operation on the goods.category.edit
							// scope.
							HandleSortEditRequest(1, position, edit_sort_edittext.getText().toString());
						}
						dialog.cancel();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
				// Dialogs do not block, so this redraw runs as soon as the dialog opens, not after
				// the user confirms.
				adapter.notifyDataSetChanged();// 刷新
				break;
			case R.id.delect_img://删除
				new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定删除此分类吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Type 2 selects the delete operation.
						HandleSortDelectRequest(2, position);
						dialog.cancel();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create().show();
				adapter.notifyDataSetChanged();// 刷新
				break;
			}
		}
	}

	/**
	 * Handles type 3 load responses. It rebuilds sortlist and switches between showing the list
	 * and showing the empty-state text.
	 */
	class handleGetSortHandler extends JsonHttpResponseHandler {
		/**
		 * A new handler is made for each request, so this starts null every time. It stays null
		 * when data has no "list" key, which produces an empty sortlist.
		 */
		private JSONArray list;
		@Override
		public void onStart() {
			super.onStart();
			// Skipped when a create, rename or delete handler has already shown the same dialog.
			if(!appearTwoProgress){
				myProgressDialog.show();
			}
		}
		@Override
		public void onFinish() {
			super.onFinish();
			// Dismisses the dialog on both success and failure. This also closes a dialog that was
			// opened by a create, rename or delete handler.
			myProgressDialog.dismiss();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=======获取  编辑  删除   --  分类  成功返回参数========" + response);
			try {
				// Any code other than 200 leaves the current list and views unchanged.
				if(response.getInt("code")==200){
					JSONObject data = response.getJSONObject("data");
					if(data.has("list")){
						list = data.getJSONArray("list");
					}
					sortlist = new ArrayList<MySortGoodsEntity>();
					if (list != null && list.length() > 0) {
						for (int i = 0; i < list.length(); i++) {
							// For example, {"goodsAmount":5,"categoryID":12,"categoryName":"Tea"}
							// becomes a row labelled Tea, showing 共5件商品 and carrying category id
							// 12.
							MySortGoodsEntity sort = new MySortGoodsEntity();
							sort.setSortGoodsNumber(list.getJSONObject(i).getInt("goodsAmount"));
							sort.setCategoryId(list.getJSONObject(i).getInt("categoryID"));
							sort.setSortName(list.getJSONObject(i).getString("categoryName"));
							sortlist.add(sort);
						}
					}
					// An empty result disables the edit button and shows the empty-state text in
					// place of the list. A non-empty result replaces the adapter.
					if(sortlist.size()>0){
						sort_compile_btn.setClickable(true);
						sort_listview.setVisibility(View.VISIBLE);
						sort_list_null.setVisibility(View.GONE);
						adapter = new MySortAdapter(); 
						sort_listview.setAdapter(adapter);
					}else {
						sort_compile_btn.setClickable(false);
						sort_listview.setVisibility(View.GONE);
						sort_list_null.setVisibility(View.VISIBLE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("=======获取  编辑  删除---分类失败返回参数========" + errorResponse);
		}
	}
	/**
	 * Handles create replies. On code 200 it triggers a reload, and that reload's onFinish closes
	 * the dialog opened here; any other code closes the dialog at once.
	 */
	class NewSortHandler extends JsonHttpResponseHandler{
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog.show();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=============新建分类成功返回参数=================="+response);
			try {
				if(response.getInt("code")==200){
					// Set before the reload so the load handler's onStart does not show the dialog
					// again.
					appearTwoProgress = true;
					HandleGetSortRequest(3);
				}else{
					myProgressDialog.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("=============新建分类成功返回参数=================="+errorResponse);
			myProgressDialog.dismiss();
			try {
				// Shows the server's error message as a toast when the message is not empty.
				if(errorResponse.getString("message").length() != 0){
					Toast.makeText(activity, errorResponse.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	//新建分类请求
	private void NewSortRequest(String sortname) {
		try {
			// Sends storeId, userId and the new name to the goods.category.add scope as one JSON
			// string under "param".
			ServiceRequest request = new ServiceRequest();
			request.setScope("goods.category.add");
			Map<String,Object> params=new HashMap<String,Object>();
			params.put("userId", sortHelper.getInteger("userId"));
			params.put("categoryName", sortname);
			params.put("storeId", sortHelper.getInteger("storeId"));
			request.putParams("param", JsonUtil.MapToJSON(params));
			Log.i("==========新建分类请求参数============"+request.getParam());
			// Each call creates a new HttpUtils and replaces the field, so httputils always refers
			// to the most recent request.
			httputils = new HttpUtils(activity);
			// 设置url
			httputils.setHttpRequestURL(request.getScope());
			// 设置请求参数
			httputils.setHttpRequestParams(request);
			httputils.get(new NewSortHandler());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Handles rename replies. On success it reloads from the server rather than editing sortlist
	 * locally.
	 */
	class HandleSortEditJson extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog.show();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=======" + " 删除 " + "  --  分类" + "  成功返回参数========" + response);
			try {
				if(response.getInt("code")==200){
					appearTwoProgress = true;//存在两个进度条
					HandleGetSortRequest(3);
				}else{
					myProgressDialog.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("=======获取  编辑  删除---分类失败返回参数========" + errorResponse);
			myProgressDialog.dismiss();
		}
	}

	/**
	 * Handles delete replies. On success it removes the row from sortlist immediately and then
	 * reloads from the server.
	 */
	class HandleSortDelectJson extends JsonHttpResponseHandler {
		private int position;
		public HandleSortDelectJson(int position) {
			this.position = position;
		}
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog.show();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=======" + " 删除 " + "  --  分类" + "  成功返回参数========" + response);
			try {
				if(response.getInt("code")==200){
					appearTwoProgress = true;//存在两个进度条
					// For example, with 3 categories and position 1, the middle row is removed and
					// 2 rows stay on screen until the reload replaces sortlist.
					if (sortlist.size()>0) {
						sort_listview.setVisibility(View.VISIBLE);
						sort_list_null.setVisibility(View.GONE);
						sortlist.remove(position);
						adapter.notifyDataSetChanged();
					}else{
						sort_listview.setVisibility(View.GONE);
						sort_list_null.setVisibility(View.VISIBLE);
					}
					HandleGetSortRequest(3);
				}else{
					myProgressDialog.dismiss();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("=======获取  编辑  删除---分类失败返回参数========" + errorResponse);
			myProgressDialog.dismiss();
		}
	}

	//处理分类(编辑)请求
	protected void HandleSortEditRequest(int type, int position, String categoryaName) {
		try {
			// Rename request: the target category id is read from sortlist by position at send
			// time and sent together with the new name. The caller passes type 1.
			ServiceRequest request = new ServiceRequest();
			request.setScope("goods.category.edit");
			Map<String,Object> params=new HashMap<>();
			params.put("storeId", sortHelper.getInteger("storeId"));
			params.put("userId", sortHelper.getInteger("userId"));
			params.put("type", type);
			params.put("categoryId", sortlist.get(position).getCategoryId());
			params.put("categoryName", categoryaName);
			request.putParams("param", JsonUtil.MapToJSON(params));
			Log.i("==========处理分类请求(编辑)参数============"+request.getParam());
			httputils = new HttpUtils(activity);
			// 设置url
			httputils.setHttpRequestURL(request.getScope());
			// 设置请求参数
			httputils.setHttpRequestParams(request);
			httputils.get(new HandleSortEditJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//处理分类(删除)请求
	private void HandleSortDelectRequest(int type,int position) {
		try {
			// Delete request: like the rename request but without a name. The caller passes type
			// 2.
			ServiceRequest request = new ServiceRequest();
			request.setScope("goods.category.edit");
			Map<String,Object> params=new HashMap<>();
			params.put("storeId", sortHelper.getInteger("storeId"));
			params.put("userId", sortHelper.getInteger("userId"));
			params.put("type",type);
			params.put("categoryId", sortlist.get(position).getCategoryId());
			request.putParams("param", JsonUtil.MapToJSON(params));
			Log.i("==========处理分类请求(删除)参数============"+request.getParam());
			httputils = new HttpUtils(activity);
			// 设置url
			httputils.setHttpRequestURL(request.getScope());
			// 设置请求参数
			httputils.setHttpRequestParams(request);
			httputils.get(new HandleSortDelectJson(position));
			// Logs the URL after the request has been queued.
			Log.i("=========处理分类请求原串============="+httputils.getHttpRequestURL());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//处理分类(获取分类数据)请求
	private void HandleGetSortRequest(int type) {
		try {
			// Load request: carries only storeId, userId and type, and every caller passes 3.
			ServiceRequest request = new ServiceRequest();
			request.setScope("goods.category.edit");
			Map<String,Object> params=new HashMap<>();
			params.put("storeId", sortHelper.getInteger("storeId"));
			params.put("userId",sortHelper.getInteger("userId"));
			params.put("type", type);
			request.putParams("param", JsonUtil.MapToJSON(params));
			Log.i("==========处理分类请求(获取分类数据)参数============"+request.getParam());
			httputils = new HttpUtils(activity);
			// 设置url
			httputils.setHttpRequestURL(request.getScope());
			// 设置请求参数
			httputils.setHttpRequestParams(request);
			// The handler's onStart decides whether to show the progress dialog, based on
			// appearTwoProgress as the caller set it.
			httputils.get(new handleGetSortHandler());
			Log.i("=========处理分类请求原串============="+httputils.getHttpRequestURL());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
