/*
 * Drives the app's update flow end to end against the test backend. It raises the backend's
 * version record to code 2 and name 1.1, then runs UpdateService once and waits for it to start
 * UpdateActivity with matching extras. It then confirms the dialog and checks that the install
 * intent points at a downloaded APK with the expected name and content. The finally block puts the
 * old version fields back, so later tests see the record as before, even when an assertion fails.
 */
package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.jallero.shop.activitys.UpdateActivity;
import com.jallero.shop.service.UpdateService;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Test
	public void aNewerVersionOnTheServerIsOfferedDownloadedAndInstalled() throws Exception {
		// This is the backend store's own version map, so the puts below are what the service
		// reads; the old values are kept for the finally block.
		Map<String, Object> version = AppTestSupport.backend().store().map("version");
		Object code = version.get("versionCode");
		Object name = version.get("versionName");
		version.put("versionCode", 2);
		version.put("versionName", "1.1");
		try {
			final Application app = RuntimeEnvironment.getApplication();
			Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
			final Intent[] started = new Intent[1];
			// The intent is kept in started[0] because getNextStartedActivity removes it from the
			// shadow's queue, so a later call would not return it again.
			AppTestSupport.waitFor("the update screen", 10000, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					started[0] = shadowOf(app).getNextStartedActivity();
					return started[0] != null;
				}
			});
			assertEquals(UpdateActivity.class.getName(), started[0].getComponent().getClassName());
			assertEquals(2, started[0].getIntExtra("versionCode", 0));
			assertEquals("1.1", started[0].getStringExtra("versionName"));
			assertEquals("http://m.shop.example/apk/shop_1.1.apk", started[0].getStringExtra("apkPath"));
			final UpdateActivity update = AppTestSupport.launch(started[0]);
			// Pressing OK on the latest dialog starts the download; the install intent only
			// appears once the file is written, hence the 10000 ms wait.
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_ok).performClick();
			Intent install = AppTestSupport.nextStarted(update, 10000);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apk = new File(install.getData().getPath());
			assertEquals("apk_1.1.apk", apk.getName());
			assertEquals("shop 1.1", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		} finally {
			version.put("versionCode", code);
			version.put("versionName", name);
		}
	}
}
