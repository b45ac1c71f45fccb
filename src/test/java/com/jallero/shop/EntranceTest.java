/*
 * Drives the launch screen twice under Robolectric against the test backend. The first run has no
 * stored user: it must start the request service, load the region tables, show a three-page guide
 * and go home from the guide's last page. The later run has a signed-in user: it skips the guide,
 * goes home at once and starts a service whose LastOrderRel request fills a preferences file of
 * that name.
 */
package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.jallero.core.BackendReq;
import com.jallero.core.StoreHelper;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.service.BackendReqService;
import com.jallero.trade.Region;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntranceTest {

	@Test
	public void theFirstRunShowsTheGuideAndLaterRunsGoStraightHome() throws Exception {
		AppTestSupport.backend();
		Application app = RuntimeEnvironment.getApplication();
		Entrance first = Robolectric.buildActivity(Entrance.class).setup().get();
		// getNextStartedService takes this start off the queue, so the check at the later run
		// returns that run's own start.
		assertEquals(BackendReqService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Region 0 at level 1 must hold 广东省, and 440000 at level 2 must hold 广州市, so the region
		// data is ready after the first launch.
		assertTrue(Region.getSubRegionList(app, 0, 1).containsValue("广东省"));
		assertTrue(Region.getSubRegionList(app, 440000, 2).containsValue("广州市"));
		ViewPager guide = (ViewPager) first.findViewById(R.id.guideShow_viewpager);
		assertEquals(3, guide.getAdapter().getCount());
		// Jump to the third page (index 2) without animation, then idle the main looper so that
		// page is laid out before its button is clicked.
		guide.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) first.findViewById(R.id.entrance_text).getParent()).getChildAt(1).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());

		// a later run of a signed-in user syncs the last order in the background
		Map<String, Object> login = AppTestSupport.backend().store().login(AppTestSupport.backend().store().user("test"));
		// Store the user the way a sign-in does, with the token of a live backend login, so the
		// later run counts as signed in.
		StoreHelper store = new StoreHelper(app);
		store.setInteger("userId", 1);
		store.setString("userName", "test");
		store.setString("token", (String) login.get("token"));
		Entrance later = Robolectric.buildActivity(Entrance.class).setup().get();
		assertEquals(HomeActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
		assertTrue(later.isFinishing());
		Intent sync = shadowOf(app).getNextStartedService();
		assertEquals(BackendReqService.class.getName(), sync.getComponent().getClassName());
		// Robolectric only records service starts, so the request service is created and started
		// by hand with startId 1.
		Robolectric.buildService(BackendReqService.class, sync).create().startCommand(0, 1);
		// The request counts as done once its status is 1; its data then sits in the LastOrderRel
		// preferences file read below.
		AppTestSupport.waitFor("the last order sync", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				BackendReq req = ShopApplication.getApplicationInstance().getBackendReq("LastOrderRel");
				return req != null && req.getStatus() == 1;
			}
		});
		StoreHelper lastOrder = new StoreHelper(app, "LastOrderRel", Context.MODE_PRIVATE);
		assertEquals(1709800000, lastOrder.getInteger("orderTime"));
		assertEquals("张三", lastOrder.getString("delivery.consignee"));
	}
}
