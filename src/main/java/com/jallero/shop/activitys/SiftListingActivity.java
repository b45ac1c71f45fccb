/*
 * Shows a filter screen for a product category as an expandable list of option groups, each
 * holding items that can be checked. The filter state lives in optionsMap, keyed by group id. It
 * comes either from the launching intent or from a "listpage" request whose "options" and
 * "selected" arrays are parsed into OptionsSift groups of ItemsSift entries. show() flattens
 * optionsMap into parallel group and item lists for MyAdapter. Tapping an item toggles its flag in
 * place, the clear button resets all flags, and confirming encodes the chosen ids into one string.
 * The screen also carries a bottom tab bar, a cart-count badge and a drop-down menu.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.ItemsSift;
import com.jallero.pages.LoginPage;
import com.jallero.pages.OptionsSift;
import com.jallero.pages.Resource;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AsyncCheckLogin;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.trade.ProductList;
import com.jallero.trade.ShoppingCart;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view, including the list footer and the popup entries, gets a MyOnclickListener
 * that dispatches on the view id.
 */
public class SiftListingActivity extends Activity {
	
	private ImageButton sift_back_imgbtn;
	private ImageButton sift_more;
	private TextView ShoppingCount;
	private PopupWindow pop_menu;
	private ExpandableListView sift_listing_listView;
	/**
	 * Holds one entry per option group, in the order show() walked optionsMap. Index i here
	 * matches index i in sub_list and the adapter's group position, so the child click listener
	 * finds both by groupPosition.
	 */
	private List<Map.Entry> list = new ArrayList<Map.Entry>();
	/**
	 * Holds the sorted item lists, parallel to list. They contain the same ItemsSift objects as
	 * optionsMap, so toggling an item through this list also changes the map.
	 */
	private List<ArrayList<ItemsSift>> sub_list = new ArrayList<ArrayList<ItemsSift>>();
	private ArrayList<ItemsSift> child_list;
	/**
	 * This is the state the screen edits, and the one the clear and confirm buttons read. It comes
	 * either from the intent extra "aa" or from a parsed response.
	 */
	private HashMap<String,OptionsSift> optionsMap;
	/**
	 * Scratch map used while parsing one group's items; a new one is made for each group.
	 */
	private HashMap<String,ItemsSift> itemsMap;
	/**
	 * The response's group and item names are stored through setL and their ids through setT. Both
	 * are read back with getL and getT when optionsMap is built.
	 */
	private ArrayList<Resource> optionsResourcecontext;
	private ArrayList<Resource> selectedResourcecontext;
	private OptionsSift option;
	private ShoppingCart shoppingCart;
	private ProductList pl;
	private ProductList pll;
	private HttpUtils httpUtils ;
	private LinearLayout progress;
	private TextView clear;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sift_listing_activity2);
		 ShopApplication.getApplicationInstance().addActivity(this);
		/**返回键*/
		sift_back_imgbtn = (ImageButton) findViewById(R.id.sift_back_imgbtn);
		/**更多*/
		sift_more = (ImageButton) findViewById(R.id.sift_more);
		/**点击首页按钮*/
		LinearLayout sift_channel1 = (LinearLayout) findViewById(R.id.sift_channel1);
		/**点击分类按钮*/
		LinearLayout sift_channel2 = (LinearLayout) findViewById(R.id.sift_channel2);
		/**点击购物车按钮*/
		LinearLayout sift_channel3 = (LinearLayout) findViewById(R.id.sift_channel3);
		/**点击我的按钮*/
		LinearLayout sift_channel4 = (LinearLayout) findViewById(R.id.sift_channel4);
		/**点击更多按钮*/
		LinearLayout sift_channel5 = (LinearLayout) findViewById(R.id.sift_channel5);
		/**购物车的数量*/
		ShoppingCount = (TextView) findViewById(R.id.ShoppingCount);
		/**属性选项分类列表*/
		sift_listing_listView = (ExpandableListView) findViewById(R.id.sift_listing_listView);
		 /** 进度提示栏 */
		 progress = (LinearLayout) findViewById(R.id.comm_loading_bar);
		 progress.setVisibility(View.GONE);
		/**清除*/
		clear = (TextView) findViewById(R.id.clear);
		shoppingCart = ShoppingCart.getShoppingCartInstance(this);
		progress.setVisibility(View.GONE);
		/**返回键*/
		sift_back_imgbtn.setOnClickListener(new MyOnclickListener());
		/**更多*/
		sift_more.setOnClickListener(new MyOnclickListener());
		/**首页*/
		sift_channel1.setOnClickListener(new MyOnclickListener());
		/**分类*/
		sift_channel2.setOnClickListener(new MyOnclickListener());
		/**购物车*/
		sift_channel3.setOnClickListener(new MyOnclickListener());
		/**我的账户*/
		sift_channel4.setOnClickListener(new MyOnclickListener());
		/**更多页*/
		sift_channel5.setOnClickListener(new MyOnclickListener());
		/**清除按钮*/
		clear.setOnClickListener(new MyOnclickListener());
		// The confirm button sits in a footer view added to the list, so it scrolls below the last
		// group. Its clicks are handled in the sift_ok_btn case.
		Intent intent = getIntent();
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.sift_ok, null);
		TextView sift_ok_btn = (TextView) view.findViewById(R.id.sift_ok_btn);
		sift_listing_listView.addFooterView(view);
		sift_ok_btn.setOnClickListener(new MyOnclickListener());
		// When the caller passes a map under "aa", the request is skipped and that map is shown
		// and edited directly as the screen's state.
		HashMap<String,OptionsSift> optionsMapResource = (HashMap<String,OptionsSift>) intent.getSerializableExtra("aa");
		if(optionsMapResource == null){
			// Builds a request for page 1 with a page size of 10. The sort fields stay as empty
			// strings unless a sortType extra is present.
			pl = new ProductList();
			pll = new ProductList();
			pl.setCategoryId(getIntent().getStringExtra("catId"));
			pl.setPageIndex(1);
			pl.setPageSize(10);
			pl.setSortBy("");
			pl.setSortOrder("");
			/**排序*/
			if(getIntent().getStringExtra("sortType") != null){
				pl.setSortBy(getIntent().getStringExtra("sortType"));
				pl.setSortOrder(getIntent().getStringExtra("sortOrder"));
			}
			
			// User fields are added only when a non-zero user id is stored; otherwise the request
			// goes without them.
			if (LoginPage.getUserid(this) != 0){
				pl.setToken(LoginPage.getUserToken(this));
				pl.setUserId(LoginPage.getUserid(this));
				pl.setUserName(LoginPage.getUsername(this));
			}
			// The ProductList's string form is sent as the single "param" value of an uncached
			// "listpage" GET. MyJsonHttpResponseHandler receives the reply, builds optionsMap and
			// calls show().
			ServiceRequest request = new ServiceRequest();
			request.setScope("listpage");
			request.setCachable(false);
			request.putParams("param", pl.toString());
			httpUtils = new HttpUtils(this);
			httpUtils.setNewWay(request.isNewWay());
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new MyJsonHttpResponseHandler());
		}else{
			optionsMap = (HashMap<String,OptionsSift>)intent.getSerializableExtra("aa");
			show();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking starts here and ends in onPause.
		MobclickAgent.onPageStart("SiftListingActivity");
		 MobclickAgent.onResume(this);
		 StoreHelper helper = new StoreHelper(this);
		 // Shows the stored "qty" count on the badge, with a different background from 100 up. For
		 // example, 5 uses cart_num, 120 uses num_hundred, and zero or less hides the badge. An
		 // exception from the store is printed and leaves the badge as it was.
		 try {
			if(helper.getInteger("qty")>0){
				if(helper.getInteger("qty") < 100){
					ShoppingCount.setBackgroundResource(R.drawable.cart_num);
				}else{
					ShoppingCount.setBackgroundResource(R.drawable.num_hundred);
				}
					ShoppingCount.setText(new StringBuilder(String.valueOf(helper.getInteger("qty"))).toString());
					ShoppingCount.setVisibility(View.VISIBLE);
				 }else{
					ShoppingCount.setVisibility(View.GONE);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	 public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("SiftListingActivity");
	    MobclickAgent.onPause(this);
	 }
	/**
	 * 展示分类
	 */
	private void show(){
		// Clears and rebuilds both parallel lists and installs a new adapter on every call. It
		// must run after optionsMap is replaced or reset, and the clear button relies on this.
		list.clear();
		sub_list.clear();
		Iterator<Map.Entry<String,OptionsSift>> optionsIterator = optionsMap.entrySet().iterator();
		while (optionsIterator.hasNext()) {
			Map.Entry<String,OptionsSift> entry = optionsIterator.next();
			OptionsSift option = entry.getValue();
			// Breaking on the first selected option stops later unselected ones from switching the
			// buttons back. With an empty map neither branch runs, and the buttons keep their
			// current state.
			if(option.isSelected()){
				clear.setVisibility(View.VISIBLE);
				sift_back_imgbtn.setVisibility(View.GONE);
				break;
			}else{
				clear.setVisibility(View.GONE);
				sift_back_imgbtn.setVisibility(View.VISIBLE);
			}
		}
		
		// Groups come out in HashMap iteration order; only the items inside each group are sorted.
		Iterator<Map.Entry<String,OptionsSift>> iterator = optionsMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String,OptionsSift> entry = iterator.next();
			OptionsSift option = entry.getValue();
			HashMap<String,ItemsSift> items = option.getItems();
			Iterator<Map.Entry<String,ItemsSift>> itemsIterator = items.entrySet().iterator();
			// A new list is needed per group because sub_list keeps a reference to each one.
			child_list = new ArrayList<ItemsSift>();
			while (itemsIterator.hasNext()) {
				Map.Entry<String,ItemsSift> itemsEntry = itemsIterator.next();
				ItemsSift item = itemsEntry.getValue();
				child_list.add(item);
			}
			/**将选项集合按照由小到大的顺序排序*/
			Collections.sort(child_list, new Compare());
			list.add(entry);
			sub_list.add(child_list);
		}
		// The listeners below close over this adapter; a later show() replaces the adapter and
		// both listeners together.
		final MyAdapter myAdapter = new MyAdapter(SiftListingActivity.this,list,sub_list);
		sift_listing_listView.setAdapter(myAdapter);
		/**分组展开时，收起其它组，实现手风琴的效果*/
		sift_listing_listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
			@Override
			public void onGroupExpand(int groupPosition) {
				/**得到组的个数*/
				int count = myAdapter.getGroupCount();
				/**遍历所有组*/
				for (int i = 0; i < count; i++) {
					// Collapsing every other group keeps at most one open. For example, expanding
					// group 2 of 4 collapses groups 0, 1 and 3.
					if(groupPosition != i){
						/**收起其它组*/
						sift_listing_listView.collapseGroup(i);
					}
				}
			}
		});
		/**子条目点击事件*/
		sift_listing_listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				/**根据点击的组条目,取出相关组的子条目选项集合*/
				ItemsSift itemsSift = sub_list.get(groupPosition).get(childPosition);
				/**得到指定组的实体类,并存入查询的指定组的实体*/
				Map.Entry entry = list.get(groupPosition);
				OptionsSift option = (OptionsSift) entry.getValue();
				/**根据点击的指定子类item获取选中的值*/
				if(itemsSift.isSelected()){
					// Unchecking an item does not clear the group's own flag. Only the clear
					// button does that, so afterwards getGroupView and the confirm step can meet a
					// selected group with no checked items.
					itemsSift.setSelected(false);
				}else{
					itemsSift.setSelected(true);
					/**设置为已经选中状态*/
					option.setSelected(true);
				}
				/**刷新Adapter*/
				myAdapter.notifyDataSetInvalidated();
				/**把指定的组的实体放进列表,并设置里面的子条目为选中的状态*/
				optionsMap.put(option.getGroupId(), option);
				// Returning false leaves the click unconsumed, so the list's default child click
				// handling still runs.
				return false;
			}
		});
	}
	
	/**
	 * 从小到大的顺序排列得集合
	 *
	 */
	class Compare implements Comparator<ItemsSift> {
		/**
		 * Compares the id strings, so the order is by character rather than by number. For
		 * example, ids "9", "10" and "2" sort as "10", "2", "9".
		 */
		public int compare(ItemsSift lhs, ItemsSift rhs) {
			int flag = lhs.getItemId().compareTo(rhs.getItemId());
			return flag;
		}
	}
	/**
	 * Holds the same list objects that show() fills, so it always reads the current parallel lists
	 * without keeping its own copy.
	 */
	class MyAdapter extends BaseExpandableListAdapter{
		private Context mContext;
		private List<Map.Entry> mlist;
		private List<ArrayList<ItemsSift>> child_list;
		private OptionsSift value;
		
		public MyAdapter(Context cxt,List<Map.Entry> list,List<ArrayList<ItemsSift>> child_list){
			this.mContext = cxt;
			this.mlist = list;
			this.child_list = child_list;
		}
		@Override
		public int getGroupCount() {
			return mlist.size();
		}
		@Override
		public int getChildrenCount(int groupPosition) {
			// The count comes from the group's item map, while getChild reads the sorted list;
			// they match because show() builds one from the other. The value field is only
			// scratch, overwritten on each call.
			value = (OptionsSift) mlist.get(groupPosition).getValue();
			return value.getItems().size();
		}
		@Override
		public Object getGroup(int groupPosition) {
			return mlist.get(groupPosition).getValue();
		}
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return child_list.get(groupPosition).get(childPosition);
		}
		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, which hasStableIds reports as stable.
			return groupPosition;
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		@Override
		public boolean hasStableIds() {
			return true;
		}
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is never reused. This way each
			// group row is rebuilt from the current flags after notifyDataSetInvalidated.
			ViewHolder viewHolder = new ViewHolder();
			 convertView = LayoutInflater.from(mContext).inflate(R.layout.sift_listing_item, null);
			 viewHolder.sift_listing_title = (TextView) convertView.findViewById(R.id.sift_listing_title);
			viewHolder.sift_listing_content = (TextView)convertView.findViewById(R.id.sift_listing_content);
			viewHolder.sift_img = (ImageView) convertView.findViewById(R.id.sift_img);
			OptionsSift val = (OptionsSift) getGroup(groupPosition);
			/**属性分类名称，大分类*/
			viewHolder.sift_listing_title.setText(new StringBuilder(String.valueOf(val.getGroupName())).toString());
			/**规格字符串*/
			String str = "";
			// For a selected group, the names of its checked items are joined in map order. For
			// example, A and B give "A、B、", the last separator is cut to get "A、B", and "(A、B)" is
			// shown. With no checked item, the content text is left as inflated.
			if(val.isSelected()){
				HashMap<String,ItemsSift> items = val.getItems();
				Iterator<Map.Entry<String,ItemsSift>> iterator = items.entrySet().iterator();
	    		while (iterator.hasNext()) {
	    			Map.Entry<String,ItemsSift> entry = iterator.next();
	    			ItemsSift item = (ItemsSift)entry.getValue();
	    			if(item.isSelected()){
	    				/**拼接选中值的字符串*/
	    				str += item.getItemName()+"、";
	    			}
	    		}
	    		if(!(str.equals(""))){
	    			/**去掉末尾的、符号*/
	    			String a = str.substring(0, str.lastIndexOf("、"));
	    		    viewHolder.sift_listing_content.setText("("+a+")");
	    		}
			}else{
				 viewHolder.sift_listing_content.setText("");
			}
			// The arrow icon follows the expanded state passed in by the list.
			if(isExpanded){
				viewHolder.sift_img.setBackgroundResource(R.drawable.group_expanded);
			}else{
				viewHolder.sift_img.setBackgroundResource(R.drawable.group_collapse);
			}
			return convertView;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Child rows are recycled through the tag holder, so every shown value must be set on
			// each call. That is why both checkbox states are set explicitly.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sift_child_item, null);
				holder.sift_details_item_textview = (TextView) convertView
						.findViewById(R.id.text_child);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox);
				// A focusable CheckBox in a list row takes the touch for itself. Turning focus off
				// lets the row click reach the child click listener, which does the toggling.
				holder.checkBox.setFocusable(false);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ItemsSift items = (ItemsSift) getChild(groupPosition, childPosition);
			holder.sift_details_item_textview.setText(items.getItemName());
			if(items.isSelected()){
				holder.checkBox.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);
			}
			return convertView;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	/**
	 * Group rows use only the title, content and arrow image; child rows use only the text and
	 * checkbox.
	 */
	class ViewHolder{
		public TextView sift_listing_title;
		public ImageView sift_img;
		public TextView sift_details_item_textview;
		public CheckBox checkBox;
		public TextView sift_listing_content;
	}
	
	/**
	 * Turns the listpage reply into optionsMap. "options" gives every group and item, "selected"
	 * marks the ones already chosen, and show() runs once both are parsed.
	 */
	private class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {
		 /** Shows the progress bar when the request starts */
        @Override
        public void onStart() {
            super.onStart();
            progress.setVisibility(View.VISIBLE);
        }
        
        /** When RESPONSE_CODE is OK */
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // A response without "data" does nothing. A JSONException anywhere in parsing is
            // printed and ends the handling.
            boolean has = response.has("data");
			try {
				if(has){
					JSONObject data = response.getJSONObject("data");
					if(data!=null){
						progress.setVisibility(View.GONE);
						/**拿到options对象*/
						
						if(data.has("options")){
							JSONArray options = data.getJSONArray("options");
							optionsResourcecontext = new ArrayList<Resource>();
							int len = options.length();
							for (int i = 0; i < len; i++) {
								Resource optionsRes = new Resource();
								/**拿到每一个options对象*/
								JSONObject jsonObject = options.getJSONObject(i);
								// Each group's name goes through setL and its id through setT.
								// When present, its items go into a list stored under the "items"
								// key through setM.
								com.jallero.pages.T t_optionsList = new com.jallero.pages.T();
								t_optionsList.setL(jsonObject.getString("groupName"));
								t_optionsList.setT(jsonObject.getString("groupId"));
								if(jsonObject.has("items")){
									Map<String, Object> map = new HashMap<String, Object>();
									/**拿到item对象*/
									JSONArray  items = jsonObject.getJSONArray("items");
									/**把每一条数据添加到对象里*/
									List<Resource> itemsList = new ArrayList<Resource>();
									int len_item = items.length();
									for (int l = 0; l < len_item; l++) {
										Resource itemsRes = new Resource();
										/**拿到每一个item对象*/
										JSONObject object = items.getJSONObject(l);
										com.jallero.pages.T t_itemsList = new com.jallero.pages.T();
										t_itemsList.setL(object.getString("itemName"));
										t_itemsList.setT(object.getString("itemId"));
										
										// setO records the item's position in the server's array,
										// which becomes the ItemsSift index; display order still
										// comes from sorting by id.
										t_itemsList.setO(l);
										itemsRes.setProperty(t_itemsList);
										itemsList.add(itemsRes);
									}
									map.put("items", itemsList);
									t_optionsList.setM(map);
								}
								optionsRes.setProperty(t_optionsList);
								optionsResourcecontext.add(optionsRes);
							}
						}
						// The selected array is parsed the same way but without positions, since
						// only its ids are compared later.
						if(data.has("selected")){
							JSONArray selected = data.getJSONArray("selected");
							selectedResourcecontext = new ArrayList<Resource>();
							int len = selected.length();
							for (int i = 0; i < len; i++) {
								Resource selectedRes = new Resource();
								/**拿到每一个selected对象*/
								JSONObject jsonObject = selected.getJSONObject(i);
								com.jallero.pages.T t_selectedList = new com.jallero.pages.T();
								t_selectedList.setL(jsonObject.getString("groupName"));
								t_selectedList.setT(jsonObject.getString("groupId"));
								if(jsonObject.has("items")){
									Map<String, Object> map = new HashMap<String, Object>();
									/**拿到item对象*/
									JSONArray  items = jsonObject.getJSONArray("items");
									/**把每一条数据添加到对象里*/
									List<Resource> itemsList = new ArrayList<Resource>();
									int len_item = items.length();
									for (int l = 0; l < len_item; l++) {
										Resource itemsRes = new Resource();
										/**拿到每一个item对象*/
										JSONObject object = items.getJSONObject(l);
										com.jallero.pages.T t_itemsList = new com.jallero.pages.T();
										t_itemsList.setL(object.getString("itemName"));
										t_itemsList.setT(object.getString("itemId"));
										itemsRes.setProperty(t_itemsList);
										itemsList.add(itemsRes);
									}
									map.put("items", itemsList);
									t_selectedList.setM(map);
								}
								selectedRes.setProperty(t_selectedList);
								selectedResourcecontext.add(selectedRes);
							}
							
							
							
							/**所有的options集合*/
							optionsMap = new HashMap<String,OptionsSift>();
							if(optionsResourcecontext!=null){
								int option_size = optionsResourcecontext.size();
								for(int i=0;i<option_size;i++){
									OptionsSift optionsSift = new OptionsSift();
									optionsSift.setGroupId(optionsResourcecontext.get(i).getProperty().getT());
									optionsSift.setGroupName(optionsResourcecontext.get(i).getProperty().getL());
									List<Resource> itemsResourcecontext = new ArrayList<Resource>();
									itemsResourcecontext = (List<Resource>) optionsResourcecontext.get(i).getProperty().getM().get("items");
									
									itemsMap = new HashMap<String,ItemsSift>();
									int items_size = itemsResourcecontext.size();
									for(int j=0;j<items_size;j++){
										ItemsSift itemsSift = new ItemsSift();
										itemsSift.setItemName(itemsResourcecontext.get(j).getProperty().getL());
										itemsSift.setItemId(itemsResourcecontext.get(j).getProperty().getT());
										itemsSift.setIndex(itemsResourcecontext.get(j).getProperty().getO());
										// Items are keyed by id, so two items sharing an id keep
										// only the later one.
										itemsMap.put(itemsResourcecontext.get(j).getProperty().getT(), itemsSift);
									}
									for(int ii = 0;ii < selectedResourcecontext.size(); ii++){
										// A selected entry with this group's id marks the group
										// and every item whose id appears in its list. For
										// example, selected g1 with items [3] checks only item 3
										// of g1.
										if(optionsSift.getGroupId().equals(selectedResourcecontext.get(ii).getProperty().getT())){
											optionsSift.setSelected(true);
											List<Resource> sitemsResourcecontext = new ArrayList<Resource>();
											sitemsResourcecontext = (List<Resource>) selectedResourcecontext.get(ii).getProperty().getM().get("items");
											Iterator<Map.Entry<String,ItemsSift>> iterator = itemsMap.entrySet().iterator();
								    		while (iterator.hasNext()) {
								    			Map.Entry<String,ItemsSift> entry = iterator.next();
								    			ItemsSift item = (ItemsSift)entry.getValue();
								    			for(int jj = 0;jj < sitemsResourcecontext.size(); jj++){
								    				if(item.getItemId().equals(sitemsResourcecontext.get(jj).getProperty().getT())){
								    					item.setSelected(true);
								    				}
								    			}
								    			// Putting the same object back under its existing
								    			// key replaces the value without changing the map's
								    			// structure, so the iteration over itemsMap
								    			// continues.
								    			itemsMap.put(item.getItemId(),item);
								    		}
										}
									}
									optionsSift.setItems(itemsMap);
									// Keyed by group id, the same key the child click listener
									// uses when it writes a group back into optionsMap.
									optionsMap.put(optionsResourcecontext.get(i).getProperty().getT(), optionsSift);
								}
								
								// show() runs only after every group has been built.
								show();
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        /** When RESPONSE_CODE is other than OK */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // A failure is only logged with its status and error body; optionsMap is not built.
            Log.i("==========shophelp进入筛选页返回数据=======" + errorResponse + "===========" + statusCode);
        }
    }
	
	   private class MyOnclickListener implements View.OnClickListener {
			public void onClick(View v) {
				// A new Intent is made on every click, though only some cases use it.
				Intent intent = new Intent();
				switch (v.getId()) {
				/**返回按钮*/
				case R.id.sift_back_imgbtn:
					SiftListingActivity.this.finish();
					break;
				case R.id.clear:
					// Resets the flags of every selected group and its items in place. show() then
					// rebuilds the rows, and with nothing selected it hides the clear button and
					// shows the back button again.
					Iterator<Map.Entry<String, OptionsSift>> entries = optionsMap.entrySet().iterator();
						while (entries.hasNext()) {
							Map.Entry<String, OptionsSift> entry = entries.next();
							option = entry.getValue();
							if(option.isSelected()){
								/**把选中变未选中*/
								option.setSelected(false);
								HashMap<String,ItemsSift> itemsMap = option.getItems();
								Iterator<Map.Entry<String,ItemsSift>> ir = itemsMap.entrySet().iterator();
								while (ir.hasNext()) {
									Map.Entry<String,ItemsSift> itemEntry = ir.next();
									ItemsSift item = itemEntry.getValue();
									if(item.isSelected()){
										item.setSelected(false);
									}
								}
							}
						}
						show();
					break;
				case R.id.sift_more://更多顶部标题栏
					showPopMenu();
					break;
				case R.id.sift_channel1://首页
					intent.setClass(SiftListingActivity.this,ShopHomeActivity.class);
					startActivity(intent);
					// Only the home tab finishes this screen after starting the next one; the
					// other tabs leave it on the back stack.
					finish();
					break;
				case R.id.sift_channel2://分类
					intent.setClass(SiftListingActivity.this,ClassifiedActivity.class);
					startActivity(intent);
					break;
				case R.id.sift_channel3://购物车 
					intent.setClass(SiftListingActivity.this,ShopingCartActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.bottom_enter,R.anim.fade_out);
					break;
				case R.id.sift_channel4://我的账户
					Intent myAccoutIntent = new Intent();
					// The stored expiry is multiplied by 1000 to compare with milliseconds. An
					// expired or zero value opens the login screen; otherwise a login check runs
					// on a new thread while the account screen opens.
					if((LoginPage.getExpire(SiftListingActivity.this))*1000L < System.currentTimeMillis()){
						myAccoutIntent.setClass(SiftListingActivity.this, LoginActivity.class);
						startActivity(myAccoutIntent);
					}else{
			    		//自动登陆
			    		new Thread(new AsyncCheckLogin(SiftListingActivity.this)).start();
			    		myAccoutIntent.setClass(SiftListingActivity.this, MyAccountActivity.class);
						startActivity(myAccoutIntent);
					}
					break;
				case R.id.sift_channel5://更多
					Intent moreCartIntent = new Intent();
					moreCartIntent.setClass(SiftListingActivity.this, MoreActivity.class);
					startActivity(moreCartIntent);
					break;
				case R.id.pop_title_home:
					// The popup is dismissed and its reference cleared before acting, so the next
					// showPopMenu builds a fresh one.
					if(pop_menu!=null){
						pop_menu.dismiss();
						pop_menu = null;
					}
					Intent homeIntent = new Intent(SiftListingActivity.this, HomeActivity.class);
					homeIntent.putExtra("home", "home");
					startActivity(homeIntent);
					break;
				case R.id.pop_title_groupbuy:
					if(pop_menu!=null){
						pop_menu.dismiss();
						pop_menu = null;
					}
					GroupBuyingDialog dialog = new GroupBuyingDialog(SiftListingActivity.this);
		    		dialog.ShowGroupBuyingDialog();
					break;
				/**确定*/
				case R.id.sift_ok_btn:
					Intent myIntent = new Intent();
					// Encodes each selected group as its group id, an underscore and its checked
					// item ids joined by commas, with groups joined by "-". For example, g1 with
					// items 3 and 5 plus g2 with item 7 gives "g1_3,5-g2_7" in map order. With
					// nothing checked, content stays empty.
					Iterator<Map.Entry<String, OptionsSift>> it = optionsMap.entrySet().iterator();
					String content = "";
					String s = "";
					while (it.hasNext()) {
						Map.Entry<String, OptionsSift> entry = it.next();
						OptionsSift option = entry.getValue();
						if(option.isSelected()){
							String optionId = option.getGroupId()+"_";
							HashMap<String,ItemsSift> items = option.getItems();
							Iterator<Map.Entry<String,ItemsSift>> iterator = items.entrySet().iterator();
				    		while (iterator.hasNext()) {
				    			Map.Entry<String,ItemsSift> entry1 = iterator.next();
				    			ItemsSift item = (ItemsSift)entry1.getValue();
				    			if(item.isSelected()){
				    				optionId = optionId+item.getItemId()+",";
				    			}
				    		}
				    		// A selected group with no checked items leaves "g1_" with no trailing
				    		// comma, so it is skipped.
				    		if(optionId!=null&&!(optionId.equals(""))&&optionId.endsWith(",")){
				    			optionId = optionId.substring(0,optionId.lastIndexOf(","));
				    			s = s + optionId+"-";
				    			// content is recomputed as s without its last "-", so after each
				    			// group it holds all groups joined so far.
				    			content = s.substring(0,s.lastIndexOf("-"));
								
				    		}
						}
					}
					// When launched with shophelp set to "shophelp", this screen opens the product
					// list itself with the filter and the category id. Otherwise it hands the
					// filter back under result code 10 and closes.
					if("shophelp".equals(getIntent().getStringExtra("shophelp"))){
						myIntent.putExtra("shopHelpContent", content);
						myIntent.putExtra("catId", getIntent().getStringExtra("catId"));
						myIntent.setClass(SiftListingActivity.this,ClassifiedDetailsProductsListActivity.class);
						SiftListingActivity.this.startActivity(myIntent);
					}else{
						myIntent.putExtra("content", content);
						SiftListingActivity.this.setResult(10, myIntent);
						SiftListingActivity.this.finish();
						System.out.println("====="+"Result====="+content);
					}
					break;
				default:
					break;
				}
			}
		}
	   public void showPopMenu(){
			View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
			/**生成popWindow对象*/
			pop_menu = new PopupWindow(title_menu,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
			/**设置背景，使点击外部时能够消失*/
			pop_menu.setBackgroundDrawable(new PaintDrawable());
			pop_menu.setOutsideTouchable(true);
			/**跳转到首页*/
			TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
			/**其它选项*/
			LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
			/**团购*/
			LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
			/**跳转到首页*/
			pop_title_home.setOnClickListener(new MyOnclickListener());
			/**跳转到团购*/
			pop_title_groupbuy.setOnClickListener(new MyOnclickListener());
			/**隐藏其它选项*/
			pop_other_layout.setVisibility(View.GONE);
			// The popup drops down below the more button; its two entries go through
			// MyOnclickListener, which dismisses it first.
			pop_menu.showAsDropDown(sift_more);
		}
}
