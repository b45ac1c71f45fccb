/*
 * Each loop builds the activity for the current intent, lets its main looper run for a fixed
 * wall-clock time, and draws its decor view to a numbered PNG. It then takes the next intent from
 * whatever that activity started. The loop ends at HomeActivity.
 */
package com.jallero.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (see README): starts the backend stand-in, launches the manifest's LAUNCHER activity under
 * Robolectric, follows the activities it starts up to HomeActivity and saves a PNG of each screen in target/screens.
 * Not a test: run it with -Dtest=ProgramStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

	@Test
	public void start() throws Exception {
		AppTestSupport.backend();
		Application app = RuntimeEnvironment.getApplication();
		// The package manager resolves the launch intent from the manifest's LAUNCHER entry.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		File dir = new File("target/screens");
		dir.mkdirs();
		for (int n = 1; ; n++) {
			Activity activity = AppTestSupport.launch(intent);
			String name = activity.getClass().getSimpleName();
			boolean home = name.equals("HomeActivity");
			// HomeActivity gets 4000 ms rather than 500 before its picture is taken.
			settle(home ? 4000 : 500);
			// Files are numbered in launch order, as 1-<SimpleName>.png, 2-<SimpleName>.png and so
			// on.
			File png = new File(dir, n + "-" + name + ".png");
			save(activity, png);
			System.out.println("screen " + n + ": " + activity.getClass().getName() + " -> " + png);
			if (home) {
				break;
			}
			// This waits up to 15000 ms for the next started activity. Nothing else bounds the
			// loop.
			intent = AppTestSupport.nextStarted(activity, 15000);
		}
	}

	/**
	 * Each round advances the main looper's clock by 20 ms and also sleeps 20 ms of real time, so
	 * work from background threads can post back and be run. The wall clock ends it, so 500 ms
	 * allows at most about 25 rounds.
	 */
	private static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	private static void save(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. A zero width or height makes
		// createBitmap throw.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
