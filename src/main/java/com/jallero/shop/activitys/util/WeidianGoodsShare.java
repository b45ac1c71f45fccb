/*
 * Shares one product to a social target chosen from a popup, through a server-issued tracking
 * link. The constructor stores the share data and starts a background download of the image into
 * shareBitmap. showSharePopWindow lists the targets, and each click sends a platform id to
 * getShareUrlRequest. GetShareUrlHandler takes the returned share_id and link and hands them to
 * the Umeng ShareAction, the Weibo SDK, a QR-code WebView dialog or the clipboard. umShareListener
 * then reports the outcome back with the same share_id, so a link request must succeed before a
 * result report carries a real id.
 */
package com.jallero.shop.activitys.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.AccessTokenKeeper;
import com.jallero.core.ServiceRequest;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.util.JsonUtil;
import com.jallero.util.QualityCompressBitmap;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title:weidian2_android
 * @Description: <商品分享管理类>
 */
public class WeidianGoodsShare {
	
    /**
     * Cancel button of the QR dialog; bound in the plat_id 6 branch each time that dialog view is
     * inflated.
     */
    public TextView cancle_dialog;
	private Context context;
	private TextView detail_share_two_dimension;
	private String ShareImg;//分享的图片
	private String ShareTitle;//标题
	private String ShareContent;//描述
	private View down_base_line;
	private PopupWindow pop_share;
	private String ShareLink;//分享的链接
	/**
	 * Written by the constructor's background thread, so it may still be null when a share link
	 * arrives; GetShareUrlHandler then substitutes the bundled drawable and stores it here for
	 * later shares.
	 */
	private Bitmap shareBitmap;
	private int productId;
	private HttpUtils httpUtils;
	/**
	 * Recreated in GetShareUrlHandler.onStart for every request; the QR flow cancels it later,
	 * from handleMessage or the dialog's cancel button.
	 */
	private MyProgressDialog myProdialog;
	private IWeiboShareAPI mWeiboShareAPI;
	public AlertDialog dialog;
	public View code_dialog_view;
	/**
	 * Assigned from the server reply in GetShareUrlHandler.onSuccess; stays 0 until then and is
	 * sent with every completeShare or cancelShare and passed to HomeActivity.
	 */
	public int share_id;
	/**
	 * Only forwarded as the "where" extra when the Weibo branch starts HomeActivity.
	 */
	private String where;
	 
	/**
	 * Handler() binds to the Looper of the thread constructing this object, so that thread must
	 * have one (normally the main thread). Message 0x123 is posted 500 ms after the QR page
	 * finishes loading. The check reads the outer ShareLink field, not the server link, so an
	 * empty constructor link suppresses the QR dialog.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x123:
				if(code_dialog_view!=null && ! TextUtils.isEmpty(ShareLink)){
					AlertDialog.Builder builder=new AlertDialog.Builder(context);
					// The dialog is created and shown first, and the custom view is set on its
					// window afterwards, replacing the default dialog content.
					dialog = builder.create();
					dialog.show();
					myProdialog.cancel();
					Window window=dialog.getWindow();
					window.setContentView(code_dialog_view);
				}
				break;
	           
			default:
				break;
			}
		}
	};
	 /**
	  * Success reports result 1 through completeShare, while both error and cancel report result 2
	  * through cancelShare; all three use the share_id of the latest successful link request.
	  */
	 public UMShareListener umShareListener = new UMShareListener() {
	        @Override
	        public void onResult(SHARE_MEDIA platform) {//分享成功
	        	completeShare();
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				
	        }

	        @Override
	        public void onError(SHARE_MEDIA platform, Throwable t) {
	        	cancelShare();
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
	        }

	        @Override
	        public void onCancel(SHARE_MEDIA platform) {
	        	cancelShare();
				Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show();
	        };
	    };

	public WeidianGoodsShare(Context context, String ShareImg,
			String ShareTitle, String ShareContent, View down_base_line,
			String ShareLink,int productId, String where) {
		super();
		this.context = context;
		this.ShareImg = ShareImg;
		this.ShareTitle = ShareTitle;
		this.ShareContent = ShareContent;
		this.down_base_line = down_base_line;
		this.ShareLink = ShareLink;
		this.productId=productId;
		this.where = where;
		
		// The Weibo API handle is created once per instance and reused by sendMultiMessage.
		mWeiboShareAPI =WeiboShareSDK.createWeiboAPI(context,"YOUR_WEIBO_APP_KEY");
		// The download runs off the UI thread because returnBitmap does blocking network I/O;
		// nothing waits for it, so the first share may find shareBitmap still null.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// An empty image URL skips the download entirely, leaving shareBitmap null so the
				// fallback drawable is used.
				if( ! TextUtils.isEmpty(ShareImg)){
					shareBitmap = QualityCompressBitmap.compressBitmap(returnBitmap(ShareImg), 50);//压缩图片
				}
				
			}
		}).start();
	}
	/**
	 * @Title: showSharePopWindow 
	 * @Description: <分享的窗口>
	 */
	public void showSharePopWindow() {
		View detail_share = LayoutInflater.from(context).inflate(R.layout.detail_share, null);
		// Full-screen and focusable, so the popup takes touches until one of the click handlers
		// dismisses it.
		pop_share = new PopupWindow(detail_share, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,true); 
		pop_share.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
	    // A background drawable is set so that setOutsideTouchable takes effect on the popup.
	    pop_share.setBackgroundDrawable(new ColorDrawable(0)); 
	    pop_share.setOutsideTouchable(true); 
		
		TextView share_weibo  = (TextView) detail_share.findViewById(R.id.share_weibo);
		TextView share_tencent_weibo  = (TextView) detail_share.findViewById(R.id.share_tencent_weibo);
		TextView detail_share_cancle  = (TextView) detail_share.findViewById(R.id.detail_share_cancle);
		TextView share_weixin  = (TextView) detail_share.findViewById(R.id.share_weixin);
		TextView share_weixin_friend  = (TextView) detail_share.findViewById(R.id.share_weixin_friend);
		TextView share_qq  = (TextView) detail_share.findViewById(R.id.share_qq);
		detail_share_two_dimension  = (TextView) detail_share.findViewById(R.id.detail_share_two_dimension);
		detail_share_two_dimension.setVisibility(View.VISIBLE);
		
		// The QR option is hidden when LoginPage reports user id 0, overriding the VISIBLE set
		// just above.
		if(LoginPage.getUserid(context)==0){
			detail_share_two_dimension.setVisibility(View.GONE);
		}else{
			detail_share_two_dimension.setVisibility(View.VISIBLE);
		}
		//点击二维码进行分享
		detail_share_two_dimension.setOnClickListener(new PopupClick());
		TextView share_qq_zone  = (TextView) detail_share.findViewById(R.id.share_qq_zone);
		View share_bg  =  detail_share.findViewById(R.id.share_bg);
		share_weibo.setOnClickListener(new PopupClick());
		share_tencent_weibo.setOnClickListener(new PopupClick());
		detail_share_cancle.setOnClickListener(new PopupClick());
		share_bg.setOnClickListener(new PopupClick());
		share_weixin.setOnClickListener(new PopupClick());
		share_weixin_friend.setOnClickListener(new PopupClick());
		share_qq.setOnClickListener(new PopupClick());
		share_qq_zone.setOnClickListener(new PopupClick());
		// getHeight returns the FILL_PARENT value (-1) passed to the constructor, so the y offset
		// works out to 1 - (-1) = 2.
		pop_share.showAtLocation(down_base_line, Gravity.NO_GRAVITY,0, 1-pop_share.getHeight());
	}
	/**
	 * @Title: getShareUrlRequest 
	 * @Description: <获取分享的链接>
	 */
	public void getShareUrlRequest(int platId){
		// Any exception while building the request is printed and swallowed, so no request runs
		// and no progress dialog appears.
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			// shop_id is the current user id from LoginPage; plat_id tells the server which target
			// the link is for (1 to 7 in GetShareUrlHandler).
			params.put("shop_id", LoginPage.getUserid(context));
			params.put("product_id", productId);
			params.put("share_title", ShareTitle);
			params.put("share_img", ShareImg);
			params.put("params", "");
			params.put("plat_id", platId);
			ServiceRequest serviceRequest = new ServiceRequest();
			serviceRequest.setScope("wdz.doshare.share");
			serviceRequest.putParams("param", JsonUtil.MapToJSON(params));
			com.jallero.conf.Log.i("==分享请求参数="+serviceRequest.getParam());
			// Each request builds a fresh HttpUtils and overwrites the field, so only the latest
			// request is referenced.
			httpUtils = new HttpUtils(context);
			httpUtils.setHttpRequestURL(serviceRequest.getScope());
			httpUtils.setHttpRequestParams(serviceRequest);
			httpUtils.post(new GetShareUrlHandler(platId)); 
			com.jallero.conf.Log.i("==获取分享链接请求参数="+httpUtils.getHttpRequestParams());
			
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	//分享的方式不一样  统一回调  类名GetShareUrlHandler
	public class GetShareUrlHandler extends JsonHttpResponseHandler{
		
		/**
		 * Per-request state: content and share_link are copied from the outer fields at
		 * construction, and share_link is replaced by the server link on success.
		 */
		private UMImage image;
		private String content;
		private int plat_id=0;
		private String share_link;
		/**
		 * Set only in the plat_id 6 branch after loadUrl; onFinish reads it to decide whether to
		 * keep the progress dialog open.
		 */
		private boolean qrLoading;
		
		public GetShareUrlHandler(int plat_id) {
			super();
			this.content=ShareContent;
			this.share_link=ShareLink;
			this.plat_id = plat_id;
		}
		@Override
		public void onStart() {
			super.onStart();
			// Context must be able to host a dialog, since it is shown here.
			myProdialog = new MyProgressDialog(context, "正在加载......");
			myProdialog.show();
		}
		@Override
		public void onFinish() {
			super.onFinish();
			// For the QR-code share (plat_id 6) the progress dialog is left open here once the QR
			// page has started loading with a non-empty link. It is then closed when the QR dialog
			// appears (handleMessage) or when its cancel button is tapped. Closing it here would
			// leave a gap while the page loads.
			if(plat_id!=6 || !qrLoading || TextUtils.isEmpty(ShareLink)){
				myProdialog.cancel();
			}
			
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			com.jallero.conf.Log.i("==微店长分享返回=response=="+response);
			try {
				// Any code other than 200 does nothing beyond the log line. A missing key throws
				// JSONException, which is caught. share_id is assigned before share_link is read,
				// so it may already be updated when share_link is missing.
				if(response.getInt("code")==200){
					JSONObject data=response.getJSONObject("data");
					share_id=data.getInt("share_id");
					share_link=data.getString("share_link");
					if(!share_link.startsWith("http://")){
						share_link="http://"+share_link;
					}
					// plat_id 7 only copies the link and shows a toast; no image is prepared and
					// umShareListener is never called, so no result is reported.
					if(plat_id==7){
						ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);  
						cmb.setText(share_link); 
						Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
					}else{
						if(shareBitmap !=null){
							Paint p = new Paint();
							Bitmap newb = Bitmap.createBitmap( 300,300,Bitmap.Config.ARGB_8888);
							Canvas canvasTemp = new Canvas(newb);
							canvasTemp.drawBitmap(shareBitmap, 50,50, p);
							// The UMImage wraps shareBitmap itself, at its compressed size.
							image = new UMImage(context,shareBitmap);
						}else{
							// The fallback is stored in the field, so the Weibo branch and later
							// shares reuse the decoded drawable.
							shareBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.sharelining); 
							Paint p = new Paint();
							Bitmap newb = Bitmap.createBitmap( 300,300,Bitmap.Config.ARGB_8888);
							Canvas canvasTemp = new Canvas(newb);
							canvasTemp.drawBitmap(shareBitmap, 50,50, p);
							image = new UMImage(context,shareBitmap);//资源文件
						}
						  // Ids 1 to 4 go through Umeng and need context to be an Activity, or the
						  // cast throws ClassCastException. Ids match PopupClick: 1 QZONE, 2
						  // WEIXIN_CIRCLE, 3 QQ, 4 WEIXIN, 5 Weibo, 6 QR code.
						  switch (plat_id) {
				                case 1:
				                	new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener).withTitle(ShareTitle)
									.withText(content).withTargetUrl(share_link).withMedia(image)
									.share();
				                    break;
				                case 2:
				                	new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).withTitle(ShareTitle)
									.withText(content).withTargetUrl(share_link).withMedia(image)
									.share();
				                    break;
				                case 3:
				                	new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener).withTitle(ShareTitle)
									.withText(content).withTargetUrl(share_link).withMedia(image)
									.share();
				                    break;
				                case 4:
				                	new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).withTitle(ShareTitle)
									.withText(content).withTargetUrl(share_link).withMedia(image)
									.share();
				                    break;
				                case 5://新浪微博
				                	sendMultiMessage(content,shareBitmap,share_link);
				                    break;
				                case 6://二维码
				                	
									// Inflated into the outer field so handleMessage can show it
									// once the page inside has loaded.
									code_dialog_view = LayoutInflater.from(context).inflate(R.layout.two_dimensional_code_dialog, null);
									cancle_dialog = (TextView) code_dialog_view.findViewById(R.id.cancle_dialog);
									cancle_dialog.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											switch (v.getId()) {
											case R.id.cancle_dialog:
												// Both dialogs are closed, because onFinish leaves
												// the progress dialog open for this flow; the button
												// is only visible after handleMessage has created
												// dialog.
												dialog.cancel();
												myProdialog.cancel();
												break;
											default:
												break;
											}
										}
									});
								WebView webview=(WebView) code_dialog_view.findViewById(R.id.two_dimension_webviewID);
								webview.setVerticalScrollBarEnabled(false); 
								webview.setHorizontalScrollBarEnabled(false);
								webview.setWebViewClient(new WebViewClient(){
										@Override
										public void onPageFinished(WebView view, String url) {
											super.onPageFinished(view, url);
											mHandler.sendEmptyMessageDelayed(0X123, 500);//页面加载完成后延迟显示二维码对话框
										}
									});
									// The QR dialog appears only via onPageFinished; if the page
									// never finishes, the progress dialog remains open.
									webview.loadUrl(share_link);
									qrLoading=true;
				                    break;
				                default:
				                    break;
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
			// Failure only logs; onFinish still closes the progress dialog because qrLoading is
			// false.
			super.onFailure(statusCode, headers, throwable, errorResponse);
			com.jallero.conf.Log.i("==微店长分享返回失败 response=="+errorResponse);
		}
	}
	
	
	 /**
	  * Every branch dismisses the popup once and nulls the field, so a second tap cannot dismiss
	  * it again. Cancel and the background only close it, without a request.
	  */
	 public class PopupClick implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.share_weibo://新浪微博
					if(pop_share!=null){
						pop_share.dismiss();
						pop_share = null;
					}
					getShareUrlRequest(5);
					break;
				case R.id.share_weixin:
					if(pop_share!=null){
						pop_share.dismiss();
						pop_share = null;
					}
					getShareUrlRequest(4);
					break;
				case R.id.share_weixin_friend:
					if(pop_share!=null){
						pop_share.dismiss();
						pop_share = null;
					}
					getShareUrlRequest(2);
					break;
				case R.id.share_qq://qq
					if(pop_share!=null){
						pop_share.dismiss();
						pop_share = null;
					}
					getShareUrlRequest(3);
					break;
				case R.id.share_qq_zone://qq空间
					if(pop_share!=null){
						pop_share.dismiss();
						pop_share = null;
					}
					getShareUrlRequest(1);
					break;
				case R.id.detail_share_two_dimension://点击二维码进行分享
					if(pop_share!=null){
						pop_share.dismiss();
						pop_share = null;
					}
					getShareUrlRequest(6);
					break;
				case R.id.detail_share_cancle://取消
					if(pop_share!=null){
						pop_share.dismiss();
						pop_share = null;
					}
					break;
				case R.id.share_bg://背景
					if(pop_share!=null){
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
	 * Blocking download of url into a Bitmap. It returns null when any exception occurs or the
	 * stream cannot be decoded.
	 */
	@SuppressLint("NewApi")
	@TargetApi(9)
	private Bitmap returnBitmap(String url) {  
	    URL fileUrl=null;  
	    Bitmap bitmap=null;  
	      
	    // Relaxes StrictMode for the calling thread, here the constructor's worker thread, so the
	    // network call is not rejected; the policy change stays on that thread.
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();  
	    StrictMode.setThreadPolicy(policy);  
	      
	    try {  
	      fileUrl = new URL(url);  
	      HttpURLConnection conn = (HttpURLConnection)fileUrl.openConnection();  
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
	 * @Title: completeShare 
	 * @Description: <完成分享>
	 */
	private void completeShare(){
		// Reports result 1 for share_id; a JSONException from MapToJSON is printed and no report
		// is sent.
		try {
			ServiceRequest serviceRequest = new ServiceRequest();
			serviceRequest.setScope("wdz.shareresult.handleshare");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("result", 1);
			params.put("share_id", share_id); 
			serviceRequest.putParams("param", JsonUtil.MapToJSON(params));
			com.jallero.conf.Log.i("=完成分享请求参数="+serviceRequest.getParam());
			httpUtils = new HttpUtils(context);
			httpUtils.setHttpRequestURL(serviceRequest.getScope());
			httpUtils.setHttpRequestParams(serviceRequest);
			httpUtils.post(new ShareResponse());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * @Title: cancelShare 
	 * @Description: <取消分享>
	 */
	private void cancelShare(){
		// Same request as completeShare except result 2, used for both failure and cancellation.
		try {
			ServiceRequest serviceRequest = new ServiceRequest();
			serviceRequest.setScope("wdz.shareresult.handleshare");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("result", 2);
			params.put("share_id", share_id); 
			serviceRequest.putParams("param", JsonUtil.MapToJSON(params));
			com.jallero.conf.Log.i("=取消分享请求参数="+serviceRequest.getParam());
			httpUtils = new HttpUtils(context);
			httpUtils.setHttpRequestURL(serviceRequest.getScope());
			httpUtils.setHttpRequestParams(serviceRequest);
			httpUtils.post(new ShareResponse());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Handler for result reports; it only logs, and nothing retries a failed report.
	 */
	class ShareResponse extends JsonHttpResponseHandler{
		public ShareResponse() {
			super();
		}
		 @Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			com.jallero.conf.Log.i("=完成、取消response="+response);
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			com.jallero.conf.Log.i("=完成、取消errorResponse="+errorResponse);
		}
	}
	/**
	 * @Title: getBitMap 
	 * @Description: <根据图片的路径获取图片的bitmap>
	 */
	public Bitmap getBitMap(String urlpath){
		// Blocking download on the caller's thread, without the StrictMode change returnBitmap
		// makes. Only IOException is caught, so any other error propagates; the result is null
		// when the stream cannot be decoded.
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
	 * @Title: sendMultiMessage 
	 * @Description: <新浪微博分享>
	 */
	public void sendMultiMessage(String content,Bitmap imageUrl,String targetUrl) {  
	    // 1. 初始化微博的分享消息
	    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();  
	    // Text, image and webpage parts all come from the same content and bitmap, so a null
	    // bitmap reaches both the image object and the thumbnail.
	    weiboMessage.textObject = getTextObj(content);  
	    weiboMessage.imageObject = getImageObj(imageUrl);  
	    weiboMessage.mediaObject = getWebpageObj(content,imageUrl,targetUrl);  
	    // 2. 初始化从第三方到微博的消息请求
	    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();  
	    // 用transaction唯一标识一个请求
	    request.transaction = String.valueOf(System.currentTimeMillis());  
	    request.multiMessage = weiboMessage;
	    // HomeActivity is started with where and share_id before the Weibo request is sent;
	    // context must be an Activity for the cast in sendRequest.
	    Intent intent = new Intent(context, HomeActivity.class);
	    intent.putExtra("where", where);
	    intent.putExtra("share_id", share_id);
	    context.startActivity(intent);
	    // 3. 发送请求消息到微博，唤起微博分享界面
	        AuthInfo authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY",
	                "http://www.shop.example/shop/unionlogin/sina/receive.php",
	                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
	        // With no stored token an empty string is passed, and the SDK is given authInfo to
	        // obtain one.
	        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(context);
	        String token = "";
	        if (accessToken != null) {
	            token = accessToken.getToken();
	        }
		mWeiboShareAPI.sendRequest((Activity) context, request,authInfo,token, new WeiboAuthListener() {
			public void onWeiboException(WeiboException arg0) {}
			@Override
			public void onComplete(Bundle bundle) {
				// A token returned by the SDK is parsed from the bundle and saved, so later shares
				// can use it through readAccessToken; exceptions and cancellation are ignored.
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(context, newToken);
			}
			@Override
			public void onCancel() {
			}
		});
	}
	/**
	 * TODO: 创建mediaObject分享对象。
	 */
	public BaseMediaObject getWebpageObj(String content,Bitmap imageUrl,String targetUrl) {
	    // identify is a fresh GUID per call; title and defaultText share the same string resource,
	    // and targetUrl becomes the page's action URL.
	    WebpageObject mediaObject = new WebpageObject();
	    mediaObject.identify = Utility.generateGUID();
	    mediaObject.title = context.getString(R.string.share_title);
	    mediaObject.description = content;
	    // 设置 Bitmap 类型的图片到网页对象里
	    mediaObject.setThumbImage(imageUrl);
	    mediaObject.actionUrl = targetUrl;
	    mediaObject.defaultText = context.getString(R.string.share_title);
	    return mediaObject;
	}

	/**
	 * TODO: 创建 ImageObject 对象，并完成相应的初始化操作。
	 */
	public ImageObject getImageObj(Bitmap imageUrl) {
	    // Wraps the given Bitmap as the image part of the Weibo message.
	    ImageObject imageObject = new ImageObject();
	    imageObject.setImageObject(imageUrl);
	    return imageObject;
	}

	/**
	 * TODO: 创建 TextObject 对象，并完成相应的初始化操作。
	 */
	public TextObject getTextObj(String contenxt) {
	    // Wraps the share description as the text part of the Weibo message.
	    TextObject textObject = new TextObject();
	    textObject.text = contenxt;
	    return textObject;
	}
}
