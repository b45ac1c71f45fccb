/*
 * Shows the shop background templates passed in the launching intent as pages of a ViewPager and
 * lets the user pick one or add a new picture. Each entry in modeList gets one prebuilt page view
 * at the same index in viewNumberList, and the adapter, the page click handler and the RefreshView
 * receiver all read or change modeList. Tapping a page makes its entry the single flagged one,
 * shows its mark and sends the chosen mouldCode to the server. The upload popup starts the camera
 * or the gallery, and onActivityResult passes the resulting path to ClipPictureActivity. When a
 * RefreshView broadcast arrives, the receiver appends an entry for the new local picture to
 * modeList.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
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
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.util.JsonUtil;
import com.jallero.util.SdCardUtils;
import com.jallero.volley.RequestQueue;
import com.jallero.volley.toolbox.BitmapCache;
import com.jallero.volley.toolbox.ImageLoader;
import com.jallero.volley.toolbox.NetworkImageView;
import com.jallero.volley.toolbox.Volley;
import com.umeng.socialize.utils.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微店的选择背景图片的页面
 * 
 */
public class WeiDianChoiceBackgroundPictureActivity extends Activity implements
		OnClickListener {
	private StoreHelper store;
	private HttpUtils httpUtils;
	/**
	 * Title menu popup; a new window is built on each tap of login_more, and its two items dismiss
	 * whichever one was built last.
	 */
	private PopupWindow weidian_title_pop;
	private LinearLayout smallweidian, liningShopping;
	private ImageButton myweidianBack, login_more;
	private TextView weidian_head_title;

	private ViewPager viewPage;
	private Adapter adapter;
	private TextView bottom_line;
	/**
	 * viewPage滑动的页面集合范围
	 */
	private List<View> viewNumberList;
	/**
	 * 从模板第1个接口传过来的数据集合
	 */
	private List<HashMap<String, Object>> modeList;
	private RequestQueue mQueue;
	private ImageLoader imageLoader;
	/** 当前用户的id */
	private int userId, storeId;
	/**
	 * Set from the mouldCode of the page the user last selected, then sent with the set-background
	 * request.
	 */
	private int clickMouldCode;// 这是用户点击皮肤的模板编号
	/** 请求相机 */
	public static final int REQUEST_CODE_CAMERA = 1;
	/** 请求相册 */
	public static final int REQUEST_CODE_PICTURE = 2;
	private RefreshView refreshView;
	/** 用来记录图片的路径 */
	private String filePath;
	private TextView uploading;// 选择背景图片上传新图片一条粉红色的带+号的线
	private LinearLayout upLoadingPicture;// 选择背景图片页面新上传图片一组跳出底部弹出框上传图片
	private PopupWindow uploadPopWindow;
	/**
	 * Output file for the camera, reset to head.jpg at the external storage root on every resume;
	 * RefreshView repoints it at filePath.
	 */
	private File cameraFile;
	/**
	 * Template-shaped map for a newly added picture, built by RefreshView and appended to
	 * modeList.
	 */
	private HashMap<String, Object> uploadMap;

	/**
	 * Builds the request queue and image loader once, so every network page shares one cache;
	 * initView must run here because onResume hands the adapter to viewPage.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weidian_choice_background_photo);
		userId = LoginPage.getUserid(this);
		mQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(mQueue, new BitmapCache());
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		cameraFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/head.jpg");
		// Only the parent directory is created when the file is missing; an existing head.jpg from
		// an earlier capture becomes filePath so the receiver can find it.
		if (!cameraFile.exists()) {
			cameraFile.getParentFile().mkdirs();
		} else {
			filePath = cameraFile.getAbsolutePath();
		}
		IntentFilter filter1 = new IntentFilter(
				"com.jallero.shop.activitys.WeiDianChoiceBackgroundPictureActivity.RefreshView");
		// The receiver stays registered while paused, for the broadcast sent from the clip
		// screen; each resume replaces it, and onDestroy removes the last.
		if (refreshView != null) {
			unregisterReceiver(refreshView);
		}
		refreshView = new RefreshView();
		registerReceiver(refreshView, filter1);
		// Re-read from the launching intent on every resume; each map is expected to hold
		// mouldCode, mouldUrl, default and flag, and a missing extra would fail at size() below.
		modeList = (ArrayList<HashMap<String, Object>>) this.getIntent()
				.getSerializableExtra("arrayList");
		viewNumberList = new ArrayList<View>();
		for (int i = 0; i < modeList.size(); i++) {
			// One page view per entry, inflated without a parent; the adapter indexes this list
			// and modeList by the same position.
			final RelativeLayout v = (RelativeLayout) LayoutInflater.from(this)
					.inflate(R.layout.weidian_viewpage_view, null);
			Log.i("模板编号========================="
					+ modeList.get(i).get("mouldCode"));
			Log.i("模板图片Url========================"
					+ modeList.get(i).get("mouldUrl"));
			Log.i("default============================"
					+ modeList.get(i).get("default"));
			Log.i("模板flag==========================="
					+ modeList.get(i).get("flag"));
			viewNumberList.add(v);
		}
		Log.i("2222222222222222222222222222222viewNumberList.size()"
				+ viewNumberList.size());
		// A new adapter is built on each resume, so pages reflect modeList as it stands at that
		// moment.
		adapter = new Adapter(this, viewNumberList);
		viewPage.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (refreshView != null) {
			unregisterReceiver(refreshView);
		}
	}

	private void initView() {
		weidian_head_title = (TextView) findViewById(R.id.weidian_head_title);
		weidian_head_title.setText("选择背景图");
		myweidianBack = (ImageButton) findViewById(R.id.myweidianBack);
		myweidianBack.setOnClickListener(this);
		login_more = (ImageButton) findViewById(R.id.login_more);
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
		Intent intent = new Intent();
		// Handles both the screen's own views and the items inside the title popup, which register
		// this same listener.
		switch (v.getId()) {
		case R.id.myweidianBack:
			finish();
			break;
		case R.id.login_more:
			View weidian_title_pop_view = LayoutInflater.from(this).inflate(
					R.layout.weidian_title_popwindow, null);
			weidian_title_pop = new PopupWindow(weidian_title_pop_view,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			smallweidian = (LinearLayout) weidian_title_pop_view
					.findViewById(R.id.smallweidian);
			smallweidian.setOnClickListener(this);
			liningShopping = (LinearLayout) weidian_title_pop_view
					.findViewById(R.id.liningShopping);
			liningShopping.setOnClickListener(this);
			// Transparent background; on older platforms a PopupWindow closes on outside touches
			// only when a background is set.
			weidian_title_pop.setBackgroundDrawable(new ColorDrawable(0));
			weidian_title_pop.setOutsideTouchable(true);
			weidian_title_pop.setAnimationStyle(R.style.popupAnimation); // 显示动画
			// The window was created just above, so isShowing() is false here and the menu is
			// shown below login_more.
			if (weidian_title_pop.isShowing()) {
				weidian_title_pop.dismiss();
			} else {
				weidian_title_pop.showAsDropDown(login_more);
			}
			break;
		case R.id.upLoadingPicture:
			showSharePopWindow();
			break;
		case R.id.uploading:
			showSharePopWindow();
			break;
		// Reachable only from the title popup, so weidian_title_pop is already assigned when this
		// runs.
		case R.id.smallweidian:
			weidian_title_pop.dismiss();
			intent.setClass(this, ShopManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.liningShopping:
			weidian_title_pop.dismiss();
			Intent intent1 = new Intent(this, HomeActivity.class);
			intent1.putExtra("shop", "shop");
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	/**
	 * 添加新上传图片时的弹出框
	 */
	private void showSharePopWindow() {
		// Full-screen popup with a shaded backdrop and three options, each handled by its own
		// PopupClick instance.
		View uploadPopView = LayoutInflater.from(this).inflate(
				R.layout.uploadpicture_dialog, null);
		uploadPopWindow = new PopupWindow(uploadPopView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		uploadPopWindow.setBackgroundDrawable(new ColorDrawable(0));
		uploadPopWindow.setOutsideTouchable(true);
		View share_bg = uploadPopView.findViewById(R.id.share_bg1);
		share_bg.setOnClickListener(new PopupClick());
		TextView takePhoto = (TextView) uploadPopView
				.findViewById(R.id.takePhoto1);
		takePhoto.setOnClickListener(new PopupClick());
		TextView fromAlbum = (TextView) uploadPopView
				.findViewById(R.id.fromAlbum1);
		fromAlbum.setOnClickListener(new PopupClick());
		TextView cancle = (TextView) uploadPopView.findViewById(R.id.cancle1);
		cancle.setOnClickListener(new PopupClick());
		uploadPopWindow.showAtLocation(bottom_line, Gravity.NO_GRAVITY, 0,
				uploadPopWindow.getHeight());
	}

	/**
	 * Handles the upload popup; its intent field is replaced in the camera and album branches
	 * before use.
	 */
	class PopupClick implements OnClickListener {
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share_bg1:// 阴影的响应事件
				// The backdrop and cancel both dismiss the popup and clear the field; the camera
				// and album branches only dismiss it.
				if (uploadPopWindow != null) {
					uploadPopWindow.dismiss();
					uploadPopWindow = null;
				}
				break;
			case R.id.takePhoto1:// 拍照
				Toast.makeText(
						WeiDianChoiceBackgroundPictureActivity.this,
						"拍照",
						Toast.LENGTH_SHORT).show();
				// The camera writes straight into cameraFile on external storage, so it is started
				// only when that storage is mounted.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// With EXTRA_OUTPUT the picture goes to the file rather than the result
					// intent, which is why onActivityResult checks the file.
					intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(cameraFile));
					startActivityForResult(
							intent,
							REQUEST_CODE_CAMERA);
					uploadPopWindow.dismiss();
				} else {
					Toast.makeText(
							WeiDianChoiceBackgroundPictureActivity.this,
							"sd卡不存在",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.fromAlbum1:// 从相册选择
				// Below API 19 a GET_CONTENT chooser filtered to images is used; from 19 on,
				// ACTION_PICK on external images is used instead.
				if (Build.VERSION.SDK_INT < 19) {
					intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
				} else {
					intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				}
				// 用户完成动作的默认的Intent启动程序
				startActivityForResult(
						intent,
						REQUEST_CODE_PICTURE);
				uploadPopWindow.dismiss();
				break;
			case R.id.cancle1:// 取消
				if (uploadPopWindow != null) {
					uploadPopWindow.dismiss();
					uploadPopWindow = null;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Acts only on RESULT_OK; both branches open ClipPictureActivity with the picture path as
	 * "imageUrl" and scaleType 2.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CAMERA) {
				// filePath is not set here; Android calls this before onResume, and that onResume
				// finds head.jpg and sets filePath.
				if (cameraFile != null && cameraFile.exists()) {
					Intent it = new Intent(
							WeiDianChoiceBackgroundPictureActivity.this,
							ClipPictureActivity.class);
					it.putExtra(
							"imageUrl",
							cameraFile.getAbsolutePath());
					it.putExtra("scaleType", 2);
					startActivity(it);
				}
			} else if (requestCode == REQUEST_CODE_PICTURE) {
				if (intent != null) {
					// The URI is resolved to a filesystem path for RefreshView; the same URI is
					// resolved again for the extra, and either may be null.
					filePath = getRealFilePath(
							WeiDianChoiceBackgroundPictureActivity.this, intent.getData());
					Intent it = new Intent(
							WeiDianChoiceBackgroundPictureActivity.this,
							ClipPictureActivity.class);
					it.putExtra("imageUrl", getRealFilePath(
							WeiDianChoiceBackgroundPictureActivity.this, intent.getData()));
					it.putExtra("scaleType", 2);
					startActivity(it);
				}
			}
		}
	}

	public static String getRealFilePath(final Context context, final Uri uri) {
		if (null == uri)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(
					uri,
					new String[] { ImageColumns.DATA },
					null,
					null,
					null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor
							.getColumnIndex(ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				// The cursor is closed whether or not a row was found.
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * Builds a modeList entry for the picture at filePath: mouldUrl is the local path, mouldCode
	 * and default are -1 and flag is false. It appends to modeList only, without touching
	 * viewNumberList or the adapter.
	 */
	class RefreshView extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Also repoints cameraFile at filePath until the next onResume resets it.
			cameraFile = new File(filePath);
			if (cameraFile.exists()) {
				BitmapFactory.decodeFile(cameraFile.getAbsolutePath());
				uploadMap = new HashMap<String, Object>();
				uploadMap.put("mouldUrl", cameraFile.getAbsolutePath());
				Log.i("拍照得到的图片地址链接====================" + cameraFile.getAbsolutePath());
				uploadMap.put("mouldCode", -1);
				uploadMap.put("default", -1);
				uploadMap.put("flag", false);
				modeList.add(uploadMap);
				Log.i("拍照之后得到的图片的长度-------------------------"
						+ modeList.size());

			}
		}
	}

	/**
	 * Sends userId and storeId as JSON under "param" to image.image.upload, with the response
	 * going to UploaddingPicture; if MapToJSON throws, the error is printed and nothing is sent.
	 */
	private void uploadRequestNetWork(int userId, int storeId) {
		try {
			ServiceRequest request = new ServiceRequest();
			request.setScope("image.image.upload");
			request.setNewWay(true);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", userId);
			params.put("storeId", storeId);
			request.putParams("param", JsonUtil.MapToJSON(params));
			httpUtils = new HttpUtils(this);
			httpUtils.setNewWay(request.isNewWay());
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.get(new UploaddingPicture());
			Log.i("微店获取模板第9个接口上传图片的请求参数=============："
					+ request.getParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 微店获取模板第9个接口（新上传图片）后所得的图片数据监听
	 * 
	 */
	class UploaddingPicture extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.i("微店获取模板第9个接口上传图片的返回数据----------" + response);
			try {
				// A 200 code requires a data object, or the JSONException is caught; any other
				// code shows the server's message.
				int code = response.getInt("code");
				if (code == 200) {
					response.getJSONObject("data");
				} else {
					String msg = response.getString("message");
					Toast.makeText(
							WeiDianChoiceBackgroundPictureActivity.this,
							msg,
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.i("微店获取模板第9个接口上传图片的返回错误数据============="
					+ errorResponse);
		}
	}

	/**
	 * Serves prebuilt views instead of inflating them, so an item is the view itself and
	 * isViewFromObject compares by identity.
	 */
	class Adapter extends PagerAdapter {
		private Context context;
		private List<View> mList;

		public Adapter(Context context, List<View> mList) {
			super();
			this.context = context;
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * 设置当前页的背景图及选中状态，并将该页的View添加到ViewPager中。
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The same view is re-added each time it is instantiated; destroyItem removes it from
			// the container so this works.
			final View view = mList.get(position);
			NetworkImageView imageView = (NetworkImageView) view
					.findViewById(R.id.imageView);
			// Only a String "1" matches here; the Integer -1 that RefreshView stores does not.
			if (modeList.get(position).get("default").equals("1")) {
				mList.get(position).findViewById(R.id.honggou)
						.setVisibility(View.VISIBLE);
				modeList.get(position).put("flag", true);
			}
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			// 根据屏幕宽度计算图片的显示大小
			int imageviewWidth = screenWidth - 40;
			int imageviewHeight = (imageviewWidth * 4 / 3);
			ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
			layoutParams.width = imageviewWidth;
			layoutParams.height = imageviewHeight;
			imageView.setLayoutParams(layoutParams);
			int viewpageWidth = dm.widthPixels;
			int viewpageHeight = (imageviewHeight);
			ViewGroup.LayoutParams viewpageLayout = viewPage.getLayoutParams();
			viewpageLayout.width = viewpageWidth;
			viewpageLayout.height = viewpageHeight;
			viewPage.setLayoutParams(viewpageLayout);
			if (modeList.get(position).get("mouldUrl").toString()
					.contains("http://")) {
				imageView.setImageUrl(modeList.get(position).get("mouldUrl")
						.toString(), imageLoader);
			} else {
				imageView.setImageBitmap(BitmapFactory.decodeFile(""
						+ modeList.get(position).get("mouldUrl")));
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 设置开关的功能，与下边img相对应点点
					for (int i = 0; i < modeList.size(); i++) {
						Map<String, Object> map = modeList.get(i);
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
					// mList and modeList are parallel, so position picks the same template in both
					// loops.
					for (int i = 0; i < mList.size(); i++) {
						TextView tv = (TextView) mList.get(i).findViewById(
								R.id.honggou);// 背景图下面所要更换的小图
						if (i == position) {
							if ((Boolean) modeList.get(position).get("flag")) {
								tv.setVisibility(View.VISIBLE);
								// mouldCode is parsed from its string form, which handles both
								// Integer and String values; uploaded entries give -1.
								clickMouldCode = Integer.parseInt(""
										+ modeList.get(position).get(
												"mouldCode"));
								Log.i("选择背景图片点击的模板编号============================"
										+ clickMouldCode);
								 ClickBackgroundPictureRequestNetWork(userId,
								 clickMouldCode);
							}
						} else {
							tv.setVisibility(View.GONE);
						}
					}
				}
			});
			container.addView(view);
			return view;
		}

		/**
		 * 点击背景图片时请求设置微店的背景图
		 */
		private void ClickBackgroundPictureRequestNetWork(int userId,
				int clickMouldCode) {
			try {
				ServiceRequest request = new ServiceRequest();
				request.setScope("renovation.mould.setBackgroundImage");
				request.setNewWay(true);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userId", userId);
				params.put("mouldCode", clickMouldCode);
				request.putParams("param", JsonUtil.MapToJSON(params));
				httpUtils = new HttpUtils(
						WeiDianChoiceBackgroundPictureActivity.this);
				httpUtils.setNewWay(request.isNewWay());
				httpUtils.setHttpRequestURL(request.getScope());
				httpUtils.setHttpRequestParams(request);
				httpUtils.get(new WheNOUploadNewPicture());
				Log.i("选择背景图第4个接口当没有新上传图片上传图片的请求参数=============："
						+ request.getParam());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 选择背景图第4个接口（当没有新上传图片时，点击背景图片）后所得的数据监听
		 * 
		 */
		class WheNOUploadNewPicture extends JsonHttpResponseHandler {
			/**
			 * Created in onStart and dismissed in onFinish, so onStart must run before onFinish
			 * for the dismissal to find it.
			 */
			private MyProgressDialog myProgressDialog;

			@Override
			public void onStart() {
				super.onStart();
				myProgressDialog = new MyProgressDialog(
						WeiDianChoiceBackgroundPictureActivity.this);
				myProgressDialog.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				myProgressDialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("第4个接口，当没有新上传的图片，点击背景图片时的返回数据================" + response);
				try {
					// Both branches show the server's message, but a 200 response without a data
					// object throws first, so no toast appears.
					int code = response.getInt("code");
					if (code == 200) {
						response.getJSONObject("data");
						String msg = response.getString("message");
						Toast.makeText(
								WeiDianChoiceBackgroundPictureActivity.this,
								msg,
								Toast.LENGTH_SHORT).show();
					} else {
						String msg = response.getString("message");
						Toast.makeText(
								WeiDianChoiceBackgroundPictureActivity.this,
								msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the prebuilt view here lets instantiateItem add the same view again later.
			container.removeView(mList.get(position));
		}
	}

	/**
	 * Static handle to the last file saveFile wrote, shared across instances.
	 */
	private static File myCaptureFile;

	/**
	 * 获取根目录的文件路径
	 */
	public static String getSDPath() {
		// Returns the external storage root when it is mounted.
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			// 获取根目录
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir.toString();
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 to the picture directory plus fileName; the name is
	 * appended directly, so the directory path needs a trailing separator. mkdir creates only the
	 * last directory level, and an IOException from the stream propagates to the caller.
	 */
	public static void saveFile(Bitmap bm, String fileName)
			throws IOException {
		String path = SdCardUtils.getPicturePath();
		File dirFile = new File(path);
		if (!dirFile.exists()) { // 如果目录不存在
			dirFile.mkdir(); // 创建目录
		}
		myCaptureFile = new File(path + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		bos.flush();
		bos.close();
	}
}
