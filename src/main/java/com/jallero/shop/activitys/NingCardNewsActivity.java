/*
 * Shows a list of notices as an expandable list in which each notice is one group row with its
 * title and date, and one child row with its description. The notices come from the "newsList"
 * parcelable extra on the launching intent. When that extra is absent, they come from a GET
 * request scoped "newInform" that carries the stored member card number. Both paths build the same
 * list of Resource rows and bind a new MyAdapter to it. Group clicks are handled by hand, using
 * the sign field, so that only one notice is open at a time. A title-bar button opens a popup menu
 * that leads to the home screen or to a group-buying dialog.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.Resource;
import com.jallero.pages.T;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.trade.News;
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
 * 最新通知
 *
 */
public class NingCardNewsActivity extends Activity {

	private ImageView ningcard_news_back_img;
	private ImageButton ningcard_news_more;
	private ExpandableListView notificationListing;
	/**
	 * Filled only when the intent carries the "newsList" extra.
	 */
	private ArrayList<News> newsList;
	/**
	 * Hidden once the intent data is read or once the request answers, whether it succeeds or
	 * fails.
	 */
	private LinearLayout barProductsDetails;
	/**
	 * Each row wraps a map with "title", "date" and "description" keys, which the adapter reads
	 * back through getMap; a successful response replaces this list.
	 */
	private List<Resource> ningCardNewsList;
	private HttpUtils httpUtils;
	private String memberCardNo;
	/**
	 * Stays null until data is bound; the group-expand listener reads it.
	 */
	private MyAdapter myAdapter;
	/**
	 * Position of the group the click handler last opened, or -1 when none is open.
	 */
	private int sign = -1;
	/**
	 * The popup that is showing; a menu item dismisses it and sets this back to null.
	 */
	private PopupWindow pop_menu;
	/**
	 * Made visible only when the request fails.
	 */
	private LinearLayout dataLoadFalse;
	/**
	 * Created before any request is sent, so the response handler can store the notice count
	 * through it.
	 */
	private StoreHelper storeHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ning_card_news);
		ShopApplication.getApplicationInstance().addActivity(this);
		// initView must run before clickListener, because the listeners attach to the views it
		// looks up.
		initView();
		clickListener();
		storeHelper = new StoreHelper(this);

		if (getIntent().getParcelableArrayListExtra("newsList") != null) {
			newsList = getIntent().getParcelableArrayListExtra("newsList");
			barProductsDetails.setVisibility(View.GONE);
			ningCardNewsList = new ArrayList<Resource>();
			// Each News becomes a Resource whose map holds the three keys the adapter reads.
			for (int i = 0; i < newsList.size(); i++) {
				Resource res = new Resource();
				T t = new T();
				Map<String, Object> map = new HashMap<String, Object>();
				News news = newsList.get(i);
				map.put("title", news.getTitle());
				map.put("date", news.getDate());
				map.put("description", news.getDescription());
				t.setM(map);
				res.setProperty(t);
				ningCardNewsList.add(res);
			}

			if (ningCardNewsList != null) {
				myAdapter = new MyAdapter(this, ningCardNewsList);
				notificationListing.setAdapter(myAdapter);
			}
		} else {
			ServiceRequest request = new ServiceRequest();
			request.setScope("newInform");
			request.setCachable(false);
			request.setNewWay(true);

			// The card number is read from the value stored under "ningcardNum".
			memberCardNo = new StoreHelper(this).getString("ningcardNum");

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("memberCardNo", memberCardNo);
			try {
				// The parameter map is serialized to JSON under "param"; if this throws, only the
				// stack trace is printed, no request is sent, and the list stays empty.
				request.putParams("param", JsonUtil.MapToJSON(params));
				Log.i("最新通知请求参数=======" + request.getParam());

				// The request scope becomes the request URL, and the handler below fills the list
				// when the answer arrives.
				httpUtils = new HttpUtils(this);
				httpUtils.setNewWay(request.isNewWay());
				httpUtils.setHttpRequestURL(request.getScope());
				httpUtils.setHttpRequestParams(request);
				httpUtils.get(new MyJsonHttpResponseHandler());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page statistics; onPause ends the page under the same name, so the two strings must
		// match.
		MobclickAgent.onPageStart("NingCardNewsActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NingCardNewsActivity");
		MobclickAgent.onPause(this);
	}

	public void initView() {
		ningcard_news_back_img = (ImageView) findViewById(R.id.ningcard_news_back_img);
		ningcard_news_more = (ImageButton) findViewById(R.id.ningcard_news_more);

		notificationListing = (ExpandableListView) findViewById(R.id.notification_listing_listView);
		barProductsDetails = (LinearLayout) findViewById(R.id.bar_productsDetails);
		dataLoadFalse = (LinearLayout) findViewById(R.id.load_error);
	}

	private void clickListener() {
		ningcard_news_back_img.setOnClickListener(new MyOnClickListener());
		ningcard_news_more.setOnClickListener(new MyOnClickListener());
		notificationListing
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						// Groups exist only after an adapter is set, so myAdapter is non-null
						// whenever this runs.
						for (int i = 0; i < myAdapter.getGroupCount(); i++) {
							if (groupPosition != i) {// 伸开其中一项时，收缩其他项
								notificationListing.collapseGroup(i);
							}
						}
					}
				});
		notificationListing
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Example: with sign -1, tapping group 2 expands it and sets sign to 2;
						// tapping 2 again collapses it and resets sign to -1; tapping group 4
						// while 2 is open collapses 2, expands 4 and sets sign to 4.
						if (sign == -1) {
							notificationListing.expandGroup(groupPosition);
							notificationListing.setSelectedGroup(groupPosition);
							sign = groupPosition;
						} else if (sign == groupPosition) {
							notificationListing.collapseGroup(sign);
							sign = -1;
						} else {
							notificationListing.collapseGroup(sign);
							notificationListing.expandGroup(groupPosition);
							notificationListing.setSelectedGroup(groupPosition);
							sign = groupPosition;
						}
						// Returning true consumes the click, so the list's default toggle does not
						// undo the expand or collapse done above.
						return true;
					}
				});
	}
	
	public void showPopMenu() {
		// Each call inflates a new popup; because it is focusable and has a background drawable, a
		// touch outside it dismisses it.
		View title_menu = LayoutInflater.from(this).inflate(
				R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		
		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout = (LinearLayout) title_menu.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
		pop_title_home.setOnClickListener(new MyOnClickListener());
		pop_title_groupbuy.setOnClickListener(new MyOnClickListener());
		
		// Hiding this layout leaves only the home and group-buy entries in the menu.
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(ningcard_news_more);
	}

	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// One listener class serves the title-bar views and the popup items, dispatching on
			// the clicked view's id.
			switch (v.getId()) {
			case R.id.ningcard_news_back_img:
				NingCardNewsActivity.this.finish();
				break;
			case R.id.ningcard_news_more:
				showPopMenu();
				break;
			case R.id.pop_title_home:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				// The "home" extra is passed to HomeActivity, and this screen finishes after
				// starting it.
				Intent homeIntent = new Intent(NingCardNewsActivity.this,
						HomeActivity.class);
				homeIntent.putExtra("home", "home");
				startActivity(homeIntent);
				finish();
				break;
			case R.id.pop_title_groupbuy:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				// The group-buy entry only opens a dialog; this screen stays open.
				GroupBuyingDialog dialog = new GroupBuyingDialog(
						NingCardNewsActivity.this);
				dialog.ShowGroupBuyingDialog();
				break;
			}
		}
	}

	/**
	 * Each Resource is one group with exactly one child, and getChild returns the same Resource as
	 * getGroup.
	 */
	class MyAdapter extends BaseExpandableListAdapter {

		private Context mContext;
		private List<Resource> mList;
		private ViewHolder mViewHolderGroup;
		private ViewHolder mViewHolderChild;

		public MyAdapter(Context ctx, List<Resource> mList) {
			mContext = ctx;
			this.mList = mList;
		}

		@Override
		public int getGroupCount() {
			return mList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mList.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are hash codes of the row map and of its description, so hasStableIds holds only
			// while the rows are unchanged; rows with equal content get equal ids.
			return mList.get(groupPosition).getMap().hashCode();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return mList.get(groupPosition).getMap().get("description")
					.hashCode();
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			// A fresh row is inflated and its views cached in the tag; a recycled row reuses the
			// cached holder.
			if (convertView == null) {
				mViewHolderGroup = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.ning_card_news_item, null);
				mViewHolderGroup.ningCartIcon = (ImageView) convertView
						.findViewById(R.id.ning_cart_icon);
				mViewHolderGroup.ningCartNewsTitl = (TextView) convertView
						.findViewById(R.id.ning_cart_news_titl);
				mViewHolderGroup.ningCartNewsDate = (TextView) convertView
						.findViewById(R.id.ning_cart_news_date);
				mViewHolderGroup.spreadImage = (ImageView) convertView
						.findViewById(R.id.ning_cart_spread_img);
				convertView.setTag(mViewHolderGroup);
			} else {
				mViewHolderGroup = (ViewHolder) convertView.getTag();
			}
			// Only the text before the first space is kept, so "D T" is shown as "D"; a value with
			// no space is shown whole.
			String data = mList.get(groupPosition).getMap().get("date")
					.toString();
			// 只保留日期部分
			int spaceIndex = data.indexOf(" ");
			if (spaceIndex != -1) {
				data = data.substring(0, spaceIndex);
			}
			mViewHolderGroup.ningCartNewsTitl.setText(mList.get(groupPosition)
					.getMap().get("title").toString());
			mViewHolderGroup.ningCartNewsDate.setText(data);

			// 根据isExpanded判断
			if (isExpanded)
				mViewHolderGroup.spreadImage
						.setImageResource(R.drawable.ningcard_index_down); // 张开
			else
				mViewHolderGroup.spreadImage
						.setImageResource(R.drawable.ningcard_index_right);// 合起

			return convertView;
		}

		@SuppressLint("ResourceAsColor") 
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Child rows cache their description text and bottom view in the same way as group
			// rows.
			if (convertView == null) {
				mViewHolderChild = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.ning_card_news_childitem, null);
				mViewHolderChild.informationText = (TextView) convertView
						.findViewById(R.id.information_text);
				mViewHolderChild.bottomView = convertView
						.findViewById(R.id.bottom_view);
				convertView.setTag(mViewHolderChild);
			} else {
				mViewHolderChild = (ViewHolder) convertView.getTag();
			}
			String description = mList.get(groupPosition).getMap()
					.get("description").toString();
			// "&nbsp;" is turned into a plain space because the text view shows it literally.
			if (description.indexOf("&nbsp;") != -1) {
				description = description.replaceAll("&nbsp;", " ");
				System.out.println("11111111111111111");
			}
			mViewHolderChild.informationText.setText(description);
			// The bottom view is hidden only under the last group; with 5 notices, only group 4's
			// child hides it. Recycled rows must be reset to VISIBLE, otherwise a view hidden once
			// would stay hidden.
			if (groupPosition == (getGroupCount() - 1)) {
				mViewHolderChild.bottomView.setVisibility(View.GONE);
			} else {
				mViewHolderChild.bottomView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Handles the "newInform" answer by rebuilding the notice list and binding a new adapter.
	 */
	private class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("===========宁聚卡最新通知返回参数=========" + response);
			// A response without "data" leaves the loading bar visible and the list unchanged, and
			// shows no error.
			boolean has = response.has("data");
			try {
				if (has) {
					barProductsDetails.setVisibility(View.GONE);
					JSONArray data = response.getJSONArray("data");
					if (data != null) {
						ningCardNewsList = new ArrayList<Resource>();
						// Every element must carry title, date and description strings; if one is
						// missing, a JSONException is thrown and caught below, and the partly
						// built list is never bound.
						for (int i = 0; i < data.length(); i++) {
							Resource res = new Resource();
							T t = new T();
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject inform = data.getJSONObject(i);
							map.put("title", inform.getString("title"));
							map.put("date", inform.getString("date"));
							map.put("description",
									inform.getString("description"));
							t.setM(map);
							res.setProperty(t);
							ningCardNewsList.add(res);
						}
						// The number of notices received is stored under "newsNum".
						storeHelper.setInteger("newsNum", ningCardNewsList.size());
						if (ningCardNewsList != null) {
							myAdapter = new MyAdapter(NingCardNewsActivity.this,
									ningCardNewsList);
							notificationListing.setAdapter(myAdapter);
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
			// On failure, the loading bar is replaced by the error layout.
			barProductsDetails.setVisibility(View.GONE);
			Log.i("最新通知返回参数========="+errorResponse);
			dataLoadFalse.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shared by both row types: group rows fill the icon, title, date and spread image, and child
	 * rows fill the information text and bottom view.
	 */
	class ViewHolder {
		public ImageView ningCartIcon;
		public TextView ningCartNewsTitl;
		public TextView ningCartNewsDate;
		public ImageView spreadImage;
		public TextView informationText;
		public View bottomView;
	}
}
