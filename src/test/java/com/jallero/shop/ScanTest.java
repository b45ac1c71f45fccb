/*
 * Drives the capture screen with a synthetic camera frame and checks where each decoded code is
 * sent. showCode reaches into the screen's camera and draws a QR code into a preview buffer sized
 * from that camera's preview size. It then hands the buffer to the preview callback, so the screen
 * decodes it as if the camera had seen it. A plain scan must start HomeActivity with the text and
 * a bitmap, and a scan opened with the security extra must start SecurityActivity with the code.
 */
package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.MipcaActivityCapture;
import com.jallero.shop.activitys.SecurityActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/** Shows the camera a preview frame (NV21) with the text as a QR code in the middle of it. */
	private static void showCode(MipcaActivityCapture scanner, String text) throws Exception {
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is 20 pixels smaller than the shorter preview side, which leaves a white
		// border; at 640x480, side is 460, left is 90 and top is 10.
		int side = Math.min(size.width, size.height) - 20;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		// NV21 holds a full-size luma plane followed by a half-size chroma plane, so 640x480 needs
		// 460800 bytes; filling with 0xFF makes every pixel white.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		int left = (size.width - side) / 2;
		int top = (size.height - side) / 2;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (code.get(x, y)) {
					// Only the luma plane, the first width*height bytes, is written: each dark
					// module becomes 0 at row top+y, column left+x.
					frame[(top + y) * size.width + left + x] = 0;
				}
			}
		}
		// Delivering the frame through the camera's shadow runs the screen's own preview callback.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	@Test
	public void aScannedCodeIsShownOnTheHomeScreen() throws Exception {
		AppTestSupport.backend();
		MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
		showCode(scanner, "http://m.shop.example/wap/goods-4.html");
		// The decode result is read from the started intent, and a HomeActivity is then built from
		// that intent to see that it shows the text.
		Intent home = shadowOf(scanner).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
		// Idling the main looper runs work the home screen posted during setup before the text is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://m.shop.example/wap/goods-4.html",
				((TextView) controller.get().findViewById(R.id.zxing_result_txt)).getText().toString());
		assertNotNull(home.getParcelableExtra("bitmap"));
	}

	@Test
	public void aSecurityScanOpensTheAuthenticityCheck() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MipcaActivityCapture.class).putExtra("security", true);
		MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, intent).setup().get();
		showCode(scanner, "202403150001");
		// With the security extra set, the decoded text is passed on unchanged as securityCode.
		Intent check = shadowOf(scanner).getNextStartedActivity();
		assertEquals(SecurityActivity.class.getName(), check.getComponent().getClassName());
		assertEquals("202403150001", check.getStringExtra("securityCode"));
	}
}
