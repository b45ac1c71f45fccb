/*
 * Scans barcodes from the camera without a visible preview. onResume opens the camera, picks a
 * preview size and streams frames into an off-screen SurfaceTexture, and onPreviewFrame runs zxing
 * on each frame. The first frame that decodes detaches the callback and hands the text to the next
 * screen. onPause releases the camera and then the texture.
 */
package com.jallero.shop.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.jallero.shop.R;
import com.jallero.shop.application.ShopApplication;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;

/**
 * 扫一扫（extra security=true：防伪查询）。Decodes the camera's preview frames with zxing; a code found
 * in security mode opens SecurityActivity with it as securityCode, otherwise HomeActivity shows the
 * text and the scanned picture (extras result, bitmap).
 */
public class MipcaActivityCapture extends Activity implements Camera.PreviewCallback {

	private Camera camera;
	private SurfaceTexture previewTexture;// preview target; frames arrive through the callback
	private Camera.Size previewSize;// read once here, not on every frame
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_capture);
		ShopApplication.getApplicationInstance().addActivity(this);
		((TextView) findViewById(R.id.act_title))
				.setText(getIntent().getBooleanExtra("security", false) ? "防伪查询" : "扫一扫");
		findViewById(R.id.act_more).setVisibility(View.GONE);
		findViewById(R.id.act_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MipcaActivityCapture");
		MobclickAgent.onResume(this);
		try {
			// Camera.open can throw a RuntimeException; camera is then left null and onPause skips
			// it.
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
			if (sizes != null && !sizes.isEmpty()) {
				// The first supported size is used, whatever its dimensions; a null or empty list
				// keeps the camera's default.
				parameters.setPreviewSize(sizes.get(0).width, sizes.get(0).height);
				camera.setParameters(parameters);
			}
			// Read back from the parameters, so previewSize matches the frames onPreviewFrame will
			// receive.
			previewSize = parameters.getPreviewSize();
			previewTexture = new SurfaceTexture(0);
			camera.setPreviewTexture(previewTexture);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException e) {
			// setPreviewTexture failed after open succeeded, so the camera is released here rather
			// than in onPause.
			camera.release();
			camera = null;
		} catch (RuntimeException e) {
			camera = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MipcaActivityCapture");
		MobclickAgent.onPause(this);
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame reaches
			// onPreviewFrame after release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		if (previewTexture != null) {
			previewTexture.release();
			previewTexture = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The whole frame is used as luminance, with no crop and no mirroring; e.g. a 1280x720
		// preview gives a 1280x720 source.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
				0, 0, previewSize.width, previewSize.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (NotFoundException e) {
			// No code found in this frame; wait for the next one.
			return;
		} finally {
			// reset runs on both paths, so the reader carries nothing from one frame to the next.
			reader.reset();
		}
		// Stops further frames, so only one result is delivered before finish.
		cam.setPreviewCallback(null);
		Intent intent = new Intent();
		if (getIntent().getBooleanExtra("security", false)) {
			intent.setClass(this, SecurityActivity.class);
			intent.putExtra("securityCode", result.getText());
		} else {
			intent.setClass(this, HomeActivity.class);
			intent.putExtra("result", result.getText());
			// zxing renders the thumbnail at half size, so the 1280x720 example sends a 640x360
			// grayscale bitmap.
			intent.putExtra("bitmap", Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
		}
		startActivity(intent);
		finish();
	}
}
