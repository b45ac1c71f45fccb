/*
 * Shows one product: a "productpage" request is parsed by MyHttpResponseHandler into a Product and
 * one-entry flag lists, then MyHandler's 291 branch, run directly, fills the carousel, prices,
 * comments and the color and size grids. If the answer is not the parent color's product, or the
 * user picks a color, the same request-parse-render path runs again. ProductSizeGridViewAdpter
 * picks the size while drawing and writes stockCount, productsId, productPrice and the SKU that
 * the purchase checks in ProductOnClickListener read. Sharing runs menu, popup,
 * getShareUrlRequest, GetShareUrlHandler, then a platform share whose callbacks call completeShare
 * or cancelShare.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.StrictMode;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.jallero.conf.AccessTokenKeeper;
import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.AddCollection;
import com.jallero.pages.AddShoppingCartPage;
import com.jallero.pages.CommitEasybuyOrder;
import com.jallero.pages.LoginPage;
import com.jallero.pages.Resource;
import com.jallero.pages.ShoppingCartOper;
import com.jallero.pages.T;
import com.jallero.shop.R;
import com.jallero.shop.activitys.layout.VerticalPagerAdapter;
import com.jallero.shop.activitys.layout.VerticalViewPager;
import com.jallero.shop.activitys.util.ChangeOfGridView;
import com.jallero.shop.activitys.util.FlowIndicator;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.activitys.util.MyProgressDialogTransparent;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.contentprovider.CartHelper;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.BrowserHistory;
import com.jallero.trade.Favorites;
import com.jallero.trade.Product;
import com.jallero.trade.Promotion;
import com.jallero.trade.ShoppingCart;
import com.jallero.trade.UserBackendSync;
import com.jallero.util.JsonUtil;
import com.jallero.volley.RequestQueue;
import com.jallero.volley.toolbox.BitmapCache;
import com.jallero.volley.toolbox.ImageLoader;
import com.jallero.volley.toolbox.NetworkImageView;
import com.jallero.volley.toolbox.Volley;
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
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "ShowToast", "UseSparseArrays" })
public class Product_detailsActivity extends Activity implements View.OnClickListener, IWeiboHandler.Response{
	public static final String GENERAL = "1";// 常规方式
	public static final String KEY_SHARE_TYPE = "key_share_type";
	private UMShareAPI mShareAPI;
	// Vertical two-page container: page 0 is productProperty (images, prices, specs) and page 1 is
	// productInfo, whose WebView is filled only when MyPageChangeListener sees page 1 being
	// scrolled.
	private VerticalViewPager viewContainer;
	// Dot indicator for the image carousel; its count is the album length and its selection is the
	// carousel index minus one, because carousel index 0 is a wrap-around copy.
	private FlowIndicator mMyView = null;
	private View productProperty;
	private View productInfo;
	private Button addbtn;
	private Button subbtn;
	private Button buyNowbtn;
	private Button add_cartbtn;
	private Button easyBuyBtn;
	private Button pointExchangeBtn;
	private LinearLayout pointExchangeLayout;
	private ImageView image_icon;
	private LinearLayout commentLayoutBtn;
	// 三个按钮布局
	private LinearLayout descrisption_btnlayout;
	private LinearLayout goods_consult_btnlayout;
	private LinearLayout goods_order_btnlayout;
	// Quantity input. It starts at "1", is parsed by every purchase branch in
	// ProductOnClickListener, and myTextWhich re-checks it against stockCount after each edit.
	private EditText product_num_text;
	// Image that flies to the cart on a successful add; it shows the first album image or the
	// picked color's image and is hidden again when mAnimation ends.
	private NetworkImageView mAnimImageView;
	private ImageButton back_imgbtn = null;
	private ImageButton product_detail_cart;
	private ImageButton product_detail_more;
	// Color and size grids; both get fresh adapters on every rendered product answer.
	private ChangeOfGridView colorGridView;
	private ChangeOfGridView productDetailGridView;
	private ProductColorGridViewAdpter colorAdpter;
	private ProductSizeGridViewAdpter productSizeGridViewAdpter;
	private ViewPager viewPager;
	// Carousel pages: one NetworkImageView per album image plus two wrap-around copies, rebuilt on
	// each rendered answer.
	private List<View> viewPagerList;
	private List<View> viewList; // view数组
	private TextView product_info_textview;
	private TextView showSalePrice;
	private TextView showPromotionName;
	private TextView product_prices;
	private TextView groupBuying;
	private TextView product_market_price;
	private TextView showStockNumber;
	private TextView showColorTextView;
	private TextView showSizeTextView;
	private TextView showMerchant_code;
	private TextView showpointExchange;
	private TextView commentInfo_null;
	private TextView description_null;
	private TextView product_detail_cart_num;
	private LinearLayout bar_product_detailGallery;
	// Last parsed product; null until the first answer without a "message" key, and replaced by
	// every later such answer.
	private Product product;
	private CheckBox overprinting_services_checkBox;
	private TextView overprinting_services_info;
	private LinearLayout overprinting_services_view;
	private MyProgressDialogTransparent myProgressDialogTransparent;
	private TextView detail_share_two_dimension;
	private WebView webView;
	// 分享弹出窗体
	private TextView down_base_line;
	// 全局变量
	private int productsId = 0;
	// Quantity parsed at the last purchase click; AddShoppingHandler adds it to the stored "qty"
	// total after a successful add.
	private int count = 1;
	public TextView cancle_dialog;
	// Stock of the selected size and the upper bound for the quantity; 0 when no size with stock
	// has been picked, which every purchase branch rejects with a toast.
	private int stockCount = 0;
	// Sale price of the selected size, passed to BuyNowActivity.
	private float productPrice = 0;
	// Grid position of the selected size; set to the first in-stock size while drawing, or to a
	// tapped in-stock size.
	private int sizeId = 0;// 定位尺寸选择
	private int commentCount = 0;
	// Id of the color product being requested and rendered; -1 until requestServer parses one. The
	// 291 branch renders only when it equals the answer's parent color, and the color adapter
	// highlights the entry with this id.
	private int productID = -1;
	// Favorite state of the selected size, read from its "isFavorite" entry while drawing and set
	// true after a successful collection add; it picks the menu's collection icon.
	private Boolean isFavorite = false; // 默认尺寸的商品是没有收藏
	// Recomputed from the stored "userId" (logged in when at least 1) in onResume, requestServer
	// and on color taps; gates buy-now, point exchange, easy buy and collecting.
	private Boolean UserLogInFlag = false; // 用户是否登录标志
	private int needPoints = 0;
	// Gate for the size adapter: drawing position 0 increments it and any other position resets it
	// to 0, so back-to-back draws of position 0 are bound only once. The 291 branch and size taps
	// reset it.
	private int mcount = 0;
	// Set once an in-stock size has been picked; reset to false when a product response is handled.
	private boolean sizeFlage = false;// 是否已定位到有库存的尺寸
	// Taken from the last entry of isEasyBuyList in the 291 branch; easy-buy clicks stop with a
	// toast while it is false.
	private boolean isEasyBuy = false;// 是否可以开通轻松购
	private int code = 0;
	private MyProgressDialog progressDialog;
	public MyProgressDialog myProgressDialog;
	private MyProgressDialog progressDialogEasyBuy;
	private MyProgressDialog progressbar;
	private StoreHelper helper;
	private Animation mAnimation;
	public AlertDialog dialog;
	private String colorImgUr = null;
	// Flags from the answer, each wrapped as a single Resource. A list is replaced only when its
	// key is present, so a key missing from a later answer leaves the earlier value in place.
	private List<Resource> isEasyBuyList = new ArrayList<Resource>();
	private List<Resource> commentCountlist = new ArrayList<Resource>();
	private List<Resource> isDiscountRes = new ArrayList<Resource>();
	private List<Resource> isPointRes = new ArrayList<Resource>();
	// First album image URL; sent as the share image and downloaded into shareBitmap on a
	// background thread.
	private String imageUrl;// 商品图片
	// Null until that download finishes; getImageObj then substitutes a bundled share image.
	private Bitmap shareBitmap;// 商品图片
	private PopupWindow pop_menu,pop_share;
	// Share id from the latest successful share-link answer, 0 before one; completeShare and
	// cancelShare report against it.
	private int share_id;//分享ID
	// Link handed to the share platforms: the server's link when the share request succeeds,
	// otherwise the product page built from productsId.
	public String share_link;//分享通用链接
	private String accessToken;
	private AddShoppingCartPage addShoppingCartPage;
	private HttpUtils httpUtils;
	// Volley queue backing imageLoader, which every NetworkImageView on this screen uses together
	// with a BitmapCache.
	private RequestQueue mQueue = null;
	private ImageLoader imageLoader;// 加载图片
	private String promotionInfo;
	//微博分享
	private IWeiboShareAPI mWeiboShareAPI = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_details);
		// Registers with the application's activity list.
		ShopApplication.getApplicationInstance().addActivity(this);
		mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		// prepareView must run first: it finds the views that setUpOnClickListener and the page
		// list below use.
		prepareView();
		setUpOnClickListener();
		progressDialogEasyBuy = new MyProgressDialog(this,"正在努力加载...");
		viewPagerList = new ArrayList<View>();
		viewList = new ArrayList<View>();
		// Page order matters: MyPageChangeListener treats position 1 as the description page.
		viewList.add(productProperty);
		viewList.add(productInfo); // 将要分页显示的View装入数组中
		viewContainer.setAdapter(new MyVerticalPagerAdapter(this, viewList));
		// Created before any cart request can be made, because the add-to-cart Messenger wraps
		// this handler.
		addShoppingHandler = new AddShoppingHandler();
		helper = new StoreHelper(this);
		// Sends the first product request; the cart and buy buttons stay unclickable until the 291
		// branch handles the answer.
		requestServer();
		// Closes a ShopManagerActivity instance if one is open.
		if (ShopManagerActivity.instance != null) {
			ShopManagerActivity.instance.finish();
		}
		mShareAPI = UMShareAPI.get(this);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		// After recreation, a Weibo share result carried by the launching intent is delivered to
		// onResponse; fresh results arrive through onNewIntent.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Product_detailsActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		// Login can change while this screen is in the background, so the flag and the cart badge
		// are refreshed on every resume.
		if (helper.getInteger("userId") < 1) {
			UserLogInFlag = false;
		} else {
			UserLogInFlag = true;
		}
		CartHelper cartHelper = new CartHelper(this);
		cartHelper.showCartNumbers(this, product_detail_cart_num);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Product_detailsActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press of a key repeat finishes with the slide-out animation;
		// returning false leaves the key to the default handling as well.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Product_detailsActivity.this.finish();
			overridePendingTransition(R.anim.fade_in, R.anim.right_out);
		}
		return false;
	}

	private void requestServer() {
		// Disabled here and re-enabled at the end of the 291 branch, so purchases cannot start
		// before a product is rendered.
		add_cartbtn.setClickable(false);
		buyNowbtn.setClickable(false);
		// 加载滚球
		bar_product_detailGallery.setVisibility(View.VISIBLE);
		if (helper.getInteger("userId") < 1) {
			UserLogInFlag = false;
		} else {
			UserLogInFlag = true;
		}
		// The product id comes from either the intent's data URL or its "productId" extra; with
		// neither, no request is sent and the loading bar stays up.
		String url = getIntent().getDataString();
		if (url == null) {
			if (getIntent().getStringExtra("productId") != null) {
				// Digits-only extras are requested; any other value closes the screen with an
				// error toast.
				if (getIntent().getStringExtra("productId").toString()
						.matches("^[0-9]*$")) {
					try {
						productID = Integer.parseInt(getIntent()
								.getStringExtra("productId"));
						ServiceRequest request = new ServiceRequest();
						request.setScope("productpage");
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("userId",LoginPage.getUserid(this));
						params.put("userName",LoginPage.getUsername(this));
						params.put("token",LoginPage.getUserToken(this));
						params.put("productId", productID);
						request.putParams("param", JsonUtil.MapToJSON(params));
						Log.i("商品详情请求参数：productId="+productID);
						httpUtils = new HttpUtils(this);
						httpUtils.setNewWay(request.isNewWay());
						httpUtils.setHttpRequestURL(request.getScope());
						httpUtils.setHttpRequestParams(request);
						httpUtils.get(new MyHttpResponseHandler());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Product_detailsActivity.this.finish();
					Toast.makeText((Product_detailsActivity) this,
							"商品信息错误", Toast.LENGTH_SHORT)
							.show();
				}
			}
		} else {
			// The id is the third hyphen-separated part up to its first dot: for
			// "shop-goods-456.html" the parts are shop, goods and 456.html, giving 456. A URL with
			// fewer than three parts throws here.
			String[] str = url.split("-");
			productID = Integer.parseInt(str[2].substring(0,
					str[2].indexOf(".")));
			try {
				ServiceRequest request = new ServiceRequest();
				request.setScope("productpage");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userId",LoginPage.getUserid(this));
				params.put("userName",LoginPage.getUsername(this));
				params.put("token",LoginPage.getUserToken(this));
				params.put("productId", productID);
				request.putParams("param", JsonUtil.MapToJSON(params));
				httpUtils = new HttpUtils(this);
				httpUtils.setNewWay(request.isNewWay());
				httpUtils.setHttpRequestURL(request.getScope());
				httpUtils.setHttpRequestParams(request);
				// This path posts the request while the extra path uses get; both answers go to
				// MyHttpResponseHandler.
				httpUtils.post(new MyHttpResponseHandler());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@SuppressLint("CutPasteId")
	private void prepareView() {
		// 主viewPager
		viewContainer = (VerticalViewPager) findViewById(R.id.product_details_viewpager);
		// Both pages are inflated without a parent and added to the pager by
		// MyVerticalPagerAdapter, so their children are found through the page views, while the
		// bar buttons come from the activity layout.
		productProperty = LayoutInflater.from(this).inflate(
				R.layout.product_details_1, null);
		productInfo = LayoutInflater.from(this).inflate(
				R.layout.product_details_2, null);
		mMyView = (FlowIndicator) productProperty.findViewById(R.id.myView);
		product_detail_cart = (ImageButton) findViewById(R.id.product_detail_cart);
		product_detail_more = (ImageButton) findViewById(R.id.product_detail_more);
		back_imgbtn = (ImageButton) findViewById(R.id.product_details_back_imgbtn);
		product_num_text = (EditText) productProperty
				.findViewById(R.id.product_num_text);
		addbtn = (Button) productProperty.findViewById(R.id.addBtn);
		subbtn = (Button) productProperty.findViewById(R.id.subBtn);
		add_cartbtn = (Button) findViewById(R.id.add_cartbtn);
		pointExchangeBtn = (Button) findViewById(R.id.pointExchangeBtn);
		// Point exchange controls and the overprinting block start hidden.
		pointExchangeBtn.setVisibility(View.GONE);
		pointExchangeLayout=(LinearLayout)productProperty.findViewById(R.id.pointExchangeLayout);
		pointExchangeLayout.setVisibility(View.GONE);
		buyNowbtn = (Button) findViewById(R.id.buyNowbtn);
		easyBuyBtn = (Button) productProperty.findViewById(R.id.easyBuyBtn);
		down_base_line = (TextView) findViewById(R.id.down_base_line);
		overprinting_services_view = (LinearLayout) productProperty
				.findViewById(R.id.overprinting_services_view);
		overprinting_services_view.setVisibility(View.GONE);
		overprinting_services_checkBox = (CheckBox) productProperty
				.findViewById(R.id.overprinting_services_checkBox);
		overprinting_services_info = (TextView) productProperty
				.findViewById(R.id.overprinting_services_info);
		showpointExchange = (TextView) productProperty.findViewById(R.id.showpointExchange);
		commentLayoutBtn = (LinearLayout) productProperty
				.findViewById(R.id.commentLayoutBtn);
		// 三个功能按钮布局初始化
		descrisption_btnlayout = (LinearLayout) productProperty
				.findViewById(R.id.goods_details_btnlayout);
		goods_consult_btnlayout = (LinearLayout) productProperty
				.findViewById(R.id.goods_consult_btnlayout);
		goods_order_btnlayout = (LinearLayout) productProperty
				.findViewById(R.id.goods_order_btnlayout);
		image_icon = (ImageView) productProperty.findViewById(R.id.Image_icon);
		product_info_textview = (TextView) productProperty
				.findViewById(R.id.product_details_text);
		commentInfo_null = (TextView) productProperty
				.findViewById(R.id.commentInfo_null);
		product_prices = (TextView) productProperty
				.findViewById(R.id.present_price);
		product_market_price = (TextView) productProperty
				.findViewById(R.id.market_price);
		showColorTextView = (TextView) productProperty
				.findViewById(R.id.showColor);
		showSizeTextView = (TextView) productProperty
				.findViewById(R.id.showSize);
		showPromotionName = (TextView) productProperty
				.findViewById(R.id.showPromotionName);
		showSalePrice = (TextView) findViewById(R.id.showSalePrice);
		showMerchant_code = (TextView) productProperty
				.findViewById(R.id.showMerchant_code);
		showPromotionName.setVisibility(View.GONE);
		// 获取商品详情滚球
		bar_product_detailGallery = (LinearLayout) findViewById(R.id.bar_product_detailGallery);
		showStockNumber = (TextView) productProperty
				.findViewById(R.id.StockNumber);
		productDetailGridView = (ChangeOfGridView) productProperty
				.findViewById(R.id.product_detail_gridview);
		colorGridView = (ChangeOfGridView) productProperty
				.findViewById(R.id.product_detail_color);
		viewPager = (ViewPager) productProperty.findViewById(R.id.product_image);
		product_detail_cart_num = (TextView) findViewById(R.id.cart_num);
		groupBuying = (TextView) productProperty
				.findViewById(R.id.group_buying);
		myProgressDialogTransparent = new MyProgressDialogTransparent(this);
		mAnimImageView = (NetworkImageView) findViewById(R.id.cart_anim_icon);
		// 数据初始化
		product_num_text.setText("1");
		subbtn.setBackgroundResource(R.drawable.sub_btn_disable);
		subbtn.setClickable(false);
		//添加购物车动画
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.cart_anim);
		//商品详情
		webView = (WebView) productInfo
				.findViewById(R.id.product_details_webview);
		description_null = (TextView) productInfo.findViewById(R.id.description_null);
		// The detail HTML is shown zoomed out (initial scale 39, wide viewport, single column)
		// with JavaScript off and the zoom buttons hidden.
		webView.setInitialScale(39);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE); 
		webView.getSettings().setBuiltInZoomControls(false);
		ZoomButtonsController zoomButtonsController = new ZoomButtonsController(webView);  
		zoomButtonsController.getZoomControls().setVisibility(View.GONE);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setUseWideViewPort(true);
		webSettings.setDefaultFontSize(100);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Reuses progressDialogEasyBuy as the page-loading indicator: any progress below 100 shows
		// it if hidden, and 100 dismisses it.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress){
				if (newProgress == 100 && progressDialogEasyBuy != null){
					progressDialogEasyBuy.dismiss();
				}else{
					if (!progressDialogEasyBuy.isShowing()) {
						LoadingEasyBuy();
					}
				}
			}	
		});
	}

	// 监听事件
	private void setUpOnClickListener() {
		// Every view gets its own ProductOnClickListener, so each keeps its own Intent and
		// quantity fields; extras put on that Intent stay for the next click on the same view.
		product_num_text.addTextChangedListener(new myTextWhich());
		add_cartbtn.setOnClickListener(new ProductOnClickListener());
		pointExchangeBtn.setOnClickListener(new ProductOnClickListener());
		addbtn.setOnClickListener(new ProductOnClickListener());
		buyNowbtn.setOnClickListener(new ProductOnClickListener());
		easyBuyBtn.setOnClickListener(new ProductOnClickListener());
		commentLayoutBtn.setOnClickListener(new ProductOnClickListener());
		// 三个功能按钮
		descrisption_btnlayout.setOnClickListener(new ProductOnClickListener());
		goods_consult_btnlayout.setOnClickListener(new ProductOnClickListener());
		goods_order_btnlayout.setOnClickListener(new ProductOnClickListener());
		subbtn.setOnClickListener(new ProductOnClickListener());
		back_imgbtn.setOnClickListener(new ProductOnClickListener());
		product_detail_more.setOnClickListener(new ProductOnClickListener());
		groupBuying.setOnClickListener(new ProductOnClickListener());
		overprinting_services_info.setOnClickListener(new ProductOnClickListener());
		// Checking the overprinting box has no effect here.
		overprinting_services_checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
					}
				});
		product_detail_cart.setOnClickListener(new ProductOnClickListener());
		// 添加动画监听
		mAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// After the fly-to-cart animation the image is hidden, the added-to-cart dialog opens
			// and the cart badge is recounted; the success branch of AddShoppingHandler starts
			// this chain.
			@Override
			public void onAnimationEnd(Animation animation) {
				// 将移动的ImageView隐藏
				mAnimImageView.setVisibility(View.INVISIBLE);
				// 动画完成之后弹出提示,并刷新购物车总数量
				dialog();
				CartHelper cartHelper = new CartHelper(
						Product_detailsActivity.this);
				cartHelper.showCartNumbers(Product_detailsActivity.this,
						product_detail_cart_num);
			}
		});
		viewContainer.setOnPageChangeListener(new MyPageChangeListener());
	}

	// Loads the description lazily: while page 1 is being scrolled to, the detail HTML is loaded
	// once per distinct detail string, and productUrl remembers the last one so repeated scroll
	// callbacks do not reload it.
	class MyPageChangeListener implements VerticalViewPager.OnPageChangeListener {
		private String productUrl="";
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			if (position == 1){
				if (product != null && !TextUtils.isEmpty(product.getProductDetail())){
					if (!product.getProductDetail().equals(productUrl)){
						description_null.setVisibility(View.GONE);
						// filterImages rewrites image URLs for the screen width; the base URL
						// resolves relative links in the HTML.
						webView.loadDataWithBaseURL("http://m.shop.example/", filterImages(product.getProductDetail()), "text/html", "utf-8", null);
						productUrl = product.getProductDetail();
					}	
				}else{
					// Without detail text, the empty placeholder is shown and the WebView hidden.
					description_null.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	// 要团购？
	public void groupBuyDialog() {
		// Hotline dialog: the positive button only closes it and the negative one calls the number
		// from the string resource. ACTION_CALL dials directly, which Android allows only with the
		// CALL_PHONE permission.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(getResources().getString(
				R.string.customerServicePhoneNumber)
				+ "\n每日 9:00-21:00");
		builder.setTitle("客服热线：");
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setNegativeButton("拨打",
				new android.content.DialogInterface.OnClickListener() {
					/*
					 * 拨打客服热线
					 */
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent(
								"android.intent.action.CALL", Uri.parse("tel:"
										+ getResources().getString(
												R.string.customerServicePhoneNumber)));
						startActivity(intent);
					}
				});
		builder.create().show();
	}

	// 监听事件按钮
	@SuppressLint("ShowToast")
	class ProductOnClickListener implements View.OnClickListener {

		private Button cancle;
		private Button groupBuy;
		/**
		 * Scratch quantity for the plus and minus buttons; an empty field counts as 0.
		 */
		int product_num = 1;
		Boolean ColorFlag = true;
		Intent intent = new Intent();
		ShoppingCart shoppingCart = ShoppingCart
				.getShoppingCartInstance(Product_detailsActivity.this);

		@SuppressLint("ShowToast")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.product_detail_more:
				showTitleMenu();
				break;
			case R.id.product_detail_cart:
				intent.setClass(Product_detailsActivity.this,
						ShopingCartActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.bottom_enter, R.anim.fade_out);
				break;
			case R.id.product_details_back_imgbtn:
				Product_detailsActivity.this.finish();
				overridePendingTransition(R.anim.fade_in, R.anim.right_out);
				break;
			// Minus lowers only quantities above 1 and disables itself when the result is 1: 3
			// becomes 2, and 2 becomes 1 with minus disabled.
			case R.id.subBtn:
				if ("".equals(product_num_text.getText().toString())) {
					product_num = 0;
				} else {
					product_num = Integer.parseInt(product_num_text.getText()
							.toString());
				}
				if (product_num > 1) {
					product_num--;
					if (product_num < 2) {
						subbtn.setEnabled(false);
						subbtn.setBackgroundResource(R.drawable.sub_btn_disable);
					}
					product_num_text.setText(product_num + "");
				}
				break;
			// Plus raises only while below stockCount; at the limit it disables itself. With stock
			// 5, 4 becomes 5, and a later press at 5 disables plus. The new text also passes
			// through myTextWhich.
			case R.id.addBtn:
				if ("".equals(product_num_text.getText().toString())) {
					product_num = 0;
				} else {
					product_num = Integer.parseInt(product_num_text.getText()
							.toString());
				}
				if (product_num < stockCount) {
					product_num++;
					if (product_num >= 1) {
						subbtn.setEnabled(true);
						subbtn.setBackgroundResource(R.drawable.sub_btn_normal);
					}
					product_num_text.setText(product_num + "");
				} else {
					addbtn.setBackgroundResource(R.drawable.add_btn_disable);
					addbtn.setEnabled(false);
				}
				break;
			// Opens the group-buying sheet; its group_buying button closes it and opens the
			// hotline dialog.
			case R.id.group_buying:
				final Dialog dialog = new Dialog(Product_detailsActivity.this,
						R.style.dialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.group_buying_layout);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);

				cancle = (Button) dialog.getWindow().findViewById(R.id.cancle);
				groupBuy = (Button) dialog.getWindow().findViewById(
						R.id.group_buying);

				cancle.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				groupBuy.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						groupBuyDialog();
					}
				});
				dialog.show();
				break;
			// Buy now needs a login; without one it opens LoginActivity with "unLogin" set to 2.
			case R.id.buyNowbtn:
				if (UserLogInFlag == false) {
					Intent checkOrderIntent = new Intent();
					Toast.makeText(Product_detailsActivity.this, "您还没登录呢",
							2000).show();
					checkOrderIntent.putExtra("unLogin", 2);
					checkOrderIntent.setClass(Product_detailsActivity.this, LoginActivity.class);
					startActivity(checkOrderIntent);
				} else {
					if (stockCount == 0) {
						Toast.makeText(getApplicationContext(), "该商品暂无库存",
								Toast.LENGTH_SHORT).show();
					} else {
						if ("".equals(product_num_text.getText().toString())) {
							Toast.makeText(getApplicationContext(),
									"购买商品数不能少于1件哦！", Toast.LENGTH_SHORT)
									.show();
						} else {
							count = Integer.parseInt(product_num_text.getText()
									+ "");
							if (count > 0) {
								if (showColorTextView.getText().toString() == "") {
									Toast.makeText(Product_detailsActivity.this,
											"请选择商品颜色！", Toast.LENGTH_LONG).show();
								} else if (showSizeTextView.getText().toString() == "") {
									Toast.makeText(Product_detailsActivity.this,
											"请选择商品尺寸！", Toast.LENGTH_LONG).show();
								} else {
									if (count > stockCount) {
										Toast.makeText(Product_detailsActivity.this,
												"库存不足！", Toast.LENGTH_LONG)
												.show();
									} else {
										// Extras for BuyNowActivity: the selected size's product
										// id and price, the first album image if any, the SKU,
										// color and size joined as the spec label, and the last
										// promotion name when set.
										buyNowbtn.setClickable(false);
										intent.putExtra("count", count);
										intent.putExtra("productName",
												product.getProductName());
										intent.putExtra("productsId", productsId);
										intent.putExtra("productPrice",
												productPrice);
										if (product.getDisplayAlbum().length > 0) {
											intent.putExtra("productImg", product.getDisplayAlbum()[0]);
										}
										intent.putExtra("skuCode", ProductSkuCode);
										intent.putExtra("specLabel", ProductColor+ProductSize);
										if (promotionInfo != null) {
											intent.putExtra("promotionInfo", promotionInfo);
										}
										intent.setClass(Product_detailsActivity.this,BuyNowActivity.class);
										startActivity(intent);
										buyNowbtn.setClickable(true);
									}
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"购买商品数不能少于1件哦！", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				}
				break;
			// Adding to the cart needs no login.
			case R.id.add_cartbtn:
				if (stockCount == 0) {
					Toast.makeText(getApplicationContext(), "该商品暂无库存",
							Toast.LENGTH_SHORT).show();
				} else {
					if ("".equals(product_num_text.getText().toString())) {
						Toast.makeText(getApplicationContext(),
								"购买商品数不能少于1件哦！", Toast.LENGTH_SHORT).show();
					} else {
						count = Integer
								.parseInt(product_num_text.getText() + "");
						if (count > 0) {
							if (showColorTextView.getText().toString() == "") {
								Toast.makeText(Product_detailsActivity.this,
										"请选择商品颜色！", Toast.LENGTH_LONG).show();
							} else if (showSizeTextView.getText().toString() == "") {
								Toast.makeText(Product_detailsActivity.this,
										"请选择商品尺寸！", Toast.LENGTH_LONG).show();
							} else {
								if (count > stockCount) {
									Toast.makeText(Product_detailsActivity.this,
											"库存不足！", Toast.LENGTH_LONG).show();
								} else {
									// The add is sent through HttpRequestIntentService with a
									// Messenger around addShoppingHandler, so the answer returns
									// on the main thread; the button stays unclickable until that
									// answer or a back press on the progress dialog.
									add_cartbtn.setClickable(false);
									try {
										Intent intent = new Intent(
												Product_detailsActivity.this,
												HttpRequestIntentService.class);
										addShoppingCartPage = new AddShoppingCartPage(
												Product_detailsActivity.this,
												"add", productsId, count, "1");
										intent.putExtra("requestPage",
												addShoppingCartPage);
										intent.putExtra(
												"messenger",
												new Messenger(
														addShoppingHandler));
										startService(intent);
										// Shown after startService but before the handler can run,
										// since the handler dismisses progressDialog on the main
										// thread only after this click returns.
										LoadingAddCart();
										// With a stored token, the user's backend state is synced
										// as well.
										if (LoginPage
												.getUserToken(getApplicationContext()) != null) {
											UserBackendSync backendSync = new UserBackendSync(
													Product_detailsActivity.this);
											backendSync.synBackend();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							Toast.makeText(getApplicationContext(),
									"购买商品数不能少于1件哦！", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			// Point exchange follows the add-to-cart checks but calls ShoppingCartOper directly
			// and reads its result code in the same click: 200 opens the added dialog, anything
			// else re-enables the button and toasts the error or a removed-from-sale text.
			case R.id.pointExchangeBtn:
				if (stockCount == 0) {
					Toast.makeText(getApplicationContext(), "该商品暂无库存",
							Toast.LENGTH_SHORT).show();
				} else {
					if (UserLogInFlag == false) {
						Intent checkOrderIntent = new Intent();
						Toast.makeText(Product_detailsActivity.this, "您还没登录呢",
								2000).show();
						checkOrderIntent.putExtra("unLogin", 2);
						checkOrderIntent.setClass(Product_detailsActivity.this,
								LoginActivity.class);
						startActivity(checkOrderIntent);
					} else {
						if (stockCount == 0) {
							Toast.makeText(getApplicationContext(), "该商品暂无库存",
									Toast.LENGTH_SHORT).show();
						} else {
							if ("".equals(product_num_text.getText().toString())) {
								Toast.makeText(getApplicationContext(),
										"购买商品数不能少于1件哦！", Toast.LENGTH_SHORT)
										.show();
							} else {
								count = Integer.parseInt(product_num_text
										.getText() + "");
								if (count > 0) {
									if (showColorTextView.getText().toString() == "") {
										Toast.makeText(
												Product_detailsActivity.this,
												"请选择商品颜色！", Toast.LENGTH_LONG)
												.show();
									} else if (showSizeTextView.getText()
											.toString() == "") {
										Toast.makeText(
												Product_detailsActivity.this,
												"请选择商品尺寸！", Toast.LENGTH_LONG)
												.show();
									} else {
										if (count > stockCount) {
											Toast.makeText(
													Product_detailsActivity.this,
													"库存不足！", Toast.LENGTH_LONG)
													.show();
										} else {
											pointExchangeBtn.setClickable(false);
											try {
												LoadingAddCart();
												ShoppingCartOper cartOper = new ShoppingCartOper(
														Product_detailsActivity.this,
														"add", productsId, count,
														"1");
												if (cartOper.getCodeId() == 200) {
													progressDialog.dismiss();
													dialog();
												} else {
													pointExchangeBtn.setClickable(true);
													progressDialog.dismiss();
													if (cartOper.getExceptionMsg() != null) {
														Toast.makeText(
																Product_detailsActivity.this,
																""
																		+ cartOper.getExceptionMsg(),
																Toast.LENGTH_SHORT)
																.show();
													} else {
														Toast.makeText(
																Product_detailsActivity.this,
																"此商品已下架！",
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											} catch (Exception e) {
												try {
													e.printStackTrace();
												} catch (Exception e1) {
													e1.printStackTrace();
												}
											}
										}
									}
								} else {
									Toast.makeText(getApplicationContext(),
											"购买商品数不能少于1件哦！",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}
				break;
			// Easy buy needs a login and an enabled easy-buy flag from the answer; passing the
			// other checks leaves the button unclickable until EasybuyDialog re-enables it.
			case R.id.easyBuyBtn:
				if (UserLogInFlag == false) {
					Intent easybuyIntent = new Intent();
					Toast.makeText(Product_detailsActivity.this, "您还没登录呢",
							2000).show();
					easybuyIntent.putExtra("unLogin", 2);
					easybuyIntent.setClass(Product_detailsActivity.this,
							LoginActivity.class);
					startActivity(easybuyIntent);
				} else {
					if (!isEasyBuy) {
						Toast.makeText(
								Product_detailsActivity.this,
								"    对不起,您还没设置轻松购,请在我的账户中心设置轻松购。",
								2000).show();
					} else {
						if (stockCount == 0) {
							Toast.makeText(getApplicationContext(), "该商品暂无库存",
									Toast.LENGTH_SHORT).show();
						} else {
							if ("".equals(product_num_text.getText().toString())) {
								Toast.makeText(getApplicationContext(),
										"购买商品数不能少于1件哦！", Toast.LENGTH_SHORT)
										.show();
							} else {
								count = Integer.parseInt(product_num_text
										.getText() + "");
								if (count > 0) {
									if (showColorTextView.getText().toString() == "") {
										Toast.makeText(
												Product_detailsActivity.this,
												"请选择商品颜色！", Toast.LENGTH_LONG)
												.show();
									} else if (showSizeTextView.getText()
											.toString() == "") {
										Toast.makeText(
												Product_detailsActivity.this,
												"请选择商品尺寸！", Toast.LENGTH_LONG)
												.show();
									} else {
										if (count > stockCount) {
											Toast.makeText(
													Product_detailsActivity.this,
													"库存不足！", Toast.LENGTH_LONG)
													.show();
										} else {
											easyBuyBtn.setClickable(false);
											EasybuyDialog();
										}
									}
								} else {
									Toast.makeText(getApplicationContext(),
											"购买商品数不能少于1件哦！",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}
				break;
			case R.id.commentLayoutBtn:
				// Forwards the comment count and the launching intent's "productId" extra, not
				// productID.
				intent.putExtra("commentCount", commentCount + "");
				intent.putExtra("productId", getIntent().getStringExtra(
						"productId"));
				intent.setClass(Product_detailsActivity.this,
						DiscussActivity.class);
				startActivity(intent);
				break;
			case R.id.goods_details_btnlayout:
				// Opens the description screen with the raw detail HTML; product must already be
				// parsed.
				intent.putExtra("description", product.getProductDetail());
				intent.setClass(Product_detailsActivity.this,
						DescriptionOfGoodsActivity.class);
				startActivity(intent);
				break;
			case R.id.goods_consult_btnlayout:
				// The consultation and order-review screens get the current color's productID as
				// an int.
				intent.putExtra("productId", productID);
				intent.setClass(Product_detailsActivity.this,
						ConsultProductActivity.class);
				startActivity(intent);
				break;
			case R.id.goods_order_btnlayout:
				intent.putExtra("productId", productID);
				intent.setClass(Product_detailsActivity.this,
						SunSingleActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	// productColor_gridview_Adpter
	class ProductColorGridViewAdpter extends BaseAdapter {

		private LayoutInflater inflater = null;
		/**
		 * Color specs from the answer; each carries a name, an image URL and the product id of
		 * that color.
		 */
		private Product.ProductSpec[] mList;
		private Context mcontext;
		ListView listView;
		/**
		 * -1 until a color is tapped; after that, the tapped entry is highlighted and every other
		 * entry is greyed.
		 */
		private int selectedPosition = -1;

		// constructor
		public ProductColorGridViewAdpter(Context context,
				Product.ProductSpec[] orderProduct_list) {
			mcontext = context;
			inflater = LayoutInflater.from(mcontext);
			mList = orderProduct_list;
		}

		@Override
		public int getCount() {
			return mList.length;
		}

		// 处理获取点击事件项的method
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public Object getItem(int position) {
			return mList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Besides drawing, getView writes ProductColor and the color label for the entry whose
		 * product id equals productID, so the label is filled when the grid is drawn.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.product_detail_color_item, null);
				holder.imageView = (NetworkImageView) convertView
						.findViewById(R.id.color_img);
				holder.colorItemLayout = (LinearLayout) convertView
						.findViewById(R.id.colorItemLayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Placeholder and error images apply whether or not the color has an image URL.
			holder.imageView.setDefaultImageResId(R.drawable.image_placeholder);
			if (mList[position].getColorImgUrl() != null) {
				holder.imageView.setImageUrl(mList[position].getColorImgUrl(), imageLoader);
			}
			holder.imageView.setErrorImageResId(R.drawable.image_placeholder);
			// 当前商品id与该颜色的商品id相同时将该颜色设置成选中
			if (productID == mList[position].getColorProductId()) {
				ProductColor = mList[position].getColor();
				showColorTextView.setText(mList[position].getColor());
				holder.colorItemLayout
						.setBackgroundResource(R.drawable.color_selecte);
			}
			// 如果选择了某个颜色将其他的颜色色块置灰处理
			if (selectedPosition == position) {
				holder.colorItemLayout
						.setBackgroundResource(R.drawable.color_selecte);
			} else if (selectedPosition != -1) {
				holder.colorItemLayout
						.setBackgroundResource(R.drawable.color_selecte_false);
			}

			return convertView;
		}

		class ViewHolder {
			NetworkImageView imageView;
			LinearLayout colorItemLayout;
		}
	}

	// product_size_gridview_Adpter
	class ProductSizeGridViewAdpter extends BaseAdapter {

		private LayoutInflater inflater = null;
		/**
		 * Each map holds Size, ProdutcId, Stock, salePrice, marketPrice, sku and isFavorite, built
		 * by the 291 branch.
		 */
		private ArrayList<HashMap<String, Object>> mList;
		private Context mcontext;

		// constructor
		public ProductSizeGridViewAdpter(Context context,
				ArrayList<HashMap<String, Object>> orderProduct_list) {
			mcontext = context;
			inflater = LayoutInflater.from(mcontext);
			mList = orderProduct_list;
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

		/**
		 * Drawing the selected size is what sets stockCount, productsId, productPrice, ProductSize
		 * and ProductSkuCode and updates the stock text and the purchase buttons; other cells only
		 * get their styling.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.product_detail_gridview_item, null);
				holder.sizeBtn = (TextView) convertView
						.findViewById(R.id.sizetextviewBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Consecutive draws of position 0, as when the grid measures its first cell, are bound
			// only once: calls 0,0 leave mcount at 2 and the second returns the view unbound,
			// while 0,1,0 binds each.
			if (position == 0) {
				mcount++;
			} else {
				mcount = 0;
			}

			if (mcount <= 1) {
				holder.sizeBtn.setText(mList.get(position).get("Size")
						.toString());
				holder.productId = (Integer) mList.get(position).get("ProdutcId");
				holder.Stock = (Integer) mList.get(position).get("Stock");
				holder.sizeBtn.setId(position);
				// Until a size is chosen, the first position with nonzero stock becomes sizeId.
				// With stocks 0, 3, 2, position 0 shows as out of stock, position 1 is chosen and
				// highlighted, and position 2 is greyed.
				if (!sizeFlage) {
					if (holder.Stock != 0) {
						sizeId = position;
						sizeFlage = true;
					}
					// The out-of-stock text and disabled plus are set before the check below; the
					// chosen size then overwrites them in the same call.
					showStockNumber.setText("(暂无库存)");
					showStockNumber.setTextColor(Color.RED);
					addbtn.setBackgroundResource(R.drawable.add_btn_disable);
					addbtn.setClickable(false);
				}
				if (sizeFlage) {
					if (position == sizeId) {
						holder.sizeBtn
								.setBackgroundResource(R.drawable.color_selected);
						// isFavorite keeps its earlier value when this size has no favorite entry.
						if(mList.get(position).get("isFavorite") != null){
							isFavorite = (Boolean) mList.get(position).get(
								"isFavorite");
						}
						ProductSize = (String) mList.get(position).get("Size");
						showSizeTextView.setText(ProductSize);
						stockCount = (Integer) mList.get(position).get("Stock");
						// 更新库存显示
						if (stockCount > 0) {
							holder.sizeBtn
									.setBackgroundResource(R.drawable.color_selected);
							showStockNumber.setText("(库存：" + stockCount + "件" + ")");
							showStockNumber.setTextColor(Color.BLACK);
						} else {
							showStockNumber.setText("(暂无库存)");
							showStockNumber.setTextColor(Color.RED);
							addbtn.setBackgroundResource(R.drawable.add_btn_disable);
							addbtn.setClickable(false);
						}
						// Plus is enabled only when stock exceeds 1, since the quantity already
						// starts at 1: with stock 1 there is nothing to add.
						if (stockCount > 1) {
							addbtn.setBackgroundResource(R.drawable.add_btn_pressed);
							addbtn.setClickable(true);
						} else {
							addbtn.setBackgroundResource(R.drawable.add_btn_disable);
							addbtn.setClickable(false);
						}
						// The price is cast from the Float stored by the parser.
						// DecimalFormat(".00") always prints two decimals and drops a leading
						// zero: 12.5 gives ￥12.50 and 0.5 gives ￥.50.
						productPrice = (Float) mList.get(position).get("salePrice");
						product_prices.setText("￥"
								+ new DecimalFormat(".00").format(mList.get(
										position).get("salePrice")));
						product_market_price.setText("￥"
								+ new DecimalFormat(".00").format(product
										.getMarketPrice()));
						productsId = (Integer) mList.get(position).get("ProdutcId");
						ProductSkuCode = (String) mList.get(position).get("sku");

						showMerchant_code
								.setText(ProductSkuCode + "");
						if (mList.get(position).get("Stock").equals(0)) {
							add_cartbtn
									.setBackgroundResource(R.drawable.shopping_car_button_press);
							buyNowbtn
									.setBackgroundResource(R.drawable.buynow_bg_press);
							easyBuyBtn
									.setBackgroundResource(R.drawable.easypurchase_btn_press);
						} else {
							buyNowbtn
									.setBackgroundResource(R.drawable.buy_nowbtn_selector);
							add_cartbtn
									.setBackgroundResource(R.drawable.add_cartbtn_selector);
							easyBuyBtn
									.setBackgroundResource(R.drawable.easypurchase_btn);
						}
					} else {
						holder.sizeBtn
								.setBackgroundResource(R.drawable.color_selecte_false);
					}
				}
				// With no in-stock size found so far, stock is forced to 0 and the purchase
				// buttons get their disabled backgrounds. The placeholder row built for an empty
				// size never gets past here, so its empty-string price is never cast.
				if (!sizeFlage) {
					stockCount = 0;
					add_cartbtn
							.setBackgroundResource(R.drawable.shopping_car_button_press);
					buyNowbtn
							.setBackgroundResource(R.drawable.buynow_bg_press);
					easyBuyBtn
							.setBackgroundResource(R.drawable.easypurchase_btn_press);
				}
				// The id was just set to position, so out-of-stock sizes get the struck style and
				// grey text.
				if (mList.get(position).get("Stock").equals(0)) {
					if (holder.sizeBtn.getId() == position) {
						holder.sizeBtn
								.setBackgroundResource(R.drawable.size_stock_null);
						holder.sizeBtn.setTextColor(Color.parseColor("#C7C7C7"));
					} else {
						holder.sizeBtn
								.setBackgroundResource(R.drawable.color_selecte_false);
						holder.sizeBtn.setTextColor(Color.BLACK);
					}
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView sizeBtn;
			/**
			 * Stock and product id of the size last bound to this cell.
			 */
			int Stock = 0;
			int productId = 0;
		}
	}

	// 监听输入框是否有发生变化的监听事件
	class myTextWhich implements TextWatcher {

		private boolean flag = true;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Runs on the text before the edit; an empty field keeps minus disabled.
			if ("".equals(product_num_text.getText().toString())) {
				subbtn.setEnabled(false);
				subbtn.setBackgroundResource(R.drawable.sub_btn_disable);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		/**
		 * Re-derives both buttons from the new quantity. With stockCount 5, "7" is reset to "1"
		 * with a toast, "5" disables plus and "3" enables it. The reset re-enters this method with
		 * "1", which is within stock, so it does not loop; with stock 0 the reset "0" equals stock
		 * and stops too.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			if ("".equals(product_num_text.getText().toString())) {
				subbtn.setEnabled(false);
				subbtn.setBackgroundResource(R.drawable.sub_btn_disable);
			}
			if (!"".equals(product_num_text.getText().toString())) {
				// Minus is enabled only for quantities above 1.
				if (Integer.parseInt(product_num_text.getText().toString()) > 1) {
					subbtn.setEnabled(true);
					subbtn.setBackgroundResource(R.drawable.sub_btn_normal);
				}
			}
			if (TextUtils.isEmpty(product_num_text.getText().toString())) {
				addbtn.setBackgroundResource(R.drawable.add_btn_disable);
				addbtn.setEnabled(false);
			} else if (Integer.parseInt(product_num_text.getText().toString()) > stockCount) { 
				addbtn.setBackgroundResource(R.drawable.add_btn_disable);
				addbtn.setEnabled(false);
				if (stockCount == 0) {
					product_num_text.setText("0");
					Toast.makeText(Product_detailsActivity.this, "暂无该商品信息",
							1000).show();
				} else {
					product_num_text.setText("1");
					Toast.makeText(Product_detailsActivity.this,
							"不可大于商品库存，请重新输入商品数量", 1000).show();
				}
				subbtn.setEnabled(false);
				subbtn.setBackgroundResource(R.drawable.sub_btn_disable);
			} else if (Integer.parseInt(product_num_text.getText().toString()) == stockCount) {
				addbtn.setBackgroundResource(R.drawable.add_btn_disable);
				addbtn.setEnabled(false);
			} else if (stockCount < 2) {
				addbtn.setBackgroundResource(R.drawable.add_btn_disable);
				addbtn.setEnabled(false);
			} else {
				addbtn.setBackgroundResource(R.drawable.add_btn_pressed);
				addbtn.setEnabled(true);
			}
		}
	}

	// ----------------------------加入购物车-----------------
	private AddShoppingHandler addShoppingHandler;

	// Receives the add-to-cart answer from HttpRequestIntentService through the Messenger.
	// dispatchMessage is overridden, so this work runs after the default dispatch for every
	// message.
	class AddShoppingHandler extends Handler {
		public AddShoppingHandler() {
		}

		public AddShoppingHandler(Looper L) {
			super(L);
		}

		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			progressDialog.dismiss();
			Bundle bundle = msg.getData();
			// The answer arrives as a parcelable AddShoppingCartPage under "responsePage"; code
			// 200 means success.
			addShoppingCartPage = (AddShoppingCartPage) bundle.getParcelable("responsePage");
			code = addShoppingCartPage.getCode();
			if (code == 200) {
				// Success starts the fly-to-cart animation, whose end listener opens the added
				// dialog, and adds the clicked quantity to the stored "qty" count: 2 stored plus 3
				// clicked gives 5.
				mAnimImageView.setVisibility(View.VISIBLE);
				mAnimImageView.startAnimation(mAnimation);
				int old = helper.getInteger("qty");
				helper.setInteger("qty", count + old);
				add_cartbtn.setClickable(true);
			} else {
				add_cartbtn.setClickable(true);
				// Failure shows the server message, or the removed-from-sale text when the message
				// is empty.
				if (!TextUtils.isEmpty(addShoppingCartPage.getMessage())) {
					Toast.makeText(Product_detailsActivity.this,
							addShoppingCartPage.getMessage(), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText((Product_detailsActivity) Product_detailsActivity.this,
							"此商品已下架！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// Handles a bundle with "codeId" and "message": 200 opens the added-to-cart dialog, anything
	// else toasts the message; progressDialog is dismissed first either way.
	class ExchangeHandler extends Handler {
		public ExchangeHandler() {
		}

		public ExchangeHandler(Looper L) {
			super(L);
		}

		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			Bundle bundle = msg.getData();
			progressDialog.dismiss();
			if (bundle.getInt("codeId") == 200) {
				dialog();
			} else {
				Toast.makeText((Product_detailsActivity) Product_detailsActivity.this, bundle.getString("message"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	// Confirmation for one-step ordering. The positive button is the cancel choice and the
	// negative one confirms; cancelling, back and every confirm outcome re-enable the easy-buy
	// button.
	protected void EasybuyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("您在使用轻松购一键下单功能,确定要购买该商品吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					/*
					 * 取消商品的购买
					 */
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						easyBuyBtn.setClickable(true);
					}
				});

		builder.setNegativeButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					/*
					 * 跳转到轻松购提交
					 */
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						LoadingEasyBuy();
						try {
							// The order is committed inside this click; a returned order id opens
							// EasyBuyOrderActivity with it and the quantity, while a null id only
							// closes the progress dialog.
							CommitEasybuyOrder commitEasyPurchase = new CommitEasybuyOrder(
									Product_detailsActivity.this, count,
									productsId);
							if (null != commitEasyPurchase.getOrderId()) {
								easyBuyBtn.setClickable(true);
								Intent intent = new Intent();
								intent.putExtra("orderId",commitEasyPurchase.getOrderId());
								intent.putExtra("count", count);
								intent.setClass(Product_detailsActivity.this,EasyBuyOrderActivity.class);
								startActivity(intent);
								progressDialogEasyBuy.dismiss();
							} else {
								easyBuyBtn.setClickable(true);
								progressDialogEasyBuy.dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						easyBuyBtn.setClickable(true);
					}
				});
		// Not cancelable, so the back key is handled by the listener below, which also re-enables
		// the button.
		builder.setCancelable(false);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					dialog.dismiss();
					easyBuyBtn.setClickable(true);
					break;

				default:
					break;
				}
				return false;
			}
		});
		builder.create().show();
	}

	// Shows the one easy-buy dialog created in onCreate, which also serves as the WebView loading
	// indicator.
	private void LoadingEasyBuy() {
		progressDialogEasyBuy.show();
	}

	private void LoadingAddCart() {
		// A new dialog is created for each add and replaces progressDialog, which
		// AddShoppingHandler, ExchangeHandler and the point-exchange branch dismiss. Back on it
		// re-enables the cart button; returning false leaves the dialog's own back handling in
		// place.
		progressDialog = new MyProgressDialog(this, "正在加入购物车,请稍等...");
		progressDialog.show();
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					add_cartbtn.setClickable(true);
				}
				return false;
			}
		});
	}

	// Added-to-cart dialog: continue-shopping and back re-enable the cart and point-exchange
	// buttons, and the other button opens the cart with the bottom-enter animation.
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("已加入购物车");
		builder.setTitle("提示");
		builder.setPositiveButton("继续购物",
				new android.content.DialogInterface.OnClickListener() {
					/*
					 * 继续购物
					 */
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						add_cartbtn.setClickable(true);
						pointExchangeBtn.setClickable(true);
					}
				});

		builder.setNegativeButton("去结账",
				new android.content.DialogInterface.OnClickListener() {
					/*
					 * 跳转到我的购物车
					 */
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(Product_detailsActivity.this,
								ShopingCartActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.bottom_enter,
								R.anim.fade_out);
						add_cartbtn.setClickable(true);
						pointExchangeBtn.setClickable(true);
					}
				});
		builder.setCancelable(false);
		builder.create();
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					dialog.dismiss();
					add_cartbtn.setClickable(true);
					pointExchangeBtn.setClickable(true);
					break;
				default:
					break;
				}
				return false;
			}
		});
		// show() builds a new dialog from the builder, so the key listener set after the earlier
		// create() still applies to the dialog shown.
		builder.show();
	}
	
	// Pages are the two views built in onCreate; instantiateItem adds the view itself and returns
	// it as the page key, which is why isViewFromObject compares by identity.
	class MyVerticalPagerAdapter extends VerticalPagerAdapter {
		private List<View> viewList;
		private Context mContext;

		public MyVerticalPagerAdapter(Context context, List<View> viewList) {
			this.mContext = context;
			this.viewList = viewList;
		}

		@Override
		public int getCount() {

			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}

	}
	
	// Carousel adapter. views holds two more entries than imageUrl, the wrap-around copies, and
	// getCount follows views.
	public class ViewPagerAdapter extends PagerAdapter {
		private List<View> views;
		private String[] imageUrl;

		public ViewPagerAdapter(List<View> views,String[] imageUrl) {
			this.views = views;
			this.imageUrl = imageUrl;
		}

		@Override
		public int getCount() {

			return views.size();
		}
		
		@Override
		public Object instantiateItem(View container, final int position) {
			NetworkImageView view = (NetworkImageView) views.get(position);
			// Tapping an image opens ShowBigImageActivity with the whole album and the carousel
			// position, which is the album index plus one for the middle pages.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<String> imageUrlList= new ArrayList<String>();
					for(int i=0;i<imageUrl.length;i++){
						imageUrlList.add(imageUrl[i]);
					}
				    Intent intent = new Intent();
				    intent.putExtra("position",position);
				    intent.putStringArrayListExtra("imageUrl", (ArrayList<String>) imageUrlList);
				    intent.setClass(Product_detailsActivity.this,ShowBigImageActivity.class);
				    startActivity(intent);
				}
			});
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

	}

	public static final int PROGRESS = 0;

	// Renders a parsed answer. MyHttpResponseHandler calls handleMessage directly rather than
	// through a message queue, so this runs inside that callback.
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 291:
				try {
					// Reset so the size adapter chooses a default in-stock size afresh for this
					// answer.
					mcount = 0;
					sizeFlage = false;
					if (product != null) {
						// Only the parent color's product is rendered; any other answer is
						// exchanged for a request of its parent color below.
						if (productID == product.getParentColor()) {// 判断颜色ID可以默认选择颜色
							BrowserHistory bh=new BrowserHistory(Product_detailsActivity.this);
							/**添加商品浏览记录*/
							bh.addBrowerHistory(product);
							// 显示商品名称
							product_info_textview.setText(product.getProductName());
							// 默认显示商品的原价
							product_market_price.setText("￥"
									+ new DecimalFormat(".00").format(product.getMarketPrice()));
							// 更改标签图片
							mMyView.setCount(product.getDisplayAlbum().length);
							// An empty or absent album throws here; the catch below skips the rest
							// of the rendering, but the lines after it still hide the loading bar
							// and re-enable the buttons.
							if(!TextUtils.isEmpty(product.getDisplayAlbum()[0])){
								mAnimImageView.setImageUrl(product.getDisplayAlbum()[0], imageLoader);
							}
							// 显示促销信息
							if (product.getPromotion() != null && product.getPromotion().length!=0) {
								showPromotionName.setVisibility(View.VISIBLE);
								// Each promotion overwrites the label and promotionInfo, so with
								// two promotions the second one's name is shown and passed to
								// buy-now.
								for (int i = 0; i < product.getPromotion().length; i++) {
									showPromotionName.setText(product.getPromotion()[i].getPromotionName().toString());
									promotionInfo = product.getPromotion()[i].getPromotionName().toString();
								}
							}
							// 产品颜色gridView初始化数据
							if (product.getProductSpec()!= null) {
								if(product.getProductSpec().length!=0){
									colorAdpter = new ProductColorGridViewAdpter(getApplicationContext(),product.getProductSpec());
									colorGridView.setAdapter(colorAdpter);
								}
							} else {
								// Without specs, the adapter from an earlier answer, or null, is
								// set again.
								colorGridView.setAdapter(colorAdpter);
							}
							// product颜色gridView的监听事件
							colorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,View view, int position,long id) {
									// A color tap highlights it, shows its name and image, and
									// requests that color's product; the answer goes through the
									// same handler and re-renders everything.
									colorAdpter.setSelectedPosition(position);
									colorAdpter.notifyDataSetInvalidated();
									Product.ProductSpec specInfo = (Product.ProductSpec) parent.getItemAtPosition(position);
									showColorTextView.setText(specInfo.getColor());
									int colorProductId = specInfo.getColorProductId();
									colorImgUr = specInfo.getColorImgUrl();
									if(!TextUtils.isEmpty(colorImgUr)){
										mAnimImageView.setImageUrl(colorImgUr, imageLoader);
									}
									myProgressDialogTransparent.show();
									if (helper.getInteger("userId") < 1) {
										UserLogInFlag = false;
									} else {
										UserLogInFlag = true;
									}
									String url = getIntent().getDataString();// 获得产品ID
									// Both branches send the same post request with the tapped
									// color's id.
									if (url == null) {
										if ((new StringBuilder(String.valueOf(colorProductId)).toString()) != null) {
											try {
												productID = colorProductId;
												ServiceRequest request = new ServiceRequest();
												request.setScope("productpage");
												Map<String, Object> params = new HashMap<String, Object>();
												params.put("userId",LoginPage.getUserid(Product_detailsActivity.this));
												params.put("userName",LoginPage.getUsername(Product_detailsActivity.this));
												params.put("token",LoginPage.getUserToken(Product_detailsActivity.this));
												params.put("productId", productID);
												request.putParams("param", JsonUtil.MapToJSON(params));
												httpUtils = new HttpUtils(Product_detailsActivity.this);
												httpUtils.setNewWay(request.isNewWay());
												httpUtils.setHttpRequestURL(request.getScope());
												httpUtils.setHttpRequestParams(request);
												httpUtils.post(new MyHttpResponseHandler());
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									} else {
										productID = colorProductId;
										try {
											ServiceRequest request = new ServiceRequest();
											request.setScope("productpage");
											Map<String, Object> params = new HashMap<String, Object>();
											params.put("userId",LoginPage.getUserid(Product_detailsActivity.this));
											params.put("userName",LoginPage.getUsername(Product_detailsActivity.this));
											params.put("token",LoginPage.getUserToken(Product_detailsActivity.this));
											params.put("productId", productID);
											request.putParams("param", JsonUtil.MapToJSON(params));
											httpUtils = new HttpUtils(Product_detailsActivity.this);
											httpUtils.setNewWay(request.isNewWay());
											httpUtils.setHttpRequestURL(request.getScope());
											httpUtils.setHttpRequestParams(request);
											httpUtils.post(new MyHttpResponseHandler());
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							});
							List<Map<String, Object>> sizeInfo = null;
							// Picks the size list of the spec whose color product id equals
							// productID; if none matches, sizeInfo stays null and the catch below
							// ends the rendering.
							for (int i = 0; i < product.getProductSpec().length; i++) {
								if (product.getProductSpec()[i].getColorProductId() == productID) {
									sizeInfo = (List<Map<String, Object>>) product.getProductSpec()[i].getSize();
								}
							}
							ArrayList<HashMap<String, Object>> listSize = new ArrayList<HashMap<String, Object>>();
							// An empty first size means a product without sizes: one placeholder
							// row with stock 0 is shown and the cart and buy buttons are disabled.
							if (sizeInfo.get(0).get("size").equals("")) {
								HashMap<String, Object> nullmap = new HashMap<String, Object>();
								nullmap.put("Size", "");
								nullmap.put("ProdutcId", sizeInfo.get(0).get("productId"));
								nullmap.put("Stock", 0);
								nullmap.put("salePrice", "");
								nullmap.put("marketPrice", "");
								nullmap.put("isFavorite", "");
								add_cartbtn.setEnabled(false);
								add_cartbtn.setBackgroundResource(R.drawable.shopping_car_button_press);
								buyNowbtn.setEnabled(false);
								buyNowbtn.setBackgroundResource(R.drawable.buynow_bg_press);
								listSize.add(nullmap);
							} else {
								add_cartbtn.setEnabled(true);
								add_cartbtn.setBackgroundResource(R.drawable.add_cartbtn_selector);
								buyNowbtn.setEnabled(true);
								buyNowbtn.setBackgroundResource(R.drawable.buy_nowbtn_selector);
								for (int i = 0; i < sizeInfo.size(); i++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("Size", sizeInfo.get(i).get("size"));
									map.put("ProdutcId",
											sizeInfo.get(i).get("productId"));
									map.put("Stock", sizeInfo.get(i).get("stock"));
									map.put("salePrice", sizeInfo.get(i).get("salePrice"));
									map.put("marketPrice", sizeInfo.get(i).get("marketPrice"));
									map.put("sku", sizeInfo.get(i).get("sku"));
									map.put("isFavorite",sizeInfo.get(i).get("isFavorite"));
									listSize.add(map);
								}
							}
							productSizeGridViewAdpter = new ProductSizeGridViewAdpter(getApplicationContext(),listSize);
							productDetailGridView.setAdapter(productSizeGridViewAdpter);
							// product_size_gridview_Adpter监听事件
							productDetailGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,View view, int position,long arg3) {
									// Taps on out-of-stock sizes are ignored. An in-stock tap sets
									// sizeId, clears mcount and rebinds the adapter so every cell
									// redraws against the new selection.
									if (Integer.parseInt(((HashMap<String, Object>) (parent.getItemAtPosition(position))).get("Stock").toString()) != 0) {
										sizeId = position;
										mcount = 0;
										productDetailGridView.setAdapter(productSizeGridViewAdpter);
									}
								}
							});
							// 循环轮播显示图片
							if (viewPagerList.size()!=0) {
								viewPagerList.clear();
								mMyView.setSeletion(0);
							}
							// Builds n+2 pages for n images: page 0 shows the last image, page n+1
							// the first, and pages 1 to n the album in order. For album A, B, C
							// the pages are C, A, B, C, A.
							for (int i = 0; i < product.getDisplayAlbum().length + 2; i++) {
								NetworkImageView imageView = new NetworkImageView(Product_detailsActivity.this);
								imageView.setLayoutParams(new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
								imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
								imageView.setDefaultImageResId(R.drawable.image_placeholder);
								imageView.setErrorImageResId(R.drawable.image_placeholder);
								if (i==0) {
									imageView.setImageUrl(product.getDisplayAlbum()[product.getDisplayAlbum().length - 1], imageLoader);
								}else if(i == product.getDisplayAlbum().length + 1){
									imageView.setImageUrl(product.getDisplayAlbum()[0],imageLoader);
								}else {
									imageView.setImageUrl(product.getDisplayAlbum()[i-1], imageLoader);
								}
								viewPagerList.add(imageView);
							}
							//商品详情大图
							ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(viewPagerList,product.getDisplayAlbum());
							
							viewPager.setAdapter(viewPagerAdapter);
							// Starts on page 1, the first real image.
							viewPager.setCurrentItem(1);
							viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
								private int pageIndex = 1;
								@Override
								public void onPageSelected(int arg0) {
									pageIndex = arg0;
								}
			
								@Override
								public void onPageScrolled(int arg0, float arg1,
										int arg2) {
								}
			
								@Override
								public void onPageScrollStateChanged(int arg0) {
									// When scrolling settles on a copy it jumps without animation
									// to the matching real page: with 3 images, landing on 0 jumps
									// to 3 and landing on 4 jumps to 1, and the indicator shows
									// pageIndex - 1.
									if (arg0 == 0 && product.getDisplayAlbum()!=null) {
										if (pageIndex == 0) {
											pageIndex = product.getDisplayAlbum().length;
										} else if (pageIndex == product.getDisplayAlbum().length + 1) {
											pageIndex = 1;
										}
										viewPager.setCurrentItem(pageIndex, false);
										mMyView.setSeletion(pageIndex - 1);
									}
								}
							});
							product_prices.setText("￥"
									+ new DecimalFormat(".00").format(product.getSalePrice()));
							// 显示会员价
							if (isDiscountRes != null) {
								// The member-price label is used when the first isDiscount entry
								// is true; an empty list throws into the catch below.
								if (isDiscountRes.get(0).getProperty().getBL()) {
									showSalePrice.setText("会员价:");
								}
							}
							// The comment count is parsed from the first entry's link; a nonzero
							// count enables the comments row and its arrow icon.
							if (Integer.parseInt(commentCountlist.get(0).getLink())!= 0) {
								if (commentCountlist != null) {
									commentInfo_null.setText("("
											+ commentCountlist.get(0).getLink()
											+ "条评价"  + ")");
									commentCount = Integer.parseInt(commentCountlist.get(0).getLink());
									commentLayoutBtn.setEnabled(true);
									image_icon.setVisibility(View.VISIBLE);
								}
							} else {
								commentInfo_null.setText("(暂无评价)");
								commentLayoutBtn.setEnabled(false);
								image_icon.setVisibility(View.GONE);
							}
							if (isEasyBuyList != null) {
								if (isEasyBuyList.size() != 0) {
									for (Resource resource : isEasyBuyList) {
										// The last entry decides the easy-buy flag.
										isEasyBuy = resource.getBoolean();
									}
								}
							}
						} else {// 返回的不是默认颜色的商品时，改为请求默认颜色的商品
							// Requests the parent color instead; the transparent dialog shown here
							// is dismissed again by the lines after the catch in this same call,
							// and the next answer repeats the parent check.
							productID = product.getParentColor();
							ServiceRequest request = new ServiceRequest();
							request.setScope("productpage");
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("userId",LoginPage.getUserid(Product_detailsActivity.this));
							params.put("userName",LoginPage.getUsername(Product_detailsActivity.this));
							params.put("token",LoginPage.getUserToken(Product_detailsActivity.this));
							params.put("productId", productID);
							request.putParams("param", JsonUtil.MapToJSON(params));
							httpUtils = new HttpUtils(
									Product_detailsActivity.this);
							httpUtils.setNewWay(request.isNewWay());
							httpUtils.setHttpRequestURL(request.getScope());
							httpUtils.setHttpRequestParams(request);
							httpUtils.post(new MyHttpResponseHandler());
							Log.i("=======商品详情请求参数=productId="+ productID);

							myProgressDialogTransparent.show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after every 291 message, rendered or not, so a failed render never leaves
				// the loading bar or the disabled buttons behind.
				myProgressDialogTransparent.dismiss();
				bar_product_detailGallery.setVisibility(View.GONE);
				add_cartbtn.setClickable(true);
				buyNowbtn.setClickable(true);
				break;
			default:
				break;
			}
		}
	}

	// Selected size, color and SKU, written by the grid adapters while drawing and sent to
	// BuyNowActivity.
	private String ProductSize;
	private String ProductColor;
	private String ProductSkuCode;

	// Answer to a share-link request for platform plat_id (1 QQ zone, 2 WeChat moments, 3 QQ, 4
	// WeChat friend, 5 Weibo, 6 QR code). Success or failure, the share still goes out: with the
	// server's link when it answers code 200, otherwise with the product page link.
	class GetShareUrlHandler extends JsonHttpResponseHandler {
		private int plat_id = 0;
		public GetShareUrlHandler( int plat_id) {
			this.plat_id = plat_id;
		}
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(Product_detailsActivity.this, "正在加载.....");
			myProgressDialog.show();
		}
		@Override
		public void onFinish() {
			super.onFinish();
			// For the QR code the loading dialog stays up until mHandler closes it after the code
			// page has loaded.
			if (plat_id != 6) {//当获取二维码链接时，不关闭阴影
				myProgressDialog.cancel();
			}
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("==微电汇接口测试response=="+response);
			try {
				String content = "我在示例官方商城发现了"+ product.getProductName() +",快来抢购吧！";
				// Fallback link, replaced below when the server answers code 200.
				share_link = "http://m.shop.example/wap/goods-"+ productsId + ".html?procmp=listproduct";
				UMImage image = new UMImage(Product_detailsActivity.this, imageUrl);//分享图片
				if (response.getInt("code") == 200) {
					JSONObject data = response.getJSONObject("data");
					share_id = data.getInt("share_id");
					share_link = data.getString("share_link");
					if (!share_link.startsWith("http://")) {
						share_link = "http://" + share_link;
					}
				}else {
					if (myProgressDialog != null) {
						myProgressDialog.cancel();
					}
					// Only the QR case shows the server's message; other platforms continue
					// silently with the fallback link.
					if (response.has("message") && plat_id == 6) {
						Toast.makeText(Product_detailsActivity.this, response.getString("message")+"",Toast.LENGTH_SHORT).show();
					}
				}
				switch (plat_id) {
				case 1://分享QQ空间
					new ShareAction(Product_detailsActivity.this).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
					.withTitle(getResources().getString(R.string.share_title))
					.withText(content)
					.withTargetUrl(share_link)
					.withMedia(image)
					.share();
					break;
				case 2://分享微信朋友圈
					new ShareAction(Product_detailsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
					.withTitle(getResources().getString(R.string.share_title))
					.withText(content)
					.withTargetUrl(share_link)
					.withMedia(image)
					.share();
					break;
				case 3://分享QQ
					new ShareAction(Product_detailsActivity.this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
					.withTitle(getResources().getString(R.string.share_title))
					.withText(content)
					.withTargetUrl(share_link)
					.withMedia(image)
					.share();
					break;
				case 4://分享微信好友
					new ShareAction(Product_detailsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
					.withTitle(getResources().getString(R.string.share_title))
					.withText(content)
					.withTargetUrl(share_link)
					.withMedia(image)
					.share();
					break;
				case 5://分享微博好友
					sendMultiMessage(content,imageUrl,share_link);
					break;
				case 6://生成二维码
					// The QR dialog's view is built here but shown by mHandler: the WebView loads
					// the link, and 500 ms after the page finishes, message 291 to mHandler opens
					// the dialog. Its close text is wired to the activity's onClick.
					code_dialog_view = LayoutInflater.from(Product_detailsActivity.this).inflate(R.layout.two_dimensional_code_dialog, null);
					cancle_dialog = (TextView) code_dialog_view.findViewById(R.id.cancle_dialog);
					cancle_dialog.setOnClickListener(Product_detailsActivity.this);
					WebView webview = (WebView) code_dialog_view.findViewById(R.id.two_dimension_webviewID);
					webview.setVerticalScrollBarEnabled(false);
					webview.setHorizontalScrollBarEnabled(false);
					webview.setWebViewClient(new WebViewClient(){
						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							mHandler.sendEmptyMessageDelayed(291,500l);
						}
					});
					Log.i("===========二维码链接================="+share_link);
					webview.loadUrl(share_link);
					break;
				default:
					break;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * On a failed request the same fallback link is shared; for the QR code the loading dialog
		 * is closed and the error message toasted. A null errorResponse throws into the broad
		 * catch.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("==微电汇接口测试errorResponse=="+errorResponse);
			try {
				String content = "我在示例官方商城发现了"+ product.getProductName() +",快来抢购吧！";
				share_link ="http://m.shop.example/wap/goods-"+ productsId +".html?procmp=listproduct";
				UMImage image = new UMImage(Product_detailsActivity.this, imageUrl);//分享图片
				switch (plat_id) {
				case 1://分享QQ空间
					new ShareAction(Product_detailsActivity.this).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
					.withTitle(getResources().getString(R.string.share_title))
					.withText(content)
					.withTargetUrl(share_link)
					.withMedia(image)
					.share();
					break;
				case 2://分享微信朋友圈
					new ShareAction(Product_detailsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
					.withTitle(getResources().getString(R.string.share_title))
					.withText(content)
					.withTargetUrl(share_link)
					.withMedia(image)
					.share();
					break;
				case 3://分享QQ
					new ShareAction(Product_detailsActivity.this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
					.withTitle(getResources().getString(R.string.share_title))
					.withText(content)
					.withTargetUrl(share_link)
					.withMedia(image)
					.share();
					break;
				case 4://分享微信好友
					new ShareAction(Product_detailsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
					.withTitle(getResources().getString(R.string.share_title))
					.withText(content)
					.withTargetUrl(share_link)
					.withMedia(image)
					.share();
					break;
				case 5://分享微博好友
					sendMultiMessage(content,imageUrl,share_link);
					break;
				case 6://生成二维码
					if (myProgressDialog != null) {
						myProgressDialog.cancel();
					}
					if (errorResponse.has("message")) {
						Toast.makeText(Product_detailsActivity.this, errorResponse.getString("message")+"",Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// Result of reporting a share outcome; it is only logged.
	class ShareResponse extends JsonHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=完成、取消response="+response);
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("=完成、取消errorResponse="+errorResponse);
		}
	}
	
	// Reports result 1 for share_id to the share-result scope; called from the Weibo response and
	// the Umeng listener on success.
	private void completeShare() {
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("wdz.shareresult.handleshare");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("result", 1);
			params.put("share_id", share_id);
			request.putParams("param", JsonUtil.MapToJSON(params));
			Log.i("=完成分享请求参数="+request.getParam());
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.post(new ShareResponse());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// Same request as completeShare with result 2, sent on cancellation and on failure.
	private void cancelShare() {
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("wdz.shareresult.handleshare");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("result", 2);
			params.put("share_id", share_id);
			request.putParams("param", JsonUtil.MapToJSON(params));
			Log.i("=取消分享请求参数="+request.getParam());
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.post(new ShareResponse());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取网页内容的byte数组
	 * 
	 * @param url
	 * @return 网页内容,失败时返回null
	 */
	public static byte[] getHtmlByteArray(final String url) {
		// Returns the body of a 200 answer; for any other status or a connection error the stream
		// stays null, inputStreamToByte fails on it and the result is null.
		URL htmlUrl = null;
		InputStream inStream = null;
		try {
			htmlUrl = new URL(url);
			URLConnection connection = htmlUrl.openConnection();
			HttpURLConnection httpConnection = (HttpURLConnection) connection;
			int responseCode = httpConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				inStream = httpConnection.getInputStream();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		byte[] data = inputStreamToByte(inStream);

		return data;
	}

	/**
	 * 将一个InputStream里面的数据写入到byte数组中
	 */
	public static byte[] inputStreamToByte(InputStream in) {
		// Copies byte by byte until end of stream; any exception, including a null stream, yields
		// null.
		try {
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			while ((ch = in.read()) != -1) {
				bytestream.write(ch);
			}
			byte imgdata[] = bytestream.toByteArray();
			bytestream.close();
			return imgdata;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 网络图片
	public static Bitmap getLocalOrNetBitmap(String url) {
		// Reads the URL through 2048-byte buffers into memory, then decodes; returns null on an
		// IOException, and BitmapFactory itself returns null for undecodable data.
		Bitmap bitmap = null;
		InputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(new URL(url).openStream(), 2048);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, 2048);
			byte b[] = new byte[2048];
			int read;
			while ((read = in.read(b)) != -1) {
				out.write(b, 0, read);
			}
			out.flush();
			byte[] data = dataStream.toByteArray();
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 根据图片的url路径获得Bitmap对象
	 * 
	 * @param url
	 * @return
	 */
	@SuppressLint("NewApi")
	@TargetApi(9)
	private Bitmap returnBitmap(String url) {
		// Sets a permit-all StrictMode policy on the calling thread so the blocking network read
		// is not flagged; MyHttpResponseHandler calls this from a separate thread. Returns null on
		// any exception.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		Bitmap bitmap = null;
		try {
			URL fileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) fileUrl
					.openConnection();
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
	
	//按钮监听事件
	@Override
	public void onClick(View v) {
		// Only the QR dialog's close text is routed here; it cancels the dialog that mHandler
		// stored in dialog.
		switch (v.getId()) {
		case R.id.cancle_dialog:
			dialog.cancel();
			break;
		default:
			break;
		}
	}

	// 分享弹出框和标题菜单的点击事件
	class PopupClick implements View.OnClickListener {
		/**
		 * Shared by the share popup and the title menu. Each share target closes the popup and
		 * requests a share link for its plat_id; the Tencent Weibo entry and the background only
		 * close it.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share_bg:
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				break;
			case R.id.share_weibo://微博
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				// Share requests use productID, the color product, while the fallback link uses
				// productsId, the size product.
				getShareUrlRequest(productID, product.getProductName(), imageUrl, 5);
				break;
			case R.id.share_tencent_weibo://腾讯微博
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
				getShareUrlRequest(productID, product.getProductName(), imageUrl, 4);
				break;
			case R.id.share_weixin_friend:
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				getShareUrlRequest(productID, product.getProductName(), imageUrl, 2);
				break;
			case R.id.share_qq://QQ
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				getShareUrlRequest(productID, product.getProductName(), imageUrl, 3);
				break;
			case R.id.share_qq_zone://QQ空间
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				getShareUrlRequest(productID, product.getProductName(), imageUrl, 1);
				break;
			case R.id.detail_share_two_dimension://二维码
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				getShareUrlRequest(productID, product.getProductName(), imageUrl, 6);
				break;
			case R.id.detail_share_cancle:
				if (pop_share != null) {
					pop_share.dismiss();
					pop_share = null;
				}
				break;
			case R.id.pop_title_home:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				// Home opens HomeActivity with the "home" extra and closes this screen.
				Intent  homeIntent = new Intent(Product_detailsActivity.this,HomeActivity.class);
				homeIntent.putExtra("home", "home");
				startActivity(homeIntent);
				Product_detailsActivity.this.finish();
				break;
			case R.id.pop_title_collection:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				// Collecting needs a login and is skipped when already a favorite. AddCollection
				// runs inside this click with productsId; on 200 isFavorite turns true, so the
				// next menu shows the pressed icon.
				if (UserLogInFlag) {
					if (isFavorite) {
						Toast.makeText(Product_detailsActivity.this, "您已收藏了该商品！", Toast.LENGTH_SHORT).show();
					} else {
						try {
							AddCollection addCollection = new AddCollection(Product_detailsActivity.this, productsId);
							if (addCollection.getCode() == 200) {
								Drawable image_addCollection = getResources().getDrawable(R.drawable.addcollection_press);
								image_addCollection.setBounds(0, 0,image_addCollection.getMinimumWidth(), image_addCollection.getMinimumHeight());
								isFavorite = true;
								Toast.makeText(Product_detailsActivity.this, addCollection.getResponseMsgInfo(), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(Product_detailsActivity.this, "收藏失败！", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(Product_detailsActivity.this, "您还未登录呢,登录后就可以收藏哦!", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.pop_title_share:
				if (pop_menu != null) {
					pop_menu.dismiss();
					pop_menu = null;
				}
				showShareView();
				break;
			default:
				break;
			}
		}
	}
	
	//初始化分享弹出框
	public void showShareView() {
		// Full-screen focusable popup with a transparent background; the QR entry is shown only
		// for a user id other than 0.
		View detail_share = LayoutInflater.from(this).inflate(R.layout.detail_share, null);
		pop_share = new PopupWindow(detail_share, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		pop_share.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		pop_share.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pop_share.setOutsideTouchable(true);
		
		TextView share_weibo = (TextView) detail_share.findViewById(R.id.share_weibo);// 微博
		TextView share_tencent_weibo = (TextView) detail_share.findViewById(R.id.share_tencent_weibo);// 腾讯微博
		TextView detail_share_cancle = (TextView) detail_share.findViewById(R.id.detail_share_cancle);// 取消
		TextView share_weixin = (TextView) detail_share.findViewById(R.id.share_weixin);
		TextView share_weixin_friend = (TextView) detail_share.findViewById(R.id.share_weixin_friend);
		TextView share_qq = (TextView) detail_share.findViewById(R.id.share_qq);//QQ好友
		detail_share_two_dimension = (TextView) detail_share.findViewById(R.id.detail_share_two_dimension);//二维码
		if (LoginPage.getUserid(this) == 0) {
			detail_share_two_dimension.setVisibility(View.GONE);
		}else {
			detail_share_two_dimension.setVisibility(View.VISIBLE);
		}
		detail_share_two_dimension.setOnClickListener(new PopupClick());
		TextView share_qq_zone = (TextView) detail_share.findViewById(R.id.share_qq_zone);//QQ空间
		View share_bg = detail_share.findViewById(R.id.share_bg);// 背景
		
		share_weibo.setOnClickListener(new PopupClick());//微博
		share_tencent_weibo.setOnClickListener(new PopupClick());//腾讯微博
		detail_share_cancle.setOnClickListener(new PopupClick());//取消
		share_bg.setOnClickListener(new PopupClick());// 背景
		share_weixin.setOnClickListener(new PopupClick());
		share_weixin_friend.setOnClickListener(new PopupClick());
		share_qq.setOnClickListener(new PopupClick());//QQ好友
		share_qq_zone.setOnClickListener(new PopupClick());//QQ空间
		
		// getHeight returns the MATCH_PARENT value (-1) passed to the constructor, so the popup is
		// placed at x 0, y 2 of the window; down_base_line only supplies the window.
		pop_share.showAtLocation(down_base_line, Gravity.NO_GRAVITY, 0, 1-pop_share.getHeight());
	}
	
	public void showTitleMenu(){
		// Drop-down under the more button. Share is hidden until a product is parsed, since
		// sharing reads its name; the group-buy entry is hidden; the collection icon follows
		// isFavorite.
		View title_menu = LayoutInflater.from(this).inflate(R.layout.pop_title_menu, null);
		pop_menu = new PopupWindow(title_menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that touches outside dismiss the popup.
		pop_menu.setBackgroundDrawable(new PaintDrawable());  
		pop_menu.setOutsideTouchable(true);
		
		TextView pop_title_home = (TextView) title_menu.findViewById(R.id.pop_title_home);
		TextView pop_title_collection = (TextView) title_menu.findViewById(R.id.pop_title_collection);
		TextView pop_title_share = (TextView) title_menu.findViewById(R.id.pop_title_share);
		if (product == null) {
			pop_title_share.setVisibility(View.GONE);
		} else {
			pop_title_share.setVisibility(View.VISIBLE);
		}
		LinearLayout pop_title_groupbuy = (LinearLayout) title_menu.findViewById(R.id.pop_title_groupbuy);
		pop_title_groupbuy.setVisibility(View.GONE);
		pop_title_home.setOnClickListener(new PopupClick());
		pop_title_collection.setOnClickListener(new PopupClick());
		pop_title_share.setOnClickListener(new PopupClick());
		
		if (isFavorite) {
			Drawable image_addCollection = getResources().getDrawable(R.drawable.addcollection_press);
			image_addCollection.setBounds(0, 0,image_addCollection.getMinimumWidth(), image_addCollection.getMinimumHeight());
			pop_title_collection.setCompoundDrawables(image_addCollection, null, null, null);
		} else {
			Drawable image_collection = getResources().getDrawable(R.drawable.collection_btn_bg);
			image_collection.setBounds(0, 0,image_collection.getMinimumWidth(), image_collection.getMinimumHeight());
			pop_title_collection.setCompoundDrawables(image_collection, null, null, null);
		}
		pop_menu.showAsDropDown(product_detail_more);
	}
	
	/**
	 * 获取分享后被分享的人微电汇链接
	 * @param productID
	 * @param title
	 * @param imageUrl
	 * @param platId
	 */
	public void getShareUrlRequest(int productID,String title,String imageUrl,int platId){
		// Posts user id, product id, title, image URL and platform id to the share scope; the
		// answer goes to a GetShareUrlHandler for the same platform.
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("shop_id", LoginPage.getUserid(this));//用户ID
			params.put("product_id", productID);//商品ID
			params.put("share_title", title);//商品描述
			params.put("share_img", imageUrl);//图片链接
			params.put("params","");//扩展字段
			params.put("plat_id", platId);//参数（1.QQ空间，2微信朋友圈，3QQ好友，4微信好友,5微博,6：二维码）
			ServiceRequest request = new ServiceRequest();
			request.setScope("wdz.doshare.share");
			request.putParams("param", JsonUtil.MapToJSON(params));
			httpUtils = new HttpUtils(this);
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.post(new GetShareUrlHandler(platId));
			Log.i("==获取分享链接请求参数="+ httpUtils.getHttpRequestParams());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 分享到微博
	 */
	private void sendMultiMessage(String contenxt,String imageUrl,String targetUrl) {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = getTextObj(contenxt);
		weiboMessage.imageObject = getImageObj(imageUrl);
		weiboMessage.mediaObject = getWebpageObj(contenxt,imageUrl,targetUrl);

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		// 3. 发送请求消息到微博，唤起微博分享界面
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("shop", "shop");
		intent.putExtra("share_id", share_id);
		intent.putExtra("productID", productID);
		startActivity(intent);
		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"http://www.shop.example/shop/unionlogin/sina/receive.php",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// A stored Weibo token is passed if present, otherwise an empty string; onComplete stores
		// the token from a new authorization.
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(this);
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(this, request, authInfo, token,
				new WeiboAuthListener() {

					@Override
					public void onWeiboException(WeiboException arg0) {
					}

					@Override
					public void onComplete(Bundle bundle) {
						Oauth2AccessToken newToken = Oauth2AccessToken
								.parseAccessToken(bundle);
						AccessTokenKeeper.writeAccessToken(
								Product_detailsActivity.this, newToken);
					}

					@Override
					public void onCancel() {
					}
				});
	}

	private BaseMediaObject getWebpageObj(String content, String imageUrl,String targetUrl) {
		WebpageObject mediaObject = new WebpageObject();
		// Each webpage object gets a fresh GUID; title and default text come from the share title
		// resource.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = getString(R.string.share_title);
		mediaObject.description = content;
		// 设置缩略图
		Bitmap bitmap = shareBitmap;
		// The thumbnail is the product image fetched after the product answer, or the share
		// image that getImageObj, called first, puts in its place.
		mediaObject.setThumbImage(bitmap);
		mediaObject.actionUrl = targetUrl;
		mediaObject.defaultText = getString(R.string.share_title);
		return mediaObject;
	}

	private ImageObject getImageObj(String imageUrl) {
		ImageObject imageObject = new ImageObject();
		// 商品图片未加载时使用默认分享图片
		if (shareBitmap == null) {
			shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sharelining);
		}
		imageObject.setImageObject(shareBitmap);
		return imageObject;
	}

	private TextObject getTextObj(String contenxt) {
		TextObject textObject = new TextObject();
		textObject.text = contenxt;
		return textObject;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 接收微博客户端返回的分享结果
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Weibo result codes: 0 reports completion, 1 and 2 report cancellation, each with its
		// toast; other codes are ignored.
		if (baseResp != null) {
			switch (baseResp.errCode) {
			case 0:
				completeShare();
				Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
				break;
			case 1:
				cancelShare();
				Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
				break;
			case 2:
				cancelShare();
				Toast.makeText(this,getString(R.string.weibosdk_demo_toast_share_failed), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	}
	
	// Umeng platform outcome: success reports completion, error and cancel report cancellation,
	// each toasting the platform name.
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			completeShare();
			Toast.makeText(Product_detailsActivity.this, platform + "成功",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			cancelShare();
			Toast.makeText(Product_detailsActivity.this,
					platform + "错误", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			cancelShare();
			Toast.makeText(Product_detailsActivity.this,
					platform + "取消", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to UMShareAPI so the outcomes of QQ and WeChat shares reach
		// umShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private View code_dialog_view;
	// Opens the QR dialog once the code page has loaded (message 291 from GetShareUrlHandler's
	// WebView client). It first closes the loading dialog and stops there without a built view or
	// a link.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 291:
				if (myProgressDialog != null) {
					myProgressDialog.cancel();
				}
				if (code_dialog_view == null || TextUtils.isEmpty(share_link)) {
					return;
				}else {
					AlertDialog.Builder builder = new AlertDialog.Builder(Product_detailsActivity.this);
					dialog = builder.create();
					dialog.show();
					Window window = dialog.getWindow();
					// The content view is set after show(), once the dialog's window exists, and
					// the dialog is kept in dialog so onClick can cancel it.
					window.setContentView(code_dialog_view);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private String filterImages(String detail){
		// Appends a size suffix to every .jpg, .gif and .png occurrence by screen width: up to 200
		// px ?s, 201 to 320 ?m, 321 to 480 ?l, wider screens unchanged. At width 300, "a.png"
		// becomes "a.png?m".
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		if (width <=200) {
			detail = detail.replace(".jpg", ".jpg?s")
					.replace(".gif", ".gif?s")
					.replace(".png", ".png?s");
		} else if (width>200 && width<=320) {
			detail = detail.replace(".jpg", ".jpg?m")
					.replace(".gif", ".gif?m")
					.replace(".png", ".png?m");
		} else if (width>320 && width<=480) {
			detail = detail.replace(".jpg", ".jpg?l")
					.replace(".gif", ".gif?l")
					.replace(".png", ".png?l");
		}
		Log.d("HTML----------" + detail);
		return detail;
	}
	
	// Parses a "productpage" answer; every successful answer ends in MyHandler's 291 branch, even
	// when parsing fails or the answer carries a message.
	class MyHttpResponseHandler extends JsonHttpResponseHandler{
		@Override
		public void onStart() {
			super.onStart();
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("=======商品详情页response="+response);
			try {
				JSONObject data = response.getJSONObject("data");
				// A "message" in data means no product: it is toasted, product keeps its previous
				// value, and the 291 branch re-renders that value or skips rendering if it is
				// null.
				if (data.has("message")) {
					Toast.makeText(Product_detailsActivity.this, data.getString("message"),Toast.LENGTH_SHORT).show();
				} else {
					// This local productID shadows the field; the field keeps the requested id
					// that the 291 branch compares with parentColor.
					int productID = data.getInt("productId");
					product = new Product();
					product.setProductID(productID);
					product.setProductName(data.getString("productName"));
					// Prices arrive as strings and are parsed as floats; a missing required key
					// throws JSONException, leaving the new product partly filled when the 291
					// branch runs.
					product.setMarketPrice(Float.parseFloat(data.getString("marketPrice")));
					product.setSalePrice(Float.parseFloat(data.getString("salePrice")));
					product.setStock(data.getInt("stock"));
					product.setProductDetail(data.getString("productDetail"));
					product.setParentColor(data.getInt("parentColor"));
					if (data.has("displayAlbum")) {
						JSONArray displayAlbum = data.getJSONArray("displayAlbum");
						int len = displayAlbum.length();
						String[] album = new String[len];
						for (int i = 0; i < len; i++) {
							album[i] = (String) displayAlbum.get(i);
						}
						product.setDisplayAlbum(album);
						if (product.getDisplayAlbum().length > 0) {
							imageUrl = product.getDisplayAlbum()[0];
							// The first album image is downloaded on a separate thread into
							// shareBitmap for Weibo sharing.
							new Thread(new Runnable() {
								@Override
								public void run() {
									if (!TextUtils.isEmpty(imageUrl)) {
										shareBitmap = returnBitmap(imageUrl);
									}
								}
							}).start();
						}
					}
					if (data.has("recommend")) {
						JSONArray recommend = data.getJSONArray("recommend");
						int[] productRecommend = new int[recommend.length()];
						for (int j = 0; j < recommend.length(); j++) {
							productRecommend[j] = (Integer) recommend.get(j);
						}
						product.setRecommend(productRecommend);
					}
					if (data.has("promotion")) {
						JSONArray promotion = data.getJSONArray("promotion");
						Promotion[] productPromotion = new Promotion[promotion.length()];
						for (int k = 0; k < promotion.length(); k++) {
							productPromotion[k] = new Promotion(((JSONObject) (promotion.getJSONObject(k))).getInt("promotionId"));
							productPromotion[k].setPromotionName(((JSONObject) promotion.getJSONObject(k)).getString("promotionDesc"));
							// A promotion price is set only when the key exists and is not the
							// text "null".
							if (((JSONObject) promotion.getJSONObject(k)).has("promotionPrice") && 
								((JSONObject) promotion.getJSONObject(k)).getString("promotionPrice") != null && 
								!((JSONObject) promotion.getJSONObject(k)).getString("promotionPrice").equals("null")) {
								productPromotion[k].setPromotionPrice((float) ((JSONObject) promotion.getJSONObject(k)).getDouble("promotionPrice"));
							}
						}
						product.setPromotion(productPromotion);
					}
					// The product-level favorite flag goes to Favorites; the isFavorite field
					// comes from the selected size's own entry instead.
					if (data.has("isFavorite")) {
						Boolean joFavorite = data.getBoolean("isFavorite");
						Favorites isfavorites = new Favorites(Product_detailsActivity.this);
						isfavorites.setIsFavorites(joFavorite);
					}
					// The flags below are wrapped as one-entry Resource lists read by the 291
					// branch: easy buy, points and discount as booleans, the comment count as
					// text.
					if (data.has("isEasyBuy")) {
						Boolean joFavorite = data.getBoolean("isEasyBuy");
						isEasyBuyList = new ArrayList<Resource>();
						Resource isEasyBuyRes = new Resource();
						T t_isEasyBuy = new T();
						t_isEasyBuy.setBL(joFavorite);
						isEasyBuyRes.setProperty(t_isEasyBuy);
						isEasyBuyList.add(isEasyBuyRes);
					}
					if (data.has("commentsCount")) {
						int counts = data.getInt("commentsCount");
						commentCountlist = new ArrayList<Resource>();
						Resource countRes = new Resource();
						T t_countList = new T();
						t_countList.setL(counts + "");
						countRes.setProperty(t_countList);
						commentCountlist.add(countRes);
					}
					if (data.has("isPoint")) {
						Boolean ispoints = data.getBoolean("isPoint");
						product.setIsPoints(ispoints);
						isPointRes = new ArrayList<Resource>();
						Resource countRes = new Resource();
						T t_countList = new T();
						t_countList.setBL(ispoints);
						countRes.setProperty(t_countList);
						isPointRes.add(countRes);
					}
					if (data.has("isDiscount")) {
						Boolean isDiscount = data.getBoolean("isDiscount");
						isDiscountRes = new ArrayList<Resource>();
						Resource countRes = new Resource();
						T t_countList = new T();
						t_countList.setBL(isDiscount);
						countRes.setProperty(t_countList);
						isDiscountRes.add(countRes);
					}
					if (data.has("needPoints")) {
						int needPoints = data.getInt("needPoints");
						product.setNeedpoints(needPoints);
					}
					if (data.has("pointPrice")) {
						float pointPrice = (float) data.getDouble("pointPrice");
						product.setPointPrice(pointPrice);
					}
					// Specs come one per color, each with its display name, image and product id
					// plus a list of size maps keyed productId, size, stock, sku, salePrice and
					// marketPrice, with isFavorite only when present; prices are stored as Float.
					if (data.has("spec")) {
						JSONArray spec = data.getJSONArray("spec");
						int specLen = spec.length();
						Product.ProductSpec[] ps = new Product.ProductSpec[specLen];
						for (int i = 0; i < specLen; i++) {
							List<java.util.Map<String, Object>> size = new ArrayList<Map<String,Object>>();
							ps[i] = new Product.ProductSpec();
							JSONObject colorObj = ((JSONObject) (spec.getJSONObject(i))).getJSONObject("color");
							ps[i].setColor(colorObj.getString("displayName"));
							ps[i].setColorImgUrl(colorObj.getString("displayImg"));
							ps[i].setColorProductId(colorObj.getInt("productId"));

							JSONArray sizeArray = ((JSONObject) spec.getJSONObject(i)).getJSONArray("size");
							int sizeLen = sizeArray.length();
							for (int j = 0; j < sizeLen; j++) {
								java.util.Map<String, Object> sizeInfo = new HashMap<String, Object>();
								JSONObject sizeObject = sizeArray.getJSONObject(j);
								sizeInfo.put("productId",sizeObject.getInt("productId"));
								sizeInfo.put("size",sizeObject.getString("size"));
								if (sizeObject.has("isFavorite")) {
									sizeInfo.put("isFavorite",sizeObject.getBoolean("isFavorite"));
								}
								sizeInfo.put(
										"stock",
										sizeObject
												.getInt("stock"));
								sizeInfo.put("sku",
										sizeObject.getString("sku"));
								sizeInfo.put("salePrice",
										(float) sizeObject.getDouble("salePrice"));
								sizeInfo.put("marketPrice",
										(float) sizeObject.getDouble("marketPrice"));
								size.add(sizeInfo);
							}
							ps[i].setSize(size);
						}
						product.setProductSpec(ps);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// handleMessage is called directly, so rendering happens within this callback and the
			// message never enters a queue.
			MyHandler myHandler = new MyHandler();
			Message message = new Message();
			message.what = 291;
			myHandler.handleMessage(message);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			// Failures are only logged: the loading bar stays visible and the cart and buy buttons
			// stay unclickable.
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("==商品详情errorResponse="+errorResponse);
		}
	}
}
