/*
 * Follows the app's start. Welcome checks any saved login and saves a device token, then moves to
 * HomeActivity, whose banners, red dot and tabs chosen by intent extras are checked. The backend
 * store is edited to set up each case, such as an expired login or a home page with no banners,
 * and is put back afterwards where later tests would read it. Login state lives in StoreHelper:
 * tests write it before Welcome starts and poll it afterwards, because Welcome's requests finish
 * while the test waits.
 */
package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.jallero.backend.Store;
import com.jallero.core.StoreHelper;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.LoginActivity;
import com.jallero.shop.application.ShopApplication;
import com.jallero.shop.fragment.StoreFragment;
import com.jallero.shop.service.BackendReqService;
import com.jallero.shop.service.UpdateService;
import com.jallero.trade.Region;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
		// The banner count comes from the served home page and is used to size the pager against.
		int banners = ((List<?>) AppTestSupport.backend().store().map("home").get("banner")).size();
		assertTrue(RuntimeEnvironment.getApplication() instanceof ShopApplication);
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// Welcome moves on by itself, and nextStarted waits up to 10000 for it.
		Intent next = AppTestSupport.nextStarted(welcome, 10000);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// the start fills the region table the address pickers read and starts the background requests
		assertTrue(Region.getSubRegionList(welcome, 0, 1).containsValue("广东省"));
		// getNextStartedService returns services in the order they started, so the request service
		// must start before the update service.
		assertEquals(BackendReqService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(UpdateService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		final HomeActivity home = AppTestSupport.launch(next);
		ViewPager pager = AppTestSupport.homeBanners(home);
		// one page per banner plus a copy at each end
		assertEquals(banners + 2, pager.getAdapter().getCount());
		// banner_fragment_home stays GONE here as well as when there are no banners.
		assertEquals(View.GONE, home.findViewById(R.id.banner_fragment_home).getVisibility());
		// the banner shows the server's picture (grey), not the app's placeholder
		final ImageView banner = (ImageView) pager.getChildAt(0);
		AppTestSupport.waitFor("the banner picture", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The first pixel tells the served picture apart from the placeholder, and the
				// check repeats until the loader has set it.
				return banner.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) banner.getDrawable()).getBitmap().getPixel(0, 0) == 0xFFCCCCCC;
			}
		});
		assertTrue(ImageLoader.getInstance().isInited());
		// the server's home version is new to this install, so the red dot shows; the same version again hides it
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_hongdian).getVisibility());
		// A second launch with the same intent finds that home version already stored, so its dot
		// must clear.
		final HomeActivity again = AppTestSupport.launch(next);
		AppTestSupport.waitFor("the red dot to go", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return again.findViewById(R.id.home_hongdian).getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void welcomeKeepsALiveLoginAndSavesTheDeviceTokenWhereItIs() throws Exception {
		Store server = AppTestSupport.backend().store();
		final Map<String, Object> devices = server.map("devices");
		// Only stateKey is stored, so Welcome must recover the user's id and name from it.
		Map<String, Object> login = server.login(server.user("lisi"));
		final StoreHelper store = new StoreHelper(RuntimeEnvironment.getApplication());
		store.setString("stateKey", (String) login.get("stateKey"));
		// The property is cleared in finally so it cannot reach later tests.
		System.setProperty("stub.latitude", "30.25");
		Welcome welcome;
		try {
			welcome = Robolectric.buildActivity(Welcome.class).setup().get();
			AppTestSupport.waitFor("the login state and the device token", 10000, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					boolean saved = false;
					for (Object device : devices.values()) {
						// String.valueOf accepts the latitude whether it is held as a number or as
						// text, and one matching device record is enough.
						saved |= "30.25".equals(String.valueOf(((Map<?, ?>) device).get("latitude")));
					}
					return store.getInteger("userId") == 2 && saved;
				}
			});
		} finally {
			System.clearProperty("stub.latitude");
		}
		assertEquals("lisi", store.getString("userName"));
		assertEquals("30.25", store.getString("latitude"));
		// Welcome still goes on to its next screen once the login is settled.
		AppTestSupport.nextStarted(welcome, 10000);
	}

	@Test
	public void welcomeForgetsALoginTheServerNoLongerKnows() throws Exception {
		Store server = AppTestSupport.backend().store();
		Map<String, Object> expired = server.login(server.user("test"));
		// expire 0 makes the server treat this login as gone.
		expired.put("expire", 0);
		final StoreHelper store = new StoreHelper(RuntimeEnvironment.getApplication());
		store.setInteger("userId", 1);
		store.setString("token", (String) expired.get("token"));
		store.setString("stateKey", (String) expired.get("stateKey"));
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		AppTestSupport.waitFor("the login state check", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return store.getInteger("userId") == 0;
			}
		});
		// The token is removed as well as the id.
		assertNull(store.getString("token"));
		AppTestSupport.nextStarted(welcome, 10000);
	}

	@Test
	public void theTabsFollowTheExtrasAndTheMyTabAsksASignedOutUserToLogIn() throws Exception {
		Intent brand = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("brand", "brand");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, brand).setup().get();
		assertTrue(((RadioButton) home.findViewById(R.id.tab_btn_brand)).isChecked());
		// StoreFragment.instance is static; its being visible means the brand tab's page is in
		// front.
		assertTrue(StoreFragment.instance.isVisible());
		((RadioButton) home.findViewById(R.id.tab_btn_my)).setChecked(true);
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(7, login.getIntExtra("unLogin", 0));
		assertEquals(2, new StoreHelper(home).getInteger("tab"));
	}

	@Test
	public void theHomePageShowsWithoutBannersWhenTheServerHasNone() throws Exception {
		Map<String, Object> page = AppTestSupport.backend().store().map("home");
		// put returns the old banner list, which finally puts back.
		Object banners = page.put("banner", new ArrayList<Object>());
		try {
			final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			// the reply is read to its end: the home version lights the red dot
			AppTestSupport.waitFor("the home page", 10000, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return home.findViewById(R.id.home_hongdian).getVisibility() == View.VISIBLE;
				}
			});
			assertEquals(View.GONE, home.findViewById(R.id.banner_fragment_home).getVisibility());
			// With no banners, the pager is never given an adapter.
			assertNull(((ViewPager) home.findViewById(R.id.guideShow_viewpager)).getAdapter());
		} finally {
			page.put("banner", banners);
		}
	}
}
