/*
 * Shared helpers for the Robolectric tests: polling waits on toasts, text, list rows, finishing
 * and started activities, actions that start activities, run the request service or scroll a list
 * the way the system or user would, and a sign-in that stores a backend login where the app reads
 * it. Every wait goes through waitFor, which checks its condition, throws an AssertionError once
 * the deadline has passed, and otherwise advances the main looper and sleeps, so posted UI work
 * and background threads both move between checks. signIn calls newProcess first, so the cart
 * singleton is reset before the new login is stored.
 */
package com.jallero.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;
import android.widget.ListView;

import com.jallero.backend.Backend;
import com.jallero.backend.Store;
import com.jallero.core.StoreHelper;
import com.jallero.shop.service.HttpRequestIntentService;
import com.jallero.trade.ShoppingCart;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Test helpers: the backend stand-in, started once per JVM, and waiting on the main looper. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/**
	 * Tests that never touch the store still call this, so the backend is running before a screen
	 * sends its first request.
	 */
	public static Backend backend() {
		return Backend.start();
	}

	/** Runs the main looper until the condition holds; fails after the timeout. */
	public static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
		// The deadline is fixed once, and a condition that already holds returns at once without
		// idling the looper.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.call()) {
			// The deadline is checked only after a failed check, so with 10000 ms a condition that
			// turns true at 9995 ms still passes on the next round.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// idleFor moves the paused main looper's clock on 10 ms and runs the tasks due by
			// then, while the real sleep gives worker threads time to post their results there.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	/** Waits until the latest toast shows the text. */
	public static void waitForToast(final String text) throws Exception {
		waitFor("the toast " + text, 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the latest toast counts, and text.equals returns false while no toast has
				// been shown yet.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits until the activity is finishing. */
	public static void waitForFinish(final Activity activity) throws Exception {
		waitFor(activity.getClass().getSimpleName() + " to finish", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	/** Waits until the view shows exactly the text. */
	public static void waitForText(final TextView view, final String text) throws Exception {
		waitFor("\"" + text + "\"", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	/** Waits until the list's adapter holds exactly that many rows, and returns it. */
	public static Adapter waitForRows(final AbsListView list, final int rows) throws Exception {
		waitFor(rows + " rows", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter stays null until the screen sets one, and the count includes any
				// footer rows that a ListView's wrapping adapter adds.
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
		return list.getAdapter();
	}

	/** Waits until the list's adapter holds at least that many rows. */
	public static void waitForRowsAtLeast(final AbsListView list, final int atLeast) throws Exception {
		waitFor(atLeast + " rows", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= atLeast;
			}
		});
	}

	/** Waits until the list's adapter holds exactly that many rows besides its footers. */
	public static void waitForListRows(final ListView list, final int rows) throws Exception {
		waitFor(rows + " rows", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A ListView with footers reports them in its adapter count, so two cart lines and
				// one footer give 3 - 1 = 2.
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == rows;
			}
		});
	}

	/** The user scrolls the list to its last row, which lays it out and tells its scroll listener. */
	public static void scrollToEnd(AbsListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		// Layout has to run first, so the first visible position and the child count passed below
		// reflect the new selection.
		shadowOf(Looper.getMainLooper()).idle();
		// The listener is read from AbsListView's private field because the view has no getter for
		// it; a list without a listener fails on the next line.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getAdapter().getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The home screen's banner pager, once the banners have come. */
	public static ViewPager homeBanners(Activity home) throws Exception {
		final ViewPager pager = (ViewPager) home.findViewById(R.id.guideShow_viewpager);
		waitFor("home banners", 10000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		return pager;
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent nextStarted(final Activity from, long timeoutMs) throws Exception {
		// The one-element array lets the anonymous Callable hand the intent back, because a
		// captured local must be final.
		final Intent[] next = new Intent[1];
		waitFor("an activity started from " + from.getClass().getSimpleName(), timeoutMs, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity takes the intent off the shadow's queue, so each poll
				// consumes one, and the oldest not yet taken is what comes back.
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Runs the last request the app sent to the request service, as the system would, and returns its intent. */
	public static Intent runRequestService(Context context) throws Exception {
		Application app = (Application) context.getApplicationContext();
		Intent intent = null;
		// Drains every service start recorded on the application and keeps the last one aimed at
		// HttpRequestIntentService; the others are dropped.
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
			if (next.getComponent().getClassName().equals(HttpRequestIntentService.class.getName())) {
				intent = next;
			}
		}
		// create, then startCommand with flags 0 and start id 1: the calls the system makes when
		// it starts a service for an intent.
		Robolectric.buildService(HttpRequestIntentService.class, intent).create().startCommand(0, 1);
		return intent;
	}

	/** Starts the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A launch(Intent intent) throws Exception {
		// The unchecked cast trusts the caller's expected type; a mismatch surfaces as a
		// ClassCastException where the result is assigned.
		Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Signs the user in on the backend and keeps the login where the app reads it, in a new app process. */
	public static void signIn(String userName) {
		newProcess();
		Store server = backend().store();
		// The user must already exist on the server; the login map carries the userId, token and
		// expire values stored below.
		Map<String, Object> login = server.login(server.user(userName));
		StoreHelper store = new StoreHelper(RuntimeEnvironment.getApplication());
		store.setInteger("userId", (Integer) login.get("userId"));
		store.setString("userName", userName);
		store.setString("token", (String) login.get("token"));
		store.setInteger("expire", (Integer) login.get("expire"));
	}

	/** The app process starts anew with each test: the cart singleton forgets the last test's application. */
	public static void newProcess() {
		// Clears the private static field by name, so the next use of the cart builds a new one
		// bound to the current application.
		ReflectionHelpers.setStaticField(ShoppingCart.class, "shoppingCartInstance", null);
	}
}
