/*
 * Hosts a shop web page in a WebView and steers the app's native flows from the links that page
 * opens. An intent extra gives the start URL, and a client routes each clicked link to login,
 * logout, share data capture, a payment request or a plain reload. The share icon opens a popup,
 * which asks the server for a share link and then hands off to Umeng, the Weibo SDK or a QR
 * dialog. Share outcomes are reported back to the server under the stored share_id. Payment
 * replies start Alipay on a worker thread or send a WeChat PayReq.
 */
package com.jallero.shop.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.jallero.alipay.PayResult;
import com.jallero.conf.AccessTokenKeeper;
import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.activitys.util.SessionCookiesUtil;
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
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main WebView screen. The static instance field is set in initView, and the inner clients and
 * handlers use it as their Context. The Weibo share API must be registered in onCreate before
 * onNewIntent or onResponse can use it.
 */
public class WebViewResActivity extends Activity implements OnClickListener, IWeiboHandler.Response {

    public static final String KEY_SHARE_TYPE = "key_share_type";
    /**
     * Null until the delayed setup Runnable in onCreate runs. onPageFinished reads it, which is
     * safe because the page only starts loading at the end of that Runnable.
     */
    protected WebSettings webSettings;
    /**
     * Points at the most recently initialised screen. initView overwrites it, so with two screens
     * open, code that goes through instance reaches the newer one.
     */
    public static WebViewResActivity instance;
    private WebView webViewCoat;
    /**
     * Built only by the QR case of GetShareUrlHandler. mHandler shows it in a dialog once both it
     * and share_link are set.
     */
    public View code_dialog_view;
    private TextView comm_title;
    private ImageView comm_back;
    private ImageView share_img;
    private ProgressBar myProgressBar;

    private TextView erro_txt;
    /**
     * Cleared when a page load fails. In this class it is only ever written.
     */
    public boolean isok = false;
    /**
     * Written by onReceivedError. Tapping the error text reloads this address.
     */
    public String failingUrl;
    private PopupWindow pop_share;
    /**
     * shareImgUrl, title and memo are filled only by the share-scheme link branch. Until such a
     * link is seen they stay empty strings, and those empty values are what getShareData and the
     * share texts send.
     */
    String shareImgUrl = "";
    /**
     * Starts as a product page built from ProductId, then is replaced by the server's link when
     * the share request returns code 200.
     */
    public String share_link;
    String title = "";
    String memo = "";
    /**
     * Key-value store read for "userId" and "sessionId". A userId below 1 is treated as logged
     * out.
     */
    private StoreHelper storeHelper;

    //===================分享=====================
    private Bitmap shareBitmap;
    /**
     * Set at the end of onCreate, so getNext returns null before that.
     */
    private WebNext next;

    public WebNext getNext() {
        return next;
    }


    /**
     * Callback through which another screen can make this one load a URL in its main WebView.
     */
    public interface WebNext {

        public void GoTargetUrl(String url);

    }

//===============================

    private URL mIntentUrl;
    /**
     * Holds the start URL from the intent. GetProductId overwrites it with every finished page, so
     * shouldOverrideUrlLoading ignores links to the page now shown.
     */
    private String loadURL;
    /**
     * Product id cut from the last page URL that matched the goods pattern. It keeps its old value
     * when a non-product page finishes.
     */
    private String ProductId;
    /**
     * Only cancelled in this class, by mHandler and by a failed share reply; it is never shown
     * here.
     */
    private MyProgressDialog myProgressDialog;

    /**
     * Message code for mHandler. It is sent 500 ms after the QR page in the share dialog finishes
     * loading.
     */
    private static final int QR_LOAD_OVER = 0x0123;
    /**
     * Runs on the main thread, so the dialog it builds is created on the UI thread. Nothing is
     * shown unless both code_dialog_view and share_link are present.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case QR_LOAD_OVER:
                    if (myProgressDialog != null)
                        myProgressDialog.cancel();
                    // 二维码页面加载完成后弹出对话框
                    if (code_dialog_view != null && !TextUtils.isEmpty(share_link)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(WebViewResActivity.this);
                        dialog = builder.create();
                        dialog.show();
                        Window window = dialog.getWindow();
                        window.setContentView(code_dialog_view);
                    }
                    break;
            }
        }
    };

    /**
     * Umeng share entry point. onActivityResult also forwards results to UMShareAPI.get(this).
     */
    private UMShareAPI mShareAPI;
    /**
     * Server id of the current share. It is 0 until a share request returns code 200, and
     * completeShare and cancelShare send it back.
     */
    public int share_id;
    protected AlertDialog dialog;
    /**
     * Set together with code_dialog_view, and given this activity as its click listener. onClick
     * has no case for its id.
     */
    public TextView cancle_dialog;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Weibo API is created and registered before anything else. Both the response handling
        // below and onNewIntent depend on it.
        mShareAPI = UMShareAPI.get(this);
        // 创建微博 SDK 接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // 注册第三方应用到微博
        mWeiboShareAPI.registerApp();

        // A non-null state means the screen was recreated, so the launching intent may carry a
        // pending Weibo share response. onResponse receives it.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        try {
            // Build.VERSION.SDK is a string. A parse failure lands in the catch, and the window
            // then keeps its default acceleration.
            int sdkVersion = Integer.parseInt(Build.VERSION.SDK); // 获取当前系统的版本
            if (sdkVersion >= 11) {
                // 3.0 及以上开启硬件加速
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_resouse_webview);
        // initView must run before the URL check below, because it fills loadURL from the intent's
        // "URL" extra.
        initView();

        if (!TextUtils.isEmpty(loadURL)) {
            // The whole WebView setup runs on the main looper about 10 ms after onCreate returns.
            // Until then webSettings is null and no clients are attached.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    webSettings = webViewCoat.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setPluginState(WebSettings.PluginState.ON);
                    webSettings.setUseWideViewPort(true);
                    webSettings.setAllowFileAccess(true);
                    webSettings.setSupportZoom(true);
                    webSettings.setLoadWithOverviewMode(true);
                    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setSupportZoom(true);
                    webSettings.setBuiltInZoomControls(true);
                    webSettings.setUseWideViewPort(true);
                    webSettings.setLoadWithOverviewMode(true);
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                    webSettings.setDefaultTextEncodingName("UTF-8");
                    if (Build.VERSION.SDK_INT >= 21) {
                        // Lets an HTTPS page load HTTP resources. The constant and method exist
                        // only from API 21, hence the guard.
                        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                    }
                    webSettings.setUseWideViewPort(true);  // this will enable the meta viewport tag


                    // Routes every link the page tries to open. The method always returns true, so
                    // the WebView never navigates on its own; only the loadUrl calls in these
                    // branches move it.
                    webViewCoat.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view,
                                                                String url) {
                            Log.i("-------WebViewResActivity=shouldOverrideUrlLoading url----:" + url);
                            // A link equal to the current loadURL falls through every branch and
                            // does nothing. The branches are tested in order, so a URL matching
                            // two patterns takes the first.
                            if (!url.equals(loadURL)) {
                                // Rewrites every "e-brand" to "brand" in the link. Logged-out
                                // users go to LoginActivity with the rewritten link as TargetUrl,
                                // and logged-in users load it directly.
                                if (url.contains("e-brand")){
                                    String newUrl = url;
                                    newUrl = newUrl.replace("e-brand", "brand");
                                    if (storeHelper.getInteger("userId") <1){
                                        Intent intent = new Intent(instance , LoginActivity.class);
                                        intent.putExtra("where", "Web");
                                        intent.putExtra("TargetUrl", newUrl);
                                        startActivity(intent);
                                    }else{
                                        webViewCoat.loadUrl(newUrl);
                                    }
                                } else if (url.contains("wap/login")) {//判断是否进入了登录链接
                                    // Login links always open the native login screen. The link is
                                    // split on every "="; for a link ending "login?next=abc", s[1]
                                    // is "abc", and the TargetUrl becomes the mobile site root
                                    // plus "abc". Anything after a second "=" is dropped.
                                    Intent intent = new Intent(instance , LoginActivity.class);
                                    if (url.contains("=")){//有=号 ，
                                        String[] s = url.split("=", -1);
                                        intent.putExtra("TargetUrl", "http://m.brand.example/"+s[1]);
                                        Log.i("==========传到登陆页的  链接后缀 http://m.brand.example/"+s[1]);
                                    }else{
                                        intent.putExtra("TargetUrl", "");
                                    }
                                    intent.putExtra("where", "Web");
                                    startActivity(intent);
                                } else if (url.contains("html/member_index")) {
                                    if (storeHelper.getInteger("userId") <1){
                                        Intent intent = new Intent(instance , LoginActivity.class);
                                        intent.putExtra("where", "Home");
                                        intent.putExtra("TargetUrl", url);
                                        startActivity(intent);
                                    }else{
                                        webViewCoat.loadUrl(url);
                                    }

                                }else if (url.equals("http://m.brand.example/wap/index.html") || url.equals("http://m.brand.example/")) {
                                    // Either form of the site home closes this screen instead of
                                    // loading it inside the WebView.
                                    finish();

                                } else if(url.contains("wap/logout")) {
                                    // The native session is only cleared when a session id is
                                    // stored. Either way the logout page is still loaded.
                                    if (!TextUtils.isEmpty(storeHelper.getString("sessionId"))){
                                        SessionCookiesUtil.LogOutHttpRequest(instance);
                                    }
                                    webViewCoat.loadUrl(url);
                                }else if (url.contains("jallero://img=") && url.contains("title")) {
                                    //jallero://img=<图片地址>&title=<标题>&memo=<描述>
                                    try {
                                        // Share data arrives as a custom-scheme link. After
                                        // decoding, the prefix is stripped and the rest is split
                                        // on "&". For "…img=a.jpg&title=T&memo=M" this gives
                                        // ["a.jpg", "title=T", "memo=M"]. The image piece has no
                                        // key, so it is recognised by its .jpg/.png/.jpeg suffix.
                                        // The link loads nothing; it only stores fields for a
                                        // later share.
                                        String decodedUrl = URLDecoder.decode(url, "UTF-8");
                                        String shareParams = decodedUrl.replace("jallero://img=", "");
                                        String[] sns= shareParams.split("&");
                                        for (int i = 0;i<sns.length;i++){
                                            if (sns[i].contains(".jpg") || sns[i].contains(".png")||sns[i].contains(".jpeg")){//图片地址
                                                shareImgUrl = sns[i];
                                            }else if (sns[i].contains("title")){
                                                // A limit of -1 keeps trailing empty fields, so
                                                // "title=" yields "" instead of an out-of-bounds
                                                // index.
                                                title = sns[i].split("=", -1)[1];
                                            }else if (sns[i].contains("memo")){
                                                memo = sns[i].split("=", -1)[1];
                                            }
                                        }
                                        Log.i("========shareImgUrl======分享图片"+shareImgUrl);
                                        final String imgUrl = shareImgUrl;
                                        // The image download blocks on the network, so it runs off
                                        // the UI thread. shareBitmap stays as it was until the
                                        // download finishes, and is set to null if the download
                                        // fails.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                shareBitmap = returnBitmap(imgUrl);
                                            }
                                        }).start();
                                        Log.i("========title======分享title" + title);
                                        Log.i("========memo======分享注释" + memo);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                } else if (url.contains("jallero://") && url.contains("billNo")) {
                                    //jallero://billNo=<单号>&payName=<支付方式>&mergeArr=<合并单号>
                                    String billNo = "";
                                    // Parses the payment link "billNo=…&payName=…&mergeArr=…".
                                    // Keys are compared through split("="), values taken through
                                    // split("=", -1)[1]. For "mergeArr=", the first gives
                                    // ["mergeArr"] and the second ["mergeArr", ""], so an empty
                                    // value becomes "" instead of throwing. Missing keys stay "".
                                    String payName = "";
                                    String mergeArr = "";
                                    String newUrlStr = url.replace("jallero://", "");
                                    String[] NoAndName = newUrlStr.split("&");
                                    for (int i = 0; i < NoAndName.length; i++) {
                                        if (NoAndName[i].split("=")[0].equals("billNo")) {
                                            billNo = NoAndName[i].split("=", -1)[1];
                                        } else if (NoAndName[i].split("=")[0].equals("payName")) {
                                            payName = NoAndName[i].split("=", -1)[1];
                                        } else if (NoAndName[i].split("=")[0].equals("mergeArr")) {
                                            mergeArr = NoAndName[i].split("=", -1)[1];
                                        }
                                    }
                                    Log.i("===================billNo : " + billNo);
                                    Log.i("===================payName : " + payName);
                                    Log.i("===================mergeArr : " + mergeArr);

                                    try {
                                        // Sends the order to the payment gateway with the stored
                                        // user id and session. PayResponseHandler then chooses
                                        // Alipay or WeChat by payName.
                                        ServiceRequest request = new ServiceRequest();
                                        request.setScope("onlinePay.onlinePay.doPay");
                                        request.setNewWay(false);
                                        Map<String, Object> params = new HashMap<>();
                                        params.put("pcustID", storeHelper.getInteger("userId")+"");
                                        params.put("billNo", billNo);
                                        params.put("payName", payName);
                                        params.put("platform", "android");
                                        params.put("mergeArr",mergeArr);
                                        params.put("SESSIONID", storeHelper.getString("sessionId"));
                                        request.putParams("param", JsonUtil.MapToJSON(params));
                                        HttpUtils httpUtils = new HttpUtils(instance);
                                        httpUtils.setHttpsRequestURL("https://store.brand.example/api/app/gateway.php");
                                        httpUtils.setHttpRequestParams1(request);
                                        httpUtils.httpsget(new PayResponseHandler(payName));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }else {
                                    // Any other link is loaded in place. Every "store" becomes "m"
                                    // and every "shop" becomes "wap", so "store.x/shop/a" loads as
                                    // "m.x/wap/a".
                                    String NewUrl = url;
                                    if(NewUrl.contains("store")){
                                        NewUrl = NewUrl.replace("store", "m").replace("shop", "wap");
                                    }
                                    webViewCoat.loadUrl(NewUrl);
                                }
                            }
                            return true;
                        }

                        // Each finished page updates loadURL and ProductId, and shows or hides the
                        // share icon through GetProductId. It then turns image loading back on in
                        // case it had been blocked.
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            Log.i("=完成= onPageFinished is " + url);
                            GetProductId(url);
                            webSettings.setBlockNetworkImage(false);
                            if (!webSettings.getLoadsImagesAutomatically()) {
                                webSettings.setLoadsImagesAutomatically(true);
                            }
                            super.onPageFinished(view, url);
                        }

                        // Replaces the WebView with the tappable error text. The failing address
                        // is kept on the static instance so onClick can retry it.
                        @Override
                        public void onReceivedError(WebView view, int errorCode,
                                                    String description, String failingUrl) {
                            super.onReceivedError(view, errorCode, description, failingUrl);
                            Log.i("-------WebViewResActivity=onReceivedError failingUrl----:" + failingUrl);
                            instance.failingUrl = failingUrl;
                            erro_txt.setVisibility(View.VISIBLE);
                            webViewCoat.setVisibility(View.GONE);
                            isok = false;
                        }

                        @Override
                        public void onLoadResource(WebView view, String url) {
                            super.onLoadResource(view, url);
                            if (url.contains("ajax_commHeader")) {
                                Log.i("-------WebViewResActivity=onLoadResource url----:" + url);
                            }
                        }
                    });
                    // Handles alerts, titles and the progress bar, all of which the WebViewClient
                    // above does not cover.
                    webViewCoat.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                            // Returning true after result.cancel() means the page's alert is shown
                            // as a toast, not a blocking dialog, and the script continues as if
                            // the alert was dismissed.
                            Log.i("-------onJsAlert:" + message);
                            //对alert 弹出进行处理
                            {
                                if (message != null) {
                                    Toast.makeText(instance, message, Toast.LENGTH_SHORT).show();
                                }
                                result.cancel();
                                return true;
                            }
                        }

                        @Override
                        public void onReceivedTitle(WebView view, String title) {
                            super.onReceivedTitle(view, title);
                            // Empty titles are ignored, so the header keeps "loading..." or the
                            // previous title.
                            if (!TextUtils.isEmpty(title)) {
                                comm_title.setText(title);
                            }
                        }

                        @Override
                        public void onProgressChanged(WebView view,
                                                      int newProgress) {

                            // The bar hides at 100 and reappears for the next load when progress
                            // drops below 100 again.
                            if(newProgress==100){
                                myProgressBar.setVisibility(View.INVISIBLE);

                            }else{
                                if(View.INVISIBLE ==  myProgressBar.getVisibility()){
                                    myProgressBar.setVisibility(View.VISIBLE);
                                }
                                myProgressBar.setProgress(newProgress);
                            }
                            super.onProgressChanged(view, newProgress);
                        }
                    });

                    // Appends " <client marker>/<versionName>" to the default user agent, or the
                    // marker with a bare slash when versionName is null. The indexOf check keeps
                    // the suffix from being added twice.
                    String user_agent = webSettings.getUserAgentString();
                    int agentIndex = user_agent.indexOf("JalleroClient");
                    if (agentIndex < 0) {
                        try {
                            PackageManager pm = getPackageManager();
                            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                            String versionName = pi.versionName;
                            if (versionName != null) {
                                webSettings.setUserAgentString(user_agent + " JalleroClient/" + versionName);
                            } else {
                                webSettings.setUserAgentString(user_agent + " JalleroClient/");
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // The start page loads only after the clients above are attached, so its links
                    // and errors go through them.
                    webViewCoat.loadUrl(loadURL);
                }
            }, 10);
        } else {
            // An empty start URL shows the error text. failingUrl is still null at that point.
            webViewCoat.setVisibility(View.GONE);
            erro_txt.setVisibility(View.VISIBLE);
        }
        // Lets another screen holding this instance load a URL here through getNext().GoTargetUrl.
        next = new WebViewResActivity.WebNext() {
            @Override
            public void GoTargetUrl(String url) {
                Log.i("==============登陆页回传来的URL==： " + url);
                webViewCoat.loadUrl(url);
                return;
            }
        };
    }


    /**
     * Records the URL as loadURL and decides whether the share icon is shown. For a URL ending
     * "wap/goods-123.html", split on "-" gives "123.html" as the second piece, and the text before
     * its first dot gives ProductId "123". This assumes the first hyphen in the URL comes just
     * before the id.
     */
    private void GetProductId(String str) {
        loadURL = str;
        if (str.contains("wap/goods-")) {
            share_img.setVisibility(View.VISIBLE);
            String split[] = str.split("-");
            ProductId = split[1].subSequence(0, split[1].indexOf(".")).toString();
            Log.i("===============是商品的时候截取 到的商品id" + ProductId);
        } else {
            share_img.setVisibility(View.GONE);
        }
    }

    /**
     * Loading stops before the WebView is destroyed, and both happen before the activity itself
     * tears down.
     */
    @Override
    protected void onDestroy() {
        webViewCoat.stopLoading();
        webViewCoat.destroy();
        super.onDestroy();
    }

    /**
     * Finds the views and sets instance and storeHelper. Every other method depends on these, so
     * this must run before any of them.
     */
    private void initView() {
        instance = this;
        storeHelper = new StoreHelper(instance);
        myProgressDialog = new MyProgressDialog(instance);
        comm_back = (ImageView) findViewById(R.id.comm_back);
        comm_title = (TextView) findViewById(R.id.comm_title);
        share_img = (ImageView) findViewById(R.id.share_img);
        myProgressBar = (ProgressBar) findViewById(R.id.pb);
        share_img.setOnClickListener(this);
        webViewCoat = (WebView) findViewById(R.id.webViewCoat_webview);
        erro_txt = (TextView) findViewById(R.id.erro_txt);
        erro_txt.setOnClickListener(this);
        GetProductId(getIntent().getStringExtra("URL"));
        comm_title.setText("loading...");
        comm_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header back button and the system back key share the same rule: step back in
                // WebView history, hiding the error text first if it is showing, or close the
                // screen when there is no history.
                if (webViewCoat.canGoBack()) {
                    if (erro_txt.getVisibility() == View.VISIBLE) {
                        erro_txt.setVisibility(View.GONE);
                        webViewCoat.setVisibility(View.VISIBLE);
                    }
                    webViewCoat.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Same rule as the header back button in initView.
     */
    @Override
    public void onBackPressed() {
        // 监听系统的返回键
        if (webViewCoat.canGoBack()) {
            if (erro_txt.getVisibility() == View.VISIBLE) {
                erro_txt.setVisibility(View.GONE);
                webViewCoat.setVisibility(View.VISIBLE);
            }
            webViewCoat.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_img:
                // A fresh full-screen popup is built on each tap. Each platform button goes
                // through PopupClick to getShareData with its own platform code.
                View convertView = LayoutInflater.from(this).inflate(R.layout.detail_share, null);
                pop_share = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                // A non-null background is what lets a PopupWindow react to outside touches.
                pop_share.setBackgroundDrawable(new ColorDrawable(0));
                pop_share.setOutsideTouchable(true);
                TextView share_weibo = (TextView) convertView.findViewById(R.id.share_weibo);
                TextView detail_share_cancle = (TextView) convertView.findViewById(R.id.detail_share_cancle);
                TextView share_weixin = (TextView) convertView.findViewById(R.id.share_weixin);
                TextView share_weixin_friend = (TextView) convertView.findViewById(R.id.share_weixin_friend);
                TextView share_qq = (TextView) convertView.findViewById(R.id.share_qq);
                TextView share_qq_zone = (TextView) convertView.findViewById(R.id.share_qq_zone);
                View share_bg = convertView.findViewById(R.id.share_bg);
                share_weibo.setOnClickListener(new PopupClick());
                detail_share_cancle.setOnClickListener(new PopupClick());
                share_bg.setOnClickListener(new PopupClick());
                share_weixin.setOnClickListener(new PopupClick());
                share_weixin_friend.setOnClickListener(new PopupClick());
                share_qq.setOnClickListener(new PopupClick());
                share_qq_zone.setOnClickListener(new PopupClick());

                // getHeight returns the MATCH_PARENT value (-1) passed to the constructor, so the
                // y offset works out to 1 - (-1) = 2.
                pop_share.showAtLocation(convertView, 0, 0, 1 - pop_share.getHeight());
                break;
            // Retries the last failed address in the restored WebView.
            case R.id.erro_txt:
                erro_txt.setVisibility(View.GONE);
                webViewCoat.setVisibility(View.VISIBLE);
                webViewCoat.loadUrl(failingUrl);
                break;
        }
    }

    /**
     * Maps each popup button to the platform code that GetShareUrlHandler switches on: 1 QQ zone,
     * 2 WeChat moments, 3 QQ, 4 WeChat, 5 Weibo. Tapping the background or cancel dismisses the
     * popup and drops the reference.
     */
    class PopupClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_bg:
                    if (pop_share != null) {
                        pop_share.dismiss();
                        pop_share = null;
                    }
                    break;
                case R.id.share_weibo://新浪微博
                    getShareData(5);
                    break;
                case R.id.share_qq:
                    getShareData(3);
                    break;
                case R.id.share_qq_zone:
                    getShareData(1);
                    break;
                case R.id.share_weixin:
                    getShareData(4);
                    break;
                case R.id.share_weixin_friend:
                    getShareData(2);
                    break;
                case R.id.detail_share_cancle:
                    if (pop_share != null) {
                        pop_share.dismiss();
                        pop_share = null;
                    }
                    break;
            }
        }
    }

    /**
     * Umeng needs activity results forwarded to finish QQ and WeChat shares. The popup is
     * dismissed first but pop_share is not cleared.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pop_share != null) {
            pop_share.dismiss();
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created in onCreate. It must be non-null before onNewIntent or sendMultiMessage run.
     */
    private IWeiboShareAPI mWeiboShareAPI = null;

    //获取分享连接
    private void getShareData(int i) {
        try {
            // Asks the server for a share link for the current product, sending the title and
            // image captured from the last share-scheme link (empty strings if none) and the
            // platform code. The platform choice waits in GetShareUrlHandler until the reply
            // arrives. Any exception is only printed, so a failed build sends nothing.
            Map<String, Object> map = new HashMap<>();
            map.put("shop_id", LoginPage.getUserid(this));
            map.put("product_id", ProductId);
            map.put("share_title", title);
            map.put("share_img", shareImgUrl);
            map.put("params", "");
            map.put("plat_id", i);

            ServiceRequest request = new ServiceRequest();
            request.setScope("wdz.doshare.share");
            request.putParams("param", JsonUtil.MapToJSON(map));
            HttpUtils httpUtils = new HttpUtils(this);
            httpUtils.setHttpRequestURL(request.getScope());
            httpUtils.setHttpRequestParams(request);
            httpUtils.post(new GetShareUrlHandler(i));
            Log.i("==获取分享链接请求参数=" + httpUtils.getHttpRequestParams());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the actual share once the server answers. It keeps the platform code chosen in the
     * popup.
     */
    class GetShareUrlHandler extends JsonHttpResponseHandler {
        private int platform;

        public GetShareUrlHandler(int i) {
            this.platform = i;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Log.i("==微电汇接口测试response==" + response);
            try {
                // The fallback link is built from ProductId before the response code is checked. A
                // non-200 reply therefore still shares this product page, and share_id keeps its
                // earlier value (0 if no share ever succeeded).
                String share_text = "我在品牌官方商城发现了" + title + ",快来抢购吧！";
                share_link = "http://m.brand.example/wap/goods-" + ProductId + ".html?procmp=listproduct";
                UMImage image = new UMImage(WebViewResActivity.this, shareImgUrl);
                if (response.getInt("code") == 200) {
                    JSONObject data = response.getJSONObject("data");
                    share_id = data.getInt("share_id");
                    share_link = data.getString("share_link");
                    if (!share_link.startsWith("http://")) {
                        share_link = "http://" + share_link;
                    }

                } else {
                    // The server's message is shown only for the QR case. The other platforms go
                    // on silently with the fallback link.
                    if (myProgressDialog != null)
                        myProgressDialog.cancel();
                    if (response.has("message")) {
                        if (platform == 6) {
                            Toast.makeText(WebViewResActivity.this, response.getString("message") + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // QQ zone gets no title; QQ and both WeChat cases get the string-resource title.
                // All Umeng shares report to umShareListener.
                switch (platform) {
                    case 1://QQ空间
                        new ShareAction(WebViewResActivity.this).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener).withText(share_text).withTargetUrl(share_link).withMedia(image).share();
                        break;
                    case 2://微信朋友圈
                        new ShareAction(WebViewResActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                                .withTitle(getResources().getString(R.string.share_title)).withText(share_text)
                                .withTargetUrl(share_link).withMedia(image)
                                .share();
                        break;
                    case 3://QQ
                        new ShareAction(WebViewResActivity.this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
                                .withTitle(getResources().getString(R.string.share_title)).withText(share_text)
                                .withTargetUrl(share_link).withMedia(image)
                                .share();
                        break;

                    case 4://微信
                        new ShareAction(WebViewResActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                                .withTitle(getResources().getString(R.string.share_title)).withText(share_text)
                                .withTargetUrl(share_link).withMedia(image)
                                .share();
                        break;
                    case 5://微博
                        // Weibo goes through its own SDK, not Umeng, and reports back through
                        // onResponse.
                        sendMultiMessage(share_text, shareImgUrl, share_link);
                        break;
                    case 6://二维码
                        // Loads the share link into a small WebView inside a new dialog view. Once
                        // that page finishes, mHandler shows the dialog 500 ms later.
                        code_dialog_view = LayoutInflater.from(WebViewResActivity.this).inflate(R.layout.two_dimensional_code_dialog, null);
                        cancle_dialog = (TextView) code_dialog_view.findViewById(R.id.cancle_dialog);
                        cancle_dialog.setOnClickListener(WebViewResActivity.this);
                        final WebView webview = (WebView) code_dialog_view.findViewById(R.id.two_dimension_webviewID);
                        webview.setVerticalScrollBarEnabled(false);
                        webview.setHorizontalScrollBarEnabled(false);
                        webview.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                mHandler.sendEmptyMessageDelayed(QR_LOAD_OVER, 500);
                            }
                        });
                        Log.i("===========二维码链接=================" + share_link);
                        webview.loadUrl(share_link);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows the server's message when the error body has one, or a generic failure toast
         * otherwise. A null body shows nothing.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            Log.i("==微电汇接口测试errorResponse==" + errorResponse);
            if (errorResponse != null) {
                if (errorResponse.has("message")) {
                    try {
                        Toast.makeText(WebViewResActivity.this, errorResponse.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(WebViewResActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    //=======================新浪微博分享===========================
    private void sendMultiMessage(String sharContent, String shareImgUrl, String share_link) {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Text, image and webpage objects are all attached. The image and thumbnail both come from
        // shareBitmap, so they reflect the last downloaded or fallback image.
        weiboMessage.textObject = getTextObj(sharContent); //文字信息
        weiboMessage.imageObject = getImageObj(shareImgUrl); //单张图片
        weiboMessage.mediaObject = getWebpageObj(sharContent, shareImgUrl, share_link);//链接
        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        // The current time in milliseconds serves as the transaction id that ties the Weibo reply
        // to this request.
        request.multiMessage = weiboMessage;

        // Before Weibo opens, a new copy of this screen for the product page is started, followed
        // by HomeActivity carrying share_id.
        Intent intent = new Intent(this, WebViewResActivity.class);
        String url = "http://m.brand.example/wap/goods-" + ProductId + ".html";
        intent.putExtra("URL", url);
        startActivity(intent);
        Intent home = new Intent(this, HomeActivity.class);
        home.putExtra("where", "WebViewResActivity");
        home.putExtra("share_id", share_id);
        startActivity(home);
        // 3. 发送请求消息到微博，唤起微博分享界面
        AuthInfo mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.e-brand.example/shop/unionlogin/sina/receive.php",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // A stored Weibo token is passed along when one exists; otherwise an empty token is
        // passed.
        Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(this);
        String token = "";
        if (mAccessToken != null) {
            token = mAccessToken.getToken();
        }
        // A completed authorisation overwrites the stored token. The share result itself comes
        // back through onResponse, not this listener.
        mWeiboShareAPI.sendRequest(this, request, mAuthInfo, token, new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException e) {
                Log.i("新浪======Exception=======分享 + 异常 ： " + e);
            }

            @Override
            public void onComplete(Bundle bundle) {
                Log.i("新浪=============分享 + 完成 ： ");
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(WebViewResActivity.this, newToken);
            }

            @Override
            public void onCancel() {
                Log.i("新浪=============分享 + 取消 ： ");
            }
        });
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject getTextObj(String text) {
        // Wraps the share text for the Weibo message.
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject getImageObj(String shareImgUrl) {
        // Falls back to the app's drawable when no shared image has been downloaded. The fallback
        // is stored in shareBitmap, so later Weibo shares reuse it until a new image download
        // replaces it.
        ImageObject imageObject = new ImageObject();
        if (shareBitmap == null) {
            shareBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.sharelining);
        }
        imageObject.setImageObject(shareBitmap);
        return imageObject;
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private BaseMediaObject getWebpageObj(String content, String bitmap, String share_link) {
        // Builds the link card: a fresh GUID as its identity, the string-resource title, the share
        // text as description and share_link as the target. The thumbnail is shareBitmap;
        // getImageObj, called first in sendMultiMessage, ensures it is non-null.
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = this.getString(R.string.share_title);
        mediaObject.description = content;
        // 设置缩略图。
        Bitmap res = shareBitmap;
        mediaObject.setThumbImage(res);
        mediaObject.actionUrl = share_link;
        mediaObject.defaultText = this.getString(R.string.share_title);
        return mediaObject;
    }

    /**
     * Weibo share results arrive here from handleWeiboResponse in onCreate or onNewIntent. Success
     * reports result 1 to the server; cancel and failure both report result 2. Other error codes
     * only dismiss the popup.
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp != null) {
            if (pop_share != null) {
                pop_share.dismiss();
            }
            switch (baseResp.errCode) {
                case WBConstants.ErrorCode.ERR_OK:
                    completeShare();
                    Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                    break;
                case WBConstants.ErrorCode.ERR_CANCEL:
                    cancelShare();
                    Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
                    break;
                case WBConstants.ErrorCode.ERR_FAIL:
                    cancelShare();
                    Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }


    //umeng share
    private UMShareListener umShareListener = new UMShareListener() {
        // Umeng share results for QQ, QQ zone and WeChat. They report to the server the same way
        // as Weibo: result 1 on success, result 2 on error or cancel.
        @Override
        public void onResult(SHARE_MEDIA platform) {
            completeShare();
            Toast.makeText(WebViewResActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            cancelShare();
            Toast.makeText(WebViewResActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            cancelShare();
            Toast.makeText(WebViewResActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * The Weibo app returns here with its result. The intent is handed to the SDK, which calls
     * onResponse.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    //同步更新分享状态
    private void completeShare() {
        // Reports a finished share as result 1 with the current share_id. cancelShare is the same
        // request with result 2.
        try {
            ServiceRequest request = new ServiceRequest();
            request.setScope("wdz.shareresult.handleshare");
            Map<String, Object> map = new HashMap<>();
            map.put("result", 1);
            map.put("share_id", share_id);
            request.putParams("param", JsonUtil.MapToJSON(map));
            Log.i("=完成分享请求参数=" + request.getParam());
            HttpUtils httpUtils = new HttpUtils(this);
            httpUtils.setHttpRequestURL(request.getScope());
            httpUtils.setHttpRequestParams(request);
            httpUtils.post(new ShareResponse());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends result 2 with the current share_id. It is used for both cancelled and failed shares.
     */
    private void cancelShare() {
        try {
            ServiceRequest request = new ServiceRequest();
            request.setScope("wdz.shareresult.handleshare");
            Map<String, Object> map = new HashMap<>();
            map.put("result", 2);
            map.put("share_id", share_id);
            request.putParams("param", JsonUtil.MapToJSON(map));
            Log.i("=取消分享请求参数=" + request.getParam());
            HttpUtils httpUtils = new HttpUtils(this);
            httpUtils.setHttpRequestURL(request.getScope());
            httpUtils.setHttpRequestParams(request);
            httpUtils.post(new ShareResponse());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs the share-result reply. Errors show the server message or a generic toast, and a
     * null error body shows nothing.
     */
    class ShareResponse extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Log.i("=完成、取消response=" + response);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            Log.i("=完成、取消errorResponse=" + errorResponse);
            if (errorResponse != null) {
                if (errorResponse.has("message")) {
                    try {
                        Toast.makeText(WebViewResActivity.this, errorResponse.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(WebViewResActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Downloads and decodes an image URL. Any failure (bad URL, network error, undecodable data)
     * is caught, and the method returns null.
     */
    public Bitmap returnBitmap(String url) {
        // Relaxes StrictMode for the calling thread only, so a network call here does not trip a
        // thread policy violation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Bitmap bitmap = null;
        InputStream is;
        try {
            URL fileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) fileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    //===============支付=================
    private class PayResponseHandler extends JsonHttpResponseHandler {

        /**
         * Decides the payment route. Only "alipay" and "weixin" start a payment; any other value
         * does nothing on success.
         */
        private String payName;

        public PayResponseHandler(String payName) {
            this.payName = payName;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Log.i("========支付请求  成功=================" + response);
            try {
                // A code other than 200 shows the server's message if there is one. Otherwise it
                // stays silent.
                if (response.getInt("code") == 200) {
                    if (payName.equals("alipay")) {
                        final String data = response.getString("data");
                        // PayTask.pay blocks until the Alipay flow ends, so it runs on its own
                        // thread. The result string goes to the main-thread handler under
                        // SDK_PAY_FLAG.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(instance);
                                // 调用支付接口，获取支付结果
                                String result = alipay.pay(data, true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else if (payName.equals("weixin")) {

                        // Every field is read from the reply's data object. A missing key throws
                        // JSONException, which is caught below, so no request is sent.
                        JSONObject data = response.getJSONObject("data");

                        // The app id from the reply is registered before the PayReq is sent.
                        IWXAPI msgApi = WXAPIFactory.createWXAPI(instance, null);
                        msgApi.registerApp(data.getString("appid"));
                        PayReq req = new PayReq();

                        req.appId = data.getString("appid");
                        req.partnerId = data.getString("partnerid");
                        req.prepayId = data.getString("prepayid");
                        req.packageValue = data.getString("package");
                        req.nonceStr = data.getString("noncestr");
                        req.timeStamp = data.getString("timestamp");
                        req.sign = data.getString("sign");
                        msgApi.sendReq(req);
                    }

                } else {
                    if (response.has("message")) {
                        Toast.makeText(instance, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Same failure handling as the share handlers, with a payment-failure message. A null
         * error body shows nothing.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            Log.i("========支付请求  失败=================" + errorResponse);
            if (errorResponse != null) {
                if (errorResponse.has("message")) {
                    try {
                        Toast.makeText(instance, errorResponse.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(instance, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Message code that PayResponseHandler's Alipay thread uses to send the raw result back to the
     * main thread.
     */
    private static final int SDK_PAY_FLAG = 0x0111;
    /**
     * Runs on the main thread, so the payment result toasts are shown from the UI thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult extracts the status from the SDK's raw result string. Only the two
                    // status values checked below are treated differently; all others count as
                    // failure.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(instance, "支付成功", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // resultStatus 为“8000”代表支付结果确认中
                        Toast.makeText(instance, "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他值判断为支付失败
                        Toast.makeText(instance, "支付失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

}
