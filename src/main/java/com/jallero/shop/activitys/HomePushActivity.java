/*
 * Shows a promotional web page in a WebView and lets the user share it to social platforms through
 * the Umeng share SDK or the Weibo SDK. Taps on links inside the page are routed three ways:
 * product links open Product_detailsActivity, the push page reloads in place, and any other link
 * goes to an external viewer. The complete button opens a share popup. Picking a platform posts a
 * request for a tracked share link, and the reply handler shares on success and on failure alike.
 * The activity field share_id links the steps: it is reset before each request, set from a good
 * reply, kept across recreation, and sent back by completeShare or cancelShare, or passed to
 * HomeActivity for Weibo results.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePushActivity extends Activity implements View.OnClickListener, IWeiboHandler.Response {
	
	private WebView webview;
	private TextView weidian_head_title,push_down_base_line;
	private ImageButton myweidianBack;
	private TextView weidianComplete;
	private StoreHelper storeHelper;
	/**
	 * Store id read from StoreHelper in onCreate; it is sent as store_id with every share-link
	 * request.
	 */
	public int storeId;
	
	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Default share link; it is sent as act_link and is the starting share_link of each
	 * GetShareUrlHandler until a successful reply replaces it.
	 */
	private String shareLink = "http://m.shop.example/wap/display-423-1.html";
	/**
	 * Server-assigned id of the current share; it stays 0 after a request starts until a reply
	 * with code 200 supplies one, and completeShare, cancelShare, sendMultiMessage and onResponse
	 * all read it.
	 */
	public int share_id;
	/**
	 * The open share popup, or null; every PopupClick branch nulls it after dismissing so a second
	 * tap does not dismiss it twice.
	 */
	private PopupWindow pop_share;
	private HttpUtils httpUtils;
	
	public MyProgressDialog myProdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepush_layout);
		storeHelper = new StoreHelper(this);
		storeId = storeHelper.getInteger("storeId");
		initView();
		
		// The share API must be created and registered before handleWeiboResponse below can pass a
		// Weibo reply to onResponse.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();      
		// A non-null bundle means the activity was recreated. share_id is restored first, so the
		// Weibo response handled next reports the id of the share that was in progress.
		if (savedInstanceState != null) {
			share_id = savedInstanceState.getInt("share_id");
			mWeiboShareAPI.handleWeiboResponse(getIntent(), (IWeiboHandler.Response) this);
		}
	}
	private void initView() 
	{
		weidian_head_title = (TextView) findViewById(R.id.weidian_head_title);
		myweidianBack = (ImageButton) findViewById(R.id.myweidianBack);
		myweidianBack.setOnClickListener(this);
		webview = (WebView) findViewById(R.id.webview);
		push_down_base_line = (TextView) findViewById(R.id.push_down_base_line);
		
		weidianComplete = (TextView) findViewById(R.id.weidianComplete);
		weidianComplete.setOnClickListener(this);
		
		// Every link tapped in the page passes through here; the first page load comes from the
		// loadUrl at the end of initView.
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent();
				Log.i("商城首页推送页面的链接======url================"+url);
				// Example: a goods URL ending in goods-123.html splits on "-" into the part before
				// and "123.html". Splitting that on the dot gives "123", which is passed as
				// productId.
				if (url.contains("http://store.shop.example/shop/goods-")) {
					String StrUrl = url;   
					String[] splitStr = StrUrl.split("-");
					intent.putExtra("productId", splitStr[1].split("\\.")[0]);
					intent.setClass(HomePushActivity.this, Product_detailsActivity.class);
					startActivity(intent);
				}else if (url.equals("http://m.shop.example/wap/display-423-1.html")) {
						view.loadUrl(url);
				}else {
					// Any other link is handed to an ACTION_VIEW intent, so it opens outside this
					// WebView.
					Uri uri = Uri.parse(url);  //url为你要链接的地址
					Intent viewIntent = new Intent("android.intent.action.VIEW",uri);
					startActivity(viewIntent);
				}
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The header title follows the title of each page that finishes loading.
				weidian_head_title.setText(view.getTitle());
			}
		});
		webview.loadUrl("http://m.shop.example/wap/display-423-1.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myweidianBack:
			finish();
			break;
		case R.id.weidianComplete:
			showSharePopWindow();
			break;

		default:
			break;
		}
	}
	
	private void showSharePopWindow() {
		View detail_share = LayoutInflater.from(this).inflate( R.layout.detail_share, null);
		// -1 is MATCH_PARENT for both width and height, so the popup covers the screen, and true
		// makes it focusable.
		pop_share = new PopupWindow(detail_share, -1, -1, true);
		pop_share.setSoftInputMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		// 需要设置一下此参数，点击外边可消失  
		pop_share.setBackgroundDrawable(new ColorDrawable(0x00000000));  
		//设置点击窗口外边窗口消失  
		pop_share.setOutsideTouchable(true);  
		
		TextView share_weibo = (TextView) detail_share.findViewById(R.id.share_weibo);
		TextView share_tencent_weibo = (TextView) detail_share.findViewById(R.id.share_tencent_weibo);
		TextView detail_share_cancle = (TextView) detail_share.findViewById(R.id.detail_share_cancle);
		TextView share_weixin = (TextView) detail_share.findViewById(R.id.share_weixin);
		TextView share_weixin_friend = (TextView) detail_share.findViewById(R.id.share_weixin_friend);
		TextView share_qq = (TextView) detail_share.findViewById(R.id.share_qq);
		TextView share_qq_zone = (TextView) detail_share.findViewById(R.id.share_qq_zone);
		
		View share_bg = detail_share.findViewById(R.id.share_bg);
		// One listener class serves every button in the popup and picks the action from the view
		// id.
		share_weibo.setOnClickListener(new PopupClick());
		share_tencent_weibo.setOnClickListener(new PopupClick());
		detail_share_cancle.setOnClickListener(new PopupClick());
		share_bg.setOnClickListener(new PopupClick());
		share_weixin.setOnClickListener(new PopupClick());
		share_weixin_friend.setOnClickListener(new PopupClick());
		share_qq.setOnClickListener(new PopupClick());
		share_qq_zone.setOnClickListener(new PopupClick());
		
		pop_share.showAtLocation(push_down_base_line, 0, 0, 1-pop_share.getHeight());
	}
	/**
	 * Each platform button dismisses the popup, then requests a share link with product id 300, an
	 * empty title and image, and a platform code: 5 Weibo, 4 WEIXIN, 2 WEIXIN_CIRCLE, 3 QQ, 1
	 * QZONE. These codes match the switch in GetShareUrlHandler. Cancel and the background only
	 * dismiss.
	 */
	class PopupClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share_weibo:
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				if (!TextUtils.isEmpty(String.valueOf(storeId))) {
					getShareUrlRequest(300, "", "", 5, storeId);
				}else {
					NoStoreShareFuntion(5);
				}
				break;

			case R.id.detail_share_cancle:
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				break;
			case R.id.share_weixin:
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				if (!TextUtils.isEmpty(String.valueOf(storeId))) {
					getShareUrlRequest(300, "", "", 4, storeId);
				}else {
					NoStoreShareFuntion(4);
				}
				break;
			case R.id.share_weixin_friend:
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				if (!TextUtils.isEmpty(String.valueOf(storeId))) {
					getShareUrlRequest(300, "", "", 2, storeId);
				}else {
					NoStoreShareFuntion(3);
				}
				break;
			case R.id.share_qq:
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				if (!TextUtils.isEmpty(String.valueOf(storeId))) {
					getShareUrlRequest(300, "","", 3, storeId); 
				} else {
					NoStoreShareFuntion(3);
				}
				break;
			case R.id.share_qq_zone:
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				if (!TextUtils.isEmpty(String.valueOf(storeId))) {
					getShareUrlRequest(300, "", "", 1, storeId);
				} else {
					NoStoreShareFuntion(1);
				}
				break;
			case R.id.share_bg:
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				break;

			default:
				break;
			}
		}

	}
	
/**
 * 不需要网络获取分享链接和没storeId的分享
 * @param platIds 分享平台
 */
	private void NoStoreShareFuntion(int platIds) {

		// Shares with no network request. The content text, the push page link and the bundled
		// sharelining image are fixed, and the UMImage wraps the decoded resource bitmap.
		Bitmap bitmap= BitmapFactory.decodeResource(this.getResources(), R.drawable.sharelining);;
		String content = "没storeId的分享内容";
		String share_link = "http://m.shop.example/wap/display-423-1.html";
		Paint p=new Paint(); 
		Bitmap newb = Bitmap.createBitmap( 300, 300 , Bitmap.Config.ARGB_8888 );  
		Canvas canvasTemp = new Canvas(newb); 
		 canvasTemp.drawBitmap(bitmap,50,50,p); 
		UMImage image = new UMImage(this, bitmap); 
		
		// Codes 1 to 4 go through Umeng ShareAction, code 5 goes through the Weibo SDK, and any
		// other code does nothing.
		switch (platIds) {
		case 1://qq空间
			// umShareListener reports the outcome back to the server through completeShare or
			// cancelShare.
			new ShareAction(this).setPlatform(SHARE_MEDIA.QZONE).
			setCallback(umShareListener)
			.withTitle(this.getResources().getString(R.string.share_title))
			.withText(content)
			.withTargetUrl(share_link)
			.withMedia(image)
			.share();
			break;
		case 2://微信朋友圈
			new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE) 
			.setCallback(umShareListener)
			.withTitle(this.getResources().getString(R.string.share_title))
			.withText(content)
			.withTargetUrl(share_link)
			.withMedia(image)
			.share();
			break;
		case 3: //qq 好友
			new ShareAction(this).setPlatform(SHARE_MEDIA.QQ) 
			.setCallback(umShareListener)
			.withTitle(this.getResources().getString(R.string.share_title))
			.withText(content)
			.withTargetUrl(share_link)
			.withMedia(image)
			.share();
			break;
		case 4: //微信 好友
			new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN) 
			.setCallback(umShareListener)
			.withTitle(this.getResources().getString(R.string.share_title))
			.withText(content)
			.withTargetUrl(share_link)
			.withMedia(image)
			.share();
			break;
		case 5: // 微博好友
			// Weibo bypasses Umeng, so its result comes back through onResponse rather than
			// umShareListener.
			sendMultiMessage(content,bitmap,share_link);
			break;

		default:
			break;
		}

	}
	
	/**
	 * 推送分享内容请求获取分享链接方法
	 */
	public void getShareUrlRequest (int productID,String title,String imageUrl,int platId,int storeId){
		// The parameter map is serialised to JSON under "param" of a ServiceRequest with scope
		// "wdz.doshare.share", and that scope is also used as the request URL for HttpUtils.
		try {
			Map<String, Object> params = new HashMap<String, Object>();

			// shop_id is the logged-in user id from LoginPage.
			params.put("shop_id", LoginPage.getUserid(this));
			params.put("product_id",productID);
			params.put("share_title", title);
			params.put("share_img", imageUrl);
			params.put("params", "");
			params.put("plat_id", platId);
			params.put("store_id", storeId);
			params.put("act_link", shareLink);

			ServiceRequest request = new ServiceRequest();
			request.setScope("wdz.doshare.share");
			request.putParams("param", JsonUtil.MapToJSON(params));
			
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);// 设置网络请求的参数(ServiceRequest)
			// Resetting share_id before posting means a later completion report cannot carry the
			// id of an earlier share if this reply brings no new one.
			share_id = 0;
			// The handler keeps platId, so it knows which platform to share to when the reply
			// arrives.
			httpUtils.post(new GetShareUrlHandler(platId));
			Log.i("==获取分享链接请求参数="+httpUtils.getHttpRequestParams());
			
		} catch (Exception e) {
			// If building the request throws, the error is only printed. No handler is posted, so
			// no progress dialog appears and nothing is shared.
			e.printStackTrace();
		}	
	}
	
	/**
	 * 推送获取分享链接请求接口
	 */
	class GetShareUrlHandler extends JsonHttpResponseHandler
	{
		/**
		 * Per-request defaults; only a reply with code 200 replaces share_link, and content always
		 * stays fixed.
		 */
		private String share_link = shareLink;
		private int plat_id = 0;
		private String content = "分享内容";
		/**
		 * The share image is decoded when the handler is constructed, before the request is
		 * posted.
		 */
		private Bitmap bitmap= BitmapFactory.decodeResource(HomePushActivity.this.getResources(), R.drawable.sharelining);
		public GetShareUrlHandler(int plat_id)
		{
			this.plat_id= plat_id;
		}
		@Override
		public void onStart() 
		{
			super.onStart();
			// The dialog is kept in the activity field myProdialog, and onFinish cancels whatever
			// that field holds.
			myProdialog = new MyProgressDialog(HomePushActivity.this, "正在加载......");
			myProdialog.show();
		}
		@Override
		public void onFinish() 
		{
			super.onFinish();
			myProdialog.cancel();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response)
		{
			super.onSuccess(statusCode, headers, response);
			Log.i("==商城推送分享返回=response=="+response);
			try {
				// Only code 200 updates share_id and share_link. For any other code the share
				// still goes ahead, with the push page link and share_id 0.
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					// share_id is an activity field, so completeShare and cancelShare report
					// this request's id (0 if it failed).
					share_id = data.getInt("share_id");
					share_link = data.getString("share_link");
					if (!share_link.startsWith("http://")) {
						share_link = "http://"+share_link;
					}
					Log.i("首页推送拿到的分享链接======================="+share_link);
				}
				
				Paint p=new Paint(); 
			    Bitmap newb = Bitmap.createBitmap( 300, 300 , Bitmap.Config.ARGB_8888 );  
				Canvas canvasTemp = new Canvas(newb); 
				canvasTemp.drawBitmap(bitmap,50,50,p); 
				UMImage image = new UMImage(HomePushActivity.this, bitmap); 
				
				// Same platform codes as NoStoreShareFuntion; here share_link is either the
				// server's link or the default.
				switch (plat_id) {
				case 1://qq空间
					new ShareAction(HomePushActivity.this).setPlatform(SHARE_MEDIA.QZONE).
					setCallback(umShareListener)
					.withTitle(HomePushActivity.this.getResources().getString(R.string.share_title))
					.withText(content)
					.withTargetUrl(share_link)
					.withMedia(image)
					.share();
					break;
				case 2://微信朋友圈
					new ShareAction(HomePushActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE) 
					.setCallback(umShareListener)
					.withTitle(HomePushActivity.this.getResources().getString(R.string.share_title))
					.withText(content)
					.withTargetUrl(share_link)
					.withMedia(image)
					.share();
					break;
				case 3: //qq 好友
					new ShareAction(HomePushActivity.this).setPlatform(SHARE_MEDIA.QQ) 
					.setCallback(umShareListener)
					.withTitle(HomePushActivity.this.getResources().getString(R.string.share_title))
					.withText(content)
					.withTargetUrl(share_link)
					.withMedia(image)
					.share();
					break;
				case 4: //微信 好友
					new ShareAction(HomePushActivity.this).setPlatform(SHARE_MEDIA.WEIXIN) 
					.setCallback(umShareListener)
					.withTitle(HomePushActivity.this.getResources().getString(R.string.share_title))
					.withText(content)
					.withTargetUrl(share_link)
					.withMedia(image)
					.share();
					break;
				case 5: // 微博好友
					sendMultiMessage(content,bitmap,share_link);
					break;

				default:
					break;
				}
				
			} catch (JSONException e) {
				// A missing code field, or a 200 reply without data, share_id or share_link,
				// throws before the switch, so no share starts.
				e.printStackTrace();
			}
		}
		/**
		 * A failed request still shares the push page link.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) 
		{
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("==微电汇接口测试errorResponse=="+errorResponse);
			
			// This handler's onSuccess never ran, so share_link is still the default push page
			// link and share_id remains 0.
			Paint p=new Paint(); 
		    Bitmap newb = Bitmap.createBitmap( 300, 300 , Bitmap.Config.ARGB_8888 );  
			Canvas canvasTemp = new Canvas(newb); 
			canvasTemp.drawBitmap(bitmap,50,50,p); 
			UMImage image = new UMImage(HomePushActivity.this, bitmap); 
			
			switch (plat_id) {
			case 1://qq空间
				new ShareAction(HomePushActivity.this).setPlatform(SHARE_MEDIA.QZONE).
				setCallback(umShareListener)
				.withTitle(HomePushActivity.this.getResources().getString(R.string.share_title))
				.withText(content)
				.withTargetUrl(share_link)
				.withMedia(image)
				.share();
				break;
			case 2://微信朋友圈
				new ShareAction(HomePushActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE) 
				.setCallback(umShareListener)
				.withTitle(HomePushActivity.this.getResources().getString(R.string.share_title))
				.withText(content)
				.withTargetUrl(share_link)
				.withMedia(image)
				.share();
				break;
			case 3: //qq 好友
				new ShareAction(HomePushActivity.this).setPlatform(SHARE_MEDIA.QQ) 
				.setCallback(umShareListener)
				.withTitle(HomePushActivity.this.getResources().getString(R.string.share_title))
				.withText(content)
				.withTargetUrl(share_link)
				.withMedia(image)
				.share();
				break;
			case 4: //微信 好友
				new ShareAction(HomePushActivity.this).setPlatform(SHARE_MEDIA.WEIXIN) 
				.setCallback(umShareListener)
				.withTitle(HomePushActivity.this.getResources().getString(R.string.share_title))
				.withText(content)
				.withTargetUrl(share_link)
				.withMedia(image)
				.share();
				break;
			case 5: // 微博好友
				sendMultiMessage(content,bitmap,share_link);
				break;

			default:
				break;
			}
			
		}
	}
	/**
	 * 	统计退出分享------"取消"（result=2）、完成分享（result=1）
	 */
	private void completeShare() 
	{
		// Reports a finished share: posts result 1 with the current share_id to
		// "wdz.shareresult.handleshare". ShareFlopHandle only logs the reply.
		try {
			ServiceRequest request=new ServiceRequest();
			request.setScope("wdz.shareresult.handleshare");
			Map<String, Object> params=new HashMap<String, Object>();
			params.put("result",1);
			params.put("share_id",share_id);
			request.putParams("param", JsonUtil.MapToJSON(params));
			
			Log.i("=完成分享请求参数="+request.getParam());
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);// 设置网络请求的参数(ServiceRequest)
			httpUtils.post(new ShareFlopHandle());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same request as completeShare but with result 2, which umShareListener sends on error and on
	 * cancel.
	 */
	private void cancelShare() 
	{
		try {
			ServiceRequest request=new ServiceRequest();
			request.setScope("wdz.shareresult.handleshare");
			Map<String, Object> params=new HashMap<String, Object>();
			params.put("result",2);
			params.put("share_id",share_id);
			request.putParams("param", JsonUtil.MapToJSON(params));
			
			Log.i("=取消分享请求参数="+request.getParam());
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);// 设置网络请求的参数(ServiceRequest)
			httpUtils.post(new ShareFlopHandle());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 完成分享——退出分享
	 */
	class ShareFlopHandle extends JsonHttpResponseHandler{
		/**
		 * Both callbacks only log, so a failed report leaves no other trace and is not retried.
		 */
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
	 * 微博分享用到的方法
	 */
	private void sendMultiMessage(String contenxt,Bitmap imageUrl,String targetUrl) {
		
		// 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// Text, image and webpage objects are all built from the same content, bitmap and link.
		weiboMessage.textObject = getTextObj(contenxt);
		weiboMessage.imageObject = getImageObj(imageUrl);
		weiboMessage.mediaObject = getWebpageObj(contenxt,imageUrl,targetUrl);
		
		// 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		// The transaction string set just above is the current time in milliseconds, so each
		// request gets a distinct value.
		request.multiMessage = weiboMessage;
		
		// HomeActivity is started with "shop" and the current share_id before the Weibo request is
		// sent.
		Intent intent=new Intent(this,HomeActivity.class);
		intent.putExtra("shop","shop");
		intent.putExtra("share_id",share_id);
		startActivity(intent);
		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.eshop.example/shop/unionlogin/sina/receive.php",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// A saved token is passed if one exists, otherwise an empty string; authInfo is passed as
		// well so the SDK can authorize when needed.
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this);
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
			
			// Exceptions and cancellation during authorization are ignored, so nothing is reported
			// to the server from these paths.
			@Override
			public void onWeiboException(WeiboException arg0) {
			}
			
			@Override
			public void onComplete(Bundle bundle) {
				// The token from a completed authorization is saved through AccessTokenKeeper, so
				// the next share reads it at the readAccessToken call.
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				AccessTokenKeeper.writeAccessToken(HomePushActivity.this, newToken);
			}
			
			@Override
			public void onCancel() {
				
			}
		});
	
	}
	
	private ImageObject getImageObj(Bitmap imageUrl){
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(imageUrl);
	
		return imageObject;
	}
	
	private TextObject getTextObj(String contenxt){
		TextObject textObject = new TextObject();
		textObject.text = contenxt;
		
		return textObject;
	}
	
	private BaseMediaObject getWebpageObj(String content,Bitmap imageUrl,String targetUrl){
		WebpageObject mediaObject = new WebpageObject();
		// Each webpage object gets a freshly generated GUID as its identify value.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = getString(R.string.share_title);
		mediaObject.description = content;
		
		mediaObject.setThumbImage(imageUrl);
		mediaObject.actionUrl = targetUrl;
		mediaObject.defaultText = getString(R.string.share_title);
		
		return mediaObject;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Umeng needs the activity results from platform apps to deliver outcomes to
		// umShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

/**
 * 友盟分享监听
 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			// Success reports result 1; onError and onCancel both report result 2 for the same
			// share_id.
			completeShare();
			Toast.makeText(HomePushActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			cancelShare();
			Toast.makeText(HomePushActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			cancelShare();
			Toast.makeText(HomePushActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreate can restore it when the activity is recreated.
		outState.putInt("share_id", share_id);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Weibo share results are passed on to HomeActivity.shareResult together with the current
		// share_id.
		HomeActivity.shareResult(this, baseResp, share_id);
	}
}
