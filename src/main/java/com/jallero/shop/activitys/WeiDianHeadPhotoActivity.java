/*
 * Lets the shop owner replace the avatar by camera or gallery, passes the picture to
 * ClipPictureActivity, then shows and uploads the clipped result. Each step returns through
 * onActivityResult, keyed by the three request codes: camera and gallery results lead to clip, and
 * the clip result leads to upload. photoFile carries the working picture across these steps and is
 * kept in the saved instance state. UploadHeadPhoto shows a progress dialog for the whole request
 * and reports the server's code with a toast.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.core.ServiceRequest;
import com.jallero.core.StoreHelper;
import com.jallero.pages.LoginPage;
import com.jallero.shop.R;
import com.jallero.shop.activitys.util.MyProgressDialog;
import com.jallero.shop.http.HttpUtils;
import com.jallero.shop.http.JsonHttpResponseHandler;
import com.jallero.util.JsonUtil;
import com.jallero.util.RoundImageView;
import com.jallero.util.SdCardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微店店主头像：显示现在的头像（extra "userImage"），拍照或从相册选图，裁成正方形后上传
 * （image.image.upload，imageType 3）。回到店铺装修页面时，那里重新取头像。
 */
public class WeiDianHeadPhotoActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes telling onActivityResult which step is returning; they must stay distinct.
	 */
	private static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_PICTURE = 2;
	private static final int REQUEST_CODE_CLIP = 3;
	private RoundImageView headPhoto;
	/** 拍照或选图后存在本地的图片，裁剪后就地覆盖，再上传 **/
	private File photoFile;
	/**
	 * Second-resolution timestamp pattern that newPhotoFile uses to name each working picture.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the working file path saved in onSaveInstanceState, so a result arriving after
		// the activity was recreated still finds its file.
		if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
			photoFile = new File(savedInstanceState.getString("photoFile"));
		}
		setContentView(R.layout.weidian_head_photo);
		((TextView) findViewById(R.id.weidian_head_title)).setText("店主头像");
		findViewById(R.id.login_more).setVisibility(View.GONE);
		findViewById(R.id.myweidianBack).setOnClickListener(this);
		findViewById(R.id.headPhoto_camera).setOnClickListener(this);
		findViewById(R.id.headPhoto_album).setOnClickListener(this);
		headPhoto = (RoundImageView) findViewById(R.id.headPhoto);
		String userImage = getIntent().getStringExtra("userImage");
		// The literal string "null" is treated like no image, as are an empty and a missing extra.
		if (!TextUtils.isEmpty(userImage) && !userImage.equals("null")) {
			ImageLoader.getInstance().displayImage(userImage, headPhoto);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (photoFile != null) {
			outState.putString("photoFile", photoFile.getAbsolutePath());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myweidianBack:
			finish();
			break;
		case R.id.headPhoto_camera:// 拍照
			// The file is named before the camera starts, and the camera is told through
			// EXTRA_OUTPUT to write into it, so the camera's result data is not read.
			photoFile = newPhotoFile();
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(photoFile));
			startActivityForResult(camera, REQUEST_CODE_CAMERA);
			break;
		case R.id.headPhoto_album:// 手机相册
			// The gallery returns a content Uri in the result data, which onActivityResult copies.
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					REQUEST_CODE_PICTURE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, gallery or clip step ends here, leaving the shown avatar as it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CODE_CAMERA) {
			// Clipping starts only when the camera actually wrote the file.
			if (photoFile != null && photoFile.exists()) {
				clip();
			}
		} else if (requestCode == REQUEST_CODE_PICTURE) {
			// The picked picture is copied first, so the clip overwrites the copy and not the
			// album's original.
			if (data != null && data.getData() != null) {
				photoFile = newPhotoFile();
				try {
					copy(data.getData(), photoFile);
					clip();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, "图片无法打开", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == REQUEST_CODE_CLIP) {
			// Shows the clipped picture at once, before the upload is answered.
			headPhoto.setImageBitmap(BitmapFactory.decodeFile(photoFile.getAbsolutePath()));
			// The user id comes from LoginPage and the storeId from the value ShopManagerActivity
			// saved in StoreHelper.
			upload(LoginPage.getUserid(this), new StoreHelper(this).getInteger("storeId"));
		}
	}

	private File newPhotoFile() {
		// Names follow yyyyMMddHHmmss plus ".jpg" under the picture directory, so two calls in the
		// same second return the same file.
		return new File(SdCardUtils.getPicturePath() + dateFormat.format(new Date()) + ".jpg");
	}

	private void copy(Uri uri, File file) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		// openInputStream can return null; that is turned into an IOException so the caller shows
		// its toast.
		if (in == null) {
			throw new IOException("no stream for " + uri);
		}
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, which ends the loop; only the n bytes read
			// each time are written.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			// Both streams are closed whether or not the copy failed.
			in.close();
			out.close();
		}
	}

	private void clip() {
		Intent intent = new Intent(this, ClipPictureActivity.class);
		// The clip screen is given the file's absolute path under "imageUrl".
		intent.putExtra("imageUrl", photoFile.getAbsolutePath());
		intent.putExtra("scaleType", 3);
		startActivityForResult(intent, REQUEST_CODE_CLIP);
	}

	/**
	 * 上传头像：参数同微店招牌的上传，imageType 3 为店主头像
	 */
	private void upload(int userId, int storeId) {
		try {
			Map<String, File> upFiles = new HashMap<String, File>();
			// The file is keyed by its own name in the upload map.
			upFiles.put(photoFile.getName(), photoFile);
			ServiceRequest request = new ServiceRequest();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", userId);
			params.put("imageType", 3);
			params.put("storeId", storeId);
			request.putParams("param", JsonUtil.MapToJSON(params));
			request.setScope("image.image.upload");
			request.setNewWay(true);
			request.setUpFiles(upFiles);
			HttpUtils httpUtils = new HttpUtils(this);
			httpUtils.setNewWay(request.isNewWay());
			httpUtils.setHttpRequestURL(request.getScope());
			httpUtils.setHttpRequestParams(request);
			httpUtils.setUploadFiles(request.getUpFiles());
			// The post goes through UploadHeadPhoto; the parameters are logged after it is issued.
			httpUtils.post(new UploadHeadPhoto());
			Log.i("上传店主头像请求参数====================" + request.getParam());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class UploadHeadPhoto extends JsonHttpResponseHandler {
		/**
		 * Belongs to one upload; made in onStart and cancelled in onFinish, so it closes after
		 * success and failure alike.
		 */
		private MyProgressDialog myProgressDialog;

		@Override
		public void onStart() {
			super.onStart();
			myProgressDialog = new MyProgressDialog(WeiDianHeadPhotoActivity.this, "正在上传...");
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
			Log.i("上传店主头像返回数据======================" + response);
			try {
				// A successful HTTP reply can still carry a code other than 200, and its message
				// is shown instead.
				if (response.getInt("code") == 200) {
					Toast.makeText(WeiDianHeadPhotoActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(WeiDianHeadPhotoActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Only a toast is shown; the picture already set in headPhoto is not reverted.
			Toast.makeText(WeiDianHeadPhotoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
		}
	}
}
