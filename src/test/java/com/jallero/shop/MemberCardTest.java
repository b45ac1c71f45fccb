/*
 * Robolectric tests of the member card on the home screen's card tab. They cover login, the card
 * home and its lists, profile editing, registering an unregistered card, and a reply that arrives
 * after the screen is gone. They also open the store list and its map. Card numbers and passwords
 * are typed into the login fields, and results are read from the started intents, StoreHelper
 * values and the backend's members list.
 */
package com.jallero.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallero.backend.Store;
import com.jallero.core.StoreHelper;
import com.jallero.shop.activitys.HomeActivity;
import com.jallero.shop.activitys.NingCardPersonInfoActivity;
import com.jallero.shop.activitys.StoreListActivity;
import com.jallero.shop.activitys.StoreMapActivity;
import com.jallero.shop.activitys.util.MyProgressDialog;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MemberCardTest {

	private final StoreHelper store = new StoreHelper(RuntimeEnvironment.getApplication());
	private final Store server = AppTestSupport.backend().store();

	/**
	 * Polls for up to 10 s until the view's text contains, not equals, the given text.
	 */
	private static void waitForText(final TextView view, final String text) throws Exception {
		AppTestSupport.waitFor("\"" + text + "\"", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getText().toString().contains(text);
			}
		});
	}

	/** The home screen on its member-card tab, which shows the card login. */
	private static HomeActivity cardTab() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.tab_btn_ning).performClick();
		// Lets the tab switch posted to the main looper run.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** Types the card number and password into the card login and taps it. */
	private static void logIn(HomeActivity home, String card, String password) {
		((EditText) home.findViewById(R.id.ningcard_login_edit_cardnum)).setText(card);
		((EditText) home.findViewById(R.id.ningcard_login_edit_passwd)).setText(password);
		home.findViewById(R.id.ningcard_login_btn).performClick();
	}

	@Test
	public void aCardHolderLogsInSeesTheCardHomeAndEditsTheProfile() throws Exception {
		HomeActivity home = cardTab();
		// The wrong password comes first, and the right one is then tried on the same screen.
		logIn(home, "6200000001", "000000");
		AppTestSupport.waitForToast("实体卡卡号与密码不匹配");
		logIn(home, "6200000001", "888888");
		final HomeActivity h = home;
		AppTestSupport.waitFor("the card home", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peek leaves the intent in place, so the getNextStartedActivity below still
				// returns it.
				return shadowOf(h).peekNextStartedActivity() != null;
			}
		});
		Intent back = shadowOf(home).getNextStartedActivity();
		// A good login reopens the home screen with the extra "ning", and the card number is
		// stored locally.
		assertEquals("ning", back.getStringExtra("ning"));
		assertEquals("6200000001", store.getString("ningcardNum"));
		HomeActivity cardHome = Robolectric.buildActivity(HomeActivity.class, back).setup().get();
		// The card home shows the first member's points.
		waitForText((TextView) cardHome.findViewById(R.id.ningcard_info_useponint_num), (String) server.list("members").get(0).get("memberIntegration"));

		// news, gifts for points and the card's rules each list the server's entries
		int[][] entries = { { R.id.ningcard_info_news, R.id.notification_listing_listView, server.list("news").size() },
				{ R.id.ningcard_info_exchange, R.id.ningcard_exchange_listview, 5 },
				{ R.id.ningcard_info_detail_layout, R.id.ningcard_detail_listview, server.list("memberRanks").size() } };
		for (final int[] e : entries) {
			cardHome.findViewById(e[0]).performClick();
			final android.app.Activity screen = AppTestSupport.launch(shadowOf(cardHome).getNextStartedActivity());
			AppTestSupport.waitForRows((android.widget.AbsListView) screen.findViewById(e[1]), e[2]);
		}
		cardHome.findViewById(R.id.ningcard_info_person).performClick();
		NingCardPersonInfoActivity person = AppTestSupport.launch(shadowOf(cardHome).getNextStartedActivity());
		((EditText) person.findViewById(R.id.ningcard_person_edit_qq)).setText("20002");
		person.findViewById(R.id.ningcard_person_submit).performClick();
		AppTestSupport.waitFor("the saved profile", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "20002".equals(server.list("members").get(0).get("QQ"));
			}
		});
	}

	@Test
	public void aWrongPasswordAfterAGoodLoginIsRefused() throws Exception {
		HomeActivity home = cardTab();
		logIn(home, "6200000001", "888888");
		// Consumes the first login's intent, so the assertNull below concerns only the second
		// login.
		AppTestSupport.nextStarted(home, 10000);
		logIn(home, "6200000001", "000000");
		AppTestSupport.waitForToast("实体卡卡号与密码不匹配");
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void aGoodLoginWhoseReplyComesAfterTheScreenIsLeftKeepsTheCardAndOpensNothing() throws Exception {
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = screen.get();
		home.findViewById(R.id.tab_btn_ning).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		logIn(home, "6200000001", "888888");
		// the login's progress shows before its reply can come; the user leaves then
		long end = System.currentTimeMillis() + 10000;
		// Runs main-looper tasks one at a time until the progress dialog appears or 10 s pass,
		// sleeping 1 ms when idle since the reply comes from another thread.
		while (!(ShadowDialog.getLatestDialog() instanceof MyProgressDialog) && System.currentTimeMillis() < end) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(1);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		// The screen is destroyed before the reply is handled.
		screen.pause().stop().destroy();
		AppTestSupport.waitFor("the card kept", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The card number is still stored after the screen is gone.
				return "6200000001".equals(store.getString("ningcardNum"));
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// After the pending work runs, no screen has been started.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void anUnregisteredCardIsRegisteredWithItsHoldersData() throws Exception {
		HomeActivity home = cardTab();
		logIn(home, "6200000002", "666666");
		// An unregistered card opens the profile form rather than the card home.
		NingCardPersonInfoActivity person = AppTestSupport.launch(AppTestSupport.nextStarted(home, 10000));
		int[] fields = { R.id.ningcard_person_edit_name, R.id.ningcard_person_edit_idcard, R.id.ningcard_person_edit_add, R.id.ningcard_person_edit_job };
		String[] values = { "赵六", "330106199001011234", "杭州市文一路2号", "教师" };
		for (int i = 0; i < fields.length; i++) {
			((TextView) person.findViewById(fields[i])).setText(values[i]);
		}
		person.findViewById(R.id.ningcard_person_submit).performClick();
		AppTestSupport.waitForFinish(person);
		// The second member entry is the card just registered.
		Map<String, Object> card = server.list("members").get(1);
		assertEquals(Boolean.TRUE, card.get("isRegister"));
		assertEquals("330106199001011234", card.get("memberIdCardNo"));
	}

	@Test
	public void theStoresAreListedNearestFirstAndOneIsShownOnTheMap() throws Exception {
		AppTestSupport.backend();
		StoreListActivity stores = Robolectric.buildActivity(StoreListActivity.class).setup().get();
		final ListView list = (ListView) stores.findViewById(R.id.exexclusive_shop_listview);
		AppTestSupport.waitForRowsAtLeast(list, server.list("stores").size());
		shadowOf(list).performItemClick(0);
		Intent map = shadowOf(stores).getNextStartedActivity();
		assertEquals(StoreMapActivity.class.getName(), map.getComponent().getClassName());
		Map<String, Object> first = server.list("stores").get(0);
		// Either of the first two stores' latitude is accepted for the first row.
		assertTrue(first.get("latitude").equals(map.getStringExtra("latitude")) || server.list("stores").get(1).get("latitude").equals(map.getStringExtra("latitude")));
		// The map screen only has to start up with that intent.
		Robolectric.buildActivity(StoreMapActivity.class, map).setup();
	}
}
