package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.service.BackendReqService;
import com.jallero.trade.Region;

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
		assertEquals(BackendReqService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(Region.getSubRegionList(app, 0, 1).containsValue("广东省"));
		assertTrue(Region.getSubRegionList(app, 440000, 2).containsValue("广州市"));
		ViewPager guide = (ViewPager) first.findViewById(R.id.guideShow_viewpager);
		assertEquals(3, guide.getAdapter().getCount());
		guide.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) first.findViewById(R.id.entrance_text).getParent()).getChildAt(1).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());

		Entrance later = Robolectric.buildActivity(Entrance.class).setup().get();
		assertEquals(HomeActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
		assertTrue(later.isFinishing());
	}
}
