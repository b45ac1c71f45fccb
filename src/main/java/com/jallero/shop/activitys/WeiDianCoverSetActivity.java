/*
 * Shows the store's current front-page cover and opens the background chooser. Each time the
 * screen resumes, it asks renovation.mould.getBackgroundImage for the user's template images.
 * UsedModePicture turns the reply into modList, one map per template holding code, URL, default
 * marker and a false "flag". The image whose "default" is "1" is loaded into the cover view
 * through a Volley ImageLoader backed by BitmapCache. Tapping the change area or its text starts
 * ChoiceBgAnduploadActivity with modList passed in the extras.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.core.ServiceRequest;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.util.JsonUtil;
import com.jallero.volley.RequestQueue;
import com.jallero.volley.toolbox.BitmapCache;
import com.jallero.volley.toolbox.ImageLoader;
import com.jallero.volley.toolbox.NetworkImageView;
import com.jallero.volley.toolbox.Volley;
import com.umeng.socialize.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微店首页上面封面的设置
 * **/
public class WeiDianCoverSetActivity extends Activity implements View.OnClickListener{
	private RequestQueue mQueue;
	private int userId;
	private HttpUtils httpUtils;
	private ImageView myweidianBack;
	private LinearLayout coverLinearLayouts;
	private TextView weidian_head_title;
	private ImageButton login_more;
	private LinearLayout weidian_coveralter;
	private TextView alterbgTV;
	private TextView weidianComplete;
	private NetworkImageView coverImageView;
	private ImageLoader imageLoader;
	/**
	 * Null until the first successful response arrives. It is replaced, not appended to, on every
	 * resume.
	 */
	public ArrayList<Map<String, Object>> modList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weidian_covertoset);
		// The queue and loader are created once per activity and reused by every setImageUrl call
		// on the cover view.
		mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue,new BitmapCache());
		initView();
		userId = LoginPage.getUserid(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The request is sent from onResume rather than onCreate, so returning from the background
		// chooser reloads the cover that is now in use.
		ObtainUsedModePicture(userId);
	}
	
	/**
	 * 现在使用中的模板图片
	 * */
	private void ObtainUsedModePicture (int userId){
		try {
			ServiceRequest serviceRequest = new ServiceRequest();
			serviceRequest.setScope("renovation.mould.getBackgroundImage");
			serviceRequest.setNewWay(true);
			Map<String, Object> serviceRequestParams = new HashMap<String, Object>();
			serviceRequestParams.put("userId", userId);
			serviceRequest.putParams("param", JsonUtil.MapToJSON(serviceRequestParams));
			httpUtils=new HttpUtils(this);
			httpUtils.setNewWay(serviceRequest.isNewWay());
			httpUtils.setHttpRequestURL(serviceRequest.getScope());
			httpUtils.setHttpRequestParams(serviceRequest);
			httpUtils.get(new UsedModePicture());
			Log.i("微店获取第3个接口现在使用中模板接口的请求参数=============："+ serviceRequest.getParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * java方法--根据图片的url路径获得Bitmap对象 
	 */
    public static Bitmap getBitMap(String urlpath) {
        // Opens the URL and decodes the stream on the calling thread, blocking it. It returns null
        // when an IOException occurs or when the data cannot be decoded as an image.
        Bitmap map = null;
        try {
            URL url = new URL(urlpath);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream in;
            in = conn.getInputStream();
            map = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }
    
	/**
	 * 尺寸转换
	 * **/
    public static int dp2px(Context context, float dpValue){
    	float scale = context.getResources().getDisplayMetrics().density;
    	// Adds 0.5 before truncating so the result rounds to the nearest pixel. For example, 80 dp
    	// at density 2.0 gives 160.5, which becomes 160 px.
    	return (int)(dpValue * scale +0.5f);
    }
	
	
	/**
	 * 初始化控件
	 * **/
	private void initView(){
		weidian_head_title=(TextView)findViewById(R.id.weidian_head_title);
		weidian_head_title.setText("封面设置");
		alterbgTV=(TextView)findViewById(R.id.alterbgTV);
		alterbgTV.setOnClickListener(this);
		myweidianBack=(ImageView)findViewById(R.id.myweidianBack);
		myweidianBack.setOnClickListener(this);
		coverImageView=(NetworkImageView)findViewById(R.id.coverImageView);
		login_more=(ImageButton)findViewById(R.id.login_more);
		login_more.setVisibility(View.GONE);
		weidianComplete=(TextView)findViewById(R.id.weidianComplete);
		weidianComplete.setVisibility(View.GONE);
		weidianComplete.setOnClickListener(this);
		coverLinearLayouts=(LinearLayout)findViewById(R.id.coverLinearLayouts);
		DisplayMetrics DM = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(DM);
		// The cover is the screen width minus 80 dp, in a 3:4 ratio. On a 1080 px screen at
		// density 2.0: 1080-160 = 920 px wide and 920*4/3 = 1226 px high.
		int marginPX = dp2px(this, 80);
		int ScreenWidthPX = DM.widthPixels;
		int imageWidthPX = ScreenWidthPX - marginPX;
		int imageHeight = imageWidthPX * 4 / 3;
		ViewGroup.LayoutParams layotParams= coverImageView.getLayoutParams();
		ViewGroup.LayoutParams layoutParams2=coverLinearLayouts.getLayoutParams();
		layotParams.width = imageWidthPX;
		layotParams.height = imageHeight;
		// The surrounding layout's height is set to the image height, so the container does not
		// need to wrap it.
		layoutParams2.height=imageHeight;
		coverImageView.setLayoutParams(layotParams);
		weidian_coveralter=(LinearLayout)findViewById(R.id.weidian_coveralter);
		weidian_coveralter.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.myweidianBack:
			finish();
			break;
		case R.id.weidian_coveralter:
		case R.id.alterbgTV:
			Bundle bundle=new Bundle();
			// Passes the template list under the key "arrayList"; it holds whatever the latest
			// response produced.
			bundle.putParcelableArrayList("arrayList", (ArrayList) modList);
			intent.putExtras(bundle);
			intent.setClass(WeiDianCoverSetActivity.this, ChoiceBgAnduploadActivity.class);
			startActivity(intent);
					
			break;
		}
	}
	
	//按下后退键
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}


	/**
	 * 使用中模板图片请求回调
	 * **/
	class UsedModePicture extends JsonHttpResponseHandler{
		private MyProgressDialog myProgressDialog;
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog=new MyProgressDialog(WeiDianCoverSetActivity.this, "正在加载....");
			myProgressDialog.show();
		}
		@Override
		public void onFinish() {
			//加载框消除
			super.onFinish();
			myProgressDialog.dismiss();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("微店模板第3个接口获取现在使用中的接口返回数据================" + response);
			// The list is reset before parsing. A non-200 code therefore leaves it empty, and a
			// JSON error partway through leaves only the entries read so far.
			modList=new ArrayList<Map<String,Object>>();
			try {
				if(response.getInt("code")==200){
					JSONObject data=response.getJSONObject("data");
					JSONArray mouldAry=data.getJSONArray("mouldUrlArray");
					for (int i = 0; i < mouldAry.length(); i++) {
						Map<String, Object> map=new HashMap<String, Object>();
						JSONObject mouldObj=mouldAry.getJSONObject(i);
						String mouldCode=mouldObj.getString("mouldCode");
						String mouldUrl=mouldObj.getString("mouldUrl");
						String mDefault=mouldObj.getString("default");
						map.put("mouldCode", mouldCode);
						map.put("mouldUrl", mouldUrl);
						map.put("default", mDefault);
						map.put("flag", false);
						// Only the string "1" selects the cover image. If several entries are
						// marked default, each one calls setImageUrl, and the last one processed
						// is the one displayed.
						if(mDefault.equals("1")){
							Log.i("default字段为1的图片Url==========="+mouldUrl);
							coverImageView.setImageUrl(mouldUrl, imageLoader);
						}
						modList.add(map);
					}
				}else{
					// On a failure code the server's "message" text is shown, and the cover keeps
					// whatever image it had before.
					String msg=response.getString("message");
					Toast.makeText(WeiDianCoverSetActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
}
