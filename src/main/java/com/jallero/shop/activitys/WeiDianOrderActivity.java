/*
 * Shows a shop order page in a WebView and lets the page start a share of the shop to social
 * platforms. onCreate reads the order URL and the share text and image from the launching Intent,
 * then loads the page. When the page navigates to its share URL, a popup offers platforms; each
 * choice posts a share request to the server, and its handler shares through Umeng's ShareAction
 * or the Weibo SDK. The share_id field links these steps: it is reset before each request, filled
 * from the server reply, saved across recreation, and sent back when a share fails or a Weibo
 * response arrives.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.jallero.conf.AccessTokenKeeper;
import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.util.JsonUtil;
import com.jallero.util.QualityCompressBitmap;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IWeiboHandler.Response so the Weibo SDK can deliver share results to onResponse.
 */
public class WeiDianOrderActivity extends Activity implements IWeiboHandler.Response {

	private WebView webview;
	/**
	 * URL of the page loaded by initView, taken from the "orderUrl" extra.
	 */
	private String orderUrl;
	private TextView down_base_line;
	private PopupWindow pop_share;
	/**
	 * Share extras read in initView; each GetShareUrlHandler captures shareTitle2 and shareContent
	 * when it is created and downloads shareImage.
	 */
	private String shareImage,shareContent,shareTitle2;
	private String shareImageLink2;
	private HttpUtils httpUtils;
	/**
	 * Server id of the current share. It is reset to 0 before each request, saved in
	 * onSaveInstanceState, and reported by FlopRequest and onResponse.
	 */
	private int share_id;
	private StoreHelper storeHelper;
	/**
	 * Read once in onCreate from StoreHelper and sent as store_id with every share request.
	 */
	private int storeId;
	/**
	 * storeId must be read before any share click can use it. The Weibo API is created and
	 * registered before handleWeiboResponse. On recreation, share_id is restored first so
	 * onResponse reports the right id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myweidian_order);
		
		orderUrl=getIntent().getStringExtra("orderUrl");
		Log.i("订单页面的orderUrl==========================="+orderUrl);
		storeHelper=new StoreHelper(WeiDianOrderActivity.this);
		storeId=storeHelper.getInteger("storeId");
		initView();
		
		mWeiboShareAPI =WeiboShareSDK.createWeiboAPI(this,"YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		
		if (savedInstanceState != null) {
			share_id = savedInstanceState.getInt("share_id");
			// Runs only when the activity is being recreated, so a fresh launch never handles a
			// Weibo result from its start Intent.
			mWeiboShareAPI.handleWeiboResponse(getIntent(), (IWeiboHandler.Response) this);
		}
		
	}


	private void showSharePopWindow() {
		 View detail_share = LayoutInflater.from(this).inflate(R.layout.detail_share, null);
		 // Full-screen and focusable, so the popup takes touches for the whole window until it is
		 // dismissed.
		 pop_share = new PopupWindow(detail_share, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		 pop_share.setSoftInputMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		 // A transparent background together with setOutsideTouchable lets touches outside the
		 // content dismiss the popup; tapping share_bg dismisses it through PopupClick as well.
		 ColorDrawable cd = new ColorDrawable(0);
		 pop_share.setBackgroundDrawable(cd);
		 pop_share.setOutsideTouchable(true);
		 
		 TextView share_weibo=(TextView) detail_share.findViewById(R.id.share_weibo);
		 TextView share_tencent_weibo=(TextView) detail_share.findViewById(R.id.share_tencent_weibo);
		 TextView detail_share_cancle=(TextView) detail_share.findViewById(R.id.detail_share_cancle);
		 TextView share_weixin=(TextView) detail_share.findViewById(R.id.share_weixin);
		 TextView share_weixin_friend=(TextView) detail_share.findViewById(R.id.share_weixin_friend);
		 TextView share_qq=(TextView) detail_share.findViewById(R.id.share_qq);
		 TextView share_qq_zone=(TextView) detail_share.findViewById(R.id.share_qq_zone);
		 View share_bg=detail_share.findViewById(R.id.share_bg);
		 
		 share_weibo.setOnClickListener(new PopupClick());
		 share_tencent_weibo.setOnClickListener(new PopupClick());
		 detail_share_cancle.setOnClickListener(new PopupClick());
		 share_bg.setOnClickListener(new PopupClick());
		 share_weixin.setOnClickListener(new PopupClick());
		 share_weixin_friend.setOnClickListener(new PopupClick());
		 share_qq.setOnClickListener(new PopupClick());
		 share_qq_zone.setOnClickListener(new PopupClick());
		 
		 // getHeight returns the FILL_PARENT value -1 given in the constructor, so the y offset is
		 // 1 - (-1) = 2 pixels.
		 pop_share.showAtLocation(down_base_line, Gravity.NO_GRAVITY, 0, 1-pop_share.getHeight());
	}
 
	
	/**
	 * Each handled case first dismisses the popup and nulls it. The share cases then pass a
	 * platform id that GetShareUrlHandler maps to a target: 5 Weibo, 4 SHARE_MEDIA.WEIXIN, 2
	 * WEIXIN_CIRCLE, 3 QQ, 1 QZONE.
	 */
	class PopupClick implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.share_bg:
				if (pop_share!=null) {
					pop_share.dismiss();
					pop_share=null;
				}
				break;
			
			case R.id.share_weibo:
				if (pop_share!=null) {
					pop_share.dismiss();
					pop_share=null;
				}
				getShareUrlRequest(200,shareTitle2,shareImage,5,storeId);
				break;
			case R.id.share_weixin:
				if (pop_share!=null) {
					pop_share.dismiss();
					pop_share=null;
				}
				getShareUrlRequest(200,shareTitle2,shareImage,4,storeId);
				break;
			case R.id.share_weixin_friend:
				if (pop_share!=null) {
					pop_share.dismiss();
					pop_share=null;
				}
				getShareUrlRequest(200,shareTitle2,shareImage,2,storeId);
				break;
			case R.id.share_qq:
				if (pop_share!=null) {
					pop_share.dismiss();
					pop_share=null;
				}
				getShareUrlRequest(200,shareTitle2,shareImage,3,storeId);
				break;
			case R.id.share_qq_zone:
				if (pop_share!=null) {
					pop_share.dismiss();
					pop_share=null;
				}
				getShareUrlRequest(200,shareTitle2,shareImage,1,storeId);
				break;
			case R.id.detail_share_cancle:
				if (pop_share!=null) {
					pop_share.dismiss();
					pop_share=null;
				}
				break;
			}
		}
	}
	
	/**
	 * Puts the share fields into a map, turns it into a JSON string under "param", and posts it to
	 * scope wdz.doshare.share. Every shown caller passes 200 as productID. Any exception is
	 * printed and swallowed, so no dialog or share follows it.
	 */
	public void getShareUrlRequest(int productID,String title,String imageUrl,int platId,int storeId){
		try {
			Map<String, Object> params=new HashMap<String, Object>();
			params.put("shop_id", LoginPage.getUserid(WeiDianOrderActivity.this));
			params.put("product_id", productID);
			params.put("share_title", title);
			params.put("share_img", imageUrl);
			params.put("params", "");
			params.put("plat_id", platId);
			params.put("store_id", storeId);
			
			ServiceRequest request=new ServiceRequest();
			request.setScope("wdz.doshare.share");
			request.putParams("param", JsonUtil.MapToJSON(params));

			// A new HttpUtils replaces the field on each call; FlopRequest does the same.
			httpUtils=new HttpUtils(WeiDianOrderActivity.this);
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			// Cleared before posting. If this share fails before the server returns an id, 0 is
			// reported rather than the id of an earlier share.
			share_id = 0;
			// Building the handler also starts the background download of shareImage, so the image
			// loads while the request is in flight.
			httpUtils.post(new GetShareUrlHandler(platId));
			Log.i("==获取分享链接请求参数="+httpUtils.getHttpRequestParams());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches and decodes an image on the calling thread. Returns null on an IOException or when
	 * BitmapFactory cannot decode the data.
	 */
	public static Bitmap getBitMap(String urlpath) {  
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
	
	@SuppressLint("NewApi")
	@TargetApi(9)
	private Bitmap returnBitmap(String url) { 
        // permitAll applies to the current thread and stays in force after this method returns, so
        // the network read raises no StrictMode violation on that thread.
        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(threadPolicy);
        Bitmap bitmap = null; 
        try { 
            URL fileUrl = new URL(url); 
            HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection(); 
            conn.setDoInput(true); 
            conn.connect(); 
            InputStream is = conn.getInputStream(); 
            bitmap = BitmapFactory.decodeStream(is); 
            is.close(); 
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 
        return bitmap; 
    }
		
	
	/**
	 * Reports a failed share to scope wdz.shareresult.handleshare with result 2 and the current
	 * share_id. ShareFlopHandle only logs the reply.
	 */
	private void FlopRequest(){
		try {
			ServiceRequest request=new ServiceRequest();
			request.setScope("wdz.shareresult.handleshare");
			Map<String, Object> params=new HashMap<String, Object>();
			params.put("result", 2);
			params.put("share_id", share_id);
			request.putParams("param", JsonUtil.MapToJSON(params));
			
			Log.i("========取消分享或分享失败时请求参数========="+request.getParam());
			
			httpUtils=new HttpUtils(WeiDianOrderActivity.this);
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.post(new ShareFlopHandle());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Umeng share callbacks. Success only shows a toast; an error shows a toast and reports
	 * through FlopRequest; a cancel does nothing, so cancellations are never reported to the
	 * server.
	 */
	public UMShareListener umShareListener=new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA arg0) {
			Toast.makeText(WeiDianOrderActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onError(SHARE_MEDIA arg0, Throwable arg1) {
			Toast.makeText(WeiDianOrderActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
			FlopRequest();
		}
		@Override
		public void onCancel(SHARE_MEDIA arg0) {
		}
		
	};
	
	/**
	 * The field initializers run when the handler is built. Content, title and the default link
	 * are therefore fixed at click time from the activity fields and the "shareLink" extra.
	 */
	class GetShareUrlHandler extends JsonHttpResponseHandler{
		
		private int plat_id=0;
		private String content=shareContent;
		private Bitmap bitmap=null;
		private MyProgressDialog myProdialog;
		// Without a link from the server the shop's own link is shared.
		private String shareTitle=shareTitle2,share_link=getIntent().getStringExtra("shareLink");
		private UMImage image;
		
		public GetShareUrlHandler(int plat_id) {
			this.plat_id=plat_id;
			// Compresses the downloaded image at quality 50 on a separate thread. bitmap stays
			// null if shareImage is empty or the download returns null.
			new Thread(new Runnable() {
				public void run() {
					if (!TextUtils.isEmpty(shareImage)) {
					bitmap=QualityCompressBitmap.compressBitmap(returnBitmap(shareImage), 50);
					}
				}
			}).start();
		}
		
		@Override
		public void onStart() {
			super.onStart();
			// onFinish cancels this dialog, so it depends on onStart having created it first.
			myProdialog=new MyProgressDialog(WeiDianOrderActivity.this, "正在加载......");
			myProdialog.show();
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			myProdialog.cancel();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("==微店长分享返回=response=="+response);
			try {
				// Only code 200 updates share_id and share_link; otherwise share_id stays 0 and
				// the Intent's link is shared. A missing "code", "data", "share_id" or
				// "share_link" key throws JSONException, and nothing is shared.
				if (response.getInt("code")==200) {
					JSONObject resultObj=response.getJSONObject("data");
					share_id=resultObj.getInt("share_id");
					share_link=resultObj.getString("share_link");
					if (!share_link.startsWith("http://")) {
						share_link="http://"+share_link;
					}
				}
				// bitmap is read when the response arrives. If the background thread has not
				// finished, it is still null and the bundled sharelining drawable is used. In both
				// branches the UMImage wraps bitmap itself.
				if (bitmap!=null) {
					Paint p = new Paint(); 
					Bitmap newb = Bitmap.createBitmap( 300, 300, Bitmap.Config.ARGB_8888 ); 
					Canvas canvasTemp = new Canvas( newb ); 
					canvasTemp.drawBitmap(bitmap, 50, 50, p); 
					image=new UMImage(WeiDianOrderActivity.this, bitmap);
				}else {
					bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.sharelining);
					Paint p = new Paint(); 
					Bitmap newb = Bitmap.createBitmap( 300, 300, Bitmap.Config.ARGB_8888 ); 
					Canvas canvasTemp = new Canvas( newb ); 
					canvasTemp.drawBitmap(bitmap, 50, 50, p); 
					image=new UMImage(WeiDianOrderActivity.this, bitmap);
				}
				
				// A plat_id without a case here shares nothing.
				switch (plat_id) {
				case 1:
					   new ShareAction(WeiDianOrderActivity.this).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
						.withTitle(shareTitle)
						.withText(content)
						.withTargetUrl(share_link)
						.withMedia(image)
						.share();
					break;
				case 2:
					new ShareAction(WeiDianOrderActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
					.withTitle(shareTitle)
					.withText(content)
					.withTargetUrl(share_link)
					.withMedia(image)
					.share();
					break;
				case 3:
					new ShareAction(WeiDianOrderActivity.this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
					.withTitle(shareTitle)
					.withText(content)
					.withTargetUrl(share_link)
					.withMedia(image)
					.share();
					
					break;
				case 4:
					new ShareAction(WeiDianOrderActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
					.withTitle(shareTitle)
					.withText(content)
					.withTargetUrl(share_link)
					.withMedia(image)
					.share();
					break;
				case 5:
					// The Weibo path uses the raw bitmap instead of the UMImage.
					sendMultiMessage(content,bitmap,share_link);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Handles the reply to FlopRequest; both outcomes are only logged.
	 */
	class ShareFlopHandle extends JsonHttpResponseHandler{

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("========取消分享或分享失败时请求成功返回响应处理========="+response);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("========取消分享或分享失败时请求失败返回响应处理========="+errorResponse);
		}
	}
	
	/**
	 * Created and registered in onCreate, and used by sendMultiMessage and handleWeiboResponse.
	 */
	private IWeiboShareAPI  mWeiboShareAPI = null;
	
	/**
	 * Bundles the text, image and webpage objects into one multi-message; the transaction id is
	 * the current time in milliseconds.
	 */
	private void sendMultiMessage(String contenxt,Bitmap imageUrl,String targetUrl) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); // 初始化微博的分享消息
		weiboMessage.textObject = getTextObj(contenxt); // 设置文本
		weiboMessage.imageObject = getImageObj(imageUrl); // 设置图片
		weiboMessage.mediaObject = getWebpageObj(contenxt,imageUrl,targetUrl);
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		
		// HomeActivity starts with this share's id before the request is sent, so it knows which
		// share the Weibo result belongs to.
		Intent it=new Intent(WeiDianOrderActivity.this,HomeActivity.class);
		it.putExtra("where", "WeiDianOrderActivity");
		it.putExtra("share_id", share_id);
		startActivity(it);
		
		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.shop.example/shop/unionlogin/sina/receive.php",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// Sends the stored token, or an empty string when none is stored. A token returned through
		// onComplete replaces the stored one.
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this);
		String token = "";
		if (accessToken != null) {
		         token = accessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
		        
			@Override
			public void onWeiboException(WeiboException arg0) {
				
			}
			
			@Override
			public void onComplete(Bundle bundle) {
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				AccessTokenKeeper.writeAccessToken(WeiDianOrderActivity.this, newToken);
			}
			
			@Override
			public void onCancel() {
				
			}
		});

	
	}
	/**
	 * 创建网页消息对象。
	 * 
	 * @return 网页消息对象。
	 */
	private BaseMediaObject getWebpageObj(String content,Bitmap imageUrl,String targetUrl) {
		// identify is a new GUID on every call. The title and default text come from
		// R.string.share_title, not from the share title.
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = getString(R.string.share_title);
		mediaObject.description = content;
		mediaObject.setThumbImage(imageUrl);
		mediaObject.actionUrl = targetUrl;
		mediaObject.defaultText = getString(R.string.share_title);
		return mediaObject;
	}
	
	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj(Bitmap imageUrl) {
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(imageUrl);
		return imageObject;
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj(String contenxt) {
		TextObject textObject = new TextObject();
		textObject.text = contenxt;
		return textObject;
	}

	/**
	 * Reads the share extras, then configures and loads the WebView. The extras must be set before
	 * any share click can use them.
	 */
	private void initView(){
		
		webview=(WebView) findViewById(R.id.webview);
		down_base_line=(TextView) findViewById(R.id.down_base_line);
		
		Intent it=getIntent();
		shareImage=it.getStringExtra("shareImage");
		shareTitle2=it.getStringExtra("shareTitle");
		shareContent=it.getStringExtra("shareContent");
		shareImageLink2=it.getStringExtra("shareImageLink");
		
		WebSettings webSettings=webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);		
		webSettings.setSupportZoom(true);
		
		webview.setVerticalScrollbarOverlay(true);
		
		 webview.getSettings().setJavaScriptEnabled(true); // 设置支持javascript脚本
		 // Bypasses the cache, so the order page is always fetched fresh.
		 webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
         // setDisplayZoomControls exists from API 11 onward; older versions go through
         // setZoomControlHide instead.
         if (Build.VERSION.SDK_INT >= 11) {
        	  webview.getSettings().setDisplayZoomControls(false);
         }else {
             setZoomControlHide(webview);  
		}
         // Together with the overview mode, the wide viewport fits the page's width to the screen.
         webSettings.setUseWideViewPort(true);    
         webSettings.setLoadWithOverviewMode(true); 
         
         // Appends " ShopClient/" plus the version once, skipping it if the agent already contains
         // ShopClient. For example, version 2.3 gives "... ShopClient/2.3", and a null versionName
         // gives "... ShopClient/".
         String user_agent=webSettings.getUserAgentString();
         int a=user_agent.indexOf("ShopClient");
         if (a<0) {
        	 try {
				 PackageManager pm = this.getPackageManager();
				 PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
				 String versionName = pi.versionName;
				 
				 if(versionName != null)
				 {
				    webSettings.setUserAgentString(user_agent + " ShopClient/" + versionName);
				 }
				 else
				 {
				    webSettings.setUserAgentString(user_agent + " ShopClient/");
				 }
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
         }
		 Log.i("UA信息==============="+webSettings.getUserAgentString());
         
		// Returning true for every URL means the WebView never navigates on its own; only the
		// final branch loads the URL, into this same view. Matches use contains, except the share
		// URL, which must match exactly.
		webview.setWebViewClient(new WebViewClient(){
			
			Intent intent=new Intent();
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("示例商城订单页面点击的链接=================="+url);
				if (url.contains("http://goback/")) {
					WeiDianOrderActivity.this.finish();
				}else if(url.equals("http://www.weidianshare.com/")){//分享
					showSharePopWindow();
				}else if (url.contains("http://m.shop.example/") || url.contains("http://store.shop.example/")) {
					
					// Stores tab 2, then finishes any open MyWeiDianActiivty and
					// ShopManagerActivity instances before closing this activity.
					storeHelper.setInteger("tab", 2);
					if (MyWeiDianActiivty.instance != null) {
						MyWeiDianActiivty.instance.finish();
					}
					if (ShopManagerActivity.instance != null) {
						ShopManagerActivity.instance.finish();
					}
					WeiDianOrderActivity.this.finish();
				}else if (url.contains("http://wdz.shop.example/wap/weidian/index.php?subsite=wap")) {
					// Finishes only the MyWeiDianActiivty instance, if one is open, before closing
					// this activity.
					if (MyWeiDianActiivty.instance != null) {
						MyWeiDianActiivty.instance.finish();
					}
					WeiDianOrderActivity.this.finish();
				}else{
					view.loadUrl(url);
				}
				
				return true;
			}
		});
		
		webview.loadUrl(orderUrl);
		
	}
	
		/**
		 * Looks up getZoomButtonsController by reflection and invokes it. Any exception from the
		 * lookup or the call is printed and ignored.
		 */
		public void setZoomControlHide(View view) {  
			    try {  
			        Class webview = Class.forName("android.webkit.WebView");  
			        Method method = webview.getMethod("getZoomButtonsController");      
			        ZoomButtonsController zoom = (ZoomButtonsController)method.invoke(WeiDianOrderActivity.this, null);  
			    } catch (Exception e) {  
			        e.printStackTrace();  
			    }   
			}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Umeng needs the result forwarded here to deliver its callbacks to umShareListener.
		UMShareAPI.get(this).onActivityResult( requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onCreate restore share_id before handling a pending Weibo response.
		outState.putInt("share_id", share_id);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Passes the Weibo response and the current share_id to HomeActivity.shareResult.
		HomeActivity.shareResult(this, baseResp, share_id);
	}
}
