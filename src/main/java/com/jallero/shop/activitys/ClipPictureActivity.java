/*
 * Crops a local image to its centred square and, once confirmed, overwrites the same file with the
 * crop. onCreate decodes the path from the intent with downsampling, crops the bitmap and shows
 * it, finishing at once when the file cannot be decoded. On confirm, onClick saves the file, sends
 * the refresh broadcasts chosen by scaleType, and returns the path with RESULT_OK. Cancel and back
 * finish without setting a result, so the caller's file stays untouched.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallero.conf.Log;
import com.jallero.shop.R;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片：把调用方给的本地图片（extra "imageUrl"）裁成居中的正方形，"确定"后写回同一个文件，
 * 再发出调用方注册的刷新广播（extra "scaleType"：1 微店招牌，2 背景图），并以RESULT_OK结束。
 */
public class ClipPictureActivity extends Activity implements View.OnClickListener {
	/** 裁剪后图片的最长边（像素），大图先按2的倍数缩小再解码 **/
	private static final int MAX_SIDE = 1280;
	private String imageUrl;
	private int scaleType;
	/**
	 * Set only after a successful decode. onCreate finishes before the buttons can be used when
	 * decoding fails.
	 */
	private Bitmap clipBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clip_picture);
		((TextView) findViewById(R.id.weidian_head_title)).setText("裁剪图片");
		findViewById(R.id.login_more).setVisibility(View.GONE);
		findViewById(R.id.myweidianBack).setOnClickListener(this);
		findViewById(R.id.clip_cancel).setOnClickListener(this);
		findViewById(R.id.clip_sure).setOnClickListener(this);

		imageUrl = getIntent().getStringExtra("imageUrl");
		// Defaults to 0 when the extra is missing, and refreshActions then returns no actions.
		scaleType = getIntent().getIntExtra("scaleType", 0);
		Bitmap source = TextUtils.isEmpty(imageUrl) ? null : decodeFile(imageUrl);
		if (source == null) {
			Toast.makeText(this, "图片无法打开", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		clipBitmap = clipSquare(source);
		((ImageView) findViewById(R.id.clip_image)).setImageBitmap(clipBitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clip_sure:// 确定：写回原文件并通知调用方
			try {
				saveFile(clipBitmap, imageUrl);
			} catch (IOException e) {
				// On a failed write the screen ends with no broadcast and no result set.
				e.printStackTrace();
				Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			// The broadcasts go out only after the file has been written and closed, so receivers
			// that re-read the file get the cropped image.
			for (String action : refreshActions(scaleType)) {
				sendBroadcast(new Intent(action));
			}
			Intent data = new Intent();
			data.putExtra("imageUrl", imageUrl);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.myweidianBack:
		case R.id.clip_cancel:// 取消：原图不变，不发广播
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 调用方在接收器里注册的刷新广播：招牌页面（scaleType 1）；选择背景图的两个页面（scaleType
	 * 2）都用同一个scaleType，所以两个都发，各自按自己记下的路径重读文件。其它scaleType只返回结果。
	 */
	private static String[] refreshActions(int scaleType) {
		switch (scaleType) {
		case 1:
			return new String[] { "com.jallero.shop.activitys.WeiDianSignBoardActivity.RefreshView" };
		case 2:
			return new String[] { "com.jallero.shop.activitys.WeiDianChoiceBackgroundPictureActivity.RefreshView",
					"com.jallero.shop.activitys.ChoiceBgAndUploadActivity.RefreshView" };
		default:
			return new String[0];
		}
	}

	/**
	 * 解码本地图片，最长边大于MAX_SIDE时按2的倍数缩小；打不开或不是图片时返回null
	 */
	private static Bitmap decodeFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size, so no pixel memory is used just to choose the
		// sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A missing file or one that is not an image reports a non-positive size.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// The sample size is always a power of two. Example: for a 4000x3000 image, 4000 > 1280
		// gives 2, then 2000 > 1280 gives 4, and 1000 stops the loop, so the image decodes at
		// about 1000x750.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		// Fresh Options are used so that inJustDecodeBounds is false for the real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 裁出居中的正方形，边长为宽高中较小的一边
	 */
	private static Bitmap clipSquare(Bitmap source) {
		// Example: a 1000x750 bitmap gives side 750, x 125 and y 0, which trims 125 pixels from
		// the left and from the right.
		int side = Math.min(source.getWidth(), source.getHeight());
		int x = (source.getWidth() - side) / 2;
		int y = (source.getHeight() - side) / 2;
		return Bitmap.createBitmap(source, x, y, side, side);
	}

	private static void saveFile(Bitmap bm, String path) throws IOException {
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path));
		try {
			// Always writes JPEG at quality 100, whatever format or extension the file had.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} finally {
			// Closed in finally, so the file handle is released even when compress or flush
			// throws.
			bos.close();
		}
		Log.i("裁剪后的图片已写回==========" + path);
	}
}
