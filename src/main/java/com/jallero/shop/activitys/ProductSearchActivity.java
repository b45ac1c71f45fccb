/*
 * Runs a product search screen that remembers earlier search terms for each user and lists them
 * for reuse. Terms live in the SharedPreferences file "searchRecord" as a JSON array string, keyed
 * by the login user name or by "tourist" when no one is logged in. onCreate wires the views
 * through init, and every onResume reloads the list for the current key. Searching or tapping a
 * saved term starts SearchProductsActivity with the extra "searchInfo" and finishes this screen.
 * The click listener, JSON helper and adapter are inner classes that share the activity's fields.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.application.ShopApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 商品搜索页面
 * 
 */
@SuppressLint("CommitPrefEdits")
public class ProductSearchActivity extends Activity {
	private ImageButton searchBtn;
	private ImageButton clearSearchTextBtn;
	private EditText search_editText;
	private LayoutInflater layoutInfalter;
	/**
	 * Created in init and used to move between the stored JSON string and a list of terms.
	 */
	private SearchRecordData searchRecordData;
	/**
	 * Assigned only in onResume when stored history parses; the confirm action of the clear dialog
	 * replaces its data.
	 */
	private SearchRecordDataAdapter listAdapter;
	private ListView listView;
	private Button clearHistroryBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_history_list);
		ShopApplication.getApplicationInstance().addActivity(this);
		// init must run first, because onResume uses listView, searchRecordData and
		// clearHistroryBtn.
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
        MobclickAgent.onPageStart("ProductSearchActivity"); //统计页面
        MobclickAgent.onResume(this);
        
        SharedPreferences sp = getSharedPreferences("searchRecord",Context.MODE_PRIVATE);
        String userName = LoginPage.getUsername(this);
        String jsonarray = null;
        
        // The key chosen here must match the one reserveSearchRecord writes under, or saved terms
        // would not show up.
        if(!TextUtils.isEmpty(userName)){
        	jsonarray = sp.getString(userName, "");
        	if(!TextUtils.isEmpty(jsonarray)){
				try {
					// The cast holds because stringToList always builds a LinkedList.
					LinkedList<String> list = (LinkedList<String>)searchRecordData.stringToList(jsonarray);
					listAdapter = new SearchRecordDataAdapter(this,list);
					listView.setAdapter(listAdapter);
					clearHistroryBtn.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}else{
        		clearHistroryBtn.setVisibility(View.GONE);
        	}
        }else{
        	jsonarray = sp.getString("tourist", "");
        	if(!TextUtils.isEmpty(jsonarray)){
				try {
					LinkedList<String> list = (LinkedList<String>)searchRecordData.stringToList(jsonarray);
					listAdapter = new SearchRecordDataAdapter(this,list);
					listView.setAdapter(listAdapter);
					clearHistroryBtn.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}else{
        		clearHistroryBtn.setVisibility(View.GONE);
        	}
        }
	}
	
    @Override
    public void onPause() {
		super.onPause();
        MobclickAgent.onPageEnd("ProductSearchActivity"); //统计页面
        MobclickAgent.onPause(this);
	}
    
	/**
	 * 初始化
	 */
	private void init() {
		searchBtn = (ImageButton) findViewById(R.id.btn_search);
		clearSearchTextBtn = (ImageButton)findViewById(R.id.ib_clear_editText);
		search_editText = (EditText) findViewById(R.id.searchpager_searchedittext);
		layoutInfalter = LayoutInflater.from(this);
		searchRecordData = new SearchRecordData();
		searchBtn.setOnClickListener(new SearchOnClickListener());
		clearSearchTextBtn.setOnClickListener(new SearchOnClickListener());
		
		listView = (ListView)findViewById(R.id.lv_select_listview);
		// The clear button is inflated on its own and attached as the list footer, before onResume
		// sets any adapter.
		View buttonView = layoutInfalter.inflate(R.layout.clear_history_data_button, null);
		clearHistroryBtn = (Button)buttonView.findViewById(R.id.btn_clear_histrory);
		clearHistroryBtn.setOnClickListener(new SearchOnClickListener());
		listView.addFooterView(buttonView);
		search_editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear-text button only while the field holds at least one character.
				if(s.length() > 0){
					ProductSearchActivity.this.clearSearchTextBtn.setVisibility(View.VISIBLE);
				}else{
					ProductSearchActivity.this.clearSearchTextBtn.setVisibility(View.GONE);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String str = (String)parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("searchInfo", str);//将搜索内容传入到SearchProductsActivity页面
				intent.setClass(ProductSearchActivity.this, SearchProductsActivity.class);
				startActivity(intent);
				// Finishing removes this screen, so going back from the results skips it.
				finish();
			}
		});
	}

	/**
	 * 搜索按钮点击监听
	 * 
	 */
	class SearchOnClickListener implements View.OnClickListener {
		/**
		 * Each listener instance owns one Intent, which is reused across its clicks.
		 */
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 清空搜索记录
			case R.id.btn_clear_histrory:
				AlertDialog.Builder dialog = new AlertDialog.Builder(ProductSearchActivity.this);
				dialog.setTitle(R.string.promit).setMessage("是否清空搜索记录");
				// The positive button, labelled "否", only dismisses the dialog. The negative
				// button, "是", does the clearing.
				dialog.setPositiveButton("否", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.setNegativeButton("是",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences sp = getSharedPreferences("searchRecord",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						// clear() removes every key in the file, so the history of every user and
						// of "tourist" is wiped, not only the current key's. commit() writes the
						// change synchronously.
						editor.clear();
						editor.commit();
						// The adapter gets an empty list and is told to refresh, so the rows
						// disappear without reloading.
						listAdapter.dataChange(new LinkedList<String>());
						listAdapter.notifyDataSetChanged();
						clearHistroryBtn.setVisibility(View.GONE);
					}
				});
				// Any key event dismisses the dialog, which setCancelable(false) would otherwise
				// block. Returning false leaves the event unconsumed.
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						dialog.dismiss();
						return false;
					}
				});
				dialog.setCancelable(false).create().show();
				break;
			case R.id.ib_clear_editText:
				search_editText.setText("");
				break;
			// 搜索
			case R.id.btn_search:
				// Only a zero-length field is rejected; text made of spaces is still searched and
				// saved.
				if (TextUtils.isEmpty(search_editText.getText().toString())) {
					Toast.makeText(ProductSearchActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
				}else{
					String userName = LoginPage.getUsername(ProductSearchActivity.this);
					try {
						if(!TextUtils.isEmpty(userName)){
							reserveSearchRecord(userName);
						}else{
							reserveSearchRecord("tourist");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					intent.putExtra("searchInfo", search_editText.getText().toString());//将搜索内容传入到SearchProductsActivity页面
					intent.setClass(ProductSearchActivity.this, SearchProductsActivity.class);
					startActivity(intent);
					// The field is emptied before finishing, which also hides the clear-text
					// button through the watcher.
					search_editText.setText("");
					finish();
				}
				break;
			}
		}
		
		/**
		 * 将搜索记录信息保存到SharedPreferences中
		 * 
		 * @param key
		 * @throws JSONException
		 */
		private void reserveSearchRecord(String key) throws JSONException {
			SharedPreferences sp = getSharedPreferences("searchRecord",Context.MODE_PRIVATE);
			String jsonarray = sp.getString(key, "");
			LinkedList<String> list;
			if(!TextUtils.isEmpty(jsonarray)){
				list = (LinkedList<String>)searchRecordData.stringToList(jsonarray);
				// isExist starts true, so if the stored array is empty the loop never runs and the
				// term is not added.
				boolean isExist = true;
				for(int i=0;i<list.size();i++){
					isExist = list.get(i).equals(search_editText.getText().toString());
					if(isExist){
						break;
					}
				}
				if(!isExist){
					list.addFirst(search_editText.getText().toString());
				}
			}else{
				list = new LinkedList<String>();
				list.addFirst(search_editText.getText().toString());
			}
			jsonarray = searchRecordData.listToJSJsonArrayz(list);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, jsonarray);
			editor.commit();
		}
	}
	
	/**
	 * Converts term lists to and from JSON array text, keeping their order.
	 */
	class SearchRecordData{
		public String listToJSJsonArrayz(List<String> list){
			JSONArray jsonarray = new JSONArray(list);
			return jsonarray.toString();
		}
		
		/**
		 * Throws JSONException when the text is not a JSON array. getString also returns
		 * non-string elements as text.
		 */
		public List<String> stringToList(String jsonarray) throws JSONException{
			JSONArray jsonArray = new JSONArray(jsonarray);
			int len = jsonArray.length();
			LinkedList<String> list = new LinkedList<String>();
			for(int i=0;i<len;i++){
				String str = jsonArray.getString(i);
				list.addLast(str);
			}
			return list;
		}
	}
	/**
	 * Caches the row's TextView in the row's tag, so getView can skip findViewById on recycled
	 * rows.
	 */
	class Holder{
		TextView mTextView;
	}
	
	class SearchRecordDataAdapter extends BaseAdapter{
		private Context mContext;
		private List<String> mList;
		
		public SearchRecordDataAdapter(Context context,List<String> list) {
			this.mContext = context;
			this.mList = list;
		}
		
		/**
		 * Swaps only the list reference; the caller must call notifyDataSetChanged for the
		 * ListView to redraw.
		 */
		public void dataChange(List<String> list){
			this.mList = list;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public String getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Equal terms give equal ids. reserveSearchRecord does not store duplicate terms.
			return mList.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A null convertView means no recycled row exists, so one is inflated and its holder
			// is attached; otherwise the holder is read back from the tag.
			if(convertView == null){
				convertView = layoutInfalter.inflate(R.layout.search_history_list_item, null);
				holder = new Holder();
				holder.mTextView = (TextView)convertView.findViewById(R.id.tv_search_history_content);
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			holder.mTextView.setText(mList.get(position));
			return convertView;
		}
	}
}
