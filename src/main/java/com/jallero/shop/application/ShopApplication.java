/*
 * Serves as the process-wide application object. onCreate sets up the web-view kernel,
 * social-platform keys, crash reporting, a background upload of earlier crash reports and the
 * global image loader, then picks a picture-loading mode from the current network. Other code
 * reaches it through the static getApplicationInstance, which onCreate sets. Through it, callers
 * share a 20-entry bitmap LruCache, a cached thread pool, a backend request queue and executor, a
 * stack of open activities and lazily decoded placeholder bitmaps. exit finishes the tracked
 * activities, shows the home screen and ends the process once browser history has been cleared.
 */
package com.jallero.shop.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.jallero.conf.Log;
import com.jallero.core.BackendReq;
import com.jallero.core.BackendThreadExecutor;
import com.jallero.core.StoreHelper;
import com.jallero.shop.activitys.LoginActivity;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.trade.BrowserHistory;
import com.jallero.util.BitmapRes;
import com.jallero.util.CrashHandler;
import com.jallero.util.DeviceInfo;
import com.jallero.util.Network;
import com.jallero.util.SdCardUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.taobao.top.android.TopAndroidClient;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.umeng.socialize.PlatformConfig;

import java.io.File;
import java.io.IOException;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopApplication extends Application {

	/**
	 * 加载bitmap缓存，一级缓存，内存
	 */
	private LruCache<String, BitmapRes> imageLruCache = new LruCache<String, BitmapRes>(
			20);

	public String device_token;
	/**
	 * Set by ObtainhtmlWebvewIdResponse; the same text is also written through storeHelper under
	 * webviewID.
	 */
	public String webviewUrl;

	@Override
	public void onCreate() {
		super.onCreate();
		// storeHelper has to exist before any ObtainhtmlWebvewIdResponse callback runs, since that
		// handler writes through it.
		storeHelper = new StoreHelper(getApplicationContext());
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

			@Override
			public void onViewInitFinished(boolean arg0) {
				Log.i("app onViewInitFinished is " + arg0);// x5内核初始化完成回调接口，此接口回调并表示已经加载起来了x5，有可能特殊情况下x5内核加载失败，切换到系统内核。
			}

			@Override
			public void onCoreInitFinished() {

			}
		};
		// Registered before initX5Environment, so the listener is already in place when that call
		// starts.
		QbSdk.setTbsListener(new TbsListener() {
			@Override
			public void onDownloadFinish(int i) {
				// 下载完成
				Log.i("app" + "onDownloadFinish");
			}

			@Override
			public void onInstallFinish(int i) {
				// 安装完成
				Log.i("app" + "onInstallFinish");
			}

			@Override
			public void onDownloadProgress(int i) {
				// 下载进度监听
				Log.i("app" + "onDownloadProgress:" + i);
			}
		});
		// Starts kernel initialisation; the result reaches cb through onViewInitFinished.
		QbSdk.initX5Environment(getApplicationContext(), cb);

		TopAndroidClient.registerAndroidClient(ShopApplication.this, "YOUR_TOP_APP_KEY",
				"YOUR_TOP_APP_SECRET", "callback://authresult");

		// From here on getApplicationInstance returns this object; before this line it returns
		// null.
		applicationInstance = this;
		// Crash handler setup and the upload of earlier reports run on their own thread, so
		// onCreate does not wait on them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				CrashHandler crashHandler = CrashHandler.getInstance();
				crashHandler.init(getApplicationContext());
				crashHandler.sendPreviousReportsToServer();
			}
		}).start();
		DeviceInfo di = new DeviceInfo(getApplicationContext());
		// The mode is chosen once at startup: 0 with no connection, 1 when the APN reads WIFI, and
		// 2 for any other connection. enableNopicMode and disableNopicMode show their toasts only
		// in mode 2.
		if (!di.isNetworkConnected()) {
			this.setPicLoadMode(0); // 网络不可用，失败
		} else if (di.getAPN().equals("WIFI")) {
			this.setPicLoadMode(1); // 正常加载模式
		} else {
			this.setPicLoadMode(2); // 手动加载模式
		}
		SDKInitializer.initialize(this);
		/**
		 * 友盟登录分享页面的初始化操作,集成配置三方QQ/微信/微博
		 */
		PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY",
				"YOUR_WEIBO_APP_SECRET");
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID",
				"YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

		/**
		 * 腾讯的BUGLY
		 */
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		// ImageLoader.getInstance has to be initialised here before any screen asks it to display
		// an image.
		setUniversalImageLoader();
		
	}

	/**
	 * universalImageLoader 加载配置
	 */
	private void setUniversalImageLoader() {
		// Builds one global loader with three worker threads below normal priority. LIFO queueing
		// fetches the most recently requested image first, files are MD5-named in the directory
		// from SdCardUtils.getPicturePath, and memory caching is frequency-limited. Display calls
		// without their own options use getDisplayOptions.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.memoryCacheExtraOptions(480, 800)
				// 内存缓存文件的最大长宽
				.discCacheExtraOptions(480, 800, null)
				// 线程池内加载的数量
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(
						new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 你可以使用内存缓存实现
				.memoryCacheSize(2 * 25 * 1024 * 1024)
				.discCacheSize(52480000)
				.discCacheFileNameGenerator(new Md5FileNameGenerator()) // 生成本地缓存的文件名
				// 图片下载顺序
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100)
				.discCache(
						new UnlimitedDiskCache(new File(SdCardUtils
								.getPicturePath())))
				.defaultDisplayImageOptions(getDisplayOptions())
				.imageDownloader(
						new BaseImageDownloader(this, 5 * 1000, 30 * 1000)) // connectTimeout
																			// (5
																			// s),
																			// readTimeout
																			// (30
																			// s)超时时间
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

	   /**
     * 图片加载效果设置
     */
    private DisplayImageOptions getDisplayOptions() {

        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving the memory each
        // decoded bitmap takes.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 将图像缩放至目标大小
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .resetViewBeforeLoading(true)// 加载前重置图像视图
                .displayer(new RoundedBitmapDisplayer(20))
                .displayer(new FadeInBitmapDisplayer(100))
                .build(); // 构建完成

        return options;

    }

	/**
	 * Saves the page id, banner, link and title of a pushed activity and sets pushPoint to false.
	 * It does so only when code is 200 and data contains activity_content.
	 */
	class ObtainhtmlWebvewIdResponse extends JsonHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("获取推送的html=response==" + response);
			// Any missing key raises JSONException, which is only printed. Keys saved before the
			// failing one stay saved; the rest are not.
			try {
				if (response.getInt("code") == 200) {
					JSONObject jsonObject = response.getJSONObject("data");
					if (jsonObject.has("activity_content")) {
						// Keeps the characters from index 25 to the end; for a 30-character value
						// that leaves its last 5 characters.
						String activity_content = jsonObject
								.getString("activity_content");
						// 获取URl后几位，

						webviewUrl = activity_content.substring(25,
								activity_content.length());
						storeHelper.setString("webviewID", webviewUrl);
						String shareImageLink = jsonObject
								.getString("activity_banner");
						storeHelper.setString("shareImageLink", shareImageLink);
						String activity_link = jsonObject
								.getString("activity_link");
						storeHelper.setString("click_activityLink",
								activity_link);
						String showText = jsonObject.getString("activity_title");
						storeHelper.setString("click_showText", showText);
						storeHelper.setBoolean("pushPoint", false);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	private static ShopApplication applicationInstance;

	public static ShopApplication getApplicationInstance() {
		return applicationInstance;
	}

	/**
	 * Created together with the application object, so it exists before onCreate. Execution,
	 * lookup by serial and clearAll all go through this one executor.
	 */
	private BackendThreadExecutor backendExecutor = BackendThreadExecutor
			.creator();

	/**
	 * Backs executeRunnable: idle threads are reused and new ones are created on demand, with no
	 * upper limit.
	 */
	private ExecutorService threadPool = Executors.newCachedThreadPool();

	public WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}

	/**
	 * One shared instance; getMywmParams hands out this same object, so a change made by one
	 * caller is seen by all.
	 */
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

	private Bitmap loading;
	private Bitmap manual;
	private Bitmap loadFaild;

	private HttpUtils httpUtils;

	/**
	 * Holds 0, 1 or 2 as chosen in onCreate, though setPicLoadMode accepts any int.
	 */
	private int image_load_mode = 0;

	/**
	 * Each callback only defers to JsonHttpResponseHandler's own behaviour.
	 */
	class HomePushResponseHandler extends JsonHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);

		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);

		}
	}

	public void pushBackendSequence(BackendReq backendReq) {
		// The queue is unbounded, so put does not wait for space. If the thread is interrupted the
		// request is not added and the exception is only printed.
		try {
			reqSequence.put(backendReq);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private LinkedBlockingQueue<BackendReq> reqSequence = new LinkedBlockingQueue<BackendReq>();

	public LinkedBlockingQueue<BackendReq> getBackendSequence() {
		return reqSequence;
	}

	/**
	 * 根据请求类型获取结果
	 */
	public Object getBackendReqResult(String reqTradeType) {
		// Treats reqTradeType as the request's serial, then asks the executor for that request's
		// stored result.
		BackendReq req = backendExecutor.getReqBySerial(reqTradeType);
		return backendExecutor.getReqResult(req);
	}

	/**
	 * 获取BackendReq
	 */
	public BackendReq getBackendReq(String reqSerial) {
		return backendExecutor.getReqBySerial(reqSerial);
	}

	/**
	 * 执行请求
	 */
	public void executeBackendReq(BackendReq req) {
		backendExecutor.executeReq(req);
	}

	/**
	 * Returns the most recently added activity, or null when the stack is empty. The stack is only
	 * created by addActivity, which has to run before this method or exit.
	 */
	public Activity currentActivity() {
		Activity atv = null;

		if (!activities.empty()) {
			atv = activities.lastElement();
		}

		return atv;
	}

	public void addActivity(Activity atv) {
		if (activities == null) {
			activities = new Stack<Activity>();
		}

		activities.add(atv);
	}

	private Stack<Activity> activities;

	public int getPicLoadMode() {
		return image_load_mode;
	}

	public void setPicLoadMode(int mode) {
		image_load_mode = mode;
	}

	public void executeRunnable(Runnable r) {
		threadPool.execute(r);
	}

	public void exit() {
		// Order matters: history clearing starts on its own thread first, and every tracked
		// activity is finished top-down before the home screen is launched. System.exit runs only
		// after join returns, so clearing is not cut short.
		Thread t = new Thread(new ClearRunable());
		t.start();

		// The loop ends because popActivity removes each activity it finishes, shrinking the stack
		// until currentActivity returns null.
		while (true) {
			Activity atv = currentActivity();

			if (atv != null) {
				popActivity(atv);
			} else {
				break;
			}
		}

		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);

		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

	/**
	 * Finishes the activity and drops it from the stack, whereas removeActivity only drops it.
	 */
	public void popActivity(Activity atv) {
		if (atv != null) {
			atv.finish();
			activities.remove(atv);
		}
	}

	public void removeActivity(Activity atv) {
		activities.remove(atv);
	}

	class ClearRunable implements Runnable {

		@Override
		public void run() {

			new BrowserHistory(ShopApplication.this.getApplicationContext())
					.clearBrowserHistory();
		}
	}


	public void putImageCache(String key, BitmapRes bitmapRes) {
		// A put with an existing key replaces its entry and counts as a fresh use.
		imageLruCache.put(key, bitmapRes);
	}

	public void clearBackendReqResult() {
		backendExecutor.clearAll();
	}

	/**
	 * Decoded once from the asset and then reused. If opening the asset fails, the field stays
	 * null, null is returned and the next call tries again.
	 */
	public Bitmap getLoadingBitmap() {

		try {
			if (loading == null)
				loading = BitmapFactory.decodeStream(getAssets().open(
						"image_placeholder.png"));
		} catch (IOException e) {

		}
		return loading;
	}

	/**
	 * Same lazy pattern as getLoadingBitmap, reading the same asset into its own field, so up to
	 * three separate bitmaps of one image can be held.
	 */
	public Bitmap getLoadManual() {

		try {
			if (manual == null)
				manual = BitmapFactory.decodeStream(getAssets().open(
						"image_placeholder.png"));
		} catch (IOException e) {

		}
		return manual;
	}

	public Bitmap getLoadFaild() {

		try {
			if (loadFaild == null)
				loadFaild = BitmapFactory.decodeStream(getAssets().open(
						"image_placeholder.png"));
		} catch (IOException e) {

		}
		return loadFaild;
	}

	
	/**
	 * 判断无图模式开启是否
	 */
	public boolean isNoPicMode() {
		StoreHelper helper = new StoreHelper(this.getApplicationContext());
		return helper.getBoolean("no_pic_mode");
	}

	/**
	 * 启用无图模式
	 */
	public void enableNopicMode() {
		// Saves the flag first; the toast appears only when image_load_mode is 2, so in modes 0
		// and 1 the change is silent.
		StoreHelper helper = new StoreHelper(this.getApplicationContext());
		helper.setBoolean("no_pic_mode", true);
		if (this.image_load_mode == 2) {
			Toast.makeText(this, "无图模式开启成功", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 禁用无图模式
	 */
	public void disableNopicMode() {
		StoreHelper helper = new StoreHelper(this.getApplicationContext());
		helper.setBoolean("no_pic_mode", false);
		if (this.image_load_mode == 2) {
			Toast.makeText(this, "无图模式关闭成功", Toast.LENGTH_LONG).show();
		}
	}

	public BitmapRes getImageCache(String key) {
		return imageLruCache.get(key);
	}

	public void removeImageCache(String key) {
		imageLruCache.remove(key);
	}

	public void clearAllImageCache() {
		imageLruCache.evictAll();
	}

	private StoreHelper storeHelper;

	/**
	 * 内存不足时清理图片缓存
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only this LruCache is emptied; ImageLoader's own memory and disk caches are left as they
		// are.
		imageLruCache.evictAll();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * 封装检测是否登录,和处理跳转传值
	 */
	public void CheckLoginForward(int respCode, String result,
			Activity activity) {
		// Only code 400 leads to the login screen, which receives the calling activity's Class
		// under the extra forward; any other code does nothing.
		if (respCode == 400) {
			Intent loginIntent = new Intent(activity, LoginActivity.class);
			loginIntent.putExtra("forward", activity.getClass());
			activity.startActivity(loginIntent);
		}
	}

	/**
	 * 判断网络状况
	 */
	public int getNetworkMode() {
		// Delegates to Network.getNetworkMode with this application as the context.
		return Network.getNetworkMode(ShopApplication.this);

	}

}
