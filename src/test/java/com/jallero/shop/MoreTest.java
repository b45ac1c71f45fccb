/*
 * Opens entries of the More screen and checks what each does: setup clears the image cache, about
 * and the agreement screens open, and feedback refuses an empty message but sends a filled one to
 * the backend's suggests list. fromMore builds the More screen, clicks one item, checks which
 * activity it started and launches it for the test.
 */
package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jallero.backend.Store;
import com.jallero.shop.activitys.AboutActivity;
import com.jallero.shop.activitys.FeedBackActivity;
import com.jallero.shop.activitys.MoreActivity;
import com.jallero.shop.activitys.ServiceAgreenmentsActivity;
import com.jallero.shop.activitys.SetupActivity;
import com.jallero.util.AsyncLoadImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	private final Store server = AppTestSupport.backend().store();

	/**
	 * Fails the test if the item starts any activity other than type, and returns the launched
	 * activity as that type.
	 */
	private static <A extends Activity> A fromMore(int item, Class<A> type) throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(item).performClick();
		Intent next = shadowOf(more).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return AppTestSupport.launch(next);
	}

	@Test
	public void setupClearsTheImageCache() throws Exception {
		// A three-byte file named banner is placed in the image cache folder first, so the clear
		// has something to remove.
		File cached = new File(AsyncLoadImageView.cacheDir, "banner");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] { 1, 2, 3 });
		SetupActivity setup = fromMore(R.id.more_setup, SetupActivity.class);
		setup.findViewById(R.id.clear_slipping).performClick();
		// The toast is checked right after the click, but the file is only waited for, since it
		// may be removed later.
		assertEquals("缓存已经成功清除", ShadowToast.getTextOfLatestToast());
		final File gone = cached;
		AppTestSupport.waitFor("the cache emptied", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !gone.exists();
			}
		});
	}

	@Test
	public void aboutAndTheAgreementShowTheirText() throws Exception {
		AboutActivity about = fromMore(R.id.more_about, AboutActivity.class);
		// versionNum must begin with 版本; the agreement screen only has to launch.
		assertTrue(((TextView) about.findViewById(R.id.versionNum)).getText().toString().startsWith("版本"));
		fromMore(R.id.more_agreement, ServiceAgreenmentsActivity.class);
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
		List<Map<String, Object>> suggests = server.list("suggests");
		// suggests is the backend's live list, so comparing its size before and after shows
		// whether feedback arrived.
		int before = suggests.size();
		final FeedBackActivity feedback = fromMore(R.id.more_feedback, FeedBackActivity.class);
		feedback.findViewById(R.id.submitFeedBackBtn).performClick();
		// Submitting with no content adds nothing.
		assertEquals(before, suggests.size());
		// Set the device brand so the sent feedback can be checked to carry it in its brand field.
		ShadowBuild.setBrand("jallero");
		((EditText) feedback.findViewById(R.id.feedBackContentEditText)).setText("希望多上些跑步装备");
		((EditText) feedback.findViewById(R.id.FeedBackPhone)).setText("13900000001");
		feedback.findViewById(R.id.submitFeedBackBtn).performClick();
		AppTestSupport.waitForFinish(feedback);
		assertEquals(before + 1, suggests.size());
		assertEquals("希望多上些跑步装备", suggests.get(before).get("content"));
		assertEquals("jallero", suggests.get(before).get("brand"));
	}
}
