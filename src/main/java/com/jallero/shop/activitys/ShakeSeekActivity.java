/*
 * Shows a cloud of up to 15 random keyword tags and fetches a fresh set each time the phone is
 * shaken. sendRequest builds a ShakeSeek request from the stored login values and hands it to
 * HttpRequestIntentService together with a Messenger around MyHandler. The reply reaches MyHandler
 * on the main thread, which fills keywordsFlow and, two seconds later, turns shake detection back
 * on. onSensorChanged takes the first strong shake while falg is true, stops listening, vibrates,
 * clears the flow and calls sendRequest again, so the two methods alternate. A tapped keyword
 * opens a product search, and the bottom channel buttons move to other screens.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.pages.ShakeSeekPage;
import com.jallero.pages.T;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.AsyncCheckLogin;
import com.jallero.shop.activitys.util.KeywordsFlow;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.ShakeSeek;
import com.jallero.trade.ShoppingCart;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShakeSeekActivity extends Activity implements SensorEventListener, View.OnClickListener {

	private SensorManager mSensorManager;
	private Vibrator vibrator;
	private LinearLayout load_id;
	private KeywordsFlow keywordsFlow;
	private TextView show;
	private EditText seek;
	private LinearLayout seek_channel1;
	private LinearLayout seek_channel2;
	private LinearLayout seek_channel3;
	private LinearLayout seek_channel4;
	private LinearLayout seek_channel5;
	/**
	 * Shake gate: onSensorChanged clears it on the first shake it accepts, and only the delayed
	 * task in MyHandler sets it back. Events that arrive before the unregister takes effect
	 * therefore cannot start a second request.
	 */
	private boolean falg = true;
	// Set from onStop until the next onResume, so the delayed re-register leaves a stopped screen alone.
	private boolean stopped = false;
	/**
	 * Holds the request page built in sendRequest until MyHandler replaces it with the page from
	 * the reply.
	 */
	private ShakeSeekPage ssp;
	/**
	 * Resources of type "context" from the last reply; null when the reply has none.
	 */
	private List<Resource> list;
	private ShoppingCart shoppingCart;
	/**
	 * Cart badge, refreshed from the stored "qty" in onResume.
	 */
	private TextView ShoppingCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_seek);
		ShopApplication.getApplicationInstance().addActivity(this);
		seek = (EditText) findViewById(R.id.seek);
		seek_channel1 = (LinearLayout) findViewById(R.id.seek_channel1);
		seek_channel2 = (LinearLayout) findViewById(R.id.seek_channel2);
		seek_channel3 = (LinearLayout) findViewById(R.id.seek_channel3);
		seek_channel4 = (LinearLayout) findViewById(R.id.seek_channel4);
		seek_channel5 = (LinearLayout) findViewById(R.id.seek_channel5);
		show = (TextView) findViewById(R.id.seek_show);
		ShoppingCount=(TextView)findViewById(R.id.ShoppingCount);
		load_id=(LinearLayout)findViewById(R.id.seek_load_id);
		seek_channel1.setOnClickListener( this);
		seek_channel2.setOnClickListener( this);
		seek_channel3.setOnClickListener( this);
		seek_channel4.setOnClickListener( this);
		seek_channel5.setOnClickListener( this);
		seek.setOnClickListener(this);
		shoppingCart=ShoppingCart.getShoppingCartInstance(this);

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// 发送异步请求，进行数据加载
		sendRequest();

		// keywordsFlow is looked up after sendRequest, but the reply is delivered through the
		// main-thread handler, and that can only run after onCreate returns.
		keywordsFlow = (KeywordsFlow) findViewById(R.id.frameLayout1);
		keywordsFlow.setDuration(2000L);
		// Item clicks in the flow come to this activity's onClick, where the TextView branch
		// searches for the tapped word.
		keywordsFlow.setOnItemClickListener(this);
		

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShakeSeekActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Created in sendRequest on the main thread with the no-argument constructor, so it is bound
	 * to the main looper and may touch views. It receives the service reply through the Messenger.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		// 重写此方法,接受数据
		@Override
		public void dispatchMessage(Message msg) {
			// Every message is handled the same way after the default dispatch, whatever its what
			// code.
			super.dispatchMessage(msg);
			// Undoes what sendRequest did: hides the loading row and shows the result view.
			show.setVisibility(View.VISIBLE);
			load_id.setVisibility(View.GONE);

			// 此处可以更新UI,得到回调的数据
			Bundle bundle = msg.getData();
			// The reply page is stored under "responsePage" and replaces the request page in ssp.
			ssp = (ShakeSeekPage) bundle.getParcelable("responsePage");

			// When this returns null the loop is skipped, content stays empty, and the flow is fed
			// nothing.
			list = ssp.getResourceByType("context");
			List<Map<String, String>> content = new ArrayList<Map<String, String>>();
			if (list != null) {
				for (Resource r : list) {
					T t = r.getProperty();
					// Each resource becomes one map with "text" and "color" keys, which
					// feedKeywordsFlow reads back.
					Map<String, String> map = new HashMap<String, String>();
					map.put("text", t.getH());
					map.put("color", t.getQ());
					content.add(map);
				}
			}
			feedKeywordsFlow(keywordsFlow, content);
			keywordsFlow.go2Show(1);
			// Waits two seconds before listening again, so motion left over from the last shake
			// cannot start another request right away. The listener comes back on the main
			// thread, and not for a screen stopped meanwhile; its onResume registers it.
			new Thread() {
				public void run() {
					super.run();
					try {
						sleep(2000);
						runOnUiThread(new Runnable() {
							public void run() {
								if (!stopped) {
									mSensorManager.registerListener(ShakeSeekActivity.this,
										    mSensorManager
										    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
										    SensorManager.SENSOR_DELAY_NORMAL);
								}
								// falg is reset even for a stopped screen, so after onResume
								// registers again the next shake is accepted.
								falg = true;
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}

	// 发送服务去取数据
	private void sendRequest() {
		// Shows the loading row instead of the results until MyHandler answers.
		show.setVisibility(View.GONE);
		load_id.setVisibility(View.VISIBLE);
		ShakeSeek ss = new ShakeSeek();
		// User id, name and token come from the values LoginPage has stored.
		ss.setUserId(LoginPage.getUserid(getApplicationContext()));
		ss.setUserName(LoginPage.getUsername(getApplicationContext()));
		ss.setToken(LoginPage.getUserToken(getApplicationContext()));
		// Asks for 15 tags of type "TAGS_BY_RANDOM".
		ss.setSize(15);
		ss.setType("TAGS_BY_RANDOM");

		Intent intent = new Intent(this, HttpRequestIntentService.class);
		MyHandler handler = new MyHandler();
		// ssp now holds the request page; MyHandler overwrites it with the reply.
		ssp = new ShakeSeekPage(this, ss);
		intent.putExtra("requestPage", ssp);
		// The Messenger lets the service post its reply back to this handler.
		Messenger messenger = new Messenger(handler);
		intent.putExtra("messenger", messenger);
		startService(intent);
	}

	/**
	 * Feeds each keyword and then its color in list order, so the i-th word and the i-th color go
	 * in together. An empty list feeds nothing.
	 */
	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			List<Map<String, String>> arr) {

		for (int i = 0; i < arr.size(); i++) {
			String tmp = arr.get(i).get("text");
			String color = arr.get(i).get("color");
			keywordsFlow.feedKeyword(tmp);
			keywordsFlow.feedKeycolor(color);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ShakeSeekActivity");
		MobclickAgent.onResume(this);
		// Cleared before registering, so a delayed task from MyHandler that runs after this point
		// may register as well.
		stopped = false;
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		 // Cart badge from the stored "qty": 0 or less hides it, 1 to 99 uses cart_num, and 100 or
		 // more uses num_hundred. For example, qty 120 gives num_hundred with the text "120". If
		 // StoreHelper throws, the trace is printed and the badge keeps its old state.
		 StoreHelper helper = new StoreHelper(this);
        try {
            if (helper.getInteger("qty") > 0) {
                if (helper.getInteger("qty") < 100) {
                    ShoppingCount.setBackgroundResource(R.drawable.cart_num);
                } else {
                    ShoppingCount.setBackgroundResource(R.drawable.num_hundred);
                }
                ShoppingCount.setText(helper.getInteger("qty") + "");
                ShoppingCount.setVisibility(View.VISIBLE);
            } else {
                ShoppingCount.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

	}

	@Override
	protected void onStop() {
		// Set before unregistering, so a delayed task already waiting in MyHandler will not
		// register the listener again.
		stopped = true;
		mSensorManager.unregisterListener(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mSensorManager.unregisterListener(this);
		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {// 重力感应器模式匹配时,手机振动

		int sensorType = event.sensor.getType();

		// values[0]、values[1]、values[2]分别是x、y、z轴上的加速度
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// A shake is any one axis above 16 in absolute value. For example, values {3, 17.2,
			// 9.8} pass on y. Gravity alone, about 9.8 on the axis facing down, does not pass.
			if ((Math.abs(values[0]) > 16 || Math.abs(values[1]) > 16 || Math
					.abs(values[2]) > 16)
					&& falg) {
				falg = false;

				// Listening stops for the whole request and comes back two seconds after MyHandler
				// handles the reply.
				mSensorManager.unregisterListener(this);
				vibrator.vibrate(500);
				// Keywords, views and colors are all cleared before the new request, so the new
				// tags do not mix with the old ones.
				keywordsFlow.rubKeywords();
				keywordsFlow.rubAllViews();
				keywordsFlow.rubKeycolor();
				sendRequest();

			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}



	@Override
	public void onClick(View view) {
		// A TextView with non-empty text opens SearchProductsActivity with the text as
		// "searchInfo". The switch below still runs on the same view's id.
		if(view instanceof TextView){
			String keyword=((TextView)view).getText().toString();
			if(!TextUtils.isEmpty(keyword)){
				Intent intent = new Intent();
                intent.putExtra("searchInfo", keyword);
				intent.setClass(this, com.jallero.shop.activitys.SearchProductsActivity.class);
				startActivity(intent);
			}
			
		}
		Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.seek:
                Intent seekItent = new Intent();
                seekItent.setClass(this, com.jallero.shop.activitys.ProductSearchActivity.class);
                startActivity(seekItent);
                break;
            case R.id.seek_channel1:
                intent.setClass(this, com.jallero.shop.activitys.ShopHomeActivity.class);
                startActivity(intent);
                // Only the home channel also closes this screen.
                this.finish();
                break;
            case R.id.seek_channel2:
                intent.setClass(this, com.jallero.shop.activitys.ClassifiedActivity.class);
                startActivity(intent);
                break;
            case R.id.seek_channel3:
                intent.setClass(this, com.jallero.shop.activitys.ShopingCartActivity.class);
                startActivity(intent);
                // The cart opens with a bottom_enter animation while this screen fades out.
                this.overridePendingTransition(R.anim.bottom_enter,
                        R.anim.fade_out);
                break;
            case R.id.seek_channel4:
            	Intent myAccoutIntent = new Intent();
            	// The stored expiry is in seconds and is scaled to milliseconds to compare with
            	// the clock. An expiry of 0 gives 0 ms, which is below the current time, so the
            	// login screen opens.
            	if(LoginPage.getExpire(this)*1000L < System.currentTimeMillis()){
            		myAccoutIntent.setClass(this, LoginActivity.class);
                	startActivity(myAccoutIntent);
            	}else{
            		// AsyncCheckLogin runs on its own thread while MyAccountActivity opens at
            		// once.
            		new Thread(new AsyncCheckLogin(this)).start();
                	myAccoutIntent.setClass(this, MyAccountActivity.class);
                	startActivity(myAccoutIntent);
            	}
               
                break;
            case R.id.seek_channel5:
            	Intent moreCartIntent = new Intent();
            	moreCartIntent.setClass(this, MoreActivity.class);
            	startActivity(moreCartIntent);  
            	break;
        }
		
	}

}
