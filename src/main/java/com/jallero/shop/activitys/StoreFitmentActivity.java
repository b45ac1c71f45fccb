/*
 * Shows a shop owner's store-decoration screen and reloads its settings from the server on every
 * resume. From here the owner can open the editing screens, sync data, preview, copy the store
 * link or share it. Response fields fill the text views, and a worker thread fills shareBitmap
 * from the owner's image for later sharing. Sharing is a chain: PopupClick picks a platform id,
 * getShareUrlRequest asks the server for a tracked link, and GetShareUrlHandler passes the result
 * to a Umeng ShareAction or to the Weibo SDK. share_id carries the server's share record through
 * that chain, across saved instance state and on to HomeActivity.
 */
package com.jallero.shop.activitys;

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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.jallero.util.QualityCompressBitmap;
import com.jallero.util.RoundImageView;
import com.jallero.volley.RequestQueue;
import com.jallero.volley.toolbox.BitmapCache;
import com.jallero.volley.toolbox.ImageLoader;
import com.jallero.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * It is its own click listener for the page views, for the popup menu and for the sync dialog it
 * builds. It also implements IWeiboHandler.Response so Weibo share results arrive in onResponse.
 */
public class StoreFitmentActivity extends Activity implements View.OnClickListener, IWeiboHandler.Response {
	private TextView weidian_head_title;
	private ImageButton weidianBack, login_more;
	private LinearLayout  myweidian_store,  shoppingShow,client_wishes;
	private LinearLayout weidianName, weidianSignBoard,Recommend_goods;
	private RadioGroup rg_weidian;
	private RadioButton weidianPreView, weidianCopyLink, weidianShare;
	private LinearLayout weidianBoard, smallweidian;
	private TextView wishesTV;

	private LinearLayout liningShopping;
	private TextView down_base_line;
	private TextView storeFitment_name;
	private TextView liningStoreName, mouldNameTV;
	private TextView bySortTV;
	private Button syncBtn;

	private String weidianStoreName;
	/**
	 * Filled once from intent extras in initView. Any of them is null when the launching intent
	 * lacks that key. shareLink is both the copied link and the fallback share target.
	 */
	private String previewLink, shareLink, shareBitmapLink, shareTitle2, shareContent2, shareImageUrl, shareImage;
	private RequestQueue mQueue;
	private ImageLoader imageLoader;

	private RoundImageView storeFitment_Logo;
	private HttpUtils httpUtils;
	private StoreHelper storeHelper;
	private PopupWindow pop_menu;

	private PopupWindow pop_share;
	/**
	 * Read again in onResume before each home request, so they always match the logged-in user and
	 * the stored "storeId".
	 */
	private int userId, storeId;
	private IWeiboShareAPI mWeiboShareAPI = null;

	private String wishesColor;
	/**
	 * Server share record id: reset to 0 before each link request and set from a code-200 reply.
	 * It is saved and restored with instance state and read by FlopRequest, sendMultiMessage and
	 * onResponse.
	 */
	public int share_id;
	public com.nostra13.universalimageloader.core.ImageLoader loader;
	private AlertDialog dialog;
	private TextView dialog_sure, dialog_cancel;
	/**
	 * Points at this activity from onCreate onward and is never cleared in this class.
	 */
	public static StoreFitmentActivity instance = null;
	/**
	 * Filled from the home response and handed to the editing screens that onClick opens; they
	 * stay null until the first successful response.
	 */
	public String userName, userImage, storeName, mouldName, sortBy, brandUrl, remark;

	/**
	 * Written by the download thread started in StoreFitmentJson and by GetShareUrlHandler's
	 * fallback, and read when a share is built. It stays null until one of those has run.
	 */
	private Bitmap shareBitmap = null;

	private PopupWindow weidian_title_pop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weidianzhang_store_fitment);
		mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		instance = this;
		initView();
		// The Weibo API is registered up front so that both sendMultiMessage and the saved-state
		// response handling below have a ready client.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		// On recreation, share_id is restored before the launching intent goes to the Weibo SDK,
		// so that onResponse reports the right share record.
		if (savedInstanceState != null) {
			share_id = savedInstanceState.getInt("share_id");
			mWeiboShareAPI.handleWeiboResponse(getIntent(), (IWeiboHandler.Response) this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both ids and the page data are fetched again on every resume, so changes made in an
		// editing screen show up on return.
		userId = LoginPage.getUserid(StoreFitmentActivity.this);

		storeHelper = new StoreHelper(StoreFitmentActivity.this);
		storeId = storeHelper.getInteger("storeId");
		Log.i("店铺装修storeID=====================" + storeId);
		requestNetwork(userId, storeId);
	}

	/**
	 * 请求店铺装修数据
	 * 
	 * @param userId
	 * @param storeId
	 */
	private void requestNetwork(int userId, int storeId) {
		// Puts the two ids as a JSON string under "param", flags the new-way request and sends a
		// GET that StoreFitmentJson handles. If building the JSON throws, the error is printed and
		// no request is sent.
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("renovation.customer.home");
			request.setNewWay(true);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", userId);
			params.put("storeId", storeId);
			request.putParams("param", JsonUtil.MapToJSON(params));
			// Every request method replaces this shared field with a fresh HttpUtils, so it only
			// ever refers to the most recent request.
			httpUtils = new HttpUtils(StoreFitmentActivity.this);
			httpUtils.setNewWay(request.isNewWay());
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new StoreFitmentJson());
			Log.i("微店长首页请求参数：" + request.getParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		Recommend_goods=(LinearLayout)findViewById(R.id.Recommend_goods);
		Recommend_goods.setOnClickListener(this);
		
		client_wishes=(LinearLayout)findViewById(R.id.client_wishes);
		client_wishes.setOnClickListener(this);
		wishesTV=(TextView)findViewById(R.id.wishesTV);
		
		weidian_head_title = (TextView) findViewById(R.id.weidian_head_title);
		weidian_head_title.setText("店铺装修");
		mouldNameTV = (TextView) findViewById(R.id.mouldNameTV);
		bySortTV = (TextView) findViewById(R.id.bySortTV);
		syncBtn = (Button) findViewById(R.id.syncBtn);
		syncBtn.setOnClickListener(this);
		weidianBack = (ImageButton) findViewById(R.id.myweidianBack);
		weidianBack.setOnClickListener(this);

		login_more = (ImageButton) findViewById(R.id.login_more);
		login_more.setOnClickListener(this);

		// 微电长门店
		weidianName = (LinearLayout) findViewById(R.id.weidianName);
		weidianName.setOnClickListener(this);
		liningStoreName = (TextView) findViewById(R.id.liningStoreName);

		// 微店长招牌
		weidianSignBoard = (LinearLayout) findViewById(R.id.weidianSignBoard);
		weidianSignBoard.setOnClickListener(this);

		// 微店长板式
		weidianBoard = (LinearLayout) findViewById(R.id.weidianBoard);
		weidianBoard.setOnClickListener(this);

		// 微店店主头像
		myweidian_store = (LinearLayout) findViewById(R.id.myweidian_store);
		myweidian_store.setOnClickListener(this);

		storeFitment_Logo = (RoundImageView) findViewById(R.id.storeFitment_Logo);

		// 获取intnet传过来的值
		Intent intent = getIntent();
		// These extras are the only source of the preview, share and logo values; none is
		// refreshed from the server.
		previewLink = intent.getStringExtra("preview");
		shareLink = intent.getStringExtra("shareLink");
		shareBitmapLink = intent.getStringExtra("shareLogo");
		shareTitle2 = intent.getStringExtra("shareTitle");
		shareContent2 = intent.getStringExtra("shareContent");
		shareImageUrl = intent.getStringExtra("bitmap");
		shareImage = intent.getStringExtra("shareImage");

		storeFitment_name = (TextView) findViewById(R.id.storeFitment_name);
		rg_weidian = (RadioGroup) findViewById(R.id.rg_weidian);
		weidianPreView = (RadioButton) findViewById(R.id.weidianPreView);
		weidianCopyLink = (RadioButton) findViewById(R.id.weidianCopyLink);
		weidianShare = (RadioButton) findViewById(R.id.weidianShare);
		weidianShare.setOnClickListener(this);
		down_base_line = (TextView) findViewById(R.id.down_base_line);

		// The radio group works as three action buttons rather than a lasting choice: preview
		// opens WeiDianPreviewActivity, copy puts shareLink on the clipboard, and share opens the
		// platform popup.
		rg_weidian.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Intent intent = new Intent();
				switch (checkedId) {
				case R.id.weidianPreView:
					intent.putExtra("previewLink", previewLink);
					intent.setClass(StoreFitmentActivity.this, WeiDianPreviewActivity.class);
					startActivity(intent);
					// Each case unchecks its button after acting, so that the same option can be
					// chosen again on a later tap.
					weidianPreView.setChecked(false);
					break;
				case R.id.weidianCopyLink:
					Toast.makeText(StoreFitmentActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(shareLink);
					weidianCopyLink.setChecked(false);
					break;
				case R.id.weidianShare:
					showSharePopWindow();
					weidianShare.setChecked(false);
					break;

				default:
					break;
				}
			}
		});

		// 购物banner
		shoppingShow = (LinearLayout) findViewById(R.id.shoppingShow);
		shoppingShow.setOnClickListener(this);

		new StoreHelper(StoreFitmentActivity.this);
	}

	/**
	 * 显示分享对象pop弹窗
	 */
	private void showSharePopWindow() {
		View detail_share = LayoutInflater.from(this).inflate(R.layout.detail_share, null);
		// Width and height of -1 are MATCH_PARENT, so the popup covers the whole screen and its
		// share_bg view serves as a tap-to-close backdrop. Passing true makes it focusable.
		pop_share = new PopupWindow(detail_share, -1, -1, true);
		pop_share.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// A transparent ColorDrawable is set as background so that outside touches and the back
		// key can dismiss the popup.
		pop_share.setBackgroundDrawable(new ColorDrawable(0));
		pop_share.setOutsideTouchable(true);
		TextView share_weibo = (TextView) detail_share.findViewById(R.id.share_weibo);
		TextView share_tencent_weibo = (TextView) detail_share.findViewById(R.id.share_tencent_weibo);
		TextView detail_share_cancle = (TextView) detail_share.findViewById(R.id.detail_share_cancle);
		TextView share_weixin = (TextView) detail_share.findViewById(R.id.share_weixin);
		TextView share_weixin_friend = (TextView) detail_share.findViewById(R.id.share_weixin_friend);
		TextView share_qq = (TextView) detail_share.findViewById(R.id.share_qq);
		TextView share_qq_zone = (TextView) detail_share.findViewById(R.id.share_qq_zone);

		View share_bg = detail_share.findViewById(R.id.share_bg);
		// PopupClick keeps no state, so what happens depends only on the id of the clicked view.
		share_weibo.setOnClickListener(new PopupClick());
		share_tencent_weibo.setOnClickListener(new PopupClick());
		detail_share_cancle.setOnClickListener(new PopupClick());
		share_bg.setOnClickListener(new PopupClick());
		share_weixin.setOnClickListener(new PopupClick());
		share_weixin_friend.setOnClickListener(new PopupClick());
		share_qq.setOnClickListener(new PopupClick());
		share_qq_zone.setOnClickListener(new PopupClick());

		// Gravity 0 anchors at the top-left of the window. Because the height was given as -1, the
		// y offset works out to 1 - (-1) = 2.
		pop_share.showAtLocation(down_base_line, 0, 0, 1 - pop_share.getHeight());
	}

	/**
	 * 获取分享链接请求
	 * 
	 * @param productID
	 * @param title
	 * @param imageUrl
	 * @param platId
	 * @param storeId
	 */
	public void getShareUrlRequest(int productID, String title, String imageUrl, int platId, int storeId) {
		// Posts shop, product, title, image, plat and store ids to the share scope. The platform
		// id is given to GetShareUrlHandler, which runs the actual share once the server replies.
		// Any exception while building the request is printed and nothing is sent.
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			// shop_id is the logged-in user id, read again here rather than taken from the userId
			// field.
			params.put("shop_id", LoginPage.getUserid(StoreFitmentActivity.this));
			params.put("product_id", productID);
			params.put("share_title", title);
			params.put("share_img", imageUrl);
			params.put("params", "");
			params.put("plat_id", platId);
			params.put("store_id", storeId);
			ServiceRequest request = new ServiceRequest();
			request.setScope("wdz.doshare.share");
			request.putParams("param", JsonUtil.MapToJSON(params));
			httpUtils = new HttpUtils(StoreFitmentActivity.this);
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			// Cleared before posting, so a reply without a share record never leaves the id of an
			// earlier share in place.
			share_id = 0;
			httpUtils.post(new GetShareUrlHandler(platId));
			Log.i("==获取分享链接请求参数=" + httpUtils.getHttpRequestParams());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消分享或分享失败时的请求
	 */
	@SuppressWarnings("static-access")
	private void FlopRequest() {
		// Reports result 2 along with the current share_id to the share-result scope. It is called
		// only from umShareListener.onError, not on cancel. If no record came back, share_id is
		// still 0 and 0 is sent.
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("wdz.shareresult.handleshare");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("result", 2);
			params.put("share_id", share_id);
			request.putParams("param", JsonUtil.MapToJSON(params));
			Log.i("========取消分享或分享失败时请求参数=========" + request.getParam());
			httpUtils = new HttpUtils(StoreFitmentActivity.this);
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.post(new ShareFlopHandle());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only logs the outcome of the failure report; nothing on screen changes.
	 */
	class ShareFlopHandle extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("========取消分享或分享失败时请求成功返回响应处理=========" + response);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("========取消分享或分享失败时请求失败返回响应处理=========" + errorResponse);
		}
	}

	/**
	 * Field initializers run when the handler is built, so content and both links capture
	 * shareContent2 and shareLink as they were when the request started.
	 */
	class GetShareUrlHandler extends JsonHttpResponseHandler {
		private int plat_id = 0;
		private UMImage image;
		private String content = shareContent2;
		private MyProgressDialog myProdialog;
		private String share_link = shareLink;
		/**
		 * Keeps the intent link even after share_link is replaced by the server's link; only the
		 * Weibo case uses it.
		 */
		private String Store_shareLink = shareLink;

		public GetShareUrlHandler(int plat_id) {
			this.plat_id = plat_id;
		}

		@Override
		public void onStart() {
			super.onStart();
			// The progress dialog lives from request start to finish, and onFinish closes it
			// whether the call succeeded or failed.
			myProdialog = new MyProgressDialog(StoreFitmentActivity.this, "正在加载......");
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
			Log.i("==微店长分享返回=response==" + response);
			try {
				// When code is not 200, the shop's own link is shared and share_id stays 0.
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					share_id = data.getInt("share_id");
					share_link = data.getString("share_link");
					if (!share_link.startsWith("http://")) {
						share_link = "http://" + share_link;
					}
				}

				// When the download thread has not produced an image yet (empty userImage, still
				// loading or failed), the bundled drawable is decoded instead and kept in
				// shareBitmap, so later shares reuse it.
				if (shareBitmap != null) {
					Paint p = new Paint();
					Bitmap newb = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
					Canvas canvasTemp = new Canvas(newb);
					canvasTemp.drawBitmap(shareBitmap, 50, 50, p);
					// In both branches the UMImage is built from shareBitmap itself.
					image = new UMImage(StoreFitmentActivity.this, shareBitmap);
				} else {
					shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sharelining);
					Paint p = new Paint();
					Bitmap newb = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
					Canvas canvasTemp = new Canvas(newb);
					canvasTemp.drawBitmap(shareBitmap, 50, 50, p);
					image = new UMImage(StoreFitmentActivity.this, shareBitmap);
				}

				// The platform ids set in PopupClick map to targets here: 1 is QZone, 2 WeChat
				// moments, 3 QQ, 4 WeChat and 5 Weibo. Any other id shares nothing.
				switch (plat_id) {
				case 1:
					new ShareAction(StoreFitmentActivity.this).setPlatform(SHARE_MEDIA.QZONE)
							.setCallback(umShareListener).withTitle(shareTitle2).withText(content).withTargetUrl(share_link)
							.withMedia(image).share();
					break;
				case 2:
					new ShareAction(StoreFitmentActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
							.setCallback(umShareListener).withTitle(shareTitle2).withText(content).withTargetUrl(share_link)
							.withMedia(image).share();
					break;
				case 3:
					new ShareAction(StoreFitmentActivity.this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
							.withTitle(shareTitle2).withText(content).withTargetUrl(share_link).withMedia(image).share();
					break;
				case 4:
					new ShareAction(StoreFitmentActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
							.withTitle(shareTitle2).withText(content).withTargetUrl(share_link).withMedia(image).share();
					break;
				case 5:
					// Weibo goes through the Weibo SDK with the intent link rather than through
					// ShareAction, so the server's share_link is not used for it.
					sendMultiMessage(content, shareBitmap, Store_shareLink);
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shared by the four ShareAction platforms. Success only shows a toast, and an error also
	 * reports the failure to the server.
	 */
	public UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA arg0) {
			Toast.makeText(StoreFitmentActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA arg0, Throwable arg1) {
			Toast.makeText(StoreFitmentActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
			FlopRequest();
		}

		// A cancelled share shows nothing and sends no failure report.
		@Override
		public void onCancel(SHARE_MEDIA arg0) {
		}
	};

	/**
	 * content（要分享的内容介绍）、shareBitmap（要分享的图片） shareLink（要分享的连接）
	 * 
	 */
	private void sendMultiMessage(String contenxt, Bitmap imageUrl, String targetUrl) {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = getTextObj(contenxt);
		weiboMessage.imageObject = getImageObj(imageUrl);
		weiboMessage.mediaObject = getWebpageObj(contenxt, imageUrl, targetUrl);

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		// HomeActivity is started with share_id before the Weibo request is sent; onResponse also
		// passes results to HomeActivity.shareResult.
		Intent intent = new Intent(StoreFitmentActivity.this, HomeActivity.class);
		intent.putExtra("where", "StoreFitmentActivity");
		intent.putExtra("share_id", share_id);
		startActivity(intent);

		// 3. 发送请求消息到微博，唤起微博分享界面
		AuthInfo authInfo = new AuthInfo(StoreFitmentActivity.this, "YOUR_WEIBO_APP_KEY",
				"http://www.shop.example/shop/unionlogin/sina/receive.php",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// The stored token is passed along, or an empty string when none is stored. If the SDK
		// completes an authorization, onComplete saves the new token for the next share.
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(StoreFitmentActivity.this);
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(StoreFitmentActivity.this, request, authInfo, token, new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException arg0) {
			}

			@Override
			public void onComplete(Bundle bundle) {
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				AccessTokenKeeper.writeAccessToken(StoreFitmentActivity.this, newToken);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * 获取分享的文本模板。
	 * 
	 * @return 分享的文本模板
	 */
	private TextObject getTextObj(String contenxt) {
		TextObject textObject = new TextObject();
		textObject.text = contenxt;
		return textObject;
	}

	/**
	 * 获取分享的图片模板。
	 * 
	 * @return 分享的图片模板
	 */
	private ImageObject getImageObj(Bitmap imageUrl) {
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(imageUrl);
		return imageObject;
	}

	/**
	 * 创建多媒体（网页）消息对象。
	 * 
	 * @return 多媒体（网页）消息对象。
	 */
	private BaseMediaObject getWebpageObj(String content, Bitmap imageUrl, String targetUrl) {
		WebpageObject mediaObject = new WebpageObject();
		// Each webpage object gets a new GUID as its identifier; its title and default text come
		// from the share_title string resource.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = getString(R.string.share_title);
		mediaObject.description = content;
		mediaObject.setThumbImage(imageUrl);
		mediaObject.actionUrl = targetUrl;
		mediaObject.defaultText = getString(R.string.share_title);
		return mediaObject;
	}

	/**
	 * 将连接转换为bitmap图片
	 * 
	 * @param url
	 * @return
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private Bitmap returnBitmap(String url) {
		// Allows every operation on the calling thread's StrictMode policy so the blocking network
		// read below is not flagged. In this class it is called from the worker thread in
		// StoreFitmentJson.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		URL fileUrl = null;
		Bitmap bitmap = null;
		try {
			fileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// decodeStream gives null for data it cannot decode. Any exception is printed and the
			// method returns null as well.
			bitmap = BitmapFactory.decodeStream(is);
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Every case first dismisses the share popup and clears pop_share. The platform cases then
	 * request a share link with product id 200, shareImage as the image and storeId.
	 */
	class PopupClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share_bg: // 背景

				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				break;
			case R.id.share_weibo: // 新浪微博
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				getShareUrlRequest(200, shareTitle2, shareImage, 5, storeId);
				break;
			case R.id.share_weixin: // 微信
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				getShareUrlRequest(200, shareTitle2, shareImage, 4, storeId);
				break;
			case R.id.share_weixin_friend: // 微信朋友圈
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				getShareUrlRequest(200, shareTitle2, shareImage, 2, storeId);
				break;
			case R.id.share_qq: // qq
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				getShareUrlRequest(200, shareTitle2, shareImage, 3, storeId);
				break;
			case R.id.share_qq_zone: // qq空间
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				getShareUrlRequest(200, shareTitle2, shareImage, 1, storeId);
				break;
			case R.id.detail_share_cancle: // 取消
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

	@Override
	public void onClick(View v) {
		// The two menu items, the dialog buttons and the page rows all pass through here, because
		// each of their listeners is this activity.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.myweidianBack:
			finish();
			break;
		case R.id.login_more:
			View sort_manage_popup_menu = LayoutInflater.from(this).inflate(R.layout.sort_manage_popup_menu, null);
			// The menu is rebuilt on every tap, and pop_menu holds only the most recent one.
			pop_menu = new PopupWindow(sort_manage_popup_menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			pop_menu.setBackgroundDrawable(new BitmapDrawable());
			pop_menu.setOutsideTouchable(true);
			TextView pop_batch_handle = (TextView) sort_manage_popup_menu.findViewById(R.id.pop_batch_handle);
			// An alpha of 240 out of 255 makes the item backgrounds slightly see-through.
			pop_batch_handle.getBackground().setAlpha(240);
			pop_batch_handle.setText("微店长");
			TextView pop_goods_sort_tv = (TextView) sort_manage_popup_menu.findViewById(R.id.pop_goods_sort_tv);
			pop_goods_sort_tv.getBackground().setAlpha(240);
			pop_goods_sort_tv.setText("品牌商城");
			pop_goods_sort_tv.setVisibility(View.VISIBLE);
			pop_batch_handle.setOnClickListener(this);
			pop_goods_sort_tv.setOnClickListener(this);
			pop_menu.showAsDropDown(login_more, 0, 0);
			break;
		case R.id.dialog_cancel:
			// dialog and these two buttons only exist once showAlertDialog has run; the buttons
			// appear only inside that dialog.
			dialog.cancel();
			break;
		case R.id.myweidian_store:// 微店店主头像
			intent.putExtra("userImage", userImage);
			intent.setClass(this, WeiDianHeadPhotoActivity.class);
			startActivity(intent);
			break;
		case R.id.pop_batch_handle:// 跳到微店长首页
			// Closes the other page through its static instance when one exists, then closes this
			// one.
			if (MyWeiDianActiivty.instance != null) {
				MyWeiDianActiivty.instance.finish();
			}
			finish();
			break;
		case R.id.pop_goods_sort_tv:// 跳到管理首页
			if (ShopManagerActivity.instance != null) {
				ShopManagerActivity.instance.finish();
			}
			if (MyWeiDianActiivty.instance != null) {
				MyWeiDianActiivty.instance.finish();
			}
			finish();
			// Saves "tab" = 2 in the StoreHelper created in onResume, after finish() has been
			// called.
			storeHelper.setInteger("tab", 2);
			break;
		case R.id.dialog_sure:
			// The sync request goes out before the dialog is closed, and SyncHttpJson shows its
			// own progress dialog.
			SyncRequestNetWork(userId, storeId);
			dialog.cancel();
			break;
		case R.id.weidianName:
			intent.putExtra("storeName", storeName);
			intent.setClass(this, WeiDianNameActivity.class);
			startActivity(intent);
			break;
		case R.id.weidianBoard: // 微店板式
			intent.setClass(this, WeiDianModeBoardActivity.class);
			startActivity(intent);
			break;
		case R.id.weidianSignBoard:
			intent.putExtra("brandUrl", brandUrl);
			intent.setClass(this, WeiDianSignBoardActivity.class);
			startActivity(intent);
			break;
		case R.id.shoppingShow:
			intent.setClass(this, WeiDianChoiceSortRularActivity.class);
			startActivity(intent);
			break;
		case R.id.client_wishes:   //客人祝福
			// Passes the latest remark and wishesColor from the home response; both are null until
			// a code-200 response has arrived.
			Intent intent1=new Intent();
			intent1.putExtra("wishes", remark);
			intent1.putExtra("wishesColor",wishesColor);
			intent1.setClass(this, ClientWishesActivity.class);
			startActivity(intent1);
			break;
		case R.id.Recommend_goods:   //推荐商品
			Intent intent2=new Intent();
			intent2.setClass(this,AddHotSaleGoodsActivity.class);
			startActivity(intent2);
			break;
		case R.id.syncBtn: // 同步数据
			showAlertDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示同步数据对话框
	 */
	private void showAlertDialog() {
		// The dialog is created and shown with default content, then its window's content is
		// replaced by the sync layout, whose buttons route back to onClick.
		AlertDialog.Builder builder = new AlertDialog.Builder(StoreFitmentActivity.this);
		dialog = builder.create();
		dialog.show();
		Window window = dialog.getWindow();
		View contentView = View.inflate(StoreFitmentActivity.this, R.layout.storefitment_syncdata, null);
		dialog_sure = (TextView) contentView.findViewById(R.id.dialog_sure);
		dialog_sure.setOnClickListener(this);
		dialog_cancel = (TextView) contentView.findViewById(R.id.dialog_cancel);
		dialog_cancel.setOnClickListener(this);
		window.setContentView(contentView);
	}

	/**
	 * 同步数据的请求
	 * 
	 * @param userId
	 * @param storeId
	 */
	private void SyncRequestNetWork(int userId, int storeId) {
		// Same request shape as requestNetwork but to the sync scope, with SyncHttpJson reading
		// the reply.
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("customer.weidian.sync");
			request.setNewWay(true);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", userId);
			params.put("storeId", storeId);
			request.putParams("param", JsonUtil.MapToJSON(params));
			httpUtils = new HttpUtils(StoreFitmentActivity.this);
			httpUtils.setNewWay(request.isNewWay());
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new SyncHttpJson());
			Log.i("店铺装修同步按钮请求参数：" + request.getParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 店铺装修的请求数据
	 * 
	 */
	class StoreFitmentJson extends JsonHttpResponseHandler {
		/**
		 * Set in onStart and replaced by the logo listeners below; onFinish cancels whichever
		 * dialog this field holds at that moment.
		 */
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(StoreFitmentActivity.this, "正在加载...");
			myProgressDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			myProgressDialog.cancel();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("店铺装修返回数据=======================" + response);
			try {
				// Only a code-200 reply updates the page. Each required key is read with
				// getString, so a missing key throws, the remaining fields are skipped and the
				// exception is printed.
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					userImage = data.getString("userImage");
					if (!TextUtils.isEmpty(userImage)) {
						// The owner's image is downloaded on a separate thread so the request
						// callback does not block on the network; shareBitmap becomes available
						// only when that thread finishes.
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (!TextUtils.isEmpty(userImage)) {
									// The downloaded image is compressed with a quality argument
									// of 50 before it is stored for sharing.
									shareBitmap = QualityCompressBitmap.compressBitmap(returnBitmap(userImage), 50);
								}
							}
						}).start();

					}
					brandUrl = data.getString("brandUrl");
					// remark is optional. Missing leaves the text as it was, while an empty value
					// or the literal string "null" clears it.
					if(data.has("remark")){
						remark = data.getString("remark");
						if (!TextUtils.isEmpty(remark) && !remark.equals("null")) {
							wishesTV.setText( remark);
						} else {
							wishesTV.setText("");
						}
					}
					// color is required. If it is missing, the logo, name, store, mould and sort
					// fields below are all skipped.
					wishesColor=data.getString("color");
 
					// When userImage equals this fixed string, the logo is loaded from the
					// "bitmap" intent extra instead.
					if (userImage.equals("http://wdz.shop.example")) {
						loader.displayImage(shareImageUrl, storeFitment_Logo, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								// Loading the logo opens its own progress dialog in the same field
								// that onFinish cancels.
								myProgressDialog = new MyProgressDialog(StoreFitmentActivity.this, "正在加载...");
								myProgressDialog.show();
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
								myProgressDialog.cancel();
							}

							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
								myProgressDialog.cancel();
							}

							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
								myProgressDialog.cancel();
							}
						});
					} else {
						loader.displayImage(userImage, storeFitment_Logo, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								myProgressDialog = new MyProgressDialog(StoreFitmentActivity.this, "正在加载...");
								myProgressDialog.show();
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
								myProgressDialog.cancel();
							}

							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
								myProgressDialog.cancel();
							}

							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
								myProgressDialog.cancel();
							}
						});
					}

					userName = data.getString("userName");
					// The server can send the literal text "null", so it is treated like an empty
					// value and the view is cleared. The three fields below follow the same rule.
					if (!TextUtils.isEmpty(userName) && !userName.equals("null")) {
						storeFitment_name.setText(userName);
					} else {
						storeFitment_name.setText("");
					}

					storeName = data.getString("storeName");
					if (!TextUtils.isEmpty(storeName) && !storeName.equals("null")) {
						liningStoreName.setText(storeName);
					} else {
						liningStoreName.setText("");
					}
					mouldName = data.getString("mouldName");
					if (!TextUtils.isEmpty(mouldName) && !mouldName.equals("null")) {
						mouldNameTV.setText(mouldName);
					} else {
						mouldNameTV.setText("");
					}
					sortBy = data.getString("sortBy");
					if (!TextUtils.isEmpty(sortBy) && !sortBy.equals("null")) {
						bySortTV.setText(sortBy);
					} else {
						bySortTV.setText("");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("店铺装修返回错误数据======================" + errorResponse);
		}
	}

	/**
	 * 店铺装修同步请求数据
	 * 
	 */
	class SyncHttpJson extends JsonHttpResponseHandler {
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(StoreFitmentActivity.this, "正在加载...");
			myProgressDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			myProgressDialog.cancel();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("店铺装修同步按钮返回数据==============================" + response);
			try {
				// On code 200 the server's data.message is shown as a toast; other codes only get
				// the log line above.
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					Toast.makeText(StoreFitmentActivity.this, data.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("店铺装修同步按钮返回错误数据===========================" + errorResponse);
		}
	}

	/**
	 * 监听退出按钮销毁当前activity
	 */
	@Override
	public void onBackPressed() {
		// The base handler already finishes the activity, and the finish() after it makes no
		// further change.
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to UMShareAPI so that shares launched through ShareAction can
		// finish and report to umShareListener.
		UMShareAPI.get(StoreFitmentActivity.this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the current share record id so that onCreate can restore it if the activity is
		// recreated during a share.
		outState.putInt("share_id", share_id);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Weibo results are handed to HomeActivity together with the share_id of the share that
		// produced them.
		HomeActivity.shareResult(this, baseResp, share_id);
	}
}
