/*
 * Lets the user pick a page background from a ViewPager of mould entries, or add and upload their
 * own picture. The entry maps arrive as the "arrayList" intent extra in modeList, and each page is
 * an inflated view that Adapter fills with an image. Tapping a page with a non-empty mouldCode
 * sends a set-background request. A new picture comes from the camera or album popup, goes to
 * ClipPictureActivity, and is handled in RefreshView when the refresh broadcast arrives.
 * RefreshView inserts the picture at the front of modeList, rebuilds the pages, saves a compressed
 * copy and uploads it. The upload reply writes the server's image id back into that same map.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.http.AsyncHttpClient;
import com.jallero.shop.http.AsyncHttpResponseHandler;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.shop.http.RequestParams;
import com.jallero.util.JsonUtil;
import com.jallero.util.QualityCompressBitmap;
import com.jallero.util.SdCardUtils;
import com.jallero.util.UploadProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微店背景图片
 */
public class ChoiceBgAnduploadActivity extends Activity implements View.OnClickListener{
	private TextView weidian_head_title;
	private View myweidianBack;
	private ImageButton login_more;
	private int userId;
	private ViewPager viewPage;
	private TextView uploading;
	private File cameraFile;
	private LinearLayout upLoadingPicture;
	/**
	 * Request codes that onActivityResult uses to tell a camera capture apart from an album pick.
	 */
	public final static int REQUEST_CODE_CAMERA = 1;
	public final static int REQUEST_CODE_PICTURE = 2;
	private SimpleDateFormat dateFormat;
	private PopupWindow uploadPopWindow;
	private TextView bottom_line;
	private ArrayList<HashMap<String, Object>> modeList;
	private List<View> viewNumberList;
	private ImageLoader loader;
	private Adapter adapter;
	private HttpUtils httpUtils;
	/**
	 * Static file written by saveFile and then read by requestNetWork, so saveFile must run before
	 * each upload.
	 */
	private static File myCaptureFile ;
	/**
	 * Volatile because the upload callbacks write these values and the ProgressRunable thread
	 * reads them.
	 */
	protected volatile int mCurrentProgress;
	protected volatile int mTotalProgress;
	protected UploadProgressDialog uploadProgressDialog;
	/**
	 * Holds the last server message across uploads; UploadHeadPhoto only replaces it when a
	 * response carries one.
	 */
	private String message="";
	private RefreshView refreshView;
	/**
	 * Path of the last camera or album picture, set in onActivityResult and read by RefreshView.
	 * It is not cleared after use, so each later refresh broadcast adds the same picture again.
	 */
	private String filePath;
	public File picFile;
	/**
	 * The map RefreshView inserts at index 0 of modeList. UploadHeadPhoto puts the returned image
	 * id into it, which lets Adapter's click handler see the new mouldCode.
	 */
	public HashMap<String, Object> uploadMap;
	public List<View> viewNumberList2;
	public Adapter uploadAdapter;
	/**
	 * Created as a field on the UI thread, so its messages run there and it can touch the dialog
	 * and show toasts.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// What-code sent only by UploadHeadPhoto. An empty message is ignored, which
				// leaves the progress dialog open.
				case 291:
					String message = msg.getData().getString("message");
					if(!TextUtils.isEmpty(message)){
						alert_dialog.cancel();
						Toast.makeText(ChoiceBgAnduploadActivity.this, message, Toast.LENGTH_SHORT).show();
					}
					break;
				}
		};
	};
	
	protected AlertDialog alert_dialog;
	/**
	 * Order matters: initView must find viewPage before ViewCountFounction sets its adapter. The
	 * receiver is registered last, so RefreshView can rely on modeList and viewPage existing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weidianchoicebackgroundphotoanduploadpicture);
		loader = ImageLoader.getInstance();
		userId = LoginPage.getUserid(this);
		// Pattern for the 14-digit timestamp used to name camera files.
		dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		initView();
		ViewCountFounction();
		//注册广播
		IntentFilter intentFile = new IntentFilter("com.jallero.shop.activitys.ChoiceBgAndUploadActivity.RefreshView");
		refreshView = new RefreshView();
		registerReceiver(refreshView, intentFile);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate. Without it the activity would leak the
		// receiver after it is destroyed.
		unregisterReceiver(refreshView);
		//清除SD卡缓存
		SdCardUtils.clearAllCache();
	}
	
	/**
	 * 上传图片
	 * @param userId
	 */
	private void requestNetWork(int userId, int imageType, int storeId) {
		// Sends the same picture twice. The first send goes through HttpUtils, whose JSON reply is
		// handled by UploadHeadPhoto. The second is a plain multipart post whose callbacks only
		// drive the progress dialog. A JSON or missing-file error is printed and both sends are
		// skipped.
		try {
			Map<String, File> upFiles = new HashMap<String, File>();
			// Keyed by file name, so the file sent is whatever saveFile last wrote to
			// myCaptureFile.
			upFiles.put(myCaptureFile.getName(), myCaptureFile);
			ServiceRequest request = new ServiceRequest();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", userId);
			params.put("imageType", imageType);
			params.put("storeId", storeId);
			request.putParams("param", JsonUtil.MapToJSON(params));
			request.setScope("image.image.upload");
			request.setNewWay(true);
			request.setUpFiles(upFiles);
			Log.i("上传图片请求参数=="+request.getParam());
			httpUtils = new HttpUtils(this);
			httpUtils.setNewWay(request.isNewWay());
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.setUploadFiles(request.getUpFiles());
			// Asynchronous; UploadHeadPhoto runs when the reply arrives.
			httpUtils.post(new UploadHeadPhoto());


			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params1 = new RequestParams();

			params1.put("uploadfile", myCaptureFile);

			// The dialog and the progress thread are created in onStart. onSuccess and onFailure
			// both set the value to the total, which ends that thread's loop.
			client.post("http://upload.example/api/wdz/gateway",params1, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					AlertDialog.Builder builder = new AlertDialog.Builder(ChoiceBgAnduploadActivity.this);
					alert_dialog = builder.create();
					alert_dialog.show();
					Window alert_window = alert_dialog.getWindow();
					//设置显示的内容
					View view = LayoutInflater.from(ChoiceBgAnduploadActivity.this).inflate(R.layout.uploadprogressdialog, null);
					alert_window.setContentView(view);
					uploadProgressDialog = (UploadProgressDialog) view.findViewById(R.id.tasks_view);
					// Progress runs from 0 to 100. ProgressRunable keeps pushing the current value
					// until onProgress reports 100 or the upload ends.
					mTotalProgress = 100;
					mCurrentProgress = 0;
					uploadProgressDialog.setProgress(mCurrentProgress);
					new Thread(new ProgressRunable()).start();
				}

				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					super.onProgress(bytesWritten, totalSize);
					// Example: 512 of 2048 bytes gives 0.25 * 100 = 25. If totalSize is zero and
					// bytes were written, the double is Infinity and the cast gives
					// Integer.MAX_VALUE, which also ends the polling loop.
					mCurrentProgress = (int) (((bytesWritten * 1.0 / totalSize) * 100));
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					mCurrentProgress = mTotalProgress;
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					mCurrentProgress = mTotalProgress;
				}
			});


			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	
		
		
	}
	
	/**
	 * Runs on its own thread started from onStart. It stops only when the upload callbacks raise
	 * mCurrentProgress to at least mTotalProgress, or when the thread is interrupted.
	 */
	class ProgressRunable implements Runnable {

		@Override
		public void run() {
			// Exits once mCurrentProgress reaches mTotalProgress. It sets the current value every
			// 100 ms.
			while (mCurrentProgress < mTotalProgress) {
				uploadProgressDialog.setProgress(mCurrentProgress);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
	
	
	/**
	 * 上传图片
	 *
	 */
	class UploadHeadPhoto extends JsonHttpResponseHandler {
		/**
		 * Parses the JSON upload reply and reports its message to the UI thread through mHandler
		 * with what-code 291.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("上传图片response==="+response);
			try {
				// Only a code of 200 stores the returned id. The key "imgageId" is read exactly as
				// the server sends it.
				if (response.getInt("code") == 200) {
					String imageId = response.getJSONObject("data").getString("imgageId");
					// uploadMap is the entry already at index 0 of modeList, so it gets a real
					// mouldCode without rebuilding the list.
					uploadMap.put("mouldCode", imageId);
				}
				if(response.has("message")){
					message = response.getString("message");
				}
				// A fresh Message is built even when message is unchanged. The handler decides by
				// the text whether to close the dialog.
				Message msg = Message.obtain();
				msg.what = 291;
				Bundle bundle = new Bundle();
				bundle.putString("message", message);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("上传图片errorResponse==="+errorResponse);
			message = "上传失败";
			Message msg = Message.obtain();
			msg.what = 291;
			Bundle bundle = new Bundle();
			bundle.putString("message", message);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}


	}
	
	
	
	/**
	 * Receives the refresh broadcast that onCreate registers. It turns filePath into a new first
	 * entry and starts the save-and-upload chain.
	 */
	class RefreshView extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try {
				// An empty filePath means no picture was chosen, and the broadcast is ignored.
				if(!TextUtils.isEmpty(filePath)){
					uploadMap = new HashMap<String,Object>();
					Log.i("裁剪之前的modeList集合大小====="+modeList.size());
					uploadMap.put("mouldUrl", filePath);
					// mouldCode stays empty until the upload reply fills it. Adapter's click
					// handler skips empty codes, so tapping the new page sends nothing before
					// that.
					uploadMap.put("mouldCode", "");
					uploadMap.put("default", "");
					uploadMap.put("flag", false);
					// Inserting at 0 shifts every existing entry one page to the right.
					modeList.add(0,uploadMap);
					Log.i("裁剪完之后的modeList集合大小===="+modeList.size());
					// Pages are rebuilt for the whole list, because the page views in mList map to
					// modeList by position.
					viewNumberList2 = new ArrayList<View>();
					for (int i = 0; i < modeList.size(); i++) {
						RelativeLayout rl = (RelativeLayout) LayoutInflater.from(ChoiceBgAnduploadActivity.this).inflate(R.layout.weidian_viewpage_view, null);
						viewNumberList2.add(rl);
					}
					// A new adapter replaces the old one, so each position is re-instantiated
					// against the shifted modeList.
					uploadAdapter = new Adapter(context, viewNumberList2);
					viewPage.setAdapter(uploadAdapter);
					picFile = new File(modeList.get(0).get("mouldUrl").toString());
					String originBitmapPath = picFile.getAbsolutePath();
					// Decodes the picture at filePath, through entry 0, and passes it to
					// QualityCompressBitmap with the limit 500. The result is written to
					// uploadbg.jpg.
					Bitmap saveBitmap = BitmapFactory.decodeFile(originBitmapPath);
					Bitmap compressBitmap = QualityCompressBitmap.compressBitmap(saveBitmap, 500);
					//保存图片文件
					saveFile(compressBitmap,"uploadbg.jpg");
					// storeId is read from StoreHelper here. The upload sends imageType 1 with it.
					StoreHelper helper = new StoreHelper(ChoiceBgAnduploadActivity.this);
					int storeId = helper.getInteger("storeId");
					requestNetWork(userId, 1, storeId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * Blocks on the network, so it must not run on the UI thread. It returns null when the
	 * connection or read throws IOException, or when the stream does not decode.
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

	/**
	 * Reads the entry list from the launching intent, which must hold "arrayList", and makes one
	 * page view per entry.
	 */
	private void ViewCountFounction() {
		modeList = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("arrayList");
		viewNumberList = new ArrayList<View>();
		for (int i = 0; i < modeList.size(); i++) {
			RelativeLayout rl = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.weidian_viewpage_view, null);
			viewNumberList.add(rl);
		}
		adapter = new Adapter(this, viewNumberList);
		viewPage.setAdapter(adapter);
	}
	/**
	 * Page views are kept in mList and reused. instantiateItem returns the view itself, so
	 * isViewFromObject can compare by identity. Every modeList map must hold the keys "default",
	 * "flag", "mouldCode" and "mouldUrl".
	 */
	class Adapter extends PagerAdapter {
		private Context context;
		private List<View> mList;
		/**
		 * Code of the currently applied background. It starts at 0 and is updated on load from the
		 * entry marked default and on each click that sends a request.
		 */
		protected int clickMouldCode;
		protected HttpUtils httpUtils;
		protected int type;
		public Adapter(Context context, List<View> list) {
			this.context = context;
			this.mList = list;

		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mList.get(position);
			final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
			// An entry with default "1" is shown as selected once. Clearing default stops a later
			// re-instantiation from reselecting it, and its mouldCode must parse as an int.
			if(modeList.get(position).get("default").equals("1")){
				mList.get(position).findViewById(R.id.honggou).setVisibility(view.VISIBLE);
				modeList.get(position).put("flag", true);
				modeList.get(position).put("default", "");
				clickMouldCode = Integer.parseInt(String.valueOf(modeList.get(position).get("mouldCode")));
			}
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;//屏幕的宽度
			int screenHeight = dm.heightPixels;//屏幕的高度
			// Example with density 3: 20 dp is 60 px, so on a 1080 px wide screen the image is
			// 1020 px wide and 1020 * 4 / 3 = 1360 px high.
			int dpValue = dp2px(ChoiceBgAnduploadActivity.this, 20);//自定义 20dp 
			int imageviewWidth = screenWidth-dpValue;//获取ImageView的大小  
			int imageviewHeight = imageviewWidth*4/3;  
			ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();  
			layoutParams.width = imageviewWidth;  
			layoutParams.height = imageviewHeight;  
			imageView.setLayoutParams(layoutParams); 
			
			// The pager takes the full screen width and the image height, 1080 by 1360 in the
			// example above.
			int viewpageWidth = dm.widthPixels ;//获取ViewPage的大小  
			int viewpageHeight = imageviewHeight ;  
			ViewGroup.LayoutParams viewpageLayout2 = viewPage.getLayoutParams();  
			viewpageLayout2.width = viewpageWidth;  
			viewpageLayout2.height = viewpageHeight;  
			viewPage.setLayoutParams(viewpageLayout2); 
			
			//判断是从网络获取的图片还是从本地获取的
			if(modeList.get(position).get("mouldUrl").toString().contains("http://")){
				loader.displayImage(modeList.get(position).get("mouldUrl").toString(), imageView);
			}else{
				// This reuses the activity's cameraFile field, which PopupClick also sets before
				// the camera starts.
				cameraFile = new File(String.valueOf(modeList.get(position).get("mouldUrl")));
				loader.displayImage("file:///" + cameraFile.getAbsolutePath(), imageView);
			}
			// A listener is attached each time a page is instantiated, since the views in mList
			// are reused.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping toggles this entry's flag and clears every other flag, so at most
					// one entry is selected.
					for (int i = 0; i < modeList.size(); i++) {
						Map<String, Object> map =  modeList.get(i);
						if (i == position) {
							if ((Boolean) map.get("flag")) {
								map.put("flag", false);
							} else {
								map.put("flag", true);
							}
						} else {
							map.put("flag", false);
						}
					}
					// When the tapped entry is now flagged, its marker is shown and every other
					// page's marker is hidden.
					for (int i = 0; i < mList.size() ; i++) {
						TextView honggouTv = (TextView) mList.get(i).findViewById(R.id.honggou);
						
						if (i == position) {
							boolean flag = ((Boolean) modeList.get(position).get("flag")).booleanValue();
							if (flag) {
								honggouTv.setVisibility(View.VISIBLE);
								String mouldCode = String.valueOf(modeList.get(position).get("mouldCode"));
								// A request is sent only for a non-empty code that differs from
								// the applied one. With clickMouldCode 0, tapping an entry with
								// code 5 sends 5, and tapping it again sends nothing.
								if(!TextUtils.isEmpty(mouldCode) && Adapter.this.clickMouldCode != Integer.parseInt(mouldCode)){
									Adapter.this.clickMouldCode = Integer.parseInt(String.valueOf(modeList.get(position).get("mouldCode")));
									Log.i("选择图片clickMouldCode=="+Adapter.this.clickMouldCode);
									ClickBackgroundPictureRequestNetWork(userId, Adapter.this.clickMouldCode);
								}
								
							} 
						} else {
							honggouTv.setVisibility(View.GONE);
						}
					}
				}

			});
			// The same view object is added here and removed in destroyItem.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mList.get(position));
		}
		
		
		
	}
	
	//dp 转 像素。。 
	public static int dp2px(Context context,float dpValue){
		// Adding 0.5 before the cast rounds to the nearest pixel. For example 20 dp at density 1.5
		// gives 30.5, which becomes 30.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	//设置背景图片
	private void ClickBackgroundPictureRequestNetWork(int userId, int clickMouldCode) {
		// Sends userId and the chosen mouldCode as a JSON "param" by GET. ClickBgPicture handles
		// the reply, and a JSON error only prints the stack trace.
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("renovation.mould.setBackgroundImage");
			request.setNewWay(true);
			Map<String,Object> params = new HashMap<String, Object>();
			params.put("userId", userId);
			params.put("mouldCode", clickMouldCode);
			request.putParams("param", JsonUtil.MapToJSON(params));
			httpUtils = new HttpUtils(this);
			httpUtils.setNewWay(request.isNewWay());
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new ClickBgPicture());
			Log.i("选择图片请求参数==："+request.getParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Shows a progress dialog for the duration of the set-background request. It shows a toast
	 * only when the reply code is not 200.
	 */
	class ClickBgPicture extends JsonHttpResponseHandler{
		private MyProgressDialog myProgressDialog;
		
		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(ChoiceBgAnduploadActivity.this);
			myProgressDialog.show();
		}
		@Override
		public void onFinish() {
			super.onFinish();
			// onFinish follows success or failure, so the dialog opened in onStart is closed
			// either way.
			myProgressDialog.cancel();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("选择图片response=="+response);
			try {
				// A 200 reply does nothing more, because the selection marker was already updated
				// by the click.
				if(response.getInt("code") == 200){
					
				}else{
					String msg = response.getString("message");
					Toast.makeText(ChoiceBgAnduploadActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("选择图片errorResponse=="+errorResponse);
		}
		
	}

	/**
	 * login_more is hidden but still given a listener. onClick has no case for its id, so it does
	 * nothing.
	 */
	private void initView() {
		weidian_head_title = (TextView) findViewById(R.id.weidian_head_title);
		weidian_head_title.setText("选择背景图");
		myweidianBack = (ImageButton) findViewById(R.id.myweidianBack);
		myweidianBack.setOnClickListener(this);
		login_more = (ImageButton) findViewById(R.id.login_more);
		login_more.setVisibility(View.GONE);
		login_more.setOnClickListener(this);
		viewPage = (ViewPager) findViewById(R.id.weidian_background_viewPage);
		uploading = (TextView) findViewById(R.id.uploading);
		uploading.setOnClickListener(this);
		upLoadingPicture = (LinearLayout) findViewById(R.id.upLoadingPicture);
		upLoadingPicture.setOnClickListener(this);
		bottom_line = (TextView) findViewById(R.id.bottom_line);
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.myweidianBack:
			finish();
			break;
		// Both the upload row and the upload text open the same picture-source popup.
		case R.id.upLoadingPicture:
			showSharePopWindow();
			break;
		case R.id.uploading:
			showSharePopWindow();
			break;
		default:
			break;
		}
	}
	
	private void showSharePopWindow() {
		View uploadPopView = LayoutInflater.from(this).inflate(R.layout.uploadpicture_dialog, null);
		// Full-screen and focusable. The y offset passed to showAtLocation is getHeight(), which
		// returns the MATCH_PARENT constant given here.
		uploadPopWindow = new PopupWindow(uploadPopView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
		uploadPopWindow.setBackgroundDrawable(new ColorDrawable(0x0000));
		uploadPopWindow.setOutsideTouchable(true);
		View share_bg = uploadPopView.findViewById(R.id.share_bg1);
		share_bg.setOnClickListener(new PopupClick());
		TextView takePhoto = (TextView) uploadPopView.findViewById(R.id.takePhoto1);
		takePhoto.setOnClickListener(new PopupClick());
		TextView fromAlbum = (TextView) uploadPopView.findViewById(R.id.fromAlbum1);
		fromAlbum.setOnClickListener(new PopupClick());
		TextView cancle = (TextView) uploadPopView.findViewById(R.id.cancle1);
		cancle.setOnClickListener(new PopupClick());
		// 显示窗口
		uploadPopWindow.showAtLocation(bottom_line, Gravity.NO_GRAVITY, 0, uploadPopWindow.getHeight());
	}
	
	/**
	 * 选择图片监听事件
	 *
	 */
	class PopupClick implements View.OnClickListener {
		/**
		 * The intent is replaced in each case that launches an activity.
		 */
		Intent intent = new Intent();
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share_bg1:
				// Tapping the backdrop or cancel dismisses the popup and drops the reference. The
				// camera and album cases only dismiss it.
				if (uploadPopWindow != null) {
					uploadPopWindow.dismiss();
					uploadPopWindow=null;
				}
				break;
			case R.id.takePhoto1:
				// The camera needs mounted external storage to hold its output file.
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(ChoiceBgAnduploadActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
					return;
				}
				// A 14-digit timestamp name keeps each capture in its own file under
				// SdCardUtils.getPicturePath().
				cameraFile = new File(SdCardUtils.getPicturePath()+"/"+dateFormat.format(new Date())+ ".jpg");
				// EXTRA_OUTPUT makes the camera write to cameraFile. onActivityResult then checks
				// that the file exists instead of reading the returned intent.
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
				startActivityForResult(intent, REQUEST_CODE_CAMERA);
				uploadPopWindow.dismiss();
				break;
			case R.id.fromAlbum1:
				// Before KitKat, a GET_CONTENT image chooser is used; from KitKat on, the app
				// picks from the external images collection.
				if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
				} else {
					intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				}
				startActivityForResult(intent, REQUEST_CODE_PICTURE);
				uploadPopWindow.dismiss();
				break;
			case R.id.cancle1:
				if (uploadPopWindow != null) {
					uploadPopWindow.dismiss();
					uploadPopWindow=null;
				}
				break;

			}
		}
	}
	
	
	/**
	 * Only RESULT_OK is handled. Either source stores filePath and opens ClipPictureActivity with
	 * scaleType 2. No result is awaited, and RefreshView continues the work when the refresh
	 * broadcast arrives.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA) {// 直接拍照
				// A cancelled or failed capture leaves no file, so nothing happens.
				if (cameraFile != null && cameraFile.exists()){
					filePath = cameraFile.getAbsolutePath();
					Intent intent = new Intent(ChoiceBgAnduploadActivity.this,ClipPictureActivity.class);
					intent.putExtra("imageUrl", cameraFile.getAbsolutePath());
					intent.putExtra("scaleType", 2);
					startActivity(intent);
				}
			} else if(requestCode == REQUEST_CODE_PICTURE){
				if (data != null) {
					// The path is resolved twice, once for filePath and once for the extra. Both
					// calls use the same uri.
					filePath = getRealFilePath(this, data.getData());
					Intent intent = new Intent(ChoiceBgAnduploadActivity.this,ClipPictureActivity.class);
					intent.putExtra("imageUrl", getRealFilePath(this, data.getData()));
					intent.putExtra("scaleType", 2);
					startActivity(intent);
				}
				
			}
			
		}
	}
	
	

	/**
	 * Turns a picker uri into a file path. A missing scheme or a file scheme gives the uri's path,
	 * and a content scheme gives the DATA column of the first row. Any other scheme, a null uri, a
	 * null cursor, an empty result or a missing column returns null.
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		String data = null;
		if (uri != null) {
			String scheme = uri.getScheme();
			if (scheme == null)
				data = uri.getPath();
			else if (ContentResolver.SCHEME_FILE.equals(scheme))
				data = uri.getPath();
			else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				Cursor cursor = context.getContentResolver().query(uri,
						new String[] { MediaStore.Images.ImageColumns.DATA },
						null, null, null);
				if (null != cursor) {
					if (cursor.moveToFirst()) {
						// getColumnIndex returns -1 when the column is absent, and data then stays
						// null.
						int index = cursor
								.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						if (index > -1)
							data = cursor.getString(index);
					}
					cursor.close();
				}
			}
		}
		return data;
	}
	
	/**
	 * Returns the external storage root when it is mounted.
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
		}
		return sdDir.toString();
	}
	
	//保存裁剪后的图片
	public static void saveFile(Bitmap bm, String fileName) throws IOException {
		// The directory is created with mkdir, so only one missing level is made.
		String path = SdCardUtils.getPicturePath();
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		// fileName is appended straight to the path string, so any separator must come from
		// getPicturePath. Each call replaces the static file that requestNetWork uploads.
		myCaptureFile = new File(path+ fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		// JPEG at quality 100. Size reduction happens before this, in QualityCompressBitmap.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();
	}
	
	/**
	 * Blocking download of an image. It returns null when the connection or read throws
	 * IOException, or when the stream does not decode.
	 */
	public static Bitmap getHttpBitmap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
	        // A connect timeout of 0 means HttpURLConnection waits without limit.
	        conn.setConnectTimeout(0);  
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	
}
