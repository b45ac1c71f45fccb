/*
 * Shows a store statistics page in a WebView and turns certain link clicks into navigation or a
 * share flow. Clicking the page's share link opens a popup of platforms. Picking one first posts a
 * share record to the server, and the reply supplies a share id and link. The content then goes to
 * the Umeng share SDK, or to the Weibo share API for Weibo. The share id is the shared state: it
 * is reset before each request, set from a successful reply and saved across recreation. It is
 * reported back to the server as completed or cancelled from the Umeng callbacks, or handed to
 * HomeActivity for Weibo. The share picture starts as a bundled drawable and is replaced once a
 * background download of the intent's image URL succeeds.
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
import android.graphics.Color;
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
import android.view.WindowManager;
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

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
* @Description:微店统计页面
*/
public class WeiDianStatisticsActivity extends Activity implements IWeiboHandler.Response {
	
	private WebView webview;                           //统计页面WebView
	private String  otatisticsUrl;                     //统计页面URL
	private PopupWindow pop_share;		//分享弹窗
	private TextView down_base_line;	
	private String shareImage;                         //分享图片
	private String shareTitle2;                        //分享标题
	private String shareContent;					   //分享内容
	private String shareImageLink2;                    //分享图标链接
	private Bitmap shareBitmap;          				//分享的图片Bitmap
	/**
	 * Server-issued id of the current share; 0 means none, because getShareUrlRequest resets it
	 * before every request and only a code-200 reply sets it.
	 */
	public int share_id;
	/**
	 * Read once from StoreHelper under "storeId" in onCreate and sent as store_id with every share
	 * request.
	 */
	private int storeId;
	private StoreHelper storeHelper;
	/**
	 * Replaced by a new instance on each request, so it only ever refers to the most recent call.
	 */
	private HttpUtils httpUtils;
	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weidian_statistics);
		
		// Supplied by the starting activity under the key "otatisticsUrl" and loaded only at the
		// end of initView.
		otatisticsUrl=this.getIntent().getStringExtra("otatisticsUrl");
		storeHelper = new StoreHelper(this);
		storeId = storeHelper.getInteger("storeId");
		
		// storeHelper must be set before this call, because the WebViewClient installed here
		// writes the "tab" value through it.
		initView();
		
		// 创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// 注册第三方应用到微博
		mWeiboShareAPI.registerApp();
		
		// Only on recreation is share_id restored and the intent passed to the Weibo API, which
		// reports a share result through onResponse.
		if (savedInstanceState != null) {
			share_id = savedInstanceState.getInt("share_id");
			mWeiboShareAPI.handleWeiboResponse(getIntent(), (IWeiboHandler.Response) this);
		}
	}
	
	/**
	 * @Title:onBackPressed
	 * 设置手机的返回键连接webview一起用*/
	@Override
	public void onBackPressed() {
		// The back key walks back through the WebView history first and closes the activity only
		// when there is nothing left to go back to.
		if(webview.canGoBack()){
		    webview.goBack();
		}else{
			super.onBackPressed();
		}
	}
	
	private void initView() {
		
		webview=(WebView)findViewById(R.id.webview);
		down_base_line=(TextView)findViewById(R.id.down_base_line);
		
		//获取intent携带的分享数据并封装
		Intent intent=getIntent();
		shareImage=intent.getStringExtra("shareImage");
				
		// The default picture is shared until the download, on its own thread, brings the share
		// image; a failed download keeps the default.
		shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable. sharelining);
		// A null or empty image URL skips the download. The null check below keeps the bundled
		// picture when the download or compression yields no bitmap.
		if(!TextUtils.isEmpty(shareImage)) {
			new Thread(new Runnable() {
				public void run() {
					Bitmap bitmap =  QualityCompressBitmap.compressBitmap(returnBitmap(shareImage), 50f);//返回一个Bitmap缓存位图
					if (bitmap != null) {
						shareBitmap = bitmap;
					}
				}
			}).start();
		}
		shareTitle2=intent.getStringExtra("shareTitle");
		shareContent=intent.getStringExtra("shareContent");
		shareImageLink2=intent.getStringExtra("shareImageLink");
		
		WebSettings webSettings=webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true); 
		webview.setVerticalScrollbarOverlay(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);  
		//隐藏webview缩放按钮
		if(android.os.Build.VERSION.SDK_INT >= 11) {
			webview.getSettings().setDisplayZoomControls(false);
		}else {
			setZoomControlHide(webview);
		}
		/**
         * 使用宽视口
         */
        webSettings.setUseWideViewPort(true);
        //缩放至屏幕宽度显示页面
        webSettings.setLoadWithOverviewMode(true);
		
		/**
         * 在UserAgent中加入EbsigClient标识
         */
		String user_agent = webSettings.getUserAgentString();
		// The client marker is appended only when it is absent, so the agent is never tagged
		// twice. With versionName "1.2" the agent becomes "<old agent> JalleroClient/1.2"; a null
		// versionName leaves a bare "JalleroClient/". If the package lookup fails, the agent is
		// left unchanged.
		int uaIndex = user_agent.indexOf("JalleroClient");
		if(uaIndex < 0) {
			try {
				PackageManager pm = getPackageManager();
				PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
				String versionName = pi.versionName;
				if(versionName !=null) {
					/**
                     * 追加版本号
                     */
					webSettings.setUserAgentString(user_agent+" JalleroClient/"+versionName);
				}else {
					webSettings.setUserAgentString(user_agent+" JalleroClient/");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		Log.i("UA信息===============" + webSettings.getUserAgentString());
		
		// Every URL passes through here and true is always returned, so the WebView never
		// navigates on its own. Links that match none of the markers are loaded again explicitly
		// with view.loadUrl.
		webview.setWebViewClient(new WebViewClient(){
			         Intent intent = new Intent();
			         @Override
			         public boolean shouldOverrideUrlLoading(WebView view, String url) {
			        	 Log.i("在统计页面点击示例商城的链接======================="+url);
			        	 // Links are matched by substring, so any URL containing the go-back
			        	 // marker closes this screen.
			        	 if(url.contains("http://goback/")) {
			        		 WeiDianStatisticsActivity.this.finish();
			        		 
			        	 }else if(url.contains("http://m.shop.example/") || url.contains("http://store.shop.example/")) {
			        		 
			        		 // Shop links store tab 2 in the store preferences, then close this
			        		 // screen and, when their static instances are set, the weidian and
			        		 // shop manager screens too.
			        		 storeHelper.setInteger("tab",2);
			        		 if(MyWeiDianActiivty.instance != null) {
			        			 MyWeiDianActiivty.instance.finish();
			        		 }
			        		 if(ShopManagerActivity.instance != null) {
			        			 ShopManagerActivity.instance.finish();
			        		 }
			        		 WeiDianStatisticsActivity.this.finish();
			        		
			        	 }else if(url.contains("http://wdz.shop.example/wap/weidian/index.php?subsite=wap")) {
			                   // The weidian index link closes only the weidian screen and this
			                   // one. Unlike the shop links, it leaves the stored tab untouched.
			                   if(MyWeiDianActiivty.instance != null) {
			                	   MyWeiDianActiivty.instance.finish();
			        		   }
			        		   WeiDianStatisticsActivity.this.finish();
			        	 }else if(url.equals("http://share.shop.example/")){
			        		 showSharePopWindow();
			        	 }else {
			        		 view.loadUrl(url);
			        	 }
			        	 return true;
			         }  
			   });

		// Loaded after the client is installed, so the first page's links already go through
		// shouldOverrideUrlLoading.
		webview.loadUrl(otatisticsUrl);
	}
	
	/**
	 * @Title: showSharePopWindow  
	 * @Description: 显示分享的弹窗  
	 * @return void  return type
	 */
	private void showSharePopWindow() {
		View detail_share = LayoutInflater.from(this).inflate(R.layout.detail_share, null);
		// The popup fills the screen and is focusable, so it takes touch and key input. The
		// transparent background plus outside-touchable lets taps outside it dismiss it.
		pop_share = new PopupWindow(detail_share, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,true);
		pop_share.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		//设置透明背景
		pop_share.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop_share.setOutsideTouchable(true);
			
		TextView share_weibo = (TextView) detail_share.findViewById(R.id.share_weibo);
		TextView share_tencent_weibo = (TextView) detail_share.findViewById(R.id.share_tencent_weibo);
		TextView detail_share_cancle = (TextView) detail_share.findViewById(R.id.detail_share_cancle);
		TextView share_weixin = (TextView) detail_share.findViewById(R.id.share_weixin);
		TextView share_weixin_friend = (TextView) detail_share.findViewById(R.id.share_weixin_friend);
		TextView share_qq = (TextView) detail_share.findViewById(R.id.share_qq);
		TextView share_qq_zone = (TextView) detail_share.findViewById(R.id.share_qq_zone);
		View share_bg = detail_share.findViewById(R.id.share_bg);
		// Each view gets its own PopupClick, but all of them act on the shared pop_share field. A
		// click on any one therefore dismisses the whole popup, and the background view acts as a
		// cancel.
		share_weibo.setOnClickListener(new PopupClick());
		share_tencent_weibo.setOnClickListener(new PopupClick());
		detail_share_cancle.setOnClickListener(new PopupClick());
		share_bg.setOnClickListener(new PopupClick());
		
		share_weixin.setOnClickListener(new PopupClick());
		share_weixin_friend.setOnClickListener(new PopupClick());
		share_qq.setOnClickListener(new PopupClick());
		share_qq_zone.setOnClickListener(new PopupClick());
		 // 显示弹窗
		pop_share.showAtLocation(down_base_line, Gravity.NO_GRAVITY, 0,1 - pop_share.getHeight()); 
	}
	
	class PopupClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Each share case dismisses the popup and nulls the field before requesting, so a
			// repeated click does not dismiss it twice. Each then calls getShareUrlRequest with
			// product id 200 and its platform code; for example, the Moments button sends plat_id
			// 2.
			switch (v.getId()) {

			case R.id.share_weibo:
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				//先让店主在服务器上已分享，获取分享id和分享链接
				getShareUrlRequest(200, shareTitle2, shareImage, 5,storeId);
				

				break;
			case R.id.share_weixin: //微信好友
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				
				getShareUrlRequest(200, shareTitle2, shareImage, 4,storeId);
				break;

			case R.id.share_weixin_friend://朋友圈
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				getShareUrlRequest(200, shareTitle2, shareImage, 2,storeId);
				break;
			case R.id.share_qq://QQ好友
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				getShareUrlRequest(200, shareTitle2, shareImage, 3,storeId);
				break;
			case R.id.share_qq_zone://QQ空间
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				getShareUrlRequest(200, shareTitle2, shareImage, 1,storeId);
				break;
			case R.id.detail_share_cancle: // 取消
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				break;

			case R.id.share_bg://取消
				if(pop_share!=null){
					pop_share.dismiss();
					pop_share=null;
				}
				break;
			}
		}

	}
	/**
	 * 向服务器请求分享ID和分享链接
	 * platId:(1:QQ空间 2:朋友圈 3:QQ好友 4:微信好友 5:新浪微博)
	 */
	public void getShareUrlRequest(int productID,String title,String imageUrl,int platId,int storeId) {
		// The parameters are serialised to JSON under "param". Any exception here is only printed,
		// so no request is posted and no progress dialog appears.
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			// shop_id is the logged-in user's id from LoginPage, not storeId, which goes
			// separately as store_id.
			params.put("shop_id",LoginPage.getUserid(this));
			params.put("product_id",productID);
			params.put("share_title",title);
			params.put("share_img",imageUrl);
			params.put("params","");
			params.put("plat_id", platId);
			params.put("store_id", storeId);
			
		    ServiceRequest request = new ServiceRequest();
	        request.setScope("wdz.doshare.share");  
	        request.putParams("param", JsonUtil.MapToJSON(params));
	        
			httpUtils = new HttpUtils(WeiDianStatisticsActivity.this);
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			// Resetting to 0 before posting means that a non-200 or unparsable reply leaves 0
			// instead of the previous share's id, and 0 is what completeShare or cancelShare would
			// then report.
			share_id = 0;
			// The handler keeps platId so that the reply knows which platform to share to.
			httpUtils.post(new GetShareUrlHandler(platId));
			Log.i("==获取分享链接请求参数="+httpUtils.getHttpRequestParams());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * @ClassName: GetShareUrlHandler  
	 * @Description: 获取分享链接处理函数  
	 */
	class GetShareUrlHandler extends JsonHttpResponseHandler {
		// Without a link from the server the shop's own link is shared.
		private String share_link = getIntent().getStringExtra("shareLink");
		/**
		 * Always overwritten by the constructor; the values 1–5 follow the table above
		 * getShareUrlRequest.
		 */
		private int plat_id = 0;
		private MyProgressDialog myProdialog;
		/**
		 * Captured when the handler is built, so it holds the intent's share content for this
		 * request.
		 */
		private String content = shareContent;

		public GetShareUrlHandler(int plat_id) {
			super();
			this.plat_id = plat_id;
		}

		@Override
		public void onStart() {
			super.onStart();
			// The dialog is created here and cancelled in onFinish, so onStart must run before
			// onFinish for the cancel to have a dialog.
			myProdialog = new MyProgressDialog(WeiDianStatisticsActivity.this, "正在加载......");
			myProdialog.show();
		}
		@Override
		public void onFinish() {
			super.onFinish();
			myProdialog.cancel();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("==微店长分享返回=response=="+response);
			try {
				if(response.getInt("code") ==200) {

					JSONObject data = response.getJSONObject("data");
					 // A missing "data", "share_id" or "share_link" throws JSONException, which
					 // the catch below only prints, so no share happens.
					 share_id = data.getInt("share_id");
					 share_link = data.getString("share_link");
					 
					 if(!share_link.startsWith("http://")) {
						 share_link = "http://"+share_link;
					 }
					 Log.i("微店首页的分享链接================================="+share_link);
				}
				Paint p= new Paint();
				Bitmap newb = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888 );  
				Canvas canvasTemp = new Canvas(newb);  
				canvasTemp.drawBitmap(shareBitmap, 50, 50, p); 
				// Wraps whatever shareBitmap holds when the reply arrives: the bundled picture, or
				// the downloaded one if that thread has already finished.
				UMImage image =new UMImage(WeiDianStatisticsActivity.this,shareBitmap);
				// Codes 1 to 4 go through Umeng with umShareListener reporting the outcome. Code 5
				// goes to the Weibo SDK, whose result arrives through onResponse instead. Any
				// other code shares nothing.
				switch (plat_id) {
				case 1://QQ空间
					new ShareAction(WeiDianStatisticsActivity.this).setPlatform(SHARE_MEDIA.QZONE)  
		            .setCallback(umShareListener)  
		            .withTitle(shareTitle2)  
		            .withText(content)
		            .withTargetUrl(share_link)  
		            .withMedia(image)  
		            .share();
					
					break;
				case 2://微信朋友圈
					
					new ShareAction(WeiDianStatisticsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)  
		            .setCallback(umShareListener)  
		            .withTitle(shareTitle2)  
		            .withText(content)
		            .withTargetUrl(share_link)  
		            .withMedia(image)  
		            .share();
					
					break;
				case 3://QQ好友
					new ShareAction(WeiDianStatisticsActivity.this).setPlatform(SHARE_MEDIA.QQ)  
		            .setCallback(umShareListener)  
		            .withTitle(shareTitle2)  
		            .withText(content)
		            .withTargetUrl(share_link)  
		            .withMedia(image)  
		            .share();
					
					break;
				case 4://微信好友
					new ShareAction(WeiDianStatisticsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)  
		            .setCallback(umShareListener)  
		            .withTitle(shareTitle2)  
		            .withText(content)
		            .withTargetUrl(share_link)  
		            .withMedia(image)  
		            .share();
					break;
				case 5://新浪微博

					// Weibo receives the content as its text, the current bitmap as both image and
					// thumbnail, and the server's link as the target.
					sendMultiMessage(content,shareBitmap,share_link);
					
					break;
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Receives the server's answer to a completed or cancelled report and only logs it; the
	 * outcome does not change the screen or share_id.
	 */
	class ShareFlopHandle extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=完成、取消response="+response);
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("=完成、取消errorResponse="+errorResponse);
		}
	}
	
	/**
	 * 完成分享
	 */
	private void completeShare() {
		// Reports result 1 (completed) for the current share_id. cancelShare posts to the same
		// scope with result 2.
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("wdz.shareresult.handleshare");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("result",1);
			params.put("share_id",share_id);

			request.putParams("param", JsonUtil.MapToJSON(params));
			Log.i("=完成分享请求参数="+request.getParam());
			
			httpUtils = new HttpUtils(WeiDianStatisticsActivity.this);
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.post(new ShareFlopHandle());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 取消分享
	 */
	private void cancelShare() {
		
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("wdz.shareresult.handleshare");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("result",2);
			params.put("share_id",share_id);

			request.putParams("param", JsonUtil.MapToJSON(params));
			Log.i("=取消分享请求参数="+request.getParam());
			
			httpUtils = new HttpUtils(WeiDianStatisticsActivity.this);
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.post(new ShareFlopHandle());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 新浪微博的分享
	 * @param contenxt 分享的文案内容
	 * @param imageUrl 分享的图片  
	 * @param targetUrl 分享的目标链接
	 */
	private void sendMultiMessage(String contenxt, Bitmap imageUrl, String targetUrl) {
		// One Weibo message carries three parts built from the same inputs: a text object, an
		// image object and a webpage object linking to targetUrl.
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = getTextObj(contenxt);      //分享文案内容
		weiboMessage.imageObject = getImageObj(imageUrl);    //分享图片
		weiboMessage.mediaObject = getWebpageObj(contenxt, imageUrl, targetUrl);
		
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the transaction id, giving each request a
		// distinct value.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		
		//跳转到首页并带上分享ID
		        Intent in = new Intent(WeiDianStatisticsActivity.this,HomeActivity.class);
				in.putExtra("where", "MyWeiDianActivity");
				in.putExtra("share_id", share_id);
				startActivity(in);
				
		 // Built from the app key, the redirect address and a comma-separated scope list; the
		 // Weibo API uses it when sending the request.
		 AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.shop.example/shop/unionlogin/sina/receive.php",
				 "email," +
				     "direct_messages_read," +
				     "direct_messages_write," +
				     "friendships_groups_read," +
				     "friendships_groups_write," +
				     "statuses_to_me_read," +
				     "follow_app_official_microblog," +
				     "invitation_write");
	            // A stored token is passed if one exists; otherwise an empty string is passed.
	            // onComplete below stores any newly issued token for later shares.
	            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this);
	            String token = "";
	            if (accessToken != null) {
	                token = accessToken.getToken();
	            }
	            // Authorisation errors and cancellation are ignored here. Only a completed
	            // authorisation has an effect: it saves the parsed token.
	            mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
	                @Override
	                public void onWeiboException( WeiboException arg0 ) {
	                }
	                @Override
	                public void onComplete( Bundle bundle ) {

	                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
	                    AccessTokenKeeper.writeAccessToken(WeiDianStatisticsActivity.this, newToken);
					   }
	                @Override
	                public void onCancel() {
	                }
	            });
	}

	/**
	 * 创建图片消息对象。
	 *
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj(Bitmap imageUrl) {
		ImageObject imageObject = new ImageObject();    //设置分享图片
		imageObject.setImageObject(imageUrl);
		return imageObject;
	}

	/**
	 * 创建文本消息对象。
	 *
	 * @return 文本消息
	 */
	private TextObject getTextObj(String contenxt) {
		TextObject textObject = new TextObject();
		textObject.text = contenxt;
		return textObject;
	}

	/**
	 * 创建多媒体（网页）消息对象。 链接
	 *
	 * @return 多媒体（网页）消息对象。
	 */
	private BaseMediaObject getWebpageObj(String content, Bitmap imageUrl, String targetUrl) {
		WebpageObject mediaObject = new WebpageObject();
		// A generated GUID identifies this webpage object. The title and default text come from
		// the share_title string resource; the description and thumbnail reuse the text and
		// bitmap.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = getString(R.string.share_title);
		mediaObject.description = content;
		// 设置缩略图
		mediaObject.setThumbImage(imageUrl);
		mediaObject.actionUrl = targetUrl;
		mediaObject.defaultText = getString(R.string.share_title);
		return mediaObject;
	}

	@SuppressLint("NewApi") 
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private Bitmap returnBitmap(String url) {
		// Relaxes the calling thread's StrictMode policy so that the blocking network read below
		// is not flagged on that thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		URL fileUrl = null;  
		Bitmap bitmap = null;  
		// Any failure, whether a bad URL, a connection error or a read error, is printed and gives
		// a null result. decodeStream also returns null when the data is not an image.
		try {  
			fileUrl = new URL(url);  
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
	
	// 反射隐藏webview缩放按钮  
	public void setZoomControlHide(View view) {  
		try {  
			// Looks up the hidden getZoomButtonsController method by reflection. A failed lookup
			// or invocation is only printed, leaving the buttons as they were.
			Class<?> webViewClass = Class.forName("android.webkit.WebView");  
			Method m = webViewClass.getMethod("getZoomButtonsController");  
			ZoomButtonsController mZoomButtonsController = (ZoomButtonsController) m.invoke(this, null);  
		} catch (Exception e) {  
			e.printStackTrace();  
		}  
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to Umeng, which needs them to deliver the outcome of a
		// platform share to umShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * A successful share reports result 1 to the server; an error and a cancel both report result
	 * 2, each with a matching toast.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			completeShare();
			Toast.makeText(WeiDianStatisticsActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
	
			}
		
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			cancelShare();
			
			Toast.makeText(WeiDianStatisticsActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			cancelShare();
			Toast.makeText(WeiDianStatisticsActivity.this, "取消分享", Toast.LENGTH_SHORT).show();//取消分享
		}
	};
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate can restore it when the activity is recreated, for example after
		// returning from the Weibo client.
		outState.putInt("share_id", share_id);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// A Weibo share result is passed to HomeActivity.shareResult along with the current
		// share_id.
		HomeActivity.shareResult(this, baseResp, share_id);
	}
}
