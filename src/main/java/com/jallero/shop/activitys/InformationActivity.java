/*
 * Shows an HTML page in a WebView inside a right-hand sliding menu and offers a share sheet for
 * it. Shared values stored through StoreHelper feed both the page and the shares: the link, the
 * caption, the image URL and the store id. A share first asks the backend for a tracked share link
 * and a share_id through getShareUrlRequest. GetShareUrlHandler then shares through Umeng for QQ,
 * QZone, WeChat and WeChat Moments, or through the Weibo SDK for Weibo. The result is reported
 * back with the same share_id, by completeShare or cancelShare for Umeng and by
 * HomeActivity.shareResult for Weibo.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.fragment.RightSideslippingFragment;
import com.jallero.shop.fragment.sideslipping.BaseSlidingFragmentActivity;
import com.jallero.shop.fragment.sideslipping.SlidingMenu;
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
import com.umeng.analytics.MobclickAgent;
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
 * Implements IWeiboHandler.Response so that Weibo client results passed back in the launching
 * Intent can be handed to onResponse, and View.OnClickListener for the title-bar menu button that
 * opens the share sheet.
 */
public class InformationActivity extends BaseSlidingFragmentActivity implements
        View.OnClickListener, IWeiboHandler.Response {
    private WebView webView;
    /**
     * Image URL read from the stored "shareImageLink" key. It is sent to the backend as share_img
     * and downloaded into shareBitmap when not empty.
     */
    private String shareImageLink;
    private String shareContent;
    private int storeId;
    private RadioButton tab_btn_home,tab_btn_brand,tab_btn_my,tab_btn_ning,tab_btn_shop;
    private SlidingMenu mSlidingMenu;
    private StoreHelper storeHelper;
    private MyProgressDialog progressDialog;
    private RadioGroup radioGroup;
    private String webviewTitle;
    private ImageButton info_back_imgbtn;
    private ImageView store_topimage;
    private TextView info_title;
    private ImageButton information_title_menu;
    private TextView push_down_base_line;
    private PopupWindow pop_share;
    /**
     * Link used for shares that skip the backend and sent to it as act_link. It falls back to the
     * fixed site root when no "click_activityLink" is stored.
     */
    private String shareLink;
    private String click_showText;
    /**
     * Written by the download thread started in onCreate, so it may still be null when a share
     * starts. Every share path then falls back to the bundled sharelining drawable.
     */
    private Bitmap shareBitmap;
    private RightSideslippingFragment right;
    private HttpUtils httpUtils;
    /**
     * Progress dialog shown by GetShareUrlHandler.onStart and cancelled in onFinish while the
     * share-link request is running.
     */
    public MyProgressDialog myProdialog;
    private TextView home_hongdian;
    private TextView description_null;
    /**
     * Created and registered in onCreate before any Weibo request or response is handled.
     * sendMultiMessage relies on it being non-null.
     */
    private IWeiboShareAPI mWeiboShareAPI = null;

    /**
     * Reads the share data from StoreHelper, sets up Weibo, the tab bar, the back button and the
     * sliding menu, then loads HTML into the WebView. The HTML comes either from the "webViewId"
     * Intent extra or from the stored "webviewID" string.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_webview);
        ShopApplication.getApplicationInstance().addActivity(this);
        storeHelper = new StoreHelper(this);
        // These keys are written elsewhere in the app before this screen opens. A missing
        // "storeId" comes back as whatever StoreHelper.getInteger returns by default.
        shareImageLink = storeHelper.getString("shareImageLink");
        click_showText = storeHelper.getString("click_showText");
        storeId = storeHelper.getInteger("storeId");
        // A stored "click_activityLink" takes priority. An empty or missing value leaves the
        // default site root as the share link.
        if (!TextUtils.isEmpty(storeHelper.getString("click_activityLink"))) {
            shareLink = storeHelper.getString("click_activityLink");
        } else {
            shareLink = "http://m.shop.example/";
        }
        // The image is fetched on a plain background thread because returnBitmap does blocking
        // network I/O. When no URL is stored, the bundled drawable is used at once.
        if (!TextUtils.isEmpty(storeHelper.getString("shareImageLink"))) {
            shareImageLink = storeHelper.getString("shareImageLink");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    shareBitmap = returnBitmap(shareImageLink);
                }
            }).start();
        } else {
            shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sharelining);
        }
        // shareContent and click_showText are read from the same key, so the share text and the
        // fallback title match.
        shareContent = storeHelper.getString("click_showText");
        Log.i("分享内容===================================="+shareContent);
        // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // 注册第三方应用到微博客户端中，注册成功后该应用将显示在微博的应用列表中。
        // NOTE：请务必提前注册，即界面初始化的时候或是应用程序初始化时，进行注册
        mWeiboShareAPI.registerApp();
        // When the activity is recreated, share_id is restored from onSaveInstanceState so that a
        // Weibo response handled here reports against the same share.
        if (savedInstanceState != null) {
            // 处理微博客户端返回的响应
            share_id = savedInstanceState.getInt("share_id");
            mWeiboShareAPI.handleWeiboResponse(getIntent(), (IWeiboHandler.Response) this);
        }
        Loading();
        tab_btn_home = (RadioButton) findViewById(R.id.tab_btn_home);
        tab_btn_brand = (RadioButton) findViewById(R.id.tab_btn_brand);
        tab_btn_my = (RadioButton) findViewById(R.id.tab_btn_my);
        tab_btn_ning = (RadioButton) findViewById(R.id.tab_btn_ning);
        tab_btn_shop = (RadioButton) findViewById(R.id.tab_btn_shop);
        info_back_imgbtn = (ImageButton) findViewById(R.id.info_back_imgbtn);
        store_topimage = (ImageView) findViewById(R.id.store_topimage);
        info_title = (TextView) findViewById(R.id.info_title);
        information_title_menu = (ImageButton) findViewById(R.id.information_title_menu);
        information_title_menu.setOnClickListener(this);
        push_down_base_line = (TextView) findViewById(R.id.push_down_base_line);
        home_hongdian = (TextView) findViewById(R.id.home_hongdian);
        // The "store" extra only switches the header background. Its value is never read beyond
        // the null check.
        if (getIntent().getStringExtra("store") != null) {
            store_topimage.setBackgroundResource(R.drawable.store_title_bg);
        }
        // Must come after setContentView, because it sets the behind view and starts the fragment
        // transaction for the right-hand menu.
        initSlidingMenu();

        radioGroup = (RadioGroup) this.findViewById(R.id.rg_tab);
        // Each tab opens HomeActivity with an extra whose key and value name the tab, for example
        // "brand"/"brand". The "my" tab goes to LoginActivity instead when the login has expired.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                Intent intent = new Intent();
                switch (arg1) {
                    case R.id.tab_btn_home:    //首页
                        intent.setClass(InformationActivity.this, HomeActivity.class);
                        intent.putExtra("home", "home");
                        startActivity(intent);
                        break;
                    case R.id.tab_btn_brand:
                        intent.setClass(InformationActivity.this, HomeActivity.class);
                        intent.putExtra("brand", "brand");
                        startActivity(intent);
                        break;
                    case R.id.tab_btn_shop:   //购物车
                        intent.setClass(InformationActivity.this, HomeActivity.class);
                        intent.putExtra("shop", "shop");
                        startActivity(intent);
                        break;
                    case R.id.tab_btn_ning:
                        intent.setClass(InformationActivity.this, HomeActivity.class);
                        intent.putExtra("ning", "ning");
                        startActivity(intent);
                        break;
                    case R.id.tab_btn_my:  //我的
                        // getExpire is treated as seconds and scaled to milliseconds before
                        // comparing. For example, an expiry of 1,000,000 becomes 1,000,000,000 ms,
                        // which is already in the past, so the "unLogin" = 7 path is taken.
                        if(LoginPage.getExpire(InformationActivity.this)*1000L<System.currentTimeMillis()){
                            intent = new Intent(InformationActivity.this, LoginActivity.class);
                            intent.putExtra("unLogin", 7);
                            startActivity(intent);
                        }else{
                            intent.setClass(InformationActivity.this, HomeActivity.class);
                            intent.putExtra("my", "my");
                            startActivity(intent);
                        }
                        break;
                }
                // The listener is detached before clearCheck, so clearing does not re-enter this
                // switch. Clearing lets the same tab fire again on the next tap, because a
                // RadioGroup only reports a change of selection.
                arg0.setOnCheckedChangeListener(null);
                arg0.clearCheck();
                arg0.setOnCheckedChangeListener(this);
            }
        });
        info_back_imgbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the screen was opened with a "push" extra, the app's launch Intent is
                // started in a new task first, and HomeActivity is started on top of it. Otherwise
                // only HomeActivity is started. Both paths finish this activity.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("push"))) {
                    Intent LaunchIntent = new Intent();
                    LaunchIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.jallero.shop");
                    LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(LaunchIntent);
                    Intent intentHomeFromWeb = new Intent(InformationActivity.this, HomeActivity.class);
                    intentHomeFromWeb.putExtra("home", "home");
                    startActivity(intentHomeFromWeb);
                    finish();
                } else {
                    Intent intent = new Intent(InformationActivity.this, HomeActivity.class);
                    intent.putExtra("home", "home");
                    startActivity(intent);
                    finish();
                }
            }
        });
        description_null = (TextView) findViewById(R.id.description_null_information);
        // 获取WebView
        webView = (WebView) findViewById(R.id.fragment_webview);
        // A ZoomButtonsController is built on the WebView only to hide its zoom controls. The zoom
        // settings below disable zooming as well.
        ZoomButtonsController zoomButtonsController = new ZoomButtonsController(webView);
        zoomButtonsController.getZoomControls().setVisibility(View.GONE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setTextSize(WebSettings.TextSize.LARGEST);
        webSettings.setDefaultFontSize(50);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // densityDpi is matched against the standard buckets 120, 160, 213, 240 and 320. Any other
        // value, such as 480, falls through to MEDIUM.
        int mDensity = metrics.densityDpi;
        if (mDensity == 240) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == 160) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == 120) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == 320) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == 213) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        // This overrides the SINGLE_COLUMN layout set twice above, so the page is laid out with
        // NARROW_COLUMNS.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        Log.i("webviewID================================="+getIntent().getStringExtra("webViewId"));
        // The "webViewId" extra carries HTML markup, not an id. It is loaded as page data, and
        // relative links resolve against the fixed base URL.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("webViewId"))) {
            description_null.setVisibility(View.GONE);
            webView.loadDataWithBaseURL("http://m.shop.example/", filterImages(getIntent().getStringExtra("webViewId")), "text/html", "utf-8", null);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent intent = new Intent();
                    Log.i("商城首页推送页面的链接======url================" + url);
                    // Product links are parsed for the text between the first '-' and the next
                    // '.'. For example, "/goods-123.html" gives productId "123", which opens
                    // Product_detailsActivity.
                    if (url.contains("/goods-")) {
                        String StrUrl = url;
                        String[] splitStr = StrUrl.split("-");
                        intent.putExtra("productId", splitStr[1].split("\\.")[0]);
                        intent.setClass(InformationActivity.this, Product_detailsActivity.class);
                        startActivity(intent);
                    } else {
                        Uri uri = Uri.parse(url);
                        Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent1);
                    }
                    // Returning true stops the WebView from navigating itself for every link, both
                    // product and external.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    webviewTitle = view.getTitle();
                }
            });
        } else {
            // The fallback path shows the HTML stored under "webviewID", with the same link
            // handling as the branch above.
            description_null.setVisibility(View.GONE);
            Log.i("webviewID2222222222222=========2222222222"+storeHelper.getString("webviewID"));
            webView.loadDataWithBaseURL("http://m.shop.example/", storeHelper.getString("webviewID"), "text/html", "utf-8", null);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent intent = new Intent();
                    Log.i("商城首页推送页面的链接======url================" + url);
                    if (url.contains("/goods-")) {
                        String StrUrl = url;
                        String[] splitStr = StrUrl.split("-");
                        intent.putExtra("productId", splitStr[1].split("\\.")[0]);
                        intent.setClass(InformationActivity.this, Product_detailsActivity.class);
                        startActivity(intent);
                    } else {
                        Uri uri = Uri.parse(url);
                        Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent1);
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    webviewTitle = view.getTitle();
                    Log.i("推送得到的webviewId得到的title================"+view.getTitle());
                }
            });
        }
        // Loading is asynchronous, so the dialog from Loading() closes as soon as setup ends, not
        // when the page has finished.
        progressDialog.dismiss();
        // Uses the recorded page title unless it is empty or the literal text "null". Otherwise
        // the stored "click_showText" is shown.
        if (!TextUtils.isEmpty(webviewTitle) && !webviewTitle.equals("null")) {
            info_title.setText(webviewTitle);
        } else {
            info_title.setText(storeHelper.getString("click_showText"));
        }
    }

    /**
     * The red dot on the home tab follows the stored "pushPoint" flag and is refreshed on every
     * resume.
     */
    public void onResume() {
        super.onResume();
        if (storeHelper.getBoolean("pushPoint")) {
            home_hongdian.setVisibility(View.VISIBLE);
        } else {
            home_hongdian.setVisibility(View.GONE);
        }
        // Umeng page tracking: onPageStart/onResume here pair with onPageEnd/onPause in onPause
        // under the same page name.
        MobclickAgent.onPageStart("InformationActivity");
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("InformationActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Same navigation as the header back button, so a system back never simply pops this activity.
     */
    public void onBackPressed() {
        if (!TextUtils.isEmpty(getIntent().getStringExtra("push"))) {
            Intent LaunchIntent = new Intent();
            LaunchIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.jallero.shop");
            // Unlike the header button, this path adds CLEAR_TOP and RESET_TASK_IF_NEEDED, so the
            // existing task is brought up rather than stacked.
            LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(LaunchIntent);
            Intent intentHomeFromWeb = new Intent(InformationActivity.this, HomeActivity.class);
            intentHomeFromWeb.putExtra("home", "home");
            startActivity(intentHomeFromWeb);
            finish();
        } else {
            Intent intent = new Intent(InformationActivity.this, HomeActivity.class);
            intent.putExtra("home", "home");
            startActivity(intent);
            finish();
        }
    }

    /**
     * Installs RightSideslippingFragment as the behind view and configures the sliding menu
     * returned by the base activity.
     */
    private void initSlidingMenu() {
        // 获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        // The behind layout must be set before the fragment transaction, because the transaction
        // replaces into main_right_fragment inside that layout.
        setBehindContentView(R.layout.right);
        FragmentTransaction mFragementTransaction = getSupportFragmentManager()
                .beginTransaction();
        right = new RightSideslippingFragment();
        mFragementTransaction.replace(R.id.main_right_fragment, right);
        mFragementTransaction.commit();

        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setMode(1);
        // The content stays visible by a quarter of the screen width. For example, a
        // 1080-pixel-wide screen leaves a 270-pixel offset.
        mSlidingMenu.setBehindOffset(mScreenWidth / 4);
        mSlidingMenu.setFadeDegree(1f);
        mSlidingMenu.setTouchModeAbove(2);
        mSlidingMenu.setSecondaryShadowDrawable(R.drawable.right_shadow);
        mSlidingMenu.setFadeEnabled(true);
        mSlidingMenu.setBehindScrollScale(0.001f);
    }

    /**
     * Adds a size suffix to every ".jpg", ".gif" and ".png" in the HTML, chosen by display width.
     * This is plain text replacement, so every occurrence in the markup is changed, not only those
     * in image URLs.
     */
    private String filterImages(String detail) {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();
        // For example, a width of 300 turns "a.jpg" into "a.jpg?m". Widths of 200 or less get
        // "?s", 321 to 480 get "?l", and anything over 480 leaves the markup unchanged.
        if (width <= 200) {
            detail = detail.replace(".jpg", ".jpg?s").replace(".gif", ".gif?s").replace(".png", ".png?s");
        } else if (width > 200 && width <= 320) {
            detail = detail.replace(".jpg", ".jpg?m").replace(".gif", ".gif?m").replace(".png", ".png?m");
        } else if (width > 320 && width <= 480) {
            detail = detail.replace(".jpg", ".jpg?l").replace(".gif", ".gif?l").replace(".png", ".png?l");
        }
        return detail;
    }


    /**
     * Creates and shows the dialog field that onCreate dismisses at its end.
     */
    private void Loading() {
        progressDialog = new MyProgressDialog(this, "正在加载...");
        progressDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.information_title_menu:
                showSharePopWindow();
                break;
            default:
                break;
        }

    }

    /**
     * Builds a new full-screen share popup on each call, stores it in pop_share, and gives every
     * button and the backdrop a PopupClick listener.
     */
    private void showSharePopWindow() {
        TextView share_weibo, share_tencent_weibo, detail_share_cancle, share_weixin, share_weixin_friend, share_qq, share_qq_zone;
        View detail_share = LayoutInflater.from(this).inflate(R.layout.detail_share, null);
        // Passing true makes the popup focusable, so it takes key events such as back while it is
        // open.
        pop_share = new PopupWindow(detail_share, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        pop_share.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // A transparent background drawable together with setOutsideTouchable lets the popup close
        // on outside touches. Taps on the dimmed area inside it go to share_bg instead.
        pop_share.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop_share.setOutsideTouchable(true);
        share_weibo = (TextView) detail_share.findViewById(R.id.share_weibo);
        share_tencent_weibo = (TextView) detail_share.findViewById(R.id.share_tencent_weibo);
        detail_share_cancle = (TextView) detail_share.findViewById(R.id.detail_share_cancle);
        share_weixin = (TextView) detail_share.findViewById(R.id.share_weixin);
        share_weixin_friend = (TextView) detail_share.findViewById(R.id.share_weixin_friend);
        share_qq = (TextView) detail_share.findViewById(R.id.share_qq);
        share_qq_zone = (TextView) detail_share.findViewById(R.id.share_qq_zone);
        View share_bg = detail_share.findViewById(R.id.share_bg);
        share_weibo.setOnClickListener(new PopupClick());
        share_tencent_weibo.setOnClickListener(new PopupClick());
        detail_share_cancle.setOnClickListener(new PopupClick());
        share_bg.setOnClickListener(new PopupClick());
        share_weixin.setOnClickListener(new PopupClick());
        share_weixin_friend.setOnClickListener(new PopupClick());
        share_qq.setOnClickListener(new PopupClick());
        share_qq_zone.setOnClickListener(new PopupClick());
        // push_down_base_line serves only as the anchor window token. With NO_GRAVITY, the popup
        // is placed at x 0 and a y of 1 minus the popup height.
        pop_share.showAtLocation(push_down_base_line, Gravity.NO_GRAVITY, 0, (1 - pop_share.getHeight()));
    }

    /**
     * Handles every button in the share popup. Each case first dismisses the popup and clears
     * pop_share, so a second tap cannot dismiss it twice.
     */
    class PopupClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_weibo:          //新浪微博分享
                    if (pop_share != null) {
                        pop_share.dismiss();
                        pop_share = null;
                    }
                    // Weibo uses plat id 5. The backend is asked for a share link, and
                    // GetShareUrlHandler later routes id 5 to sendMultiMessage.
                    if (!TextUtils.isEmpty(String.valueOf(storeId))) {
                        getShareUrlRequest(300, click_showText, shareImageLink, 5, storeId);
                        // Stores a flag marking that a Weibo share started from this screen. It is
                        // read elsewhere in the app.
                        storeHelper.setBoolean("infoweobo", true);
                    } else {
                        NoStoreShareFuntion(5);
                    }
                    break;
                case R.id.share_bg:
                    if (pop_share != null) {
                        pop_share.dismiss();
                        pop_share = null;
                    }
                    break;
                case R.id.detail_share_cancle:
                    if (pop_share != null) {
                        pop_share.dismiss();
                        pop_share = null;
                    }
                    break;
                case R.id.share_weixin:   //微信好友分享
                    if (pop_share != null) {
                        pop_share.dismiss();
                        pop_share = null;
                    }
                    if (!TextUtils.isEmpty(String.valueOf(storeId))) {
                        getShareUrlRequest(300, click_showText, shareImageLink, 4, storeId);
                    } else {
                        NoStoreShareFuntion(4);
                    }
                    break;
                case R.id.share_weixin_friend:   //微信朋友圈
                    if (pop_share != null) {
                        pop_share.dismiss();
                        pop_share = null;
                    }
                    if (!TextUtils.isEmpty(String.valueOf(storeId))) {
                        getShareUrlRequest(300, click_showText, shareImageLink, 2, storeId);
                    } else {
                        NoStoreShareFuntion(3);
                    }
                    break;
                case R.id.share_qq:      //QQ好友分享
                    if (pop_share != null) {
                        pop_share.dismiss();
                        pop_share = null;
                    }
                    if (!TextUtils.isEmpty(String.valueOf(storeId))) {
                        getShareUrlRequest(300, click_showText, shareImageLink, 3, storeId);
                    } else {
                        NoStoreShareFuntion(3);
                    }
                    break;
                case R.id.share_qq_zone:       //QQ空间
                    if (pop_share != null) {
                        pop_share.dismiss();
                        pop_share = null;
                    }
                    if (!TextUtils.isEmpty(String.valueOf(storeId))) {
                        getShareUrlRequest(300, click_showText, shareImageLink, 1, storeId);
                    } else {
                        NoStoreShareFuntion(1);
                    }
                    break;
                case R.id.share_tencent_weibo:       //腾讯微博
                    break;
            }
        }
    }

    /**
     * Umeng reports the outcome here. Success calls completeShare, while errors and cancels both
     * call cancelShare, each with the current share_id.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            completeShare();
            Toast.makeText(InformationActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            cancelShare();
            Toast.makeText(InformationActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            cancelShare();
            Toast.makeText(InformationActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Shares straight through the SDKs without asking the backend, using shareContent and
     * shareLink. Platform ids: 1 QZone, 2 WeChat Moments, 3 QQ, 4 WeChat, 5 Weibo; any other id
     * does nothing.
     */
    private void NoStoreShareFuntion(int platform) {
        Bitmap bitmap;
        // Falls back to the bundled drawable when the background download has not finished or
        // returned null.
        if (shareBitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sharelining);
        } else {
            bitmap = shareBitmap;
        }
        String content = shareContent;
        String share_link = shareLink;

        Paint p = new Paint();
        // 设置背景为透明
        Bitmap newb = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);

        Canvas canvasTemp = new Canvas(newb);

        canvasTemp.drawBitmap(bitmap, 50, 50, p);

        // The original bitmap is what gets shared.
        UMImage image = new UMImage(this, bitmap);

        switch (platform) {
            case 1:
                new ShareAction(InformationActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                        .setCallback(umShareListener)
                        .withTitle(getResources().getString(R.string.share_title))
                        .withText(content).withTargetUrl(share_link).withMedia(image).share();
                break;
            case 2:
                new ShareAction(InformationActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener)
                        .withTitle(getResources().getString(R.string.share_title))
                        .withText(content).withTargetUrl(share_link).withMedia(image).share();
                break;
            case 3:
                new ShareAction(InformationActivity.this).setPlatform(SHARE_MEDIA.QQ)
                        .setCallback(umShareListener)
                        .withTitle(getResources().getString(R.string.share_title))
                        .withText(content).withTargetUrl(share_link).withMedia(image).share();
                break;
            case 4:
                new ShareAction(InformationActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .setCallback(umShareListener)
                        .withTitle(getResources().getString(R.string.share_title))
                        .withText(content).withTargetUrl(share_link).withMedia(image).share();
                break;
            case 5:
                // Weibo does not go through Umeng, so its result arrives in onResponse instead of
                // umShareListener.
                sendMultiMessage(content, bitmap, share_link);
                break;
        }
    }

    /**
     * Receives the backend's share-link response and then performs the actual share for plat_id.
     * Both success and failure end in a share; only a JSON error during success handling skips it.
     */
    class GetShareUrlHandler extends JsonHttpResponseHandler {
        private String share_link = "http://m.shop.example/";
        private int plat_id = 0;
        /**
         * These copy shareContent and shareBitmap when the handler is built. A bitmap that
         * finishes downloading later is not seen, and the drawable fallback is used.
         */
        private String content = shareContent;
        private Bitmap bitmap = shareBitmap;

        public GetShareUrlHandler(int plat_id) {
            this.plat_id = plat_id;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Shown for the duration of the request and cancelled in onFinish.
            myProdialog = new MyProgressDialog(InformationActivity.this, "正在加载......");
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
            Log.i("==商城推送分享返回=response==" + response);
            try {
                // Only code 200 supplies a tracked link and share_id. Any other code keeps
                // share_id at the 0 set in getShareUrlRequest and uses the default site link.
                if (response.getInt("code") == 200) {
                    JSONObject data = response.getJSONObject("data");
                    share_id = data.getInt("share_id");
                    share_link = data.getString("share_link");
                    if (!share_link.startsWith("http://")) {
                        share_link = "http://" + share_link;
                    }
                    Log.i("首页推送拿到的分享链接=======================" + share_link);
                } else {
                    // The default link replaces any value used before.
                    share_link = "http://m.shop.example/";
                }
                // Null means the download had not finished when this handler was created, or it
                // failed.
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sharelining);
                }
                Paint p = new Paint();
                // 设置背景为透明
                Bitmap newb = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);

                Canvas canvasTemp = new Canvas(newb);

                canvasTemp.drawBitmap(bitmap, 50, 50, p);

                UMImage image = new UMImage(InformationActivity.this, bitmap);

                // Uses the same platform id mapping as NoStoreShareFuntion: 1 QZone, 2 Moments, 3
                // QQ, 4 WeChat, 5 Weibo.
                switch (plat_id) {
                    case 1:
                        new ShareAction(InformationActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                                .setCallback(umShareListener)
                                .withTitle(getResources().getString(R.string.share_title))
                                .withText(content).withTargetUrl(share_link).withMedia(image).share();
                        break;
                    case 2:
                        new ShareAction(InformationActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setCallback(umShareListener)
                                .withTitle(getResources().getString(R.string.share_title))
                                .withText(content).withTargetUrl(share_link).withMedia(image).share();
                        break;
                    case 3:
                        new ShareAction(InformationActivity.this).setPlatform(SHARE_MEDIA.QQ)
                                .setCallback(umShareListener)
                                .withTitle(getResources().getString(R.string.share_title))
                                .withText(content).withTargetUrl(share_link).withMedia(image).share();
                        break;
                    case 4:
                        new ShareAction(InformationActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                                .setCallback(umShareListener)
                                .withTitle(getResources().getString(R.string.share_title))
                                .withText(content).withTargetUrl(share_link).withMedia(image).share();
                        break;
                    case 5:
                        sendMultiMessage(content, bitmap, share_link);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            Log.i("==微电汇接口测试errorResponse==" + errorResponse);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sharelining);
            }
            Paint p = new Paint();
            // 设置背景为透明
            Bitmap newb = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);

            Canvas canvasTemp = new Canvas(newb);

            canvasTemp.drawBitmap(bitmap, 50, 50, p);

            UMImage image = new UMImage(InformationActivity.this, bitmap);

            switch (plat_id) {
                case 1:
                    new ShareAction(InformationActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                            .setCallback(umShareListener)
                            .withTitle(getResources().getString(R.string.share_title))
                            .withText(content).withTargetUrl(share_link).withMedia(image).share();
                    break;
                case 2:
                    new ShareAction(InformationActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(umShareListener)
                            .withTitle(getResources().getString(R.string.share_title))
                            .withText(content).withTargetUrl(share_link).withMedia(image).share();
                    break;
                case 3:
                    new ShareAction(InformationActivity.this).setPlatform(SHARE_MEDIA.QQ)
                            .setCallback(umShareListener)
                            .withTitle(getResources().getString(R.string.share_title))
                            .withText(content).withTargetUrl(share_link).withMedia(image).share();
                    break;
                case 4:
                    new ShareAction(InformationActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(umShareListener)
                            .withTitle(getResources().getString(R.string.share_title))
                            .withText(content).withTargetUrl(share_link).withMedia(image).share();
                    break;
                case 5:
                    sendMultiMessage(content, bitmap, share_link);
                    break;
            }
        }
    }

    /**
     * Id of the current share on the backend. It is reset to 0 before each request, set from the
     * response, saved across recreation, and sent with every result report.
     */
    public int share_id;

    /**
     * Builds the share request as a JSON object under "param", posts it to the "wdz.doshare.share"
     * scope, and lets GetShareUrlHandler(platId) do the sharing when the reply arrives.
     */
    public void getShareUrlRequest(int productID, String title,
                                   String imageUrl, int platId, int storeId) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("shop_id", LoginPage.getUserid(InformationActivity.this));
            params.put("product_id", productID);
            params.put("share_title", title);
            params.put("share_img", imageUrl);
            params.put("params", "");
            params.put("plat_id", platId);
            params.put("store_id", storeId);
            params.put("act_link", shareLink);
            ServiceRequest request = new ServiceRequest();
            request.setScope("wdz.doshare.share");
            // Any exception while building or posting the request is caught and printed below, and
            // then no handler runs and nothing is shared.
            request.putParams("param", JsonUtil.MapToJSON(params));
            httpUtils = new HttpUtils(this);
            httpUtils.setHttpRequestURL(request.getScope());
            httpUtils.setHttpRequestParams(request);
            // Cleared before the asynchronous post so that a result reported before the reply
            // arrives carries 0, not the previous share's id.
            share_id = 0;
            httpUtils.post(new GetShareUrlHandler(platId));
            Log.i("==获取分享链接请求参数=" + httpUtils.getHttpRequestParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads and decodes an image from the URL with a blocking HttpURLConnection. It is called
     * from the background thread in onCreate.
     */
    @SuppressLint("NewApi")
    @TargetApi(9)
    private Bitmap returnBitmap(String url) {
        // permitAll applies only to the calling thread's StrictMode policy, here the download
        // thread.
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
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Wraps the share in a Weibo webpage card whose title and default text come from share_title
     * and whose action URL is the share link.
     */
    private BaseMediaObject getWebpageObj(String content, Bitmap imageUrl, String targetUrl) {
        WebpageObject mediaObject = new WebpageObject();
        // Each card gets a fresh GUID as its identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = getString(R.string.share_title);
        mediaObject.description = content;
        mediaObject.setThumbImage(imageUrl);
        mediaObject.actionUrl = targetUrl;
        mediaObject.defaultText = getString(R.string.share_title);
        return mediaObject;
    }

    /**
     * Builds a Weibo message with text, image and webpage parts, starts HomeActivity with the
     * share context, then sends the request through mWeiboShareAPI.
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
        // HomeActivity is started before the Weibo request and gets the "where" marker, the HTML
        // extra and the current share_id.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("where", "InformationActivity");
        intent.putExtra("webViewId", getIntent().getStringExtra("webViewId"));
        intent.putExtra("share_id", share_id);
        startActivity(intent);

        // 3. 发送请求消息到微博，唤起微博分享界面
        AuthInfo authInfo = new AuthInfo(InformationActivity.this, "YOUR_WEIBO_APP_KEY", "http://www.eshop.example/shop/unionlogin/sina/receive.php", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // Uses a saved OAuth token if there is one. Otherwise an empty token is passed, and the
        // SDK may run authorization through the listener below.
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(InformationActivity.this);
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        // The listener only handles authorization. The share result itself comes back through
        // onResponse.
        mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException arg0) {
            }

            @Override
            public void onComplete(Bundle bundle) {
                // A new token from authorization is stored, so later shares can pass it to the SDK
                // without authorizing again.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(InformationActivity.this, newToken);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Wraps the bitmap as the Weibo image part; the same bitmap also serves as the webpage
     * thumbnail.
     */
    private ImageObject getImageObj(Bitmap imageUrl) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(imageUrl);
        return imageObject;
    }

    private TextObject getTextObj(String contenxt) {
        TextObject textObject = new TextObject();
        textObject.text = contenxt;
        return textObject;
    }


    /**
     * Handler for the result reports, which only logs the backend's reply either way.
     */
    class ShareFlopHandle extends JsonHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Log.i("=完成、取消response=" + response);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            Log.i("=完成、取消errorResponse=" + errorResponse);
        }
    }

    /**
     * Reports a finished share to "wdz.shareresult.handleshare" with result 1 and the current
     * share_id.
     */
    private void completeShare() {
        try {
            ServiceRequest request = new ServiceRequest();
            request.setScope("wdz.shareresult.handleshare");
            Map<String, Object> params = new HashMap<String, Object>();
            // Result 1 marks success; cancelShare sends 2 for a cancel or an error.
            params.put("result", 1);
            params.put("share_id", share_id);
            request.putParams("param", JsonUtil.MapToJSON(params));
            Log.i("=完成分享请求参数=" + request.getParam());
            httpUtils = new HttpUtils(this);
            httpUtils.setHttpRequestURL(request.getScope());
            httpUtils.setHttpRequestParams(request);
            httpUtils.post(new ShareFlopHandle());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a cancelled or failed Umeng share with result 2 and the current share_id.
     */
    private void cancelShare() {
        try {
            ServiceRequest request = new ServiceRequest();
            request.setScope("wdz.shareresult.handleshare");

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("result", 2);
            params.put("share_id", share_id);
            request.putParams("param", JsonUtil.MapToJSON(params));
            Log.i("=取消分享请求参数=" + request.getParam());
            httpUtils = new HttpUtils(this);
            httpUtils.setHttpRequestURL(request.getScope());
            httpUtils.setHttpRequestParams(request);
            httpUtils.post(new ShareFlopHandle());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Umeng needs the activity result to deliver callbacks to umShareListener for platforms that
     * return through onActivityResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves share_id so that a Weibo response handled after recreation in onCreate still reports
     * the right share.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("share_id", share_id);
    }

    /**
     * Weibo results are passed to HomeActivity.shareResult together with this activity and the
     * current share_id.
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        HomeActivity.shareResult(this, baseResp, share_id);
    }
}
