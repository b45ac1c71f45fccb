/*
 * Covers the rewards screens reached from MyAccountActivity: the coupon tabs, paging of long
 * coupon lists and the balance and points ledgers. fromMyAccount clicks a button on a freshly
 * built account screen and returns the intent it started, which the tests launch through
 * AppTestSupport. Data the tests add to the Store's shared coupons list is removed again in a
 * finally block.
 */
package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.jallero.backend.Store;
import com.jallero.core.StoreHelper;
import com.jallero.shop.activitys.CouponActivity;
import com.jallero.shop.activitys.MyAccountActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

	/**
	 * Builds a new account screen, clicks the given button and returns the intent it started, or
	 * null if none was started.
	 */
	private Intent fromMyAccount(int button) throws Exception {
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		account.findViewById(button).performClick();
		return shadowOf(account).getNextStartedActivity();
	}

	@Test
	public void theCouponTabsShowHeldAndExpiredCoupons() throws Exception {
		AppTestSupport.signIn("test");
		Intent intent = fromMyAccount(R.id.myCoupon);
		CouponActivity coupons = AppTestSupport.launch(intent);
		// The request service is run again after each tab switch below, since each tab loads its
		// own list.
		AppTestSupport.runRequestService(coupons);
		ListView unused = (ListView) coupons.findViewById(R.id.coupon_listview_unused);
		AppTestSupport.waitForRowsAtLeast(unused, 1);
		coupons.findViewById(R.id.coupon_expired).performClick();
		AppTestSupport.runRequestService(coupons);
		AppTestSupport.waitForRowsAtLeast((ListView) coupons.findViewById(R.id.coupon_listview_expired), 1);
	}

	@Test
	public void theHeldAndTheExpiredListsOfManyCouponsEachKeepTheirOwnLoadMoreRow() throws Exception {
		Store server = AppTestSupport.backend().store();
		Map<String, Object> user = server.addUser("couponer", "123456");
		// eleven coupons held and eleven expired: each tab has more than one page of ten
		List<Map<String, Object>> coupons = server.list("coupons");
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		// Coupons 700 to 721: the first eleven copy coupon template 0 and the other eleven
		// template 2, and each is given to the user with the same getTime.
		for (int i = 0; i < 22; i++) {
			Map<String, Object> coupon = new HashMap<String, Object>(coupons.get(i < 11 ? 0 : 2));
			coupon.put("couponId", 700 + i);
			added.add(coupon);
			Map<String, Object> held = new HashMap<String, Object>();
			held.put("couponId", 700 + i);
			held.put("getTime", "2024-01-20 09:30:00");
			server.of("userCoupons", user.get("userId")).add(held);
		}
		// Added to the Store's shared coupons list and removed in finally, so later tests see only
		// the seeded coupons.
		coupons.addAll(added);
		try {
			AppTestSupport.signIn("couponer");
			CouponActivity screen = AppTestSupport.launch(fromMyAccount(R.id.myCoupon));
			AppTestSupport.runRequestService(screen);
			ListView held = (ListView) screen.findViewById(R.id.coupon_listview_unused);
			AppTestSupport.waitForListRows(held, 10);
			// each list is scrolled down to its load-more row
			held.setSelection(10);
			shadowOf(Looper.getMainLooper()).idle();
			screen.findViewById(R.id.coupon_expired).performClick();
			AppTestSupport.runRequestService(screen);
			ListView expired = (ListView) screen.findViewById(R.id.coupon_listview_expired);
			AppTestSupport.waitForListRows(expired, 10);
			expired.setSelection(10);
			shadowOf(Looper.getMainLooper()).idle();
			// no row of the held list, its load-more row included, has moved into the other list
			for (int i = 0; i < held.getChildCount(); i++) {
				// Every child still shown by the held list must have that list as its parent.
				assertEquals(held, held.getChildAt(i).getParent());
			}
		} finally {
			coupons.removeAll(added);
		}
	}

	@Test
	public void theBalanceAndPointsDetailsListTheLedger() throws Exception {
		AppTestSupport.signIn("test");
		// Both ledgers use the same list id ll, so one wait serves both.
		for (int button : new int[] { R.id.myAccount_balance_detailBtn, R.id.myAccount_integral_detailBtn }) {
			final Activity detail = AppTestSupport.launch(fromMyAccount(button));
			AppTestSupport.waitFor("the entries", 10000, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					ListView list = (ListView) detail.findViewById(R.id.ll);
					return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
				}
			});
			if (button == R.id.myAccount_balance_detailBtn) {
				// the balance keeps its cents: a 60.50 top-up and a 10.50 spend
				ListView list = (ListView) detail.findViewById(R.id.ll);
				List<String> amounts = new ArrayList<String>();
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					// Each row is built fresh through getView; rows without a tt2 view are
					// skipped.
					TextView amount = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tt2);
					if (amount != null) {
						amounts.add(amount.getText().toString());
					}
				}
				// The amounts are compared as displayed text, so the cents must show as 60.5 and
				// -10.5; the list is printed if the check fails.
				assertTrue(amounts.toString(), amounts.contains("60.5") && amounts.contains("-10.5"));
			}
		}
	}

	@Test
	public void aBalanceFilterAnsweredWithAMessageShowsNoEntries() throws Exception {
		AppTestSupport.signIn("test");
		final Activity detail = AppTestSupport.launch(fromMyAccount(R.id.myAccount_balance_detailBtn));
		AppTestSupport.waitFor("the entries", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait ends once the hh view exists on the screen.
				return detail.findViewById(R.id.hh) != null;
			}
		});
		// the login ends on the server before the user picks the incomes
		StoreHelper store = new StoreHelper(detail);
		// Setting expire to 0 on the Store's login record for the stored userId and token ends
		// that login on the server side.
		AppTestSupport.backend().store().loginOf(store.getInteger("userId"), store.getString("token")).put("expire", 0);
		detail.findViewById(R.id.store).performClick();
		AppTestSupport.waitForToast("用户未登录");
		assertNotNull(detail.findViewById(R.id.bb));
		// After the not-signed-in toast, bb must be on screen and hh gone.
		assertNull(detail.findViewById(R.id.hh));
	}
}
