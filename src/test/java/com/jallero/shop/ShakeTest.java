/*
 * Tests the shake screens by feeding a hard accelerometer reading straight to a screen's listener.
 * A @Before step adds an accelerometer to Robolectric's SensorManager so getDefaultSensor finds
 * one. Shaking leads to a request, the test runs the request service, and the result is checked
 * either as keyword tags in a KeywordsFlow or as a prize that ShakeHistory keeps on the phone.
 * Prize tests set stock in the Store's shakePrizes so only one prize type can be won. Further
 * tests check that a screen left early stops listening to the sensor and that the points mall
 * pages a filtered list.
 */
package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jallero.backend.Store;
import com.jallero.pages.Resource;
import com.jallero.shop.activitys.IntegralMallActivity;
import com.jallero.shop.activitys.ShakeClaimActivity;
import com.jallero.shop.activitys.ShakeCouponActivity;
import com.jallero.shop.activitys.ShakeGoodsActivity;
import com.jallero.shop.activitys.ShakeHistoryActivity;
import com.jallero.shop.activitys.ShakeSeekActivity;
import com.jallero.shop.activitys.SearchProductsActivity;
import com.jallero.shop.activitys.util.KeywordsFlow;
import com.jallero.trade.ShakeHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

	/**
	 * Tests change this Store's lists in place; the coupon and mall tests restore what they
	 * changed in finally blocks.
	 */
	private final Store server = AppTestSupport.backend().store();

	/** Waits until the shake's prize is kept on the phone. */
	private static void waitForPrize() throws Exception {
		AppTestSupport.waitFor("the prize", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A non-empty getShake() array means a prize record has been saved.
				return new ShakeHistory(RuntimeEnvironment.getApplication()).getShake().length > 0;
			}
		});
	}

	/** Shakes, waits for the prize and taps its claim button; returns the claim screen's intent. */
	private static Intent shakeAndClaim(ShakeGoodsActivity shake) throws Exception {
		// The request service is run only after the shake, since the shake is what queues the
		// prize request.
		shake(shake);
		AppTestSupport.runRequestService(shake);
		waitForPrize();
		shake.findViewById(R.id.shake_goods_things_claim).performClick();
		return shadowOf(shake).getNextStartedActivity();
	}

	/**
	 * A hard shake, 25 m/s² along z from the accelerometer that the host adds, read by the screen's
	 * listener. Only that screen is told: an earlier test's screen may still register its listener
	 * late from its own thread.
	 */
	private static void shake(SensorEventListener screen) {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Fails at once if the screen has not registered its listener yet.
		assertTrue(shadowOf(sensors).hasListener(screen));
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// 25 on z is well above the roughly 9.8 of gravity at rest.
		screen.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0f, 0f, 25f }).build());
	}

	@Before
	public void addAccelerometer() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Added before each test so that getDefaultSensor, in shake and in the screens, finds an
		// accelerometer.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	@Test
	public void aShakeForKeywordsShowsTheServersTagsAndATagSearches() throws Exception {
		AppTestSupport.signIn("test");
		ShakeSeekActivity seek = Robolectric.buildActivity(ShakeSeekActivity.class).setup().get();
		AppTestSupport.runRequestService(seek);
		final KeywordsFlow tags = (KeywordsFlow) seek.findViewById(R.id.frameLayout1);
		waitForTags(tags);
		shake(seek);
		// The old tags must be cleared at once, before any new ones are fetched.
		assertEquals(0, tags.getChildCount());
		AppTestSupport.runRequestService(seek);
		waitForTags(tags);
		List<String> names = new ArrayList<String>();
		// Every tag must name a product or a category in the Store.
		for (Map<String, Object> g : server.list("goods")) {
			names.add((String) g.get("productName"));
		}
		for (Map<String, Object> c : server.list("categories")) {
			names.add((String) c.get("catName"));
		}
		TextView tag = (TextView) tags.getChildAt(0);
		assertTrue(tag.getText() + " names goods", names.contains(tag.getText().toString()));
		tag.performClick();
		Intent search = shadowOf(seek).getNextStartedActivity();
		assertEquals(SearchProductsActivity.class.getName(), search.getComponent().getClassName());
		// The tag text goes to the search screen in the searchInfo extra.
		assertEquals(tag.getText().toString(), search.getStringExtra("searchInfo"));
	}

	private static void waitForTags(final KeywordsFlow tags) throws Exception {
		AppTestSupport.waitFor("the tags", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tags.getChildCount() > 0;
			}
		});
	}

	@Test
	public void aShakeWinsPointsThatAreClaimedOnce() throws Exception {
		Map<String, Object> user = server.addUser("shaker", "123456");
		AppTestSupport.signIn("shaker");
		// only the points prize is left in stock
		for (Map<String, Object> prize : server.list("shakePrizes")) {
			if (!"SHAKE_PONITS".equals(prize.get("type"))) {
				prize.put("stock", 0);
			}
		}
		// the coupon screen's button leads to the shake
		Intent coupon = new Intent(RuntimeEnvironment.getApplication(), ShakeCouponActivity.class).putExtra("showText", "摇一摇");
		ShakeCouponActivity couponScreen = Robolectric.buildActivity(ShakeCouponActivity.class, coupon).setup().get();
		couponScreen.findViewById(R.id.shake_coupon_shake).performClick();
		ShakeGoodsActivity shake = AppTestSupport.launch(shadowOf(couponScreen).getNextStartedActivity());
		Intent claimIntent = shakeAndClaim(shake);
		assertEquals(ShakeClaimActivity.class.getName(), claimIntent.getComponent().getClassName());
		// The points are read before the claim, from the user's stored map.
		int points = ((Number) user.get("integral")).intValue();
		ShakeClaimActivity claim = AppTestSupport.launch(claimIntent);
		claim.findViewById(R.id.shake_claim_claimbtn).performClick();
		AppTestSupport.runRequestService(claim);
		AppTestSupport.waitForToast("领取成功");
		// The claim adds exactly 50 points.
		assertEquals(points + 50, ((Number) user.get("integral")).intValue());
		// my prizes list it, marked claimed on the phone: a second visit offers no claim
		((View) ReflectionHelpers.getField(shake, "mGiftBtn")).performClick();
		ShakeHistoryActivity history = AppTestSupport.launch(shadowOf(shake).getNextStartedActivity());
		ListView won = ReflectionHelpers.getField(history, "mListViewIntegral");
		AppTestSupport.waitForListRows(won, 1);
		// Clicks position 0 with a freshly built row view and item id 0.
		won.performItemClick(won.getAdapter().getView(0, null, won), 0, 0);
		ShakeClaimActivity again = AppTestSupport.launch(shadowOf(history).getNextStartedActivity());
		// The button must show the claimed label.
		assertEquals("已认领", ((TextView) again.findViewById(R.id.shake_claim_claimbtn)).getText().toString().trim());
		again.findViewById(R.id.shake_claim_claimbtn).performClick();
		// Clicking the claimed button starts no service, and the points stay at +50.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		assertEquals(points + 50, ((Number) user.get("integral")).intValue());
	}

	@Test
	public void aShakenCouponShowsItsEndADayAfterTheShake() throws Exception {
		AppTestSupport.signIn("test");
		// only the coupon prize is in stock
		List<Map<String, Object>> prizes = server.list("shakePrizes");
		List<Object> stocks = new ArrayList<Object>();
		for (Map<String, Object> prize : prizes) {
			// put returns the old stock, kept in order so finally can restore each prize.
			stocks.add(prize.put("stock", "SHAKE_COUPON".equals(prize.get("type")) ? 5 : 0));
		}
		try {
			ShakeGoodsActivity shake = Robolectric.buildActivity(ShakeGoodsActivity.class).setup().get();
			Intent claimIntent = shakeAndClaim(shake);
			// The claim intent carries the prize type in showType.
			assertEquals("SHAKE_COUPON", claimIntent.getStringExtra("showType"));
			ShakeClaimActivity claim = AppTestSupport.launch(claimIntent);
			Calendar end = Calendar.getInstance();
			end.setTimeInMillis(claimIntent.getLongExtra("createTime", 0));
			// The expected end is the createTime extra plus one calendar day, formatted the same
			// way: a shake at 10:15:00 shows 10:15:00 on the next day; a missing extra falls back
			// to 0.
			end.add(Calendar.DATE, 1);
			assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end.getTime()),
					((TextView) claim.findViewById(R.id.shake_claim_endtime)).getText().toString());
		} finally {
			for (int i = 0; i < prizes.size(); i++) {
				prizes.get(i).put("stock", stocks.get(i));
			}
		}
	}

	/** Runs the main looper for a while, longer than a shake screen waits before it listens again. */
	private static void waitPast(long ms) throws Exception {
		// The deadline is wall-clock time; the waitFor limit is 5 s longer so the wait itself
		// cannot time out first.
		final long until = System.currentTimeMillis() + ms;
		AppTestSupport.waitFor(ms + " ms", ms + 5000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() > until;
			}
		});
	}

	@Test
	public void aShakeScreenLeftBeforeItListensAgainStaysDeafToTheSensor() throws Exception {
		AppTestSupport.signIn("test");
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ActivityController<ShakeSeekActivity> seekScreen = Robolectric.buildActivity(ShakeSeekActivity.class).setup();
		ShakeSeekActivity seek = seekScreen.get();
		AppTestSupport.runRequestService(seek);
		KeywordsFlow tags = (KeywordsFlow) seek.findViewById(R.id.frameLayout1);
		waitForTags(tags);
		shake(seek);
		AppTestSupport.runRequestService(seek);
		waitForTags(tags);
		// the keywords have come; the user leaves within the two seconds before the screen listens again
		seekScreen.pause().stop();
		// 2500 ms, past the two seconds before the screen listens again.
		waitPast(2500);
		assertFalse(shadowOf(sensors).hasListener(seek));

		ActivityController<ShakeGoodsActivity> goodsScreen = Robolectric.buildActivity(ShakeGoodsActivity.class).setup();
		ShakeGoodsActivity goods = goodsScreen.get();
		shake(goods);
		AppTestSupport.runRequestService(goods);
		waitForPrize();
		goodsScreen.pause().stop();
		// The goods screen is given only 1000 ms before the same check.
		waitPast(1000);
		assertFalse(shadowOf(sensors).hasListener(goods));
	}

	/** The user scrolls to the list's end, which asks for the next page. */
	private static void scrollToEnd(IntegralMallActivity mall, ListView list) throws Exception {
		AppTestSupport.scrollToEnd(list);
		// The request service is run after the scroll, since the scroll is what asks for the next
		// page.
		AppTestSupport.runRequestService(mall);
	}

	@Test
	public void thePointsMallPagesAFilteredListFromItsFirstPage() throws Exception {
		AppTestSupport.signIn("test");
		// 20 more accessories for points: the whole mall and the accessories (catId 3) each fill three pages
		List<Map<String, Object>> goods = server.list("goods");
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 20; i++) {
			// Ids 900 to 919 and needPoints 300 to 319, each copied from product 6.
			Map<String, Object> g = new HashMap<String, Object>(server.goods(6));
			g.put("productId", 900 + i);
			g.put("needPoints", 300 + i);
			added.add(g);
		}
		goods.addAll(added);
		try {
			IntegralMallActivity mall = Robolectric.buildActivity(IntegralMallActivity.class).setup().get();
			AppTestSupport.runRequestService(mall);
			ListView list = (ListView) mall.findViewById(R.id.integral_mallproducts_list_item);
			AppTestSupport.waitForListRows(list, 10);
			scrollToEnd(mall, list);
			// Two pages of ten rows of the whole mall.
			AppTestSupport.waitForListRows(list, 20);

			// the category spinner: 全部分类, 服装, 配件
			((Spinner) mall.findViewById(R.id.integral_mallProductsSpinner)).setSelection(2);
			shadowOf(Looper.getMainLooper()).idle();
			AppTestSupport.runRequestService(mall);
			// Changing the filter restarts from the first page: ten rows again.
			AppTestSupport.waitForListRows(list, 10);
			scrollToEnd(mall, list);
			AppTestSupport.waitForListRows(list, 20);
			Set<String> seen = new HashSet<String>();
			for (int i = 0; i < 20; i++) {
				Resource r = (Resource) list.getItemAtPosition(i);
				// The link of each row's Resource is its product id, looked up in the Store to
				// check catId 3.
				assertEquals(3, ((Number) server.goods(Integer.parseInt(r.getLink())).get("catId")).intValue());
				seen.add(r.getLink());
			}
			// Twenty distinct ids show that the second filtered page repeats nothing from the
			// first.
			assertEquals(20, seen.size());
		} finally {
			goods.removeAll(added);
		}
	}
}
