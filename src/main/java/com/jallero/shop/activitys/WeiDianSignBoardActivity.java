/*
 * Lets the user set a shop signboard picture by taking a photo or picking one from the gallery,
 * then compresses and uploads it. A camera or gallery result is stored as a local path in filePath
 * and handed to ClipPictureActivity. When a broadcast with the RefreshView action arrives,
 * RefreshView decodes that path, writes a compressed JPEG through saveFile into the static
 * myCaptureFile, shows the picture and calls requestNetWork. requestNetWork sends myCaptureFile
 * through HttpUtils, whose UploadHeadPhoto handler posts message 291 to mHandler to close the
 * dialog and toast the result. It also sends the file through AsyncHttpClient, whose callbacks
 * open that dialog and drive the progress fields polled by ProgressRunable.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.http.AsyncHttpClient;
import com.jallero.shop.http.AsyncHttpResponseHandler;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.shop.http.RequestParams;
import com.jallero.util.JsonUtil;
import com.jallero.util.QualityCompressBitmap;
import com.jallero.util.SdCardUtils;
import com.jallero.util.UploadProgressDialog;
import com.jallero.volley.RequestQueue;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.utils.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微店招牌
 * 
 */
public class WeiDianSignBoardActivity extends Activity implements
		View.OnClickListener {
	/** 拍照 **/
	public static final int REQUEST_CODE_CAMERA = 1;
	/** 选择照片 **/
	public static final int REQUEST_CODE_PICTURE = 2;
	private ImageView weidianBack;
	private TextView weidianComplete;
	/**
	 * Builds camera file names from the current time, down to the second.
	 */
	private SimpleDateFormat dateFormat;
	/** 拍照后创建的file **/
	private static File cameraFile;
	/**
	 * Static like cameraFile, so it is shared across instances; set only by saveFile and read by
	 * requestNetWork as the file to upload.
	 */
	private static File myCaptureFile;
	/** 获取图片文件路径 **/
	private String filePath;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it reacts only while this activity
	 * exists.
	 */
	private RefreshView refreshView;
	private Button photograph;
	private Button fromPhonePicture;
	private ImageView weidianPhotoGraph;
	/** 获取图片缓存 **/
	private ImageLoader imageLoader;
	private HttpUtils httpUtils;
	/**
	 * Kept between responses: a success without a "message" key reuses the previous text, which is
	 * empty the first time, so the handler then does nothing.
	 */
	private String message = "";
	/** 上传头像进度对话框 **/
	protected UploadProgressDialog uploadProgressDialog;
	/**
	 * Written from the upload callbacks and read by the ProgressRunable thread, hence volatile;
	 * the poller stops once mCurrentProgress reaches mTotalProgress.
	 */
	protected volatile int mTotalProgress;
	protected volatile int mCurrentProgress;
	protected AlertDialog alert_dialog;
	private TextView weidian_head_title;
	private ImageButton login_more;
	/** 访问网络通信对象 **/
	private RequestQueue mQueue;
	/**
	 * Created on the main thread, so the dialog and toast are handled there even though the
	 * response handler posts from its callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 返回更新头像的数据
			case 291:
				Bundle data2 = msg.getData();

				String message = data2.getString("message");

				// An empty message leaves the progress dialog open.
				if (!TextUtils.isEmpty(message)) {

					alert_dialog.cancel();

					Toast.makeText(WeiDianSignBoardActivity.this, message,
							Toast.LENGTH_SHORT).show();

				}
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weidian_signboard);
		dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		imageLoader = ImageLoader.getInstance();
		initView();

		/** 注册广播接收者 **/
		IntentFilter intentFilter = new IntentFilter(
				"com.jallero.shop.activitys.WeiDianSignBoardActivity.RefreshView");
		refreshView = new RefreshView();
		// Paired with unregisterReceiver in onDestroy; the receiver is what starts compression and
		// upload.
		registerReceiver(refreshView, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(refreshView);

	}

	private void initView() {

		login_more = (ImageButton) findViewById(R.id.login_more);
		login_more.setVisibility(View.GONE);

		weidianComplete = (TextView) findViewById(R.id.weidianComplete);
		weidianComplete.setVisibility(View.VISIBLE);

		weidian_head_title = (TextView) findViewById(R.id.weidian_head_title);
		weidian_head_title.setText("微店招牌");
		weidianBack = (ImageView) findViewById(R.id.myweidianBack);// 返回
		weidianComplete = (TextView) findViewById(R.id.weidianComplete);// 完成
		photograph = (Button) findViewById(R.id.photograph);// 拍照
		fromPhonePicture = (Button) findViewById(R.id.fromPhonePicture);// 手机相册
		weidianPhotoGraph = (ImageView) findViewById(R.id.weidianPhotoGraph);// 招牌图片
		// A literal "null" string is treated like a missing URL, and the placeholder drawable is
		// shown.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("brandUrl"))
				&& !getIntent().getStringExtra("brandUrl").equals("null")) {
			imageLoader.displayImage(getIntent().getStringExtra("brandUrl"),
					weidianPhotoGraph);
		} else {
			weidianPhotoGraph.setImageResource(R.drawable.signphoto);
		}
		/** 获取手机屏幕的宽高 **/
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidthPX = dm.widthPixels;
		int screenHeightPX = dm.heightPixels;

		/** 内容距离左右各10dp====变成px **/
		int interval = dip2px(this, 20);

		/** imageview的宽高 **/
		int imageViewWidth = screenWidthPX - interval;
		// Keeps a 2:1 shape, e.g. 1040 wide gives 520 high.
		int imageViewHeight = imageViewWidth / 2;

		ViewGroup.LayoutParams params = weidianPhotoGraph.getLayoutParams();
		params.width = imageViewWidth;
		params.height = imageViewHeight;
		weidianPhotoGraph.setLayoutParams(params);

		weidianComplete.setOnClickListener(this);
		weidianBack.setOnClickListener(this);
		photograph.setOnClickListener(this);
		fromPhonePicture.setOnClickListener(this);
	}

	/**
	 * 设置dp和px
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 20dp at density 1.5 is 30.0
		// plus 0.5, giving 30.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.myweidianBack:// 返回
			WeiDianSignBoardActivity.this.finish();
			break;
		// Like Back, this only closes the screen; any upload has already been started by the
		// broadcast.
		case R.id.weidianComplete:// 完成
			WeiDianSignBoardActivity.this.finish();
			break;
		case R.id.weidianPhotoGraph:// 招牌图片
			if (cameraFile != null && cameraFile.exists()) {
				i = new Intent(WeiDianSignBoardActivity.this,
						ClipPictureActivity.class);
				i.putExtra("imageUrl", cameraFile.getAbsolutePath());
				i.putExtra("scaleType", 1);
				startActivity(i);
			}
			break;
		case R.id.photograph:// 拍照
			// A new timestamped file on each tap; the camera writes the full-size picture there
			// because of EXTRA_OUTPUT.
			cameraFile = new File(SdCardUtils.getPicturePath() + "/"
					+ dateFormat.format(new Date()) + ".jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
					.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
			break;
		case R.id.fromPhonePicture:// 手机相册
			// Before KitKat a generic image chooser is used; from KitKat on the picker reads
			// MediaStore images, whose content URIs getRealFilePath can resolve through the DATA
			// column.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
			} else {
				intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			startActivityForResult(intent, REQUEST_CODE_PICTURE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so filePath keeps its earlier value.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA) {
				// The camera may return OK without writing the file, so existence is checked
				// before clipping.
				if (cameraFile != null && cameraFile.exists()) {
					filePath = cameraFile.getAbsolutePath();
					Intent i = new Intent(WeiDianSignBoardActivity.this,
							ClipPictureActivity.class);
					i.putExtra("imageUrl", cameraFile.getAbsolutePath());
					i.putExtra("scaleType", 1);
					startActivity(i);
				}
			} else if (requestCode == REQUEST_CODE_PICTURE) {
				if (data != null) {
					// May be null when the URI cannot be turned into a path; the same lookup is
					// repeated for the extra below.
					filePath = getRealFilePath(WeiDianSignBoardActivity.this,
							data.getData());
					Intent intentTo = new Intent(
							WeiDianSignBoardActivity.this,
							ClipPictureActivity.class);
					intentTo.putExtra("scaleType", 1);
					intentTo.putExtra(
							"imageUrl",
							getRealFilePath(
									WeiDianSignBoardActivity.this,
									data.getData()));
					startActivity(intentTo);
				}
			}
		}
	}

	/**
	 * 通过Uri获得文件的真实路径
	 * 
	 * @param context
	 * @param uri
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		if (null == uri)
			return null;
		// A null or "file" scheme gives the URI path directly, "content" queries the DATA column,
		// and any other scheme returns null.
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				// An empty cursor or a missing DATA column leaves the result null; the cursor is
				// closed in both cases.
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	/**
	 * 上传招牌图片
	 * 
	 * @param userId
	 * @param imageType
	 * @param storeInfo
	 */
	private void requestNetWork(int userId, int imageType, int storeInfo) {
		try {
			// Reads the static myCaptureFile, so saveFile must have run first.
			Log.i("---上传文件的目录--" + myCaptureFile.getAbsolutePath());
			Log.i("---上传文件的大小--" + myCaptureFile.length() / 1024
					+ "KB上传的时候的图片大小 ");
			Log.i("上传文件名==========" + myCaptureFile.getName());
			Map<String, File> upFiles = new HashMap<String, File>();
			// Keyed by file name, so a single file is sent per call.
			upFiles.put(myCaptureFile.getName(), myCaptureFile);
			// 通信的参数
			ServiceRequest request = new ServiceRequest();
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("userId", userId);
			param.put("imageType", imageType);
			param.put("storeId", storeInfo);
			// The three values travel as one JSON string under "param", sent to the
			// "image.image.upload" scope.
			request.putParams("param",
					JsonUtil.MapToJSON(param));
			request.setScope("image.image.upload");
			request.setNewWay(true);
			request.setUpFiles(upFiles);

			Log.i("上传头像请求参数====================" + request.getParam());
			httpUtils = new HttpUtils(this);
			httpUtils.setNewWay(request.isNewWay());
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.setUploadFiles(request.getUpFiles());
			httpUtils.post(new UploadHeadPhoto());

			// This client sends the same file as "uploadfile"; only its callbacks show and update
			// the progress dialog.
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams requestParams = new RequestParams();
			requestParams.put("uploadfile", myCaptureFile);
			client.post("http://gateway.example/api/wdz/gateway", requestParams,
					new AsyncHttpResponseHandler() {
						@Override
						public void onProgress(int bytesWritten, int totalSize) {
							super.onProgress(bytesWritten, totalSize);
							// Multiplying by 1.0 makes the division floating point: 51200 of
							// 204800 bytes gives 25, where integer division would give 0.
							mCurrentProgress = (int) (bytesWritten * 1.0 / totalSize * 100.0);
						}

						@Override
						public void onStart() {
							super.onStart();
							// The dialog is shown first and its window content then replaced with
							// the custom progress layout.
							AlertDialog.Builder ad = new AlertDialog.Builder(
									WeiDianSignBoardActivity.this);
							alert_dialog = ad.create();
							alert_dialog.show();
							Window alert_window = alert_dialog.getWindow();
							View view = LayoutInflater.from(
									WeiDianSignBoardActivity.this).inflate(
									R.layout.uploadprogressdialog, null);
							alert_window.setContentView(view);
							uploadProgressDialog = (UploadProgressDialog) view
									.findViewById(R.id.tasks_view);
							// Progress runs 0 to 100, and the polling thread starts only after the
							// view exists.
							mTotalProgress = 100;
							mCurrentProgress = 0;
							uploadProgressDialog.setProgress(mCurrentProgress);
							new Thread(new ProgressRunable()).start();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// Jumping to the total ends the ProgressRunable loop; failure does the
							// same so the poller never runs forever.
							mCurrentProgress = mTotalProgress;

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							mCurrentProgress = mTotalProgress;

						}
					});

		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}

	}

	/** 返回上传头像数据 **/
	class UploadHeadPhoto extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("选择背景图片上传图片返回的数据======================" + response);
			try {

				// A missing "message" key keeps the previous value of the field.
				if (response.has("message")) {
					message = response.getString("message");
				}
				Message msg = Message.obtain();
				msg.what = 291;
				Bundle data = new Bundle();

				data.putString("message", message);

				msg.setData(data);
				// Message code 291 is the only one mHandler acts on.
				mHandler.sendMessage(msg);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("选择背景图片上传图片返回的错误数据======================" + errorResponse);

			// A fixed, non-empty text, so the handler always closes the dialog and shows a toast
			// on failure.
			message = "上传失败";

			Message msg = Message.obtain();
			msg.what = 291;
			Bundle data = new Bundle();

			data.putString("message", message);

			msg.setData(data);
			mHandler.sendMessage(msg);

		}

	}

	/**
	 * 获取SD卡目录
	 * 
	 * @return
	 */
	public static String getSDPath() {
		File sdDir = null;
		// Only a mounted card gives a root directory.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		return sdDir.toString();

	}

	public static void saveFile(Bitmap bm, String fileName) throws IOException {
		String path = SdCardUtils.getPicturePath();
		File dirFile = new File(path);
		// mkdir creates just the last directory level, not missing parents.
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		// Side effect: this becomes the file requestNetWork uploads.
		myCaptureFile = new File(path + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		// Quality 100 keeps the size produced by compressBitmap; the shrinking happens before this
		// call.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();
	}

	/** 刷新上传进度 **/
	class ProgressRunable implements Runnable {
		@Override
		public void run() {
			// Pushes the latest percentage to the view every 100 ms until the total is reached; an
			// interrupt ends the thread at once.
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
	 * 广播接收者
	 * 
	 */
	class RefreshView extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's contents are ignored; the path comes from filePath set by
			// onActivityResult, and cameraFile is replaced with it.
			cameraFile = new File(filePath);
			Log.i("filepathfilepath-------------------------------" + filePath);
			if (cameraFile.exists()) {
				String filePath = cameraFile.getAbsolutePath();// 获取路径
				// 定义图片压缩成bitmap
				Bitmap WeiYaSuoBitmap = BitmapFactory.decodeFile(filePath);
				// 压缩图片
				Bitmap qualityBitmap = QualityCompressBitmap.compressBitmap(
						WeiYaSuoBitmap, 500f);
				try {
					saveFile(qualityBitmap, cameraFile.getName());
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The screen shows the uncompressed decoded bitmap, not the saved copy.
				weidianPhotoGraph.setImageBitmap(WeiYaSuoBitmap);
				// 获取请求的参数
				StoreHelper store = new StoreHelper(WeiDianSignBoardActivity.this);
				// userId comes from LoginPage and storeId from StoreHelper; imageType 2 is passed
				// unchanged into the request JSON.
				int userId = LoginPage.getUserid(WeiDianSignBoardActivity.this);// 获取用户ID
				int storeInfo = store.getInteger("storeId");
				// 开始请求网络
				requestNetWork(userId, 2, storeInfo);
			}
		}

	}

}
