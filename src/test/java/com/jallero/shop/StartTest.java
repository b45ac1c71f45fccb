package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.application.ShopApplication;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void welcomeOpensHomeWithTheBackendsBanners() throws Exception {
		int banners = ((List<?>) AppTestSupport.backend().store().map("home").get("banner")).size();
		assertTrue(RuntimeEnvironment.getApplication() instanceof ShopApplication);
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		Intent next = AppTestSupport.nextStarted(welcome, 10000);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		final HomeActivity home = AppTestSupport.launch(next);
		final ViewPager pager = (ViewPager) home.findViewById(R.id.guideShow_viewpager);
		AppTestSupport.waitFor("home banners", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		// one page per banner plus a copy at each end
		assertEquals(banners + 2, pager.getAdapter().getCount());
		assertEquals(View.GONE, home.findViewById(R.id.banner_fragment_home).getVisibility());
	}
}
