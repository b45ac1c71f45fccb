/*
 * Shows the signed-in user's stored messages as a list with unread ones first. Tapping a message
 * opens its target link and marks it read in the local database. onStart rebuilds the shared list
 * from t_message on every start, sorts it, and hands it to a fresh MyAdapter, while the item click
 * listener reads the same list by position. onResume refreshes the cart-count badge from
 * StoreHelper. The screen also carries a top-right popup menu, an options menu and a bottom
 * channel bar that lead to other screens, some of them behind a login-expiry check.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallero.core.DBHelper;
import com.jallero.core.Entity;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AsyncCheckLogin;
import com.jallero.shop.activitys.util.GroupBuyingDialog;
import com.jallero.shop.application.ShopApplication;
import com.jallero.trade.ShoppingCart;
import com.jallero.util.LinkedUri;
import com.umeng.analytics.MobclickAgent;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses the lint warning for the SimpleDateFormat that getView builds without a Locale.
 */
@SuppressLint("SimpleDateFormat")
public class MessageCenterActivity extends Activity {
	
	private ImageButton back_imageBtn;
	private ImageButton messagecenter_more;
	private TextView showShoppingCount;
	
	private ListView messageListView;//消息中心列表.
	/**
	 * Rows built in onStart, one map per t_message record with keys mid, mtitle, mcontent, mtime,
	 * mtarget and isRead. The adapter and the item click listener both index this same object, so
	 * their positions always match it.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	private LinearLayout channel;
	private MyAdapter adapter;
	private TextView messageCenterInfo_null;
	
	/**
	 * Set by showPopMenu and set back to null by MyOnClickListener after dismissal, so the null
	 * checks skip a popup that is already closed.
	 */
	private PopupWindow pop_menu;//顶部右上角弹出菜单.
	
	private ShoppingCart shoppingCart;
	/**
	 * Created at field initialisation with this activity as its context, and used for both the
	 * message query and the read-flag update.
	 */
	private DBHelper db= new DBHelper(this);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagecenter);
		ShopApplication.getApplicationInstance().addActivity(this);
		
		shoppingCart = ShoppingCart.getShoppingCartInstance(this);
		
		back_imageBtn=(ImageButton) findViewById(R.id.messagecenter_back_imgbtn);
		messagecenter_more = (ImageButton)findViewById(R.id.messagecenter_more);
		showShoppingCount = (TextView)findViewById(R.id.ShoppingCount);
		messageListView = (ListView)findViewById(R.id.messageCenterListView);//消息中心列表.
		messageCenterInfo_null = (TextView)findViewById(R.id.messageCenterInfo_null);//消息为空的TextView
		channel = (LinearLayout)findViewById(R.id.channel);
		messageCenterInfo_null.setVisibility(View.GONE);
		
		findViewById(R.id.channel1).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel2).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel3).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel4).setOnClickListener(new MenuOnClickListener());
		findViewById(R.id.channel5).setOnClickListener(new MenuOnClickListener());
		
		back_imageBtn.setOnClickListener(new MyOnClickListener());
		messagecenter_more.setOnClickListener(new MyOnClickListener());
		
		// A rightSlip extra equal to "right" hides the bottom channel bar; any other value, or no
		// extra at all, leaves the bar shown.
		String rightSlipStr = getIntent().getStringExtra("rightSlip");
		
		if ("right".equals(rightSlipStr)) {
			
			channel.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Handles the back and more buttons and the two popup entries; each popup entry dismisses the
	 * popup before it navigates.
	 */
	class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.messagecenter_back_imgbtn:
				finish();
				break;
			case R.id.messagecenter_more:
				showPopMenu();
				break;
				
			/*右上角弹出菜单*/
			case R.id.pop_title_home://首页
				if (pop_menu!=null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				Intent homeIntent = new Intent(MessageCenterActivity.this,HomeActivity.class);
				homeIntent.putExtra("home", "home");
				startActivity(homeIntent);
				break;
			case R.id.pop_title_groupbuy://我要付款
				if (pop_menu!=null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				GroupBuyingDialog dialog = new GroupBuyingDialog(MessageCenterActivity.this);
				dialog.ShowGroupBuyingDialog();
				
				break;
			
			default:
				break;
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MessageCenterActivity");
		MobclickAgent.onResume(this);
		StoreHelper store = new StoreHelper(this);
		try {
			// The badge shows only for a positive qty, and from 100 upward it uses the num_hundred
			// background, so 7 gets cart_num and 120 gets num_hundred. Any exception from
			// StoreHelper is printed and leaves the badge as it was.
			if(store.getInteger("qty")>0){
				if(store.getInteger("qty")<100){
					showShoppingCount.setBackgroundResource(R.drawable.cart_num);//右上角购物车
				}else{
					showShoppingCount.setBackgroundResource(R.drawable.num_hundred);
				}
				showShoppingCount.setText(store.getInteger("qty")+"");
				showShoppingCount.setVisibility(View.VISIBLE);
			}else{
				showShoppingCount.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MessageCenterActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Clearing first keeps repeated starts, such as coming back from a message link, from
		// duplicating rows.
		list.clear();//事先清空list
		
		String sql = "SELECT * FROM t_message WHERE userId = ?";
		String [] parms = {new StringBuilder().append(LoginPage.getUserid(this)).toString()};
		Entity[] messageLists = db.query(sql,parms);
		
		for(int i=0;i<messageLists.length;i++){
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("mid", messageLists[i].getFieldValue("mid"));
			item.put("mtitle", messageLists[i].getFieldValue("mtitle"));
			item.put("mcontent", messageLists[i].getFieldValue("mcontent"));
			item.put("mtime", messageLists[i].getFieldValue("mtime"));
			item.put("mtarget", messageLists[i].getFieldValue("mtarget"));
			item.put("isRead", messageLists[i].getFieldValue("isRead"));
			list.add(item);
		}
		// Sorting before the adapter is built puts unread rows on top, and the positions the click
		// listener receives refer to this sorted order.
		sort(list);
		
		adapter = new MyAdapter(MessageCenterActivity.this, list);
		messageListView.setAdapter(adapter);
		/*点击跳转到消息链接*/
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				/*点击已读，则修改数据库状态*/
				int isRead = Integer.parseInt(list.get(position).get("isRead").toString());
				if (isRead == 0) {
					String sql="UPDATE t_message SET isRead = 1 WHERE userId = ? AND mid = ?";
					String []msParms={new StringBuilder().append(LoginPage.getUserid(MessageCenterActivity.this)).toString(),list.get(position).get("mid").toString()};
					db.execute(sql,msParms);
				}
				
				// Navigation to the message target happens whether or not the row was already
				// read.
				LinkedUri.forward(MessageCenterActivity.this,list.get(position).get("mtarget").toString(), 0);
			}
		});
		// With no rows, the empty-message text becomes visible instead of an empty list.
		if (list.size()==0) {
			messageCenterInfo_null.setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * Back finishes the activity; the method returns false for every key and never calls super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	     if(keyCode == KeyEvent.KEYCODE_BACK)
         {  
	       finish(); 
         }
	     return false;
	}
	
	/**
	 * 用于消息中心展示的Adapter
	 */
	@SuppressLint("UseValueOf")
	class MyAdapter extends BaseAdapter 
	{
		/**
		 * Holds the activity's list by reference, so it sees the rows onStart put there.
		 */
		private List<Map<String, Object>> mList;

		public MyAdapter(Context cxt, List<Map<String, Object>> list) {
			mList = list;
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
			// A new row view is inflated on every call; convertView is not reused.
			View view=LayoutInflater.from(MessageCenterActivity.this).inflate(R.layout.messagelist_item, null);
			TextView title_text = (TextView)view.findViewById(R.id.title);
			TextView timestamp_text = (TextView)view.findViewById(R.id.timestamp);
			TextView content_text = (TextView)view.findViewById(R.id.content);
			
			title_text.setText(""+mList.get(position).get("mtitle"));
			content_text.setText(""+mList.get(position).get("mcontent"));
			
			//时间戳显示部分：format输出类型
			Date date=new Date();
			SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String time = mList.get(position).get("mtime").toString();
			// mtime is parsed as a double and truncated to long, so a decimal or
			// scientific-notation string still works. NumberFormat without grouping then prints
			// plain digits for Long.parseLong. For example, "1.4E12" becomes 1400000000000, which
			// is used as milliseconds and shown as yyyy-MM-dd HH:mm.
			Long d = new Double(time).longValue();// 转换为Long型
			//去掉科学记数法,否则传递到形参为long的构造函数会报错.
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setGroupingUsed(false);
			date.setTime(Long.parseLong(formatter.format(d)));
			String str = sdf.format(date);
			
			timestamp_text.setText(str);
			/*消息中心根据已读与否字体显示颜色区别*/
			if(Integer.parseInt(mList.get(position).get("isRead").toString())==1){
				// Only read rows (isRead 1) get here, and all three texts are greyed; other rows
				// keep the layout's colours.
				title_text.setTextColor(getResources().getColor(R.color.TextColorGrey));//标题
				content_text.setTextColor(getResources().getColor(R.color.TextColorGrey));//内容
				timestamp_text.setTextColor(getResources().getColor(R.color.TextColorGrey));//时间戳
			}
			
			return view;
		}

	}
	/**
	 * overflow menu选项菜单.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item ids 1 to 6 are the cases that onOptionsItemSelected switches on.
		menu.add(0, 1, 1, "帮助").setIcon(R.drawable.main_menu_help);
		menu.add(0, 2, 2, "浏览历史").setIcon(R.drawable.main_menu_hositry);
		menu.add(0, 3, 3, "意见反馈").setIcon(R.drawable.feed_back);
		menu.add(0, 4, 4, "我的订单").setIcon(R.drawable.my_order);
		menu.add(0, 5, 5, "我的收藏").setIcon(R.drawable.my_collects);
		menu.add(0, 6, 6, "退出").setIcon(R.drawable.main_menu_exit);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent myIntent = new Intent();
		switch (item.getItemId()) {
		case 1:
			myIntent.putExtra("catId", "0");
			myIntent.putExtra("context", "使用帮助");
			myIntent.setClass(this, HelpCenterActivity.class);
			startActivity(myIntent);
			break;
			
		case 2:
			myIntent.setClass(this, RecentlyViewedActivity.class);
			startActivity(myIntent);		
			break;
		
		case 3:
			myIntent.setClass(this, FeedBackActivity.class);
			startActivity(myIntent);
			break;
			
		case 4:
			// getExpire is multiplied by 1000L to get milliseconds as a long before it is compared
			// with the clock. A past expiry, such as 1000 giving 1,000,000 ms, opens LoginActivity
			// instead of the orders screen.
			long expire = LoginPage.getExpire(this) * 1000L;
			long now = System.currentTimeMillis();
			/*加入登录状态判断项*/
			if (expire < now) {
				myIntent.setClass(this, LoginActivity.class);
				startActivity(myIntent);
			} else {
				myIntent.setClass(this, MyOrderActivity.class);
				startActivity(myIntent);
			}
			break;
		case 5:
			// The same expiry check as case 4, here guarding the collections screen.
			long expire1 = LoginPage.getExpire(this) * 1000L;
			long now1 = System.currentTimeMillis();
			/*加入登录状态判断项*/
			if (expire1 < now1) {
				myIntent.setClass(this, LoginActivity.class);
				startActivity(myIntent);
			} else {
			myIntent.setClass(this,MyCollectionActivity .class);
			startActivity(myIntent);
			}
			break;
		case 6:
			ExitDialog();
			break;
			
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the exit confirmation. The positive button, labelled cancel, only dismisses the
	 * dialog, while the negative button, labelled confirm, calls ShopApplication's exit.
	 */
	protected void ExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出程序吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ShopApplication.getApplicationInstance().exit();

			}
		});
		builder.create().show();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Bottom channel bar handler. channel5 returns early because this screen is already that
	 * channel, which also skips the zoom transition after the switch.
	 */
	class MenuOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.channel1:
				Intent classifiedIntent = new Intent();
				classifiedIntent.setClass(MessageCenterActivity.this, ShopHomeActivity.class);
				startActivity(classifiedIntent);
				// channel1 is the only channel that finishes this activity after starting its
				// target.
				finish();
				break;
				
			case R.id.channel2:
				Intent shppingCartIntent = new Intent();
				shppingCartIntent.setClass(MessageCenterActivity.this,ClassifiedActivity.class);
				startActivity(shppingCartIntent);
				break;
				
			case R.id.channel3://购物车
				
				Intent shoppingCartIntent = new Intent();
				shoppingCartIntent.setClass(MessageCenterActivity.this,ShopingCartActivity.class);
				startActivity(shoppingCartIntent);
				// This case also reaches the zoom transition call after the switch.
				overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
				break;
				
			case R.id.channel4:
				Intent myAccoutIntent= new Intent();
				long expire = LoginPage.getExpire(MessageCenterActivity.this) * 1000L;
				long now = System.currentTimeMillis();
				/*加入登录状态判断项*/
				if (expire < now) {
					myAccoutIntent.setClass(MessageCenterActivity.this, LoginActivity.class);
					startActivity(myAccoutIntent);
				} else {
					// With an unexpired login, AsyncCheckLogin runs on a new thread while
					// MyAccountActivity starts without waiting for it.
					new Thread(  
					        new AsyncCheckLogin(MessageCenterActivity.this)  
					).start();
					myAccoutIntent.setClass(MessageCenterActivity.this, MyAccountActivity.class);
					startActivity(myAccoutIntent);
				}
				break;
				
			case R.id.channel5:
				// 当前页面，无需跳转
				return;
			}
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);//退出动画
		}
		
	}
	
	/*弹出右上角功能菜单*/
	public void showPopMenu(){
		View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
		// The popup is focusable, and the PaintDrawable background together with the
		// outside-touchable setting lets a touch outside close it.
		pop_menu = new PopupWindow(title_menu,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		
		pop_menu.setBackgroundDrawable(new PaintDrawable());
		pop_menu.setOutsideTouchable(true);
		
		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		LinearLayout pop_other_layout=(LinearLayout)title_menu.findViewById(R.id.pop_other_layout);
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
		
		// Popup entries reuse MyOnClickListener, which dismisses pop_menu and clears the field.
		pop_title_home.setOnClickListener(new MyOnClickListener());
		pop_title_groupbuy.setOnClickListener(new MyOnClickListener());
		// The extra popup entries are hidden on this screen, leaving only home and group buy.
		pop_other_layout.setVisibility(View.GONE);
		pop_menu.showAsDropDown(messagecenter_more);
		
	}
	
	/**
	 * 消息接收后未读、已读排序.
	 * @param list_data
	 */
	private void sort(List<Map<String, Object>> list_data){
		// isRead values are compared as strings in ascending order, so "0" rows come before "1"
		// rows. Collections.sort is stable, so query order is kept within each group.
		Collections.sort(list_data, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
				String b1 = lhs.get("isRead").toString();
				String b2 = rhs.get("isRead").toString();
				int result = b2 != null ? b1.compareTo(b2) : 0;
				return result;
			}
		});
	}
}
